package com.garvilio.audiotodo.utils.billing;

/**
 * The outcome of an in-app billing call: the billing service's response code (0 is success) and
 * a message for the user.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * The message may be shown to the user as is; ProActivity toasts it on failure.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /**
     * Only 0 counts as success; every other code, negative ones included, is a failure.
     */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public String getMessage() {
        return mMessage;
    }
}
