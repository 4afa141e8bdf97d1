package com.valvirex.android.activity.call.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The options of the question on show, each checked when picked; a tap goes to the callback with
 * the question's index.
 */
public class AnswerAdapter extends BaseAdapter {

    private final Context context;
    private final AnswerCallback callback;
    private QuestionModel questionModel;

    public AnswerAdapter(Context context, AnswerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setQuestionModel(QuestionModel questionModel) {
        this.questionModel = questionModel;
    }

    @Override
    public int getCount() {
        return questionModel == null || questionModel.getAnswers() == null ? 0 : questionModel.getAnswers().size();
    }

    @Override
    public AnswerOption getItem(int position) {
        return questionModel.getAnswers().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = new CheckedTextView(context);
            row.setPadding(30, 24, 30, 24);
        }
        AnswerOption option = getItem(position);
        row.setText(option.getText());
        row.setChecked(option.isSelected());
        row.setCheckMarkDrawable(option.isSelected() ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        final int questionIndex = questionModel.getIndex();
        row.setOnClickListener(v -> callback.callBack(option, questionIndex));
        return row;
    }
}
