/*
 * Wraps one shared Gson instance in static helpers that convert objects to JSON text and JSON text
 * back into objects and lists. Each read goes through one of the three fromJson overloads. Those
 * return null for null input and turn any RuntimeException thrown by Gson, such as malformed JSON
 * or a type mismatch, into null. The remaining parse and list methods are alternative names that
 * forward to these same paths.
 */
package common.utils.json.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The app's JSON helper on Gson: objects to JSON text and back, and JSON arrays to lists.
 * Every read gives null when the input is null or is not JSON of the asked shape.
 */
public final class JsonParser {

    /**
     * One Gson instance serves every call; its default configuration applies to all conversions.
     */
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Two-step rule shared by the fromJson overloads: a null input returns null at once, and any
     * RuntimeException from Gson also yields null. Callers therefore cannot tell bad input from a
     * JSON null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Like the String overloads, but reads from an already open JsonReader, which this method does
     * not close.
     */
    public static <T> T fromJson(JsonReader reader, Type type) {
        if (reader == null) {
            return null;
        }
        try {
            return GSON.fromJson(reader, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * parse, parseObject and parseJson all forward to fromJson(String, Class), so they share its
     * null and error handling.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /**
     * Building the parameterized type ArrayList<clazz> at runtime lets Gson create elements of the
     * given class. A bare ArrayList type would leave Gson without the element type. A JSON object
     * instead of an array, or malformed text, returns null rather than an empty list.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        return fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    /**
     * fromJsonList, parseArray and getListFromJson are further names for parseList, with the same
     * null results.
     */
    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> ArrayList<T> parseArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> ArrayList<T> getListFromJson(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }
}
