/*
 * Runs a sentence-by-sentence read-aloud exercise over sentences parsed from the intent's JSON.
 * Picking a mode in the dialog creates the PlaybackController (a progress controller for follow
 * mode, a silent one otherwise) and fills the list. Each sentence cycle goes through the
 * controller: recordCurrentSentence asks it to play the original, onComplete leads to
 * playDingAndRecord, onRecordFinished stores the score and hands it back through
 * refreshAfterScore, and the controller's callbacks call moveToNextSentence. Progress is shared
 * through currentIndex, studyState and the 0/1 play and record state fields. Submitting posts one
 * entry per sentence and opens CourseParserActivity on success.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.ProgressPlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwReadSentenceBean;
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

// 读文章界面
public class WiseReadArticleActivity extends WisdomBaseActivity  implements View.OnClickListener {
    /**
     * Log tag for every AppLog call in this activity except the submit log.
     */
    private String tag = "课文跟读";
    /**
     * Parsed in setupViews and handed by reference to the adapter through setData, so score
     * updates on a bean show up on the next list refresh. currentIndex indexes into this list in
     * playback order.
     */
    private ArrayList<HwReadSentenceBean> sentences;
    private ListView sentenceList;
    private ReadSentenceAdapter sentenceAdapter;
    private TextView titleView;
    private HwProgressView progressView;
    private View pauseLayout;//暂停界面
    private View finishLayout;//完成界面
    private View interruptView;//中断切换模式界面
    private View modeLayout;//模式切换界面
    private ImageView backIcon;
    private TextView submitText;//提交
    private TextView finishText;//完成

    /**
     * Starts at 1 and is incremented each time resetRound runs.
     */
    private int roundCount = 1;//完成遍数
    /**
     * True during the 600 ms between the ding and the start of recording. The adapter's onClick
     * ignores every tap while it is set, so a second recording cannot be queued in that window.
     */
    private boolean recordPending = false;
    /**
     * When false, onRecordFinished still saves the result but skips refreshAfterScore, so a
     * recording cut short by tapping the original or replay bar does not advance. It is set back
     * to true after every finished recording.
     */
    private boolean resumeRecord = true;//是否继续录音
    /**
     * Set by pauseStudy and cleared by playDingAndRecord. While it is set, handler message 124
     * returns early.
     */
    private boolean paused = false;
    /**
     * Follows the flag passed to setEnabledState. Together with sentenceScored it blocks record
     * taps, and it is cleared on moving to the next sentence and in pauseStudy.
     */
    private boolean speechCancelled;//是否取消录音
    /**
     * Set once the current sentence has been scored in the before-read state. It blocks the record
     * button until moveToNextSentence or pauseStudy clears it.
     */
    private boolean sentenceScored = false;//是否已经评分（避免重复评分）

    /**
     * STUDY_BEFORE_READ is the automatic flow. pauseStudy(false) switches to STUDY_READ_ANSWER
     * after an unrecognised engine error, which enables manual original and replay playback.
     * STUDY_END is set when record is tapped after all rounds are done.
     */
    private final static int STUDY_BEFORE_READ = 1;//读之前
    private final static int STUDY_READ_ANSWER = 2;//读答案
    private final static int STUDY_END = 3;//结束
    private int studyState = STUDY_BEFORE_READ;//当前状态

    /**
     * Copied from the current bean just before each playback or recording starts.
     */
    private int currentDuration, currentRecordDuration;
    /**
     * Set when remainingRounds reaches 0. In the read-answer state it decides whether a record tap
     * moves to STUDY_END instead of back to STUDY_BEFORE_READ.
     */
    private boolean finishedAllRounds;//所有遍数播放完毕


    private HwReadEntity readEntity;
    /**
     * The same JSON is parsed twice in setupViews: once as WisdomWorkEntity and once as
     * HwReadEntity.
     */
    private String jsonData;//接收的原生数据
    /**
     * Created in the mode dialog callback, or in pickUpWork if none exists yet. Most methods and
     * callbacks dereference it without a null check, so they depend on a mode having been chosen
     * first.
     */
    private PlaybackController readController;
    /**
     * Mode string from ChooseModeDialog. It is compared with "HW_MODE_FOLLOW", "HW_MODE_FAST_READ"
     * and "HW_MODE_MODIFY_ERROR".
     */
    protected String currentMode;

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 118:
                        AppLog.logError(tag, "handler===========PLAY_RECORD_DURATION=====>");
                        // arg1 carries a duration that is forwarded to the replay bar of the
                        // current row.
                        int duration = msg.arg1;
                        recordPlayBar.setPlayRecordDuration(duration);
                        break;
                    case 124://录音进度条完成
                        if (paused || isStopped) {
                            return;
                        }
                        // Clearing recordState lets playDingAndRecord start again, because it
                        // returns while recordState is 1.
                        recordState = 0;
                        AppLog.logError(tag, "HW_PROGRESS_R_FINISH: ---------------------pause------>"
                                + readController.isAvailable());
                        // With no available controller only the title is restored. Otherwise
                        // auto-advance is turned off, the title shows speech progress only when
                        // neither original nor replay audio is playing, and the engine is stopped
                        // through this handler.
                        if (!readController.isAvailable()) {
                            hideSpeechPro(titleView, R.string.text_follow_read_str);
                        } else {
                            if (readController.isAvailable()) {
                                autoNext = false;
                            }
                            AppLog.logError(tag, "HW_PROGRESS_R_FINISH: ---------------------stop------>");
                            if (originalPlayState == 0 && recordPlayState == 0) {
                                showSpeechPro(titleView, true);
                            }
                            speechEngine.stop(handler);
                        }
                        break;
                    case 20018:
                        AppLog.logError(tag, "handler===========COUNTDOWNTIME=====0>");
                        // Ignored while the activity is inactive or the controller is unavailable.
                        // Otherwise it clears the countdown flag and starts the first sentence
                        // cycle without a toast.
                        if (!isActive)
                            return;
                        if (!readController.isAvailable())
                            return;
                        isCountingDown = false;
                        onCountdownFinish();
                        recordCurrentSentence(false);
                        break;

                    default:
                        break;
                }
            }

            ;
        };

    }


    /**
     * Starts a sentence cycle by having the controller play the current sentence's original audio
     * from its start offset for its duration. originalPlayState is preset to 0 in fast-read mode,
     * where the adapter hides the original bar, and to 1 in every other mode.
     */
    private void recordCurrentSentence(boolean showToast) {
        AppLog.logError(tag, "beforeRecord: currentMode=-------------->" + currentMode);
        if ("HW_MODE_FAST_READ".equals(currentMode)) {
            originalPlayState = 0;
        } else {
            originalPlayState = 1;
        }
        currentDuration = sentences.get(currentIndex).getDuration();
        int currentstarTime = sentences.get(currentIndex).getStart();
        readController.onBarPlay(originalPlayBar, sentences.get(currentIndex).getAudio(), currentstarTime, currentDuration, showToast, readCallback);
    }

    /**
     * Single callback passed to every controller call; the controller chooses which method fires.
     * Every method that advances checks studyState first, so automatic moves to the next sentence
     * happen only in STUDY_BEFORE_READ.
     */
    private PlaybackCallback readCallback = new PlaybackCallback() {
        @Override
        public void onResult(boolean isLastSpeech) {
            // With isLastSpeech true the original is played again with the result flag set.
            // Otherwise the flow advances, but only in the before-read state.
            recordPlayState = 0;
            if (isLastSpeech) {
                playSentenceAudio(true);
            } else {
                if (studyState == STUDY_BEFORE_READ) {
                    moveToNextSentence();
                }
            }
        }

        @Override
        public void onComplete() {
            // The original has finished, so in the before-read state the ding is played and
            // recording starts.
            originalPlayState = 0;
            if (studyState == STUDY_BEFORE_READ) {
                playDingAndRecord(false);
            }
        }

        @Override
        public void onTimeout() {
            // Runs only when autoNext is set and the activity is active, and stops if tryResume
            // fails. A sentence with a null or empty score is replayed from its original; a scored
            // one is skipped.
            if (autoNext && isActive) {
                if (!readController.tryResume()) return;
                autoNext = true;
                if (studyState == STUDY_BEFORE_READ) {
                    String currentScore = sentences.get(currentIndex).getScore();
                    if (currentScore == null || "".equals(currentScore)) {
                        recordCurrentSentence(false);
                    } else {
                        moveToNextSentence();
                    }
                }
            }
        }

        @Override
        public void setCountText(String time) {
            // Stores the time string as the "duration" submit parameter and then submits straight
            // away.
            durationText = time;
            clickSubmit();
        }

        @Override
        public void onPause() {
            // Stops everything in flight: countdown, engine, both players and all three state
            // fields. Removing nextSentenceTask keeps a pending 100 ms advance from starting a
            // sentence after the pause.
            if (recordBar != null) {
                recordBar.finishCountdown();
            }
            speechEngine.cancel();
            originalPlayState = 0;
            recordPlayState = 0;
            recordState = 0;
            resumeRecord = true;
            audioPlayer.stopRecordPlay();
            audioPlayer.stopOriginalPlay();
            handler.removeCallbacks(nextSentenceTask);
        }

        @Override
        public void setEnabledState(boolean enabled) {
            // The enabled flag becomes speechCancelled, which then blocks manual record taps. In
            // either case the ding and recording start.
            originalPlayState = 0;
            if (enabled) {
                speechCancelled = true;
            } else {
                speechCancelled = false;
            }
            playDingAndRecord(false);
        }

        @Override
        public void onCancelled() {
            // Advances only while the controller is available, the activity is active and the
            // state is before-read.
            if (readController.isAvailable() && isActive) {
                if (studyState == STUDY_BEFORE_READ) {
                    moveToNextSentence();
                }
            }
        }
    };

    private Runnable nextSentenceTask = new Runnable() {
        @Override
        public void run() {
            // Checks availability again because the controller may have become unavailable during
            // the 100 ms delay.
            if (!readController.isAvailable()) return;
            recordCurrentSentence(false);
        }
    };

    /**
     * Rewinds to sentence 0 and clears the score and error characters on every bean, so the list
     * shows no scores. The list is not refreshed here; restartRound does that.
     */
    private void resetRound() {
        currentIndex = 0;
        studyState = STUDY_BEFORE_READ;
        originalPlayState = 0;
        recordState = 0;
        recordPlayState = 0;
        isFirstRecord = true;
        roundCount++;
        progressView.setProgress(0);
        pauseLayout.setVisibility(View.VISIBLE);
        finishLayout.setVisibility(View.GONE);
        for (HwReadSentenceBean sentenceBean : sentences) {
            sentenceBean.setScore(null);
            sentenceBean.setErrChars(null);
        }
    }

    private void setupList() {
        // Does nothing for a null or empty list. totalCount sets the progress view's total, and
        // the selection jumps to currentIndex.
        if (sentences != null && sentences.size() > 0) {
            totalCount = sentences.size();
            progressView.setProgress(currentIndex);
            progressView.setTotalNum(totalCount);
            sentenceAdapter.setData(sentences);
            sentenceList.setAdapter(sentenceAdapter);
            sentenceList.setSelection(currentIndex);
        }
    }

    /**
     * Used when the engine reports a known error. It stores a default RecordResult for the
     * sentence id as if it had been scored, with lastPath set to recordDir + id + ".mp3"; for id
     * "s3" that is recordDir + "s3.mp3". In the before-read state it then advances.
     */
    private void saveSpeechResult() {
        if (currentIndex < sentences.size()) {
            HwReadSentenceBean sentenceBean = sentences.get(currentIndex);
            RecordResult recordResult = RecordResultUtils.createDefaultResult(sentenceBean.getId());
            sentenceBean.setLastPath(recordDir + sentenceBean.getId() + ".mp3");
            sentenceBean.setSpeechEntity(RecordResultUtils.toTempEntity(recordResult, sentenceBean.getId(), sentenceBean.getSpeechEntity()));
            sentenceBean.setRecordResult(recordResult);
            sentenceBean.setScore("" + recordResult.getScore());
            sentenceBean.setErrChars(recordResult.getErrChars());
            sentenceAdapter.notifyDataSetChanged();
            if (studyState == STUDY_BEFORE_READ) {
                sentenceScored = true;
                moveToNextSentence();
            }
        }
    }


    /**
     * These three fields point at the bars of whichever row getView last bound as current. They
     * stay null until that row is first bound, which is why onDestroy checks them.
     */
    private PlayerProgressBar originalPlayBar;//原音进度条
    private PlayerProgressBar recordPlayBar;//回放录音进度条
    private PlayerProgressBar recordBar;//录音进度条

    private class ReadSentenceAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * One holder field is reused across every getView call; it only holds the row being bound
         * at that moment.
         */
        private ViewHolder holder;
        ArrayList<HwReadSentenceBean> sentences = null;

        public void setData(ArrayList<HwReadSentenceBean> sentenceList) {
            sentences = sentenceList;
        }

        @Override
        public int getCount() {
            // Returns 0 until setData has been called.
            return sentences == null ? 0 : sentences.size();
        }

        @Override
        public Object getItem(int position) {
            return sentences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reset before binding (hint icon, control bar, score, all three
            // bars), because a row can move from the current position to another one.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_hw_read_common_layout, null);
                bindItemViews(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.vipHintIcon.setVisibility(View.GONE);
                holder.pprView.setVisibility(View.GONE);
                holder.scoreText.setVisibility(View.INVISIBLE);
                holder.recordBar.setProgress(0);
                holder.playOriginalBar.setProgress(0);
                holder.recordPlayBar.setProgress(0);
            }
            HwReadSentenceBean sentenceBean = sentences.get(position);
            holder.contentText.setText(sentenceBean.getText());
            holder.contentText.setTextColor(context.getResources().getColor(R.color.text_gray_3));

            // A non-null score is shown through showScore using the sentence's real text and
            // record result. Otherwise the score text is hidden.
            if (sentenceBean.getScore() != null) {
                showScore(holder.scoreText, holder.contentText, sentenceBean.getScore(), sentenceBean.getReal_txt(), sentenceBean.getRecordResult());
            } else {
                holder.scoreText.setVisibility(View.INVISIBLE);
            }
            // The current row is highlighted, shows its control bar, and has its bars copied into
            // the activity fields; later playback and recording target the visible row this way.
            // In the before-read state the replay bar appears only in modify-error mode once the
            // sentence is scored, and the original bar is hidden in fast-read mode.
            if (position == currentIndex) {
                holder.itemBg.setBackgroundColor(getResources().getColor(R.color.item_hw_color_bg));
                holder.pprView.setVisibility(View.VISIBLE);
                originalPlayBar = holder.playOriginalBar;
                recordBar = holder.recordBar;
                recordPlayBar = holder.recordPlayBar;
                if (studyState == STUDY_BEFORE_READ) {
                    holder.vipHintIcon.setVisibility(View.GONE);
                    if ("HW_MODE_MODIFY_ERROR".equals(currentMode) && sentenceBean.getScore() != null) {
                        holder.recordPlayBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.recordPlayBar.setVisibility(View.INVISIBLE);
                    }
                    if ("HW_MODE_FAST_READ".equals(currentMode)) {
                        holder.playOriginalBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.playOriginalBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.vipHintIcon.setVisibility(View.GONE);
                }
            } else {
                holder.pprView.setVisibility(View.GONE);
                holder.itemBg.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Listeners are set on every bind. onClick tells the three bars apart by view id.
            holder.playOriginalBar.setOnClickListener(this);
            holder.recordPlayBar.setOnClickListener(this);
            holder.recordBar.setOnClickListener(this);
            return convertView;
        }


        @Override
        public void onClick(View v) {
            // All taps are ignored while recording is pending. The original and replay bars only
            // respond outside the before-read state.
            if (recordPending) {
                return;
            }
            switch (v.getId()) {
                case R.id.hw_play_o:
                    if (studyState != STUDY_BEFORE_READ) {
                        onItemPlayO();
                    }
                    break;
                case R.id.hw_record:
                    // A record tap is refused once the sentence is scored or cancelled, or while
                    // isBusy reports true. In the read-answer state it returns the flow to
                    // before-read, or to STUDY_END when all rounds are finished, and then records.
                    if (sentenceScored || speechCancelled) {
                        return;
                    }
                    if (isBusy()) {
                        return;
                    }
                    if (studyState == STUDY_READ_ANSWER) {
                        if (finishedAllRounds) {
                            studyState = STUDY_END;
                        } else {
                            studyState = STUDY_BEFORE_READ;
                        }
                    }
                    onItemRecord();
                    break;
                case R.id.hw_play_r:
                    if (studyState != STUDY_BEFORE_READ) {
                        onItemPlayR();
                    }
                    break;
            }
        }
    }


    private void playSentenceAudio(boolean isResult) {
        try {
            if (!isActive) return;
            if (!readController.isAvailable()) return;
            // Returns while the original is already playing, so repeated calls do not restart it.
            if (originalPlayState == 1)
                return;
            originalPlayBar.setVisibility(View.VISIBLE);
            originalPlayState = 1;
            currentDuration = sentences.get(currentIndex).getDuration();
            int currentstarTime = sentences.get(currentIndex).getStart();
            readController.playWithProgressBar(originalPlayBar, sentences.get(currentIndex).getAudio(), currentstarTime, currentDuration, isResult, readCallback);
        } catch (Exception e) {
        }
    }

    private void playRecordedAudio() {
        try {
            if (!isActive) return;
            if (!readController.isAvailable()) return;
            recordPlayBar.setVisibility(View.VISIBLE);
            final HwReadSentenceBean sbean = sentences.get(currentIndex);
            recordPlayState = 1;
            // The recording is replayed from the bean's lastPath for its record_duration through
            // the bottom-bar controller call.
            int rDuration = sbean.getRecord_duration();
            readController.playWithBottomBar(recordPlayBar, sbean.getLastPath(), rDuration, false, readCallback);

        } catch (Exception e) {
        }
    }

    private void moveToNextSentence() {
        // Clears the per-sentence state flags. With five sentences at index 3, the index becomes 4
        // and the next cycle is posted. At the last index the round ends. With an empty list
        // neither branch matches, because size - 1 is -1.
        if (isActive && readController.isAvailable()) {
            originalPlayState = 0;
            recordPlayState = 0;
            sentenceScored = false;
            speechCancelled = false;
            if (currentIndex < (sentences.size() - 1)) {
                final int index = ++currentIndex;
                autoNext = true;
                progressView.setProgress(index);
                // getView only repoints the bar fields when the list rebinds, which happens after
                // this call returns. That is why the next sentence starts from a task posted 100
                // ms later rather than inline.
                sentenceList.smoothScrollToPosition(currentIndex);
                sentenceAdapter.notifyDataSetChanged();
                handler.postDelayed(nextSentenceTask, 100);
            } else if (currentIndex == (sentences.size() - 1)) {

                if (isActive && readController.isAvailable()) {
                    // remainingRounds is clamped at 0. For example, 2 becomes 1 and shows a toast
                    // asking for one more reading, then the round restarts after 2 s. Reaching 0
                    // sets finishedAllRounds and ends through handleBackKey.
                    remainingRounds--;
                    if (remainingRounds <= 0) {
                        remainingRounds = 0;
                    }
                    if (remainingRounds == 0) {
                        finishedAllRounds = true;
                        readController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, readCallback);
                    } else {
                        ContextUtilsKt.showToast(getApplicationContext(), "本次朗读结束\n还要朗读" + remainingRounds + "遍");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoNext = true;
                                restartRound();
                            }
                        }, 2000);
                    }
                }
            }
        }
    }


    /**
     * 播放特定的提示音，并等待录音事件
     */
    private void playDingAndRecord(final boolean isCommonQuest) {
        // Returns while a recording is already running. Setting recordState and recordPending
        // before the delay blocks a second start and blocks list taps until recording begins.
        if (!isActive) return;
        if (!readController.isAvailable()) return;
        if (recordState == 1) return;
        recordBar.setVisibility(View.VISIBLE);
        paused = false;
        recordState = 1;
        recordPending = true;
        soundPlayer.play(context, R.raw.ding);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordPending = false;
                // If the activity or controller went away during the 600 ms delay, recordState is
                // undone so that a later call can record.
                if (!isActive || !readController.isAvailable()) {
                    recordState = 0;
                    return;
                }
                String orgTxt = sentences.get(currentIndex).getReal_txt();
                currentRecordDuration = sentences.get(currentIndex).getRecord_duration();
                // The recording file path is recordDir plus the sentence id plus the user's uid.
                // The engine is started with the sentence's real text, which is the text it scores
                // against.
                String enFile = recordDir + sentences.get(currentIndex).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                speechEngine.start(orgTxt, enFile, RecordEngineImp.CHIVOX_SENTENCE, 6);
                // isCommonQuest is true only when the recording comes from commonRecord.
                recordBar.startRecording(handler, currentRecordDuration, isCommonQuest);
                recordPending = false;
            }
        }, 600);
    }

    private void restartRound() {
        // Resets first, then refreshes so the current row's bars are rebound before sentence 0 is
        // started.
        resetRound();
        sentenceList.smoothScrollToPosition(currentIndex);
        sentenceAdapter.notifyDataSetChanged();
        recordCurrentSentence(false);
    }

    private void pauseStudy(boolean backToHome) {
        // backToHome true keeps studyState, so the automatic flow can continue. false switches to
        // STUDY_READ_ANSWER, where the user drives playback. Both reset the recording flags and
        // re-enable autoNext.
        if (recordBar != null) {
            recordBar.reset();
        }
        paused = true;
        if (!backToHome) {
            studyState = STUDY_READ_ANSWER;
        }
        sentenceScored = false;
        resumeRecord = true;
        recordState = 0;
        autoNext = true;
        speechCancelled = false;
    }

    /**
     * Views of one list row, created once per inflated row and stored as its tag.
     */
    class ViewHolder {
        private View itemBg;//整个item背景
        private CustomTextView contentText;//文本内容
        private TextView scoreText;//评分
        private View pprView;//控制条view
        private PlayerProgressBar playOriginalBar;//原音播放条
        private PlayerProgressBar recordBar;//录音时间条
        private PlayerProgressBar recordPlayBar;//录音回放条
        private ImageView vipHintIcon;//vip提示
    }

    /**
     * The ids bound here for the three bars are the same ids that the adapter's onClick switches
     * on.
     */
    private void bindItemViews(ViewHolder holder, View convertView) {
        holder.itemBg = convertView.findViewById(R.id.item_bg_ll);
        holder.contentText = convertView.findViewById(R.id.hw_text_content_tv);
        holder.scoreText = convertView.findViewById(R.id.hw_text_score_tv);
        holder.pprView = convertView.findViewById(R.id.view_hw_text_ppr);
        holder.playOriginalBar = convertView.findViewById(R.id.hw_play_o);
        holder.recordBar = convertView.findViewById(R.id.hw_record);
        holder.recordPlayBar = convertView.findViewById(R.id.hw_play_r);
        holder.vipHintIcon = convertView.findViewById(R.id.hw_vip_hint_iv);

    }

    private void initViews() {

        titleView = findViewById(R.id.title_tv_title);
        progressView = findViewById(R.id.hw_all_progress);
        View dimView = findViewById(R.id.hw_dim_iv);
        //暂停
        pauseLayout = findViewById(R.id.view_hw_change_pause_in);
        //中断切换
        interruptView = findViewById(R.id.hw_interrupt_iv);
        //模式切换
        modeLayout = findViewById(R.id.hw_mode_ll);
        ImageView switchIcon = findViewById(R.id.hw_mode_switch_iv);
        TextView switchText = findViewById(R.id.hw_mode_switch_tv);
        //完成
        finishLayout = findViewById(R.id.view_hw_change_finish_in);
        finishText = findViewById(R.id.hw_finish_tv);
        //标题栏
        submitText = findViewById(R.id.title_tv_rigth);
        backIcon = findViewById(R.id.title_iv_left);
        sentenceList = findViewById(R.id.hw_listen_lv);

        // The mode switch layout and the back icon are hidden. Only the submit text and the
        // interrupt view are wired to this activity's onClick.
        modeLayout.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        submitText.setOnClickListener(this);
        interruptView.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list stays empty until a mode is picked in the dialog that initReadMode shows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_hw_read_text_layout);
        initViews();
        initReadMode();
    }


    private void initReadMode() {
        initTitleBar();
        // Follow mode gets the progress controller; every other mode gets the silent one. If the
        // activity has already started, the loading dialog is shown here; onStarted covers the
        // opposite order. setupList relies on sentences having been loaded by setupViews.
        ChooseModeDialog chooseDialog = new ChooseModeDialog(context, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String mode) {
                currentMode = mode;
                if (mode.equals("HW_MODE_FOLLOW")) {
                    readController = new ProgressPlaybackController(context, getWorkType(), audioPlayer);
                } else {
                    readController = new SilentPlaybackController(context, getWorkType(), audioPlayer);
                }
                if (isStarted) {
                    readController.showLoadingDialog(handler);
                }
                sentenceAdapter = new ReadSentenceAdapter();
                setupList();
                return Unit.INSTANCE;
            }
        });
        chooseDialog.show();
    }

    @Override
    protected void setupViews() {
        // The work type comes from the int extra "type" and defaults to 0; the sentences come from
        // the "json" extra.
        setWorkType(getIntent().getIntExtra("type", 0));
        jsonData = getIntent().getStringExtra("json");
        setWorkEntity(JsonParser.fromJson(jsonData, WisdomWorkEntity.class));
        readEntity = HwJsonParser.parseReadResult(jsonData);
        sentences = readEntity.getSentence();
        // The handler is created here because the mode callback, onStarted and the recording paths
        // all pass it to other components.
        initHandler();
    }

    private void initTitleBar() {
        // The title bar gets a light grey background. The right-hand button reads the finish
        // string and is handled by this activity's onClick.
        setTitleBarColor(Color.rgb(245, 245, 245));
        setLeftButton(false, R.drawable.back_selector);
        setTitleText(true, R.string.text_follow_read_str);
        bindTitle(R.string.text_follow_read_str, titleView);
        setRightButton(true, R.string.custom_finish);
    }

    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        // Creates a silent controller if no mode has been picked yet, so the back-key path can
        // still run.
        if(readController == null){
            readController = new SilentPlaybackController(context , getWorkType(), audioPlayer);
        }
         readController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, readCallback);
    }

    private void onItemPlayO() {
        // Toggles original playback. Before starting it, any replay is stopped, and any recording
        // is stopped with resumeRecord cleared so that its result does not trigger the automatic
        // score flow.
        if (originalPlayState == 1) {
            originalPlayBar.finishCountdown();
            audioPlayer.stopOriginalPlay();
            originalPlayState = 0;
        } else {
            if (recordPlayState == 1) {
                recordPlayState = 0;
                recordPlayBar.finishCountdown();
                audioPlayer.stopRecordPlay();
            }
            if (recordState == 1) {
                autoNext = false;
                speechEngine.stop(handler);
                recordBar.finishCountdown();
                resumeRecord = false;
            }
            playSentenceAudio(false);
        }
    }

    private void onItemRecord() {
        // In the before-read state one tap stops whatever is running (original first, then
        // recording) or, when idle, plays the ding and records. Every other state goes through
        // commonRecord.
        if (studyState == STUDY_BEFORE_READ) {
            if (originalPlayState == 1) {
                originalPlayBar.finishCountdown();
                audioPlayer.stopOriginalPlay();
                originalPlayState = 0;
            } else if (recordState == 1) {
                autoNext = false;
                speechEngine.stop(handler);
                recordBar.finishCountdown();
            } else {
                playDingAndRecord(false);
            }
        } else {
            commonRecord();
        }
    }

    public void commonRecord() {
        // Toggles recording. Stopping here leaves resumeRecord set, so the result still goes
        // through refreshAfterScore, which only acts in the before-read state.
        if (recordState == 1) {
            //暂停
            autoNext = false;
            speechEngine.stop(handler);
            recordBar.finishCountdown();
        } else {
            //播放
            if (originalPlayState == 1) {
                originalPlayBar.finishCountdown();
                audioPlayer.stopOriginalPlay();
                originalPlayState = 0;
            }
            if (recordPlayState == 1) {

                recordPlayBar.finishCountdown();
                audioPlayer.stopRecordPlay();
                recordPlayState = 0;
            }
            playDingAndRecord(true);
        }
    }

    public void onItemPlayR() {

        // Mirrors onItemPlayO for the replay bar: it stops original playback and any recording
        // (clearing resumeRecord) before replaying.
        if (recordPlayState == 1) {
            recordPlayBar.finishCountdown();
            audioPlayer.stopRecordPlay();
            recordPlayState = 0;
        } else {
            if (originalPlayState == 1) {
                originalPlayBar.finishCountdown();
                audioPlayer.stopOriginalPlay();
                originalPlayState = 0;
            }
            if (recordState == 1) {
                autoNext = false;
                speechEngine.stop(handler);
                recordBar.finishCountdown();
                resumeRecord = false;
            }
            playRecordedAudio();
        }
    }

    @Override
    public void pauseHw() {
        // Called from the interrupt view. It hands the callback to the controller when one exists.
        if (readController != null)
            readController.startPlayback(readCallback);
    }

    private void clickSubmit() {
        //防止连点
        finishText.setClickable(false);
        submitText.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            submitAnswers();
        } else {
            //可点击
            finishText.setClickable(true);
            submitText.setClickable(true);
            ContextUtilsKt.showToastRes(getApplicationContext(), (R.string.no_net_hint));
        }
    }

    private void submitAnswers() {
        try {
            ArrayList<HwFinishSubmitEntity> submitEntities = new ArrayList<>();
            HwFinishSubmitEntity hwFinishSubmitEntity;
            // Builds one entry per sentence in list order. Score, accuracy, integrity, fluency,
            // audio and record id are copied only when the sentence has a speech entity.
            if (sentences != null && !sentences.isEmpty()) {
                for (HwReadSentenceBean sentenceBean : sentences) {
                    hwFinishSubmitEntity = new HwFinishSubmitEntity();
                    hwFinishSubmitEntity.setId(sentenceBean.getId());
                    hwFinishSubmitEntity.setText(sentenceBean.getText());
                    hwFinishSubmitEntity.setRealText(sentenceBean.getReal_txt());
                    hwFinishSubmitEntity.setRole(sentenceBean.getRole());
                    hwFinishSubmitEntity.setDuration(sentenceBean.getDuration());
                    hwFinishSubmitEntity.setRecord_duration(sentenceBean.getRecord_duration());
                    hwFinishSubmitEntity.setStart(sentenceBean.getStart());
                    SpeechTempEntity tempEntity = sentenceBean.getSpeechEntity();
                    if (tempEntity != null) {
                        hwFinishSubmitEntity.setRecord_id(tempEntity.record_id);
                        hwFinishSubmitEntity.setAudio(tempEntity.audioUrl);
                        hwFinishSubmitEntity.setScore(tempEntity.score);
                        hwFinishSubmitEntity.setAccuracy(tempEntity.accuracy);
                        hwFinishSubmitEntity.setIntegrity(tempEntity.integrity);
                        hwFinishSubmitEntity.setFluency(tempEntity.fluency);
                    }
                    submitEntities.add(hwFinishSubmitEntity);
                }
            }
            String answer = JsonParser.toJson(submitEntities);
            AppLog.logError("submitnew","answer======================"+answer);
            HashMap<String, String> params = new HashMap<>();
            params.put("rid", rid);
            params.put("method", method);
            params.put("pause", pauseInfo);
            params.put("duration", durationText);
            params.put("ans", answer);

            HttpRequestApi.Companion.getInstance(this).request(ApiUrls.Companion.getSubmitUrl(), params, new Function1<String, Unit>() {
                @Override
                public Unit invoke(String response) {
                    try {
                        String result_status = HwJsonParser.getJsonString(response, "status");
                        // A status of "true" or "1" counts as success. A rank of 10 or lower is
                        // shown as a position, for example "3" gives "你是第3个提交的"; 11 or higher
                        // shows the generic hint.
                        if (result_status.equals("true") || result_status.equals("1")) {
                            onSubmitSuccess();
                            //显示提交排名
                            if (!isRankHidden()) {
                                String rankIndex = HwJsonParser.getJsonString(response, "result");
                                if (rankIndex != null && !rankIndex.equals("")) {
                                    int index = Integer.parseInt(rankIndex);
                                    if (index <= 10) {
                                        ContextUtilsKt.showToast(context, "你是第" + index + "个提交的");
                                    } else {
                                        ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_hint);
                                    }
                                }
                            }
                            // Caches the sentences as JSON under the key workType_cacheId_rid
                            // before opening CourseParserActivity, which receives rid as both
                            // "rid" and "id".
                            SpUtils.putString(context, getWorkType() + "_" + cacheId + "_" + rid, JsonParser.toJson(sentences));
                            Intent intentParser = new Intent(WiseReadArticleActivity.this, CourseParserActivity.class);
                            intentParser.putExtra("type", getWorkType());
                            intentParser.putExtra("name", workName);
                            intentParser.putExtra("rid", rid);
                            intentParser.putExtra("id", rid);
                            startActivity(intentParser);
                            finish();
                        } else {
                            //可点击
                            finishText.setClickable(true);
                            submitText.setClickable(true);
                            ContextUtilsKt.showToastRes(context, (R.string.wisdom_class_submit_error_hint));
                        }
                    } catch (Exception e) {
                        //可点击
                        finishText.setClickable(true);
                        submitText.setClickable(true);
                        ContextUtilsKt.showToastRes(context, (R.string.wisdom_class_submit_error_hint));
                    }
                    return Unit.INSTANCE;
                }
            }, new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer code, String message) {
                    //可点击
                    finishText.setClickable(true);
                    submitText.setClickable(true);
                    NetworkUtils.showError(code, getApplicationContext(), message);
                    return Unit.INSTANCE;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        // Shows the loading dialog only when a mode has already created the controller; otherwise
        // the mode callback shows it.
        if (readController != null)
            readController.showLoadingDialog(handler);
    }

    @Override
    protected void onRecordFinished(RecordResult recordResult, String path, String reason, String extra) {
        super.onRecordFinished(recordResult, path, reason, extra);
        AppLog.logError(tag, "onRecordFinished: result------->" + JsonParser.toJson(recordResult));
        hideSpeechPro(titleView, R.string.text_follow_read_str);
        // The title is restored and autoNext is turned back on before the guards run, so this
        // happens even when the result is then ignored.
        autoNext = true;
        try {
            if (!isActive) return;
            if (!readController.isAvailable()) return;
            if (sentences != null && currentIndex < sentences.size()) {
                HwReadSentenceBean sentenceBean = sentences.get(currentIndex);
                int score = recordResult.getScore();
                // isFirstRecord must be worked out before setScore overwrites the score: a null or
                // empty previous score means this is the first recording of the sentence.
                if (sentenceBean.getScore() == null || "".equals(sentenceBean.getScore())) {
                    isFirstRecord = true;
                } else {
                    isFirstRecord = false;
                }
                sentenceBean.setSpeechEntity(RecordResultUtils.toTempEntity(recordResult, sentenceBean.getId(), sentenceBean.getSpeechEntity()));
                sentenceBean.setScore("" + score);
                sentenceBean.setRecordResult(recordResult);
                sentenceBean.setLastPath(path);
                sentenceBean.setErrChars(recordResult.getErrChars());
                if (resumeRecord) {
                    refreshAfterScore(score);
                }
                resumeRecord = true;
            }
        } catch (Exception ex) {
        }

    }

    @Override
    protected void onRecordError(String err) {
        super.onRecordError(err);
        hideSpeechPro(titleView, R.string.text_follow_read_str);
        AppLog.logError(tag, "onRecordError: err------------------->" + err);

        // A known error uses pauseStudy(true), which keeps studyState, and then saveSpeechResult,
        // so the before-read flow records a default score and moves on. Any other error switches
        // to the read-answer state and shows the engine error dialog.
        if (EngineErrorUtils.hasKnownError(err)) {
            pauseStudy(true);
            saveSpeechResult();
        } else {
            pauseStudy(false);
            EngineErrorUtils.showEngineError(getApplicationContext(), err, currentIndex, homeworkDetailDialog);
        }
    }

    private void refreshAfterScore(int score) {
        sentenceAdapter.notifyDataSetChanged();
        AppLog.logError(tag, "updateData: current_satus------->" + studyState + " \n--- currentMode------->" + currentMode);
        // Only the before-read state hands the score to the controller, together with the
        // first-recording flag, the replay bar and the recording path and duration. The controller
        // then reports back through readCallback.
        if (studyState == STUDY_BEFORE_READ) {
            sentenceScored = true;
            HwReadSentenceBean sentenceBean = sentences.get(currentIndex);
            readController.onBarEvent(score, isFirstRecord, recordPlayBar, sentenceBean.getLastPath(), sentenceBean.getRecord_duration(), readCallback);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hw_interrupt_iv:
                pauseHw();
                break;
            case R.id.title_tv_rigth:
                // The title's right-hand button calls handleBackKey with false as its first
                // argument; pickUpWork and the end of the last round pass true.
                readController.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, readCallback);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bar is checked for null because these fields are only set once the current row has
        // been bound.
        if (originalPlayBar != null) {
            originalPlayBar.finishCountdown();
        }
        if (recordPlayBar != null) {
            recordPlayBar.finishCountdown();
        }
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Releases the controller only if a mode or pickUpWork has created one.
        if (readController != null) {
            readController.release();
        }
    }

    @Override
    protected void onStopped() {
        super.onStopped();
    }

}
