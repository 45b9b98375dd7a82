// Stand-in for OkRx2 (com.lzy.okrx2, not served): the called members only, carried out with OkHttp 3 and RxJava 2.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.Result;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;

/**
 * Runs the request when subscribed and emits one Result: the converted response, or the error.
 */
public class ObservableResult<T> implements CallAdapter<T, Observable<Result<T>>> {
    @Override
    public Observable<Result<T>> adapt(final Request<T, ?> request) {
        return Observable.fromCallable(() -> {
            try (okhttp3.Response raw = request.getRawCall().execute()) {
                Converter<T> converter = request.getConverter();
                T body = converter == null ? null : converter.convertResponse(raw);
                return Result.response(new Response<>(body, raw));
            } catch (Throwable t) {
                return Result.<T>error(t);
            }
        });
    }
}
