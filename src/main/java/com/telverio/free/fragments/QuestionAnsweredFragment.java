/*
 * Shows a question the user has already answered. It inflates the shared question-detail layout,
 * fills in the question text, shows a green or red result banner based on the stored own answer,
 * and adds one result row per answer through ViewHelper. The question is handed in with
 * setQuestion before the view is built. After recreation it is reloaded in onCreate from the local
 * id that onSaveInstanceState stored. The options menu opens the to-answer list or the invite
 * screen with the question's local id, and the share button passes the question to
 * FacebookHelper.postOnWall.
 */
package com.telverio.free.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.activities.InviteFriendsActivity;
import com.telverio.free.activities.QuestionsToAnswerListActivity;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.helpers.FacebookHelper;
import com.telverio.free.helpers.views.ViewHelper;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

public class QuestionAnsweredFragment extends Fragment {

    private static final String TAG = QuestionAnsweredFragment.class
            .getName();

    /**
     * Bundle key for the question's local id. The invite Intent extra below uses the same literal
     * string as its key.
     */
    private static final String QUESTION_ID = "questionId";

    /**
     * Cached in onCreate and used later for strings, Intents and the question DAO.
     */
    private Activity mActivity;

    private Question mQuestion;
    private TextView mQuestionTextView;
    private LinearLayout mAnswersView;

    public QuestionAnsweredFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question_detail,
                container, false);

        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        mQuestionTextView = ((TextView) rootView
                .findViewById(R.id.question_text));
        mQuestionTextView.setText(mQuestion.getQuestionText());

        mAnswersView = (LinearLayout) rootView
                .findViewById(R.id.question_answers);
        if (mQuestion == null) {
            mQuestion = new Question();
        }
        Log.v(TAG, "Question answered: " + mQuestion);
        // The fragment relies on the question carrying the user's own answer, and that answer's
        // isCorrect value picks the banner style below.
        Log.v(TAG, "Is answer correct: " + mQuestion.getMyQuestionAnswer().isCorrect());

        TextView resultView = ((TextView) rootView.findViewById(R.id.question_answered_result));
        resultView.setVisibility(View.VISIBLE);

        // A correct answer gets a light green background with black text and the correct-result
        // string. Any other answer gets dark red with white text and the failed-result string.
        if(mQuestion.getMyQuestionAnswer().isCorrect()) {
            resultView.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
            resultView.setTextColor(getResources().getColor(android.R.color.black));
            resultView.setText(mActivity.getString(R.string.result_correct));
        } else {
            resultView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
            resultView.setTextColor(getResources().getColor(android.R.color.white));
            resultView.setText(mActivity.getString(R.string.result_failed));
        }
        if (mQuestion.getAnswers() != null) {
            for (QuestionAnswer questionAnswer : mQuestion.getAnswers()) {
                Log.v(TAG, "Answer: " + questionAnswer);
                // Each answer row is built together with the remote id of the user's own answer,
                // so every row receives the same id.
                ViewHelper.addQuestionAnswerViewResult(mAnswersView,
                        questionAnswer, mActivity, mQuestion.getMyQuestionAnswerRemoteId());
            }
        }
        Button fbShareQuestionButton = (Button) rootView.findViewById(R.id.share_on_fb);

        fbShareQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FacebookHelper.postOnWall(mActivity, mActivity.getString(R.string.do_u_know), mQuestion, null);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Recreated by the system, the fragment gets its question back from the id it saved.
        if (savedInstanceState != null) {
            mQuestion = new DaoQuestionObjectHelper(mActivity).getQuestionById(savedInstanceState.getLong(QUESTION_ID));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.question_to_answer, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // True for the two menu ids handled here; other ids take the superclass's answer instead.
        boolean ret = true;

        switch (item.getItemId()) {

            case R.id.action_question_to_answer_list:

                Intent myQuestionList = new Intent(mActivity, QuestionsToAnswerListActivity.class);
                startActivity(myQuestionList);

                break;

            case R.id.action_question_send:

                Intent i = new Intent(mActivity, InviteFriendsActivity.class);
                // This extra carries the local database id (getId), not the server-side remote id.
                i.putExtra("questionId", mQuestion.getId());

                startActivity(i);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the local id. onCreate reads it back with getLong, which returns 0 if the key is
        // absent.
        outState.putLong(QUESTION_ID, mQuestion.getId());
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads the
     * question straight away.
     */
    public void setQuestion(Question question) {
        this.mQuestion = question;
    }

}
