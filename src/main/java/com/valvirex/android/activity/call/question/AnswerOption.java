package com.valvirex.android.activity.call.question;

/**
 * One option of a public-answer question: its id, text and whether the user has picked it.
 */
public class AnswerOption {
    private int id;
    private String text;
    private boolean selected;

    public AnswerOption(int id, String text, boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
