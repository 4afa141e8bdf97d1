package com.valvirex.android.net;

public class SubscriberCallback<T> {
}
