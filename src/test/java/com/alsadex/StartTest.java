/*
 * Checks that the full start, splash first and then the main activity, ends on the module list of
 * event 1 from the stub backend.
 */
package com.alsadex;

import android.widget.ListView;

import com.alsadex.miptvshow.R;
import com.alsadex.modules.basic.GEMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheEventsModuleList() {
        GEMainActivity main = AppStarter.startApp();

        ListView modules = (ListView) main.findViewById(R.id.listview_modules);
        // The stub event defines at least three modules, and the list adapter must contain all of
        // them.
        assertTrue(modules.getAdapter().getCount() >= 3);
        // The splash step is expected to have selected event 1, held as a long.
        assertEquals(1L, Application.getInstance().getEventId());
    }
}
