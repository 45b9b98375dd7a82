/*
 * Base fragment that logs lifecycle steps, inflates a layout chosen by a subclass, and calls a
 * fixed set of empty hooks at attach, view creation and view destruction. Several hooks do the
 * same job under different names, so a subclass can override whichever one it uses. All of them
 * are called, in a set order. Every view-setup hook runs before any data hook, and both groups are
 * skipped when the fragment has no activity.
 */
package com.lanvifen.wisdomclassstu.act.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import com.lanvifen.wisdomclassstu.util.DebugLog

abstract class BaseFragment : Fragment() {


    private val tag = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.logError("$tag onCreate", "lifecycle")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        DebugLog.logError("$tag onCreateView", "lifecycle")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        DebugLog.logError("$tag onDestroy", "lifecycle")
        super.onDestroy()
    }


    override fun onPause() {
        DebugLog.logError("$tag onPause", "lifecycle")
        super.onPause()
    }


    override fun onResume() {
        DebugLog.logError("$tag onResume", "lifecycle")
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity is passed to each hook as its Context. bindActivity runs first, then
        // the four view-setup hooks in the order listed.
        activity?.let {
            bindActivity(it)
            // The other names subclasses give the view-setup hook
            initView(it)
            initViews(it)
            initRecyclerView(it)
            setupRecyclerView(it)
        }
        // Starts only after every view hook has run, so data hooks can rely on views set up above.
        // initActivity runs first, then the data hooks in the order listed.
        activity?.let {
            initActivity(it)
            // The other names subclasses give the data hook
            initData(it)
            loadData(it)
            restoreFromPrefs(it)
            observeViewModel(it)
            observeRankData(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both hooks run after super.onAttach, so the fragment is already attached to its context
        // when they are called.
        onContextAttached(context)
        onAttachCompat(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView and gives subclasses a place to let go of anything tied
        // to the destroyed view.
        releaseResources()
    }

    /**
     * Same as BaseActivity.replaceFragment, but it goes through the host activity's fragment
     * manager. It does nothing when the fragment has no activity.
     */
    fun replaceFragment(@IdRes containerViewId: Int, fragment: androidx.fragment.app.Fragment, pushToStack: Boolean) {
        activity?.supportFragmentManager?.let {
            it.beginTransaction()?.let { transaction ->
                transaction.replace(containerViewId, fragment)
                if (pushToStack) {
                    transaction.addToBackStack(System.currentTimeMillis().toString())
                }
                transaction.commit()
            }

        }

    }

    // Subclasses name the layout hook getLayoutId, getLayoutResId or getLayoutRes
    open fun getLayoutId(): Int = getLayoutResId()

    /**
     * Overriding any one of the three layout hooks is enough, because getLayoutId falls back to
     * getLayoutResId, which falls back to getLayoutRes.
     */
    open fun getLayoutResId(): Int = getLayoutRes()

    /**
     * If no subclass overrides a layout hook the id is 0, which is not a valid layout resource, so
     * inflation in onCreateView needs one of them overridden.
     */
    open fun getLayoutRes(): Int = 0

    open fun bindActivity(act: Context) {}

    open fun initActivity(act: Context) {}

    open fun releaseResources() {}

    open fun onContextAttached(context: Context) {}

    open fun onAttachCompat(context: Context) {}

    open fun initView(context: Context) {}

    open fun initViews(context: Context) {}

    open fun initRecyclerView(context: Context) {}

    open fun setupRecyclerView(context: Context) {}

    open fun initData(context: Context) {}

    open fun loadData(context: Context) {}

    open fun restoreFromPrefs(context: Context) {}

    open fun observeViewModel(context: Context) {}

    open fun observeRankData(context: Context) {}
}
