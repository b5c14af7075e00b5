/*
 * Checks ColorUtils.parseColor. Six hex digits get a fully opaque alpha, and eight keep their
 * leading alpha byte. A leading # is optional, and anything else yields the given default.
 */
package com.alsadex.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

	@Test
	public void parseColorTakesHexWithOrWithoutHashElseTheDefault() {
		assertEquals(0xFFCACACA, ColorUtils.parseColor("#CACACA", 7));
		assertEquals(0xFFCACACA, ColorUtils.parseColor("cacaca", 7));
		assertEquals(0x80FF0000, ColorUtils.parseColor("#80FF0000", 7));
		assertEquals(0x00FF0000, ColorUtils.parseColor("00ff0000", 7));
		for (String bad : new String[] { null, "", "#", "red", "#FFF", "-FFFFF", "#12345G", "#1234567" }) {
			// The bad string is the assertion message, naming the input that failed.
			assertEquals(bad, 7, ColorUtils.parseColor(bad, 7));
		}
	}
}
