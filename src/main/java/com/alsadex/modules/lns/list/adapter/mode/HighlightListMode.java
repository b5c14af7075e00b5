package com.alsadex.modules.lns.list.adapter.mode;

import java.util.TimeZone;

/**
 * The mode of a highlights list; the list screen shows its day groups.
 */
public class HighlightListMode extends EntityListMode {

    public HighlightListMode(String sortType, TimeZone timeZone) {
        super(sortType, timeZone);
    }
}
