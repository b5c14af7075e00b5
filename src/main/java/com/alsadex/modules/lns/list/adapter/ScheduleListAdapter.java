/*
 * Fills schedule rows of the template-1 layout from cursor rows. Each row view caches its child
 * views in a holder tag, and the layout adds a favourite circle background and a tinted chevron.
 * At bind time the row shows the chevron, an icon or a traffic light, depending on the settings
 * and on whether the icon loads. For scheduler or programs modules sorted by date, getHeaderId and
 * getHeaderView group rows by the short start date in the list's time zone. To do this,
 * isSameDayAsPrevious steps the shared cursor back one row and then restores it. The constructor
 * swaps in a day-mode range formatter for those module types, and colours, line counts and header
 * colours come from designList, with resource or model defaults.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.DesignListLns;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsMarker;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.modules.lns.list.LnsCursorReader;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.DateFormatter;
import com.alsadex.utils.DimensionUtils;
import com.alsadex.utils.DrawableUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class ScheduleListAdapter extends LnsEntityCursorAdapter {

    /**
     * Must be non-null. Its type decides the formatter swap and whether headers group by start
     * date.
     */
    LnsModule module;
    /**
     * Headers group by start date only when this sort is non-null and its type is date; otherwise
     * the base header id and header view are used.
     */
    LnsSort initialSort;
    DesignListLns designList;
    boolean showHeaders;

    public ScheduleListAdapter(Context context, Cursor c, ListModuleConfig model, OnItemStarListener listener,
                               TimeZone timeZone, LnsModule module, LnsSort initialSort, boolean showHeaders) {
        // module is dereferenced in this call, so a null module throws NullPointerException before
        // any field is set.
        super(context, c, model, listener, timeZone, module.areHighlightsFirst(), showHeaders);

        // Never null after this, so later design getters need no guard; an empty DesignListLns
        // stands in when the config has none.
        designList = model.getDesignList();
        if (designList == null) {
            designList = new DesignListLns();
        }
        this.module = module;
        this.initialSort = initialSort;

        // For "scheduler" and "programs" modules, the inherited range formatter is replaced by one
        // built with this list's time zone and the day mode.
        if ("scheduler".equals(module.getType()) || "programs".equals(module.getType())) {
            rangeDateFormatter = new DateFormatter.Builder().timeZone(timeZone)
                    .mode(DateFormatter.MODE_DAY).context(ctx).build();
        }

        this.showHeaders = showHeaders;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup root) {
        super.newView(context, c, root);

        // Template 1 holds a chevron image in addition to the usual row views.
        View v = inflater.inflate(R.layout.lns_list_item_entity_template_1, null);
        ScheduleHolder holder = new ScheduleHolder();
        holder.indicator = v.findViewById(R.id.view_list_item_color_indicator);
        holder.starView = (FlipImageView) v.findViewById(R.id.checkBox_star);
        holder.nameView = (TextView) v.findViewById(R.id.textview_entity_name);
        holder.subtitleView = (TextView) v.findViewById(R.id.textview_entity_subtitle);
        holder.subtitle2View = (TextView) v.findViewById(R.id.textview_entity_subtitle2);
        holder.dateView = (TextView) v.findViewById(R.id.textview_entity_date);
        holder.markersLayout = (LinearLayout) v.findViewById(R.id.linear_layout_markers);
        holder.iconView = (ImageView) v.findViewById(R.id.imageView_item_icon);
        holder.lightStatusView = (ImageView) v.findViewById(R.id.imageView_item_lightStatus);
        holder.chevronView = (ImageView) v.findViewById(R.id.imageview_chevron);
        // The holder is kept as the view's tag, so bindView and the icon callback reach the child
        // views without lookups.
        v.setTag(holder);
        holder.indicator.setTag("bg");

        // Star and traffic-light visibility is decided once per view here; bindView never makes
        // either of them visible again.
        if (listener == null || !selectable) {
            holder.starView.setVisibility(View.GONE);
        }

        if (!showTrafficLights) {
            holder.lightStatusView.setVisibility(View.GONE);
        }

        // The star is tinted with FavICol, or transparent if the value cannot be parsed, and is
        // left untinted when the value is unset.
        if(!TextUtils.isEmpty(designList.getFavICol())) {
            int starColor = ColorUtils.parseColor(designList.getFavICol(), Color.TRANSPARENT);
            holder.starView.setColorFilter(starColor);
        }

        // circleBackground stays null when FavBgCol is empty, and that null is still what
        // setBackground receives.
        Drawable circleBackground = null;
        if(!TextUtils.isEmpty(designList.getFavBgCol())) {
            circleBackground = ContextCompat.getDrawable(ctx, R.drawable.fav_icon_circle_background);
            int tint = ColorUtils.parseColor(designList.getFavBgCol(), Color.TRANSPARENT);
            DrawableUtils.tint(circleBackground, tint);
        }
        DrawableUtils.setBackground(holder.starView, circleBackground);

        // The chevron's current drawable is tinted with ChevCol, or light gray if the value cannot
        // be parsed, and then set back on the view.
        if (designList != null && !TextUtils.isEmpty(designList.getChevCol())) {
            Drawable chevron = holder.chevronView.getDrawable();
            DrawableUtils.tint(chevron, ColorUtils.parseColor(designList.getChevCol(), Color.LTGRAY));
            holder.chevronView.setImageDrawable(chevron);
        }

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        // Declared final because the icon load callback below updates this holder after bindView
        // returns.
        final ScheduleHolder holder = (ScheduleHolder) v.getTag();

        int bkgColor;
        int textColor = model.getDefaultTextColor();
        int subtitlesColor = model.getDefaultTextColor();

        // Colours are chosen on every bind, from the row being bound, so a recycled view takes
        // its new row's. Highlighted rows take priority over striping. Zero-based positions 0, 2,
        // 4 get the "odd" colours and 1, 3, 5 get the "even" ones.
        if (LnsCursorReader.isHighlighted(c)) {
            if (designList != null) {
                bkgColor = parseColor(designList.getBgHighCol(), ResourcesCompat.getColor(ctx.getResources(), R.color.ge_list_highlight_color, null));
                textColor = parseColor(designList.getTlHighCol(), textColor);
                subtitlesColor = parseColor(designList.getTxtHighCol(), subtitlesColor);
            }
            else {
                bkgColor = ResourcesCompat.getColor(ctx.getResources(), R.color.ge_list_highlight_color, null);
            }
        }
        else if (c.getPosition() % 2 == 0) {
            if (designList != null) {
                bkgColor = parseColor(designList.getBgOddCol(), ResourcesCompat.getColor(ctx.getResources(), R.color.ge_list_odd_color, null));
                textColor = parseColor(designList.getTlOddCol(), textColor);
                subtitlesColor = parseColor(designList.getTxtOddCol(), subtitlesColor);
            }
            else {
                bkgColor = ResourcesCompat.getColor(ctx.getResources(), R.color.ge_list_odd_color, null);
            }
        }
        else {
            if (designList != null) {
                bkgColor = parseColor(designList.getBgEvenCol(), ResourcesCompat.getColor(ctx.getResources(), R.color.ge_list_even_color, null));
                textColor = parseColor(designList.getTlEvenCol(), textColor);
                subtitlesColor = parseColor(designList.getTxtEvenCol(), subtitlesColor);
            }
            else {
                bkgColor = ResourcesCompat.getColor(ctx.getResources(), R.color.ge_list_even_color, null);
            }
        }

        holder.nameView.setTextColor(textColor);
        holder.subtitleView.setTextColor(subtitlesColor);
        holder.subtitle2View.setTextColor(subtitlesColor);
        holder.dateView.setTextColor(subtitlesColor);

        v.setBackgroundColor(bkgColor);

        // The entry id is read once here and reused by the star listener and the entity query.
        final String entityId = LnsCursorReader.getEntryId(c);
        if (listener != null) {
            LnsFavoriteStore favoritesStore = new LnsFavoriteStore(Application.getInstance().getEventId());
            boolean isFavorite = favoritesStore.isFavorite(entityId);
            holder.starView.setChecked(isFavorite, false);
            holder.starView.setOnClickListener(new CheckClickListener(entityId, c.getPosition()));
        }

        String indicatorColor = LnsCursorReader.getIndicatorColor(c);
        // The colour goes in as the path of a colors-scheme URI, with the indicator cast to a
        // picasso Target. INVISIBLE keeps the indicator's space when there is no colour.
        if (!TextUtils.isEmpty(indicatorColor)) {
            ImageLoader.with(ctx)
                    .load(new Uri.Builder().scheme("colors").appendPath(indicatorColor).build())
                    .into((Target) holder.indicator);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
        }

        String name = LnsCursorReader.getTitle(c);
        CharSequence nameSequence = name;
        // Only the first match of highlightPattern in the title gets highlightSpan, from m.start()
        // to m.end(); with no match the plain title is shown.
        if (!TextUtils.isEmpty(name) && highlightPattern != null) {
            Matcher m = highlightPattern.matcher(name);
            if (m.find()) {
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                builder.setSpan(highlightSpan, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                nameSequence = builder;
            }
        }
        if (!TextUtils.isEmpty(nameSequence)) {
            holder.nameView.setText(nameSequence);
            // Each text view uses its design max lines or 2, and is hidden when its text is empty
            // so recycled rows drop stale text.
            holder.nameView.setMaxLines(designList.getMlTitle() != null ? designList.getMlTitle() : 2);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        else {
            holder.nameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(LnsCursorReader.getSubtitle(c))) {
            holder.subtitleView.setText(LnsCursorReader.getSubtitle(c));
            holder.subtitleView.setMaxLines(designList.getMlSubTitle() != null ? designList.getMlSubTitle() : 2);
            holder.subtitleView.setVisibility(View.VISIBLE);
        }
        else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(LnsCursorReader.getSubtitle2(c))) {
            holder.subtitle2View.setText(LnsCursorReader.getSubtitle2(c));
            holder.subtitle2View.setMaxLines(designList.getMlSubTitle2() != null ? designList.getMlSubTitle2() : 2);
            holder.subtitle2View.setVisibility(View.VISIBLE);
        }
        else {
            holder.subtitle2View.setVisibility(View.GONE);
        }

        String date = null;
        // For scheduler and programs modules this uses the day-mode formatter set in the
        // constructor; with dates off the view is hidden.
        if (showDates) {
            Date startDate = LnsCursorReader.getStartDate(c);
            Date endDate = LnsCursorReader.getEndDate(c);
            date = rangeDateFormatter.formatRange(startDate, endDate);
        }
        if (!TextUtils.isEmpty(date)) {
            holder.dateView.setText(date);
            holder.dateView.setVisibility(View.VISIBLE);
        }
        else {
            holder.dateView.setVisibility(View.GONE);
        }

        LnsEntityDao entityDao = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsEntityDao();

        // One DAO query runs per bind, by entry id; a null entity leaves the marker row empty.
        LnsEntity entity = entityDao.queryBuilder().where(LnsEntityDao.Properties.Id.eq(entityId)).unique();

        // Cleared first so that markers from the row this view showed before do not remain.
        holder.markersLayout.removeAllViews();

        if (entity != null) {
            List<String> markers = entity.getMarkers();
            List<LnsMarker> entityMarkers = entity.getLnsModule().getLnsMarkerList();

            if (entityMarkers != null && entityMarkers.size() > 0
                    && markers != null && markers.size() > 0) {
                // Entity codes set the order, and the break takes only the first matching
                // definition. Codes B and A checked against definitions A, B, A add the B icon and
                // then one A icon, each 16 dp with 2 dp padding.
                for (String marker : markers) {
                    for (LnsMarker m : entityMarkers) {
                        if (m.getCode().equals(marker)) {
                            final ImageView markerView = new ImageView(context);

                            ImageLoader.with(context)
                                    .load(m.getUrl())
                                    .resize(DimensionUtils.dpToPx(16), DimensionUtils.dpToPx(16))
                                    .into(markerView);

                            markerView.setPadding(DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2));
                            holder.markersLayout.addView(markerView);
                            break;
                        }
                    }
                }
            }
        }

        String iconUrl = LnsCursorReader.getIconUrl(c);
        // A load still running for the row this view showed before would end in its callback here.
        ImageLoader.with(ctx).cancelRequest(holder.iconView);
        // Three layouts result. With no icon and no lights, the chevron shows alone. With an icon
        // but no lights, the icon shows and the callback decides the chevron. With lights on, the
        // chevron is hidden whether or not there is an icon.
        if (TextUtils.isEmpty(iconUrl) && !showTrafficLights) {
            holder.chevronView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            holder.lightStatusView.setVisibility(View.GONE);
        } else {
            // The icon view is made visible at once, over a transparent placeholder, before the
            // load finishes; the callback then corrects its visibility.
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.with(ctx)
                        .load(iconUrl)
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .centerCrop()
                        .fit()
                        .into(holder.iconView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // A loaded icon replaces the chevron.
                                holder.chevronView.setVisibility(View.GONE);
                                holder.iconView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                // A failed load removes the icon and brings the chevron back,
                                // unless traffic lights are on, since those keep the chevron
                                // hidden.
                                if (!showTrafficLights) {
                                    holder.chevronView.setVisibility(View.VISIBLE);
                                }
                                holder.iconView.setVisibility(View.GONE);
                            }
                        });
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            if (showTrafficLights) {
                // Status 1 loads green, 2 orange and 3 red; any other value loads gray.
                switch(LnsCursorReader.getLightStatus(c)) {
                    case 1:
                        ImageLoader.with(ctx)
                                .load(R.drawable.traffic_light_green)
                                .into(holder.lightStatusView);
                        break;
                    case 3:
                        ImageLoader.with(ctx)
                                .load(R.drawable.traffic_light_red)
                                .into(holder.lightStatusView);
                        break;
                    case 2:
                        ImageLoader.with(ctx)
                                .load(R.drawable.traffic_light_orange)
                                .into(holder.lightStatusView);
                        break;
                    default:
                        ImageLoader.with(ctx)
                                .load(R.drawable.traffic_light_gray)
                                .into(holder.lightStatusView);
                        break;
                }
                // With lights on the chevron is hidden, even when there is no icon.
                holder.chevronView.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(iconUrl)) {
                holder.chevronView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Starts from the base header view and, on the date-grouped path, rewrites its text to the
        // row's short start date. The view is cast to TextView there, so the base must return one.
        View view = super.getHeaderView(position, convertView, parent);
        if (("scheduler".equals(module.getType()) || "programs".equals(module.getType()))
                && getListCursor() != null && initialSort != null && initialSort.getType().equals("date")) {

            Cursor c = getCursorAt(position);

            // The date text is written unless section headers are on, this row starts a section
            // and it falls on a different day from the row before; in that one case the base text
            // stays. For example, with section headers on, a section starting at 10:00 on the same
            // day as the previous row's 09:00 still gets the date.
            if (!showSectionHeaders || !isSectionStart(c) || isSameDayAsPrevious(c)) {
                DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
                format.setTimeZone(timeZone);
                String header;

                Date date = LnsCursorReader.getStartDate(c);
                // A row with no start date gets an empty header text.
                if (date == null) {
                    header = "";
                }
                else {
                    header = format.format(date);
                }
                ((TextView) view).setText(header);
            }
        }
        return view;
    }

    @Override
    public int getHeaderBackgroundColor() {
        // An empty LGpBgCol uses the model's default header background, which is also the fallback
        // when parsing fails; the text colour below follows the same rule.
        if (!TextUtils.isEmpty(designList.getLGpBgCol())) {
            return ColorUtils.parseColor(designList.getLGpBgCol(), model.getDefaultHeaderBackgroundColor());
        }
        return model.getDefaultHeaderBackgroundColor();
    }

    @Override
    public int getHeaderTextColor() {
        if (!TextUtils.isEmpty(designList.getLGpTxtCol())) {
            return ColorUtils.parseColor(designList.getLGpTxtCol(), model.getDefaultHeaderTextColor());
        }
        return model.getDefaultHeaderTextColor();
    }

    @Override
    public long getHeaderId(int position) {
        // On the date-grouped path the id is derived from the short start date, so rows on the
        // same day in timeZone get equal ids.
        long id;
        if (("scheduler".equals(module.getType()) || "programs".equals(module.getType()))
                && getListCursor() != null && initialSort != null && initialSort.getType().equals("date")) {
            Cursor item = getCursorAt(position);
            // With section headers on, the first row of a section gets -1 instead of a date id.
            if (!showSectionHeaders || !isSectionStart(item)) {
                // In this list's time zone, as the header text is.
                DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
                format.setTimeZone(timeZone);
                String formatted;
                Date date = LnsCursorReader.getStartDate(item);
                if (date == null) {
                    // Every row without a start date gets id 0.
                    id = 0;
                }
                else {
                    formatted = format.format(date);
                    // For example, rows starting at 09:00 and 17:00 on the same day in timeZone
                    // format to the same short date, so their hash codes, and therefore their ids,
                    // are equal.
                    id = formatted.hashCode();
                }
            }
            else {
                id = -1;
            }
        }
        else {
            // Other module types, a missing cursor or sort, or a sort that is not by date fall
            // back to the base id.
            id = super.getHeaderId(position);
        }
        return id;
    }

    /**
     * Same views as the entity row, plus the chevron that shows when no icon or traffic light
     * takes its place.
     */
    static class ScheduleHolder {
        FlipImageView starView;
        TextView nameView;
        TextView subtitleView;
        TextView subtitle2View;
        TextView dateView;
        LinearLayout markersLayout;
        ImageView iconView;
        ImageView chevronView;
        ImageView lightStatusView;
        View indicator;
    }

    //utils
    private boolean isSameDayAsPrevious(final Cursor c) {
        // Returns false at position 0, when the move back fails, or when either start date is
        // null.
        boolean result = false;

        final int position = c.getPosition();
        if (position != 0) {
            final Date currentGroupDate = LnsCursorReader.getStartDate(c);
            if (c.moveToPrevious()) {
                final Date previousItemDate = LnsCursorReader.getStartDate(c);
                // After a successful move back, the cursor returns to the original row, because
                // getHeaderView reads this same cursor's start date right after the call.
                c.moveToPosition(position);
                if (currentGroupDate != null && previousItemDate != null) {
                    final DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
                    format.setTimeZone(timeZone);
                    // Days are compared as short date strings in timeZone, so 23:30 and 00:30 the
                    // next day count as different days although they are an hour apart.
                    result = format.format(currentGroupDate).equals(format.format(previousItemDate));
                }
            }
        }

        return result;
    }

}
