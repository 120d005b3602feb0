/*
 * Keeps the local copy of friends, both ordinary friends and team members, split by the
 * isTelverioTeamMember flag. Server lists are merged through createFriendIfNotExists, which
 * matches a stored friend first by remote id and then by Facebook id before inserting.
 * createFriendsIfNotExistOrUpdateXPRank then copies xp and rank onto the stored row and swaps it
 * into the caller's list. A remote id of 0 marks a friend the server has not registered, which
 * separates the invited queries from the non-invited ones.
 */
package com.telverio.free.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.telverio.free.model.Friend;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoFriendObjectHelper extends DaoHelper {

    private static final String TAG = DaoFriendObjectHelper.class.getName();
    private RuntimeExceptionDao<Friend, Long> dao;

    public DaoFriendObjectHelper(Context mContext) {
        super(mContext);
        dao = getDatabaseHelper().getFriendObjectDaoRuntime();
    }

    public List<Friend> getAllFriends() {
        return dao.queryForAll();
    }

    public List<Friend> getAllFriendsNonTelverioTeam() {
        return dao.queryForEq("isTelverioTeamMember", false);
    }

    public List<Friend> getAllFriendsFromTelverioTeam() {
        return dao.queryForEq("isTelverioTeamMember", true);
    }

    /**
     * Id 0 is skipped because all unregistered friends share it, so a match on it would return an
     * arbitrary one of them.
     */
    public Friend getFriendByRemoteId(long friendRemoteId) {
        if (friendRemoteId != 0) {
            List<Friend> friends = dao.queryForEq("remoteId", friendRemoteId);
            if (friends != null && friends.size() > 0) {
                return friends.get(0);
            }
        }

        return null;
    }

    /**
     * A null or empty Facebook id gives null without a query.
     */
    public Friend getFriendByFacebookId(String friendFacebookId) {
        if (friendFacebookId != null && !friendFacebookId.isEmpty()) {
            List<Friend> friends = dao.queryForEq("facebookId", friendFacebookId);
            if (friends != null && friends.size() > 0) {
                return friends.get(0);
            }
        }

        return null;
    }

    /**
     * This method persist non-created friends, and updates xp-rank on already persisted friends
     * @param allFriends list of friends from server
     */
    public void createFriendsIfNotExistOrUpdateXPRank(List<Friend> allFriends) {
        // An index loop is used because each entry is replaced in place with set, so the caller's
        // list is changed.
        for (int i = 0; i < allFriends.size(); i++) {
            Friend friend = allFriends.get(i);
            // Gives the stored row, whether it was found or just inserted. Example: the server
            // sends remoteId 5 with xp 120 and rank 3, while the stored row has xp 100 and rank 3.
            // The xp differs, so the stored row takes 120 and is updated once.
            Friend friendFromDb = createFriendIfNotExists(friend);
            // update if something changed
            if (friendFromDb.getXp() != friend.getXp() || friendFromDb.getRank() != friend.getRank())
            {
                friendFromDb.setXp(friend.getXp());
                friendFromDb.setRank(friend.getRank());
                dao.update(friendFromDb);
            }
            // The stored row takes the server object's place, so the list's friends carry their
            // local id.
            allFriends.set(i, friendFromDb);
        }
    }

    /**
     * The Facebook id is the fallback match for friends stored before the server assigned them a
     * remote id. Only when both lookups miss is the server object inserted.
     */
    public Friend createFriendIfNotExists(Friend friend) {
        Friend toReturn = getFriendByRemoteId(friend.getRemoteId());
        if (toReturn == null) {
            toReturn = getFriendByFacebookId(friend.getFacebookId());
            toReturn = toReturn != null ? toReturn : dao.createIfNotExists(friend);
        }

        return toReturn;
    }

    /**
     * Delegates, so it also refreshes xp and rank and replaces the list entries with the stored
     * rows.
     */
    public void createFriendsIfNotExists(List<Friend> friends) {
        createFriendsIfNotExistOrUpdateXPRank(friends);
    }

    public List<Friend> getNonInvitedFriends() {
        return dao.queryForEq("remoteId", 0);
    }

    /**
     * Returns friends with a non-zero remote id in ascending rank order. If the query cannot be
     * prepared, the SQLException is logged and an empty list is returned.
     */
    public List<Friend> getAlreadyInvitedFriends() {
        QueryBuilder<Friend, Long> qb = dao.queryBuilder();
        Where<Friend, Long> where = qb.where();
        PreparedQuery<Friend> query;
        qb.orderBy("rank", true);
        try {
            where.ne("remoteId", 0);
            query = qb.prepare();
        } catch (SQLException e) {
            Log.e(TAG, "SQL Exception: " + e.getMessage());
            return new ArrayList<Friend>();
        }
        return dao.query(query);
    }

    public boolean isEmpty() {
        long allFriendsCount = dao.countOf();
        return allFriendsCount == 0;
    }

    public void update(Friend friend) {
        dao.update(friend);
    }

    public long getCount() {
        return dao.countOf();
    }

    /**
     * Counts by loading the invited-friend list, so it matches the rows getAlreadyInvitedFriends
     * returns.
     */
    public long getTelverioFriendsCount() {
        List<Friend> friends = getAlreadyInvitedFriends();
        return friends.size();
    }

    /**
     * Runs the same remoteId 0 query as getNonInvitedFriends.
     */
    public List<Friend> getNonSyncedFriends() {
        return dao.queryForEq("remoteId", 0);
    }

    public void deleteAll() {
        List<Friend> friends = getAllFriends();
        dao.delete(friends);
    }
}
