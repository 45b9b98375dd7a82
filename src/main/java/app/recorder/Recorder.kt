package app.recorder

import work.model.EngineRecordResult

/** Recorder abstraction independent of any platform/engine. */
interface Recorder {
    interface RecorderListener {
        /**
         * filePath may be null here, while onPartial's audioUrl is non-null.
         */
        fun onResult(score: Int, result: EngineRecordResult, filePath: String?)
        fun onVolume(progress: Float, volume: Int)
        fun onPartial(id: String, audioUrl: String)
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
