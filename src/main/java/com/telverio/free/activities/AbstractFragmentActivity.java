package com.telverio.free.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every activity of the app: a support FragmentActivity, so screens are built from
 * support fragments under the framework action bar.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {
}
