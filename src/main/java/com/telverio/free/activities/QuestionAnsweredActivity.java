/*
 * Shows one answered question. The question id and the answer id must both come in the intent, and
 * both records must exist; if not, an error is logged and no fragment is added. Only the question
 * is passed to the fragment, and the answer is loaded just to confirm that it exists.
 */
package com.telverio.free.activities;

import android.os.Bundle;
import android.util.Log;

import com.telverio.free.dao.DaoQuestionAnswerObjectHelper;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.QuestionAnsweredFragment;
import com.telverio.free.model.Question;
import com.telverio.free.model.QuestionAnswer;

public class QuestionAnsweredActivity extends AbstractFragmentActivity {
   private static final String TAG = QuestionAnsweredActivity.class.getName();

   private QuestionAnsweredFragment mainFragment;

   public static final String QUESTION_ID = "questionId";

   public static final String ANSWER_ID = "answerId";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Absent extras read as 0, which the checks below treat as unset; for example, a question id
      // with no answer id stops at the second check before any lookup is made.
      long questionId = getIntent().getLongExtra(QUESTION_ID, 0);
      long questionAnswerId = getIntent().getLongExtra(ANSWER_ID, 0);

      if (questionId == 0) {
         Log.e(TAG, "questionId is not set properly.");
      } else if (questionAnswerId == 0) {
         Log.e(TAG, "questionAnswerId is not set properly.");
      } else {
         Question question = new DaoQuestionObjectHelper(this).getQuestionById(questionId);

         if (question == null) {
            Log.e(TAG, "Question doesn't exist.");
         } else {
            QuestionAnswer answer = new DaoQuestionAnswerObjectHelper(this).getQuestionAnswerById(questionAnswerId);

            if (answer == null) {
               Log.e(TAG, "QuestionAnswer doesn't exist.");
            } else {
               // The fragment is added on first creation only; after recreation the restored
               // fragment is looked up, although both records are still loaded and checked first.
               if (savedInstanceState == null) {
                  mainFragment = new QuestionAnsweredFragment();
                  mainFragment.setQuestion(question);
                  getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
               } else {
                  mainFragment = (QuestionAnsweredFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
               }
            }
         }
      }
   }
}
