/*
 * Two Robolectric tests of how MainActivity starts. The first checks that the splash fragment with
 * its logo fills the content area. It then advances the main looper by three seconds of virtual
 * time and checks that a LoginFragment has replaced the splash, can be found by its tag, and shows
 * a visible sign-in button with the sign_in text. The second test builds the activity and takes it
 * all the way to destroyed before the delay ends, then runs the delayed work. It has no asserts,
 * so it fails only if that work throws.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.widget.LoginButton;
import com.telverio.free.activities.MainActivity;
import com.telverio.free.fragments.LoginFragment;
import com.telverio.free.fragments.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J1: the launcher shows the splash, then the Facebook sign-in button. */
public class StartTest extends AppTest {

    @Test
    public void splashThenLoginAfterThreeSeconds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof SplashFragment);
        assertNotNull(activity.findViewById(R.id.logo));

        // idleFor runs every task posted with a delay of up to three seconds, so the switch to the
        // login screen has to be scheduled within that time for the next checks to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof LoginFragment);
        assertEquals(shown, activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.LOGIN_TAG));
        LoginButton button = (LoginButton) activity.findViewById(R.id.authButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(activity.getString(R.string.sign_in), button.getText().toString());
    }

    @Test
    public void leavingBeforeTheSplashEndsCommitsNoLogin() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
