/*
 * Supplies RxJava transformers that apply the project's scheduler transformer to an Observable,
 * optionally also binding it to an RxLifecycle provider, and installs a global RxJava error
 * handler. Both apply overloads are meant for Observable.compose. initErrorHandler replaces
 * whatever handler RxJavaPlugins held before.
 */
package com.lanvifen.http.okgoclient.utils;

import com.lanvifen.http.okgoclient.rx.transforme.SchedulerTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

public class RxUtils {
    /**
     * 切换线程
     */
    public static <T> ObservableTransformer<T, T> apply() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.compose(SchedulerTransformer.apply());
            }
        };
    }

    /**
     * 带有生命周期的操作
     */
    public static <T> ObservableTransformer<T, T> apply(@NonNull com.trello.rxlifecycle2.LifecycleProvider lifecycle) {
        // A null provider falls back to the scheduling-only transformer, so callers without a
        // lifecycle still get the scheduler step.
        if (lifecycle == null) {
            return apply();
        }
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Scheduling is composed before the lifecycle binding, so bindToLifecycle acts on
                // the already scheduled stream.
                return upstream.compose(SchedulerTransformer.apply()).compose(lifecycle.<T>bindToLifecycle());
            }
        };
    }

    /**
     * An UndeliverableException is replaced by its cause first, so the checks below test the wrapped
     * exception.
     */
    public static void initErrorHandler(){
        // Errors that RxJava cannot deliver to any subscriber reach this handler for the whole
        // process.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (throwable instanceof UndeliverableException) {
                    throwable = throwable.getCause();
                }
                // I/O failures and interruptions are dropped silently, as is any type not tested
                // below and a wrapper whose cause is null.
                if (throwable instanceof IOException) {
                    return;
                }
                if (throwable instanceof InterruptedException) {
                    return;
                }
                // Null-pointer, illegal-argument and illegal-state exceptions go to the current
                // thread's uncaught exception handler rather than being swallowed.
                if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                    return;
                } else if (throwable instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                    return;
                }
            }
        });
    }
}
