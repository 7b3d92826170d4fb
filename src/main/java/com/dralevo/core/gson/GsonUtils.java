/*
 * Wraps one shared Gson that uses the lenient number adapters for both boxed and primitive
 * Integer, Float, Double and Long, so every conversion through these helpers treats empty numeric
 * values the same way.
 */
package com.dralevo.core.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GsonUtils {

    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
            .registerTypeAdapter(Float.class, new FloatTypeAdapter())
            .registerTypeAdapter(Float.TYPE, new FloatTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(Long.TYPE, new LongTypeAdapter()).create();

    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        return gson.toJson(object);
    }

    /**
     * Returns null both for bad JSON, after printing the stack trace, and for null or empty input,
     * so callers must null-check the result.
     */
    public static <T> T fromJson(String json, Class<T> token) {
        T data = null;
        try {
            data = gson.fromJson(json, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Unlike fromJson, parse errors propagate here. A null result gives an immutable empty list;
     * otherwise the list is fixed-size and backed by the array, so add and remove throw.
     */
    public static <T> List<T> fromJsonList(String json, Class<T[]> token) {
        T[] data = gson.fromJson(json, token);
        if (data == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(data);
    }
}
