/*
 * Dialog button listener that calls showOffers with the stored context and 0, then dismisses the
 * dialog. TrialGate uses it for its positive button.
 */
package com.android.carl.trans;

import android.content.Context;
import android.content.DialogInterface;

import net.youmi.android.appoffers.YoumiOffersManager;

final  class OfferDialogListener implements   DialogInterface.OnClickListener {
		private final Context context;

		OfferDialogListener(Context context) {
			this.context = context;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {

			YoumiOffersManager.showOffers(context, 0);
			dialog.dismiss();
		}
	}
