/*
 * A Retrofit converter factory that returns a new StringResponseConverter for every response type,
 * so each body arrives as text; it adds no request-body converter of its own.
 */
package com.jalrovik.net.observer.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class StringConverterFactory extends Converter.Factory {
    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    /**
     * The private constructor makes create() the only way to get an instance.
     */
    private StringConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new StringResponseConverter();
    }
}
