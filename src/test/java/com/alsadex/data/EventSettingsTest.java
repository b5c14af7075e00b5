/*
 * Loads the sample event from the stub backend through EventSettings and checks what lands in its
 * database. It checks modules by position, categories with their parents, children and default
 * sort, entities with their markers and category links, and marker URLs. It also checks that an
 * event with no file stays unloaded and returns an empty config.
 */
package com.alsadex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.dao.LnsModuleDao;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSettingsTest {

    @Test
    public void loadingTheSampleEventFillsItsDatabase() throws Exception {
        EventSettings settings = EventSettings.getInstance();
        // Nothing is loaded before the first call.
        assertFalse(settings.isEventLoaded(1));
        // Loaded twice: the second load replaces the rows of the first.
        assertTrue(settings.loadEvent(1));
        assertTrue(settings.loadEvent(1));
        assertTrue(settings.isEventLoaded(1));
        // The event config is stored as a JSON string, and its topBar array has five entries.
        assertEquals(5, new JSONObject(settings.getEventConfig(1)).getJSONArray("topBar").length());

        DaoSession session = Application.getInstance().getDaoSession(1);
        // Modules are read in position order, so the indexes below follow the backend's order.
        List<LnsModule> modules = session.getLnsModuleDao().queryBuilder()
                .orderAsc(LnsModuleDao.Properties.Position).list();
        assertEquals(3, modules.size());
        assertEquals("scheduler", modules.get(1).getType());
        LnsModule lns = modules.get(0);
        assertEquals(8, lns.getLnsCategoryList().size());
        assertEquals("date", lns.getLnsSortList().get(1).getType());
        assertTrue(lns.getLnsSettings().getLightStatus());
        // The template number is stored as the string "0".
        assertEquals("0", lns.getListModuleConfig().getTemplateSetting().getTpl());

        // Category ids encode their nesting: "2.1" belongs to "2", which is a top-level category
        // with two children.
        LnsCategory hallA = session.getLnsCategoryDao().load("2.1");
        assertEquals("2", hallA.getCategoryParent().getId());
        assertNull(hallA.getCategoryParent().getCategoryParent());
        assertEquals(2, hallA.getCategoryParent().getCategoriesChildren().size());
        assertEquals("name", hallA.getCategoryParent().getDefaultSort().getId());

        LnsEntity entity = session.getLnsEntityDao().queryBuilder()
                .where(LnsEntityDao.Properties.Id.eq("ex3")).unique();
        assertEquals("exhibitors", entity.getLnsModule().getId());
        assertEquals(Arrays.asList("new", "vip"), entity.getMarkers());
        assertEquals(3, entity.getALnsEntityCategoryList().size());
        assertEquals("3.2", entity.getALnsEntityCategoryList().get(1).getIdCategory());
        // Marker URLs end up as paths under the stub backend directory.
        assertTrue(lns.getLnsMarkerList().get(0).getUrl().endsWith("stubs/backend/markers/new.png"));
    }

    @Test
    public void aMissingEventFileLeavesTheEventNotLoaded() {
        // With no file for event 404, the load returns false and the event's config reads as "{}".
        assertFalse(EventSettings.getInstance().loadEvent(404));
        assertFalse(EventSettings.getInstance().isEventLoaded(404));
        assertEquals("{}", EventSettings.getInstance().getEventConfig(404));
    }
}
