/*
 * Plays a short random-pick animation, then shows who was picked. Eleven avatar views get distinct
 * random pictures and blur in three waves. They and the hint layout fade out at 3400 ms. When the
 * hint's fade ends, the parsed result list is padded to the quota and shown in a grid. The title
 * depends on whether the current user's uid appears in that list. Any status update from the base
 * class closes the screen.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.R.drawable
import com.lanvifen.wisdomclassstu.act.adapter.RandomPickAdapter
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.models.beans.InterActionResultBean
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.widgets.BlurAnimImageView
import common.utils.json.parser.JsonParser
import kotlinx.android.synthetic.main.activity_random_pick.*
import kotlin.math.floor

class RandomPickAct : BaseOnClassAct() {
    /**
     * Holds avatar views 1 to 11 in order, so position i - 1 is avatar i; onDestroy cancels their
     * blur and clears this list.
     */
    private lateinit var mImageList: ArrayList<BlurAnimImageView>
    /**
     * Indexes are 1-based: index 1 blurs mImageList[0], and anything above 11 would throw.
     */
    private fun startAvatarBlur(indexList: Array<Int>, delay: Long) {
        indexList.forEach {
            mImageList[it - 1].startBlurAnimation(delay)
        }
    }

    /**
     * Finishes on every status update before delegating, so the pick screen never outlives a class
     * state change.
     */
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        finish()
        return super.getStatus(status, extraInfo, classId)
    }

    /**
     * Only alpha changes, so the faded view still occupies its layout space.
     */
    private fun fadeOutView(view: View, delay: Long) {
        view.animate().alpha(0f).setDuration(300).setStartDelay(delay).start()
    }

    private fun initImageList() {
        mImageList = arrayListOf(
                random_pick_iv_avator1, random_pick_iv_avator2, random_pick_iv_avator3, random_pick_iv_avator4, random_pick_iv_avator5, random_pick_iv_avator6, random_pick_iv_avator7, random_pick_iv_avator8, random_pick_iv_avator9, random_pick_iv_avator10, random_pick_iv_avator11
        )
        // Must run after the list is filled, because it assigns one picture per view.
        setRandomAvatars(mImageList)
    }

    // Fills the list with placeholder entries until it reaches the quota (at least one entry)
    private fun fillEmptySlots(list: MutableList<InterActionResultBean>, quota: Int): MutableList<InterActionResultBean> {
        // Example: quota 3 with one entry adds two placeholders; quota 0 with no entries adds one;
        // a list already longer than the quota is left as is.
        val targetSize = if (quota == 0 && list.size == 0) {
            1
        } else {
            quota
        }
        while (list.size < targetSize) {
            // The placeholder carries the drawable's resource id as text rather than an image
            // address.
            list.add(InterActionResultBean("空缺", drawable.ic_answer_race_null.toString(), ""))
        }
        return list
    }

    private fun recycleImages() {
        mImageList.forEach {
            it.cancelBlurAnimation()
        }
        mImageList.clear()
    }

    /**
     * Draws without replacement, so the eleven views get eleven different pictures out of the
     * twenty.
     */
    private fun setRandomAvatars(avatarViews: ArrayList<BlurAnimImageView>) {
        val picList = arrayListOf(
                drawable.ic_random_pick_avator1,
                drawable.ic_random_pick_avator2,
                drawable.ic_random_pick_avator3,
                drawable.ic_random_pick_avator4,
                drawable.ic_random_pick_avator5,
                drawable.ic_random_pick_avator6,
                drawable.ic_random_pick_avator7,
                drawable.ic_random_pick_avator8,
                drawable.ic_random_pick_avator9,
                drawable.ic_random_pick_avator10,
                drawable.ic_random_pick_avator11,
                drawable.ic_random_pick_avator12,
                drawable.ic_random_pick_avator13,
                drawable.ic_random_pick_avator14,
                drawable.ic_random_pick_avator15,
                drawable.ic_random_pick_avator16,
                drawable.ic_random_pick_avator17,
                drawable.ic_random_pick_avator18,
                drawable.ic_random_pick_avator19,
                drawable.ic_random_pick_avator20
        )
        avatarViews.forEach {
            // Gives an index from 0 to size - 1: 0–19 on the first draw, 0–18 on the second as the
            // list shrinks.
            val random = floor(Math.random() * picList.size).toInt()
            it.setImageResource(picList[random])
            picList.removeAt(random)
        }
    }

    private fun showResult(resultList: MutableList<InterActionResultBean>) {
        // Covers what fillEmptySlots can still leave empty, such as a negative quota with no
        // entries. Otherwise the span count below would be 0, which GridLayoutManager rejects.
        if (resultList.isEmpty()) {
            resultList.add(InterActionResultBean("空缺", "", ""))
        }
        random_pick_iv_bg.setImageResource(drawable.bg_random_pick_result)
        // Only the first entry with the current user's uid matters; it just selects the title.
        val me = resultList.firstOrNull {
            it.uid == EkwWisdomStuApp.instance.uid
        }
        if (me != null) {
            random_pick_tv_title.text = "恭喜你被抽中!"
        } else {
            random_pick_tv_title.text = "很遗憾你没被抽中~"
        }
        random_pick_tv_title.visibility = View.VISIBLE
        random_pick_rv_result.visibility = View.VISIBLE
        random_pick_iv_close.visibility = View.VISIBLE
        // Columns are min(size, 4): 3 entries give 3 columns in one row, 6 entries give 4 columns
        // over two rows.
        random_pick_rv_result.layoutManager = GridLayoutManager(this, if (resultList.size <= 4) resultList.size else 4, GridLayoutManager.VERTICAL, false)
        random_pick_rv_result.adapter = RandomPickAdapter(this, resultList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_random_pick)
        initImageList()
        // The three waves at 100, 1000 and 2000 ms together cover each of the eleven avatars once.
        val start0Anim = arrayOf(1, 3, 4)
        startAvatarBlur(start0Anim, 100L)
        val start1Anim = arrayOf(2, 6, 7, 9)
        startAvatarBlur(start1Anim, 1000L)
        val start2Anim = arrayOf(5, 8, 10, 11)
        startAvatarBlur(start2Anim, 2000L)
        mImageList.forEach {
            fadeOutView(it, 3400L)
        }
        val json = intent.getStringExtra("cntdata")
        val quota = intent.getIntExtra("quota", 0)
        // The cast gives a mutable list, which fillEmptySlots pads in place before display.
        val resultList = JsonParser.fromJsonList(json, InterActionResultBean::class.java) as ArrayList<InterActionResultBean>
        random_pick_tv_hint.text = "将随机抽选" + quota + "名同学"
        // The listener goes on the hint's view animator before fadeOutView starts the fade, so
        // showResult runs when that 3400 ms delay and 300 ms fade end.
        random_pick_layout_hint.animate().setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                showResult(fillEmptySlots(resultList, quota))
            }
        })
        fadeOutView(random_pick_layout_hint, 3400L)
        random_pick_iv_close.setOnClickListener {
            finish()
        }
    }

    /**
     * Stops the blur animations and the pending hint fade while the activity is being torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        recycleImages()
        random_pick_layout_hint.animate().cancel()
    }

    /**
     * Pausing and picking up work do nothing on this screen.
     */
    override fun pauseHw() {}
    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {}
}
