package com.jalrovik.net.callback;

public class HttpObserver<T> {
}
