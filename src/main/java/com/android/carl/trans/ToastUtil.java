/*
 * Short-duration toast helper, plus a separator string of four newlines.
 */
package com.android.carl.trans;

import android.app.Activity;
import android.widget.Toast;

public final class ToastUtil {
	public static void showToast(Activity act, String text) {
		Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
	}

	static String SEPARATOR = "\n\n\n\n";
}
