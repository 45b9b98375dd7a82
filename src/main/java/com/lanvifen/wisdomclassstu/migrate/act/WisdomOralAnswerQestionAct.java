/*
 * Runs a listen-and-answer oral homework screen. The intent JSON is parsed into questions, each
 * holding several items. One pager has a page per question and a second pager has a page per item
 * of the current question. The student plays the question audio with a MediaPlayer, records an
 * answer per item through speechEngine, and the returned scores are written onto the item beans.
 * The finish callback posts every question's items to the server. The int flags recordFlag,
 * replayFlag and playOriginFlag are shared by the click handlers, the handler messages and the
 * playback-controller callbacks, and decide which action may start. Recording locks both pagers
 * until a result or error unlocks them.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.constants.AppDirs;
import com.lanvifen.wisdomclassstu.adapter.ViewPagerAdapter;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.hw.data.HwSession;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.ClickThrottle;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.FileUtils2;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.homework.parse.TimeFormatter;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomViewPager;
import com.lanvifen.wisdomclassstu.migrate.customview.NetErrorDialog;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakTitleBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomOralSpeakBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomOralSubmitBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomQuestionBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomQuestionItemBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

import common.utils.json.parser.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * 听说答题页面
 * - 原文中多个题目，每个题目中多个句子
 */
public class WisdomOralAnswerQestionAct extends WisdomBaseActivity implements View.OnTouchListener {
    /**
     * Plays the current question's audio. preparePlayer and playAudio create it, and
     * releaseMediaPlayer sets it back to null, so every use must check for null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set to true when playAudio builds a fresh player and set back to false by
     * releaseMediaPlayer; while it is true, a tap on the audio button only pauses or resumes the
     * existing player.
     */
    private boolean isAudioPlaying = false;
    private TextView audioStartTv;
    private TextView audioEndTv;
    private ProgressBar audioProgressBar;
    private TextView titleTv, rightTitleTv, grammarWordHintTv, contentTv, questionTv, scoreTv;
    private CustomViewPager contentPager, questionPager;
    private ImageView audioBtn, questionUpBtn, vipHintIv;
    private int contentIndex = 0; //题目序号
    /**
     * Scratch counter: onPageSelected fills it, pushes it to the progress view and sets it back to
     * 0, so refreshProgress at setup always shows 0.
     */
    private int doneCount = 0;
    /**
     * Filled from the intent JSON by setupViews; it stays null when the JSON has no list, and
     * setupData then builds no pages.
     */
    private ArrayList<WisdomQuestionBean> questions;
    /**
     * One inflated content view per question, built once in setupData; its size is the question
     * count used to detect the last question.
     */
    private ArrayList<View> contentViews = new ArrayList<View>();
    /**
     * Item views for the current question only; loadQuestionItems clears and refills it each time
     * the question changes.
     */
    private ArrayList<View> questionViews = new ArrayList<View>();
    private ViewPagerAdapter contentAdapter;
    private ViewPagerAdapter questionAdapter;
    private PlayerProgressBar playBar;
    private PlayerProgressBar replayBar;
    private PlayerProgressBar recordBar;
    private HwProgressView allProgressView;
    /**
     * Written by resolveAudioUrl; it keeps its previous value when a question's audio has no
     * "http" or when resolving throws.
     */
    private String audioUrl = "";
    private String recordJson;//活动数据
    private String submitAnswerJson;
    private String tag = WisdomOralAnswerQestionAct.class.getSimpleName();//当前Activity别名
    private ArrayList<WisdomOralSubmitBean> submitItems;
    /**
     * 15000 ms, passed to the record and replay bars as their limit and stored on each item as its
     * record duration.
     */
    private int recordMaxDuration = 15 * 1000;  //个人录音最长时间
    /**
     * Captured by onTouch on the question pager; the idle handler compares them to tell a right
     * swipe (up greater than down) from a left swipe.
     */
    private float touchDownX, touchUpX;
    private View currentQuestionView;//记录答题页卡，重录后改变分值
    /**
     * Item index captured when a recording starts; result and error handling use it, not the live
     * pager position, to find the item to update.
     */
    private int currentItemIndex;
    private ArrayList<HwSpeakTitleBean> titleList;
    /**
     * Starts at 1 and resumeRecordAfterDelay sets it back to 1; hwCallback only starts or clears
     * things for some step values.
     */
    private int currentStep = 1;
    private NetErrorDialog networkErrorDialog;
    ArrayList<WisdomQuestionItemBean> currentItems;
    /**
     * Set by abortRecord and cleared when a new recording starts, so a handler message 124 that
     * arrives after an abort is ignored.
     */
    private boolean isRecordAborted = false;

    @Override
    protected void onError(String error) {
        // Evaluation error path: hide the speech indicator, abort the recording, then either store
        // a default result or show an error, and finally unlock the pages that startRecord locked.
        AppLog.logError(tag, "onRecordError: -err---------------------------->" + error);
        super.onError(error);
        hideSpeechPro(titleTv, R.string.hw_oral_answer_question);
        abortRecord();
        // Known engine errors still produce a stored result, so the item is marked done. A null
        // error that is not known shows nothing and only unlocks.
        if (EngineErrorUtils.hasKnownError(error)) {
            saveRecordResult();
        } else if (error != null) {
            if (error.contains("Network")) {
                networkErrorDialog.show();
            } else {
                EngineErrorUtils.showEngineError(getApplicationContext(), error, errorHost, errorCallback);
            }
        }
        unlockPageInput();
    }

