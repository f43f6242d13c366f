package com.android.carl.trans;

import android.view.View;

/**
 * Passes the clicked view's id to Seti.handleAction, so one instance can serve several views.
 */
final class ViewClickListener implements View.OnClickListener {

	final Seti owner;

	ViewClickListener(Seti seti) {
		owner = seti;
	}

@Override
public final void onClick(View v) {
	owner.handleAction(v.getId());
}
}
