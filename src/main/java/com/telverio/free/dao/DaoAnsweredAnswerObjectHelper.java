/*
 * Stores the questions the user has answered as local rows through an ORMLite runtime dao, which
 * raises unchecked exceptions instead of SQLException. A remoteId of 0 marks a row not yet sent to
 * the server. That is why lookups by remote id reject 0 and getNonSyncedAnswer selects on it.
 * Counting methods load the matching rows and take the list size. Question-scoped counts filter on
 * the foreign question column together with the isCorrect flag.
 */
package com.telverio.free.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoAnsweredAnswerObjectHelper extends DaoHelper {

    private RuntimeExceptionDao<AnsweredAnswer, Long> dao;

    public DaoAnsweredAnswerObjectHelper(Context mContext) {
        super(mContext);
        dao = getDatabaseHelper().getAnsweredAnswerObjectDaoRuntime();
    }

    public void createAnsweredAnswer(AnsweredAnswer questionAnswer) {
        dao.create(questionAnswer);
    }

    public void deleteAnsweredAnswer(AnsweredAnswer questionAnswer) {
        dao.delete(questionAnswer);
    }

    public List<AnsweredAnswer> getAllAnsweredAnswers() {
        return dao.queryForAll();
    }

    /**
     * Remote id 0 is shared by every unsynced row, so a lookup by 0 would return an arbitrary one
     * of them; it gives null instead.
     */
    public AnsweredAnswer getAnsweredAnswerByRemoteId(long questionAnswerRemoteId) {
        if (questionAnswerRemoteId == 0) {
            return null;
        }
        List<AnsweredAnswer> results = dao.queryForEq("remoteId", questionAnswerRemoteId);
        if (results == null || results.size() == 0) {
            return null;
        } else {
            return results.get(0);
        }
    }

    public long getCorrectAnswersCount() {
        return dao.queryForEq("isCorrect", true).size();
    }

    public long getWrongAnswersCount() {
        return dao.queryForEq("isCorrect", false).size();
    }

    /**
     * Deduplicates by remote id first. For an unsynced answer (remote id 0) the lookup gives null,
     * so the row falls through to createIfNotExists, which checks by local id and returns the
     * stored row.
     */
    public AnsweredAnswer createAnsweredAnswerIfNotExists(AnsweredAnswer answeredAnswer) {
        AnsweredAnswer oldAnsweredAnswer = getAnsweredAnswerByRemoteId(answeredAnswer.getRemoteId());
        if (oldAnsweredAnswer == null) {
            oldAnsweredAnswer = dao.createIfNotExists(answeredAnswer);
        }
        return oldAnsweredAnswer;
    }

    public long getAllAnswersCount() {
        return dao.countOf();
    }

    /**
     * The Question object is passed as the value of the foreign question_id column; ORMLite
     * matches it by its id. With three correct rows for that question, the method returns 3.
     */
    public long getCorrectAnswersCountForQuestion(Question question) {
        Map<String, Object> params = new HashMap<>();
        params.put("question_id", question);
        params.put("isCorrect", true);
        List<AnsweredAnswer> results = dao.queryForFieldValues(params);
        return results.size();
    }

    public long getWrongAnswersCountForQuestion(Question question) {
        Map<String, Object> params = new HashMap<>();
        params.put("question_id", question);
        params.put("isCorrect", false);
        List<AnsweredAnswer> results = dao.queryForFieldValues(params);
        return results.size();
    }

    public void update(AnsweredAnswer answeredAnswer) {
        dao.update(answeredAnswer);
    }

    public List<AnsweredAnswer> getNonSyncedAnswer() {
        // Selects rows whose remote id is still 0, meaning the server has not yet returned an id
        // for them.
        return dao.queryForEq("remoteId", 0);
    }

    /**
     * Loads every row and deletes that collection, so the cost grows with the table size.
     */
    public void deleteAll() {
        List<AnsweredAnswer> allAnswers = getAllAnsweredAnswers();
        dao.delete(allAnswers);
    }
}
