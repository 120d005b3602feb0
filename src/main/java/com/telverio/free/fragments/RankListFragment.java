/*
 * Inflates the rank list layout and looks up its list view, keeping the host activity from
 * onCreate; no adapter or data is attached, so the screen shows the layout as inflated.
 */
package com.telverio.free.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telverio.free.R;

/**
 * This fragment is responsible for showing the rank list
 */
public class RankListFragment extends Fragment
{
    private static final String TAG = RankListFragment.class.getName();
    private Activity mActivity;

    public RankListFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_rank_list, container, false);

        ListView questionsListView = (ListView) rootView.findViewById(R.id.questions_list);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Captured here so it is available before onCreateView runs.
        mActivity = getActivity();


    }


}
