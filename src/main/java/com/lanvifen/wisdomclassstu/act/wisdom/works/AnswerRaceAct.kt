/*
 * Runs a student's answer-race screen in one of two modes, chosen by the intent's "isFinished"
 * extra. In the first mode it shows a result grid straight from JSON passed in the intent. In the
 * second it plays a countdown intro, lets CountdownObserver animate each count, and reveals a tap
 * button when the count reaches zero. A tap posts an answer to the server, and a later status 103
 * in getStatus fetches the race result. Both result sources are padded to the quota by
 * fillEmptySlots and sent through checkResult, which decides whether the current user won and
 * hands off to showResultView.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.adapter.RaceResultAdapter
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.homework.parse.SoundPoolUtil
import com.lanvifen.wisdomclassstu.models.beans.InterActionResultBean
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.spReadString
import com.lanvifen.wisdomclassstu.viewmodels.CountdownViewModel as AnswerRaceModel

import common.utils.json.parser.JsonParser

import org.json.JSONObject

/**
 * 抢答互动页面：倒计时结束后可点击抢答，收到结果后展示抢答名单
 */
class AnswerRaceAct : BaseOnClassAct() {

    /**
     * Read from the intent in handleIntent; true means results are already available and the
     * countdown is skipped entirely.
     */
    private var isFinished = false
    /**
     * Becomes true only inside the success callback of the answer post; after that, taps still
     * animate and play a sound but send nothing.
     */
    private var isSubmitted = false
    private var isFirstTap = true
    private lateinit var viewModel: AnswerRaceModel
    private lateinit var soundPool: SoundPoolUtil

