package com.obbelix.app.scribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for the call-log list. Each row shows the call with its contact photo, and a slide-down
 * menu (call, call with recording, add contact, delete); recorded calls add the player, share,
 * favourite and note.
 */
public class CallLogAdapter extends SimpleCursorAdapter {
    Context context;
    Cursor cursor;
    SQLiteDatabase db;
    RecordingsDatabaseHelper dbHelper;
    SharedPreferences callLogPrefs;
    SharedPreferences currCallPrefs;
    ThemeResources resources;
    /**
     * One holder field serves every row; it is reassigned on each getView, so it only refers to
     * the row bound last.
     */
    ViewHolder holder;
    // Set by the delete dialog's checkboxes, read by CallLogDeleteListener.
    boolean deleteCallChecked;
    boolean isDeleteFileChecked;
    // Contact photos by number. ContactPhotoTask fills it from its background thread; a number
    // mapped to null is being loaded.
    private final Map<String, Bitmap> photoCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public CallLogAdapter(Context context, int layout, Cursor c,
                          String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        // Recorded calls are kept in the "recordings" table of this database, keyed by the
        // call-log _id in "callogid".
        dbHelper = new RecordingsDatabaseHelper(context, "myDB", null, 1);
        callLogPrefs = context.getSharedPreferences("callog_prefs", Context.MODE_PRIVATE);
        currCallPrefs = context.getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
        resources = new ThemeResources(context);
    }

    /**
     * A null bitmap stores the number as loading, so getView starts no second lookup for it.
     */
    void cacheBitmap(String number, Bitmap bitmap) {
        photoCache.put(number, bitmap);
    }

    /**
     * Hidden numbers come as an empty or negative number ("-1", "-2" ...), as ContactLookup reads
     * them.
     */
    private static boolean isPrivateNumber(String number) {
        return number == null || number.isEmpty() || number.startsWith("-");
    }

