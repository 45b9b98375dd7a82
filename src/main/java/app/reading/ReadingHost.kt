package app.reading

import androidx.fragment.app.Fragment
import work.event.WorkEventListener

/**
 * Host abstraction for the reading page.
 */
interface ReadingHost {
    /** Start the reading session. */
    fun start()

    /** Returns true if the session already finished. */
    fun isFinished(): Boolean

    fun setConfig(listener: WorkEventListener)

    /** Sets the strategy that drives the session. */
    fun setStrategy(strategy: ReadingStrategy)

    /**
     * Fragment subclasses such as WorkFragmentBase can simply return themselves here.
     */
    fun getFragment(): Fragment
}
