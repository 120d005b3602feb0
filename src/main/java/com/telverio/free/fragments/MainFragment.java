/*
 * Drives the home screen: it inflates the dashboard, binds counter and badge TextViews, and wires
 * each tile, button and menu item to another activity, a Facebook Messenger invite, a wall post or
 * an external web page. The numbers come from SharedPrefHelper and the DAO helpers. onResume
 * redraws them from local storage at once, then starts a background API load and redraws again
 * when it ends. onCreateView must bind the view fields before reloadViews reads them, and the
 * fragment lifecycle runs onResume after onCreateView. On first run a welcome dialog is shown
 * whose callback, addTelverioTeam, asks the server to add the team as friends.
 */
package com.telverio.free.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.telverio.free.R;
import com.telverio.free.activities.EditQuestionActivity;
import com.telverio.free.activities.FriendsListActivity;
import com.telverio.free.activities.MyQuestionsListActivity;
import com.telverio.free.activities.QuestionsToAnswerListActivity;
import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.dialogs.WelcomeDialog;
import com.telverio.free.helpers.FacebookHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.helpers.api.DataLoadingHelper;
import com.telverio.free.model.UserProfile;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import retrofit.RetrofitError;

/**
 * Fragment main screen.
 */
public class MainFragment extends Fragment implements WelcomeDialog.AddTelverioTeam {

    private static final String TAG = MainFragment.class.getName();

    /**
     * Host activity, captured once in onCreate and used as the Context for every DAO, preference,
     * string and Intent call; onCreate runs before onCreateView, so it is already set when the
     * views are built.
     */
    private Activity mActivity;
    private TextView mMainRank;
    private TextView mXpView;
    private TextView mAnsweredQuestionsCountView;
    private TextView mAnsweredCorrectQuestionsCountView;
    private TextView mAnsweredFailedQuestionsCountView;
    private TextView mAnswersPercentageView;
    private TextView mQuestionsAnswersCountView;
    private TextView mQuestionsCorrectAnswersView;
    private TextView mQuestionsWrongAnswersView;
    /**
     * Badges for pending new-user and new-answer counts; reloadViews hides each one while its
     * count is zero.
     */
    private TextView mNewUsersBadge;
    private TextView mNewAnswersBadge;

