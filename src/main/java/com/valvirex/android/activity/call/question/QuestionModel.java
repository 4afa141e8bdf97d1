package com.valvirex.android.activity.call.question;

import java.util.List;

/**
 * One question of a public answer: its zero-based index, its type (0 single choice, 1 multiple
 * choice) and its options.
 */
public class QuestionModel {
    private int index;
    private int type;
    private List<AnswerOption> answers;

    public QuestionModel(int index, int type, List<AnswerOption> answers) {
        this.index = index;
        this.type = type;
        this.answers = answers;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public List<AnswerOption> getAnswers() {
        return answers;
    }
}
