/*
 * Starts the app through its splash screen on the stub backend and waits about a second for images
 * to load. It then prints the text of every visible TextView and saves a PNG of the whole window.
 * The qualifiers system property can switch the device configuration before the start.
 */
package com.alsadex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsadex.modules.basic.GEMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: the host's part only. Launches SplashActivity on stubs/backend, prints
 * the texts on the screen it opens and saves target/start.png; -Dqualifiers=sw600dp-w600dp-h900dp runs it as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // If the property is absent or empty, Robolectric's default device configuration is used.
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        GEMainActivity main = AppStarter.startApp();
        View root = main.getWindow().getDecorView();
        // Images (Picasso) load on other threads: a second for them to arrive.
        for (int i = 0; i < 100; i++) {
            // A deadline of Long.MAX_VALUE means these turns never fail; each one advances the
            // looper 10 ms and sleeps 10 ms, so 100 turns take roughly a second.
            AppStarter.idleUntil(Long.MAX_VALUE);
        }
        print(root);

        // The bitmap takes the decor view's size after setup, so the window must already have been
        // laid out, or the size would be zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all of its
     * children, so text on hidden screens is not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
