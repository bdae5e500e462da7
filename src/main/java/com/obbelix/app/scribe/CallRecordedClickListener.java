/*
 * Starts a phone call to the row's number with recording requested. is_recorded is set true in the
 * per-call preferences before the row layout slides out and ACTION_CALL is fired. It differs from
 * CallNotRecordedClickListener only in that flag.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

class CallRecordedClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final RelativeLayout layout;
    private final String phoneNumber;

    CallRecordedClickListener(CallLogAdapter adapter, RelativeLayout layout, String phoneNumber) {
        this.adapter = adapter;
        this.layout = layout;
        this.phoneNumber = phoneNumber;
    }

    public void onClick(View view) {
        SharedPreferences.Editor editor = this.adapter.currCallPrefs.edit();
        editor.putBoolean("is_recorded", true);
        editor.putBoolean("is_incoming_type", false);
        // commit rather than apply stores both flags synchronously, so they are in place before
        // the call is placed.
        editor.commit();
        this.layout.startAnimation(AnimationUtils.loadAnimation(this.adapter.context, R.anim.out_to_right));
        this.layout.setVisibility(View.GONE);
        // ACTION_CALL dials directly and requires the CALL_PHONE permission; otherwise
        // startActivity throws SecurityException.
        this.adapter.context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.phoneNumber)));
    }
}
