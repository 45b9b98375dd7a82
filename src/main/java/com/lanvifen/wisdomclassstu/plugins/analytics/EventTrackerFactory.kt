/*
 * Returns a new EventTrackerImpl on every call; getTracker just delegates to create.
 */
package com.lanvifen.wisdomclassstu.plugins.analytics

object EventTrackerFactory {
    @JvmStatic
    fun create(): EventTracker {
        return EventTrackerImpl()
    }

    fun getTracker(): EventTracker = create()
}
