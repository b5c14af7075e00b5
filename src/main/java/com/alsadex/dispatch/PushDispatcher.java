/*
 * Opens the screen for a push notification of one event. A ModuleFactory handler gets the target
 * first, then ModuleDispatcher.dispatch as a fallback. If neither handles it, or the notification
 * has no module, GEMainActivity opens with the push dispatch action; otherwise
 * Application.onPushHandled is called.
 */
package com.alsadex.dispatch;

import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.dispatch.handlers.ModuleDispatcher;
import com.alsadex.dispatch.handlers.ModuleFactory;
import com.alsadex.dispatch.handlers.ModuleHandler;
import com.alsadex.models.PushNotification;
import com.alsadex.modules.basic.GEMainActivity;

public class PushDispatcher {

    private Context context;
    private long eventId;

    public PushDispatcher(Context context, long eventId) {
        this.context = context;
        this.eventId = eventId;
    }

    /**
     * Returns true only when a module handler or ModuleDispatcher accepted the target.
     */
    public boolean dispatch(PushNotification pushNotification) {

        boolean res = false;

        if (pushNotification.getModule() != null) {
            ModuleHandler moduleHandler = ModuleFactory.createHandler(context, pushNotification.getModule(), eventId);
            if (moduleHandler != null) {
                moduleHandler.setLaunchedFromOutside(true);
                res = moduleHandler.handle(pushNotification.getTarget());
            }
            if (!res) {
                // Reached when no handler exists for the module or the handler returned false.
                res = ModuleDispatcher.dispatch(context, eventId, pushNotification.getModule(), pushNotification.getTarget(), false);
            }
        }

        if (res == false) {
            Intent i = new Intent(context, GEMainActivity.class);
            i.setAction("key_dispatch_module");
            i.putExtra("key_dispatch_module", "key_dispatch_push");
            // The fallback passes the application's current event id, not the eventId given to
            // this dispatcher.
            i.putExtra("key_event_id", Application.getInstance().getEventId());
            context.startActivity(i);
        } else {
            Application.onPushHandled();
        }

        return res;

    }

}
