/*
 * Runs a dialogue read-along exercise: the user picks a mode, the dialogue lines parsed from the
 * intent JSON are listed, and for the current line the app plays the original audio (follow mode)
 * or runs silent playback. It then plays a ding, records the reading and stores the engine score
 * before moving to the next line. The playback controller `hwControl` reports back through the
 * single `hwCallback`, and each callback method advances a state machine. That state machine is
 * built from `currentIndex`, `status` and the 0/1 flags `playState`, `recordState` and
 * `recordPlayState`, which the click handlers and engine callbacks also read and reset.
 * `setupViews` must parse the items and create the handler before the mode dialog's callback
 * builds the controller and adapter. After the last line the work is submitted, or restarted from
 * the first line while `submitRank` stays above zero.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.MediaPlayUtils;
import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.ProgressPlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.CommonHwEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.SpeechTempEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.ChooseModeDialog;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

import common.utils.json.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * 智慧课堂-对话跟读界面
 */
public class WiseReadDialogueActivity extends WisdomBaseActivity implements View.OnClickListener {

    /**
     * Log tag for most `AppLog` calls in this class; a few playback and recording methods log
     * under their own literal tags instead.
     */
    private String tag = "WiseReadDialogueActivity";

    private TextView titleView;
    private HwProgressView progressView;
    private View interruptView, modeLayout, finishInView, pauseInView;
    private TextView rightTitleView;
    private ListView listView;
    private HwListAdapter adapter;
    /**
     * Dialogue items parsed in `setupViews`; the adapter is given this same list, so score changes
     * made here appear after `notifyDataSetChanged`.
     */
    private ArrayList<CommonHwEntity> entities;
    /**
     * Raw intent payload, parsed twice: once into the work entity and once into the item list for
     * the current homework type.
     */
    private String json;
    /**
     * Starts at 1 and is incremented by every `resetHwState`, so it counts how many times the
     * exercise has been restarted from the first item.
     */
    private int round = 1;
    /**
     * True only between the ding in `startRecording` and the delayed start of the recorder 600 ms
     * later; the adapter ignores every row click while it is set, and `stopAllPlayback` clears it.
     */
    private boolean recordPending = false;
    /**
     * When false, `onRecordSuccess` still stores the result but skips `updateItemAfterRecord`, so
     * no score bar and no auto-advance happen; it is set false when a tap interrupts recording to
     * play audio and is reset to true after each success.
     */
    private boolean shouldUpdateScore = true;
    /**
     * Mode string returned by the choose-mode dialog; compared against `HW_MODE_FOLLOW`,
     * `HW_MODE_FAST_READ` and `HW_MODE_MODIFY_ERROR` to choose the controller, playback and
     * visible buttons.
     */
    protected String currentMode;
    /**
     * Set by `pauseRecordingState` and cleared by `startRecording`; while true, handler message
     * 124 is dropped entirely.
     */
    private boolean isPaused = false;
    // 1 为正常答题，2 为录音出错，3 为全部完成
    private int status = 1;
    /**
     * Filled from the controller's `setEnabledState` callback; while true the record button
     * ignores taps, and `nextItem` and `pauseRecordingState` clear it.
     */
    private boolean isCorrect;
    /**
     * True from the moment a score is handed to the controller (or a default result is saved)
     * until `nextItem`; it blocks record taps so a new recording cannot start during evaluation.
     */
    private boolean isScoring = false;
    /**
     * Set only by `finishHw`; it decides whether a record tap after an engine error returns
     * `status` to 1 or ends at 3.
     */
    private boolean isFinalRound;

    // 跟读播放、录音时长
    private int keepDuration;
    /**
     * Read from the current item just before each recording and passed to the record bar as its
     * countdown length.
     */
    private int recordDuration;
    private TextView finishView;
    /**
     * These three bars are not fixed views: `getView` reassigns them to the widgets of the row at
     * `currentIndex` each time that row is bound, so they are null until the list first renders
     * the current row.
     */
    private PlayerCircleProgressBar followPlayer;
    private PlayerProgressBar recordBar;
    private PlayerProgressBar playRecordBar;

