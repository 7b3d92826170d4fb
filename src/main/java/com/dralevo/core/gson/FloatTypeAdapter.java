/*
 * Gson adapter for Float that never fails on input: any value getAsFloat cannot read becomes 0.0f,
 * and serialization wraps the value in a JsonPrimitive.
 */
package com.dralevo.core.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FloatTypeAdapter implements JsonDeserializer<Float>, JsonSerializer<Float> {

    @Override
    public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseFloat(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Float src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeFloat(src, typeOfSrc, context);
    }

    /**
     * 1、null 。 0
     * 2、empty[] : 0
     * 3、empty{} ： 0.0
     */
    public Float parseFloat(JsonElement element, Type type, JsonDeserializationContext context) {
        try {
            // "2.5" or 2.5 gives 2.5f. "abc" or empty text throws NumberFormatException and yields
            // 0.0f. An object, or an array without exactly one number, throws another exception
            // that also yields 0.0f.
            return element.getAsFloat();
        } catch (NumberFormatException e) {
            return 0.0f;
        } catch (Exception ignored) {
            return 0.0f;
        }
    }

    public JsonElement serializeFloat(Float date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(date);
    }
}
