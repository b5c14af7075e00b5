/*
 * Fills list rows of the template-0 layout from cursor rows. newView inflates a row and caches its
 * child views in an EntityHolder tag, and bindView fills that holder from the current cursor row
 * through LnsCursorReader. Colours, max line counts and header colours come from the config's
 * design list, with resource colours or model defaults where a setting is empty. On each bind it
 * also reads the favourite state, looks up the LnsEntity by id to draw its markers, and passes the
 * icon, indicator and traffic-light images to ImageLoader.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.modules.lns.list.LnsCursorReader;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.DimensionUtils;
import com.squareup.picasso.Target;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class EntityListAdapter extends LnsEntityCursorAdapter {

    /**
     * Never null once the constructor ends, because a config without a design list gets an empty
     * DesignListLns instead, so the getters in newView, bindView and the header colour methods
     * need no guard.
     */
    DesignListLns designList;

    public EntityListAdapter(Context context, Cursor c, ListModuleConfig model, OnItemStarListener listener,
                             TimeZone timeZone, boolean showDates, boolean hasMultiplePackets) {
        super(context, c, model, listener, timeZone, showDates, hasMultiplePackets);

        designList = model.getDesignList();
        if (designList == null) {
            designList = new DesignListLns();
        }
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup root) {
        View v = inflater.inflate(R.layout.lns_list_item_entity_template_0, null);

        EntityHolder holder = new EntityHolder();
        holder.nameView = (TextView) v.findViewById(R.id.textview_entity_name);
        holder.subtitleView = (TextView) v.findViewById(R.id.textview_entity_subtitle);
        holder.subtitle2View = (TextView) v.findViewById(R.id.textview_entity_subtitle2);
        holder.dateView = (TextView) v.findViewById(R.id.textview_entity_date);
        holder.starView = (FlipImageView) v.findViewById(R.id.checkBox_star);
        holder.markersLayout = (LinearLayout) v.findViewById(R.id.linear_layout_markers);
        holder.iconView = (ImageView) v.findViewById(R.id.imageView_item_icon);
        holder.lightStatusView = (ImageView) v.findViewById(R.id.imageView_item_lightStatus);
        holder.indicator = v.findViewById(R.id.view_list_item_color_indicator);
        // The holder travels with the view as its tag, so bindView gets every child view of a
        // recycled row back without another findViewById.
        v.setTag(holder);
        holder.indicator.setTag("bg");
        // Star visibility is decided once per view here and bindView never shows it again, though
        // it still sets the star's state and click listener whenever a listener exists.
        if (listener == null || !selectable) {
            holder.starView.setVisibility(View.GONE);
        }

        // As with the star, the traffic-light view stays hidden for the view's lifetime when
        // lights are off, and bindView then skips loading it.
        if (!showTrafficLights) {
            holder.lightStatusView.setVisibility(View.GONE);
        }

        // The star is tinted only when FavICol is set, with transparent as the fallback if the
        // value cannot be parsed.
        if(!TextUtils.isEmpty(designList.getFavICol())) {
            holder.starView.setColorFilter(ColorUtils.parseColor(designList.getFavICol(), Color.TRANSPARENT));
        }

        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        EntityHolder holder = (EntityHolder) v.getTag();

        int bkgColor;
        // Both text colours start from the model default, which parseColor receives as the
        // fallback for each design colour below; the background falls back to a resource colour
        // instead.
        int textColor = model.getDefaultTextColor();
        int subtitlesColor = model.getDefaultTextColor();

        // Colours are chosen on every bind, from the row being bound, so a recycled view takes
        // its new row's. Highlighted rows take priority over striping. Parity is zero-based:
        // positions 0, 2, 4 (the first, third and fifth rows) get the "odd" colours and 1, 3, 5
        // get the "even" ones.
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

        String name = LnsCursorReader.getTitle(c);
        CharSequence nameSequence = name;
        // Only the first match is styled. With a pattern matching art and the title Smart Art,
        // find() stops at indices 2 to 5 inside Smart, and the second word stays plain. With no
        // pattern or no match the plain title is shown.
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
            // Max lines come from the design list when it sets them, otherwise 2; both subtitles
            // below follow the same rule.
            holder.nameView.setMaxLines(designList.getMlTitle() != null ? designList.getMlTitle() : 2);
            holder.nameView.setVisibility(View.VISIBLE);
        }
        else {
            holder.nameView.setVisibility(View.GONE);
        }

        // Each subtitle is hidden when empty, so a recycled row does not keep the previous row's
        // text in a visible view.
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
        // With dates off, date stays null and the view is hidden. With dates on, formatRange gets
        // both cursor dates, and an empty result hides the view too.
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

        final String entityId = LnsCursorReader.getEntryId(c);

        if (listener != null) {
            // A store for the current event id is created on every bind, and the click listener
            // gets the entry id together with this row's cursor position.
            LnsFavoriteStore favoritesStore = new LnsFavoriteStore(Application.getInstance().getEventId());
            boolean isFavorite = favoritesStore.isFavorite(entityId);
            holder.starView.setChecked(isFavorite, false);
            holder.starView.setOnClickListener(new CheckClickListener(entityId, c.getPosition()));
        }

        // The entity is looked up by entry id in the current event's DAO session on each bind; a
        // null result leaves the marker row empty.
        LnsEntityDao entityDao = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsEntityDao();

        LnsEntity entity = entityDao.queryBuilder().where(LnsEntityDao.Properties.Id.eq(entityId)).unique();

        // This runs before any early exit, so a recycled row never keeps markers from the row it
        // showed before.
        holder.markersLayout.removeAllViews();

        if (entity != null) {
            List<String> markers = entity.getMarkers();
            List<LnsMarker> entityMarkers = entity.getLnsModule().getLnsMarkerList();

            // Both the entity's marker codes and its module's marker definitions must be
            // non-empty; otherwise no icons are added.
            if (entityMarkers != null && entityMarkers.size() > 0
                    && markers != null && markers.size() > 0) {
                // Icons follow the entity's code order. Codes B and A checked against definitions
                // A and B give the B icon and then the A icon, and a code with no definition adds
                // nothing.
                for (String marker : markers) {
                    for (LnsMarker m : entityMarkers) {
                        if (m.getCode().equals(marker)) {
                            // Each icon is a new ImageView with 16 dp square artwork and 2 dp
                            // padding on every side, loaded from the definition's URL.
                            final ImageView markerView = new ImageView(context);

                            ImageLoader.with(context)
                                    .load(m.getUrl())
                                    .resize(DimensionUtils.dpToPx(16), DimensionUtils.dpToPx(16))
                                    .into(markerView);

                            markerView.setPadding(DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2), DimensionUtils.dpToPx(2));
                            holder.markersLayout.addView(markerView);
                            // Stops at the first definition with this code, so duplicate
                            // definitions in the module still add only one icon per entity code.
                            break;
                        }
                    }
                }
            }
        }

        String iconUrl = LnsCursorReader.getIconUrl(c);
        // The icon is made visible as soon as the load starts, over a transparent placeholder;
        // with no URL it is removed from the layout.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.with(ctx)
                    .load(iconUrl)
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .centerCrop()
                    .fit()
                    .into(holder.iconView);
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        String indicatorColor = LnsCursorReader.getIndicatorColor(c);
        if (!TextUtils.isEmpty(indicatorColor)) {
            // The colour is passed as the path of a URI with the colors scheme. The indicator view
            // is cast to a picasso Target, so its class must implement Target or the cast throws
            // ClassCastException.
            ImageLoader.with(ctx)
                    .load(new Uri.Builder().scheme("colors").appendPath(indicatorColor).build())
                    .into((Target) holder.indicator);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so rows with and without a
            // colour stay aligned.
            holder.indicator.setVisibility(View.INVISIBLE);
        }

        if (showTrafficLights) {
            // Status 1 loads the green light, 2 the orange and 3 the red; any other value, such as
            // 0, loads the gray one.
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
        }
    }

    @Override
    public int getHeaderBackgroundColor() {
        // An empty LGpBgCol uses the model's default header background, which is also the fallback
        // when the value cannot be parsed.
        if (!TextUtils.isEmpty(designList.getLGpBgCol())) {
            return ColorUtils.parseColor(designList.getLGpBgCol(), model.getDefaultHeaderBackgroundColor());
        }
        return model.getDefaultHeaderBackgroundColor();
    }

    @Override
    public int getHeaderTextColor() {
        // The header text colour follows the same rule, using LGpTxtCol and the model's default
        // header text colour.
        if (!TextUtils.isEmpty(designList.getLGpTxtCol())) {
            return ColorUtils.parseColor(designList.getLGpTxtCol(), model.getDefaultHeaderTextColor());
        }
        return model.getDefaultHeaderTextColor();
    }

    /**
     * Child views looked up once in newView and reused on every bindView of the same row view.
     */
    static class EntityHolder {
        TextView nameView;
        TextView subtitleView;
        TextView subtitle2View;
        TextView dateView;
        FlipImageView starView;
        LinearLayout markersLayout;
        ImageView iconView;
        ImageView lightStatusView;
        View indicator;
    }

}
