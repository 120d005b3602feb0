/*
 * Maintains the link rows between questions and friends, which record which friends a question
 * involves. DaoQuestionObjectHelper calls getFriendsForQuestion when it loads a question.
 * createQuestionsFriendsIfNotExist checks for an existing question–friend pair before inserting,
 * which keeps each pair to one row.
 */
package com.telverio.free.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionsFriends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
This class is responsible for persisting and retrieving QuestionsFriends
 */
public class DaoQuestionsFriendsObjectHelper extends DaoHelper {

    private static final String TAG = DaoQuestionsFriendsObjectHelper.class.getName();
    private Context mContext;
    private RuntimeExceptionDao<QuestionsFriends, Long> dao;

    public DaoQuestionsFriendsObjectHelper(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        dao = getDatabaseHelper().getQuestionsFriendsObjectDaoRuntime();
    }

    /**
     * The pair lookup runs first, so calling this twice for the same question and friend returns
     * the first row instead of adding a second.
     */
    public QuestionsFriends createQuestionsFriendsIfNotExist(QuestionsFriends questionsFriends) {
        QuestionsFriends questionsFriendsFromDao = getQuestionsFriendsByQuestionAndFriend(questionsFriends.getQuestion(), questionsFriends.getFriend());
        if (questionsFriendsFromDao == null) {
            Log.v(TAG, "Dao:QuestionsFriends to saved: " + questionsFriends);
            questionsFriendsFromDao = dao.createIfNotExists(questionsFriends);
        }

        return questionsFriendsFromDao;
    }

    /**
     * Queries by the question's numeric local id, so the question must already be saved; an
     * unsaved question (id 0) matches no links. The friends come back in the link rows' order.
     */
    public List<Friend> getFriendsForQuestion(Question question) {
        List<Friend> friends = new ArrayList<Friend>();
        List<QuestionsFriends> results = dao.queryForEq("question_id", question.getId());
        for (QuestionsFriends questionsFriends : results) {
            friends.add(questionsFriends.getFriend());
        }
        return friends;
    }

    public List<Question> getQuestionsForFriend(Friend friend) {
        List<Question> questions = new ArrayList<Question>();
        // Passes the Friend object for the foreign column; ORMLite matches it by the friend's id.
        List<QuestionsFriends> results = dao.queryForEq("friend_id", friend);
        for (QuestionsFriends questionsFriends : results) {
            questions.add(questionsFriends.getQuestion());
        }
        return questions;
    }

    /**
     * queryForFieldValuesArgs binds the values as query arguments; both the question and the
     * friend must match. When several rows match, the first is returned.
     */
    private QuestionsFriends getQuestionsFriendsByQuestionAndFriend(Question question, Friend friend) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("question_id", question);
        params.put("friend_id", friend);
        List<QuestionsFriends> results = dao.queryForFieldValuesArgs(params);
        return results.isEmpty() ? null : results.get(0);
    }

    public void deleteAll() {
        List<QuestionsFriends> allQuestionsFriends = getAllQuestionsFriends();
        dao.delete(allQuestionsFriends);
    }

    private List<QuestionsFriends> getAllQuestionsFriends() {
        return dao.queryForAll();
    }
}