    /**
     * Single callback passed to every controller call. The controller reports pause, timeout, end
     * of the original audio, the submit timing text, the end of the score bar, cancellation and
     * the enable state through it.
     */
    private PlaybackCallback hwCallback = new PlaybackCallback() {
        // Pausing stops every player, recorder and queued advance, so no timer keeps running in
        // the background.
        @Override
        public void onPause() {
            stopAllPlayback();
        }

        @Override
        public void onTimeout() {
            // Resumes only when recording is allowed and the activity is active; if `tryResume`
            // reports false, nothing else happens. In normal answering, an unscored item is
            // replayed and a scored one advances. For example, a timeout after item 3 got a score
            // moves to item 4.
            AppLog.logDebug(tag, "HW_CONTINUE_START-----isAgainClick------>" + canRecord);
            if (canRecord && isActive) {
                //继续播放
                AppLog.logDebug(tag, "HW_CONTINUE_START-----hwControlMode.continueHw()------>" + hwControl.tryResume());
                if (!hwControl.tryResume()) {
                    return;
                }
                canRecord = true;
                AppLog.logDebug(tag, "HW_CONTINUE_START-----current_satus----->" + status);
                if (status == 1) {
                    String score = entities.get(currentIndex).getScore();
                    AppLog.logDebug(tag, "HW_CONTINUE_START---score----->" + score);
                    if (score == null || "".equals(score)) {
                        playCurrentItem(false);
                    } else {
                        nextItem();
                    }
                }
            }
        }

        // Reached when the original audio ends. `playState` is cleared first, because otherwise
        // `onItemRecord` and other checks would still treat the audio as playing. Recording starts
        // automatically only in normal answering.
        @Override
        public void onComplete() {
            playState = 0;
            if (status == 1) {
                startRecording(false);
            }
        }

        // Stores the text as `durationInfo`, which `submitAnswers` sends as the `duration`
        // parameter, then submits right away. This callback is the path from the controller to
        // submission.
        @Override
        public void setCountText(String text) {
            durationInfo = text;
            clickSubmit();
        }

        // Runs after the score bar finishes: `hasFollow` true replays the original audio as a
        // click, otherwise normal answering moves on to the next item.
        @Override
        public void onResult(boolean hasFollow) {
            recordPlayState = 0;
            if (hasFollow) {
                playFollowAudio(true);
            } else {
                if (status == 1) {
                    nextItem();
                }
            }
        }

        // Advances only if the controller is still available, the activity is active and `status`
        // is neither 2 nor 3, so a cancel after an engine error or after completion leaves the
        // item in place.
        @Override
        public void onCancelled() {
            if (hwControl.isAvailable() && isActive && (status != 2 && status != 3)) {
                recordPlayState = 0;
                playState = 0;
                nextItem();
            }
        }

        // The parameter named `status` shadows the field; its value goes into `isCorrect`, and a
        // new recording of the current item starts immediately.
        @Override
        public void setEnabledState(boolean status) {
            playState = 0;
            isCorrect = status;
            startRecording(false);
        }
    };

    /**
     * Null until the mode dialog picks a controller, or until `pickUpWork` creates a silent one.
     * Most methods call it without a null check, so they must only run after one of those.
     */
    private PlaybackController hwControl;
    /**
     * Built with the handler in the mode dialog and handed to the controller as its audio
     * controller; `onItemRecord` stops it directly to cut the original audio short.
     */
    private MediaPlayUtils recordListener;


    /**
     * 停止任何播放和录音
     */
    private void stopAllPlayback() {
        // Returns all three 0/1 flags and the pending and score flags to idle, so the next
        // `playCurrentItem` or tap starts from a known state. Removing `nextItemRunnable` keeps a
        // queued advance from restarting playback after the pause.
        if (recordBar != null) recordBar.finishCountdown();
        recorder.cancel();
        playState = 0;
        recordPlayState = 0;
        recordState = 0;
        shouldUpdateScore = true;
        recordPending = false;

        audioPlayer.stopRecordPlay();
        audioPlayer.stopFollowPlay();
        handler.removeCallbacks(nextItemRunnable);
    }

    /**
     * 延迟播放下一题
     */
    private Runnable nextItemRunnable = new Runnable() {
        // Posted 100 ms after `nextItem` advances; availability is checked again at run time
        // because a pause may have happened during the delay.
        @Override
        public void run() {
            if (!hwControl.isAvailable()) return;
            playCurrentItem(false);
        }
    };

    /**
     * 播放跟读
     */
    private void playCurrentItem(boolean isAutoPlay) {
        AppLog.logDebug(tag, "beforeRecord: currentMode=-------------->" + currentMode);
        // Fast-read mode plays no original audio, so `playState` stays 0 and record taps are not
        // treated as interrupting playback; other modes mark audio as playing.
        if ("HW_MODE_FAST_READ".equals(currentMode)) {
            playState = 0;
        } else {
            playState = 1;
        }
        // With an empty or null list nothing plays. Only follow mode plays the item's audio
        // segment from `start` for `keep` with the circle bar; other modes use the controller's
        // silent play with the same callback.
        if (entities != null && entities.size() > 0) {
            keepDuration = entities.get(currentIndex).getKeep();
            int start = entities.get(currentIndex).getStart();
            if ("HW_MODE_FOLLOW".equals(currentMode)) {
                hwControl.playWithCircleBar(followPlayer, entities.get(currentIndex).getAudio(), start, keepDuration, isAutoPlay, hwCallback);
            } else {
                hwControl.startSilentPlay(false, hwCallback);
            }
        }
    }

