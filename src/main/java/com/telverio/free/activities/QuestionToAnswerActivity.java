/*
 * Opens a question for answering. It first shows an interstitial ad when one is ready, then loads
 * the question from the intent id and adds the answering fragment over the content area.
 */
package com.telverio.free.activities;

import android.os.Bundle;
import android.util.Log;

import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.QuestionToAnswerFragment;
import com.telverio.free.model.Question;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class QuestionToAnswerActivity extends AbstractFragmentActivity {
   private static final String TAG = QuestionToAnswerActivity.class.getName();

   private QuestionToAnswerFragment mainFragment;

   public static final String QUESTION_ID = "questionId";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Checked on every onCreate, including recreation, so a ready ad may show again after the
      // activity is recreated.
      if (AdBuddiz.isReadyToShowAd(this)) {
         Log.v(TAG, "Display ad.");
         AdBuddiz.showAd(this);
      }

      // A missing extra reads as 0, which stops here with an error logged and no lookup.
      long questionId = getIntent().getLongExtra(QUESTION_ID, 0);

      if (questionId == 0) {
         Log.e(TAG, "QuestionId is not set properly.");
      } else {
         Question question = new DaoQuestionObjectHelper(this).getQuestionById(questionId);

         if (question == null) {
            Log.e(TAG, "Question doesn't exist.");
         } else if (savedInstanceState == null) {
            // After recreation the fragment manager restores the fragment itself, which reloads
            // its question; adding another would stack a second copy.
            mainFragment = new QuestionToAnswerFragment();
            mainFragment.setQuestion(question);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commitAllowingStateLoss();
         }
      }
   }
}