    /**
     * The same HH:MM:SS form as the player's seek time, from the call's duration in seconds.
     */
    private static String formatDuration(int seconds) {
        // Example: 3725 seconds gives "01:02:05". Hours are not capped, so 90000 seconds gives
        // "25:00:00".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The default position of -1 matches no row, so nothing shows as playing until a position is
     * saved.
     */
    private boolean isPlayingAt(int position) {
        return callLogPrefs.getBoolean("is_playing", false)
                && position == callLogPrefs.getInt("playing_position", -1);
    }

    /**
     * Recorded calls (view type 1) have a row in "recordings" under their call-log _id. Moves the
     * cursor to position.
     */
    @Override
    public int getItemViewType(int position) {
        // Callers that read the cursor after this call must move it back to their own row. Each
        // call opens and closes the database for one query.
        cursor.moveToPosition(position);
        db = dbHelper.getWritableDatabase();
        Cursor c = db.query("recordings", new String[]{"callogid"}, "callogid = ?",
                new String[]{cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID))},
                null, null, null);
        // Any number of matching recordings rows, one or more, gives type 1.
        int type = c.moveToFirst() ? 1 : 0;
        c.close();
        db.close();
        return type;
    }

    /**
     * Must match the values getItemViewType returns, which are 0 and 1.
     */
    @Override
    public int getViewTypeCount() { return 2; }

    /**
     * Adds the number as a new contact; when a contact already has it, the button is disabled.
     */
    void bindContactButton(String number, ImageButton contactButton) {
        // A null id means no contact has this number.
        if (new ContactLookup(context).getContactId(number) == null) {
            contactButton.setEnabled(true);
            contactButton.setOnClickListener(new AddContactClickListener(this, number));
        } else {
            contactButton.setEnabled(false);
        }
    }

    /**
     * The dialog itself tells recorded from unrecorded calls by the row's view type.
     */
    void bindDeleteButton(boolean recorded, ImageButton deleteButton, int position, String number) {
        // The call id is read here, at bind time, so the dialog gets this row's id even if the
        // cursor moves later.
        cursor.moveToPosition(position);
        int callId = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
        deleteButton.setOnClickListener(new DeleteDialogListener(this, callId, position));
    }

    /**
     * Player, share and the favourite and note marks of a recorded call. The row that is playing
     * shows the player's seek time in place of the duration.
     */
    void bindRecordingState(int position, ToggleButton playToggle, ImageButton shareButton,
                            TextView durationLabel, ImageView favMenu, ImageView favList,
                            ImageView noteIcon) {
        // The cursor is moved first because getItemViewType and other rows may have left it
        // elsewhere.
        cursor.moveToPosition(position);
        String duration = formatDuration(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
        db = dbHelper.getWritableDatabase();
        Cursor c = db.query("recordings", new String[]{"fav", "note"}, "callogid = ?",
                new String[]{cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID))},
                null, null, null);
        if (c.moveToFirst()) {
            // Only a fav value of 1 counts as a favourite; any other value shows the off images.
            if (c.getInt(0) == 1) {
                favMenu.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_fav_on));
                favList.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_fav_on));
            } else {
                favMenu.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_fav_off));
                favList.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_im_fav_inactive));
            }
            // A null note and an empty note both count as no note.
            if (c.getString(1) == null || c.getString(1).equals(""))
                noteIcon.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_im_note_inactive));
            else
                noteIcon.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_im_note_active));
        }
        c.close();
        db.close();
        playToggle.setChecked(isPlayingAt(position));
        // If no seek time is saved, the playing row falls back to the call's duration.
        durationLabel.setText(isPlayingAt(position) ? callLogPrefs.getString("seek_time", duration) : duration);
        playToggle.setOnClickListener(new PlayToggleClickListener(this, position, duration));
        shareButton.setOnClickListener(new ShareClickListener(this, position));
    }

    /**
     * Formats the columns CallLogFragment binds: the date as date and time, the duration as
     * HH:MM:SS; a hidden number shows no number (the name says it is private).
     */
    @Override
    public void setViewText(TextView v, String text) {
        // tvTime holds epoch milliseconds and tvDuration holds seconds, both as text; text that is
        // not a number throws while parsing.
        if (v.getId() == R.id.tvTime)
            text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(Long.parseLong(text)));
        else if (v.getId() == R.id.tvDuration)
            text = formatDuration(Integer.parseInt(text));
        else if (v.getId() == R.id.tvNum && isPrivateNumber(text))
            text = "";
        super.setViewText(v, text);
    }

    /**
     * TYPE is the only column bound to an image: one icon per call type.
     */
    @Override
    public void setViewImage(ImageView v, String value) {
        // Any call type other than outgoing or missed, incoming included, gets the incoming icon.
        switch (Integer.parseInt(value)) {
            case CallLog.Calls.OUTGOING_TYPE:
                v.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_row_im_type_out));
                break;
            case CallLog.Calls.MISSED_TYPE:
                v.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_row_im_type_missed));
                break;
            default:
                v.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_row_im_type_in));
                break;
        }
    }

    @Override
    public View getView(int pos, View child, ViewGroup parent) {
        // Read first: getItemViewType moves the cursor.
        boolean recorded = getItemViewType(pos) == 1;
        // Only new rows are inflated and looked up; recycled rows reuse the holder kept in their
        // tag.
        if (child == null) {
            // Every row inflates the recorded layout; unrecorded rows hide the recording views
            // further down.
            child = resources.inflateThemeLayout(R.layout.callog_list_row_rec);
            holder = new ViewHolder();
            holder.contactIcon = (ImageView) resources.findThemeView(child, R.id.ivPhoto, "id");
            holder.nameLabel = (TextView) resources.findThemeView(child, R.id.tvName, "id");
            holder.durationLabel = (TextView) resources.findThemeView(child, R.id.tvDuration, "id");
            holder.fileIcon = (ImageView) resources.findThemeView(child, R.id.ivRec, "id");
            holder.favListIcon = (ImageView) resources.findThemeView(child, R.id.ivStarList, "id");
            holder.noteIcon = (ImageView) resources.findThemeView(child, R.id.ivNote, "id");
            holder.menuLayout = (RelativeLayout) resources.findThemeView(child, R.id.rlBack, "id");
            holder.dialButton = (ImageButton) resources.findThemeView(child, R.id.btnCall, "id");
            holder.recordButton = (ImageButton) resources.findThemeView(child, R.id.btnRec, "id");
            holder.contactButton = (ImageButton) resources.findThemeView(child, R.id.btnContact, "id");
            holder.removeButton = (ImageButton) resources.findThemeView(child, R.id.btnDelete, "id");
            holder.playerLayout = (RelativeLayout) resources.findThemeView(child, R.id.rlPlayer, "id");
            holder.playToggle = (ToggleButton) resources.findThemeView(child, R.id.tbPlay, "id");
            holder.seekBar = (SeekBar) resources.findThemeView(child, R.id.sbPlayer, "id");
            holder.shareButton = (ImageButton) resources.findThemeView(child, R.id.btnShare, "id");
            holder.favMenuIcon = (ImageView) resources.findThemeView(child, R.id.ivStarMenu, "id");
            holder.favToggle = (ToggleButton) resources.findThemeView(child, R.id.tbFav, "id");
            holder.noteButton = (ImageButton) resources.findThemeView(child, R.id.btnNote, "id");
            holder.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_top);
            child.setTag(holder);
        } else
            holder = (ViewHolder) child.getTag();

        // SimpleCursorAdapter binds number, type, date and duration first (setViewText and
        // setViewImage format them), so the player's seek time below can take the duration's place.
        child = super.getView(pos, child, parent);
        // The cursor is moved back to this row because the calls above may have moved it.
        cursor.moveToPosition(pos);
        int callId = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
        String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        // With no cached name, a hidden number shows the private label and any other number shows
        // itself.
        if (name == null || name.equals(""))
            name = isPrivateNumber(number)
                    ? context.getResources().getString(R.string.incomming_number_private) : number;
        holder.nameLabel.setText(name);
        // A photo is looked up once per number; the task caches it and redraws the list.
        Bitmap photo = photoCache.get(number);
        if (photo != null)
            holder.contactIcon.setImageBitmap(photo);
        else {
            holder.contactIcon.setImageDrawable(resources.getThemeDrawable(R.drawable.main_list_contact_photo));
            // A key mapped to null means a lookup is already running for this number.
            if (!photoCache.containsKey(number)) {
                photoCache.put(number, null);
                // ContactPhotoTask casts its parameters to String[], so the array itself is passed.
                new ContactPhotoTask(this).execute((Object[]) new String[]{number});
            }
        }
        // The menu stays open only on the row whose position is saved as current, so it survives
        // the reloads.
        if (pos == callLogPrefs.getInt("callog_selected_position_curr", -1)) {
            holder.menuLayout.setVisibility(View.VISIBLE);
            bindContactButton(number, holder.contactButton);
            bindDeleteButton(recorded, holder.removeButton, pos, number);
        } else
            holder.menuLayout.setVisibility(View.GONE);
        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // position and number.
        child.setOnClickListener(new ItemClickListener(this, holder.menuLayout, pos, number,
                holder.contactButton, holder.removeButton, holder.playToggle, holder.shareButton,
                holder.durationLabel, holder.favMenuIcon, holder.favListIcon, holder.noteIcon));
        holder.dialButton.setOnClickListener(new CallNotRecordedClickListener(this, holder.menuLayout, number));
        holder.recordButton.setOnClickListener(new CallRecordedClickListener(this, holder.menuLayout, number));

        // Recording views are set on every bind, since a recycled row may come from a recorded
        // call.
        int recordedVisibility = recorded ? View.VISIBLE : View.GONE;
        holder.fileIcon.setVisibility(recordedVisibility);
        holder.favListIcon.setVisibility(recordedVisibility);
        holder.noteIcon.setVisibility(recordedVisibility);
        holder.playerLayout.setVisibility(recordedVisibility);
        if (recorded) {
            bindRecordingState(pos, holder.playToggle, holder.shareButton, holder.durationLabel,
                    holder.favMenuIcon, holder.favListIcon, holder.noteIcon);
            if (isPlayingAt(pos)) {
                // Only the playing row takes the saved max and progress; other rows reset to 0.
                holder.seekBar.setMax(callLogPrefs.getInt("seekbar_max", 0));
                holder.seekBar.setProgress(callLogPrefs.getInt("seekbar_progress", 0));
            } else
                holder.seekBar.setProgress(0);
            holder.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            // The note label is looked up on each bind because the holder has no field for it.
            TextView noteLabel = (TextView) resources.findThemeView(child, R.id.tvNote, "id");
            db = dbHelper.getWritableDatabase();
            Cursor c = db.query("recordings", new String[]{"fav", "note"}, "callogid = ?",
                    new String[]{String.valueOf(callId)}, null, null, null);
            // View type 1 means a recordings row with this callogid was found, so the first row is
            // read.
            c.moveToFirst();
            // The listener is removed while the toggle is set, so binding stores nothing.
            holder.favToggle.setOnCheckedChangeListener(null);
            holder.favToggle.setChecked(c.getInt(0) == 1);
            // The list star takes the list image when off, the menu star the menu image.
            holder.favToggle.setOnCheckedChangeListener(
                    new FavCheckedListener(this, callId, holder.favListIcon, holder.favMenuIcon));
            String note = c.getString(1);
            c.close();
            db.close();
            noteLabel.setText(note);
            if (note == null || note.equals(""))
                holder.noteButton.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_note_add));
            else
                holder.noteButton.setImageDrawable(resources.getThemeDrawable(R.drawable.callog_list_menu_im_note_view));
            holder.noteButton.setOnClickListener(
                    new NoteDialogClickListener(this, callId, noteLabel, holder.noteButton, holder.noteIcon));
        }
        return child;
    }
}
