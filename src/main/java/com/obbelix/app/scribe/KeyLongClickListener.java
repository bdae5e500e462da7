package com.obbelix.app.scribe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

/**
 * Listener for long clicks on dialer keys.
 */
class KeyLongClickListener implements View.OnLongClickListener {

    final KeypadFragment fragment;

    KeyLongClickListener(KeypadFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {

        // Ids are compared via the theme helper because the views came from the themed layout.
        if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btnDel, "id"))
        {
            fragment.numberField.setText("");
            fragment.dialedNumber = "";
        }
        else if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btn0, "id"))
        {
            // '+' is appended raw to both strings, unlike '#', which is encoded in the dial
            // string.
            fragment.dialedNumber = fragment.dialedNumber + "+";
            fragment.numberField.setText(fragment.numberField.getText() + "+");
        }
        else if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btn1, "id"))
        {
            TelephonyManager telephonyManager = (TelephonyManager) fragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // The voicemail number replaces the dial string for this call only; the string and
            // field are cleared right after. Without a voicemail number no call is placed.
            fragment.dialedNumber = telephonyManager.getVoiceMailNumber();

            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fragment.dialedNumber));
            if (fragment.dialedNumber != null)
                fragment.startActivity(intent);

            fragment.dialedNumber = "";
            fragment.numberField.setText("");

        }

        return true;
    }
}
