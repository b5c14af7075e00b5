/*
 * A strip of entities placed below the list; it only narrows the listener to FooterListener, and
 * all building and click handling stays in EntitiesStripLayout.
 */
package com.alsadex.modules.lns.list;

import android.content.Context;
import android.database.Cursor;

import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;

/**
 * The strip of entities below the list (the settings' footer list).
 */
public class FooterEntitiesLayout extends EntitiesStripLayout {

    /**
     * Adds no methods; it gives the footer's listener a type of its own.
     */
    public interface FooterListener extends EntitiesStripLayout.Listener {
    }

    public FooterEntitiesLayout(Context context, Cursor cursor, LnsCategoryRepository repository, ListModuleConfig config,
            FooterListener listener) {
        super(context, cursor, repository, config, listener);
    }
}
