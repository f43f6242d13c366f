/*
 * Keeps a trial counter under PrefKeys.MODE_KEY together with a flag file on external storage. The
 * counter only counts down after a fixed day threshold. Once the flag file exists, any value other
 * than -1 is forced to 0, and -1 deletes the file.
 */
package com.android.carl.trans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TrialGate {

	/**
	 * External storage must be mounted when the class first loads; otherwise toString is called on
	 * null and class initialisation throws.
	 */
	static final String FLAG_FILE_PATH;

	static {
		FLAG_FILE_PATH = (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : null).toString()
				+ "/Android/clrskey";
	}

	public static int remainingTrials(Context context) {
		int mode = 5;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// Today's date as a yyyyMMdd integer is compared to a fixed threshold. Before it, 5 is
		// returned without touching preferences.
		if (Integer.parseInt(df.format(new Date())) > 20120603) {
			mode = context.getSharedPreferences("com.android.carl.trans_spn", Context.MODE_WORLD_READABLE)
					.getInt(PrefKeys.MODE_KEY, 5);
			File file1 = new File(FLAG_FILE_PATH);
			if (file1.exists()) {
				if (mode == -1) { // 如果已经是初始化。
					file1 = new File(FLAG_FILE_PATH);
					if (file1.exists()) {
						file1.delete();
					}
				} else {
					// The flag file with any value other than -1 resets the stored counter to 0.
					context.getSharedPreferences("com.android.carl.trans_spn",
							Context.MODE_PRIVATE).edit()
							.putInt(PrefKeys.MODE_KEY, 0) // 改成未通过的状态。
							.commit();
					mode = 0;
				}

			} else {
				// A counter already at 0 recreates a missing flag file.
				if (mode == 0) {
					file1 = new File(FLAG_FILE_PATH);
					file1.getParentFile().mkdirs();
					try {
						file1.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else if (mode > 0) {

					// Each call with a positive counter stores and returns one less. From 5 the
					// sequence is 4, 3, 2, 1. Reaching 1 shows the dialog and creates the flag
					// file, so the next call forces 0.
					context.getSharedPreferences("com.android.carl.trans_spn", Context.MODE_PRIVATE).edit()
							.putInt(PrefKeys.MODE_KEY, --mode).commit();

					if (mode == 1) {
						Resources r = context.getResources();
						String msg = r.getString(R.string.ac_0_dialog);
						String title = r.getString(R.string.ac_0_title);

						AlertDialog.Builder ab = new AlertDialog.Builder(
								context);
						ab.setTitle(title);
						ab.setMessage(msg);
						ab.setPositiveButton(r.getString(R.string.go_dowm_load),
								new OfferDialogListener(context));
						ab.setNegativeButton(r.getString(R.string.cancel),
								new DismissDialogListener());
						AlertDialog alert = ab.create();
						alert.show();

						file1 = new File(FLAG_FILE_PATH);
						file1.getParentFile().mkdirs();
						try {
							file1.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			}

		}

		return mode;
	}

}
