/*
 * Walks through sign-in on MainActivity: the click on the auth button, the load that follows, and
 * the hand-on to OptionsActivity while MainActivity finishes. The Facebook account is set through
 * the facebook.user and facebook.friends system properties and the opened Session. Outcomes are
 * read from SharedPrefHelper, the local DAOs and the service. The tests cover a prior server
 * answer, a pause during the load, a change of account, the API down, no account, and a session
 * already open.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.telverio.free.activities.MainActivity;
import com.telverio.free.activities.OptionsActivity;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.fragments.LoginFragment;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** J2: the sign-in button, the first load and the hand-on to the home screen. */
public class SignInTest extends AppTest {

    private MainActivity signIn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The main looper is advanced three seconds before the click, so anything the screen posts
        // with a delay up to then has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.findViewById(R.id.authButton).performClick();
        settle();
        return main;
    }

    private void assertHomeOpened(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        // Home counts as opened only if the next started activity is OptionsActivity and
        // MainActivity is finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void signInCreatesUserDeviceAndFriendsThenOpensHome() {
        // Ann already answered a question correctly on the server: 10 XP, rank 1.
        long me = serverUser("1001", "Ann Lee");
        long zed = serverUser("2001", "Zed");
        long questionId = service.saveQuestion(question("Sky?", "blue", "green").toJson(), zed);
        sendToAnn(me, zed, questionId);
        Question remote = service.getQuestion(questionId);
        QuestionAnswer blue = remote.getAnswers().iterator().next();
        service.saveAnswer(new AnsweredAnswer(remote, blue, true).toJson(), me);

        MainActivity main = signIn();

        assertHomeOpened(main);
        assertEquals(me, SharedPrefHelper.getUserRemoteId(app));
        // The server's XP and rank are copied into shared preferences and into the stored profile.
        assertEquals(10, SharedPrefHelper.getXp(app));
        assertEquals(1, SharedPrefHelper.getRank(app));
        UserProfile profile = new DaoUserProfileObjectHelper(app).getUserProfile();
        assertEquals(me, profile.getRemoteId());
        assertEquals(10, profile.getXp());

        assertTrue(SharedPrefHelper.getDeviceAdded(app));
        String registrationId = SharedPrefHelper.getGcmRegistrationId(app);
        // Registering again with the saved registration id returns "exists", so sign-in already
        // registered the device under that id.
        assertEquals("exists", service.registerDevice(me, "1001", "m", "m", "p", "d", registrationId, "en"));

        Set<String> onServer = new HashSet<String>();
        for (Friend friend : service.getMyFriends(me, "1001")) {
            onServer.add(friend.getFacebookId());
        }
        // Both friends from the account reach the service and are stored locally with remote ids.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("1002", "1003")), onServer);
        DaoFriendObjectHelper friends = new DaoFriendObjectHelper(app);
        assertEquals(2, friends.getTelverioFriendsCount());
        assertTrue(friends.getFriendByFacebookId("1002").getRemoteId() != 0);

        Question pulled = new DaoQuestionObjectHelper(app).getQuestionByRemoteId(questionId);
        assertEquals("Sky?", pulled.getQuestionText());
        // The pulled question keeps the user's own answer, matched by the answer's remote id.
        assertEquals(blue.getRemoteId(), pulled.getMyQuestionAnswer().getRemoteId());
        // The API traffic, registration id and all, stays out of the device log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, "Retrofit".equals(item.tag));
        }
    }

    @Test
    public void pausedAndResumedDuringTheLoadItOpensHomeOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.get().findViewById(R.id.authButton).performClick();
        // idle() runs only the click's immediate work, so the pause and resume happen mid-load;
        // the null next intent shows home was started once.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        settle();
        assertHomeOpened(controller.get());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void anotherAccountWipesTheOldRowsAndIsAUserOfHisOwn() {
        assertHomeOpened(signIn());
        long ann = SharedPrefHelper.getUserRemoteId(app);
        String annsDevice = SharedPrefHelper.getGcmRegistrationId(app);
        // The first-run flag is cleared and a question stored, so the account change can be seen
        // to reset the flag and remove rows.
        SharedPrefHelper.setFirstRun(app, false);
        new DaoQuestionObjectHelper(app).createQuestionIfNotExist(question("Old?", "yes", "no"));
        // The phone's Facebook account changes to Hal, whose one friend is Jon.
        System.setProperty("facebook.user", "");
        // The session is opened once with facebook.user empty before the properties are set to the
        // second account.
        Session.openActiveSession(null);
        System.setProperty("facebook.user", "2001|Hal Moe|hal@example.org");
        System.setProperty("facebook.friends", "2002|Jon Poe|jon@example.org");

        assertHomeOpened(signIn());

        long hal = SharedPrefHelper.getUserRemoteId(app);
        assertTrue(hal != 0 && hal != ann);
        assertEquals("Hal Moe", service.getUserProfile(hal, "2001").getName());
        // The new account gets a new registration id, which the service already knows.
        assertFalse(annsDevice.equals(SharedPrefHelper.getGcmRegistrationId(app)));
        assertEquals("exists", service.registerDevice(hal, "2001", "m", "m", "p", "d", SharedPrefHelper.getGcmRegistrationId(app), "en"));
        assertEquals("2002", service.getMyFriends(hal, "2001").get(0).getFacebookId());
        assertEquals(1, service.getMyFriends(hal, "2001").size());
        // The first account's friends on the service stay as they were.
        assertEquals(2, service.getMyFriends(ann, "1001").size());
        assertTrue(SharedPrefHelper.isFirstRun(app));

        // Only the new account's data remains locally: one friend, no questions, one profile with
        // Facebook id 2001.
        assertEquals(1, new DaoFriendObjectHelper(app).getCount());
        assertEquals(0, new DaoQuestionObjectHelper(app).getAllQuestionsCount());
        assertEquals(1, new DaoUserProfileObjectHelper(app).getAllUserProfiles().size());
        assertEquals("2001", new DaoUserProfileObjectHelper(app).getUserProfile().getFacebookId());
    }

    @Test
    public void withTheApiDownTheLoadStillReachesHome() {
        api.stop();
        try {
            MainActivity main = signIn();
            assertHomeOpened(main);
            // With the API stopped, home still opens, but no remote id or device flag is saved and
            // both friends stay unsynced.
            assertFalse(SharedPrefHelper.isUserRemoteIdSet(app));
            assertFalse(SharedPrefHelper.getDeviceAdded(app));
            assertEquals(2, new DaoFriendObjectHelper(app).getNonSyncedFriends().size());
        } finally {
            startApi();
        }
    }

    @Test
    public void withNoAccountSignInFailsAndTheLoginStays() {
        System.setProperty("facebook.user", "");
        MainActivity main = signIn();
        // With no account the login fragment stays and no activity is started.
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSessionAlreadyOpenIsHandedOnWhenTheLoginResumes() {
        // A session opened before the activity exists lets the login hand on without a click.
        Session.openActiveSession(null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertHomeOpened(main);
    }
}
