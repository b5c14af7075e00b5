/*
 * Renders the LNS row adapters into a StickyListHeadersListView on a bare Activity. setUp inserts
 * module "m1" into the current event's DAO session, with three entities, three categories and the
 * links between them. Entity adapters get their cursor as element 1 of EntityLoader's result, and
 * category adapters get their list from CategoryLoader. show sets an adapter and lays the list out
 * at 480×4000 pixels so every row is created. Checks then read texts and ColorDrawable
 * backgrounds; for images that Picasso loads, they poll until a BitmapDrawable arrives and read
 * its centre pixel.
 */
package com.alsadex.modules.lns.list.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alsadex.AppStarter;
import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.libs.flipimageview.FlipImageView;
import com.alsadex.miptvshow.R;
import com.alsadex.models.*;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.modules.lns.list.loaders.*;
import com.alsadex.utils.DateFormatter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Row adapters on the loaders' results, in the sticky-headers list. */
@RunWith(RobolectricTestRunner.class)
public class LnsRowsTest {
    /**
     * END is one hour (3,600,000 ms) after START; both go through the UTC zone in TZ.
     */
    private static final long START = 1780000000000L, END = START + 3600000L;
    private static final TimeZone TZ = TimeZone.getTimeZone("UTC");
    private Activity activity;
    private StickyListHeadersListView list;
    private LnsModule module;
    private ListModuleConfig config;
    private LnsSort sort;
    private final List<String> starClicks = new ArrayList<>();
    /**
     * Records each star click as entity id, "@", position, for the favourite test to check.
     */
    private final LnsEntityCursorAdapter.OnItemStarListener listener = new LnsEntityCursorAdapter.OnItemStarListener() {
        @Override
        public void onItemStarClick(String entryId, FlipImageView view, int position) {
            starClicks.add(entryId + "@" + position);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new StickyListHeadersListView(activity, null);
        activity.setContentView(list);
        DaoSession s = Application.getInstance().getDaoSession(Application.getInstance().getEventId());
        // The module's design sets odd, even and highlight colours for list rows and an odd colour
        // for category rows, has one name sort, and knows one marker code, "vip".
        module = new LnsModule("m1", "Talks", "scheduler", 0, true, "{\"showCount\":true}",
                "{\"designList\":{\"bgOddCol\":\"#111111\",\"bgEvenCol\":\"#222222\",\"bgHighCol\":\"#333333\"},"
                        + "\"designCat\":{\"bgOddCol\":\"#444444\"}}",
                "[{\"id\":\"n\",\"type\":\"name\"}]", "[{\"code\":\"vip\",\"url\":\"colors:/%2300FF00\"}]");
        s.getLnsModuleDao().insert(module);
        // e1 is highlighted with light 1 and markers "vip;none", of which only "vip" is known; e2
        // has light 3; e3 has a suffix "ab" used by the search tests.
        s.getLnsEntityDao().insert(entity("e1", "Alpha", "Jr", true, 1, "vip;none", 0));
        s.getLnsEntityDao().insert(entity("e2", "Beta", null, false, 3, null, 1));
        s.getLnsEntityDao().insert(entity("e3", "Cabin", "ab", false, 0, null, 2));
        // Keynotes (1.1) sits under Talks (1); Members (2) is the only locked one and the only one
        // given a background image URL and the colour 0xFF0000FF.
        String[][] cats = {{"1", null, "Talks", null}, {"1.1", "1", "Keynotes", null}, {"2", null, "Members", "lock"}};
        for (int i = 0; i < 3; i++) {
            String[] c = cats[i];
            s.getLnsCategoryDao().insert(new LnsCategory(c[0], "m1", c[1], c[2], "field", c[3], null, null,
                    c[3] != null ? "colors:/%23FF00FF" : null, c[3] != null ? 0xFF0000FF : null, null, i));
        }
        // Pairs of entity id and category id: e1 and e2 go to Keynotes, e3 to Members.
        String[] links = {"e1", "1.1", "e2", "1.1", "e3", "2"};
        for (int i = 0; i < links.length; i += 2) {
            s.getALnsEntityCategoryDao().insert(new ALnsEntityCategory(null, links[i], links[i + 1]));
        }
        config = module.getListModuleConfig();
        sort = new LnsSort(new JSONObject("{\"id\":\"n\",\"type\":\"name\"}"));
    }

    private static LnsEntity entity(String id, String name, String suffix, boolean high, int light, String markers, int pos) {
        return new LnsEntity(id, "m1", name, suffix, "Sub " + name, null, null, null, "#FF0000", null, null,
                START, END, high, light, markers, null, false, false, pos);
    }

    private Cursor load(String search) {
        return new EntityLoader(activity, "m1", null, search, null, null, false, false, sort, false, null,
                false, false, false, false, false, false, false, module.getLnsSettings()).loadInBackground().get(1);
    }

    private List<LnsCategory> categories() {
        return new CategoryLoader(activity, "m1", null, null, null, false).loadInBackground();
    }

    private void show(ListAdapter adapter) {
        list.setAdapter(adapter);
        if (adapter instanceof LnsEntityCursorAdapter) {
            LnsEntityCursorAdapter a = (LnsEntityCursorAdapter) adapter;
            a.setSelectable(true);
            a.setShowTrafficLights(true);
            // The entity mode depends on the sort and zone, so it is set again for each entity
            // adapter shown.
            a.setEntityMode(EntityListModeFactory.create(sort, TZ, null, module, null));
        }
        // Without an exact measure and layout the list would create no child views to inspect.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Child 0 of the list's container (child 1: the header, when shown). */
    private View row(int position) {
        return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    private String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The middle pixel of what Picasso delivers into the view (background or image). */
    private static int pixel(View v, boolean background) {
        // Polls for up to 20 seconds, idling between tries, until the asynchronous load has set a
        // bitmap.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            Object d = background ? v.getBackground() : ((ImageView) v).getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            }
            AppStarter.idleUntil(deadline);
        }
    }

    @Test
    public void entityTemplatesRenderTheirRows() throws Exception {
        // The range the date views are expected to show, formatted with the same zone and mode.
        String range = new DateFormatter.Builder().timeZone(TZ).mode(2).context(activity).build()
                .formatRange(new Date(START), new Date(END));
        show(new EntityListAdapter(activity, load(null), config, listener, TZ, true, false));
        assertEquals("Alpha Jr", text(row(0), R.id.textview_entity_name));
        assertEquals(range, text(row(0), R.id.textview_entity_date));
        // Highlight, then stripes.
        assertEquals(0xFF333333, background(row(0)));
        assertEquals(0xFF222222, background(row(1)));
        // The colour indicator carries the entity colour "#FF0000"; the light icons differ between
        // light 1 and light 3.
        assertEquals(0xFFFF0000, pixel(row(0).findViewById(R.id.view_list_item_color_indicator), true));
        assertEquals(0xFF2EB84B, pixel(row(0).findViewById(R.id.imageView_item_lightStatus), false));
        assertEquals(0xFFD62D2D, pixel(row(1).findViewById(R.id.imageView_item_lightStatus), false));
        // Only the code the module knows.
        ViewGroup markers = row(0).findViewById(R.id.linear_layout_markers);
        assertEquals(1, markers.getChildCount());
        assertEquals(0xFF00FF00, pixel(markers.getChildAt(0), false));
        // Headers: the highlights section, then initials.
        assertEquals("Highlights", text(((ViewGroup) list.getChildAt(0)).getChildAt(1), 0));
        // Beta, the second row, opens a new header with its initial.
        assertEquals("B", text(((ViewGroup) list.getChildAt(1)).getChildAt(1), 0));

        show(new ScheduleListAdapter(activity, load(null), config, listener, TZ, module, sort, false));
        assertEquals(View.GONE, row(2).findViewById(R.id.imageview_chevron).getVisibility());

        show(new DefaultEntityAdapter(activity, load(null), config, listener, TZ, true, false));
        // With the sixth constructor argument true, the title is name, suffix and subtitle, then
        // the date range on a new line; with false the range is left out.
        assertEquals("Alpha Jr Sub Alpha\n" + range, text(row(0), R.id.textview_entity_title));
        show(new DefaultEntityAdapter(activity, load(null), config, listener, TZ, false, false));
        assertEquals("Alpha Jr Sub Alpha", text(row(0), R.id.textview_entity_title));
        show(new FeedEntityAdapter(activity, load(null), null, config, listener, TZ, true, false));
        assertEquals("Cabin ab Sub Cabin\n" + range, text(row(2), R.id.textview_entity_title));
        show(new SortedEntityAdapter(activity, load(null), config, listener, TZ, module, sort, false));
        assertEquals("Beta Sub Beta\n" + range, text(row(1), R.id.textview_entity_title));
    }

    @Test
    public void categoryTemplatesRenderTheirRows() throws Exception {
        LnsCategoryRepository repo = new LnsCategoryRepository("m1");
        LnsSettings settings = module.getLnsSettings();
        show(new LnsCategoryListAdapter(activity, categories(), config, repo, settings));
        assertEquals("Talks", text(row(0), R.id.textView_list_item_category_name));
        // Talks counts two entities, e1 and e2, both linked through its child Keynotes.
        assertEquals("2", text(row(0), R.id.textView_list_item_category_count));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.locked_category_icon).getVisibility());
        assertEquals(0xFF0000FF, pixel(row(1).findViewById(R.id.view_list_item_color_indicator), true));

        show(new LnsDesignCategoryAdapter(activity, categories(), config, repo, settings));
        assertEquals(0xFF444444, background(row(0)));
        assertEquals("1", text(row(1), R.id.textView_list_item_category_count));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imageview_chevron).getVisibility());

        show(new CategoryListAdapter(activity, categories(), config, repo, settings));
        assertEquals("1", text(row(0), R.id.textView_list_item_category_count));
        assertEquals(View.GONE, row(1).findViewById(R.id.textView_list_item_category_count).getVisibility());

        show(new CategoryTileAdapter(activity, categories(), config, repo, settings));
        assertEquals("Members", text(row(1), R.id.textView_list_item_category_name));

        CategoryCheckAdapter check = new CategoryCheckAdapter(activity, categories(), config, repo, settings);
        show(check);
        CheckBox box = (CheckBox) row(1).findViewById(R.id.checkbox_list_item_category);
        // Checking Members stores "2" in filtersCatIds; binding the same row view again must read
        // the box back as checked.
        box.performClick();
        assertTrue(Application.getInstance().getPreferences().getStringSet("filtersCatIds", null).contains("2"));
        check.getView(1, row(1), list);
        assertTrue(box.isChecked());
    }

    @Test
    public void aReusedRowShowsItsNewRowOnly() {
        // Row 0 (highlighted, the "vip" marker) drawn again as row 1 (even stripe, no marker known).
        for (LnsEntityCursorAdapter adapter : new LnsEntityCursorAdapter[]{
                new EntityListAdapter(activity, load(null), config, listener, TZ, true, false),
                new ScheduleListAdapter(activity, load(null), config, listener, TZ, module, sort, false)}) {
            show(adapter);
            // Row 0's view is rebound as position 1, so it must lose the highlight colour and its
            // marker.
            adapter.getView(1, row(0), list);
            assertEquals(0xFF222222, background(row(0)));
            assertEquals(0, ((ViewGroup) row(0).findViewById(R.id.linear_layout_markers)).getChildCount());
        }
        // Members (locked, with a background image) drawn again as Talks, and the other way.
        LnsCategoryRepository repo = new LnsCategoryRepository("m1");
        LnsCategoryListAdapter plain = new LnsCategoryListAdapter(activity, categories(), config, repo, module.getLnsSettings());
        show(plain);
        // The locked Members view rebound as Talks must hide the lock icon.
        plain.getView(0, row(1), list);
        assertEquals(View.GONE, row(1).findViewById(R.id.locked_category_icon).getVisibility());
        LnsDesignCategoryAdapter design = new LnsDesignCategoryAdapter(activity, categories(), config, repo, module.getLnsSettings());
        show(design);
        // Members' background image is loaded from its URL before the rows are swapped.
        assertEquals(0xFFFF00FF, pixel(row(1), true));
        // Rebinding the views in swapped order must reset what the other row set: lock icon, odd
        // design colour for Talks, and the ge_list_even_color resource for Members.
        design.getView(0, row(1), list);
        design.getView(1, row(0), list);
        assertEquals(View.GONE, row(1).findViewById(R.id.locked_category_icon).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.locked_category_icon).getVisibility());
        assertEquals(0xFF444444, background(row(1)));
        assertEquals(activity.getColor(R.color.ge_list_even_color), background(row(0)));
    }

    @Test
    public void searchHighlightCoversTheFirstMatch() {
        // "ab" and "AB" both give a span over characters 1 to 3, the "ab" inside "Cabin", and not
        // the later suffix; the match ignores case and covers only the first occurrence.
        assertHighlight(new EntityListAdapter(activity, null, config, listener, TZ, true, false), "ab",
                R.id.textview_entity_name);
        assertHighlight(new DefaultEntityAdapter(activity, null, config, listener, TZ, true, false), "AB",
                R.id.textview_entity_title);
    }

    private void assertHighlight(LnsEntityCursorAdapter adapter, String query, int id) {
        // updateCursor hands over the filtered cursor together with the query to highlight.
        adapter.updateCursor(load("ab"), query);
        show(adapter);
        Spanned text = (Spanned) ((TextView) row(0).findViewById(id)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }

    @Test
    public void starClickStoresTheFavouriteUnderTheEventAndTheRowReadsItBack() {
        DefaultEntityAdapter adapter = new DefaultEntityAdapter(activity, load(null), config, listener, TZ, true, false);
        show(adapter);
        FlipImageView star = (FlipImageView) row(1).findViewById(R.id.checkBox_star);
        assertFalse(star.isChecked());
        star.performClick();
        // The star is stored in LnsFavoriteStore under the current event, and the listener
        // receives "e2@1".
        assertTrue(new LnsFavoriteStore(Application.getInstance().getEventId()).isFavorite("e2"));
        assertEquals("e2@1", starClicks.get(0));
        // Rebinding row 1 from the adapter's cursor must read the stored favourite back into the
        // same star view.
        adapter.bindView(row(1), activity, adapter.getCursorAt(1));
        assertTrue(star.isChecked());
    }
}
