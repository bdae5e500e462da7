/*
 * As soon as the contacts list starts moving, by touch or by fling, this listener hides the soft
 * keyboard and clears focus from the search field. Changes back to the idle state and the
 * per-frame onScroll callbacks are ignored.
 */
package com.obbelix.app.scribe;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {

    final ContactsFragment fragment;

    ListScrollListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //if it is not in idle state (NOT_MOVING scroll state) hide keyboard.
        if (scrollState != SCROLL_STATE_IDLE) {
            fragment.hideKeyboard();
            if (fragment.searchField.isFocused()) {
                fragment.searchField.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

}
