/*
 * Stand-in for the Facebook SDK 3 LoginButton (sign-in service, not rebuilt here): a plain button
 * that opens the stand-in Session when pressed.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

    private Session.StatusCallback statusCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.openActiveSession(statusCallback);
            }
        });
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        statusCallback = callback;
    }
}
