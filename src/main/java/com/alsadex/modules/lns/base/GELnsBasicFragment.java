package com.alsadex.modules.lns.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.common.listeners.RedirectClickListener;
import com.alsadex.common.ui.views.topbar.TopBarView;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.basic.GEMainActivity;

import de.greenrobot.event.EventBus;

/**
 * Base of the LNS screens: the module of the "key_lns_module_id" argument with its config and
 * repository, the shared preferences, the tablet top bar and the action bar. Subclasses give the
 * layout, take their views in bindViews and fill them in prepareContent. It registers on EventBus
 * in onStart; the subclass unregisters in onStop.
 */
public abstract class GELnsBasicFragment extends Fragment implements Animation.AnimationListener {

    protected boolean isTablet;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    protected TopBarView topBarView;
    protected RedirectClickListener redirectListener;
    protected Bundle savedState;
    protected SearchView searchView;

    private LnsModule module;
    private LnsCategoryRepository repository;
    private boolean animating;

    /** Puts the title (the caller's list key) into the arguments of a screen opened from a list. */
    public static void fillArguments(String title, Bundle args) {
        args.putString("key_title", title);
    }

    public abstract int getLayoutResId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTablet = Application.getInstance().isTablet();
        prefs = Application.getInstance().getPreferences();
        prefsEditor = prefs.edit();
        redirectListener = context instanceof RedirectClickListener ? (RedirectClickListener) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        module = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsModuleDao().load(getModuleId());
        repository = new LnsCategoryRepository(getModuleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        savedState = savedInstanceState;
        // Read here, not in onAttach: a fragment the system recreates is attached before the
        // activity has built its top bar.
        topBarView = getActivity() instanceof GEMainActivity ? ((GEMainActivity) getActivity()).getTopBarView() : null;
        bindViews(view);
        prepareContent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's title is the action bar's on a phone and the top bar's on a tablet.
        getActivity().setTitle(module == null ? null : module.getName());
        if (isTablet && topBarView != null) {
            for (int i = 0; i < topBarView.getChildCount(); i++) {
                Integer type = topBarView.getTypeList().get(i);
                if (type != null && (type == 3 || type == 4)) {
                    topBarView.getChildAt(i).setVisibility(type == 3 ? filterVisibility() : sortVisibility());
                }
            }
        }
        // On a tablet the top bar's search field searches the shown list.
        if (isTablet && getActivity() instanceof GEMainActivity && ((GEMainActivity) getActivity()).getTopBarSearchView() != null) {
            setupSearchView(((GEMainActivity) getActivity()).getTopBarSearchView());
        }
        ActionBar actionBar = isTablet ? null : ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (shouldShowActionBar()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(hasNavigation());
                configureActionBar(actionBar);
            } else {
                actionBar.hide();
            }
        }
        refreshAnimations();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchView != null) {
            outState.putString("bundle_current_search", searchView.getQuery().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && hasNavigation()) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Content waits while the screen's enter animation runs; onAnimationEnd lets it show. */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!enter || nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animating = true;
        animation.setAnimationListener(this);
        return animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    protected boolean canShowContent() {
        return !animating;
    }

    protected void bindViews(View view) {
    }

    protected void prepareContent() {
    }

    public void onDataChanged() {
    }

    protected void refreshAnimations() {
    }

    public void refreshIfNeeded() {
    }

    public void setupSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    /** The IME search action: the query is already applied as it is typed, so the keyboard closes. */
    protected void applySearch() {
        if (searchView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    /** Lays out the list that just got its adapter: side padding from getListPadding, top from getTopPadding. */
    protected void configureFilters(ListView list) {
        list.setClipToPadding(false);
        list.setPadding(getListPadding(), getTopPadding(), getListPadding(), list.getPaddingBottom());
    }

    protected void configureActionBar(ActionBar actionBar) {
    }

    protected boolean shouldShowActionBar() {
        return true;
    }

    protected boolean hasNavigation() {
        return false;
    }

    protected boolean hasPullToRefresh() {
        return false;
    }

    protected int filterVisibility() {
        return View.GONE;
    }

    protected int sortVisibility() {
        return View.GONE;
    }

    protected AdapterView getListView() {
        return null;
    }

    protected int getTopPadding() {
        return 0;
    }

    protected int getListPadding() {
        return getResources().getDimensionPixelSize(R.dimen.list_item_padding_left_right);
    }

    /** Scrolls the list so that the row at position sits offset pixels below its top. */
    protected void scrollToPosition(int position, int offset) {
        if (getListView() instanceof ListView) {
            ((ListView) getListView()).setSelectionFromTop(position, offset);
        }
    }

    protected String formatTitle(String title) {
        return title;
    }

    /** The top-level fragment that holds this one (itself when it is not a child fragment). */
    protected Fragment getContainerFragment() {
        Fragment fragment = this;
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    protected String getModuleId() {
        return getArguments().getString("key_lns_module_id");
    }

    protected LnsModule getModule() {
        return module;
    }

    protected ListModuleConfig getDataConfig() {
        return module == null ? null : module.getListModuleConfig();
    }

    protected LnsCategoryRepository getRepository() {
        return repository;
    }

    /** The list within the module: its category, or "root" for the module's first list. */
    protected String getListKey() {
        String categoryId = getArguments().getString("key_category_id");
        return TextUtils.isEmpty(categoryId) ? "root" : categoryId;
    }

    protected String getTrackingName() {
        return module == null ? getModuleId() : module.getName() + "/" + getListKey();
    }

    protected String getPageName() {
        return getTrackingName();
    }
}
