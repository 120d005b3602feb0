/*
 * Lets the user pick an answer to a question received from others. onCreate restores the question
 * by its saved local id. If the question already holds the user's answer, onCreate immediately
 * replaces this fragment in android.R.id.content with the answered fragment. Otherwise
 * onCreateView clears this question's new-answer notification and shows the answers as clickable
 * rows. A click stores the choice in the local question, builds an AnsweredAnswer, starts an
 * upload task and swaps in the answered fragment. The upload task then runs on its own; if the
 * server returns a non-zero remote id, it saves that id through the answered-answer DAO and shows
 * a toast.
 */
package com.telverio.free.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import android.widget.Toast;

import com.telverio.free.R;
import com.telverio.free.activities.QuestionsToAnswerListActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.helpers.FacebookHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.helpers.views.ViewHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

import retrofit.RetrofitError;

public class QuestionToAnswerFragment extends Fragment {

    private static final String TAG = QuestionDetailFragment.class.getName();

    private static final String QUESTION_ID = "questionId";

    /**
     * A FragmentActivity rather than a plain Activity, because the fragment swaps need
     * getSupportFragmentManager.
     */
    private FragmentActivity mActivity;

    private Question mQuestion;
    private TextView mQuestionTextView;
    /**
     * Set by the click handler just before the upload task starts. The task reads it both in the
     * background step and on the main thread.
     */
    private AnsweredAnswer mAnsweredAnswer;

    private LinearLayout mAnswersView;

    public QuestionToAnswerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question_detail,
                container, false);

        // Clears the pending new-answer notification for this question as soon as it is displayed.
        SharedPrefHelper.removeNewAnswerNotification(mActivity,  mQuestion);

        mQuestionTextView = ((TextView) rootView.findViewById(R.id.question_text));
        mQuestionTextView.setText(mQuestion.getQuestionText());

        mAnswersView = (LinearLayout) rootView.findViewById(R.id.question_answers);
        if (mQuestion == null) {
            mQuestion = new Question();
        }

        if (mQuestion.getAnswers() != null) {

            // A single listener is shared by every answer row. The chosen answer comes from the
            // clicked view's tag, which must therefore be the row's QuestionAnswer.
            View.OnClickListener questionAnswerClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    QuestionAnswer questionAnswer = (QuestionAnswer) v.getTag();
                    // The choice is saved in the local database before the upload starts, so it
                    // stays stored even if the network call fails.
                    mQuestion.setMyQuestionAnswer(questionAnswer);

                    DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);

                    daoQuestionObjectHelper.updateQuestion(mQuestion);


                    // create answered answer object
                    mAnsweredAnswer = new AnsweredAnswer(mQuestion, questionAnswer, questionAnswer.isCorrect());

                    // send answered answer to server
                    if (mQuestion.getMyQuestionAnswer() != null) {
                        new SendAnsweredAnswerAsyncTask().execute();
                    }

                    // The answered fragment reads getMyQuestionAnswer, which was set a few lines
                    // above, so it shows the result of this click.
                    QuestionAnsweredFragment fragment = new QuestionAnsweredFragment();

                    fragment.setQuestion(mQuestion);

                    mActivity
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .commitAllowingStateLoss();

                }
            };
            for (QuestionAnswer questionAnswer : mQuestion.getAnswers()) {

                ViewHelper.addQuestionAnswerView(mAnswersView,
                        questionAnswer, mActivity, true, questionAnswerClickListener);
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
        // Enables the options menu here in onCreate, before any view exists.
        setHasOptionsMenu(true);
        mActivity = getActivity();
        // Recreated by the system, the fragment gets its question back from the id it saved.
        if (savedInstanceState != null) {
            mQuestion = new DaoQuestionObjectHelper(mActivity).getQuestionById(savedInstanceState.getLong(QUESTION_ID));
        }

        // Question already answered: show the result fragment instead
        if (mQuestion.getMyQuestionAnswer() != null) {
            QuestionAnsweredFragment fragment = new QuestionAnsweredFragment();

            fragment.setQuestion(mQuestion);

            mActivity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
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

        boolean ret = true;

        switch (item.getItemId()) {

            case R.id.action_question_to_answer_list:

                Intent questionToSendIntent = new Intent(mActivity, QuestionsToAnswerListActivity.class);
                startActivity(questionToSendIntent);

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
        // Stores the local id that onCreate uses to reload the question.
        outState.putLong(QUESTION_ID, mQuestion.getId());
    }

    /**
     * Must be called before onCreate, which reads the question to decide whether to redirect.
     */
    public void setQuestion(Question question) {
        this.mQuestion = question;
    }

    /**
     * An inner, non-static class, so it uses the enclosing fragment's mAnsweredAnswer and
     * mActivity directly.
     */
    private class SendAnsweredAnswerAsyncTask extends
            AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... params) {

            RestClient.TelverioAPIService telverioAPIService = RestClient
                    .getAPIService();

            // Stays null if saveAnswer throws, so the null check after the task completes covers
            // the failure case.
            Long remoteId = null;
            try {

                remoteId = telverioAPIService.saveAnswer(mAnsweredAnswer.toJson(), SharedPrefHelper
                                .getUserRemoteId(mActivity)
                );


            } catch (RetrofitError error) {

                Log.e(TAG, "RetrofitError: " + error.getMessage());
            }

            return remoteId;
        }

        @Override
        public void onPostExecute(Long remoteId) {
            super.onPostExecute(remoteId);
            // For example, a returned id of 17 is stored on the answered answer, saved through the
            // DAO and confirmed with a toast. A null or 0 result leaves everything unchanged and
            // shows nothing.
            if (remoteId != null && remoteId != 0) {
                mAnsweredAnswer.setRemoteId(remoteId);
                new DaoAnsweredAnswerObjectHelper(mActivity).update(mAnsweredAnswer);
                Toast toast = Toast.makeText(mActivity, mActivity.getString(R.string.answer_sent_successful), Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }
}
