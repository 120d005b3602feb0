/*
 * Shows the detail view for the question whose id comes in the intent. An absent id or an unknown
 * question is logged, and the screen is left without a fragment.
 */
package com.telverio.free.activities;

import android.os.Bundle;
import android.util.Log;

import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.QuestionDetailFragment;
import com.telverio.free.model.Question;

public class QuestionDetailActivity extends AbstractFragmentActivity {
	private static final String TAG = QuestionDetailActivity.class.getName();

	private QuestionDetailFragment mainFragment;

	public static final String QUESTION_ID = "questionId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long questionId = getIntent().getLongExtra(QUESTION_ID, 0);

		if (questionId == 0) {
			Log.e(TAG, "QuestionId is not set properly.");
		} else {
			Question question = new DaoQuestionObjectHelper(this)
					.getQuestionById(questionId);

			if (question == null) {
				Log.e(TAG, "Question doesn't exist.");
			} else {
				// First creation adds a fragment given the loaded question; recreation reuses the
				// fragment the manager restored in the content container.
				if (savedInstanceState == null) {
					mainFragment = new QuestionDetailFragment();
					mainFragment.setQuestion(question);
					getSupportFragmentManager().beginTransaction()
							.add(android.R.id.content, mainFragment).commit();
				} else {
					mainFragment = (QuestionDetailFragment) getSupportFragmentManager()
							.findFragmentById(android.R.id.content);
				}
			}
		}
	}
}
