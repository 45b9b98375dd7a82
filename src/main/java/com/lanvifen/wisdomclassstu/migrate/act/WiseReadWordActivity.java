/*
 * Runs a word-reading homework screen. It shows one parsed word entry at a time, plays its
 * original audio, records the student reading it through the speech engine, shows the score and
 * finally posts every entry's result to the submit URL. setupViews parses the intent JSON into
 * entities and builds the handler. onCreate finds the views and opens the mode dialog, whose
 * choice creates either a progress or a silent PlaybackController and fills in the first word.
 * Controller events come back through playbackCallback, and engine results come back through the
 * onRecord* overrides. The flags playState, isRecording and workPosition (original playing,
 * recording, own recording playing) are shared by all these paths and keep them from overlapping.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.ProgressPlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.MediaPlayUtils;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.ClassHelper;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser;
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
import com.lanvifen.wisdomclassstu.util.CommonUtilsKt;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.util.DebugLog;
import com.lanvifen.wisdomclassstu.util.ImageRequest;
import com.lanvifen.wisdomclassstu.widgets.ChooseModeDialog;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;

import common.utils.json.parser.JsonParser;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * The activity is its own click listener: initViews registers it on the play, record, interrupt,
 * finish and title buttons, and onClick dispatches on the view id.
 */
public class WiseReadWordActivity extends WisdomBaseActivity implements View.OnClickListener
{
    
    private HwProgressView progressView;
    private ImageView vipHintImage;
    private View modeLayout;
    private TextView titleText;
    private CustomTextView wordText;
    private TextView wordTranslationText;
    private ImageView wordImage;
    private CustomTextView phoneticText;
    private LinearLayout sentencePicLayout;
    private TextView sentenceText;
    private TextView sentenceExpText;
    private PlayerCircleProgressBar playCircleBar;
    private TextView wordScoreText;
    private PlayerProgressBar recordBar;
    private PlayerProgressBar playRecordBar;
    private View bottomLayout;
    private TextView rightTitleText;
    private TextView finishText;
    private ImageView interruptImage;
    private View changeInLayout;
    /**
     * Word entries indexed by currentIndex. They are changed in place (read flag, read count,
     * score, record result, speech entity) and later serialized both for submission and for the
     * local cache.
     */
    private ArrayList<CommonHwEntity> entities;
    /**
     * Stays null until initMode or pickUpWork assigns it, which is why onStopWork, pauseHw and
     * onResumeWork check it for null before use.
     */
    private PlaybackController playbackController;
    /**
     * Raw JSON from the intent. setupViews parses it twice: once into the work entity and once
     * into the entry list.
     */
    private String workJson;
    /**
     * Built in setupData with the activity handler before the mode dialog opens, so that initMode
     * can hand it to a ProgressPlaybackController. It is stopped together with player on every
     * interruption.
     */
    private MediaPlayUtils mediaPlayUtils;
    private String logTag = "\u8bfb\u8bb0\u8bcd\u8bed";
    /**
     * Incremented each time nextWord starts another round of the word list.
     */
    private int retryCount = 1;
    /**
     * Copied from the current entry's record_duration when recording actually starts, and passed
     * to recordBar.start as the bar's length.
     */
    private int recordDuration;
    /**
     * Set by a non-recoverable onRecordError and cleared by the next startRecording. While it is
     * set, the handler ignores message 124, so a failed recording is not stopped a second time.
     */
    private boolean hasRecordError;
    /**
     * Mode string chosen in the dialog. beforeRecord compares it with "HW_MODE_FAST_READ" to
     * decide the starting playState.
     */
    private String currentMode;
    /**
     * The current entry's keep value, handed to the controller as the length of the original audio
     * to play.
     */
    private int keepTime;
    private boolean recordPending;
    /**
     * When false, onRecordFinished still stores the result on the entry but does not show it. It
     * is cleared when the student interrupts a recording by tapping original or own playback, and
     * set back to true after each finish and in both reset methods.
     */
    private boolean showScore = true;
    
    /**
     * One shared callback instance is passed to every controller call, so the controller drives
     * the word flow by calling back into these methods.
     */
    private PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onResult(boolean isIgnore) {
            // Clears own-recording playback. An ignored result replays the original in collection
            // mode; otherwise the word is marked read.
            workPosition = 0;
            if (isIgnore) {
                playO(true);
            } else {
                markRead();
            }
        }
        
        @Override
        public void onComplete() {
            // When the controller reports the original finished, playback is cleared and recording
            // starts at once, with callbackTag false. This makes the chain original, then
            // recording, run without a tap.
            playState = 0;
            startRecording(false);
        }
        
        @Override
        public void onTimeout() {
            AppLog.d(logTag, "HW_CONTINUE_START-----isAgainClick------>" + isAgainClick);
            // Acts only if the student may act again and the homework is active. The controller's
            // continueHw must return true, otherwise nothing more happens.
            if (isAgainClick && hwActive) {
                AppLog.d(logTag,
                        "HW_CONTINUE_START-----hwControlMode.continueHw()------>" + playbackController.continueHw());
                if (!playbackController.continueHw()) {
                    return;
                }
                isAgainClick = true;
                String score = entities.get(currentIndex).getScore();
                AppLog.d(logTag, "HW_CONTINUE_START---score----->" + score);
                // A word that already has a non-empty score is just marked read; an unscored word
                // goes back through beforeRecord, which replays the original before a new
                // recording.
                if (score != null && !"".equals(score)) {
                    markRead();
                } else {
                    beforeRecord(false);
                }
            }
        }
        
