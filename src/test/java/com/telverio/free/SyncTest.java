/*
 * Tests of DataLoadingHelper.loadAndSaveAllData, using the local DAO helpers on one side and the
 * server-side service from AppTest on the other. The first test seeds unsynced local rows and
 * server-only rows, runs one sync, and checks both directions: local rows are pushed, and friends,
 * the profile, questions and answers are pulled. The second shows that an answer made on the
 * server after a first sync reaches a question that is already stored. The third sets ids directly
 * instead of through signedIn(); the sync then answers 0 and leaves the friend row unchanged.
 */
package com.telverio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.dao.DaoFriendObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.helpers.api.DataLoadingHelper;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

import org.junit.Test;

/** J16: DataLoadingHelper.loadAndSaveAllData pushes what is unsynced and pulls the rest. */
public class SyncTest extends AppTest {

    @Test
    public void pushesUnsyncedRowsAndPullsFriendsQuestionsProfileAndAnswers() {
        long me = signedIn();
        long bob = serverUser("1002", "Bob Ray");
        long carl = serverUser("3001", "Carl");
        // Carl's question to Ann, stored here and answered here but not yet sent.
        long carlsQuestionId = service.saveQuestion(question("Carl asks?", "a", "b").toJson(), carl);
        sendToAnn(me, carl, carlsQuestionId);
        DaoQuestionObjectHelper questions = new DaoQuestionObjectHelper(app);
        // createQuestionIfNotExist returns the stored local Question, and myAnswer points at that
        // copy. This makes myAnswer a local, unsynced answer that the sync has to push, which the
        // empty getNonSyncedAnswer list checks afterwards.
        Question carlsQuestion = questions.createQuestionIfNotExist(service.getQuestion(carlsQuestionId));
        DaoAnsweredAnswerObjectHelper answered = new DaoAnsweredAnswerObjectHelper(app);
        AnsweredAnswer myAnswer = new AnsweredAnswer(carlsQuestion, correctAnswer(carlsQuestion), true);
        answered.createAnsweredAnswer(myAnswer);
        // An unsynced friend and an unsynced question of Ann's.
        DaoFriendObjectHelper friends = new DaoFriendObjectHelper(app);
        // The Facebook id "1002" is the one serverUser was given for bob. After the sync, the
        // assertions expect this row to carry bob's remote id, xp and rank.
        friends.createFriendIfNotExists(new Friend("1002", "bob@example.org", "Bob Ray"));
        Question unsynced = question("Capital of France?", "Paris", "Rome");
        // Setting the author to me makes this the user's own question. It has no remote id yet, so
        // the remote id read after the sync can only come from the push.
        unsynced.setQuestionAuthorRemoteId(me);
        questions.createQuestionIfNotExist(unsynced);
        // A question of Ann's already on the server, answered correctly by Bob.
        long answeredQuestionId = service.saveQuestion(question("Two plus two?", "4", "5").toJson(), me);
        Question onServer = service.getQuestion(answeredQuestionId);
        // This correct answer exists only on the server, under bob's id. The local count of one
        // correct and zero wrong for the pulled question can therefore come only from the pull.
        service.saveAnswer(new AnsweredAnswer(onServer, correctAnswer(onServer), true).toJson(), bob);

        // 1 is what the sync answers when it succeeds; answersZeroOnAnApiError shows 0 on failure.
        assertEquals(1, DataLoadingHelper.loadAndSaveAllData(app));

        Friend bobHere = friends.getFriendByFacebookId("1002");
        assertEquals(bob, bobHere.getRemoteId());
        assertEquals(10, bobHere.getXp());
        assertEquals(1, bobHere.getRank());
        long pushedQuestionId = questions.getQuestionById(unsynced.getId()).getRemoteId();
        assertEquals("Capital of France?", service.getQuestion(pushedQuestionId).getQuestionText());
        assertTrue(answered.getAnsweredAnswerByRemoteId(answered.getAllAnsweredAnswers().get(0).getRemoteId()) != null);
        assertEquals(0, answered.getNonSyncedAnswer().size());

        // The pulled xp and rank must land in both places: the shared preferences and the stored
        // UserProfile.
        assertEquals(10, SharedPrefHelper.getXp(app));
        assertEquals(1, SharedPrefHelper.getRank(app));
        assertEquals(10, new DaoUserProfileObjectHelper(app).getUserProfile().getXp());

        Question pulled = questions.getQuestionByRemoteId(answeredQuestionId);
        assertNotNull(pulled);
        assertEquals(1, answered.getCorrectAnswersCountForQuestion(pulled));
        assertEquals(0, answered.getWrongAnswersCountForQuestion(pulled));
    }

    @Test
    public void aStoredQuestionTakesTheAnswerGivenSinceOnTheServer() {
        long me = signedIn();
        long zed = serverUser("2001", "Zed");
        long questionId = service.saveQuestion(question("Sky?", "blue", "green").toJson(), zed);
        sendToAnn(me, zed, questionId);
        // The first sync stores the question zed sent, before any answer to it exists.
        assertEquals(1, DataLoadingHelper.loadAndSaveAllData(app));
        Question remote = service.getQuestion(questionId);
        // The wrong answer is saved on the server only, after the question is already stored here.
        // The second sync must therefore update the stored question rather than insert a new one,
        // and the "green" answer and wrong count of 1 prove it did.
        service.saveAnswer(new AnsweredAnswer(remote, wrongAnswer(remote), false).toJson(), me);

        assertEquals(1, DataLoadingHelper.loadAndSaveAllData(app));

        DaoQuestionObjectHelper questions = new DaoQuestionObjectHelper(app);
        assertEquals("green", questions.getQuestionByRemoteId(questionId).getMyQuestionAnswer().getAnswerText());
        assertEquals(1, questions.getAllWrongAnswersCount());
    }

    @Test
    public void answersZeroOnAnApiError() {
        // The remote id and Facebook id are set by hand, with no matching serverUser call. Under
        // these conditions the sync answers 0.
        SharedPrefHelper.setUserRemoteId(app, 999);
        SharedPrefHelper.setFacebookId(app, "1001");
        DaoFriendObjectHelper friends = new DaoFriendObjectHelper(app);
        friends.createFriendIfNotExists(new Friend("1002", null, "Bob Ray"));

        assertEquals(0, DataLoadingHelper.loadAndSaveAllData(app));
        // A remote id of 0 shows that the failed sync wrote nothing into the existing friend row.
        assertEquals(0, friends.getFriendByFacebookId("1002").getRemoteId());
    }
}
