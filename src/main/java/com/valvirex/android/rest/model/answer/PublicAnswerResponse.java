package com.valvirex.android.rest.model.answer;

public class PublicAnswerResponse {
}
