package com.jalrovik.net.client;

public class CommonHttpLoggingInterceptor {
}
