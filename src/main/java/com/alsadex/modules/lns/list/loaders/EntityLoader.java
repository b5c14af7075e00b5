/*
 * Builds and runs, off the main thread, the raw SQL for an entity list screen of one module and
 * returns the cursors in a fixed order that callers index by position. The constructor only stores
 * arguments; loadInBackground first reads whether entities can be starred and resolves the
 * category from its id, then runs the header, list and footer queries, which read that category
 * and the stored flags. The list query joins category type, favorite, highlight, current-time,
 * filter and search conditions with AND, with values bound as arguments, and every cursor is
 * counted before it is returned.
 */
package com.alsadex.modules.lns.list.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsModule;
import com.alsadex.models.LnsSettings;
import com.alsadex.models.LnsSort;
import com.alsadex.modules.lns.LnsFavoriteStore;
import com.alsadex.utils.DateUtils;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads three entity cursors of a module: [header, list, footer]. Header and footer are null when
 * the list has none. Columns: ID (column 0, the entity id), _id and the LNS_ENTITY columns that
 * LnsCursorReader reads.
 */
public class EntityLoader extends AsyncTaskLoader<ArrayList<Cursor>> {

    /** How many header or footer entities a limited load keeps. */
    public static final int HEADER_FOOTER_LIMIT = 3;

    /**
     * All three queries share these columns, so every cursor has the same shape; ROWID is exposed
     * as _id, the column name Android cursor adapters need.
     */
    private static final String COLUMNS = "e.ID AS ID, e.ROWID AS _id, e.NAME AS NAME, e.NAME_SUFFIX AS NAME_SUFFIX,"
            + " e.SUBTITLE AS SUBTITLE, e.SUBTITLE2 AS SUBTITLE2, e.ICON AS ICON, e.COLOR AS COLOR,"
            + " e.TITLE_COLOR AS TITLE_COLOR, e.SUBTITLE_COLOR AS SUBTITLE_COLOR, e.START_DATE AS START_DATE,"
            + " e.END_DATE AS END_DATE, e.HIGHLIGHTED AS HIGHLIGHTED, e.LIGHT_STATUS AS LIGHT_STATUS";

    private final String moduleId;
    private final String search;
    private final String categoryId;
    /**
     * Not final: loadInBackground fills it from categoryId when only the id was passed, and
     * queryList reads it afterwards.
     */
    private LnsCategory category;
    /**
     * Written on the background thread by loadInBackground, so it holds a real value only once a
     * load has run.
     */
    private boolean listenerEnabled;
    private final boolean onlyMyVisit;
    private final boolean onlyHighlight;
    private final LnsSort sort;
    private final boolean whatsNow;
    private final String filterCategoryIds;
    private final boolean hasHeader;
    private final boolean headerShowAll;
    private final boolean headerRandom;
    private final boolean hasFooter;
    private final boolean footerShowAll;
    private final boolean footerRandom;
    private final boolean limitList;
    private final LnsCategoryRepository repository;

    public EntityLoader(Context context, String moduleId, String moduleIdArg, String search, String categoryId,
                        LnsCategory category, boolean onlyMyVisit, boolean onlyHighlight, LnsSort sort, boolean whatsNow,
                        String filterCategoryIds, boolean hasHeader, boolean headerShowAll, boolean headerRandom,
                        boolean hasFooter, boolean footerShowAll, boolean footerRandom, boolean limitList,
                        LnsSettings settings) {
        super(context);
        // An empty moduleId falls back to moduleIdArg; the repository and every MODULE_ID bind
        // below use this resolved id.
        this.moduleId = TextUtils.isEmpty(moduleId) ? moduleIdArg : moduleId;
        this.repository = new LnsCategoryRepository(this.moduleId);
        this.categoryId = categoryId;
        this.category = category;
        this.search = search;
        this.onlyMyVisit = onlyMyVisit;
        this.onlyHighlight = onlyHighlight;
        this.sort = sort;
        this.whatsNow = whatsNow;
        this.filterCategoryIds = filterCategoryIds;
        this.hasHeader = hasHeader;
        this.headerShowAll = headerShowAll;
        this.headerRandom = headerRandom;
        this.hasFooter = hasFooter;
        this.footerShowAll = footerShowAll;
        this.footerRandom = footerRandom;
        this.limitList = limitList;
    }

