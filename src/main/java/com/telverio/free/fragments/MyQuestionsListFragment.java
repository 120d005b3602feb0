/*
 * Shows the current user's questions from the local database in a MyQuestionsAdapter and shows an
 * empty-state label when the list is empty. From the options menu the user can open the question
 * editor, or start a background task that downloads the user's questions from the API by remote
 * user id and Facebook id, saves them, then rereads the database and refreshes the adapter and
 * empty label on the UI thread. The adapter and empty view are kept as fields so that the task's
 * callback can update what onCreateView built. loadQuestions follows the same steps and also pulls
 * the user's answers and links each one to its stored question, friend and answer before saving
 * it.
 */
package com.telverio.free.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.activities.EditQuestionActivity;
import com.telverio.free.adapters.MyQuestionsAdapter;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionAnswerObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class MyQuestionsListFragment extends AbstractFragment {

    private final static String TAG = MyQuestionsListFragment.class.getName();
    /**
     * Adapter and empty label are built in onCreateView and later updated by the background task's
     * onPostExecute.
     */
    private MyQuestionsAdapter myQuestionsAdapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_questions_list, container, false);

        // Get questions for this user from database.
        DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);
        // Questions are filtered by the user's remote id from preferences.
        List<Question> questionList = daoQuestionObjectHelper.getMyQuestions(SharedPrefHelper.getUserRemoteId(mActivity));

        // Get questions list.
        ListView questionsList = (ListView) view.findViewById(R.id.questions_list);
        // The adapter starts with the list read here; later refreshes swap in a new list through
        // setItems.
        myQuestionsAdapter = new MyQuestionsAdapter(mActivity, questionList);
        questionsList.setAdapter(myQuestionsAdapter);

        // Below, the empty label is GONE when the list has one or more items and VISIBLE when it
        // is null or empty.
        Log.v(TAG, "QuestionList size: " + questionList.size());

        // Set empty view.
        emptyView = (TextView) view.findViewById(R.id.empty_list);
        // Set visibility based on list size.
        emptyView.setVisibility((questionList != null && questionList.size() > 0) ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Sets the inherited mActivity; onCreate runs before onCreateView, which depends on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add menu items to activity's menu.
        setHasOptionsMenu(true);
        // Get activity.
        mActivity = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears entries the activity or other fragments already added, so only the questions-list
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.questions_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        // The superclass handler is called for every item before the switch, and its return value
        // is ignored here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            // Add question.
            case R.id.action_question_add:
                Intent editQuestion = new Intent(mActivity, EditQuestionActivity.class);
                startActivity(editQuestion);
                break;

            // Load and save questions.
            case R.id.action_load_my_questions:
                // The network and database work runs in doInBackground; the view updates wait for
                // onPostExecute on the UI thread.
                new AsyncTask<Void, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {
                        // Build a list of questions.
                        List<Question> questionList;
                        RestClient.TelverioAPIService telverioAPIService = RestClient.getAPIService();
                        Integer downloaded;

                        try {
                            // Get my questions.
                            questionList = telverioAPIService.getQuestions(
                                    SharedPrefHelper.getUserRemoteId(mActivity),
                                    SharedPrefHelper.getFacebookId(mActivity));
                            DaoQuestionObjectHelper daoQuestionObjectHelper =
                                    new DaoQuestionObjectHelper(mActivity);
                            daoQuestionObjectHelper.createQuestionsIfNotExist(questionList);
                            // Counts what the server returned, not what was newly stored: with 5
                            // questions fetched and all 5 already stored, this is still 5 and the
                            // list still refreshes.
                            downloaded = questionList.size();
                        } catch (RetrofitError retrofitError) {
                            Log.e(TAG, "RetrofitError: " + retrofitError);
                            // A RetrofitError gives 0, so onPostExecute leaves the list and empty
                            // label as they are.
                            downloaded = 0;
                        }

                        return downloaded;
                    }

                    @Override
                    protected void onPostExecute(Integer questionsDownloaded) {
                        super.onPostExecute(questionsDownloaded);
                        // On success the list is reread from the database instead of using the
                        // download, so it shows exactly what getMyQuestions returns from storage.
                        if (questionsDownloaded != 0) {
                            DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);
                            List<Question> questionList = daoQuestionObjectHelper.getMyQuestions(SharedPrefHelper.getUserRemoteId(mActivity));

                            // Set visibility based on list size.
                            emptyView.setVisibility((questionList.size() > 0) ? View.GONE : View.VISIBLE);
                            // setItems replaces the data, and notifyDataSetChanged makes the
                            // ListView redraw from it.
                            myQuestionsAdapter.setItems(questionList);
                            myQuestionsAdapter.notifyDataSetChanged();
                        }
                    }
                }.execute();
                break;

            default:
                // Unmatched ids are delegated to the superclass, whose result decides whether the
                // item counts as handled.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Returns 0 when fetching the questions fails and 1 after questions and answers are stored;
     * only a nonzero result refreshes the list.
     */
    private void loadQuestions() {
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Build a list of questions.
                List<Question> questionList = new ArrayList<>();
                RestClient.TelverioAPIService telverioAPIService = RestClient.getAPIService();
                try {
                    // Get my questions.
                    questionList = telverioAPIService.getQuestions(
                            SharedPrefHelper.getUserRemoteId(mActivity),
                            SharedPrefHelper.getFacebookId(mActivity));
                } catch(RetrofitError e) {
                    Log.e(TAG, "Connection error");
                    return 0;
                }

                Log.v(TAG, "Questions: " + questionList.size());
                // Save questions.
                DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);
                // Questions are saved before the answers loop, because each answer looks up its
                // question by remote id in the database.
                daoQuestionObjectHelper.createQuestionsIfNotExist(questionList);

                // Get users answers list.
                List<AnsweredAnswer> answers = telverioAPIService.getAnswers(SharedPrefHelper.getUserRemoteId(mActivity),
                        SharedPrefHelper.getFacebookId(mActivity));
                // Save users answered answers.
                DaoAnsweredAnswerObjectHelper daoAnsweredAnswerObjectHelper =
                        new DaoAnsweredAnswerObjectHelper(mActivity);

                DaoQuestionAnswerObjectHelper daoQuestionAnswerObjectHelper =
                        new DaoQuestionAnswerObjectHelper(mActivity);
                DaoFriendObjectHelper daoFriendObjectHelper =
                        new DaoFriendObjectHelper(mActivity);
                // Each answered answer has its question, friend and question answer resolved from
                // local tables by remote id, and is then saved.
                for(AnsweredAnswer answeredAnswer : answers) {
                    // Get question by its remote id.
                    Question question = daoQuestionObjectHelper.getQuestionByRemoteId(answeredAnswer.getQuestionId());
                    // Get friend.
                    Friend friend = daoFriendObjectHelper.getFriendByRemoteId(answeredAnswer.getFriendId());
                    // Get question answer.
                    QuestionAnswer questionAnswer = daoQuestionAnswerObjectHelper.getQuestionAnswerByRemoteId(
                            answeredAnswer.getAnswerId());
                    // Assign them to answeredQuestion.
                    answeredAnswer.setQuestion(question);
                    answeredAnswer.setFriend(friend);
                    answeredAnswer.setQuestionAnswer(questionAnswer);
                    daoAnsweredAnswerObjectHelper.createAnsweredAnswerIfNotExists(answeredAnswer);
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer questionsDownloaded) {
                super.onPostExecute(questionsDownloaded);
                if (questionsDownloaded != 0) {
                    DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);
                    List<Question> questionList = daoQuestionObjectHelper.getMyQuestions(SharedPrefHelper.getUserRemoteId(mActivity));

                    // Set visibility based on list size.
                    emptyView.setVisibility((questionList.size() > 0) ? View.GONE : View.VISIBLE);
                    myQuestionsAdapter.setItems(questionList);
                    myQuestionsAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
