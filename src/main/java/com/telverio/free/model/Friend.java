package com.telverio.free.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telverio.free.api.ApiInterface;

/**
 * A Facebook friend of the user, with the XP and rank he has on the server once he is there.
 */
@DatabaseTable
public class Friend implements ApiInterface {

    @DatabaseField(generatedId = true)
    private long id;

    /* 0 until the friend is stored on the server */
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

    @DatabaseField(defaultValue = "0")
    private boolean isTelverioTeamMember;

    public Friend() {
    }

    public Friend(String facebookId, String email, String name) {
        this.facebookId = facebookId;
        this.email = email;
        this.name = name;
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

    public boolean isTelverioTeamMember() {
        return isTelverioTeamMember;
    }

    public void setTelverioTeamMember(boolean isTelverioTeamMember) {
        this.isTelverioTeamMember = isTelverioTeamMember;
    }

    /**
     * Two loads of the same stored friend are equal; a friend that was never stored (id 0) equals
     * only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Friend && id != 0 && id == ((Friend) o).id;
    }

    @Override
    public int hashCode() {
        return id != 0 ? (int) (id ^ (id >>> 32)) : super.hashCode();
    }

    @Override
    public String toString() {
        return "Friend{" +
                "id=" + id +
                ", remoteId=" + remoteId +
                ", facebookId='" + facebookId + '\'' +
                ", name='" + name + '\'' +
                ", xp=" + xp +
                ", rank=" + rank +
                ", isTelverioTeamMember=" + isTelverioTeamMember +
                '}';
    }

    /**
     * id holds the remote id, as in QuestionAnswer, for example
     * {"id":"0","facebook-id":"1001","name":"Ann","email":"ann@example.org"}.
     */
    @Override
    public String toJson() {
        return "{" +
                "\"id\"" + ":" + "\"" + remoteId + "\"" + "," +
                "\"facebook-id\"" + ":" + "\"" + QuestionAnswer.escapeJson(facebookId) + "\"" + "," +
                "\"name\"" + ":" + "\"" + QuestionAnswer.escapeJson(name) + "\"" + "," +
                "\"email\"" + ":" + "\"" + QuestionAnswer.escapeJson(email) + "\"" +
                "}";
    }
}
