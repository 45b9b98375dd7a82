package com.lanvifen.wisdomclassstu.models

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class TimerModel : ViewModel() {
    private val stateData = MutableLiveData<Boolean>()
}
