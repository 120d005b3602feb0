package com.telverio.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import stubs.api.ApiServer;

/**
 * Runs the app in Robolectric against the API server replacement on this machine. The server is
 * started once, before the app's Config is read, and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ME = "1001|Ann Lee|ann@example.org";
    protected static final String MY_FRIENDS = "1002|Bob Ray|bob@example.org,1003|Cy Dee|cy@example.org";

    private static int port;
    protected static ApiServer api;

    protected Application app;
    protected RestClient.TelverioAPIService service;
    private PausedExecutorService background;

    static {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        startApi();
        System.setProperty("telverio.api.url", api.url());
    }

    protected static void startApi() {
        try {
            api = new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpApp() {
        api.reset();
        app = RuntimeEnvironment.getApplication();
        service = RestClient.getAPIService();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // No session is left open by an earlier test.
        System.setProperty("facebook.user", "");
        Session.openActiveSession(null);
        System.setProperty("facebook.user", ME);
        System.setProperty("facebook.friends", MY_FRIENDS);
    }

    @After
    public void tearDownApp() throws ReflectiveOperationException {
        ShadowPausedAsyncTask.reset();
        background.shutdown();
        // Every dao helper takes the shared database helper once; it closes after the last release.
        Field instanceCount = OpenHelperManager.class.getDeclaredField("instanceCount");
        instanceCount.setAccessible(true);
        for (int i = instanceCount.getInt(null); i > 0; i--) {
            OpenHelperManager.releaseHelper();
        }
        System.clearProperty("facebook.apps");
    }

    /** Runs background tasks and the main looper until nothing is left to do. */
    protected void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Ann signed in: on the server, in the preferences and stored; returns her remote id. */
    protected long signedIn() {
        long remoteId = serverUser("1001", "Ann Lee");
        SharedPrefHelper.setUserRemoteId(app, remoteId);
        SharedPrefHelper.setFacebookId(app, "1001");
        UserProfile profile = new UserProfile("1001", "Ann Lee", null);
        profile.setRemoteId(remoteId);
        new DaoUserProfileObjectHelper(app).createUserProfile(profile);
        return remoteId;
    }

    /** A friend of the signed-in user, on the server and stored here as the first load stores him. */
    protected Friend friend(String facebookId, String name) {
        Friend friend = new Friend(facebookId, null, name);
        friend.setRemoteId(service.createFriend(friend.toJson(), SharedPrefHelper.getUserRemoteId(app), "1001"));
        return new DaoFriendObjectHelper(app).createFriendIfNotExists(friend);
    }

    /** Sends a question on the server from one user to Ann, whose remote id is me. */
    protected void sendToAnn(long me, long from, long questionId) {
        Friend ann = new Friend("1001", null, "Ann Lee");
        ann.setRemoteId(me);
        service.sendInvitationRequest(ann.toJson(), from, questionId);
    }

    /** Picks an options menu item the way the action bar does. */
    protected static boolean menu(FragmentActivity activity, int itemId) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
    }

    /** A user on the server, by his Facebook id; returns his remote id. */
    protected long serverUser(String facebookId, String name) {
        return service.createUser("{\"facebook-id\":\"" + facebookId + "\",\"name\":\"" + name + "\",\"email\":\"\"}");
    }

    /** A question built as the editor builds it: its answers, the first correct. */
    protected static Question question(String text, String... answers) {
        Question question = new Question();
        question.setQuestionText(text);
        for (int i = 0; i < answers.length; i++) {
            QuestionAnswer answer = new QuestionAnswer();
            answer.setAnswerText(answers[i]);
            answer.setIsCorrect(i == 0);
            answer.setQuestion(question);
            question.addAnswer(answer);
        }
        return question;
    }

    protected static QuestionAnswer correctAnswer(Question question) {
        for (QuestionAnswer answer : question.getAnswers()) {
            if (answer.isCorrect()) {
                return answer;
            }
        }
        return null;
    }

    protected static QuestionAnswer wrongAnswer(Question question) {
        for (QuestionAnswer answer : question.getAnswers()) {
            if (!answer.isCorrect()) {
                return answer;
            }
        }
        return null;
    }
}
