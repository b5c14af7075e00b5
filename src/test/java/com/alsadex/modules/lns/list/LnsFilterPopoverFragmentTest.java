/*
 * Tests the tablet (sw600dp) filter and sort popovers, hosted in HostList, a minimal
 * GELnsBasicFragment that openList adds to GEMainActivity's fragment container for the
 * "exhibitors" module. HostList wraps the base fragment's view in a FrameLayout with a generated
 * id, and the popovers are added into that frame as child fragments. Filter choices are read back
 * from the "filtersCatIds" string set in preferences. The host counts onDataChanged calls and
 * keeps the sort delivered to its onEvent method by the default EventBus. unregister runs after
 * each test because that bus instance outlives the test's fragment.
 */
package com.alsadex.modules.lns.list;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsadex.AppStarter;
import com.alsadex.Application;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.lns.base.GELnsBasicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The tablet filter and sort popovers, opened as LnsListFragment opens them, over the sample event's "exhibitors" module. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class LnsFilterPopoverFragmentTest {

    /**
     * Generated once per class load and given to HostList's frame, so both popovers can be added
     * to it by id.
     */
    private static final int POPOVERS = View.generateViewId();

    /** Stands in for LnsListFragment (joined later): a GELnsBasicFragment holding the popovers. */
    public static class HostList extends GELnsBasicFragment {
        /**
         * Number of onDataChanged calls; the apply test expects exactly one after Apply and still
         * one after an outside click.
         */
        int reloads;
        /**
         * Last sort received through SortSelectedEvent; null until the sort popover posts one.
         */
        LnsSort chosen;

        @Override
        public int getLayoutResId() {
            // Any platform layout will do; it only gives the base fragment a view to inflate
            // inside the frame.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getActivity());
            frame.setId(POPOVERS);
            // The base view is inflated with the frame as its container, so the popovers added to
            // the frame lie over it.
            frame.addView(super.onCreateView(inflater, frame, savedInstanceState));
            return frame;
        }

        @Override
        public void onDataChanged() {
            reloads++;
        }

        /**
         * greenrobot EventBus delivers to methods named onEvent by their parameter type, so this
         * receives the sort popover's choice.
         */
        public void onEvent(LnsSortPopoverFragment.SortSelectedEvent event) {
            chosen = event.getSort();
        }
    }

    private GEMainActivity main;
    private HostList list;

    @Before
    public void openList() {
        main = AppStarter.startApp();
        list = new HostList();
        Bundle args = new Bundle();
        args.putString("key_lns_module_id", "exhibitors");
        list.setArguments(args);
        // commitNow, so the host's view and its POPOVERS frame exist before a test adds popovers
        // to them.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, list).commitNow();
    }

    @After
    public void unregister() {
        // Without this the default EventBus would keep a reference to each test's host fragment
        // and deliver later events to it.
        EventBus.getDefault().unregister(list);
    }

    private LinearLayout openFilters() {
        list.getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.filter_sort_slide_in_from_top, R.anim.filter_sort_slide_out_to_top)
                .add(POPOVERS, LnsFilterPopoverFragment.newInstance("root", main.getTopBarView()), "filters")
                .addToBackStack("filters").commit();
        // Runs the transaction at once so the popover's view exists; the loop then idles, up to
        // the 20-second deadline, until the first category row is added to linearlayout_list.
        list.getChildFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 20000;
        LinearLayout rows;
        while ((rows = (LinearLayout) ((ViewGroup) list.getChildFragmentManager().findFragmentByTag("filters").getView()
                .findViewById(R.id.linearlayout_list)).getChildAt(0)) == null) {
            AppStarter.idleUntil(end);
        }
        return rows;
    }

    /** Runs the clock past the popovers' animations. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static LinearLayout row(ViewGroup rows, int index) {
        // Each category item holds its clickable row under linearlayout_category, with its child
        // rows beside it in the same item.
        return (LinearLayout) rows.getChildAt(index).findViewById(R.id.linearlayout_category);
    }

    private static String counter(LinearLayout row) {
        return ((TextView) row.findViewById(R.id.textview_counter)).getText().toString();
    }

    private static Set<String> selected() {
        // The empty set is the default when no filter has been saved yet.
        return Application.getInstance().getPreferences().getStringSet("filtersCatIds", new HashSet<String>());
    }

    @Test
    public void selectingAParentSelectsItsChildren() {
        LinearLayout rows = openFilters();
        // The "all" category is left out: Halls, Sectors, VIP lounge.
        assertEquals(3, rows.getChildCount());
        // Before any tap the parent's counter reads "(none)".
        assertEquals("(none)", counter(row(rows, 0)));

        // Tapping Halls stores its own id "2" along with both children, "2.1" and "2.2", and its
        // counter switches to "(all)".
        row(rows, 0).performClick();

        assertEquals(new HashSet<>(Arrays.asList("2", "2.1", "2.2")), selected());
        assertEquals("(all)", counter(row(rows, 0)));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.imageview_tick).getVisibility());
    }

    @Test
    public void theLastChildSelectedSelectsTheParentAndCountersFollow() {
        LinearLayout rows = openFilters();
        // The arrow expands Sectors, whose child rows then sit in child 1 of its category item.
        row(rows, 1).findViewById(R.id.imageview_arrow).performClick();
        ViewGroup sectors = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(1);

        // Trace: selecting 3.1 gives "(1)" and only {3.1}; selecting 3.2 completes the children,
        // so parent 3 is added and the counter reads "(all)"; deselecting 3.1 drops the parent
        // too, leaving {3.2} and "(1)".
        row(sectors, 0).performClick();
        assertEquals("(1)", counter(row(rows, 1)));
        assertEquals(new HashSet<>(Arrays.asList("3.1")), selected());

        row(sectors, 1).performClick();
        assertEquals("(all)", counter(row(rows, 1)));
        assertEquals(new HashSet<>(Arrays.asList("3", "3.1", "3.2")), selected());

        row(sectors, 0).performClick();
        assertEquals("(1)", counter(row(rows, 1)));
        assertEquals(new HashSet<>(Arrays.asList("3.2")), selected());
    }

    @Test
    public void aTapWhileABranchClosesLeavesItClosed() {
        LinearLayout rows = openFilters();
        View arrow = row(rows, 1).findViewById(R.id.imageview_arrow);
        // Open, close, then a third tap while the close is still animating; after settle only the
        // row itself remains in the item.
        arrow.performClick();
        arrow.performClick();
        arrow.performClick();
        settle();
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
    }

    @Test
    public void applyStoresTheIdsAndReloadsTheListWhileAnOutsideClickPutsThemBack() {
        LinearLayout rows = openFilters();
        // Row 2 is VIP lounge, category id "4".
        row(rows, 2).performClick();
        main.findViewById(R.id.apply_button).performClick();
        settle();

        assertEquals(new HashSet<>(Arrays.asList("4")), selected());
        // Apply also copies the chosen ids into the host's arguments, reloads the list once and
        // pops the popover.
        assertEquals("4", list.getArguments().getString("key_filters_categories_id"));
        assertEquals(1, list.reloads);
        assertNull(list.getChildFragmentManager().findFragmentByTag("filters"));

        rows = openFilters();
        row(rows, 0).performClick();
        // A click outside the popover dismisses it without applying, so the stored ids go back to
        // {"4"} and no reload happens.
        main.findViewById(R.id.linearlayout_container).performClick();
        settle();

        assertEquals(new HashSet<>(Arrays.asList("4")), selected());
        assertEquals(1, list.reloads);
    }

    @Test
    public void aSortChoicePostsItsEventAndTogglesTheBarItemBack() {
        // Child 4 of the top bar holds the sort item; selectType(4) marks it selected, and its
        // colour is kept so the end can check it changed back.
        View sortIcon = ((ViewGroup) main.getTopBarView().getChildAt(4)).getChildAt(0);
        main.getTopBarView().selectType(4);
        int selectedLook = ((ColorDrawable) sortIcon.getBackground()).getColor();
        // The module's first sort is passed in as the current one, so the list starts with
        // position 0 checked.
        LnsSort byName = Application.getInstance().getDaoSession(1).getLnsModuleDao().load("exhibitors").getLnsSortList().get(0);
        list.getChildFragmentManager().beginTransaction()
                .add(POPOVERS, LnsSortPopoverFragment.newInstance("root", byName, main.getTopBarView()), "sort")
                .addToBackStack("sort").commit();
        settle();

        ListView sorts = (ListView) main.findViewById(R.id.listview_sorts);
        assertEquals(0, sorts.getCheckedItemPosition());
        // Position 1 is the "date" sort; choosing it must post the event, remove the popover and
        // restore the bar item's look.
        sorts.performItemClick(null, 1, 1);
        settle();

        assertEquals("date", list.chosen.getId());
        assertNull(list.getChildFragmentManager().findFragmentByTag("sort"));
        assertNotEquals(selectedLook, ((ColorDrawable) sortIcon.getBackground()).getColor());
    }
}
