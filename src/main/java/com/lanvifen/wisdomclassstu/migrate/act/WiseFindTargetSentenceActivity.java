/*
 * Runs a find-then-read exercise. For each question the student first taps sentences in a list
 * until all the available ones are found, then reads those sentences aloud one by one while a
 * recorder scores them. Shared fields act as a state machine that playback callbacks, recorder
 * results, handler messages and clicks all read and change: step, currentIndex, playOriginalState,
 * playRecordState, recordState and canOperate. In step 1 a sentence's audio plays, a recording
 * follows, and its score goes to the playback controller; advanceToNext then moves to the next
 * sentence, the next question, or the finish path. Answers are posted to the submit URL, and on
 * success the question list is cached locally.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.adapter.FindSentenceAdapter;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListListBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListTextBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.ResultEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.SpeechTempEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

import common.utils.json.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Activity hosting the exercise; it receives item clicks from both the find list and the reading
 * list, and clicks from the title and bottom buttons.
 */
public class WiseFindTargetSentenceActivity extends WisdomBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Log tag used by most AppLog calls in this class.
     */
    private String tag = "找读目标语";
    // 为 true 时不响应录音按钮
    private boolean isCorrect;
    //找读状态："1" 或 "2" 时进入朗读
    private String submitStatus = "0";
    //是不是最后一页
    private boolean isLastPage;
    /**
     * Raw work JSON from the launching intent; setupViews parses it both into the work entity and
     * into findBean.
     */
    private String jsonStr;

    /**
     * Parsed exercise data; bindData does nothing when it is null, leaving list and questionCount
     * unset.
     */
    private HwFindListBean findBean;
    /**
     * One entry per question; getText feeds the find list, while getAvilable_text gives the target
     * count, the sentences read aloud and the submitted answers.
     */
    private ArrayList<HwFindListListBean> list;
    private FindSentenceAdapter findAdapter;
    private TextItemAdapter recordAdapter;
    /**
     * Sentences of the current question during reading; replaced in showRecordPhase and indexed by
     * currentIndex wherever the recorder or player is driven.
     */
    private ArrayList<HwFindListTextBean> textBeans;
    /**
     * Position of the selected sentence in textBeans; getView highlights this row and binds its
     * bars to the activity fields.
     */
    private int currentIndex;
    /**
     * 2 during finding and after resetRecordState, 1 in the automatic play-record-advance loop, 3
     * after the last page once the record bar is tapped in step 2; only step 3 lets a row tap in
     * the reading list change the selection.
     */
    private int step;
    private View bottom_in;
    private LinearLayout ll_num;
    private LinearLayout ll_find;
    private LinearLayout ll_record;
    private TextView finishTv;
    private TextView stemTv;
    private ListView findListView;
    private ListView recordListView;
    //正确的
    private TextView correctTV;
    //题目总句数
    private TextView totalTV;

    private HwProgressView progressBar;
    private TextView rightTV;
    private TextView titleTv;
    private LinearLayout modeLayout;
    private ImageView leftIV;
    private ImageView interruptIV;
    // 当前题目的句子数
    private int totalSentences;
    /**
     * Set to HW_MODE_FAST_READ in setupData; updateModeVisibility and playCurrentAudio branch on
     * it.
     */
    protected String hwMode;

    /**
     * Created in setupData; most guards check its isAvailable, and it receives playCallback on
     * every play or back-key request.
     */
    private PlaybackController hwController;

    /**
     * Single callback passed to every controller request, so each method below checks step or
     * flags to decide whether the event belongs to the automatic loop.
     */
    private PlaybackCallback playCallback = new PlaybackCallback() {
        // Clears the recording-playback flag; on success the original sentence is then played
        // automatically, on failure step 1 moves on to the next sentence.
        @Override
        public void onResult(boolean success) {
            playRecordState = 0;
            if (success) {
                playSentenceAudio(true);
            } else {
                if (step == 1) advanceToNext();
            }
        }

        // When original audio finishes in step 1, recording starts at once, which chains play and
        // record for each sentence.
        @Override
        public void onComplete() {
            playOriginalState = 0;
            if (step == 1) {
                startRecording(false);
            }
        }

        // Acts only while operable and active and after the controller resumes; in step 1 a
        // sentence with a null or empty score has its audio played again, while a scored one is
        // skipped.
        @Override
        public void onTimeout() {
            if (!(canOperate && isActive)) return;
            if (!hwController.tryResume()) return;
            canOperate = true;
            if (step == 1) {
                String score = textBeans.get(currentIndex).getScore();
                if (score == null || "".equals(score)) {
                    playCurrentAudio(false);
                } else {
                    advanceToNext();
                }
            }
        }

        // The enabled flag is copied into isCorrect, which blocks the row's record bar, and
        // recording is started in both cases.
        @Override
        public void setEnabledState(boolean enabled) {
            playOriginalState = 0;
            if (enabled) {
                isCorrect = true;
            } else {
                isCorrect = false;
            }
            startRecording(false);
        }

        // In step 1 a cancel moves to the next sentence, but only while the controller is
        // available and the screen is active.
        @Override
        public void onCancelled() {
            if (hwController.isAvailable() && isActive) {
                if (step == 1) advanceToNext();
            }
        }

        // The count text becomes the duration parameter of the submission, which starts
        // immediately.
        @Override
        public void setCountText(String countText) {
            durationStr = countText;
            clickSubmit();
        }

        // Stops every recorder and player activity through stopPlayback.
        @Override
        public void onPause() {
            stopPlayback();
        }
    };
    private PlayerProgressBar playRBar;
    private PlayerProgressBar recordBar;
    private PlayerProgressBar playOBar;
    /**
     * False while a recording is running, true after resetRecordState; when true, a step-1 result
     * advances directly and the record-finish message is ignored.
     */
    private boolean isStopped = false;
    /**
     * Cleared when onItemPlayO or onItemPlayR cut a recording short, so the score from that
     * recording is stored without running onRecordScored; applyRecordResult sets it back to true
     * after every result.
     */
    private boolean shouldAutoAdvance = true;
    private int currentRecordDuration;
    /**
     * Set when a step-1 score arrives; blocks the record bar until advanceToNext clears it.
     */
    private boolean isRecordDone = false;

    /**
     * True during the 600 ms gap between the ding and the recorder start; the adapter ignores
     * every bar click meanwhile.
     */
    private boolean isPreparing;
    // 自动播放 Runnable
    private Runnable autoPlayRunnable = new Runnable() {
        // Kept in a field, unlike the other posted runnables, so stopPlayback can remove a pending
        // auto-play.
        @Override
        public void run() {
            playCurrentAudio(false);
        }
    };

    /**
     * Plays the original clip segment (start plus duration) of the current sentence on the
     * selected row's playOBar. The flag is set before the call, so a second request while it plays
     * returns early; exceptions such as an out-of-range currentIndex are swallowed.
     */
    private void playSentenceAudio(boolean auto) {
        try {
            if (!isActive || !hwController.isAvailable()) return;
            if (playOriginalState == 1) return;
            HwFindListTextBean bean = textBeans.get(currentIndex);
            int duration = bean.getDuration();
            playOBar.setVisibility(View.VISIBLE);
            playOriginalState = 1;
            hwController.playWithProgressBar(playOBar, bean.getAudio(), bean.getStart(), duration , auto, playCallback);
        } catch (Exception ignored) {
        }
    }
    /**
     * Plays the student's recording for the current sentence on playRBar with its record duration;
     * the end comes back through onResult of playCallback.
     */
    private void playRecordAudio() {
        try {
            if (!isActive || !hwController.isAvailable()) return;
            playRBar.setVisibility(View.VISIBLE);
            HwFindListTextBean bean = textBeans.get(currentIndex);
            playRecordState = 1;
            int duration = bean.getRecord_duration();
            hwController.playWithBottomBar(playRBar, bean.getRecordPath(), duration,false, playCallback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears per-sentence flags, then takes one of three paths. Example with three sentences: at
     * index 1, index becomes 2 and auto-play is posted one second later; at index 2 the next
     * question reopens the find phase if currentQuestion < questionCount - 1; otherwise isLastPage
     * is set and the controller's back-key path runs with the finish flag true.
     */
    private void advanceToNext() {
        if (!isActive || !hwController.isAvailable()) return;
        // 重置播放和录音状态
        playOriginalState = 0;
        playRecordState = 0;
        isCorrect = false;
        isRecordDone = false;
        if (currentIndex < textBeans.size() - 1) {
            currentIndex++;
            recordListView.smoothScrollToPosition(currentIndex);
            recordAdapter.notifyDataSetChanged();
                handler.postDelayed(autoPlayRunnable, 1000);
        } else {
            if (currentQuestion < questionCount - 1) {
                currentQuestion++;
                showFindPhase();
            } else {
                isLastPage = true;
                hwController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, playCallback);
            }
        }
    }

    /**
     * Starts recording the current sentence after a ding and a 600 ms delay. recordState is set at
     * once, so repeated calls during the delay return early.
     */
    private void startRecording(boolean auto) {
        if (!isActive || !hwController.isAvailable()) return;
        if (recordState == 1) return;
        recordBar.setVisibility(View.VISIBLE);
        isStopped = false;
        recordState = 1;
        isPreparing = true;
        soundPlayer.play(mContext, R.raw.ding);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the screen or controller may change during the delay;
                // isPreparing must still be cleared or every bar click would stay blocked.
                if (!isActive || !hwController.isAvailable()) {
                    isPreparing = false;
                    return;
                }
                currentRecordDuration = textBeans.get(currentIndex).getRecord_duration();
                // Path joins recordDir, the sentence id and the user id; the recorder scores
                // against getReal_text, with the sentence mode constant and 6 passed as given.
                String localRecordPath = recordDir + textBeans.get(currentIndex).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                String rightText = textBeans.get(currentIndex).getReal_text();
                recorder.startRecord(rightText, localRecordPath, RecordEngineImp.CHIVOX_SENTENCE, 6);
                recordBar.startRecording(handler, currentRecordDuration, auto);
                isPreparing = false;
            }
        }, 600);
    }

    /**
     * Returns to step 2 and clears every recording and playback flag; isStopped becomes true so a
     * late finish message is ignored. Called from onRecordError before the error is routed.
     */
    private void resetRecordState() {
        if (recordBar != null) {
            recordBar.resetProgress();
        }
        isStopped = true;
        step = 2;
        shouldAutoAdvance = true;
        isRecordDone = false;
        canOperate = true;
        recordState = 0;
        playOriginalState = 0;
        isCorrect = false;
    }

    /**
     * Configures the title bar: light grey background, back button hidden, finish text shown on
     * the right.
     */
    private void initTitleBar() {
        bindTitleText(R.string.find_read_target_str, titleTv);
        setTitleBarColor(Color.rgb(245, 245, 245));
        showLeftButton(false, R.drawable.back_selector);
        showTitle(true, R.string.find_read_target_str);
        showRightButton(true, R.string.custom_finish);
    }

    /**
     * initAdapters must run before bindData, because showFindPhase calls findAdapter; the
     * controller is created first because callbacks and guards dereference it.
     */
    private void setupData() {
        AppLog.logError(tag, "setupData: ------------------------------>");
        hwController = new SilentPlaybackController(this, getUserId(), audioPlayer);
        // 初始化适配器和数据
        hwMode = "HW_MODE_FAST_READ";
        initAdapters();
        initTitleBar();
        bindData();
        if (autoStart) {
            startTiming();
        }
    }

    /**
     * Marks the tapped sentence done and counts done-and-true sentences over the whole getText
     * list, comparing the count with totalSentences. Example: with totalSentences 3, the third
     * correct tap gives correctCount 3, status becomes "2", a toast appears and showRecordPhase
     * runs three seconds later. Wrong taps are marked done but never raise the count.
     */
    private String markSentenceFound(int position) {
        submitStatus = "0";
        ArrayList<HwFindListTextBean> text = list.get(currentQuestion).getText();
        HwFindListTextBean bean = text.get(position);
        bean.setIs_do(true);
        int correctCount = 0;
        for (int i = 0, size = text.size(); i < size; i++) {
            HwFindListTextBean item = text.get(i);
            if (item.isIs_do() && "1".equals(item.getIs_true())) {
                correctCount++;
            }
        }
        totalTV.setText("句 | 共" + totalSentences + "句");
        correctTV.setText(String.valueOf(correctCount));
        if (correctCount == totalSentences) {
            submitStatus = "2";
            ContextUtilsKt.showIconToast(mContext, "现在开始朗读吧～", R.mipmap.smile_iv);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecordPhase();
                }
            }, 3000);
        }

        return submitStatus;
    }

    /**
     * Builds one ResultEntity per question from its available sentences, copying text, timing and
     * the right flag. Where a speech entity exists it also copies record id, audio URL and scores,
     * so unrecorded sentences are sent without them. The list becomes the ans JSON, sent with rid,
     * method, pause count and duration.
     */
    private void submitAnswers() {
        ArrayList<ResultEntity> subList = new ArrayList<>();
        for (HwFindListListBean sub : list) {
            ArrayList<HwFindListTextBean> contentList = sub.getAvilable_text();
            ResultEntity entity = new ResultEntity();
            entity.setId(sub.getId());
            ArrayList<HwFinishSubmitEntity> data = new ArrayList<>();
            for (HwFindListTextBean bean : contentList) {
                HwFinishSubmitEntity baseBean = new HwFinishSubmitEntity();
                baseBean.setId(bean.getId());
                baseBean.setText(bean.getText());
                baseBean.setRealText(bean.getReal_text());
                baseBean.setDuration(bean.getDuration());
                baseBean.setRecord_duration(bean.getRecord_duration());
                baseBean.setStart(bean.getStart());
                baseBean.setRight(bean.isRight());
                SpeechTempEntity sppechEntity = bean.getSpeechEntity();
                if (sppechEntity != null) {
                    baseBean.setRecord_id(sppechEntity.record_id);
                    baseBean.setAudio(sppechEntity.audioUrl);
                    baseBean.setScore(sppechEntity.score);
                    baseBean.setAccuracy(sppechEntity.accuracy);
                    baseBean.setIntegrity(sppechEntity.integrity);
                    baseBean.setFluency(sppechEntity.fluency);
                }
                data.add(baseBean);
            }
            entity.setAns(data);
            subList.add(entity);
        }
        String ansJson = JsonParser.toJson(subList);
        HashMap<String,String> params = new HashMap<>();
        params.put("rid", rid);
        params.put("method", submitMethod);
        params.put("pause", pauseCount);
        params.put("duration", durationStr);
        params.put("ans", ansJson);
        // The success callback still checks status: anything other than "true" or "1" re-enables
        // both finish controls, shows the error hint and stops.
        HttpRequestApi.Factory.create(this).post(ApiUrls.Companion.getSubmitUrl(), params, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String res) {
                try {
                    AppLog.logError(tag, "onReqSuccess: ---------找读目标语----result-------->" + res);
                    String status = HwJsonParser.getString(res, "status");
                    if ((!status.equals("true")) && (!status.equals("1"))) {
                        finishTv.setClickable(true);
                        rightTV.setClickable(true);
                        ContextUtilsKt.showToast(mContext, R.string.wisdom_class_submit_error_hint);
                        return Unit.INSTANCE;
                    }
                    // From here the submission counts as accepted, even if parsing below throws.
                    onSubmitted();

                    // A result of "3" shows a toast naming position 3, "15" shows the generic
                    // hint, and an empty or null result shows nothing; a non-numeric value throws
                    // and is only logged.
                    String result = HwJsonParser.getString(res, "result");
                    if (null != result && !result.equals("")) {
                        int sub = Integer.parseInt(result);
                        if (sub <= 10) {
                            ContextUtilsKt.showTextToast(mContext, "你是第" + sub + "个提交的");
                        } else {
                            ContextUtilsKt.showToast(mContext, R.string.wisdom_class_submit_hint);
                        }
                    }
                    // Caches the whole question list, with finds and scores, under a key built
                    // from user id, work id and rid.
                    SpUtils.putString2(mContext, getUserId() + "_" + workId + "_" + rid, JsonParser.toJson(list));
                    onWorkFinished();
                    // Either leaves the work set or opens the next work item with the current work
                    // data.
                    if (isLastWork()) {
                        exitWork(rid, getUserId(), false);
                    } else {
                        openNextWork(rid, getUserId(), workData, true);
                    }
                } catch (Exception e) {
                    AppLog.logError(tag, "onReqSuccess: --------------------->" + e.toString());
                }
                return Unit.INSTANCE;
            }
        }, new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer code, String message) {
                // Failure re-enables the controls disabled in clickSubmit so the student can
                // retry.
                finishTv.setClickable(true);
                rightTV.setClickable(true);
                NetworkUtils.showError(code,WiseFindTargetSentenceActivity.this.getApplicationContext(),message);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 录音结果公共处理
     */
    private void applyRecordResult(HwFindListTextBean bean, RecordResult result, String recordPath, int score) {
        // isFirstRecord must be read before the score is overwritten below; a null or empty score
        // means this is the sentence's first result.
        isFirstRecord = bean.getScore() == null || "".equals(bean.getScore());

        // The speech entity built here is what submitAnswers later copies into the answer.
        bean.setSpeechEntity(RecordResultUtils.toTempEntity(result, bean.getId(), bean.getSpeechEntity()));

        bean.setRecordPath(recordPath);
        bean.setScore(String.valueOf(score));
        bean.setErrChars(result.errChars);
        bean.setRecordResult(result);

        if (shouldAutoAdvance) {
            onRecordScored(score);
        }
        shouldAutoAdvance = true;
    }

    /**
     * Refreshes the list so the score shows, then acts only in step 1. A stopped recording
     * advances straight away; otherwise the controller gets the score, the first-record flag, the
     * selected row's playRBar, the recording path and duration, and playCallback.
     */
    private void onRecordScored(int score) {
        recordAdapter.notifyDataSetChanged();
        if (step == 1) {
            isRecordDone = true;
            if (isStopped) {
                advanceToNext();
            } else {
                HwFindListTextBean bean = textBeans.get(currentIndex);
                hwController.onBarEvent(score, isFirstRecord, playRBar, bean.getRecordPath(), bean.getRecord_duration(), playCallback);
            }
        }
    }

    private void hideView(ImageView view) {
        view.setVisibility(View.GONE);
    }

    /**
     * 根据当前模式更新各进度条的显示状态
     */
    private void updateModeVisibility() {
        // Works on the activity's bar fields, which point at the selected row's bars, not at the
        // row being drawn; a mode outside the three cases leaves visibility unchanged.
        switch (hwMode) {
            case "HW_MODE_MODIFY_ERROR":
                recordBar.setVisibility(View.VISIBLE);
                playOBar.setVisibility(View.VISIBLE);
                playRBar.setVisibility(View.INVISIBLE);
                break;
            case "HW_MODE_FAST_READ":
                // 只显示录音条
                recordBar.setVisibility(View.VISIBLE);
                playOBar.setVisibility(View.INVISIBLE);
                playRBar.setVisibility(View.INVISIBLE);
                break;
            case "HW_MODE_FOLLOW":
                recordBar.setVisibility(View.VISIBLE);
                playOBar.setVisibility(View.VISIBLE);
                playRBar.setVisibility(View.INVISIBLE);
                break;
        }
    }
    /**
     * 重新录音
     */
    private void recordAgain() {
        // Same toggle as commonRecord: stops a running recording or starts a new one.
        commonRecord();
    }

    /**
     * Returns unless finding is complete (status "1" or "2"). It switches layouts, selects the
     * first sentence, enters step 1 and loads the available sentences; with an empty list,
     * textBeans keeps its old contents. One second later the first sentence's audio starts, which
     * begins the automatic loop.
     */
    private void showRecordPhase() {
        if (!"1".equals(submitStatus) && !"2".equals(submitStatus)) return;
        ll_record.setVisibility(View.VISIBLE);
        ll_find.setVisibility(View.GONE);
        ll_num.setVisibility(View.GONE);
        bottom_in.setVisibility(View.VISIBLE);

        currentIndex = 0;//首次显示出来让第一个条目选中
        step = 1;
        if (list != null && list.size() > 0) {
            textBeans = list.get(currentQuestion).getAvilable_text();
            totalSentences = textBeans.size();
            recordAdapter.setItems(textBeans);
        }
        recordListView.setAdapter(recordAdapter);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentAudio(false);
            }
        }, 1000);
    }

    /**
     * The find list listener is set later in bindData; only the reading list is wired here.
     */
    private void initAdapters() {
        findAdapter = new FindSentenceAdapter(getApplicationContext());
        recordAdapter = new TextItemAdapter(getApplicationContext());
        textBeans = new ArrayList<>();
        recordListView.setOnItemClickListener(this);
    }

    /**
     * In step 1 the record bar stops original playback and ends a running recording early, with
     * the result arriving later through onRecordResult. It never starts a recording there, because
     * playCallback does that. In steps 2 and 3 it toggles recording through recordAgain.
     */
    private void onItemRecord() {
        if (step == 1) {
            if (playOriginalState == 1) {
                playOBar.finishCountdown();
                audioPlayer.stopOriginal();
                playOriginalState = 0;
            }
            if (recordState == 1) {
                canOperate = false;
                recorder.stopRecord(handler);
                recordBar.finishCountdown();
            }
        }
        else if (step == 2 || step == 3) {
            recordAgain();
        }
    }


    /**
     * Uses recorder.cancel rather than stopRecord and resets all three activity flags. The delayed
     * start in startRecording is not removed here, but it rechecks isActive and controller
     * availability itself.
     */
    private void stopPlayback() {
        if (recordBar != null) {
            recordBar.finishCountdown();
        }

        recorder.cancel();
        playOriginalState = 0;
        playRecordState = 0;
        recordState = 0;
        shouldAutoAdvance = true;
        audioPlayer.stopRecordPlay();
        audioPlayer.stopOriginal();
        handler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * 播放当前条目音频（找读目标语）
     */
    private void playCurrentAudio(boolean callbackTag) {
        // In fast-read mode the original-playing flag stays 0, so the item-click and toggle guards
        // do not treat this playback as original audio; other modes set it to 1. Playback goes
        // through onBarPlay on the selected row's playOBar with the sentence's start and duration.
        if ("HW_MODE_FAST_READ".equals(hwMode)) {
            playOriginalState = 0;
        } else {
            playOriginalState = 1;
        }
        if (textBeans != null && textBeans.size() > 0) {
            int duration = textBeans.get(currentIndex).getDuration();
            int start = textBeans.get(currentIndex).getStart();
            hwController.onBarPlay(playOBar, textBeans.get(currentIndex).getAudio(), start, duration, callbackTag, playCallback);
        }
    }

    /**
     * 引擎错误后为当前条目保存默认结果
     * 用于 onRecordError 中已知引擎错误的处理分支
     */
    private void saveCurrentResult() {
        // Because onRecordError has already set step to 2, the default result refreshes the list
        // but does not trigger the step-1 advance in onRecordScored. The stored path uses the id
        // plus ".mp3", not the user-id path used for recordings.
        if (currentIndex < textBeans.size()) {
            HwFindListTextBean bean = textBeans.get(currentIndex);
            RecordResult result = RecordResultUtils.createDefaultResult(bean.getId());
            int score = result.score;
            String recordPath = recordDir + bean.getId() + ".mp3";
            applyRecordResult(bean, result, recordPath, score);
        }
    }

    /**
     * questionCount comes from the list size; progress uses currentQuestion as already set before
     * the find phase opens.
     */
    private void bindData() {
        if (findBean != null) {
            stemTv.setText(findBean.getStem());
            list = findBean.getList();
            questionCount = list.size();

            progressBar.setProgress(currentQuestion);
            progressBar.setTotalNum(questionCount);

            findListView.setOnItemClickListener(this);
            showFindPhase();
        }
    }

    /**
     * Only messages 118 and 124 are handled; any other what value is ignored.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 录音回放进度
                    case 118:
                        // arg1 carries the duration shown on the selected row's playRBar.
                        int duration = msg.arg1;
                        playRBar.setPlayRecordDuration(duration);
                        break;
                    // 录音进度结束
                    case 124:
                        // Ignored after a reset or while paused. Otherwise recordState is cleared;
                        // with the controller unavailable only the speech indicator is hidden.
                        // With it available, operations stay blocked until onRecordResult restores
                        // them, the indicator shows only when nothing plays, and the recorder is
                        // stopped with this handler.
                        if (isStopped || isPaused) return;
                        recordState = 0;
                        AppLog.logError(tag, "HW_PROGRESS_R_FINISH: ---------------------pause------>" + hwController.isAvailable());
                        if (!hwController.isAvailable()) {
                            hideSpeechPro(titleTv, R.string.dialogue_follow_read_str);
                        } else {
                            if (hwController.isAvailable()) {
                                canOperate = false;
                            }
                            AppLog.logError(tag, "HW_PROGRESS_R_FINISH: ---------------------stop------>");
                            if (playOriginalState == 0 && playRecordState == 0) {
                                showSpeechPro(titleTv, true);
                            }
                            recorder.stopRecord(handler);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Fills a holder with the row's text, score, ppr view, three bars, background and hint icon.
     */
    private void bindItemViews(ViewHolder holder, final View view) {
        holder.contentTv = (CustomTextView) view.findViewById(R.id.hw_text_content_tv);
        holder.scoreTv = (TextView) view.findViewById(R.id.hw_text_score_tv);
        holder.pprView = view.findViewById(R.id.view_hw_text_ppr);

        holder.playOBar = (PlayerProgressBar) view.findViewById(R.id.hw_play_o);
        holder.recordBar = (PlayerProgressBar) view.findViewById(R.id.hw_record);
        holder.playRBar = (PlayerProgressBar) view.findViewById(R.id.hw_play_r);

        holder.itemBg = view.findViewById(R.id.item_bg_ll);
        holder.vipHintIv = (ImageView) view.findViewById(R.id.hw_vip_hint_iv);
    }

    /**
     * Looks up the layout views; it must run before setupData, since bindData and showFindPhase
     * write to them.
     */
    private void initViews() {
        AppLog.logError(tag, "initViews: ------------------------------->");

        bottom_in = findViewById(R.id.setting_bottom_in);
        progressBar = (HwProgressView) findViewById(R.id.hw_all_progress);
        ll_find = (LinearLayout) findViewById(R.id.second_find_ll);
        ll_record = (LinearLayout) findViewById(R.id.third_record_ll);
        stemTv = (TextView) findViewById(R.id.find_sentence_hint_tv);
        findListView = (ListView) findViewById(R.id.find_lv);
        TextView recordHintTv = (TextView) findViewById(R.id.record_hint_tv);
        recordListView = (ListView) findViewById(R.id.record_lv);

        correctTV = (TextView) findViewById(R.id.tv_find_num);
        totalTV = (TextView) findViewById(R.id.tv_total_num);
        ll_num = (LinearLayout) findViewById(R.id.ll_num);

        rightTV = (TextView) findViewById(R.id.title_tv_rigth);
        finishTv = (TextView) findViewById(R.id.hw_finish_tv);
        modeLayout = (LinearLayout) findViewById(R.id.hw_mode_ll);
        titleTv = (TextView) findViewById(R.id.title_tv_title);
        TextView hwModeSwitchTv = (TextView) findViewById(R.id.hw_mode_switch_tv);
        ImageView hwDimIv = (ImageView) findViewById(R.id.hw_dim_iv);
        View viewChangeIn = findViewById(R.id.view_hw_change_in);
        leftIV = (ImageView) findViewById(R.id.title_iv_left);

        interruptIV = (ImageView) findViewById(R.id.hw_interrupt_iv);
        //暂停、退出按钮
        leftIV.setOnClickListener(this);
        interruptIV.setOnClickListener(this);
        modeLayout.setVisibility(View.GONE);
        finishTv.setOnClickListener(this);
        rightTV.setOnClickListener(this);
    }

    /**
     * Enters step 2 for currentQuestion: shows the find list and counter, resets status and
     * counter to "0", and takes totalSentences from the available sentences while the list shows
     * all of them. Any exception is swallowed, so a failure can leave the screen partly switched.
     */
    private void showFindPhase() {
        try {
            step = 2;

            ll_record.setVisibility(View.GONE);
            ll_find.setVisibility(View.VISIBLE);
            ll_num.setVisibility(View.VISIBLE);
            bottom_in.setVisibility(View.GONE);

            findAdapter.setState("0");
            submitStatus = "0";
            if (list != null && list.size() > 0) {
                totalSentences = list.get(currentQuestion).getAvilable_text().size();
                findAdapter.setBeans(list.get(currentQuestion).getText());
            }

            progressBar.setProgress(currentQuestion);
            progressBar.setTotalNum(questionCount);
            //设置做题人数:比如1句 | 共3句
            totalTV.setText("句 | 共" + totalSentences + "句");
            correctTV.setText("0");
            findListView.setAdapter(findAdapter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Flags are reset before routing. Known engine errors store a default result for the current
     * sentence; other errors set isStopped and pass currentQuestion and errorCallback to the error
     * display.
     */
    @Override
    protected void onRecordError(String err) {
        super.onRecordError(err);
        hideSpeechPro(titleTv, R.string.find_read_target_str);

        AppLog.logError(tag, "onRecordError: err------------------->"+err);
        resetRecordState();
        if (EngineErrorUtils.hasKnownError(err)) {
            // 已知错误：为当前条目保存默认结果
            AppLog.logError("error", "=================25======>"+step);
            saveCurrentResult();
        } else {
            // 其他引擎错误 → 交给错误提示处理
            isStopped = true;
            EngineErrorUtils.showEngineError(getApplicationContext(), err, currentQuestion, errorCallback);
        }
    }

    /**
     * canOperate is restored before the guards, so it becomes true even when the screen is
     * inactive; the result is stored only when currentIndex is within textBeans.
     */
    @Override
    protected void onRecordResult(RecordResult result, String recordPath, String reason, String extra) {
        super.onRecordResult(result, recordPath, reason, extra);
        hideSpeechPro(titleTv, R.string.find_read_target_str);
        canOperate = true;
        try{
            if(!isActive||!hwController.isAvailable()) return;
            if(currentIndex < textBeans.size()){
                recordState = 0;
                applyRecordResult(textBeans.get(currentIndex), result, recordPath, result.score);
            }
        }catch (Exception ignored){}
    }

    @Override
    protected void onRecordStart() {
        super.onRecordStart();
    }

    /**
     * Matches uploads to sentences by record result id, replacing the stored result and speech
     * entity that submitAnswers reads; sentences with no result are skipped.
     */
    @Override
    protected void onAudioUploaded(RecordResult result, String error) {
        super.onAudioUploaded(result, error);
        for (HwFindListTextBean bean : textBeans) {
            if(bean.getRecordResult()!=null&&bean.getRecordResult().id.equals(result.id)){
                bean.setRecordResult(result);
                bean.setSpeechEntity(RecordResultUtils.toTempEntity(result, bean.getId(), bean.getSpeechEntity()));
            }
        }
    }

    /**
     * Releases the controller after the base class releases its own resources.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        hwController.release();
    }

    /**
     * Reads work type and JSON from the intent, builds both the work entity and the find data,
     * then creates the handler used by recordings.
     */
    @Override
    protected void setupViews() {
        setWorkType(getIntent().getIntExtra("type", 0));
        jsonStr = getIntent().getStringExtra("json");
        setWorkEntity(JsonParser.fromJson(jsonStr, WisdomWorkEntity.class));
        findBean = HwJsonParser.parseFindList(jsonStr);
        initHandler();
    }

    /**
     * Both finish controls stay disabled until the request fails, the status is rejected or the
     * network check fails.
     */
    protected void clickSubmit() {
        //提交期间禁止重复点击
        finishTv.setClickable(false);
        rightTV.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            submitAnswers();
        } else {
            finishTv.setClickable(true);
            rightTV.setClickable(true);
            ContextUtilsKt.showToast(getApplicationContext(), R.string.no_net_hint);
        }
    }

    /**
     * Toggle: while recording, it ends the recording early and finishes all three bars; otherwise
     * it stops any original or recording playback first so audio does not overlap, then starts a
     * new recording.
     */
    public void commonRecord() {
        if (recordState == 1) {
            canOperate = false;
            recorder.stopRecord(handler);
            recordBar.finishCountdown();

            playOBar.finishCountdown();
            playRBar.finishCountdown();
        } else {
            if (playOriginalState == 1) {
                playOBar.finishCountdown();
                audioPlayer.stopOriginal();
                playOriginalState = 0;
            }
            if (playRecordState == 1) {
                playRBar.finishCountdown();
                audioPlayer.stopRecordPlay();
                playRecordState = 0;
            }
            startRecording(false);
        }
    }

    /**
     * The finish text and the right title button both go through handleBackKey and differ only in
     * the first flag; the left icon uses the base back handling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hw_finish_tv:
                hwController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, playCallback);
                break;
            case R.id.hw_interrupt_iv:
                pauseHw();
                break;
            case R.id.title_iv_left:
                onBackClick();
                break;
            case R.id.title_tv_rigth:
                hwController.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, playCallback);
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views, and views must exist before
     * setupData binds data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_find_read_target_sentence);
        AppLog.logError(tag, "onCreate: -------------------------->");
        initViews();
        setupData();
    }

    /**
     * Finishes every bar countdown that was bound and clears the sentence count; errors are only
     * printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (playOBar != null)
                playOBar.finishCountdown();
            if (playRBar != null)
                playRBar.finishCountdown();
            if (recordBar != null)
                recordBar.finishCountdown();
            totalSentences = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the parent list id; any exception in either branch is swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.find_lv:
                    HwFindListTextBean item = (HwFindListTextBean) parent.getAdapter().getItem(position);
                    //只处理未做过且尚未进入朗读的条目
                    if (!item.isIs_do() && !"1".equals(submitStatus) && !"2".equals(submitStatus)) {
                        // Correct taps are also marked right, a flag that submitAnswers sends for
                        // each sentence.
                        if ("1".equals(item.getIs_true())) item.setRight(true);
                        String status = markSentenceFound(position);
                        findAdapter.setState(status);
                        findAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.record_lv:
                    // Row selection works only in step 3, when operations are allowed and the base
                    // check accepts the current play and record flags.
                    if (step != 3) break;
                    if (!canOperate) break;
                    if (!canSwitchItem(playOriginalState,playRecordState,recordState)) break;
                    //切换条目前停止播放
                    if (playOriginalState == 1) {
                        playOBar.finishCountdown();
                        audioPlayer.stopOriginal();
                        playOriginalState = 0;
                    }
                    if (playRecordState == 1) {
                        playRBar.finishCountdown();
                        audioPlayer.stopRecordPlay();
                        playRecordState = 0;
                    }
                    currentIndex = position;
                    recordAdapter.notifyDataSetChanged();

                    if (step == 3 && textBeans != null) {
                        if (currentIndex == textBeans.size() - 1) {
                            recordListView.setSelection(recordListView.getBottom());
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Toggle for original audio: stops it if playing. Otherwise it stops recording playback and
     * any recording, clearing shouldAutoAdvance so the interrupted score does not drive the flow,
     * then plays the sentence.
     */
    public void onItemPlayO() {
        if (playOriginalState == 1) {
            playOBar.finishCountdown();
            audioPlayer.stopOriginal();
            playOriginalState = 0;
        } else {
            if (playRecordState == 1) {
                playRecordState = 0;
                playRBar.finishCountdown();
                audioPlayer.stopRecordPlay();
            }
            if (recordState == 1) {
                canOperate = false;
                recorder.stopRecord(handler);
                recordBar.finishCountdown();
                shouldAutoAdvance = false;
            }
            playSentenceAudio(false);
        }
    }

    /**
     * Same toggle for the student's recording: stops it if playing, otherwise halts original audio
     * and any recording without auto-advance, then plays the recording.
     */
    public void onItemPlayR() {
        if (playRecordState == 1) {
            playRBar.finishCountdown();
            audioPlayer.stopRecordPlay();
            playRecordState = 0;
        } else {
            if (playOriginalState == 1) {
                playOBar.finishCountdown();
                audioPlayer.stopOriginal();
                playOriginalState = 0;
            }
            if (recordState == 1) {
                canOperate = false;
                recorder.stopRecord(handler);
                recordBar.finishCountdown();
                shouldAutoAdvance = false;
            }
            playRecordAudio();
        }
    }

    /**
     * Pausing is delegated to the controller's startPlayback together with playCallback.
     */
    @Override
    public void pauseHw() {
        hwController.startPlayback(playCallback);
    }

    /**
     * Ignores its arguments and takes the same finish path as the bottom finish text.
     */
    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        hwController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, playCallback);
    }

    /**
     * Called from getView for the selected row; it points the activity's three bar fields at that
     * row's bars, so later play and record calls drive the highlighted row.
     */
    public void settingWidget(ViewHolder viewHolder) {
        viewHolder.pprView.setVisibility(View.VISIBLE);
        playRBar = viewHolder.playRBar;
        recordBar = viewHolder.recordBar;
        playOBar = viewHolder.playOBar;
    }

    /**
     * Restarts the timer each time work resumes.
     */
    @Override
    protected void onResumeWork() {
        super.onResumeWork();
        startTiming();
    }

    /**
     * Views of one reading-list row, filled by bindItemViews and kept as the row's tag.
     */
    static class ViewHolder {
        private CustomTextView contentTv;
        private TextView scoreTv;
        private View pprView;
        private PlayerProgressBar playOBar;
        private PlayerProgressBar recordBar;
        private PlayerProgressBar playRBar;
        private View itemBg;
        private ImageView vipHintIv;
    }

    /**
     * Adapter for the reading list; it highlights currentIndex, shows scores and sends bar clicks
     * to its own onClick.
     */
    public class TextItemAdapter extends BaseAdapter implements View.OnClickListener {
        private ArrayList<HwFindListTextBean> items;
        /**
         * One holder field shared by all getView calls, so it only describes the row drawn last.
         */
        private ViewHolder vh;
        private Context context;

        public TextItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the caller's list itself, so later changes to its beans show after
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<HwFindListTextBean> list) {
            this.items = list;
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Recycled rows first get defaults back (score hidden, black text, transparent background,
         * ppr view hidden); then the selected row is highlighted and bound to the activity's bar
         * fields.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_hw_read_common_layout, null);
                bindItemViews(vh, convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                vh.scoreTv.setVisibility(View.GONE);
            }
            final HwFindListTextBean bean = items.get(position);
            vh.contentTv.setText(bean.getText());
            vh.contentTv.setTextColor(Color.BLACK);
            vh.pprView.setVisibility(View.GONE);
            vh.itemBg.setBackgroundColor(context.getResources().getColor(R.color.transparent));

            if (position == currentIndex) {
                vh.itemBg.setBackgroundColor(context.getResources().getColor(R.color.hw_item_selected_bg));
                settingWidget(vh);
            }
            // Step 3 shows every bar and the score on each row; other steps apply mode visibility
            // to the selected row's bars and show a score only when one is non-null.
            if(step==3){
                vh.playOBar.setVisibility(View.VISIBLE);
                vh.playRBar.setVisibility(View.VISIBLE);
                vh.recordBar.setVisibility(View.VISIBLE);
                showScore(vh.scoreTv, vh.contentTv, bean.getScore(),bean.getReal_text(),bean.getRecordResult());
            } else {
                updateModeVisibility();
                if (bean.getScore() != null) {
                    showScore(vh.scoreTv, vh.contentTv, bean.getScore(),bean.getReal_text(),bean.getRecordResult());
                }else{
                    vh.scoreTv.setVisibility(View.INVISIBLE);
                }
            }
            hideView(vh.vipHintIv);
            vh.playOBar.setOnClickListener(this);
            vh.playRBar.setOnClickListener(this);
            vh.recordBar.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // All bar clicks are ignored while a recording is being prepared.
            if (isPreparing) return;
            switch (v.getId()) {
                case R.id.hw_play_o:
                    if (step == 2 || step == 3)
                        onItemPlayO();
                    break;
                case R.id.hw_record:
                    AppLog.logError(tag, "onClick: hw_record-----isCorr----------->"+ isCorrect);
                    // The record bar does nothing after a step-1 score, while isCorrect is set, or
                    // on a fast repeated click.
                    if (isRecordDone || isCorrect || isFastClick()) {
                        AppLog.logError(tag, "onClick: hw_record-----isCorr-------@@@@@---->"+ isCorrect);
                        break;
                    }
                    AppLog.logError(tag, "onClick: hw_record-----currentStep----------->"+step);
                    onItemRecord();
                    // In step 2 a record tap moves to step 3 after the last page, or to step 1
                    // otherwise; onItemRecord has already run its step-2 branch before this
                    // change.
                    if(step == 2) {
                        if (isLastPage) step = 3;
                        else step = 1;
                    }
                    break;
                case R.id.hw_play_r:
                    if (step == 2 || step == 3)
                        onItemPlayR();
                    break;
                default:
                    break;
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
