package app.reading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A lightweight Fragment that inflates a provided view layout.
 * Extend and override [getLayoutId] and [releaseViews].
 */
abstract class LayoutFragment : Fragment() {

    abstract val layoutId: Int

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(layoutId, container, false)

    /** Release references to views created in onCreateView. */
    abstract fun releaseViews()

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs after super because the fragment can outlive its view, so references to the
        // old views must go.
        releaseViews()
    }
}
