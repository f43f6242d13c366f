/*
 * Covers the trial count kept both in the mode preference and in TransferActivity.offerState, the
 * flag file on the card that marks a used-up trial, and activation paid for with points. Launches
 * count the trial down from 4. At 1 the flag is written and a trial dialog offers the offer wall.
 * The next launch, or any launch that finds the flag, sets the count to 0. Starting the server
 * after the trial costs 10 points. Activating costs 40 points and sets mode and offerState to -1
 * and removes the flag. Opening the offer wall is counted from log lines under the
 * YoumiOffersManager tag.
 */
package com.android.carl.trans;

import static com.android.carl.trans.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.youmi.android.appoffers.Points;
import net.youmi.android.appoffers.YoumiPointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 试用次数、积分和激活 */
@RunWith(RobolectricTestRunner.class)
public class TrialActivationTest extends Phone {
	/**
	 * Lies inside the SD card folder, so Phone.setUp deletes it before every test.
	 */
	static final File FLAG = new File(Phone.SDCARD, "Android/clrskey");

	static int mode(Context context) {
		// The default 5 shows that the key was never written.
		return context.getSharedPreferences("com.android.carl.trans_spn", Context.MODE_PRIVATE).getInt(PrefKeys.MODE_KEY, 5);
	}

	static int offersShown() {
		// Each opening of the offer wall is detected by a line logged under this tag.
		return ShadowLog.getLogsForTag("YoumiOffersManager").size();
	}

	void launchWithFlagLeftFromBefore() throws IOException {
		// The Android folder is created first because createNewFile needs the parent to exist.
		FLAG.getParentFile().mkdirs();
		FLAG.createNewFile();
		controller = Phone.launch();
	}

	@Test
	public void launchesCountDownToOneWithTheTrialDialogThenZero() {
		// Launches with counts 4, 3, 2 and 1. Each activity is destroyed before the next launch,
		// so a fresh one reads the stored count.
		for (int expected = 4; expected >= 1; expected--) {
			// No dialog appears before the last launch, because the trial dialog comes only when
			// the count reaches 1.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			controller = Phone.launch();
			assertEquals(expected, mode(controller.get()));
			// offerState matches the stored mode after each launch; it is static, so it outlives
			// the activity.
			assertEquals(expected, TransferActivity.offerState);
			// The flag is created on the launch that reaches 1, not earlier.
			assertEquals(expected == 1, FLAG.exists());
			if (expected > 1)
				controller.pause().stop().destroy();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("试用提醒", shadowOf(dialog).getTitle());
		// The negative button closes the dialog without opening the offer wall.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(0, offersShown());
		// The same dialog is shown again to try its other button.
		dialog.show();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, offersShown());
		assertFalse(dialog.isShowing());

		controller.pause().stop().destroy();
		// The launch after 1 drops the count to 0, ending the trial.
		controller = Phone.launch();
		assertEquals(0, mode(controller.get()));
		assertEquals(0, TransferActivity.offerState);
	}

	static void click(AlertDialog dialog, int button) {
		// Runs the looper after the click so posted work, such as dismissing the dialog, happens
		// before the checks.
		dialog.getButton(button).performClick();
		Phone.turn(0);
	}

	@Test
	public void aFlagFileLeftFromBeforeEndsTheTrial() throws IOException {
		// The flag alone, on a first launch with no stored count, ends the trial at once.
		launchWithFlagLeftFromBefore();
		assertEquals(0, mode(controller.get()));
		assertEquals(0, TransferActivity.offerState);
	}

	@Test
	public void afterTheTrialStartingTheServerCostsTenPoints() throws IOException {
		launchWithFlagLeftFromBefore();
		TransferActivity activity = controller.get();
		// One point short of the 10 needed: the insufficient-points dialog appears and the server
		// stays off.
		Points.set(9);
		tap(activity, R.id.bt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的积分不足，下载推荐应用即可获得积分。", shadowOf(dialog).getMessage());
		assertEquals(View.GONE, activity.findViewById(R.id.ip).getVisibility());
		assertTrue(Phone.portOpens(false));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, offersShown());

		// With 12 points the tap starts the server and leaves 12 - 10 = 2.
		Points.set(12);
		tap(activity, R.id.bt);
		assertEquals(2, YoumiPointsManager.queryPoints(activity));
		assertTrue(((TextView) activity.findViewById(R.id.ip)).getText().toString().endsWith(":8089"));
		assertTrue(Phone.portOpens(true));
	}

	@Test
	public void popAsksForTheOfferWall() {
		// With a fresh launch (count 4), the pop button opens the offer wall directly.
		controller = Phone.launch();
		tap(controller.get(), R.id.pop);
		assertEquals(1, offersShown());
	}

	@Test
	public void acAppUnderFortyPointsShowsTheCoinsLessDialogWhoseButtonOpensTheOfferWall() {
		controller = Phone.launch();
		// 39 is one short of the 40 activation costs, so nothing is spent and the count stays 4.
		Points.set(39);
		tap(controller.get(), R.id.ac_app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的积分不足，下载推荐应用即可获得积分。", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, offersShown());
		assertEquals(4, mode(controller.get()));
		assertEquals(39, YoumiPointsManager.queryPoints(controller.get()));
	}

	@Test
	public void acAppWithFortyPointsSpendsThemOnceAndActivates() throws IOException {
		launchWithFlagLeftFromBefore();
		// 50 - 40 leaves 10. Activation sets mode and offerState to -1, deletes the flag and shows
		// the thank-you toast.
		Points.set(50);
		tap(controller.get(), R.id.ac_app);
		assertEquals(10, YoumiPointsManager.queryPoints(controller.get()));
		assertEquals(-1, mode(controller.get()));
		assertEquals(-1, TransferActivity.offerState);
		assertFalse(FLAG.exists());
		assertEquals("软件已激活，感谢支持！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void comingBackWithFortyNewPointsActivatesAndSpendsThem() {
		controller = Phone.launch();
		// Points added while the activity is stopped are checked on resume. 45 reaches the 40
		// needed, but the balance then reads 0, unlike the ac_app path, which leaves 50 - 40 = 10.
		controller.pause().stop();
		Points.set(45);
		controller.restart().resume();
		assertEquals(0, YoumiPointsManager.queryPoints(controller.get()));
		assertEquals(-1, mode(controller.get()));
		assertEquals(-1, TransferActivity.offerState);
		assertEquals("软件已激活，感谢支持！", ShadowToast.getTextOfLatestToast());
	}
}
