/*
 * Converts an OkHttp response body into the caller's type for OkGo. The target is an explicit
 * Type, an explicit Class, or the type argument of an anonymous subclass. convertResponse resolves
 * it once and sends it to parseClass, parseParameterizedType or parseType. Most types are streamed
 * through JsonParser, while String, JSONObject and JSONArray read the whole body text. Any parse
 * failure becomes a ResultException with CODE_PARSE.
 */
package com.lanvifen.http.okgoclient.rx.convert;

import com.lanvifen.http.okgoclient.exception.ResultException;
import com.lanvifen.http.okgoclient.rx.entity.ErrorEntity;
import com.lanvifen.http.okgoclient.rx.entity.HttpResult;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import com.lzy.okgo.convert.Converter;

import common.utils.json.parser.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {
    /**
     * Consulted only while type is null; set by the Class constructor.
     */
    private Class<T> clazz;
    private Type type;

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * With this constructor the type comes from the subclass's type argument, so it is meant to be
     * used as an anonymous subclass such as new JsonConvert<Foo>() {}.
     */
    public JsonConvert() {
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (this.type == null) {
            Class<T> cls = this.clazz;
            if (cls != null) {
                return parseClass(response, cls);
            }
            // Reads Foo from a declaration like new JsonConvert<Foo>() {} and caches it in type,
            // so later calls skip this reflection.
            this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        Type resolvedType = this.type;
        if (resolvedType instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) resolvedType);
        }
        if (resolvedType instanceof Class) {
            return parseClass(response, (Class) resolvedType);
        }
        // Reached for types that are neither parameterized nor a Class, such as generic arrays or
        // wildcards.
        return parseType(response, resolvedType);
    }

    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) {
            return null;
        }
        ResponseBody body = response.body();
        // A response with no body yields null instead of an exception.
        if (body == null) {
            return null;
        }
        // The reader is consumed only by the JsonParser branch; the String and JSON branches read
        // the body with string() instead.
        JsonReader jsonReader = new JsonReader(body.charStream());
        if (rawType == String.class) {
            try {
                // ResponseBody.string() reads the full body and closes it, so this branch has no
                // explicit close.
                return (T) body.string();
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else if (rawType == JSONObject.class) {
            try {
                return (T) new JSONObject(body.string());
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else if (rawType == JSONArray.class) {
            try {
                return (T) new JSONArray(body.string());
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else {
            try {
                T result = (T) JsonParser.fromJson(jsonReader, rawType);
                // The response is closed only after a successful stream parse.
                response.close();
                return result;
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        }
    }

    private T parseType(Response response, Type type) throws Exception {
        if (type == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(body.charStream());
        try {
            T result = (T) JsonParser.fromJson(jsonReader, type);
            response.close();
            return result;
        } catch (Throwable throwable) {
            throw createResultException(response, throwable);
        }
    }

    private T parseParameterizedType(Response response, ParameterizedType parameterizedType) throws Exception {
        if (parameterizedType == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = parameterizedType.getRawType();
        // First type argument, e.g. Foo for HttpResult<Foo>; it is compared only when the raw type
        // is HttpResult.
        Type typeArgument = parameterizedType.getActualTypeArguments()[0];
        if (rawType != HttpResult.class) {
            try {
                T result = (T) JsonParser.fromJson(jsonReader, parameterizedType);
                response.close();
                return result;
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else if (typeArgument == ErrorEntity.class) {
            try {
                HttpResult httpResult = (HttpResult) JsonParser.fromJson(jsonReader, new TypeToken<HttpResult<ErrorEntity>>() {
                }.getType());
                response.close();
                return (T) httpResult;
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        } else {
            try {
                HttpResult httpResult2 = (HttpResult) JsonParser.fromJson(jsonReader, parameterizedType);
                response.close();
                return (T) httpResult2;
            } catch (Throwable throwable) {
                throw createResultException(response, throwable);
            }
        }
    }

    private ResultException createResultException(Response response, Throwable throwable) {
        // Wraps the failure together with the request, the response and the cause, plus a fixed
        // user-facing message.
        return ResultException.createResultException(ResultException.CODE_PARSE, "遇到了一些小问题，请联系客服处理", response.request(), response, throwable);
    }
}
