/*
 * Binds entity rows from a cursor whose columns are read through LnsCursorReader. bindView builds
 * the title with the first highlight match marked, an optional date range, the star state and its
 * click handler, marker icons found through the entity DAO, the icon, the color indicator and an
 * optional traffic light. Clicking the star writes the new favorite state to LnsFavoriteStore for
 * the current event and then notifies OnItemStarListener. bindView needs a view whose tag is an
 * EntityViewHolder, while newView here returns null. Setters toggle dates, selection and traffic
 * lights, and hold a sort and two cursors for callers.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.Application;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.common.ui.views.textviews.SubtitableTextView;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsMarker;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.modules.lns.base.LnsBaseCursorAdapter;
import com.alsadex.modules.lns.list.LnsCursorReader;
import com.alsadex.utils.DateFormatter;
import com.alsadex.utils.DimensionUtils;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.StringUtils;
import com.squareup.picasso.Target;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

public abstract class LnsEntityCursorAdapter extends LnsBaseCursorAdapter {

    /**
     * Called after the new favorite state has been saved, with the row position captured when the
     * row was bound.
     */
    public interface OnItemStarListener {
        public void onItemStarClick(String entryId, FlipImageView view, int position);
    }

    protected OnItemStarListener listener;
    protected boolean showDates;
    protected boolean selectable;
    protected boolean showTrafficLights;
    /**
     * Stored and returned for callers only. bindView reads the cursor passed to it, not this
     * field.
     */
    protected Cursor cursor;
    protected Cursor secondCursor;
    protected LnsSort sort;
    protected TimeZone timeZone;
    protected DateFormatter rangeDateFormatter;
    /**
     * Null until setSort is called. Unlike the range formatter, it is built without a context.
     */
    private DateFormatter sortDateFormatter;

    /**
     * The range formatter is built once with the time zone given here. ctx is inherited from
     * LnsBaseCursorAdapter.
     */
    public LnsEntityCursorAdapter(Context context, Cursor cursor, ListModuleConfig config, OnItemStarListener listener, TimeZone timeZone, boolean showDates, boolean hasMultiplePackets) {
        super(context, cursor, config, showDates);
        this.listener = listener;
        this.showDates = showDates;
        this.timeZone = timeZone;
        this.rangeDateFormatter = new DateFormatter.Builder()
                .timeZone(this.timeZone)
                .mode(DateFormatter.MODE_RANGE)
                .context(ctx)
                .build();
    }

    /**
     * Each call builds a new day-mode formatter with the adapter's time zone.
     */
    public void setSort(LnsSort sort) {
        this.sort = sort;
        sortDateFormatter = new DateFormatter.Builder()
                .timeZone(this.timeZone)
                .mode(DateFormatter.MODE_DAY)
                .build();
    }

    /**
     * Only an actual change triggers notifyDataSetChanged. Passing the current value does nothing.
     */
    public void setShowDates(boolean showDates) {
        if (showDates != this.showDates) {
            notifyDataSetChanged();
            this.showDates = showDates;
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowTrafficLights(boolean showTrafficLights) {
        this.showTrafficLights = showTrafficLights;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        EntityViewHolder holder = (EntityViewHolder) view.getTag();

        // The title is the entity title and subtitle joined with a space.
        String title = StringUtils.join(' ', new String[]{LnsCursorReader.getTitle(cursor), LnsCursorReader.getSubtitle(cursor)});
        CharSequence titleText = title;
        // Only the first match is marked. For the title "Opening Keynote" and a match covering 8
        // to 15, only "Keynote" gets highlightSpan. With SPAN_INCLUSIVE_EXCLUSIVE, text inserted
        // at the start of the match would join the span. The highlight pattern and span are
        // inherited fields.
        if (!TextUtils.isEmpty(title) && highlightPattern != null) {
            Matcher m = highlightPattern.matcher(title);
            if (m.find()) {
                SpannableStringBuilder text = new SpannableStringBuilder(title);
                text.setSpan(highlightSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText = text;
            }
        }

        String dateRange = null;
        // With dates off, dateRange stays null when passed to setTitle.
        if (showDates) {
            Date startDate = LnsCursorReader.getStartDate(cursor);
            Date endDate = LnsCursorReader.getEndDate(cursor);
            dateRange = rangeDateFormatter.formatRange(startDate, endDate);
        }

        holder.titleText.setTitle(titleText,
                LnsCursorReader.getTitleColor(cursor),
                LnsCursorReader.getSubtitleColor(cursor),
                dateRange);

        String id = LnsCursorReader.getEntryId(cursor);

        // The star is only set up when there is a listener. The click handler captures this row's
        // entry id and cursor position at bind time.
        if (listener != null) {
            boolean isFavorite = LnsCursorReader.isStarred(cursor);
            holder.starIcon.setChecked(isFavorite, false);
            holder.starIcon.setOnClickListener(new CheckClickListener(id, cursor.getPosition()));
        }

        // greenDAO's unique() returns null when no entity has this id in the current event's
        // session, and the marker block is then skipped.
        LnsEntity lnsEntity = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsEntityDao().queryBuilder().where(LnsEntityDao.Properties.Id.eq(id)).unique();

        // Cleared first so a recycled row does not collect the previous entity's markers.
        holder.markersContainer.removeAllViews();
        if (lnsEntity != null) {
            List<String> markersName = lnsEntity.getMarkers();
            List<LnsMarker> markerList = lnsEntity.getLnsModule().getLnsMarkerList();
            if (markerList != null && markerList.size() > 0 && markersName != null && markersName.size() > 0) {
                // Markers appear in the entity's order. Each code takes the first module marker
                // with that code, and codes with no matching marker add nothing. A code listed
                // twice adds two icons. Each icon is resized to 16 dp with 2 dp padding on every
                // side.
                for (String markerStr : markersName) {
                    for (LnsMarker marker : markerList) {
                        if (marker.getCode().equals(markerStr)) {
                            ImageView markerImageView = new ImageView(context);
                            ImageLoader.with(context).load(marker.getUrl()).resize(DimensionUtils.dpToPx(16), DimensionUtils.dpToPx(16)).into(markerImageView);
                            markerImageView.setPadding(DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2));
                            holder.markersContainer.addView(markerImageView);
                            break;
                        }
                    }
                }
            }
        }

        String icon = LnsCursorReader.getIconUrl(cursor);
        // fit() makes Picasso wait until the icon view has a measured size before loading.
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.with(ctx)
                    .load(icon)
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .fit()
                    .centerCrop()
                    .into(holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        String colorId = LnsCursorReader.getIndicatorColor(cursor);
        if (!TextUtils.isEmpty(colorId)) {
            ImageLoader.with(ctx)
                    .load(new Uri.Builder().scheme("colors").appendPath(colorId).build())
                    .into((Target) holder.colorIndicator);
            holder.colorIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the layout, so rows with and without a
            // color stay aligned.
            holder.colorIndicator.setVisibility(View.INVISIBLE);
        }

        // Status 1 is green, 2 is orange and 3 is red, and any other value is gray. When traffic
        // lights are off, the view is left as it was.
        if (showTrafficLights) {
            switch (LnsCursorReader.getLightStatus(cursor)) {
                case 1:
                    ImageLoader.with(ctx)
                            .load(R.drawable.traffic_light_green)
                            .into(holder.trafficLight);
                    break;
                case 2:
                    ImageLoader.with(ctx)
                            .load(R.drawable.traffic_light_orange)
                            .into(holder.trafficLight);
                    break;
                case 3:
                    ImageLoader.with(ctx)
                            .load(R.drawable.traffic_light_red)
                            .into(holder.trafficLight);
                    break;
                default:
                    ImageLoader.with(ctx)
                            .load(R.drawable.traffic_light_gray)
                            .into(holder.trafficLight);
                    break;
            }

        }
    }

    static class EntityViewHolder {
        View colorIndicator;
        FlipImageView starIcon;
        SubtitableTextView titleText;
        LinearLayout markersContainer;
        ImageView icon;
        ImageView trafficLight;
    }

    /**
     * Holds the entry id and row position from bind time, because the cursor may have moved by the
     * time of the click.
     */
    class CheckClickListener implements View.OnClickListener {
        private String entryId;
        private int position;

        public CheckClickListener(String entryId, int position) {
            this.entryId = entryId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The new state is the opposite of the star's current checked state. This method saves
            // it but does not change the view's checked state, and it passes the view on to the
            // listener.
            boolean isFavorite = !((FlipImageView) v).isChecked();
            // Favorites are stored under the current event id.
            LnsFavoriteStore lnsFavoriteStore = new LnsFavoriteStore(Application.getInstance().getEventId());
            lnsFavoriteStore.setFavorite(entryId, isFavorite);
            if (listener != null) {
                listener.onItemStarClick(entryId, (FlipImageView) v, position);
            }
        }
    }


    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getPrimaryCursor() {
        return cursor;
    }

    public void setSecondCursor(Cursor secondCursor) {
        this.secondCursor = secondCursor;
    }

    public Cursor getSecondCursor() {
        return secondCursor;
    }

    /**
     * A null or empty color returns the default without parsing. Otherwise ColorUtils.parseColor
     * receives the same default.
     */
    public int parseColor(String color, int defaultColor) {
        return !TextUtils.isEmpty(color) ? ColorUtils.parseColor(color, defaultColor) : defaultColor;
    }
}
