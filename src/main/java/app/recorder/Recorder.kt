package app.recorder

import work.model.EngineRecordResult

/** Recorder abstraction independent of any platform/engine. */
interface Recorder {
    interface RecorderListener {
        /**
         * filePath may be null here, while in onPartial it is non-null.
         */
        fun onResult(code: Int, result: EngineRecordResult, filePath: String?)
        fun onVolume(volume: Float, duration: Int)
        fun onPartial(result: String, filePath: String)
        fun onError(message: String)
    }

    fun isRunning(): Boolean

    /**
     * Results and errors come back through the listener, and timeoutMs is in milliseconds.
     */
    fun start(text: String, filePath: String, timeoutMs: Long, listener: RecorderListener)

    fun stop()

    fun cancel()
}
