/*
 * Drives a read-and-remember exercise over groups of target sentences parsed from the intent JSON,
 * one group shown at a time in a list whose current row holds the three playback and record bars.
 * The first pass over a group plays each original clip, records the student, scores the recording
 * and moves on. A results dialog then allows a second pass in self-read mode, where the words are
 * hidden and recording starts without the clip; finishing that pass moves to the next group.
 * Integer flags such as status, isPlaying, isPlayRecording and isRecording are shared by the
 * handler, the controller callback and the adapter's click handler, and each path checks them
 * before acting. When work ends, every group's answers are posted as JSON and the app opens either
 * the result page or the next work.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.MediaPlayUtils;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CountdownDialog;
import com.lanvifen.wisdomclassstu.migrate.customview.FlowLayout;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.ResultEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.SpeechTempEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentenceListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.TargetSentences;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import common.utils.json.parser.JsonParser;

import org.jetbrains.annotations.NotNull;

public class WiseReadTargetSentenceActivity extends WisdomBaseActivity implements View.OnClickListener {
    private String logTag = "读记目标语";
    /**
     * Callback given to every hwControl call, so the controller drives the automatic flow through
     * it: finished clips lead to recording, scored recordings lead to the next sentence, and
     * pause, cancel and count events come back through here.
     */
    private PlaybackCallback hwControlCallback = new PlaybackCallback() {
        @Override
        public void onResult(boolean isAuto) {
            isPlayRecording = 0;
            if (isAuto) {
                playOriginal(true);
            } else {
                if (status == 1) {
                    nextSentence();
                }
            }
        }

        @Override
        public void onComplete() {
            isPlaying = 0;
            if (status == 1) {
                startRecording(false);
            }
        }

        @Override
        public void onTimeout() {
            AppLog.logError(logTag, "HW_CONTINUE_START-----isAgainClick------>" + isAgainClick);
            if (isAgainClick && isForeground) {
                AppLog.logError(logTag, "HW_CONTINUE_START-----hwControlMode.continueHw()------>" + hwControl.tryResume());
                if (!hwControl.tryResume()) {
                    //没暂停   不执行后面
                    return;
                }
                isAgainClick = true;
                AppLog.logError(logTag, "HW_CONTINUE_START-----current_satus----->" + status);
                if (status == 1) {
                    String score = sentences.get(currentPosition).getScore();
                    AppLog.logError(logTag, "HW_CONTINUE_START---score----->" + score);
                    if (score == null || "".equals(score)) {
                        startSelectMode();
                    } else {
                        //已经打分了
                        nextSentence();
                    }
                }
            }

        }

        @Override
        public void setEnabledState(boolean isAgain) {
            isPlaying = 0;
            if (isAgain) {
                isCorrect = true;
            } else {
                isCorrect = false;
            }
            startRecording(false);
        }

        @Override
        public void onCancelled() {
            if (hwControl.isAvailable() && isForeground && (status != 2 && status != 3)) {
                isPlayRecording = 0;
                isPlaying = 0;
                nextSentence();
            }
        }

        @Override
        public void setCountText(String proName) {
            workDuration = proName;
            clickSubmit();
        }

        @Override
        public void onPause() {
            resetPlayback();
        }
    };
    /**
     * Every group of the exercise, indexed by currentIndex; it stays null if the JSON did not
     * parse, and initSentenceData then fails inside its own try block.
     */
    private ArrayList<TargetSentenceListBean> listBeans;
    private TargetSentenceListBean currentListBean;//当前listBean对象
    /**
     * Created fresh each time the first pass of a group ends; message 20018 dismisses it.
     */
    private CountdownDialog resultDialog;
    private View pauseView, finishView;
    private LinearLayout modeLayout;
    private TextView finishTv, rightTitleTv;
    private ListView sentenceListView;
    private SentenceAdapter adapter;
    private MediaPlayUtils speechHelper;
    private String jsonStr;
    private TargetSentenceBean targetSentenceBean;
    //当前状态
    private int status = 1;
    /**
     * isSelfRead selects the hidden-word second pass; pendingSkip chooses 3 over 1 when leaving
     * status 2; isCorrect blocks manual record clicks.
     */
    private boolean isSelfRead, pendingSkip, isCorrect;
    private PlayerProgressBar recordBar, playRecordBar;
    private PlayerCircleProgressBar playOriginalBar;
    /**
     * Built in initPage and shared with speechHelper; every play, pause and back-key request goes
     * through it, and most methods return early when isAvailable() is false.
     */
    private PlaybackController hwControl;
    /**
     * duration is overwritten by prepareRecord and playOriginal for the current sentence;
     * recordDuration is the countdown length given to recordBar in startRecording.
     */
    private int duration, recordDuration;
    private List<TargetSentences> sentences;//正在做的这个单元所有sentence对象
    /**
     * Sentences of groups already left behind; a group's list is appended just before currentIndex
     * moves on.
     */
    private List<TargetSentences> finishedSentences;
    private TextView titleTv;
    private HwProgressView progressView;
    private ImageView interruptIv;
    private int currentIndex = 0;
    //当前播放模式
    private String currentMode;
    //第一次进来开启录音等待 || 后面重拍再录音等待
    private boolean isBusy;
    //暂停标志
    private boolean isPaused = false;
    /**
     * Set once a sentence has a result in status 1, and cleared by nextSentence; while it is true,
     * the adapter ignores record clicks so the same sentence is not recorded twice.
     */
    private boolean hasRecordedResult = false;
    //录音结果返回时是否更新分数
    private boolean shouldUpdateScore = true;

    /**
     * Stops every activity in one go: the record countdown, the recorder, the media player and the
     * pending selectModeTask. All three activity flags are zeroed, and shouldUpdateScore is set
     * back so the next result is shown again.
     */
    private void resetPlayback() {
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
        recorder.cancelRecord();
        isPlayRecording = isPlaying = isRecording = 0;
        shouldUpdateScore = true;
        speechHelper.stop();
        handler.removeCallbacks(selectModeTask);
    }

    /**
     * Starts a sentence in self-read mode by recording without playing the original. Outside
     * self-read mode it falls back to playing the original. needDelay is not read.
     */
    private void prepareRecord(boolean needDelay) {
        AppLog.logError(logTag, "beforeRecord: isSelfRead=-------------->" + isSelfRead);
        if (isSelfRead) {
            // currentMode is only ever set to "HW_MODE_FAST_READ" in initPage, so this branch
            // leaves isPlaying at 0 and the playback guard in playOriginal stays open.
            if ("HW_MODE_FAST_READ".equals(currentMode)) {
                isPlaying = 0;
            } else {
                isPlaying = 1;
            }
            if (sentences != null && sentences.size() > 0) {
                duration = sentences.get(currentPosition).getKeep();
                int start = sentences.get(currentPosition).getStart();
                startRecording(false);
            }
        } else {
            playOriginal(false);

        }
    }

    //录音失败时存一个默认结果
    private void saveRecordResult() {
        // The bound check keeps a late error from touching a list that has already shrunk or been
        // reset.
        if (currentPosition < sentences.size()) {
            TargetSentences currenetSentence = sentences.get(currentPosition);
            RecordResult recordResult = RecordResultUtils.createDefaultResult(currenetSentence.getId());
            // The path is derived from the sentence id with an ".mp3" suffix, unlike the id plus
            // uid path that startRecording passes to the recorder.
            currenetSentence.setRecordPath(recordDir + currenetSentence.getId() + ".mp3");
            currenetSentence.setSpeechEntity(RecordResultUtils.toTempEntity(recordResult, currenetSentence.getId(), currenetSentence.getSpeechEntity()));
            currenetSentence.setRecordResult(recordResult);
            currenetSentence.setScore(recordResult.getScore() + "");
            // Only the automatic flow advances on a failed recording; in other statuses the
            // default score is stored and the student stays on the sentence.
            if (status == 1) {
                //存一个假的结果
                hasRecordedResult = true;
                nextSentence();
            }
        }
    }

    /**
     * One handler serves the whole page. It is passed to the recorder, the media helper, the
     * record bar and the results dialog, and runs the delayed tasks posted through it.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The restart branch puts the group into self-read mode with every score
                    // cleared. It starts again from position 0, and isCompleted goes back to
                    // false.
                    case 20018://点击重新开始  重置所有
                        if (!isForeground || !hwControl.isAvailable()) {
                            return;
                        }
                        resultDialog.dismiss();
                        finishView.setVisibility(View.GONE);
                        pauseView.setVisibility(View.VISIBLE);
                        isSelfRead = true;
                        // Clearing the scores also makes bindItem draw the plain word views again
                        // and makes each first new result count as a first score in
                        // onRecordSuccess.
                        for (int i = 0; i < sentences.size(); i++) {
                            sentences.get(i).setScore(null);
                        }
                        currentPosition = 0;
                        adapter.setSentences(sentences);
                        adapter.notifyDataSetChanged();
                        isCompleted = false;
                        startSelectMode();
                        break;
                    case 118://播放录音
                        AppLog.logError(logTag, "handler===========PLAY_RECORD_DURATION=====>");
                        // arg1 carries a duration, which is handed to the play-record bar to size
                        // its progress.
                        int duration = msg.arg1;
                        playRecordBar.setPlayRecordDuration(duration);
                        break;
                    case 124:
                        // isPaused is set by onRecordFinished and cleared by startRecording, so
                        // this branch ignores late messages that arrive after an error or a pause.
                        if (isPaused || isStopped) {
                            //处于暂停状态  不执行
                            return;
                        }
                        isRecording = 0;
                        AppLog.logError(logTag, "HW_PROGRESS_R_FINISH: ---------------------pause------>" + hwControl.isAvailable());
                        // When the controller is unavailable, only the speech progress is hidden
                        // and the recorder is left running.
                        if (!hwControl.isAvailable()) {
                            hideSpeechPro(titleTv, R.string.read_remember_target_sen_str);
                        } else {
                            if (hwControl.isAvailable()) {
                                isAgainClick = false;
                            }
                            AppLog.logError(logTag, "HW_PROGRESS_R_FINISH: ---------------------stop------>");
                            // The speech progress is shown only when no audio is playing, so it
                            // does not overlap a playback bar.
                            if (isPlaying == 0 && isPlayRecording == 0) {
                                showSpeechPro(titleTv, true);
                            }
                            // Stopping with the handler makes the recorder deliver its result,
                            // which arrives in onRecordSuccess or onRecordError.
                            recorder.stopRecord(handler);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Looks up each row view once so getView can reuse it through the tag.
     */
    private void bindViewHolder(ItemHolder viewHolder, View itemView) {
        viewHolder.bgLayout = itemView.findViewById(R.id.item_bg_ll);
        viewHolder.scoreTv = itemView.findViewById(R.id.item_score_tv);
        viewHolder.translationTv = itemView.findViewById(R.id.item_sentence_china_tv);
        viewHolder.wordLayout = itemView.findViewById(R.id.item_sentence_fl);
        viewHolder.controlLayout = itemView.findViewById(R.id.view_hw_text_ppr);
        viewHolder.playOriginalBar = itemView.findViewById(R.id.hw_play_o);
        viewHolder.recordBar = itemView.findViewById(R.id.hw_record);
        viewHolder.playRecordBar = itemView.findViewById(R.id.hw_play_r);
        viewHolder.vipHintIv = itemView.findViewById(R.id.hw_vip_hint_iv);
    }

    /**
     * Loads group currentIndex into the list. The progress view gets the index and the group
     * count, and the position goes back to the first sentence in normal (not self-read) mode. With
     * autoStart, the first step begins 100 ms later, once the list has laid out its rows.
     */
    private void initSentenceData() {
        try {
            currentListBean = listBeans.get(currentIndex);
            progressView.setProgress(currentIndex);
            progressView.setTotalNum(listBeans.size());
            sentences = currentListBean.getSentence();
            // totalCount counts groups, not sentences; for example three groups give 3 whatever
            // their lengths.
            totalCount = listBeans.size();
            currentPosition = 0;
            isSelfRead = false;
            adapter.setSentences(sentences);
            sentenceListView.setAdapter(adapter);
            if (autoStart) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSelectMode();
                    }
                }, 100);
            }
        } catch (Exception e) {
            AppLog.logError(logTag, "initSentenceData: Exception===================>" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Looks up the page views and wires the two header clicks; the mode switch views are found but
     * the layout holding them stays hidden.
     */
    private void initViews() {
        titleTv = findViewById(R.id.title_tv_title);
        progressView = findViewById(R.id.hw_all_progress);
        ImageView dim = findViewById(R.id.text_dim_iv);
        pauseView = findViewById(R.id.view_hw_change_pause_in);
        interruptIv = findViewById(R.id.hw_interrupt_iv);
        modeLayout = findViewById(R.id.hw_mode_ll);
        ImageView changeIv = findViewById(R.id.hw_mode_switch_iv);
        TextView changeTv = findViewById(R.id.hw_mode_switch_tv);
        finishView = findViewById(R.id.view_hw_change_finish_in);
        finishTv = findViewById(R.id.hw_finish_tv);
        rightTitleTv = findViewById(R.id.title_tv_rigth);
        ImageView backIv = findViewById(R.id.title_iv_left);
        sentenceListView = findViewById(R.id.sentence_lv);
        //隐藏模式切换
        modeLayout.setVisibility(View.GONE);
        //点击事件
        rightTitleTv.setOnClickListener(this);
        interruptIv.setOnClickListener(this);
    }

    /**
     * Called at the end of a self-read pass. For the last group (index size-1, for example 2 of 3
     * groups) the back-key request goes to the controller. Any earlier group switches after one
     * second.
     */
    private void moveToNextGroup() {
        isSelfRead = false;
        if (currentIndex == listBeans.size() - 1) {
            hwControl.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwControlCallback);
        } else if (currentIndex < listBeans.size() - 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishView.setVisibility(View.GONE);
                    pauseView.setVisibility(View.GONE);
                    // Finished sentences are stored before currentIndex increases, so the list
                    // added is the group just completed.
                    finishedSentences.addAll(sentences);
                    currentIndex++;
                    initSentenceData();
                }
            }, 1000);
        }
    }

    /**
     * Both submit entry points are disabled first so a second tap cannot post twice; every failure
     * path enables them again.
     */
    private void clickSubmit() {
        finishTv.setClickable(false);
        rightTitleTv.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            submitAnswers();
        } else {
            finishTv.setClickable(true);
            rightTitleTv.setClickable(true);
            ContextUtilsKt.showToastRes(getApplicationContext(), R.string.no_net_hint);
        }
    }

    private void playOriginal(boolean needDelay) {
        try {
            // Returns early when original playback is already running, so a second call during a
            // clip is ignored.
            if (!isForeground || !hwControl.isAvailable() || isPlaying == 1) {
                return;
            }
            playOriginalBar.setVisibility(View.VISIBLE);
            isPlaying = 1;
            // start and duration select the clip segment of the shared audio; getDuration is used
            // here, while prepareRecord reads getKeep.
            duration = sentences.get(currentPosition).getDuration();
            int start = sentences.get(currentPosition).getStart();
            hwControl.playWithCircleBar(playOriginalBar, sentences.get(currentPosition).getAudio(), start, duration, needDelay, hwControlCallback);
        } catch (Exception e) {
            AppLog.logError("hw_grammer", "playO-------Exception------->" + e.toString());
        }
    }

    //播放自己的录音
    private void playRecord() {
        // Plays the student's own recording from its stored path, with the sentence's
        // record_duration as the bar length.
        try {
            if (!isForeground || !hwControl.isAvailable()) {
                return;
            }
            playRecordBar.setVisibility(View.VISIBLE);
            TargetSentences currenetSentence = sentences.get(currentPosition);
            isPlayRecording = 1;
            int duration = currenetSentence.getRecord_duration();
            AppLog.logError("tutor_read_text", "playRecord------(item_hw_play_r==null)-------0----->" + (playRecordBar == null));
            hwControl.playWithBottomBar(playRecordBar, currenetSentence.getRecordPath(), duration, false, hwControlCallback);
        } catch (Exception e) {
            AppLog.logError("tutor_read_text", "playRecord--------------Exception------------>" + e.toString());
        }
    }

    /**
     * Resets the per-sentence flags, then either moves to the next row or ends the pass. With 5
     * sentences, position 3 becomes 4 and starts again; at position 4 the pass ends.
     */
    private void nextSentence() {
        if (!isForeground || !hwControl.isAvailable()) {
            return;
        }
        isPlaying = 0;
        isPlayRecording = 0;
        isCorrect = false;
        hasRecordedResult = false;
        if (currentPosition < sentences.size() - 1) {
            currentPosition++;
            isAgainClick = true;
            // notifyDataSetChanged lets getView rebind the new current row and take its bars into
            // the fields. The 100 ms delay before selectModeTask leaves time for that rebind.
            sentenceListView.smoothScrollToPosition(currentPosition);
            adapter.notifyDataSetChanged();
            handler.postDelayed(selectModeTask, 100);
        } else if (currentPosition == sentences.size() - 1) {
            if (isSelfRead) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToNextGroup();
                    }
                }, 100);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built even when the page is in the background, but it is
                        // only shown when the page is in front.
                        resultDialog = new CountdownDialog(handler, WiseReadTargetSentenceActivity.this);
                        resultDialog.showEndState(false);
                        if (!isForeground) {
                            return;
                        }
                        resultDialog.show();
                    }
                }, 500);
            }
        }
    }

    /**
     * Delayed start of the next sentence's step, checked against the controller again because the
     * page may have stopped during the delay.
     */
    private Runnable selectModeTask = new Runnable() {
        @Override
        public void run() {
            if (!hwControl.isAvailable()) {
                return;
            }
            startSelectMode();
        }
    };

    /**
     * Plays a ding, then starts the recorder and the record bar 600 ms later. isBusy is true
     * during that gap, which makes the adapter ignore every click.
     */
    private void startRecording(boolean needCountdown) {
        if (!isForeground || !hwControl.isAvailable() || isRecording == 1) {
            return;
        }
        recordBar.setVisibility(View.VISIBLE);
        isPaused = false;
        isRecording = 1;
        isBusy = true;
        soundPlayer.play(context, R.raw.ding);
        // The delayed part checks again, because the page may leave the foreground during the 600
        // ms; in that case isBusy is released and nothing is recorded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isForeground || !hwControl.isAvailable()) {
                    isBusy = false;
                    return;
                }
                String real_txt = sentences.get(currentPosition).getReal_txt();
                recordDuration = sentences.get(currentPosition).getRecord_duration();
                // The recorder writes to a path built from the sentence id followed by the app
                // user's uid.
                String designFilePath = recordDir + sentences.get(currentPosition).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                recorder.startRecord(real_txt, designFilePath, RecordEngineImp.CHIVOX_SENTENCE, 6);
                recordBar.startRecording(handler, recordDuration, needCountdown);
                isBusy = false;
            }
        }, 600);

    }

    /**
     * Called only from onRecordError; it resets the recording state and clears every per-attempt
     * flag.
     */
    private void onRecordFinished(boolean hasError) {
        if (recordBar != null) {
            recordBar.reset();
        }
        // isPaused makes the handler ignore any later countdown-finished message for this attempt.
        isPaused = true;
        if (!hasError) {
            // Only an unrecognised error moves the page to status 2, which enables the manual play
            // buttons in the adapter.
            status = 2;
        }
        shouldUpdateScore = true;
        isRecording = 0;
        hasRecordedResult = false;
        isAgainClick = true;
        isCorrect = false;
    }

    /**
     * Sets up the grey header with a back icon, the exercise title, and a right-side finish text
     * that goes through onClick.
     */
    private void initTitleBar() {
        initTitle(R.string.read_remember_target_sen_str, titleTv);
        setTitleBgColor(Color.rgb(245, 245, 245));
        setLeftIcon(false, R.drawable.back_selector);
        setTitleText(true, R.string.read_remember_target_sen_str);
        setRightText(true, R.string.finish);
    }

    /**
     * The controller is built with the page's work type and container. speechHelper receives the
     * handler field, so initHandler (run from startSetting) must have run before this.
     */
    private void initPage() {
        initTitleBar();
        hwControl = new SilentPlaybackController(this, getHwType(), hwContainer);
        speechHelper = new MediaPlayUtils(handler, getApplicationContext());
        hwControl.setAudioController(speechHelper);
        currentMode = "HW_MODE_FAST_READ";
        // The adapter constructor also resets isSelfRead, so the page always opens in normal mode.
        adapter = new SentenceAdapter();
        initBase();
        initSentenceData();
    }

    /**
     * Entry point for each sentence's step: self-read records straight away, normal mode plays the
     * original first.
     */
    private void startSelectMode() {
        AppLog.logError("hw_sen", "startSelectMode" + "---isSelfRead---------->" + isSelfRead);
        AppLog.logError("hw_sen", "startSelectMode" + "---currentMode---------->" + currentMode);
        if (isSelfRead) {
            prepareRecord(false);
        } else {
            playOriginal(false);
        }
    }

    /**
     * Builds one ResultEntity per group from all of listBeans, not only finished groups. Each
     * ResultEntity has one HwFinishSubmitEntity per sentence, and the whole list is posted as
     * JSON.
     */
    private void submitAnswers() {
        try {
            ArrayList<ResultEntity> resultEntities = new ArrayList<>();
            if (listBeans != null) {
                for (int i = 0; i < listBeans.size(); i++) {
                    TargetSentenceListBean currentListBean = listBeans.get(i);
                    List<TargetSentences> List = currentListBean.getSentence();
                    ArrayList<HwFinishSubmitEntity> tempList = new ArrayList<>();
                    ResultEntity entity = new ResultEntity();
                    entity.setId(currentListBean.getId());
                    for (TargetSentences sentence : List) {
                        HwFinishSubmitEntity finishSubmitEntity = new HwFinishSubmitEntity();
                        finishSubmitEntity.setId(sentence.getId());
                        finishSubmitEntity.setText(sentence.getText());
                        finishSubmitEntity.setRealText(sentence.getReal_txt());
                        finishSubmitEntity.setTranslation(sentence.getTranslation());
                        finishSubmitEntity.setDuration(sentence.getDuration());
                        finishSubmitEntity.setRecord_duration(sentence.getRecord_duration());
                        finishSubmitEntity.setStart(sentence.getStart());
                        SpeechTempEntity speechEntity = sentence.getSpeechEntity();
                        // Sentences without a speech entity are still sent, with only their text
                        // and timing fields filled.
                        if (speechEntity != null) {
                            finishSubmitEntity.setRecord_id(speechEntity.record_id);
                            finishSubmitEntity.setAudio(speechEntity.audioUrl);
                            finishSubmitEntity.setScore(speechEntity.score);
                            finishSubmitEntity.setAccuracy(speechEntity.accuracy);
                            finishSubmitEntity.setIntegrity(speechEntity.integrity);
                            finishSubmitEntity.setFluency(speechEntity.fluency);
                        }
                        tempList.add(finishSubmitEntity);
                    }
                    entity.setAns(tempList);
                    resultEntities.add(entity);
                }
            }
            // The request carries rid, method, pause count, duration and the answers JSON;
            // duration is whatever setCountText last stored.
            String ans = JsonParser.toJson(resultEntities);
            HashMap<String, String> params = new HashMap<>();
            params.put("rid", rid);
            params.put("method", submitMethod);
            params.put("pause", pauseTimes);
            params.put("duration", workDuration);
            params.put("ans", ans);
            HttpRequestApi.Companion.getInstance(this)
                    .post(ApiUrls.Companion.getSubmitUrl(), params, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String res) {
                            try {
                                String status = HwJsonParser.getJsonString(res, "status");
                                // The status is accepted as either "true" or "1"; a missing status
                                // throws inside the try and ends in the error toast.
                                if (status.equals("true") || status.equals("1")) {
                                    onSubmitted();
                                    if (!isLastWork()) {
                                        String rsultCode = HwJsonParser.getJsonString(res, "result");
                                        if (rsultCode != null && !rsultCode.equals("")) {
                                            // The result field is read as a submission rank: 1 to
                                            // 10 shows the rank in the toast, any larger value
                                            // shows the generic hint. A non-numeric value throws
                                            // and takes the error path.
                                            int code = Integer.parseInt(rsultCode);
                                            if (code <= 10) {
                                                ContextUtilsKt.showToast(context, "你是第" + code + "个提交的");
                                            } else {
                                                ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_hint);
                                            }
                                        }
                                    }
                                    // All groups are saved locally under a key made from the work
                                    // type, hwId and rid joined with underscores.
                                    SpUtils.putString2(context, getHwType() + "_" + hwId + "_" + rid,
                                            JsonParser.toJson(listBeans));
                                    onWorkFinished();
                                    if (isLastWork()) {
                                        openResultPage(rid, getHwType(), false);
                                    } else {
                                        WiseReadTargetSentenceActivity.this.openNextWork(rid, getHwType(), hwIndex, true);
                                    }
                                } else {
                                    // The server rejected the answers, so both buttons are enabled
                                    // again for a retry.
                                    rightTitleTv.setClickable(true);
                                    finishTv.setClickable(true);
                                    ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_error_hint);
                                }
                            } catch (Exception e) {
                                rightTitleTv.setClickable(true);
                                finishTv.setClickable(true);
                                ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_error_hint);
                            }
                            return Unit.INSTANCE;
                        }
                    }, new Function2<Integer, String, Unit>() {
                        @Override
                        public Unit invoke(Integer code, String message) {
                            rightTitleTv.setClickable(true);
                            finishTv.setClickable(true);
                            NetworkUtils.showError(code, getApplicationContext(), message);
                            return Unit.INSTANCE;
                        }
                    });
        } catch (Exception e) {
            AppLog.logDebug("target", "========Exception===========>" + e.toString());
        }
    }

    /**
     * Refreshes the rows so the new score and word colours appear. In status 1 the result is
     * marked as recorded and the score goes to the controller, which answers through the
     * callback's onResult or setEnabledState.
     */
    private void updateScore(int score) {
        adapter.notifyDataSetChanged();
        AppLog.logError(logTag, "updateData: current_satus------->" + status + " \n--- currentMode------->" + currentMode);
        if (status == 1) {
            //存结果
            hasRecordedResult = true;
            TargetSentences currenetSentence = sentences.get(currentPosition);
            hwControl.onBarEvent(score, isFirstScore, recordBar, currenetSentence.getRecordPath(), currenetSentence.getRecord_duration(), hwControlCallback);
        }
    }

    private void onCommonRecord() {
        commonRecord();
    }

    /**
     * Toggles the original clip. A second tap stops it; otherwise any own-recording playback and
     * any recording stop first. The stopped recording keeps no score, because shouldUpdateScore
     * becomes false.
     */
    private void onItemPlayO() {
        if (isPlaying == 1) {
            //正在播放的item被再次激活
            playOriginalBar.showIdleIcon();
            playOriginalBar.reset();
            speechHelper.stop();
            isPlaying = 0;
        } else {
            if (isPlayRecording == 1) {
                isPlayRecording = 0;
                playRecordBar.finishCountdown();
                speechHelper.stop();
            }
            if (isRecording == 1) {
                isAgainClick = false;
                recorder.stopRecord(handler);
                recordBar.finishCountdown();
                shouldUpdateScore = false;
            }
            playOriginal(false);
        }
    }

    /**
     * In status 1, a tap stops the original and then toggles recording. Outside status 1 it uses
     * commonRecord, which has a countdown.
     */
    private void onItemRecord() {
        AppLog.logError(logTag, "onItemRecord: current_satus--------------->" + status);
        AppLog.logError(logTag, "onItemRecord: isPlaying--------------->" + isPlaying);
        AppLog.logError(logTag, "onItemRecord: isRecording--------------->" + isRecording);
        if (status == 1) {
            if (isPlaying == 1) {
                playOriginalBar.showIdleIcon();
                playOriginalBar.reset();
                speechHelper.stop();
                isPlaying = 0;
            }
            // Stopping here goes through the handler like a natural stop, so the score is still
            // applied.
            if (isRecording == 1) {
                isAgainClick = false;
                recorder.stopRecord(handler);
                recordBar.finishCountdown();
            } else {
                startRecording(false);
            }
        } else {
            onCommonRecord();
        }
    }

    @Override
    protected void onRecordError(String err) {
        super.onRecordError(err);
        hideSpeechPro(titleTv, R.string.read_remember_target_sen_str);
        AppLog.logError(logTag, "onRecordError: err------------------->" + err);
        if (EngineErrorUtils.hasKnownError(err)) {
            onRecordFinished(true);
            saveRecordResult();
        } else {
            onRecordFinished(false);
            EngineErrorUtils.showEngineError(getApplicationContext(), err, currentPosition, errorTimes);
        }
    }

    @Override
    protected void onRecordSuccess(RecordResult result, String recordPath, String reason, String extra) {
        super.onRecordSuccess(result, recordPath, reason, extra);
        hideSpeechPro(titleTv, R.string.read_remember_target_sen_str);
        isAgainClick = true;
        try {
            // Results that arrive after leaving the page, or after the list has changed, are
            // dropped.
            if (!isForeground || !hwControl.isAvailable() || sentences == null || currentPosition >= sentences.size()) {
                return;
            }
            TargetSentences currenetSentence = sentences.get(currentPosition);
            final int score = result.getScore();
            //首次评分
            if (currenetSentence.getScore() == null || "".equals(currenetSentence.getScore())) {
                isFirstScore = true;
            } else {
                isFirstScore = false;
            }
            // A new speech entity is built with no previous one to merge, unlike the
            // default-result path, which merges into the existing entity.
            currenetSentence.setSpeechEntity(RecordResultUtils.toTempEntity(result, currenetSentence.getId(), null));
            currenetSentence.setRecordResult(result);
            currenetSentence.setRecordPath(recordPath);
            currenetSentence.setScore(score + "");
            if (shouldUpdateScore) {
                updateScore(score);
            }
            shouldUpdateScore = true;
        } catch (Exception e) {
        }
    }


    @Override
    protected void onRecordStart() {
        super.onRecordStart();
    }


    @Override
    protected void onRecordResultUpdate(RecordResult result, String error) {
        super.onRecordResultUpdate(result, error);
        for (TargetSentences bean : sentences) {
            if (bean.getRecordResult() != null && bean.getRecordResult().id.equals(result.id)) {
                bean.setRecordResult(result);
                bean.setSpeechEntity(RecordResultUtils.toTempEntity(result, bean.getId(), bean.getSpeechEntity()));
            }
        }
    }

    @Override
    protected void onReleaseHw() {
        super.onReleaseHw();
        hwControl.release();
    }

    @Override
    protected void startSetting() {
        finishedSentences = new ArrayList<>();
        jsonStr = getIntent().getStringExtra("json");
        setWorkType(getIntent().getIntExtra("type", 0));
        setWorkEntity(JsonParser.fromJson(jsonStr, WisdomWorkEntity.class));
        targetSentenceBean = HwJsonParser.parseTargetSentence(jsonStr);
        AppLog.logError(logTag, "startSetting: -------bean == null-------->" + (targetSentenceBean == null));
        if (targetSentenceBean != null) {
            listBeans = (ArrayList<TargetSentenceListBean>) targetSentenceBean.getList();
            AppLog.logError(logTag, "startSetting: -----list--size------>" + listBeans.size());
        }
        initHandler();
    }


    /**
     * Toggle used outside status 1: a tap during recording stops it, and any other tap stops all
     * playback and starts recording with a countdown.
     */
    public void commonRecord() {
        if (isRecording == 1) {
            isAgainClick = false;
            recorder.stopRecord(handler);
            recordBar.finishCountdown();
        } else {
            if (isPlaying == 1) {
                playOriginalBar.reset();
                playOriginalBar.showIdleIcon();
                speechHelper.stop();
                isPlaying = 0;
            }
            if (isPlayRecording == 1) {
                playRecordBar.finishCountdown();
                speechHelper.stop();
                isPlayRecording = 0;
            }
            startRecording(true);

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_rigth:
                hwControl.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, hwControlCallback);
                break;

            case R.id.hw_interrupt_iv:
                pauseHw();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_hw_read_target_sentence_layout);
        initViews();
        initPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hwControl.release();
        if (playOriginalBar != null) {
            playOriginalBar.reset();
        }
        if (playRecordBar != null) {
            playRecordBar.finishCountdown();
        }
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
    }

    /**
     * Toggles playback of the student's own recording. A second tap stops it; otherwise the
     * original and any recording stop first, and the stopped recording's score is dropped.
     */
    public void onItemPlayR() {
        if (isPlayRecording == 1) {
            AppLog.logError("onPlayO", "isPlayRecording==1===============>" + isPlayRecording);
            playRecordBar.finishCountdown();
            speechHelper.stop();
            isPlayRecording = 0;
        } else {
            AppLog.logError("onPlayO", "isPlaying================>" + isPlaying);
            if (isPlaying == 1) {
                AppLog.logError("onPlayO", "isPlaying====2============>" + isPlaying);
                playOriginalBar.reset();
                speechHelper.stop();
                isPlaying = 0;
            }
            AppLog.logError("onPlayO", "isRecording===2============>" + isRecording);
            if (isRecording == 1) {
                isAgainClick = false;
                recorder.stopRecord(handler);
                recordBar.finishCountdown();
                shouldUpdateScore = false;
            }
            playRecord();
        }
    }

    @Override
    public void pauseHw() {
        hwControl.pause(hwControlCallback);
    }

    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        // The work type, work id and pick flag are not used; the controller gets the same call as
        // for the last group.
        hwControl.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwControlCallback);
    }

    @Override
    protected void continueWork() {
        super.continueWork();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSelectMode();
            }
        }, 100);
    }

    /**
     * Row views kept in the row's tag so getView finds them without further lookups.
     */
    private class ItemHolder {

        private View bgLayout;
        private TextView scoreTv;
        private FlowLayout wordLayout;
        private TextView translationTv;
        private View controlLayout;
        private PlayerCircleProgressBar playOriginalBar;
        private PlayerProgressBar recordBar;
        private ImageView vipHintIv;
        private PlayerProgressBar playRecordBar;
    }

    /**
     * Shows the current group's sentences and handles the taps on the bars of the current row. The
     * adapter also hands that row's bars to the activity fields used by every play and record
     * method.
     */
    class SentenceAdapter extends BaseAdapter implements View.OnClickListener {

        private LayoutInflater inflater;

        /**
         * Uses the base activity's context; setting isSelfRead here means building the adapter
         * starts normal mode.
         */
        public SentenceAdapter() {
            inflater = LayoutInflater.from(context);
            isSelfRead = false;
        }

        private List<TargetSentences> list;

        /**
         * Keeps the given list rather than a copy, so score changes made through sentences appear
         * on the next refresh; this must be called before the adapter is attached, because
         * getCount reads the list.
         */
        public void setSentences(List<TargetSentences> sentences) {
            list = sentences;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder h;
            // A new row is inflated and its views looked up once. A reused row is cleared first,
            // because bindItem and the current-row branch only set what they need.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_wise_read_target_sentence_layout, null);
                h = new ItemHolder();
                bindViewHolder(h, convertView);
                convertView.setTag(h);
            } else {
                h = (ItemHolder) convertView.getTag();
                h.wordLayout.removeAllViews();
                h.vipHintIv.setVisibility(View.GONE);
                h.controlLayout.setVisibility(View.GONE);
                h.scoreTv.setVisibility(View.INVISIBLE);
                h.recordBar.setProgress(0);
                h.playOriginalBar.setProgress(0);
                h.playRecordBar.setProgress(0);
            }
            bindItem(h, position);
            // Only the current row shows controls, and its bars become the activity's
            // playOriginalBar, recordBar and playRecordBar. A refresh after a position change is
            // therefore needed before the next step starts.
            if (currentPosition == position) {
                h.bgLayout.setBackgroundColor(context.getResources().getColor(R.color.item_hw_color_bg));
                h.controlLayout.setVisibility(View.VISIBLE);
                playOriginalBar = h.playOriginalBar;
                recordBar = h.recordBar;
                playRecordBar = h.playRecordBar;
                // In status 1 the own-recording bar stays hidden, and the original bar is hidden
                // during self-read. In any other status both play bars are shown.
                if (status == 1) {
                    //隐藏不需要展示的按钮
                    h.vipHintIv.setVisibility(View.GONE);
                    h.playRecordBar.setVisibility(View.INVISIBLE);
                    if (isSelfRead) {
                        h.playOriginalBar.setVisibility(View.INVISIBLE);
                    } else {
                        h.playOriginalBar.setVisibility(View.VISIBLE);
                    }
                } else {

                    //展示所有按钮
                    h.playRecordBar.setVisibility(View.VISIBLE);
                    h.playOriginalBar.setVisibility(View.VISIBLE);
                    h.vipHintIv.setVisibility(View.GONE);
                }

            } else {
                h.controlLayout.setVisibility(View.GONE);
                h.bgLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            // Every row's bars get the adapter as listener, but only the current row's controls
            // are visible.
            h.playOriginalBar.setOnClickListener(this);
            h.playRecordBar.setOnClickListener(this);
            h.recordBar.setOnClickListener(this);
            return convertView;
        }

        /**
         * Draws one word view per space-separated token, hidden in self-read mode. After scoring
         * it redraws one view per scored word, coloured by that word's score, and shows the
         * sentence score.
         */
        private void bindItem(ItemHolder h, int position) {
            TargetSentences sentence = list.get(position);
            h.translationTv.setText(sentence.getTranslation());
            h.wordLayout.removeAllViews();
            String[] words = sentence.getText().split(" ");
            RelativeLayout wordView;
            for (int i = 0; i < words.length; i++) {
                wordView = (RelativeLayout) inflater.inflate(
                        R.layout.item_target_sentence_fl_tv, h.wordLayout, false);
                TextView tv = wordView.findViewById(R.id.sentence_tv);
                tv.setText(words[i]);
                if (isSelfRead) {
                    //自读模式，文字透明
                    tv.setTextColor(Color.parseColor("#00000000"));
                    tv.setBackgroundResource(R.drawable.targetsentence_tv_shape);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.text_gray_3));
                    tv.setBackgroundResource(0);
                }
                h.wordLayout.addView(wordView);
            }
            h.scoreTv.setVisibility(View.INVISIBLE);
            if (sentence.getScore() != null && !"".equals(sentence.getScore())) {
                // getRecordResult is read without a null check, so a sentence with a score is
                // expected to also carry its result.
                List<RecordResult.WordResult> results = sentence.getRecordResult().getWords();
                if (results != null && results.size() > 0) {
                    h.wordLayout.removeAllViews();
                    for (int i = 0; i < results.size(); i++) {
                        wordView = (RelativeLayout) inflater.inflate(
                                R.layout.item_target_sentence_fl_tv, h.wordLayout, false);
                        TextView tv = wordView.findViewById(R.id.sentence_tv);
                        if (isSelfRead) {
                            tv.setBackgroundResource(R.drawable.targetsentence_tv_shape);
                        } else {
                            tv.setBackgroundResource(0);
                        }
                        int score = results.get(i).score;
                        // There may be more word results than tokens; the extra views then keep no
                        // text but still get a colour.
                        if (i < words.length) {
                            tv.setText(words[i]);
                        }
                        setWordColor(tv, score);
                        h.wordLayout.addView(wordView);
                    }
                }
                h.scoreTv.setVisibility(View.VISIBLE);
                setScoreText(h.scoreTv, sentence.getScore());
            }

        }

        @Override
        public void onClick(View v) {
            if (isBusy) {
                return;
            }
            switch (v.getId()) {
                case R.id.hw_play_o:
                    if (status != 1) {
                        onItemPlayO();
                    }
                    break;
                case R.id.hw_play_r:
                    if (status != 1) {
                        onItemPlayR();
                    }
                    break;
                case R.id.hw_record:
                    AppLog.logError(logTag, "onClick: hw_record-----isCorr----------->" + isCorrect);
                    // Recording is refused once this sentence already has a stored result, while
                    // isCorrect is set, on a fast repeat tap, or while clicks are locked.
                    if (!hasRecordedResult && !isCorrect && !isFastClick() && !isClickLocked) {
                        AppLog.logError(logTag, "onClick: hw_record-----current_satus----------->" + status);
                        onItemRecord();
                        // A tap in status 2 goes through onItemRecord and then moves the page to
                        // status 3 when pendingSkip is set, or back to 1.
                        if (status == 2) {
                            if (pendingSkip) {
                                status = 3;
                            } else {
                                status = 1;
                            }
                        }
                    } else {
                        AppLog.logError(logTag, "onClick: hw_record-----isCorr-------@@@@@---->" + isCorrect);
                    }
                    break;
            }
        }

    }
}
