package com.valvirex.android.rest.model;

public class NC20Response {
}
