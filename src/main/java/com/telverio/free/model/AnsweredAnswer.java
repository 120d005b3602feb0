/*
 * Stores one answer a user gave to a question as an ORMLite row, linking the question, the friend
 * and the chosen QuestionAnswer with a correct flag. The database generates the local id, while
 * remoteId holds the server's id. The constructor copies the remote ids of the chosen answer and
 * its question into plain fields that are not persisted, and toJson builds the request body.
 */
package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telverio.free.api.ApiInterface;

@DatabaseTable
public class AnsweredAnswer implements ApiInterface {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long remoteId;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced object whenever this row is read,
     * instead of filling in only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Question question;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Friend friend;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private QuestionAnswer questionAnswer;

    /* whether the answer was correct or incorrect */
    @DatabaseField(defaultValue = "0")
    private boolean isCorrect;

    /**
     * This field and the two below have no DatabaseField annotation, so they live only in memory
     * and read as 0 on a row loaded from the database.
     */
    private long friendId;

    private long answerId;

    private long questionId;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    public AnsweredAnswer() {
    }

    /**
     * Both question and questionAnswer must be non-null, since their remote ids are read here;
     * friend and remoteId stay unset.
     */
    public AnsweredAnswer(Question question, QuestionAnswer questionAnswer, boolean isCorrect) {
        this.question = question;
        this.questionAnswer = questionAnswer;

        this.isCorrect = isCorrect;

        /* copy the remote ids of the chosen answer and its question */
        answerId = questionAnswer.getRemoteId();
        questionId = question.getRemoteId();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public QuestionAnswer getQuestionAnswer() {
        return questionAnswer;
    }

    public void setQuestionAnswer(QuestionAnswer questionAnswer) {
        this.questionAnswer = questionAnswer;
    }

    @Override
    public String toString() {
        return "AnsweredAnswer{" +
                "id=" + id +
                ", remoteId=" + remoteId +
                ", question=" + question +
                ", friend=" + friend +
                ", questionAnswer=" + questionAnswer +
                ", isCorrect=" + isCorrect +
                ", friendId=" + friendId +
                ", answerId=" + answerId +
                ", questionId=" + questionId +
                '}';
    }

    /**
     * The question id comes from the question object, or 0 when none is set, not from questionId.
     * Ids are sent as quoted strings and the flag as a bare boolean. Example: question remote id
     * 12, answerId 34 and correct give {"question-id":"12","answer-id":"34","is-correct":true}.
     */
    @Override
    public String toJson() {
        return "{" +
                "\"question-id\"" + ":" + "\"" + (question == null ? 0 : question.getRemoteId()) + "\"" + "," +
                "\"answer-id\"" + ":" + "\"" + answerId + "\"" + "," +
                "\"is-correct\"" + ":" + isCorrect() +
                "}";
    }
}
