package com.telverio.free.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.telverio.free.db.DatabaseHelper;

/*
Base of the dao helpers: gives them the app's shared ORMLite database helper
 */
public class DaoHelper {

    private DatabaseHelper databaseHelper;

    public DaoHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }
}
