/*
 * Builds the phone filter list from the module's categories and keeps its check marks in step with
 * the "filtersCatIds" string set in the fragment's preferences. loadData flattens the category
 * tree depth first into two parallel lists: rows holds the categories, and the returned names feed
 * the adapter. A tap passes the tapped row's check state down its whole branch, then showChecks
 * redraws every row from the stored set. The apply button runs applyFilters before popping the
 * screen off the back stack.
 */
package com.alsadex.modules.lns.list;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsCategory;
import com.alsadex.modules.lns.base.GELnsBasicFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Phone filter screen: every category of the module in a full-screen list, children under their
 * parent, with a check each. A tap checks or unchecks the category with all its descendants; the
 * apply button applies the choice to the list.
 */
public class LnsFilterMainFragment extends LnsBasicFilterFragment {

    private ListView listView;
    private Button applyButton;
    /**
     * Filled by addRows in the same order as the adapter's names, so the position of a clicked
     * item indexes it directly.
     */
    private final List<LnsCategory> rows = new ArrayList<>();

    public static LnsFilterMainFragment newInstance(String title) {
        Bundle args = new Bundle();
        GELnsBasicFragment.fillArguments(title, args);
        LnsFilterMainFragment fragment = new LnsFilterMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.lns_filter_main_fragment;
    }

    @Override
    protected void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview_filters);
        applyButton = (Button) view.findViewById(R.id.apply_button);
    }

    @Override
    protected void setupListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilters();
                // Comes after applyFilters, so the choice is applied before the screen leaves.
                getFragmentManager().popBackStack();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isItemChecked gives the row's check as the ListView holds it when the listener
                // runs; that one state is passed to the category and to every descendant.
                selectBranch(rows.get(position), listView.isItemChecked(position));
                // Redraws every row from the stored set, so descendant rows that the tap itself
                // did not touch show what that set now holds.
                showChecks();
            }
        });
    }

    @Override
    protected Object loadData() {
        loadCategories();
        List<String> names = new ArrayList<>();
        for (LnsCategory category : categories) {
            addRows(category, 0, names);
        }
        return names;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object result) {
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                (List<String>) result));
        showChecks();
    }

    /** Adds the category and its descendants, depth first, each name indented by its depth. */
    private void addRows(LnsCategory category, int depth, List<String> names) {
        // The return comes before the recursion, so a null or "all" category is skipped together
        // with its whole subtree.
        if (category == null || "all".equals(category.getType())) {
            return;
        }
        StringBuilder name = new StringBuilder();
        // Four spaces per level: a grandchild at depth 2 gets eight.
        for (int i = 0; i < depth; i++) {
            name.append("    ");
        }
        rows.add(category);
        names.add(name.append(category.getName()).toString());
        for (LnsCategory child : getManager().getChildCategories(category.getId(), category)) {
            addRows(child, depth + 1, names);
        }
    }

    private void selectBranch(LnsCategory category, boolean selected) {
        setCategorySelected(category, selected);
        for (LnsCategory child : getManager().getChildCategories(category.getId(), category)) {
            selectBranch(child, selected);
        }
    }

    private void showChecks() {
        // With no stored set, every row is unchecked.
        Set<String> ids = preferences.getStringSet("filtersCatIds", null);
        for (int i = 0; i < rows.size(); i++) {
            listView.setItemChecked(i, ids != null && ids.contains(rows.get(i).getId()));
        }
    }
}
