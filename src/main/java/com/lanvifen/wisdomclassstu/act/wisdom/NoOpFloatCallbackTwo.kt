/*
 * Does nothing with the progress value passed to it.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

internal object NoOpFloatCallbackTwo : (Float) -> Unit {
    override fun invoke(progress: Float) {}
}
