/*
 * Builds the whole strip in its constructor, one row per cursor row, all placed in a single
 * LinearLayout inside the horizontal scroll view. Id, title and star state are read through
 * LnsCursorReader. A star click flips the star, stores the new state for the current event and
 * asks the listener to refresh that entity. A row click passes the entity, looked up by id, to the
 * listener. The stars map, keyed by entity id, lets updateStar set a star from outside without
 * writing to the store.
 */
package com.alsadex.modules.lns.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.Redirect;
import com.alsadex.modules.lns.LnsFavoriteStore;

import java.util.HashMap;
import java.util.Map;

/**
 * A horizontal strip of the entities of a cursor, each with its name and favourite star: the list's
 * header and footer.
 */
abstract class EntitiesStripLayout extends HorizontalScrollView {

    /**
     * Implemented by the screen that hosts the strip; the strip itself calls only
     * onEntityViewClick and refreshEntityView.
     */
    interface Listener {
        void onEntityClick(LnsEntity e);

        void onEntityViewClick(View v, LnsEntity e, Redirect redirect);

        void refreshEntityView(String id);
    }

    /**
     * One star per entity id; if the cursor holds an id twice, only the last row's star can be
     * reached through updateStar.
     */
    private final Map<String, FlipImageView> stars = new HashMap<>();

    EntitiesStripLayout(Context context, Cursor cursor, final LnsCategoryRepository repository, ListModuleConfig config,
            final Listener listener) {
        super(context);
        LinearLayout strip = new LinearLayout(context);
        // A HorizontalScrollView holds only one direct child, so every row goes into this strip
        // and not into the scroll view.
        addView(strip);
        setBackgroundColor(config.getDefaultHeaderBackgroundColor());

        LayoutInflater inflater = LayoutInflater.from(context);
        // An empty cursor fails moveToFirst and leaves the strip empty.
        if (cursor.moveToFirst()) {
            do {
                // Kept as a final local because the click listeners run after the cursor has moved
                // on to other rows.
                final String id = LnsCursorReader.getEntryId(cursor);
                View item = inflater.inflate(R.layout.lns_list_strip_item, strip, false);
                TextView name = (TextView) item.findViewById(R.id.textview_strip_name);
                name.setText(LnsCursorReader.getTitle(cursor));
                name.setTextColor(config.getDefaultHeaderTextColor());
                final FlipImageView star = (FlipImageView) item.findViewById(R.id.checkBox_star);
                star.setChecked(LnsCursorReader.isStarred(cursor), false);
                star.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new state is worked out before the flip, so the stored value is the
                        // one that is shown.
                        boolean checked = !star.isChecked();
                        star.setChecked(checked, true);
                        // A new store is made on each click, so it uses the event id that is
                        // current at click time.
                        new LnsFavoriteStore(Application.getInstance().getEventId()).setFavorite(id, checked);
                        listener.refreshEntityView(id);
                    }
                });
                // Entities carry no redirect: the listener opens the entity (or its external link).
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entity is fetched from the repository only when the row is clicked,
                        // not while the strip is built.
                        listener.onEntityViewClick(v, repository.findEntity(id), null);
                    }
                });
                stars.put(id, star);
                strip.addView(item);
            } while (cursor.moveToNext());
        }
    }

    /**
     * An id that is not in the strip is ignored; the favourite store is not touched.
     */
    public void updateStar(String id, boolean checked) {
        FlipImageView star = stars.get(id);
        if (star != null) {
            star.setChecked(checked, false);
        }
    }
}
