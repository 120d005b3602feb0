package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A set of questions by one author, stored with ORMLite.
 */
@DatabaseTable
public class Quiz {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long remoteId;

    @DatabaseField
    private long questionAuthorRemoteId;

    /**
     * Without a DatabaseField this list is never stored; its questions are stored on their own.
     */
    private Collection<Question> questionList;

    public long getRemoteId() {
        return remoteId;
    }

    public long getQuestionAuthorRemoteId() {
        return questionAuthorRemoteId;
    }

    /**
     * Never returns null.
     */
    public Collection<Question> getQuestionList() {
        if (questionList == null) {
            questionList = new ArrayList<Question>();
        }
        return questionList;
    }
}
