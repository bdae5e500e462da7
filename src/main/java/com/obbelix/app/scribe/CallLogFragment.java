/*
 * Shows the device call log in a ListView under three filters: all calls, calls whose id is stored
 * in the local recordings table, and recordings marked favourite. A spinner chooses the filter,
 * and its listener calls one of the three loaders. Each loader queries the system call log
 * provider newest first and caps the rows at the rows_loaded count from callog_prefs. It then
 * binds a CallLogAdapter and decides whether the load-more footer stays. The chosen filter is kept
 * in launcher_prefs and restored on the next onCreateView, while scroll and playback state live in
 * callog_prefs, which the listener classes and CallLogReceiver share. The receiver is registered
 * here for six local broadcast actions and unregistered in onDestroyView.
 */
package com.obbelix.app.scribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.CallLog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

public class CallLogFragment extends Fragment {

    // ── Views ─────────────────────────────────────────────────────────────────
    ListView callLogList;
    /**
     * Position 0 is all calls, 1 recordings and 2 favourites; loadSelectedFilter sends every
     * position above 1 to the favourites loader.
     */
    Spinner  filterSpinner;
    /**
     * Load-more row holding loadMoreButton; SpinnerItemListener adds it on each filter change, and
     * the loaders remove it once every matching row is shown.
     */
    View     footerView;

    private TextView    emptyText;
    private ImageButton optionsButton;
    private ImageButton loadMoreButton;

    // ── Data ──────────────────────────────────────────────────────────────────
    CallLogAdapter adapter;
    /**
     * The cursor currently bound to the list; each loader closes it before replacing it, and
     * onDestroyView closes the last one.
     */
    private Cursor callLogCursor;
    /**
     * Read only inside loadRecordings to collect call ids, then closed there.
     */
    private Cursor recordingsCursor;
    /**
     * Read only inside loadFavorites to collect call ids, then closed there.
     */
    private Cursor favoritesCursor;

    // ── Database ──────────────────────────────────────────────────────────────
    private RecordingsDatabaseHelper dbHelper;
    /**
     * Opened afresh by loadRecordings and loadFavorites from a new helper on the database named
     * myDB, version 1, and closed at the end of the load.
     */
    private SQLiteDatabase           database;

    // ── Prefs ─────────────────────────────────────────────────────────────────
    SharedPreferences callLogPrefs;
    /**
     * Holds two flags that encode the filter: all calls is (is_all_calls_loaded true,
     * is_rec_calls_loaded false), recordings is (false, true) and favourites is (false, false).
     */
    private SharedPreferences launcherPrefs;

    /**
     * Used here for the themed list background and by CallLogReceiver to find a row's rlBack view.
     */
    ThemeResources resourceHelper;

    /**
     * Pairs with VIEW_IDS by index, so number, type, date and duration go to tvNum, ivType, tvTime
     * and tvDuration in each row; both arrays must keep the same length and order.
     */
    private static final String[] COLUMN_NAMES = {
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION
    };
    private static final int[] VIEW_IDS = {
            R.id.tvNum,
            R.id.ivType,
            R.id.tvTime,
            R.id.tvDuration
    };

    /**
     * One receiver instance handles every action registered in onCreateView, so a single
     * unregisterReceiver call in onDestroyView drops all of them.
     */
    private BroadcastReceiver receiver = new CallLogReceiver(this);

