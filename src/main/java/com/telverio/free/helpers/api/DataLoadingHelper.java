/*
 * Runs a full two-way sync with the server through the REST API service. It first pushes local
 * friends, questions and answered answers that have no remote id yet, and stores the id the server
 * returns on each. It then pulls the user's friends, questions, profile and answers and merges
 * them into the local database. XP and rank from the profile go to both shared preferences and the
 * stored user profile. The method returns 1 when every step finished and 0 when a Retrofit call
 * failed; other exceptions are not caught.
 */
package com.telverio.free.helpers.api;

import android.content.Context;
import android.util.Log;

import com.telverio.free.api.RestClient;
import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionAnswerObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import java.util.List;

import retrofit.RetrofitError;

public class DataLoadingHelper {

    private static final String TAG = DataLoadingHelper.class.getName();

    public static int loadAndSaveAllData(Context context) {

        RestClient.TelverioAPIService apiService = RestClient.getAPIService();

        try {
            // Unset values come back as 0 and null and are sent to the server as they are.
            Long userRemoteId = SharedPrefHelper.getUserRemoteId(context);
            String facebookId = SharedPrefHelper.getFacebookId(context);


            // Syncing not yet synced friends
            DaoFriendObjectHelper daoFriendObjectHelper = new DaoFriendObjectHelper(context);
            List<Friend> nonSyncedFriends = daoFriendObjectHelper.getNonSyncedFriends();
            // Each item is updated right after its own call. If a later call fails, the items
            // already pushed keep their remote ids and only the rest stay unsynced for the next
            // run.
            for (Friend friend: nonSyncedFriends) {
                long newFriendRemoteId = apiService.createFriend(friend.toJson(), userRemoteId, facebookId);
                friend.setRemoteId(newFriendRemoteId);
                daoFriendObjectHelper.update(friend);
            }

            // Syncing not yet synced questions
            DaoQuestionObjectHelper daoQuestionObjectHelper = new DaoQuestionObjectHelper(context);
            List<Question> nonSyncedQuestions = daoQuestionObjectHelper.getNonSyncedQuestion();
            for (Question question: nonSyncedQuestions) {
                long newQuestionRemoteId = apiService.saveQuestion(question.toJson(), userRemoteId);
                question.setRemoteId(newQuestionRemoteId);
                daoQuestionObjectHelper.updateQuestion(question);
            }

            // Syncing not yet synced answers
            DaoAnsweredAnswerObjectHelper daoAnsweredAnswerObjectHelper = new DaoAnsweredAnswerObjectHelper(context);
            List<AnsweredAnswer> nonSyncedAnswers = daoAnsweredAnswerObjectHelper.getNonSyncedAnswer();
            for (AnsweredAnswer answeredAnswer: nonSyncedAnswers) {
                long newAnswerRemoteId = apiService.saveAnswer(answeredAnswer.toJson(), userRemoteId);
                answeredAnswer.setRemoteId(newAnswerRemoteId);
                daoAnsweredAnswerObjectHelper.update(answeredAnswer);
            }

            // loading friends and their xp and rank
            List<Friend> friendList = apiService.getMyFriends(SharedPrefHelper.getUserRemoteId(context), SharedPrefHelper.getFacebookId(context));
            Log.v(TAG, "Friends: " + friendList.size());
            daoFriendObjectHelper.createFriendsIfNotExistOrUpdateXPRank(friendList);

            // loading questions and possible answers
            List<Question> questionList = apiService.getQuestions(SharedPrefHelper.getUserRemoteId(context), SharedPrefHelper.getFacebookId(context));
            Log.v(TAG, "Questions: " + questionList.size());
            daoQuestionObjectHelper.createQuestionsIfNotExist(questionList);

            // getting up to date local XP and Rank
            UserProfile latestUserProfile = apiService.getUserProfile(SharedPrefHelper.getUserRemoteId(context), SharedPrefHelper.getFacebookId(context));
            Log.v(TAG, "UserProfile: " + latestUserProfile);
            // XP and rank are written to preferences here and to the stored profile below, so both
            // hold the server values.
            SharedPrefHelper.setXp(context, latestUserProfile.getXp());
            SharedPrefHelper.setRank(context, latestUserProfile.getRank());

            // updating the existing user profile in DB with current XP and Rank
            DaoUserProfileObjectHelper daoUserProfileObjectHelper = new DaoUserProfileObjectHelper(context);
            // The stored profile row is read and rewritten with the new values instead of being
            // replaced, so its other fields stay as stored.
            UserProfile userProfile = daoUserProfileObjectHelper.getUserProfile();
            userProfile.setRank(latestUserProfile.getRank());
            userProfile.setXp(latestUserProfile.getXp());
            daoUserProfileObjectHelper.updateUserProfile(userProfile);

            // Setting right references between objects
            List<AnsweredAnswer> answeredAnswerList = apiService.getAnswers(SharedPrefHelper.getUserRemoteId(context), SharedPrefHelper.getFacebookId(context));
            DaoQuestionAnswerObjectHelper daoQuestionAnswerObjectHelper = new DaoQuestionAnswerObjectHelper(context);
            for (AnsweredAnswer answeredAnswer : answeredAnswerList) {
                Question question = daoQuestionObjectHelper.getQuestionByRemoteId(answeredAnswer.getQuestionId());
                Friend friend = daoFriendObjectHelper.getFriendByRemoteId(answeredAnswer.getFriendId());
                QuestionAnswer questionAnswer = daoQuestionAnswerObjectHelper.getQuestionAnswerByRemoteId(answeredAnswer.getAnswerId());

                answeredAnswer.setQuestion(question);
                answeredAnswer.setFriend(friend);
                answeredAnswer.setQuestionAnswer(questionAnswer);
                daoAnsweredAnswerObjectHelper.createAnsweredAnswerIfNotExists(answeredAnswer);
            }

            return 1;
        } catch (RetrofitError error) {
            // A RetrofitError from any call ends up here, and database changes already made by
            // earlier steps are kept.
            Log.e(TAG, "RetrofitError: " + error.getMessage());
            return 0;
        }
    }
}
