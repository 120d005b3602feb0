/*
 * Opens the question editor. It loads the question whose id comes in the intent, or starts a new
 * empty question when the id is absent or not found, and hosts the editing fragment over the whole
 * content area.
 */
package com.telverio.free.activities;

import android.os.Bundle;

import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.fragments.EditQuestionFragment;
import com.telverio.free.model.Question;

public class EditQuestionActivity extends AbstractFragmentActivity {
	private static final String TAG = EditQuestionActivity.class.getName();

	private EditQuestionFragment mainFragment;

	public static final String QUESTION_ID = "questionId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra reads as 0, which is treated as no question, so the editor starts blank.
		long questionId = getIntent().getLongExtra(QUESTION_ID, 0);

		Question question = null;

		if (questionId != 0) {

			question = new DaoQuestionObjectHelper(this)
					.getQuestionById(questionId);
		}

		if (question == null) {
			question = new Question();
		}

		// The fragment is added only on first creation; after recreation the fragment manager has
		// already restored it, so it is looked up in the content container instead of being added
		// a second time.
		if (savedInstanceState == null) {
			mainFragment = new EditQuestionFragment();
			mainFragment.setQuestion(question);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mainFragment).commit();
		} else {
			mainFragment = (EditQuestionFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
	}
}
