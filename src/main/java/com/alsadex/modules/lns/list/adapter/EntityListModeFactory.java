/*
 * Chooses the list mode for a category from its type, passing on only the sort's type and the time
 * zone.
 */
package com.alsadex.modules.lns.list.adapter;

import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.list.adapter.mode.EntityListMode;
import com.alsadex.modules.lns.list.adapter.mode.HighlightListMode;
import com.alsadex.modules.lns.list.adapter.mode.VisitListMode;

import java.util.TimeZone;

public final class EntityListModeFactory {

    private EntityListModeFactory() {
    }

    /**
     * The mode of a list of the category (a favourites or highlights list has its own), sectioned by
     * the sort.
     */
    public static EntityListMode create(LnsSort sort, TimeZone timeZone, LnsCategoryRepository repository, LnsModule module,
                                        LnsCategory category) {
        // A null sort gives the modes a null sort type; a null category gives a null type, which
        // selects the default mode.
        String sortType = sort == null ? null : sort.getType();
        String type = category == null ? null : category.getType();
        // Only the exact types "visit" and "highlight" get their own modes; any other type, null
        // included, falls through to EntityListMode.
        if ("visit".equals(type)) {
            return new VisitListMode(sortType, timeZone);
        }
        if ("highlight".equals(type)) {
            return new HighlightListMode(sortType, timeZone);
        }
        return new EntityListMode(sortType, timeZone);
    }
}
