/*
 * Routes text read from an NFC tag; only URI data can lead to an action. The first path segment of
 * the URI gives the event id, and the "gemodule" and "gedata" query parameters pick a module and
 * its data. When the application's current event is loaded, the data goes to a ModuleFactory
 * handler or, for module "confi", opens a vote in GEMainActivity. Otherwise SplashActivity is
 * started with the raw data and type so the tag can be handled after loading. dispatch stores the
 * data and type in fields that dispatchUri reads for that splash intent.
 */
package com.alsadex.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alsadex.Application;
import com.alsadex.data.EventSettings;
import com.alsadex.dispatch.handlers.ModuleFactory;
import com.alsadex.dispatch.handlers.ModuleHandler;
import com.alsadex.entities.VoteEntity;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.start.splash.SplashActivity;
import debug.log.Logger;

public class NfcDispatcher {

    private Context context;
    /**
     * Set by dispatch and forwarded to SplashActivity; null after a MECARD dispatch.
     */
    private String data;
    private NfcDataType type;

    public enum NfcDataType {
        TYPE_URI,
        TYPE_VCARD,
        TYPE_MECARD
    }

    public NfcDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when something was launched or handled. vCard data always yields false,
     * and MECARD or other types clear the stored data and yield false.
     */
    public boolean dispatch(String data, NfcDataType type) {
        boolean res = false;
        this.data = data;
        this.type = type;

        if (type == NfcDataType.TYPE_URI) {
            Uri uri = Uri.parse(data);

            if (uri != null) {
                try {
                    res = dispatchUri(uri);

                } catch (Exception e) {
                    // Catches failures such as a non-numeric or missing first path segment in
                    // dispatchUri, which then leave the result false.
                    Logger.e(e, "Error while dispatching NFC with uri %s", data);
                }
            }
        } else if (type == NfcDataType.TYPE_VCARD) {
            res = dispatchVCard(data);
        } else {
            this.data = null;
        }

        return res;
    }

    private boolean dispatchVCard(String data) {

        return false;
    }

    private boolean dispatchUri(Uri uri) {

        boolean res = false;

        String module = uri.getQueryParameter("gemodule");
        String slug = uri.getQueryParameter("gedata");
        // Example: a URI with path "/42?gemodule=x&gedata=y" yields eventId 42, module "x" and
        // slug "y".
        long eventId = Long.parseLong(uri.getPathSegments().get(0));

        // The loaded check uses the application's current event id, not the id read from the tag.
        if (EventSettings.getInstance().isEventLoaded(Application.getInstance().getEventId())) {
            ModuleHandler moduleHandler = ModuleFactory.createHandler(context, module, eventId);
            if (moduleHandler != null) {
                moduleHandler.setLaunchedFromOutside(true);
                moduleHandler.setFromNfc(true);
                // The handler is flagged as launched from outside and from NFC before it receives
                // the slug, and its result becomes the dispatch result.
                res = moduleHandler.handle(slug);
            }
            else if ("confi".equals(module)) {

                VoteEntity vote = null;
                try {
                    // A slug that VoteEntity rejects leaves vote null, so the tag is reported as
                    // not handled.
                    vote = new VoteEntity(slug);
                } catch (IllegalArgumentException e) {
                    // ignore
                }

                if (vote != null && "vote".equals(vote.getType())) {
                    // These flags reuse an existing GEMainActivity at the top of the task and
                    // clear activities above it, delivering the vote with action
                    // "key_action_vote".
                    Intent intent = new Intent(context, GEMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("key_action_vote");
                    intent.putExtra("key_vote", vote);
                    context.startActivity(intent);
                    res = true;
                }
            }
        } else {
            // Reports true because handling is deferred: the splash gets the tag's event id, the
            // raw data and type, and a "key_nfc" marker.
            Intent i = new Intent(context, SplashActivity.class);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.putExtra("key_event_id", eventId);
            i.putExtra("key_nfc_data", data);
            i.putExtra("key_nfc_type", type);
            i.putExtra("key_nfc", true);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
            res = true;
        }
        return res;
    }
}
