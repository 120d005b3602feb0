/*
 * Shows the user's friends for the current question and lets the user invite them to it through
 * the REST API. onCreateView fills the list synchronously from the local database's
 * already-invited friends. The reload menu action fetches friends from the API on a background
 * thread, stores new ones locally and swaps in a fresh adapter. Invitations go out one at a time
 * through sendInviteRequestToFriend or in bulk through sendToAllFriends. Each successful
 * invitation links the friend to mQuestion both in the database and in mQuestion's in-memory
 * friend list, so mQuestion must be set before the view is built and before any invitation.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.telverio.free.R;
import com.telverio.free.activities.MyQuestionsListActivity;
import com.telverio.free.adapters.TelverioTeamMembersContactsAdapter;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionsFriendsObjectHelper;
import com.telverio.free.fragments.interfaces.ContactListFragment;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionsFriends;

import java.util.List;

import retrofit.RetrofitError;

/**
 * A list fragment for listing the user's friends.
 *
 */
public class TelverioFriendsContactsListFragment extends ContactListFragment {
    protected static final String TAG = TelverioFriendsContactsListFragment.class.getName();
    /**
     * Rebuilt on each successful reload; sendToAllFriends calls notifyDataSetChanged on whichever
     * instance is current.
     */
    private TelverioTeamMembersContactsAdapter mAdapter;
    //used to show empty list label
    private TextView mEmptyTextView;
    //List of friends
    private List<Friend> mFriends;

    public TelverioFriendsContactsListFragment () {
        super();
    }

