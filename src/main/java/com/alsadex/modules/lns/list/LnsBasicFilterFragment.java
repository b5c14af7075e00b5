package com.alsadex.modules.lns.list;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsadex.Application;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.modules.lns.base.GELnsBasicFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the filter screens, child fragments of an LNS list: the categories of the list's module
 * ("key_lns_module_id" of the parent's arguments) and their selection, kept as the id set
 * "filtersCatIds" of Application's preferences, which the list reads when it loads. A choice is
 * written at once; applying reloads the list, an outside click puts back the ids found at opening.
 */
public abstract class LnsBasicFilterFragment extends Fragment {

    protected List<LnsCategory> categories = new ArrayList<>();
    protected Map<LnsCategory, Integer> categoryCounts = new HashMap<>();
    protected SharedPreferences preferences;

    private LnsCategoryRepository manager;
    private Set<String> openingIds;

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = Application.getInstance().getPreferences();
        String moduleId = getParentFragment().getArguments().getString("key_lns_module_id");
        manager = new LnsCategoryRepository(moduleId);
        Set<String> ids = preferences.getStringSet("filtersCatIds", null);
        openingIds = ids == null ? null : new HashSet<>(ids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initViews(view);
        setupListeners();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return loadData();
            }

            @Override
            protected void onPostExecute(Object result) {
                if (isAdded()) {
                    onDataLoaded(result);
                }
            }
        }.execute();
        return view;
    }

    protected void initViews(View view) {
    }

    protected void setupListeners() {
    }

    /** Runs off the main thread; its result goes to onDataLoaded on the main thread. */
    protected Object loadData() {
        return null;
    }

    protected void onDataLoaded(Object result) {
    }

    protected LnsCategoryRepository getManager() {
        return manager;
    }

    /** Fills categories with the module's root categories, in their order. */
    protected void loadCategories() {
        categories = manager.getRootCategories();
    }

    protected void setCategorySelected(LnsCategory category, boolean selected) {
        setCategoryIdSelected(category.getId(), selected);
    }

    protected void setCategoryIdSelected(String categoryId, boolean selected) {
        Set<String> ids = new HashSet<>(preferences.getStringSet("filtersCatIds", new HashSet<String>()));
        if (selected) {
            ids.add(categoryId);
        } else {
            ids.remove(categoryId);
        }
        preferences.edit().putStringSet("filtersCatIds", ids).apply();
    }

    /**
     * Marks the selection in the list's arguments too (on tablets the list drops the stored ids
     * when its "key_filters_categories_id" argument is empty) and has the list load again.
     */
    protected void applyFilters() {
        Set<String> ids = preferences.getStringSet("filtersCatIds", new HashSet<String>());
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            joined.append(joined.length() == 0 ? "" : ";").append(id);
        }
        preferences.edit().putStringSet("filtersCatIds", ids).commit();
        getParentFragment().getArguments().putString("key_filters_categories_id", joined.toString());
        if (getParentFragment() instanceof GELnsBasicFragment) {
            ((GELnsBasicFragment) getParentFragment()).onDataChanged();
        }
    }

    protected void handleOutsideClick() {
        SharedPreferences.Editor editor = preferences.edit();
        if (openingIds == null) {
            editor.remove("filtersCatIds");
        } else {
            editor.putStringSet("filtersCatIds", openingIds);
        }
        editor.apply();
        getFragmentManager().popBackStack();
    }
}
