package com.valvirex.android.subscriber;

public class SubscriberCallback<T> {
}
