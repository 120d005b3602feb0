/*
 * Wraps the ORMLite runtime DAO for user profiles, taken from the database helper at construction,
 * to create, update, delete and list profile rows. Database failures surface as unchecked
 * exceptions rather than SQLException.
 */
package com.telverio.free.dao;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.telverio.free.model.UserProfile;

import java.util.List;

public class DaoUserProfileObjectHelper extends DaoHelper {

	private RuntimeExceptionDao<UserProfile, Long> dao;

	public DaoUserProfileObjectHelper(Context mContext) {
		super(mContext);
		dao = getDatabaseHelper().getUserProfileObjectDaoRuntime();
	}

	public void createUserProfile(UserProfile userProfile) {
		dao.create(userProfile);
	}

	public void deleteUserProfile(UserProfile userProfile) {
		dao.delete(userProfile);
	}

	public List<UserProfile> getAllUserProfiles() {
		return dao.queryForAll();
	}

	/**
	 * Treats the first row of the full table as the current profile, and returns null when the
	 * table is empty.
	 */
	public UserProfile getUserProfile() {
		List<UserProfile> userProfileList = getAllUserProfiles();

		if ((userProfileList != null) && (userProfileList.size() != 0)) {
			return userProfileList.get(0);
		} else {
			return null;
		}

	}

	public void updateUserProfile(UserProfile userProfile) {
		dao.update(userProfile);
	}

	public void deleteAll() {
		List<UserProfile> list = getAllUserProfiles();
		dao.delete(list);
	}

}
