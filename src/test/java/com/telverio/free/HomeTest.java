/*
 * Checks the home screen, OptionsActivity, against data set up on the server. The main test covers
 * rank, XP, counts of answers given and received, the percentage, both badges, and the screen each
 * button and menu item opens. Other tests cover the welcome dialog, whose two buttons decide
 * whether the team is added as friends. The last test covers the share buttons with and without
 * the Facebook apps, switched through the facebook.apps system property.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.telverio.free.activities.EditQuestionActivity;
import com.telverio.free.activities.FriendsListActivity;
import com.telverio.free.activities.MyQuestionsListActivity;
import com.telverio.free.activities.OptionsActivity;
import com.telverio.free.activities.QuestionsToAnswerListActivity;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J3 the home screen, J4 the welcome dialog, J5 spreading the word. */
public class HomeTest extends AppTest {

    private OptionsActivity home;

    /**
     * Setup alone leaves the API loads queued; settle runs them so the figures are on screen
     * before any check.
     */
    private void openHome() {
        home = Robolectric.setupActivity(OptionsActivity.class);
        settle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and checks the next activity started by the home screen.
     * getNextStartedActivity removes that intent, so each call checks a new start.
     */
    private void assertOpens(int viewId, Class<?> screen) {
        home.findViewById(viewId).performClick();
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A question from the given author sent to Ann and answered by her. */
    private void answeredByAnn(long me, long author, boolean correct) {
        // Saved under the author and re-read so it carries remote ids. It is then sent to Ann and
        // answered with the right or wrong answer, as correct says.
        Question question = service.getQuestion(service.saveQuestion(question("Q?", "right", "wrong").toJson(), author));
        sendToAnn(me, author, question.getRemoteId());
        QuestionAnswer answer = correct ? correctAnswer(question) : wrongAnswer(question);
        service.saveAnswer(new AnsweredAnswer(question, answer, correct).toJson(), me);
    }

    @Test
    public void homeShowsFiguresFromTheApiAndOpensEachScreen() {
        long me = signedIn();
        // With this flag set, no welcome dialog appears, as the check further down confirms.
        SharedPrefHelper.setFirstRun(app, true);
        long bob = friend("1002", "Bob Ray").getRemoteId();
        long cy = friend("1003", "Cy Dee").getRemoteId();
        // Two pending new-user notifications, which the home screen shows as a badge of 2.
        SharedPrefHelper.addNewUserNotification(app);
        SharedPrefHelper.addNewUserNotification(app);
        // Ann answers Bob's question right and Cy's wrong: 2 to answer, 1 correct, 1 failed.
        answeredByAnn(me, bob, true);
        answeredByAnn(me, cy, false);
        // Ann's own question is answered right by Bob and wrong by Cy, giving her 2 received
        // answers, 1 correct and 1 failed.
        Question mine = service.getQuestion(service.saveQuestion(question("Mine?", "a", "b").toJson(), me));
        service.saveAnswer(new AnsweredAnswer(mine, correctAnswer(mine), true).toJson(), bob);
        service.saveAnswer(new AnsweredAnswer(mine, wrongAnswer(mine), false).toJson(), cy);

        openHome();

        assertEquals("1", text(R.id.main_rank));
        assertEquals("12", text(R.id.main_xp));
        assertEquals(home.getString(R.string.main_my_answers_to_answer) + " 2", text(R.id.main_my_answers_to_answer));
        assertEquals(home.getString(R.string.main_my_answers_correct) + " 1", text(R.id.main_my_answers_correct));
        assertEquals(home.getString(R.string.main_my_answers_failed) + " 1", text(R.id.main_my_answers_failed));
        // 1 correct out of 2 answered is 1 * 100 / 2 = 50, shown with a percent sign.
        assertEquals("50%", text(R.id.main_my_answers_percentage));
        assertEquals(home.getString(R.string.main_questions_to_answer) + " 2", text(R.id.main_questions_to_answer));
        assertEquals(home.getString(R.string.main_answers_correct) + " 1", text(R.id.main_answers_correct));
        assertEquals(home.getString(R.string.main_answers_failed) + " 1", text(R.id.main_answers_failed));
        assertEquals(home.getString(R.string.friends_title) + " 2", text(R.id.main_invite_title));
        assertEquals(home.getString(R.string.new_badge) + " 2", text(R.id.new_user_notification_count));
        assertEquals(home.getString(R.string.new_badge) + " 2", text(R.id.main_my_answers_badge));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertOpens(R.id.main_questions, MyQuestionsListActivity.class);
        assertOpens(R.id.main_answers, QuestionsToAnswerListActivity.class);
        assertOpens(R.id.main_invite, FriendsListActivity.class);
        assertOpens(R.id.main_add_question, EditQuestionActivity.class);
        // The same screens are reachable from the options menu, which menu() drives the way the
        // action bar does.
        menu(home, R.id.action_main_my_answers);
        assertEquals(QuestionsToAnswerListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu(home, R.id.action_main_my_questions);
        assertEquals(MyQuestionsListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu(home, R.id.action_main_my_friends);
        assertEquals(FriendsListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewUserSeesNoBadgesAndNoPercent() {
        signedIn();
        SharedPrefHelper.setFirstRun(app, true);
        openHome();
        // With no answers, the percentage still reads 0%. Both badges are GONE when their counts
        // are 0.
        assertEquals("0%", text(R.id.main_my_answers_percentage));
        assertEquals(View.GONE, home.findViewById(R.id.new_user_notification_count).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_my_answers_badge).getVisibility());
    }

    @Test
    public void welcomeAddMeAddsTheTeamAndEndsTheFirstRun() {
        // No first-run flag is set here, so the welcome dialog opens with the home screen.
        long me = signedIn();
        openHome();
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        // The positive button ends the first run and adds the team. Ann then has two friends on
        // the server, and both are stored locally as team members.
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(SharedPrefHelper.isFirstRun(app));
        assertEquals(2, service.getMyFriends(me, "1001").size());
        assertEquals(2, new DaoFriendObjectHelper(app).getAllFriendsFromTelverioTeam().size());
    }

    @Test
    public void welcomeNoEndsTheFirstRunWithoutTheTeam() {
        long me = signedIn();
        openHome();
        // The negative button also ends the first run, but adds no friends on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(SharedPrefHelper.isFirstRun(app));
        assertEquals(0, service.getMyFriends(me, "1001").size());

        // The reset makes the check below see only a dialog from the second opening, and none
        // appears there.
        ShadowAlertDialog.reset();
        openHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void spreadingTheWordWithoutAndWithTheFacebookApps() {
        signedIn();
        SharedPrefHelper.setFirstRun(app, true);
        openHome();

        // Without the facebook.apps property, the Messenger invite shows a toast instead of
        // starting an activity.
        home.findViewById(R.id.button_invite_friends).performClick();
        assertEquals(home.getString(R.string.no_facebook_messenger), ShadowToast.getTextOfLatestToast());
        // No app and no open session: the feed dialog fails.
        home.findViewById(R.id.button_post_on_fb).performClick();
        assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
        // With an open session, the feed dialog posts and reports the new story's id, again
        // without starting an activity.
        Session.openActiveSession(null);
        home.findViewById(R.id.button_post_on_fb).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Posted story, id: "));
        assertNull(shadowOf(home).getNextStartedActivity());

        // With the property set, the invite starts an intent for package com.facebook.orca.
        // Posting shares to com.facebook.katana with the invitation subject.
        System.setProperty("facebook.apps", "true");
        home.findViewById(R.id.button_invite_friends).performClick();
        assertEquals("com.facebook.orca", shadowOf(home).getNextStartedActivity().getPackage());
        home.findViewById(R.id.button_post_on_fb).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(home.getString(R.string.invitation_message_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        int[] buttons = {R.id.main_facebook, R.id.main_googleplus, R.id.main_twitter};
        String[] pages = {"https://social-page.example/pages/app", "https://plus-page.example/dashboard/overview",
                "https://micro-blog.example/appteam"};
        // Each social button opens its page with ACTION_VIEW; the two arrays pair a button with
        // its address by index.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse(pages[i]), browser.getData());
        }
    }
}
