/*
 * The local generated id keys the ORMLite table, and remoteId holds the server's id for the same
 * user. The setters let XP and rank be updated after loading. toJson builds the request body by
 * hand and escapes each text field through QuestionAnswer.escapeJson, so quotes in a name cannot
 * break the JSON.
 */
package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telverio.free.api.ApiInterface;

/**
 * The signed-in user, with his server id, XP and rank.
 */
@DatabaseTable
public class UserProfile implements ApiInterface {

    /**
     * ORMLite generates this local key on insert; it is 0 before the first create. It is never
     * sent in toJson.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /* 0 until the user is created on the server */
    @DatabaseField
    private long remoteId;

    @DatabaseField
    private String facebookId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String email;

    @DatabaseField
    private long xp;

    @DatabaseField
    private long rank;

    /**
     * ORMLite uses this no-argument constructor to build the object when it reads a row.
     */
    public UserProfile() {
    }

    /**
     * The parameter order is facebookId, name, email. Friend's constructor takes email before
     * name, so swapping the two models silently swaps those fields.
     */
    public UserProfile(String facebookId, String name, String email) {
        this.facebookId = facebookId;
        this.name = name;
        this.email = email;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    /**
     * The name shown as a question's author.
     */
    public String getUsername() {
        return name;
    }

    public long getXp() {
        return xp;
    }

    public void setXp(long xp) {
        this.xp = xp;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "id=" + id +
                ", remoteId=" + remoteId +
                ", facebookId='" + facebookId + '\'' +
                ", name='" + name + '\'' +
                ", xp=" + xp +
                ", rank=" + rank +
                '}';
    }

    /**
     * id holds the remote id, as in QuestionAnswer, for example
     * {"id":"0","facebook-id":"1001","name":"Ann","email":"ann@example.org"}.
     */
    @Override
    public String toJson() {
        // The remote id goes out quoted, as a string, and is "0" before the server has assigned
        // one. The local id, xp and rank are left out of the body.
        return "{" +
                "\"id\"" + ":" + "\"" + remoteId + "\"" + "," +
                "\"facebook-id\"" + ":" + "\"" + QuestionAnswer.escapeJson(facebookId) + "\"" + "," +
                "\"name\"" + ":" + "\"" + QuestionAnswer.escapeJson(name) + "\"" + "," +
                "\"email\"" + ":" + "\"" + QuestionAnswer.escapeJson(email) + "\"" +
                "}";
    }
}
