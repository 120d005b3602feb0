/*
 * Shows the list of questions to answer as one fragment that fills the activity's content view.
 * The fragment is created on first start and looked up again after recreation.
 */
package com.telverio.free.activities;

import android.os.Bundle;

import com.telverio.free.fragments.QuestionsToAnswerListFragment;

public class QuestionsToAnswerListActivity extends AbstractFragmentActivity {
   private static final String TAG = QuestionsToAnswerListActivity.class.getName();

   private QuestionsToAnswerListFragment mainFragment;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The fragment is added only on first creation; after recreation the restored instance is
      // reused.
      if (savedInstanceState == null) {
         mainFragment = new QuestionsToAnswerListFragment();
         // commitAllowingStateLoss lets the add go through even after state has been saved,
         // instead of throwing.
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commitAllowingStateLoss();
      } else {
         // After recreation, the fragment manager has already restored the fragment into
         // android.R.id.content. Adding a new one here would stack a second list.
         mainFragment = (QuestionsToAnswerListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
      }
   }
}
