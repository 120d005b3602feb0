/*
 * A join row stored by ORMLite that pairs one Question with one Friend. Each is held as a foreign
 * key and is loaded whenever the row is read.
 */
package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a question to a friend it was sent to.
 */
@DatabaseTable
public class QuestionsFriends {

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * foreignAutoRefresh makes ORMLite query the referenced row when this link is read, so the
     * getters return filled objects, not only ids.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Question question;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Friend friend;

    public QuestionsFriends() {
    }

    public QuestionsFriends(Question question, Friend friend) {
        this.question = question;
        this.friend = friend;
    }

    public Question getQuestion() {
        return question;
    }

    public Friend getFriend() {
        return friend;
    }

    @Override
    public String toString() {
        // The question is printed only by its id, or 0 when it is null. The friend is printed in
        // full through Friend.toString.
        return "QuestionsFriends{" +
                "id=" + id +
                ", question_id=" + (question != null ? question.getId() : 0) +
                ", friend=" + friend +
                '}';
    }
}
