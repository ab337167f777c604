/*
 * Stand-in for the Facebook SDK, whose sign-in and graph servers can't be had here: only the
 * members GLActivity calls. See Session and Request for what it answers.
 */
package com.facebook;

public class FacebookRequestError {
    private final int mErrorCode;
    private final String mErrorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + mErrorCode + ", " + mErrorMessage + "}";
    }
}
