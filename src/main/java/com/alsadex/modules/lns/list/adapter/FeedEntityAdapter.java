package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.common.ui.views.textviews.SubtitableTextView;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;

import java.util.TimeZone;

/**
 * Social-feed posts: the text with its date, then the image across the row, drawn by
 * LnsEntityCursorAdapter.bindView.
 */
public class FeedEntityAdapter extends LnsEntityCursorAdapter {

    public FeedEntityAdapter(Context context, Cursor c, LnsCategoryRepository repository, ListModuleConfig model,
                             OnItemStarListener listener, TimeZone timeZone, boolean showDates, boolean hasMultiplePackets) {
        super(context, c, model, listener, timeZone, showDates, hasMultiplePackets);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup root) {
        View v = inflater.inflate(R.layout.lns_list_item_entity_feed, root, false);

        EntityViewHolder holder = new EntityViewHolder();
        holder.colorIndicator = v.findViewById(R.id.view_list_item_color_indicator);
        holder.starIcon = (FlipImageView) v.findViewById(R.id.checkBox_star);
        holder.titleText = (SubtitableTextView) v.findViewById(R.id.textview_entity_title);
        holder.markersContainer = (LinearLayout) v.findViewById(R.id.linear_layout_markers);
        holder.icon = (ImageView) v.findViewById(R.id.imageView_item_icon);
        holder.trafficLight = (ImageView) v.findViewById(R.id.imageView_item_lightStatus);
        v.setTag(holder);
        // As in the other templates, the star shows only when its toggles reach a listener and the
        // list is selectable, and the light only when traffic lights are on.
        if (listener == null || !selectable) {
            holder.starIcon.setVisibility(View.GONE);
        }
        if (!showTrafficLights) {
            holder.trafficLight.setVisibility(View.GONE);
        }
        return v;
    }
}
