/*
 * Drawer panel that shows and edits settings stored in the "launcher_prefs" preferences: the
 * recording directory, the caller-screen toggle, the theme name and the get-full-version promo.
 * onCreateView inflates the layout, registers a local broadcast receiver, looks up views, wires
 * listeners and then fills every label from preferences. The listeners and the receiver are
 * separate classes that are each given this fragment. Other components change the preferences in
 * the background and raise flags, and onResume consumes each flag, clears it and redraws only the
 * matching label. The receiver registered in onCreateView is unregistered in onDestroyView.
 */
package com.obbelix.app.scribe;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentDrawer extends Fragment {

    private ImageButton getFullButton;
    private ImageButton socialNetworkButton;
    private ImageButton contactUsButton;
    private ImageButton googlePlayButton;

    private TextView directoryDesc;
    /**
     * Package-private, unlike most view fields here, so classes in this package can read and
     * change the caller-screen label and checkbox.
     */
    TextView callerScreenDesc;
    private TextView themeDesc;
    private TextView versionTitle;
    private TextView versionSubtitle;

    private RelativeLayout directoryMenu;
    private RelativeLayout callerScreenMenu;
    CheckBox callerScreenCheckBox;

    private RelativeLayout themeMenu;

    /**
     * Assigned in onCreateView, so it is null until then; every other method here reads it.
     */
    SharedPreferences launcherPrefs;

    /**
     * One menu listener is shared by all three menu rows and one promo listener by all four promo
     * buttons, so each listener gets this fragment and has to tell the clicked views apart itself.
     */
    private View.OnClickListener menuClickListener = new DrawerMenuClickListener(this);
    private View.OnClickListener buttonClickListener = new PromoClickListener(this);
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CallerScreenCheckListener(this);
    private BroadcastReceiver setupBackupReceiver = new DrawerRefreshReceiver(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.drawer_fragment, container, false);
        // Keeps the host activity's window from resizing or panning when a soft keyboard appears;
        // this applies to the whole activity, not just the drawer.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        launcherPrefs = getActivity().getSharedPreferences("launcher_prefs", 0);
        // Registered on every onCreateView and balanced by the unregister in onDestroyView, so
        // each created view has exactly one registration of this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(setupBackupReceiver, new IntentFilter("setup_backup_desc"));

        // Order matters: bindListeners and refreshAll dereference the view fields that initViews
        // fills, and both read launcherPrefs, which is set above.
        initViews(view);
        bindListeners();
        refreshAll();

        return view;
    }

    private void bindListeners() {
        directoryMenu.setOnClickListener(menuClickListener);
        callerScreenMenu.setOnClickListener(menuClickListener);
        themeMenu.setOnClickListener(menuClickListener);
        callerScreenCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        googlePlayButton.setOnClickListener(buttonClickListener);
        socialNetworkButton.setOnClickListener(buttonClickListener);

        // A missing key defaults to 29, so a fresh install attaches the listener here. The later
        // updateFullVersionButton call decides the final state: it clears the listener only for 19
        // and sets it for any other value, so a stored 5 also ends with the listener attached.
        if (launcherPrefs.getInt("curr_notif", 29) == 29) {
            getFullButton.setOnClickListener(buttonClickListener);
        }

        contactUsButton.setOnClickListener(buttonClickListener);
    }

    private void initViews(View view) {
        directoryMenu = view.findViewById(R.id.rlMenuDirectory);
        directoryDesc = view.findViewById(R.id.tvDescDirectory);
        callerScreenMenu = view.findViewById(R.id.rlMenuCallerScreen);
        callerScreenDesc = view.findViewById(R.id.tvDescCallerScreen);
        callerScreenCheckBox = view.findViewById(R.id.cbCallerscr);
        themeDesc = view.findViewById(R.id.tvDescTheme);
        themeMenu = view.findViewById(R.id.rlMenuTheme);
        googlePlayButton = view.findViewById(R.id.btnGPlay);
        socialNetworkButton = view.findViewById(R.id.btnSN);
        getFullButton = view.findViewById(R.id.btnGetFull);
        contactUsButton = view.findViewById(R.id.btnContactUs);
        versionTitle = view.findViewById(R.id.tvVersionTitle);
        versionSubtitle = view.findViewById(R.id.tvVersionSubTitle);
    }

    private void refreshAll() {
        // If "recording_directory" was never stored, this shows the external storage root plus "/"
        // plus the app name, e.g. "/sdcard/" followed by the app name when the root is "/sdcard".
        // onActivityResult stores the key.
        directoryDesc.setText(launcherPrefs.getString("recording_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getContext().getString(R.string.app_name)));
        updateCallerScreenText();
        updateThemeName();
        onExtrasLoaded();
        updateFullVersionButton();
    }

    final void onExtrasLoaded() {
    }

    private void updateCallerScreenText() {
        // The default is true, so with no stored value the drawer shows the caller screen as on.
        // ReceiverInCall reads the same key with a default of false.
        if (launcherPrefs.getBoolean("is_custom_screen", true)) {
            // When the fragment is detached, the resources cannot be reached through the activity,
            // so fixed English text is shown instead.
            if (getActivity() != null) {
                callerScreenDesc.setText(getActivity().getResources().getString(R.string.drawer_item_desc_caller_screen_on));
            } else {
                callerScreenDesc.setText("Show SCRibe caller screen");
            }

            // The checked-change listener is bound before refreshAll runs, so this call invokes it
            // whenever the box's state actually changes, including on the first refresh.
            callerScreenCheckBox.setChecked(true);
        } else {
            if (getActivity() != null) {
                callerScreenDesc.setText(getActivity().getResources().getString(R.string.drawer_item_desc_caller_screen_off));
            } else {
                callerScreenDesc.setText("Use system default caller screen");
            }

            callerScreenCheckBox.setChecked(false);
        }
    }

    private void updateThemeName() {
        // ReceiverThemes writes this same default string back when the selected theme package is
        // removed.
        themeDesc.setText(launcherPrefs.getString("theme_name", getActivity().getResources().getString(R.string.drawer_item_desc_theme_default)));
    }

    private void updateFullVersionButton() {
        // ReceiverThemes writes 19 or 29 to this key. Only 19 takes the first branch; every other
        // value, including the default, shows the promo.
        if (launcherPrefs.getInt("curr_notif", 29) == 19) {
            versionTitle.setVisibility(View.INVISIBLE);
            versionSubtitle.setText(getActivity().getResources().getString(R.string.drawer_item_get_full_version_subtitle_activated));
            // A transparent image and background, together with a null listener, leave the button
            // in place but invisible and inert.
            getFullButton.setImageResource(android.R.color.transparent);
            getFullButton.setBackground(getActivity().getResources().getDrawable(R.drawable.main_im_transparant));
            getFullButton.setOnClickListener(null);
        } else {
            versionTitle.setVisibility(View.VISIBLE);
            versionSubtitle.setText(getActivity().getResources().getString(R.string.drawer_item_get_full_version_subtitle));
            getFullButton.setImageResource(R.drawable.drawer_promo_selector_btn_unlock);
            getFullButton.setBackground(getActivity().getResources().getDrawable(R.drawable.drawer_promo_im_bg_btn));
            getFullButton.setOnClickListener(buttonClickListener);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 0 and result code 1 carries the chosen folder under the
        // "folder_path" extra. It is saved synchronously with commit and then shown directly,
        // without rereading preferences.
        if (requestCode == 0 && resultCode == 1) {
            SharedPreferences.Editor edit = launcherPrefs.edit();
            edit.putString("recording_directory", data.getExtras().getString("folder_path"));
            edit.commit();
            directoryDesc.setText(data.getExtras().getString("folder_path"));
        }

        if (requestCode == 1 && resultCode == 1) {
            // Request code 1 with result code 1 is only relayed as a local "refresh_fragment"
            // broadcast to any receiver registered for it.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("refresh_fragment"));
        }

    }

    @Override
    public void onResume() {
        // Each flag is cleared before its redraw, so a change is handled once per set.
        // ReceiverThemes sets this flag and "curr_notif_changed", and NotificationReceiverService
        // sets "is_notif_access_changed".
        if (launcherPrefs.getBoolean("is_selected_theme_changed", false)) {
            SharedPreferences.Editor editor = launcherPrefs.edit();
            editor.putBoolean("is_selected_theme_changed", false);
            editor.commit();
            updateThemeName();
        }

        if (launcherPrefs.getInt("curr_notif_changed", 0) == 1) {
            SharedPreferences.Editor editor = launcherPrefs.edit();
            editor.putInt("curr_notif_changed", 0);
            editor.commit();
            updateFullVersionButton();
        }

        if (launcherPrefs.getBoolean("is_notif_access_changed", false)) {
            SharedPreferences.Editor editor = launcherPrefs.edit();
            editor.putBoolean("is_notif_access_changed", false);
            editor.commit();
            updateCallerScreenText();
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager localBroadcastManager = null;

        // LocalBroadcastManager.getInstance needs a context, so the unregister runs only while an
        // activity is still attached.
        if (getActivity() != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        }

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(setupBackupReceiver);
        }

        super.onDestroyView();
    }

    /**
     * Builds a cancelable dialog about notification access. The yes and no buttons get listener
     * objects bound to this fragment, which take the follow-up actions.
     */
    final void showNotifAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.lollipop_notif_access_title));
        builder.setMessage(getString(R.string.lollipop_notif_access_mssg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.lollipop_notif_access_yes), new NotificationSettingsClickListener(this))
                .setNegativeButton(getString(R.string.lollipop_notif_access_no), new CancelDialogClickListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
