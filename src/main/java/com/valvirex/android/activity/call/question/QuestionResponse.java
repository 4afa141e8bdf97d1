package com.valvirex.android.activity.call.question;

import java.util.List;

/**
 * The questions of one public answer, in order.
 */
public class QuestionResponse {
    private List<QuestionModel> questionList;

    public List<QuestionModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionModel> questionList) {
        this.questionList = questionList;
    }
}
