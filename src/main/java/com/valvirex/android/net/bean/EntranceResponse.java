package com.valvirex.android.net.bean;

public class EntranceResponse {
}
