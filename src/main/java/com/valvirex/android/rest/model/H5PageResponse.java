package com.valvirex.android.rest.model;

public class H5PageResponse {
}
