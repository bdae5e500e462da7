/*
 * Shows a full-screen themed caller overlay above other apps for an incoming call. onCreate
 * inflates the theme's layout through ThemeResources, adds it as a system alert window, saves the
 * current ringer mode to "curr_call_prefs", binds the views and applies theme colors, images and
 * decor animations. Each onStartCommand fills in the caller's name, number and photo from the
 * "incomingnumber" extra through ContactLookup, then attaches the shared click listener to the
 * four buttons. onDestroy removes the overlay; ReceiverInCall stops this service at off-hook and
 * idle.
 */
package com.obbelix.app.scribe;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ServiceCustomScreen extends Service {

    /**
     * The same instance is added to the window manager in onCreate and removed in onDestroy.
     */
    private View rootView;
    private LinearLayout backgroundLayout;
    /**
     * Package-private, like audioManager and resourceHelper, so classes in this package, such as
     * the click listener, can reach them.
     */
    SharedPreferences callPrefs;
    AudioManager audioManager;
    private ImageView photoBackground;
    private ImageView photo;
    private ImageView gradientTop;
    private TextView nameText;
    private TextView numberText;
    private ImageView animLeft;
    private ImageView animRight;
    private ImageView patternBackground;
    private ImageView gradientBottom;
    private ImageButton answerButton;
    private ImageButton recordButton;
    private ImageButton muteButton;
    private ImageButton rejectButton;
    /**
     * Created at field initialization with this service, so it exists before onCreate runs and one
     * object serves all four buttons.
     */
    private View.OnClickListener buttonListener = new CustomScreenClickListener(this);
    private WindowManager windowManager;
    ThemeResources resourceHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setButtonListeners(View.OnClickListener listener) {
        this.answerButton.setOnClickListener(listener);
        this.recordButton.setOnClickListener(listener);
        this.rejectButton.setOnClickListener(listener);
        this.muteButton.setOnClickListener(listener);
    }

    @Override
    public void onCreate() {
        this.callPrefs = getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
        this.resourceHelper = new ThemeResources(this);
        this.rootView = this.resourceHelper.inflateThemeLayout(R.layout.callerscr_full);

        // A full-screen system alert window can appear above other apps from a service.
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, FLAG_NOT_TOUCH_MODAL lets
        // touches outside the window pass through, and a translucent pixel format allows
        // transparent theme areas.
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        windowManagerParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.addView(this.rootView, windowManagerParams);
        this.audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        // The mode is saved before any button can mute the phone. ReceiverInCall restores it at
        // idle when "was_muted" is set.
        SharedPreferences.Editor edit = this.callPrefs.edit();
        edit.putInt("ringer_mode", this.audioManager.getRingerMode());
        edit.commit();

        initViews(this.rootView);
        applyStyle();

        // A phone that is already silent has nothing to mute, so the mute button starts disabled.
        if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            this.muteButton.setEnabled(false);
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.windowManager.removeView(this.rootView);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Traced cases: no intent, no extras or a null number show the private-number label with
        // the default photo. A number with no contact appears in the name field with an empty
        // number field. A known contact shows its name and number, plus the contact's photo if one
        // exists.
        if (intent != null) {
            if (intent.getExtras() != null) {
                final String incomingNumber = intent.getExtras().getString("incomingnumber");

                if (incomingNumber != null) {
                    final String contactName = new ContactLookup(this).lookupContactName(incomingNumber);

                    if (contactName != null) {
                        // The lookup can return the private-number string itself; in that case
                        // only that label is shown and the photo is left as it is.
                        if (contactName.equals(getResources().getString(R.string.incomming_number_private))) {
                            this.nameText.setText(contactName);
                            this.numberText.setText("");
                        } else {
                            this.nameText.setText(contactName);
                            this.numberText.setText(incomingNumber);

                            final String contactID = new ContactLookup(this).getContactId(incomingNumber);
                            InputStream photo = null;

                            if (contactID != null) {
                                // The contact id comes back as a string and is parsed as a long
                                // for the photo lookup.
                                photo = new ContactLookup(this).getDisplayPhoto(Long.parseLong(contactID));
                            }

                            if (photo != null) {
                                // The bitmap is decoded completely before the stream is closed. A
                                // failure to close is ignored because the image is already in
                                // memory.
                                Bitmap bm = BitmapFactory.decodeStream(photo);
                                try {
                                    photo.close();
                                } catch (IOException e) {
                                }
                                this.photo.setImageBitmap(bm);
                            } else {
                                this.photo.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_im_contact_photo));
                            }

                        }
                    } else {
                        this.nameText.setText(incomingNumber);
                        this.numberText.setText("");
                        this.photo.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_im_contact_photo));
                    }
                } else {
                    this.numberText.setText("");
                    this.nameText.setText(getResources().getString(R.string.incomming_number_private));
                    this.photo.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_im_contact_photo));
                }
            } else {
                this.numberText.setText("");
                this.nameText.setText(getResources().getString(R.string.incomming_number_private));
                this.photo.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_im_contact_photo));
            }
        } else {
            this.numberText.setText("");
            this.nameText.setText(getResources().getString(R.string.incomming_number_private));
            this.photo.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_im_contact_photo));
        }

        // Reattached on every start command; it is always the same listener object.
        setButtonListeners(this.buttonListener);

        // The superclass return value also governs how the system treats this service if its
        // process is killed. A restart can deliver a null intent, which the first branch above
        // handles.
        return super.onStartCommand(intent, flags, startId);
    }

    private void applyStyle() {
        // Every color and image comes through ThemeResources, so the active theme package supplies
        // them.
        this.backgroundLayout.setBackgroundColor(this.resourceHelper.getThemeColor(R.color.callerscr_full_bg));
        this.photoBackground.setBackgroundColor(this.resourceHelper.getThemeColor(R.color.callog_list_photo_bg));
        this.gradientTop.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_grad));
        this.nameText.setTextColor(this.resourceHelper.getThemeColor(R.color.callog_list_title));
        this.nameText.setShadowLayer(1, 1, 1, this.resourceHelper.getThemeColor(R.color.callog_title_shadow_reg));
        this.numberText.setTextColor(this.resourceHelper.getThemeColor(R.color.callog_list_title));
        this.patternBackground.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.main_bg_patern_repeat_trans));
        this.gradientBottom.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_grad));
        this.answerButton.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_call));
        this.recordButton.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.keypad_dialer_selector_btn_rec));
        this.muteButton.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_selector_btn_mute));
        this.rejectButton.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscreen_full_btn_reject));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);

        // availMem is in bytes; dividing by 1048576 (1024 × 1024) gives MiB. For example, 150 MiB
        // selects the "_100" decor variants, while 512 MiB selects the regular ones.
        long availableMemory = mi.availMem / 1048576L;

        if (availableMemory < 200L) {
            this.animLeft.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_anim_decor_100_left));
            this.animRight.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_anim_decor_100_right));
        } else {
            this.animLeft.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_anim_decor_left));
            this.animRight.setImageDrawable(this.resourceHelper.getThemeDrawable(R.drawable.callerscr_full_anim_decor_right));
        }

        // The casts assume that the theme supplies animation-list drawables. The animations must
        // be started explicitly before they run.
        AnimationDrawable leftDecor = (AnimationDrawable) this.animLeft.getDrawable();
        AnimationDrawable rightDecor = (AnimationDrawable) this.animRight.getDrawable();
        leftDecor.start();
        rightDecor.start();
    }

    private void initViews(View baseView) {
        // Views are found through ThemeResources with resource type "id", so the lookups work
        // against the theme's layout. The casts assume that layout uses these widget types.
        this.backgroundLayout = (LinearLayout) resourceHelper.findThemeView(baseView, R.id.llBg, "id");
        this.photoBackground = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivPhotoBg, "id");
        this.photo = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivPhoto, "id");
        this.gradientTop = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivGradTop, "id");
        this.nameText = (TextView) resourceHelper.findThemeView(baseView, R.id.tvName, "id");
        this.numberText = (TextView) resourceHelper.findThemeView(baseView, R.id.tvNum, "id");
        this.animLeft = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivInCallAnimLeft, "id");
        this.animRight = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivInCallAnimRight, "id");
        this.patternBackground = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivBgPatern, "id");
        this.gradientBottom = (ImageView) resourceHelper.findThemeView(baseView, R.id.ivGradBottom, "id");
        this.answerButton = (ImageButton) resourceHelper.findThemeView(baseView, R.id.btnAns, "id");
        this.recordButton = (ImageButton) resourceHelper.findThemeView(baseView, R.id.btnRec, "id");
        this.muteButton = (ImageButton) resourceHelper.findThemeView(baseView, R.id.bMute, "id");
        this.rejectButton = (ImageButton) resourceHelper.findThemeView(baseView, R.id.btnRej, "id");
    }
}
