/*
 * Runs a sentence-by-sentence paragraph read-aloud exercise. setupViews parses the sentences from
 * the intent's JSON, and SentenceAdapter shows them in a ListView. For the current sentence, the
 * original audio segment plays, a recording starts and is scored, and the flow then moves to the
 * next sentence. The PlaybackController reports back through playbackCallback, while uiHandler
 * messages and the delayed recordRunnable trigger the timed steps. Shared flags decide which
 * branch each callback takes: playState, recordState and playRecordState hold 1 while active, and
 * currentStatus is 1 in the automatic pass, 2 after a failed recording and 3 after a tap once the
 * last sentence is done. After the last sentence, every sentence is packed into submit beans,
 * posted to the server, and the result or report screen opens.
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
import android.widget.LinearLayout;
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
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.homework.parse.StringUtils;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.HwParegraphAnswerBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwParegraphSbcDetailsBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwParegraphSubmitBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ParagraphSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.SpeechTempEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

import common.utils.json.parser.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * 普通文章朗读
 */
public class WiseReadParagraphActivity extends WisdomBaseActivity implements View.OnClickListener {

    /**
     * Views found in initViews; finishTv and rightTitleTv are made unclickable while a submit is
     * in flight and made clickable again on every failure path.
     */
    private TextView titleTv;
    private HwProgressView progressView;
    private ImageView interruptIv;
    private ListView passageList;
    private View pauseView;
    private TextView finishTv;
    private View finishView;
    private LinearLayout modeLayout;
    private TextView rightTitleTv;

    /**
     * Taken from the current sentence's p_record_duration just before the recorder starts, and
     * passed to recordBar as its countdown length.
     */
    private int recordDuration;
    /**
     * The current sentence's p_duration, used as the length of the original audio segment that
     * plays from p_start.
     */
    private int sentenceDuration;

    private SentenceAdapter adapter;
    /**
     * Raw "json" intent extra, parsed both into the work entity and into the sentence list.
     */
    private String json;
    /**
     * List order is reading order and currentIndex indexes into it; a null score means the
     * sentence has not been recorded in this attempt.
     */
    private ArrayList<ParagraphSentenceBean> sentences;
    //当前句子的播放原音、录音、播放录音进度条
    private PlayerProgressBar playOBar, recordBar, playRecordBar;
    /**
     * Created in initPlayback; nearly every automatic step first checks its isAvailable() and
     * stops when it returns false.
     */
    private PlaybackController playbackController;
    /**
     * Starts at 1 and is raised by one each time resetProgress rewinds the passage.
     */
    private int attemptCount = 1;
    /**
     * Set only when the final sentence finishes with submitRank at 0; the record click then moves
     * status 2 to 3 instead of back to 1.
     */
    private boolean isLastDone;
    /**
     * True during the 600 ms between the ding and the recorder start; adapter clicks are ignored
     * meanwhile so no second action starts during that gap.
     */
    private boolean isRecordStarting = false;
    /**
     * Fixed to fast-read in initPlayback; in that mode startPlayRecord leaves playState at 0 and
     * getView hides the original-audio bar while status is 1.
     */
    protected String currentMode;
    private String TAG = WiseReadParagraphActivity.class.getSimpleName();
    /**
     * 1 is the automatic pass; stopRecordingState(false) sets 2, and the record click turns 2 into
     * 1 or 3, so callbacks only advance sentences in status 1.
     */
    private int currentStatus = 1;
    /**
     * Cleared when a recording is stopped by tapping a play bar, so onRecordSuccess stores the
     * result but skips updateScore and the automatic advance; it is set back to true afterwards.
     */
    private boolean needRefresh = true;
    /**
     * Set by stopRecordingState and cleared by startRecording; message 124 is ignored while it is
     * set, so a countdown that ends after an engine error does not stop the recorder again.
     */
    private boolean recordStopped = false;

