package com.valvirex.android.observer;

public class RestObserver<T> {
}
