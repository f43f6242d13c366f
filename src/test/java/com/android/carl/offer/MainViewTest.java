/*
 * Starts MainView with the raw resource id of an app list in the cpps extra, then reads its parsed
 * AppInfo array. Entries come out last-first, and each entry's picture names are reversed too.
 */
package com.android.carl.offer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.carl.trans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

	@Test
	public void entriesAndTheirPicturesComeInTheReverseOrderOfTheFile() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainView.class).putExtra("cpps", R.raw.cpps);
		// setup drives the activity through create, start and resume, and apps is read only after
		// that.
		AppInfo[] apps = Robolectric.buildActivity(MainView.class, intent).setup().get().apps;
		assertEquals(3, apps.length);
		// Because the order is reversed, index 2 holds the file's first entry, the notebook, and
		// index 0 holds the weather entry.
		assertEquals("记事本", apps[2].getName());
		assertEquals("随手记下生活中的点滴", apps[2].getInfo());
		assertEquals("note.png", apps[2].getIcon());
		assertEquals("market://search?q=notebook", apps[2].getUri());
		assertArrayEquals(new String[] { "note_2.png", "note_1.png" }, apps[2].getPics());
		assertArrayEquals(new String[] { "light_3.png", "light_2.png", "light_1.png" }, apps[1].getPics());
		assertEquals("天气", apps[0].getName());
	}
}
