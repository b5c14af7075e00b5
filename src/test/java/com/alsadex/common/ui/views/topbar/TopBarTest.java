/*
 * Starts the app on a tablet-sized configuration and checks the top bar built from the sample
 * event config. It checks the item order, title, search hint and icon colours, the look an item
 * takes when selected, and what clicks on its items do. Icons load asynchronously, so each test
 * waits for a bitmap before it reads pixels.
 */
package com.alsadex.common.ui.views.topbar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.AppStarter;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.lns.list.LnsListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * sw600dp selects the tablet layout, which has the top bar. NATIVE graphics gives decoded bitmaps
 * real pixels, which centre needs in order to read colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopBarTest {

	@Test
	public void barFromTheSampleConfigShowsTitleSearchAndLoadedIcons() {
		GEMainActivity main = AppStarter.startApp();
		TopBarView bar = main.getTopBarView();

		// The type list follows the order of the config's topBar array; its five entries match
		// those counted in EventSettingsTest.
		assertEquals("[7, 10, 1, 3, 4]", bar.getTypeList().toString());
		assertEquals("MIPTV Show", ((TextView) bar.getLnsTitleItem().getChildAt(0)).getText().toString());
		EditText field = (EditText) main.getTopBarSearchView().findViewById(R.id.search_src_text);
		assertEquals("Search in MIPTV Show", field.getHint().toString());
		// Indexes 0, 3 and 4 are icon items, whose loaded images are white at the centre when not
		// selected.
		assertEquals(Color.WHITE, centre(waitForIcon(bar, 0)));
		assertEquals(Color.WHITE, centre(waitForIcon(bar, 3)));
		assertEquals(Color.WHITE, centre(waitForIcon(bar, 4)));
		assertNotNull(waitForIcon((ImageView) main.getTopBarSearchView().findViewById(R.id.search_mag_icon)));
	}

	@Test
	public void selectTypeTogglesAnIconItemsLookAndBack() {
		TopBarView bar = AppStarter.startApp().getTopBarView();
		ImageView filter = waitForIcon(bar, 3);

		// selectType toggles the item: the first call gives an orange icon on a dark blue
		// background, and the second call restores white on the lighter blue.
		bar.selectType(3);
		assertEquals(0xFFFF9800, centre(filter));
		assertEquals(0xFF0D47A1, ((ColorDrawable) filter.getBackground()).getColor());
		bar.selectType(3);
		assertEquals(Color.WHITE, centre(filter));
		assertEquals(0xFF1565C0, ((ColorDrawable) filter.getBackground()).getColor());
	}

	@Test
	public void redirectItemsReachTheActivity() {
		GEMainActivity main = AppStarter.startApp();
		TopBarView bar = main.getTopBarView();
		final StringBuilder calls = new StringBuilder();
		// Items 3 and 4 redirect their clicks to this listener, as filter and sort in that order.
		main.setLnsListFilterSortClickListener(new LnsListListener() {
			@Override
			public void toggleFilters() {
				calls.append("filters ");
			}

			@Override
			public void toggleSort() {
				calls.append("sort");
			}
		});
		icon(bar, 3).performClick();
		icon(bar, 4).performClick();
		assertEquals("filters sort", calls.toString());

		// The home item (type 7, no redirect) goes back to the module list.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Fragment())
				.addToBackStack("module").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.setTitle("Exhibitors");
		assertEquals("Exhibitors", ((TextView) bar.getLnsTitleItem().getChildAt(0)).getText().toString());
		// The home item, index 0, empties the back stack, shows the module list again and restores
		// the event title.
		icon(bar, 0).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.listview_modules).getVisibility());
		assertEquals("MIPTV Show", ((TextView) bar.getLnsTitleItem().getChildAt(0)).getText().toString());
	}

	private static ImageView icon(TopBarView bar, int index) {
		// The icon is the first child of each TopBarItemView.
		return (ImageView) ((TopBarItemView) bar.getChildAt(index)).getChildAt(0);
	}

	private static ImageView waitForIcon(TopBarView bar, int index) {
		return waitForIcon(icon(bar, index));
	}

	private static ImageView waitForIcon(ImageView image) {
		// This waits up to 10 seconds, so the test fails instead of looping for ever if the image
		// never arrives.
		long deadline = System.currentTimeMillis() + 10000;
		// The loop ends only once a bitmap or a state list has been set on the image.
		while (!(image.getDrawable() instanceof BitmapDrawable || image.getDrawable() instanceof StateListDrawable)) {
			AppStarter.idleUntil(deadline);
		}
		return image;
	}

	/** The colour at the centre of the image's drawable. */
	private static int centre(ImageView image) {
		// getCurrent picks the drawable for the current state out of a StateListDrawable; it must
		// be a BitmapDrawable, or the cast fails.
		Drawable drawable = image.getDrawable().getCurrent();
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// With a 48×48 bitmap, for example, the pixel read is the one at (24, 24).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
