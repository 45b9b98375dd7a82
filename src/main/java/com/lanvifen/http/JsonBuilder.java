package com.lanvifen.http;

import common.utils.json.parser.JsonParser;

import java.util.ArrayList;

/**
 * The JSON helper under the names the engine and model code call it by; the work is done by JsonParser (Gson).
 */
public class JsonBuilder {
    public static String toJsonString(Object object) {
        return JsonParser.toJson(object);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return JsonParser.fromJson(json, clazz);
    }

    public static <T> ArrayList<T> toObjectArray(String json, Class<T> clazz) {
        return JsonParser.fromJsonList(json, clazz);
    }
}