    public String getSearchQuery() {
        return search;
    }

    /**
     * Whether the rows' stars are live: the module's entities can be starred.
     */
    public boolean isListenerEnabled() {
        return listenerEnabled;
    }

    @Override
    public ArrayList<Cursor> loadInBackground() {
        Database db = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getDatabase();
        listenerEnabled = repository.isSelectable(moduleId);
        // Without the category itself, its id is looked up.
        if (category == null && !TextUtils.isEmpty(categoryId)) {
            category = repository.findCategory(moduleId, categoryId);
        }
        ArrayList<Cursor> result = new ArrayList<>();
        // The list always sits at index 1; a header or footer that is off leaves a null at index 0
        // or 2 instead of shifting the list.
        result.add(hasHeader ? query(db, "e.IN_HEADER = 1", headerRandom, headerShowAll) : null);
        result.add(queryList(db));
        result.add(hasFooter ? query(db, "e.IN_FOOTER = 1", footerRandom, footerShowAll) : null);
        return result;
    }

    private Cursor query(Database db, String condition, boolean random, boolean showAll) {
        // Example: with limitList on and showAll off, a header query ends in ORDER BY e.POSITION
        // LIMIT 3, or ORDER BY RANDOM() LIMIT 3 when random, so each load can show a different
        // three; showAll lifts the limit.
        String sql = "SELECT " + COLUMNS + " FROM LNS_ENTITY e WHERE e.MODULE_ID = ? AND " + condition
                + " ORDER BY " + (random ? "RANDOM()" : "e.POSITION")
                + (limitList && !showAll ? " LIMIT " + HEADER_FOOTER_LIMIT : "");
        return fill(db.rawQuery(sql, new String[]{moduleId}));
    }

    private Cursor queryList(Database db) {
        StringBuilder where = new StringBuilder("e.MODULE_ID = ?");
        List<String> args = new ArrayList<>();
        args.add(moduleId);

        // No category means type "all", which adds no category condition; the types visit,
        // highlight and now turn on the same conditions as the onlyMyVisit, onlyHighlight and
        // whatsNow flags.
        String type = category == null ? "all" : category.getType();
        if (onlyMyVisit || "visit".equals(type)) {
            // Favorite ids are bound one per placeholder, so the IN list gets exactly as many ? as
            // the set has ids.
            Set<String> favorites = new LnsFavoriteStore(Application.getInstance().getEventId()).getFavorites();
            where.append(" AND e.ID IN (").append(placeholders(favorites.size())).append(")");
            args.addAll(favorites);
        }
        if (onlyHighlight || "highlight".equals(type)) {
            where.append(" AND e.HIGHLIGHTED = 1");
        }
        if (whatsNow || "now".equals(type)) {
            // Both bounds use the same millisecond timestamp, so an entity is kept when it started
            // at or before now and ends at or after it.
            String now = String.valueOf(System.currentTimeMillis());
            where.append(" AND e.START_DATE <= ? AND e.END_DATE >= ?");
            args.add(now);
            args.add(now);
        }
        if ("date".equals(type)) {
            where.append(" AND e.START_DATE IS NOT NULL");
        } else if ("day".equals(type)) {
            // The category's target holds a day's start in milliseconds; the range is half-open,
            // from that value up to the next day's start in the app's time zone, so an entity
            // starting exactly at the next day's start belongs to the next day.
            long day = Long.parseLong(category.getTarget());
            where.append(" AND e.START_DATE >= ? AND e.START_DATE < ?");
            args.add(String.valueOf(day));
            args.add(String.valueOf(DateUtils.nextDay(day, Application.getInstance().getTimeZone())));
        } else if ("fieldLeaf".equals(type)) {
            where.append(" AND EXISTS (SELECT 1 FROM A_LNS_ENTITY_CATEGORY l WHERE l.ID_ENTITY = e.ID AND l.ID_CATEGORY = ?)");
            // A fieldLeaf matches only entities linked to this exact category id, not to any
            // descendant.
            args.add(category.getId());
        } else if (category != null && !"all".equals(type) && !"visit".equals(type) && !"highlight".equals(type)
                && !"now".equals(type)) {
            // "field" and plain categories: the entities of the category and its descendants.
            where.append(" AND EXISTS (SELECT 1 FROM A_LNS_ENTITY_CATEGORY l WHERE l.ID_ENTITY = e.ID"
                    + " AND (l.ID_CATEGORY = ? OR l.ID_CATEGORY LIKE ?))");
            args.add(category.getId());
            // Descendant ids extend the parent's id after a dot, so for category 3 the pattern 3.%
            // matches 3.1 and 3.1.2 but not 31.
            args.add(category.getId() + ".%");
        }

        // Selected filters: within each root category the entity has one of its selected ids.
        for (List<String> ids : groupFilters().values()) {
            where.append(" AND EXISTS (SELECT 1 FROM A_LNS_ENTITY_CATEGORY f WHERE f.ID_ENTITY = e.ID AND f.ID_CATEGORY IN (")
                    .append(placeholders(ids.size())).append("))");
            // Groups are joined with AND and ids within a group with OR: filters 3.1;3.2;5.4 keep
            // entities linked to 3.1 or 3.2 that are also linked to 5.4.
            args.addAll(ids);
        }

        if (!TextUtils.isEmpty(search)) {
            // The trimmed search is wrapped in % on both sides and bound four times, once for each
            // of the four text columns in the clause.
            String like = "%" + search.trim() + "%";
            where.append(" AND (e.NAME LIKE ? OR e.NAME_SUFFIX LIKE ? OR e.SUBTITLE LIKE ? OR e.SUBTITLE2 LIKE ?)");
            for (int i = 0; i < 4; i++) {
                args.add(like);
            }
        }

        // Highlighted rows come first only when the module asks for it; the sort's own order then
        // applies inside the highlighted and the other rows.
        String sql = "SELECT " + COLUMNS + " FROM LNS_ENTITY e WHERE " + where + " ORDER BY "
                + (areHighlightsFirst() ? "e.HIGHLIGHTED DESC, " : "") + orderBy();
        return fill(db.rawQuery(sql, args.toArray(new String[args.size()])));
    }

