// Stand-in for RxLifecycle 2 (com.trello.rxlifecycle2, not served): the called member only.
package com.trello.rxlifecycle2;

import io.reactivex.ObservableTransformer;

/** Something with a lifecycle that can end a stream when it ends. */
public interface LifecycleProvider {
    <T> ObservableTransformer<T, T> bindToLifecycle();
}
