/*
 * Serializes any object to indented JSON through one shared Gson instance, leaving characters such
 * as < and & unescaped.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

}
