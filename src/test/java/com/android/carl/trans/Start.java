/*
 * After each tap, any activity that tap started is built and becomes the front screen, so later
 * tap ids are looked up there. The wait loop advances the looper 100 ms and sleeps 100 ms each
 * round, keeping simulated time roughly in step with real time while outside clients use the port.
 * Only visible views are printed, followed by a dialog still showing and the latest toast.
 */
package com.android.carl.trans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动应用：Robolectric 代替手机，挂上 -Dsdcard 指定的文件夹作为SD卡，启动 TransferActivity，
 * 依次点击 -Dtaps 中的控件，保持主线程运转 -Dseconds 秒，最后打印屏幕上的文字。
 * mvn -q test -Dtest=Start -Dtaps=bt -Dseconds=300
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		// Defaults to target/sdcard rather than Phone's test folder and is never emptied, so files
		// placed there stay between runs.
		File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		Activity front = Robolectric.buildActivity(TransferActivity.class).setup().get();
		turn(200);
		// An empty taps property splits into one empty string, which is skipped below.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty())
				continue;
			// Names are resource id names such as bt; getIdentifier gives 0 for an unknown name.
			front.findViewById(front.getResources().getIdentifier(tap, "id", front.getPackageName())).performClick();
			turn(0);
			Intent next = shadowOf(front).getNextStartedActivity();
			// An intent with no component, such as a view intent for a link, does not change the
			// front screen.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				front = Robolectric.buildActivity(type, next).setup().get();
				turn(200);
			}
		}
		System.out.println("SD卡: " + sdcard);
		// seconds defaults to 0, so without it the loop is skipped and the screen is printed at
		// once.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 0);
		while (System.currentTimeMillis() < end) {
			// 100 ms of looper time for every 100 ms slept, so delayed tasks run at about real
			// speed.
			turn(100);
			Thread.sleep(100);
		}
		print(front.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Printed only while still showing; a dismissed dialog is skipped.
		if (dialog != null && dialog.isShowing())
			print(dialog.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void turn(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so nothing under it prints.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
