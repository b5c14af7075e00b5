/*
 * Binds tree rows, each showing a category's display name and, when it has child categories, how
 * many. The count is asked from the repository at every bind, not stored, so it follows the
 * repository's current data at the cost of one lookup per shown row.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;

import java.util.List;

/**
 * Tree template: a row per category with the number of its child categories and a chevron.
 */
public class CategoryListAdapter extends LnsCategoryBaseAdapter {
    static class TreeViewHolder {
        TextView nameText;
        TextView childrenText;
    }

    public CategoryListAdapter(Context context, List<LnsCategory> data, ListModuleConfig config, LnsCategoryRepository repository, LnsSettings settings) {
        super(context, data, config, repository, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TreeViewHolder();
            convertView = inflater.inflate(R.layout.lns_list_item_category_tree, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView_list_item_category_name);
            viewHolder.childrenText = (TextView) convertView.findViewById(R.id.textView_list_item_category_count);
            // Set once per inflated view, since the colour comes from the adapter's settings and
            // not from the row.
            viewHolder.nameText.setTextColor(settings.getTitleColor());
        } else {
            viewHolder = (TreeViewHolder) convertView.getTag();
        }

        LnsCategory category = getCategory(position);
        viewHolder.nameText.setText(getCategoryName(category));
        // A leaf shows no count.
        int children = repository.getChildCategories(category.getId(), category).size();
        viewHolder.childrenText.setText(String.valueOf(children));
        // Visibility is set on both branches because views are reused: a view that showed a
        // parent's count must be hidden again when it binds a leaf.
        viewHolder.childrenText.setVisibility(children > 0 ? View.VISIBLE : View.GONE);

        // Rows alternate colours by position, with the odd colour at position 0.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.ge_list_odd_color);
        } else {
            convertView.setBackgroundResource(R.color.ge_list_even_color);
        }
        return convertView;
    }
}
