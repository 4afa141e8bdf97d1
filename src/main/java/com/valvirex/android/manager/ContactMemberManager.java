package com.valvirex.android.manager;

public class ContactMemberManager {
}
