/*
 * Lifecycle checks on TransferActivity. The first launch stores the trial count 4 and shows the
 * main screen only after the start message. The bt button turns the server and its address line on
 * and off, and stopping then resuming the activity closes and reopens the port. The announce
 * button and the back key scroll the Seti pager, and back on the first page finishes the activity.
 */
package com.android.carl.trans;

import static com.android.carl.trans.Phone.tap;
import static com.android.carl.trans.Phone.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest extends Phone {

	@Test
	public void launchCountsOneTrialAndShowsTheMainScreenAfterTheStartMessage() {
		// 当前的系统（目标 SDK 24 起）不再允许其他应用可读的设置文件
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
		controller = Robolectric.buildActivity(TransferActivity.class).setup();
		TransferActivity activity = controller.get();
		// The default 5 tells a missing key apart; the first launch must have stored 4.
		assertEquals(4, activity.getSharedPreferences("com.android.carl.trans_spn", Context.MODE_PRIVATE)
				.getInt(PrefKeys.MODE_KEY, 5));
		// Right after setup only the start message is shown; the main screen with seti appears
		// within 200 ms.
		assertNull(activity.findViewById(R.id.seti));
		turn(200);
		assertTrue(activity.findViewById(R.id.seti).isShown());
	}

	@Test
	public void btStartsAndStopsTheServerAndResumeRestartsIt() throws Exception {
		controller = Phone.launch();
		TransferActivity activity = controller.get();
		TextView ip = (TextView) activity.findViewById(R.id.ip);
		tap(activity, R.id.bt);
		// Once the server runs, the address line shows a dotted address and port 8089.
		assertTrue(ip.getText().toString().matches("http://[0-9.]+:8089"));
		assertTrue(activity.findViewById(R.id.info).isShown());
		assertTrue(Phone.portOpens(true));
		String page;
		// A plain URL fetch shows the server also answers an ordinary HTTP client, not only the
		// raw requests sent by Phone.
		try (InputStream in = new URL("http://127.0.0.1:8089/").openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains(Phone.SDCARD.getPath()) && page.contains("返回上层"));

		// Stopping closes the port, and restart plus resume reopen it without another tap.
		controller.pause().stop();
		assertTrue(Phone.portOpens(false));
		controller.restart().resume();
		assertTrue(Phone.portOpens(true));

		// A second tap stops the server and hides both the address and the info line.
		tap(activity, R.id.bt);
		assertEquals(View.GONE, ip.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.info).getVisibility());
		assertTrue(Phone.portOpens(false));
	}

	@Test
	public void announceScrollsToTheSecondPageAndBackGoesBackThenLeaves() {
		controller = Phone.launch();
		TransferActivity activity = controller.get();
		Seti seti = (Seti) activity.findViewById(R.id.seti);
		tap(activity, R.id.announce);
		// The scroll position is applied only when a frame is drawn, so the frame is drawn after
		// the looper has run.
		turn(1000);
		Phone.draw(activity);
		// itemWidth is one page, so the second page sits at a scrollX equal to it.
		assertEquals(seti.itemWidth, seti.getScrollX());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the second page is consumed (returns true) and scrolls home instead of
		// finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		turn(1000);
		Phone.draw(activity);
		assertEquals(0, seti.getScrollX());
		assertFalse(activity.isFinishing());

		// Both down and up are sent, because Android's Activity acts on back at key-up after a
		// tracked key-down.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
