/*
 * Stand-in for the Facebook SDK 3 WebDialog (sign-in service, not rebuilt here). The feed dialog
 * posts for an open session, giving a post id, and fails with a FacebookException without one.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int posts;

    private final Session session;
    private final OnCompleteListener listener;

    private WebDialog(Session session, OnCompleteListener listener) {
        this.session = session;
        this.listener = listener;
    }

    public void show() {
        if (session != null && session.getState().isOpened()) {
            Bundle values = new Bundle();
            values.putString("post_id", String.valueOf(++posts));
            listener.onComplete(values, null);
        } else {
            listener.onComplete(new Bundle(), new FacebookException("No open session"));
        }
    }

    public static class FeedDialogBuilder {
        private final Session session;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.session = session;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(session, listener);
        }
    }
}
