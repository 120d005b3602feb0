/*
 * Two paths lead to the same step. One is the login button's status callback, which runs as the
 * session changes. The other is onResume, which checks for a session that is already open. Either
 * path replaces the whole content view with a new DataLoaderFragment, registered under
 * DataLoaderFragment.TAG.
 */
package com.telverio.free.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.telverio.free.R;

/**
 * Shows the Facebook sign-in button. An open session, from the button or already open when the
 * fragment resumes, is handed on to DataLoaderFragment.
 */
public class LoginFragment extends Fragment {

    public static final String LOGIN_TAG = LoginFragment.class.getName();

    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Only the opened state moves on. Closed or failed states, and any exception, are
            // ignored, so the button stays on screen.
            if (state.isOpened()) {
                showDataLoader();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        LoginButton loginButton = (LoginButton) view.findViewById(R.id.authButton);
        loginButton.setSessionStatusCallback(mStatusCallback);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = Session.getActiveSession();
        // This check runs on every resume. A session opened before the fragment showed, or while
        // it was paused, skips the button.
        if (session != null && session.getState().isOpened()) {
            showDataLoader();
        }
    }

    private void showDataLoader() {
        // replace, not add, removes the login view from android.R.id.content.
        // commitAllowingStateLoss keeps a late callback from throwing after state is saved.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new DataLoaderFragment(), DataLoaderFragment.TAG)
                .commitAllowingStateLoss();
    }
}
