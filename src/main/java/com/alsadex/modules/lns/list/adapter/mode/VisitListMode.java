package com.alsadex.modules.lns.list.adapter.mode;

import java.util.TimeZone;

/**
 * The mode of a favourites ("visit") list; the list screen shows its day groups.
 */
public class VisitListMode extends EntityListMode {

    public VisitListMode(String sortType, TimeZone timeZone) {
        super(sortType, timeZone);
    }
}
