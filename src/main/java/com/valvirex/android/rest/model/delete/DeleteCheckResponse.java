package com.valvirex.android.rest.model.delete;

public class DeleteCheckResponse {
}
