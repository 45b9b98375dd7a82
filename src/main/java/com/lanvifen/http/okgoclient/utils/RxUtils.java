package com.lanvifen.http.okgoclient.utils;

import com.lanvifen.http.okgoclient.rx.transforme.SchedulerTransformer;

import e.a.h;
import e.a.i;
import e.a.j;
import e.a.r.e_2;
import e.a.s.b_2;
import e.a.u.a;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

public class RxUtils {
    /**
     * 切换线程
     */
    public static <T> j<T, T> apply() {
        return new j<T, T>() {
            @Override
            public i<T> apply(h<T> upstream) {
                return upstream.c(SchedulerTransformer.apply());
            }
        };
    }

    /**
     * 带有生命周期的操作
     */
    public static <T> j<T, T> apply(@NonNull d.f.a.a lifecycle) {
        // A null lifecycle falls back to the plain thread-switching transformer.
        if (lifecycle == null) {
            return apply();
        }
        return new j<T, T>() {
            @Override
            public i<T> apply(h<T> upstream) {
                return upstream.c(SchedulerTransformer.apply()).c(lifecycle.a());
            }
        };
    }

    /**
     * An e_2 is replaced by its cause first, so the checks below test the wrapped exception.
     */
    public static void initErrorHandler(){
        a.q(new b_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // IOException and InterruptedException are dropped. NullPointerException,
                // IllegalArgumentException and IllegalStateException go to the current thread's
                // uncaught exception handler. Anything else, including a null cause, is ignored.
                if (throwable instanceof e_2) {
                    throwable = throwable.getCause();
                }
                if (throwable instanceof IOException) {
                    return;
                }
                if (throwable instanceof InterruptedException) {
                    return;
                }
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
