/*
 * Follows the kankan button from TransferActivity into MainView and checks the recommended-apps
 * screen. The top gallery must hold one page per app, each with its name, blurb and a download
 * button. Both galleries must show page dots. The gallery below must fill with the pictures of the
 * app on show. Views are found by walking the whole tree, and the download button is checked
 * through the ACTION_VIEW intent it starts.
 */
package com.android.carl.trans;

import static com.android.carl.trans.Phone.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.offer.Indicator;
import com.android.carl.offer.MainView;
import com.android.carl.offer.SubGa;
import com.android.carl.offer.TopGa;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

	/**
	 * Walks depth-first with the parent before its children, so texts come out in layout order.
	 */
	static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	static List<String> texts(View view) {
		List<View> views = new ArrayList<>();
		collect(view, views);
		List<String> texts = new ArrayList<>();
		for (View v : views)
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
		return texts;
	}

	static boolean hasDots(View view) {
		List<View> views = new ArrayList<>();
		collect(view, views);
		// An Indicator counts only once it has a drawable, that is, once its dots were drawn.
		return views.stream().anyMatch(v -> v instanceof Indicator && ((Indicator) v).getDrawable() != null);
	}

	static int pictures(MainView mainView) {
		// The SubGa found under id 100010; its workSpace child count is the number of pictures
		// currently added.
		return ((SubGa) mainView.findViewById(100010)).workSpace.getChildCount();
	}

	@Test
	public void kankanOpensTheAppsWithTheirPicturesAndDownloadLinks() {
		Phone.insertEmptySdcard();
		TransferActivity activity = Phone.launch().get();
		Phone.tap(activity, R.id.kankan);
		// The kankan tap must start MainView and pass the raw app list in the cpps extra.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainView.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.raw.cpps, intent.getIntExtra("cpps", -1));

		// Robolectric records started intents without launching them, so MainView is built by hand
		// from the captured intent.
		MainView mainView = Robolectric.buildActivity(MainView.class, intent).setup().get();
		// Runs the looper tasks due in the next 200 ms before the views are inspected.
		turn(200);
		TopGa top = (TopGa) mainView.findViewById(100011);
		assertEquals(3, top.workSpace.getChildCount());
		// Pages follow the apps array, so page 0 is weather and page 2 is the notebook.
		assertEquals(List.of("天气", "查看未来一周的天气", "去下载"), texts(top.workSpace.getChildAt(0)));
		assertEquals(List.of("记事本", "随手记下生活中的点滴", "去下载"), texts(top.workSpace.getChildAt(2)));
		assertTrue(hasDots(top) && hasDots(mainView.findViewById(100010)));
		// The app on page 0 starts the picture gallery with one picture.
		assertEquals(1, pictures(mainView));

		// Moving the top gallery to page 1 swaps in the three pictures of that page's app.
		top.workSpace.snapToPage(1);
		turn(0);
		assertEquals(3, pictures(mainView));

		List<View> views = new ArrayList<>();
		collect(top.workSpace.getChildAt(1), views);
		// Clicks the download button on page 1. Its market link must be the flashlight search, so
		// each button opens its own page's app.
		views.stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals("去下载"))
				.findFirst().get().performClick();
		Intent view = shadowOf(mainView).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://search?q=flashlight", view.getDataString());
	}
}
