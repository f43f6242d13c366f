/*
 * Dialog button listener that calls showOffers with the given TransferActivity and 0, then
 * dismisses the dialog.
 */
package com.android.carl.trans;

import android.content.DialogInterface;

import net.youmi.android.appoffers.YoumiOffersManager;

final class OffersDialogListener implements  DialogInterface.OnClickListener {

		final TransferActivity activity;
	OffersDialogListener(TransferActivity act) {
		this.activity=act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		YoumiOffersManager.showOffers(activity, 0);
		
		dialog.dismiss();
	}
}
