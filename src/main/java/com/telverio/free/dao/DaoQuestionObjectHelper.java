/*
 * Persists questions and ties them to their answers, friends and inviting friend through the other
 * dao helpers, which are built on demand from the stored context. Loads by local or remote id also
 * attach the question's friends from the question–friend link table. createQuestionIfNotExist
 * inserts new questions with their answer options and raises a notification for questions by other
 * users. It also swaps a server-side answer reference for the stored answer row. The answered,
 * correct and wrong counts rely on the myQuestionAnswer_id foreign column being non-zero for
 * questions the user has answered.
 */
package com.telverio.free.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.UserProfile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DaoQuestionObjectHelper extends DaoHelper {

    private static final String TAG = DaoQuestionObjectHelper.class.getName();

    /**
     * Kept so that the other dao helpers and SharedPrefHelper can be created and called with the
     * same context.
     */
    private Context mContext;
    private RuntimeExceptionDao<Question, Long> dao;

    public DaoQuestionObjectHelper(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        dao = getDatabaseHelper().getQuestionObjectDaoRuntime();
    }

    public void deleteQuestion(Question question) {
        dao.delete(question);
    }

    public List<Question> getQuestionByAuthor(UserProfile questionAuthor) {
        return dao.queryForEq("questionAuthor", questionAuthor);
    }

    public List<Question> getAllQuestions() {
        return dao.queryForAll();
    }

    public List<Question> getNonAnsweredQuestions() {
        return dao.queryForEq("wasAnsweredByMe", false);
    }

    /**
     * True when the list is null or empty, so an empty table also counts as fully answered.
     */
    public boolean areAllQuestionsAnswered() {
        List<Question> freeQuestions = getNonAnsweredQuestions();
        return freeQuestions == null || freeQuestions.size() == 0;
    }

    public Question getQuestionById(long id) {
        // An unknown id gives null, which the callers check.
        Question question = dao.queryForId(id);
        if (question != null) {
            loadFriends(question);
        }
        return question;
    }

    public long getAllQuestionsCount() {
        return dao.countOf();
    }

    public List<Question> getMyQuestions(long remoteId) {
        return dao.queryForEq("questionAuthorRemoteId", remoteId);
    }

    /**
     * Excludes the given author's own questions. Rows are sorted by the answer column ascending,
     * then by local id descending, so newer questions come first within each group.
     */
    public List<Question> getAllQuestionsToAnswer(Long questionAuthorRemoteId) {
        QueryBuilder<Question, Long> qb = dao.queryBuilder();
        Where<Question, Long> where = qb.where();
        PreparedQuery<Question> query;
        qb.orderBy("myQuestionAnswer_id", true).orderBy("id", false);
        try {
            where.ne("questionAuthorRemoteId", questionAuthorRemoteId);
            query = qb.prepare();
        } catch (SQLException e) {
            Log.e(TAG, "SQL Exception: " + e.getMessage());
            return new ArrayList<Question>();
        }

        return dao.query(query);
    }

    public void updateQuestion(Question question) {
        dao.update(question);
    }

    /**
     * Has no guard for remote id 0, so for 0 it returns the first unsynced question;
     * createQuestionIfNotExist allows for this.
     */
    public Question getQuestionByRemoteId(Long remoteId) {
        List<Question> results = dao.queryForEq("remoteId", remoteId);
        if (results == null || results.size() == 0) {
            return null;
        } else {
            Question question = results.get(0);
            loadFriends(question);
            return question;
        }
    }

    /**
     * A new link-table helper is built on each load, and the friend list replaces whatever the
     * question held before.
     */
    private void loadFriends(Question question) {
        DaoQuestionsFriendsObjectHelper helper = new DaoQuestionsFriendsObjectHelper(mContext);
        question.setFriends(helper.getFriendsForQuestion(question));
    }

    public void createQuestionsIfNotExist(Collection<Question> questionList) {
        for (Question question : questionList) {
            createQuestionIfNotExist(question);
        }
    }

    /**
     * Returns the stored question when one exists and the server copy carries an answer. Otherwise
     * it returns the argument, or, for a new question, the row that createIfNotExists gives back.
     */
    public Question createQuestionIfNotExist(Question question) {
        DaoQuestionAnswerObjectHelper questionAnswerObjectHelper = new DaoQuestionAnswerObjectHelper(mContext);
        DaoFriendObjectHelper friendObjectHelper = new DaoFriendObjectHelper(mContext);

        Question storedQuestion = getQuestionByRemoteId(question.getRemoteId());
        // A question with neither id is new, even though the unsynced ones share remoteId 0.
        if (storedQuestion == null || question.getId() == 0 && question.getRemoteId() == 0) {
            // Only questions written by someone other than the current user raise a new-answer
            // notification.
            if (question.getQuestionAuthorRemoteId() != SharedPrefHelper.getUserRemoteId(mContext)) {
                SharedPrefHelper.addNewAnswerNotification(mContext, question);
            }

            // Gives null for remote id 0 or an unknown friend, leaving the question without an
            // inviter.
            Friend invitationFrom = friendObjectHelper.getFriendByRemoteId(question.getInvitationFromRemoteId());
            question.setInvitationFrom(invitationFrom);
            question = dao.createIfNotExists(question);
            // Each answer points back to the saved question before being stored, so its foreign
            // key holds the question's local id.
            for (QuestionAnswer questionAnswer : question.getAnswers()) {
                questionAnswer.setQuestion(question);
                questionAnswerObjectHelper.createQuestionAnswerIfNotExist(questionAnswer);
            }
        } else if (question.getMyQuestionAnswer() != null) {
            // The server's copy has no local id, so its answer goes onto the stored question.
            storedQuestion.setMyQuestionAnswer(question.getMyQuestionAnswer());
            question = storedQuestion;
        }

        QuestionAnswer dbQuestionAnswer;
        QuestionAnswer questionAnswer = question.getMyQuestionAnswer();
        // An answer known only by remote id (local id 0) is replaced by the stored row with that
        // remote id. If no such row exists, the question's answer is set to null before the
        // update.
        if (questionAnswer != null && questionAnswer.getId() == 0 && questionAnswer.getRemoteId() != 0) {
            dbQuestionAnswer = questionAnswerObjectHelper.getQuestionAnswerByRemoteId(questionAnswer.getRemoteId());
            question.setMyQuestionAnswer(dbQuestionAnswer);
            updateQuestion(question);
        }

        return question;
    }

    public long getAllAnsweredQuestionsCount() {
        List<Question> allAnswered = getAllAnsweredQuestions();
        return allAnswered.size();
    }

    /**
     * A non-zero foreign id marks a question the user has answered. If the query cannot be
     * prepared, the error is logged and an empty list is returned.
     */
    public List<Question> getAllAnsweredQuestions() {
        QueryBuilder<Question, Long> qb = dao.queryBuilder();
        Where<Question, Long> where = qb.where();
        PreparedQuery<Question> query;
        try {
            where.ne("myQuestionAnswer_id", 0);
            query = qb.prepare();
        } catch (SQLException e) {
            Log.e(TAG, "SQL Exception: " + e.getMessage());
            return new ArrayList<Question>();
        }

        return dao.query(query);
    }

    /**
     * Joins answered questions to answer rows flagged correct and counts the returned questions.
     * An error building the where clauses logs and returns 0; an error during the query prints the
     * trace and also returns 0.
     */
    public long getAllCorrectAnswersCount() {
        long allCorrectAnswersCount = 0;
        QueryBuilder<Question, Long> qb = dao.queryBuilder();
        Where<Question, Long> where = qb.where();
        DaoQuestionAnswerObjectHelper questionAnswerObjectHelper = new DaoQuestionAnswerObjectHelper(mContext);
        QueryBuilder<QuestionAnswer, Long> qbAnswer = questionAnswerObjectHelper.getQueryBuilder();
        Where<QuestionAnswer, Long> whereAnswer = qbAnswer.where();
        try {
            where.ne("myQuestionAnswer_id", 0);
            whereAnswer.eq("isCorrect", true);
        } catch (SQLException e) {
            Log.e(TAG, "SQL Exception: " + e.getMessage());
            return allCorrectAnswersCount;
        }

        try {
            allCorrectAnswersCount = qb.leftJoin(qbAnswer).query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return allCorrectAnswersCount;
    }

    /**
     * Mirrors getAllCorrectAnswersCount, with the answer filter on isCorrect false.
     */
    public long getAllWrongAnswersCount() {
        long allWrongAnswersCount = 0;
        QueryBuilder<Question, Long> qb = dao.queryBuilder();
        Where<Question, Long> where = qb.where();
        DaoQuestionAnswerObjectHelper questionAnswerObjectHelper = new DaoQuestionAnswerObjectHelper(mContext);
        QueryBuilder<QuestionAnswer, Long> qbAnswer = questionAnswerObjectHelper.getQueryBuilder();
        Where<QuestionAnswer, Long> whereAnswer = qbAnswer.where();
        try {
            where.ne("myQuestionAnswer_id", 0);
            whereAnswer.eq("isCorrect", false);
        } catch (SQLException e) {
            Log.e(TAG, "SQL Exception: " + e.getMessage());
            return allWrongAnswersCount;
        }

        try {
            allWrongAnswersCount = qb.leftJoin(qbAnswer).query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return allWrongAnswersCount;
    }

    /**
     * Remote id 0 marks questions the server has not yet acknowledged.
     */
    public List<Question> getNonSyncedQuestion() {
        return dao.queryForEq("remoteId", 0);
    }

    public void deleteAll() {
        List<Question> allQuestions = getAllQuestions();
        dao.delete(allQuestions);
    }

}
