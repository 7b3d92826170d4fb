/*
 * Gson adapter for Double that turns empty text or the text null into 0.0 and otherwise reads the
 * element with getAsDouble, so a numeric string such as "3.5" becomes 3.5. Serialization wraps the
 * value in a JsonPrimitive.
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

public class DoubleTypeAdapter implements JsonDeserializer<Double>, JsonSerializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseDouble(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeDouble(src, typeOfSrc, context);
    }

    public Double parseDouble(JsonElement element, Type type, JsonDeserializationContext context) {
        // Failures of getAsString on non-text elements are ignored so the parse below handles
        // them.
        try {
            if (element.getAsString().equals("") || element.getAsString().equals("null")) {//定义为double类型,如果后台返回""或者null,则返回0
                return 0.0;
            }
        } catch (Exception ignored) {
        }

        try {
            return element.getAsDouble();

        } catch (NumberFormatException e) {
            // Text like "abc" makes getAsDouble throw NumberFormatException, which is rethrown as
            // JsonSyntaxException so Gson reports a parse error.
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeDouble(Double date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(date);
    }
}
