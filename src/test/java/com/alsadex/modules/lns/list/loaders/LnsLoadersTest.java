/*
 * Checks the list loaders of module "m" against the fixed event 7. EntityLoader yields three
 * cursors: index 0 is the header, 1 is the list and 2 is the footer. The test also covers
 * CategoryLoader, which yields categories with entity counts, the header modes made by
 * EntityListModeFactory, and DateFormatter. Before each test the default time zone is set to UTC
 * and the event is loaded, and after it the zone is put back. Most list checks go through list(),
 * which resolves a category id, builds a loader with loader() and reads the entry ids of cursor 1
 * with ids().
 */
package com.alsadex.modules.lns.list.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alsadex.Application;
import com.alsadex.data.EventSettings;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.modules.lns.list.LnsCursorReader;
import com.alsadex.modules.lns.list.adapter.EntityListModeFactory;
import com.alsadex.modules.lns.list.adapter.mode.EntityListMode;
import com.alsadex.modules.lns.list.adapter.mode.VisitListMode;
import com.alsadex.utils.DateFormatter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The loaders over a small event (src/test/resources/lns/events/7.json; day 6.1 is 2030-03-02 UTC). */
@RunWith(RobolectricTestRunner.class)
public class LnsLoadersTest {

    /**
     * Start of the UTC day of entity a, in milliseconds: a's 10:00 entry gets this header id
     * below. The next day starts at DAY + 86400000.
     */
    private static final long DAY = 1898640000000L;
    /**
     * Read when JUnit builds the test instance, before loadEvent changes the default, so
     * restoreZone can put the original zone back.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private LnsCategoryRepository repository;

    @Before
    public void loadEvent() {
        // The expected milliseconds and times below assume UTC, so code that reads the default
        // zone has to agree with them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // getResource gives the URL of the lns folder on the test classpath, so the event is
        // served from the test resource files.
        Application.getInstance().setBackendUrl(getClass().getResource("/lns/").toString());
        Application.getInstance().setEventId(7);
        // A false result fails the test here, before any loader runs.
        assertTrue(EventSettings.getInstance().loadEvent(7));
        // Used to look up categories by module id and category id, and handed to the list modes.
        repository = new LnsCategoryRepository("m");
    }

    @After
    public void restoreZone() {
        // Without this, UTC would stay the default zone for tests that run later in the same JVM.
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void listScopeFollowsTheCategoryType() {
        // Unfiltered order of the whole module. Every narrower scope below keeps this relative
        // order: category 2 drops only d, and 6 drops only c.
        assertEquals(Arrays.asList("b", "d", "c", "a"), list(null, null, false, null, null));
        assertEquals(Arrays.asList("b", "c", "a"), list(null, "2", false, null, null));
        assertEquals(Arrays.asList("c", "a"), list(null, "2.1", false, null, null));
        assertEquals(Arrays.asList("b"), list(null, "5", false, null, null));
        assertEquals(Arrays.asList("b", "d", "a"), list(null, "6", false, null, null));
        // Of the b, d and a that 6 shows, 6.1 keeps only a.
        assertEquals(Arrays.asList("a"), list(null, "6.1", false, null, null));
        assertEquals(Arrays.asList("d"), list(null, "7", false, null, null));
        // Only the category id: the loader finds the category.
        EntityLoader byId = new EntityLoader(Application.getInstance(), "m", null, null, "3.2", null, false, false,
                null, false, null, false, false, false, false, false, false, false, null);
        // Index 1 is the entity cursor, as in list().
        assertEquals(Arrays.asList("d", "c"), ids(byId.loadInBackground().get(1)));
    }

    @Test
    public void searchAndFiltersNarrowTheList() {
        assertEquals(Arrays.asList("c"), list("film", null, false, null, null));
        assertEquals(Arrays.asList("a"), list("ALP", null, false, null, null));
        // Filters of one root widen, filters of two roots narrow.
        assertEquals(Arrays.asList("b", "d", "c", "a"), list(null, null, false, null, "3.1;3.2;"));
        // 2.1 alone gives c and a (see the scope test). Adding 3.1 from another root keeps only a,
        // so 3.1 holds a but not c.
        assertEquals(Arrays.asList("a"), list(null, null, false, null, "2.1;3.1"));
        // Search, category and filter combine, and only c passes all three.
        assertEquals(Arrays.asList("c"), list("gam", "2", false, null, "3.2"));
    }

    @Test
    public void favouritesOnlyListsTheEventsFavourites() {
        // Event 7 has no stored favourites when this starts, so the favourites-only list is empty.
        assertEquals(0, list(null, null, true, null, null).size());
        LnsFavoriteStore store = new LnsFavoriteStore(7);
        store.setFavorite("a", true);
        store.setFavorite("d", true);
        // Clearing a removes it again, leaving d and c as the event's favourites.
        store.setFavorite("a", false);
        store.setFavorite("c", true);
        // Favourites are kept per event id: the store of event 8 does not see c.
        assertFalse(new LnsFavoriteStore(8).isFavorite("c"));
        assertEquals(Arrays.asList("d", "c"), list(null, null, true, null, null));
        // Category 4 lists the same favourites without the onlyVisit flag.
        assertEquals(Arrays.asList("d", "c"), list(null, "4", false, null, null));

        Cursor all = loader(null, null, false, null, null, false, false).loadInBackground().get(1);
        List<Boolean> starred = new ArrayList<>();
        while (all.moveToNext()) {
            starred.add(LnsCursorReader.isStarred(all));
        }
        // One flag per row, in the unfiltered order b, d, c, a. Only d and c are starred.
        assertEquals(Arrays.asList(false, true, true, false), starred);
    }

    @Test
    public void sortOrdersTheListWithHighlightsFirstWhenTheModuleSays() throws Exception {
        // b leads both sorts. In the date sort d comes before a by date, and c, which has no date,
        // is last. b's date is after a's, so its first place does not come from the date, which
        // fits highlights first.
        assertEquals(Arrays.asList("b", "a", "d", "c"), list(null, null, false, sort("name"), null));
        assertEquals(Arrays.asList("b", "d", "a", "c"), list(null, null, false, sort("date"), null));
        // Same name sort on module o, whose list holds y and z.
        EntityLoader other = new EntityLoader(Application.getInstance(), "o", null, null, null, null, false, false,
                sort("name"), false, null, false, false, false, false, false, false, false, null);
        assertEquals(Arrays.asList("y", "z"), ids(other.loadInBackground().get(1)));
    }

    @Test
    public void headerAndFooterAreCutUnlessShowAllOrUnlimited() {
        ArrayList<Cursor> limited = loader(null, null, false, null, null, false, true).loadInBackground();
        // With limit on and showAll off, the header cursor is cut to three rows (d, b, c) and the
        // footer at index 2 to two.
        assertEquals(Arrays.asList("d", "b", "c"), ids(limited.get(0)));
        assertEquals(Arrays.asList("d", "c"), ids(limited.get(2)));
        // Setting showAll, which fills two arguments of loader(), or clearing limit gives the
        // header all four rows.
        assertEquals(4, loader(null, null, false, null, null, true, true).loadInBackground().get(0).getCount());
        assertEquals(4, loader(null, null, false, null, null, false, false).loadInBackground().get(0).getCount());
        // Same limit flag as loader(), but the twelfth and fifteenth arguments are false here
        // (loader() sets them). No header cursor is made, and index 0 holds null.
        EntityLoader none = new EntityLoader(Application.getInstance(), "m", null, null, null, null, false, false,
                null, false, null, false, false, false, false, false, false, true, null);
        assertNull(none.loadInBackground().get(0));
    }

    @Test
    public void categoryLoaderCountsEntitiesAndDropsEmptyFieldValues() {
        List<LnsCategory> roots = new CategoryLoader(Application.getInstance(), "m", null, null, null, false).loadInBackground();
        assertEquals("2", roots.get(1).getId());
        // Category 2 counts 3, the same b, c and a that its list shows.
        assertEquals(3, roots.get(1).getCount());
        assertEquals(4, roots.get(2).getCount());
        LnsCategory halls = repository.findCategory("m", "2");
        // Passing a parent category yields its subcategories, and category 2 has three.
        assertEquals(3, new CategoryLoader(Application.getInstance(), "m", null, null, halls, false).loadInBackground().size());
        // The module id moves to the third argument, "2" goes in the fourth and the last flag is
        // set. This gives field values: two remain, and the first is counted for two entities.
        List<LnsCategory> values = new CategoryLoader(Application.getInstance(), null, "m", "2", null, true).loadInBackground();
        assertEquals(2, values.size());
        assertEquals(2, values.get(0).getCount());
    }

    @Test
    public void modeGivesDayOrInitialHeaders() throws Exception {
        Cursor c = loader(null, null, false, sort("date"), null, false, false).loadInBackground().get(1);
        // The date sort gives a mode whose header id is the start of the UTC day of each row's
        // date.
        EntityListMode byDay = EntityListModeFactory.create(sort("date"), TimeZone.getTimeZone("UTC"), repository, null, null);
        List<Long> dayIds = new ArrayList<>();
        while (c.moveToNext()) {
            dayIds.add(byDay.getHeaderId(c));
        }
        // b (Mar 3), d (2000), a (Mar 2 10:00), c (no date)
        assertEquals(Arrays.asList(DAY + 86400000L, 946684800000L, DAY, EntityListMode.NO_HEADER), dayIds);
        // The while loop left the cursor past the end, so it is moved back to c, the undated row,
        // whose header text is null.
        c.moveToPosition(3);
        assertNull(byDay.getHeaderText(c));

        // Name sort with category 4, the favourites list above, gives a VisitListMode.
        EntityListMode byName = EntityListModeFactory.create(sort("name"), TimeZone.getTimeZone("UTC"), repository, null,
                repository.findCategory("m", "4"));
        assertTrue(byName instanceof VisitListMode);
        // The first row in date order is b.
        c.moveToFirst();
        // Name headers use the char code of the first letter as id, and the letter as text.
        assertEquals((long) 'B', byName.getHeaderId(c));
        assertEquals("B", byName.getHeaderText(c));
        // With no sort, the mode gives NO_HEADER for row b.
        assertEquals(EntityListMode.NO_HEADER, EntityListModeFactory.create(null, null, repository, null, null).getHeaderId(c));
    }

    @Test
    public void dateFormatterGivesADayOrARange() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // The mode number picks the output: with 1 only the day is written, with 2 the day and the
        // times, as the checks below show.
        DateFormatter day = new DateFormatter.Builder().timeZone(utc).mode(1).build();
        DateFormatter range = new DateFormatter.Builder().timeZone(utc).mode(2).build();
        // 36000000 ms is 10 hours, so start is 10:00 on DAY. The ends are 11:00 (39600000) and
        // 09:00 on the next day (86400000 + 32400000).
        Date start = new Date(DAY + 36000000L);
        String dayText = day.formatRange(start, new Date(DAY + 39600000L));
        assertFalse(dayText.contains("10:00"));
        // An end on the same day adds only its time after a dash.
        assertEquals(dayText + " 10:00 - 11:00", range.formatRange(start, new Date(DAY + 39600000L)));
        // An end on another day repeats that day, formatted as mode 1 would, before its time.
        assertEquals(dayText + " 10:00 - " + day.formatRange(new Date(DAY + 86400000L), null) + " 09:00",
                range.formatRange(start, new Date(DAY + 86400000L + 32400000L)));
        // With no end only the start is shown. With no start the result is null.
        assertEquals(dayText + " 10:00", range.formatRange(start, null));
        assertNull(range.formatRange(null, start));
    }

    private List<String> list(String search, String categoryId, boolean onlyVisit, LnsSort sort, String filters) {
        // A null id leaves the category null, which lists the whole module.
        LnsCategory category = categoryId == null ? null : repository.findCategory("m", categoryId);
        return ids(loader(search, category, onlyVisit, sort, filters, false, false).loadInBackground().get(1));
    }

    private static EntityLoader loader(String search, LnsCategory category, boolean onlyVisit, LnsSort sort, String filters,
                                       boolean showAll, boolean limit) {
        // showAll fills two arguments, and limit decides whether the header and footer are cut.
        return new EntityLoader(Application.getInstance(), "m", "m", search, null, category, onlyVisit, false, sort, false,
                filters, true, showAll, false, true, showAll, false, limit, null);
    }

    private static LnsSort sort(String type) throws Exception {
        // id and type are both set to the given word, for example "date".
        return new LnsSort(new JSONObject().put("id", type).put("type", type));
    }

    private static List<String> ids(Cursor c) {
        List<String> ids = new ArrayList<>();
        // Moving to -1 first reads the cursor from its first row, wherever it was left.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            ids.add(LnsCursorReader.getEntryId(c));
        }
        return ids;
    }
}
