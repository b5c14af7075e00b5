/*
 * Shows one module's list screen, either as a list of categories or as a list of entities, and
 * loads each through its own Loader. restartLoaders turns the fragment arguments, saved filter
 * ids, the search text and the day selected in the group bar into a loader Bundle. From that
 * Bundle it starts the entity loader or the category loader, never both. The entity callbacks
 * receive three cursors (header, main and footer) and pick an adapter by template. They also
 * attach the header, footer and More views and set up the day groups. The category callbacks
 * either drill down on their own or pick a category adapter. The sort option comes from arguments,
 * preferences or defaults, and feeds the loader, the adapter and the options menu. Filter and sort
 * popovers live on the child fragment back stack, whose size drives the shrink and grow animation
 * of the filter button. The static loading flag and progressBar are shared by every instance.
 */
package com.alsadex.modules.lns.list;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.alsadex.Application;
import com.alsadex.common.adapter.ListCursorAdapter;
import com.alsadex.common.events.ContentEvents;
import com.alsadex.common.events.SyncEvents;
import com.alsadex.data.repository.LnsCategoryRepository;
import de.greenrobot.event.EventBus;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsSort;
import com.alsadex.models.Redirect;
import com.alsadex.modules.statistics.StatisticsTracker;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.lns.base.GELnsBasicFragment;
import com.alsadex.modules.lns.details.LnsDetailsFragment;
import com.alsadex.modules.lns.details.abstracts.AbstractsLnsDetailsFragment;
import com.alsadex.modules.lns.list.adapter.CategoryListAdapter;
import com.alsadex.modules.lns.list.adapter.DefaultEntityAdapter;
import com.alsadex.modules.lns.list.adapter.EntityListAdapter;
import com.alsadex.modules.lns.list.adapter.EntityListModeFactory;
import com.alsadex.modules.lns.list.adapter.FeedEntityAdapter;
import com.alsadex.modules.lns.list.adapter.LnsCategoryBaseAdapter;
import com.alsadex.modules.lns.list.adapter.LnsCategoryListAdapter;
import com.alsadex.modules.lns.list.adapter.LnsDesignCategoryAdapter;
import com.alsadex.modules.lns.list.adapter.LnsEntityCursorAdapter;
import com.alsadex.modules.lns.list.adapter.ScheduleListAdapter;
import com.alsadex.modules.lns.list.adapter.SortedEntityAdapter;
import com.alsadex.modules.lns.list.adapter.CategoryTileAdapter;
import com.alsadex.modules.lns.list.adapter.CategoryCheckAdapter;
import com.alsadex.modules.lns.list.adapter.mode.EntityListMode;
import com.alsadex.modules.lns.list.adapter.mode.HighlightListMode;
import com.alsadex.modules.lns.list.adapter.mode.VisitListMode;
import com.alsadex.modules.lns.list.loaders.CategoryLoader;
import com.alsadex.modules.lns.list.loaders.EntityLoader;
import com.alsadex.services.RefreshSocialFeedService;
import com.alsadex.services.instantane.TrafficLightsService;
import com.alsadex.utils.BooleanUtils;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.DateUtils;
import com.alsadex.utils.StringUtils;
import com.alsadex.utils.TemplateUtils;

import debug.log.Logger;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own listener for the child back stack, the search view, action bar navigation, the
 * header and footer entity views, the day group bar and the star toggles, so all of these
 * callbacks end up in this one fragment.
 */
