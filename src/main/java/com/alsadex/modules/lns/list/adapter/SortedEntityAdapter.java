package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;

import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;

import java.util.TimeZone;

/**
 * Compact rows under the sticky headers of their sort (days for a date sort, initials for a name
 * sort), drawn by LnsEntityCursorAdapter.bindView.
 */
public class SortedEntityAdapter extends DefaultEntityAdapter {

    public SortedEntityAdapter(Context context, Cursor c, ListModuleConfig model, OnItemStarListener listener,
                               TimeZone timeZone, LnsModule module, LnsSort sort, boolean hasMultiplePackets) {
        super(context, c, model, listener, timeZone, module.areHighlightsFirst(), hasMultiplePackets,
                R.layout.lns_list_item_entity_sorted);
        setSort(sort);
    }
}
