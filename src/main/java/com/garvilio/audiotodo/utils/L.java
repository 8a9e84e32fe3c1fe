/*
 * Debug logging under the app's single tag; the long overload turns the number into text and
 * reuses the string version.
 */
package com.garvilio.audiotodo.utils;

import android.util.Log;

import com.garvilio.audiotodo.Consts;

public class L {

    public static void d(String message) {
        Log.d(Consts.GeneralConstant.TAG, message);
    }

    public static void d(long value) {
        d(String.valueOf(value));
    }
}
