/*
 * Shows a single image loaded from the "url" intent extra and lets the user turn it a quarter turn
 * per tap; the base class's pause and pick-up hooks do nothing here.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.os.Bundle
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.util.loadImageUrl
import kotlinx.android.synthetic.main.activity_picture_view.*

class PictureViewAct : BaseOnClassAct() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_view)
        setTitleText("图片")
        val url = intent.getStringExtra("url")
        loadImageUrl(this, url).into(pic_view_pv_main)
        // Rotation accumulates, so four taps bring the image back to its starting orientation.
        pic_view_layout_ucw.setOnClickListener{
            pic_view_pv_main.setRotationBy(-90f)
        }
    }

    override fun pauseHw() {
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {}
}
