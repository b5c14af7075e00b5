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
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;

import java.util.TimeZone;

/**
 * Compact rows under the sticky headers of their sort (days for a date sort, initials for a name
 * sort), drawn by LnsEntityCursorAdapter.bindView.
 */
public class SortedEntityAdapter extends LnsEntityCursorAdapter {

    public SortedEntityAdapter(Context context, Cursor c, ListModuleConfig model, OnItemStarListener listener,
                               TimeZone timeZone, LnsModule module, LnsSort sort, boolean hasMultiplePackets) {
        super(context, c, model, listener, timeZone, module.areHighlightsFirst(), hasMultiplePackets);
        setSort(sort);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup root) {
        View v = inflater.inflate(R.layout.lns_list_item_entity_sorted, root, false);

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
