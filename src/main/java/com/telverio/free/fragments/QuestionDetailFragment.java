/*
 * Shows a question the user wrote, with its answers listed read-only, and makes sure the question
 * exists on the server each time the view is created. A background task first registers the local
 * user profile with the API if it has no remote id yet. It stores the new id in the profile DAO
 * and in shared preferences, then uploads the question unless the question already has a remote
 * id. The returned id is written back to the local question on the main thread. Restoring the
 * question, sharing and menu handling work as in the answered view; the menu here leads to the
 * user's own question list or the invite screen.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.activities.InviteFriendsActivity;
import com.telverio.free.activities.MyQuestionsListActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.helpers.FacebookHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.helpers.views.ViewHelper;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import retrofit.RetrofitError;

public class QuestionDetailFragment extends Fragment {

    private static final String TAG = QuestionDetailFragment.class.getName();

    /**
     * Bundle key under which onSaveInstanceState stores the local question id.
     */
    private static final String QUESTION_ID = "questionId";

    private Activity mActivity;

    private Question mQuestion;
    private TextView mQuestionTextView;
    private LinearLayout mAnswersView;

    public QuestionDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question_detail,
                container, false);

        // Enables the menu inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        mQuestionTextView = ((TextView) rootView
                .findViewById(R.id.question_text));
        mQuestionTextView.setText(mQuestion.getQuestionText());

        mAnswersView = (LinearLayout) rootView
                .findViewById(R.id.question_answers);


        if (mQuestion == null) {
            mQuestion = new Question();
        }

        if (mQuestion.getAnswers() != null) {

            for (QuestionAnswer questionAnswer : mQuestion.getAnswers()) {

                Log.v(TAG, "Answer: " + questionAnswer);

                // Rows are added with false and no click listener. The to-answer screen passes
                // true and a listener so that rows there respond to taps.
                ViewHelper.addQuestionAnswerView(mAnswersView,
                        questionAnswer, mActivity, false, null);
            }
        }

        Log.v(TAG, "Question: " + mQuestion.toJson());

        // The task's Long result is the remote id of a question that was just uploaded. It is 0
        // when nothing was uploaded, either because the question already had a remote id or
        // because a request failed.
        new AsyncTask<Void, Integer, Long>() {
            @Override
            protected Long doInBackground(Void... params) {

                RestClient.TelverioAPIService telverioAPIService = RestClient
                        .getAPIService();

                DaoUserProfileObjectHelper daoUserProfileObjectHelper = new DaoUserProfileObjectHelper(
                        mActivity);
                UserProfile userProfile = daoUserProfileObjectHelper
                        .getUserProfile();

                try {

                    // Create user if not already existing
                    if (userProfile.getRemoteId() == 0) {
                        Long remoteUserId = telverioAPIService
                                .createUser(userProfile.toJson());

                        // set remote id
                        userProfile.setRemoteId(remoteUserId);

                        // Update user profile with remote id
                        daoUserProfileObjectHelper
                                .updateUserProfile(userProfile);
                        // saveQuestion below and the my-questions list read the id from the
                        // preferences.
                        SharedPrefHelper.setUserRemoteId(mActivity, remoteUserId);
                        // The author remote id is set only in this just-registered branch; for a
                        // user who was already registered, the question's author id is left
                        // unchanged.
                        mQuestion.setQuestionAuthorRemoteId(remoteUserId);

                    }
                    Log.v(TAG, "Remote id: " + mQuestion.getRemoteId());

                    // if remote id is not already set, Create question on
                    // server
                    if (mQuestion.getRemoteId() != 0) {

                        return 0L;
                    } else {

                        // The user id comes from shared preferences, which the branch above has
                        // just filled in when the user was new.
                        return telverioAPIService.saveQuestion(
                                mQuestion.toJson(), SharedPrefHelper
                                .getUserRemoteId(mActivity));
                    }

                } catch (RetrofitError error) {

                    // A failure in createUser or in saveQuestion ends up here and returns 0. The
                    // question keeps remote id 0, so the upload is tried again the next time the
                    // view is created.
                    Log.e(TAG, "RetrofitError: " + error.getMessage());
                    return 0L;
                }

            }

            @Override
            public void onPostExecute(Long questionRemoteId) {
                super.onPostExecute(questionRemoteId);
                Log.v(TAG, "Question id saved with id: " + questionRemoteId);
                // Runs on the main thread. Saving the remote id locally is what lets later view
                // creations skip the upload.
                if (questionRemoteId != 0) {
                    DaoQuestionObjectHelper daoQuestionObjectHelper  = new DaoQuestionObjectHelper(mActivity);
                    mQuestion.setRemoteId(questionRemoteId);
                    daoQuestionObjectHelper.updateQuestion(mQuestion);
                }

            }
        }.execute();

        Button fbShareButton = (Button) rootView.findViewById(R.id.share_on_fb);

        fbShareButton.setOnClickListener(new View.OnClickListener() {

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
        menuInflater.inflate(R.menu.question_send, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean ret = true;

        switch (item.getItemId()) {

            case R.id.action_my_question_list:

                Intent myQuestionList = new Intent(mActivity, MyQuestionsListActivity.class);
                startActivity(myQuestionList);

                break;

            case R.id.action_question_send:

                Intent questionToSendIntent = new Intent(mActivity, InviteFriendsActivity.class);

                // Passes the local id, matching the key the invite screen is given by the answered
                // view too.
                questionToSendIntent.putExtra("questionId", mQuestion.getId());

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
        // Saves the local id so that onCreate can reload the question through the DAO after
        // recreation.
        outState.putLong(QUESTION_ID, mQuestion.getId());
    }

    /**
     * Must be called before the view is created, because onCreateView uses the question at once.
     */
    public void setQuestion(Question question) {
        this.mQuestion = question;
    }
}