        @Override
        public void setEnabledState(boolean enabled) {
            // Behaves like onComplete: the enabled argument is ignored and recording starts.
            playState = 0;
            startRecording(false);
        }
        
        @Override
        public void onCancelled() {
            if (playbackController.isAvailable() && hwActive) {
                markRead();
            }
        }
        
        @Override
        public void setCountText(String text) {
            // The text is stored as durationText, which submitWork sends as the "duration" form
            // field, and then submission begins.
            durationText = text;
            clickSubmit();
        }
        
        @Override
        public void onPause() {
            // Stops both progress bars, cancels the engine, stops both players and resets every
            // state flag.
            stopAndReset();
        }
    };
    
    private void loadWordImage(String url, ImageView view) {
        // With an empty URL the view keeps whatever image it showed before. The same mipmap serves
        // as both the placeholder and the error image.
        if (url.isEmpty()) {
            return;
        }
        ImageRequest<Drawable> request = ContextUtilsKt.loadImage(this, url);
        request.placeholder(com.lanvifen.wisdomclassstu.R.mipmap.add_theme_iv);
        request.error(com.lanvifen.wisdomclassstu.R.mipmap.add_theme_iv);
        request.into(view);
    }
    
    /**
     * Takes effect only while the homework is active and the controller is available. It counts
     * one more read, hides the bottom controls and shows changeInLayout in their place.
     */
    private void markRead() {
        if (hwActive && playbackController.isAvailable()) {
            playState = 0;
            workPosition = 0;
            CommonHwEntity entity = entities.get(currentIndex);
            entity.setHasRead(true);
            entity.setReadNumber(entity.getReadNumber() + 1);
            bottomLayout.setVisibility(View.GONE);
            changeInLayout.setVisibility(View.VISIBLE);
            sentencePicLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void nextWord(View view) {
        // Advances only when nothing is recording or playing and isAgainClick is set. The button
        // is made unclickable first, and every exit path below makes it clickable again, so double
        // taps cannot skip entries.
        if (isRecording != 1 && playState != 1 && workPosition != 1 && isAgainClick) {
            try {
                view.setClickable(false);
                // At the last entry a repeatCount of 1 or less finishes the homework. A higher
                // count starts another round instead: for example, repeatCount 2 becomes 1, a
                // toast shows it, and restartWork runs after 2000 ms. The next time the end is
                // reached, repeatCount is 1 and finishHw is called.
                if (currentIndex >= entities.size() - 1) {
                    if (repeatCount <= 1) {
                        playbackController.finishHw(true, KeyEvent.KEYCODE_BACK, true, playbackCallback);
                        view.setClickable(true);
                    } else {
                        repeatCount--;
                        retryCount++;
                        ContextUtilsKt.showToast(context, "\u4f60\u662f\u7b2c" + repeatCount + "\u4e2a\u63d0\u4ea4\u7684");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartWork();
                                view.setClickable(true);
                            }
                        }, 2000L);
                    }
                    return;
                }
                // Otherwise the index moves on and showWord redraws the page and starts the next
                // original.
                currentIndex++;
                showWord(view);
            } catch (Exception e) {
                e.printStackTrace();
                view.setClickable(true);
            }
        }
    }
    
    private void onPlayOriginal() {
        // Tapping while the original plays stops it and goes straight to recording through
        // onRecord.
        if (playState == 1) {
            playCircleBar.stop();
            player.pause();
            mediaPlayUtils.stop();
            playState = 0;
            onRecord();
        } else {
            // Otherwise any playback of the student's own recording is stopped first.
            if (workPosition == 1) {
                workPosition = 0;
                playRecordBar.stop();
                player.stop();
                mediaPlayUtils.stop();
                playState = 0;
            }
            // A running recording is cancelled, and showScore is set to false so that any result
            // that still arrives is stored but not shown. isAgainClick stays false until a result
            // or a reset sets it again.
            if (isRecording == 1) {
                isAgainClick = false;
                speechEngine.cancel();
                recordBar.stop();
                showScore = false;
            }
            playO(false);
        }
    }
    
    /**
     * Acts as a toggle. A tap during recording stops the engine (handing it the handler) and the
     * bar, then returns. Otherwise any playback is stopped and a new recording starts with
     * callbackTag true.
     */
    private void onRecord() {
        AppLog.d(logTag, "onRecord: isPlaying--------------->" + playState);
        AppLog.d(logTag, "onRecord: isRecording--------------->" + isRecording);
        AppLog.d(logTag, "onRecord: isPlayRecord--------------->" + workPosition);
        if (isRecording == 1) {
            speechEngine.stop(handler);
            recordBar.stop();
            return;
        }
        if (playState == 1 || workPosition == 1) {
            mediaPlayUtils.stop();
            player.stop();
            playState = 0;
            workPosition = 0;
            playRecordBar.stop();
            playCircleBar.stop();
        }
        startRecording(true);
    }
    
    private void playO(boolean isCollection) {
        try {
            AppLog.d("hw_grammer", "playO-------iscollection------->" + isCollection);
            AppLog.d("hw_grammer", "playO-------isPause------->" + playbackController.isAvailable());
            AppLog.d("hw_grammer", "playO-------isPlaying------->" + this.playState);
            // Starts only when active, the controller is available and the original is not already
            // playing. playState is set to 1 before the call, so a second tap reaches the stop
            // branch in onPlayOriginal. Exceptions are only logged.
            if (hwActive && playbackController.isAvailable()) {
                int playState = this.playState;
                boolean isNull = true;
                if (playState != 1) {
                    playCircleBar.setVisibility(View.VISIBLE);
                    this.playState = 1;
                    keepTime = entities.get(currentIndex).getKeep();
                    int start = entities.get(currentIndex).getStart();
                    AppLog.d("hw_grammer",
                            new StringBuilder().append("playO-------item_hw_play_o==null ------->")
                            .append(playCircleBar != null ? false : isNull).toString());
                    playbackController.playOriginal(playCircleBar, entities.get(currentIndex).getAudio(), start, keepTime,
                            isCollection, playbackCallback);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            AppLog.d("hw_grammer", "playO-------Exception------->" + e.toString());
        }
    }
    
    /**
     * Plays back the student's recording from the entry's recordPath for record_duration.
     * workPosition 1 marks this playback for the toggles in onPlayR, onRecord and onPlayOriginal.
     */
    private void playRecord() {
        try {
            if (!hwActive || !playbackController.isAvailable()) {
                return;
            }
            playRecordBar.setVisibility(View.VISIBLE);
            workPosition = 1;
            int duration = entities.get(currentIndex).getRecord_duration();
            AppLog.d("tutor_read_text",
                    new StringBuilder().append("playRecord------(item_hw_play_r==null)-------0----->")
                    .append(playRecordBar == null).toString());
            playbackController.playRecord(playRecordBar, entities.get(currentIndex).getRecordPath(), duration, false,
                    playbackCallback);
        } catch (Exception e) {
            AppLog.d("tutor_read_text", "playRecord--------------Exception------------>" + e.toString());
        }
    }
    
    /**
     * Does nothing while a recording is already active. isRecording is set to 1 at once, so a
     * second call during the 600 ms delay is rejected.
     */
    private void startRecording(boolean callbackTag) {
        if (hwActive && playbackController.isAvailable() && isRecording != 1) {
            recordBar.setVisibility(View.VISIBLE);
            hasRecordError = false;
            isRecording = 1;
            // The tone plays first, and the engine starts only after the 600 ms delay, so the tone
            // is not part of the recording.
            tonePlayer.play(context, com.lanvifen.wisdomclassstu.R.raw.ding);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the delayed run because the homework may have been
                    // paused or stopped during the delay.
                    if (hwActive && playbackController.isAvailable()) {
                        recordDuration = entities.get(currentIndex).getRecord_duration();
                        // The record id joins recordDir, the entry id and the user id with no
                        // separator.
                        String recordId = recordDir + entities.get(currentIndex).getId()
                                + EkwWisdomStuApp.Companion.getInstance().getUid();
                        String realText = entities.get(currentIndex).getRealText();
                        // Text with a space is scored as a sentence, for example "good morning"; a
                        // single word such as "apple" is scored as a word, with its phonetic
                        // passed to the engine first.
                        if (realText.contains(" ")) {
                            speechEngine.start(realText, recordId, RecordEngineImp.CHIVOX_SENTENCE, 6);
                        } else {
                            speechEngine.setPhonetic(entities.get(currentIndex).getPhonetic());
                            speechEngine.start(realText, recordId, RecordEngineImp.CHIVOX_WORD, 6);
                        }
                        AppLog.d("hw_grammar",
                                new StringBuilder().append("recordVoice-------item_hw_record==null----------->")
                                .append(recordBar == null).toString());
                        AppLog.d("hw_grammar", "recordVoice-------hw_record----------->" + String.valueOf(recordBar));
                        // The bar gets the handler, and its end is handled by the handler's 124
                        // branch, which stops the engine.
                        recordBar.start(handler, recordDuration, callbackTag);
                        recordPending = false;
                    }
                }
            }, 600L);
        }
    }
    
    /**
     * Fills the title bar: a grey background, a back button, the centred title and a right-hand
     * finish button that onClick routes to finishHw.
     */
    private void setupTitle() {
        setTitleText(com.lanvifen.wisdomclassstu.R.string.read_remember_words_str, titleText);
        setTitleBgColor(Color.rgb(245, 245, 245));
        setLeftButton(false, com.lanvifen.wisdomclassstu.R.drawable.back_selector);
        setCenterTitle(true, com.lanvifen.wisdomclassstu.R.string.read_remember_words_str);
        setRightButton(true, com.lanvifen.wisdomclassstu.R.string.custom_finish);
    }
    
    private void setupData() {
        setupTitle();
        mediaPlayUtils = new MediaPlayUtils(handler, getApplicationContext());
        Log.e(logTag, new StringBuilder().append("setupData: =====================++>>>>>>>>>>>>>>>>  ")
                .append(String.valueOf(progressView == null)).toString());
        // In the dialog callback, initMode must run first because it creates the controller that
        // initWordView's page and the countdown depend on. When the countdown ends, handler
        // message 20018 calls beforeRecord.
        new ChooseModeDialog(context, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String mode) {
                initMode(mode);
                initWordView();
                if (autoCountDown) {
                    playbackController.startCountDown(handler);
                }
                return Unit.INSTANCE;
            }
        }).show();
    }
    
    /**
     * Builds one submit entity per word entry. Entries without a speech entity are sent without
     * record id, audio or score. A null or empty list posts nothing.
     */
    private void submitWork() {
        try {
            ArrayList list = new ArrayList<>();
            if (entities != null && !entities.isEmpty()) {
                for (CommonHwEntity entity : entities) {
                    HwFinishSubmitEntity submitEntity = new HwFinishSubmitEntity();
                    submitEntity.setId(entity.getId());
                    submitEntity.setText(entity.getText());
                    submitEntity.setRealText(entity.getRealText());
                    submitEntity.setDuration(entity.getKeep());
                    submitEntity.setStart(entity.getStart());
                    submitEntity.setRecord_duration(entity.getRecord_duration());
                    SpeechTempEntity speechEntity = entity.getSpeechEntity();
                    if (speechEntity != null) {
                        submitEntity.setRecord_id(speechEntity.record_id);
                        submitEntity.setAudio(speechEntity.audioUrl);
                        submitEntity.setScore(speechEntity.score);
                    }
                    list.add(submitEntity);
                }
                String answer = JsonParser.toJson(list);
                HashMap<String, String> map = new HashMap<>();
                // Form fields: rid and method identify the work, pause and duration come from
                // timing state, and ans carries the JSON list of answers.
                map.put("rid", rid);
                map.put("method", method);
                map.put("pause", pauseInfo);
                map.put("duration", durationText);
                map.put("ans", answer);
                HttpRequestApi.Companion.getInstance(this)
                        .post(ApiUrls.Companion.getSubmitUrl(), map, new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String response) {
                        try {
                            String status = WisdomResultParser.getValue(response, "status");
                            // Only a status of "true" or "1" counts as success. Any other value
                            // re-enables the title and finish buttons so the student can submit
                            // again.
                            if (!status.equals("true") && !status.equals("1")) {
                                ContextUtilsKt.showToastRes(context,
                                        com.lanvifen.wisdomclassstu.R.string.wisdom_class_submit_error_hint);
                                rightTitleText.setClickable(true);
                                finishText.setClickable(true);
                            } else {
                                hideLoading();
                                if (!isRedo()) {
                                    // Shown only on a first attempt. A numeric result of 10 or
                                    // less is shown as the student's rank, so "3" gives a toast
                                    // with 3, while "15" gives the generic hint. A non-numeric
                                    // value throws, and the catch below shows the error hint and
                                    // re-enables the buttons.
                                    String result = WisdomResultParser.getValue(response, "result");
                                    if (result != null && !result.equals("")) {
                                        int rank = Integer.parseInt(result);
                                        if (rank <= 10) {
                                            ContextUtilsKt.showToast(context,
                                                    "\u4f60\u662f\u7b2c" + rank + "\u4e2a\u63d0\u4ea4\u7684");
                                        } else {
                                            ContextUtilsKt.showToastRes(context,
                                                    com.lanvifen.wisdomclassstu.R.string.wisdom_class_submit_hint);
                                        }
                                    }
                                }
                                // Caches the full entry list under the key workType_workTag_rid;
                                // for example type 5, tag "a" and rid "r1" give "5_a_r1".
                                SpUtils.put(context, getWorkType() + "_" + workTag + "_" + rid,
                                        JsonParser.toJson(entities));
                                clearTimer();
                                // Redo attempts open the result page; first attempts go on to the
                                // next page with the current work status.
                                if (isRedo()) {
                                    openResultPage(rid, getWorkType(), false);
                                } else {
                                    openNextPage(rid, getWorkType(), workStatus, true);
                                }
                            }
                        } catch (Exception e) {
                            ContextUtilsKt.showToastRes(context,
                                    com.lanvifen.wisdomclassstu.R.string.wisdom_class_submit_error_hint);
                            rightTitleText.setClickable(true);
                            finishText.setClickable(true);
                        }
                        return Unit.INSTANCE;
                    }
                }, new Function2<Integer, String, Unit>() {
                    @Override
                    public Unit invoke(Integer code, String message) {
                        // On a network or HTTP error both finish controls become clickable again,
                        // so the student can retry, and NetworkUtils reports the code and message.
                        rightTitleText.setClickable(true);
                        finishText.setClickable(true);
                        NetworkUtils.showError(code, getApplicationContext(), message);
                        return Unit.INSTANCE;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showWord(View view) {
        // Clears all three activity flags before drawing the new entry, so that leftover state
        // from the previous word cannot block the toggles.
        playState = 0;
        isRecording = 0;
        workPosition = 0;
        CommonHwEntity entity = entities.get(currentIndex);
        progressView.setProgress(currentIndex);
        progressView.setTotalNum(totalNum);
        setWordText(entity);
        wordTranslationText.setText(entity.getWord_type() + " " + entity.getTranslation());
        sentenceText.setText(entity.getSentence());
        sentenceExpText.setText(entity.getSentence_exp());
        showPhonetic(entity);
        loadWordImage(entity.getPic(), wordImage);
        int halfWidth = (ClassHelper.screenWidth - CommonUtilsKt.dp2px(30.0F)) / 2;
        // On the last entry the finish button's label changes to its final text.
        if (entities.size() - 1 == currentIndex) {
            finishText.setText("\u5b8c\u6210");
        }
        sentencePicLayout.setVisibility(View.VISIBLE);
        showPhonetic(entity);
        // Brings back the controls hidden by markRead, hides own playback and the old score, and
        // then beforeRecord starts the new word's original.
        bottomLayout.setVisibility(View.VISIBLE);
        finishText.setClickable(true);
        playRecordBar.setVisibility(View.INVISIBLE);
        changeInLayout.setVisibility(View.GONE);
        wordScoreText.setVisibility(View.INVISIBLE);
        beforeRecord(false);
    }
    
    private void showScoreResult(int score, RecordResult result) {
        // Entries with phonetic symbols get per-symbol scoring on the phonetic line; entries
        // without them, such as sentences, are scored on the word text.
        ArrayList<RecordResult.Symbols> symbols = result.getSymbols();
        wordScoreText.setVisibility(View.VISIBLE);
        if (symbols != null && symbols.size() > 0) {
            showPhoneticScore(wordScoreText, phoneticText, String.valueOf(score), symbols);
        } else {
            showSentenceScore(wordScoreText, wordText, String.valueOf(score), "", result);
        }
        CommonHwEntity entity = entities.get(currentIndex);
        // The controller decides what follows the score, using isFirstScore and the entry's
        // recording path and length.
        playbackController.showRecordResult(score, isFirstScore, playRecordBar, entity.getRecordPath(),
                entity.getRecord_duration(), playbackCallback);
    }
    
    private void clickSubmit() {
        // Both submit controls are disabled before any network work so that a second tap cannot
        // post twice. When offline they are re-enabled and a hint is shown.
        finishText.setClickable(false);
        rightTitleText.setClickable(false);
        if (NetworkUtils.isConnected(getApplicationContext())) {
            submitWork();
        } else {
            finishText.setClickable(true);
            rightTitleText.setClickable(true);
            ContextUtilsKt.showToastRes(context, com.lanvifen.wisdomclassstu.R.string.no_net_hint);
        }
    }
    
    private void stopAndReset() {
        // The bars are read into locals and null-checked before being stopped; the engine and
        // players are then stopped and every flag is reset.
        PlayerProgressBar recordBar = this.recordBar;
        if (recordBar != null) {
            recordBar.stop();
        }
        PlayerCircleProgressBar playCircleBar = this.playCircleBar;
        if (playCircleBar != null) {
            playCircleBar.stop();
        }
        speechEngine.cancel();
        playState = 0;
        workPosition = 0;
        isRecording = 0;
        showScore = true;
        player.stop();
        mediaPlayUtils.stop();
    }
    
    private void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(com.lanvifen.wisdomclassstu.R.color.colorStatusBar)
                .statusBarDarkFont(true).init();
    }
    
    private void beforeRecord(boolean isCollection) {
        AppLog.d(logTag, "beforeRecord: currentMode=-------------->" + currentMode);
        // Fast-read mode starts with playState 0; every other mode starts with 1, marking the
        // original as playing before the controller begins.
        if ("HW_MODE_FAST_READ".equals(currentMode)) {
            playState = 0;
        } else {
            playState = 1;
        }
        ArrayList<CommonHwEntity> entities = this.entities;
        // With a null or empty list no playback starts, although playState has already been set.
        if (entities != null && entities.size() > 0) {
            keepTime = this.entities.get(currentIndex).getKeep();
            int start = this.entities.get(currentIndex).getStart();
            playbackController.playBeforeRecord(playCircleBar, this.entities.get(currentIndex).getAudio(), start,
                    keepTime, isCollection, playbackCallback);
        }
    }
    
    private void setWordText(CommonHwEntity entity) {
        String text = entity.getText();
        // The font size shrinks with text length: fewer than 12 characters gives 36, 12 to 19
        // gives 26, and 20 or more gives 16. For example, "apple" (5) gives 36 and "international"
        // (13) gives 26.
        if (text.length() < 12) {
            wordText.setTextSize(36.0F);
        } else if (text.length() < 20) {
            wordText.setTextSize(26.0F);
        } else {
            wordText.setTextSize(16.0F);
        }
        wordText.setText(text);
        wordText.setTextColor(context.getResources().getColor(com.lanvifen.wisdomclassstu.R.color.text_gray_3));
    }
    
    /**
     * Used for recoverable engine errors. It fills the current entry from the cached result for
     * its id, as onRecordFinished would, sets the path to recordDir + id + ".mp3", and shows the
     * score.
     */
    private void useCachedResult() {
        int currentIndex = this.currentIndex;
        if (currentIndex < totalNum) {
            CommonHwEntity entity = entities.get(currentIndex);
            RecordResult result = RecordResultUtils.getCachedResult(entity.getId());
            int score = result.getScore();
            entity.setSpeechEntity(RecordResultUtils.toSpeechEntity(result, entity.getId(), entity.getSpeechEntity()));
            entity.setScore(String.valueOf(score));
            entity.setRecordResult(result);
            entity.setErrChars(result.getErrChars());
            entity.setSymbols(result.getSymbols());
            entity.setRecordPath(recordDir + entity.getId() + ".mp3");
            showScoreResult(score, result);
        }
    }
    
    private void initMode(String currentMode) {
        // "HW_MODE_FOLLOW" gets a ProgressPlaybackController sharing mediaPlayUtils, with the
        // circle bar visible. Any other mode gets a SilentPlaybackController, with the circle
        // hidden.
        if (currentMode.equals("HW_MODE_FOLLOW")) {
            (playbackController = new ProgressPlaybackController(this, getWorkType(), player))
                    .setMediaPlayUtils(mediaPlayUtils);
            playCircleBar.setVisibility(View.VISIBLE);
        } else {
            playbackController = new SilentPlaybackController(this, getWorkType(), player);
            playCircleBar.setVisibility(View.INVISIBLE);
        }
        this.currentMode = currentMode;
        // The record bar is always shown; own-recording playback stays hidden until playRecord
        // reveals it.
        recordBar.setVisibility(View.VISIBLE);
        playRecordBar.setVisibility(View.INVISIBLE);
    }
    
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                // Three message codes are handled and all others are ignored. 118 passes arg1 to
                // the playback bar as the recording length, 124 ends a recording, and 20018 ends
                // the countdown.
                if (what != 118) {
                    if (what != 124) {
                        if (what == 20018) {
                            AppLog.d(logTag, "handler===========COUNTDOWNTIME=====0>");
                            // When the countdown ends while active, it is hidden and the original
                            // for the current word starts through beforeRecord.
                            if (!hwActive || !playbackController.isAvailable()) {
                                return;
                            }
                            isCountingDown = false;
                            hideCountDown();
                            beforeRecord(false);
                        }
                    } else {
                        // A recording that already failed, or an interrupted homework, leaves the
                        // state untouched.
                        if (hasRecordError || isInterrupted) {
                            return;
                        }
                        isRecording = 0;
                        AppLog.d(logTag,
                                "HW_PROGRESS_R_FINISH: ---------------------pause------>"
                                + playbackController.isAvailable());
                        // If the controller is not available the speech progress is hidden.
                        // Otherwise the progress is shown only when nothing is playing, and the
                        // engine is stopped with the handler so that its result can arrive.
                        if (!playbackController.isAvailable()) {
                            hideSpeechPro(titleText, com.lanvifen.wisdomclassstu.R.string.read_remember_words_str);
                        } else {
                            if (playbackController.isAvailable()) {
                                isAgainClick = false;
                            }
                            AppLog.d(logTag, "HW_PROGRESS_R_FINISH: ---------------------stop------>");
                            if (playState == 0 && workPosition == 0) {
                                showSpeechPro(titleText, true);
                            }
                            speechEngine.stop(handler);
                        }
                    }
                } else {
                    AppLog.d(logTag, "handler===========PLAY_RECORD_DURATION=====>");
                    // arg1 carries the duration for the playback bar.
                    int duration = message.arg1;
                    playRecordBar.setPlayRecordDuration(duration);
                }
            }
        };
    }
    
    /**
     * totalNum is set here from the list size, and later index checks compare against it. With a
     * null or empty list no view is filled.
     */
    private void initWordView() {
        finishText.setText(com.lanvifen.wisdomclassstu.R.string.down_str);
        ArrayList<CommonHwEntity> entities = this.entities;
        if (entities != null && entities.size() > 0) {
            CommonHwEntity entity = this.entities.get(currentIndex);
            totalNum = this.entities.size();
            progressView.setProgress(currentIndex);
            progressView.setTotalNum(totalNum);
            setWordText(entity);
            showPhonetic(entity);
            vipHintImage.setVisibility(View.GONE);
            wordTranslationText.setText(entity.getWord_type() + " " + entity.getTranslation());
            wordScoreText.setVisibility(View.INVISIBLE);
            sentenceText.setText(entity.getSentence());
            sentenceExpText.setText(entity.getSentence_exp());
            loadWordImage(entity.getPic(), wordImage);
        }
    }
    
    private void initViews() {
        progressView = (HwProgressView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_all_progress);
        modeLayout = findViewById(com.lanvifen.wisdomclassstu.R.id.hw_mode_ll);
        findViewById(com.lanvifen.wisdomclassstu.R.id.hw_dim_iv);
        TextView modeSwitchText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_mode_switch_tv);
        ImageView modeSwitchImage = (ImageView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_mode_switch_iv);
        wordText = (CustomTextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_word_tv);
        wordScoreText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_wordscore_tv);
        wordTranslationText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_wordtranslation_tv);
        sentenceText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_word_sentence_tv);
        sentenceExpText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_word_sentence_exp_tv);
        wordImage = (ImageView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_word_iv);
        phoneticText = (CustomTextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_word_phonetic_tv);
        sentencePicLayout = (LinearLayout) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_word_sentence_pic_ll);
        recordBar = (PlayerProgressBar) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_record);
        playCircleBar = (PlayerCircleProgressBar) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_play_o);
        playRecordBar = (PlayerProgressBar) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_play_r);
        vipHintImage = (ImageView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_vip_hint_iv);
        interruptImage = (ImageView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_interrupt_iv);
        titleText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.title_tv_title);
        changeInLayout = findViewById(com.lanvifen.wisdomclassstu.R.id.view_hw_change_in);
        finishText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_finish_tv);
        bottomLayout = findViewById(com.lanvifen.wisdomclassstu.R.id.setting_bottom_in);
        ListView wordsList = (ListView) findViewById(com.lanvifen.wisdomclassstu.R.id.hw_words_lv);
        rightTitleText = (TextView) findViewById(com.lanvifen.wisdomclassstu.R.id.title_tv_rigth);
        ImageView leftTitleImage = (ImageView) findViewById(com.lanvifen.wisdomclassstu.R.id.title_iv_left);
        // The mode layout starts hidden. The registrations below route taps on these six views to
        // onClick.
        modeLayout.setVisibility(View.GONE);
        playRecordBar.setOnClickListener(this);
        playCircleBar.setOnClickListener(this);
        recordBar.setOnClickListener(this);
        interruptImage.setOnClickListener(this);
        finishText.setOnClickListener(this);
        rightTitleText.setOnClickListener(this);
    }
    
    /**
     * The phonetic line is hidden when the phonetic is "" or a single space, or when the text is a
     * phrase containing a space. Otherwise brackets are added unless the phonetic already contains
     * "[" or "/": for example "abc" becomes "[abc]", while "/abc/" is left as it is.
     */
    private void showPhonetic(CommonHwEntity entity) {
        String phonetic = entity.getPhonetic();
        phoneticText.setVisibility(View.VISIBLE);
        if (!"".equals(phonetic) && !" ".equals(phonetic) && !entity.getText().contains(" ")) {
            if (!phonetic.contains("[") && !phonetic.contains("/")) {
                phoneticText.setText("[" + phonetic + "]");
            } else {
                phoneticText.setText(phonetic);
            }
            phoneticText.setTextColor(context.getResources().getColor(com.lanvifen.wisdomclassstu.R.color.text_gray_3));
        } else {
            phoneticText.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onRecordError(String error) {
        // The speech progress is hidden and the recording state reset. A recoverable error falls
        // back to the cached result; any other error sets hasRecordError and is passed to
        // EngineErrorUtils with the error handler. Exceptions here are swallowed.
        super.onRecordError(error);
        AppLog.d(logTag, "onRecordError: err------------------->" + error);
        hideSpeechPro(titleText, com.lanvifen.wisdomclassstu.R.string.read_remember_words_str);
        try {
            resetRecordState();
            if (EngineErrorUtils.isRecoverable(error)) {
                useCachedResult();
            } else {
                hasRecordError = true;
                EngineErrorUtils.handleError(getApplicationContext(), error, currentIndex, recordErrorHandler);
            }
        } catch (Exception e) {}
    }
    
    @Override
    protected void onRecordFinished(RecordResult result, String recordPath, String reason, String extra) {
        super.onRecordFinished(result, recordPath, reason, extra);
        DebugLog.log(result.audioUrl + " /// onRecordFinished", "qwert");
        hideSpeechPro(titleText, com.lanvifen.wisdomclassstu.R.string.read_remember_words_str);
        try {
            // isAgainClick is set before the guard, so the student can act again even when the
            // result is not stored.
            isAgainClick = true;
            if (hwActive && playbackController.isAvailable() && currentIndex < totalNum) {
                CommonHwEntity entity = entities.get(currentIndex);
                int score = result.getScore();
                // The score counts as a first score only when the entry had none; restartWork
                // clears scores, so each new round scores fresh.
                if (entity.getScore() == null) {
                    isFirstScore = true;
                } else {
                    isFirstScore = false;
                }
                entity.setScore("" + score);
                entity.setRecordResult(result);
                entity.setErrChars(result.getErrChars());
                entity.setSymbols(result.getSymbols());
                entity.setRecordPath(recordPath);
                entity.setSpeechEntity(RecordResultUtils.toSpeechEntity(result, entity.getId(), entity.getSpeechEntity()));
                // showScore false, set when the recording was interrupted, suppresses the display
                // for this one result, and the flag is then restored.
                if (showScore) {
                    showScoreResult(score, result);
                }
                showScore = true;
            }
        } catch (Exception e) {}
    }
    
    @Override
    protected void onRecordStart() {
        super.onRecordStart();
    }
    
    @Override
    protected void onSkegnUploadFinished(RecordResult result, String error) {
        super.onSkegnUploadFinished(result, error);
        DebugLog.log(result.audioUrl + " /// onSkegnUploadFinished", "qwert");
        // Matches entries by record result id and replaces their result and speech entity, so
        // upload data reaches the next submission. Entries without a result are skipped.
        for (CommonHwEntity entity : entities) {
            if (entity.getRecordResult() != null && entity.getRecordResult().id.equals(result.id)) {
                entity.setRecordResult(result);
                entity.setSpeechEntity(RecordResultUtils.toSpeechEntity(result, entity.getId(), entity.getSpeechEntity()));
            }
        }
    }
    
    @Override
    protected void onStopWork() {
        super.onStopWork();
        // The controller may not exist yet if the work stops before a mode is chosen.
        PlaybackController playbackController = this.playbackController;
        if (playbackController != null) {
            playbackController.stop();
        }
    }
    
    protected void restartWork() {
        // Clears the read flag, score and record result of every entry, shows the bottom controls
        // again, returns to index 0, redraws the page and starts the first original.
        ArrayList<CommonHwEntity> entities = this.entities;
        if (entities != null && !entities.isEmpty()) {
            for (CommonHwEntity entity : this.entities) {
                entity.setHasRead(false);
                entity.setScore(null);
                entity.setRecordResult(null);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            changeInLayout.setVisibility(View.GONE);
            finishText.setText(com.lanvifen.wisdomclassstu.R.string.down_str);
            currentIndex = 0;
            initWordView();
            beforeRecord(false);
        }
    }
    
    protected void resetRecordState() {
        // Resets the record bar and flags after an engine error so that taps on play, record and
        // finish work again.
        PlayerProgressBar recordBar = this.recordBar;
        if (recordBar != null) {
            recordBar.reset();
        }
        showScore = true;
        workPosition = 0;
        isRecording = 0;
        isAgainClick = true;
    }
    
    @Override
    protected void setupViews() {
        // The type extra defaults to 0. The handler built here is the one shared with
        // MediaPlayUtils, the record bar, the countdown and the speech engine.
        setWorkType(getIntent().getIntExtra("type", 0));
        setWorkEntity(JsonParser.fromJson(workJson = getIntent().getStringExtra("json"), WisdomWorkEntity.class));
        entities = HwJsonParser.parseEntities(workJson, getWorkType());
        initHandler();
    }
    
    @Override
    public void onClick(View v) {
        // A tap on the original is ignored while recording. The finish button advances through
        // nextWord, while the right title finishes at once through finishHw with its first
        // argument false.
        switch (v.getId()) {
            case com.lanvifen.wisdomclassstu.R.id.hw_finish_tv:
                nextWord(v);
                break;
            case com.lanvifen.wisdomclassstu.R.id.hw_interrupt_iv:
                pauseHw();
                break;
            case com.lanvifen.wisdomclassstu.R.id.hw_play_o:
                if (isRecording == 0) {
                    onPlayOriginal();
                }
                break;
            case com.lanvifen.wisdomclassstu.R.id.hw_play_r:
                onPlayR();
                break;
            case com.lanvifen.wisdomclassstu.R.id.hw_record:
                onRecord();
                break;
            case com.lanvifen.wisdomclassstu.R.id.title_tv_rigth:
                playbackController.finishHw(false, KeyEvent.KEYCODE_BACK, true, playbackCallback);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initViews must precede setupData because the dialog callback fills those views.
        setContentView(com.lanvifen.wisdomclassstu.R.layout.act_wisdom_read_remember_word);
        initViews();
        initImmersionBar();
        setupData();
    }
    
    public void onPlayR() {
        // Acts as a toggle: tapping during own playback stops it. Otherwise the original is
        // paused, any recording is stopped with its score hidden, and playback of the student's
        // recording starts.
        if (workPosition == 1) {
            AppLog.d("onPlayO", "isPlayRecording==1===============>" + workPosition);
            playRecordBar.stop();
            player.stop();
            mediaPlayUtils.stop();
            workPosition = 0;
        } else {
            AppLog.d("onPlayO", "isPlaying================>" + playState);
            if (playState == 1) {
                AppLog.d("onPlayO", "isPlaying====2============>" + playState);
                playCircleBar.stop();
                player.pause();
                mediaPlayUtils.stop();
                playState = 0;
            }
            AppLog.d("onPlayO", "isRecording===2============>" + isRecording);
            if (isRecording == 1) {
                isAgainClick = false;
                speechEngine.stop(handler);
                recordBar.stop();
                showScore = false;
            }
            playRecord();
        }
    }
    
    @Override
    public void pauseHw() {
        PlaybackController playbackController = this.playbackController;
        if (playbackController != null) {
            playbackController.pauseHw(playbackCallback);
        }
    }
    
    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        // If the work is picked up before a mode was chosen, a silent controller is created so
        // that finishHw has something to run on.
        if (playbackController == null) {
            playbackController = new SilentPlaybackController(context, getWorkType(), player);
        }
        playbackController.finishHw(true, KeyEvent.KEYCODE_BACK, true, playbackCallback);
    }
    
    @Override
    protected void onResumeWork() {
        super.onResumeWork();
        PlaybackController playbackController = this.playbackController;
        // On resume the controller restarts the countdown, whose end arrives as handler message
        // 20018.
        if (playbackController != null) {
            playbackController.startCountDown(handler);
        }
    }
}