    /**
     * 重置作业状态
     */
    private void resetHwState() {
        // Goes back to the first item in normal answering with every flag idle and `needRecord`
        // true. It clears the score and error characters of every item, so the rows show no scores
        // and `onTimeout` treats each item as unanswered.
        currentIndex = 0;
        status = 1;
        playState = 0;
        recordState = 0;
        recordPlayState = 0;
        needRecord = true;
        round++;

        progressView.setProgress(0);
        pauseInView.setVisibility(View.VISIBLE);
        finishInView.setVisibility(View.GONE);
        for (CommonHwEntity entity : entities) {
            entity.setScore(null);
            entity.setErrChars(null);
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshList() {
        // Keeps `totalCount` and the progress view in step with the list, reattaches the adapter
        // and scrolls to the current item; the adapter must already exist, which `showModeDialog`
        // ensures by creating it just before the call.
        if (entities != null && entities.size() > 0) {
            totalCount = entities.size();
            progressView.setProgress(currentIndex);
            progressView.setTotalNum(totalCount);
            adapter.setEntities(entities);
            listView.setAdapter(adapter);
            listView.setSelection(currentIndex);
        }
    }

    /**
     * 创建Handler
     */
    private void initHandler() {
        // The no-argument `Handler` binds to the looper of the thread that creates it. It is
        // created in `setupViews`, so it exists before the mode dialog passes it to
        // `MediaPlayUtils` and the loading dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Dropped when inactive or unavailable; otherwise clears the countdown flag,
                    // finishes the countdown and plays the current item.
                    case 20018:
                        AppLog.logDebug(tag, "handler===========COUNTDOWNTIME=====" + "0>");
                        if (!isActive || !hwControl.isAvailable()) {
                            return;
                        }
                        isCountdownDone = false;
                        finishCountdown();
                        playCurrentItem(false);
                        break;
                    // `arg1` carries the remaining time, which the playback bar of the current row
                    // displays.
                    case 118:
                        AppLog.logDebug(tag, "handler===========" + "PLAY_RECORD_DURATION=====>");
                        int remain = msg.arg1;
                        playRecordBar.setPlayRecordDuration(remain);
                        break;
                    // Ignored while paused or locked. If the controller is available, recording is
                    // stopped with `canRecord` false, and the title shows speech progress only
                    // when nothing is playing. Otherwise the title text is restored. `recordState`
                    // is cleared in both cases.
                    case 124:
                        if (isPaused || isLocked) return;
                        recordState = 0;
                        AppLog.logDebug(tag, "HW_PROGRESS_R_FINISH: ---------------------" + "pause------>" + hwControl.isAvailable());
                        if (hwControl.isAvailable()) {
                            canRecord = false;
                            AppLog.logDebug(tag, "HW_PROGRESS_R_FINISH: ---------------------" + "stop------>");
                            if (playState == 0 && recordPlayState == 0) {
                                showSpeechPro(titleView, true);
                            }
                            recorder.stopRecording(handler);
                        } else {
                            hideSpeechPro(titleView, R.string.dialogue_follow_read_str);
                        }
                        break;
                    default:
                }
            }
        };
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Only the right title text and the interrupt view get listeners here; row buttons get
        // theirs in the adapter, and the mode layout starts hidden.
        titleView = findViewById(R.id.title_tv_title);
        progressView = findViewById(R.id.hw_all_progress);
        findViewById(R.id.hw_dim_iv);
        pauseInView = findViewById(R.id.view_hw_change_pause_in);
        finishInView = findViewById(R.id.view_hw_change_finish_in);
        interruptView = findViewById(R.id.hw_interrupt_iv);

        modeLayout = findViewById(R.id.hw_mode_ll);
        ImageView modeSwitchIv = findViewById(R.id.hw_mode_switch_iv);
        TextView modeSwitchTv = findViewById(R.id.hw_mode_switch_tv);
        finishView = findViewById(R.id.hw_finish_tv);

        rightTitleView = findViewById(R.id.title_tv_rigth);
        ImageView titleLeftIv = findViewById(R.id.title_iv_left);
        listView = findViewById(R.id.hw_listen_lv);

