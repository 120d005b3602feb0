/*
 * Shows the user's questions to answer in a list. It reads them first from the local database and
 * fetches them from the REST service when none are stored or when the menu action is chosen.
 * onCreate must run before onCreateView, because the database helper and the preference lookups
 * use the activity captured there. onResume either attaches an adapter or shows the empty label
 * and starts a remote load. loadQuestions calls the service on a background thread, then on the UI
 * thread saves the result and rebuilds the adapter; both paths share mQuestionsList.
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

public class QuizzesToAnswerListFragment extends Fragment
{
    private static final String TAG = QuizzesToAnswerListFragment.class.getName();
    private ListView mQuestionsListView;

    private QuestionsToAnswerAdapter mAdapter;

    private Activity mActivity;
    /**
     * Holds the questions read from the database and is replaced by the service result after a
     * fetch; onResume only checks whether it is non-empty.
     */
    private List<Question> mQuestionsList;
    private TextView mEmptyTextView;

    public QuizzesToAnswerListFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_questions_to_answer_list, container, false);
        mQuestionsListView = (ListView) rootView.findViewById(R.id.questions_list);
        mEmptyTextView = (TextView) rootView.findViewById(R.id.empty_list);

        DaoQuestionObjectHelper helper = new DaoQuestionObjectHelper(mActivity);
        // Uses the user id stored in shared preferences, so the list matches whatever id is saved
        // when the view is created.
        mQuestionsList = helper.getAllQuestionsToAnswer(SharedPrefHelper.getUserRemoteId(mActivity));


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by the host or other fragments so that only this fragment's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.questions_to_answer_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean status = false;
        switch (item.getItemId())
        {
            case R.id.action_load_questions:
                loadQuestions();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        SharedPrefHelper.resetNewAnswersNotificationSet(mActivity);

        // A null or empty list counts as nothing stored: the empty label is shown and a fetch
        // starts, so each resume with no stored questions sends another network request.
        if (mQuestionsList != null && mQuestionsList.size() > 0)
        {
            mAdapter = new QuestionsToAnswerAdapter(mActivity);
            mQuestionsListView.setAdapter(mAdapter);
        }
        else
        {
            mEmptyTextView.setVisibility(View.VISIBLE);
            loadQuestions();
        }
    }

    private void loadQuestions()
    {
        new AsyncTask<Void, Integer, List<Question>>()
        {
            @Override
            protected List<Question> doInBackground(Void... questions)
            {
                RestClient.TelverioAPIService service = RestClient.getAPIService();

                try
                {
                    mQuestionsList = service.getQuestions(SharedPrefHelper.getUserRemoteId(mActivity), SharedPrefHelper.getFacebookId(mActivity));
                }
                catch (RetrofitError error)
                {
                    Log.e(TAG, "RetrofitError: " + error);
                    // Null tells onPostExecute to leave the database and the views unchanged.
                    return null;
                }

                for (Question li : mQuestionsList)
                {
                    Log.v(TAG, "Question to save: " + li.toJson());
                }

                return mQuestionsList;
            }

            @Override
            protected void onPostExecute(List<Question> questionList)
            {
                super.onPostExecute(questionList);
                if (questionList != null)
                {
                    DaoQuestionObjectHelper helper = new DaoQuestionObjectHelper(mActivity);
                    // The fetched list goes to the database helper before the adapter is rebuilt.
                    helper.createQuestionsIfNotExist(questionList);
                    // Hides the empty label once at least one question came back; an empty result
                    // keeps it visible.
                    mEmptyTextView.setVisibility((questionList != null && questionList.size() != 0) ? View.GONE : View.VISIBLE);

                    // A new adapter is set rather than refreshing the old one; it receives only
                    // the activity, not the list.
                    mAdapter = new QuestionsToAnswerAdapter(mActivity);
                    mQuestionsListView.setAdapter(mAdapter);
                }
            }

        }.execute();

    }

}
