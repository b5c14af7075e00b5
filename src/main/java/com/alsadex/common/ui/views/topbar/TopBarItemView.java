/*
 * Builds one slot of a horizontal top bar as a title, a search box, an icon button or an empty
 * spacer, chosen by the type number. Callers set the colors, icons, type, redirect and listeners
 * through the setters first and then call layoutItem, which reads those fields once to create and
 * style the child view and to set this view's LinearLayout parameters. Icon buttons load their
 * normal and pressed images asynchronously with Picasso into a shared StateListDrawable, and
 * forward taps with the stored redirect to the redirect listener. toggleSelected later swaps an
 * icon button between its normal and selected icon and background.
 */
package com.alsadex.common.ui.views.topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.listeners.RedirectClickListener;
import com.alsadex.common.image.ImageLoader;
import com.alsadex.data.dao.AppConfigHelper;
import com.alsadex.miptvshow.R;
import com.alsadex.models.Redirect;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.DimensionUtils;
import com.alsadex.utils.DrawableUtils;
import com.alsadex.utils.FontUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TopBarItemView extends FrameLayout implements View.OnClickListener {

	/**
	 * Receives the SearchView as soon as layoutItem creates it, so the listener must be registered
	 * before layoutItem runs.
	 */
	public interface SearchViewListener {
		void onSearchViewReady(SearchView searchView);
	}
	
	private Context context;
    private Activity activity;

	private Drawable iconDrawable, selectedIconDrawable;
	private String icon, backgroundColor, selectedIcon, selectedBackground, textColor, searchHint;
	private Redirect redirect;
	private Integer type;
	private boolean transparentBackground;
	/**
	 * Kept in fields so the loading callbacks stay reachable while Picasso, which holds targets
	 * weakly, finishes the downloads.
	 */
	private Target iconTarget, selectedIconTarget;
	/**
	 * Shared by both image loads of an icon button; the pressed state is added before the default
	 * state, so the pressed entry is matched first.
	 */
	StateListDrawable iconSelector;
	
	/**
	 * Tracks which pair of icon and background toggleSelected last applied; false means the normal
	 * ones.
	 */
	private boolean selected = false;
	
	/**
	 * Target size in pixels for every downloaded icon; the two paddings below surround icon
	 * buttons and the search box's close and voice buttons.
	 */
	final int iconSize = getResources().getDimensionPixelSize(R.dimen.top_bar_icon_height);
	final int topBottomPadding = getResources().getDimensionPixelSize(R.dimen.top_bar_top_bottom_padding);
	final int leftRightPadding = getResources().getDimensionPixelSize(R.dimen.top_bar_left_right_padding);
	
	private ImageView imageView;
	private TextView titleView;
	private SearchView searchView;
	public RedirectClickListener redirectListener;
	public SearchViewListener searchViewListener;

	public TopBarItemView(Activity activity) {
		super(activity);
        this.activity = activity;
		this.context = activity;
	}

	/**
	 * Must run after the setters, since each branch reads type, colors and icons only here.
	 */
	public void layoutItem() {
		LinearLayout.LayoutParams params;
		
		// A null type adds no child and gets zero width with no weight, so the slot takes no
		// horizontal space.
		if (type == null) {
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		} else if (type == 10) {
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setPadding(DimensionUtils.dpToPx(10), DimensionUtils.dpToPx(5), DimensionUtils.dpToPx(10), DimensionUtils.dpToPx(5));
			TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
			titleView.setSingleLine(true);
			titleView.setEllipsize(TruncateAt.END);

            if (!TextUtils.isEmpty(textColor))
                titleView.setTextColor(ColorUtils.parseColor(textColor, Color.TRANSPARENT));
            // The transparent flag wins over any background color.
            if (!transparentBackground && !TextUtils.isEmpty(backgroundColor))
			    titleView.setBackgroundColor(ColorUtils.parseColor(backgroundColor, Color.TRANSPARENT));
            else
                DrawableUtils.setBackground(titleView, new ColorDrawable(Color.TRANSPARENT));

            Typeface typeface = FontUtils.getTypeface(context);

            if(typeface != null) {
                titleView.setTypeface(typeface);
            }

            addView(titleView);
		} else if (type == 1 || type == 2 || type == 9) {
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			searchView = new SearchView(context);
			searchView.setIconifiedByDefault(false);
			searchView.setFocusable(false);

			// Called before the styling below, so the listener sees the view before the custom
			// icon, hint and colors are applied.
			if (searchViewListener!= null)
				searchViewListener.onSearchViewReady(searchView);

			// The icon string replaces the magnifier only when it is a valid URL; otherwise the
			// default magnifier stays.
			if (!TextUtils.isEmpty(icon) && URLUtil.isValidUrl(icon)) {
				ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);					
				ImageLoader.with(getContext()).load(icon).resize(iconSize, iconSize).into(searchIcon);
			}

			EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_bar_search_text_size));
			// With a placeholder, the hint is the search_in format string filled with it;
			// otherwise it is the plain search string.
			if (!TextUtils.isEmpty(searchHint))
				et.setHint(String.format(context.getResources().getString(R.string.search_in), searchHint));
			else
				et.setHint(context.getResources().getString(R.string.search));

            if(!TextUtils.isEmpty(backgroundColor)){
                searchView.setBackgroundColor(ColorUtils.parseColor(backgroundColor, Color.LTGRAY));
                et.setBackgroundColor(ColorUtils.parseColor(backgroundColor, Color.LTGRAY));
            }

            if (!TextUtils.isEmpty(textColor)) {
                // The OR forces at least the 0x99 alpha bits on, so a fully transparent 0x00336699
                // becomes 0x99336699 while an opaque color stays opaque; text, hint and both
                // tinted buttons share this value.
                int textColorInt = ColorUtils.parseColor(textColor, Color.DKGRAY) | 0x99000000;
                et.setTextColor(textColorInt);
                et.setHintTextColor(textColorInt);

                ImageView sCloseBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
                Drawable closeDrawable = sCloseBtn.getDrawable();
                closeDrawable = DrawableUtils.tint(closeDrawable, textColorInt);
                sCloseBtn.setImageDrawable(closeDrawable);
                ImageView sVoiceBtn = (ImageView) searchView.findViewById(R.id.search_voice_btn);
                Drawable voiceDrawable = sVoiceBtn.getDrawable();
                voiceDrawable = DrawableUtils.tint(voiceDrawable, textColorInt);
                sVoiceBtn.setImageDrawable(voiceDrawable);

                LinearLayout searchTextFrame = (LinearLayout)searchView.findViewById(R.id.search_edit_frame);
                // The edit frame loses its side padding and the close and voice buttons get the
                // bar's left and right padding instead.
                searchTextFrame.setPadding(0, searchTextFrame.getPaddingTop(), 0, searchTextFrame.getPaddingBottom());
                sCloseBtn.setPadding(leftRightPadding, sCloseBtn.getPaddingTop(), leftRightPadding, sCloseBtn.getPaddingBottom());
                sVoiceBtn.setPadding(leftRightPadding, sVoiceBtn.getPaddingTop(), leftRightPadding, sVoiceBtn.getPaddingBottom());
        	}

            Typeface typeface = FontUtils.getTypeface(context);

            if(typeface != null) {
                et.setTypeface(typeface);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
			addView(searchView, lp);
		} else {
			// Icon button
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Fills this frame and centers the image with CENTER_INSIDE inside the bar paddings;
			// the click listener makes the image, not the frame, the tap target.
			imageView = new ImageView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(lp);

			imageView.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setClickable(true);
			imageView.setOnClickListener(this);
			imageView.setEnabled(true);
			
			// Only type 5 asks for the configured custom icon; the loads are asynchronous, so the
			// image appears after layoutItem returns.
			loadIcon(imageView, type.equals(5), true);
			applySelectorBackground(imageView);
			addView(imageView);
		}

        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
	}

	public void setRedirectListener(RedirectClickListener redirectListener){
		this.redirectListener = redirectListener;
	}
	
	public void setSearchViewListener(SearchViewListener searchViewListener, String placeHolder){
		this.searchViewListener = searchViewListener;
		this.searchHint = placeHolder;
	}
	
	@Override
	public void onClick(View view) {
		// Search slots never redirect; every other type needs a non-null redirect, except type 7,
		// which creates a default redirect of type 0 when none was set or its type is missing.
		// redirectListener must be set whenever a redirect exists.
		if (type != 2 && type != 1 && type != 9) {
			if (type == 7) {
				if(redirect == null)
					redirect = new Redirect();
				if(redirect.getType() == null)
					redirect.setType(0);
			}
			if (redirect != null) {
				redirectListener.onRedirectViewClicked(view, redirect);
			}
		}
	}

	/**
	 * Relies on imageView, which only the icon branch of layoutItem creates. The first call shows
	 * selectedIconDrawable and selectedBackground and sets selected to true; the next restores
	 * iconDrawable and backgroundColor, replacing the state-list image and background set during
	 * layout with fixed ones.
	 */
	public void toggleSelected() {
		imageView.setImageDrawable(selected ? iconDrawable : selectedIconDrawable);
		imageView.setBackgroundColor(ColorUtils.parseColor(selected ? backgroundColor : selectedBackground, Color.TRANSPARENT));
		selected = !selected;
	}
	
	// Loads the pressed-state icon first (when isSelector), then the normal icon into the selector
	private void loadIcon(final ImageView imageView, final boolean useCustomIcon, boolean isSelector) {
		Picasso imageLoader = ImageLoader.with(getContext());
		
		// When useCustomIcon is true and a custom icon is configured, this replaces the icon field
		// permanently.
		if (useCustomIcon && AppConfigHelper.getInstance(Application.getInstance().getEventId()).isCustomIconEnabled() && 
				AppConfigHelper.getInstance(Application.getInstance().getEventId()).getCustomIconConfig() != null &&
				!TextUtils.isEmpty(AppConfigHelper.getInstance(Application.getInstance().getEventId()).getCustomIconConfig().getIcon())) {
			this.icon = AppConfigHelper.getInstance(Application.getInstance().getEventId()).getCustomIconConfig().getIcon();
		}
		
		// With isSelector true a new selector is started; success or failure of the pressed image
		// both continue with the normal icon load, so any pressed state is added before the
		// default state.
		if (isSelector) {
			iconSelector = new StateListDrawable();
			
			if (!TextUtils.isEmpty(selectedIcon)) {
				selectedIconTarget = new Target() {
					
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						// NOP
					}
					
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						// A failed pressed image still lets the normal icon load, leaving the
						// selector without a pressed state.
						loadIcon(imageView, useCustomIcon, false);
					}
					
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {						
						selectedIconDrawable = new BitmapDrawable(getResources(), bitmap);
						
						iconSelector.addState(new int[] { android.R.attr.state_pressed }, selectedIconDrawable);
						loadIcon(imageView, useCustomIcon, false);
					}
				};

				imageLoader.load(selectedIcon)
					.centerInside()
					.resize(iconSize, iconSize)
					.into(selectedIconTarget);
			} else
				loadIcon(imageView, useCustomIcon, false);
		} else {
			// With an empty icon nothing is loaded and the image view stays blank; a failed load
			// also leaves it blank.
			if (!TextUtils.isEmpty(icon)) {
				iconTarget  = new Target() {
					
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						// NOP
					}
					
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						// NOP	
					}
					
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {						
						iconDrawable = new BitmapDrawable(getResources(), bitmap);
						
						// The empty state set matches every state, so it must follow the pressed
						// entry; the selector is only set on the view once the normal icon
						// arrives.
						iconSelector.addState(new int[] {}, iconDrawable);
						imageView.setImageDrawable(iconSelector);
					}
				};

				imageLoader.load(icon)
					.centerInside()
					.resize(iconSize, iconSize)
					.into(iconTarget);
			}
		}
	}
	
	private void applySelectorBackground(ImageView imageView) {
		StateListDrawable drawable = new StateListDrawable();
		// Same ordering as the icon selector: the pressed color goes first and the empty-state
		// default last; the transparent flag or an empty color gives a transparent default.
		if (!TextUtils.isEmpty(selectedBackground)) {
			ColorDrawable selectedDrawable = new ColorDrawable(ColorUtils.parseColor(selectedBackground, Color.TRANSPARENT));
			drawable.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
		}
		if (!transparentBackground && !TextUtils.isEmpty(backgroundColor)) {
			ColorDrawable background = new ColorDrawable(ColorUtils.parseColor(backgroundColor, Color.TRANSPARENT));
			drawable.addState(new int[] {}, background);
		} else {
			drawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		}
		imageView.setBackgroundDrawable(drawable);
	}
	
	/**
	 * Only the title slot has titleView, so on other slots, or before layoutItem, this does
	 * nothing; a null color keeps the current text color.
	 */
	public void setTitleText(String title, Integer color) {
		if (titleView != null) {
			titleView.setText(title);
			if (color != null)
				titleView.setTextColor(color);
		}
	}

	public void setBackground(String color){
		backgroundColor = color;
	}

	/**
	 * Returns a new drawable on each call, parsed with transparent as the fallback.
	 */
	public ColorDrawable getBackgroundColorDrawable(){
		return new ColorDrawable(ColorUtils.parseColor(backgroundColor, Color.TRANSPARENT));
	}

	public void setTransparentBackground(boolean value){
		transparentBackground = value;
	}

	public void setSelectedBackground(String color){
		selectedBackground = color;
	}

	public void setIcon(String url){
		icon = url;
	}

	public void setSelectedIcon(String url){
		selectedIcon = url;
	}

	public void setRedirect(Redirect redirect){
		this.redirect = redirect;
	}

	/**
	 * Must be set before layoutItem and before the view is added to TopBarView, which records the
	 * type at that point.
	 */
	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * Stored as the text color used by the title and search slots.
	 */
	public void setForeground(String color) {
		textColor = color;
	}

	public String getTextColor() {
		return textColor;
	}

	public SearchView getSearchView() {
		return searchView;
	}
}
