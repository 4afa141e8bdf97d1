package com.valvirex.android.bean;

/**
 * One bullet comment of the call screen: a highlighted title (who) followed by its text.
 */
public class DanmuInfo {
    public String title;
    public String desc;
}
