/*
 * Stand-in for the Facebook SDK 3 SessionState (sign-in service, not rebuilt here).
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED_LOGIN_FAILED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
