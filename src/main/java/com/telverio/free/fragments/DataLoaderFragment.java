/*
 * Runs the startup data chain behind a progress bar on the login layout, with the login button
 * hidden. onResume starts the chain once. makeMeRequest reads the Facebook profile, clears local
 * data when the Facebook id has changed, stores the user, creates the remote user when no remote
 * id is saved, then checks GCM registration and fetches friends. getFriendsFromFacebookApi stores
 * friends, uploads those without a remote id, then calls loadData, which pulls all server data,
 * opens OptionsActivity and finishes the host activity. Each step starts the next from its own
 * callback, and every step uses the activity captured in onCreate.
 */
package com.telverio.free.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telverio.free.R;
import com.telverio.free.activities.OptionsActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionAnswerObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoQuestionsFriendsObjectHelper;
import com.telverio.free.dao.DaoQuizObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.dialogs.interfaces.DeviceRegisteredFragment;
import com.telverio.free.gcm.GCMHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.helpers.api.DataLoadingHelper;
import com.telverio.free.model.Friend;
import com.telverio.free.model.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;

public class DataLoaderFragment extends Fragment implements DeviceRegisteredFragment {

    public static final String TAG = DataLoaderFragment.class.getName();

    private Activity mActivity;
    /**
     * Holds the friends from the latest friends callback whose remote id is 0. The background
     * upload task reads this list, so the list is rebuilt in each callback before that task
     * starts.
     */
    private ArrayList<Friend> mNewFriends;
    private ProgressBar mProgressBar;
    /**
     * This class only dismisses the dialog and never creates it, so each use first checks it for
     * null.
     */
    protected ProgressDialog mProgressDialog;