public class LnsListFragment extends GELnsBasicFragment implements FragmentManager.OnBackStackChangedListener,
        MenuItemCompat.OnActionExpandListener, ActionBar.OnNavigationListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        FooterEntitiesLayout.FooterListener, HeaderEntitiesLayout.HeaderListener
        , LnsGroupContainer.GroupListener, LnsEntityCursorAdapter.OnItemStarListener, LnsListListener {

	/**
	 * Set as the list's empty view only after a load has finished or a restored adapter has no
	 * rows, so nothing empty is shown while the first load is still running.
	 */
	private View emptyView;
	private StickyListHeadersListView listView;
	/**
	 * Copied from the loader Bundle in onCreateLoader and passed to every entity adapter
	 * constructor.
	 */
	private boolean hasFooter = false;
	/**
	 * True when the last load asked the loader for a limited list; in that mode a non-empty footer
	 * cursor adds the More button.
	 */
	private boolean limitList = false;
	/**
	 * Replaced each time addMoreButton runs; the old instance is first removed from the list
	 * footers so only one stays attached.
	 */
	private MoreButtonView moreButton;
	private HeaderEntitiesLayout headerView;
	private FooterEntitiesLayout footerView;

	/**
	 * Shared by both loader paths, so it holds either an entity cursor adapter or a category
	 * adapter, depending on the last load that finished.
	 */
	private ListAdapter adapter;

	private int navigationPosition;
	private boolean socialFeed;

	/**
	 * Name of the day category picked in the group bar; a non-empty value forces entity mode and
	 * changes which cursor onLoadFinished shows.
	 */
	private String selectedCategoryName;
	/**
	 * Current search text; it is restored from the saved state, sent to the loader and checked to
	 * decide on auto-open, grouping and the date title.
	 */
	private String searchQuery;

	/**
	 * Records which loader was started last, so prepareContent knows whether to attach the entity
	 * or the category click listener to a restored adapter.
	 */
	private boolean entitiesMode;
	private LnsSort sort;
	private LnsCategory category;

	private View filterButton;
	private AnimatorSet shrinkAnimator;
	private AnimatorSet growAnimator;

	/**
	 * True while a forced social feed refresh runs; while it is set, the loaders leave the
	 * progress bar alone.
	 */
	private boolean refreshing;

    private ViewStub tutorialStub;
    private LinearLayout tutorialLayout;

	/**
	 * Static, so it is shared across all instances of this fragment: set when the entity loader is
	 * created and cleared when it finishes. While it is true, category loads neither start nor
	 * deliver.
	 */
	public static boolean loading;

	/**
	 * Static and reassigned in every bindViews, so it always points at the bar of the most
	 * recently bound instance.
	 */
	public static SmoothProgressBar progressBar;

	public static LnsListFragment newInstance(String moduleId, String categoryId, boolean showAll) {
		return newInstance(moduleId, categoryId, null, showAll, false);
	}

	/**
	 * A null category becomes a null category id, so the fragment opens at the module's top level.
	 */
	public static LnsListFragment newInstance(String moduleId, LnsCategory category, boolean showAll, boolean visitFirst) {
		return newInstance(moduleId, category == null ? null : category.getId(), category, showAll, visitFirst);
	}

	public static LnsListFragment newInstance(String moduleId, String categoryId, LnsCategory category, boolean showAll, boolean visitFirst) {
		return newInstance(moduleId, categoryId, category, showAll, visitFirst, null);
	}

	public static LnsListFragment newInstance(String moduleId, String categoryId, LnsCategory category, boolean showAll, boolean visitFirst,
			String sortId) {
		return newInstance(moduleId, categoryId, category, showAll, visitFirst, sortId, null);
	}

	/**
	 * Every category-based overload ends here, filling in nulls for the sort id and the default
	 * category it was not given.
	 */
	public static LnsListFragment newInstance(String moduleId, String categoryId, LnsCategory category, boolean showAll, boolean visitFirst,
			String sortId, String defaultCat) {
		LnsListFragment fragment = new LnsListFragment();
		fragment.setArguments(createArguments(moduleId, categoryId, category, showAll, visitFirst, sortId, defaultCat));
		return fragment;
	}

	/**
	 * Builds a fragment that filters by several category ids; it puts no category and no show-all
	 * flag into its arguments.
	 */
	public static LnsListFragment newInstance(String moduleId, ArrayList<String> filters) {
		LnsListFragment fragment = new LnsListFragment();
		fragment.setArguments(createArguments(moduleId, filters));
		return fragment;
	}

	/**
	 * filters must not be null. Its ids are joined with ";", for example ["4","9"] becomes "4;9".
	 * The joined string is stored under the filter key that restartLoaders checks on tablets.
	 */
	public static Bundle createArguments(String moduleId, ArrayList<String> filters) {
		Bundle args = new Bundle();
		args.putString("key_lns_module_id", moduleId);
		args.putString("key_filters_categories_id", StringUtils.join(filters.toArray(new String[filters.size()]), ";"));
		return args;
	}

	/**
	 * Every key read later by restartLoaders, resolveSort and the click listeners is written here.
	 * A null category or sort id is stored as null and later treated as absent.
	 */
	public static Bundle createArguments(String moduleId, String categoryId, LnsCategory category, boolean showAll, boolean visitFirst,
			String sortId, String defaultCat) {
		Bundle args = new Bundle();
		args.putString("key_lns_module_id", moduleId);
		args.putString("key_category_id", categoryId);
		args.putParcelable("key_category", category);
		args.putString("key_default_cat", defaultCat);
		args.putBoolean("key_all", showAll);
		args.putBoolean("key_visit_first", visitFirst);
		args.putString("key_sort_id", sortId);
		return args;
	}

    /*********************** 
     * LIFECYCLE
     ***********************/
	@Override
	protected void prepareContent() {
		// Runs the base setup first, which binds the views used below. It then restores the
		// search, reads the category and clears the shared loading flag before deciding whether to
		// reuse the adapter or load.
		super.prepareContent();

		// Without saved state the search starts empty, even if this instance is retained.
		searchQuery = savedState == null ? null : savedState.getString("bundle_current_search", null);

		category = getArguments().getParcelable("key_category");

		// Cleared so that an entity load left unfinished by a previous instance cannot block the
		// category loader.
		loading = false;

		resetState();

		resolveSort();

		// Needs filterButton from bindViews; it also applies the animation state that matches the
		// current back stack.
		setupFilterAnimations();
        // On phones a social feed pushes the layout three parents above the list down by the
        // action bar height.
        if (getModule().getType().equals("social-feed")) {
            socialFeed = true;
            if (!isTablet) {
                LinearLayout parent =((LinearLayout)listView.getParent().getParent().getParent());
                parent.setPadding(
                        parent.getPaddingLeft(),
                        parent.getPaddingTop() + getResources().getDimensionPixelSize(com.facebook.react.R.dimen.abc_action_bar_default_height_material),
                        parent.getPaddingRight(),
                        parent.getPaddingBottom());
            }
        }
		//init filters

		if (!hasFilters()) {
			filterButton.setVisibility(View.GONE);
		}

		// A retained instance keeps its adapter across view recreation, so the new list view is
		// handed the old adapter before any reload.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		// With a restored adapter or saved state, the header, footer, More button, groups and
		// click listener are rebuilt from the adapter's cursors without reloading. Otherwise this
		// is a first load.
		if (savedState != null || adapter != null) {
			if (entitiesMode && adapter != null && adapter.getCount() == 0) {
				listView.setEmptyView(emptyView);
			}

			if (entitiesMode) {
				if (adapter instanceof LnsEntityCursorAdapter) {
					if (headerView != null) {
						updateHeader(((LnsEntityCursorAdapter) adapter).getHeaderCursor());
					}
					if (footerView != null) {
						Cursor footerCursor = ((LnsEntityCursorAdapter) adapter).getSecondCursor();
						// The More button only appears for limited lists that have footer rows,
						// which matches the rule in the entity onLoadFinished.
						if (footerCursor != null && footerCursor.getCount() > 0 && limitList) {
							addMoreButton();
						}
						updateFooter(footerCursor);
					}
				// Day groups are shown only for visit or highlight modes, when the data config is
				// grouped and no search is active.
				if (((((LnsEntityCursorAdapter) adapter).getEntityMode() instanceof VisitListMode) 
					|| (((LnsEntityCursorAdapter) adapter).getEntityMode() instanceof HighlightListMode))
					&& getDataConfig().isGrouped() && TextUtils.isEmpty(searchQuery)) {
					    groupContainer.setVisibility(View.VISIBLE);
                        // Populated only when empty, so recreating the view does not add the same
                        // groups twice.
                        if (groupContainer.getGroupCount() == 0){
                            groupContainer.populate(entityCursor, getDataConfig(), ((LnsEntityCursorAdapter) adapter), this, selectedCategoryName);
                        }
				} else {
					hideGroups();
				}

				}

				listView.setOnItemClickListener(new EntityClickListener());
			} else {
				listView.setOnItemClickListener(new CategoryClickListener());
			}
		} else {
			// Retaining the instance keeps the adapter and the loaded fields alive across
			// configuration changes, which the reuse branch above relies on.
			setRetainInstance(true);

			reloadData();
		}

		// Pull to refresh stays enabled only for social feeds on tablets; onLoadFinished
		// re-enables it there once loading ends.
		if (!(socialFeed && isTablet)) {
			swipeRefresh.setEnabled(false);
		}

		((GEMainActivity) getActivity()).setLnsListFilterSortClickListener(this);
	}

	@Override
	protected int filterVisibility() {
		// Passing true skips the need for a non-empty adapter, so the filter control can show
		// before any rows load.
		return canShowFilters(true) ? View.VISIBLE : View.GONE;
	}

	@Override
	protected int sortVisibility() {
		// The sort control is shown only when the module has at least two sort options; with none
		// or one there is nothing to choose.
		final List<LnsSort> options = getModule().getLnsSortList();
		return CollectionUtils.isEmpty(options) || options.size() <= 1 ? View.GONE : View.VISIBLE;
	}

	@Override
	public void setupSearchView(SearchView searchView) {
		// The query is restored without submitting it; the text listener then reacts to later
		// edits.
		this.searchView = searchView;
		if (!TextUtils.isEmpty(searchQuery)) {
			searchView.setQuery(searchQuery, false);
		}
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		((EditText) searchView.findViewById(com.facebook.react.R.id.search_src_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action applies the search and drops focus; other editor
				// actions pass through untouched.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					applySearch();
					v.clearFocus();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sort is resolved again on each start, so a sort saved in preferences by another instance
		// is picked up.
		resetState();

		resolveSort();

		// Runs after resolveSort so the first-launch check sees current state; it has no effect
		// until filters can be shown.
		showFirstLaunchFilters();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stops event bus delivery while the fragment is stopped, so refresh, sync and content
		// events no longer reach it.
		EventBus.getDefault().unregister(this);
	}

    /*****
     * LOADING DATA
     *****/
	private void reloadData() {
		// Every normal reload asks for a limited list; only the More button loads the full one.
		restartLoaders(true);
	}

	private void restartLoaders(boolean limit) {
		// Stored for onLoadFinished, which uses it to decide whether to add the More button.
		limitList = limit;
		//Remove ids selected in tablet version when no filters are required
		if(isTablet) {
			if (TextUtils.isEmpty(getArguments().getString("key_filters_categories_id", null))) {
				SharedPreferences prefs = Application.getInstance().getPreferences();
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if(prefs.contains("filtersCatIds")) {
					prefsEditor.remove("filtersCatIds");
					prefsEditor.commit();
				}
			}
		}

		// Each non-empty saved id is followed by ";". For example {"3","7"} gives "3;7;", in the
		// set's iteration order. No saved ids gives "".
		Set<String> categoriesIds = Application.getInstance().getPreferences().getStringSet("filtersCatIds", null);
		String categoriesIdsArray = "";
		if( categoriesIds != null ){
			for (String catId: categoriesIds) {
				categoriesIdsArray = !TextUtils.isEmpty(catId) ? categoriesIdsArray + catId + ";" : categoriesIdsArray;
			}
		}

		LnsCategory category = getArguments().getParcelable("key_category");
		String moduleId = getArguments().getString("key_lns_module_id");

		// A category passed in the arguments takes priority over the plain category id argument.
		String categoryId = category != null ? category.getId() : getArguments().getString("key_category_id");

		String defaultCat = "";
		// Any failure while reading the module setting leaves defaultCat as "", which counts as no
		// default category below.
		try {
			defaultCat = getModule().getLnsSettings().getDefaultCat();
		} catch (Exception e) {

		}

		// A visit category or the visit-first argument both switch to the visit-only list, which
		// also turns off the header and footer lists.
		boolean onlyVisit = (category != null && "visit".equals(category.getType())) || getArguments().getBoolean("key_visit_first");
		boolean onlyHighlight = category != null && "highlight".equals(category.getType());
		boolean withFields = category != null && "field".equals(category.getType());
		boolean onlyDays = category != null && "date".equals(category.getType());
		boolean onlyDay = category != null && "day".equals(category.getType());
		boolean onlyNow = category != null && "now".equals(category.getType());
		//get random flag
		boolean isHeaderRandom = getModule().getLnsSettings() != null
				&& BooleanUtils.isTrue(getModule().getLnsSettings().getHeaderListRandom());
		boolean isFooterRandom = getModule().getLnsSettings() != null
				&& BooleanUtils.isTrue(getModule().getLnsSettings().getFooterListRandom());

		//get flag has header and show all header
		boolean hasHeaderList = getModule().getLnsSettings() != null && BooleanUtils.isTrue(getModule().getLnsSettings().getHeaderList())
				&& !onlyVisit;
		boolean hasFooterList = getModule().getLnsSettings() != null && BooleanUtils.isTrue(getModule().getLnsSettings().getFooterList())
				&& !onlyVisit;

		boolean showAllHeaderList = getModule().getLnsSettings() != null
				&& BooleanUtils.isTrue(getModule().getLnsSettings().getHeaderListShowAll());
		boolean showAllFooterList = getModule().getLnsSettings() != null
				&& BooleanUtils.isTrue(getModule().getLnsSettings().getFooterListShowAll());

		boolean isFilteredByLeaf = category != null && "fieldLeaf".equals(category.getType());

		// && binds tighter than ||, so the first term needs both a category and type "all". Any
		// other true term selects entity mode. These terms include a day or now category, a leaf
		// filter, a default category, saved filter ids, a tablet search or a selected day name.
		boolean useEntities = category != null && "all".equals(category.getType())
				|| getArguments().getBoolean("key_all") || onlyVisit || onlyHighlight || onlyDay || onlyNow || isFilteredByLeaf
				|| !TextUtils.isEmpty(defaultCat) || !TextUtils.isEmpty(categoriesIdsArray) || (isTablet && !TextUtils.isEmpty(searchQuery)) || !TextUtils.isEmpty(selectedCategoryName);

		Bundle args = new Bundle();

		args.putString("bundle_moduleId", moduleId);
		// On a tablet with an active search, the category is left out so the search covers the
		// whole module.
		if(!isTablet || TextUtils.isEmpty(searchQuery)) {
			args.putString("bundle_categoryId", categoryId);
			args.putParcelable("bundle_category", category);
		}
		args.putBoolean("bundle_onlyDays", onlyDays);
		args.putBoolean("bundle_only_highlight", onlyHighlight);
		args.putBoolean("bundle_only_myvisit", onlyVisit);

		args.putString("bundle_search", searchQuery);
		args.putBoolean("bundle_category_with_fdid", withFields);
		args.putBoolean("bundle_whats_now", onlyNow);
		args.putString("bundle_filters_categories_id", categoriesIdsArray);
		args.putBoolean("bundle_has_header", hasHeaderList);
		args.putBoolean("bundle_has_footer", hasFooterList);
		args.putBoolean("bundle_header_list_show_all", showAllHeaderList);
		args.putBoolean("bundle_footer_list_show_all", showAllFooterList);
		args.putBoolean("bundle_is_header_random", isHeaderRandom);
		args.putBoolean("bundle_is_footer_random", isFooterRandom);
		args.putBoolean("bundle_is_limit_list", limit);

		// Day categories carry their epoch-millisecond timestamp in the target; a non-numeric
		// target throws NumberFormatException here.
		if (onlyDay) {
			args.putLong("bundle_day_timestamp", Long.parseLong(category.getTarget()));
		}

		// Only one loader runs at a time: the other one is destroyed before this one restarts, and
		// forceLoad starts work at once.
		if (useEntities) {
			entitiesMode = true;
			getLoaderManager().destroyLoader(R.id.loader_lns_list_categories);
			getLoaderManager().restartLoader(R.id.loader_lns_list_entities, args, entityLoaderCallbacks).forceLoad();
		} else if (!loading) {
			entitiesMode = false;

			getLoaderManager().destroyLoader(R.id.loader_lns_list_entities);
			getLoaderManager().restartLoader(R.id.loader_lns_list_categories, args, categoryLoaderCallbacks).forceLoad();
		}
	}

	/**
	 * Receives three cursors in a fixed order: index 0 for the header list, 1 for the main list
	 * and 2 for the footer list.
	 */
	private LoaderManager.LoaderCallbacks<ArrayList<Cursor>> entityLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Cursor>>() {

		// Kept so they can be attached to a newly built adapter after the switch below.
		public Cursor headerCursor, footerCursor;

		@Override
		public Loader<ArrayList<Cursor>> onCreateLoader(int id, Bundle bundle) {
			// Set before the loader exists, so a category load finishing in the meantime is
			// ignored by its callbacks.
			loading = true;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The progress bar is shown from here only during a forced refresh; ordinary
					// loads rely on the category path or existing state.
					if (refreshing) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setIndeterminate(true);
					}
				}
			});
			hasFooter = bundle.getBoolean("bundle_has_footer");
			// The sort is read from the field at creation time, so a sort change only affects
			// loads started after it.
			return new EntityLoader(getActivity(), getModuleId(), bundle.getString("bundle_moduleId"), bundle.getString("bundle_search"),
					bundle.getString("bundle_categoryId"), (LnsCategory) bundle.getParcelable("bundle_category"),
					bundle.getBoolean("bundle_only_myvisit"), bundle.getBoolean("bundle_only_highlight"), sort,
					bundle.getBoolean("bundle_whats_now"), bundle.getString("bundle_filters_categories_id"),
					bundle.getBoolean("bundle_has_header"), bundle.getBoolean("bundle_header_list_show_all"),
					bundle.getBoolean("bundle_is_header_random"), bundle.getBoolean("bundle_has_footer"),
					bundle.getBoolean("bundle_footer_list_show_all"), bundle.getBoolean("bundle_is_footer_random"),
					bundle.getBoolean("bundle_is_limit_list"), getModule().getLnsSettings());
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<Cursor>> loader, ArrayList<Cursor> cursors) {
			EntityLoader entityLoader = (EntityLoader) loader;

			// The result counts as empty only if all three cursors are null or have no rows.
			boolean empty = true;
			for (Cursor c : cursors) {
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					empty = false;
					break;
				}
			}

			if (empty) {
				listView.setEmptyView(emptyView);
			}

			headerCursor = cursors.get(0);
			updateHeader(headerCursor);

			// Uses limitList from the restartLoaders call, so a full load started by the More
			// button never adds the button again.
			if (cursors.get(2) != null && cursors.get(2).getCount() > 0 && limitList) {
				addMoreButton();
			}

			footerCursor = cursors.get(2);
			updateFooter(footerCursor);

			Cursor c = cursors.get(1);
			// With no day selected, the main cursor is stored as entityCursor. With a day selected
			// but reached without day navigation or a search, the stored full cursor is shown
			// instead.
			if (TextUtils.isEmpty(selectedCategoryName)) {
				entityCursor = c;
			} else if (!dayNavigated && TextUtils.isEmpty(searchQuery)) {
				c = entityCursor;

			}

			// A single row, not reached through day navigation and with no search, opens that
			// entity directly instead of showing a one-row list.
			if (!dayNavigated && c != null && c.getCount() == 1 && c.moveToFirst() && TextUtils.isEmpty(entityLoader.getSearchQuery())) {
				openCursorDelayed(c);
			} else {
				// Cleared here so only the load right after onDaySelected is treated as a day
				// navigation.
				dayNavigated = false;

				// The adapter already in the list is reused when it is a cursor adapter, so a
				// reload only swaps cursors instead of rebuilding the list.
				final StickyListHeadersAdapter previousAdapter = listView.getWrappedAdapter();
				// changes flags on adapter only if adapter already created once
				if (previousAdapter instanceof ListCursorAdapter) {
					adapter = (ListCursorAdapter) previousAdapter;
				}

				if (adapter != null && adapter instanceof LnsEntityCursorAdapter) {
					((LnsEntityCursorAdapter) adapter).setSort(sort);
					((LnsEntityCursorAdapter) adapter).updateCursor(c, searchQuery);
				} else {
					// A new adapter is faded in from zero alpha once the list gets it.
					listView.setAlpha(0);
					// A missing template setting gives -1, which falls to the default adapter. 0
					// selects the plain list, 1 a feed or schedule list, and 2 the sorted list.
					// The fragment is passed as listener only when the loader enables it.
					switch (getDataConfig().getTemplateSetting() == null ? -1 : TemplateUtils
							.parseInt(getDataConfig().getTemplateSetting().getTpl())) {
					case 0:
						adapter = new EntityListAdapter(getActivity(), c, getDataConfig(), entityLoader.isListenerEnabled() ? LnsListFragment.this : null, Application.getInstance().getTimeZone(), getModule()
								.areHighlightsFirst(), hasFooter);
						break;
					case 1:
						if (socialFeed) {
							adapter = new FeedEntityAdapter(getActivity(), c, getRepository(),
									getDataConfig(), entityLoader.isListenerEnabled() ? LnsListFragment.this : null,
									Application.getInstance().getTimeZone(), getModule().areHighlightsFirst(), hasFooter);
						} else {
							adapter = new ScheduleListAdapter(getActivity(), c, getDataConfig(), entityLoader
									.isListenerEnabled() ? LnsListFragment.this : null, Application.getInstance().getTimeZone(), getModule(), sort, hasFooter);
						}
						break;
					case 2:
						adapter = new SortedEntityAdapter(getActivity(), c, getDataConfig(), entityLoader
								.isListenerEnabled() ? LnsListFragment.this : null, Application.getInstance().getTimeZone(), getModule(), sort, hasFooter);
						break;
					default:
						adapter = new DefaultEntityAdapter(getActivity(), c, getDataConfig(), entityLoader
								.isListenerEnabled() ? LnsListFragment.this : null, Application.getInstance().getTimeZone(), getModule()
								.areHighlightsFirst(), hasFooter);
					}

					((LnsEntityCursorAdapter) adapter).setHeaderCursor(headerCursor);
					((LnsEntityCursorAdapter) adapter).setSecondCursor(footerCursor);
					// Scheduler modules sorted by date jump to the first entry dated after now.
					if ("scheduler".equals(getModule().getType()) && sort != null && sort.getType().equals("date")) {
						scrollToToday(c);
					}
				}

				// On social feed tablets, pull to refresh is disabled while a forced refresh runs.
				// Otherwise it is enabled and any spinner still showing is stopped.
				if (socialFeed && isTablet) {
					if (!refreshing) {
						if (swipeRefresh.isRefreshing()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									swipeRefresh.setRefreshing(false);
								}
							});
						}
						swipeRefresh.setEnabled(true);
					} else {
						swipeRefresh.setEnabled(false);
					}
					swipeRefresh.setOnRefreshListener(new RefreshListener());
				}

				// The adapter is attached only when it changed and content may be shown;
				// onAnimationEnd attaches it later if canShowContent was false here.
				if (previousAdapter != adapter) {
					if (canShowContent()) {
						ObjectAnimator alpha = ObjectAnimator.ofFloat(listView, "alpha", 1).setDuration(220);
						alpha.start();
						listView.setAdapter(adapter);
						listView.setEmptyView(emptyView);
						configureFilters(listView);
					}

					// Rebuilds the options menu so the search and sort items, which need an entity
					// adapter, appear on phones.
					if (!isTablet) {
						((AppCompatActivity) getActivity()).invalidateOptionsMenu();
					}
				}

				// The mode is rebuilt on every load from the current sort, module and category, so
				// it never uses an older sort.
				EntityListMode mode = EntityListModeFactory.create(sort, Application.getInstance().getTimeZone(), getRepository(),
						getModule(),
						category);

				((LnsEntityCursorAdapter) adapter).setEntityMode(mode);
				((LnsEntityCursorAdapter) adapter).setShowDates(sort == null
						|| !"news".equals(getModule().getType()) || !"date".equals(sort.getType()));


				listView.setOnItemClickListener(new EntityClickListener());

				((LnsEntityCursorAdapter) adapter).setSelectable(getRepository().isSelectable(getModuleId()));
				((LnsEntityCursorAdapter) adapter).setShowTrafficLights(getRepository().isTrafficLightsEnabled());

				// When searching with a date sort inside a non-"all" category, the category name
				// is read as epoch milliseconds and shown as the title. A name that does not parse
				// is logged, and the title stays unchanged.
				if (!TextUtils.isEmpty(searchQuery) && sort != null && sort.getType().equals("date")) {
					if (category != null && !TextUtils.isEmpty(category.getType()) && !category.getType().equals("all")) {
						final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
						if (ab != null && getDataConfig() != null) {
							try {
								String date = DateUtils.formatDate(new Date(Long.parseLong(category.getName())),
										Application.getInstance().getTimeZone());
								ab.setTitle(formatTitle(date));
							} catch (Exception e) {
								Logger.e(e, e.getMessage());
							}
						}
					}
				}

				// Cleared only on this branch; when the single-row auto-open happens above, the
				// flag stays true.
				loading = false;

				if (!refreshing) {
					progressBar.setVisibility(View.GONE);

					// On phones the filter button appears once filters are configured and the list
					// has rows, and the first-launch popover may open with it.
					if (getModule().getLnsSettings().getFilters() != null && adapter.getCount() > 0) {
						if (!isTablet) {
							filterButton.setVisibility(View.VISIBLE);
							showFirstLaunchFilters();
						}
					}
				}
                // The tutorial is shown only when the module enables traffic lights and the
                // application reports the light status as enabled.
                if (getModule() != null && getModule().getLnsSettings() != null && BooleanUtils.isTrue(getModule().getLnsSettings().getLightStatus())) {
                    if (Application.getInstance().isLightStatusEnabled()) {
                        showTrafficLightsTutorial();
                    }
                }

                // Same grouping rule as in prepareContent, except that lists opened with
                // visit-first never show groups.
                if (((mode instanceof VisitListMode) || (mode instanceof HighlightListMode))
					&& getDataConfig().isGrouped() && TextUtils.isEmpty(searchQuery) && !getArguments().getBoolean("key_visit_first")) {
				    groupContainer.setVisibility(View.VISIBLE);
					if (groupContainer.getGroupCount() == 0){
                        groupContainer.populate(c, getDataConfig(), ((LnsEntityCursorAdapter) adapter), LnsListFragment.this, selectedCategoryName);
                    }
				} else {
					hideGroups();
				}
			}
		}

        // Tapping anywhere on the overlay or on its confirm button hides it; the button is
        // optional in the layout.
        public void showTrafficLightsTutorial(){
            tutorialLayout.setVisibility(View.VISIBLE);
            Button gotIt = (Button) tutorialLayout.findViewById(R.id.button_traffic_lights_first_launch_confirm);

            tutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTrafficLightsTutorial();
                }
            });

            if(gotIt != null) {
                gotIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTrafficLightsTutorial();
                    }
                });
            }
        }

        public void hideTrafficLightsTutorial(){
            tutorialLayout.setVisibility(View.GONE);
            // Records that the tutorial has been seen, through the application instance.
            Application.getInstance().setTutorialSeen(true);
        }

		// Walks forward from the cursor's current position and selects the first row that starts
		// after now. count is the number of rows stepped over before it, so if the third row
		// reached is the first future one, count is 2. When no row is in the future, nothing is
		// selected.
		private void scrollToToday(Cursor cursor) {
			long today = System.currentTimeMillis();
            int count = 0;
			while(cursor.moveToNext()) {
				if(LnsCursorReader.getStartDate(cursor).getTime() > today) {
					listView.setSelection(count);
					scrollToPosition(count, 0);
					break;
				}
                count++;
			}
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<Cursor>> cursorLoader) {
			// Removes the cursors from the adapter so the list stops reading ones the loader is
			// about to release.
			if (adapter != null) {
				if (adapter instanceof LnsEntityCursorAdapter) {
					((LnsEntityCursorAdapter) adapter).updateCursor(null, null);
				}
				if (adapter instanceof ListCursorAdapter) {
					((ListCursorAdapter) adapter).updateCursor(null, null);
				}
			}

			progressBar.setVisibility(View.GONE);
		}
	};

	private LoaderManager.LoaderCallbacks<List<LnsCategory>> categoryLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<LnsCategory>>() {

		@Override
		public Loader<List<LnsCategory>> onCreateLoader(int id, Bundle bundle) {
			// Category loads always show the progress bar, unlike entity loads, which show it only
			// while refreshing.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(true);
				}
			});
			// The current sort is copied onto the category before loading, so the loader sees it
			// as the category default.
			LnsCategory category = (LnsCategory) bundle.getParcelable("bundle_category");
			if (category != null) {
				category.setDefaultSort(sort);
			}
			return new CategoryLoader(getActivity(), getModuleId(), bundle.getString("bundle_moduleId"),
					bundle.getString("bundle_categoryId"), category, bundle.getBoolean("bundle_category_with_fdid"));
		}

		@Override
		public void onLoadFinished(Loader<List<LnsCategory>> loader, List<LnsCategory> categories) {
			// Dropped while an entity load is running, so a late category result cannot replace
			// the entity list.
			if (loading) {
				return;
			}

			// With no categories the screen switches to all entities: key_all is set in the
			// arguments and the data reloads, taking the entity path.
			if (isEmptyCategoryList(categories)) {
				getArguments().putBoolean("key_all", true);
				reloadData();
			} else if (isSingleCategory(categories)) {
				Bundle args = getArguments();
				args.putParcelable("key_category", categories.get(0));
				args.putString("key_category_id", categories.get(0).getId());
				args.putBoolean("key_all", false);
				reloadData();
			} else {
				final StickyListHeadersAdapter wrapped = listView.getWrappedAdapter();
				if (wrapped instanceof ListCursorAdapter) {
					adapter = wrapped;
				}

				// Reused only when the list already shows this very category adapter; otherwise a
				// new adapter is built for the template.
				if (adapter != null && wrapped == adapter && adapter instanceof LnsCategoryBaseAdapter) {
					((LnsCategoryBaseAdapter) adapter).updateCategories(categories, null);
				} else {
					listView.setAlpha(0);

					// 0 gives the simple list, 1 a tree when the repository finds the categories
					// eligible and a checkable list otherwise, 2 tiles, and anything else,
					// including -1, the design adapter.
					switch (getCategoryTemplate()) {
                        case 0:
						adapter = new LnsCategoryListAdapter(getActivity(), categories, getDataConfig(),
								getRepository(), getModule().getLnsSettings());
						break;
                        case 1:
						if (getRepository().isTreeEligible(categories)) {
							adapter = new CategoryListAdapter(getActivity(), categories, getDataConfig(),
									getRepository(), getModule().getLnsSettings());
						} else {
							adapter = new CategoryCheckAdapter(getActivity(), categories, getDataConfig(),
									getRepository(), getModule().getLnsSettings());
						}
						break;
                        case 2:
						adapter = new CategoryTileAdapter(getActivity(), categories, getDataConfig(),
								getRepository(), getModule().getLnsSettings());
						break;
						default:
							adapter = new LnsDesignCategoryAdapter(getActivity(), categories, getDataConfig(),
									getRepository(), getModule().getLnsSettings());
					}

					if (canShowContent()) {
						ObjectAnimator alpha = ObjectAnimator.ofFloat(listView, "alpha", 1).setDuration(220);
						alpha.start();
						listView.setAdapter(adapter);
						listView.setEmptyView(emptyView);
						configureFilters(listView);
					}
				}

				listView.setOnItemClickListener(new CategoryClickListener());

				if (!isTablet) {
					getActivity().invalidateOptionsMenu();
				}

				// Only category screens are tracked from here; entity loads do not call
				// trackScreen.
				trackScreen();

				if (!refreshing) {
					progressBar.setVisibility(View.GONE);

					if (getModule().getLnsSettings().getFilters() != null && adapter.getCount() > 0) {
						if (!isTablet) {
							filterButton.setVisibility(View.VISIBLE);
							showFirstLaunchFilters();
						}
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<List<LnsCategory>> loader) {
			progressBar.setVisibility(View.GONE);
		}
	};

    /*****
     * FILTERS AND SORTS
     ******/
	private void setupFilterAnimations() {
		// shrinkAnimator shrinks the filter button from scale 1 to 0 and hides it while a popover
		// is open; growAnimator grows it back from 0 to 1. Each cancels the other when it starts.
		shrinkAnimator = new AnimatorSet();
		ObjectAnimator shrinkX = ObjectAnimator.ofFloat(filterButton, View.SCALE_X, 1, 0);
		ObjectAnimator shrinkY = ObjectAnimator.ofFloat(filterButton, View.SCALE_Y, 1, 0);
		shrinkAnimator.playTogether(shrinkX, shrinkY);
		shrinkAnimator.setInterpolator(new AnticipateInterpolator());
		shrinkAnimator.setDuration(230);
		shrinkAnimator.addListener(new Animator.AnimatorListener() {

			// Lets onAnimationEnd tell a natural finish from a cancel, so a shrink interrupted by
			// growAnimator does not hide the button.
			private boolean cancelled;

			@Override
			public void onAnimationStart(Animator animation) {
				cancelled = false;
				// Stops a grow still in progress so the two scale animations never run against
				// each other.
				growAnimator.cancel();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					filterButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		growAnimator = new AnimatorSet();
		ObjectAnimator growX = ObjectAnimator.ofFloat(filterButton, View.SCALE_X, 0, 1);
		ObjectAnimator growY = ObjectAnimator.ofFloat(filterButton, View.SCALE_Y, 0, 1);
		growAnimator.playTogether(growX, growY);
		growAnimator.setInterpolator(new OvershootInterpolator());
		growAnimator.setDuration(230);
		growAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				shrinkAnimator.cancel();

				// Growing makes the button visible again only on phones with filters; on tablets
				// the scale changes but visibility stays as it was.
				if (hasFilters() && !isTablet) {
					filterButton.setVisibility(View.VISIBLE);
					showFirstLaunchFilters();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showFilterPopover();
			}
		});

		// Brings the button to the state that matches the current child back stack, for example
		// shrunk if a popover is still open after recreation.
		updateFilterAnimation();
	}

	/**
	 * A sort id from the arguments comes first, then the one saved in preferences for this module.
	 * If neither finds a match, the fallbacks below are tried in their stated order. With no sort
	 * options, the current sort is kept.
	 */
	private void resolveSort() {
		final List<LnsSort> options;
		if(getModule() == null) {
			Logger.e("Error : getModule() return value is null WTF");
		} else {
			options = getModule().getLnsSortList();
			if (!CollectionUtils.isEmpty(options)) {

				String sortId = getArguments().getString("key_sort_id");
				if (TextUtils.isEmpty(sortId)) {
					// No sort selected from outside
					sortId = prefs.getString("key_current_sort_id_" + getModule().getId(), null);
				}

				if (!TextUtils.isEmpty(sortId)) {
					// An id with no matching option leaves sort null, which sends resolution to
					// the fallbacks below.
					sort = CollectionUtils.find(options, sortId, new CollectionUtils.Matcher<LnsSort, String>() {
						@Override
						public boolean matches(LnsSort sort, String s) {
							return sort.getId().equals(s);
						}
					});
				}

				// When no id is given, the sort already held by the field is kept, so a sort
				// chosen earlier survives repeated calls.
				if (sort == null) {
					final String catId = getArguments().getString("key_category_id");

					LnsSort defaultSort = null;

					// Try to get if there is only one option
					if (options.size() == 1) {
						defaultSort = options.get(0);
					}

					// Try to get the default sort from the category
					if (defaultSort == null) {
						if (!TextUtils.isEmpty(catId)) {
							LnsCategory cat = getRepository().findCategory(getModuleId(), catId);
							if (cat != null) {
								defaultSort = cat.getDefaultSort();
							}
						}
					}

					// Try to get the unique default sort
					if (defaultSort == null) {
						for (LnsSort sort : options) {
							if (Boolean.TRUE.equals(sort.getDefaultSort())) {
								defaultSort = sort;
								break;
							}
						}
					}

					// No default sort, use the first one
					if (defaultSort == null) {
						defaultSort = options.get(0);
					}

					sort = defaultSort;
				}
			}
		}
	}

	public boolean hasFilters() {
		return canShowFilters(false);
	}

	/**
	 * The whole && chain is the ternary condition. When it holds, the result is whether the
	 * filters string is non-empty. forceSearch drops the need for at least one adapter row; for
	 * example, with a null adapter, only a call with forceSearch true can return true.
	 */
	public boolean canShowFilters(boolean forceSearch) {
		return getModule() != null && getModule().getLnsCategoryList().size() >= 1 && getModule().getLnsEntityList().size() >= 1
				&& (forceSearch || (adapter != null && adapter.getCount() >= 1)) && getModule().getLnsSettings() != null
				&& getModule().getLnsSettings().getFilters() != null ? !TextUtils.isEmpty(getModule().getLnsSettings().getFilters()) : false;
	}

	@Override
	protected String getPageName() {
		return getTrackingName();
	}

	@Override
	public void toggleFilters() {
		// popup can not be show both at same time
		if (getChildFragmentManager().findFragmentByTag("sort") != null) {
			getChildFragmentManager().popBackStack();
		}
		// A visible filters fragment is closed; in every other case a new filter popover is added.
		if (getChildFragmentManager().findFragmentByTag("filters") != null && getChildFragmentManager().findFragmentByTag("filters").isVisible()) {
			getChildFragmentManager().popBackStack();
		} else {
			showFilterPopover();
		}
	}

	/**
	 * Tablets slide a popover down from the top and mark the top bar; phones fade in the main
	 * filter fragment. Either way the back stack entry "filters" makes Back close it and shrinks
	 * the button.
	 */
	private void showFilterPopover() {
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		if (isTablet) {
			topBarView.selectType(3);
			LnsFilterPopoverFragment f = LnsFilterPopoverFragment.newInstance(getListKey(), topBarView);
			t.setCustomAnimations(R.anim.filter_sort_slide_in_from_top, R.anim.filter_sort_slide_out_to_top, R.anim.filter_sort_slide_in_from_top,
					R.anim.filter_sort_slide_out_to_top).add(R.id.filters_container, f, "filters");
		} else {
			LnsFilterMainFragment f = LnsFilterMainFragment.newInstance(getListKey());
			t.add(R.id.filters_container, f, "filters").show(f).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		t.addToBackStack("filters").commit();
	}

	private void showFirstLaunchFilters() {
		// The flag key joins module id and list key, and it defaults to the module's
		// show-at-first-launch setting. It is written false only when the popover actually opens,
		// so it is retried until then. Lists opened with visit-first never open it.
		if (prefs.getBoolean(String.format("key_first_launch_%s_%s", getModuleId(), getListKey()),
				BooleanUtils.isTrue(getModule().getLnsSettings().getShowFiltersAtFirstLaunch())) && !getArguments().getBoolean(
				"key_visit_first")) {
			if (isTablet && canShowFilters(true)) {
				prefsEditor.putBoolean(String.format("key_first_launch_%s_%s", getModuleId(), getListKey()), false);
				prefsEditor.commit();
				toggleFilters();
			} else if (!isTablet && filterButton.getVisibility() == View.VISIBLE) {
				prefsEditor.putBoolean(String.format("key_first_launch_%s_%s", getModuleId(), getListKey()), false);
				prefsEditor.commit();
				showFilterPopover();
			}
		}
	}

	@Override
	public void toggleSort() {
		// popup can not be show both at same time
		if (getChildFragmentManager().findFragmentByTag("filters") != null) {
			getChildFragmentManager().popBackStack();
		}

		// Same toggle rule as toggleFilters, with the filter popover closed first.
		if (getChildFragmentManager().findFragmentByTag("sort") != null && getChildFragmentManager().findFragmentByTag("sort").isVisible()) {
			getChildFragmentManager().popBackStack();
		} else {
			showSortPopover();
		}
	}

	private void showSortPopover() {
		// Only tablets get a sort popover; phones choose a sort from the options menu submenu.
		if (isTablet) {
			topBarView.selectType(4);

			LnsSortPopoverFragment f = LnsSortPopoverFragment.newInstance(getListKey(), sort, topBarView);
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.filter_sort_slide_in_from_top, R.anim.filter_sort_slide_out_to_top,
							R.anim.filter_sort_slide_in_from_top, R.anim.filter_sort_slide_out_to_top).add(R.id.filters_container, f, "sort")
					.addToBackStack("sort").commit();
		}
	}

	public void onEventMainThread(final LnsSortPopoverFragment.SortSelectedEvent event) {
		// Applied 500 ms later on a new main-thread Handler, after the popover has had time to
		// close.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sort = event.getSort();

				// A new sort clears the selected day, and the stored category is written back to
				// the arguments so the reload shows the full category.
				selectedCategoryName = null;

				getArguments().putParcelable("key_category", category);
				getArguments().putString("key_category_id", category != null ? category.getId() : null);

				// The saved key uses the repository's module key, and the next reload uses the new
				// sort.
				prefsEditor.putString("key_current_sort_id_" + getRepository().getModuleKey(), sort.getId());
				prefsEditor.commit();
				reloadData();
			}
		}, 500);
	}

	@Override
	public void onDataChanged() {
		super.onDataChanged();

		// Sort is resolved again before reloading because the module's sort options may have
		// changed along with the data.
		resetState();

		resolveSort();
		reloadData();
	}

	private void resetState() {

	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		groupContainer = (LnsGroupContainer) view.findViewById(R.id.linearLayout_lns_group_container);
		prevButton = (ImageView) view.findViewById(R.id.imageview_prev);
		nextButton = (ImageView) view.findViewById(R.id.imageview_next);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		listView = (StickyListHeadersListView) view.findViewById(R.id.listView_list);
		emptyView = view.findViewById(android.R.id.empty);
		// Assigns the shared static bar, so it points at the views of the instance bound most
		// recently.
		progressBar = (SmoothProgressBar) view.findViewById(R.id.smoothprogressbar);
		filterButton = view.findViewById(R.id.fab_filter);
		tutorialStub = (ViewStub) view.findViewById(R.id.lns_details_tutorial_traffic_lights_first_launch);
        // The tutorial stub is inflated at bind time so tutorialLayout exists before any load
        // finishes; it stays hidden until showTrafficLightsTutorial.
        tutorialStub.inflate();
        tutorialLayout = (LinearLayout) view.findViewById(R.id.linearLayout_lns_tutorial_traffic_lights_first_launch);

    }

	@Override
	protected void refreshAnimations() {
		super.refreshAnimations();
		updateFilterAnimation();
	}

	@Override
	protected void configureActionBar(ActionBar actionBar) {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	protected boolean shouldShowActionBar() {
		return true;
	}

	@Override
	protected boolean hasNavigation() {
		return true;
	}

	@Override
	protected AdapterView getListView() {
		return listView;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.lns_list_sticky_layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getTopPadding() {
		return 0;
	}

	@Override
	protected int getListPadding() {
		// Social feed lists have no padding; other modules keep the base padding.
		return getModule().getType().equals("social-feed")? 0 : super.getListPadding();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Added here and removed in onPause, so popover changes only move the filter button while
		// the fragment is resumed.
		getChildFragmentManager().addOnBackStackChangedListener(this);

		// A non-forced refresh leaves refreshing unset; the service is started only for social
		// feed modules.
		refreshSocialFeed(false);
		startTrafficLights();
		super.onResume();
		// Runs after super.onResume and reloads when the application flags this module or the list
		// is empty.
		refreshIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
		getChildFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cursors are removed from the adapter on destroy; the adapter object itself is left in
		// the field.
		if (adapter != null) {
			if (adapter instanceof LnsEntityCursorAdapter) {
				((LnsEntityCursorAdapter) adapter).updateCursor(null, null);
			}
			if (adapter instanceof ListCursorAdapter) {
				((ListCursorAdapter) adapter).updateCursor(null, null);
			}
		}
	}

	@Override
	protected boolean hasPullToRefresh() {
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is built only in entity mode; a category list gets no search, refresh or sort
		// items.
		if (adapter != null && adapter instanceof LnsEntityCursorAdapter) {
			Context themedContext = ((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext();
			themedContext = themedContext == null ? getActivity() : themedContext;

			if (getModule().getType().equals("social-feed")) {
				menu.add(Menu.NONE, R.id.menu_refresh, 0, R.string.refresh)
                        .setIcon(((GEBaseActivity) getActivity()).getThemedDrawable(R.drawable.ic_action_refresh_holo_dark, R.drawable
						.ic_action_refresh_holo_light))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}

			// A new search view is made each time the menu is rebuilt, which happens on every
			// invalidateOptionsMenu call.
			SearchView searchView = new SearchView(themedContext);
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
			MenuItem item = menu.add(Menu.NONE, R.id.menu_search, 0, R.string.search)
                    .setActionView(searchView)
                    .setIcon(((GEBaseActivity) getActivity()).getThemedDrawable(R.drawable.ic_action_search_holo_dark, R.drawable
							.ic_action_search_holo_light))
                    .setTitle(R.string.search);

			MenuItemCompat.setOnActionExpandListener(item, this);
			// Collapsing the action view calls onMenuItemActionCollapse, which clears the search
			// and reloads.
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			final List<LnsSort> options = getModule().getLnsSortList();
			if (!CollectionUtils.isEmpty(options) && options.size() > 1) {
				SubMenu sub = menu.addSubMenu("Sort by...").setIcon(((GEBaseActivity) getActivity()).getThemedDrawable(R.drawable
						.ic_action_sort_holo_dark, R.drawable.ic_action_sort_holo_light));
				sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				for (LnsSort sort : options) {
					// Each sort option uses the hash of its id as item id in group 1; findSortById
					// computes the same hash to find the option again, and the first option whose
					// id hash matches wins.
					MenuItem optionItem = sub.add(1, sort.getId().hashCode(), 0, sort.getName());
					optionItem.setCheckable(true);
					if (this.sort != null && this.sort.getId().equals(sort.getId())) {
						optionItem.setChecked(true);
					}
				}
				// Exclusive checking makes the options act as radio buttons, with the current sort
				// checked above.
				sub.setGroupCheckable(1, true, true);
			}
		}
	}

	private LnsSort findSortById(int id) {
		final List<LnsSort> options = getModule().getLnsSortList();
		if (!CollectionUtils.isEmpty(options)) {
			for (LnsSort sort : options) {
				if (sort.getId().hashCode() == id) {
					return sort;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// group 1 holds the sort options
		if (item.getGroupId() == 1) {
			item.setChecked(true);
			sort = findSortById(item.getItemId());
			prefsEditor.putString("key_current_sort_id_" + getRepository().getModuleKey(), sort.getId());
			prefsEditor.commit();
			reloadData();
            return true;
        }
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshSocialFeed(true);
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	private void refreshSocialFeed(boolean force) {
		// A forced refresh marks refreshing, which keeps the loaders from hiding the progress bar,
		// and on phones shows the activity spinner and rebuilds the menu.
		if (force) {
			refreshing = true;

			if (!isTablet) {
				((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
				((AppCompatActivity) getActivity()).invalidateOptionsMenu();
			}
		}

		if (socialFeed) {
			// Both version settings are parsed with TemplateUtils.parseInt before they are passed
			// to the service.
			RefreshSocialFeedService.start(getActivity(), getModuleId(), getListKey(), TemplateUtils.parseInt(getModule().getLnsSettings()
					.getAloneVersion()), TemplateUtils.parseInt(getModule().getLnsSettings().getVersion()), force);
		}
	}

	private void startTrafficLights() {
		if (getModule() != null && getModule().getLnsSettings() != null
				&& BooleanUtils.isTrue(getModule().getLnsSettings().getLightStatus())) {
			TrafficLightsService.start(getActivity(), getModuleId(), getListKey());
		}
	}

	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		// Choosing a different navigation position replaces this screen with a fresh top-level
		// list of the same module, keeping only visit-first.
		if (position != navigationPosition) {
			LnsListFragment lnsListFragment = LnsListFragment.newInstance(getArguments().getString("key_lns_module_id"), null, false,
					getArguments().getBoolean("key_visit_first", false));
			((GEMainActivity) getContainerFragment().getActivity()).replaceFragment(lnsListFragment, "lns");
			return true;
		}

		return false;
	}

	private void updateSearchQuery(String s) {
		// Reloads only when the text really changed: null to null or "a" to "a" does nothing,
		// while null to "" or "a" to "ab" reloads. The reload is skipped when the fragment is not
		// attached.
		if ((s != null || searchQuery != null) && (s == null || !s.equals(searchQuery))) {
			searchQuery = s;
			if (isAdded()) {
				reloadData();
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Submitting does nothing more, because each text change has already reloaded.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		updateSearchQuery(s);
		return true;
	}

	@Override
	public boolean onClose() {
		// Closing the search view and collapsing its menu item both clear the search and reload
		// the unfiltered list.
		updateSearchQuery(null);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		updateSearchQuery(null);
		return true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void openCursorDelayed(final Cursor cursor) {
		// Posted so the work runs after the current load callback. It pops the top entry of the
		// enclosing manager's back stack, then opens the entity.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getFragmentManager().popBackStack();
				openEntityAt(cursor);
			}
		});
	}

	//Group header for phone and tablet
    private ImageView prevButton, nextButton;
	private LnsGroupContainer groupContainer;

	/**
	 * Set by onDaySelected and cleared by the next entity load that shows a list, so only that one
	 * load counts as day navigation.
	 */
	private boolean dayNavigated = false;
    /**
     * Full main cursor kept while no day is selected; it is shown again and passed to the group
     * bar when a day is active.
     */
    public Cursor entityCursor;

	@Override
	public void onDaySelected(String timestamp) {

		dayNavigated = true;

		// The timestamp is cut back to midnight in the app's time zone; for example 14:30 on a day
		// becomes 00:00:00.000 of that same day.
		Calendar calendar = Calendar.getInstance(Application.getInstance().getTimeZone());
		calendar.setTime(new Date(Long.parseLong(timestamp)));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long dayStart = calendar.getTimeInMillis();

		// The matching day category becomes the argument and reloads. When none exists nothing
		// reloads, but dayNavigated stays true.
		LnsCategory category = getRepository().findCategoryByDay(String.valueOf(dayStart));
		if (category != null) {
			getArguments().putString("key_category_id", category.getId());
			getArguments().putParcelable("key_category", category);
			selectedCategoryName = category.getName();
			reloadData();
		}
	}

	/**
	 * Clearing the container removes its groups, so a later show repopulates it because
	 * getGroupCount is zero.
	 */
	private void hideGroups() {
		groupContainer.setVisibility(View.GONE);
		groupContainer.clear();
	}

	private SwipeRefreshLayout swipeRefresh;


	public void updateHeader(Cursor cursor) {
		// The old header is always removed first, so a reload never stacks two headers; an empty
		// cursor leaves none attached.
		listView.removeHeaderView(headerView);
		if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
			return;
		}

		headerView = new HeaderEntitiesLayout(getActivity(), cursor, getRepository(),
				getDataConfig(), LnsListFragment.this);

		listView.addHeaderView(headerView);
	}

	@Override
	public void onEntityClick(LnsEntity e) {
		openEntity(e);
	}

	@Override
	public void refreshEntityView(String id) {
		if (!(adapter instanceof LnsEntityCursorAdapter)) {
			return;
		}

		// headerOffset is the index of the first visible child that is not the header. Starting
		// the scan there skips the header when it is on screen.
		int first = listView.getFirstVisiblePosition();
		int headerOffset = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i) != headerView) {
				headerOffset = i;
				break;
			}
		}

		int last = listView.getLastVisiblePosition();

		for (int i = first + headerOffset; i <= last; i++) {
			// List positions are turned into adapter positions by subtracting the header count.
			// For example, with one header and first at 0, child 1 maps to item 0. Only the
			// matching row's first child is rebound.
			if (listView.getChildAt(i - first) != headerView && i - listView.getHeaderViewsCount() < adapter.getCount()) {
				Cursor entityCursor = (Cursor) adapter.getItem(i - listView.getHeaderViewsCount());
				if (LnsCursorReader.getEntryId(entityCursor).equals(id)) {
					ViewGroup container = (ViewGroup) listView.getChildAt(i - first);
					View viewToUpdate = container.getChildAt(0);
					((LnsEntityCursorAdapter) adapter).bindView(viewToUpdate, getActivity(), entityCursor);
					return;
				}
			}
		}
	}

	public void addMoreButton() {
		// The previous button is removed before a new one is added, so repeated loads keep a
		// single button.
		listView.removeFooterView(moreButton);
		moreButton = new MoreButtonView(getContext(), getDataConfig());
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button hides itself and reloads without the limit; that load sees limitList
				// false and does not add it again.
				moreButton.setVisibility(View.GONE);
				restartLoaders(false);
			}
		});
		listView.addFooterView(moreButton);
	}

	public void updateFooter(Cursor cursor) {
		// Like updateHeader, the footer is removed first and added back only when the cursor has
		// rows.
		listView.removeFooterView(footerView);
		if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
			return;
		}

		footerView = new FooterEntitiesLayout(getActivity(), cursor, getRepository(),
				getDataConfig(), LnsListFragment.this);

		listView.addFooterView(footerView);
	}

	@Override
	public void onEntityViewClick(View v, LnsEntity e, Redirect redirect) {
		// Redirect treatment
		if (redirect != null && redirectListener != null) {
			redirectListener.onRedirectViewClicked(v, redirect);
		} else {
			openEntity(e);
		}

	}

	private boolean isSingleCategory(List<LnsCategory> categories) {
		return categories != null && categories.size() == 1;
	}

	private boolean isEmptyCategoryList(List<LnsCategory> categories) {
		// Covers both null and empty lists.
		return CollectionUtils.isEmpty(categories) || categories.size() < 1;
	}

	private int getCategoryTemplate() {
		Integer[] tpls = getDataConfig().getTemplateList() == null ? new Integer[0] : getDataConfig().getTemplateList().getTpls();
		// With no template list the result is -1. At the top level, or with a single template,
		// tpls[0] is used; inside a category tpls[1] is used. For example, [3,1] gives 3 at the
		// top level and 1 inside a category.
		return CollectionUtils.isEmpty(tpls) ? -1 : getArguments().getParcelable("key_category") == null || tpls.length <= 1 ? tpls[0] : tpls[1];
	}

	private void trackScreen() {
		StatisticsTracker
				.getInstance()
				.track(getModuleId(), getListKey(), getArguments().getString("key_category_id"),
						sort == null ? null : sort.getType(), sort == null ? null : sort.getFieldDescriptionId());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);

		// Completes an attach that onLoadFinished skipped while canShowContent was false, with a
		// shorter 110 ms fade.
		if (adapter != null && listView.getWrappedAdapter() != adapter) {
			listView.setAdapter(adapter);
			configureFilters(listView);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(listView, "alpha", 1).setDuration(110);
			alpha.start();
			listView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onBackStackChanged() {
		updateFilterAnimation();
	}

	private void updateFilterAnimation() {
		// Any entry on the child back stack means a filter or sort popover is open, so the button
		// shrinks; an empty stack grows it back.
		boolean popoverOpen = getChildFragmentManager().getBackStackEntryCount() > 0;
		if (popoverOpen) {
			shrinkAnimator.start();
		} else {
			growAnimator.start();
		}
	}

	@Override
	public void onItemStarClick(String id, FlipImageView flipImageView, int position) {
		if (!(adapter instanceof LnsEntityCursorAdapter)) {
			return;
		}

		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();

		for (int i = first; i <= last; i++) {
			// position is an adapter position, so it is compared with the list index minus the
			// header count.
			if (listView.getChildAt(i - first) != headerView && i - listView.getHeaderViewsCount() == position) {
				Cursor entityCursor = (Cursor) adapter.getItem(position);
				String entityId = LnsCursorReader.getEntryId(entityCursor);
				if (entityId.equals(id)) {
					ViewGroup container = (ViewGroup) listView.getChildAt(i - first);
					View viewToUpdate = container.getChildAt(0);
					((LnsEntityCursorAdapter) adapter).bindView(viewToUpdate, getActivity(), entityCursor);
					if (headerView != null) {
						// The star state is mirrored into the header and footer layouts, which may
						// show the same entity.
						headerView.updateStar(entityId, flipImageView.isChecked());
					}
					if (footerView != null) {
						footerView.updateStar(entityId, flipImageView.isChecked());
					}
					return;
				}
			}
		}
	}

	/********************** LISTENERS *********************/
	private void openEntityAt(Cursor c) {
		// Column 0 of the entity cursor holds the entity id that the repository looks up.
		openEntity(getRepository().findEntity(c.getString(0)));
	}

	private void openEntity(LnsEntity lnsEntity) {
		// An id the repository cannot resolve is ignored, so nothing opens.
		if (lnsEntity == null) {
			return;
		}
		if (getRepository().isExternalEntity(lnsEntity)) {
			getRepository().openExternal(getActivity(), lnsEntity);
		} else {
			String icon = null;
			// Only social feed entities that have categories get an icon, taken from their first
			// category. A failed lookup leaves "", and every other entity passes null.
			if (lnsEntity.getALnsEntityCategoryList() != null && lnsEntity.getALnsEntityCategoryList().size() > 0
					&& getModule().getType().equals("social-feed")) {
				icon = "";
				try {
					icon = getRepository().findCategory(getModuleId(),
							lnsEntity.getALnsEntityCategoryList().get(0).getIdCategory()).getIcon();
				} catch (Exception e) {
				}
			}

			LnsDetailsFragment fragment = AbstractsLnsDetailsFragment.newInstance(lnsEntity, icon);
			((GEMainActivity) getActivity()).addFragment(fragment, "lnsEntity#" + lnsEntity.getId());
		}
	}

	public void onEvent(RefreshSocialFeedService.RefreshEvent event) {
		// Ignored outside social feeds. Otherwise it copies the service's refreshing state,
		// updates the phone spinner and menu, and reloads.
		if (socialFeed) {
			refreshing = event.refreshing;
			if (!isTablet) {
				((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(event.refreshing);
				((AppCompatActivity) getActivity()).invalidateOptionsMenu();
			}

			reloadData();
		}
	}

	public void onEvent(SyncEvents.SyncFinishedEvent e) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only tablets react here, by hiding the progress bar and stopping pull to
				// refresh.
				if (isTablet) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					swipeRefresh.setEnabled(true);
					swipeRefresh.setRefreshing(false);
				}

			}
		});
	}

	public void onEventMainThread(ContentEvents.ContentChangedEvent event) {
		// Delivered on the main thread and handled as a full data change, which resolves the sort
		// again and reloads.
		onDataChanged();
	}

	@Override
	public void refreshIfNeeded() {
		if (Application.getInstance().needsRefresh(getModuleId())) {
			// The refresh flag is cleared on a separate thread while the reload starts at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Application.getInstance().clearRefreshFlag(getModuleId());
				}
			}).start();
			reloadData();
		} else if(adapter != null && adapter.getCount() == 0){
			reloadData();
		}
	}

	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Every pull to refresh forces a social feed refresh, run on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshSocialFeed(true);
				}
			});
		}
	}

	private class EntityClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows come before the adapter's rows and are handled by their own views, so
			// clicks on them are ignored here.
			if (position < listView.getHeaderViewsCount()) {
				return;
			}

			openEntityAt((Cursor) parent.getItemAtPosition(position));
		}
	}

	private class CategoryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LnsCategory lnsCategory = (LnsCategory) parent.getItemAtPosition(position);
			// A category displayed as "lock" opens the profile screen instead of its contents.
			if (!TextUtils.isEmpty(lnsCategory.getDisplay()) && lnsCategory.getDisplay().equals("lock")) {
				((GEMainActivity) getActivity()).launchProfileFragment(LnsCategoryRepository.getProfileId(), true, true);
				return;
			}
			// Opens a new list for the category, added with tag "lns#" plus its id. A category of
			// type "all" shows all entities, and its own default sort id is passed on.
			LnsListFragment listFragment = LnsListFragment.newInstance(getArguments().getString("key_lns_module_id"), lnsCategory.getId(),
					lnsCategory, "all".equals(lnsCategory.getType()),
					getArguments().getBoolean("key_visit_first", false), lnsCategory.getDefaultSortId());
			((GEMainActivity) getActivity()).addFragment(listFragment, "lns#" + lnsCategory.getId());
		}
	}
}
