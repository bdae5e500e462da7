/*
 * Turns a tap in the social links dialog into a view intent for the Twitter link string resource,
 * started through the PromoClickListener's drawer.
 */
package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's Twitter page from the social links dialog, then closes the dialog.
 */
class TwitterLinkClickListener implements View.OnClickListener {

	final PromoClickListener listener;
	private final AlertDialog dialog;

	TwitterLinkClickListener(PromoClickListener listener, AlertDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Intent linkIntent = new Intent(Intent.ACTION_VIEW);
		linkIntent.setData(Uri.parse(listener.drawer.getActivity().getResources().getString(R.string.link_twitter)));
		listener.drawer.startActivity(linkIntent);
		// Dismissed only after startActivity returns, so if starting the activity throws, the
		// dialog stays open.
		dialog.dismiss();
	}
}
