/*
 * Lists the questions the user can answer, first from the local database and then refreshed from
 * the API. onCreateView reads the local questions for the user's remote id. onResume clears the
 * stored new-answers notification set, then either attaches a fresh adapter if that list is
 * non-empty or shows the empty text and starts a download. The download task fetches questions
 * using the user's remote id and the Facebook id from shared preferences, saves any new ones
 * through createQuestionsIfNotExist, and rebuilds the adapter. The load menu item starts the same
 * download.
 */
package com.telverio.free.fragments;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.adapters.QuestionsToAnswerAdapter;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Question;

import java.util.List;

import retrofit.RetrofitError;

public class QuestionsToAnswerListFragment extends Fragment {

    private static final String TAG = QuestionsToAnswerListFragment.class
            .getName();

    private Activity mActivity;

    /**
     * Filled from the database in onCreateView and replaced by the API result in the download
     * task's background step.
     */
    private List<Question> mQuestionsList;
    private ListView mQuestionsListView;
    private QuestionsToAnswerAdapter mAdapter;
    private TextView mEmptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_questions_to_answer_list, container, false);

        mQuestionsListView = ((ListView) view.findViewById(R.id.questions_list));
        mEmptyTextView = ((TextView) view.findViewById(R.id.empty_list));

        // The query is keyed by the user's remote id from shared preferences.
        mQuestionsList = new DaoQuestionObjectHelper(mActivity)
                .getAllQuestionsToAnswer(SharedPrefHelper
                        .getUserRemoteId(mActivity));


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes menu items already added by the activity or other fragments, so only this list's
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.questions_to_answer_list, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {

            case R.id.action_load_questions:
                loadQuestions();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the list becomes visible, not only on the first display.
        SharedPrefHelper.resetNewAnswersNotificationSet(mActivity);


        // onCreateView has already run before onResume, so this tests the result of the local
        // database query.
        if (mQuestionsList != null && mQuestionsList.size() > 0) {

            // The adapter is built from the activity alone; mQuestionsList is not passed to it.
            mAdapter = new QuestionsToAnswerAdapter(mActivity);
            mQuestionsListView.setAdapter(mAdapter);

        } else {
            mEmptyTextView.setVisibility(View.VISIBLE);
            loadQuestions();
        }

    }


    private void loadQuestions() {

        new AsyncTask<Void, Integer, List<Question>>() {

            @Override
            protected List<Question> doInBackground(Void... params) {

                RestClient.TelverioAPIService telverioAPIService = RestClient
                        .getAPIService();
                try {

                    mQuestionsList = telverioAPIService.getQuestions(SharedPrefHelper.getUserRemoteId(mActivity),
                            SharedPrefHelper.getFacebookId(mActivity));

                } catch (RetrofitError error) {

                    Log.e(TAG, "RetrofitError: " + error);
                    // Returning null signals the failure, and onPostExecute then leaves the views
                    // as they are.
                    return null;
                }

                for (Question question : mQuestionsList) {
                    Log.v(TAG, "Question to save: " + question.toJson());
                }

                return mQuestionsList;
            }

            @Override
            protected void onPostExecute(List<Question> questions) {
                super.onPostExecute(questions);
                if (questions != null) {
                    DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(
                            mActivity);
                    // Stores only the questions not already present locally, so repeated downloads
                    // do not add duplicates.
                    daoQuestionObjectHelper.createQuestionsIfNotExist(questions);

                    // This runs only for a non-null list, so the empty text is shown only for an
                    // empty download: 0 questions shows it, 3 questions hides it.
                    mEmptyTextView.setVisibility(questions== null || questions.size() == 0 ?
                            View.VISIBLE : View.GONE);

                    // A new adapter is created and attached after each successful download.
                    mAdapter = new QuestionsToAnswerAdapter(mActivity);
                    mQuestionsListView.setAdapter(mAdapter);
                }

            }
        }.execute();
    }
}
