/*
 * Wraps one shared Gson built with default settings to turn objects into JSON and parse JSON from
 * strings, streams or byte buffers. The stream and buffer overloads read through an
 * InputStreamReader using the platform default charset and close it after parsing. Closing it also
 * closes the underlying stream, so a ByteBuffer is read from position to limit and then cleared.
 */
package com.valvirex.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

public class JsonHelper{

  private static final Gson gson = new GsonBuilder().create();

  public static String toJson(Object jsonObject){
    return gson.toJson(jsonObject);
  }

  public static <T> T fromJson(String jsonStr, Class<T> clazz){
    return gson.fromJson(jsonStr, clazz);
  }

    /**
     * The Type overloads let callers parse generic types, such as a list described by a Gson
     * TypeToken.
     */
    public static <T> T fromJson(String jsonStr, Type type){
        return gson.fromJson(jsonStr, type);
    }

  public static <T> T fromJson(InputStream jsonStream, Class<T> clazz){
    InputStreamReader isr = new InputStreamReader(jsonStream);
    T object;
    try {
      object =  gson.fromJson(isr, clazz);
    } finally {
      try {
        isr.close();
      } catch (IOException e) {
      }
    }
    return object;
  }

  public static <T> T fromJson(ByteBuffer jsonBuffer, Class<T> clazz){
    InputStreamReader isr = new InputStreamReader(new ByteBufferInputStream(jsonBuffer));
    T object =  gson.fromJson(isr, clazz);
    try {
      isr.close();
    } catch (IOException e) {
    }
    return object;
  }

    public static <T> T fromJson(ByteBuffer jsonBuffer, Type type){
        InputStreamReader isr = new InputStreamReader(new ByteBufferInputStream(jsonBuffer));
        T object =  gson.fromJson(isr, type);
        try {
            isr.close();
        } catch (IOException e) {
        }
        return object;
    }

}
