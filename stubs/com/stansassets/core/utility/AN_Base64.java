// Replacement for the Unity plug-in library's Base64 helper: hands on to android.util.Base64.
package com.stansassets.core.utility;

import android.util.Base64;

public class AN_Base64 {
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
