/*
 * Stand-in for the in-app billing helper that talks to Google Play's billing service, which is not
 * rebuilt here. Every purchase fails as unpaid, unless a test's own call to setPaysForTest says
 * that the store pays.
 */
package com.garvilio.audiotodo.utils.billing;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean sPaysForTest;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: whether the stand-in store completes purchases.
     */
    public static void setPaysForTest(boolean pays) {
        sPaysForTest = pays;
    }

    /**
     * Calls back at once, ignoring requestCode and extraData; Play's flow first shows a purchase
     * screen.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (sPaysForTest) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), sku);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
        }
    }
}
