package com.alsadex.dispatch.handlers;

import android.content.Context;

import com.alsadex.Application;
import com.alsadex.models.LnsModule;

public class ModuleFactory {

    /** A handler for the event's module with this id; null when the event has no such module. */
    public static ModuleHandler createHandler(Context context, String module, long eventId) {
        LnsModule lnsModule = module == null ? null
                : Application.getInstance().getDaoSession(eventId).getLnsModuleDao().load(module);
        return lnsModule == null ? null : new ModuleHandler(context, lnsModule, eventId);
    }
}
