/*
 * Stand-in for the Facebook SDK's session; Facebook's sign-in can't be had here. Opening the
 * session signs in at once with the asked read permissions and calls back OPENED; a publish
 * permission request grants what it asks and calls back OPENED_TOKEN_UPDATED. Callbacks come on
 * the main thread, after the call that asked for them. The session keeps its own small graph in
 * memory (the posts and the liked objects) that Request answers from.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;
        private StatusCallback mCallback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }

        public void setCallback(StatusCallback callback) {
            mCallback = callback;
        }
    }

    private static Session sActiveSession = null;

    private final Set<String> mPermissions = new HashSet<String>();
    private boolean mOpened = false;
    final List<Bundle> mPosts = new ArrayList<Bundle>();
    final Set<String> mLikes = new LinkedHashSet<String>();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        if (sActiveSession == null) {
            sActiveSession = new Session(activity);
        }
        sActiveSession.grant(permissions, SessionState.OPENED, callback);
        return sActiveSession;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request.mPermissions, SessionState.OPENED_TOKEN_UPDATED, request.mCallback);
    }

    private void grant(final List<String> permissions, final SessionState state, final StatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPermissions.addAll(permissions);
                mOpened = true;
                if (callback != null) {
                    callback.call(Session.this, state, null);
                }
            }
        });
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isPermissionGranted(String permission) {
        return mPermissions.contains(permission);
    }

    /** No sign-in screen is ever started, so no result is claimed. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
