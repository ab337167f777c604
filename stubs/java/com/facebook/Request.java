/*
 * Stand-in for the Facebook SDK's graph request; Facebook's graph servers can't be had here. A
 * request is answered on the main thread from its session's graph: POST me/feed records the post;
 * POST /me/og.likes records the "object" and answers error 3501 when it is already liked; GET
 * /me/og.likes answers the liked objects; any other request answers an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response = answer();
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private Response answer() {
        if (mHttpMethod == HttpMethod.POST && mGraphPath.equals("me/feed")) {
            mSession.mPosts.add(mParameters);
            return new Response(mGraphPath, "{\"id\": \"post_" + mSession.mPosts.size() + "\"}", null);
        }
        if (mHttpMethod == HttpMethod.POST && mGraphPath.equals("/me/og.likes")) {
            String object = mParameters.getString("object");
            if (!mSession.mLikes.add(object)) {
                return new Response(mGraphPath, null, new FacebookRequestError(3501, "already liked: " + object));
            }
            return new Response(mGraphPath, "{\"liked\": \"" + object + "\"}", null);
        }
        if (mHttpMethod == HttpMethod.GET && mGraphPath.equals("/me/og.likes")) {
            return new Response(mGraphPath, "{\"data\": " + mSession.mLikes + "}", null);
        }
        return new Response(mGraphPath, null, new FacebookRequestError(2500, "unknown request: " + mHttpMethod + " " + mGraphPath));
    }
}