    /**
     * viewModel and soundPool must be assigned before handleIntent runs, because the result path
     * plays sounds and the countdown path observes the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_race)
        viewModel = ViewModelProviders.of(this).get(AnswerRaceModel::class.java)
        soundPool = SoundPoolUtil()
        initListeners()
        handleIntent()
    }

    private fun handleIntent() {
        isFinished = intent.getBooleanExtra("isFinished", false)
        if (isFinished) {
            with(intent) {
                val resultJson = getStringExtra("cntdata")
                val beatNum = getIntExtra("beatNum", 0)
                val quota = getIntExtra("quota", 0)
                // The list is padded to the quota before display; e.g. two entries with quota 5
                // become five entries, three of them placeholders.
                val data = fillEmptySlots(JsonParser.parseList(resultJson, InterActionResultBean::class.java) as ArrayList<InterActionResultBean>, quota)
                checkResult(data, beatNum)
            }
        } else {
            val quota = intent.getIntExtra("quota", 0)
            findViewById<TextView>(WisdomClassViewIds.answer_race_tv_quota).text = "只有${quota}个名额哦"
            startCountdownAnimation()
        }
    }

    private fun checkResult(rd: ArrayList<InterActionResultBean>, beatNum: Int) {
        // The user counts as a winner when any entry's uid equals the uid held by the app
        // instance.
        val isWinner = rd.any { it.uid == EkwWisdomStuApp.getInstance().uid }
        if (isWinner) soundPool.load(this@AnswerRaceAct, R.raw.answer_race_success)
        // If the tap button is still showing, it is shrunk and faded to zero first, and the result
        // view appears only when that animation ends; otherwise the result appears at once.
        if (findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).animate()
                    .scaleX(0F)
                    .scaleY(0F)
                    .alpha(0F)
                    .setListener(
                            object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).visibility = View.GONE
                                    showResultView(isWinner, rd, beatNum)
                                }
                            }
                    ).start()
        } else {
            showResultView(isWinner, rd, beatNum)
        }
    }

    /**
     * 倒计时结束后显示抢答按钮
     */
    fun showStartButton() {
        // Public because CountdownObserver calls it when the count reaches zero.
        findViewById<TextView>(WisdomClassViewIds.answer_race_tv_title).text = "抢答开始"
        findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).visibility = View.VISIBLE
        // Clearing the listener keeps an earlier listener on this view's animator from running
        // again when this grow animation ends.
        findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).animate()
                .scaleX(1F)
                .scaleY(1F)
                .setDuration(150L)
                .setListener(null).start()
    }

    private fun showResultView(
        isWinner: Boolean,
        rd: ArrayList<InterActionResultBean>,
        beatNum: Int
    ) {
        // Stops the view model's timer and removes the countdown views before the result grid is
        // shown.
        hideCountdownViews()
        findViewById<RecyclerView>(WisdomClassViewIds.answer_race_rv_result).visibility = View.VISIBLE
        findViewById<ImageView>(WisdomClassViewIds.answer_race_iv_bg).setImageResource(R.drawable.bg_answer_race_result)
        if (isWinner) {
            findViewById<TextView>(WisdomClassViewIds.answer_race_tv_title).text = "恭喜你抢答成功!"
            findViewById<TextView>(WisdomClassViewIds.answer_race_tv_beatNum).text = "(成功击败${beatNum}名同学)"
        } else {
            findViewById<TextView>(WisdomClassViewIds.answer_race_tv_title).text = "手慢了，没抢到哦~"
            findViewById<TextView>(WisdomClassViewIds.answer_race_tv_beatNum).text = ""
        }
        findViewById<ImageView>(WisdomClassViewIds.answer_race_iv_close).visibility = View.VISIBLE
        // The span count is the entry count capped at 4: 3 entries give 3 columns, and 6 entries
        // give 4 columns over two rows. fillEmptySlots guarantees at least one entry, and
        // GridLayoutManager rejects a span count below 1.
        findViewById<RecyclerView>(WisdomClassViewIds.answer_race_rv_result).layoutManager = GridLayoutManager(this, if (rd.size <= 4) rd.size else 4, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(WisdomClassViewIds.answer_race_rv_result).adapter = RaceResultAdapter(this, rd)
    }

    private fun requestAnswerRace(classId: String, tid: String) {
        // Posts the class and teacher ids to the race-result URL. The reply is read as an object
        // with beatNum, quota and a "result" array, and missing numbers fall back to 0.
        HttpRequestApi.factory.create(this@AnswerRaceAct).post(ApiUrls.raceResultUrl(), hashMapOf("classid" to classId, "tid" to tid), {
            with(JSONObject(it)) {
                val beatNum = optInt("beatNum", 0)
                val quota = optInt("quota", 0)
                checkResult(fillEmptySlots(JsonParser.parseList(optJSONArray("result").toString(), InterActionResultBean::class.java) as ArrayList<InterActionResultBean>, quota), beatNum)
            }
        })
    }

    /**
     * 停止倒计时并隐藏倒计时相关的view
     */
    private fun hideCountdownViews() {
        viewModel.cancelTimer()
        findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time).animate().cancel()
        findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).visibility = View.GONE
        findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time).visibility = View.GONE
        findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_hint).visibility = View.GONE
    }

    private fun observeCountdown() {
        // The observation is tied to this activity's lifecycle, and each emitted count goes to a
        // CountdownObserver holding this activity.
        viewModel.startCountdown().observe(this, CountdownObserver(this@AnswerRaceAct))
    }

    /**
     * 倒计时数字出现动画，动画开始时开始观察倒计时
     */
    private fun startCountdownAnimation() {
        // Both axes pop from almost nothing to 1.1 and settle at 1 over 300 ms.
        val scaleAnimatorX = ObjectAnimator().apply {
            target = findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time)
            propertyName = "scaleX"
            setFloatValues(0.01F, 1.1F, 1F)
            duration = 300
        }
        val scaleAnimatorY = ObjectAnimator().apply {
            target = findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_time)
            propertyName = "scaleY"
            setFloatValues(0.01F, 1.1F, 1F)
            duration = 300
        }
        AnimatorSet().apply {
            playTogether(scaleAnimatorX, scaleAnimatorY)
            interpolator = AccelerateInterpolator()
            startDelay = 200L
            // Countdown observation begins only when this set actually starts, after its 200 ms
            // delay, so the first count change follows the number's pop-in.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    observeCountdown()
                }
            })
            start()
        }
        // The hint fades in alongside the number, using the same 200 ms delay and 300 ms duration.
        findViewById<TextView>(WisdomClassViewIds.answer_race_tv_countdown_hint).animate().alpha(1F).setDuration(300).setStartDelay(200).start()
    }

    /**
     * 界面中的点击操作：关闭和点击抢答按钮
     */
    private fun initListeners() {
        findViewById<ImageView>(WisdomClassViewIds.answer_race_iv_close).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
        //点击抢答
        findViewById<LinearLayout>(WisdomClassViewIds.answer_race_btn_go).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The wave image grows up to 800 times its size around its centre while fading
                    // out over 500 ms.
                    val scale = ScaleAnimation(1f, 800f, 1f, 800f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
                    val alpha = AlphaAnimation(1f, 0f)
                    AnimationSet(true).apply {
                        duration = 500
                        addAnimation(scale)
                        addAnimation(alpha)
                        interpolator = DecelerateInterpolator()
                    }.let {
                        this@AnswerRaceAct.findViewById<ImageView>(WisdomClassViewIds.answer_race_iv_wave).startAnimation(it)
                    }
                    soundPool.load(this@AnswerRaceAct, R.raw.answer_race_click)
                    // The check comes after the animation and sound, so repeated taps still give
                    // feedback once an answer has been accepted.
                    if (isSubmitted) return
                    val classId = intent.getStringExtra("classId")
                    // The teacher id comes from the same shared-preferences key that getStatus
                    // uses for the result request.
                    val teaId = spReadString(this@AnswerRaceAct, "sp_last_course_teaid")
                    // isSubmitted is set only when this success callback runs, so taps before the
                    // reply arrives are not blocked by it.
                    HttpRequestApi.factory.create(this@AnswerRaceAct).post(ApiUrls.raceAnswerUrl(), hashMapOf("classid" to classId, "tid" to teaId), {
                        isSubmitted = true
                    })
                    EventTrackerFactory.create().trackEvent(this@AnswerRaceAct, "【抢答】-点击-抢答互动", {
                        put("课程类型", LanManager.TeachTypeProvider.courseType())
                    })
                    if(isFirstTap){
                        isFirstTap = false
                    }
                }
            })
        }
    }

    /**
     * 抢答人数不足名额时用空位填充
     */
    private fun fillEmptySlots(
        rd: java.util.ArrayList<com.lanvifen.wisdomclassstu.models.beans.InterActionResultBean>,
        quota: Int
    ): ArrayList<InterActionResultBean> {
        var _quota = quota
        // With a zero quota and no entries, one placeholder is still added so the grid has a cell
        // to show.
        if (_quota == 0 && rd.size == 0) _quota = 1
        // Pads the given list in place and returns that same list. For example, quota 4 with one
        // entry appends three placeholder entries, while a list already at or above the quota is
        // returned unchanged.
        while (rd.size < _quota) {
            rd.add(InterActionResultBean("空缺", R.drawable.ic_answer_race_null.toString(), ""))
        }
        return rd
    }

    /**
     * Status 103 triggers the result request and returns true. Any other status closes this screen
     * and returns whatever the base class decides.
     */
    override fun getStatus(status: Int, extraInfo: String, classId: String): Boolean {
        return when (status) {
            103 -> {
                requestAnswerRace(classId, spReadString(this@AnswerRaceAct, "sp_last_course_teaid"))
                true
            }
            else -> {
                finish()
                super.getStatus(status, extraInfo, classId)
            }
        }
    }

    override fun pauseHw() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the sound pool created in onCreate, which both the tap sound and the win sound
        // used.
        soundPool.release()
    }

    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
    }

}
