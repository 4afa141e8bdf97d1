package com.valvirex.android.rest.model.contact;

public class ContactOnlineResponse {
}
