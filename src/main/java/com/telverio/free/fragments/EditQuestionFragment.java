/*
 * Lets the user write a multiple-choice question, checks it, stores it locally and uploads it,
 * then opens the invite screen with its local id. A host passes an existing question through
 * setQuestion before the view is built. onCreateView then fills the text field and adds one edit
 * row per answer, each row carrying its QuestionAnswer as its view tag. The save menu item clears
 * old errors and runs validate; only if that passes does saveAndSync run. saveAndSync reads the
 * answers back from those tags, writes the local database and starts a background upload whose
 * result decides whether the invite screen opens.
 */
package com.telverio.free.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.free.R;
import com.telverio.free.activities.InviteFriendsActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.helpers.views.ViewHelper;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import retrofit.RetrofitError;

public class EditQuestionFragment extends Fragment {

    private static final String TAG = EditQuestionFragment.class.getName();

    private Question mQuestion;
    private TextView mQuestionTextView;
    private LinearLayout mAnswersView;
    /**
     * Holds one TextView per validation error; it is hidden and emptied before each validation
     * run.
     */
    private LinearLayout mValidatorView;
    /**
     * Captured in onCreate and used by the click listener, the error views and the background
     * task.
     */
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_question_edit, container, false);
        setHasOptionsMenu(true);
        // Null when setQuestion was never called, so a blank question is edited.
        if (mQuestion == null) {
            mQuestion = new Question();
        }
        mQuestionTextView = (TextView) rootView.findViewById(R.id.edit_question_text);
        mQuestionTextView.setText(mQuestion.getQuestionText());
        mAnswersView = (LinearLayout) rootView.findViewById(R.id.edit_question_answers);
        mValidatorView = (LinearLayout) rootView.findViewById(R.id.validator_view);
        if (mQuestion.getAnswers() != null) {
            for (QuestionAnswer questionAnswer : mQuestion.getAnswers()) {
                Log.v(TAG, "Answer: " + questionAnswer);
                ViewHelper.addQuestionAnswerEditView(mAnswersView, questionAnswer, mActivity);
            }
        }
        // A question without answers starts with two empty rows, the smallest answer count
        // validate accepts.
        if (mQuestion.getAnswers() == null || mQuestion.getAnswers().size() == 0) {
            ViewHelper.addQuestionAnswerEditView(mAnswersView, new QuestionAnswer(), mActivity);
            ViewHelper.addQuestionAnswerEditView(mAnswersView, new QuestionAnswer(), mActivity);
        }
        // Shared by the button and its text label so either one adds an empty row; the number of
        // rows is not capped here, only validate limits non-empty answers to six.
        View.OnClickListener addAnswerFieldListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHelper.addQuestionAnswerEditView(mAnswersView, new QuestionAnswer(), mActivity);
            }
        };
        ImageButton addQuestionAnswerButton = (ImageButton) rootView.findViewById(R.id.answers_add_button);
        addQuestionAnswerButton.setOnClickListener(addAnswerFieldListener);
        TextView addQuestionAnswerTextView = (TextView) rootView.findViewById(R.id.answers_add_button2);
        addQuestionAnswerTextView.setOnClickListener(addAnswerFieldListener);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.question_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_save_and_sync:
                // Errors from a previous attempt are removed first, so only the current ones are
                // shown.
                resetValidatorView();
                if (validate()) {
                    Log.v(TAG, "Values validated.");
                    saveAndSync();
                }
                break;
            case R.id.action_cancel:
                // Cancel closes the host activity without storing anything.
                mActivity.finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Checks every rule and adds a message for each broken one instead of stopping at the first.
     * The rules are: non-empty question text, no empty answer row, exactly one correct answer, and
     * between two and six non-empty answers.
     */
    private boolean validate() {
        boolean success = true;
        if (mQuestionTextView.getText() == null || mQuestionTextView.getText().toString().isEmpty()) {
            Log.e(TAG, "Question text is empty.");
            success = false;
            addValidationError(R.string.error_question_is_empty);
        }
        int correctAnswers = 0;
        int answersCount = 0;
        // The index runs up to getChildCount inclusive; getChildAt returns null past the end, and
        // the check below skips that slot and any untagged child.
        for (int i = 0; mAnswersView.getChildCount() >= i; i++) {
            View child = mAnswersView.getChildAt(i);
            if (child != null && child.getTag() != null) {
                QuestionAnswer questionAnswer = (QuestionAnswer) child.getTag();
                // Each empty row adds its own message, so two empty rows show the same error
                // twice.
                if (questionAnswer.getAnswerText() == null || questionAnswer.getAnswerText().isEmpty()) {
                    Log.e(TAG, "Answer is empty");
                    success = false;
                    addValidationError(R.string.error_answer_is_empty);
                } else {
                    answersCount++;
                }
                // A row is counted as correct even when its text is empty.
                if (questionAnswer.isCorrect()) {
                    correctAnswers++;
                }
            }
        }
        if (correctAnswers != 1) {
            Log.e(TAG, "Only one answer can be correct");
            success = false;
            addValidationError(R.string.error_not_only_one_correct_answer);
        }
        // Example: rows "A" (correct), "" and "C" give one empty-answer error, correctAnswers 1
        // and answersCount 2, so only the empty-row rule fails.
        if (!(2 <= answersCount && 6 >= answersCount)) {
            Log.e(TAG, "Answers count is not correct. Must be between 2 - 6.");
            success = false;
            addValidationError(R.string.error_answer_count_is_not_correct);
        }
        return success;
    }

    /**
     * Appends one white line of text per call and makes the error area visible; resetValidatorView
     * undoes both.
     */
    private void addValidationError(int errorMessageId) {
        mValidatorView.setVisibility(View.VISIBLE);
        TextView textView = new TextView(mActivity);
        textView.setText(mActivity.getString(errorMessageId));
        textView.setTextColor(mActivity.getResources().getColor(android.R.color.white));
        mValidatorView.addView(textView);

    }

    private void resetValidatorView() {
        mValidatorView.setVisibility(View.GONE);
        mValidatorView.removeAllViews();
    }

    /**
     * Must run only after validate has passed, because it reads the same tagged rows and assumes
     * their contents are final. It stores the question locally at once, then uploads it in the
     * background; the return value is always true.
     */
    private boolean saveAndSync() {
        mQuestion.setQuestionText(mQuestionTextView.getText().toString());
        mQuestion.setQuestionAuthorRemoteId(SharedPrefHelper.getUserRemoteId(mActivity));
        for (int i = 0; mAnswersView.getChildCount() >= i; i++) {
            View child = mAnswersView.getChildAt(i);
            if (child != null && child.getTag() != null) {
                QuestionAnswer questionAnswer = (QuestionAnswer) child.getTag();
                // Empty answers are not attached to the question.
                if (questionAnswer.getAnswerText() != null && !questionAnswer.getAnswerText().isEmpty()) {
                    questionAnswer.setQuestion(mQuestion);
                    mQuestion.addAnswer(questionAnswer);
                    Log.v(TAG, "Saved Answer: " + questionAnswer);
                }
            }
        }
        DaoQuestionObjectHelper questionObjectHelper = new DaoQuestionObjectHelper(mActivity);
        // Replaced by the stored object, so the later update and the local id passed to the invite
        // screen refer to the database row.
        mQuestion = questionObjectHelper.createQuestionIfNotExist(mQuestion);
        Log.v(TAG, "Question saved: " + mQuestion);
        // Network calls run off the main thread; doInBackground returns 0 whenever no new remote
        // id was obtained.
        new AsyncTask<Void, Integer, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                DaoUserProfileObjectHelper daoUserProfileObjectHelper = new DaoUserProfileObjectHelper(mActivity);
                UserProfile userProfile = daoUserProfileObjectHelper.getUserProfile();
                Long questionRemoteId = 0L;
                try {
                    // A remote id of 0 means the user is not yet known to the server, so the user
                    // is created first because the upload needs an author id.
                    if (userProfile.getRemoteId() == 0L) {
                        long userRemoteId = apiService.createUser(userProfile.toJson());
                        userProfile.setRemoteId(userRemoteId);
                        daoUserProfileObjectHelper.updateUserProfile(userProfile);
                        // The upload below and the my-questions list read the id from the preferences.
                        SharedPrefHelper.setUserRemoteId(mActivity, userRemoteId);
                        mQuestion.setQuestionAuthorRemoteId(userRemoteId);
                    }
                    Log.v(TAG, "Remote id: " + mQuestion.getRemoteId());
                    // An already uploaded question returns 0: onPostExecute skips the update, but
                    // because the remote id is non-zero it still opens the invite screen.
                    if (mQuestion.getRemoteId() != 0L) {
                        return questionRemoteId;
                    }
                    questionRemoteId = apiService.saveQuestion(mQuestion.toJson(), SharedPrefHelper.getUserRemoteId(mActivity));
                } catch (RetrofitError e) {
                    Log.e(TAG, "RetrofitError: " + e.getMessage());
                }

                return questionRemoteId;
            }

            @Override
            public void onPostExecute(Long remoteQuestionId) {
                super.onPostExecute(remoteQuestionId);
                Log.v(TAG, "Question id saved with id: " + remoteQuestionId);
                // Only a newly received remote id is written back to the stored question.
                if (remoteQuestionId != 0L) {
                    DaoQuestionObjectHelper questionObjectHelper = new DaoQuestionObjectHelper(mActivity);
                    mQuestion.setRemoteId(remoteQuestionId);
                    questionObjectHelper.updateQuestion(mQuestion);
                }
                Log.v(TAG, "Question to send: " + mQuestion);
                // Not on the server, the question could be sent to no one: the user is told, and
                // the next sync uploads the stored question.
                if (mQuestion.getRemoteId() == 0L) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_question_not_uploaded), Toast.LENGTH_LONG).show();
                    mActivity.finish();
                    return;
                }
                Intent sendIntent = new Intent(mActivity, InviteFriendsActivity.class);
                // Passes the local database id, not the remote one.
                sendIntent.putExtra("questionId", mQuestion.getId());
                startActivity(sendIntent);
                mActivity.finish();
            }
        }.execute();
        return true;
    }

    /**
     * Must be called before the view is created for the question to be shown; null is replaced by
     * a blank question.
     */
    public void setQuestion(Question question) {
        mQuestion = question == null ? new Question() : question;
    }
}
