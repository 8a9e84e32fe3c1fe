/*
 * Shows any message as a short toast in the given context.
 */
package com.garvilio.audiotodo.utils;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
