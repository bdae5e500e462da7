/*
 * Turns taps on the keypad into edits of the number, calls, or an add-contact request. Two strings
 * are kept in step: the number field's text, read at the start and written back at the end of
 * every click, and the fragment's dialedNumber, which goes into the tel: URI. They differ only in
 * that a hash is stored URI-encoded in dialedNumber, so a delete trims each string by its own
 * length. The call buttons store per-call flags in the fragment's call preferences before starting
 * the call.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Listener for clicks on dialer keys.
 */
class KeyClickListener implements View.OnClickListener {

    final KeypadFragment fragment;

    KeyClickListener(KeypadFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Working copy of the displayed text; branches edit this and the single setText at the end
        // shows the result.
        String numberStr = fragment.numberField.getText().toString();

        //Deleting number
        if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btnDel, "id"))
        {
            if (numberStr.length() > 0)
            {
                // A trailing hash in the display means dialedNumber ends with the encoded hash, so
                // that whole run is cut: shown "12#" with dialed "12%23" becomes "12" and "12".
                if(numberStr.endsWith("#"))
                    fragment.dialedNumber = fragment.dialedNumber.substring(0, fragment.dialedNumber.length() - Uri.encode("#").length());
                else if(fragment.dialedNumber.length() > 0)
                    fragment.dialedNumber = fragment.dialedNumber.substring(0, fragment.dialedNumber.length() - 1);

                // The display always loses exactly one character.
                numberStr = numberStr.substring(0, numberStr.length() - 1);
            }
        }
        //Dialing with call recording on
        else if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btnCallRec, "id"))
        {
            // Emptiness is judged on the displayed text, while the call itself uses dialedNumber.
            if(!numberStr.equals(""))
            {
                // commit writes synchronously, so the flags are stored before the call activity is
                // started below.
                SharedPreferences.Editor prefEditor = fragment.callPrefs.edit();
                prefEditor.putBoolean("is_recorded", true);
                prefEditor.putBoolean("is_incoming_type", false);
                prefEditor.commit();

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fragment.dialedNumber));
                fragment.startActivity(intent);

                // Both strings are reset so the next number starts empty.
                numberStr = "";
                fragment.dialedNumber = "";

                fragment.numberField.setText("");
            }
            else
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.keypad_enter_number), Toast.LENGTH_LONG).show();
        }
        //Dialing with call recording off
        else if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btnCallReg, "id"))
        {
            if(!numberStr.equals(""))
            {
                SharedPreferences.Editor prefEditor = fragment.callPrefs.edit();
                prefEditor.putBoolean("is_recorded", false);
                prefEditor.putBoolean("is_incoming_type", false);
                prefEditor.commit();

                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fragment.dialedNumber));
                fragment.startActivity(intent);

                numberStr = "";
                fragment.dialedNumber = "";

                fragment.numberField.setText("");
            }
            else
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.keypad_enter_number), Toast.LENGTH_LONG).show();
        }
        //Hash clicked
        else if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btnHash, "id"))
        {
            fragment.dialedNumber = fragment.dialedNumber + Uri.encode("#");
            numberStr = numberStr + "#";
        }
        //Add to contacts
        else if(v.getId() == fragment.resourceHelper.getThemeResourceId(R.id.btnAdd, "id"))
        {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

            // The phone extra is added only when something was typed; otherwise the insert intent
            // carries no number.
            if(!numberStr.equals(""))
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, fragment.numberField.getText().toString());

            // Starting only when some activity resolves the intent avoids an
            // ActivityNotFoundException; otherwise a toast is shown.
            if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null)
                fragment.startActivity(intent);
            else
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.no_activity_found), Toast.LENGTH_LONG).show();
        }
        //Adding number from keys
        else
        {
            // Any other clicked view is taken to be a digit or star Button, and its label is
            // appended unencoded to both strings: pressing 5 turns "12" into "125".
            numberStr += ((Button)v).getText().toString();
            fragment.dialedNumber = fragment.dialedNumber + ((Button)v).getText().toString();
        }

        // Setting the text fires the number field's text watcher, so every edit, including the
        // clears in the call branches, reaches it.
        fragment.numberField.setText(numberStr);
    }
}
