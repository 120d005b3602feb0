/*
 * Base for fragments that list friends and invite them to a question. onCreate reads the local
 * question id that the host activity's intent carries as the long extra "questionId" and loads
 * that question from the database. Subclasses assign the list, adapter and progress bar and
 * implement the invite step.
 */
package com.telverio.free.fragments.interfaces;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;

/**
 * Base class for contact list fragment classes
 */
public abstract class ContactListFragment extends Fragment
{

    final protected static String TAG = ContactListFragment.class.getName();
    protected Activity mActivity;
    protected ListView mFriendsList;
    protected BaseAdapter mAdapter;
    protected ProgressBar mProgressBar;
    protected Question mQuestion;

    public void onCreate(Bundle savedInstanceBundle)
    {
        super.onCreate(savedInstanceBundle);
        mActivity = getActivity();
        // 0 is the default when the extra is absent, so an id of 0 is treated as missing and
        // mQuestion stays null.
        long questionId = mActivity.getIntent().getLongExtra("questionId", 0);
        if (questionId == 0)
        {
            Log.e(TAG, "questionId is null");
        }
        else
        {
            mQuestion = new DaoQuestionObjectHelper(mActivity).getQuestionById(questionId);
            if (mQuestion == null)
            {
                Log.e(TAG, "Question is null");
            }
        }
    }

    protected void hideProgressBar()
    {
        // Subclasses may leave mProgressBar unset, so both show and hide do nothing until it is
        // assigned.
        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressBar()
    {
        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces whatever question onCreate loaded, including a null one.
     */
    public void setQuestion(Question question)
    {
        mQuestion = question;
    }

    /**
     * Subclasses send the invite for one friend; the button is handed over along with it.
     */
    public abstract void sendInviteRequestToFriend(Friend friend, Button button);

}