    private boolean canLoadData = false;
    /**
     * Set on the first onResume and never reset, so later resumes return at once.
     */
    private boolean mLoadStarted = false;
    private int mProgressStatus = 0;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The login layout is reused for its progress bar. INVISIBLE hides the Facebook button but
        // keeps the space it takes in the layout.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        LoginButton loginButton = (LoginButton) view.findViewById(R.id.authButton);
        if (loginButton != null) {
            loginButton.setVisibility(View.INVISIBLE);
        }
        // No null check here: the layout must contain loader_progressbar, because every later step
        // writes progress values to it.
        mProgressBar = (ProgressBar) view.findViewById(R.id.loader_progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(1);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The chain runs once: a resume after a pause must not load everything a second time.
        if (mLoadStarted) {
            return;
        }
        mLoadStarted = true;

        // The session is read before the request is sent; the profile callback compares it with
        // the session active at completion time.
        Session session = Session.getActiveSession();

        // Any exception while building the permission request is only printed, so makeMeRequest
        // below still runs.
        try {
            mProgressBar.setProgress(5);
            Session.OpenRequest newPermissionsRequest = new Session.OpenRequest(this);
            newPermissionsRequest.setPermissions(Arrays.asList("email", "publish_actions", "friends"));
            mProgressBar.setProgress(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        makeMeRequest(session);
    }

    @Override
    public void onPause() {
        super.onPause();

        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Progress moves from 12 to 30 in this step, and each branch ends by calling
     * getFriendsFromFacebookApi, so the chain reaches the friends step.
     */
    private void makeMeRequest(final Session session) {

        mProgressBar.setProgress(12);
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {

                // This is a reference comparison. If another session became active while the
                // request ran, the profile is ignored, although the error check further down still
                // runs.
                if (session == Session.getActiveSession()) {

                    if (user != null) {

                        String facebookId = SharedPrefHelper.getFacebookId(mActivity);

                        // FacebookId is different from last time,
                        // delete all information stored previously to avoid
                        // inconsistency or delete information only related to user
                        if ((facebookId != null && !facebookId.equalsIgnoreCase(user.getId()))) {

                            Log.v(TAG, "Delete all items. Facebook id changed. New: " + user.getId() + " old fb id: " + facebookId);

                            DaoUserProfileObjectHelper daoUserProfileHelper = new DaoUserProfileObjectHelper(mActivity);
                            daoUserProfileHelper.deleteAll();

                            DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
                            daoFriendObjectHelper.deleteAll();

                            DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);
                            daoQuestionObjectHelper.deleteAll();

                            DaoQuestionsFriendsObjectHelper daoQuestionsFriendsObjectHelper = new DaoQuestionsFriendsObjectHelper(mActivity);
                            daoQuestionsFriendsObjectHelper.deleteAll();

                            DaoAnsweredAnswerObjectHelper daoAnsweredAnswerObjectHelper = new DaoAnsweredAnswerObjectHelper(mActivity);
                            daoAnsweredAnswerObjectHelper.deleteAll();

                            DaoQuestionAnswerObjectHelper daoQuestionAnswerObjectHelper = new DaoQuestionAnswerObjectHelper(mActivity);
                            daoQuestionAnswerObjectHelper.deleteAll();

                            DaoQuizObjectHelper daoQuizObjectHelper = new DaoQuizObjectHelper(mActivity);
                            daoQuizObjectHelper.deleteAll();

                            // The previous user's remote id, device, XP, rank and first run go too.
                            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().clear().commit();
                        }

                        // Save value for facebookId
                        SharedPrefHelper.setFacebookId(mActivity, user.getId());
                        // The email is taken only if the raw Graph map holds it, so the profile
                        // may be stored with a null email.
                        String email = null;
                        if (user.asMap() != null) {
                            if (user.asMap().get("email") != null) {
                                email = user.asMap().get("email").toString();
                            }
                        }

                        // Save user
                        final DaoUserProfileObjectHelper daoUserProfileObjectHelper = new DaoUserProfileObjectHelper(mActivity);
                        final UserProfile userProfile = new UserProfile(user.getId(), user.getName(), email);
                        // This runs on every profile callback that returns a user, not only the
                        // first one.
                        daoUserProfileObjectHelper.createUserProfile(userProfile);

                        // Remote id is not saved for user
                        if (SharedPrefHelper.isUserRemoteIdSet(mActivity) == false) {

                            new AsyncTask<Void, Integer, Long>() {

                                @Override
                                protected Long doInBackground(Void... params) {

                                    mProgressBar.setProgress(20);

                                    RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                                    // Zero means "not created": a RetrofitError leaves it at 0,
                                    // and onPostExecute skips saving in that case.
                                    long remoteId = 0;
                                    try {

                                        remoteId = apiService.createUser(userProfile.toJson());

                                    } catch (RetrofitError retrofitError) {

                                        Log.e(TAG, "User wasn't created.");
                                    }

                                    return remoteId;
                                }

                                @Override
                                public void onPostExecute(Long remoteId) {
                                    super.onPostExecute(remoteId);

                                    Log.v(TAG, "User remote id: " + remoteId);

                                    mProgressBar.setProgress(25);

                                    // Save remote id for the user
                                    if (remoteId != 0) {
                                        SharedPrefHelper.setUserRemoteId(mActivity, remoteId);
                                        userProfile.setRemoteId(remoteId);
                                        daoUserProfileObjectHelper.updateUserProfile(userProfile);
                                    }
                                    // Register for GCM
                                    checkDeviceIsRegistered();

                                    mProgressBar.setProgress(30);

                                    // Load friends information
                                    getFriendsFromFacebookApi();
                                }
                            }.execute();

                        } else {

                            // A registration that failed on an earlier launch is tried again.
                            checkDeviceIsRegistered();

                            // Load friends information
                            getFriendsFromFacebookApi();
                        }
                    }
                }

                // This runs whether or not the session check above passed. On a Graph error the
                // friends step is still started, so the chain reaches loadData.
                if (response.getError() != null) {

                    Log.e(TAG, "FB Error:User Profile: " + response.getError());
                    getFriendsFromFacebookApi();
                }
            }
        });

        request.executeAsync();
    }

    /**
     * Each stage needs the one before it: a stored remote id, no device-added flag, and Play
     * Services present. Only then does an empty or null registration id start background
     * registration, while an existing id just closes the dialog.
     */
    @Override
    public void checkDeviceIsRegistered() {

        Log.v(TAG, "Activity: " + this);
        Log.v(TAG, "User remote id: " + SharedPrefHelper.getUserRemoteId(mActivity));
        if (SharedPrefHelper.isUserRemoteIdSet(mActivity) == true) {

            Log.v(TAG, "FacebookId exist, user logged in.");

            if (SharedPrefHelper.getDeviceAdded(mActivity) == false) {

                // Register the device for GCM
                GCMHelper gcmHelper = new GCMHelper(mActivity);

                // Check device for Play Services APK
                if (gcmHelper.checkPlayServices()) {

                    Log.v(TAG, "Play service ok");

                    GoogleCloudMessaging.getInstance(mActivity);
                    String registrationId = gcmHelper.getRegistrationId();
                    Log.v(TAG, "Registration id: " + registrationId);

                    // If device isn't registered yet, register
                    if (registrationId == null || registrationId.isEmpty() == true) {
                        gcmHelper.registerInBackground();
                    } else {

                        // Registration is already done, skipping device add ...
                        closeProgressDialog();
                        Log.v(TAG, "Registration id: " + registrationId);
                    }
                } else {

                    Log.i(TAG, "No valid Google Play Services APK found.");
                }
            } else {

                Log.v(TAG, "Device is added: " + SharedPrefHelper.getDeviceAdded(mActivity));
                closeProgressDialog();
            }
        } else {

            Log.v(TAG, "FacebookId doesn't exist, user is not logged in.");
        }
    }

