/*
 * Holds one possible answer of a question: its text, whether it is correct, its local and server
 * ids and a foreign link back to the question. toJson builds the answer's request body, and
 * escapeJson, which Question also uses, makes text fit inside a JSON string.
 */
package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.telverio.free.api.ApiInterface;

public class QuestionAnswer implements ApiInterface {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long remoteId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Question question;

    @DatabaseField
    private String answerText;

    /* indicates if this is a correct answer */
    @DatabaseField(defaultValue = "0")
    private boolean isCorrect;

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

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    /**
     * Prints only the question's two ids rather than the whole question, which keeps the output to
     * this answer.
     */
    @Override
    public String toString() {
        return "QuestionAnswer{" +
                "id=" + id +
                ", remoteId=" + remoteId +
                ", question_id=" + (question != null ? question.getId() : 0)
                + ", question_remote_id=" + (question != null ? question.getRemoteId(): 0)
                + ", answerText='" + answerText + '\'' +
                ", isCorrect=" + isCorrect +
                '}';
    }

    /**
     * Example: remote id 7, question remote id 3, the text He said "hi" and not correct give
     * {"id":"7","question-id":"3","answer-text":"He said \"hi\"","is-correct":false}.
     */
    @Override
	public String toJson() {
		String answerRequest = "{" +
			"\"id\"" + ":" + "\"" + remoteId + "\"" + "," + 
			"\"question-id\"" + ":" + "\"" + (question == null ? 0 : question.getRemoteId()) + "\"" + "," + 
			"\"answer-text\"" + ":" + "\"" + escapeJson(getAnswerText())+ "\"" +"," +
			"\"is-correct\"" + ":" + isCorrect() +
			"}";
		return answerRequest;
	}

    /* escapes text for use inside a JSON string value; null stays null */
    static String escapeJson(String value) {
        if(value == null) {
            return null;
        }
        // Backslashes are doubled first. Doing it after the quote step would double the backslash
        // just added and turn a quote into \\" instead of \".
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
