/*
 * Counts down three seconds, posting the remaining whole seconds to one shared LiveData.
 */
package com.lanvifen.wisdomclassstu.viewmodels

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CountdownViewModel : ViewModel() {
    private var isFinished = true
    private lateinit var mTimer: CountDownTimer
    private val countdownLiveData = MutableLiveData<Int>()

    fun cancelTimer() {
        // isFinished starts true, so this guard also keeps the lateinit mTimer from being touched
        // before its first start.
        if (!isFinished)
            mTimer.cancel()
    }

    fun setIsFinished(isFinished: Boolean) {
        this.isFinished = isFinished
    }

    fun startCountdown(): LiveData<Int> {
        cancelTimer()
        isFinished = false
        // Early ticks see about 3100, 2100 and 1100 ms left and post 3, 2 and 1; onFinish posts 0.
        mTimer = object : CountDownTimer(3100, 1000) {
            override fun onFinish() {
                countdownLiveData.value = 0
                setIsFinished(true)
            }

            override fun onTick(millisUntilFinished: Long) {
                countdownLiveData.value = (millisUntilFinished / 1000).toInt()
            }

        }
        mTimer.start()
        return countdownLiveData
    }
}
