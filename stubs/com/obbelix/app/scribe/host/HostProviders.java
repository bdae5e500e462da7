/*
 * Registers the host's stand-ins for the system call-log and contacts providers with Robolectric,
 * as the phone has them installed; for the start and the tests.
 */
package com.obbelix.app.scribe.host;

import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public final class HostProviders {

    private HostProviders() {
    }

    public static void register() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }
}
