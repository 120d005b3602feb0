/*
 * Wraps the app's default SharedPreferences with typed getters and setters, one key per value:
 * user and Facebook ids, GCM registration data, device registration state, notification counters
 * and sets, and the user's XP and rank. Every write uses commit, which saves synchronously before
 * returning. When a key was never written, getters fall back to null, 0, false or an empty set, so
 * callers cannot tell an unset value from a stored default except where a contains check is
 * offered. The answer and quiz notification sets hold remote ids as decimal strings and are
 * rewritten whole on each change.
 */
package com.telverio.free.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telverio.free.model.Question;
import com.telverio.free.model.Quiz;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefHelper {
	private static final String USER_REMOTE_ID = "userRemoteId";
	private static final String IS_FIRST_RUN = "isFirstRun";
	private static final String FACEBOOK_ID = "facebookId";
	private static final String USER_PROFILE_AUTHOR_ID = "userProfileAuthorId";
	private static final String GCM_APP_VERSION = "appVersion";
	private static final String GCM_REGISTRATION_ID = "registrationId";

	private static final String KEY_DEVICE_ADDED = "deviceAdded";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String NEW_USERS_NOTIFICATION = "newUserNotificationCount";
	private static final String NEW_ANSWERS_NOTIFICATION_SET = "newAnswersNotificationSet";
	private static final String NEW_QUIZ_NOTIFICATION_SET = "newQuizNotificationSet";
	private static final String XP = "xp";
	private static final String RANK = "rank";


	/**
	 * Returns true only while the key is absent. The stored boolean is never read, so any call to
	 * setFirstRun, even with true, makes this return false from then on.
	 */
	public static boolean isFirstRun(Context context) {
		return !(PreferenceManager.getDefaultSharedPreferences(context)
				.contains(IS_FIRST_RUN));
	}

	public static void setFirstRun(Context context, boolean firstRun) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_FIRST_RUN, firstRun).commit();
	}

	public static void setFacebookId(Context context, String facebookId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(FACEBOOK_ID, facebookId).commit();
	}

	public static String getFacebookId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(FACEBOOK_ID, null);
	}

	public static void setUserRemoteId(Context context, long userRemoteId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(USER_REMOTE_ID, userRemoteId).commit();
	}

	public static long getUserRemoteId(Context context) {
		// Returns 0 when no id was stored; use isUserRemoteIdSet to tell that apart from a stored
		// 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(USER_REMOTE_ID, 0);
	}

	public static boolean isUserRemoteIdSet(Context context) {
		return  PreferenceManager.getDefaultSharedPreferences(context).contains(USER_REMOTE_ID);
	}

	public static void setGcmAppVersion(Context context, int appVersion) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(GCM_APP_VERSION, appVersion).commit();
	}


	public static void setGcmRegistrationId(Context context, String registrationId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(GCM_REGISTRATION_ID, registrationId).commit();
	}

	public static String getGcmRegistrationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(GCM_REGISTRATION_ID, null);
	}

	/**
	 * Defaults to 0 when no version was recorded.
	 */
	public static int getGcmAppVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(GCM_APP_VERSION, 0);
	}




	public static void setDeviceAdded(Context context, boolean deviceAdded) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(KEY_DEVICE_ADDED, deviceAdded).commit();
	}

	public static boolean getDeviceAdded(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DEVICE_ADDED, false);
	}

	public static String getDeviceId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DEVICE_ID, null);
	}

	public static void setDeviceId(Context context, String deviceId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(KEY_DEVICE_ID, deviceId).commit();
	}





	/**
	 * Reads the current count (0 when the key is missing) and stores it plus one, so a stored 2
	 * becomes 3.
	 */
	public static void addNewUserNotification(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(NEW_USERS_NOTIFICATION, getNewUsersNotifications(context)+1).commit();
	}

	public static int getNewUsersNotifications(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(NEW_USERS_NOTIFICATION, 0);
	}

	public static void resetNewUsersNotifications(Context context) {
		// Removing the key instead of writing 0 still makes the getter return 0.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(NEW_USERS_NOTIFICATION).commit();
	}


	public static long getAnswersNotificationSetCount(Context context) {
		return getAnswersNotificationSet(context).size();
	}

	public static Set<String> getAnswersNotificationSet(Context context) {
		// A fresh empty set is returned when the key was never written, so the count above is 0 in
		// that case.
		return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(NEW_ANSWERS_NOTIFICATION_SET, new HashSet<String>());
	}

	public static Set<String> getQuizzesNotificationSet(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(NEW_QUIZ_NOTIFICATION_SET, new HashSet<String>());
	}

	public static void addNewAnswerNotification(Context context, Question question) {
		// Copy, since the set returned by SharedPreferences must not be modified
		Set<String> newAnswerNotifications = new HashSet<String>(getAnswersNotificationSet(context));

		// The id is stored as its decimal string, and adding to a HashSet ignores an id already
		// present, so each question appears only once.
		if (!newAnswerNotifications.contains(question.getRemoteId())) newAnswerNotifications.add(String.valueOf(question.getRemoteId()));

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putStringSet(NEW_ANSWERS_NOTIFICATION_SET, newAnswerNotifications).commit();
	}

	public static void resetNewAnswersNotificationSet(Context context) {
		// Writes an empty set instead of removing the key; the getter returns an empty set either
		// way.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putStringSet(NEW_ANSWERS_NOTIFICATION_SET, new HashSet<String>()).commit();
	}

	public static void removeNewAnswerNotification(Context context, Question question) {
		Set<String> newAnswerNotifications = new HashSet<String>(getAnswersNotificationSet(context));
		// The id is converted to the same decimal-string form used when adding, so the lookup
		// matches the stored entry. An absent id leaves the set unchanged, but the set is still
		// written back.
		String remoteId = String.valueOf(question.getRemoteId());

		if (newAnswerNotifications.contains(remoteId)) newAnswerNotifications.remove(remoteId);

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putStringSet(NEW_ANSWERS_NOTIFICATION_SET, newAnswerNotifications).commit();
	}


	/**
	 * XP and rank are overwritten from the server profile during the data sync, and both read as 0
	 * before the first write.
	 */
	public static void setXp(Context context, long xp) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(XP, xp).commit();
	}

	public static long getXp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(XP, 0);
	}


	public static void setRank(Context context, long rank) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(RANK, rank).commit();
	}

	public static long getRank(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(RANK, 0);
	}

	public static void addNewQuizNotification(Context context, Quiz quiz) {
		// Uses the same copy, add and rewrite pattern as the answer set under its own key, so quiz
		// and answer notifications are counted separately.
		Set<String> newQuizNotifications = new HashSet<String>(getQuizzesNotificationSet(context));

		if (!newQuizNotifications.contains(quiz.getRemoteId())) newQuizNotifications.add(String.valueOf(quiz.getRemoteId()));

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putStringSet(NEW_QUIZ_NOTIFICATION_SET, newQuizNotifications).commit();

	}
}
