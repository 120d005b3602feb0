/*
 * Runs the app the way a user would and prints what each screen shows. main starts an ApiServer
 * and points the telverio.api.url property at it before JUnitCore runs the nested Run class under
 * Robolectric, so the property is already set when the app starts. Run opens MainActivity, prints
 * the splash, advances three seconds and prints the login screen. When facebook.user is set, it
 * presses the sign-in button, waits for the next started activity, opens OptionsActivity with that
 * intent, and prints the home screen, any dialog still showing, and what the API server holds.
 * show and print write out the visible view tree.
 */
package com.telverio.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telverio.free.activities.MainActivity;
import com.telverio.free.activities.OptionsActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Friend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.api.ApiServer;

/**
 * Starts the app the way a user does, in Robolectric, its host: MainActivity with the API server
 * replacement on this machine, printing what each screen shows. With an account given
 * (-Dfacebook.user="id|name|e-mail", -Dfacebook.friends="id|name|e-mail,..."), it presses the
 * sign-in button and goes on to the home screen. This is a start, not a test: it asserts nothing.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(0);
        System.setProperty("telverio.api.url", api.url());
        System.out.println("API server replacement: " + api.url());
        // exit stays 0 unless JUnit reports a failure, and each failure's stack trace is printed
        // first.
        int exit = 0;
        for (Failure failure : JUnitCore.runClasses(Run.class).getFailures()) {
            System.out.println(failure.getTrace());
            exit = 1;
        }
        // The server is stopped before System.exit, because exit ends the JVM and nothing after it
        // runs.
        api.stop();
        System.exit(exit);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws InterruptedException {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            show("Splash", main);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show("Login", main);
            // With facebook.user absent or empty, the run stops after printing the login screen.
            if (System.getProperty("facebook.user", "").isEmpty()) {
                System.out.println("(no account given: -Dfacebook.user=\"id|name|e-mail\" signs in)");
                return;
            }
            main.findViewById(R.id.authButton).performClick();
            Intent next = null;
            // The loop polls up to 200 times, and each settle() sleeps 50 ms. That gives work on
            // other threads about 200 × 50 ms = 10 s of real time to start the next activity
            // before "Still loading" is printed.
            for (int i = 0; i < 200 && next == null; i++) {
                settle();
                next = shadowOf(main).getNextStartedActivity();
            }
            if (next == null) {
                show("Still loading", main);
                return;
            }
            // Robolectric records the started intent but does not launch it, so OptionsActivity is
            // built by hand from that intent to receive the same extras.
            OptionsActivity home = Robolectric.buildActivity(OptionsActivity.class, next).setup().get();
            // Ten settles give the home screen about 10 × 50 ms = 0.5 s of real time, plus
            // main-looper work, to load before it is printed.
            for (int i = 0; i < 10; i++) {
                settle();
            }
            show("Home", home);
            // getLatestDialog gives null when no dialog was shown, and isShowing skips one that
            // was already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            long me = SharedPrefHelper.getUserRemoteId(home);
            String facebookId = SharedPrefHelper.getFacebookId(home);
            RestClient.TelverioAPIService api = RestClient.getAPIService();
            System.out.println("== The API server replacement now holds");
            System.out.println("  user " + me + ": " + api.getUserProfile(me, facebookId).getName());
            // For a registered device, registerDevice is called again with the stored GCM id and
            // its answer is printed; otherwise the text "not registered" is printed.
            System.out.println("  his device: " + (SharedPrefHelper.getDeviceAdded(home) ? api.registerDevice(me, facebookId,
                    null, null, null, null, SharedPrefHelper.getGcmRegistrationId(home), null) : "not registered"));
            for (Friend friend : api.getMyFriends(me, facebookId)) {
                System.out.println("  his friend " + friend.getRemoteId() + ": " + friend.getName());
            }
        }
    }

    /**
     * The first idle runs the tasks queued on the main looper. The sleep lets other threads finish
     * and post back, and the second idle runs what they posted.
     */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String screen, Activity activity) {
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ", "
                + activity.getTitle() + ")");
        // The content view is used so that the printout covers only the activity's own layout,
        // without the window decor.
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /** Prints the visible texts, images and progress of a view tree. */
    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested first, so a button, which is a TextView, prints its label. An empty
        // TextView matches no later branch and prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "[progress " + ((ProgressBar) view).getProgress() + "]");
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            // Any other group recurses into its children with the same indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