    /**
     * Callbacks from PlaybackController that drive the automatic pass from original playback to
     * recording, scoring and the next sentence.
     */
    private PlaybackCallback playbackCallback = new PlaybackCallback() {
        @Override
        public void onCancelled() {
            // Advances only while the controller is available, the page is active and the flow is
            // in neither manual status 2 nor 3.
            if (playbackController.isAvailable() && pageActive
                    && (currentStatus != 2 && currentStatus != 3)) {
                nextSentence();
            }
        }

        @Override
        public void onResult(boolean toCollection) {
            // A true toCollection replays the original audio of the same sentence; otherwise only
            // the automatic pass moves on.
            playRecordState = 0;
            if (toCollection) {
                playOriginal(true);
            } else if (currentStatus == 1) {
                nextSentence();
            }
        }

        @Override
        public void onPause() {
            // Stops recording and both players and drops any pending recordRunnable, so no
            // automatic step fires while paused.
            resetPlaybackState();
        }

        @Override
        public void onTimeout() {
            AppLog.logError(TAG, "HW_CONTINUE_START-----isAgainClick------>" + isAgainClick);
            if (isAgainClick && pageActive) {
                AppLog.logError(TAG, "HW_CONTINUE_START-----hwControlMode.continueHw()------>" + playbackController.tryResume());
                // Continues only when the controller can resume; otherwise nothing else happens
                // here.
                if (playbackController.tryResume()) {
                    isAgainClick = true;
                } else {
                    return;
                }
                AppLog.logError(TAG, "HW_CONTINUE_START-----current_satus----->" + currentStatus);

                // In the automatic pass, a sentence with no score yet starts again from its
                // original audio, and a sentence that already has a score skips ahead.
                if (currentStatus == 1) {
                    String score = sentences.get(currentIndex).getScore();
                    AppLog.logError(TAG, "HW_CONTINUE_START---score----->" + score);

                    if (score == null || "".equals(score)) {
                        startPlayRecord(false);
                    } else {
                        nextSentence();
                    }
                }
            }
        }

        @Override
        public void onComplete() {
            // The original segment has finished playing; in status 1 recording starts at once,
            // with the auto-countdown flag false.
            playState = 0;
            if (currentStatus == 1) {
                startRecording(false);
            }
        }

        @Override
        public void setEnabledState(boolean state) {
            // The state argument is not read; this always tries to start a recording for the
            // current sentence.
            startRecording(false);
        }

        @Override
        public void setCountText(@NotNull String countText) {
            // The count text becomes durationInfo, which submitAnswers sends as the "duration"
            // parameter, and submitting starts right away.
            durationInfo = countText;
            clickSubmit();
        }
    };

    /**
     * Puts every activity back to idle: it ends the record countdown, cancels the recorder, stops
     * original and recording playback, clears the three flags and removes the queued
     * recordRunnable.
     */
    private void resetPlaybackState() {
        if (recordBar != null) {
            recordBar.finishCountdown();
        }
        recorder.cancel();
        playState = 0;
        playRecordState = 0;
        recordState = 0;
        needRefresh = true;
        audioPlayer.stopRecordPlay();
        audioPlayer.stopPlay();
        uiHandler.removeCallbacks(recordRunnable);
    }

    /**
     * With success false the flow drops into status 2, so later callbacks stop advancing until the
     * user taps record; both branches leave recordState at 0 and allow further attempts.
     */
    private void stopRecordingState(boolean success) {
        if (recordBar != null) {
            recordBar.reset();
        }
        recordStopped = true;
        if (!success) {
            currentStatus = 2;
        }

        needRefresh = true;
        recordState = 0;
        isAgainClick = true;
    }

