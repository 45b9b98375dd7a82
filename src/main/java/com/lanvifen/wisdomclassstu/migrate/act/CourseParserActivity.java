/*
 * Shows a student's scored read-aloud answers for one homework item, loaded either from JSON saved
 * on the device or from the server. onCreate binds the views and creates the audio player and
 * ResultAdapter. initData then runs loadLocalAnswer or loadHomeWork, and both fill resultBeans and
 * bind the list: AnswerAdapter for type 114, ResultAdapter for every other type. Playing the model
 * audio (toggleRecord) and the student's recording (startPlayR, then playUserRecord) both wait 500
 * ms through handler. The flags playState, playBusy and isRecording keep other playback requests
 * out while a clip is pending or playing, and onPause resets all of them through stopAllPlayback.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.adapter.AnswerAdapter;
import com.lanvifen.wisdomclassstu.config.EngineConstants;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.FileUtils2;
import com.lanvifen.wisdomclassstu.homework.parse.HwTextUtils;
import com.lanvifen.wisdomclassstu.homework.parse.MediaPlayUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomHomeWorkBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomOriginSentenceBean;
import com.lanvifen.wisdomclassstu.migrate.entity.WiseAsResultBean;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.analytics.EventTrackerFactory;
import com.lanvifen.wisdomclassstu.plugins.course.LanManager;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.gyf.barlibrary.ImmersionBar;

import common.utils.json.parser.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the back arrow through onClick and taps on list rows through onItemClick; both
 * listeners are registered in initViews.
 */
