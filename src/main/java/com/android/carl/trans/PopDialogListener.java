/*
 * Dialog button listener that passes the fixed id R.id.pop to Seti.handleAction, whichever button
 * was pressed, then dismisses the dialog.
 */
package com.android.carl.trans;

import android.content.DialogInterface;

final class PopDialogListener implements android.content.DialogInterface.OnClickListener {
	private final int buttonId ;
	PopDialogListener(Seti main){
		owner=main;
		buttonId=R.id.pop;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.handleAction(buttonId);
		dialog.dismiss();
	}
	
	final Seti owner;
	
}
