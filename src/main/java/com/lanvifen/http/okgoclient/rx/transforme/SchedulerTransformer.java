/*
 * Moves reactive work off the caller's thread. Every overload subscribes on the io scheduler, and
 * the Observable and Single versions also deliver results on the Android main thread. Only
 * apply(Observable) is the ObservableTransformer method.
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Observable and Single overloads make three calls, with AndroidSchedulers.mainThread() in the
 * last call. The other overloads make a single call with Schedulers.io().
 */
public class SchedulerTransformer implements ObservableTransformer {
    public static SchedulerTransformer apply() {
        return new SchedulerTransformer();
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        // Subscription and disposal both run on io; onNext, onError and onComplete are handed to
        // the main thread, so downstream code may touch views.
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No observeOn here, so Flowable, Maybe and Completable results arrive on an io thread.
     */
    public org.reactivestreams.Publisher apply(Flowable upstream) {
        return upstream.subscribeOn(Schedulers.io());
    }

    public MaybeSource apply(Maybe upstream) {
        return upstream.subscribeOn(Schedulers.io());
    }

    public CompletableSource apply(Completable upstream) {
        return upstream.subscribeOn(Schedulers.io());
    }

    public SingleSource apply(Single upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
