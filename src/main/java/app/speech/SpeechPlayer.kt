/*
 * Speaks text, either over a from/to range or as a preview, and reports progress, errors and
 * finish to the listener each call takes.
 */
package app.speech

/** Plays speech for arbitrary text. */
interface SpeechPlayer {
    interface PlaybackListener {
        fun onProgress(progress: Float)
        fun onError(message: String)
        fun onFinish()
    }

    fun startPlayback(text: String, from: Int, to: Int, listener: PlaybackListener)
    fun playPreview(text: String, listener: PlaybackListener)
    fun stop()
}
