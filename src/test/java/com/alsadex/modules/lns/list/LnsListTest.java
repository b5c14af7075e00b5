package com.alsadex.modules.lns.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alsadex.AppStarter;
import com.alsadex.modules.basic.GEMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The LNS list screen, run from GEMainActivity's module list. */
@RunWith(RobolectricTestRunner.class)
public class LnsListTest {

    private GEMainActivity main;

    @Before
    public void start() {
        main = AppStarter.startApp();
    }

    @Test
    public void moduleOpensOnItsCategoriesAndACategoryOnItsEntities() {
        tap("Exhibitors");
        tap("Halls");
        tap("Hall A");
        waitFor("Atlantic Studios");
        assertNull(find(main.getWindow().getDecorView(), "Blue Harbour Films"));
    }

    /** Taps the shown row (or view) with that text, once it shows. */
    private void tap(String text) {
        View view = waitFor(text);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private View waitFor(String text) {
        long end = System.currentTimeMillis() + 10000;
        View view;
        while ((view = find(main.getWindow().getDecorView(), text)) == null) {
            AppStarter.idleUntil(end);
        }
        return view;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
