/*
 * Exercises the LNS list screen end to end on the sample event. Each test taps through
 * GEMainActivity's module list and checks the entities shown by reading the NAME column from the
 * list's cursor adapter. The same tests run here with phone qualifiers and, through
 * LnsListTabletTest, as a tablet; start records isTablet, and search, toggleFilters,
 * filterOnTelevision and the sort test branch on it. All waiting is by polling: waitFor,
 * waitForOrder and idle loop on AppStarter.idleUntil until the view or order appears or the
 * deadline passes. Robolectric records service starts without running them, so lastStarted picks
 * the latest start intent for a class and the test runs it with buildIntentService.
 */
package com.alsadex.modules.lns.list;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsadex.AppStarter;
import com.alsadex.Application;
import com.alsadex.common.ui.views.topbar.TopBarItemView;
import com.alsadex.dao.DaoSession;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.profile.ProfileFragment;
import com.alsadex.services.RefreshSocialFeedService;
import com.alsadex.services.instantane.TrafficLightsService;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LNS list screen, run from GEMainActivity's module list on the sample event (LnsListTabletTest: as a tablet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LnsListTest {

    /**
     * BY_NAME is alphabetical; BY_DATE differs only in putting Delta Broadcast before Cedar Media.
     */
    private static final String BY_NAME = "Atlantic Studios,Blue Harbour Films,Cedar Media,Delta Broadcast";
    private static final String BY_DATE = "Atlantic Studios,Blue Harbour Films,Delta Broadcast,Cedar Media";

    private GEMainActivity main;
    private boolean tablet;

    @Before
    public void start() {
        main = AppStarter.startApp();
        // Read once per test; the class's qualifiers decide it.
        tablet = Application.getInstance().isTablet();
    }

    @Test
    public void moduleOpensOnItsCategoriesAndACategoryOnItsEntities() {
        tap("Exhibitors");
        tap("Halls");
        tap("Hall A");
        // Hall A holds only two of the four exhibitors.
        waitForOrder("Atlantic Studios,Cedar Media");
    }

    @Test
    public void singleCategoryOpensStraightIntoIt() {
        tap("News");
        waitForOrder("Doors open at 8:00,Day two starts now");
        // News has a single category, so the list opens on it directly and its fragment arguments
        // carry "n1".
        assertEquals("n1", list().getArguments().getString("key_category_id"));
    }

    @Test
    public void searchNarrowsTheListAndHighlightsTheMatch() {
        openAllExhibitors();
        search("cedar");
        waitForOrder("Cedar Media");
        Spanned name = (Spanned) ((TextView) waitFor("Cedar Media")).getText();
        // Over "Cedar", the first five characters, exactly one CharacterStyle span marks the
        // match.
        assertEquals(1, name.getSpans(0, 5, CharacterStyle.class).length);
    }

    @Test
    public void searchWorksInAModuleWithoutSorts() {
        DaoSession session = Application.getInstance().getDaoSession(Application.getInstance().getEventId());
        // Sets every module's SORTS to an empty JSON array; detachAll drops the cached module
        // objects so the next load reads the changed row.
        session.getDatabase().execSQL("UPDATE LNS_MODULE SET SORTS = ?", new Object[]{"[]"});
        session.getLnsModuleDao().detachAll();
        openAllExhibitors();
        search("cedar");
        waitForOrder("Cedar Media");
    }

    @Test
    public void sortIsChosenAndRemembered() {
        openAllExhibitors();
        waitForOrder(BY_NAME);
        if (tablet) {
            // On a tablet the sort is picked from the top bar's type-4 item; on a phone, a menu
            // item in group 1 whose id is the hash of the sort id "date" stands for the option.
            barItem(4).performClick();
            tap("Date");
        } else {
            RoboMenuItem item = new RoboMenuItem("date".hashCode());
            item.setGroupId(1);
            main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        waitForOrder(BY_DATE);
        // Going back and reopening the module must keep the date order.
        main.onBackPressed();
        tap("All exhibitors");
        waitForOrder(BY_DATE);
    }

    @Test
    public void filtersNarrowTheList() {
        openAllExhibitors();
        toggleFilters();
        filterOnTelevision();
    }

    @Test
    public void filtersWorkAfterTheScreenIsRecreated() {
        openAllExhibitors();
        toggleFilters();
        // Lets the filter UI finish opening before the activity is recreated.
        idle();
        main = AppStarter.recreate();
        if (tablet) {
            // The restored popover closes from the new top bar, which then opens another.
            toggleFilters();
            idle();
            toggleFilters();
        }
        filterOnTelevision();
    }

    @Test
    public void stripAndListStarsFollowEachOtherOnAScrolledList() {
        openAllExhibitors();
        StickyListHeadersListView list = (StickyListHeadersListView) list().getView().findViewById(R.id.listView_list);
        // Scrolls to position 2; the child indexes used below are offset by
        // getFirstVisiblePosition.
        list.setSelection(2);
        idle();
        near(find(list.getChildAt(list.getChildCount() - 1), "Delta Broadcast"), R.id.checkBox_star).performClick();
        // Delta Broadcast: the fourth row, after the header strip.
        assertTrue(((FlipImageView) list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.checkBox_star)).isChecked());
        // Atlantic Studios, the first row shown, starred in the list: so is it in the header strip.
        list.getChildAt(0).findViewById(R.id.checkBox_star).performClick();
        list.setSelection(0);
        idle();
        assertTrue(((FlipImageView) list.getChildAt(0).findViewById(R.id.checkBox_star)).isChecked());
    }

    @Test
    public void starStaysSetAfterAReload() {
        openAllExhibitors();
        // Starring Blue Harbour Films, then reopening the list, must keep that star and no other.
        near(waitFor("Blue Harbour Films"), R.id.checkBox_star).performClick();
        main.onBackPressed();
        tap("All exhibitors");
        waitForOrder(BY_NAME);
        assertTrue(((FlipImageView) near(waitFor("Blue Harbour Films"), R.id.checkBox_star)).isChecked());
        assertFalse(((FlipImageView) near(waitFor("Cedar Media"), R.id.checkBox_star)).isChecked());
    }

    @Test
    public void dayGroupTapShowsThatDay() {
        tap("Programme");
        tap("Highlights");
        waitForOrder("Opening keynote,Closing party");
        ((ViewGroup) main.findViewById(R.id.linearlayout_lns_groups)).getChildAt(1).performClick();
        waitForOrder("Closing party");
        ((ViewGroup) main.findViewById(R.id.linearlayout_lns_groups)).getChildAt(0).performClick();
        waitForOrder("Opening keynote,Drama showcase");
    }

    @Test
    public void headerFooterAndMore() {
        openAllExhibitors();
        StickyListHeadersListView list = (StickyListHeadersListView) list().getView().findViewById(R.id.listView_list);
        // The first row's header strip carries the first entity's name.
        assertEquals("Atlantic Studios", ((TextView) list.getChildAt(0).findViewById(R.id.textview_strip_name)).getText());
        list.setSelection(list.getCount() - 1);
        // The "More" row disappears once tapped; the last child then is the FooterEntitiesLayout,
        // whose entities open their details.
        tap("More");
        idle();
        assertNull(find(main.getWindow().getDecorView(), "More"));
        list.setSelection(list.getCount() - 1);
        idle();
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(footer instanceof FooterEntitiesLayout);
        click(find(footer, "Delta Broadcast"));
        waitFor("News and sport channels.");
    }

    @Test
    public void forcedRefreshShowsTheNewPost() {
        tap("News");
        waitForOrder("Doors open at 8:00,Day two starts now");
        // The refresh menu item only starts RefreshSocialFeedService; handling its intent here
        // brings in the third post.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_refresh));
        Robolectric.buildIntentService(RefreshSocialFeedService.class, lastStarted(RefreshSocialFeedService.class)).handleIntent();
        waitForOrder("Doors open at 8:00,Day two starts now,Press conference at 11:00");
    }

    @Test
    public void trafficLightsShowTheFetchedStatus() {
        openAllExhibitors();
        // "Got it" dismisses the prompt; light status stays off until the traffic-lights service
        // runs and LIGHT_STATUS reads 1,1,2,3 within ten seconds.
        tap("Got it");
        assertFalse(Application.getInstance().isLightStatusEnabled());
        Robolectric.buildIntentService(TrafficLightsService.class, lastStarted(TrafficLightsService.class)).handleIntent();
        long end = System.currentTimeMillis() + 10000;
        while (!"1,1,2,3".equals(column("LIGHT_STATUS"))) {
            AppStarter.idleUntil(end);
        }
    }

    @Test
    public void entityOpensItsDetails() {
        openAllExhibitors();
        tap("Cedar Media");
        waitFor("Distribution of independent films.");
        waitFor("Hall A, stand A40");
    }

    @Test
    public void lockedCategoryOpensTheProfileScreen() {
        tap("Exhibitors");
        tap("VIP lounge");
        idle();
        // VIP lounge is locked, so tapping it replaces the list with the profile screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
    }

    private void search(String query) {
        SearchView search = main.getTopBarSearchView();
        // On a phone the search field lives in the menu: clicking menu_search opens it, and its
        // SearchView is found as the ancestor of search_src_text.
        if (!tablet) {
            main.findViewById(R.id.menu_search).performClick();
            search = (SearchView) near(main.findViewById(R.id.search_src_text), SearchView.class);
        }
        // submit is false, so the list filters on the text as typed.
        search.setQuery(query, false);
    }

    /** The top bar's filter item on a tablet, the filter button on a phone. */
    private void toggleFilters() {
        (tablet ? barItem(3) : main.findViewById(R.id.fab_filter)).performClick();
    }

    /** On a tablet Sectors is expanded first. */
    private void filterOnTelevision() {
        if (tablet) {
            near(waitFor("Sectors"), R.id.imageview_arrow).performClick();
        }
        // The search is limited to filters_container so "Television" is matched in the filter
        // panel.
        click(waitFor(main.findViewById(R.id.filters_container), "Television"));
        main.findViewById(R.id.apply_button).performClick();
        waitForOrder("Atlantic Studios,Delta Broadcast");
    }

    private void openAllExhibitors() {
        tap("Exhibitors");
        tap("All exhibitors");
        // null means any rows at all, so this waits until the list has loaded.
        waitForOrder(null);
    }

    private LnsListFragment list() {
        return (LnsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View barItem(int type) {
        // The bar lays items out in its type list's order, so the item's index is found there;
        // child 0 of the TopBarItemView is the clickable view.
        return ((TopBarItemView) main.getTopBarView().getChildAt(main.getTopBarView().getTypeList().indexOf(type))).getChildAt(0);
    }

    /** The view of that id in the nearest ancestor of the view that holds one. */
    private static View near(View view, int id) {
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static View near(View view, Class<?> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The values of a column over the shown entity list's rows, ","-joined. */
    private String column(String name) {
        // adapter stays null while the container holds another fragment or the list has no view
        // yet, and column then returns "".
        ListAdapter adapter = !(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LnsListFragment)
                || list().getView() == null ? null
                : ((StickyListHeadersListView) list().getView().findViewById(R.id.listView_list)).getWrappedAdapter();
        StringBuilder values = new StringBuilder();
        // The loop stops at the first item that is not a Cursor, so only the leading cursor rows
        // are joined.
        for (int i = 0; adapter != null && i < adapter.getCount() && adapter.getItem(i) instanceof Cursor; i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            values.append(i == 0 ? "" : ",").append(row.getString(row.getColumnIndex(name)));
        }
        return values.toString();
    }

    /** Waits until the shown list has these entities in this order (null: any entities). */
    private void waitForOrder(String names) {
        long end = System.currentTimeMillis() + 10000;
        // With null, any non-empty column ends the wait; otherwise the joined names must equal the
        // argument exactly, order included.
        while (names == null ? column("NAME").isEmpty() : !names.equals(column("NAME"))) {
            AppStarter.idleUntil(end);
        }
    }

    private Intent lastStarted(Class<?> service) {
        Intent last = null;
        Intent next;
        // Drains every recorded service start, keeping the last one for the requested class;
        // starts of other classes are discarded.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            last = service.getName().equals(next.getComponent().getClassName()) ? next : last;
        }
        return last;
    }

    private void idle() {
        // Runs the looper for at least 600 ms of wall time; each idle call has a deadline ten
        // seconds past that.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            AppStarter.idleUntil(end + 10000);
        }
    }

    /** Taps the shown view (or list row) with that text, once it shows. */
    private void tap(String text) {
        click(waitFor(text));
    }

    /** Clicks the view's nearest clickable ancestor, or else the list row that holds it. */
    private static void click(View view) {
        // Walks up from the view: the first clickable view gets performClick; failing that, a row
        // whose parent is an AdapterView gets an item click with its position and id. If the walk
        // reaches the root, nothing happens.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.isClickable()) {
                child.performClick();
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private View waitFor(String text) {
        return waitFor(main.getWindow().getDecorView(), text);
    }

    private static View waitFor(View root, String text) {
        long end = System.currentTimeMillis() + 10000;
        View view;
        while ((view = find(root, text)) == null) {
            AppStarter.idleUntil(end);
        }
        return view;
    }

    private static View find(View view, String text) {
        // A hidden view is skipped together with its whole subtree; matches compare trimmed text
        // exactly, depth first, and the first one found wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
