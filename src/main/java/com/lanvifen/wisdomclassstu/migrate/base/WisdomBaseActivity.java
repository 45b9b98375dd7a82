/*
 * Shared base for the speaking-homework screens. On creation it loads the user id, lets the
 * subclass read its extras, builds a per-user, per-work recording directory, creates the media
 * helper and loading animation, requests the microphone permission and registers its callback with
 * the shared record engine. Engine callbacks arrive off the UI thread and are re-posted to it,
 * where each one fans out to a group of empty hooks that subclasses override under different
 * names; many alias fields and wrapper methods likewise lead to one base field or method. A daemon
 * Timer counts elapsed seconds into static EngineConstants fields shared across screens, and
 * HwSession.current records which screen owns them, so onDestroy resets only counters it owns.
 * Score helpers colour a score and its question text green or red around
 * EngineConstants.HIGHEST_FAILING_SCORE.
 */
package com.lanvifen.wisdomclassstu.migrate.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.engine.RecordCallback;
import com.lanvifen.engine.RecordEngineFactory;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.wisdom.BaseOnClassAct;
import com.lanvifen.wisdomclassstu.constants.AppDirs;
import com.lanvifen.wisdomclassstu.config.EngineConstants;
import com.lanvifen.wisdomclassstu.engine.RecordEngineSwitcher;
import com.lanvifen.wisdomclassstu.engine.SoundEngineManager;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;
import com.lanvifen.wisdomclassstu.homework.parse.MediaUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SoundPoolUtil;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.HomeworkDetailDialog;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory;
import com.lanvifen.wisdomclassstu.plugins.course.LanManager;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.util.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WisdomBaseActivity extends BaseOnClassAct {

    /**
     * Loaded in initActivity from R.anim.icon_rorate and spun on the title's centre icon by
     * showSpeechPro while a take is being scored.
     */
    protected Animation loadingAnim;
    /**
     * Set only by the permission callback's onGranted for REQUEST_CODE_RECORD; onResume runs its
     * resume hooks only while this is true.
     */
    protected boolean recordPermissionGranted = false;
    protected HomeworkDetailDialog homeworkDetailDialog;
    /**
     * Main-thread handler that is also handed to MediaUtils; onDestroy clears every pending
     * callback and message on it.
     */
    protected Handler handler;

    /**
     * Shared recorder from SoundEngineManager, set in initRecordEngine; speechEngine and recorder
     * point at the same object.
     */
    protected RecordEngineSwitcher recordEngineSwitcher;

    /**
     * Work id from bindWork; it is part of the recording directory name, so the setup hooks must
     * set it before initActivity builds that path.
     */
    protected String rid;
    protected String tkType;
    protected String workType;
    protected String userId;

    /**
     * recordPath is the full directory ending in "/"; recordSubDir holds only the
     * "prefix_user_rid/" part.
     */
    protected String recordPath, recordSubDir;
    protected int currentStep = 0;
    protected int totalSteps = 1;

    protected String hintText;
    protected TextView hintView;

    /**
     * True between showSpeechPro(…, true) and either hideSpeechPro overload.
     */
    protected boolean isScoring = false;
    protected int retries = 0;

    protected boolean enabled = true;
    protected boolean initialized;
    protected MediaUtils mediaUtils;

    protected String tkPic;
    /**
     * While false, checkDebounce reports every click as too fast; onActivityResult sets it back to
     * true.
     */
    protected boolean debounceEnabled = true;

    protected Activity activity;
    protected int mode;
    /**
     * Epoch milliseconds of the last click that checkDebounce let through.
     */
    protected long lastClickTime;
    /**
     * Set by release and cleared again by onResume.
     */
    protected boolean isDestroyed = false;
    /**
     * Timer and task are created lazily by startTimer and dropped by stopTimer.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * A single sound pool helper; soundPlayer and tonePlayer below are initialised to this same
     * instance.
     */
    protected SoundPoolUtil soundPoolUtil = new SoundPoolUtil();
    /**
     * True from onCreate until onDestroy, together with isActive, hwActive, pageActive and
     * isForeground.
     */
    protected boolean isAlive;

    /**
     * Calls the three hooks in this fixed order, so a screen that overrides more than one gets
     * each call in turn.
     */
    protected void onRecordResult(RecordResult recordResult, String path, String reason, String extra) {
        onRecordFinished(recordResult, path, reason, extra);
        onRecordSuccess(recordResult, path, reason, extra);
        onRecordFinish(recordResult, path, reason, extra);
    }

    protected void onStartRecord() {
        onRecordStart();
    }

    /**
     * Fans one upload result out to six hooks in the listed order, on the UI thread via
     * recordCallback.
     */
    protected void onUploadFinished(RecordResult result, String error) {
        onRecordScored(result, error);
        onAudioUploaded(result, error);
        onSkegnUploadFinished(result, error);
        onRecordResultUpdate(result, error);
        onRecordUpdate(result, error);
        onResultUpdate(result, error);
    }

    // The screens name the base hooks in their own words; each name below is joined to its base hook.
    protected void onRecordFinished(RecordResult result, String path, String reason, String extra) {}
    protected void onRecordSuccess(RecordResult result, String path, String reason, String extra) {}
    protected void onRecordFinish(RecordResult result, String path, String reason, String extra) {}
    protected void onRecordStart() {}
    protected void onRecordScored(RecordResult result, String error) {}
    protected void onAudioUploaded(RecordResult result, String error) {}
    protected void onSkegnUploadFinished(RecordResult result, String error) {}
    protected void onRecordResultUpdate(RecordResult result, String error) {}
    protected void onRecordUpdate(RecordResult result, String error) {}
    protected void onResultUpdate(RecordResult result, String error) {}
    protected void onRecordError(String error) {}
    protected void onError(String error) {}
    protected void readIntentExtras() {}
    protected void startSetting() {}
    protected void initIntentData() {}
    protected void onResumeWork() {}
    protected void onStarted() {}
    protected void onResumeHw() {}
    protected void onHwResume() {}
    protected void continueWork() {}
    protected void onReload() {}
    protected void onRelease() {}
    protected void onReleaseHw() {}
    protected void releaseHwControl() {}
    protected void onRecordEnd() {}
    protected void onStopWork() {}
    protected void onStopped() {}
    protected void onRecordStop() {}

    // Names the screens use for the base fields (set together with them).
    protected Activity context = this, mContext = this;
    /**
     * These aliases are filled by initActivity, initRecordEngine and bindWork in chained
     * assignments; assigning one alias later leaves the others and the base field unchanged.
     */
    protected MediaUtils audioPlayer, player, recordPlayer, hwContainer, playbackHelper, recordHelper;
    protected RecordEngineSwitcher speechEngine, recorder;
    protected SoundPoolUtil soundPlayer = soundPoolUtil, tonePlayer = soundPoolUtil;
    protected String recordDir, audioDir, answerKeyPrefix;
    protected String method, submitMethod;
    protected String recordId, mRecordId;
    protected String workTag, classId, workId, cacheId, hwId, sessionNum, workIndex;
    protected boolean isActive, hwActive, pageActive, isForeground;
    protected boolean isAgainClick = true, canRecord = true, autoNext = true;
    protected boolean autoCountDown, autoStart, isStarted, isLoadingEnabled, showLoading;
    protected Handler uiHandler;
    // Per-screen state with no base equivalent: index/total, play/record states (1 = active), rounds left.
    protected int currentIndex, currentPosition, currentQuestion, totalNum, totalCount, questionCount;
    protected int playState, workPosition, isRecording, playOriginalState, playRecordState, recordState,
            originalPlayState, recordPlayState, isPlaying, isPlayRecording, playOriginFlag, replayFlag, recordFlag,
            playBusy, selectedPosition;
    protected int repeatCount = 1, remainingRounds = 1, submitRank = 1;
    protected boolean canOperate = true, isFirstScore, isFirstRecord, needRecord, isCountingDown, isCountdownDone,
            isFinished, isInterrupted, isPaused, isStopped, isLocked, isCompleted, isClickLocked;
    // Submit parameters: elapsed seconds and pause count.
    protected String durationText, durationStr, durationInfo, workDuration, submitDuration, duration;
    protected String pauseInfo = "0", pause = "0", pauseCount = "0", pauseTimes = "0";
    // Title of the result page (the work's type name) and the name sent to it.
    protected String workStatus, workData, hwIndex, finished, pageMode, workExtra, workName;
    // Engine-error dialog argument of EngineErrorUtils.showEngineError.
    protected HomeworkDetailDialog recordErrorHandler, errorCallback, errorListener, errorTimes, engineCallback;
    protected int errorHost = 1;
    protected int hwType;

    /**
     * Each getter here returns hwType, the int stored by setWorkType.
     */
    public int getWorkType() { return hwType; }
    public int getHwType() { return hwType; }
    public int getType() { return hwType; }
    public int getWorkId() { return hwType; }
    public int getUserId() { return hwType; }
    public int getHwId() { return hwType; }
    public void setType(int type) { setWorkType(type); }
    /**
     * Stores the type and, in one chained assignment, sets all seven title and name strings to
     * WisdomResultParser.typeName of it.
     */
    public void setWorkType(int type) {
        hwType = type;
        workStatus = workData = hwIndex = finished = pageMode = workExtra = workName =
                com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser.typeName(type);
    }

    // Start of the work timer when the 3-2-1 countdown ends.
    protected void hideCountDown() { startTimer(); }
    protected void onCountdownFinish() { startTimer(); }
    protected void finishCountdown() { startTimer(); }
    protected void stopCountdown() { startTimer(); }
    protected void startTiming() { startTimer(); }
    protected void initBase() { startTimer(); }
    protected void onDataReady() { startTimer(); }

    // After a successful submit.
    protected void hideLoading() { trackSubmitExercise(); }
    protected void onSubmitSuccess() { trackSubmitExercise(); }
    protected void onSubmitted() { trackSubmitExercise(); }
    /**
     * Each of these calls stopTimer, which also zeroes EngineConstants.elapsedSeconds, so a
     * duration read afterwards is 0.
     */
    protected void clearTimer() { stopTimer(); }
    protected void clearWorkState() { stopTimer(); }
    protected void onWorkFinished() { stopTimer(); }
    protected void onSubmitFinished() { stopTimer(); }
    protected void saveWorkState() { stopTimer(); }

    // Picked up by the teacher: the result goes to the rank page instead of the review page.
    protected boolean isRedo() { return getPickedUp(); }
    protected boolean isSingleWork() { return getPickedUp(); }
    protected boolean isLastWork() { return getPickedUp(); }
    protected boolean isPractice() { return getPickedUp(); }
    protected boolean isHistory() { return getPickedUp(); }
    protected boolean isRankHidden() { return getPickedUp(); }

    /**
     * These wrappers pass their arguments unchanged to openShareRank, and the openNextPage group
     * to openAsParsePage.
     */
    protected void openResultPage(String id, int type, boolean subject) { openShareRank(id, type, subject); }
    protected void finishWork(String id, int type, boolean subject) { openShareRank(id, type, subject); }
    protected void exitWork(String id, int type, boolean subject) { openShareRank(id, type, subject); }
    protected void openResult(String id, int type, boolean subject) { openShareRank(id, type, subject); }
    protected void submitWork(String id, int type, boolean subject) { openShareRank(id, type, subject); }
    protected void openNextPage(String id, int type, String title, boolean isSelf) { openAsParsePage(id, type, title, isSelf); }
    protected void nextWork(String id, int type, String title, boolean isSelf) { openAsParsePage(id, type, title, isSelf); }
    protected void openNextWork(String id, int type, String title, boolean isSelf) { openAsParsePage(id, type, title, isSelf); }
    protected void openReport(String id, int type, String title, boolean isSelf) { openAsParsePage(id, type, title, isSelf); }
    protected void openResultPageWithRank(String id, int type, String title, boolean isSelf) { openAsParsePage(id, type, title, isSelf); }
    protected void showReport(String id, int type, String title, boolean isSelf) { openAsParsePage(id, type, title, isSelf); }

    /**
     * A result of true means the click falls inside the debounce window and should be ignored.
     */
    protected boolean isFastClick() { return checkDebounce(); }
    protected boolean isBusy() { return checkDebounce(); }
    protected boolean isBlocked() { return checkDebounce(); }
    protected boolean isRecordLimited() { return checkDebounce(); }
    /**
     * The flags follow the 1 = active convention used by canOperate.
     */
    protected boolean canSwitchItem(int isPlayingAnswer, int isPlayBottom, int isRecording) { return canOperate(isPlayingAnswer, isPlayBottom, isRecording); }

    protected void onBackClick() { onBackPressed(); }
    protected void goBack() { onBackPressed(); }
    protected void initListeners() {}
    protected void initRecordConfig() { initRecordEngine(); }

    /**
     * The engine invokes these methods off the UI thread; each one that reaches the screen
     * re-posts its work with runOnUiThread.
     */
    protected RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onError(final String error, int errId, RecordEngineFactory.RecordEngineType recordEngineType, int evalType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each error counts as one failure on the switcher; a later successful result
                    // resets the count.
                    recordEngineSwitcher.countFailure();
                    // The engine timeout text and the two network messages make the application
                    // re-register the record engine before the error is shown; other errors go
                    // only to the hooks.
                    if ("评测网络超时(ENGINE ERR)".equals(error) || error.contains("Network abnormal")
                            || error.contains("connect to server failed")) {
                        EkwWisdomStuApp.Companion.getInstance().registerRecordEngine();
                    }
                    showEngineError(error);
                }
            });
        }

        @Override
        public void onStartEvaluate(String audioText, boolean isCN) {

        }

        @Override
        public void onStatistical_Skegn(String error, RecordResult result) {
        }

        @Override
        public void onPrepared(RecordEngineFactory.RecordEngineType recordEngineType, long prepareCost) {
            // Logs which engine type became ready; prepareCost is not logged.
            Log.e("asdfg", "engine prepared: " + recordEngineType.name());
        }

        @Override
        public void onResult(final RecordResult result, final String path, final String reason, final String extra, int evalType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result clears the failure count before the result hooks run.
                    recordEngineSwitcher.resetFailCount();
                    WisdomBaseActivity.this.onRecordResult(result, path, reason, extra);
                }
            });
        }

        @Override
        public void onStartRecord() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WisdomBaseActivity.this.onStartRecord();
                }
            });
        }

        @Override
        public void onVolume(int volume) {

        }

        @Override
        public void onUploadFinished(final RecordResult result, final String error, long fileId, long fileSize) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WisdomBaseActivity.this.onUploadFinished(result, error);
                }
            });
        }

    };

    /**
     * An audio-record init failure shows a toast and restores the hint saved by setHintView; every
     * error, that one included, then reaches onRecordError and onError in that order.
     */
    protected void showEngineError(String error) {
        if (error != null && error.contains("Audio Record can't initialize")) {
            ContextUtilsKt.showToast(WisdomBaseActivity.this, "该设备无法正常答题，换个设备试试～");
            // hintView and hintText come from setHintView, so that must have run before this
            // branch is reached.
            hideSpeechPro(hintView, hintText);
        }
        onRecordError(error);
        onError(error);
    }

    protected int tryCount = 0;
    protected int errorCount = 0;

    /**
     * Setup hooks run in this fixed order; initActivity calls this before it builds the recording
     * path, so these hooks are where rid must be set, for example through bindWork.
     */
    protected void setupViews() {
        readIntentExtras();
        startSetting();
        initIntentData();
    }

    private void loadUserInfo() {
        // Every id alias gets the same uid from the application; the token fetched on the next
        // line is not stored.
        userId = workTag = classId = workId = cacheId = hwId = sessionNum = workIndex = EkwWisdomStuApp.Companion.getInstance().getUid();
        EkwWisdomStuApp.Companion.getInstance().getToken();
    }

    /**
     * Runs from onCreate before activity is assigned, so the hooks reached through setupViews see
     * activity as null.
     */
    private void initActivity() {
        // The static timer counters are zeroed for each new screen, before its timer can start.
        EngineConstants.elapsedAtPause = 0;
        EngineConstants.elapsedSeconds = 0;
        EngineConstants.timerCounting = false;
        loadUserInfo();
        setupViews();
        // With prefix "hw", userId "42" and rid "r7" this gives "hw_42_r7/"; a null rid is
        // concatenated as the text "null".
        recordSubDir = getRecordDirPrefix() + "_" + userId + "_" + rid + "/";
        // The four path aliases all hold AppDirs.recordDir + "/" + recordSubDir.
        recordPath = recordDir = audioDir = answerKeyPrefix = AppDirs.recordDir + "/" + recordSubDir;
        createRecordDir();
        homeworkDetailDialog = new HomeworkDetailDialog(this);
        // A subclass may supply uiHandler beforehand; otherwise a new Handler is bound to the
        // looper of the thread running onCreate.
        if (handler == null) {
            handler = uiHandler != null ? uiHandler : new Handler();
        }
        // One MediaUtils instance serves every player alias, and release destroys that one
        // instance.
        audioPlayer = player = recordPlayer = hwContainer = playbackHelper = recordHelper = mediaUtils = new MediaUtils(handler, getApplicationContext());
        loadingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.icon_rorate);

    }

    /**
     * Called from onCreate and again through initRecordConfig; each call registers this screen's
     * recordCallback with the shared recorder and turns voice activity detection off.
     */
    protected void initRecordEngine() {
        speechEngine = recorder = recordEngineSwitcher = SoundEngineManager.getInstance().getRecorder();
        recordEngineSwitcher.setCallback(recordCallback);
        recordEngineSwitcher.setVadEnabled(false);
    }

    /**
     * A missing directory is created together with its parents; the mkdirs result is ignored and
     * exceptions are only printed.
     */
    private void createRecordDir() {
        try {
            File file = new File(recordPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each check shows its own toast, so recording while playing shows two; the result is false if
     * any flag equals 1.
     */
    protected boolean canOperate(int isPlayingAnswer, int isPlayBottom, int isRecording) {
        boolean canOperate = true;
        if (isRecording == 1) {
            ContextUtilsKt.showToastRes(this.activity, R.string.recording_not_click);
            canOperate = false;
        }
        if (isPlayingAnswer == 1 || isPlayBottom == 1) {
            ContextUtilsKt.showToastRes(this.activity, R.string.playing_not_click);
            canOperate = false;
        }
        return canOperate;
    }

    //防抖
    protected boolean checkDebounce() {
        if (!debounceEnabled) {
            return true;
        }
        long currentTime = System.currentTimeMillis();

        // Example: an accepted click at 1000 ms, then one at 1300 ms is rejected (300 < 500) and
        // leaves lastClickTime at 1000, so a click at 1600 ms is accepted (600 ms apart).
        if (currentTime - lastClickTime < 500) {
            return true;
        }

        lastClickTime = currentTime;
        return false;
    }

    protected void release() {
        isDestroyed = true;
        // Animation and media helpers are torn down once they were created;
        // onDestroy reaches here after stopping the timer.
        if (mediaUtils != null) {
            loadingAnim.cancel();
            mediaUtils.destroy();
        }
        // The seven teardown hooks run in this order whether or not the helpers above existed.
        onRelease();
        onReleaseHw();
        releaseHwControl();
        onRecordEnd();
        onStopWork();
        onStopped();
        onRecordStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any activity returns a result, userId and its aliases are reloaded from the
        // application and debouncing is switched back on.
        loadUserInfo();
        debounceEnabled = true;
    }

    protected void setTitleBackground(int color) {
        // The layout must contain R.id.title_bg; the other title helpers likewise expect their own
        // view ids to be present.
        RelativeLayout titleBg = (RelativeLayout) this.findViewById(R.id.title_bg);
        titleBg.setBackgroundColor(color);
    }

    protected void showCenterIcon(boolean isFinish, int resIconId, Animation animation) {
        ImageView titleIvCenter = (ImageView) this.findViewById(R.id.title_iv_center);
        titleIvCenter.setAnimation(animation);
        titleIvCenter.setVisibility(View.VISIBLE);
        titleIvCenter.setImageResource(resIconId);
    }

    protected void hideCenterIcon(boolean isFinish) {
        ImageView titleIvCenter = (ImageView) this.findViewById(R.id.title_iv_center);
        titleIvCenter.setAnimation(null);
        titleIvCenter.setVisibility(View.GONE);
    }

    /**
     * A null work is ignored and keeps earlier values; otherwise rid, tkType and their aliases
     * come from the entity, and workType is set to "0" whatever the entity holds.
     */
    protected void bindWork(WisdomWorkEntity work) {
        if (work == null) return;
        rid = recordId = mRecordId = work.get_rid();
        tkType = method = submitMethod = work.getTk_type();
        workType = "0";
    }

    protected void setWorkEntity(WisdomWorkEntity work) { bindWork(work); }
    protected void setWork(WisdomWorkEntity work) { bindWork(work); }

    // The recording directory is shared with the result page, which plays the takes back from it.
    protected String getRecordDirPrefix() { return "hw"; }

    /**
     * The view is shown with the icon when condition holds and set to GONE otherwise; setRightText
     * and setTitleText follow the same pattern with their own view ids.
     */
    protected void setLeftIcon(boolean condition, int leftId) {
        ImageView ivLeft = (ImageView) this.findViewById(R.id.title_iv_left);
        if (condition) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setImageResource(leftId);
        } else {
            ivLeft.setVisibility(View.GONE);
        }
    }

    protected void setRightText(boolean condition, int rightText) {
        TextView titleTvRight = (TextView) this.findViewById(R.id.title_tv_rigth);
        if (condition) {
            titleTvRight.setVisibility(View.VISIBLE);
            titleTvRight.setText(rightText);
        } else {
            titleTvRight.setVisibility(View.GONE);
        }
    }

    protected void setTitleText(boolean condition, int title) {
        TextView titleTvTitle = (TextView) this.findViewById(R.id.title_tv_title);
        if (condition) {
            titleTvTitle.setVisibility(View.VISIBLE);
            titleTvTitle.setText(title);
        } else {
            titleTvTitle.setVisibility(View.GONE);
        }
    }

    protected void setTitleBgColor(int color) { setTitleBackground(color); }
    protected void setTitleBarColor(int color) { setTitleBackground(color); }
    protected void setTitleBackgroundColor(int color) { setTitleBackground(color); }
    protected void setLeftButton(boolean condition, int leftId) { setLeftIcon(condition, leftId); }
    protected void showLeftButton(boolean condition, int leftId) { setLeftIcon(condition, leftId); }
    protected void setLeftTitle(boolean condition, int leftId) { setLeftIcon(condition, leftId); }
    protected void setBackIcon(boolean condition, int leftId) { setLeftIcon(condition, leftId); }
    protected void setTitleLeft(boolean condition, int title) { setTitleText(condition, title); }
    protected void setCenterTitle(boolean condition, int title) { setTitleText(condition, title); }
    protected void showTitle(boolean condition, int title) { setTitleText(condition, title); }
    protected void setSpeechTitle(boolean condition, int title) { setTitleText(condition, title); }
    protected void setRightButton(boolean condition, int rightText) { setRightText(condition, rightText); }
    protected void showRightButton(boolean condition, int rightText) { setRightText(condition, rightText); }
    protected void setRightTitle(boolean condition, int rightText) { setRightText(condition, rightText); }
    protected void setTitleRight(boolean condition, int rightText) { setRightText(condition, rightText); }
    protected void setTitleText(int hintTextId, TextView hintView) { setHintView(hintTextId, hintView); }
    protected void bindTitleText(int hintTextId, TextView hintView) { setHintView(hintTextId, hintView); }
    protected void bindTitle(int hintTextId, TextView hintView) { setHintView(hintTextId, hintView); }
    protected void initTitle(int hintTextId, TextView hintView) { setHintView(hintTextId, hintView); }
    protected void initTitleBar(int hintTextId, TextView hintView) { setHintView(hintTextId, hintView); }

    /**
     * The string is resolved now from the resource id; showEngineError later writes it back into
     * this view.
     */
    protected void setHintView(int hintTextId, TextView hintView) {
        this.hintText = getApplicationContext().getString(hintTextId);
        this.hintView = hintView;
    }

    /**
     * Reads colours through activity, so it needs onCreate to have run.
     */
    protected void applyScoreColor(TextView scoreText, int score) {
        // Scores at or below EngineConstants.HIGHEST_FAILING_SCORE are coloured red, higher ones green;
        // the same cut-off is used by the score helpers below.
        if (score <= EngineConstants.HIGHEST_FAILING_SCORE) {
            scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_red));
        } else {
            scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_green));
        }
    }

    protected void trackReceiveExercise() {
        // The event carries the class teaching type and the exercise type; a JSONException is
        // swallowed, so the event is sent with whatever properties were put before it.
        EventTrackerFactory.create().track(this, "【接收习题】-页面-习题资源", new Function1<JSONObject, Unit>() {
            @Override
            public Unit invoke(JSONObject jsonObject) {
                try {
                    jsonObject.put("课堂类型", LanManager.TeachTypeProvider.getTeachType());
                    jsonObject.put("习题类型", "翼课习题");
                } catch (JSONException e) {
                }
                return Unit.INSTANCE;
            }
        });
    }

    protected void trackSubmitExercise() {
        // Same property set as trackReceiveExercise, under the submit event name; hideLoading,
        // onSubmitSuccess and onSubmitted route here.
        EventTrackerFactory.create().track(this, "【提交习题】-状态-习题资源", new Function1<JSONObject, Unit>() {
            @Override
            public Unit invoke(JSONObject jsonObject) {
                try {
                    jsonObject.put("课堂类型", LanManager.TeachTypeProvider.getTeachType());
                    jsonObject.put("习题类型", "翼课习题");
                } catch (JSONException e) {
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Shows totalScore exactly as given but colours by the int parseIntOrDefault returns, with 0
     * as its default; both views start green and the score turns red at or below
     * HIGHEST_FAILING_SCORE.
     */
    protected void showSymbolsScore(TextView scoreText, CustomTextView tkText, String totalScore, ArrayList<RecordResult.Symbols> symbols) {
        int i = HwTextUtils.parseIntOrDefault(totalScore, 0);
        scoreText.setText(String.valueOf(totalScore));
        scoreText.setBackgroundResource(R.drawable.small_score_green_bg);
        scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_green));
        scoreText.setVisibility(View.VISIBLE);

        char answer_split = '/';
        boolean isSplit = false;
        // A '/' anywhere in the question text, as in "a/b", selects mode 1 for showSymbols;
        // otherwise mode 0 is passed.
        if (tkText.getText() != null) {
            if (tkText.getText().toString().contains(String.valueOf(answer_split))) {
                isSplit = true;
            }
        }
        tkText.setTextColor(activity.getResources().getColor(R.color.hw_common_green));
        tkText.showSymbols(symbols, activity.getResources().getColor(R.color.hw_common_red), isSplit ? 1 : 0);
        if (i <= EngineConstants.HIGHEST_FAILING_SCORE) {
            scoreText.setBackgroundResource(R.drawable.small_score_red_bg);
            scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_red));
        }
    }

    /**
     * Unlike showSymbolsScore, this displays the parsed int rather than the raw text; errors in
     * the result are highlighted red on tkText.
     */
    protected void showSymbolScore(TextView scoreText, CustomTextView tkText, String totalScore, String audioText, RecordResult result) {
        int i = HwTextUtils.parseIntOrDefault(totalScore, 0);
        scoreText.setText(String.valueOf(i));
        scoreText.setBackgroundResource(R.drawable.small_score_green_bg);
        scoreText.setVisibility(View.VISIBLE);
        scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_green));
        tkText.setTextColor(activity.getResources().getColor(R.color.hw_common_green));
        tkText.highlightErrors(result, activity.getResources().getColor(R.color.hw_common_red));
        if (i <= EngineConstants.HIGHEST_FAILING_SCORE) {
            scoreText.setBackgroundResource(R.drawable.small_score_red_bg);
            scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_red));
        }
    }

    protected void showPhoneticScore(TextView scoreText, CustomTextView tkText, String totalScore, ArrayList<RecordResult.Symbols> symbols) {
        showSymbolsScore(scoreText, tkText, totalScore, symbols);
    }

    protected void showSentenceScore(TextView scoreText, CustomTextView tkText, String totalScore, String audioText, RecordResult result) {
        showSymbolScore(scoreText, tkText, totalScore, audioText, result);
    }

    protected void showScore(TextView scoreText, CustomTextView tkText, String totalScore, String audioText, RecordResult result) {
        showSymbolScore(scoreText, tkText, totalScore, audioText, result);
    }

    protected void bindScore(TextView scoreText, CustomTextView tkText, String totalScore, String audioText, RecordResult result) {
        showSymbolScore(scoreText, tkText, totalScore, audioText, result);
    }

    protected void setScoreText(TextView scoreText, String score) { showScore(scoreText, score); }

    protected void setWordColor(TextView scoreText, int score) { applyScoreColor(scoreText, score); }

    /**
     * Same threshold as applyScoreColor: above HIGHEST_FAILING_SCORE the background and text are
     * green, otherwise red; the score text is shown as passed.
     */
    protected void showScore(TextView scoreText, String score) {
        scoreText.setText(score);
        if (HwTextUtils.parseIntOrDefault(score, 0) > EngineConstants.HIGHEST_FAILING_SCORE) {
            scoreText.setBackgroundResource(R.drawable.small_score_green_bg);
            scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_green));
        } else {
            scoreText.setBackgroundResource(R.drawable.small_score_red_bg);
            scoreText.setTextColor(activity.getResources().getColor(R.color.hw_common_red));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivity runs before activity is set and before the permission request, so the setup
        // hooks and the recording path come first.
        initActivity();
        this.activity = this;
        this.isAlive = isActive = hwActive = pageActive = isForeground = true;
        // This screen becomes the session owner; onDestroy compares against it to decide whether
        // to reset the shared timer counters.
        com.lanvifen.wisdomclassstu.hw.data.HwSession.current = this;
        // The grant arrives later through onRequestPermissionsResult and the requester's onGranted
        // callback.
        permissionRequester.request(WisdomBaseActivity.this, Manifest.permission.RECORD_AUDIO, REQUEST_CODE_RECORD, true);
        initRecordEngine();
        trackReceiveExercise();
    }

    protected void onResumeHook() {

    }

    @Override
    protected void onResume() {
        // isDestroyed is cleared on every resume; the seven hooks below run in order only once
        // recording permission was granted, so a resume before the grant skips them.
        super.onResume();
        isDestroyed = false;
        if (recordPermissionGranted) {
            onResumeHook();
            onResumeWork();
            onStarted();
            onResumeHw();
            onHwResume();
            continueWork();
            onReload();
        }
    }

    /**
     * Calling this again while running adds no second timer: task and timer are reused when
     * non-null. The task runs on the daemon timer thread, first after 1000 ms and then every 1000
     * ms, and counts only while timerCounting stays true.
     */
    protected void startTimer() {
        // Set before the null checks, so a call while the timer already runs still switches
        // counting back on.
        EngineConstants.timerCounting = true;
        try {
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Ticks that find timerCounting false are skipped, which pauses the count
                        // without cancelling the timer.
                        if (!EngineConstants.timerCounting) {
                            return;
                        }
                        EngineConstants.elapsedSeconds++;
                    }
                };
            }
            if (timer == null) {
                timer = new Timer(true);
                // Scheduling happens only when a new Timer is made; an exception from it is
                // swallowed by the catch below, and then no timer counts.
                timer.schedule(timerTask, 1000, 1000);
                Log.d("asdfg", "initTime:======> 计时开始");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Zeroes both static counters first, then cancels and drops the task and the timer so a later
     * startTimer builds fresh ones; timerCounting is left unchanged.
     */
    protected void stopTimer() {
        EngineConstants.elapsedAtPause = 0;
        EngineConstants.elapsedSeconds = 0;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Nothing still queued on the shared handler runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        EkwWisdomStuApp.Companion.getInstance().finishActivity(WisdomBaseActivity.class);
        // Only the screen still registered in HwSession.current resets the shared counters; if
        // another screen has taken over, this one cancels its own timer and leaves the counters to
        // it.
        boolean isCurrent = com.lanvifen.wisdomclassstu.hw.data.HwSession.current == this;
        if (isCurrent) {
            stopTimer();
        } else if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.isAlive = isActive = hwActive = pageActive = isForeground = false;
        if (isCurrent) {
            com.lanvifen.wisdomclassstu.hw.data.HwSession.current = null;
        }
        // The teardown hooks run last, after the alive flags are false.
        release();
    }


    /**
     * With isFinish false nothing changes; otherwise the centre icon spins with loadingAnim, the
     * hint shows the scoring text and isScoring becomes true.
     */
    public void showSpeechPro(TextView hintText, boolean isFinish) {
        if (isFinish) {
            showCenterIcon(true, R.mipmap.net_rotate, loadingAnim);
            hintText.setText("评分中…");
            isScoring = true;
        }
    }

    /**
     * Both overloads hide the centre icon, set the hint and clear isScoring; this one takes a
     * string resource id.
     */
    public void hideSpeechPro(TextView hintText, int hintStringIds) {
        hideCenterIcon(false);
        hintText.setText(hintStringIds);
        isScoring = false;
    }

    public void hideSpeechPro(TextView hintText, String content) {
        hideCenterIcon(false);
        hintText.setText(content);
        isScoring = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the requester can call onGranted or onDenied below.
        permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Request code matched in onGranted; any other code is ignored there.
     */
    private static final int REQUEST_CODE_RECORD = 1003;
    private PermissionRequester permissionRequester = new PermissionRequester(new PermissionRequester.PermissionCallback() {
        @Override
        public void onDenied(@NotNull PermissionRequester requester, int requestCode) {
            // Denial only shows a toast; recordPermissionGranted stays false, so onResume keeps
            // skipping the resume hooks.
            ContextUtilsKt.showToast(WisdomBaseActivity.this.activity, "需要录音权限才能继续");
        }

        @Override
        public void onGranted(@NotNull PermissionRequester requester, int requestCode) {
            switch (requestCode) {
                case REQUEST_CODE_RECORD:
                    // Granting the recording request sets recordPermissionGranted and the five
                    // start and loading aliases to true in one chained assignment.
                    recordPermissionGranted = autoCountDown = autoStart = isStarted = isLoadingEnabled = showLoading = true;
                    break;
                default:break;
            }
        }
    });
}
