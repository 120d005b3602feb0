/*
 * Checks three screens for questions the user wrote or received: the list of the user's own
 * questions, a question's detail, and a result screen opened by a question id and an answer id.
 * Data is set up on the shared service, then brought to the device by a menu reload, by
 * DataLoadingHelper.loadAndSaveAllData, or by storing the service's copy directly. Each screen is
 * checked through its views and through the next intent it starts, read from the activity's
 * shadow.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.free.activities.InviteFriendsActivity;
import com.telverio.free.activities.MyQuestionsListActivity;
import com.telverio.free.activities.QuestionAnsweredActivity;
import com.telverio.free.activities.QuestionDetailActivity;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.QuestionAnsweredFragment;
import com.telverio.free.helpers.api.DataLoadingHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J9 my questions, J10 a question's detail, J13 a result opened by ids. */
public class MyQuestionsTest extends AppTest {

    @Test
    public void myQuestionsShowTheAnswersOthersGaveAndReload() {
        long me = signedIn();
        MyQuestionsListActivity activity = Robolectric.setupActivity(MyQuestionsListActivity.class);
        // With nothing stored, the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());

        // On the server: Ann's question, answered right by Bob and wrong by Cy.
        long bob = friend("1002", "Bob Ray").getRemoteId();
        long cy = friend("1003", "Cy Dee").getRemoteId();
        Question onServer = service.getQuestion(service.saveQuestion(question("Sky?", "blue", "green").toJson(), me));
        // One question, two answers: the first flagged correct by friend 1002, the second flagged
        // wrong by friend 1003.
        service.saveAnswer(new AnsweredAnswer(onServer, correctAnswer(onServer), true).toJson(), bob);
        service.saveAnswer(new AnsweredAnswer(onServer, wrongAnswer(onServer), false).toJson(), cy);

        menu(activity, R.id.action_load_my_questions);
        settle();
        ListView list = (ListView) activity.findViewById(R.id.questions_list);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
        // The reload brings in the one question and hides the empty view.
        assertEquals(1, list.getAdapter().getCount());

        // The answers come with the sync; the list counts them.
        DataLoadingHelper.loadAndSaveAllData(app);
        // A fresh activity is built after the full load so its adapter reads the newly stored
        // answers.
        activity = Robolectric.setupActivity(MyQuestionsListActivity.class);
        list = (ListView) activity.findViewById(R.id.questions_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sky?", ((TextView) row.findViewById(R.id.question_text)).getText().toString());
        // With one right and one wrong answer stored, the stats line reads the question_stats
        // string followed by " 1 / 1".
        assertEquals(activity.getString(R.string.question_stats) + " 1 / 1",
                ((TextView) row.findViewById(R.id.question_stats)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the local id of the stored copy, found by the service's remote
        // id, not the remote id itself.
        assertEquals(new DaoQuestionObjectHelper(app).getQuestionByRemoteId(onServer.getRemoteId()).getId(),
                next.getLongExtra(QuestionDetailActivity.QUESTION_ID, 0));
    }

    @Test
    public void detailPushesAnUnsyncedQuestionAndMarksTheCorrectAnswer() {
        long me = signedIn();
        Question question = question("Sky?", "blue", "green");
        question.setQuestionAuthorRemoteId(me);
        // Saved only on the device; the stored remote id read after the screen opens shows that
        // the detail screen put it on the service.
        question = new DaoQuestionObjectHelper(app).createQuestionIfNotExist(question);

        Intent intent = new Intent(app, QuestionDetailActivity.class).putExtra(QuestionDetailActivity.QUESTION_ID, question.getId());
        ActivityController<QuestionDetailActivity> controller = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
        settle();
        // Recreated, as after a rotation, it shows the same question.
        controller.recreate();
        settle();
        QuestionDetailActivity activity = controller.get();

        // Read from the database again, since the push updates the stored row and not this local
        // variable.
        long remoteId = new DaoQuestionObjectHelper(app).getQuestionById(question.getId()).getRemoteId();
        assertEquals("Sky?", service.getQuestion(remoteId).getQuestionText());
        assertEquals("Sky?", ((TextView) activity.findViewById(R.id.question_text)).getText().toString());
        LinearLayout answers = (LinearLayout) activity.findViewById(R.id.question_answers);
        assertEquals(2, answers.getChildCount());
        assertEquals("blue", ((Button) answers.getChildAt(0).findViewById(R.id.answer_text)).getText().toString());
        // Only the first answer shows its result icon, and its button is disabled.
        assertEquals(View.VISIBLE, answers.getChildAt(0).findViewById(R.id.result_icon).getVisibility());
        assertEquals(View.GONE, answers.getChildAt(1).findViewById(R.id.result_icon).getVisibility());
        assertTrue(!answers.getChildAt(0).findViewById(R.id.answer_text).isEnabled());

        // Each menu item starts one activity: send opens the invite screen, the list item opens my
        // questions.
        menu(activity, R.id.action_question_send);
        next(activity, InviteFriendsActivity.class);
        menu(activity, R.id.action_my_question_list);
        next(activity, MyQuestionsListActivity.class);
    }

    private static void next(android.app.Activity activity, Class<?> expected) {
        // Consumes the next started intent, so consecutive calls check the activities in the order
        // they were started.
        assertEquals(expected.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultByIdsShowsTheOutcomeAndNothingForAMissingId() {
        long me = signedIn();
        // The question's author is another user on the service; sendToAnn delivers it to the
        // signed-in user, who then answers wrong.
        long zed = serverUser("2001", "Zed");
        Question onServer = service.getQuestion(service.saveQuestion(question("Sky?", "blue", "green").toJson(), zed));
        sendToAnn(me, zed, onServer.getRemoteId());
        service.saveAnswer(new AnsweredAnswer(onServer, wrongAnswer(onServer), false).toJson(), me);
        // The received question is stored from the service's copy, and the local id of the user's
        // own answer becomes the answer extra.
        Question question = new DaoQuestionObjectHelper(app).createQuestionIfNotExist(service.getQuestions(me, "1001").get(0));
        long answerId = question.getMyQuestionAnswer().getId();

        QuestionAnsweredActivity activity = open(question.getId(), answerId);
        // A valid pair shows the fragment in android.R.id.content, the result_failed text, the
        // correct icon on the first answer and the wrong icon on the second.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QuestionAnsweredFragment);
        assertEquals(activity.getString(R.string.result_failed),
                ((TextView) activity.findViewById(R.id.question_answered_result)).getText().toString());
        LinearLayout answers = (LinearLayout) activity.findViewById(R.id.question_answers);
        assertEquals(R.drawable.correct, shadowOf(((android.widget.ImageView) answers.getChildAt(0)
                .findViewById(R.id.result_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.wrong, shadowOf(((android.widget.ImageView) answers.getChildAt(1)
                .findViewById(R.id.result_icon)).getDrawable()).getCreatedFromResId());

        // A zero id or an id with no stored row on either side leaves the content empty, with no
        // fragment added.
        assertNull(open(question.getId(), 0).getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertNull(open(0, answerId).getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertNull(open(999, answerId).getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertNull(open(question.getId(), 999).getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    private QuestionAnsweredActivity open(long questionId, long answerId) {
        Intent intent = new Intent(app, QuestionAnsweredActivity.class)
                .putExtra(QuestionAnsweredActivity.QUESTION_ID, questionId)
                .putExtra(QuestionAnsweredActivity.ANSWER_ID, answerId);
        // A fresh activity is built and brought to resumed for each pair of ids.
        return Robolectric.buildActivity(QuestionAnsweredActivity.class, intent).setup().get();
    }
}
