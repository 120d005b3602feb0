/*
 * Persists a question as an ORMLite row with its text, creation date, author, inviting friend and
 * the current user's chosen answer. Its possible answers and the answers users gave are eager
 * foreign collections, loaded together with the row, while the friends list is kept in memory
 * only. getFriends and getAnswers create an empty list on first use so callers can add to it,
 * whereas getAnsweredAnswers returns whatever was set or loaded. toJson builds the request body
 * and embeds each answer's own toJson.
 */
package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.telverio.free.api.ApiInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class Question implements ApiInterface {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = true)
    private long remoteId;

    @DatabaseField
    private String questionText;

    @DatabaseField
    private Date created;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile questionAuthor;

    /**
     * The author's server-side id, kept beside the foreign author and sent as author-id by toJson.
     */
    @DatabaseField
    long questionAuthorRemoteId;

    /**
     * Not annotated, so it is never stored and starts empty again on a question read from the
     * database.
     */
    private Collection<Friend> friends;

    /* the possible answers of this question */
    @ForeignCollectionField(eager = true)
    private Collection<QuestionAnswer> answers;

    /* the answers given by different users for this question */
    @ForeignCollectionField(eager = true)
    private Collection<AnsweredAnswer> answeredAnswers;

    /* the friend this question's invitation came from */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Friend invitationFrom;

    @DatabaseField
    long invitationFromRemoteId;

    /* the answer you chose for this question and its remote id */
    @DatabaseField
    private long myQuestionAnswerRemoteId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private QuestionAnswer myQuestionAnswer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Creates and keeps an empty list on the first call, so later calls return the same list and
     * additions stick.
     */
    public Collection<Friend> getFriends() {
        if(friends == null) {
            friends = new ArrayList<Friend>();
        }
        return friends;
    }

    public void setFriends(Collection<Friend> friends) {
        this.friends = friends;
    }

    public UserProfile getQuestionAuthor() {
        return questionAuthor;
    }

    public void setQuestionAuthor(UserProfile questionAuthor) {
        this.questionAuthor = questionAuthor;
    }

    public long getQuestionAuthorRemoteId() {
        return questionAuthorRemoteId;
    }

    public void setQuestionAuthorRemoteId(long questionAuthorRemoteId) {
        this.questionAuthorRemoteId = questionAuthorRemoteId;
    }

    /**
     * The List overload below does the same thing; a List argument selects that overload at
     * compile time.
     */
    public void setAnsweredAnswers(Collection<AnsweredAnswer> answeredAnswers) {
        this.answeredAnswers = answeredAnswers;
    }

    public Collection<QuestionAnswer> getAnswers() {
        if(answers == null) {
            answers = new ArrayList<QuestionAnswer>();
        }
        return answers;
    }

    public void setAnswers(Collection<QuestionAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Unlike the two getters above, this one does no lazy creation: it returns null until a
     * collection is set or loaded.
     */
    public Collection<AnsweredAnswer> getAnsweredAnswers() {
        return answeredAnswers;
    }

    public void setAnsweredAnswers(List<AnsweredAnswer> answeredAnswers) {
        this.answeredAnswers = answeredAnswers;
    }

    public long getMyQuestionAnswerRemoteId() {
        return myQuestionAnswerRemoteId;
    }

    public void setMyQuestionAnswerRemoteId(long myQuestionAnswerRemoteId) {
        this.myQuestionAnswerRemoteId = myQuestionAnswerRemoteId;
    }

    public QuestionAnswer getMyQuestionAnswer() {
        return myQuestionAnswer;
    }

    /**
     * A non-null answer also overwrites the remote id, while passing null clears the object but
     * keeps the old id. Example: an answer with remote id 9 sets the id to 9, and a later null
     * leaves it at 9.
     */
    public void setMyQuestionAnswer(QuestionAnswer myQuestionAnswer) {
        if(myQuestionAnswer != null) {
            this.setMyQuestionAnswerRemoteId(myQuestionAnswer.getRemoteId());
        }
        this.myQuestionAnswer = myQuestionAnswer;
    }

    public Friend getInvitationFrom() {
        return invitationFrom;
    }

    public void setInvitationFrom(Friend invitationFrom) {
        this.invitationFrom = invitationFrom;
    }

    public long getInvitationFromRemoteId() {
        return invitationFromRemoteId;
    }

    public void setInvitationFromRemoteId(long invitationFromRemoteId) {
        this.invitationFromRemoteId = invitationFromRemoteId;
    }

    /**
     * friends and answers are printed only as sizes, 0 when null, so the output stays short.
     */
    @Override
    public String toString() {
        return "Question{" +
                "id=" + id +
                ", remoteId=" + remoteId +
                ", questionText='" + questionText + '\'' +
                ", created=" + created +
                ", questionAuthor=" + questionAuthor +
                ", questionAuthorRemoteId=" + questionAuthorRemoteId +
                ", friends=" + (friends != null ? friends.size() : 0) +
                ", answers=" + (answers != null ? answers.size() : 0) +
                ", answeredAnswers=" + answeredAnswers +
                ", invitationFrom=" + invitationFrom +
                ", invitationFromRemoteId=" + invitationFromRemoteId +
                ", myQuestionAnswerRemoteId=" + myQuestionAnswerRemoteId +
                ", myQuestionAnswer=" + myQuestionAnswer +
                '}';
    }

    /**
     * author-id is a bare number and the other values are quoted. created uses Date.toString, and
     * a null text passes through escapeJson as null and is written as the quoted word null. The
     * answers array is added only when there is at least one answer.
     */
    @Override
	public String toJson() {
		String questionRequest = "{" +
			"\"question\"" + ":" + "\"" + QuestionAnswer.escapeJson(questionText) + "\"" + "," + 
			"\"created\"" + ":" + "\"" + created + "\""	+ "," + 
			"\"author-name\"" + ":" + "\"" + (questionAuthor != null ?  QuestionAnswer.escapeJson(questionAuthor.getUsername()) : "") + "\"" + "," + 
			"\"author-id\"" + ":" + questionAuthorRemoteId;
		if(getAnswers().size() > 0) {
			questionRequest += ",\"answers\":[";
			// Empty before the first element and a comma after it, so two answers give [a,b] with
			// no leading or trailing comma.
			String preFix = "";
			for(QuestionAnswer answer : getAnswers()) {
				questionRequest += preFix + answer.toJson();
				preFix = ",";
			}
			questionRequest += "]";
			
		}
		questionRequest += "}";
		return questionRequest;
	}

    /**
     * Skips an answer the collection already contains. QuestionAnswer does not override equals, so
     * in a plain list only the same instance counts as a duplicate.
     */
    public void addAnswer(QuestionAnswer questionAnswer) {
        if(!getAnswers().contains(questionAnswer)) {
           getAnswers().add(questionAnswer);
        }
    }

    public String getAuthorName() {
        return getQuestionAuthor() != null ? getQuestionAuthor().getName() : "";
    }
}
