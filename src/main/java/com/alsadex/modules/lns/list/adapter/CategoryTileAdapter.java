/*
 * Binds category tiles, each with its display name and one image loaded through ImageLoader. The
 * image is the background image when that string is non-empty, else the icon. A tile with neither
 * has its pending load cancelled and its image cleared, leaving the position's stripe colour in
 * view.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;

import java.util.List;

/**
 * Tiles: the category's background image (else its icon) under its name. A tile without either
 * shows the stripe colour of its position.
 */
public class CategoryTileAdapter extends LnsCategoryBaseAdapter {
    static class TileViewHolder {
        ImageView imageView;
        TextView nameText;
    }

    public CategoryTileAdapter(Context context, List<LnsCategory> data, ListModuleConfig config, LnsCategoryRepository repository, LnsSettings settings) {
        super(context, data, config, repository, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TileViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TileViewHolder();
            // A holder is made only with a new view; a recycled view brings its holder back
            // through the tag.
            convertView = inflater.inflate(R.layout.lns_list_item_category_tile, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_list_item_category_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView_list_item_category_name);
        } else {
            viewHolder = (TileViewHolder) convertView.getTag();
        }

        LnsCategory category = getCategory(position);
        viewHolder.nameText.setText(getCategoryName(category));

        // An empty string counts as missing, so a category whose background image is "" falls back
        // to its icon.
        String image = !TextUtils.isEmpty(category.getBgImg()) ? category.getBgImg() : category.getIcon();
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.with(context, image).fit().centerCrop().into(viewHolder.imageView);
        } else {
            // Clears the image a reused tile showed or was still loading.
            ImageLoader.with(context).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }
        // Set for every tile, so the stripe shows behind an empty image; position 0 takes the odd
        // colour.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.ge_list_odd_color);
        } else {
            convertView.setBackgroundResource(R.color.ge_list_even_color);
        }
        return convertView;
    }
}