    protected void abortRecord() {
        // Resetting the bar and clearing recordFlag lets the next tap start a fresh recording
        // instead of being treated as a stop.
        if (recordBar != null) {
            recordBar.reset();
        }
        isRecordAborted = true;
        recordFlag = 0;
    }

    /**
     * 录音前，中断录音机。锁定界面不可操作，针对回放影响
     */
    private void lockPageInput() {
        // Both pagers are frozen and their listeners removed, so no question or item change can
        // happen while a recording is pending or running.
        contentPager.setCanScroll(false);
        questionPager.setCanScroll(false);
        contentPager.removeOnPageChangeListener(contentPageListener);
        questionPager.removeOnPageChangeListener(questionPageListener);
        audioBtn.setClickable(false);
        questionUpBtn.setClickable(false);
        // A visible replay is stopped and its bar disabled, and the question audio is paused with
        // the play icon restored, so only the recording uses audio.
        if (replayBar.getVisibility() == View.VISIBLE) {
            replayBar.setClickable(false);
            stopRecordPlayback();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            audioBtn.setImageResource(R.drawable.yellow_playing_selector);
        }
    }

    //解锁
    private void unlockPageInput() {
        contentPager.setCanScroll(true);
        questionPager.setCanScroll(true);
        // ViewPager keeps the listeners in a list, so any copy already added is removed first and
        // repeated calls leave one of each.
        contentPager.removeOnPageChangeListener(contentPageListener);
        questionPager.removeOnPageChangeListener(questionPageListener);
        contentPager.addOnPageChangeListener(contentPageListener);
        questionPager.addOnPageChangeListener(questionPageListener);
        audioBtn.setClickable(true);
        questionUpBtn.setClickable(true);
        if (replayBar.getVisibility() == View.VISIBLE) {
            replayBar.setClickable(true);
        }
    }

    /**
     * Stores a default result for the item being recorded. The path is recordDir plus the item id
     * plus ".mp3", so id "q7" gives recordDir + "q7.mp3".
     */
    private void saveRecordResult() {//失败，存储失败的成绩
        // questionAdapter holds the current question's items, so this check keeps the index inside
        // that question.
        if (currentItemIndex < questionAdapter.getCount()) {
            WisdomQuestionItemBean item = questions.get(contentPager.getCurrentItem()).getItem().get(currentItemIndex);
            RecordResult recordResult = RecordResultUtils.createDefaultResult(item.getId());
            String path = recordDir + item.getId() + ".mp3";
            int score = recordResult.score;
            // The published score and audio are replaced only when the default score is strictly
            // higher. The local path, local score and error characters are always overwritten.
            if (item.getScore() < score) {//评分
                item.setAudio(recordResult.audioUrl);
                item.setScore(score);
            }
            item.setRecord_path(path);
            item.setScore_local(score);
            item.setErrChars(recordResult.errChars);
            markItemDone(score);
        }
    }

