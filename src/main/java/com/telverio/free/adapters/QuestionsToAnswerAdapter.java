/*
 * Loads the questions the current user still has to answer and shows each with its text, its
 * sender's name and, once answered, an icon for right or wrong. The list is read from the DAO
 * once, in the constructor, using the user's remote id from shared preferences, and is not
 * replaced afterwards. Rows reuse recycled views through a ViewHolder in the view tag. Tapping a
 * row starts the answer screen with the question's id.
 */
package com.telverio.free.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.free.R;
import com.telverio.free.activities.QuestionToAnswerActivity;
import com.telverio.free.dao.DaoQuestionObjectHelper;
import com.telverio.free.helpers.SharedPrefHelper;
import com.telverio.free.model.Question;

import java.util.List;
import java.util.Map;

public class QuestionsToAnswerAdapter extends BaseAdapter {
	private static final String TAG = QuestionsToAnswerAdapter.class.getName();

	// Data
	private List<Question> mQuestions;

	private LayoutInflater mInflater;
	private final Activity mActivity;
	Map<String, Integer> mRegionFirstPages;
	
	/**
	 * The query runs on the calling thread during construction, so the data reflects the database
	 * at the moment the adapter is created.
	 */
	public QuestionsToAnswerAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
		DaoQuestionObjectHelper daoQuestionObjectHelper = 
				new DaoQuestionObjectHelper(mActivity);
		// The remote id from shared preferences selects whose pending questions are returned.
		mQuestions = daoQuestionObjectHelper.getAllQuestionsToAnswer(
				SharedPrefHelper.getUserRemoteId(mActivity));
		Log.v(TAG, "Questions: " + mQuestions.size());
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and view lookups happen only for new rows; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.questions_list_item,
					null);

			holder = new ViewHolder();
			holder.question = (TextView) convertView
					.findViewById(R.id.question_text);
			holder.statImage = (ImageView) convertView.findViewById(R.id.question_statImage);
			holder.senderName = (TextView) convertView.findViewById(R.id.question_sender);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Question question = mQuestions.get(position);
		holder.question.setText(question.getQuestionText());
		// A question with no invitation shows an empty sender, which also clears any name left on
		// a recycled row.
		holder.senderName.setText(question.getInvitationFrom() != null ? question.getInvitationFrom().getName() : "");
		// A question answered correctly shows the correct drawable and a wrong answer shows the
		// wrong drawable; an unanswered one hides the icon.
		if (question.getMyQuestionAnswer() != null) {
			holder.statImage.setVisibility(View.VISIBLE);
			holder.statImage.setImageResource(question.getMyQuestionAnswer()
					.isCorrect() ? R.drawable.correct : R.drawable.wrong);
		} else {
			// INVISIBLE keeps the icon's space so the text does not shift, and hides an icon a
			// recycled row showed for another question.
			holder.statImage.setVisibility(View.INVISIBLE);
		}

		// The listener is set on every bind so a recycled row opens the question now bound to it.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getTag();
				Log.v(TAG, "Question to open: " + question.getId());
				Intent i = new Intent(mActivity, QuestionToAnswerActivity.class);
				i.putExtra("questionId", question.getId());
				mActivity.startActivity(i);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView question;
		TextView senderName;
		ImageView statImage;
	}
}
