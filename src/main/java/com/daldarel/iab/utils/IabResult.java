package com.daldarel.iab.utils;

/**
 * A billing response code with its message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        // Both values are stored as given, with no check on either.
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
