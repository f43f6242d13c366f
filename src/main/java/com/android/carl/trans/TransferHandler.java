/*
 * Runs on the supplied Looper and turns messages posted by the server and trial code into work on
 * TransferActivity. The what field picks the action: content inflation, progress display,
 * activation, or a toast or dialog chosen by arg1.
 */
package com.android.carl.trans;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TransferHandler extends Handler {
	final TransferActivity owner;

	TransferHandler(TransferActivity parent, Looper handlerThread) {
		super(handlerThread);
		owner = parent;
	}

	@Override
	public final void handleMessage(Message m) {

		if (m.what == R.id.viewstub_content) {
			TransferActivity.measureScreen(owner);
			TransferActivity.inflateContent(owner);

		} else if (m.what == R.string.up_prg||m.what==R.id.down_prg) {
			// up_prg passes flag 1 and down_prg passes 0. arg1 and arg2 carry done and total from
			// postUploadProgress, while receivePart sends down_prg with arg1 -2 and no obj.
			TransferActivity.showTransferProgress(owner, m.arg1, m.arg2, (String) m.obj,
			m.what == R.string.up_prg ? 1 : 0);

		} else if (m.what == R.id.ac_app) {
			owner.activate();

		} else if (m.what == R.string.show_text) {

			// arg1 values other than these two are ignored.
			switch (m.arg1) {
			case R.string.alert_sd_no:
				ToastUtil.showToast(owner,
						owner.getResources()
						.getString(R.string.alert_sd_no));
				break;
			
			case R.string.coins_less:
				TransferActivity.showCoinsLessDialog(owner);
				break;
			
			}

		}
	}
}
