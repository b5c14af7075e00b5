package com.alsadex.common.events;

/**
 * EventBus events about syncing with the backend.
 */
public class SyncEvents {

    /**
     * Posted when a sync with the backend has ended.
     */
    public static class SyncFinishedEvent {
    }
}
