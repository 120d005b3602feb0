/*
 * Manages the app's SQLite database through ORMLite: it creates one table per model class on first
 * open, drops and rebuilds them all when the schema version rises, and hands out DAOs for each
 * model. Each model has a pair of cached DAO fields, one that throws checked SQLException and one
 * that wraps failures in unchecked exceptions. The matching getter fills each field on its first
 * call. The user-profile helper gets its DAO through getUserProfileObjectDaoRuntime. close()
 * releases the connection and clears the runtime DAO cache, so later getters rebuild those DAOs.
 */
package com.telverio.free.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telverio.free.model.AnsweredAnswer;
import com.telverio.free.model.Friend;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;
import com.telverio.free.model.QuestionsFriends;
import com.telverio.free.model.Quiz;
import com.telverio.free.model.UserProfile;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String LOG_NAME = DatabaseHelper.class.getName();
	private static final String DATABASE_NAME = "telverio.db";
	/**
	 * Stored schema version. Raising it makes the platform call onUpgrade on devices with an older
	 * database, which discards all stored rows. For example, a database at version 1 opened with 2
	 * runs onUpgrade(db, cs, 1, 2) and ends with empty tables.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Each model has a checked DAO field and a runtime DAO field; all start null, and the matching
	 * getter fills each one.
	 */
	private Dao<Question, Long> questionObjectDao;
	private RuntimeExceptionDao<Question, Long> questionObjectRuntimeDao = null;

	private Dao<QuestionAnswer, Long> questionAnswerObjectDao;
	private RuntimeExceptionDao<QuestionAnswer, Long> questionAnswerObjectRuntimeDao = null;

	private Dao<Friend, Long> friendObjectDao;
	private RuntimeExceptionDao<Friend, Long> friendObjectRuntimeDao = null;

	private Dao<AnsweredAnswer, Long> answeredAnswerObjectDao;
	private RuntimeExceptionDao<AnsweredAnswer, Long> answeredAnswerObjectRuntimeDao = null;

	private Dao<UserProfile, Long> userProfileObjectDao;
	private RuntimeExceptionDao<UserProfile, Long> userProfileObjectRuntimeDao = null;

	private Dao<QuestionsFriends, Long> questionsFriendsObjectDao;
	private RuntimeExceptionDao<QuestionsFriends, Long> questionsFriendsObjectRuntimeDao = null;

	private Dao<Quiz, Long> quizObjectDao;
	private RuntimeExceptionDao<Quiz, Long> quizObjectRuntimeDao = null;

	/**
	 * Passing null as the cursor factory makes the platform use its default one.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called when the database file does not yet exist, and creates the seven tables in the listed
	 * order.
	 */
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.v(LOG_NAME, "onCreate");

			TableUtils.createTable(connectionSource, Question.class);
			TableUtils.createTable(connectionSource, QuestionAnswer.class);
			TableUtils.createTable(connectionSource, Friend.class);
			TableUtils.createTable(connectionSource, AnsweredAnswer.class);
			TableUtils.createTable(connectionSource, UserProfile.class);
			TableUtils.createTable(connectionSource, QuestionsFriends.class);
			TableUtils.createTable(connectionSource, Quiz.class);

		} catch (SQLException e) {
			Log.e(LOG_NAME, Log.getStackTraceString(e));
			Log.e(LOG_NAME, "Could not create tables: " + e.getMessage());
		}
	}

	/**
	 * Ignores oldVersion and newVersion: every upgrade drops all seven tables and recreates them,
	 * so no rows survive.
	 */
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.v(LOG_NAME, "onUpgrade");

			// The true flag tells TableUtils to ignore errors, so a table that is already missing
			// does not stop the rest of the drops.
			TableUtils.dropTable(connectionSource, Question.class, true);
			TableUtils.dropTable(connectionSource, QuestionAnswer.class, true);
			TableUtils.dropTable(connectionSource, Friend.class, true);
			TableUtils.dropTable(connectionSource, AnsweredAnswer.class, true);
			TableUtils.dropTable(connectionSource, UserProfile.class, true);
			TableUtils.dropTable(connectionSource, QuestionsFriends.class, true);
			TableUtils.dropTable(connectionSource, Quiz.class, true);

			// Reuses onCreate to rebuild the schema; any exception it raises is logged inside
			// onCreate, not in this catch.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(LOG_NAME, "Could not upgrade tables.", e);
		}
	}

	/**
	 * Creates the DAO on the first call and returns the same instance afterwards; getDao can throw
	 * SQLException, which callers must handle.
	 */
	public Dao<Question, Long> getQuestionObjectDao() throws SQLException {
		if (questionObjectDao == null) {
			questionObjectDao = getDao(Question.class);
		}
		return questionObjectDao;
	}

	/**
	 * Runtime variant with the same lazy caching, but database errors come back as unchecked
	 * exceptions, so callers need no throws clause.
	 */
	public RuntimeExceptionDao<Question, Long> getQuestionObjectDaoRuntime() {
		if (questionObjectRuntimeDao == null) {
			questionObjectRuntimeDao = getRuntimeExceptionDao(Question.class);
		}
		return questionObjectRuntimeDao;
	}

	public Dao<QuestionAnswer, Long> getQuestionAnswerObjectDao()
			throws SQLException {
		if (questionAnswerObjectDao == null) {
			questionAnswerObjectDao = getDao(QuestionAnswer.class);
		}
		return questionAnswerObjectDao;
	}

	public RuntimeExceptionDao<QuestionAnswer, Long> getQuestionAnswerObjectDaoRuntime() {
		if (questionAnswerObjectRuntimeDao == null) {
			questionAnswerObjectRuntimeDao = getRuntimeExceptionDao(QuestionAnswer.class);
		}
		return questionAnswerObjectRuntimeDao;
	}

	public Dao<Friend, Long> getFriendObjectDao() throws SQLException {
		if (friendObjectDao == null) {
			friendObjectDao = getDao(Friend.class);
		}
		return friendObjectDao;
	}

	public RuntimeExceptionDao<Friend, Long> getFriendObjectDaoRuntime() {
		if (friendObjectRuntimeDao == null) {
			friendObjectRuntimeDao = getRuntimeExceptionDao(Friend.class);
		}
		return friendObjectRuntimeDao;
	}

	public Dao<AnsweredAnswer, Long> getAnsweredAnswerObjectDao()
			throws SQLException {
		if (answeredAnswerObjectDao == null) {
			answeredAnswerObjectDao = getDao(AnsweredAnswer.class);
		}
		return answeredAnswerObjectDao;
	}

	public RuntimeExceptionDao<AnsweredAnswer, Long> getAnsweredAnswerObjectDaoRuntime() {
		if (answeredAnswerObjectRuntimeDao == null) {
			answeredAnswerObjectRuntimeDao = getRuntimeExceptionDao(AnsweredAnswer.class);
		}
		return answeredAnswerObjectRuntimeDao;
	}

	public Dao<UserProfile, Long> getUserProfileObjectDao() throws SQLException {
		if (userProfileObjectDao == null) {
			userProfileObjectDao = getDao(UserProfile.class);
		}
		return userProfileObjectDao;
	}

	public RuntimeExceptionDao<UserProfile, Long> getUserProfileObjectDaoRuntime() {
		if (userProfileObjectRuntimeDao == null) {
			userProfileObjectRuntimeDao = getRuntimeExceptionDao(UserProfile.class);
		}
		return userProfileObjectRuntimeDao;
	}

	public Dao<QuestionsFriends, Long> getQuestionsFriendsObjectDao()
			throws SQLException {
		if (questionsFriendsObjectDao == null) {
			questionsFriendsObjectDao = getDao(QuestionsFriends.class);
		}
		return questionsFriendsObjectDao;
	}

	public RuntimeExceptionDao<QuestionsFriends, Long> getQuestionsFriendsObjectDaoRuntime() {
		if (questionsFriendsObjectRuntimeDao == null) {
			questionsFriendsObjectRuntimeDao = getRuntimeExceptionDao(QuestionsFriends.class);
		}
		return questionsFriendsObjectRuntimeDao;
	}

	/**
	 * The quiz pair uses the same first-call creation and caching as the getters above.
	 */
	public Dao<Quiz, Long> getQuizObjectDao() throws SQLException {
		if (quizObjectDao == null) {
			quizObjectDao = getDao(Quiz.class);
		}
		return quizObjectDao;
	}

	public RuntimeExceptionDao<Quiz, Long> getQuizObjectDaoRuntime() {
		if (quizObjectRuntimeDao == null) {
			quizObjectRuntimeDao = getRuntimeExceptionDao(Quiz.class);
		}
		return quizObjectRuntimeDao;
	}

	/**
	 * Closes the connection first, then nulls the runtime DAO fields so that the next runtime
	 * getter asks the helper for a fresh DAO.
	 */
	public void close() {
		super.close();

		questionObjectRuntimeDao = null;
		questionAnswerObjectRuntimeDao = null;
		friendObjectRuntimeDao = null;
		answeredAnswerObjectRuntimeDao = null;
		userProfileObjectRuntimeDao = null;
		questionsFriendsObjectRuntimeDao = null;
		quizObjectRuntimeDao = null;
	}
}
