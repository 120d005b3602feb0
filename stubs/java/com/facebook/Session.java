/*
 * Stand-in for the Facebook SDK 3 Session (a sign-in service, not rebuilt here).
 * The account it signs in is given by the setting (system property) facebook.user as
 * "id|name|e-mail"; with none given, opening fails the way a cancelled sign-in does.
 */
package com.facebook;

import android.support.v4.app.Fragment;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Signs in the account from the settings and reports the new state to the callback.
     */
    public static Session openActiveSession(StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        boolean accountGiven = !System.getProperty("facebook.user", "").trim().isEmpty();
        session.state = accountGiven ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
        if (callback != null) {
            callback.call(session, session.state,
                    accountGiven ? null : new FacebookOperationCanceledException("Sign-in cancelled"));
        }
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public static class OpenRequest {
        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }
}
