/*
 * Loads a student's graded homework result, shows the score and lists each answered item with
 * audio playback. initData creates the Handler and MediaPlayUtils, reads the homework type and
 * requests the result. The response is parsed into resultList and bound to one of two adapters
 * chosen by hwType. Every playback path shares the flags isPlaying and isSegmentPlaying, which
 * keep a second playback from starting while one runs. onPause cancels pending posts, stops the
 * player and clears both flags.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.workresult

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.act.adapter.ReadResultAdapter
import com.lanvifen.wisdomclassstu.act.base.BaseFragment
import com.lanvifen.wisdomclassstu.constants.ApiUrls
import com.lanvifen.wisdomclassstu.adapter.AnswerAdapter
import com.lanvifen.wisdomclassstu.homework.parse.MediaPlayUtils
import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar
import com.lanvifen.wisdomclassstu.migrate.entity.WiseAsResultBean
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomHomeWorkBean
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi
import com.lanvifen.wisdomclassstu.util.debugLog
import com.lanvifen.wisdomclassstu.util.showToast
import common.utils.json.parser.JsonParser
import kotlinx.android.synthetic.main.act_wisdom_parser_new_layout.*

class WisdomWorkResultFragment : BaseFragment() {

    companion object {
        /**
         * Builds the fragment with one string argument stored under the key "arg".
         */
        fun newInstance(arg: String) = WisdomWorkResultFragment().apply {
            arguments = Bundle().apply { putString("arg", arg) }
        }
    }

    // Only one of these two adapters is created per load: recordAdapter when hwType is 114,
    // passageAdapter otherwise.
    private var recordAdapter: AnswerAdapter? = null
    private var passageAdapter: ReadResultAdapter? = null
    private var hwType: Int = 0
    // Assigned only when the result response arrives, so item clicks and play callbacks must not
    // read it before then.
    private lateinit var resultList: List<WiseAsResultBean>
    private lateinit var mHandler: Handler

    // 播放状态
    private var isSegmentPlaying: Boolean = false
    // isPlaying covers whole recordings (playUrl, playFile and the delay before playFile), and
    // isSegmentPlaying covers clips of the original audio; either being true blocks new playback
    // and item selection.
    private var isPlaying: Boolean = false

    // 当前播放的条目位置
    private var currentPosition: Int = -1

    private lateinit var mPlayUtils: MediaPlayUtils
    // Wait applied by scheduleAudio and toggleSegment before playback begins.
    private val delayMillis = 500L

    // Plays part of the original audio; start and keepTime are parsed with toInt, so a non-numeric
    // value throws here, and the catch in toggleSegment then clears isSegmentPlaying.
    private fun playClip(url: String, keepTime: String, start: String, player: PlayerCircleProgressBar) {
        mPlayUtils.play(url, start.toInt(), keepTime.toInt(), object : MediaPlayUtils.PlayCallback {
            override fun onStart(duration: Int) {
                player.setPlayProgress(duration)
                player.showIdleIcon()
            }

            override fun onStop() {
                // View updates are posted to the UI thread, while the flag below is cleared at
                // once, so another clip can be requested before the icon resets.
                activity?.runOnUiThread {
                    player.showIdleIcon()
                    player.reset()
                }
                isSegmentPlaying = false
            }

            override fun onFallback() {
                player.showLoading()
            }
        })
    }

    // Only a URL starting with "http" is played; null, an empty string or a local path shows the
    // not-answered toast instead.
    private fun playUrl(url: String?) {
        if (url?.startsWith("http") == true) {
            isPlaying = true
            recordAdapter?.setPlaying(true)
            mPlayUtils.playRecord(url, "0", object : MediaPlayUtils.PlayCallback {
                override fun onStart(duration: Int) {}
                override fun onStop() {
                    recordAdapter?.setPlaying(false)
                    isPlaying = false
                }

                override fun onFallback() {}
            })
        } else {
            context?.showToast("此题未作答")
        }
    }

    // Plays the student's own recording for one item, animating the given progress view until it
    // stops.
    private fun playFile(path: String, duration: String?, player: PlayerCircleProgressBar) {
        isPlaying = true
        mPlayUtils.playRecord(path, duration, object : MediaPlayUtils.PlayCallback {
            override fun onStart(duration: Int) {
                player.startAudioAnimation()
            }

            override fun onStop() {
                activity?.runOnUiThread {
                    player.showRecordIcon()
                    player.reset()
                }
                isPlaying = false
            }

            override fun onFallback() {
                player.showLoading()
            }
        })
    }

    // isPlaying is set before the delay, so repeated taps within 500 ms are ignored; the list and
    // the audio path are checked only when the delayed task runs.
    private fun scheduleAudio(seq: Int, list: List<WiseAsResultBean>, player: PlayerCircleProgressBar) {
        if (isSegmentPlaying || isPlaying) return
        isPlaying = true
        mHandler.postDelayed({
            if (list.isEmpty()) {
                isPlaying = false
                activity?.showToast("此题未作答")
                return@postDelayed
            }
            val path = list[seq].audio
            // An item with a null or empty audio path releases the flag and shows the not-answered
            // toast rather than calling playFile.
            if (path.isNullOrEmpty()) {
                isPlaying = false
                activity?.showToast("此题未作答")
            } else {
                playFile(path, list[seq].record_duration, player)
            }
        }, delayMillis)
    }

    // Acts as a toggle: a tap while a clip plays stops it and resets the view, and a tap while
    // idle plays the clip after the delay.
    private fun toggleSegment(seq: Int, list: List<WiseAsResultBean>, player: PlayerCircleProgressBar) {
        var running = false
        try {
            if (isPlaying) return
            if (isSegmentPlaying) {
                player.reset()
                player.showIdleIcon()
                mPlayUtils.stop()
                isSegmentPlaying = false
                return
            }
            isSegmentPlaying = true
            mHandler.postDelayed({
                running = true
                try {
                    val duration = list[seq].duration
                    val start = list[seq].start
                    // A clip needs both a start and a duration; if either is missing the flag is
                    // released and a toast is shown.
                    if (!duration.isNullOrEmpty() && !start.isNullOrEmpty()) {
                        playClip(list[seq].original_audio, duration, start, player)
                    } else {
                        isSegmentPlaying = false
                        activity?.showToast("未找到用户录音")
                    }
                } catch (e: Exception) {
                    isSegmentPlaying = false
                }
                running = false
            }, delayMillis)
        } catch (e: Exception) {
            recordAdapter?.apply {
                setPlaying(false)
                clearSelection()
            }
            isSegmentPlaying = false
        }
    }

    private fun loadHomework(rid: String) {
        // The callback checks that the fragment is still attached to an activity before it touches
        // views.
        HttpRequestApi.create().post(ApiUrls.homeworkResultUrl(), hashMapOf("id" to rid), { data ->
            if (activity != null) {
                val entry = JsonParser.fromJson(data, WisdomHomeWorkBean::class.java)
                var sentenceJson = data
                // For hwType 106 the whole response string is passed to the parser as the sentence
                // data; for other types only data.sentence is passed.
                if (hwType != 106) {
                    sentenceJson = entry.data.sentence
                }
                debugLog(sentenceJson)
                // A missing answer becomes an empty string and a missing score becomes "0", so the
                // score line always shows a number.
                val ans = entry.ans.ans ?: ""
                val audio = entry.data.audio
                val score = entry.ans.score ?: "0"
                //设置成绩
                tv_score.text = "成绩：$score 分"
                resultList =
                        WisdomResultParser.parseResultByType(ans, sentenceJson, hwType, audio)
                // Type 114 lists recorded answers played by item click; other types use per-row
                // play buttons wired to toggleSegment and scheduleAudio.
                if (hwType == 114) {
                    recordAdapter = AnswerAdapter(context).apply {
                        setResults(resultList)
                        setShowResult(true)
                    }
                    wisdom_hw_passage_lv.adapter = recordAdapter
                } else {
                    passageAdapter =
                            ReadResultAdapter(context, resultList).apply {
                                setClickListener(object : ReadResultAdapter.ReadResultClickListener {
                                    override fun onFirstPlayClick(
                                        seq: Int,
                                        player: PlayerCircleProgressBar
                                    ) {
                                        toggleSegment(seq, resultList, player)
                                    }

                                    override fun onSecondPlayClick(
                                        seq: Int,
                                        player: PlayerCircleProgressBar
                                    ) {
                                        scheduleAudio(seq, resultList, player)
                                    }
                                })
                            }
                    wisdom_hw_passage_lv.adapter = passageAdapter
                }
            }
        })
    }


    override fun initViews(context: Context) {
        title_bg.visibility = View.GONE
        ll_botttom_tips.visibility = View.GONE
        // Rows respond only when nothing is playing; selecting a row in type 114 also starts its
        // recording.
        wisdom_hw_passage_lv.setOnItemClickListener { parent, view, position, id ->
            if ((!isPlaying && !isSegmentPlaying)) {
                if (hwType == 114) {
                    recordAdapter?.setSelectedPosition(position)
                    playUrl(resultList[position].audio)
                    currentPosition = position
                } else {
                    passageAdapter?.setSelectedPosition(position)
                }
            } else {
                // During playback a tap on a different row only warns, and a tap on the playing
                // row does nothing.
                if (currentPosition != position)
                    context.showToast("播放过程中不能点击其他题")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Removing every pending post keeps a delayed scheduleAudio or toggleSegment task from
        // starting audio after the pause.
        mHandler.removeCallbacksAndMessages(null)
        mPlayUtils.stop()
        isPlaying = false
        isSegmentPlaying = false
        if (hwType == 114) {
            recordAdapter?.setPlaying(false)
            recordAdapter?.clearSelection()
        } else {
            passageAdapter?.releasePlayers()
        }
    }

    override fun initData(context: Context) {
        mHandler = Handler()
        mPlayUtils = MediaPlayUtils(mHandler, context)
        // Reads the type and builds the helpers before loadHomework, whose callback and the play
        // methods depend on them.
        hwType = arguments?.getInt("hwtype", 0) ?: 0
        //数据初始化
        loadHomework(arguments!!.getString("rid"))
        re_as_title.visibility = View.VISIBLE
        title_name.text = arguments?.getString("hwname") ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.act_wisdom_parser_new_layout
}
