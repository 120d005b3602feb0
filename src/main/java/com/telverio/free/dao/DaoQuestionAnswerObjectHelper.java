/*
 * Persists the answer options of questions through an ORMLite runtime dao. Rows are matched by
 * remote id, with 0 treated as no id. The query builder is exposed so that DaoQuestionObjectHelper
 * can join questions to these rows when counting correct and wrong answers.
 */
package com.telverio.free.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telverio.free.model.QuestionAnswer;

import java.util.List;

public class DaoQuestionAnswerObjectHelper extends DaoHelper {

    private RuntimeExceptionDao<QuestionAnswer, Long> dao;

    public DaoQuestionAnswerObjectHelper(Context mContext) {
        super(mContext);
        dao = getDatabaseHelper().getQuestionAnswerObjectDaoRuntime();
    }

    public void deleteQuestionAnswer(QuestionAnswer questionAnswer) {
        dao.delete(questionAnswer);
    }

    public List<QuestionAnswer> getAllQuestionAnswers() {
        return dao.queryForAll();
    }

    /**
     * Filters on the row's own wasAnsweredByMe column.
     */
    public List<QuestionAnswer> getNonAnsweredQuestionAnswers() {
        return dao.queryForEq("wasAnsweredByMe", false);
    }

    public QuestionAnswer getQuestionAnswerById(long id) {
        return dao.queryForId(id);
    }

    /**
     * Id 0 gives null without a query, so createQuestionAnswerIfNotExist always inserts answers
     * that have no remote id.
     */
    public QuestionAnswer getQuestionAnswerByRemoteId(long remoteId) {
        if (remoteId == 0) {
            return null;
        }

        List<QuestionAnswer> results = dao.queryForEq("remoteId", remoteId);
        if (results == null || results.size() <= 0) {
            return null;
        }
        return results.get(0);
    }

    /**
     * When a row with that remote id already exists, the argument itself is returned and nothing
     * is written; otherwise the inserted or existing row from createIfNotExists is returned.
     */
    public QuestionAnswer createQuestionAnswerIfNotExist(QuestionAnswer questionAnswer) {
        QuestionAnswer questionAnswerFromDb = getQuestionAnswerByRemoteId(questionAnswer.getRemoteId());
        return questionAnswerFromDb == null ? dao.createIfNotExists(questionAnswer) : questionAnswer;
    }

    public Long getAllQuestionAnswerCount() {
        return dao.countOf();
    }

    /**
     * Each call gives a new builder, so where clauses set by one caller do not carry over to the
     * next.
     */
    public QueryBuilder<QuestionAnswer, Long> getQueryBuilder() {
        return dao.queryBuilder();
    }

    public void deleteAll() {
        List<QuestionAnswer> allAnswered = getAllQuestionAnswers();
        dao.delete(allAnswered);
    }
}
