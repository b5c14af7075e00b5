package com.alsadex.common.events;

/**
 * EventBus events about the event's content.
 */
public class ContentEvents {

    /**
     * Posted when stored content changed (e.g. traffic lights fetched), so that lists reload.
     */
    public static class ContentChangedEvent {
    }
}
