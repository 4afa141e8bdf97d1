package com.valvirex.android.rest.model.oauth;

public class SSOUrlsResponse {
}