    /**
     * Reloads the current filter. LoadMoreListener passes the clicked load-more button here.
     * Recordings and favourites then reopen at that view's list position, the footer's index, e.g.
     * 50 after the first page. All calls keep the first visible row. With null, as from
     * reload_list, every filter starts at row 0.
     */
    void loadSelectedFilter(View view) {

        if (view != null) {
            switch (filterSpinner.getSelectedItemPosition()) {
                case 0:
                    loadAllCalls(callLogList.getFirstVisiblePosition());
                    break;
                case 1:
                    loadRecordings(callLogList.getPositionForView(view));
                    break;
                default:
                    loadFavorites(callLogList.getPositionForView(view));
                    break;
            }


        } else {
            switch (filterSpinner.getSelectedItemPosition()) {
                case 0:
                    loadAllCalls(0);
                    break;
                case 1:
                    loadRecordings(0);
                    break;
                default:
                    loadFavorites(0);
                    break;
            }
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Register local broadcast receivers
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("update_list"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("hide_menu_prev"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("reload_list"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("save_list_state"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("is_last_item_clicked_callog"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter("scroll_to_playing_pos"));



        // callog_prefs holds per-session list state (rows_loaded, list_index, list_top_pos,
        // selected positions) and playback state (is_playing, playing_position); onDestroyView
        // clears it unless audio is playing.
        callLogPrefs = getActivity()
                .getSharedPreferences("callog_prefs", Context.MODE_PRIVATE);
        launcherPrefs = getActivity()
                .getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE);


        View view = inflater.inflate(R.layout.callog_fragment, container, false);

        resourceHelper = new ThemeResources(getActivity());
        view.findViewById(R.id.rlList).setBackground(
                resourceHelper.getThemeDrawable(R.drawable.callog_bg_patern_repeat));

        callLogList = view.findViewById(R.id.lvCallog);
        LayoutInflater footerInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it enters the list only through addFooterView in
        // SpinnerItemListener.
        footerView = footerInflater.inflate(R.layout.callog_list_footer, null, false);

        loadMoreButton = footerView
                .findViewById(R.id.btnLoadMore);

        optionsButton = view.findViewById(R.id.btnOptions);
        filterSpinner = view.findViewById(R.id.spiner);

        // Given the same string array that bindHeader reads labels from, so spinner positions and
        // labels line up.
        FilterSpinnerAdapter spinnerAdapter = new FilterSpinnerAdapter(this,
                getActivity(), R.id.tvItem,
                getActivity().getResources()
                        .getStringArray(R.array.callog_spinner_array));

        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(new SpinnerItemListener(this));

        optionsButton.setOnClickListener(new SpinnerOpenListener(this));

        emptyText = view.findViewById(R.id.tvNoLogs);


        loadMoreButton.setOnClickListener(new LoadMoreListener(this));

        // Restore which filter was last selected
        boolean allLoaded = launcherPrefs.getBoolean("is_all_calls_loaded", true);

        // Restores the filter from launcher_prefs; with no saved flags the defaults pick all
        // calls. No loader is called here directly; loading runs from SpinnerItemListener when the
        // spinner reports its selection.
        if (allLoaded) {
            filterSpinner.setSelection(0);
        } else if (launcherPrefs.getBoolean("is_rec_calls_loaded", false)) {
            filterSpinner.setSelection(1);
        } else {
            filterSpinner.setSelection(2);
        }



        // Restore playing position if audio is still active
        final boolean isRecordPlaying = callLogPrefs.getBoolean("is_playing", false);

        // If a recording was playing when the view was last torn down, onDestroyView skipped its
        // clear, so playing_position is still stored to scroll back to.
        if (isRecordPlaying) {
            int recordPlayingPosition = callLogPrefs
                    .getInt("playing_position", -1);
            scrollToPlayingPosition(recordPlayingPosition);
        }

        // commit writes synchronously, so the flag is stored before the view is returned.
        SharedPreferences.Editor editor = callLogPrefs.edit();
        editor.putBoolean("is_callog_opened", true);
        editor.commit();

        return view;
    }



    // ── List loading ──────────────────────────────────────────────────────────

    public void loadAllCalls(int firstVisiblePos) {

        // getActivity() can be null once the fragment is detached; loading is then skipped.
        if (getActivity() != null) {

            // Records the all-calls filter so the next onCreateView selects spinner position 0.
            SharedPreferences.Editor editor=launcherPrefs.edit();
            editor.putBoolean("is_all_calls_loaded", true);
            editor.putBoolean("is_rec_calls_loaded",
                    false);
            editor.commit();

            if (callLogCursor != null) {
                // The list lets go of the previous cursor before it is closed.
                callLogList.setAdapter(null);
                callLogCursor.close();
            }
            // A first full query learns the total row count that decides whether the LIMIT query
            // below is needed.
            callLogCursor = getActivity().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, null, null, null,
                    android.provider.CallLog.Calls.DATE + " DESC");


            // moveToFirst is false on an empty log, which leads to the no-calls branch.
            if (callLogCursor.moveToFirst()) {

                emptyText.setVisibility(View.GONE);

                // Paging applies only from 50 rows up. Example with 120 calls: rows_loaded 50
                // re-queries with LIMIT 50 and keeps the footer. After two load-more presses
                // rows_loaded is 150, not below 120, so the full cursor stays and the footer is
                // removed.
                if (callLogCursor.getCount() >= 50) {
                    int rowsLoaded = callLogPrefs.getInt("rows_loaded", 50);
                    if (rowsLoaded < callLogCursor.getCount()) {
                        callLogCursor.close();
                        // The row cap rides on the sort order string, giving ORDER BY date DESC
                        // LIMIT n.
                        callLogCursor = getActivity().getContentResolver().query(
                                CallLog.Calls.CONTENT_URI,
                                null, null, null,
                                android.provider.CallLog.Calls.DATE + " DESC LIMIT "
                                        + rowsLoaded);
                    } else {
                        callLogList.removeFooterView(footerView);
                    }
                }

                adapter = new CallLogAdapter(getActivity(),
                        R.layout.callog_list_row_rec, callLogCursor,
                        COLUMN_NAMES, VIEW_IDS, 0);
                callLogList.setAdapter(adapter);

                // Covers logs under 50 rows, which skip the paging block; e.g. 30 calls show in
                // full with no footer.
                if (callLogCursor.getCount() < 50) {
                    callLogList.removeFooterView(footerView);
                }

                // Applied after the new adapter is set; callers pass 0 or a position from
                // loadSelectedFilter.
                callLogList.setSelection(firstVisiblePos);

            } else {

                // Nothing to show: no adapter, no footer, and the no-calls message.
                callLogList.setAdapter(null);
                callLogList.removeFooterView(footerView);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(
                        getActivity().getResources().getString(
                                R.string.callog_list_no_calls));
            }
        }
    }

    public void loadRecordings(int firstVisiblePos) {

        // Flags the recordings filter so the next onCreateView selects spinner position 1.
        SharedPreferences.Editor editor=launcherPrefs.edit();
        editor.putBoolean("is_all_calls_loaded", false);
        editor.putBoolean("is_rec_calls_loaded", true);
        editor.commit();

        dbHelper = new RecordingsDatabaseHelper(
                getActivity(), "myDB", null, 1);

        database = dbHelper.getWritableDatabase();

        // Reads the callogid of every stored recording; these are used below as call log _ID
        // values.
        recordingsCursor = database.query("recordings",
                new String[]{"callogid"},
                null, null, null, null, null);

        String recIds;
        String[] args;

        if (recordingsCursor.moveToFirst()) {

            // Builds one placeholder per recording and binds the ids as arguments. Example: ids 7,
            // 9 and 12 give args {7, 9, 12} and, after the trailing comma is cut, the selection
            // _id IN(?,?,?).
            args = new String[recordingsCursor.getCount()];
            recIds = " IN(";

            for (int i = 0; i < recordingsCursor.getCount(); i++) {
                args[i] = String.valueOf(recordingsCursor.getInt(0));
                recIds += "?,";
                recordingsCursor.moveToNext();
            }

            recIds = recIds.substring(0, recIds.length() - 1);
            recIds = BaseColumns._ID + recIds + ")";


            if (getActivity() == null) return;

            if (callLogCursor != null) {
                callLogList.setAdapter(null);
                callLogCursor.close();
            }
            // Only calls whose _ID matches a stored recording come back, newest first.
            callLogCursor = getActivity().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, null, recIds, args,
                    android.provider.CallLog.Calls.DATE + " DESC");

            if (callLogCursor.moveToFirst()) {

                // Same paging rule as loadAllCalls, with the same selection and arguments reused
                // in the LIMIT query.
                if (callLogCursor.getCount() >= 50) {
                    int rowsLoaded = callLogPrefs.getInt("rows_loaded", 50);
                    if (rowsLoaded < callLogCursor.getCount()) {
                        callLogCursor.close();
                        callLogCursor = getActivity().getContentResolver().query(
                                CallLog.Calls.CONTENT_URI,
                                null, recIds, args,
                                android.provider.CallLog.Calls.DATE + " DESC LIMIT "
                                        + rowsLoaded);
                    } else {
                        callLogList.removeFooterView(footerView);
                    }
                }

                adapter = new CallLogAdapter(getActivity(),
                        R.layout.callog_list_row_rec, callLogCursor,
                        COLUMN_NAMES, VIEW_IDS, 0);


                emptyText.setVisibility(View.GONE);
                callLogList.setAdapter(adapter);

                if (callLogCursor.getCount() < 50) {
                    callLogList.removeFooterView(footerView);
                }

                callLogList.setSelection(firstVisiblePos);

            } else {


                // None of the stored ids matched a call log entry, so both the recordings and
                // calls tables are emptied before the no-records message shows.
                database.delete("recordings", null, null);
                database.delete("calls", null, null);

                callLogList.setAdapter(null);
                callLogList.removeFooterView(footerView);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(
                        getActivity().getResources().getString(
                                R.string.callog_list_no_records));
            }

        } else {


            // The recordings table has no rows.
            callLogList.setAdapter(null);
            callLogList.removeFooterView(footerView);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(
                    getActivity().getResources().getString(
                            R.string.callog_list_no_records));
        }

        // The id cursor and database are closed once the list is bound or emptied.
        if (recordingsCursor != null) {
            recordingsCursor.close();
        }

        database.close();
    }

    public void loadFavorites(int firstVisiblePos) {

        // Both flags false marks the favourites filter, spinner position 2.
        SharedPreferences.Editor editor=launcherPrefs.edit();
        editor.putBoolean("is_all_calls_loaded", false);
        editor.putBoolean("is_rec_calls_loaded", false);
        editor.commit();

        dbHelper = new RecordingsDatabaseHelper(
                getActivity(), "myDB", null, 1);

        database = dbHelper.getWritableDatabase();

        // Only recordings whose fav column matches 1 through LIKE are read; the loop below uses
        // just callogid, column 0.
        favoritesCursor = database.query("recordings",
                new String[]{"callogid", "fav"},
                "fav like ?", new String[]{"1"},
                null, null, null);

        String recIds;
        String[] args;

        if (favoritesCursor.moveToFirst()) {

            // Builds _id IN(?,…) with the favourite ids as arguments, as loadRecordings does.
            args = new String[favoritesCursor.getCount()];
            recIds = " IN(";

            for (int i = 0; i < favoritesCursor.getCount(); i++) {

                args[i] = String.valueOf(favoritesCursor.getInt(0));
                recIds += "?,";
                favoritesCursor.moveToNext();
            }

            recIds = recIds.substring(0, recIds.length() - 1);
            recIds = BaseColumns._ID + recIds + ")";

            if (getActivity() == null) return;

            if (callLogCursor != null) {
                callLogList.setAdapter(null);
                callLogCursor.close();
            }
            callLogCursor = getActivity().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,null, recIds, args,
                    android.provider.CallLog.Calls.DATE + " DESC");

            // Unlike the other loaders, there is no moveToFirst check here. An empty provider
            // result still installs an adapter, under the no-favourites message.
            if (callLogCursor.getCount() >= 50) {
                int rowsLoaded = callLogPrefs.getInt("rows_loaded", 50);
                if (rowsLoaded < callLogCursor.getCount()) {
                    callLogCursor.close();
                    callLogCursor = getActivity().getContentResolver().query(
                            CallLog.Calls.CONTENT_URI,
                            null, recIds, args,
                            android.provider.CallLog.Calls.DATE + " DESC LIMIT "
                                    + rowsLoaded);
                } else {
                    callLogList.removeFooterView(footerView);
                }
            }

            adapter = new CallLogAdapter(getActivity(),
                    R.layout.callog_list_row_rec, callLogCursor,
                    COLUMN_NAMES, VIEW_IDS, 0);


            // The no-favourites text is set either way but shown only when the provider returned
            // no rows, e.g. when the favourited calls are no longer in the log.
            emptyText.setVisibility(callLogCursor.getCount() > 0 ? View.GONE : View.VISIBLE);
            emptyText.setText(getActivity().getResources().getString(R.string.callog_list_no_favs));
            callLogList.setAdapter(adapter);

            if (callLogCursor.getCount() < 50) {
                callLogList.removeFooterView(footerView);
            }

            callLogList.setSelection(firstVisiblePos);

        } else {


            // No recording is marked favourite.
            callLogList.setAdapter(null);
            callLogList.removeFooterView(footerView);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(
                    getActivity().getResources().getString(R.string.callog_list_no_favs));
        }

        if (favoritesCursor != null) {
            favoritesCursor.close();
        }

        database.close();
    }

    // ── Scroll ────────────────────────────────────────────────────────────────

    public void scrollToPlayingPosition(int playingPosition) {
        // Posts a ScrollRestoreTask that runs one second later on the calling thread's looper; a
        // playing_position of -1 from unset prefs is passed on as is.
        new Handler()
                .postDelayed(
                        new ScrollRestoreTask(this, playingPosition), 1000);
    }

    /**
     * Stores the first visible row in list_index and its top's pixel offset in list_top_pos.
     * reload_list hands this pair to setSelectionFromTop. Example: row 14 first, scrolled 30 px
     * under the top padding, stores 14 and -30.
     */
    final void saveScrollState() {
        SharedPreferences.Editor editor = callLogPrefs.edit();
        int firstVisible= callLogList.getFirstVisiblePosition();

        editor.putInt("list_index", firstVisible);
        // view = the top-most child (position 0) currently rendered in the list
        View topChild= callLogList.getChildAt(0);

        // An empty or not yet laid out list has no child; offset 0 restores the row flush with the
        // top.
        if (topChild == null) {

            editor.putInt("list_top_pos", 0);
        } else {

            // Subtract paddingTop so we store only the item-area offset, not including padding.
            int topPos= topChild.getTop()- callLogList.getPaddingTop();
            editor.putInt("list_top_pos", topPos);
        }

        editor.commit();
    }


    // ── Lifecycle overrides ───────────────────────────────────────────────────

    @Override
    public void onPause() {
        // Keeps list_index and list_top_pos current for a later reload_list.
        saveScrollState();
        super.onPause();
    }

    @Override
    public void onDestroyView() {


        LocalBroadcastManager localBroadcastManager = null;

        if (getActivity() != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        }

        if (localBroadcastManager != null) {
            // Removes all six action registrations of the shared receiver.
            localBroadcastManager.unregisterReceiver(receiver);
        }


        // clear is applied first at commit, whatever the call order. When nothing is playing, the
        // prefs end up holding only callog_selected_position_prev = -1. While playing, every key,
        // playing_position included, is kept for the next onCreateView.
        SharedPreferences.Editor editor = callLogPrefs.edit();
        editor.putInt("callog_selected_position_prev", -1);

        if (!callLogPrefs.getBoolean("is_playing", false)) {
            editor.clear();
        }

        editor.commit();

        // Releases the cursor still bound to the list.
        if (callLogCursor != null) {
            callLogCursor.close();
        }

        super.onDestroyView();
    }

}