        modeLayout.setVisibility(View.GONE);
        rightTitleView.setOnClickListener(this);
        interruptView.setOnClickListener(this);
    }

    /**
     * 绑定每一项Item视图
     */
    private void bindItemViews(ItemViewHolder holder, View view) {
        // Runs once per newly inflated row; `getView` stores the filled holder in the view's tag
        // and reuses it for recycled rows.
        holder.itemBgLayout = view.findViewById(R.id.item_bg_ll);
        holder.roleView = view.findViewById(R.id.hw_text_role_tv);
        holder.contentView = view.findViewById(R.id.hw_text_content_tv);
        holder.scoreView = view.findViewById(R.id.hw_text_score_tv);
        holder.pprLayout = view.findViewById(R.id.view_hw_text_ppr);
        holder.playOBar = view.findViewById(R.id.hw_play_o);
        holder.recordBar = view.findViewById(R.id.hw_record);
        holder.playRBar = view.findViewById(R.id.hw_play_r);
        holder.vipHintView = view.findViewById(R.id.hw_vip_hint_iv);
    }

    /**
     * 播放跟读音频
     */
    private void playFollowAudio(boolean isClick) {
        // Does nothing when the audio is already playing (`playState` 1), so repeated taps do not
        // restart it; `isClick` is forwarded to the controller. Any exception, including one from
        // reading the current item, is only logged.
        try {
            AppLog.logDebug("hw_grammer", "playO-------iscollection------->" + isClick);
            AppLog.logDebug("hw_grammer", "playO-------isPause------->" + hwControl.isAvailable());
            AppLog.logDebug("hw_grammer", "playO-------isPlaying------->" + playState);
            if (!isActive || !hwControl.isAvailable()) return;
            if (playState != 1) {
                followPlayer.setVisibility(View.VISIBLE);
                playState = 1;
                keepDuration = entities.get(currentIndex).getKeep();
                int start = entities.get(currentIndex).getStart();
                AppLog.logDebug("hw_grammer", "playO-------item_hw_play_o==null ------->" + (followPlayer == null));
                hwControl.playWithCircleBar(followPlayer, entities.get(currentIndex).getAudio(), start, keepDuration, isClick, hwCallback);
            }
        } catch (Exception e) {
            AppLog.logDebug("hw_grammer", "playO-------Exception------->" + e.toString());
        }
    }

    /**
     * 播放录音
     */
    private void playRecordAudio() {
        // Plays the current item's recorded file for its record duration on the bottom bar. The
        // stop-if-already-playing toggle is handled by `onItemPlayR`, not here; exceptions are
        // only logged.
        try {
            if (!isActive || !hwControl.isAvailable()) return;
            playRecordBar.setVisibility(View.VISIBLE);
            CommonHwEntity item = entities.get(currentIndex);
            recordPlayState = 1;
            int duration = item.getRecord_duration();
            AppLog.logDebug("tutor_read_text", "playRecord------(item_hw_play_r==null)-------0----->" + (playRecordBar == null));
            hwControl.playWithBottomBar(playRecordBar, item.getRecordPath(), duration, false, hwCallback);
        } catch (Exception e) {
            AppLog.logDebug("tutor_read_text", "playRecord--------------Exception------------>" + e.toString());
        }
    }


    /**
     * 处理提交排名
     */
    private void handleSubmitRank() {
        // 排行榜逻辑
        if (!isActive || !hwControl.isAvailable()) {
            return;
        }
        // `submitRank` is decremented and clamped at 0. Reaching 0 marks the work done and
        // finishes it; otherwise the count is toasted, and after 2000 ms the exercise restarts
        // from the first item. Example: 3 becomes 2, the toast reads "你是第2个提交的" and replay starts;
        // from 1 it becomes 0 and the work finishes.
        submitRank--;
        if (submitRank <= 0) {
            submitRank = 0;
        }
        if (submitRank == 0) {
            status = 3;
            finishHw();
        } else {
            ContextUtilsKt.showToast(context, "你是第" + submitRank + "个提交的");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canRecord = true;
                    resetAndPlay();
                }
            }, 2 * 1000);
        }
    }

    /**
     * 点击提交
     */
    private void clickSubmit() {
        // Both submit controls are disabled first so a second tap cannot send twice; they are
        // re-enabled here without network and on each failure path in `submitAnswers`.
        finishView.setClickable(false);
        rightTitleView.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            submitAnswers();
        } else {
            finishView.setClickable(true);
            rightTitleView.setClickable(true);
            ContextUtilsKt.showToastRes(getApplicationContext(), R.string.no_net_hint);
        }
    }

    /**
     * 播放下一题
     */
    private void nextItem() {
        // Flags are cleared first so the next item starts idle. If the current item is not the
        // last one, the method advances, scrolls, rebinds rows (reassigning the activity's bars to
        // the new current row) and posts playback after 100 ms. On the last item it goes to
        // `handleSubmitRank`. Example: with 5 items, index 4 leads to `handleSubmitRank`.
        if (!isActive || !hwControl.isAvailable()) {
            return;
        }

        playState = 0;
        recordPlayState = 0;
        isCorrect = false;
        isScoring = false;
        if (currentIndex < entities.size() - 1) {
            currentIndex++;
            canRecord = true;
            progressView.setProgress(currentIndex);
            listView.smoothScrollToPosition(currentIndex);
            adapter.notifyDataSetChanged();
            handler.postDelayed(nextItemRunnable, 100);
        } else {
            if (currentIndex == entities.size() - 1) {
                handleSubmitRank();
            }
        }
    }

    /**
     * 结束整个HW
     */
    private void finishHw() {
        // Marks the final round before handing control to the controller as a back-key press, so a
        // later record tap after an error moves `status` to 3 rather than 1.
        isFinalRound = true;
        hwControl.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwCallback);
    }

    /**
     * 响铃后开始录音
     */
    private void startRecording(final boolean isContinue) {
        // Refuses when inactive, unavailable or already recording. `recordState` is set at once so
        // a second call within the 600 ms gap is rejected. After the ding, the recorder starts
        // with the item's real text and a path of `recordDir` + item id + user id, and the record
        // bar starts counting down.
        if (!isActive || !hwControl.isAvailable() || recordState == 1) return;
        recordBar.setVisibility(View.VISIBLE);
        isPaused = false;
        recordState = 1;
        recordPending = true;
        soundPlayer.play(context, R.raw.ding);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may have become inactive during the 600 ms;
                // `recordPending` is cleared on both exits so row taps work again.
                if (!isActive || !hwControl.isAvailable()) {
                    recordPending = false;
                    return;
                }
                String realText = entities.get(currentIndex).getRealText();
                recordDuration = entities.get(currentIndex).getRecord_duration();
                String filePath = recordDir + entities.get(currentIndex).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                recorder.startRecording(realText, filePath, RecordEngineImp.CHIVOX_SENTENCE, 6);
                AppLog.logDebug("hw_grammar", "recordVoice-------item_hw_record==null----------->" + (recordBar == null));
                AppLog.logDebug("hw_grammar", "recordVoice-------hw_record----------->" + recordBar);
                recordBar.startRecording(handler, recordDuration, isContinue);
                recordPending = false;
            }
        }, 600);
    }

    /**
     * 重新开始作业并播放
     */
    private void resetAndPlay() {
        // The list is rebound before playing so the current-row bars point at the first item's
        // widgets when `playCurrentItem` uses them.
        resetHwState();
        listView.smoothScrollToPosition(currentIndex);
        adapter.notifyDataSetChanged();
        playCurrentItem(false);
    }

    /**
     * 暂停录音的界面工作
     */
    private void pauseRecordingState(boolean isTime) {
        // `isTime` true, used for known engine errors, keeps `status`. False sets status 2, after
        // which the record button goes through `commonRecord`. Recording is allowed again and the
        // scoring flags are cleared.
        if (recordBar != null) {
            recordBar.reset();
        }
        isPaused = true;
        if (!isTime) {
            status = 2;
        }
        shouldUpdateScore = true;
        isScoring = false;
        recordState = 0;
        canRecord = true;
        isCorrect = false;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Light gray bar with the dialogue title and a right-hand finish text that `onClick`
        // routes to the controller.
        setTitleBarColor(Color.rgb(245, 245, 245));
        setLeftButton(false, R.drawable.back_selector);
        setRightButton(true, R.string.dialogue_follow_read_str);
        setTitleText(R.string.dialogue_follow_read_str, titleView);
        setRightText(true, R.string.custom_finish);
    }

    /**
     * 弹出选择模式对话框
     */
    private void showModeDialog() {
        // In the dialog callback, follow mode gets the progress controller and every other mode
        // the silent one. The callback then wires `MediaPlayUtils`, shows the loading dialog if
        // enabled, and only then creates the adapter and fills the list.
        initTitleBar();
        new ChooseModeDialog(context, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String jsonStr) {
                currentMode = jsonStr;
                if (jsonStr.equals("HW_MODE_FOLLOW")) {
                    hwControl = new ProgressPlaybackController(WiseReadDialogueActivity.this, getHwType(), audioPlayer);
                } else {
                    hwControl = new SilentPlaybackController(WiseReadDialogueActivity.this, getHwType(), audioPlayer);
                }
                recordListener = new MediaPlayUtils(handler, getApplicationContext());
                hwControl.setAudioController(recordListener);
                if (isLoadingEnabled) {
                    hwControl.showLoadingDialog(handler);
                }
                adapter = new HwListAdapter();
                refreshList();
                return Unit.INSTANCE;
            }
        }).show();
    }

    /**
     * 提交所有答案
     */
    private void submitAnswers() {
        try {
            // Builds one entry per item in list order. Speech fields are set only when an item has
            // a speech entity, so unrecorded items are sent without score or audio. The JSON array
            // goes in `ans`, next to the record id, method, pause info and the duration text from
            // `setCountText`.
            ArrayList<HwFinishSubmitEntity> list = new ArrayList<>();
            if (entities != null && !entities.isEmpty()) {
                for (CommonHwEntity entity : entities) {
                    HwFinishSubmitEntity answerEntity = new HwFinishSubmitEntity();
                    answerEntity.setId(entity.getId());
                    answerEntity.setText(entity.getText());
                    answerEntity.setRealText(entity.getRealText());
                    answerEntity.setRole(entity.getRole());
                    answerEntity.setDuration(entity.getKeep());
                    answerEntity.setRecord_duration(entity.getRecord_duration());
                    answerEntity.setStart(entity.getStart());
                    SpeechTempEntity speechEntity = entity.getSpeechEntity();
                    if (speechEntity != null) {
                        answerEntity.setRecord_id(speechEntity.record_id);
                        answerEntity.setAudio(speechEntity.audioUrl);
                        answerEntity.setScore(speechEntity.score);
                        answerEntity.setAccuracy(speechEntity.accuracy);
                        answerEntity.setIntegrity(speechEntity.integrity);
                        answerEntity.setFluency(speechEntity.fluency);
                    }
                    list.add(answerEntity);
                }
            }
            String answer = JsonParser.toJson(list);
            HashMap<String, String> params = new HashMap<>();
            params.put("rid", recordId);
            params.put("method", method);
            params.put("pause", pauseInfo);
            params.put("duration", durationInfo);
            params.put("ans", answer);
            AppLog.logDebug("submitnew", "answer======================" + answer);
            HttpRequestApi.Companion
                    .create(this)
                    .post(ApiUrls.Companion.getSubmitUrl(), params, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String response) {
                            try {
                                // Status "true" or "1" counts as success. Outside history mode, a
                                // rank of 10 or less is toasted exactly and a higher one gets a
                                // generic hint. For example, result "3" shows "你是第3个提交的". A
                                // non-numeric rank makes `parseInt` throw, which falls into the
                                // catch below and re-enables the buttons.
                                String state = HwJsonParser.getJsonString(response, "status");
                                if (state.equals("true") || state.equals("1")) {
                                    onSubmitSuccess();
                                    if (!isHistory()) {
                                        String rankStr = HwJsonParser.getJsonString(response, "result");
                                        if (rankStr != null && !rankStr.equals("")) {
                                            int rank = Integer.parseInt(rankStr);
                                            if (rank <= 10) {
                                                ContextUtilsKt.showToast(context, "你是第" + rank + "个提交的");
                                            } else {
                                                ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_hint);
                                            }
                                        }
                                    }
                                    // Items are saved under the key `hwType_sessionNum_recordId`
                                    // before the result page opens; history mode opens it without
                                    // rank, other modes with rank and `pageMode`.
                                    SpUtils.putString2(context, getHwType() + "_" + sessionNum + "_" + recordId, JsonParser.toJson(entities));
                                    onSubmitFinished();
                                    if (isHistory()) {
                                        openResultPage(recordId, getHwType(), false);
                                    } else {
                                        openResultPageWithRank(recordId, getHwType(), pageMode, true);
                                    }
                                } else {
                                    finishView.setClickable(true);
                                    rightTitleView.setClickable(true);
                                    ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_error_hint);
                                }
                            } catch (Exception e) {
                                finishView.setClickable(true);
                                rightTitleView.setClickable(true);
                                ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_error_hint);
                            }
                            return Unit.INSTANCE;
                        }
                    }, new Function2<Integer, String, Unit>() {
                        // Network failure: the submit controls are re-enabled and the error number
                        // and message are shown.
                        @Override
                        public Unit invoke(Integer errorNo, String strMsg) {
                            finishView.setClickable(true);
                            rightTitleView.setClickable(true);
                            NetworkUtils.showError(errorNo, getApplicationContext(), strMsg);
                            return Unit.INSTANCE;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音成功后更新UI
     */
    private void updateItemAfterRecord(int score) {
        // Rows are rebound first so the new score is visible. Only in normal answering does the
        // score go to the controller, along with `needRecord` and the current recording.
        // `isScoring` then blocks record taps until `nextItem`.
        adapter.notifyDataSetChanged();
        AppLog.logDebug(tag, "updateData: current_satus------->" + status + " \n--- " + "currentMode------->" + currentMode);
        if (status == 1) {
            isScoring = true;
            CommonHwEntity item = entities.get(currentIndex);
            hwControl.onBarEvent(score, needRecord, playRecordBar, item.getRecordPath(), item.getRecord_duration(), hwCallback);
        }
    }

    /**
     * 点击Item原音
     */
    private void onItemPlayO() {
        // Acts as a toggle: a tap while the original plays stops it. Otherwise playback of the
        // recording and any ongoing recording are stopped before the original plays; a recording
        // stopped this way keeps its result but skips the score display.
        if (playState == 1) {
            followPlayer.reset();
            audioPlayer.stopFollowPlay();
            playState = 0;
        } else {
            if (recordPlayState == 1) {
                recordPlayState = 0;
                playRecordBar.finishCountdown();
                audioPlayer.stopRecordPlay();
            }
            if (recordState == 1) {
                canRecord = false;
                recorder.stopRecording(handler);
                recordBar.finishCountdown();
                shouldUpdateScore = false;// 不更新录音成功之后关于分数的显示
            }
            playFollowAudio(false);
        }
    }

    /**
     * 点击Item录音
     */
    private void onItemRecord() {
        // In normal answering, a tap during the original audio stops it and calls `onComplete`
        // directly, so recording starts as if the audio had ended. A tap while recording stops
        // early, and otherwise a recording starts. In other statuses the tap goes through
        // `commonRecord`.
        AppLog.logDebug(tag, "onItemRecord: current_satus--------------->" + status);
        AppLog.logDebug(tag, "onItemRecord: isPlaying--------------->" + playState);
        AppLog.logDebug(tag, "onItemRecord: isRecording--------------->" + recordState);
        if (status == 1) {
            if (playState == 1) {
                followPlayer.reset();
                recordListener.stop();
                hwCallback.onComplete();
                playState = 0;
            } else {
                if (recordState == 1) {
                    canRecord = false;
                    recorder.stopRecording(handler);
                    recordBar.finishCountdown();
                } else {
                    startRecording(false);
                }
            }
        } else {
            commonRecord();
        }
    }


    /**
     * 点击Item录音回放
     */
    public void onItemPlayR() {
        // Mirror of `onItemPlayO` for the recording: a tap while it plays stops it. Otherwise the
        // original audio and any ongoing recording are stopped, with score display skipped, before
        // the recording plays.
        if (recordPlayState == 1) {
            AppLog.logDebug("onPlayO", "isPlayRecording==1===============>" + recordPlayState);
            playRecordBar.finishCountdown();
            audioPlayer.stopRecordPlay();
            recordPlayState = 0;
        } else {
            AppLog.logDebug("onPlayO", "isPlaying================>" + playState);
            if (playState == 1) {
                AppLog.logDebug("onPlayO", "isPlaying====2============>" + playState);
                followPlayer.reset();
                audioPlayer.stopFollowPlay();
                playState = 0;
            }
            AppLog.logDebug("onPlayO", "isRecording===2============>" + recordState);
            if (recordState == 1) {
                canRecord = false;
                recorder.stopRecording(handler);
                recordBar.finishCountdown();
                shouldUpdateScore = false;
            }
            playRecordAudio();
        }
    }
    //ItemViewHolder
    class ItemViewHolder {
        private View itemBgLayout;
        private TextView roleView;
        private CustomTextView contentView;
        private TextView scoreView;
        private View pprLayout;
        private PlayerCircleProgressBar playOBar;
        private PlayerProgressBar recordBar;
        private ImageView vipHintView;
        private PlayerProgressBar playRBar;
    }

    //Adapter

    private class HwListAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Points at the activity's item list after `setEntities`; `currentHolder` is the holder
         * most recently bound.
         */
        ArrayList<CommonHwEntity> entities = null;
        private ItemViewHolder currentHolder;

        public void setEntities(ArrayList<CommonHwEntity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            // Returns 0 before `setEntities`, so the list stays empty until the mode dialog has
            // run.
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows have their hint, controls, score and bar progress reset, since they
            // may still show another position's state. Only the row at `currentIndex` shows the
            // controls and hands its bars to the activity. Listeners are set on every bind.
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(context, R.layout.item_hw_dialogue_layout, null);
                bindItemViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
                holder.vipHintView.setVisibility(View.GONE);
                holder.pprLayout.setVisibility(View.GONE);
                holder.scoreView.setVisibility(View.INVISIBLE);
                holder.recordBar.setProgress(0);
                holder.playOBar.setProgress(0);
                holder.playRBar.setProgress(0);
            }
            currentHolder = holder;

            CommonHwEntity entity = entities.get(position);

            // An empty role gives no label; any other role is shown as "Role:".
            if (!"".equals(entity.getRole())) {
                currentHolder.roleView.setText(entity.getRole() + ":");
            } else {
                currentHolder.roleView.setText("");
            }
            currentHolder.contentView.setText(entity.getText());

            int normalColor = context.getResources().getColor(R.color.text_gray_3);
            currentHolder.contentView.setTextColor(normalColor);
            if (entity.getScore() != null) {
                bindScore(currentHolder.scoreView, currentHolder.contentView, entity.getScore(), entity.getRealText(), entity.getRecordResult());
            } else {
                currentHolder.scoreView.setVisibility(View.INVISIBLE);
            }
            //播放、录音三个按钮
            if (position == currentIndex) {
                //当前项
                currentHolder.itemBgLayout.setBackgroundColor(getResources().getColor(R.color.item_hw_color_bg));
                currentHolder.pprLayout.setVisibility(View.VISIBLE);
                //按钮赋值
                followPlayer = currentHolder.playOBar;
                recordBar = currentHolder.recordBar;
                playRecordBar = currentHolder.playRBar;

                //当前项三个按钮显示
                if (status == 1) {
                    currentHolder.vipHintView.setVisibility(View.GONE);
                    if ("HW_MODE_MODIFY_ERROR".equals(currentMode) && entity.getScore() != null) {
                        currentHolder.playRBar.setVisibility(View.VISIBLE);
                    } else {
                        currentHolder.playRBar.setVisibility(View.INVISIBLE);
                    }


                    if ("HW_MODE_FAST_READ".equals(currentMode)) {
                        currentHolder.playOBar.setVisibility(View.INVISIBLE);
                    } else {
                        currentHolder.playOBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentHolder.playRBar.setVisibility(View.VISIBLE);
                    currentHolder.playOBar.setVisibility(View.VISIBLE);
                    currentHolder.vipHintView.setVisibility(View.GONE);
                }
            } else {
                //不是当前项
                currentHolder.pprLayout.setVisibility(View.GONE);
                currentHolder.itemBgLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            currentHolder.playOBar.setOnClickListener(this);
            currentHolder.playRBar.setOnClickListener(this);
            currentHolder.recordBar.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Every tap is ignored while a recording is about to start. The two playback buttons
            // respond only outside normal answering. The record button is blocked while scoring,
            // while marked correct, or when `isBlocked()` is true, and after recording, status 2
            // becomes 3 in the final round or 1 otherwise.
            if (recordPending) return;
            switch (view.getId()) {
                case R.id.hw_play_o:
                    if (status != 1) {
                        onItemPlayO();
                    }
                    break;
                case R.id.hw_record:
                    AppLog.logDebug(tag, "onClick: hw_record-----isCorr----------->" + isCorrect);
                    if (isScoring || isCorrect || isBlocked()) {
                        AppLog.logDebug(tag, "onClick: hw_record-----isCorr-------@@@@@---->" + isCorrect);
                        return;
                    }
                    AppLog.logDebug(tag, "onClick: hw_record-----current_satus----------->" + status);
                    onItemRecord();
                    if (status == 2) {
                        if (isFinalRound) {
                            status = 3;
                        } else {
                            status = 1;
                        }
                    }
                    break;
                case R.id.hw_play_r:
                    if (status != 1) {
                        onItemPlayR();
                    }
                    break;
                default:
            }

        }

    }

    //--------------------------------重写方法----------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and views must exist before the mode dialog, because its callback fills the list
        // and the title bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_hw_read_text_layout);
        initViews();
        showModeDialog();
    }

    @Override
    protected void onDestroy() {
        // Stops any running countdown or playback bar on the current row so nothing keeps updating
        // after destruction.
        super.onDestroy();
        if (followPlayer != null) {
            followPlayer.reset();
        }
        if (playRecordBar != null) {
            playRecordBar.finishCountdown();
        }
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
    }

    @Override
    protected void releaseHwControl() {
        // Releases the controller after the base release, if a mode was ever chosen or
        // `pickUpWork` created one.
        super.releaseHwControl();
        if (hwControl != null) {
            hwControl.release();
        }
    }

    @Override
    protected void onRecordResultUpdate(RecordResult result, String error) {
        super.onRecordResultUpdate(result, error);
        for (CommonHwEntity entity : entities) {
            if (entity.getRecordResult() != null && entity.getRecordResult().id.equals(result.id)) {
                entity.setRecordResult(result);
                entity.setSpeechEntity(RecordResultUtils.toTempEntity(result, entity.getId(), entity.getSpeechEntity()));
            }
        }
    }

    @Override
    protected void onRecordSuccess(RecordResult result, String path, String reason, String extra) {
        // Sets `needRecord` true when the item had no score before (first attempt) and false on a
        // retry. Example: a first reading scoring 85 stores "85" with `needRecord` true. When
        // `shouldUpdateScore` is false the display update is skipped, and the flag is then reset.
        // Exceptions are swallowed.
        super.onRecordSuccess(result, path, reason, extra);
        //录音分数
        hideSpeechPro(titleView, R.string.dialogue_follow_read_str);
        canRecord = true;
        try {
            if (isActive && hwControl.isAvailable() && entities != null && currentIndex < entities.size()) {
                CommonHwEntity entity = entities.get(currentIndex);
                int score = result.getScore();
                if (entity.getScore() == null || "".equals(entity.getScore())) {
                    needRecord = true;
                } else {
                    needRecord = false;
                }
                entity.setSpeechEntity(RecordResultUtils.toTempEntity(result, entity.getId(), entity.getSpeechEntity()));
                entity.setScore("" + score);
                entity.setRecordResult(result);
                entity.setRecordPath(path);
                entity.setErrChars(result.getErrChars());
                if (shouldUpdateScore) {
                    updateItemAfterRecord(score);
                }
                shouldUpdateScore = true;
            }
        } catch (Exception e) { }
    }
    @Override
    protected void onRecordError(String err) {
        // Known engine errors keep `status` and store a default result so the exercise can move
        // on. Other errors move to status 2 and show the engine error with the current index.
        super.onRecordError(err);
        hideSpeechPro(titleView, R.string.dialogue_follow_read_str);
        AppLog.logDebug(tag, "onRecordError: err------------------->" + err);
        if (EngineErrorUtils.hasKnownError(err)) {
            pauseRecordingState(true);
            saveRecordResult();
        } else {
            pauseRecordingState(false);
            EngineErrorUtils.showEngineError(getApplicationContext(), err, currentIndex, errorCallback);
        }
    }

    /**
     *  模拟录音
     */
    private void saveRecordResult() {
        // Fills the current item with a default result and a path of `recordDir` + id + ".mp3",
        // unlike the recording path, which appends the user id. In normal answering it marks
        // scoring and advances.
        if (currentIndex < entities.size()) {
            CommonHwEntity entity = entities.get(currentIndex);
            RecordResult result = RecordResultUtils.createDefaultResult(entity.getId());
            String recordPath = recordDir + entity.getId() + ".mp3";
            entity.setRecordPath(recordPath);
            entity.setSpeechEntity(RecordResultUtils.toTempEntity(result, entity.getId(), entity.getSpeechEntity()));
            entity.setRecordResult(result);
            entity.setScore("" + result.getScore());
            entity.setErrChars(result.getErrChars());
            if (status == 1) {
                isScoring = true;
                nextItem();
            }
        }
    }

    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        if (hwControl == null) {
            hwControl = new SilentPlaybackController(context, getHwType(), audioPlayer);
        }
        hwControl.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwCallback);
    }

    @Override
    public void pauseHw() {
        if (null != hwControl) {
            hwControl.startPlayback(hwCallback);
        }
    }

    @Override
    protected void onResumeHw() {
        super.onResumeHw();
        if (null != hwControl) {
            hwControl.showLoadingDialog(handler);
        }
    }

    @Override
    protected void onRecordStop() {
        super.onRecordStop();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hw_interrupt_iv:
                pauseHw();
                break;
            case R.id.title_tv_rigth:
                // The finish text uses the same back-key handling as `finishHw`, but with a false
                // first argument.
                hwControl.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, hwCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 点击录音按钮的处理
     */
    public void commonRecord() {
        AppLog.logDebug(tag, "commonRecord: isRecording--------------->" + recordState);
        AppLog.logDebug(tag, "commonRecord: isPlaying--------------->" + playState);
        AppLog.logDebug(tag, "commonRecord: isPlayRecording--------------->" + recordPlayState);
        // Used outside normal answering. A tap while recording stops it; otherwise both playbacks
        // are stopped and a recording starts with `isContinue` true. Unlike `onItemRecord`, it
        // never calls `onComplete`.
        if (recordState == 1) {
            canRecord = false;
            recorder.stopRecording(handler);
            recordBar.finishCountdown();
        } else {
            if (playState == 1) {
                followPlayer.reset();
                audioPlayer.stopFollowPlay();
                playState = 0;
            }
            if (recordPlayState == 1) {
                playRecordBar.finishCountdown();
                audioPlayer.stopRecordPlay();
                recordPlayState = 0;
            }
            startRecording(true);
        }
    }

    @Override
    protected void setupViews() {
        // Reads the type and JSON extras, parses the JSON into the work entity and the item list
        // for the homework type, and creates the handler that the mode dialog later needs.
        context = this;
        setType(getIntent().getIntExtra("type", 0));
        json = getIntent().getStringExtra("json");
        setWorkEntity(JsonParser.fromJson(json, WisdomWorkEntity.class));
        entities = WisdomResultParser.parseByType(json, getHwType());
        initHandler();
    }
}
