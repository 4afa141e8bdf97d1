package com.valvirex.android.activity.call.question;

/**
 * Hears a tap on an option; parentPosition is the index of the question it belongs to.
 */
public interface AnswerCallback {
    void callBack(AnswerOption aw, int parentPosition);
}
