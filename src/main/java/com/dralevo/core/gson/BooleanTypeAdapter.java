/*
 * Gson deserializer and serializer for Boolean that accepts loose server values. Empty text or the
 * text null reads as false; y, yes (any case) and 1 read as true; other values go through
 * getAsBoolean. Serialization wraps the value in a JsonPrimitive.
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

public class BooleanTypeAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseBoolean(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeBoolean(src, typeOfSrc, context);
    }

    public Boolean parseBoolean(JsonElement element, Type type, JsonDeserializationContext context) {
        // getAsString throws for elements with no single text value, such as objects; that is
        // swallowed so the next step decides.
        try {
            if (element.getAsString().equals("") || element.getAsString().equals("null")) {//定义为boolean类型,如果后台返回""或者null,则返回false
                return false;
            }
        } catch (Exception ignored) {
        }

        try {
            // For example, "YES" lowercases to yes and gives true. "0" matches none of the texts,
            // and getAsBoolean parses it as false, as it does any text other than true.
            return "y".equals(element.getAsString().toLowerCase()) || "yes".equals(element.getAsString().toLowerCase()) || "1".equals(element.getAsString()) || element.getAsBoolean();

        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeBoolean(Boolean date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(date);
    }
}
