/*
 * Supplies a lifecycle that always reports RESUMED and discards every observer, so nothing
 * registered on it is ever told of ON_DESTROY.
 */
package com.lanvifen.wisdomclassstu.plugins.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class AlwaysResumedLifecycleOwner: LifecycleOwner {
    private val alwaysResumed = AlwaysResumedLifecycle()

    private class AlwaysResumedLifecycle: Lifecycle() {
        override fun addObserver(observer: LifecycleObserver) {

        }

        override fun removeObserver(observer: LifecycleObserver) {

        }

        // The state is fixed and no transition ever happens.
        override fun getCurrentState(): State {
            return State.RESUMED
        }

    }

    override fun getLifecycle(): Lifecycle {
        return alwaysResumed
    }

}
