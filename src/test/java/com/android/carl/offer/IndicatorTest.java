/*
 * Checks that Indicator draws one dot per page and marks the current page differently, by building
 * it for each case and reading pixel colours along row 25 of its bitmap.
 */
package com.android.carl.offer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorTest {
	/**
	 * These are the exact values getPixel must return on the current dot and on any other dot.
	 * NONE (0) is expected where no dot is drawn.
	 */
	static final int CURRENT = -1108972, OTHER = -9079435, NONE = 0;

	/** 横坐标 xs 处三个点的颜色 */
	static void assertDots(int count, int index, int[] xs, int... colors) {
		// The x positions passed in only hold for the bitmap produced with this third argument of
		// 320.
		Indicator indicator = new Indicator(RuntimeEnvironment.getApplication(), count, 320);
		indicator.updateDots(index);
		Bitmap bitmap = ((BitmapDrawable) indicator.getDrawable()).getBitmap();
		for (int i = 0; i < xs.length; i++)
			assertEquals("page " + index + " of " + count + " at " + xs[i], colors[i], bitmap.getPixel(xs[i], 25));
	}

	@Test
	public void dotsMarkTheCurrentPageOfOneTwoOrMorePages() {
		// With two pages, dot 0 is at x 140 and dot 1 at x 180, and 160 between them stays empty.
		// With five pages, 120, 160 and 200 fall on dots 0, 2 and 4. A single page has only its
		// current dot, at 160.
		int[] two = { 140, 160, 180 }, three = { 120, 160, 200 };
		assertDots(1, 0, two, NONE, CURRENT, NONE);
		assertDots(2, 0, two, CURRENT, NONE, OTHER);
		assertDots(2, 1, two, OTHER, NONE, CURRENT);
		assertDots(5, 0, three, CURRENT, OTHER, OTHER);
		assertDots(5, 2, three, OTHER, CURRENT, OTHER);
		assertDots(5, 4, three, OTHER, OTHER, CURRENT);
	}
}
