/*
 * Reads a response body as text and returns it, except that text starting with '{' or '[' yields
 * null.
 */
package com.jalrovik.net.observer.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import com.jalrovik.net.util.StringUtils;

public class StringResponseConverter implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        String asString = value.string();
        // contentLength is checked after the body has been read; when it is zero or unknown (-1)
        // and the text is empty, the result becomes "".
        if (value.contentLength() <= 0 && StringUtils.isEmpty(asString)) {
            asString = "";
        }
        if (isJson(asString)) {
            //如果是json数据 那么就返回null
            return null;
        }
        return asString;
    }

    private boolean isJson(String content){
        // Only the first character is checked, so text with leading whitespace before '{' counts
        // as non-JSON and is returned.
        return content.startsWith("{") || content.startsWith("[");
    }
}
