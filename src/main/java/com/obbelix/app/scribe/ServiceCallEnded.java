/*
 * Started when a call goes idle. It clears the in-call flag again and, two seconds later, runs
 * CallEndedTask, which is bound to this service. Its fields are package-private, so classes in
 * this package can reach them.
 */
package com.obbelix.app.scribe;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;

public class ServiceCallEnded extends Service {
    SharedPreferences callLogPrefs;
    SharedPreferences callPrefs;
    RecordingsDatabaseHelper dbHelper;
    SQLiteDatabase database;
    private Runnable endCallTask = new CallEndedTask(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        this.callPrefs = getSharedPreferences("curr_call_prefs", Context.MODE_PRIVATE);
        this.callLogPrefs = getSharedPreferences("callog_prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = this.callPrefs.edit();
        edit.putBoolean("is_in_call", false);
        edit.commit();

        // Handler() binds to the looper of the thread running onCreate, which is the main thread.
        // The task therefore runs there after 2000 ms.
        new Handler().postDelayed(this.endCallTask, 2000);
    }
}
