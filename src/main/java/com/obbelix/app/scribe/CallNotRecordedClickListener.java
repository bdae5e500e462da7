/*
 * Starts a phone call to the row's number with recording switched off. It stores the per-call
 * flags first, then slides the row's layout out and hides it, then fires ACTION_CALL.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

class CallNotRecordedClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final RelativeLayout layout;
    private final String phoneNumber;

    CallNotRecordedClickListener(CallLogAdapter adapter, RelativeLayout layout, String phoneNumber) {
        this.adapter = adapter;
        this.layout = layout;
        this.phoneNumber = phoneNumber;
    }

    public void onClick(View view) {
        SharedPreferences.Editor editor = this.adapter.currCallPrefs.edit();
        editor.putBoolean("is_recorded", false);
        editor.putBoolean("is_incoming_type", false);
        // commit is synchronous, so both flags are already stored when ACTION_CALL is fired below.
        editor.commit();
        this.layout.startAnimation(AnimationUtils.loadAnimation(this.adapter.context, R.anim.out_to_right));
        this.layout.setVisibility(View.GONE);
        // ACTION_CALL places the call without asking the user and needs the CALL_PHONE permission.
        // Without that permission, startActivity throws SecurityException.
        this.adapter.context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.phoneNumber)));
    }
}