    /**
     * On any run after the first, an AdBuddiz ad is shown only when the SDK reports one ready, so
     * no show call is made otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add menu items to activity's menu.
        setHasOptionsMenu(true);

        // Get activity.
        mActivity = getActivity();

        // Show an ad unless this is the first run.
        if (!SharedPrefHelper.isFirstRun(mActivity) && AdBuddiz.isReadyToShowAd(mActivity)) {
            Log.v(TAG, "Display ad.");
            AdBuddiz.showAd(mActivity);
        }
    }

    /**
     * Runs on every return to this screen, so the welcome dialog is shown again on each resume for
     * as long as isFirstRun is true; it goes through the activity's FragmentManager with this
     * fragment as the callback target.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Show welcome dialog on first run.
        if (SharedPrefHelper.isFirstRun(mActivity)) {
            WelcomeDialog.newInstance(this).show(mActivity.getFragmentManager(), WelcomeDialog.TAG);
        }

        // Reload views from db.
        reloadViews();
        // The local redraw just above gives immediate numbers; this then refreshes storage from
        // the server and redraws once that finishes.
        loadDataFromApi();
    }

    /**
     * Load data from API and save it to DB.
     */
    private void loadDataFromApi() {
        // The Integer result of loadAndSaveAllData is passed to onPostExecute but not read there,
        // so the redraw happens whatever value the load returned.
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs on a background thread, keeping network and database work off the UI
                // thread.
                return DataLoadingHelper.loadAndSaveAllData(mActivity);
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Update views with new data from DB.
                reloadViews();
            }
        }.execute();
    }

    /**
     * Reload views from db.
     */
    private void reloadViews() {
        // Get Dao objects.
        DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(mActivity);

        // Get data about my questions and my points for questions.
        long rank = SharedPrefHelper.getRank(mActivity);
        long xp = SharedPrefHelper.getXp(mActivity);

        // Load data to views.
        mMainRank.setText(String.valueOf(rank));
        // Rank and xp come from preferences, not from the database, so they only change here when
        // preference values have been updated.
        mXpView.setText(String.valueOf(xp));

        // Load my questions.
        long answeredCount = daoQuestionObjectHelper.getAllAnsweredQuestionsCount();
        // Each stat line is a localized label, a space, then the count, e.g. the label followed by
        // " 12".
        mAnsweredQuestionsCountView.setText(mActivity.getString(R.string.main_my_answers_to_answer) + " " + answeredCount);
        long correctAnswers = daoQuestionObjectHelper.getAllCorrectAnswersCount();
        mAnsweredCorrectQuestionsCountView.setText(
                mActivity.getString(R.string.main_my_answers_correct) + " " + correctAnswers);
        long wrongAnswers = daoQuestionObjectHelper.getAllWrongAnswersCount();
        mAnsweredFailedQuestionsCountView.setText(
                mActivity.getString(R.string.main_my_answers_failed) + " " + wrongAnswers);
        // Integer percentage of correct answers: with 2 correct out of 3 answered, 2*100/3 is 66
        // in long arithmetic, shown as "66%"; the zero check prints "0%" without dividing when
        // there are no correct answers, including when answeredCount is 0.
        mAnswersPercentageView.setText((correctAnswers == 0 ? 0 : (Math.round(correctAnswers * 100 / answeredCount))) + "%");

        // Load  users answers list.
        DaoAnsweredAnswerObjectHelper daoAnsweredAnswerObjectHelper =
                new DaoAnsweredAnswerObjectHelper(mActivity);
        // This second block of three stats comes from DaoAnsweredAnswerObjectHelper rather than
        // the question helper.
        long questionsAnswersCount = daoAnsweredAnswerObjectHelper.getAllAnswersCount();
        long questionCorrectAnswers = daoAnsweredAnswerObjectHelper.getCorrectAnswersCount();
        long questionWrongAnswers = daoAnsweredAnswerObjectHelper.getWrongAnswersCount();
        mQuestionsAnswersCountView.setText(mActivity.getString(R.string.main_questions_to_answer) + " "
                + questionsAnswersCount);
        mQuestionsCorrectAnswersView.setText(mActivity.getString(R.string.main_answers_correct) + " "
                + questionCorrectAnswers);
        mQuestionsWrongAnswersView.setText(mActivity.getString(R.string.main_answers_failed) + " "
                + questionWrongAnswers);

        // NEW USERS badge.
        if (SharedPrefHelper.getNewUsersNotifications(mActivity) == 0) {
            // The notification count is read from preferences twice, once for the zero test and
            // once for the badge text.
            mNewUsersBadge.setVisibility(View.GONE);
        } else {
            mNewUsersBadge.setVisibility(View.VISIBLE);
            mNewUsersBadge.setText(mActivity.getString(R.string.new_badge) + " " +
                    SharedPrefHelper.getNewUsersNotifications(mActivity));
        }

        // NEW ANSWERS badge.
        if (SharedPrefHelper.getAnswersNotificationSetCount(mActivity) == 0) {
            // Same rule as the new-users badge: hidden at zero, otherwise the new-badge label
            // followed by the count.
            mNewAnswersBadge.setVisibility(View.GONE);
        } else {
            mNewAnswersBadge.setVisibility(View.VISIBLE);
            mNewAnswersBadge.setText(mActivity.getString(R.string.new_badge) + " " +
                    SharedPrefHelper.getAnswersNotificationSetCount(mActivity));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);

        // Open my questions.
        LinearLayout myQuestions = (LinearLayout) rootView.findViewById(R.id.main_questions);
        myQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, MyQuestionsListActivity.class);
                startActivity(intent);
            }
        });

        // Open answers to provide.
        LinearLayout questionsToAnswer = (LinearLayout) rootView.findViewById(R.id.main_answers);
        questionsToAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, QuestionsToAnswerListActivity.class);
                startActivity(intent);
            }
        });

        // Open invite.
        LinearLayout friends = (LinearLayout) rootView.findViewById(R.id.main_invite);
        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, FriendsListActivity.class);
                startActivity(intent);
            }
        });

        // FRIENDS SECTION.
        // Title.
        TextView friendsTitleView = (TextView) rootView.findViewById(R.id.main_invite_title);
        // The friends title is computed only here, not in reloadViews, so its count changes only
        // when the view is recreated.
        DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(mActivity);
        friendsTitleView.setText(mActivity.getString(R.string.friends_title) + " " + daoFriendObjectHelper.getTelverioFriendsCount());

        // Get views.
        mMainRank = (TextView) rootView.findViewById(R.id.main_rank);
        // These fields must be assigned here, since reloadViews dereferences them and is called
        // from onResume after this method.
        mXpView = (TextView) rootView.findViewById(R.id.main_xp);
        mNewUsersBadge = (TextView) rootView.findViewById(R.id.new_user_notification_count);
        mNewAnswersBadge = (TextView) rootView.findViewById(R.id.main_my_answers_badge);

        mAnsweredQuestionsCountView = (TextView) rootView.findViewById(R.id.main_my_answers_to_answer);
        mAnsweredCorrectQuestionsCountView = (TextView) rootView.findViewById(R.id.main_my_answers_correct);
        mAnsweredFailedQuestionsCountView = (TextView) rootView.findViewById(R.id.main_my_answers_failed);
        mAnswersPercentageView = (TextView) rootView.findViewById(R.id.main_my_answers_percentage);
        mQuestionsCorrectAnswersView = (TextView) rootView.findViewById(R.id.main_answers_correct);
        mQuestionsWrongAnswersView = (TextView) rootView.findViewById(R.id.main_answers_failed);
        mQuestionsAnswersCountView = (TextView) rootView.findViewById(R.id.main_questions_to_answer);

        // Create new question.
        ImageButton addQuestion = (ImageButton) rootView.findViewById(R.id.main_add_question);
        addQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, EditQuestionActivity.class);
                startActivity(intent);
            }
        });

        // Invite Telverio friends.
        Button buttonInviteFriends = (Button) rootView.findViewById(R.id.button_invite_friends);
        buttonInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite message is built entirely from string resources: link, name, caption,
                // picture and description.
                FacebookDialog.MessageDialogBuilder messageDialogBuilder =
                        new FacebookDialog.MessageDialogBuilder(mActivity)
                                .setLink(mActivity.getString(R.string.invitation_message_link))
                                .setName(mActivity.getString(R.string.invitation_message_name))
                                .setCaption(mActivity.getString(R.string.invitation_message_caption))
                                .setPicture(mActivity.getString(R.string.invitation_message_picture))
                                .setDescription(mActivity.getString(R.string.invitation_message_description))
                                .setFragment(null);

                // When canPresent reports that the Messenger dialog cannot be shown, the user gets
                // a long toast instead and the failure is logged.
                if (messageDialogBuilder.canPresent()) {
                    FacebookDialog facebookDialog = messageDialogBuilder.build();
                    facebookDialog.present();
                } else {
                    Log.e(TAG, "Nemas messenger.");
                    Toast.makeText(mActivity, mActivity.getString(R.string.no_facebook_messenger), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Posts to the wall with the same name, description and caption strings that the Messenger
        // invite uses.
        Button postOnFb = (Button) rootView.findViewById(R.id.button_post_on_fb);
        postOnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Post on FB wall.
                FacebookHelper.postOnWall(mActivity, mActivity.getString(R.string.invitation_message_name),
                        mActivity.getString(R.string.invitation_message_description),
                        mActivity.getString(R.string.invitation_message_caption));
            }
        });

        // Social buttons.
        ImageButton fbButton = (ImageButton) rootView.findViewById(R.id.main_facebook);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an https Uri lets the system pick an app such as a browser to
                // open the page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social-page.example/pages/app"));
                startActivity(browserIntent);
            }
        });

        ImageButton googlePlusButton = (ImageButton) rootView.findViewById(R.id.main_googleplus);
        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus-page.example/dashboard/overview"));
                startActivity(browserIntent);
            }
        });

        ImageButton twitterButton = (ImageButton) rootView.findViewById(R.id.main_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://micro-blog.example/appteam"));
                startActivity(browserIntent);
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes entries already in the menu before inflating, so only this fragment's main menu
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts true; only ids the switch does not match set it to false, so the host can handle
        // them.
        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.action_main_my_answers:
                Intent intentAnswers = new Intent(mActivity, QuestionsToAnswerListActivity.class);
                startActivity(intentAnswers);
                break;
            case R.id.action_main_my_questions:
                Intent intent = new Intent(mActivity, MyQuestionsListActivity.class);
                startActivity(intent);
                break;
            case R.id.action_main_my_friends:
                Intent intentFriends = new Intent(mActivity, FriendsListActivity.class);
                startActivity(intentFriends);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Callback from welcome dialog interface.
     */
    @Override
    public void addTelverioTeam() {
        // Add Telverio team as friends.
        new AsyncTask<Void, Void, Long>() {

            // Runs off the UI thread because it reads the stored profile and makes a blocking
            // Retrofit call.
            @Override
            protected Long doInBackground(Void... voids) {
                DaoUserProfileObjectHelper daoUserProfileObjectHelper =
                        new DaoUserProfileObjectHelper(mActivity);
                // The stored profile is sent to the API as JSON.
                UserProfile user = daoUserProfileObjectHelper.getUserProfile();
                // Stays 0 when the call throws a RetrofitError, so a connection failure makes
                // onPostExecute skip its work.
                Long usersAdded = 0L;
                try {
                    usersAdded = RestClient.getAPIService().addTelverioFriend(user.toJson());
                } catch(RetrofitError e) {
                    Log.e(TAG, "Connection error: " + e.getMessage());
                }
                return usersAdded;
            }

            @Override
            public void onPostExecute(Long result) {
                super.onPostExecute(result);

                // Only a nonzero result triggers the full API reload, so the new friends show up,
                // and the call to setFirstRun with true; on 0 neither happens.
                if (result != 0) {
                    // Load Telverio friends.
                    loadDataFromApi();
                    // Update first run.
                    SharedPrefHelper.setFirstRun(mActivity, true);
                }
            }
        }.execute();
    }

}
