/*
 * Shows the main options fragment full screen and reports start and stop to Google Analytics. On
 * creation it also logs the user's remote id from shared preferences next to the user profile
 * stored in the database.
 */
package com.telverio.free.activities;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.telverio.free.dao.DaoUserProfileObjectHelper;
import com.telverio.free.fragments.EditQuestionFragment;
import com.telverio.free.fragments.MainFragment;
import com.telverio.free.helpers.SharedPrefHelper;

public class OptionsActivity extends AbstractFragmentActivity {
   private static final String TAG = OptionsActivity.class.getName();

   private static final long SPLASH_TIMEOUT = 5000;

   private EditQuestionFragment mainFragment;

   @Override
   public void onStart() {
      super.onStart();

      GoogleAnalytics.getInstance(this).reportActivityStart(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Log.v(TAG, "UserProfile remoteId sharedprefs: " + SharedPrefHelper.getUserRemoteId(this));
      // The profile helper is used here only to log the database profile; neither logged value
      // affects what is shown.
      DaoUserProfileObjectHelper daoUserProfileObjectHelper = new DaoUserProfileObjectHelper(this);
      Log.v(TAG, "UserProfile remoteId db: " + daoUserProfileObjectHelper.getUserProfile());

      // The fragment is tagged with TAG so the one restored after recreation is found and kept; on
      // first creation, replace clears anything already in the content area.
      MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG);
      if (fragment == null) {
         fragment = new MainFragment();
         getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG).commitAllowingStateLoss();
      }
   }
}
