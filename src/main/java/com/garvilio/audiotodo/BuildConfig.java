package com.garvilio.audiotodo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garvilio.audiotodo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "1.4.5";
    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
}
