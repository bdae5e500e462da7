package com.obbelix.app.scribe;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

class NumberSearchTextWatcher implements TextWatcher {
	/***********************************************************************
	 * This class is a listener which is called whenever we type something * in
	 * the search field *
	 ***********************************************************************/
	final KeypadFragment owner;

	/**
	 * Built in onTextChanged and read in afterTextChanged; it stays null until the first change.
	 */
	SpannableString spannable;

	NumberSearchTextWatcher(KeypadFragment fragment) {
		owner = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.backgroundLabel.setText(spannable, TextView.BufferType.SPANNABLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The label text is rebuilt on every change and only shown in afterTextChanged, so the
		// span set here must exist before that callback runs.
		spannable = new SpannableString(owner.numberField.getText().toString());

		// If nothing has been dialed yet, take the typed text as the dialed
		// number, with '#' encoded as %23
		if (owner.dialedNumber.length() == 0) {
			// dialedNumber is taken only while it is empty, so later edits leave it unchanged.
			// Example: "12#" becomes "12%23".
			owner.dialedNumber = owner.numberField.getText().toString();

			if (owner.dialedNumber.contains("#")) {
				owner.dialedNumber = owner.dialedNumber.replaceAll("#",
						Uri.encode("#"));
			}
		}
		// The adapter being replaced gives up its cursor.
		if (owner.searchAdapter != null) {
			// The old adapter's cursor is closed before the adapter is dropped.
			owner.searchAdapter.getCursor().close();
			owner.searchAdapter = null;
		}
		// Lookup and colouring need at least two characters; with zero or one the grid is cleared.
		if (owner.numberField.getText().toString().length() > 1) {
			/** Colorize the background strings **/
			for (int j = 0; j < (owner.numberField.getText().toString().length() - 1); j++) {
				// Every character except the last gets a colour from a new RandomDigitColor.
				// Example: for "555", characters 0 and 1 are coloured and the last "5" is not.
				int color = owner.resourceHelper
						.getThemeColor(new RandomDigitColor().nextRandomColor());
				spannable.setSpan(new ForegroundColorSpan(color), j, j + 1, 0);
			}
			// Look up the contacts whose number starts with the typed text
			Cursor contactsCursor = owner
					.getActivity()
					.getContentResolver()
					.query(Phone.CONTENT_URI, null,
							"replace(" + Phone.NUMBER + ", '-','') LIKE ? ",
							new String[] { s + "%" },
							Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC ");

			// An empty result sets the adapter to null so stale matches from a shorter prefix are
			// not left on screen.
			if (contactsCursor.moveToFirst()) {
				owner.searchAdapter = new KeypadCursorAdapter(
						owner.getActivity(), R.layout.keypad_list_row,
						contactsCursor, new String[] { Phone.DISPLAY_NAME,
								Phone.NUMBER }, new int[] { R.id.tvName,
								R.id.tvNum }, 0);
			} else {
				contactsCursor.close();
				owner.searchAdapter = null;
			}

			// A null adapter clears the grid when nothing matched.
			owner.contactsGrid.setAdapter(owner.searchAdapter);
		} else
			owner.contactsGrid.setAdapter(null);
	}
}
