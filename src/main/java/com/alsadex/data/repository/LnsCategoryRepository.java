package com.alsadex.data.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;
import com.alsadex.utils.BooleanUtils;

import java.util.List;

/**
 * Categories and entities of one LNS module, read from the current event's database. Category ids
 * are dotted: "3.1" is a child of "3".
 */
public class LnsCategoryRepository {

    private final String moduleId;

    public LnsCategoryRepository(String moduleId) {
        this.moduleId = moduleId;
    }

    private static DaoSession session() {
        return Application.getInstance().getDaoSession(Application.getInstance().getEventId());
    }

    /**
     * The module id: the sort preference is kept under it.
     */
    public String getModuleKey() {
        return moduleId;
    }

    /**
     * The module's category of that id; its default sort comes from its default sort id.
     */
    public LnsCategory findCategory(String moduleId, String categoryId) {
        return first(session().getLnsCategoryDao()
                .queryRaw("WHERE T.MODULE_ID = ? AND T.ID = ?", moduleId, categoryId));
    }

    /**
     * The module's "day" category whose target is the given day-start timestamp.
     */
    public LnsCategory findCategoryByDay(String timestamp) {
        return first(session().getLnsCategoryDao()
                .queryRaw("WHERE T.MODULE_ID = ? AND T.TYPE = 'day' AND T.TARGET = ?", moduleId, timestamp));
    }

    public LnsEntity findEntity(String entityId) {
        return session().getLnsEntityDao().load(entityId);
    }

    public List<LnsCategory> getRootCategories() {
        return session().getLnsCategoryDao()
                .queryRaw("WHERE T.MODULE_ID = ? AND T.PARENT_ID IS NULL ORDER BY T.POSITION", moduleId);
    }

    public List<LnsCategory> getChildCategories(String categoryId, LnsCategory category) {
        return session().getLnsCategoryDao()
                .queryRaw("WHERE T.MODULE_ID = ? AND T.PARENT_ID = ? ORDER BY T.POSITION", moduleId, categoryId);
    }

    /**
     * The children of the category, or all its descendants when recursive.
     */
    public List<LnsCategory> getSubcategories(String categoryId, LnsCategory category, boolean recursive) {
        if (!recursive) {
            return getChildCategories(categoryId, category);
        }
        return session().getLnsCategoryDao()
                .queryRaw("WHERE T.MODULE_ID = ? AND T.ID LIKE ? ORDER BY T.ID", moduleId, categoryId + ".%");
    }

    /**
     * The number of the module's entities linked to the category or to one of its descendants.
     */
    public int countEntities(String categoryId) {
        Cursor c = session().getDatabase().rawQuery("SELECT COUNT(DISTINCT e.ID) FROM LNS_ENTITY e"
                + " JOIN A_LNS_ENTITY_CATEGORY l ON l.ID_ENTITY = e.ID"
                + " WHERE e.MODULE_ID = ? AND (l.ID_CATEGORY = ? OR l.ID_CATEGORY LIKE ?)",
                new String[]{moduleId, categoryId, categoryId + ".%"});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * A tree suits the categories when one of them has children.
     */
    public boolean isTreeEligible(List<LnsCategory> categories) {
        if (categories != null) {
            for (LnsCategory category : categories) {
                if (category != null && !getChildCategories(category.getId(), category).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the module's entities can be starred: all but social-feed posts.
     */
    public boolean isSelectable(String moduleId) {
        LnsModule module = session().getLnsModuleDao().load(moduleId);
        return module != null && !"social-feed".equals(module.getType());
    }

    public boolean isTrafficLightsEnabled() {
        LnsModule module = session().getLnsModuleDao().load(moduleId);
        return module != null && module.getLnsSettings() != null
                && BooleanUtils.isTrue(module.getLnsSettings().getLightStatus());
    }

    /**
     * An entity with a link opens it outside the app instead of its details.
     */
    public boolean isExternalEntity(LnsEntity entity) {
        return entity != null && !TextUtils.isEmpty(entity.getUrl());
    }

    public void openExternal(Context context, LnsEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getUrl()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The id of the current event's profile module, null when it has none.
     */
    public static String getProfileId() {
        Cursor c = session().getDatabase().rawQuery("SELECT ID FROM LNS_MODULE WHERE TYPE = ? ORDER BY POSITION LIMIT 1",
                new String[]{"profile"});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
