/*
 * Composes into a reactive chain so that an error from the source is not passed downstream. On
 * each error the chain subscribes to the same upstream again and continues with whatever it emits.
 * Only apply(Observable) implements the ObservableTransformer interface. The Flowable, Maybe,
 * Completable and Single overloads behave the same but are plain methods that must be called
 * directly.
 */
package com.lanvifen.http.okgoclient.rx.transforme;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public class ExceptionTransformer implements ObservableTransformer {
    /**
     * Returns a new instance on each call; the transformer holds no state.
     */
    public static ExceptionTransformer apply() {
        return new ExceptionTransformer();
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        // The resume function ignores the error and returns the source itself. A source that fails
        // every time is therefore subscribed again after each failure and never ends with an
        // error.
        return upstream.onErrorResumeNext(new Function<Throwable, ObservableSource>() {
            @Override
            public ObservableSource apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public org.reactivestreams.Publisher apply(Flowable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, org.reactivestreams.Publisher>() {
            @Override
            public org.reactivestreams.Publisher apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public MaybeSource apply(Maybe upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, MaybeSource>() {
            @Override
            public MaybeSource apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public CompletableSource apply(Completable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, CompletableSource>() {
            @Override
            public CompletableSource apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }

    public SingleSource apply(Single upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, SingleSource>() {
            @Override
            public SingleSource apply(Throwable e) throws Exception {
                return upstream;
            }
        });
    }
}
