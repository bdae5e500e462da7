/*
 * Handles the drawer's promotion buttons: two open store listing pages built from the app's
 * package name, one shows a dialog of social links, and one starts an email composer through a
 * chooser.
 */
package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

class PromoClickListener implements View.OnClickListener {
	
	final FragmentDrawer drawer;
	
	PromoClickListener(FragmentDrawer drawer) {
		this.drawer = drawer;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnGPlay:
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			// The listing is found by this app's package name, read from the hosting activity at
			// click time.
			rateIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+drawer.getActivity().getPackageName()));
			drawer.startActivity(rateIntent);
			break;
		case R.id.btnSN:
			View socialDialogView = View.inflate(drawer.getActivity(), R.layout.drawer_promo_dialog_sn, null);
			ImageButton buttonFb = socialDialogView.findViewById(R.id.ibFb);
			ImageButton buttonGp = socialDialogView.findViewById(R.id.ibGplus);
			ImageButton buttonTw = socialDialogView.findViewById(R.id.ibTw);
			
			AlertDialog.Builder socialDialog = new AlertDialog.Builder(drawer.getActivity());
			// Cancelable with back and, as set below, by touching outside the dialog.
			socialDialog.setCancelable(true).setView(socialDialogView);
			
			AlertDialog dialog = socialDialog.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
			// Each link listener gets this listener and the shown dialog; the buttons exist from
			// inflation, so wiring them after show() works.
			buttonFb.setOnClickListener(new FacebookLinkClickListener(this, dialog));
			buttonGp.setOnClickListener(new GooglePlusLinkClickListener(this, dialog));
			buttonTw.setOnClickListener(new TwitterLinkClickListener(this, dialog));
			break;
		case R.id.btnGetFull:
			Intent getFullIntent = new Intent(Intent.ACTION_VIEW);
			// Appending .activate targets a separate package, e.g. a package named x.y becomes
			// x.y.activate.
			getFullIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+drawer.getActivity().getPackageName()+".activate"));
			drawer.startActivity(getFullIntent);
			break;
		case R.id.btnContactUs:
			// SENDTO with a mailto URI limits the chooser to email apps; the subject is a fixed
			// prefix plus localized text.
			final Intent contactIntent = new Intent(Intent.ACTION_SENDTO);
			contactIntent.setData(Uri.parse("mailto:feedback@app-support.example"));
			contactIntent.putExtra(Intent.EXTRA_SUBJECT, "SCRibe - "+drawer.getActivity().getResources().getString(R.string.drawer_contact_email_subject));
			drawer.startActivity(Intent.createChooser(contactIntent, drawer.getActivity().getResources().getString(R.string.drawer_contact_dialog_title)));
			break;
		default:
			break;
		}
	}
}