public class CourseParserActivity extends WisdomBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "id" extra and sent as the id parameter of the homework request in
     * loadHomeWork.
     */
    private String workId;//听说读工作id

    /**
     * Read from the "isHis" extra. It chooses between a back icon and a fixed title in initViews,
     * and makes onBackClick call onBackPressed instead of the base behaviour.
     */
    private boolean isHistory;

    /**
     * Read from the "localData" extra. It chooses the local loader over the network one, switches
     * the colouring rules in setScoreStyle, and changes where playUserRecord looks for the
     * student's audio.
     */
    private boolean isLocalData;

    /**
     * Starts as the "score" extra. showResult replaces it with the total of the last result bean,
     * and an empty value is shown as "0".
     */
    private String totalScore;

    private RelativeLayout bottomTipsLayout;//底部提示

    private TextView bottomTipsView;//底部提示View

    /**
     * Set to 1 when model audio is requested, 2 when a user recording is requested, and 3 by
     * stopAllPlayback. Here it is only written and logged.
     */
    private int status;

    private String titleName;//标题

    private ListView listView; //中遍内容

    private TextView scoreView; //分数

    private TextView titleView; //标题栏名称

    private RelativeLayout titleLayout;

    private ImageView backImageView;//返回按钮

    /**
     * One bean per list row, shared by both adapters and both playback paths. It stays null until
     * a loader finishes, so list positions index straight into it.
     */
    private List<WiseAsResultBean> resultBeans;

    /**
     * Time of the previous call to isDoubleClick, in milliseconds; 0 until the first call.
     */
    private long lastClickTime = 0;

    /**
     * Read only in onItemClick, where a null value skips the scroll-to-end step.
     */
    List<WisdomOriginSentenceBean> originSentences;

    private WisdomHomeWorkBean homeWorkBean;

    /**
     * Set by loadHomeWork from the response's audio field, then overwritten by toggleRecord with
     * the tapped row's original audio before playRecordedAudio reads it.
     */
    private String audioUrl;//听录的音频地址

    /**
     * Duration string handed to playRecord. It comes from the row bean, or, for local type 106
     * data, from the end value of the row's RecordResult.
     */
    private String recordDuration;

    /**
     * Used only by playAnswerAudio for type 114 rows. stopMediaPlayer stops, releases and nulls
     * it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Created on first use in showAnswerList and reused after that.
     */
    private AnswerAdapter answerAdapter;

    /**
     * Created in onCreate with the shared handler. It plays both the model audio segments and the
     * student recordings.
     */
    private MediaPlayUtils audioPlayer;

    /**
     * Point at the play bars of the selected row and are reassigned each time getView binds that
     * row. Playback callbacks update whichever row these point to at that moment.
     */
    private PlayerCircleProgressBar playOProgressBar;
    private PlayerCircleProgressBar playRProgressBar;

    /**
     * True only while the delayed body in toggleRecord runs. It is also cleared by the stop
     * callback in playRecordedAudio and by stopAllPlayback.
     */
    private boolean isRecording;

    /**
     * Read from the "isPickup" extra. For type 114 it picks the bottom tip text and is passed to
     * AnswerAdapter as its show-result flag.
     */
    private boolean isPickup;

    /**
     * Cached child views of one list row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    class ItemHolder {
        private View itemBgLayout;

        private CustomTextView contentView;

        private TextView scoreView;

        private View pprView;

        private PlayerCircleProgressBar playOBar;

        private PlayerCircleProgressBar playRBar;
    }

    private ResultAdapter adapter;

    /**
     * Row adapter for every type except 114. The list comes from setResults and the selected row
     * from selectedPosition.
     */
    private class ResultAdapter extends BaseAdapter {
        List<WiseAsResultBean> results;
        /**
         * Shared across getView calls, and every call assigns it before use, so it always refers
         * to the row being bound.
         */
        private ItemHolder holder;

        public ResultAdapter(Context context) {
            LayoutInflater.from(context);
        }

        public void setResults(List<WiseAsResultBean> results) {
            this.results = results;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so the adapter is safe to attach before setResults is
            // called.
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated, bound and tagged. A recycled row hides its play controls and
            // score so values from its previous position don't show; setScoreStyle makes the score
            // visible again.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View.inflate(CourseParserActivity.this, R.layout.item_wisdom_hw_read_common_layout, null);
                bindItemHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                holder.pprView.setVisibility(View.GONE);
                holder.scoreView.setVisibility(View.INVISIBLE);
            }

            if (results != null && results.size() > 0) {
                WiseAsResultBean bean = results.get(position);

                holder.contentView.setText(bean.getText());
                setScoreStyle(holder.scoreView, holder.contentView, bean.getScore(), bean.getRealText(), bean.getRecordResult(), isLocalData);
                // The transparent background set here is always replaced just below, by the
                // highlight colour for the selected row or by white for every other row.
                holder.itemBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            // For example, tapping row 3 sets selectedPosition to 3 and notifyDataSetChanged
            // rebinds the rows. Row 3 then gets the highlight colour and visible play buttons, and
            // its bars become the ones the playback callbacks drive.
            if (position == selectedPosition) {
                holder.itemBgLayout.setBackgroundColor(getResources().getColor(R.color.item_hw_color_bg));
                holder.pprView.setVisibility(View.VISIBLE);
                holder.playRBar.setVisibility(View.VISIBLE);
                holder.playOBar.setVisibility(View.VISIBLE);
                // 当前选中项的进度条
                playOProgressBar = holder.playOBar;
                playRProgressBar = holder.playRBar;
            } else {
                holder.pprView.setVisibility(View.GONE);
                holder.itemBgLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Listeners are set again on every bind so that the captured position matches the row
            // a recycled view now shows.
            holder.playOBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleRecord(position);
                }
            });

            holder.playRBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayR( position);
                }
            });

            return convertView;
        }
    }

    private void initStatusBar(){
        // Lets the layout's status_bar_view stand in for the status bar and asks for dark status
        // bar text, passing 0.3 as the library's second argument.
        ImmersionBar.with(this).statusBarView(R.id.status_bar_view).statusBarDarkFont(true,0.3f).init();
    }

    /**
     * Both rid and mRecordId get the "rid" extra; mRecordId later forms part of the key for
     * locally saved answers. When no "type" extra is present, the current type is kept.
     */
    @Override
    protected void readIntentExtras() {
        workId = getIntent().getStringExtra("id");

        getIntent().getStringExtra("path");

        titleName = getIntent().getStringExtra("name");

        totalScore = getIntent().getStringExtra("score");

        rid = mRecordId = getIntent().getStringExtra("rid");

        isHistory = getIntent().getBooleanExtra("isHis", false);

        isLocalData = getIntent().getBooleanExtra("localData", false);

        setType(getIntent().getIntExtra("type", getType()));

        isPickup = getIntent().getBooleanExtra("isPickup", false);
    }

    @Override
    protected void onBackClick() {
        // Outside history mode the base class handles back; in history mode the activity goes back
        // the way the system back key does.
        if (!isHistory) {
            super.onBackClick();
        } else {
            onBackPressed();
        }
    }

    /**
     * Must run before initData, because both loaders write to the views looked up here.
     */
    private void initViews() {
        findViewById(R.id.title_bg);
        bottomTipsLayout = (RelativeLayout) findViewById(R.id.ll_botttom_tips);
        listView = (ListView) findViewById(R.id.wisdom_hw_passage_lv);
        titleView = (TextView) findViewById(R.id.title_name);
        scoreView = (TextView) findViewById(R.id.tv_score);
        bottomTipsView = (TextView) findViewById(R.id.botttom_tips_up);
        titleLayout = (RelativeLayout) findViewById(R.id.re_as_title);
        backImageView = (ImageView) findViewById(R.id.title_iv_left);
        backImageView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        if (isHistory) {
            setBackIcon(true, R.drawable.back_selector);
        } else {
            setTitleText(true, R.string.wisdom_my_hw);
            setTitleBackgroundColor(Color.rgb(245, 245, 245));
        }

    }

    /**
     * Colours one row by its score, and a score that does not parse counts as 0. For local data,
     * the colour depends on whether a RecordResult exists, and misread words are marked in red.
     * For server data, a score at or below EngineConstants.HIGHEST_FAILING_SCORE turns the row red.
     */
    protected void setScoreStyle(TextView scoreView, CustomTextView contentView, String score, String realText, RecordResult recordResult, Boolean isLocalData) {
        // A null or non-numeric score becomes 0, so "abc" shows as 0 and gets the failing colours
        // below.
        int intScoreTemp = HwTextUtils.parseIntOrDefault(score, 0);
        scoreView.setText(String.valueOf(intScoreTemp));
        // Green is the default, and the branches below only recolour. The comparison is <=, so a
        // score equal to HIGHEST_FAILING_SCORE counts as failing.
        scoreView.setBackgroundResource(R.drawable.small_score_green_bg);
        scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
        scoreView.setVisibility(View.VISIBLE);

        if (isLocalData) {
            if (recordResult != null) {
                contentView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
                // With a local RecordResult the row is green apart from the words that
                // highlightErrors marks in red. Without one the whole row turns red.
                contentView.highlightErrors(recordResult, context.getResources().getColor(R.color.hw_common_red));
            } else {
                contentView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
            }
        } else {
            if (intScoreTemp <= EngineConstants.HIGHEST_FAILING_SCORE) {
                scoreView.setBackgroundResource(R.drawable.small_score_red_bg);
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
                contentView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
            } else {
                contentView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
            }
        }

        // Whichever branch ran above, a score at or below HIGHEST_FAILING_SCORE ends with a red badge.
        if (intScoreTemp <= EngineConstants.HIGHEST_FAILING_SCORE) {
            scoreView.setBackgroundResource(R.drawable.small_score_red_bg);
            scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
        }
    }

    /**
     * Every call stores its own time, even when it reports a double click. Calls at 0 ms, 300 ms
     * and 600 ms therefore return false, true and true; the first call ever compares against 0 and
     * returns false.
     */
    private boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        lastClickTime = currentTime;
        return timeD < 500;
    }

    /**
     * Besides answering, it sets titleName for each of the nine listed types. An unlisted type
     * returns false and leaves titleName as the "name" extra, so callers run it before showing
     * titleName.
     */
    private Boolean isSupportedType(int type) {
        Boolean isSupport = false;
        switch (type) {
            case 101:
                titleName = "读记词语";
                isSupport = true;
                break;
            case 102:
                titleName = "课文跟读";
                isSupport = true;
                break;
            case 103:
                titleName = "对话跟读";
                isSupport = true;
                break;
            case 119:
                titleName = "读记目标句";
                isSupport = true;
                break;
            case 116:
                titleName = "找读目标句";
                isSupport = true;
                break;
            case 117:
                titleName = "按要求说句子";
                isSupport = true;
                break;
            case 118:
                titleName = "仿示例说句子";
                isSupport = true;
                break;
            case 106:
                titleName = "段落朗读";
                isSupport = true;
                break;
            case 114:
                titleName = "口头回答问题";
                isSupport = true;
                break;
        }
        return isSupport;

    }

    /**
     * Nulling the field after release makes repeat calls do nothing. That lets the completion,
     * error and pause paths all call it safely.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Plays a type 114 row's answer audio and stops any earlier clip first. Audio without "http"
     * in it is treated as unanswered: it shows a toast, marks the adapter as not playing and still
     * selects the row.
     */
    private void playAnswerAudio(final int position) {
        stopMediaPlayer();
        mediaPlayer =new MediaPlayer();

        if (resultBeans.get(position).getAudio() != null &&
                resultBeans.get(position).getAudio().contains("http")) {
            answerAdapter.setPlaying(true);
            answerAdapter.setSelectedPosition(position);
            try { //设置数据源:Url or path
                // The address goes through LanManager.rewriteIfLan before it is used. prepareAsync
                // returns at once, and playback begins in onPrepared.
                mediaPlayer.setDataSource(LanManager.rewriteIfLan(resultBeans.get(position).getAudio()));
                mediaPlayer.prepareAsync();//此方法异步，在另一个线程中执行
                answerAdapter.notifyDataSetChanged();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        answerAdapter.setPlaying(false);
                        stopMediaPlayer();
                    }
                });

                // Returning false tells MediaPlayer the error was not handled, which makes it go
                // on to call the completion listener.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        stopMediaPlayer();
                        return false;
                    }
                });

            } catch (IOException e) {
                AppLog.logError("CourseParseAct", "e——>" + e.toString());
                e.printStackTrace();
            }
        } else {
            ContextUtilsKt.showToast(this ,"此题未作答");
            answerAdapter.setPlaying(false);
            answerAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Plays a slice of audioUrl. Both strings are parsed as integers, and a NumberFormatException
     * passes up to the caller in toggleRecord, which clears playState.
     */
    private void playRecordedAudio(String duration, String startStr) {
        if (audioPlayer != null) {
            audioPlayer.play(audioUrl, Integer.parseInt(startStr), Integer.parseInt(duration),
                    new MediaPlayUtils.PlayCallback() {
                        @Override
                        public void onStart(int duration) {
                            playOProgressBar.setPlayProgress(duration);
                            playOProgressBar.showIdleIcon();
                        }

                        @Override
                        public void onStop() {
                            // The bar reset is posted with runOnUiThread. playState and
                            // isRecording are cleared so the next tap can start playback again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playOProgressBar.showIdleIcon();
                                    playOProgressBar.reset();
                                }
                            });
                            playState = 0;
                            isRecording = false;
                        }

                        @Override
                        public void onFallback() {
                            playOProgressBar.showLoading();
                        }
                    });
        }
    }


    /**
     * The parameter hides the audioUrl field. playBusy stays 1 from the start of the request until
     * onStop, which blocks other playback and row taps in between.
     */
    private void playAudioUrl(final String audioUrl) {
        if (audioPlayer != null) {
            playBusy = 1;
            audioPlayer.playRecord(audioUrl, recordDuration, new MediaPlayUtils.PlayCallback() {
                @Override
                public void onStart(int duration) {
                    playRProgressBar.startAudioAnimation();
                }

                @Override
                public void onStop() {
                    playRProgressBar.showRecordIcon();
                    playRProgressBar.reset();
                    playBusy = 0;
                }

                @Override
                public void onFallback() {
                    playRProgressBar.showLoading();
                }
            });
        }
    }

    /**
     * playBusy is set before the 500 ms delay so other taps are refused while the request is
     * pending. Each path that finds no audio clears playBusy and shows the unanswered toast.
     */
    private void playUserRecord(final int position) {
        playBusy = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Leaving the screen within the 500 ms clears playBusy, and nothing is played.
                if (playBusy == 0) return;
                if (resultBeans != null && resultBeans.size() > 0) {
                    RecordResult recordResult;
                    status = 2;
                    recordDuration = resultBeans.get(position).getRecord_duration();

                    if (isLocalData) {
                        if (getType() == 101) {
                            // For local type 101, the file path is answerKeyPrefix followed by the
                            // row id and the user id. For example, id "7" and uid "u1" give
                            // answerKeyPrefix + "7u1".
                            String filePath = answerKeyPrefix + resultBeans.get(position).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                            if (!FileUtils2.fileExists(filePath)) {
                                playBusy = 0;
                                ContextUtilsKt.showToast(CourseParserActivity.this ,"此题未作答");
                            } else {
                                playAudioUrl(filePath);
                            }
                        } else {
                            recordResult = resultBeans.get(position).getRecordResult();
                            if (recordResult == null || TextUtils.isEmpty(recordResult.getAudioUrl())) {
                                playBusy = 0;
                                ContextUtilsKt.showToast(CourseParserActivity.this ,"此题未作答");
                            } else {
                                if (getType() == 106) {
                                    recordDuration = String.valueOf(recordResult.getEnd());
                                }
                                playAudioUrl(recordResult.getAudioUrl());
                            }
                        }
                    } else {
                        // Server data plays the row's audio field directly; this local variable
                        // hides the audioUrl field.
                        String audioUrl = resultBeans.get(position).getAudio();
                        if (TextUtils.isEmpty(audioUrl)) {
                            playBusy = 0;
                            ContextUtilsKt.showToast(CourseParserActivity.this ,"此题未作答");
                        } else {
                            playAudioUrl(audioUrl);
                        }
                    }
                } else {
                    playBusy = 0;
                    ContextUtilsKt.showToast(CourseParserActivity.this ,"此题未作答");
                }
            }
        }, 500);
    }

    // 范读
    private void toggleRecord(final int position) {
        // Works as a toggle: a tap while playState is 1 stops the segment and resets the bar, and
        // nothing new starts.
        try {
            //如果正在录音,不让点播放音频的按钮
            if (isRecording) return;
            if (playBusy == 1) return;
            if (playState == 1) {
                playState = 0;
                playOProgressBar.reset();
                playOProgressBar.showIdleIcon();
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                return;
            }

            // playState is set before the delay, so a second tap within 500 ms goes down the stop
            // branch above and sets it back to 0. The pending runnable then sees 0 and returns.
            status = 1;
            playState = 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Leaving the screen within the 500 ms clears playState, and nothing is played.
                    if (playState == 0) return;
                    // isRecording is set back to false at the end of this same run, so it is true
                    // only while this body executes, not for the length of the audio.
                    isRecording = true;
                    AppLog.logError("hwCommonAnsData", "9 status============>" + status);
                    audioUrl = resultBeans.get(position).getOriginal_audio();
                    String duration = resultBeans.get(position).getDuration();
                    String start = resultBeans.get(position).getStart();

                    // Both start and duration are needed to cut the segment; if either is missing,
                    // playState is cleared and a toast is shown.
                    if (!TextUtils.isEmpty(duration) && !TextUtils.isEmpty(start)) {
                        try {
                            playRecordedAudio(duration, start);
                        } catch (NumberFormatException e) {
                            playState = 0;
                        }
                    } else {
                        playState = 0;
                        ContextUtilsKt.showToast(CourseParserActivity.this , "未找到用户录音");
                    }
                    isRecording = false;
                }
            }, 500);

        } catch (Exception ex) {
            // Any exception while starting resets the answer list selection and playState, so
            // later taps are not blocked.
            answerAdapter.setPlaying(false);
            answerAdapter.clearSelection();
            playState = 0;
        }
    }

    /**
     * Turns saved JSON into rows. The total score is taken from the last bean, so three beans
     * whose last total is "85" show "成绩：85分", and an empty total shows 0. Null or empty results
     * show a data-format toast.
     */
    private void showResult(String json, int type) {
        resultBeans = WisdomResultParser.scoreResultsByType(json, type);
        if (resultBeans != null && resultBeans.size() > 0) {
            if (TextUtils.isEmpty(resultBeans.get(resultBeans.size() - 1).getTotalScore())) {
                totalScore = "0";
            } else {
                totalScore = resultBeans.get(resultBeans.size() - 1).getTotalScore();
            }
            scoreView.setText("成绩：" + totalScore + "分");
            // Type 114 uses AnswerAdapter, with tip text chosen by isPickup; every other type uses
            // ResultAdapter.
            if (getType() == 114) {
                if (isPickup) {
                    bottomTipsView.setText(R.string.wisdom_pick_up);
                } else {
                    bottomTipsView.setText(R.string.wisdom_oral_ready_page);
                }
                showAnswerList(isPickup);
            } else {
                adapter.setResults(resultBeans);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else {
            ContextUtilsKt.showToast(CourseParserActivity.this ,"数据格式错误");
        }
    }


    private void showAnswerList(Boolean isPickup) {

        if (answerAdapter == null) {
            // Created with the application context, and only once, so later calls just swap in the
            // current results.
            answerAdapter = new AnswerAdapter(getApplicationContext());
        }

        titleLayout.setVisibility(View.VISIBLE);
        answerAdapter.setResults(resultBeans);
        answerAdapter.setShowResult(isPickup);
        listView.setAdapter(answerAdapter);
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up each child of an inflated row once; getView stores the holder as the row's tag.
     */
    private void bindItemHolder(ItemHolder itemHolder, View convertView) {
        itemHolder.itemBgLayout = convertView.findViewById(R.id.item_bg_ll);
        itemHolder.contentView = (CustomTextView) convertView.findViewById(R.id.hw_text_content_tv);
        itemHolder.scoreView = (TextView) convertView.findViewById(R.id.hw_text_score_tv);
        itemHolder.pprView = convertView.findViewById(R.id.view_hw_text_ppr);
        itemHolder.playOBar = (PlayerCircleProgressBar) convertView.findViewById(R.id.hw_play_o);
        itemHolder.playRBar = (PlayerCircleProgressBar) convertView.findViewById(R.id.hw_play_r);
    }

    private void loadLocalAnswer() {
        // The key is type, user id and record id joined by underscores. For example, type 102,
        // user "u1" and record "r9" give "102_u1_r9".
        String json = SpUtils.getString2(this, getType() + "_" + userId + "_" + mRecordId, null);
        // Unsupported types hide the title bar. For supported types, the isSupportedType call has
        // already set titleName before it is shown.
        if (isSupportedType(getType())) {
            titleLayout.setVisibility(View.VISIBLE);
            // No saved answer shows the no-answer title, hides the tips and shows a score of 0.
            if (TextUtils.isEmpty(json)) {
                titleView.setText(R.string.wisdom_no_answer_data);
                bottomTipsLayout.setVisibility(View.GONE);
                scoreView.setText("成绩：" + "0分");
            } else {
                bottomTipsLayout.setVisibility(View.VISIBLE);
                titleView.setText(titleName);
                showResult(json, getType());
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the work id, and in the success callback parses the answer and score and fills the
     * list. Any exception there is only printed, so a malformed response leaves the list as it
     * was; the failure callback only logs. Both lambdas return Unit.INSTANCE for the Kotlin
     * callback types.
     */
    private void loadHomeWork(String id) {
        HashMap<String, String> content = new HashMap<>();
        content.put("id", id);

        HttpRequestApi.Companion.getInstance(CourseParserActivity.this).post(ApiUrls.Companion.getHomeWorkUrl(), content,

                s -> {
                    AppLog.logError("avatar", "==========>result:" + s);

                    try {
                        homeWorkBean = JsonParser.fromJson(s, WisdomHomeWorkBean.class);
                        audioUrl = homeWorkBean.getData().getAudio();
                        // Type 106 hands the whole response text to the parser as its score
                        // source; other types hand over the data's sentence field.
                        String scoreStr = s;
                        if (getType() != 106) {
                            scoreStr = homeWorkBean.getData().getSentence();
                        }
                        String ans = homeWorkBean.getAns().getAns();
                        String score = homeWorkBean.getAns().getScore();

                        if (TextUtils.isEmpty(score)) {
                            score = "0";
                        }

                        scoreView.setText("成绩：" + score + "分");

                        bottomTipsLayout.setVisibility(View.GONE);
                        resultBeans = WisdomResultParser.parseResultByType(ans, scoreStr, getType(), audioUrl);

                        if (resultBeans != null && resultBeans.size() > 0) {
                            if (getType() == 114) {
                                // From the server, type 114 always shows results, whatever the
                                // isPickup extra says.
                                showAnswerList(true);
                            } else {
                                adapter.setResults(resultBeans);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return Unit.INSTANCE;
                }, (code, message) -> {
                    AppLog.logError("avatar", code + "==========>result:" + message);
                    return Unit.INSTANCE;
                });
    }

    /**
     * Runs right after the homework request is sent, so the intent score shows first. The success
     * callback replaces it with the answer's score when that arrives.
     */
    private void showScoreAndTitle() {
        if (TextUtils.isEmpty(totalScore)) {
            totalScore = "0";
        }

        scoreView.setText("成绩：" + totalScore + "分");
        titleView.setText(titleName);
    }

    /**
     * Local data takes the saved-answer path. Server data loads only for supported types and also
     * records an analytics event with the class status label and the exercise type.
     */
    private void initData() {
        if (isLocalData) {
            loadLocalAnswer();
        } else {
            if (isSupportedType(getType())) {
                loadHomeWork(workId);
                titleLayout.setVisibility(View.VISIBLE);
                showScoreAndTitle();
                EventTrackerFactory.create().track(this,
                        "【习题反馈】-状态-习题资源",
                        (JSONObject object) -> {
                            try {
                                object.put("课堂类型", LanManager.getStatusLabel());
                                object.put("习题类型", "翼课习题");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            return Unit.INSTANCE;
                        });

            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Flags are cleared first so that delayed runnables still pending from toggleRecord or
     * playUserRecord return without playing. One try covers all the steps, so an exception skips
     * the ones after it but does not pass up to onPause.
     */
    private void stopAllPlayback() {
        try {
            status = 3;
            playState = 0;
            playBusy = 0;
            if (audioPlayer != null) {
                audioPlayer.stop();
            }

            if (answerAdapter != null) {
                answerAdapter.setPlaying(false);
                answerAdapter.clearSelection();
            }
            if (playOProgressBar != null) {
                playOProgressBar.reset();
                playOProgressBar.showIdleIcon();
            }
            if (playRProgressBar != null) {
                playRProgressBar.reset();
                playRProgressBar.showRecordIcon();
            }
            playbackHelper.stop();
            recordHelper.stopRecording();
            recordHelper.reset();
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, since
        // Android only accepts window features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wisdom_parser_new_layout);
        initViews();
        initStatusBar();
        // The player and adapter are created before initData, because loadLocalAnswer runs
        // showResult straight away and needs the adapter.
        audioPlayer = new MediaPlayUtils(handler, this);
        if (adapter == null) {
            adapter = new ResultAdapter(this);
        }

        initData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, asks the list's parent not to intercept the gesture, so the list keeps
        // its own scrolling.
        listView.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_iv_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playOProgressBar != null) {
            playOProgressBar.reset();
        }
        if (playRProgressBar != null) {
            playRProgressBar.reset();
        }
        recordHelper.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are refused with a toast while model audio or a recording is playing or
        // pending. Otherwise the selection moves and the list redraws.
        if (playState != 1 && playBusy != 1) {
            selectedPosition = position;
            adapter.notifyDataSetChanged();
            if (getType() == 114) {
                // For type 114, taps within 500 ms of the previous tap are dropped after the
                // selection has already moved.
                if (isDoubleClick()) return;
                playAnswerAudio(position);
            } else {
                if (originSentences != null && selectedPosition == (originSentences.size() - 1)) {
                    listView.setSelection(listView.getBottom());
                }
            }
        } else {
            ContextUtilsKt.showToastRes(CourseParserActivity.this , R.string.playing_not_click);
        }
    }


    @Override
    protected void onPause() {
        // All playback and the answer player stop when the screen leaves the foreground.
        super.onPause();
        AppLog.logError("CourseParseAct", "onPause: ----------------------->");
        stopAllPlayback();
        stopMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void pauseHw() {

    }

    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        submitWork(hwId, workType.getHwType(), workType.isSubjectiveWork());
    }


    /**
     * 用户作答的播放
     */
    public void startPlayR(final int position) {
        // Refused while model audio or another recording is playing or pending. Otherwise it hands
        // off to playUserRecord, which waits 500 ms before playing.
        if (playState == 1 || playBusy == 1) {
            return;
        }
        AppLog.logError("onPlayO", "isRecording===2============>" + recordState);
        playUserRecord(position);
    }
}
