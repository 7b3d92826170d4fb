/*
 * Gson adapter for Long that maps empty text or the text null to 0L and otherwise reads the
 * element with getAsLong. Serialization wraps the value in a JsonPrimitive.
 */
package com.dralevo.core.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class LongTypeAdapter implements JsonDeserializer<Long>, JsonSerializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseLong(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeLong(src, typeOfSrc, context);
    }

    public Long parseLong(JsonElement element, Type type, JsonDeserializationContext context) {
        // Errors from getAsString on non-text elements are ignored here so the next step decides.
        try {
            if (element.getAsString().equals("") || element.getAsString().equals("null")) {//定义为long类型,如果后台返回""或者null,则返回0
                return 0L;
            }
        } catch (Exception ignored) {
        }

        try {
            // Quoted digits such as "42" parse to 42; text like "abc" throws
            // NumberFormatException, which is rethrown as JsonSyntaxException.
            return element.getAsLong();

        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeLong(Long date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(date);
    }
}
