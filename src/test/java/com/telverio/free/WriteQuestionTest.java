/*
 * Robolectric tests of EditQuestionActivity: validation messages, a valid save that uploads the
 * question and opens the invite screen, saves while the API is stopped, and cancel. The helpers
 * drive the form through its views and all read them through the activity field, so each test sets
 * that field first. rows() is the container of answer rows, and answer() fills one row's text and
 * correct checkbox. messagesAfterSave() presses the save-and-sync menu item and collects the text
 * of every child of the validator view, in order.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.free.activities.EditQuestionActivity;
import com.telverio.free.activities.InviteFriendsActivity;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J6: the question editor. */
public class WriteQuestionTest extends AppTest {

    private EditQuestionActivity activity;

    private LinearLayout rows() {
        return (LinearLayout) activity.findViewById(R.id.edit_question_answers);
    }

    /**
     * row is a child index. getChildAt gives null past the last row, so an index beyond the rows
     * present ends in a NullPointerException on the findViewById call.
     */
    private void answer(int row, String text, boolean correct) {
        View view = rows().getChildAt(row);
        ((EditText) view.findViewById(R.id.answer_text_edit)).setText(text);
        ((CheckBox) view.findViewById(R.id.answer_is_correct_edit)).setChecked(correct);
    }

    /**
     * The messages keep the validator's child order, so the expected lists are order-sensitive. A
     * valid form leaves the list empty, and the tests read that as "saved without errors".
     */
    private List<String> messagesAfterSave() {
        menu(activity, R.id.action_save_and_sync);
        LinearLayout validator = (LinearLayout) activity.findViewById(R.id.validator_view);
        List<String> messages = new ArrayList<String>();
        for (int i = 0; i < validator.getChildCount(); i++) {
            messages.add(((TextView) validator.getChildAt(i)).getText().toString());
        }
        return messages;
    }

    @Test
    public void validationNamesEachBrokenRule() {
        activity = Robolectric.setupActivity(EditQuestionActivity.class);
        // The editor opens with two empty answer rows.
        assertEquals(2, rows().getChildCount());

        // Expected order for the blank form: question empty, then one answer-empty message per row
        // (two rows, two messages), then the one-correct rule, then the count rule. The two blank
        // rows break the count rule, while two filled rows later do not.
        List<String> expected = new ArrayList<String>();
        expected.add(activity.getString(R.string.error_question_is_empty));
        expected.add(activity.getString(R.string.error_answer_is_empty));
        expected.add(activity.getString(R.string.error_answer_is_empty));
        expected.add(activity.getString(R.string.error_not_only_one_correct_answer));
        expected.add(activity.getString(R.string.error_answer_count_is_not_correct));
        assertEquals(expected, messagesAfterSave());

        // One answer left after a delete: only the count rule is broken, and the old messages go.
        ((EditText) activity.findViewById(R.id.edit_question_text)).setText("Sky?");
        answer(0, "blue", true);
        // Deleting through the row's own button leaves one row. The next save must replace the
        // earlier five messages, not add to them, or the size check fails.
        rows().getChildAt(1).findViewById(R.id.answer_delete).performClick();
        assertEquals(1, rows().getChildCount());
        List<String> messages = messagesAfterSave();
        assertEquals(1, messages.size());
        assertEquals(activity.getString(R.string.error_answer_count_is_not_correct), messages.get(0));

        // Two correct answers break the one-correct rule.
        activity.findViewById(R.id.answers_add_button2).performClick();
        answer(1, "azure", true);
        messages = messagesAfterSave();
        assertEquals(1, messages.size());
        assertEquals(activity.getString(R.string.error_not_only_one_correct_answer), messages.get(0));
        // None of the three rejected saves stored a question.
        assertEquals(0, new DaoQuestionObjectHelper(app).getAllQuestionsCount());
    }

    @Test
    public void aValidQuestionIsStoredUploadedAndOpensTheInviteScreen() {
        // Ann is stored without a remote id: the editor creates her on the API first.
        new DaoUserProfileObjectHelper(app).createUserProfile(new UserProfile("1001", "Ann Lee", null));
        SharedPrefHelper.setFacebookId(app, "1001");
        activity = Robolectric.setupActivity(EditQuestionActivity.class);
        ((EditText) activity.findViewById(R.id.edit_question_text)).setText("Largest planet?");
        // This adds a third row, so rows 0 to 2 can be filled.
        activity.findViewById(R.id.answers_add_button).performClick();
        answer(0, "Mars", false);
        answer(1, "Jupiter", true);
        answer(2, "Venus", false);

        assertTrue(messagesAfterSave().isEmpty());
        // The checks below read the upload's results, so they come only after settle().
        settle();

        long me = SharedPrefHelper.getUserRemoteId(app);
        assertTrue(me != 0);
        assertEquals(me, new DaoUserProfileObjectHelper(app).getUserProfile().getRemoteId());
        // This is the only question stored for me in this test, so index 0 is the new one.
        Question stored = new DaoQuestionObjectHelper(app).getMyQuestions(me).get(0);
        assertEquals("Largest planet?", stored.getQuestionText());
        assertEquals(3, stored.getAnswers().size());
        Question uploaded = service.getQuestion(stored.getRemoteId());
        assertEquals("Largest planet?", uploaded.getQuestionText());
        assertEquals(me, uploaded.getQuestionAuthorRemoteId());
        assertEquals(3, uploaded.getAnswers().size());
        assertEquals("Jupiter", correctAnswer(uploaded).getAnswerText());

        // The invite intent carries the local id, not the remote id, under QUESTION_ID. A missing
        // extra would read as the default 0 and fail the check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stored.getId(), next.getLongExtra(InviteFriendsActivity.QUESTION_ID, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheApiDownEachQuestionIsStoredAndNoInviteScreenOpens() {
        signedIn();
        // The API is stopped before any editor opens, so every upload in the loop fails. The
        // finally block brings it back even when an assertion throws.
        api.stop();
        try {
            // Running the same flow twice shows that each failed upload leaves its own stored row.
            // That is where the count of two unsynced questions at the end comes from.
            for (String text : new String[] {"Sky?", "Sea?"}) {
                activity = Robolectric.setupActivity(EditQuestionActivity.class);
                ((EditText) activity.findViewById(R.id.edit_question_text)).setText(text);
                answer(0, "blue", true);
                answer(1, "green", false);
                assertTrue(messagesAfterSave().isEmpty());
                settle();
                // On a failed upload the editor shows a toast, starts no activity, and still
                // finishes.
                assertEquals(activity.getString(R.string.error_question_not_uploaded), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertTrue(activity.isFinishing());
            }
        } finally {
            startApi();
        }
        // Both wait, stored, for the next sync.
        assertEquals(2, new DaoQuestionObjectHelper(app).getNonSyncedQuestion().size());
    }

    @Test
    public void cancelClosesTheEditor() {
        activity = Robolectric.setupActivity(EditQuestionActivity.class);
        // Cancel finishes the editor without storing anything, even with the form left blank.
        menu(activity, R.id.action_cancel);
        assertTrue(activity.isFinishing());
        assertEquals(0, new DaoQuestionObjectHelper(app).getAllQuestionsCount());
    }
}
