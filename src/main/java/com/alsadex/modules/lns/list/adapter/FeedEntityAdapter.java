package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;

import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.miptvshow.R;

import java.util.TimeZone;

/**
 * Social-feed posts: the text with its date, then the image across the row, drawn by
 * LnsEntityCursorAdapter.bindView.
 */
public class FeedEntityAdapter extends DefaultEntityAdapter {

    public FeedEntityAdapter(Context context, Cursor c, LnsCategoryRepository repository, ListModuleConfig model,
                             OnItemStarListener listener, TimeZone timeZone, boolean showDates, boolean hasMultiplePackets) {
        super(context, c, model, listener, timeZone, showDates, hasMultiplePackets,
                R.layout.lns_list_item_entity_feed);
    }
}
