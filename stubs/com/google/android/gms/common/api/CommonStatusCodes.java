/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes: only the
 * code the sign-in stand-in answers with and the lookup GameCenter logs with.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;

    public static String getStatusCodeString(int statusCode) {
        // Codes other than SIGN_IN_REQUIRED read as unknown here, whereas the library names every
        // common code.
        return statusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "unknown status code: " + statusCode;
    }
}