    /**
     * Example with 5 sentences: at index 3 the index becomes 4, the list scrolls and redraws, and
     * recordRunnable runs 100 ms later. At index 4 the submit countdown below applies instead.
     */
    private void nextSentence() {
        if (pageActive && playbackController.isAvailable()) {
            if (currentIndex < sentences.size() - 1) {
                currentIndex = currentIndex + 1;
                isAgainClick = true;

                progressView.setProgress(currentIndex);
                passageList.smoothScrollToPosition(currentIndex);
                adapter.notifyDataSetChanged();
                // The short delay lets the redraw run first, so getView has bound the new current
                // row's bars to playOBar and recordBar before playback uses them.
                uiHandler.postDelayed(recordRunnable, 100);
            } else if (currentIndex == sentences.size() - 1) {
                if (pageActive && playbackController.isAvailable()) {
                    // Example: submitRank 2 becomes 1, a toast shows 1 and the passage restarts
                    // 2000 ms later; on the next pass it reaches 0 and the final back-key path
                    // runs. The clamp keeps it from going below 0.
                    submitRank--;
                    if (submitRank <= 0)
                        submitRank = 0;

                    if (submitRank == 0) {
                        isLastDone = true;
                        playbackController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, playbackCallback);
                    } else {
                        ContextUtilsKt.showToast(context, "你是第" + submitRank + "个提交的");

                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAgainClick = true;
                                restartReading();
                            }
                        }, 2000);

                    }
                }
            }
        }
    }

    /**
     * Starts the original segment of the current sentence through onBarPlay, which reports back
     * through playbackCallback; needStartRecord is passed straight to the controller.
     */
    private void startPlayRecord(boolean needStartRecord) {
        AppLog.logError(TAG, "beforeRecord: currentMode=-------------->" + currentMode);

        passageList.smoothScrollToPosition(currentIndex);

        if ("HW_MODE_FAST_READ".equals(currentMode)) {
            playState = 0;
        } else {
            playState = 1;
        }

        sentenceDuration = sentences.get(currentIndex).getP_duration();
        int p_start = sentences.get(currentIndex).getP_start();

        // The segment is the audio starting at p_start and lasting p_duration, played on the
        // current row's original-audio bar.
        playbackController.onBarPlay(playOBar, sentences.get(currentIndex).getAudio(), p_start, sentenceDuration, needStartRecord, playbackCallback);
    }

    /**
     * Posted with a delay by nextSentence; availability is checked again because the page can be
     * paused during the delay, and resetPlaybackState removes it.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            if (!playbackController.isAvailable()) {
                return;
            }
            startPlayRecord(false);
        }
    };

    /**
     * Rewinds to sentence 0 in status 1 and clears every score and errChars, so getView hides the
     * old scores and onTimeout treats each sentence as not yet recorded.
     */
    private void resetProgress() {
        currentIndex = 0;
        currentStatus = 1;
        playState = 0;
        recordState = 0;
        isFirstRecord = true;
        attemptCount++;
        progressView.setProgress(0);

        pauseView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.GONE);
        for (ParagraphSentenceBean paragraphSentenceBean : sentences) {
            paragraphSentenceBean.setScore(null);
            paragraphSentenceBean.setErrChars(null);
        }
    }

    /**
     * Does nothing for a null or empty list; otherwise it sets the progress total to the sentence
     * count and attaches the adapter, which setupViews must already have created.
     */
    private void setupList() {
        if (sentences != null && sentences.size() > 0) {
            totalCount = sentences.size();

            progressView.setProgress(currentIndex);
            progressView.setTotalNum(totalCount);

            adapter.setItems(sentences);
            passageList.setAdapter(adapter);
        }
    }

    /**
     * Used when the engine reports a known error: it fills the current sentence with a default
     * result as if it had been recorded. lastPath is built as audioDir plus id plus ".mp3", and
     * updateScore then continues the automatic flow.
     */
    private void applyDefaultResult() {
        if (currentIndex < sentences.size()) {
            ParagraphSentenceBean bean = sentences.get(currentIndex);
            RecordResult rs = RecordResultUtils.createDefaultResult(bean.getId());
            bean.setLastPath(audioDir + bean.getId() + ".mp3");
            bean.setSpeechEntity(RecordResultUtils.toTempEntity(rs, bean.getId(), bean.getSpeechEntity()));
            bean.setRecordResult(rs);
            bean.setScore(rs.getScore() + "");
            bean.setErrChars(rs.getErrChars());
            updateScore(rs.getScore());
        }
    }

    /**
     * Posts rid, method, pauseInfo, durationInfo and the answers as JSON. The response counts as
     * success when its "status" is "true" or "1"; on success the sentences are saved and the
     * practice result or the report opens. Every failure makes the submit buttons clickable again.
     */
    private void submitAnswers() {
        try {
            String ans = JsonParser.toJson(buildSubmitList());

            HashMap<String, String> params = new HashMap<>();
            params.put("rid", rid);
            params.put("method", method);
            params.put("pause", pauseInfo);
            params.put("duration", durationInfo);
            params.put("ans", ans);

            HttpRequestApi.Companion.create(this).post(ApiUrls.Companion.getSubmitUrl(), params,
                    new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String response) {
                            try {
                                String success = HwJsonParser.getJsonString(response, "status");
                                // If "status" comes back null, equals throws, and the catch below
                                // treats it like a failed submit.
                                if (success.equals("true") || success.equals("1")) {
                                    hideLoading();

                                    if (!isPractice()) {
                                        String data = HwJsonParser.getJsonString(response, "result");
                                        if (data != null && !data.equals("")) {
                                            // A rank of 10 or less is shown as a number, a larger
                                            // one as the generic hint; a non-numeric result throws
                                            // and ends in the catch below.
                                            int rank = Integer.parseInt(data);
                                            if (rank <= 10)
                                                ContextUtilsKt.showToast(context, "你是第" + rank + "个提交的");
                                            else
                                                ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_hint);

                                        }
                                    }
                                    // Saves the sentence list under a key such as "h1_0_r9" for
                                    // hwId "h1", workIndex 0 and rid "r9".
                                    SpUtils.putString2(context, getHwId() + "_" + workIndex + "_" + rid, JsonParser.toJson(sentences));

                                    if (isPractice()) {
                                        openResult(rid, getHwId(), false);
                                    } else {
                                        openReport(rid, getHwId(), finished, true);
                                    }
                                } else {
                                    finishTv.setClickable(true);
                                    rightTitleTv.setClickable(true);
                                    ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_error_hint);
                                }
                            } catch (Exception e) {
                                finishTv.setClickable(true);
                                rightTitleTv.setClickable(true);
                                ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_error_hint);
                            }
                            return Unit.INSTANCE;
                        }
                    }, new Function2<Integer, String, Unit>() {
                        @Override
                        public Unit invoke(Integer code, String msg) {
                            finishTv.setClickable(true);
                            rightTitleTv.setClickable(true);
                            NetworkUtils.showError(code, getApplicationContext(), msg);
                            return Unit.INSTANCE;
                        }
                    });
        } catch (Exception e) {
            // A failure while building or sending the request is only printed, and the submit
            // buttons stay unclickable.
            e.printStackTrace();
        }
    }

    /**
     * Builds one submit bean per sentence, each holding a single answer with a single detail.
     * Score fields are parsed with 0 as the default, and rank is always 100. Sentences without a
     * speech entity carry only timing, id and text. A null or empty list gives an empty result,
     * and an exception returns only the beans added so far.
     */
    private ArrayList<HwParegraphSubmitBean> buildSubmitList() {
        ArrayList<HwParegraphSubmitBean> submitList = new ArrayList<>();
        try {
            if (sentences == null || sentences.isEmpty()) {
                return submitList;
            }
            for (ParagraphSentenceBean bean : sentences) {
                HwParegraphSubmitBean submitBean = new HwParegraphSubmitBean();
                List<HwParegraphAnswerBean> answers = new ArrayList<>();
                HwParegraphAnswerBean ab = new HwParegraphAnswerBean();

                List<HwParegraphSbcDetailsBean> details = new ArrayList<>();
                HwParegraphSbcDetailsBean sdb = new HwParegraphSbcDetailsBean();

                ab.setStart(bean.getP_start());
                ab.setDuration(bean.getDuration());
                ab.setId(bean.getId());
                ab.setRecord_duration(bean.getP_record_duration());

                sdb.setText(bean.getText());
                sdb.setRealText(bean.getReal_txt());
                SpeechTempEntity result = bean.getSpeechEntity();
                if (result != null) {
                    ab.setRecordId(result.record_id);
                    ab.setAudio(result.audioUrl);
                    ab.setScore(HwTextUtils.parseIntOrDefault(result.score, 0));
                    ab.setAccuracy(HwTextUtils.parseIntOrDefault(result.accuracy, 0));
                    ab.setIntegrity(HwTextUtils.parseIntOrDefault(result.integrity, 0));
                    ab.setFluency(HwTextUtils.parseIntOrDefault(result.fluency, 0));
                    ab.setOverall(HwTextUtils.parseIntOrDefault(result.accuracy, 0));
                    sdb.setScore(HwTextUtils.parseIntOrDefault(result.score, 0));
                    ab.setRank(100);
                }

                details.add(sdb);
                ab.setDetails(details);
                answers.add(ab);
                submitBean.setAns(answers);
                submitList.add(submitBean);
            }
            return submitList;
        } catch (Exception e) {
        }
        return submitList;
    }

    private void initHandler() {
        // Handles timed messages posted by the progress bars and the recorder countdown; 118, 124
        // and 20018 are the only message codes acted on.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 118:
                        //录音播放时长刷新
                        AppLog.logError(TAG, "handler===========PLAY_RECORD_DURATION=====>");

                        // arg1 carries the new duration for the recording-playback bar.
                        int duration = msg.arg1;
                        playRecordBar.setPlayRecordDuration(duration);
                        break;

                    case 124:
                        //录音进度条倒计时用完
                        if (recordStopped || isInterrupted) {
                            return;
                        }

                        recordState = 0;
                        AppLog.logError(TAG, "HW_PROGRESS_R_FINISH: ---------------------pause------>" + playbackController.isAvailable());
                        // When the controller is unavailable, only the prompt is hidden; the
                        // recorder is not stopped from here.
                        if (!playbackController.isAvailable()) {
                            hideSpeechPro(titleTv, R.string.paragraph_aloud_read_str);
                            return;
                        } else {
                            if (playbackController.isAvailable()) {
                                isAgainClick = false;
                            }
                        }

                        AppLog.logError(TAG, "HW_PROGRESS_R_FINISH: ---------------------stop------>");

                        // The speech progress prompt appears only when neither original nor
                        // recording playback is running.
                        if (playState == 0 && playRecordState == 0)
                            showSpeechPro(titleTv, true);

                        recorder.stop(uiHandler);
                        break;
                    case 20018:
                        AppLog.logError(TAG, "handler===========COUNTDOWNTIME=====0>");
                        // Restarts the current sentence's original audio after its countdown ends,
                        // but only while the page is active and the controller is available.
                        if (!pageActive || !playbackController.isAvailable()) {
                            return;
                        }
                        AppLog.logError(TAG, "handler===========COUNTDOWNTIME=====1>");
                        isFinished = false;
                        stopCountdown();
                        startPlayRecord(false);
                        break;
                }
            }
        };
    }

    @Override
    protected void onHwResume() {
        super.onHwResume();
        playbackController.showLoadingDialog(uiHandler);
    }

    /**
     * Row views cached through the row's tag, so a recycled row skips the findViewById lookups.
     */
    class ItemViewHolder {
        private PlayerProgressBar playOBar, recordBar, playRBar;
        private CustomTextView contentTv;
        private TextView scoreTv;
        private View bgLayout;
        private ImageView vipIv;
        private View pprView;
    }

    private void bindViewHolder(ItemViewHolder holder, View convertView) {
        holder.bgLayout = convertView.findViewById(R.id.item_bg_ll);
        holder.contentTv = convertView.findViewById(R.id.hw_text_content_tv);
        holder.scoreTv = convertView.findViewById(R.id.hw_text_score_tv);
        holder.pprView = convertView.findViewById(R.id.view_hw_text_ppr);
        holder.playOBar = convertView.findViewById(R.id.hw_play_o);
        holder.recordBar = convertView.findViewById(R.id.hw_record);
        holder.playRBar = convertView.findViewById(R.id.hw_play_r);
        holder.vipIv = convertView.findViewById(R.id.hw_vip_hint_iv);
    }

    /**
     * The adapter keeps a single holder field for the row being bound. The activity's bar fields
     * end up pointing at whichever row was last bound as the current one.
     */
    private class SentenceAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<ParagraphSentenceBean> items = null;

        /**
         * Stores the activity's own list, so score changes made to the beans show after
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<ParagraphSentenceBean> items) {
            this.items
                    = items;
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ItemViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row may still show the previous sentence's hint, marker, score and
            // progress, so these are reset before binding.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(context, R.layout.item_hw_read_common_layout, null);
                bindViewHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();

                holder.vipIv.setVisibility(View.GONE);
                holder.pprView.setVisibility(View.GONE);
                holder.scoreTv.setVisibility(View.INVISIBLE);
                holder.recordBar.setProgress(0);
                holder.playOBar.setProgress(0);
                holder.playRBar.setProgress(0);
            }
            final ParagraphSentenceBean bean = items.get(position);

            String text = StringUtils.formatText(bean.getText());
            holder.contentTv.setText(text);
            holder.contentTv.setTextColor(context.getResources().getColor(R.color.text_gray_3));

            // Scored sentences show their score with the real text and record result; unscored
            // ones keep the score slot invisible.
            if (bean.getScore() != null) {
                showScore(holder.scoreTv, holder.contentTv, bean.getScore(), bean.getReal_txt(), bean.getRecordResult());
            } else {
                holder.scoreTv.setVisibility(View.INVISIBLE);
            }

            // The current row is highlighted and its three bars become the ones the activity
            // controls, so each redraw rebinds playOBar, recordBar and playRecordBar.
            if (position == currentIndex) {
                holder.bgLayout.setBackgroundColor(getResources().getColor(R.color.item_hw_color_bg));
                holder.pprView.setVisibility(View.VISIBLE);

                playOBar = holder.playOBar;
                recordBar = holder.recordBar;
                playRecordBar = holder.playRBar;

                // In the automatic pass the recording-playback bar is hidden, and the original bar
                // is hidden too in fast-read mode; in manual statuses both are shown.
                if (currentStatus == 1) {
                    holder.vipIv.setVisibility(View.GONE);
                    holder.playRBar.setVisibility(View.INVISIBLE);

                    if ("HW_MODE_FAST_READ".equals(currentMode)) {
                        holder.playOBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.playOBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.playRBar.setVisibility(View.VISIBLE);
                    holder.playOBar.setVisibility(View.VISIBLE);
                    holder.vipIv.setVisibility(View.GONE);
                }
            } else {
                holder.pprView.setVisibility(View.GONE);
                holder.bgLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Every row's bars share one listener that acts only on the view id, so a tap on any
            // row's bar acts on the current sentence.
            holder.playOBar.setOnClickListener(this);
            holder.playRBar.setOnClickListener(this);
            holder.recordBar.setOnClickListener(this);
            return convertView;
        }

        /**
         * Example: after a failed recording (status 2), tapping record runs commonRecord and then
         * switches status to 1, so the automatic pass resumes; if the last sentence was already
         * done, status becomes 3 instead.
         */
        @Override
        public void onClick(final View v) {
            if (isRecordStarting) {
                return;
            }

            switch (v.getId()) {
                case R.id.hw_play_o:
                    // The play bars respond only outside the automatic pass.
                    if (currentStatus != 1) {
                        onItemPlayO();
                    }
                    break;
                case R.id.hw_play_r:
                    if (currentStatus != 1) {
                        onItemPlayR();
                    }
                    break;
                case R.id.hw_record:
                    // A tap refused by isRecordLimited changes no state.
                    if(isRecordLimited()){
                        AppLog.logError(TAG, "onClick: hw_record-----limitClick--return-----@@@@@---->");
                        return ;
                    }
                    AppLog.logError(TAG, "onClick: hw_record-----current_satus----------->" + currentStatus);
                    onItemRecord();

                    if (currentStatus == 2) {
                        AppLog.logDebug("error", "onclick-------iscollec---2----->" + currentStatus);
                        if (isLastDone) {
                            AppLog.logDebug("error", "onclick-------iscollec---2----->" + currentStatus);
                            currentStatus = 3;
                        } else {
                            AppLog.logDebug("error", "onclick-------iscollec---2----->" + currentStatus);
                            currentStatus = 1;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Redraws the list, then in the automatic pass hands the score, isFirstRecord, the recording
     * bar, the saved path and p_duration to onBarEvent. onBarEvent answers through
     * playbackCallback, for example onResult, to replay or move on.
     */
    private void updateScore(int score) {
        adapter.notifyDataSetChanged();
        AppLog.logError(TAG, "updateData: current_satus------->" + currentStatus + " \n--- currentMode------->" + currentMode);

        if (currentStatus == 1) {
            ParagraphSentenceBean bean = sentences.get(currentIndex);
            playbackController.onBarEvent(score, isFirstRecord, playRecordBar, bean.getLastPath(), bean.getP_duration(), playbackCallback);
        }
    }

    @Override
    protected void onRecordSuccess(RecordResult rs, String path, String reason, String extra) {
        // Stores the score, result, path and error characters on the current sentence.
        // isFirstRecord is true only when the sentence had no score before this recording.
        super.onRecordSuccess(rs, path, reason, extra);
        hideSpeechPro(titleTv, R.string.paragraph_aloud_read_str);
        isAgainClick = true;
        try {
            // Results that arrive after the page is inactive, paused or has no sentences are
            // dropped.
            if (!pageActive || !playbackController.isAvailable() || sentences == null) {
                return;
            }
            if (currentIndex < sentences.size()) {
                ParagraphSentenceBean bean = sentences.get(currentIndex);
                int rank = rs.getScore();
                if (bean.getScore() != null && !"".equals(bean.getScore())) {
                    isFirstRecord = false;
                } else {
                    isFirstRecord = true;
                }
                bean.setSpeechEntity(RecordResultUtils.toTempEntity(rs, bean.getId(), bean.getSpeechEntity()));
                bean.setScore(rank + "");
                bean.setRecordResult(rs);
                bean.setLastPath(path);
                bean.setErrChars(rs.getErrChars());
                // When needRefresh was cleared by a manual stop, the result is kept but the flow
                // does not advance; the flag is set back to true for the next recording.
                if (needRefresh) {
                    updateScore(rank);
                }
                needRefresh = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRecordError(String err) {
        super.onRecordError(err);
        hideSpeechPro(titleTv, R.string.paragraph_aloud_read_str);
        AppLog.logError(TAG, "onRecordError: err------------------->" + err);

        if (EngineErrorUtils.hasKnownError(err)) {
            stopRecordingState(true);
            applyDefaultResult();
        } else {
            stopRecordingState(false);
            EngineErrorUtils.showEngineError(getApplicationContext(), err, currentIndex, engineCallback);
        }
    }

    @Override
    protected void onRecordUpdate(RecordResult rs, String error) {
        // Looks through every sentence for one whose stored result has the same id as the update
        // and replaces its result and speech entity; sentences with no result are skipped.
        super.onRecordUpdate(rs, error);
        for (ParagraphSentenceBean sentence : sentences) {
            if (sentence.getRecordResult() != null && sentence.getRecordResult().id.equals(rs.id)) {
                sentence.setRecordResult(rs);
                sentence.setSpeechEntity(RecordResultUtils.toTempEntity(rs, sentence.getId(), sentence.getSpeechEntity()));
            }
        }
    }

    @Override
    protected void onRecordStart() {
        super.onRecordStart();
    }

    @Override
    protected void onRecordEnd() {
        super.onRecordEnd();
        playbackController.release();
    }

    /**
     * Disables both submit triggers first so a second tap cannot send twice; with no network they
     * are enabled again and a hint is shown.
     */
    private void clickSubmit() {
        finishTv.setClickable(false);
        rightTitleTv.setClickable(false);


        if (NetworkUtils.isNetworkAvailable(this)) {
            submitAnswers();
        } else {
            finishTv.setClickable(true);
            rightTitleTv.setClickable(true);
            ContextUtilsKt.showToastRes(getApplicationContext(), R.string.no_net_hint);
        }
    }

    @Override
    protected void setupViews() {
        setWorkType(getIntent().getIntExtra("type", 0));
        json = getIntent().getStringExtra("json");
        setWorkEntity(JsonParser.fromJson(json, WisdomWorkEntity.class));

        sentences = HwJsonParser.parseParagraphSentences(json);

        if (sentences == null || sentences.size() == 0) {
            ContextUtilsKt.showToast(this, "数据错误，请重新获取数据~");
        }

        adapter = new SentenceAdapter();
        initHandler();
    }

    /**
     * Toggles original playback. Before starting, it stops recording playback and any active
     * recording; needRefresh is cleared so that recording's score is stored without advancing.
     */
    private void onItemPlayO() {
        if (playState == 1) {
            playOBar.finishCountdown();
            audioPlayer.stopPlay();
            playState = 0;
        } else {
            if (playRecordState == 1) {
                playRecordState = 0;
                playRecordBar.finishCountdown();
                audioPlayer.stopRecordPlay();
            }
            if (recordState == 1) {
                isAgainClick = false;
                recorder.stop(uiHandler);
                recordBar.finishCountdown();
                needRefresh = false;
            }
            playOriginal(false);
        }
    }

    /**
     * Mirror of onItemPlayO for the user's recording: it toggles that playback off, or stops the
     * original and any active recording before playing the recording.
     */
    public void onItemPlayR() {
        if (playRecordState == 1) {
            AppLog.logError("onPlayO", "isPlayRecording==1===============>" + playRecordState);
            playRecordBar.finishCountdown();
            audioPlayer.stopRecordPlay();
            playRecordState = 0;
        } else {
            AppLog.logError("onPlayO", "isPlaying================>" + playState);
            if (playState == 1) {
                AppLog.logError("onPlayO", "isPlaying====2============>" + playState);
                playOBar.finishCountdown();
                audioPlayer.stopPlay();
                playState = 0;
            }
            AppLog.logError("onPlayO", "isRecording===2============>" + recordState);
            if (recordState == 1) {
                isAgainClick = false;
                recorder.stop(uiHandler);
                recordBar.finishCountdown();
                needRefresh = false;
            }
            playRecording();
        }
    }


    /**
     * Plays the current sentence's last saved recording for its p_record_duration; exceptions are
     * only logged.
     */
    private void playRecording() {
        try {
            if (!pageActive || !playbackController.isAvailable()) {
                return;
            }

            playRecordBar.setVisibility(View.VISIBLE);

            ParagraphSentenceBean bean = sentences.get(currentIndex);
            playRecordState = 1;
            playbackController.playWithBottomBar(playRecordBar, bean.getLastPath(), bean.getP_record_duration(), false, playbackCallback);
        } catch (Exception e) {
            AppLog.logError("tutor_read_text", "playRecord--------------Exception------------>" + e.toString());
        }
    }

    /**
     * Starts only when the original is not already playing, so repeated calls during playback are
     * ignored; onCollection is passed on to the controller, and exceptions are only logged.
     */
    private void playOriginal(boolean onCollection) {
        try {
            AppLog.logError(TAG, "playO-------iscollection------->" + onCollection);
            AppLog.logError(TAG, "playO-------isPause------->" + playbackController.isAvailable());
            AppLog.logError(TAG, "playO-------isPlaying------->" + playState);
            if (!pageActive || !playbackController.isAvailable()) {
                return;
            }
            if (playState != 1) {
                playOBar.setVisibility(View.VISIBLE);
                playState = 1;
                sentenceDuration = sentences.get(currentIndex).getP_duration();
                int p_start = sentences.get(currentIndex).getP_start();
                AppLog.logError(TAG, "playO-------item_hw_play_o==null ------->" + (playOBar == null));
                playbackController.playWithProgressBar(playOBar, sentences.get(currentIndex).getAudio(), p_start, sentenceDuration, onCollection, playbackCallback);
            }
            return;
        } catch (Exception e) {
            AppLog.logError(TAG, "playO-------Exception------->" + e.toString());
        }
    }

    /**
     * In the automatic pass the record button only stops the running original and the running
     * recording; it never starts a new one. Outside that pass, commonRecord toggles recording.
     */
    private void onItemRecord() {
        AppLog.logError(TAG, "onItemRecord: current_satus--------------->" + currentStatus);
        AppLog.logError(TAG, "onItemRecord: isPlaying--------------->" + playState);
        AppLog.logError(TAG, "onItemRecord: isRecording--------------->" + recordState);
        if (currentStatus == 1) {
            if (playState == 1) {
                playOBar.finishCountdown();
                audioPlayer.stopPlay();
                playState = 0;
            }

            if (recordState == 1) {
                isAgainClick = false;
                // needRefresh is not cleared here, so the stopped recording's score still goes
                // through updateScore and advances the pass.
                recorder.stop(uiHandler);
                recordBar.finishCountdown();
            }
        } else {
            commonRecord();
        }
    }

    /**
     * Toggles recording. It stops an active recording and ends all three bar countdowns; otherwise
     * it stops both playbacks and starts recording with the auto countdown on.
     */
    public void commonRecord() {
        AppLog.logError(TAG, "commonRecord: isRecording--------------->" + recordState);
        AppLog.logError(TAG, "commonRecord: isPlaying--------------->" + playState);
        AppLog.logError(TAG, "commonRecord: isPlayRecording--------------->" + playRecordState);
        if (recordState == 1) {
            isAgainClick = false;
            recorder.stop(uiHandler);
            recordBar.finishCountdown();
            playOBar.finishCountdown();
            playRecordBar.finishCountdown();
        } else {
            if (playState == 1) {
                playOBar.finishCountdown();
                audioPlayer.stopPlay();
                playState = 0;
            }

            if (playRecordState == 1) {
                playRecordBar.finishCountdown();
                audioPlayer.stopRecordPlay();
                playRecordState = 0;
            }
            startRecording(true);
        }
    }

    /**
     * Plays a ding and, 600 ms later, starts the recorder with the current sentence's real text as
     * the reference and audioDir plus id plus uid as the path. The recordState guard stops a
     * second start while one is pending or running.
     */
    private void startRecording(boolean isAutoCountdown) {
        if (pageActive && playbackController.isAvailable()) {
            if (recordState != 1) {
                recordBar.setVisibility(View.VISIBLE);
                recordStopped = false;
                recordState = 1;
                isRecordStarting = true;
                soundPlayer.play(context, R.raw.ding);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!pageActive || !playbackController.isAvailable()) {
                            isRecordStarting = false;
                            return;
                        }
                        // The index is read when the delayed task runs, not when it was posted, so
                        // the recording belongs to whichever sentence is current then.
                        recordDuration = sentences.get(currentIndex).getP_record_duration();
                        String basePath = audioDir + sentences.get(currentIndex).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                        String question = sentences.get(currentIndex).getReal_txt();
                        recorder.start(question, basePath, RecordEngineImp.CHIVOX_PARAGRAPH, 6);
                        recordBar.startRecording(uiHandler, recordDuration, isAutoCountdown);
                        isRecordStarting = false;
                    }
                }, 600);
            }
        }
    }

    /**
     * Used for a repeat pass: it rewinds the state, scrolls to the first sentence, redraws and
     * plays its original audio.
     */
    private void restartReading() {
        resetProgress();
        passageList.smoothScrollToPosition(currentIndex);
        adapter.notifyDataSetChanged();
        startPlayRecord(false);
    }


    private void initViews() {
        titleTv = findViewById(R.id.title_tv_title);
        progressView = findViewById(R.id.hw_all_progress);
        interruptIv = findViewById(R.id.hw_interrupt_iv);

        modeLayout = findViewById(R.id.hw_mode_ll);

        ImageView modeSwitchIv = findViewById(R.id.hw_mode_switch_iv);
        TextView modeSwitchTv = findViewById(R.id.hw_mode_switch_tv);
        finishView = findViewById(R.id.view_hw_change_finish_in);
        finishTv = findViewById(R.id.hw_finish_tv);
        rightTitleTv = findViewById(R.id.title_tv_rigth);

        pauseView = findViewById(R.id.view_hw_change_pause_in);
        ImageView pauseOutIv = findViewById(R.id.hw_dim_iv);
        ImageView pauseInIv = findViewById(R.id.title_iv_left);
        passageList = findViewById(R.id.hw_passage_lv);

        //不显示模式切换
        modeLayout.setVisibility(View.GONE);

        rightTitleTv.setOnClickListener(this);
        interruptIv.setOnClickListener(this);
    }

    private void initTitleBar() {
        // Sets the title, background and both title buttons; the right text is the finish label
        // whose click runs the back-key path.
        setTitleText(R.string.paragraph_aloud_read_str, titleTv);
        setTitleBackground(Color.rgb(245, 245, 245));
        setLeftButton(false, R.drawable.back_selector);
        setRightButton(true, R.string.paragraph_aloud_read_str);
        setRightText(true, R.string.finish);
    }

    /**
     * Builds the silent controller for this homework and fixes the mode to fast-read. It shows the
     * loading dialog when showLoading is set, then fills the list.
     */
    private void initPlayback() {
        initTitleBar();
        playbackController = new SilentPlaybackController(this, getHwId(), audioPlayer);
        currentMode = "HW_MODE_FAST_READ";
        if (showLoading) {
            playbackController.showLoadingDialog(uiHandler);
        }
        setupList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initPlayback because setupList uses progressView and
        // passageList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_hw_read_passage_layout);
        initViews();
        initPlayback();
    }

    @Override
    public void onClick(View v) {
        // The interrupt icon pauses through pauseHw; the finish text calls handleBackKey with
        // false as the first argument, while the end of the passage passes true.
        switch (v.getId()) {
            case R.id.hw_interrupt_iv:
                pauseHw();
                break;
            case R.id.title_tv_rigth:
                playbackController.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, playbackCallback);
                break;
        }
    }

    @Override
    public void pauseHw() {
        playbackController.startPlayback(playbackCallback);
    }

    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        playbackController.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, playbackCallback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        playbackController.release();

        if (playOBar != null)
            playOBar.finishCountdown();
        if (playRecordBar != null)
            playRecordBar.finishCountdown();
        if (recordBar != null)
            recordBar.finishCountdown();
    }
}
