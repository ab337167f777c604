/*
 * Stand-in for the Facebook SDK, whose sign-in and graph servers can't be had here: only the
 * members GLActivity calls. See Session and Request for what it answers.
 */
package com.facebook;

public enum SessionState {
    OPENED, OPENED_TOKEN_UPDATED
}
