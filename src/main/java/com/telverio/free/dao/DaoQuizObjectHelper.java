/*
 * Persists quizzes and hands each new quiz's questions to DaoQuestionObjectHelper, which stores
 * them and their answers. A quiz is new when no row has its remote id. New quizzes by other users
 * add a quiz notification through SharedPrefHelper before they are saved.
 */
package com.telverio.free.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Quiz;

import java.util.List;

/*
This dao is responsible for persisting and retrieving quizzes
 */
public class DaoQuizObjectHelper extends DaoHelper {

    private static final String TAG = DaoQuizObjectHelper.class.getName();
    private Context mContext;
    private RuntimeExceptionDao<Quiz, Long> dao;

    public DaoQuizObjectHelper(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        dao = getDatabaseHelper().getQuizObjectDaoRuntime();
    }

    public List<Quiz> getAllQuizzes() {
        return dao.queryForAll();
    }

    public void deleteQuiz(Quiz question) {
        dao.delete(question);
    }

    public void updateQuiz(Quiz quiz) {
        dao.update(quiz);
    }

    public Quiz getQuizByRemoteId(Long remoteId) {
        List<Quiz> results = dao.queryForEq("remoteId", remoteId);
        if (results == null || results.size() == 0) {
            return null;
        } else {
            return results.get(0);
        }
    }

    /**
     * When a quiz with that remote id is already stored, the argument is returned and neither the
     * quiz nor its questions are written. For a new quiz, each question may also raise its own
     * answer notification in createQuestionIfNotExist.
     */
    public Quiz createQuizIfNotExist(Quiz quiz) {
        if (getQuizByRemoteId(quiz.getRemoteId()) == null) {
            if (quiz.getQuestionAuthorRemoteId() != SharedPrefHelper.getUserRemoteId(mContext)) {
                SharedPrefHelper.addNewQuizNotification(mContext, quiz);
            }

            quiz = dao.createIfNotExists(quiz);

            // the quiz's questions are persisted through the question helper
            DaoQuestionObjectHelper questionObjectHelper = new DaoQuestionObjectHelper(mContext);
            // Questions are stored after the quiz, using the list from the object that
            // createIfNotExists returned.
            questionObjectHelper.createQuestionsIfNotExist(quiz.getQuestionList());
        }

        return quiz;
    }

    /**
     * Deletes only quiz rows; the questions stored by createQuizIfNotExist remain.
     */
    public void deleteAll() {
        List<Quiz> allQuizzes = getAllQuizzes();
        dao.delete(allQuizzes);
    }

}
