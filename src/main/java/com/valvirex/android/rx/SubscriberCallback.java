package com.valvirex.android.rx;

public class SubscriberCallback<T> {
}
