/*
 * On each push broadcast it builds a PushNotification from three string extras, posts a system
 * notification showing the push text under the app name, then passes the push to PushDispatcher
 * for the event that is current at that moment. The notification is posted before dispatch, so it
 * shows even when dispatch opens nothing. Dispatch gets a wrapped context, so every activity it
 * starts runs in a new task.
 */
package com.alsadex.dispatch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alsadex.Application;
import com.alsadex.miptvshow.R;
import com.alsadex.models.PushNotification;

/**
 * Takes the push broadcast (action ACTION_PUSH, extras "module", "target", "text") into a
 * PushNotification, shows its notification and hands it to PushDispatcher.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Senders must use exactly this action string for the broadcast to match.
     */
    public static final String ACTION_PUSH = "com.alsadex.miptvshow.PUSH";
    private static final String CHANNEL = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotification push = new PushNotification(intent.getStringExtra("module"),
                intent.getStringExtra("target"), intent.getStringExtra("text"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and there a notification needs one.
        // Creating the channel again with the same id on every push does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Every push uses the same notification id, so a new push replaces the one already shown
        // instead of adding another.
        manager.notify(Application.PUSH_NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(push.getText())
                .build());

        // A receiver is no activity: the screens it opens need a task of their own.
        Context starter = new ContextWrapper(context) {
            @Override
            public void startActivity(Intent activityIntent) {
                // The flag is added to every intent started through this wrapper, including ones
                // PushDispatcher builds further down.
                super.startActivity(activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        new PushDispatcher(starter, Application.getInstance().getEventId()).dispatch(push);
    }
}
