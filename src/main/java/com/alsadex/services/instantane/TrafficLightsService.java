/*
 * Background worker that reads one module's traffic-light JSON from the backend and writes each
 * listed status onto the matching stored entity, then notifies listeners through the EventBus. Ids
 * that are unknown or belong to another module are skipped. Nothing is posted when there is no
 * backend text or the JSON cannot be read, and entities updated before a bad value keep their new
 * status.
 */
package com.alsadex.services.instantane;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.common.events.ContentEvents;
import com.alsadex.dao.LnsEntityDao;
import com.alsadex.data.EventSettings;
import com.alsadex.models.LnsEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import de.greenrobot.event.EventBus;
import debug.log.Logger;

/**
 * Fetches a module's traffic lights (backend "lights/<moduleId>.json": entity id to status, 0 none,
 * 1 green, 2 orange, 3 red), stores each entity's status and posts ContentChangedEvent.
 */
public class TrafficLightsService extends IntentService {

    private static final String EXTRA_MODULE_ID = "module_id";

    public TrafficLightsService() {
        super("TrafficLightsService");
    }

    public static void start(Context context, String moduleId, String listKey) {
        Intent intent = new Intent(context, TrafficLightsService.class);
        intent.putExtra(EXTRA_MODULE_ID, moduleId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String moduleId = intent.getStringExtra(EXTRA_MODULE_ID);
        String text = EventSettings.getInstance().readBackend("lights/" + moduleId + ".json");
        if (text == null) {
            return;
        }
        try {
            JSONObject lights = new JSONObject(text);
            LnsEntityDao dao = Application.getInstance().getDaoSession(Application.getInstance().getEventId()).getLnsEntityDao();
            Iterator<String> ids = lights.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                LnsEntity entity = dao.load(id);
                // The module check keeps one module's file from changing another module's entities
                // when an id belongs elsewhere.
                if (entity != null && moduleId.equals(entity.getModuleId())) {
                    // getInt throws JSONException for a value that is not a number, which ends the
                    // loop at that id and skips the change event.
                    entity.setLightStatus(lights.getInt(id));
                    dao.update(entity);
                }
            }
        } catch (JSONException e) {
            Logger.e(e, "Bad traffic lights of module %s", moduleId);
            return;
        }
        EventBus.getDefault().post(new ContentEvents.ContentChangedEvent());
    }
}
