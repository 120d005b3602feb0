/*
 * Shows the friends already stored locally as invited, and on a menu action fetches the friend
 * list from the server, stores new entries and rebuilds the list. The list view, progress bar,
 * adapter, host activity and question fields are inherited from ContactListFragment. onCreateView
 * fills them from the local database, and loadFriendsFromApi replaces the adapter once the request
 * returns.
 */
package com.telverio.free.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.adapters.TelverioContactsAdapter;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.fragments.interfaces.ContactListFragment;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;

import java.util.List;

import retrofit.RetrofitError;

public class FriendsListFragment extends ContactListFragment {
    protected static final String TAG = FriendsListFragment.class.getName();
    private List<Friend> mFriends;
    private TextView mEmptyTextView;

    public FriendsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Opening this list counts as having seen the new-user notifications, so their count is
        // reset on every creation.
        SharedPrefHelper.resetNewUsersNotifications(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The layout inflated here is the one returned and wired up.
        rootView = inflater.inflate(R.layout.fragment_friends_list, container, false);
        mFriendsList = (ListView) rootView.findViewById(R.id.friends_list);
        mEmptyTextView = (TextView) rootView.findViewById(R.id.empty_list);
        DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
        mFriends = daoFriendObjectHelper.getAlreadyInvitedFriends();
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // The adapter is built even for an empty list, but it is attached only when there is
        // something to show; otherwise the empty-list text appears.
        mAdapter = new TelverioContactsAdapter(mActivity, mFriends, null, null);
        if (mFriends == null || mFriends.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mFriendsList.setAdapter(mAdapter);
        }
        // The local data is read synchronously, so there is nothing to wait for.
        hideProgressBar();
        return rootView;
    }

    /**
     * Fetches the friends for the stored user remote id and Facebook id. Stored entries are kept,
     * new ones are added to the database, and the list is rebuilt from the server result.
     */
    private void loadFriendsFromApi() {
        new AsyncTask<Void, Integer, List<Friend>>() {
            @Override
            protected List<Friend> doInBackground(Void... voids) {
                RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                try {
                    mFriends = apiService.getMyFriends(SharedPrefHelper.getUserRemoteId(mActivity),
                            SharedPrefHelper.getFacebookId(mActivity));
                } catch (RetrofitError e) {
                    // Every RetrofitError is logged as a missing connection; returning null makes
                    // onPostExecute leave the current list untouched.
                    Log.e(TAG, "No internet connection.");
                    return null;
                }
                return mFriends;
            }

            @Override
            protected void onPostExecute(List<Friend> friends) {
                super.onPostExecute(friends);
                if (friends != null) {
                    DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
                    daoFriendObjectHelper.createFriendsIfNotExists(friends);
                    mAdapter = new TelverioContactsAdapter(mActivity, friends, null, null);
                    // mFriends is the same list doInBackground returned, so the empty-list text
                    // follows the server result.
                    if (mFriends == null || mFriends.size() == 0) {
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyTextView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    mFriendsList.setAdapter(mAdapter);
                    hideProgressBar();
                }
            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing drops items added earlier by the activity or other fragments, so only the
        // friends-list items are shown.
        menu.clear();
        menuInflater.inflate(R.menu.friends_list, menu);
    }

    @Override
    public void sendInviteRequestToFriend(Friend friend, Button btnInviteFriend) {
        Log.v(TAG, "No need to implement this method here.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_load_friends:
                loadFriendsFromApi();
                break;
            default:
                // Returning false lets other handlers process the item.
                handled = false;
        }
        return handled;
    }

    @Override
    public void setQuestion(Question question) {
        mQuestion = question;
    }
}
