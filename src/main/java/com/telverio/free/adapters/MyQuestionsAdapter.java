/*
 * Backs a list of the user's own questions, showing each question's text and its counts of correct
 * and wrong answers, and opening a detail screen when a row is tapped. Rows reuse recycled views
 * through a ViewHolder kept in each view's tag. The answer counts come from a DAO helper built
 * from the activity. setItems swaps the list that getCount, getItem and getView read.
 */
package com.telverio.free.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.activities.QuestionDetailActivity;
import com.telverio.free.dao.DaoAnsweredAnswerObjectHelper;
import com.telverio.free.model.Question;

import java.util.List;
import java.util.Map;

public class MyQuestionsAdapter extends BaseAdapter {
	private static final String TAG = MyQuestionsAdapter.class.getName();

	// Data
	private List<Question> mQuestions;

	private LayoutInflater mInflater;
	private final Activity mActivity;
	Map<String, Integer> mRegionFirstPages;

	public MyQuestionsAdapter(Activity activity, List<Question> questions) {
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		mQuestions = questions;
	}

	@Override
	public int getCount() {
		return mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when the list has no recycled view to offer, and its holder
		// is cached in the tag so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_questions_list_item,
					null);

			holder = new ViewHolder();
			holder.question = (TextView) convertView
					.findViewById(R.id.question_text);
			holder.questionStats = (TextView) convertView
					.findViewById(R.id.question_stats);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		final Question question = mQuestions.get(position);
		holder.question.setText(question.getQuestionText());

		// The counts are queried again on every bind, so scrolling back to a row repeats both
		// lookups.
		DaoAnsweredAnswerObjectHelper daoAnsweredAnswerObjectHelper = new DaoAnsweredAnswerObjectHelper(
				mActivity);
		long correctAnswersCount = daoAnsweredAnswerObjectHelper
				.getCorrectAnswersCountForQuestion(question);
		long wrongAnswersCount = daoAnsweredAnswerObjectHelper
				.getWrongAnswersCountForQuestion(question);
		// For 3 correct and 1 wrong answer this shows the string resource, a space, then "3 / 1".
		holder.questionStats.setText(mActivity
				.getString(R.string.question_stats) + " "
				+ correctAnswersCount + " / " + wrongAnswersCount);

		// The listener is replaced on every bind so that a recycled row opens the question now at
		// its position, which the final local captures.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getTag();
				Intent i = new Intent(mActivity, QuestionDetailActivity.class);
				i.putExtra("questionId", question.getId());
				mActivity.startActivity(i);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView question;
		TextView questionStats;
	}

	/**
	 * Only the list reference is swapped; this method sends no change notification itself.
	 */
	public void setItems(List<Question> questions) {
		mQuestions = questions;
	}
}