    /**
     * 处理音频路径
     */
    private String resolveAudioUrl(int position) {
        try {
            // For a remote audio URL, a cached copy under AppDirs.soundDir with the same short
            // file name is preferred; otherwise the remote URL is used as is.
            if (questions.get(position).getAudio().contains("http")) {
                String fileName = FileUtils2.getShortFileName(questions.get(position).getAudio());
                if (FileUtils2.isCachedFileExists(fileName)) {
                    AppLog.logError("play", "本地--音频地址-->" + String.format("%s%s", AppDirs.soundDir, fileName));
                    audioUrl = String.format("%s%s", AppDirs.soundDir, fileName);
                } else {
                    AppLog.logError("play", "网络--音频地址-->" + Uri.parse(questions.get(position).getAudio()));
                    audioUrl = questions.get(position).getAudio();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioUrl;
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released first, then the countdowns of the three item bars are
        // finished so none fire after the screen is gone.
        releaseMediaPlayer();
        super.onDestroy();
        if (playBar != null) {
            playBar.finishCountdown();
        }
        if (replayBar != null) {
            replayBar.finishCountdown();
        }
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is swallowed; leaving goes through the finish button, which hands
        // off to the playback controller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //监控/拦截/屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created in setupData. Its isAvailable result gates recording, replay and most handler
     * messages, and its callbacks come back through hwCallback.
     */
    private PlaybackController hwControlMode;
    private PlaybackCallback hwCallback = new PlaybackCallback() {
        @Override
        public void onComplete() {
            // Replay and original-play flags are cleared only when the controller is available,
            // the screen is active and the step is neither 2 nor 3.
            if (hwControlMode.isAvailable() && isActive && (currentStep != 2 && currentStep != 3)) {
                replayFlag = 0; // 点击回放录音的按钮为false
                playOriginFlag = 0;
            }
        }

        @Override
        public void onResult(boolean isForPickUp) {
            replayFlag = 0; // 点击回放录音的按钮为false
            // A pick-up result also shows the original-play bar through playO.
            if (isForPickUp) {
                playO(true);
            }
        }

        @Override
        public void setEnabledState(boolean isPickUp) {
            // Records whether this came from a pick-up, then starts a recording with the field
            // recordBar; startRecord itself refuses if one is already running.
            playOriginFlag = 0;
            if (isPickUp) {
                isHwPlayPending = true;
            } else {
                isHwPlayPending = false;
            }
            startRecord(false);
        }

        @Override
        public void onCancelled() {
            playOriginFlag = 0; // 点击原文播放的按钮为false
            // A cancel starts a recording only while the step is 1.
            if (currentStep == 1) {
                startRecord(false);
            }
        }

        @Override
        public void onTimeout() {
            AppLog.logError(tag, "HW_CONTINUE_START-----isAgainClick------>" + isAgainClick);
            // Only when isAgainClick is set and the screen is active does it try to resume through
            // the controller; a refused resume stops here.
            if (isAgainClick && isActive) {
                AppLog.logError(tag, "HW_CONTINUE_START-----hwControlMode.continueHw()------>" + hwControlMode.tryResume());
                if (!hwControlMode.tryResume()) {
                    return;
                }
                isAgainClick = true;
                AppLog.logError(tag, "HW_CONTINUE_START-----currentStep----->" + currentStep);
            }
        }

        @Override
        public void setCountText(String duration) {
            // The duration reported by the controller is kept for the submit request, then the
            // homework is submitted right away.
            WisdomOralAnswerQestionAct.this.duration = duration;
            clickSubmit();
        }

        @Override
        public void onPause() {
            pauseAll();
        }
    };

    @Override
    public void pauseHw() {
        // Pausing the homework is delegated to the controller, which answers through hwCallback.
        hwControlMode.startPlayback(hwCallback);
    }

    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        // Pick-up takes the same back-key route as finishHw but with true as the first argument.
        hwControlMode.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwCallback);
    }

    protected void pauseAll() {
        // Stops every active countdown, any pending resetStepTask, the evaluation and recording
        // playback, and clears the record and replay flags so taps start fresh.
        if (replayBar != null) {
            replayBar.finishCountdown();
        }
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
        if (handler != null)
            handler.removeCallbacks(resetStepTask);
        speechEngine.stopEvaluate(handler);
        recordPlayer.stopIfPlaying();
        recordPlayer.stopPlayback();
        handler.removeCallbacks(resetStepTask);
        replayFlag = 0;
        recordFlag = 0;
    }

    @Override
    protected void setupViews() {
        networkErrorDialog = new NetErrorDialog(this);
        // The "type" extra defaults to 0. The "json" extra is parsed twice: once as the work
        // entity for the base class and once as the question list for this screen.
        int type = getIntent().getIntExtra("type", 0);
        setWorkType(type);
        recordJson = getIntent().getStringExtra("json");
        WisdomWorkEntity mWork = JsonParser.fromJson(recordJson, WisdomWorkEntity.class);
        setWork(mWork);
        final WisdomOralSpeakBean speakBean = JsonParser.fromJson(recordJson, WisdomOralSpeakBean.class);
        // questions, totalNum and titleList are set only when the bean and its list exist;
        // setupData checks questions before building pages.
        if (speakBean != null && speakBean.getList() != null) {
            questions = speakBean.getList().getQuestion();
            totalNum = questions.size();
            titleList = speakBean.getList().getTitle();
        }
        initHandler();
    }

    //初始化handler
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 124:
                        // An aborted recording must not unlock pages or clear flags a second time,
                        // so a late message 124 is dropped.
                        if (isRecordAborted) {
                            return;
                        }
                        // Message 124 ends the evaluation, shows the speech indicator, unlocks
                        // input and clears recordFlag.
                        speechEngine.stopEvaluate(handler);
                        showSpeechPro(titleTv, true);
                        unlockPageInput();
                        recordFlag = 0;
                        break;
                    case 118:
                        // Message 118 carries the total time in arg1 for the replay bar.
                        int totalTime = msg.arg1;
                        replayBar.setPlayRecordDuration(totalTime);
                        break;
                    case 121:
                        // Message 121 clears the replay flag only while the screen is active and
                        // the controller is available.
                        if (!isActive || !hwControlMode.isAvailable()) {
                            return;
                        }
                        replayFlag = 0; // 点击回放录音的按钮为false
                        break;
                    case 30062:
                        if (!isActive) {
                            return;
                        }
                        break;
                }
            }
        };
    }

    //加载音频
    private void preparePlayer(int position) {
        // Loads the question audio without playing it. When preparation finishes, the end label
        // shows the duration; any failure is only printed and leaves the player unprepared.
        mediaPlayer = new MediaPlayer();
        try {
            resolveAudioUrl(position);
            mediaPlayer.setDataSource(audioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    audioEndTv.setText(TimeFormatter.formatDuration(mediaPlayer.getDuration()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupData, because setupData fills the views it finds.
        // setupData also relies on questions and titleList that setupViews reads from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_hw_oral_answer_question_layout);
        initViews();
        setupData();
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title_tv_title);
        rightTitleTv = (TextView) findViewById(R.id.title_tv_rigth);
        rightTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishHw();                                                                   //结束当前作业
            }
        });
        audioBtn = (ImageView) findViewById(R.id.training_chapters_audio_btn);
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question audio does not start while a recording or a replay is running.
                if (recordFlag != 0 || replayFlag != 0) { // 录音或回放中不播放原文
                    return;
                }
                playAudio(audioUrl);
            }
        });
        audioStartTv = (TextView) findViewById(R.id.train_chapters_audio_start);
        audioEndTv = (TextView) findViewById(R.id.train_chapters_audio_end);
        audioProgressBar = (ProgressBar) findViewById(R.id.training_chapters_audio_pb);
        allProgressView = (HwProgressView) findViewById(R.id.hw_all_progress);
        grammarWordHintTv = (TextView) findViewById(R.id.grammar_word_hint_tv);
        contentPager = (CustomViewPager) findViewById(R.id.vp_content);
        questionUpBtn = (ImageView) findViewById(R.id.iv_question_up);
        questionUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQuestionList();
            }
        });
        questionPager = (CustomViewPager) findViewById(R.id.vp_question);
        questionPager.setOnTouchListener(this);
        vipHintIv = (ImageView) findViewById(R.id.hw_vip_hint_iv);
    }

    /**
     * Pauses when playing, otherwise resumes, and switches the icon between the pause and play
     * drawables to match.
     */
    private void toggleAudioPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            audioBtn.setImageResource(R.drawable.yellow_playing_selector);
        } else {
            mediaPlayer.start();
            audioBtn.setImageResource(R.drawable.yellow_pause_selector);
        }
    }

    //开始播放
    private void playAudio(String audioUrl) {
        // After the first tap, later taps only pause or resume; stopAudio, on completion or error,
        // sets isAudioPlaying back to false so the next tap builds a new player.
        if (isAudioPlaying) {
            toggleAudioPlayback();
            return;
        }
        isAudioPlaying = true;
        audioBtn.setImageResource(R.drawable.yellow_pause_selector);
        try {
            // Any earlier player is released before a fresh one loads the URL asynchronously.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioUrl);
            AppLog.logError("play", "点击时播放的--音频地址-->" + audioUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback and the progress updates start only once preparation finishes, with
                    // the bar's maximum set to the duration in ms.
                    audioProgressBar.setMax(mediaPlayer.getDuration());
                    audioProgressBar.setProgress(0);
                    mp.start();
                    handler.post(audioProgressTask);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio();
                    // Returning false tells MediaPlayer the error was not handled here; the UI has
                    // already been reset by stopAudio.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the audio bar and both time labels, then reposts itself every 10 ms. It stops once
     * mediaPlayer is null, or when stopAudio removes it; exceptions are swallowed without
     * reposting.
     */
    Runnable audioProgressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer == null || audioProgressBar == null) {
                    return;
                }
                audioProgressBar.setMax(mediaPlayer.getDuration());//音频进度条
                audioEndTv.setText(TimeFormatter.formatDuration(mediaPlayer.getDuration()));
                audioProgressBar.setProgress(mediaPlayer.getCurrentPosition());
                audioStartTv.setText(TimeFormatter.formatDuration(mediaPlayer.getCurrentPosition()));//播放进度
                handler.postDelayed(audioProgressTask, 10);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Shared by both pager listeners: false from the start of a drag until the pager is idle or
     * settling. The question pager only crosses to another question when it is still false at
     * idle.
     */
    private boolean isPagerSettled = false;

    ViewPager.OnPageChangeListener contentPageListener = new ViewPager.OnPageChangeListener() {
        // Question and item index recorded when a drag starts, before the page changes;
        // onPageSelected uses them to choose which item to open.
        int lastContentIndex = 0, lastItemIndex = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * 切换题目
         */
        @Override
        public void onPageSelected(int position) {
            //刷新作答进度
            MediaUtils mediaUtils = recordPlayer;
            // Counts done questions but stops at one less than the total; for 3 done questions it
            // counts 0 to 1 to 2 and then stops, so the progress shows 2.
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isDone()) {
                    if (doneCount != questions.size() - 1) {
                        doneCount++;
                    }
                }
            }
            allProgressView.setProgress(doneCount);
            doneCount = 0;
            contentIndex = position;
            resolveAudioUrl(contentIndex);
            // The old player is reset and released through stopAudio, and a new one is prepared
            // for the new question's URL.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                stopAudio();
                preparePlayer(contentIndex);
            }
            loadQuestionItems(position);
            // Moving forward opens the first item. Moving back restores the item saved when that
            // question was left by a drag; for example, leaving question 0 at item 2 and coming
            // back opens item 2. showPage and showPreviousPage set the item themselves right
            // after.
            if (lastContentIndex < position) {//切换
                questionPager.setCurrentItem(0);
            } else if (lastContentIndex > position) {
                lastItemIndex = questions.get(position).getItem_last_index();
                questionPager.setCurrentItem(lastItemIndex);
            }
        }

        //监听
        @Override
        public void onPageScrollStateChanged(int state) {
            AppLog.logError(tag, "原文ViewPager————>onPageScrollStateChanged");
            switch (state) {
                case 0:
                    isPagerSettled = true;
                    break;
                // Drag start: remember where the user is and save the current item index on the
                // current question.
                case 1:
                    isPagerSettled = false;
                    lastContentIndex = contentPager.getCurrentItem();
                    lastItemIndex = questionPager.getCurrentItem();
                    questions.get(lastContentIndex).setItem_last_index(lastItemIndex);
                    break;
                case 2:
                    isPagerSettled = true;
                    break;
            }
        }
    };
    ViewPager.OnPageChangeListener questionPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                      int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Turning to another item stops any replay of the previous item's recording.
            if (recordPlayer != null) {
                stopRecordPlayback();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            try {
                switch (state) {
                    case 0:
                        // A left swipe on the last item with no settling in between moves to the
                        // next question, or shows a toast on the last question.
                        boolean scrollRight = touchUpX > touchDownX; //向右滑动?
                        if (!scrollRight && questionPager.getCurrentItem() == questionPager.getAdapter().getCount() - 1
                                && !isPagerSettled) {//最后一页,向左滑动
                            if (contentPager.getCurrentItem() == contentViews.size() - 1) {
                                // 已经是最后一题了
                                ContextUtilsKt.showToast(activity, "已经是最后一题了……");
                            } else {
                                showPage(contentPager.getCurrentItem() + 1);
                            }
                        }

                        // A right swipe on the first item moves to the previous question and opens
                        // its last item, or shows a toast on the first question.
                        if (scrollRight && questionPager.getCurrentItem() == 0 && !isPagerSettled) {//第一页,向右滑动
                            if (contentPager.getCurrentItem() == 0) {
                                // 已经是第一题了
                                ContextUtilsKt.showToast(activity, "已经是第一题了……");
                            } else {
                                showPreviousPage(contentPager.getCurrentItem() - 1);
                            }
                        }
                        isPagerSettled = true;
                        break;
                    case 1:
                        isPagerSettled = false;
                        break;
                    case 2:
                        isPagerSettled = true;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showPage(int position) {
        // Setting the content page runs onPageSelected, which rebuilds the item pages before item
        // 0 is selected.
        contentPager.setCurrentItem(position);
        questionPager.setCurrentItem(0);
    }

    private void showPreviousPage(int position) {
        // The content change rebuilds questionViews for the new question first, so size minus 1 is
        // that question's last item; 4 items open index 3.
        contentPager.setCurrentItem(position);//停在问题的最后一页
        questionPager.setCurrentItem(questionViews.size() - 1);
    }

    private void toggleQuestionList() {
        if (questionPager.isShown()) {
            questionPager.setVisibility(View.GONE);
        } else {
            questionPager.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the foreground stops and releases the question audio.
        stopAudio();//停止当前音频
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                AppLog.logError(tag, "startx:" + touchDownX);
                break;
            case MotionEvent.ACTION_UP:
                touchUpX = event.getX();
                AppLog.logError(tag, "endx:" + touchUpX);
                break;
        }
        // Returning false leaves the touch to the pager, so swipes still work while the start and
        // end X are recorded.
        return false;
    }

    private void finishHw() {
        stopAudio();
        // The finish button passes the back-key event to the controller, which replies through
        // hwCallback, for example setCountText, which submits.
        hwControlMode.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, hwCallback);
    }

    private void setupTitleBar() {//设置上方标题栏
        initTitleBar(R.string.hw_oral_answer_question, titleTv);
        setTitleBarColor(Color.rgb(245, 245, 245));
        setTitleLeft(true, R.string.hw_oral_answer_question);
        setTitleRight(true, R.string.custom_finish);
    }

    /**
     * 作答进度
     */
    private void refreshProgress() {
        // Total comes from the question count; the done count is 0 here.
        allProgressView.setTotalNum(totalNum);
        allProgressView.setProgress(doneCount);
    }

    private void setupData() {
        Log.d("asdfg", "WisdomOralAnswerQestionAct: setupData--------------->" + HwSession.current);
        Log.d("asdfg", "===============>(WisdomOralAnswerQestionAct.java:346)");
        setupTitleBar();
        // The controller must exist before any view callback runs, since recording, replay and the
        // handler all query its isAvailable.
        hwControlMode = new SilentPlaybackController(this, getWorkId(), recordPlayer);
        refreshProgress();
        preparePlayer(contentIndex);//加载播放器播放音频
        if (questions != null && questions.size() > 0) {
            // The stem of the first title is shown, so a non-empty question list also needs a
            // non-empty title list.
            grammarWordHintTv.setText(titleList.get(0).getStem());
            contentAdapter = new ViewPagerAdapter(getApplicationContext());
            for (int i = 0; i < questions.size(); i++) {
                String content = questions.get(i).getContent();
                View view = LayoutInflater.from(this).inflate(R.layout.adapter_oral_content, null);
                contentTv = (TextView) view.findViewById(R.id.tv_content);
                contentTv.setText(content);
                contentViews.add(view);
            }
            contentAdapter.setViews(contentViews);
            contentPager.setAdapter(contentAdapter);
            // Both page listeners are added once here; unlockPageInput removes and re-adds them
            // after each recording.
            contentPager.addOnPageChangeListener(contentPageListener);
            questionAdapter = new ViewPagerAdapter(getApplicationContext());
            loadQuestionItems(contentIndex);
            questionPager.addOnPageChangeListener(questionPageListener);
            onDataReady();
            Log.d("asdfg", "WisdomOralAnswerQestionAct: setupData--------------->" + HwSession.current);
            Log.d("asdfg", "===============>(WisdomOralAnswerQestionAct.java:377)");
        }
    }

    Runnable resetStepTask = new Runnable() {

        @Override
        public void run() {
            // Sets the step back to 1 and starts a new recording with the field recordBar.
            resumeRecordAfterDelay(false);
        }
    };

    private void resumeRecordAfterDelay(boolean hasResume) {
        currentStep = 1;
        startRecord(false);
    }

    /**
     * 停止音频播放
     */
    private void stopAudio() {
        // Resets the labels, bar and icon, stops the progress loop, then releases the player so
        // the next tap builds a new one.
        audioStartTv.setText("00:00");
        audioProgressBar.setProgress(0);
        audioBtn.setImageResource(R.drawable.yellow_playing_selector);
        handler.removeCallbacks(audioProgressTask);
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        // Stop, release and null, then clear isAudioPlaying; with a null player this does nothing,
        // so repeated calls are harmless.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isAudioPlaying = false;
        }
    }

    private void stopRecordPlayback() {
        // Finishes the replay countdown, stops the recording player, and clears replayFlag so the
        // audio button and the next replay tap work again.
        replayBar.finishCountdown();
        recordPlayer.stopIfPlaying();
        replayFlag = 0; // 播放回放录音音频停止时标记
    }

    /**
     * Set by hwCallback's setEnabledState: true after a pick-up, false otherwise.
     */
    private boolean isHwPlayPending;
    private boolean isRecordPending;
    //播放手机录音
    private void playRecord(View view) {
        // replayBar is switched to the tapped view so the countdown and the stop act on this
        // item's bar.
        if (!isActive || !hwControlMode.isAvailable()) {
            return;
        }
        replayBar = (PlayerProgressBar) view;//播放进度
        // A second tap on a running replay stops it; otherwise the question audio is paused and
        // the recording stored for the current question and item is played.
        if (replayFlag == 1 && recordPlayer != null) {//再次点击
            stopRecordPlayback();
        } else {
            replayFlag = 1; // 播放回放录音音频时变
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                audioBtn.setImageResource(R.drawable.yellow_playing_selector);
            }
            final String path = questions.get(contentPager.getCurrentItem()).getItem().get(questionPager.getCurrentItem()).getRecord_path();
            AppLog.logError("录音地址3", path);
            recordPlayer.playRecord(path);

            replayBar.setCallback(handler, recordMaxDuration, false);
        }
    }
    //开始录音
    private void startRecordFromView(final View view) {
        // Tap handler of an item's record bar: the first tap starts a recording, and a tap during
        // recording stops the evaluation and the bar's countdown.
        if (!isActive || !hwControlMode.isAvailable()) {
            return;
        }
        //判断当前是否断开了网络
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ContextUtilsKt.showToastRes(activity, R.string.no_net_hint);
            return;
        }
        if (recordFlag == 1) {//结束录音
            speechEngine.stopEvaluate(handler);
            ((PlayerProgressBar) view).finishCountdown();
        } else {
            // Flags and the lock are set at once, before the 600 ms delay after the ding, so no
            // second tap, page change or audio can slip into the gap.
            recordFlag = 1;//录音标志
            isRecordAborted = false;
            lockPageInput();
            soundPlayer.play(activity, R.raw.ding);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The screen or controller can change during the delay, so both are
                        // checked again before recording.
                        if (!isActive || !hwControlMode.isAvailable()) {
                            return;
                        }
                        String id = questions.get(contentPager.getCurrentItem()).getItem().get(questionPager.getCurrentItem()).getId();//问题id
                        final String mp3;
                        // The recording file is recordDir plus the item id with no extension; the
                        // item's expected answers go to the engine in oral-answer mode.
                        mp3 = recordDir + id;//生成录音文件名
                        AppLog.logError("录音地址0", mp3);
                        ArrayList<String> answers = questions.get(contentPager.getCurrentItem()).getItem().get(questionPager.getCurrentItem()).getAnswer();//当前问题答案
                        currentItemIndex = questionPager.getCurrentItem();
                        //录音
                        recordBar = (PlayerProgressBar) view;
                        speechEngine.startEvaluate(answers, mp3, RecordEngineImp.CHIVOX_ORAL_ANSWER, 6);
                        ((PlayerProgressBar) view).startRecording(handler, recordMaxDuration, false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 600);
        }

    }
    //单独语音评测
    private void startRecord(final boolean isReplay) {
        // Used by controller callbacks and resetStepTask. Unlike the tap handler it never stops a
        // running recording: it returns when recordFlag is already 1.
        if (!isActive || !hwControlMode.isAvailable()) {
            return;
        }
        if (recordFlag == 1) {
            return;
        }
        //判断当前是否断开了网络
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ContextUtilsKt.showToastRes(activity, R.string.no_net_hint);
            return;
        }
        recordFlag = 1;//录音标志
        isRecordAborted = false;
        lockPageInput();
        soundPlayer.play(activity, R.raw.ding);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isActive || !hwControlMode.isAvailable()) {
                        return;
                    }
                    String id = questions.get(contentPager.getCurrentItem()).getItem().get(questionPager.getCurrentItem()).getId();//问题id
                    final String mp3;
                    mp3 = recordDir + id;//生成录音文件名
                    AppLog.logError("录音地址0", mp3);
                    ArrayList<String> answers = questions.get(contentPager.getCurrentItem()).getItem().get(questionPager.getCurrentItem()).getAnswer();//当前问题答案
                    currentItemIndex = questionPager.getCurrentItem();
                    //录音
                    speechEngine.startEvaluate(answers, mp3, RecordEngineImp.CHIVOX_ORAL_ANSWER, 6);
                    AppLog.logError("hw_grammar", "recordVoice-------item_hw_record==null----------->" + (recordBar == null));
                    AppLog.logError("hw_grammar", "recordVoice-------hw_record----------->" + recordBar);
                    // Uses the field recordBar, which is the last bar tapped or, after
                    // loadQuestionItems, the bar of the last inflated item.
                    recordBar.startRecording(handler, recordMaxDuration, isReplay);
                    isRecordPending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 600);
    }
    private void playO(final boolean isShowV) {
        try {
            // Shows the original-play bar and sets playOriginFlag; a second call while the flag is
            // 1 returns without change.
            if (!isActive || !hwControlMode.isAvailable() || playOriginFlag == 1) {
                return;
            }
            playBar.setVisibility(View.VISIBLE);
            playOriginFlag = 1;
        } catch (Exception e) {
            AppLog.logError("hw_grammer", "playO-------Exception------->" + e.toString());
        }
    }

    private void submitAnswers() {
        //提交答案
        submitItems = new ArrayList<>();
        ArrayList<Integer> errorIndexs = new ArrayList<Integer>();
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                if (errorIndexs.size() > 0) {
                    boolean isContinue = false;
                    for (int errorIndex : errorIndexs) {
                        if (i == errorIndex) {
                            isContinue = true;
                            break;
                        }
                    }
                    if (isContinue) {
                        continue;
                    }
                }
                ArrayList<WisdomQuestionItemBean> items = new ArrayList<>();
                String id = questions.get(i).getId();
                for (WisdomQuestionItemBean every : questions.get(i).getItem()) {
                    items.add(every);
                }
                WisdomOralSubmitBean submitBean = new WisdomOralSubmitBean();
                submitBean.setId(id);
                submitBean.setAns(items);
                submitItems.add(submitBean);
            }
        }
        submitAnswerJson = JsonParser.toJson(submitItems);
        AppLog.logError("submitnew", "answer======================" + submitAnswerJson);
        // The request carries rid, method, pause, the controller-reported duration and the answer
        // JSON; the keys and field values come from the base class.
        HashMap<String, String> map = new HashMap<>();
        map.put("rid", rid);
        map.put("method", method);
        map.put("pause", pause);
        map.put("duration", duration);
        map.put("ans", submitAnswerJson);
        HttpRequestApi.Companion.get(this).post(ApiUrls.Companion.getOralSubmitUrl(), map,
                new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String result) {
                        try {
                            String status = HwJsonParser.getJsonString(result, "status");
                            // Success is status "true" or "1". A rank of 10 or less is announced,
                            // so "3" gives "你是第3个提交的"; "15" shows the general hint instead.
                            if (status.equals("true") || status.equals("1")) {//收作成功
                                onSubmitSuccess();
                                String rank = HwJsonParser.getJsonString(result, "result");
                                if (rank != null && !rank.equals("")) {
                                    int rankInt = Integer.parseInt(rank);
                                    if (rankInt <= 10) {
                                        ContextUtilsKt.showToast(activity, "你是第" + rankInt + "个提交的");
                                    } else {
                                        ContextUtilsKt.showToastRes(activity, R.string.wisdom_class_submit_hint);
                                    }
                                }
                                // The submitted JSON is saved under workId_classId_rid before the
                                // state is cleared and the screen moves to the finish or next
                                // work.
                                SpUtils.putString2(activity, getWorkId() + "_" + classId + "_" + rid, JsonParser.toJson(submitItems));
                                clearWorkState();
                                if (isSingleWork())
                                    finishWork(rid, getWorkId(), false);
                                else
                                    nextWork(rid, getWorkId(), workStatus, true);
                            } else {
                                // A failed status or any exception while reading the reply
                                // re-enables the finish button so the student can try again.
                                rightTitleTv.setClickable(true);
                                ContextUtilsKt.showToastRes(activity, R.string.wisdom_class_submit_error_hint);
                            }
                        } catch (Exception e2) {
                            rightTitleTv.setClickable(true);
                            ContextUtilsKt.showToastRes(activity, R.string.wisdom_class_submit_error_hint);
                        }
                        return Unit.INSTANCE;
                    }
                }, new Function2<Integer, String, Unit>() {
                    @Override
                    public Unit invoke(Integer code, String message) {
                        // Transport errors also re-enable the finish button before showing the
                        // error.
                        rightTitleTv.setClickable(true);
                        NetworkUtils.showError(code, getApplicationContext(), message);
                        return Unit.INSTANCE;
                    }
                });

    }

    public void clickSubmit() { //点击收作
        if (!isActive) {
            return;
        }
        // The button stays disabled while a request is in flight, so repeated taps cannot send
        // duplicate submits; each failure path enables it again.
        rightTitleTv.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            submitAnswers();
        } else {
            rightTitleTv.setClickable(true);
            ContextUtilsKt.showToastRes(activity, R.string.no_net_hint);
        }
    }

    /**
     * 显示当前题目的问题列表
     */
    @SuppressLint("InflateParams")
    private void loadQuestionItems(int position) {
        // questionViews is created at declaration, so it is cleared here before every rebuild.
        if (questionViews != null || questionViews.size() > 0) {
            questionViews.clear();
        }
        currentItems = questions.get(position).getItem();//获取当前问题答题区域
        for (int i = 0; i < currentItems.size(); i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_oral_question, null);
            // The bar and label fields are rebound for each inflated item, so after the loop they
            // point at the last item's views.
            playBar = (PlayerProgressBar) view.findViewById(R.id.hw_play_o);
            recordBar = (PlayerProgressBar) view.findViewById(R.id.hw_record);
            vipHintIv = (ImageView) view.findViewById(R.id.hw_vip_hint_iv);
            replayBar = (PlayerProgressBar) view.findViewById(R.id.hw_play_r);
            scoreTv = (TextView) view.findViewById(R.id.hw_text_score_tv);
            playBar.setVisibility(View.INVISIBLE);
            vipHintIv.setVisibility(View.GONE);
            recordBar.setVisibility(View.VISIBLE);
            recordBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickThrottle drops taps that come too fast after the last one, so one press
                    // does not both start and stop a recording.
                    if (!ClickThrottle.isFastClick()) {
                        startRecordFromView(v);
                    }
                }
            });
            int scorePublish = questions.get(position).getItem().get(i).getScore();
            int scoreLocal = questions.get(position).getItem().get(i).getScore_local();

            // A replay bar appears only for items with a published score above 0; unscored items
            // also hide their score label.
            if (scorePublish > 0) {
                replayBar.setVisibility(View.VISIBLE);
                replayBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playRecord(v);
                    }
                });
            } else {
                scoreTv.setVisibility(View.GONE);
                replayBar.setVisibility(View.INVISIBLE);
            }
            questionTv = (TextView) view.findViewById(R.id.tv_question);
            // The label joins the one-based question and item numbers: question index 1, item
            // index 0 gives "2-1. " and the ask text.
            questionTv.setText((position + 1) + "-" + (i + 1) + ". " + currentItems.get(i).getAsk());
            questionViews.add(view);
        }
        questionAdapter.setViews(questionViews);
        questionAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager drop its old pages and show the rebuilt item
        // views.
        questionPager.setAdapter(questionAdapter);
    }
    /**
     * 评测结束
     */
    private void markItemDone(int score) { //单独评测后标记
        // Shows the recorded item, colours its score label green, marks the whole current question
        // done for the progress count, and enables its replay bar.
        questionPager.setCurrentItem(currentItemIndex);
        currentQuestionView = questionViews.get(currentItemIndex);
        vipHintIv = (ImageView) currentQuestionView.findViewById(R.id.hw_vip_hint_iv);
        scoreTv = (TextView) currentQuestionView.findViewById(R.id.hw_text_score_tv);
        scoreTv.setBackgroundResource(R.drawable.small_score_green_bg);
        questions.get(contentPager.getCurrentItem()).setDone(true);
        replayBar = (PlayerProgressBar) currentQuestionView.findViewById(R.id.hw_play_r);
        replayBar.setVisibility(View.VISIBLE);
        replayBar.setClickable(true);
        replayBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord(v);
            }
        });
    }
    //评测结束，题目成绩
    @Override
    protected void onRecordResult(RecordResult recordResult, String path, String reason, String extra) {
        super.onRecordResult(recordResult, path, reason, extra);
        // The UI is unlocked and the bar reset before the active check, so a result that arrives
        // while inactive still frees the screen.
        hideSpeechPro(titleTv, R.string.hw_oral_answer_question);
        unlockPageInput();
        recordFlag = 0;
        if (recordBar != null)
            recordBar.reset();
        if (!isActive || !hwControlMode.isAvailable()) {
            return;
        }
        try {
            if (currentItemIndex < questionAdapter.getCount()) {
                int score = recordResult.score;
                WisdomQuestionItemBean item = questions.get(contentPager.getCurrentItem()).getItem().get(currentItemIndex);
                // Published data is replaced when the new score is equal or higher, so a stored 70
                // is replaced by a new 70 but not by 65. The local path, local score and duration
                // are always overwritten.
                if (item.getScore() <= score) {
                    item.setAudio(recordResult.audioUrl);
                    item.setRecordId(recordResult.id);
                    item.setScore(score);
                    item.setOverall(score + "");
                }
                item.setRecord_duration(recordMaxDuration);
                item.setRecord_path(path);
                item.setScore_local(score);
                //视图变化
                markItemDone(score);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRecordStart() { //开始评测
        AppLog.logError(tag, "onRecordStart: --------------------------->");
        super.onRecordStart();
    }

    @Override
    protected void onRecordScored(RecordResult result, String error) {
        super.onRecordScored(result, error);
        // A later score is matched by record id across every question and item, with the same
        // equal-or-higher rule for the published score.
        for (WisdomQuestionBean question : questions) {
            for (WisdomQuestionItemBean item : question.getItem()) {
                if (item.getRecordId() != null && item.getRecordId().equals(result.id)) {
                    if (item.getScore() <= result.score) {
                        item.setAudio(result.audioUrl);
                        item.setRecordId(result.id);
                        item.setScore(result.score);
                        item.setOverall(result.score + "");
                    }
                    item.setRecord_duration(recordMaxDuration);
                    item.setScore_local(result.score);
                }
            }
        }
    }

    @Override
    protected void onRecordEnd() {
        super.onRecordEnd();
        // When the recording ends, the playback controller is released.
        hwControlMode.release();
    }
}
