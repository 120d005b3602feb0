/*
 * Exposes the remote trivia API as a Retrofit 1 service: getAPIService builds a RestAdapter aimed
 * at Config.API_URL and returns a generated implementation of TelverioAPIService. Each interface
 * method maps to one GET endpoint, and every argument travels as a query parameter, with profiles,
 * friends, questions and answers sent as strings. Responses are decoded into the model types,
 * lists of them, or plain ids. Callers hold the returned service and make blocking calls through
 * it; the dao helpers then persist the results.
 */
package com.telverio.free.api;

import com.telverio.free.configs.Config;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.RankUser;
import com.telverio.free.model.UserProfile;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * This is the client used for the API access.
 * We leverage retrofit to do the http hard-work for us. All actual http calls are
 * wrapped up in an interface that defines the "types" of calls available to the API.
 */
public class RestClient {

    /**
     * A fresh adapter is built on each call. Config values are static finals, so every adapter
     * gets the same endpoint and log level.
     */
    public static TelverioAPIService getAPIService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Config.API_URL)
                .build();

        // FULL logs request and response headers and bodies, including the user_hash parameters
        // below, so it stays behind the debug flag.
        if (Config.DEBUG) {
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }
        // The generated proxy runs each method synchronously on the caller's thread and signals
        // HTTP or decoding failures with a Retrofit error rather than a null.
        return restAdapter.create(TelverioAPIService.class);
    }

    /**
     * Defines the functions that call our REST api.
     * Retrofit builds out the web call and performs the work for us.
     */
    public interface TelverioAPIService {

        @GET("/users/get-telverio-team-members")
        public List<Friend> getTelverioTeam();

        /**
         * Sends the local user's remote id, Facebook id, device model data and push registration
         * id in a single call; the response body is returned as a String.
         */
        @GET("/users/register-device")
        public String registerDevice(
                @Query("user_id") long userRemoteId,
                @Query("facebook_id") String facebookUserId,
                @Query("model") String model,
                @Query("manufacturer") String manufacturer,
                @Query("product") String product,
                @Query("device_id") String deviceId,
                @Query("registration_id") String registrationId,
                @Query("locale") String locale
        );

        @GET("/rank/get-rank")
        public List<RankUser> reloadRank(@Query("authorId") long authorId);

        /**
         * The profile goes up as one string, and the long decoded from the response is the
         * method's result.
         */
        @GET("/users/create-user")
        public long createUser(@Query("user-profile") String userProfileJson);

        @GET("/users/add-telverio-team")
        public long addTelverioFriend(@Query("user-profile") String userProfile);

        /**
         * Returns a boxed Long, unlike the primitive long results of createUser and saveQuestion.
         */
        @GET("/users/create-friend")
        public Long createFriend(
                @Query("friend") String responseJson,
                @Query("user_profile_id") Long userProfileRemoteId,
                @Query("user_hash") String userHash
        );

        @GET("/questions/create-question")
        public long saveQuestion(@Query("question") String question, @Query("question_author_id") Long authorRemoteId);

        @GET("/questions/save-answer")
        public long saveAnswer(@Query("answer") String answer, @Query("answer_author_id") Long authorRemoteId);

        @GET("/questions/get-questions")
        public List<Question> getQuestions(
                @Query("question_opponent_id") long questionOpponentRemoteId,
                @Query("facebook_id") String userFacebookId
        );

        /**
         * The user_hash parameter goes along with the remote user id here, as it does in
         * createFriend, getUserProfile and getMyFriends.
         */
        @GET("/questions/get-answers")
        public List<AnsweredAnswer> getAnswers(
                @Query("user_id") long authorRemoteId,
                @Query("user_hash") String userHash
        );

        @GET("/questions/get-question")
        Question getQuestion(@Query("question_id") Long questionRemoteId);

        /**
         * Sends one friend string per call, so several invitations take several requests.
         */
        @GET("/questions/send-invitation")
        Long sendInvitationRequest(
                @Query("friend") String friend,
                @Query("user_remote_id") long userProfileRemoteId,
                @Query("question_id") Long questionId
        );

        @GET("/users/get-user")
        UserProfile getUserProfile(@Query("user_id") long userRemoteId, @Query("user_hash") String userHash);

        @GET("/users/get-friends")
        List<Friend> getMyFriends(
                @Query("user_id") long userRemoteId,
                @Query("user_hash") String userHash
        );
    }

}
