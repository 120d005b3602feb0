/*
 * Drives the questions-to-answer screens against the local API server. Each test starts with Ann
 * signed in and Bob stored as her friend, puts Bob's questions to Ann on the server, then opens
 * the activities. Background loads run only when settle is called, so checks made before it see
 * the screen as it was before any fetch. The answering test also recreates the activity before and
 * after the answer, to check that a single fragment is kept and the result survives.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.free.activities.QuestionToAnswerActivity;
import com.telverio.free.activities.QuestionsToAnswerListActivity;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.QuestionAnsweredFragment;
import com.telverio.free.fragments.QuestionToAnswerFragment;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J11 the questions to answer, J12 answering one. */
public class AnswerTest extends AppTest {

    /**
     * Ann's remote id on the server, as returned by signedIn.
     */
    private long me;
    /**
     * Bob is stored both locally and on the server, so questions can be saved under his remote id.
     */
    private Friend bob;

    @Before
    public void annAndHerFriendBob() {
        me = signedIn();
        bob = friend("1002", "Bob Ray");
    }

    /** Bob's question on the server, sent to Ann; returns it as the server gives it. */
    private Question fromBob(String text) {
        // The question is saved with Bob as author, then sent to Ann. getQuestion re-reads it, so
        // the returned copy has the remote id that later checks compare against.
        long id = service.saveQuestion(question(text, "yes", "no").toJson(), bob.getRemoteId());
        sendToAnn(me, bob.getRemoteId(), id);
        return service.getQuestion(id);
    }

    private View row(ListView list, int position) {
        // Builds a row straight from the adapter with no layout pass, so a row can be checked or
        // clicked even if the list never drew it.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listFetchesWhenEmptyShowsSenderAndMarkAndReloads() {
        // Ann answers one question correctly before the screen opens, and one question stays open;
        // the list shows both.
        Question answered = fromBob("Answered?");
        service.saveAnswer(new AnsweredAnswer(answered, correctAnswer(answered), true).toJson(), me);
        fromBob("Open?");

        QuestionsToAnswerListActivity activity = Robolectric.setupActivity(QuestionsToAnswerListActivity.class);
        // Right after setup, the background load has not run yet, so the empty view is still
        // visible; settle then runs the fetch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty_list).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.questions_list);
        assertEquals(2, list.getAdapter().getCount());
        // Unanswered first.
        View open = row(list, 0);
        assertEquals("Open?", ((TextView) open.findViewById(R.id.question_text)).getText().toString());
        assertEquals("Bob Ray", ((TextView) open.findViewById(R.id.question_sender)).getText().toString());
        // Unanswered rows hide the mark with INVISIBLE, which keeps its space. The answered row
        // shows the correct drawable.
        assertEquals(View.INVISIBLE, open.findViewById(R.id.question_statImage).getVisibility());
        ImageView mark = (ImageView) row(list, 1).findViewById(R.id.question_statImage);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(R.drawable.correct, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // A third question exists only on the server. The reload menu item must fetch it, raising
        // the count from 2 to 3.
        fromBob("New one?");
        menu(activity, R.id.action_load_questions);
        settle();
        list = (ListView) activity.findViewById(R.id.questions_list);
        assertEquals(3, list.getAdapter().getCount());

        // The newest unanswered question is at the top. Clicking it starts
        // QuestionToAnswerActivity with the question's local id in the QUESTION_ID extra.
        row(list, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionToAnswerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("New one?", new DaoQuestionObjectHelper(app)
                .getQuestionById(next.getLongExtra(QuestionToAnswerActivity.QUESTION_ID, 0)).getQuestionText());
    }

    @Test
    public void openingTheListResetsTheNewAnswerBadge() {
        fromBob("Sky?");
        // Storing the received question locally raises the new-answers count to 1. Opening the
        // list sets it back to 0.
        new DaoQuestionObjectHelper(app).createQuestionIfNotExist(service.getQuestions(me, "1001").get(0));
        assertEquals(1, SharedPrefHelper.getAnswersNotificationSetCount(app));
        Robolectric.setupActivity(QuestionsToAnswerListActivity.class);
        assertEquals(0, SharedPrefHelper.getAnswersNotificationSetCount(app));
    }

    private QuestionToAnswerActivity openToAnswer(Question question) {
        // Opens the answer screen by the question's local id and settles, so the fragment is
        // chosen after the question has loaded.
        Intent intent = new Intent(app, QuestionToAnswerActivity.class).putExtra(QuestionToAnswerActivity.QUESTION_ID, question.getId());
        QuestionToAnswerActivity activity = Robolectric.buildActivity(QuestionToAnswerActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void tappingAnAnswerSendsItAndShowsTheResult() {
        Question remote = fromBob("Sky?");
        // The server copy is stored locally. Its local id, not the remote one, goes into the
        // intent.
        Question question = new DaoQuestionObjectHelper(app).createQuestionIfNotExist(service.getQuestions(me, "1001").get(0));

        Intent intent = new Intent(app, QuestionToAnswerActivity.class).putExtra(QuestionToAnswerActivity.QUESTION_ID, question.getId());
        ActivityController<QuestionToAnswerActivity> controller = Robolectric.buildActivity(QuestionToAnswerActivity.class, intent).setup();
        // Recreated before the answer: one screen, with its question.
        controller.recreate();
        QuestionToAnswerActivity activity = controller.get();
        // One child in the content view shows that recreation did not add the fragment a second
        // time.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QuestionToAnswerFragment);
        assertEquals("Sky?", ((TextView) activity.findViewById(R.id.question_text)).getText().toString());
        LinearLayout answers = (LinearLayout) activity.findViewById(R.id.question_answers);
        // This taps the first answer, which question() marks correct, so the result must read
        // correct.
        answers.getChildAt(0).findViewById(R.id.answer_text).performClick();
        settle();

        assertEquals(activity.getString(R.string.answer_sent_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QuestionAnsweredFragment);
        assertEquals(activity.getString(R.string.result_correct),
                ((TextView) activity.findViewById(R.id.question_answered_result)).getText().toString());
        // Bob, the author, now receives the answer on the server. It names the question's remote
        // id and Ann as the one who answered.
        AnsweredAnswer received = service.getAnswers(bob.getRemoteId(), "1002").get(0);
        assertEquals(remote.getRemoteId(), received.getQuestionId());
        assertEquals(me, received.getFriendId());
        assertTrue(received.isCorrect());
        // After this one correct answer, Ann's XP on the server reads 10.
        assertEquals(10, service.getUserProfile(me, "1001").getXp());

        // Recreated, as after a rotation, the result screen still shows it.
        controller.recreate();
        assertEquals(activity.getString(R.string.result_correct),
                ((TextView) controller.get().findViewById(R.id.question_answered_result)).getText().toString());

        // Opened again, the answered question shows its result.
        activity = openToAnswer(new DaoQuestionObjectHelper(app).getQuestionById(question.getId()));
        // A fresh activity for a question already answered goes straight to
        // QuestionAnsweredFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QuestionAnsweredFragment);
    }
}
