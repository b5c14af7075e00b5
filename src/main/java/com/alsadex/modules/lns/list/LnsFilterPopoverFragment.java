package com.alsadex.modules.lns.list;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.common.ui.views.topbar.TopBarView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.modules.lns.base.GELnsBasicFragment;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.ColorUtils;
import com.alsadex.utils.DateUtils;
import com.alsadex.utils.ViewAnimationUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class LnsFilterPopoverFragment extends LnsBasicFilterFragment {

    
    /**
     * The top bar passed to newInstance; onDestroyView updates it when it is set.
     */
    private TopBarView topBar;

    public static String colorWhite = "#FFFFFF";
    public static String colorGrey = "#77798F";
    public static String colorGreyDark = "#77798F";
    public static String colorBlack = "#1A171B";
    public static String colorGreen = "#8CC63F";
    public static String colorLightGrey = "#E8E8E8";
    public static String colorLighterGrey = "#F2F2F2";
    public static String colorBrown = "#A39276";
    public static String colorDisabledLight = "CACACA";
    public static String colorDisabled = "808080";
    public static String colorDisabledLightAlt = "CACACA";
    public static String colorDisabledAlt = "808080";

    private LinearLayout container;
    private LinearLayout listContainer;
    private FrameLayout titleBorder;
    private TextView titleView;
    private Button applyButton;

    /** Colors */
    private int defaultBackground;
    private int titleTextColor;
    private int borderColor;
    private int itemTextColor;
    private int tickColor;
    private int selectedBackground;
    private int buttonBackground;
    private int buttonTextColor;

    /** Counter and arrow colors */
    private int unselectedTextColor;
    private int selectedTextColor;
    private int unselectedArrowColor;
    private int selectedArrowColor;

    private View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleOutsideClick();
        }
    };

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Filters are applied before the fragment is popped off the back stack.
            applyFilters();
            getFragmentManager().popBackStack();
        }
    };

    public static LnsFilterPopoverFragment newInstance(String title, TopBarView topBarView) {
        Bundle args = new Bundle();

        GELnsBasicFragment.fillArguments(title, args);

        LnsFilterPopoverFragment fragment = new LnsFilterPopoverFragment();
        fragment.setArguments(args);

        // Not kept when the system recreates the fragment: that top bar was the old activity's.
        fragment.topBar = topBarView;

        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.lns_filter_popover_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        container = (LinearLayout) view.findViewById(R.id.linearlayout_container);
        listContainer = (LinearLayout) view.findViewById(R.id.linearlayout_list);
        titleBorder = (FrameLayout) view.findViewById(R.id.framelayout_title_border);
        titleView = (TextView) view.findViewById(R.id.textview_title);
        applyButton = (Button) view.findViewById(R.id.apply_button);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        applyButton.setOnClickListener(applyClickListener);
        container.setOnClickListener(containerClickListener);

        // The colors are stored in fields that styleCategoryItem and refreshCategoryRow read
        // later; they stay 0 until this runs.
        applyColors();
    }

    private void applyColors() {
        /** Convert hex colours for displaying */
        defaultBackground = ColorUtils.parseColor(colorWhite, 0);
        titleTextColor = ColorUtils.parseColor(colorGrey, 0);
        borderColor = ColorUtils.parseColor(colorGreyDark, 0);
        itemTextColor = ColorUtils.parseColor(colorBlack, 0);
        tickColor = ColorUtils.parseColor(colorGreen, 0);
        selectedBackground = ColorUtils.parseColor(colorLightGrey, 0);
        buttonBackground = ColorUtils.parseColor(colorLighterGrey, 0);
        buttonTextColor = ColorUtils.parseColor(colorBrown, 0);

        unselectedTextColor = ColorUtils.parseColor(colorDisabledLight, 0);
        selectedTextColor = ColorUtils.parseColor(colorDisabled, 0);
        unselectedArrowColor = ColorUtils.parseColor(colorDisabledLightAlt, 0);
        selectedArrowColor = ColorUtils.parseColor(colorDisabledAlt, 0);

        titleBorder.setBackgroundColor(borderColor);
        titleView.setBackgroundColor(defaultBackground);
        titleView.setTextColor(titleTextColor);
        applyButton.setBackgroundColor(buttonBackground);
        applyButton.setTextColor(buttonTextColor);
    }

    @Override
    protected Object loadData() {
        super.loadData();

        // This fills the inherited categories list; the returned value is always null.
        loadCategories();

        return null;
    }

    @Override
    protected void onDataLoaded(Object pData) {
        super.onDataLoaded(pData);

        populateCategories();
    }

    /**
     * Create and populate a list of parent categories
     */
    public void populateCategories() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout itemContainer;

        /** Add each parent category */
        for (LnsCategory category : categories ) {
            // Null entries and the "all" category are skipped. The type must be non-null, or
            // equals throws.
            if (category != null && !category.getType().equals("all")) {
                int subcategoryCount = getManager().getSubcategories(category.getId(), category, false).size();
                // categoryCounts must be filled before createCategoryItem, which unboxes the count
                // for this category.
                categoryCounts.put(category, subcategoryCount);

                itemContainer = createCategoryItem(container, category, 0);

                container.addView(itemContainer);
            }
        }

        container.setLayoutParams(layoutParams);

        // The list is added as child 0; refreshAfterToggle only walks that child.
        listContainer.addView(container);
    }

    /**
     * Create a category item listing and bind data to it
     *
     * @param container Container
     * @param category Category
     * @param depth Depth
     * @return Populated item View
     */
    private LinearLayout createCategoryItem(LinearLayout container, LnsCategory category, int depth) {
        LinearLayout parent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lns_filter_popover_item, container, false);

        TextView nameView = (TextView) parent.findViewById(R.id.textview_name);
        TextView countView = (TextView) parent.findViewById(R.id.textview_counter);
        ImageView tick = (ImageView) parent.findViewById(R.id.imageview_tick);
        ImageView arrow = (ImageView) parent.findViewById(R.id.imageview_arrow);

        int categoryTypeNoLink = 0;
        int categoryTypeWithLink = 1;
        int categoryTypeAll = 2;
        int categoryType;

        // Left padding grows one step per level, starting at two: depth 0 gives 2 steps and depth
        // 1 gives 3. Top, right and bottom padding are taken from the item, not from the name
        // view.
        nameView.setPadding((depth+2) * (int) getResources().getDimension(R.dimen.list_item_padding_left_right), parent.getPaddingTop(), parent.getPaddingRight(), parent.getPaddingBottom());

        // A count above 1 gives an expandable row with an arrow and a counter. A count of 1 or 0
        // gives a plain row.
        if (category.getType().equals("all")) {
            categoryType = categoryTypeAll;
        } else if (categoryCounts.get(category) > 1) {
            categoryType = categoryTypeWithLink;
        } else {
            categoryType = categoryTypeNoLink;
        }

        styleCategoryItem(category, parent, countView, tick, arrow, categoryType, depth);
        bindItem(category, parent, nameView, countView, arrow, categoryType, depth);

        return parent;
    }

    /**
     * Style the item View
     *
     * @param category Category
     * @param pView Parent View
     * @param countView Counter view
     * @param tick Tick to indicate whether it's been selected
     * @param arrow Arrow to indicate sub categories
     * @param categoryType Category type (2 = "all" category, 1 = has children, 0 = doesn't have children)
     * @param depth Depth
     */
    private void styleCategoryItem(LnsCategory category, ViewGroup pView, TextView countView, ImageView tick, ImageView arrow, int categoryType, int depth) {
        // Selected ids are kept as a string set under "filtersCatIds". A missing set means nothing
        // is selected.
        Set<String> categoryIds = preferences.getStringSet("filtersCatIds", null);
        boolean isSelected = categoryIds != null && categoryIds.contains(category.getId());
        LinearLayout categoryContainer = (LinearLayout) pView.findViewById(R.id.linearlayout_category);

        categoryContainer.setBackgroundColor(isSelected ? selectedBackground : defaultBackground);

        Drawable tickDrawable = tick.getDrawable();
        ColorUtils.applyColorFilter(tickDrawable, tickColor);
        tick.setImageDrawable(tickDrawable);
        countView.setTextColor(isSelected ? selectedTextColor : unselectedTextColor);

        Drawable arrowDrawable = arrow.getDrawable();
        ColorUtils.applyColorFilter(arrowDrawable, isSelected ? selectedArrowColor : unselectedArrowColor);
        arrow.setImageDrawable(arrowDrawable);

        /** Show or hide the tick */
        switch (categoryType) {
            case 0: /** No link */
                countView.setVisibility(View.GONE);
                tick.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                arrow.setVisibility(View.INVISIBLE);
                break;

            case 1: /** With link */
                // This is a placeholder that bindItem overwrites with the real count.
                countView.setText("(" + getResources().getString(R.string.none) + ")");
                countView.setVisibility(View.VISIBLE);
                tick.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                arrow.setVisibility(View.VISIBLE);
                break;

            case 2: /** All categories */
                countView.setVisibility(View.GONE);
                tick.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                arrow.setVisibility(View.INVISIBLE);
                break;
        }

        // refreshCategoryRow reads the category back from this tag.
        categoryContainer.setTag(category);
    }

    /**
     * Bind an item
     *
     * @param category Category
     * @param pView Parent View
     * @param nameView Name View
     * @param countView Counter view
     * @param arrow Arrow to indicate sub categories
     * @param categoryType Category type (2 = "all" category, 1 = has children, 0 = doesn't have children)
     * @param depth Depth
     */
    private void bindItem(final LnsCategory category, final LinearLayout pView, TextView nameView, TextView countView, final ImageView arrow, int categoryType, final int depth) {
        // A date row stores its date as epoch milliseconds in the name. A non-numeric name makes
        // parseLong throw NumberFormatException.
        if (isDateFilter(category, categoryType)) {
            nameView.setText(DateUtils.formatDate(new Date(Long.parseLong(category.getName())), Application.getInstance().getLocale()));
        } else {
            nameView.setText(category.getName());
        }

        nameView.setTextColor(itemTextColor);
        nameView.setTypeface(null, Typeface.BOLD);

        /** Expand/collapse subcategory listing */
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSubcategories(category, pView, arrow, depth);
            }
        });

        /** Enable/disable category(s) */
        LinearLayout categoryContainer = (LinearLayout) pView.findViewById(R.id.linearlayout_category);
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCategory(category);
            }
        });

        // This replaces the initial "(none)" set in styleCategoryItem with the current count.
        if (categoryType == 1) { /** With link */
            updateCounterText(category, countView);
        }
    }

    /**
     * Whether or not the category is a date-based category
     *
     * @param category Category
     * @param categoryType Category type (1 = has children, 0 = doesn't have children)
     * @return True if is a date category
     */
    boolean isDateFilter(LnsCategory category, int categoryType) {
        // Only rows without a link can be shown as dates.
        return categoryType == 0 && !TextUtils.isEmpty(category.getDisplay()) && category.getDisplay().equals("date");
    }

    /**
     * Expand or collapse a subcategory listing
     *
     * @param category Category
     * @param pView Parent View
     * @param arrow Arrow to animate
     * @param depth Depth
     */
    private void toggleSubcategories(LnsCategory category, LinearLayout pView, ImageView arrow, int depth) {
        LinearLayout categoryContainer = (LinearLayout) pView.findViewById(R.id.linearlayout_category);
        final LinearLayout parent = (LinearLayout) categoryContainer.getParent();
        // The expanded state is read from the views rather than stored: an item has a subcategory
        // list only as child 1. After a collapse that child stays until the delayed removal runs
        // 500 ms later.
        boolean expanded = parent.getChildAt(1) != null;

        // The arrow turns to 90 degrees when opening and back to 0 when closing.
        arrow.animate().rotation(expanded ? 0 : 90).setDuration(100).start();

        if (!expanded) {
            pView.addView(createSubcategoryList(category, depth + 1));
        }

        final LinearLayout subcategoryContainer = (LinearLayout) parent.getChildAt(1);

        if (expanded) {
            int duration = 500;
            ViewAnimationUtils.collapse(subcategoryContainer, duration);

            // Removal waits the same 500 ms as the collapse animation, so the list is not removed
            // while it is still shrinking. A tap in that time collapses the same list again, and
            // its removal then finds nothing left to remove.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(subcategoryContainer);
                }
            }, duration);
        } else {
            ViewAnimationUtils.expand(subcategoryContainer, 500);
        }
    }

    /**
     * Create a subcategory listing and bind data to it
     *
     * @param parentCategory Parent category
     * @param depth Depth
     * @return Populated subcategory list itemView
     */
    private LinearLayout createSubcategoryList(LnsCategory parentCategory, int depth) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout itemContainer;

        /** Add each subcategory */
        for (LnsCategory category : getManager().getChildCategories(parentCategory.getId(), parentCategory) ) {
            if (category != null && !category.getType().equals("all")) {
                // Counts are recomputed each time a branch is expanded.
                int subcategoryCount = getManager().getSubcategories(category.getId(), category, false).size();
                categoryCounts.put(category, subcategoryCount);

                itemContainer = createCategoryItem(container, category, depth);

                container.addView(itemContainer);
            }
        }

        container.setLayoutParams(layoutParams);

        return container;
    }

    /**
     * Toggle selection of a category
     *
     * @param category Category
     */
    private void toggleCategory(LnsCategory category) {
        // The current state is read from preferences before it is changed.
        boolean isEnabling = !this.isCategorySelected(category);

        this.setCategorySelected(category, isEnabling);

        // refreshAfterToggle takes the state before the toggle, so the double negation makes the
        // children follow the new state of this category.
        this.refreshAfterToggle(category, !isEnabling);
    }

    /**
     * Call to update counter text and tick visibility for each category in the list
     *
     * @param category Category to toggle
     * @param isActive Whether or not it was selected before the toggle
     */
    private void refreshAfterToggle(LnsCategory category, boolean isActive) {
        // Children are set first, then ancestors are recomputed from them, then every visible row
        // is repainted. Swapping the first two steps would make the ancestors read the old child
        // state.
        this.setChildrenSelected(category, !isActive);

        this.updateParentSelection(category);

        // The list built in populateCategories is child 0 of listContainer. Rows in collapsed
        // branches are not touched here; they are restyled from preferences when next expanded.
        LinearLayout root = (LinearLayout) listContainer.getChildAt(0);

        int childCount = root.getChildCount();
        LinearLayout subRow;

        for (int i = 0; i < childCount; i++) {
            subRow = (LinearLayout) root.getChildAt(i);

            if (subRow != null) {
                this.refreshCategoryRow(subRow);
            }
        }
    }

    /**
     * Update the visual state of a row in the expandable list
     *
     * @param container Row LinearLayout
     */
    private void refreshCategoryRow(LinearLayout container) {
        // Each row has the tagged category container as child 0 and the subcategory list as child
        // 1 when expanded. The category container must therefore be the first child of the item
        // layout.
        LinearLayout menuItem = (LinearLayout) container.getChildAt(0);
        LinearLayout subcategoryContainer = (LinearLayout) container.getChildAt(1);

        LnsCategory category = (LnsCategory) menuItem.getTag();
        boolean isSelected = this.isCategorySelected(category);

        /** Background */
        menuItem.setBackgroundColor(isSelected ? selectedBackground : defaultBackground);

        /** Update counter text */
        TextView counterView = (TextView) menuItem.findViewById(R.id.textview_counter);
        counterView.setTextColor(isSelected ? selectedTextColor : unselectedTextColor);

        /** Update tick visibility */
        ImageView tick = (ImageView) menuItem.findViewById(R.id.imageview_tick);
        tick.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        ImageView arrow = (ImageView) menuItem.findViewById(R.id.imageview_arrow);
        Drawable arrowDrawable = arrow.getDrawable();
        ColorUtils.applyColorFilter(arrowDrawable, isSelected ? selectedArrowColor : unselectedArrowColor);
        arrow.setImageDrawable(arrowDrawable);

        this.updateCounterText(category, counterView);

        /** Recurse through children */
        if (subcategoryContainer != null) {
            int childCount = subcategoryContainer.getChildCount();
            LinearLayout subRow;

            for (int i = 0; i < childCount; i++) {
                subRow = (LinearLayout) subcategoryContainer.getChildAt(i);

                if (subRow != null) {
                    /** Recurse */
                    this.refreshCategoryRow(subRow);
                }
            }
        }
    }

    /**
     * Update counter text
     *
     * @param category Category to do counting for
     * @param counterView TextView for displaying item count
     */
    private void updateCounterText(LnsCategory category, TextView counterView) {
        int childrenCount = this.countAllChildren(category);
        int selectedCount = this.countSelectedChildren(category);

        // Example: with 4 descendants, 0 selected shows "(none)", 4 selected shows "(all)" and 2
        // selected shows "(2)". A category with no descendants shows "(none)".
        if (selectedCount == 0) {
            counterView.setText("(" + getResources().getString(R.string.none) + ")");
        } else if (selectedCount == childrenCount) {
            counterView.setText("(" + getResources().getString(R.string.all) + ")");
        } else {
            counterView.setText("(" + selectedCount + ")");
        }
    }

    /**
     * Set children selected or not selected
     *
     * @param category Parent category
     */
    private void setChildrenSelected(LnsCategory category, boolean isSelected) {
        List<LnsCategory> children = category.getCategoriesChildren();

        for (LnsCategory singleChild : children) {
            if (singleChild != null) {
                // Descendants here come from the model's getCategoriesChildren, while the counters
                // read the repository's getChildCategories.
                this.setCategoryIdSelected(singleChild.getId(), isSelected);

                this.setChildrenSelected(singleChild, isSelected);
            }
        }
    }

    /**
     * Update parent selection state
     *
     * @param category Category
     */
    private void updateParentSelection(LnsCategory category) {
        LnsCategory parent = category.getCategoryParent();

        if (parent != null) {
            int selectedChildren = this.countSelectedChildren(parent);
            int allChildren = this.countAllChildren(parent);

            // A parent is selected exactly when all its descendants are. The walk goes up to the
            // root, so each ancestor is recomputed after the one below it.
            this.setCategoryIdSelected(parent.getId(), selectedChildren == allChildren);

            this.updateParentSelection(parent);
        }
    }

    /**
     * Whether or not the category is enabled
     * @param category Category
     * @return True if it's enabled
     */
    private boolean isCategorySelected(LnsCategory category) {
        final Set<String> categoryIds = preferences.getStringSet("filtersCatIds", null);

        // A missing or empty set means nothing is selected, and empty ids never match.
        if (!CollectionUtils.isEmpty(categoryIds)) {
            for (String categoryId : categoryIds) {
                if (!TextUtils.isEmpty(categoryId) && categoryId.equals(category.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Count all children
     *
     * @param category Category
     * @return Children count
     */
    private int countAllChildren(LnsCategory category) {
        // This counts every descendant, not only direct children, so it matches the prefix count
        // in countSelectedChildren. A child with an empty id is skipped together with its subtree.
        int childrenCount = 0;
        List<LnsCategory> children = getManager().getChildCategories(category.getId(), category);

        if (!CollectionUtils.isEmpty(children)) {
            for (LnsCategory child : children) {
                if (!TextUtils.isEmpty(child.getId())) {
                    childrenCount += 1;

                    childrenCount += this.countAllChildren(child);
                }
            }
        }

        return childrenCount;
    }

    /**
     * Count all selected children
     *
     * @param category Category
     * @return Selected children count
     */
    private int countSelectedChildren(LnsCategory category) {
        int childrenCount = 0;

        if (category != null && !TextUtils.isEmpty(category.getId())) {
            final Set<String> categoryIds = preferences.getStringSet("filtersCatIds", null);

            if (!CollectionUtils.isEmpty(categoryIds)) {
                for (String categoryId : categoryIds) {
                    // Selection is matched by id prefix. A descendant's id is expected to start
                    // with the ancestor id plus a dot, so selected ids at any depth count. For
                    // parent "3" and stored ids {"3.1", "3.1.2", "31.4"} the result is 2, because
                    // the dot keeps "31.4" out.
                    if (!TextUtils.isEmpty(categoryId) && categoryId.startsWith(category.getId() + ".")) {
                        childrenCount += 1;
                    }
                }
            }
        }

        return childrenCount;
    }

    @Override
    public void onDestroyView() {
        // The top bar is updated before super tears the view down.
        if (topBar != null) {
            topBar.selectType(3);
        }
        super.onDestroyView();
    }
}
