/*
 * Holds the category list shared by the tile, tree and check adapters and answers the BaseAdapter
 * calls from it, leaving getView to each subclass. A null list, given at construction or through
 * updateCategories, becomes an empty one, so getCount returns 0. The sticky-header methods return
 * header id 0 for every row and no header view, so all rows form one group with nothing drawn
 * above it.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsadex.Application;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.DateUtils;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Category rows of an LNS module: one row per category of the list, without sticky headers.
 */
public abstract class LnsCategoryBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ListModuleConfig config;
    protected LnsCategoryRepository repository;
    protected LnsSettings settings;
    /** Whether rows show their entity count, as the module's settings say. */
    protected boolean showCount;
    private List<LnsCategory> categories;

    public LnsCategoryBaseAdapter(Context context, List<LnsCategory> categories, ListModuleConfig config,
                                  LnsCategoryRepository repository, LnsSettings settings) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.config = config;
        this.repository = repository;
        this.settings = settings;
        // settings must not be null here; the flag is read once, so later settings changes do not
        // reach an existing adapter.
        this.showCount = BooleanUtils.isTrue(settings.getShowCount());
        this.categories = categories != null ? categories : new ArrayList<LnsCategory>();
    }

    public void updateCategories(List<LnsCategory> categories, String query) {
        this.categories = categories != null ? categories : new ArrayList<LnsCategory>();
        // Makes the attached list redraw from the new rows.
        notifyDataSetChanged();
    }

    public LnsCategory getCategory(int position) {
        return categories.get(position);
    }

    /**
     * The name; a "date" category's name holds its day in epoch milliseconds and shows as that day.
     */
    public String getCategoryName(LnsCategory category) {
        // Both checks guard the parse: a name such as "Hall A", or an empty one, is shown
        // unchanged, while "86400000" becomes that instant formatted in the event time zone.
        if ("date".equals(category.getDisplay()) && !TextUtils.isEmpty(category.getName())
                && TextUtils.isDigitsOnly(category.getName())) {
            return DateUtils.formatDate(new Date(Long.parseLong(category.getName())),
                    Application.getInstance().getTimeZone());
        }
        return category.getName();
    }

    /**
     * A null or empty string returns the default without parsing.
     */
    public int parseColor(String color, int defaultColor) {
        return !TextUtils.isEmpty(color) ? ColorUtils.parseColor(color, defaultColor) : defaultColor;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same category can get another id after updateCategories.
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
