/*
 * A strip of entities placed above the list; it only narrows the listener to HeaderListener, and
 * all building and click handling stays in EntitiesStripLayout.
 */
package com.alsadex.modules.lns.list;

import android.content.Context;
import android.database.Cursor;

import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;

/**
 * The strip of entities above the list (the settings' header list).
 */
public class HeaderEntitiesLayout extends EntitiesStripLayout {

    /**
     * Adds no methods; it gives the header's listener a type of its own.
     */
    public interface HeaderListener extends EntitiesStripLayout.Listener {
    }

    public HeaderEntitiesLayout(Context context, Cursor cursor, LnsCategoryRepository repository, ListModuleConfig config,
            HeaderListener listener) {
        super(context, cursor, repository, config, listener);
    }
}
