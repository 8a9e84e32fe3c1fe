/*
 * Zero-pads an integer to at least two digits, e.g. 5 gives "05" and 123 stays "123".
 */
package com.garvilio.audiotodo.utils;

import java.util.Locale;

public class DigitUtils {

    public static String getTwoDigits(int digit) {
        return String.format(Locale.getDefault(), "%02d", digit);
    }

}
