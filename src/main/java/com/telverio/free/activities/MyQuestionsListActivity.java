/*
 * Hosts the user's question list fragment over the whole content area.
 */
package com.telverio.free.activities;

import android.os.Bundle;

import com.telverio.free.fragments.MyQuestionsListFragment;

public class MyQuestionsListActivity extends AbstractFragmentActivity {
   private static final String TAG = MyQuestionsListActivity.class.getName();

   private MyQuestionsListFragment mainFragment;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The fragment is added only on first creation, using commitAllowingStateLoss so the commit
      // does not throw if state was already saved; after recreation the restored fragment is
      // fetched from the content container.
      if (savedInstanceState == null) {
         mainFragment = new MyQuestionsListFragment();
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commitAllowingStateLoss();
      } else {
         mainFragment = (MyQuestionsListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
      }
   }
}
