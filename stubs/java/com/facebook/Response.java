/*
 * Stand-in for the Facebook SDK, whose sign-in and graph servers can't be had here: only the
 * members GLActivity calls. See Session and Request for what it answers.
 */
package com.facebook;

public class Response {
    private final String mGraphPath;
    private final String mBody;
    private final FacebookRequestError mError;

    Response(String graphPath, String body, FacebookRequestError error) {
        mGraphPath = graphPath;
        mBody = body;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response: " + mGraphPath + ", " + (mError != null ? mError : mBody) + "}";
    }
}