    private String orderBy() {
        // A null sort or an unknown sort type falls through to the module's POSITION order.
        String sortType = sort == null ? null : sort.getType();
        if ("name".equals(sortType)) {
            return "e.NAME COLLATE NOCASE, e.NAME_SUFFIX COLLATE NOCASE";
        }
        if ("date".equals(sortType)) {
            // e.START_DATE IS NULL is 0 for dated rows and 1 for undated ones, so dated entities
            // come first, earliest start first, and undated ones last; the name breaks ties.
            return "e.START_DATE IS NULL, e.START_DATE, e.NAME COLLATE NOCASE";
        }
        return "e.POSITION, e.NAME COLLATE NOCASE";
    }

    private boolean areHighlightsFirst() {
        // The module is loaded on each list query only to read its highlights-first setting; an
        // unknown module id gives no highlight ordering.
        LnsModule module = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsModuleDao().load(moduleId);
        return module != null && module.areHighlightsFirst();
    }

    /**
     * The ";"-joined filter ids grouped by their root category ("3.1" and "3.2" under "3").
     */
    private Map<String, List<String>> groupFilters() {
        // A LinkedHashMap keeps roots in the order they first appear, so the same filter string
        // always produces the same SQL text.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(filterCategoryIds)) {
            // Empty pieces from doubled or trailing semicolons are skipped; the root is the id's
            // text before its first dot, or the whole id when it has none.
            for (String id : filterCategoryIds.split(";")) {
                if (!TextUtils.isEmpty(id)) {
                    int dot = id.indexOf('.');
                    String root = dot < 0 ? id : id.substring(0, dot);
                    if (!groups.containsKey(root)) {
                        groups.put(root, new ArrayList<String>());
                    }
                    groups.get(root).add(id);
                }
            }
        }
        return groups;
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Example: a count of 3 gives ?,?,? and a count of 0 gives an empty string.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Fills the cursor's window here, off the main thread.
     */
    private static Cursor fill(Cursor cursor) {
        cursor.getCount();
        return cursor;
    }
}
