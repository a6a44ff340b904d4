// Stand-in for the billing client's internal logger: b(tag, msg) logs a warning.
package com.android.billingclient.a;

import android.util.Log;

public class a_2 {
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}
