/*
 * Gson adapter for Integer that maps empty text or the text null to 0, truncates JSON numbers
 * toward zero and rejects values outside the int range. Serialization wraps the value in a
 * JsonPrimitive.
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

public class IntegerTypeAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseInteger(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeInteger(src, typeOfSrc, context);
    }

    public Integer parseInteger(JsonElement element, Type type, JsonDeserializationContext context) {
        try {
            if (element.getAsString().equals("") || element.getAsString().equals("null")) {//定义为int类型,如果后台返回""或者null,则返回0
                return 0;
            }
        } catch (Exception ignored) {
        }

        try {
            // Numbers go through BigDecimal, so fractions are cut off rather than rejected: 3.9
            // gives 3 and -2.7 gives -2, while 3000000000 makes intValueExact throw
            // ArithmeticException. Quoted text uses getAsInt instead, so "12" gives 12 but "3.9"
            // fails.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                return element.getAsBigDecimal().toBigInteger().intValueExact();
            }
            return element.getAsInt();

        } catch (NumberFormatException | ArithmeticException e) {
            // Both kinds of failure surface as JsonSyntaxException.
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeInteger(Integer date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(date);
    }
}
