/*
 * Holds the state that a work screen's container and its inner screen share: the loaded content,
 * LiveData the container observes for title, progress, options, toasts and the pause prompt, a
 * list of event listeners, and a clock of active seconds. load starts the clock, pause stops it
 * and asks for the pause prompt, and resume restarts it.
 */
package app.work.container

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.reading.ReadingStrategy
import app.reading.RecordingState
import work.event.WorkEvent
import work.event.WorkEventListener
import app.workdata.WorkDataContainerView
import app.workdata.WorkDataProgress
import app.workdata.WorkDataToast
import com.lanvifen.worklib.utils.SingleLiveEvent

abstract class BaseViewModel<T> : ViewModel() {
    /**
     * Set only through load, so it stays null until the first load call.
     */
    var content: T? = null
        private set

    val title = MutableLiveData("")
    val progress = MutableLiveData<WorkDataProgress>()
    val backVisible = MutableLiveData(false)
    val options = MutableLiveData<RecordingState?>()
    val messages = SingleLiveEvent<WorkDataToast>()

    /**
     * Each event goes to every listener in the order added; a listener added twice is called
     * twice.
     */
    private val handlers = ArrayList<WorkEventListener>()
    private var elapsedSeconds = 0
    private var startTime: Long = 0
    private var paused = false

    var mode: ReadingStrategy = ReadingStrategy.factory.defaultMode()

    val modeName = MutableLiveData<String?>()
    val pauseShowing = MutableLiveData<Boolean>()

    init {
        // the instance is not kept
        MutableLiveData(
            WorkDataContainerView()
        )
    }

    fun changeMode(mode: ReadingStrategy) {
        this.mode = mode
        // Publishes the enum constant's name of the strategy's kind, which observers receive as a
        // string.
        modeName.setValue(mode.kind.name)
    }

    fun addHandler(handler: WorkEventListener) {
        handlers.add(handler)
    }

    fun dispatchEvent(event: WorkEvent) {
        for (handler in handlers) handler.handleEvent(event)
    }

    /**
     * Options are published and the subclass hook runs before the clock starts, so time spent in
     * onContentLoaded is not counted.
     */
    fun load(content: T, options: RecordingState) {
        this.content = content
        this.options.setValue(options)
        onContentLoaded(content)
        startTime = System.currentTimeMillis()
        paused = false
    }

    abstract fun onContentLoaded(content: T)

    /**
     * The paused guard keeps a second pause from adding the same span again, but pauseShowing is
     * set on every call, so the prompt is requested each time.
     */
    @CallSuper
    open fun pause() {
        if (!paused) {
            // Integer division drops partial seconds: a start at 10000 ms and a pause at 14500 ms
            // adds 4.
            elapsedSeconds += ((System.currentTimeMillis() - startTime) / 1000).toInt()
            paused = true
        }
        pauseShowing.value = true
    }

    @CallSuper
    open fun resume() {
        startTime = System.currentTimeMillis()
        paused = false
    }

    protected fun accumulateElapsed(): Int {
        // Adds the seconds since startTime to the total and returns the new total.
        elapsedSeconds += ((System.currentTimeMillis() - startTime) / 1000).toInt()
        return elapsedSeconds
    }

    val currentMode: ReadingStrategy get() {
        return mode
    }

    abstract fun begin()
    abstract fun submit()

    val started = MutableLiveData<Boolean>()
    val running = MutableLiveData<Boolean>()
    /** Set by the portrait screens' interrupt button; the portrait container pauses and asks. */
    val finished = MutableLiveData<Boolean>()

    /**
     * setValue must run on the main thread.
     */
    fun setRunning(running: Boolean) {
        this.running.setValue(running)
    }

    fun isRunning(): Boolean {
        return running.getValue()!!
    }
}
