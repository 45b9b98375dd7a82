/*
 * Shows a fixed screen for work this client cannot open, and closes it on any status update from
 * the base class.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.os.Bundle
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.models.beans.Worktype

class UnsupportWorkAct : BaseOnClassAct() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsupport_work)
    }

    override fun pauseHw() {
    }

    /**
     * Finishes and returns false without calling the base implementation.
     */
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        finish()
        return false
    }

    /**
     * Picking up work is ignored here.
     */
    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }
}
