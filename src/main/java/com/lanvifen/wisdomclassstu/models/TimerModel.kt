/*
 * A ViewModel holding a private Boolean LiveData and no methods.
 */
package com.lanvifen.wisdomclassstu.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TimerModel : ViewModel() {
    private val stateData = MutableLiveData<Boolean>()
}
