/*
 * Binds category rows whose look comes from the DesignListCat in the module config. getView
 * inflates a row once, tints the favorite star, then on each bind picks row, title and count
 * colors by position parity and sets the lock icon, name, count, icon or chevron, and color
 * indicator. A row background image is loaded by BackgroundImageLayoutListener, which the row
 * registers on its view tree observer. The listener waits until the row has a size, loads the
 * image at that size, and removes itself once a bitmap arrives or the load fails. The holder keeps
 * the current listener so a recycled row can cancel the previous category's load before it starts
 * its own.
 */
package com.alsadex.modules.lns.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsadex.common.image.ImageLoader;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.DesignListCat;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSettings;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.DrawableUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class LnsDesignCategoryAdapter extends LnsCategoryBaseAdapter {
    /**
     * Besides the cached child views, the holder keeps the background listener for the category
     * the row last showed, so the next bind can unregister it and cancel its image request.
     */
    static class DesignViewHolder {
        View colorIndicator;
        FlipImageView starIcon;
        TextView nameText;
        ImageView imageView;
        TextView countText;
        ImageView chevron;
        RelativeLayout lockIcon;
        /**
         * Null when the row's last bind had no background image URL.
         */
        BackgroundImageLayoutListener backgroundListener;
    }

    private DesignListCat designCat;

    public LnsDesignCategoryAdapter(Context context, List<LnsCategory> data, ListModuleConfig config, LnsCategoryRepository repository, LnsSettings settings) {
        super(context, data, config, repository, settings);
        // designCat is never null after this constructor, because a default DesignListCat replaces
        // a missing one.
        this.designCat = config.getDesignCat();
        if (designCat == null) {
            designCat = new DesignListCat();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DesignViewHolder viewHolder;
        int bgColor;
        int textColor;
        Integer countTextColor;
        Integer countBgColor;

        if (convertView == null) {
            viewHolder = new DesignViewHolder();
            convertView = inflater.inflate(R.layout.lns_list_item_category_template_2, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.colorIndicator = convertView.findViewById(R.id.view_list_item_color_indicator);
            viewHolder.starIcon = (FlipImageView) convertView.findViewById(R.id.checkBox_star);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView_list_item_category_name);
            viewHolder.lockIcon = (RelativeLayout) convertView.findViewById(R.id.locked_category_icon);
            viewHolder.chevron = (ImageView) convertView.findViewById(R.id.imageview_chevron);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_list_item_category_img);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.textView_list_item_category_count);

            // The star styling depends only on the design, so it is applied once per inflated row.
            // Transparent is passed to ColorUtils.parseColor as the fallback color.
            if (!TextUtils.isEmpty(designCat.getFavICol())) {
                viewHolder.starIcon.setColorFilter(ColorUtils.parseColor(designCat.getFavICol(), Color.TRANSPARENT));
            }
            // background stays null when no favorite background color is configured, and that null
            // is still passed to DrawableUtils.setBackground.
            Drawable background = null;
            if (!TextUtils.isEmpty(designCat.getFavBgCol())) {
                background = ContextCompat.getDrawable(context, R.drawable.fav_icon_circle_background);
                DrawableUtils.tint(background, ColorUtils.parseColor(designCat.getFavBgCol(), Color.TRANSPARENT));
            }
            DrawableUtils.setBackground(viewHolder.starIcon, background);
            viewHolder.countText.setVisibility(showCount ? View.VISIBLE : View.GONE);
        } else {
            viewHolder = (DesignViewHolder) convertView.getTag();
        }

        LnsCategory category = getCategory(position);

        // Set on every bind: a reused view may have shown a category with another lock state.
        if(!TextUtils.isEmpty(category.getDisplay()) &&  (category.getDisplay().equals("lock")))
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.lockIcon.setVisibility(View.GONE);

        // textColor starts from the settings title color and is then overridden by the design's
        // title color for this row's parity when that color is set.
        textColor = settings.getTitleColor();

        // Even positions use the design's "Odd" keys, since position 0 is the first row. Each
        // count color falls back to a color resolved just before it. The count background falls
        // back to the resolved title color, and the count text falls back to the resolved row
        // background. With only a background color configured, the count is drawn in the title
        // color with the row's background color as its text.
        if (position % 2 == 0) {
            if (designCat != null) {
                bgColor = parseColor(designCat.getBgOddCol(), ResourcesCompat.getColor(context.getResources(), R.color.ge_list_odd_color, null));
                textColor = parseColor(designCat.getTlOddCol(), textColor);
                countBgColor = parseColor(designCat.getCtBgOddCol(), textColor);
                countTextColor = parseColor(designCat.getCtTxtOdCol(), bgColor);
            } else {
                bgColor = ResourcesCompat.getColor(context.getResources(), R.color.ge_list_odd_color, null);
                countTextColor = null;
                countBgColor = null;
            }
        } else {
            if (designCat != null) {
                bgColor = parseColor(designCat.getBgEvenCol(), ResourcesCompat.getColor(context.getResources(), R.color.ge_list_even_color, null));
                textColor = parseColor(designCat.getTlEvenCol(), textColor);
                countBgColor = parseColor(designCat.getCtBgEvCol(), textColor);
                countTextColor = parseColor(designCat.getCtTxtEvCol(), bgColor);
            } else {
                bgColor = ResourcesCompat.getColor(context.getResources(), R.color.ge_list_even_color, null);
                countTextColor = null;
                countBgColor = null;
            }
        }

        // Set on every bind, which also replaces any bitmap background a recycled row got from its
        // previous category. A new background image, when loaded, replaces this color.
        convertView.setBackgroundColor(bgColor);

        viewHolder.nameText.setTextColor(textColor);
        if (countBgColor != null)
            viewHolder.countText.setBackgroundColor(countBgColor);
        if (countTextColor != null)
            viewHolder.countText.setTextColor(countTextColor);

        // The category's own background image wins over the one in settings. With neither, no
        // listener is added and the row keeps the plain color.
        String mainImageUrl = null;
        if (!TextUtils.isEmpty(category.getBgImg())) {
            mainImageUrl = category.getBgImg();
        } else if (!TextUtils.isEmpty(settings.getBackgroundImage())) {
            mainImageUrl = settings.getBackgroundImage();
        }
        // A reused row drops the listener, and the load, of the category it showed before.
        if (viewHolder.backgroundListener != null) {
            convertView.getViewTreeObserver().removeGlobalOnLayoutListener(viewHolder.backgroundListener);
            ImageLoader.with(context).cancelRequest(viewHolder.backgroundListener.pictureTarget);
            viewHolder.backgroundListener = null;
        }
        // The load does not start here. It starts on the next global layout, when the row's size
        // is known.
        if (!TextUtils.isEmpty(mainImageUrl)) {
            ViewTreeObserver observer = convertView.getViewTreeObserver();
            viewHolder.backgroundListener = new BackgroundImageLayoutListener(convertView, mainImageUrl);
            observer.addOnGlobalLayoutListener(viewHolder.backgroundListener);
        }

        viewHolder.nameText.setText(getCategoryName(category));
        // The design's title line limit is used when set, and 2 otherwise.
        viewHolder.nameText.setMaxLines(designCat.getMlTitle() != null ? designCat.getMlTitle() : 2);
        if (showCount) {
            viewHolder.countText.setText(String.valueOf(category.getCount()));
        }
        // The icon and chevron share one slot. onSuccess() shows the loaded icon and hides the
        // chevron, and onError() shows the chevron instead. A row without an icon always shows the chevron.
        if (!TextUtils.isEmpty(category.getIcon())) {
            // The transparent placeholder keeps the previous category's icon from showing in a
            // recycled row while the new one loads. The callback captures the final viewHolder, so
            // it updates the row this request was made for.
            ImageLoader.with(context)
                    .load(category.getIcon())
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .into(viewHolder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.chevron.setVisibility(View.GONE);
                            viewHolder.imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.chevron.setVisibility(View.VISIBLE);
                            viewHolder.imageView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // A load still running for the category this view showed before would end in its
            // callback here.
            ImageLoader.with(context).cancelRequest(viewHolder.imageView);
            viewHolder.chevron.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.GONE);
        }
        if (category.getColor() != null) {
            // the color indicator view renders the "colors" URI itself as a Picasso target
            ImageLoader.with(context)
                    .load(new Uri.Builder().scheme("colors").appendPath(String.valueOf(category.getColor())).build())
                    .into((Target) viewHolder.colorIndicator);
            viewHolder.colorIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.colorIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Waits for a layout pass in which the row has a nonzero size. It then loads the image resized
     * to that size, center-cropped, and sets it as the row background. The listener stays
     * registered, and requests the image again on each layout, until a bitmap arrives or the load
     * fails.
     */
    private class BackgroundImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The target is held in a field because Picasso keeps only a weak reference to Target
         * objects. The same object is the key that getView passes to cancelRequest when the row is
         * reused.
         */
        private Target pictureTarget = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load is not requested again on every layout.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(BackgroundImageLayoutListener.this);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The bitmap is wrapped with the app resources so it is scaled for the screen
                // density. After that the listener is removed so later layouts do not load it
                // again.
                DrawableUtils.setBackground(view, new BitmapDrawable(context.getResources(), bitmap));
                view.getViewTreeObserver().removeGlobalOnLayoutListener(BackgroundImageLayoutListener.this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        /**
         * The URL and the row view are fixed for the life of the listener. A rebind creates a new
         * listener rather than changing these.
         */
        private String imageUrl;
        private View view;

        public BackgroundImageLayoutListener(View view, String bgUrl) {
            this.view = view;
            this.imageUrl = bgUrl;
        }

        @Override
        public void onGlobalLayout() {
            // Before the first measure, both the width and the height can be 0, so the load is
            // skipped until both are nonzero. For example, a row laid out at 720×120 px requests
            // the image resized to 720×120 and center-cropped. Each later layout before the load
            // ends issues the request again into the same target.
            int height = view.getHeight();
            int width = view.getWidth();
            if (height != 0 && width != 0) {
                ImageLoader.with(context, imageUrl)
                        .resize(width, height)
                        .centerCrop()
                        .into(pictureTarget);
            }
        }
    }
}
