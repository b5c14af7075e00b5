/*
 * Binds category rows whose check boxes read and write one string set of category ids in the
 * Application's shared preferences. getView checks each row whose id the set holds; a tap on the
 * box runs setSelected, which writes back a changed copy of the set. The category id rides on the
 * check box's tag and is reset at every bind, so the one click listener a row view gets on
 * inflation always acts on the category that view shows now.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows with a check that shows whether the category is in the filter selection ("filtersCatIds" in
 * the Application's preferences); ticking it adds the category there, unticking removes it.
 */
public class CategoryCheckAdapter extends LnsCategoryBaseAdapter {
    static class CheckViewHolder {
        TextView nameText;
        TextView countText;
        CheckBox check;
    }

    private static final String KEY_FILTERS = "filtersCatIds";

    public CategoryCheckAdapter(Context context, List<LnsCategory> data, ListModuleConfig config, LnsCategoryRepository repository, LnsSettings settings) {
        super(context, data, config, repository, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CheckViewHolder();
            convertView = inflater.inflate(R.layout.lns_list_item_category_check, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView_list_item_category_name);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.textView_list_item_category_count);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.checkbox_list_item_category);
            // Title colour and count visibility depend on the adapter, not the row, so they are
            // set once per inflated view.
            viewHolder.nameText.setTextColor(settings.getTitleColor());
            viewHolder.countText.setVisibility(showCount ? View.VISIBLE : View.GONE);
            viewHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox check = (CheckBox) v;
                    // A check box toggles itself before its click listener runs, so isChecked is
                    // already the new state.
                    setSelected((String) check.getTag(), check.isChecked());
                }
            });
        } else {
            viewHolder = (CheckViewHolder) convertView.getTag();
        }

        LnsCategory category = getCategory(position);
        viewHolder.nameText.setText(getCategoryName(category));
        if (showCount) {
            viewHolder.countText.setText(String.valueOf(category.getCount()));
        }
        viewHolder.check.setTag(category.getId());
        // setChecked fires no click listener, so rebinding a reused view writes nothing to the
        // preferences.
        viewHolder.check.setChecked(getSelection().contains(category.getId()));

        // Position 0 is the first row, hence even positions take the odd colour.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.ge_list_odd_color);
        } else {
            convertView.setBackgroundResource(R.color.ge_list_even_color);
        }
        return convertView;
    }

    private Set<String> getSelection() {
        // With no stored set, the selection reads as empty and every box starts unchecked.
        return Application.getInstance().getPreferences().getStringSet(KEY_FILTERS, Collections.<String>emptySet());
    }

    private void setSelected(String categoryId, boolean selected) {
        // A copy: the set that SharedPreferences returns must not be changed.
        Set<String> ids = new HashSet<>(getSelection());
        // Adding an id already there, or removing one that is absent, leaves the set as it was.
        if (selected) {
            ids.add(categoryId);
        } else {
            ids.remove(categoryId);
        }
        SharedPreferences.Editor editor = Application.getInstance().getPreferences().edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getSelection already sees the change.
        editor.putStringSet(KEY_FILTERS, ids).apply();
    }
}
