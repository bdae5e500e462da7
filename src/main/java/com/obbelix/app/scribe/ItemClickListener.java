/*
 * Toggles a call-log row's expandable action menu. Opening a closed menu records the previous and
 * current selected positions in callLogPrefs and broadcasts both so the other row can close. It
 * then stops any playback and binds the contact, delete and, for recorded rows, playback controls
 * before animating the menu in. Closing is refused while a recording plays; otherwise the menu
 * animates out and both stored positions reset to -1.
 */
package com.obbelix.app.scribe;

import android.content.Intent;
import android.content.SharedPreferences;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

class ItemClickListener implements View.OnClickListener {

    final CallLogAdapter adapter;
    private final RelativeLayout menuLayout;
    private final int position;
    private final String phoneNumber;
    private final ImageButton contactButton;
    private final ImageButton deleteButton;
    private final ToggleButton playToggle;
    private final ImageButton shareButton;
    private final TextView durationLabel;
    private final ImageView favMenuIcon;
    private final ImageView favListIcon;
    private final ImageView noteIcon;

    ItemClickListener(CallLogAdapter adapter, RelativeLayout menuLayout, int position, String phoneNumber, ImageButton contactButton, ImageButton deleteButton, ToggleButton playToggle, ImageButton shareButton, TextView durationLabel, ImageView favMenuIcon, ImageView favListIcon, ImageView noteIcon) {
        this.adapter = adapter;
        this.menuLayout = menuLayout;
        this.position = position;
        this.phoneNumber = phoneNumber;
        this.contactButton = contactButton;
        this.deleteButton = deleteButton;
        this.playToggle = playToggle;
        this.shareButton = shareButton;
        this.durationLabel = durationLabel;
        this.favMenuIcon = favMenuIcon;
        this.favListIcon = favListIcon;
        this.noteIcon = noteIcon;
    }

    public void onClick(View view) {
        if (this.menuLayout.getVisibility() == View.GONE) {
            SharedPreferences.Editor editor = this.adapter.callLogPrefs.edit();
            // Order matters here: the old current position is copied into prev before curr is
            // overwritten. For example, opening row 5 after row 2 leaves prev at 2 and curr at 5.
            // With nothing selected beforehand, prev becomes -1.
            editor.putInt("callog_selected_position_prev", this.adapter.callLogPrefs.getInt("callog_selected_position_curr", -1));
            editor.putInt("callog_selected_position_curr", this.position);
            editor.commit();
            Intent hideIntent = new Intent("hide_menu_prev");
            hideIntent.putExtra("position", this.adapter.callLogPrefs.getInt("callog_selected_position_prev", -1));
            LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(hideIntent);
            Intent lastClickedIntent = new Intent("is_last_item_clicked_callog");
            lastClickedIntent.putExtra("position", this.adapter.callLogPrefs.getInt("callog_selected_position_curr", -1));
            LocalBroadcastManager.getInstance(this.adapter.context).sendBroadcast(lastClickedIntent);
            // Any recording that is playing is stopped before the new menu opens, whenever
            // is_playing is set.
            if (this.adapter.callLogPrefs.getBoolean("is_playing", false)) {
                this.adapter.context.stopService(new Intent(this.adapter.context, ServiceRecordingsPlayer.class));
            }
            this.menuLayout.setVisibility(View.VISIBLE);
            this.adapter.bindContactButton(this.phoneNumber, this.contactButton);
            boolean recorded = false;
            // View type 1 marks a recorded row. Only for such rows is bindDeleteButton passed true
            // and the play, share, duration, favourite and note controls bound.
            if (this.adapter.getItemViewType(this.position) == 1) {
                recorded = true;
            }
            this.adapter.bindDeleteButton(recorded, this.deleteButton, this.position, this.phoneNumber);
            if (recorded) {
                this.adapter.bindRecordingState(this.position, this.playToggle, this.shareButton, this.durationLabel, this.favMenuIcon, this.favListIcon, this.noteIcon);
            }
            this.menuLayout.startAnimation(AnimationUtils.loadAnimation(this.adapter.context, R.anim.in_from_top));
        } else if (!this.adapter.callLogPrefs.getBoolean("is_playing", false)) {
            // MenuAnimationListener sets the layout GONE only when the slide-out ends; hiding it
            // here would cut the animation off. The one hideAnimation on adapter.holder has its
            // listener replaced on each close.
            this.adapter.holder.hideAnimation.setAnimationListener(new MenuAnimationListener(this, this.menuLayout));
            this.menuLayout.startAnimation(this.adapter.holder.hideAnimation);
            SharedPreferences.Editor editor = this.adapter.callLogPrefs.edit();
            editor.putInt("callog_selected_position_prev", -1);
            editor.putInt("callog_selected_position_curr", -1);
            // Both positions at -1 mean no row is selected, so the next open stores -1 as the
            // previous position.
            editor.commit();
        }
    }
}
