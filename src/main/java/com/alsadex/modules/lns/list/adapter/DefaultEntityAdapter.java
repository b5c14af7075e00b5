package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.common.ui.views.textviews.SubtitableTextView;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;

import java.util.TimeZone;

/**
 * Default template: the title with its colours and date range, icon, markers, colour indicator,
 * traffic light and star, drawn by LnsEntityCursorAdapter.bindView.
 */
public class DefaultEntityAdapter extends LnsEntityCursorAdapter {

    private final int layoutId;

    public DefaultEntityAdapter(Context context, Cursor c, ListModuleConfig model, OnItemStarListener listener,
                                TimeZone timeZone, boolean showDates, boolean hasMultiplePackets) {
        this(context, c, model, listener, timeZone, showDates, hasMultiplePackets, R.layout.lns_list_item_entity_default);
    }

    /** For the templates that draw the same views from another layout. */
    protected DefaultEntityAdapter(Context context, Cursor c, ListModuleConfig model, OnItemStarListener listener,
                                   TimeZone timeZone, boolean showDates, boolean hasMultiplePackets, int layoutId) {
        super(context, c, model, listener, timeZone, showDates, hasMultiplePackets);
        this.layoutId = layoutId;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup root) {
        View v = inflater.inflate(layoutId, root, false);

        EntityViewHolder holder = new EntityViewHolder();
        holder.colorIndicator = v.findViewById(R.id.view_list_item_color_indicator);
        holder.starIcon = (FlipImageView) v.findViewById(R.id.checkBox_star);
        holder.titleText = (SubtitableTextView) v.findViewById(R.id.textview_entity_title);
        holder.markersContainer = (LinearLayout) v.findViewById(R.id.linear_layout_markers);
        holder.icon = (ImageView) v.findViewById(R.id.imageView_item_icon);
        holder.trafficLight = (ImageView) v.findViewById(R.id.imageView_item_lightStatus);
        v.setTag(holder);
        // The star shows only when its toggles reach a listener and the list is selectable, and the
        // light only when traffic lights are on.
        if (listener == null || !selectable) {
            holder.starIcon.setVisibility(View.GONE);
        }
        if (!showTrafficLights) {
            holder.trafficLight.setVisibility(View.GONE);
        }
        return v;
    }
}
