/*
 * Runs RefreshSocialFeedService synchronously under Robolectric and checks when it fetches a
 * module's feed. The news post f3 is stored on a first run at a newer settings version, on a
 * forced run and after a version bump. A repeat of a version already fetched stores nothing. An
 * EventBus listener also checks that a failed fetch still posts a start and an end RefreshEvent.
 */
package com.alsadex.services;

import android.os.Looper;

import com.alsadex.AppStarter;
import com.alsadex.Application;
import com.alsadex.dao.LnsEntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshSocialFeedServiceTest {

    public static class Events {
        /**
         * Refreshing flags in the order received, each followed by a space.
         */
        String seen = "";

        public void onEvent(RefreshSocialFeedService.RefreshEvent event) {
            seen += event.refreshing + " ";
        }
    }

    @Test
    public void feedIsFetchedWhenForcedOrWhenTheSettingsVersionIsNewerAndARefreshAlwaysEnds() {
        AppStarter.startApp();
        assertTrue(fetch("news", 1, false)); // newer than the event's own data (version 0)
        // Version 1 was fetched by the previous call, so without force nothing is stored.
        assertFalse(fetch("news", 1, false));
        assertTrue(fetch("news", 1, true));
        assertTrue(fetch("news", 2, false));

        Events events = new Events();
        EventBus.getDefault().register(events);
        // The return value is ignored: this module has no feed file, so only the events matter.
        fetch("programme", 1, true); // no feed file
        // Runs work still queued on the main looper before the listener is removed.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(events);
        // true when the refresh starts and false when it ends, although no feed was found.
        assertEquals("true false ", events.seen);
    }

    /** Runs the service for the module; whether the news feed's post was stored. */
    private static boolean fetch(String moduleId, int version, boolean force) {
        LnsEntityDao entities = Application.getInstance().getDaoSession(1).getLnsEntityDao();
        // Removing f3 first means a non-null load below can only come from this run.
        entities.deleteByKey("f3");
        RefreshSocialFeedService.start(RuntimeEnvironment.getApplication(), moduleId, "root", -1, version, force);
        // start only queues the intent. Building the service from that intent and calling
        // handleIntent runs it on this thread.
        Robolectric.buildIntentService(RefreshSocialFeedService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).handleIntent();
        return entities.load("f3") != null;
    }
}
