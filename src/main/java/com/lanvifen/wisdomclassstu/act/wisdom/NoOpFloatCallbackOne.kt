/*
 * Does nothing with the progress value passed to it.
 */
package com.lanvifen.wisdomclassstu.act.wisdom

internal object NoOpFloatCallbackOne : (Float) -> Unit {
    override fun invoke(progress: Float) {}
}
