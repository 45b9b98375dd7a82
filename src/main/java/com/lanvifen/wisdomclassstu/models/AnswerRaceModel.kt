/*
 * Runs a three-second countdown and publishes the whole seconds left through one LiveData. idle
 * tracks whether a timer is running, so startCountdown can cancel the previous one first.
 */
package com.lanvifen.wisdomclassstu.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.os.CountDownTimer

class AnswerRaceModel : ViewModel() {
    private lateinit var mTimer: CountDownTimer
    private var idle = true
    private val countdown = MutableLiveData<Int>()

    fun setIdle(idle: Boolean) {
        this.idle = idle
    }

    fun startCountdown() : LiveData<Int> {
        cancelCountdown()
        idle = false
        // The extra 100 ms makes integer division tick 3, 2, 1 (at about 3100, 2100 and 1100 ms
        // left) before onFinish posts 0.
        mTimer = object : CountDownTimer(3100L, 1000L) {
            override fun onFinish() {
                countdown.value = 0
                setIdle(true)
            }

            override fun onTick(millisUntilFinished: Long) {
                countdown.value = (millisUntilFinished / 1000).toInt()
            }

        }
        mTimer.start()
        return countdown
    }

    fun cancelCountdown() {
        if (!idle) mTimer.cancel()
    }
}
