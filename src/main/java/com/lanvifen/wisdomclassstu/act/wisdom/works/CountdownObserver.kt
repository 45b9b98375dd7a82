/*
 * Turns each count from the answer-race countdown into animations on AnswerRaceAct's views,
 * looking the views up by id on every change. A positive count shrinks the number, swaps in the
 * new text and grows it back. A zero fades out the hint and calls the activity's showStartButton.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.util.DebugLog

class CountdownObserver(private val activity: AnswerRaceAct) : Observer<Int> {
    /**
     * 每次倒计时变化时播放数字切换动画，倒计时结束后显示抢答按钮
     */
    override fun onChanged(count: Int?) {
        // Null values are ignored, so they cause no animation at all.
        count?.let {
            if (it == 0) {
                activity.findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_hint).animate()
                        .alpha(0F)
                        .setDuration(300)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                activity.findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_hint).visibility = View.GONE
                            }
                        }).start()
            }
            // The number shrinks to 0.001 scale over 150 ms, and the text changes only in the end
            // callback, while it is nearly invisible. For example, 3 shrinks the old number, sets
            // "3" and grows it back to full size.
            activity.findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time).animate()
                    .scaleX(0.001F)
                    .scaleY(0.001F)
                    .setDuration(150)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            if (it > 0) {
                                activity.findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time).text = it.toString()
                                activity.findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time).animate()
                                        .scaleX(1F)
                                        .scaleY(1F)
                                        .setDuration(150)
                                        .setListener(null).start()
                            } else {
                                DebugLog.logError(it.toString())
                                activity.showStartButton()
                            }
                        }
                    }).start()
        }

    }
}