    private DeviceRegisteredFragment getDeviceRegisteredFragment() {
        return this;
    }

    /**
     * Close progress dialog if it is showing.
     */
    private void closeProgressDialog() {

        // Nulling the field after dismissal makes a second call a no-op.
        if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The active session must not be null, since its state is read directly. A closed session logs
     * and stops, so loadData never runs and OptionsActivity is not opened from here.
     */
    private void getFriendsFromFacebookApi() {

        Session session = Session.getActiveSession();
        if (session.getState().isOpened() == true) {

            mProgressBar.setProgress(35);

            Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

                @Override
                public void onCompleted(List<GraphUser> users, Response response) {

                    Log.i("INFO Friend", response.toString());

                    final DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
                    // The list is recreated for each callback so friends from an earlier response
                    // are not uploaded twice.
                    mNewFriends = new ArrayList<Friend>();

                    mProgressBar.setProgress(40);

                    if (users != null) {
                        // Get users information one by one
                        Iterator<GraphUser> iterator = users.iterator();
                        while (iterator.hasNext()) {

                            GraphUser user = iterator.next();

                            String email = null;
                            if (user.asMap() != null) {
                                if (user.asMap().get("email") != null) {
                                    email = user.asMap().get("email").toString();
                                }
                            }

                            Friend friend = new Friend(user.getId(), email, user.getName());

                            // If friend already exits in database don't save it
                            friend = daoFriendObjectHelper.createFriendIfNotExists(friend);
                            if (friend.getRemoteId() == 0)
                                mNewFriends.add(friend);
                        }

                        // For example, 5 friends returned with 2 at remote id 0 gives two
                        // createFriend calls, two notification increments, and then loadData. With
                        // none queued, loadData runs directly.
                        if (mNewFriends.size() > 0) {

                            new AsyncTask<Void, Integer, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... params) {

                                    mProgressBar.setProgress(60);

                                    // Save new friends to the server
                                    for (Friend friend : mNewFriends) {

                                        // A failed upload leaves 0L, and writing that back keeps
                                        // the friend at remote id 0 so a later run queues it
                                        // again.
                                        Long remoteId = 0L;
                                        try {
                                            RestClient.TelverioAPIService apiService = RestClient.getAPIService();
                                            remoteId = apiService.createFriend(friend.toJson(), SharedPrefHelper.getUserRemoteId(mActivity), SharedPrefHelper.getFacebookId(mActivity));
                                        } catch (RetrofitError retrofitError) {
                                            Log.e(TAG, "User wasn't saved remotely");
                                        }

                                        friend.setRemoteId(remoteId);
                                        daoFriendObjectHelper.update(friend);

                                        // Set notification for user about new friends
                                        SharedPrefHelper.addNewUserNotification(mActivity);
                                    }

                                    return true;
                                }

                                @Override
                                public void onPostExecute(Boolean results) {
                                    super.onPostExecute(results);

                                    Log.v(TAG, "Load data ... start.in");
                                    // loadData follows the upload loop whatever its outcome,
                                    // because doInBackground always returns true.
                                    loadData();
                                }
                            }.execute();

                        } else {

                            Log.v(TAG, "Load data ... start out out.");
                            loadData();
                        }
                    } else {

                        Log.v(TAG, "Load data ... start out out.");
                        loadData();
                    }
                }
            });

            Bundle params = new Bundle();
            // The field list asks for exactly the id, name and email that the loop above reads
            // from each user.
            params.putString("fields", "id,name,email");
            request.setParameters(params);
            request.executeAsync();
        } else {

            Log.e(TAG, "FB Session is closed.");
        }
    }

    /**
     * Load data from the server.
     */
    private void loadData() {

        // The final step moves progress from 65 to 90. The count returned by loadAndSaveAllData is
        // passed to onPostExecute but does not change what happens there.
        new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {

                mProgressBar.setProgress(65);

                // The whole server sync runs on the background thread, so no network or database
                // work blocks the UI thread.
                return DataLoadingHelper.loadAndSaveAllData(mActivity);
            }

            @Override
            public void onPostExecute(Integer results) {
                super.onPostExecute(results);

                mProgressBar.setProgress(75);

                // Close progress dialog
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                mProgressBar.setProgress(90);

                // Show options activity
                Intent optionsIntent = new Intent(mActivity, OptionsActivity.class);
                // Finishing the host activity after starting OptionsActivity means Back does not
                // return to this loading screen.
                mActivity.startActivity(optionsIntent);
                mActivity.finish();
            }
        }.execute();
    }
}
