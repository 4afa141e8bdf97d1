package com.valvirex.android.subscriber;

public class ErrorAwareSubscriber<T> {
}
