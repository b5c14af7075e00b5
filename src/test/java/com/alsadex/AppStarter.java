package com.alsadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.start.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a person would: SplashActivity on the stub backend, then what it opens. */
public class AppStarter {

    public static void useStubBackend() {
        Application.getInstance().setBackendUrl(new File("stubs/backend").toURI().toString());
    }

    private static ActivityController<GEMainActivity> main;

    public static GEMainActivity startApp() {
        useStubBackend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(GEMainActivity.class, nextStartedActivity(splash)).setup();
        return main.get();
    }

    /** The started GEMainActivity, built anew with its saved state, as after a rotation. */
    public static GEMainActivity recreate() {
        return main.recreate().get();
    }

    /** Runs the main looper until the activity starts another one (its background work done). */
    public static Intent nextStartedActivity(Activity activity) {
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            idleUntil(end);
        }
        return next;
    }

    /**
     * One turn of waiting for background work: runs the main looper 10 ms on (Picasso posts its
     * results after a delay), fails past the deadline.
     */
    public static void idleUntil(long deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        if (System.currentTimeMillis() > deadline) {
            fail("timed out waiting for background work");
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