    /**
     * Create the fragment's view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_telverio_contacts_list, container, false);
        mFriendsList = (ListView) view.findViewById(R.id.question_asked_people);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_list);

        // No network call happens while building the view; only friends already stored as invited
        // are shown at first.
        DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
        mFriends = daoFriendObjectHelper.getAlreadyInvitedFriends();

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The adapter is created even when the list is empty, so mAdapter is never null after
        // onCreateView. It receives this fragment as its ContactListFragment and the current
        // mQuestion.
        mAdapter = new TelverioTeamMembersContactsAdapter(mActivity, mFriends, this, mQuestion);
        // With a null or zero-size list, the empty label is shown and the ListView gets no
        // adapter. For example, with no stored friends, only the label appears.
        if (mFriends == null || mFriends.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mFriendsList.setAdapter(mAdapter);
        }

        // Loading above is synchronous, so the progress bar can be hidden before the view is
        // returned.
        hideProgressBar();
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);

        // Opening this list clears the stored new-user notifications in shared preferences.
        SharedPrefHelper.resetNewUsersNotifications(mActivity);
    }

    /**
     * Get the user's friends from the API.
     */
    private void loadFriendsFromApi() {
        // doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where
        // views may be touched.
        new AsyncTask<Void, Integer, List<Friend>>() {
            @Override
            protected List<Friend> doInBackground(Void... params) {
                RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                List<Friend> friendsReturned;
                try {
                    // The request uses the user's remote id and Facebook id from shared
                    // preferences, and the response also overwrites mFriends from the worker
                    // thread.
                    mFriends = apiService.getMyFriends(SharedPrefHelper.getUserRemoteId(mActivity),
                            SharedPrefHelper.getFacebookId(mActivity));
                    friendsReturned = mFriends;
                } catch (RetrofitError e) {
                    Log.e(TAG, "RetrofitError: " + e.getMessage());
                    // Returning null on a RetrofitError makes onPostExecute skip every update, so
                    // the old list, label and progress bar stay as they were.
                    friendsReturned = null;
                }
                return friendsReturned;
            }

            @Override
            protected void onPostExecute(List<Friend> friends) {
                super.onPostExecute(friends);

                if (friends != null) {
                    //save friends in local database
                    DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
                    // Friends already present in the database are not created again.
                    daoFriendObjectHelper.createFriendsIfNotExists(friends);

                    // getContactsListFragment is used because `this` inside the anonymous task
                    // refers to the AsyncTask, not the fragment.
                    mAdapter = new TelverioTeamMembersContactsAdapter(mActivity, friends, getContactsListFragment(), mQuestion);
                    // The label is set both ways because a reload can turn an empty list into a
                    // filled one or the reverse.
                    if (mFriends == null || mFriends.size() == 0) {
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyTextView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Unlike onCreateView, the adapter is attached even when the list is empty.
                    mFriendsList.setAdapter(mAdapter);

                    hideProgressBar();
                }
            }
        }.execute();
    }

    /**
     * Send invite request for friend to the server for the current question.
     * @param friend - friend
     * @param buttonView
     */
    @Override
    public void sendInviteRequestToFriend(final Friend friend, final Button buttonView) {
        // Only the Friend passed to execute reaches doInBackground as params[0]; buttonView is not
        // used here.
        new AsyncTask<Friend, Integer, Long>(){
            @Override
            protected Long doInBackground(Friend... params) {
                // Null is the failure marker; any RetrofitError leaves it null.
                Long result = null;

                RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                try {
                    // The invitation carries the friend as JSON, the user's remote id and the
                    // question's remote id.
                    result = apiService.sendInvitationRequest(params[0].toJson(), SharedPrefHelper.getUserRemoteId(mActivity), mQuestion.getRemoteId());
                } catch (RetrofitError e) {
                    //errors are ignored, result stays null
                }

                return result;
            }

            @Override
            public void onPostExecute(Long result) {
                super.onPostExecute(result);
                // Only a non-null server result counts as success, and failures produce no message
                // to the user.
                if (result != null) {
                    //add friend to local database
                    if (!mQuestion.getFriends().contains(friend)) {
                        DaoQuestionsFriendsObjectHelper daoQuestionsFriendsObjectHelper = new DaoQuestionsFriendsObjectHelper(mActivity);
                        daoQuestionsFriendsObjectHelper.createQuestionsFriendsIfNotExist(new QuestionsFriends(mQuestion, friend));
                        mQuestion.getFriends().add(friend);
                    }
                    // The toast appears on every success, even when the friend was already linked.
                    Toast.makeText(mActivity, mActivity.getString(R.string.friend_invited), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(friend);
    }

    //Options menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added earlier by the activity or the superclass, so only
        // this fragment's menu shows.
        menu.clear();
        //get the view from menu 'contacts_list_telverio_friends' xml file and inflate it in menu
        inflater.inflate(R.menu.contacts_list_telverio_friends, menu);
    }

    /**
     * Handle click events on menu options items or pass click to parents.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This result is discarded; for unrecognised ids, the default branch calls the superclass
        // again and returns that value.
        super.onOptionsItemSelected(item);

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_my_question_list:
                Intent myQuestionsIntent = new Intent(mActivity, MyQuestionsListActivity.class);
                startActivity(myQuestionsIntent);
                // The hosting activity is finished, so going back from the question list does not
                // return here.
                mActivity.finish();
                break;
            case R.id.action_send_to_all:
                sendToAllFriends();
                break;
            case R.id.action_invite_from_facebook:
                sendMessageFromMessenger();
                break;
            case R.id.action_reload_friends:
                loadFriendsFromApi();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Send a request to server for sending the question to all friends outside the Telverio team.
     */
    private void sendToAllFriends() {
        // One request is sent per friend outside the Telverio team, one after another, on a
        // background thread.
        new AsyncTask<Void, Intent, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                DaoFriendObjectHelper dao = new DaoFriendObjectHelper(mActivity);
                // The recipients come from the local database, not from the API.
                List<Friend> friends = dao.getAllFriendsNonTelverioTeam();
                RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                for (Friend friend : friends) {
                    // Starting at zero makes a failed request count as not sent at the check
                    // below. For example, a result of 42 links the friend, and a RetrofitError
                    // leaves 0 and skips the friend.
                    Long result = 0L;
                    try {
                        result = apiService.sendInvitationRequest(friend.toJson(), SharedPrefHelper.getUserRemoteId(mActivity),
                                mQuestion.getRemoteId());
                    } catch (RetrofitError e) {
                        // A failed request counts as not sent, and the next friend is still tried.
                        Log.e(TAG, "RetrofitError: " + e.getMessage());
                    }
                    if (result != 0) {
                        // Here the database write and the list update run on the worker thread,
                        // unlike the single-invite path, which does them in onPostExecute.
                        if (!mQuestion.getFriends().contains(friend)) {
                            DaoQuestionsFriendsObjectHelper daoQuestionsFriendsObjectHelper = new DaoQuestionsFriendsObjectHelper(mActivity);
                            daoQuestionsFriendsObjectHelper.createQuestionsFriendsIfNotExist(new QuestionsFriends(mQuestion, friend));
                            mQuestion.getFriends().add(friend);
                        }
                    }
                }
                // The task always reports true, whatever the individual results were.
                return true;
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The rows are redrawn once, after every request in the loop has finished.
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Invite friends to use Telverio using FacebookDialog MessageDialog.
     */
    private void sendMessageFromMessenger() {
        // Every part of the Messenger message comes from string resources, and no fragment is
        // attached to the dialog.
        FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(mActivity)
                .setLink(mActivity.getString(R.string.invitation_message_link))
                .setName(mActivity.getString(R.string.invitation_message_name))
                .setCaption(mActivity.getString(R.string.invitation_message_caption))
                .setPicture(mActivity.getString(R.string.invitation_message_picture))
                .setDescription(mActivity.getString(R.string.invitation_message_description))
                .setFragment(null);
        // canPresent is false when the Facebook Messenger dialog cannot be shown on this device;
        // the user then gets a long toast instead.
        if (builder.canPresent()) {
            FacebookDialog dialog = builder.build();
            dialog.present();
        } else {
            Log.e(TAG, "Nemas messenger.");
            Toast.makeText(mActivity, mActivity.getString(R.string.no_facebook_messenger), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setQuestion(Question question) {
        this.mQuestion = question;
    }

    /**
     * This lets the anonymous AsyncTask classes pass the fragment itself where a
     * ContactListFragment is expected.
     */
    public ContactListFragment getContactsListFragment() {
        return this;
    }

}
