/*
 * Shows the sorts of an LNS module as a single-choice list and hands the chosen one to subscribers
 * of the default EventBus. The module id comes from the parent fragment's arguments, so the
 * popover must be a child of a fragment holding "key_lns_module_id". The current sort's id, kept
 * in the popover's own arguments, only decides which row starts checked. Both ways out pop the
 * back stack, and onDestroyView then resets the top bar item.
 */
package com.alsadex.modules.lns.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.common.ui.views.topbar.TopBarView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.base.GELnsBasicFragment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Tablet sort popover, a child fragment of an LNS list: the sorts of the list's module, the
 * current one checked. A choice posts SortSelectedEvent and closes the popover; closing toggles
 * the top bar's sort item (type 4) back.
 */
public class LnsSortPopoverFragment extends Fragment {

    private TopBarView topBar;
    /**
     * Loaded in onCreateView and read by the click listener; position i of the list is
     * sorts.get(i).
     */
    private List<LnsSort> sorts;

    public static LnsSortPopoverFragment newInstance(String title, LnsSort current, TopBarView topBarView) {
        Bundle args = new Bundle();
        GELnsBasicFragment.fillArguments(title, args);
        // With no current sort, the stored id is null and no row starts checked.
        args.putString("key_sort_id", current == null ? null : current.getId());
        LnsSortPopoverFragment fragment = new LnsSortPopoverFragment();
        fragment.setArguments(args);
        // Held in a field, not in the arguments, so a fragment that the system recreates from its
        // arguments has it null; onDestroyView checks for that.
        fragment.topBar = topBarView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lns_sort_popover_fragment, container, false);
        String moduleId = getParentFragment().getArguments().getString("key_lns_module_id");
        LnsModule module = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsModuleDao().load(moduleId);
        sorts = module.getLnsSortList();

        List<String> names = new ArrayList<>();
        for (LnsSort sort : sorts) {
            names.add(sort.getName());
        }
        ListView listView = (ListView) view.findViewById(R.id.listview_sorts);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        String currentId = getArguments().getString("key_sort_id");
        for (int i = 0; i < sorts.size(); i++) {
            listView.setItemChecked(i, currentId != null && currentId.equals(sorts.get(i).getId()));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event is posted before the pop, so subscribers get the choice although the
                // popover then closes.
                EventBus.getDefault().post(new SortSelectedEvent(sorts.get(position)));
                getFragmentManager().popBackStack();
            }
        });
        // A tap on the container that no child takes closes the popover without posting a choice.
        view.findViewById(R.id.linearlayout_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        if (topBar != null) {
            // Runs on every close, whether or not a sort was chosen.
            topBar.selectType(4);
        }
        super.onDestroyView();
    }

    public static class SortSelectedEvent {
        private final LnsSort sort;

        public SortSelectedEvent(LnsSort sort) {
            this.sort = sort;
        }

        public LnsSort getSort() {
            return sort;
        }
    }
}
