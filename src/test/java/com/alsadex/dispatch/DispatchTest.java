/*
 * Drives the app's launch paths under Robolectric and checks where each one lands. NFC NDEF
 * intents are fed to SplashActivity, and push broadcasts are sent to PushReceiver. tag wraps a
 * single record in an ACTION_NDEF_DISCOVERED intent. afterSplash runs the splash and returns the
 * activity intent it started. push broadcasts the extras and drains the main looper so the
 * receiver has run before the started intent is read. Most tests call loadEvent first so event 1
 * is loaded from the stub backend. assertOpensEntity builds GEMainActivity from the resulting
 * intent and looks for the fragment tagged "lnsEntity#" plus the entity id.
 */
package com.alsadex.dispatch;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;

import com.alsadex.AppStarter;
import com.alsadex.Application;
import com.alsadex.data.EventSettings;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.start.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    /**
     * Tests append an entity id so it becomes the gedata value; the bad-URI case swaps the "1"
     * path segment for "event".
     */
    private static final String TAG = "https://alsadex.com/1?gemodule=exhibitors&gedata=";

    @Test
    public void uriTagForAnEntityOpensIt() {
        loadEvent();
        assertOpensEntity(afterSplash(tag(NdefRecord.createUri(TAG + "ex1"))), "ex1");
    }

    @Test
    public void tagBeforeTheEventIsLoadedGoesThroughTheSplash() {
        // Only the backend is stubbed and no event is loaded, so the splash is expected to start
        // itself again, flagged with key_nfc, instead of GEMainActivity.
        AppStarter.useStubBackend();
        Intent again = afterSplash(tag(NdefRecord.createUri(TAG + "ex2")));
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("key_nfc", false));

        // Running that relaunch intent through the splash a second time, now with the event
        // available, ends on the entity.
        assertOpensEntity(afterSplash(again), "ex2");
    }

    @Test
    public void confiVoteTagOpensTheVoteAndRecordsTheAnswer() {
        loadEvent();
        // gedata is percent-encoded and split on ";": the word vote, the vote id v7, the question,
        // then the answers "Hall A" and "Hall B".
        Intent vote = afterSplash(tag(NdefRecord.createUri(
                "https://alsadex.com/1?gemodule=confi&gedata=vote;v7;Best%20stand%3F;Hall%20A;Hall%20B")));
        assertEquals("key_action_vote", vote.getAction());

        Robolectric.buildActivity(GEMainActivity.class, vote).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second answer, so "Hall B" must be stored in preferences under "vote_"
        // plus the vote id.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Hall B", Application.getInstance().getPreferences().getString("vote_v7", null));
    }

    @Test
    public void vCardUnreadableVoteAndBadUriAreNotHandled() {
        loadEvent();
        // Three records that must not be dispatched: a vCard MIME record, a vote with an id but no
        // question or answers, and a URI whose path segment is "event".
        NdefRecord[] tags = {NdefRecord.createMime("text/vcard", "BEGIN:VCARD\nEND:VCARD".getBytes()),
                NdefRecord.createUri("https://alsadex.com/1?gemodule=confi&gedata=vote;v7"),
                NdefRecord.createUri("https://alsadex.com/event?gemodule=exhibitors&gedata=ex1")};
        for (NdefRecord record : tags) {
            // Not handled: the launcher starts as usual, on the module list.
            Intent next = afterSplash(tag(record));
            assertEquals(GEMainActivity.class.getName(), next.getComponent().getClassName());
            assertNull(next.getAction());
        }
    }

    @Test
    public void pushForAnEntityOpensItAndClearsItsNotification() {
        loadEvent();
        Intent main = push("exhibitors", "ex3");
        // Opening the entity from the push must also remove its notification.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertOpensEntity(main, "ex3");
    }

    @Test
    public void pushForACategoryOrNothingOpensItsModule() {
        loadEvent();
        // A target that is a category id, here "2.1", shows the list fragment tagged "lns#2.1".
        GEMainActivity main = Robolectric.buildActivity(GEMainActivity.class, push("exhibitors", "2.1")).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("lns#2.1"));

        // A target that is no category or entity opens the module alone, with no key_category_id
        // extra.
        Intent module = push("exhibitors", "nothing");
        assertEquals("exhibitors", module.getStringExtra("key_module_id"));
        assertNull(module.getStringExtra("key_category_id"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void pushForAnUnknownModuleFallsBackToTheMainActivity() {
        loadEvent();
        Intent main = push("unknown", "ex1");
        // An unknown module still starts the main activity, marked with the dispatch extra, and
        // leaves the notification posted.
        assertEquals("key_dispatch_push", main.getStringExtra("key_dispatch_module"));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertNotNull(Robolectric.buildActivity(GEMainActivity.class, main).setup().get());
    }

    private static void loadEvent() {
        AppStarter.useStubBackend();
        // loadEvent(1) must report success, or every later assertion would run against an unloaded
        // event.
        assertTrue(EventSettings.getInstance().loadEvent(1));
    }

    private static Intent tag(NdefRecord record) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // EXTRA_NDEF_MESSAGES is an array of Parcelable; here it holds one message that carries
        // the one record.
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(record)});
        return intent;
    }

    private static Intent afterSplash(Intent intent) {
        // setup() runs the splash through create, start and resume, so its dispatch has already
        // started the next activity when nextStartedActivity reads it.
        return AppStarter.nextStartedActivity(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    private static Intent push(String module, String target) {
        Application app = Application.getInstance();
        // setPackage makes the broadcast explicit to the app's own package; module, target and
        // text are the extras the receiver reads.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra("module", module).putExtra("target", target).putExtra("text", "News"));
        // The broadcast is delivered through the main looper, so without idling it the receiver
        // would not yet have run and no activity would be started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void assertOpensEntity(Intent intent, String entityId) {
        GEMainActivity main = Robolectric.buildActivity(GEMainActivity.class, intent).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("lnsEntity#" + entityId));
    }
}
