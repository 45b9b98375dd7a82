/*
 * Runs the sentence-reading work screen. onCreate obtains ReadArticleViewModel, loads it from the
 * launching intent, binds the layout, then subscribes to the view model's LiveData and pushes each
 * value into ReadArticleAdapter, the progress view or a dialog. Playback starts only after
 * onSetup's mode dialog calls start. Submission goes through a confirm dialog to submitAnswers, or
 * from pickUpWork to retrySubmit. The resultBundle observer decides which page opens once a result
 * arrives.
 */
package com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvifen.wisdomclassstu.R
import com.lanvifen.wisdomclassstu.WisdomClassViewIds
import com.lanvifen.wisdomclassstu.act.wisdom.works.BaseWorkAct
import com.lanvifen.wisdomclassstu.binding.ReadArticleBaseBinding
import com.lanvifen.wisdomclassstu.models.beans.Worktype
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory
import com.lanvifen.wisdomclassstu.plugins.course.LanManager
import com.lanvifen.wisdomclassstu.util.parseIntOrDefault
import com.lanvifen.wisdomclassstu.util.showToast
import com.lanvifen.wisdomclassstu.widgets.ChooseModeDialog
import com.lanvifen.wisdomclassstu.widgets.CommonAlertDialog
import com.lanvifen.wisdomclassstu.widgets.PauseDialog

class ReadArticleAct : BaseWorkAct() {
    private val adapter = ReadArticleAdapter()

    private var pauseDialog: PauseDialog? = null

    private lateinit var viewModel: ReadArticleViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must be created and loaded before the binding below receives it, and
        // reading the lateinit field before this assignment throws.
        viewModel = ViewModelProviders.of(this).get(ReadArticleViewModel::class.java)
        viewModel.loadFromIntent(intent)

        val binding = DataBindingUtil.setContentView<ReadArticleBaseBinding>(this, R.layout.activity_read_artical)

        binding.readArticleViewModel = viewModel
        //提交答案判断框
        binding.titleBar.btnSubmit.setOnClickListener {
            showSubmitHint()
        }

        // A tap on the selected row's record control toggles recording, and the row position the
        // adapter passes is ignored.
        adapter.setItemClickListener { viewModel.toggleRecording() }
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        viewModel.sentenceList.observe(this, Observer {
            it?.apply {
                adapter.setData(it)
                // The total is the sentence count, so each currentPosition value maps to one
                // progress step.
                binding.progressView.setTotalNum(it.size)
            }
        })
        viewModel.currentPosition.observe(this, Observer {
            it?.apply {
                adapter.setSelectedItem(it)
                // Scrolls the list found by that id so the newly selected sentence stays on
                // screen.
                findViewById<RecyclerView>(WisdomClassViewIds.rawork_rv_work).scrollToPosition(it)
                binding.progressView.setProgress(it)
            }
        })
        viewModel.playProgress.observe(this, Observer {
            it?.apply {
                adapter.updateOriginPlayback(it)
            }
        })
        viewModel.recordVolume.observe(this, Observer {
            it?.apply {
                adapter.updateRecordPlayback(it)
            }
        })
        viewModel.countdown.observe(this, Observer {
            it?.apply {
                updateProgressDialog(it)
            }
        })
        viewModel.recordResult.observe(this, Observer {
            it?.apply {
                // The result is attached to whichever row the adapter has selected at this moment.
                adapter.setRecordResult(this)
            }
        })

        viewModel.paused.observe(this, Observer {
            // Only a true value opens the dialog, and false or null leaves any open dialog to its
            // own callback.
            if (it == true) {
                showPauseDialog()
            }
        })

        viewModel.submitting.observe(this, Observer {
            // The loading overlay follows submitting, and null counts as false.
            toggleLoading(it == true)
        })

        viewModel.resultBundle.observe(this, Observer {
            it?.apply {
                if (pickedUp) {
                    // When pickedUp is true, the share-rank page opens with rid and type from the
                    // bundle.
                    openShareRank(getString("rid"), getInt("type"), false)
                } else {
                    val rank = getString("rank")
                    // With 11 passed as the fallback, a rank that cannot be parsed shows no toast,
                    // and a rank such as "3" parses below 11 and shows it.
                    if (rank.parseIntOrDefault(11) < 11) {
                        showToast("你是第${rank}个提交的")
                    }
                    // Otherwise the parse page opens with rid, type and name read from the same
                    // bundle.
                    openAsParsePage(getString("rid"), getInt("type"), getString("name"))
                }
            }
        })

        //埋点
        EventTrackerFactory.create().trackEvent(this, "【接收习题】-页面-习题资源") {
            put("课堂类型", LanManager.instance.statusLabel)
            put("习题类型", "平台习题")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the pause dialog from outliving the activity window.
        pauseDialog?.dismiss()
    }

    override fun pauseHw() {
        // Only forwards to the view model, and the dialog appears later only if paused becomes
        // true.
        viewModel.onPause()
    }

    /**
     * Resubmits through retrySubmit with the work type's hwType, the work id and the
     * teacher-picked flag.
     */
    override fun pickUpWork(workType: Worktype, hwId: String, isTeaPicked: Boolean) {
        //提交答案
        viewModel.retrySubmit(workType.hwType, hwId, isTeaPicked)
    }

    override fun onPermissionGranted() {
    }

    override fun onSetup() {
        //选择模式
        val dialog =
            ChooseModeDialog(this) { msg ->
                if (msg == "HW_MODE_FOLLOW") {
                    viewModel.start(ReadArticleViewModel.PlayMode.FOLLOW)
                    adapter.setFollowMode(true)
                } else {
                    viewModel.start(ReadArticleViewModel.PlayMode.SPEED)
                    adapter.setFollowMode(false)
                }
            }
        dialog.show()
    }

    private fun showPauseDialog() {
        // The dialog is created once and reused, and its callback closes it and resumes the view
        // model.
        if (pauseDialog == null) {
            pauseDialog = PauseDialog(this) {
                pauseDialog?.dismiss()
                viewModel.onResume()
            }
        }
        pauseDialog?.show()
    }

    /**
     * @description:提交答案确认框
     */
    private fun showSubmitHint() {
        val dialog = CommonAlertDialog(this)
        // Confirming submits through the view model and then closes this dialog.
        dialog.setConfirmListener { dia, _ ->
            viewModel.submitAnswers()
            dialog.dismiss()
        }
        dialog.setMessage(getString(R.string.wisdom_class_sub_hint))
        dialog.show()
    }
}
