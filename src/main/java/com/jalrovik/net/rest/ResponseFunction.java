/*
 * Unwraps a Retrofit Response inside an Rx map, returning its body or throwing HttpException,
 * which the stream delivers as onError.
 */
package com.jalrovik.net.rest;

import io.reactivex.functions.Function;

import retrofit2.HttpException;
import retrofit2.Response;

class ResponseFunction<T> implements Function<Response<T>, T> {
    @Override
    public T apply(Response<T> tResponse) throws Exception {
        return unwrap(tResponse);
    }

    public T unwrap(Response<T> response) {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        T body = response.body();
        // Retrofit leaves a 204 body null, and both cases count as failure.
        if (body == null || response.code() == 204) {
            throw new HttpException(response);
        }
        return body;
    }
}
