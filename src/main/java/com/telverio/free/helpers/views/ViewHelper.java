/*
 * Builds the answer rows of a question screen from QuestionAnswer objects. Every method inflates a
 * row layout with the given Context, fills it from one answer and appends it to the container
 * passed in. One method shows a pickable answer button, or a read-only button that marks the
 * correct answer. Another shows an editable row whose listeners write the text and the correct
 * flag straight back into the same QuestionAnswer, and the last shows a result row marking the
 * correct answer and a chosen wrong one.
 */
package com.telverio.free.helpers.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telverio.free.R;
import com.telverio.free.model.QuestionAnswer;

public class ViewHelper {

    /**
     * Log tag for the verbose log calls below: the fully qualified class name.
     */
    private static final String TAG = ViewHelper.class.getName();

    public static void addQuestionAnswerView(ViewGroup answersView, QuestionAnswer questionAnswer, Context c, boolean answerAble, View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View answerView = inflater.inflate(R.layout.answer_list_item, null);
        Button answerButton = (Button)answerView.findViewById(R.id.answer_text);

        answerButton.setText(questionAnswer.getAnswerText());

        /* save the questionAnswer object in the button tag */
        answerButton.setTag(questionAnswer);
        ImageView imageView = (ImageView) answerView.findViewById(R.id.result_icon);
        // Only a read-only row can show the correct icon: answerAble false with isCorrect true
        // makes it visible. Answerable rows and wrong answers keep the icon as the layout defines
        // it.
        if(!answerAble && questionAnswer.isCorrect()) {
            imageView.setImageResource(R.drawable.correct);
            imageView.setVisibility(View.VISIBLE);
        }
        answerButton.setEnabled(answerAble);

        // A disabled button gets no clicks, so the listener is attached only to answerable rows.
        // The listener is handed the button and can read the QuestionAnswer back from its tag.
        if(answerAble && onClickListener != null) {
            answerButton.setOnClickListener(onClickListener);
        }
        answersView.addView(answerView);
    }

    public static void addQuestionAnswerEditView(final ViewGroup questionAnswersViews, final QuestionAnswer questionAnswer, Context c) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View answerView = inflater.inflate(R.layout.answer_list_item_edit, null);

        EditText questionAnswerContent = (EditText)answerView.findViewById(R.id.answer_text_edit);
        // The watcher is registered before the initial setText below, so that setText also fires
        // afterTextChanged and writes the same text back into the answer.
        questionAnswerContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v(TAG, "Text: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the full field text into the captured answer after every change, so the
                // model matches what is shown.
                questionAnswer.setAnswerText(s.toString());
                Log.v(TAG, "Answer changed: " + questionAnswer);
            }
        });

        CheckBox isCorrectCheckBox = (CheckBox)answerView.findViewById(R.id.answer_is_correct_edit);
        isCorrectCheckBox.setOnCheckedChangeListener(new
                                                             CheckBox
                                                                     .OnCheckedChangeListener() {
                                                                 @Override
                                                                 public void onCheckedChanged(CompoundButton
                                                                                                      buttonView, boolean isChecked) {
                                                                     questionAnswer.setIsCorrect(isChecked);
                                                                 }
                                                             });
        ImageButton deleteAnswerButton = (ImageButton)answerView.findViewById(R.id.answer_delete);
        deleteAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* remove this answer row from its parent */
                Log.v(TAG, "Remove view");
                // Detaches only this row's view; the QuestionAnswer is not removed from any
                // collection here.
                questionAnswersViews.removeView(answerView);
            }
        });

        /* an answer was given, initialize the field with its text */
        if(questionAnswer != null) {
            questionAnswerContent.setText(questionAnswer.getAnswerText());
            // The answer is tagged on the row root rather than on a child, so code walking the
            // container's children can recover each answer.
            answerView.setTag(questionAnswer);
        }
        questionAnswersViews.addView(answerView);
    }

    /**
     * Marks each correct answer with the correct icon, and marks the chosen answer with the wrong
     * icon when that answer is wrong. Example: remote ids 5 (correct), 6 and 7 with
     * answeredAnswerId 6 give 5 a check, 6 a cross and 7 nothing; with answeredAnswerId 5, only 5
     * is marked.
     */
    public static void addQuestionAnswerViewResult(LinearLayout answersView, QuestionAnswer questionAnswer, Context c, Long answeredAnswerId) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View answerView = inflater.inflate(R.layout.answer_list_item, null);
        Button answerButton = (Button)answerView.findViewById(R.id.answer_text);

        answerButton.setText(questionAnswer.getAnswerText());

        ImageView imageView = (ImageView) answerView.findViewById(R.id.result_icon);
        answersView.addView(answerView);

        if(questionAnswer.isCorrect()) {
            imageView.setImageResource(R.drawable.correct);
            imageView.setVisibility(View.VISIBLE);
        }
        if(!questionAnswer.isCorrect() && questionAnswer.getRemoteId() == answeredAnswerId) {
            imageView.setImageResource(R.drawable.wrong);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
