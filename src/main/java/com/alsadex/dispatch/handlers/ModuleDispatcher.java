package com.alsadex.dispatch.handlers;

import android.content.Context;
import android.content.Intent;

import com.alsadex.modules.basic.GEMainActivity;

/** Opens a module of the event in GEMainActivity; the intent's keys are read there. */
public class ModuleDispatcher {

    public static final String ACTION_OPEN_MODULE = "key_action_open_module";
    public static final String KEY_MODULE_ID = "key_module_id";
    public static final String KEY_ENTITY_ID = "key_entity_id";
    public static final String KEY_CATEGORY_ID = "key_category_id";

    /**
     * Opens the module on its list (the target was already tried by its handler; flag unused).
     *
     * @return false when the event has no such module
     */
    public static boolean dispatch(Context context, long eventId, String module, String target, boolean flag) {
        if (ModuleFactory.createHandler(context, module, eventId) == null) {
            return false;
        }
        context.startActivity(openIntent(context, module));
        return true;
    }

    static Intent openIntent(Context context, String module) {
        Intent intent = new Intent(context, GEMainActivity.class);
        intent.setAction(ACTION_OPEN_MODULE);
        intent.putExtra(KEY_MODULE_ID, module);
        return intent;
    }
}
