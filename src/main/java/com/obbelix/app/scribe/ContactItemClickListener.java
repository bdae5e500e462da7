package com.obbelix.app.scribe;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final KeypadFragment owner;

	ContactItemClickListener(KeypadFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View rootView, int index,
			long id) {
		// When we click an item in the ListView that retrieves contacts it
		// selects the entry as filter to be dialed
		if (rootView != null) {
			// The number is read from the clicked row's tvNum view, which the adapter fills from
			// Phone.NUMBER.
			TextView numberView = (TextView) owner.resourceHelper.findThemeView(rootView,
					R.id.tvNum, "id");
			owner.numberField.setText(numberView.getText().toString());
			owner.dialedNumber = numberView.getText().toString();

			// Dashes are stripped so the text matches the dash-free form used in the search query;
			// this overwrites the values set just above.
			String number = numberView.getText().toString().replace("-", "");
			owner.numberField.setText(number);
			owner.dialedNumber = number;

			// The keypad is brought back only if it is currently hidden.
			if (!owner.isShown) {
				owner.keypadInclude.setY(0);
				owner.keypadInclude.startAnimation(owner.inAnimation);
			}
		}
	}
}
