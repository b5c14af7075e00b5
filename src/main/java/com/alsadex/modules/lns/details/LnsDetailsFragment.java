/*
 * Loads one entity by the id in its arguments from the current event's DAO session, fills each
 * text view and hides those whose text is empty, then ties the star to the event's favourite
 * store. createArguments builds the bundle that onCreateView reads. An icon argument that is not
 * empty wins over the entity's own icon, and with neither icon the icon view is hidden. If no
 * entity is found, the inflated layout is returned as it is.
 */
package com.alsadex.modules.lns.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsEntity;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.utils.DateFormatter;
import com.alsadex.utils.StringUtils;

import java.util.Date;

/**
 * An entity's details: name, subtitles, dates, icon, description (when it has one) and its
 * favourite star. Arguments: the entity id and an icon that replaces the entity's own when set.
 */
public class LnsDetailsFragment extends Fragment {

    protected static Bundle createArguments(LnsEntity entity, String icon) {
        Bundle args = new Bundle();
        args.putString("key_entity_id", entity.getId());
        args.putString("key_icon", icon);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lns_details_fragment, container, false);
        final long eventId = Application.getInstance().getEventId();
        final LnsEntity entity = Application.getInstance().getDaoSession(eventId).getLnsEntityDao()
                .load(getArguments().getString("key_entity_id"));
        // With no stored entity for the id, nothing is filled and the star gets no click listener.
        if (entity == null) {
            return view;
        }

        setText(view, R.id.textview_details_name, StringUtils.join(' ', new String[]{entity.getName(), entity.getNameSuffix()}));
        setText(view, R.id.textview_details_subtitle, entity.getSubtitle());
        setText(view, R.id.textview_details_subtitle2, entity.getSubtitle2());
        setText(view, R.id.textview_details_description, entity.getDescription());
        DateFormatter formatter = new DateFormatter.Builder().timeZone(Application.getInstance().getTimeZone())
                .mode(DateFormatter.MODE_RANGE).context(getActivity()).build();
        // toDate turns a missing start or end into null, so a null Long reaches formatRange as a
        // null Date and is never unboxed.
        setText(view, R.id.textview_details_dates, formatter.formatRange(toDate(entity.getStartDate()), toDate(entity.getEndDate())));

        String icon = getArguments().getString("key_icon");
        // A null or empty argument falls back to the entity's icon; for example, "" uses
        // entity.getIcon().
        icon = TextUtils.isEmpty(icon) ? entity.getIcon() : icon;
        ImageView iconView = (ImageView) view.findViewById(R.id.imageview_details_icon);
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            ImageLoader.with(getActivity(), icon).into(iconView);
        }

        final FlipImageView star = (FlipImageView) view.findViewById(R.id.checkBox_star);
        final LnsFavoriteStore favorites = new LnsFavoriteStore(eventId);
        // The star starts from the state held in this event's favourite store for the entity id.
        star.setChecked(favorites.isFavorite(entity.getId()), false);
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view flips first and its new state is then stored, so the store and the star
                // agree after each click; setFavorite writes only when the stored set really
                // changes.
                star.setChecked(!star.isChecked(), true);
                favorites.setFavorite(entity.getId(), star.isChecked());
            }
        });
        return view;
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        // Null or empty text hides the view, so an entity without a subtitle or description leaves
        // no blank row.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }
}
