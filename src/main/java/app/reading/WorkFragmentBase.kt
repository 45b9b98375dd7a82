package app.reading

import androidx.fragment.app.Fragment

/**
 * Base fragment that hosts a reading session.
 * Provides a hook to release view references on destroy (to avoid leaks).
 */
abstract class WorkFragmentBase : Fragment(), ReadingHost {

    /** Release references to views created in onCreateView. */
    abstract fun releaseViews()

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs after super because the fragment can outlive its view, so stale view
        // references must be dropped.
        releaseViews()
    }
}
