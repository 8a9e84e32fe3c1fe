/*
 * Holds app-wide string constants, including in-app purchase product identifiers, plus one mutable
 * global flag.
 */
package com.garvilio.audiotodo;

public class Consts {
    public class GeneralConstant {
        public static final String TAG = "tag";

        // In-Apps
        public static final String SKU_GET_PRO_FOREVER = "at_get_pro_forever_14_99";
        public static final String SKU_GET_PRO_MONTHLY = "at_get_pro_monthly_0_99";
        public static final String payload = "ANY_PAYLOAD_STRING";
    }

    /**
     * Not final; starts false.
     */
    public static boolean IS_ADS_DISABLED;
}
