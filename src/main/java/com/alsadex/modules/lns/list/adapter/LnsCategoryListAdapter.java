/*
 * Binds one category row of a plain list. The first time a row view is used, the method inflates
 * it, caches its child views in a holder kept as the view's tag, and applies the settings that do
 * not change from row to row. On every call it sets the row from the category at that position:
 * lock icon, name, optional count, optional icon, optional color indicator and an alternating
 * background. The inflater, settings, showCount flag, context, getCategory and getCategoryName are
 * inherited from LnsCategoryBaseAdapter.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;
import com.squareup.picasso.Target;

import java.util.List;

public class LnsCategoryListAdapter extends LnsCategoryBaseAdapter {
    /**
     * Holds the child views of one row so a recycled row skips the findViewById lookups. It is
     * stored as the row's tag and read back when convertView is reused.
     */
    static class CategoryViewHolder {
        View colorIndicator;
        TextView countText;
        TextView nameText;
        ImageView imageView;
        RelativeLayout lockIcon;
        FlipImageView starIcon;
    }

    public LnsCategoryListAdapter(Context context, List<LnsCategory> data, ListModuleConfig config, LnsCategoryRepository repository, LnsSettings settings) {
        super(context, data, config, repository, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;

        // Only a freshly inflated row runs this block. The title color and the count visibility do
        // not depend on the category, so a recycled row keeps what was set here.
        if (convertView == null) {
            viewHolder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.lns_list_item_category, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView_list_item_category_name);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.textView_list_item_category_count);
            viewHolder.lockIcon = (RelativeLayout) convertView.findViewById(R.id.locked_category_icon);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_list_item_category_img);
            viewHolder.colorIndicator = convertView.findViewById(R.id.view_list_item_color_indicator);
            viewHolder.starIcon = (FlipImageView) convertView.findViewById(R.id.checkBox_star);
            viewHolder.nameText.setTextColor(settings.getTitleColor());
            // With showCount false the count view stays GONE for the life of the row, which is why
            // the bind step below only writes its text when the count is shown.
            viewHolder.countText.setVisibility(showCount ? View.VISIBLE : View.GONE);

        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        // The category is read by position on every call, because a recycled view may carry
        // another category's content.
        LnsCategory category = getCategory(position);

        // Set on every bind: a reused view may have shown a category with another lock state.
        if(!TextUtils.isEmpty(category.getDisplay()) &&  (category.getDisplay().equals("lock")))
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.lockIcon.setVisibility(View.GONE);
        viewHolder.nameText.setText(getCategoryName(category));
        if (showCount) {
            viewHolder.countText.setText(String.valueOf(category.getCount()));
        }
        // Visibility is set in both branches so a recycled row that showed an icon before does not
        // keep it for a category without one.
        if (!TextUtils.isEmpty(category.getIcon())) {
            ImageLoader.with(context, category.getIcon())
                    .into(viewHolder.imageView);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // The color is passed as a "colors" URI whose single path segment is the color's string
        // value. The cast means the indicator view in this layout must implement Picasso's Target,
        // or the cast throws.
        if (category.getColor() != null) {
            ImageLoader.with(context)
                    .load(new Uri.Builder().scheme("colors").appendPath(String.valueOf(category.getColor())).build())
                    .into((Target) viewHolder.colorIndicator);
            viewHolder.colorIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.colorIndicator.setVisibility(View.GONE);
        }

        // Positions are zero based, so the first row (position 0) gets ge_list_odd_color and
        // position 1 gets ge_list_even_color, as in a one-based count.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.ge_list_odd_color);
        } else {
            convertView.setBackgroundResource(R.color.ge_list_even_color);
        }

        return convertView;
    }
}
