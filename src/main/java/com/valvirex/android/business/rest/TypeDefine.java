package com.valvirex.android.business.rest;

public enum TypeDefine {
}
