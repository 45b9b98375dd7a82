/*
 * Hosts the feedback fragment supplied by FeedbackAPI in this activity's container and hides the
 * soft keyboard when the root layout is tapped. onCreate begins a fragment transaction and hands
 * it to FeedbackAPI wrapped in ReplaceFragmentTask, so the fragment is placed only when that
 * task's call() runs.
 */
package com.lanvifen.wisdomclassstu.act.usercenter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.base.BaseActivity
import com.lanvifen.wisdomclassstu.util.hideKeyboard
import com.gyf.barlibrary.ImmersionBar
import java.util.concurrent.Callable

class FeedBackAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        ImmersionBar.with(this).transparentStatusBar().init()
        val transaction = supportFragmentManager.beginTransaction()
        val fragment: Fragment = FeedbackAPI.getFeedbackFragment()
        FeedbackAPI.setFeedbackFragment(
            ReplaceFragmentTask(
                transaction,
                fragment
            ), null
        )
        findViewById<View>(R.id.feedback_layout_root).setOnClickListener(FeedBackClickHandler)
    }

    // Puts the feedback fragment into the container and commits the transaction
    private class ReplaceFragmentTask(private val transaction: FragmentTransaction, private val fragment: Fragment) :
        Callable<Void?> {
        override fun call(): Void? {
            transaction.replace(R.id.feedback_layout_container, fragment)
            // A FragmentTransaction can be committed only once, so call() must not run more than
            // once for a given task.
            transaction.commit()
            return null
        }

    }

    /**
     * One shared listener; v is the tapped root view, which is passed to hideKeyboard.
     */
    private object FeedBackClickHandler : View.OnClickListener {
        override fun onClick(v: View) {
            hideKeyboard(v)
        }

    }
}
