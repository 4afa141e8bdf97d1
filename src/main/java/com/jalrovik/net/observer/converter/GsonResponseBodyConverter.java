/*
 * Turns a response body into its raw text when that text does not look like JSON. Otherwise it
 * returns the generic tree that Gson's Object adapter reads, made of maps, lists, strings,
 * doubles, booleans and nulls. The parse must consume the whole text.
 */
package com.jalrovik.net.observer.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import com.jalrovik.net.util.StringUtils;

public class GsonResponseBodyConverter implements Converter<ResponseBody, Object> {
    private final Gson gson;
    private final TypeAdapter<Object> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<Object> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        // The body is read fully into a String before parsing, so the same text can be returned
        // unchanged on the non-JSON path.
        String asString = value.string();
        if (!StringUtils.isJsonLike(asString)) {
            //如果不是json数据 就直接返回字符串
            return asString;
        }
        JsonReader jsonReader = gson.newJsonReader(new StringReader(asString));
        try {
            Object result = adapter.read(jsonReader);
            // Anything after the first JSON value, such as the second object in "{}{}", fails with
            // JsonIOException instead of being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
