package com.valvirex.android.rest.model.answer;

import java.io.Serializable;

public class PublicAnswerResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String newWebViewUrl;

    private String questionnaireId;

    public String getNewWebViewUrl() {
        return newWebViewUrl;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }
}
