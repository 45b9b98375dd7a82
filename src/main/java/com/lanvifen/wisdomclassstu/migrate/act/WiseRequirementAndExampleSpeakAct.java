/*
 * Runs one speaking exercise per question in two stages. First the learner taps shuffled word
 * tiles in the lower grid in the order of the upper grid, and each correct tap flies a snapshot of
 * the tile into its slot. Once the last slot fills, a recording stage starts: the playback
 * controller plays the original (except in fast-read mode), recording follows, and the speech
 * engine's score goes back to the controller. The controller then decides through
 * hwControlListener whether to replay, record again, advance after one second or finish. hwStep,
 * currentIndex and the three play/record state flags are shared by the click handlers, the Handler
 * messages, the engine callbacks and the controller callbacks. Finishing submits one answer entry
 * per title and question pair to the server.
 */
package com.lanvifen.wisdomclassstu.migrate.act;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvifen.engine.RecordEngineImp;
import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.constants.ApiUrls;
import com.lanvifen.wisdomclassstu.adapter.ChannelAdapter;
import com.lanvifen.wisdomclassstu.adapter.DragChannelAdapter;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackCallback;
import com.lanvifen.wisdomclassstu.hw.control.PlaybackController;
import com.lanvifen.wisdomclassstu.hw.control.SilentPlaybackController;
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.homework.parse.EngineErrorUtils;
import com.lanvifen.wisdomclassstu.homework.parse.HwJsonParser;
import com.lanvifen.wisdomclassstu.homework.parse.NetworkUtils;
import com.lanvifen.wisdomclassstu.homework.parse.RecordResultUtils;
import com.lanvifen.wisdomclassstu.homework.parse.SpUtils;
import com.lanvifen.wisdomclassstu.homework.parse.StringUtils;
import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.DragGrid;
import com.lanvifen.wisdomclassstu.migrate.customview.OtherGridView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFinishSubmitEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestionItem;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestonBean;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakTitleBean;
import com.lanvifen.wisdomclassstu.migrate.entity.ResultEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.SpeechTempEntity;
import com.lanvifen.wisdomclassstu.migrate.entity.WisdomWorkEntity;
import com.lanvifen.wisdomclassstu.models.beans.Worktype;
import com.lanvifen.wisdomclassstu.plugins.network.HttpRequestApi;
import com.lanvifen.wisdomclassstu.util.ContextUtilsKt;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

import common.utils.json.parser.JsonParser;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the item-click listener for the upper grid, the lower grid and the question list, and
 * onItemClick tells them apart by the parent view's id.
 */
public class WiseRequirementAndExampleSpeakAct extends WisdomBaseActivity implements AdapterView.OnItemClickListener{
    private HwProgressView progressView;
    private TextView exampleTv;
    private DragGrid upGrid;
    private OtherGridView downGrid;
    /**
     * Upper grid adapter fed with itemsLeft, the slots in correct order; its items' isTrue flags
     * mark which slots are filled.
     */
    private DragChannelAdapter itemListAdapter;
    /**
     * Lower grid adapter fed with the shuffled itemsAll tiles; a tile's isTrue flag is set once it
     * has been placed.
     */
    private ChannelAdapter itemGridAdapter;
    private View changeInView;
    private View noVoiceView,doRecordView;
    private CustomTextView contentTv;
    private TextView scoreTv;
    private View settingBottomView,modeLayout;
    private PlayerProgressBar playOBar,playRBar,recordBar;
    private ImageView noClickIv;
    private TextView questionHintTv;
    private TextView titleTv,rightTitleTv,finishTv;
    private ListView speakListView;

    /**
     * Raw exercise JSON from the "json" intent extra, parsed once as the work entity in
     * initIntentData and again as the speak bean in loadHwData.
     */
    private String jsonData;
    /**
     * Selects which bars changeModes shows and whether beforeRecord marks the original as playing;
     * initData fixes it to fast-read.
     */
    protected String hwMode;
    /**
     * Recording length handed to the record bar, taken from the question and raised to at least
     * 1500 in startRecording.
     */
    private int recordDuration;
    private ReadItemAdapter questionAdapter;
    private ImageView interruptIv;

    // 1: 朗读阶段, 2: 选词排序阶段, 3: 列表模式
    private int hwStep;
    /**
     * isSkipResult makes onRecordFinish drop exactly one result; shouldSaveScore is cleared when a
     * take is cut short by a play tap, so that its score is not stored; isStopped makes Handler
     * message 124 a no-op after an error reset.
     */
    private boolean isSkipResult,shouldSaveScore=true,isStopped;
    /**
     * While true, onItemClick ignores every tap, so a second tile cannot start flying before the
     * first one lands.
     */
    boolean isAnimating =false;
    /**
     * isScoring covers the time the controller spends handling a score, isSkipping mirrors the
     * controller's enabled-state flag, and isRecordStarting covers the 600 ms between the ding and
     * the engine start; each of them blocks recording taps.
     */
    private boolean isScoring, isSkipping,isRecordStarting;
    private String logTag="按要求说句子";
    /**
     * itemsSource is the current question's own item list; itemsLeft and itemsAll hold fresh
     * copies with key and text only, in source order and shuffled order.
     */
    private ArrayList<HwSpeakQuestionItem> itemsSource,itemsAll,itemsLeft;
    private ArrayList<HwSpeakQuestonBean> questionList;
    private ArrayList<HwSpeakTitleBean> titleList;
    /**
     * Assigned only in initAdapters for the question at the starting index; later questions are
     * read straight from questionList.
     */
    private HwSpeakQuestonBean currentQuestion;

    /**
     * Index of the first upper slot whose item is not yet marked true; the search resets it to -1
     * first.
     */
    private int dragPosition=-1;
    /**
     * Bars of the currently highlighted list row, captured in ReadItemAdapter.getView and used by
     * the onItem* actions.
     */
    private PlayerProgressBar itemPlayOBar,itemRecordBar,itemPlayRBar;
    /**
     * Callbacks through which the playback controller hands control back after playing, scoring,
     * pausing or timing out.
     */
    private PlaybackCallback hwControlListener = new PlaybackCallback() {

        @Override
        public void onTimeout() {
            AppLog.logDebug(logTag,"HW_CONTINUE_START-----isAgainClick------>"+isAgainClick);
            // Only acts when the previous take was not stopped by a tap and the activity is
            // active; it then returns early if the controller refuses to resume.
            if (isAgainClick&&isActive) {
                AppLog.logDebug(logTag,"HW_CONTINUE_START-----hwControlMode.continueHw()------>"+hwControlMode.tryResume());
                if (!hwControlMode.tryResume()) {
                    return;
                }
                isAgainClick = true;
                // In the recording stage, a question with no stored score gets its original
                // replayed so that it can be followed; a scored one moves on to the next question.
                if (hwStep == 1) {
                    String score = questionList.get(currentIndex).getScore();
                    AppLog.logDebug(logTag,"HW_CONTINUE_START---score----->"+score);
                    if (score == null || "".equals(score)) {
                        // 如果之前没跟读过再播放一次原音就能进行跟读了
                        beforeRecord(false);
                    } else {
                        scheduleNextQuestion();
                    }
                }
            }
        }

        @Override
        public void onPause() {
            //cancel record
            cancelRecording();
        }

        /**
         * 原音播放完毕
         */
        @Override
        public void onComplete() {
            // The original has finished, so in the recording stage recording starts at once on the
            // main bars (state 1).
            playOriginalState = 0;
            if (hwStep == 1) {
                startRecording(1,false);
            }
        }

        @Override
        public void setCountText(String countText) {
            // The controller supplies the duration text sent as the "duration" submit parameter,
            // then the submit starts immediately.
            submitDuration = countText;
            clickSubmit();
        }

        @Override
        public void onResult(boolean pronunciation) {
            // A true flag replays the original on the main bar with moreSpeed set; otherwise, in
            // the recording stage, the exercise advances.
            playRecordState = 0;
            if (pronunciation) {
                playQuestionAudio(1,true);
            }else if (hwStep==1){
                scheduleNextQuestion();
            }
        }

        @Override
        public void setEnabledState(boolean enabledState) {
            // Copies the controller's flag into isSkipping, which blocks record-button taps, and
            // starts recording on the main bars in both cases.
            playOriginalState = 0;
            if (enabledState) {
                isSkipping = true;
            } else {
                isSkipping = false;
            }
            startRecording(1,false);
        }

        @Override
        public void onCancelled() {
            // Only advances while in the recording stage (not 2 or 3), with the controller
            // available and the activity active; the play states are cleared first so that
            // playQuestionAudio is not blocked later.
            if (hwControlMode.isAvailable() && isActive&&(hwStep!=2&&hwStep!=3)) {
                playRecordState = 0;
                playOriginalState = 0;
                scheduleNextQuestion();
            }
        }

    };
    /**
     * Created in initData; all main-bar playback, score handling and finishing pass through this
     * controller.
     */
    private PlaybackController hwControlMode;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before initData, because changeModes and initAdapters write into the
        // bars and text views it looks up.
        setContentView(R.layout.activity_wisdom_hw_request_speak);
        findViews();
        initData();
    }

    /**
     * The three onItem* actions run the shared play/record logic in state 2, that is against the
     * bars of the highlighted list row instead of the main bars.
     */
    public void onItemPlayO(){
        playItemOriginal(2,itemPlayOBar,itemRecordBar,itemPlayRBar);
    }
    public void onItemPlayR(){
        playItemRecording(2,itemPlayOBar,itemRecordBar,itemPlayRBar);
    }
    public void onItemRecord(){
        recordWithBars(2,itemPlayOBar,itemRecordBar,itemPlayRBar);
    }

    private void findViews(){
        progressView=(HwProgressView)findViewById(R.id.hw_all_progress);
        exampleTv=(TextView)findViewById(R.id.hw_example_sentence_tv);
        upGrid=(DragGrid)findViewById(R.id.column_edit_up_gv);
        downGrid=(OtherGridView)findViewById(R.id.column_edit_down_gv);
        changeInView=findViewById(R.id.view_hw_change_in);
        noVoiceView=findViewById(R.id.do_no_voice_sll);
        doRecordView=findViewById(R.id.do_record_ll);
        contentTv=(CustomTextView)findViewById(R.id.hw_text_content_tv);
        scoreTv=(TextView)findViewById(R.id.hw_text_score_tv);
        settingBottomView=findViewById(R.id.setting_bottom_in);
        modeLayout=findViewById(R.id.hw_mode_ll);
        // Only the mode layout is hidden here; the other extra lookups are not kept in fields.
        findViewById(R.id.hw_dim_iv);
        finishTv=(TextView)findViewById(R.id.hw_finish_tv);
        playOBar=(PlayerProgressBar) findViewById(R.id.hw_play_o);
        playRBar=(PlayerProgressBar)findViewById(R.id.hw_play_r);
        recordBar=(PlayerProgressBar)findViewById(R.id.hw_record);
        ImageView vipHintIv=(ImageView)findViewById(R.id.hw_vip_hint_iv);
        TextView modeSwitchTv=(TextView)findViewById(R.id.hw_mode_switch_tv);
        noClickIv=(ImageView)findViewById(R.id.noclick_iv);
        questionHintTv=(TextView)findViewById(R.id.hw_re_question_hint_tv);
        titleTv=(TextView)findViewById(R.id.title_tv_title);
        rightTitleTv=(TextView)findViewById(R.id.title_tv_rigth);
        speakListView=(ListView)findViewById(R.id.hw_speak_lv);
        interruptIv=(ImageView)findViewById(R.id.hw_interrupt_iv);
        ImageView leftTitleIv=(ImageView)findViewById(R.id.title_iv_left);
        modeLayout.setVisibility(View.GONE);
        bindClickListeners();
    }

    private void bindClickListeners() {
        recordBar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onRecordButtonClick();
            }
        });
        interruptIv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onInterruptClick();
            }
        });
        rightTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The title's right button and the finish text both hand the back key to the
                // controller, differing only in the first flag.
                hwControlMode.handleBackKey(false, KeyEvent.KEYCODE_BACK, true, hwControlListener);
            }
        });
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hwControlMode.handleBackKey(true,KeyEvent.KEYCODE_BACK,true,hwControlListener);
            }
        });
    }

    private void onInterruptClick() {
        pauseHw();
    }
    private void onRecordButtonClick() {
        // Taps are ignored while a score is being handled, while the controller's skip flag is
        // set, or while the base class reports busy.
        if (isScoring || isSkipping||isBusy()) {
            return;
        }
        // In the recording stage the button only stops things: it cuts the original short, or it
        // ends the take early, which lets the engine score what was recorded.
        if (hwStep == 1) {
            if (playOriginalState == 1) {
                playOBar.stopProgress();
                audioPlayer.stop();
                playOriginalState =  0;
            }
            if (recordState == 1) {
                // Clearing isAgainClick keeps onTimeout from replaying after a take the user
                // stopped on purpose.
                isAgainClick = false;
                speechEngine.stopRecord(handler);
                recordBar.stopProgress();
            }
        }else if (hwStep==2){
            // In the tile stage the button records on the main bars, unless a start is already
            // pending in the 600 ms window.
            if (isRecordStarting) { return; }
            recordWithBars(1,playOBar,recordBar,playRBar);
        }

    }

    private void initData(){
        // The controller is built first because loadHwData, changeModes and every later playback
        // call go through it or through hwMode.
        hwControlMode = new SilentPlaybackController(this,getWorkType(),audioPlayer);
        // hwMode must be set before loadHwData calls changeModes, since switching on a null String
        // throws NullPointerException.
        hwMode="HW_MODE_FAST_READ";
        initRecordConfig();
        loadHwData();
        layoutTitle();
        initAdapters();

    }

    private  void loadHwData(){
        try {
            // Any parse or access failure is swallowed, which leaves questionList null, so
            // initAdapters fills nothing and both grids stay empty.
            HwSpeakBean bean = HwJsonParser.parseSpeakBean(jsonData);
            if (bean!=null){
                questionList=bean.getList().getQuestion();
                titleList=bean.getList().getTitle();
            }
            changeModes(false);
        }catch (Exception e){

        }

    }
    private void layoutTitle(){
        setTitleBgColor(Color.rgb(245, 245, 245));
        setLeftTitle(false,R.drawable.back_selector);
        setRightTitle(true,R.string.custom_finish);
        // Work type 117 and 118 each pick their own title string for both the title bar and the
        // speech title; any other type leaves the title unset.
        if (117 == getWorkType()){
            setTitleText(R.string.press_claim_speak_sen_str, titleTv);
            setSpeechTitle(true,R.string.press_claim_speak_sen_str);
        }else if ((118 == getWorkType())){
            setTitleText(R.string.copy_example_speak_sen_str, titleTv);
            setSpeechTitle(true,R.string.copy_example_speak_sen_str);
        }
    }

    /**
     * Builds the tile stage for the question at currentIndex and ends by setting hwStep to 2, even
     * when there are no questions.
     */
    private void initAdapters(){
        itemsSource=new ArrayList<HwSpeakQuestionItem>();
        itemsAll=new ArrayList<HwSpeakQuestionItem>();
        itemsLeft=new ArrayList<HwSpeakQuestionItem>();
        itemListAdapter=new DragChannelAdapter(this);
        itemGridAdapter=new ChannelAdapter(this);
        questionAdapter=new ReadItemAdapter();
        speakListView.setOnItemClickListener(this);
        if (questionList!=null&&questionList.size()>0){
            totalCount = questionList.size();
            currentQuestion = questionList.get(currentIndex);
            if  (currentQuestion!=null){
                exampleTv.setText(currentQuestion.getAsk());
                updateProgress();
                itemsSource=currentQuestion.getItem();
                questionHintTv.setText(currentQuestion.getStem());
                if (itemsSource!=null&&itemsSource.size()>0){
                    int count = itemsSource.size();
                    // Each item is copied once and the same copy goes into both lists; for items
                    // A, B, C the upper grid shows A, B, C and the lower grid a shuffle such as C,
                    // A, B.
                    for (int index=0;index<count;index++){
                        HwSpeakQuestionItem tem = new HwSpeakQuestionItem();
                        tem.setKey(itemsSource.get(index).getKey());
                        tem.setText(itemsSource.get(index).getText());
                        itemsLeft.add(tem);
                        itemsAll.add(tem);
                    }
                    //打乱下面的gridview选项
                    itemsAll=(ArrayList<HwSpeakQuestionItem>)StringUtils.shuffle(itemsAll);
                }
                itemListAdapter.setItems(itemsLeft);
                itemGridAdapter.setItems(itemsAll);
            }
        }

        upGrid.setAdapter(itemListAdapter);
        downGrid.setAdapter(itemGridAdapter);
        upGrid.setOnItemClickListener(this);
        downGrid.setOnItemClickListener(this);
        // Step 2 means the tile stage, which onRecordButtonClick and onCancelled check.
        hwStep=2;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        try {
            // A position of -1 means no valid cell was hit.
            if (isAnimating||position==-1) return;
            final ImageView moveImageView = getView(view);
            switch (parent.getId()){
                case R.id.column_edit_down_gv:
                    final List<HwSpeakQuestionItem> channels = itemListAdapter.items;
                    dragPosition=-1;
                    // Finds the next slot to fill; for slot flags [true, true, false] the result
                    // is dragPosition 2.
                    for (int i=0;i<channels.size();i++){
                        if (!channels.get(i).isTrue()){
                            dragPosition=i;
                            break;
                        }
                    }
                    //判断点击的选项是否与上方下一个待填位置的内容相同
                    boolean isTrue=itemsAll.get(position).getText().equals(itemsLeft.get(dragPosition).getText());
                    if (isTrue){
                        if (moveImageView!=null){
                            // Slot and tile are marked before the animation, so the refresh in
                            // onAnimationStart already draws the tile as used.
                            channels.get(dragPosition).setTrue(true);
                            itemGridAdapter.items.get(position).setTrue(true);
                            final TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                            final int[] startLocation = new int[2];
                            // The start position is read now, before the grid refresh can change
                            // the tapped cell.
                            newTextView.getLocationInWindow(startLocation);
                            final HwSpeakQuestionItem channel = ((ChannelAdapter)parent.getAdapter()).getItem(position);//获取点击的频道内容
                            final int targetPosition = dragPosition;
                            // After 50 ms, and only if the activity is still active, the target
                            // slot's window position is read and the flight starts; failures such
                            // as a missing child view are swallowed.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isActive) return;
                                    try {
                                        int[] mEndGridLocation = new int[2];
                                        // dragPosition is restored from the captured value because
                                        // animateItemToTarget reads it as the landing slot.
                                        dragPosition = targetPosition;
                                        View endView = upGrid.getChildAt(targetPosition);
                                        endView.getLocationInWindow(mEndGridLocation);
                                        animateItemToTarget(moveImageView,startLocation,mEndGridLocation,channel,downGrid);
                                    }catch (Exception e){}

                                }
                            },50);

                        }
                    }else {
                        soundPlayer.playRaw(context, R.raw.hw_not_pass);
                        // A wrong tile plays a sound and shakes: three rotations run one after
                        // another, and AnimatorSet.setDuration gives each one 50 ms, so 150 ms in
                        // total.
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotation", -20, 20);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation", 20, -20);
                        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "rotation", -20, 0);
                        AnimatorSet set = new AnimatorSet();
                        set.playSequentially(anim1,anim2,anim3);
                        set.setDuration(50);
                        set.start();
                    }
                    break;
                case R.id.hw_speak_lv://切换题目
                    // Switching rows is refused when canSwitchItem rejects the current play and
                    // record states; otherwise any playback on the row bars is stopped first.
                    if (!canSwitchItem(playOriginalState, playRecordState, recordState))  return;
                    if (playOriginalState==1){
                        itemPlayOBar.stopProgress();
                        audioPlayer.stop();
                        playOriginalState=0;
                    }
                    if (playRecordState==1){
                        itemPlayRBar.stopProgress();
                        audioPlayer.stop();
                        playRecordState=0;
                    }
                    currentIndex = position;
                    // The refresh re-highlights the new row, and getView captures that row's bars
                    // as itemPlayOBar, itemRecordBar and itemPlayRBar.
                    questionAdapter.notifyDataSetChanged();
                    // Choosing the last row scrolls the list toward its end so that the row stays
                    // visible.
                    if (questionList!=null&&currentIndex==questionList.size()-1){
                        speakListView.setSelection(speakListView.getBottom());
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }



    }
    /**
     * 把点击的View截成图片
     */
    private ImageView getView(View view) {
        // The old cache is destroyed first so that the snapshot shows the cell's current look, and
        // the bitmap is copied out before the cache is switched off.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * Adds a full-size LinearLayout to the window's decor view as a temporary layer for the flying
     * snapshot; onAnimationEnd removes it again.
     */
    private ViewGroup getMoveViewGroup() {
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * Positions the view inside the overlay through left and top margins taken from location[0]
     * and location[1].
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Flies the snapshot from the tapped tile to the target slot in 300 ms, then removes it and
     * refreshes the upper grid, which now shows the filled slot.
     */
    private void animateItemToTarget(final ImageView moveView, final int[] viewPos, final int[] endLocation, final HwSpeakQuestionItem moveChannel, final GridView clickGridView)
    {
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        // Captured because dragPosition may change before the animation ends; the end callback
        // compares this value with the last slot index.
        final int landingPosition = dragPosition;
        final View mMoveView = addViewToAnimLayout(moveViewGroup, moveView, initLocation);///返回播放动画的View
        TranslateAnimation moveAnimation = new TranslateAnimation(
                viewPos[0],
                endLocation[0],
                viewPos[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The snapshot is removed in onAnimationEnd in any case, so keeping its end position would
        // serve no purpose.
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating =true;
                itemGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveViewGroup.removeView(mMoveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
                itemListAdapter.notifyDataSetChanged();
                // Filling the last slot starts the recording stage; with four words, landing
                // position 3 equals 4 minus 1, which shows a toast and calls showRecordStage after
                // 3000 ms.
                if (landingPosition==itemsLeft.size()-1){
                    ContextUtilsKt.showToastWithDuration(getApplicationContext(), "现在开始朗读吧～",R.mipmap.smile_iv);
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            showRecordStage();
                        }
                    },3000);

                }
                // Cleared only after the overlay is removed, so taps during the flight stay
                // blocked.
                isAnimating =false;
            }
        });


    }

    private void showRecordStage(){
        // Step 1 is the recording stage: the panels are swapped, the answer text is shown and the
        // question is marked done before beforeRecord starts the original via the controller.
        hwStep=1;
        changeInView.setVisibility(View.GONE);
        noVoiceView.setVisibility(View.GONE);
        doRecordView.setVisibility(View.VISIBLE);
        settingBottomView.setVisibility(View.VISIBLE);
        contentTv.setText(questionList.get(currentIndex).getAnswer());
        contentTv.setTextColor(getResources().getColor(R.color.text_gray_3));
        questionHintTv.setText(R.string.hw_record_hint);
        questionList.get(currentIndex).setIsdo(true);
        beforeRecord(false);
    }

    /**
     * isOnlyModeChange only matters in modify-error mode, where it decides whether the
     * recording-playback bar is shown; an unknown mode leaves every bar as it is.
     */
    private void changeModes(boolean isOnlyModeChange) {
        switch (hwMode) {
            case "HW_MODE_MODIFY_ERROR": { // modify error mode
                recordBar.setVisibility(View.VISIBLE);
                playOBar.setVisibility(View.VISIBLE);
                if (isOnlyModeChange) {
                    playRBar.setVisibility(View.VISIBLE);
                } else {
                    playRBar.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case "HW_MODE_FOLLOW": { // normal follow mode
                recordBar.setVisibility(View.VISIBLE);
                playOBar.setVisibility(View.VISIBLE);
                playRBar.setVisibility(View.INVISIBLE);
                break;
            }
            case "HW_MODE_FAST_READ": { // fast read
                recordBar.setVisibility(View.VISIBLE);
                playOBar.setVisibility(View.INVISIBLE);
                playRBar.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }
    private void updateProgress(){
        // currentIndex is zero-based, so the first question shows progress 0 out of totalCount.
        progressView.setProgress(currentIndex);
        progressView.setTotalNum(totalCount);
    }

    /**
     * Callers must ensure another question exists; scheduleNextQuestion only posts this while
     * currentIndex is below totalCount minus 1.
     */
    private void nextQuestion(){
        currentIndex++;
        hwStep=2;
        // removeAll with the list itself as argument empties each list in place before the new
        // copies are added.
        itemsLeft.removeAll(itemsLeft);
        itemsAll.removeAll(itemsAll);
        settingBottomView.setVisibility(View.GONE);
        changeInView.setVisibility(View.GONE);
        noVoiceView.setVisibility(View.VISIBLE);
        doRecordView.setVisibility(View.GONE);
        scoreTv.setVisibility(View.GONE);
        questionHintTv.setText(questionList.get(currentIndex).getStem());
        updateProgress();
        contentTv.setTextColor(getResources().getColor(R.color.text_gray_3));
        exampleTv.setText(questionList.get(currentIndex).getAsk());
        ArrayList<HwSpeakQuestionItem>iTems=questionList.get(currentIndex).getItem();
        if (iTems!=null&&iTems.size()>0){
            int count = iTems.size();
            for (int index=0;index<count;index++){
                HwSpeakQuestionItem tem = new HwSpeakQuestionItem();
                tem.setKey(iTems.get(index).getKey());
                tem.setText(iTems.get(index).getText());
                itemsLeft.add(tem);
                itemsAll.add(tem);
            }
            // The new tiles are shuffled just as in initAdapters, and both adapters are re-bound
            // and refreshed.
            itemsAll=(ArrayList<HwSpeakQuestionItem>)StringUtils.shuffle(itemsAll);
        }
        itemListAdapter.setItems(itemsLeft);
        itemGridAdapter.setItems(itemsAll);
        itemListAdapter.notifyDataSetChanged();
        itemGridAdapter.notifyDataSetChanged();

    }


    /**
     * One row per question, showing answer and score; the row at currentIndex is highlighted and
     * supplies the bars used by the row's play and record actions.
     */
    private class ReadItemAdapter extends BaseAdapter implements View.OnClickListener{
        @Override public int getCount() {
            return questionList == null?0:questionList.size();
        }

        @Override public Object getItem(int position) {
            return questionList.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            // Lookups run on every call, so the holder mostly rides along as the tag; a new view
            // gets a fresh holder tagged before it is filled.
            ItemViewHolder holder = new ItemViewHolder();
            if (convertView == null){
                convertView = View.inflate(context, R.layout.item_hw_read_common_layout,null);
                convertView.setTag(holder);
            }else {
                holder = (ItemViewHolder)convertView.getTag();
            }
            holder.contentTv = (CustomTextView)convertView.findViewById(R.id.hw_text_content_tv);
            holder.scoreTv = (TextView)convertView.findViewById(R.id.hw_text_score_tv);
            holder.pprView = convertView.findViewById(R.id.view_hw_text_ppr);
            holder.playOBar = (PlayerProgressBar)convertView.findViewById(R.id.hw_play_o);
            holder.recordBar = (PlayerProgressBar)convertView.findViewById(R.id.hw_record);
            holder.playRBar = (PlayerProgressBar)convertView.findViewById(R.id.hw_play_r);
            holder.itemBgLl = convertView.findViewById(R.id.item_bg_ll);
            holder.vipHintIv=(ImageView)convertView.findViewById(R.id.hw_vip_hint_iv);

            final HwSpeakQuestonBean question = questionList.get(position);
            holder.scoreTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(question.getAnswer());
            // Score display uses the stored score, real text and engine result; rows never scored
            // pass a null score.
            showScore(holder.scoreTv, holder.contentTv, question.getScore(),question.getReal_txt(), question.getRecordResult());
            holder.pprView.setVisibility(View.GONE);
            holder.itemBgLl.setBackgroundColor(getResources().getColor(R.color.transparent));
            // The row bars stay valid only once the highlighted row has been drawn; until then the
            // item bar fields may be null.
            if (position == currentIndex) {
                holder.itemBgLl.setBackgroundColor(getResources().getColor(R.color.hw_item_selected_bg));
                holder.pprView.setVisibility(View.VISIBLE);
                itemPlayRBar=holder.playRBar;
                itemRecordBar=holder.recordBar;
                itemPlayOBar=holder.playOBar;
            }
            hideView(holder.vipHintIv);
            holder.playOBar.setOnClickListener(this);
            holder.playRBar.setOnClickListener(this);
            holder.recordBar.setOnClickListener(this);
            return convertView;
        }

        @Override public void onClick(View v) {
            // Row buttons are ignored during the 600 ms start window of a recording.
            if (isRecordStarting) { return; }
            switch (v.getId()) {
                case R.id.hw_record:
                    onItemRecord();
                    break;
                case R.id.hw_play_o:
                    onItemPlayO();
                    break;
                case R.id.hw_play_r:
                    onItemPlayR();
                    break;
                default:
                    break;
            }
        }
    }
    static class ItemViewHolder{
        private CustomTextView contentTv;
        private TextView scoreTv;
        private View pprView;
        private PlayerProgressBar playOBar,recordBar,playRBar;
        private View itemBgLl;
        private ImageView vipHintIv;
    }

    /**
     * 隐藏
     */
    private void hideView(ImageView imageView){
        imageView.setVisibility(View.GONE);
    }
    /**
     * Also removes a pending nextQuestionTask, so a paused exercise does not advance on its own.
     */
    protected void cancelRecording() {
        if (recordBar != null) {
            recordBar.stopProgress();
        }
        if (itemRecordBar != null) {
            itemRecordBar.stopProgress();
        }
        speechEngine.cancel();
        playOriginalState = 0;
        playRecordState = 0;
        recordState = 0;
        shouldSaveScore = true;
        audioPlayer.stop();
        audioPlayer.release();
        handler.removeCallbacks(nextQuestionTask);
    }
    /**
     * In fast-read mode the original is not marked as playing, which leaves record and list taps
     * unblocked; the controller then receives the question's audio segment by start and duration.
     */
    private void beforeRecord(boolean isRead) {
        AppLog.logDebug(logTag, "beforeRecord: currentMode=" + "-------------->" + hwMode);
        if ("HW_MODE_FAST_READ".equals(hwMode)) {
            playOriginalState = 0;
        }else {
            playOriginalState = 1;
        }
        if (questionList != null && questionList.size() > 0) {
            int start = questionList.get(currentIndex).getStart();
            int duration = questionList.get(currentIndex).getDuration();
            // start playing original
            hwControlMode.onBarPlay(playOBar,
                    questionList.get(currentIndex).getQuestion_audio(),
                    start, duration, isRead, hwControlListener);
        }

    }
    /**
     * state 1 plays on the main bar and any other state on the highlighted row's bar; the call is
     * skipped while an original is already playing, and errors are swallowed.
     */
    private void playQuestionAudio(int state, boolean moreSpeed){
        try {
            if (isActive&&hwControlMode.isAvailable()) {
                if (playOriginalState==1){
                    return;
                }
                playOBar.setVisibility(View.VISIBLE);
                playOriginalState=1;
                int start = questionList.get(currentIndex).getStart();
                int duration = questionList.get(currentIndex).getDuration();
                if (state==1){
                    hwControlMode.playWithProgressBar(playOBar, questionList.get(currentIndex).getQuestion_audio(), start, duration, moreSpeed, hwControlListener);
                }else {
                    hwControlMode.playWithProgressBar(itemPlayOBar, questionList.get(currentIndex).getQuestion_audio(), start, duration, moreSpeed, hwControlListener);
                }

            }
        }catch (Exception e){}

    }

    /**
     * Plays the stored recording through the controller on the main playback bar for the
     * question's record duration; exceptions are only logged.
     */
    private void playRecordedAudio(){
        try {
            if (!isActive ||!hwControlMode.isAvailable()) {
                return;
            }
            playRBar.setVisibility(View.VISIBLE);
            playRecordState =1;
            int duration = questionList.get(currentIndex).getRecord_duration();
            hwControlMode.playWithBottomBar(playRBar,
                    questionList.get(currentIndex).getRecordPath(), duration,
                    false, hwControlListener);
        } catch (Exception e) {
            AppLog.logDebug("tutor_read_text", "playRecord--------------Exception------------>" + e.toString());
        }
    }
    // 一个题目结束时 自动跳下一题
    private Runnable nextQuestionTask = new Runnable() {
        @Override public void run() {
            nextQuestion();
        }
    };
    /**
     * Clears the play, skip and score flags, then advances or finishes; with totalCount 5, index 3
     * schedules question 4, while index 4 hands the back key to the controller as the finish
     * button does.
     */
    private void scheduleNextQuestion() {
        if (!isActive ||!hwControlMode.isAvailable()) {
            return;
        }
        playOriginalState = 0;
        playRecordState = 0;
        isSkipping = false;
        isScoring = false;
        if (currentIndex < totalCount - 1) {
            handler.postDelayed(nextQuestionTask, 1000);
        } else {
            hwControlMode.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwControlListener);
        }
    }
    /**
     * recordState is set at once so that a second call returns early; a ding plays, and 600 ms
     * later the engine starts unless the activity became inactive or the controller unavailable,
     * in which case both flags are rolled back.
     */
    private void startRecording(final int stateSimultanous, final boolean isStartRead) {
        if (!isActive ||!hwControlMode.isAvailable()) {
            return;
        }
        if (recordState == 1) {
            return;
        }
        recordBar.setVisibility(View.VISIBLE);
        recordState = 1;
        isRecordStarting = true;
        isStopped = false;
        soundPlayer.playRaw(context, R.raw.ding);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (!isActive ||!hwControlMode.isAvailable()) {
                    isRecordStarting = false;
                    recordState = 0;
                    return;
                }
                // The answer file path joins the record directory, the question id and the user
                // id, with nothing in between.
                String ansPath = recordDir + questionList.get(currentIndex).getId() + EkwWisdomStuApp.Companion.getInstance().getUid();
                recordDuration = questionList.get(currentIndex).getRecord_duration();
                // A question with a record duration of 900 records for 1500, while 2400 stays
                // 2400.
                if (recordDuration < 1500) {
                    recordDuration = 1500;
                }
                String ask = questionList.get(currentIndex).getReal_txt();
                speechEngine.startRecord(ask, ansPath, RecordEngineImp.CHIVOX_SENTENCE, 6);
                // state 1 drives the main record bar and any other state the highlighted row's
                // bar, mirroring playQuestionAudio.
                if (stateSimultanous==1){
                    recordBar.startRecording(handler, recordDuration, isStartRead);
                }else {
                    itemRecordBar.startRecording(handler, recordDuration, isStartRead);
                }
                isRecordStarting = false;
            }
        }, 600);
    }

    /**
     * 提交答案
     */
    protected void clickSubmit() {
        // Both finish controls are disabled to prevent a double submit; they are enabled again
        // when there is no network, on a server error, on an exception or on a failed request.
        finishTv.setClickable(false);
        rightTitleTv.setClickable(false);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            submitResult();
        else {
            finishTv.setClickable(true);
            rightTitleTv.setClickable(true);
            ContextUtilsKt.showToastRes(getApplicationContext(), R.string.no_net_hint);
        }
    }
    /**
     * Nested loops add every question once for each title; with 2 titles and 3 questions 6 entries
     * are sent, and only entries whose question pid matches the title id carry the record, audio
     * and score fields.
     */
    private void submitResult(){
        try {
            ArrayList<HwFinishSubmitEntity> ansList = new ArrayList<HwFinishSubmitEntity>();
            if (titleList!=null&&!titleList.isEmpty()){
                if (questionList!=null&&!questionList.isEmpty()){
                    Iterator<HwSpeakTitleBean> titleIter = titleList.iterator();
                    while(titleIter.hasNext()){
                        HwSpeakTitleBean title = titleIter.next();
                        ResultEntity resultEntity = new ResultEntity();
                        String pid = title.getId();
                        resultEntity.setId(pid);
                        Iterator<HwSpeakQuestonBean> qusIter = questionList.iterator();
                        while (qusIter.hasNext()){
                            HwFinishSubmitEntity ansBean = new HwFinishSubmitEntity();
                            HwSpeakQuestonBean qus = qusIter.next();
                            ansBean.setText(qus.getAnswer());
                            ansBean.setRealText(qus.getReal_txt());
                            ansBean.setId(qus.getId());
                            ansBean.setPlay_audio(qus.getQuestion_audio());
                            ansBean.setDuration(qus.getDuration());
                            ansBean.setRecord_duration(qus.getRecord_duration());
                            ansBean.setStart(qus.getStart());
                            // A question without a speech entity still gets its text and audio
                            // fields but no score data.
                            if (pid.equals(qus.getPid())){
                                SpeechTempEntity entity = qus.getSpeechEntity();
                                if (entity!=null){
                                    ansBean.setRecord_id(entity.record_id);
                                    ansBean.setAudio(entity.audioUrl);
                                    ansBean.setScore(entity.score);
                                    ansBean.setAccuracy(entity.accuracy);
                                    ansBean.setIntegrity(entity.integrity);
                                    ansBean.setFluency(entity.fluency);
                                }
                            }
                            ansList.add(ansBean);
                        }
                    }
                    String ansStr = JsonParser.toJson(ansList);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("rid", rid);
                    params.put("method", submitMethod);
                    params.put("pause", pauseInfo);
                    params.put("duration", submitDuration);
                    params.put("ans", ansStr);
                    HttpRequestApi.Companion.create(this).post(ApiUrls.Companion.getSubmitAnswerUrl(), params, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String response) {
                            try {
                                String status = HwJsonParser.getJsonString(response, "status");
                                // Success is a status of "true" or "1"; a numeric result of 10 or
                                // less is shown as the submit rank, and anything higher shows the
                                // generic hint.
                                if (status.equals("true") || status.equals("1")) {
                                    onSubmitSuccess();
                                    String rankText = HwJsonParser.getJsonString(response, "result");
                                    if (rankText != null && !rankText.equals("")) {
                                        int rank = Integer.parseInt(rankText);
                                        if (rank <= 10)
                                            ContextUtilsKt.showToast(context, "你是第" + rank + "个提交的");
                                        else
                                            ContextUtilsKt.showToastRes(context, R.string.wisdom_class_submit_hint);
                                    }
                                    String jData = JsonParser.toJson(questionList);
                                    // The answered question list is stored as JSON under a key
                                    // made from work type, work tag and rid.
                                    SpUtils.putString2(context, getWorkType() + "_" + workTag + "_" + rid, jData);
                                    saveWorkState();
                                    // The last work ends the whole task; otherwise the report for
                                    // this work is shown.
                                    if (isLastWork()) {
                                        finishWork(rid, getWorkType(), false);
                                    } else {
                                        showReport(rid, getWorkType(), workExtra, true);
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
                        // Request failures re-enable both finish controls and show the code and
                        // message through NetworkUtils.
                        @Override public Unit invoke(Integer code, String message) {
                            rightTitleTv.setClickable(true);
                            finishTv.setClickable(true);
                            NetworkUtils.showError(code, getApplicationContext(), message);
                            return Unit.INSTANCE;
                        }
                    });

                }
            }
        }catch (Exception e){
            AppLog.logDebug("bizbiz","===================>"+e.toString());
        }

    }

    @Override protected void initIntentData() {
        // A missing type extra becomes 0, which matches neither title branch; the JSON is kept in
        // jsonData for loadHwData and the Handler is created here.
        int type = getIntent().getIntExtra("type", 0);
        setWorkType(type);
        setWorkEntity(JsonParser.fromJson((jsonData = getIntent().getStringExtra("json")), WisdomWorkEntity.class));
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.arg1 carries the progress value for message 118.
                int num = msg.arg1;
                switch (msg.what) {
                    case 118://播放录音时的进度条
                        // In list mode the playback progress goes to the highlighted row's bar
                        // when it exists; otherwise to the main bar.
                        if (hwStep==3){
                            if (itemPlayRBar!=null){
                                itemPlayRBar.setPlayRecordDuration(num);
                            }
                        }else {
                            playRBar.setPlayRecordDuration(num);
                        }
                        break;
                    case 124://录音结束
                        // Ignored after an error reset or while paused, so a stale end message
                        // cannot stop a later take.
                        if (isStopped || isPaused) {
                            return;
                        }
                        recordState = 0;
                        AppLog.logDebug(logTag,"HW_PROGRESS_R_FINISH: ---------------------pause------>"+hwControlMode.isAvailable());
                        if (hwControlMode.isAvailable()) {
                            if (hwControlMode.isAvailable()) {
                                isAgainClick = false;
                            }
                            AppLog.logDebug(logTag,"HW_PROGRESS_R_FINISH: ---------------------stop------>");
                            // Title progress is only shown while nothing is playing; stopping the
                            // engine then yields the scoring callbacks.
                            if (playOriginalState == 0 && playRecordState == 0) {
                                showSpeechPro(titleTv, true);
                            }
                            speechEngine.stopRecord(handler);
                        } else {
                            // With the controller unavailable, the normal title is restored for
                            // work types 117 and 118.
                            if (117 == getWorkType()) {
                                hideSpeechPro(titleTv, R.string.press_claim_speak_sen_str);
                            } else if (118 == getWorkType()) {
                                hideSpeechPro(titleTv, R.string.copy_example_speak_sen_str);
                            }
                        }
                        break;
                }
            }
        };
    }
    /**
     * 录音评测出错时的处理
     * @param errorMsg
     */
    @Override
    protected void onRecordError(String errorMsg) {
        super.onRecordError(errorMsg);
        if (117 == getWorkType()) {
            hideSpeechPro(titleTv, R.string.press_claim_speak_sen_str);
        } else if (118 == getWorkType()) {
            hideSpeechPro(titleTv, R.string.copy_example_speak_sen_str);
        }
        // resetPlaybackState forces hwStep to 2, so the step is kept here and restored for known
        // engine errors, where a default result is saved; for other errors hwStep stays 2 and
        // errorListener handles them.
        int stepBeforeError = hwStep;
        resetPlaybackState();
        if (EngineErrorUtils.hasKnownError(errorMsg)) {
            hwStep = stepBeforeError;
            saveOfflineResult();
        } else {
            EngineErrorUtils.showEngineError(getApplicationContext(), errorMsg, currentIndex, errorListener);
        }
    }
    /**
     * isStopped makes a late message 124 a no-op, and isAgainClick is set so that onTimeout may
     * resume afterwards.
     */
    protected void resetPlaybackState() {
        if (itemRecordBar!=null){
            itemRecordBar.resetProgress();
        }
        if (recordBar != null) {
            recordBar.resetProgress();
        }
        isStopped = true;
        hwStep=2;
        shouldSaveScore = true;
        playRecordState =  0;
        recordState = 0;
        isAgainClick = true;
        isScoring = false;
        isSkipping = false;
    }
    /**
     * 录音评测完成时的处理
     * @param r
     * @param mp3
     */
    @Override
    protected void onRecordFinish(RecordResult r, String mp3, String reason, String extra) {
        super.onRecordFinish(r, mp3, reason, extra);
        if (117 == getWorkType()) {
            hideSpeechPro(titleTv, R.string.press_claim_speak_sen_str);
        } else if (118 == getWorkType()) {
            hideSpeechPro(titleTv, R.string.copy_example_speak_sen_str);
        }
        // Set before the checks, so a timeout after any finished take is allowed to resume.
        isAgainClick = true;
        if (isActive &&hwControlMode.isAvailable()) {
            try {
                noClickIv.setClickable(false);
                // A pending skip swallows exactly this one result and clears itself.
                if (isSkipResult) {
                    isSkipResult = false;
                }else {
                    if (currentIndex< questionList.size()){
                        HwSpeakQuestonBean question = questionList.get(currentIndex);
                        int recordScore = r.score;
                        String exist = question.getScore();
                        // isFirstScore tells the controller whether this question had any stored
                        // score before this take.
                        if (exist == null || "".equals(exist)) {
                            isFirstScore = true;
                        } else {
                            isFirstScore = false;
                        }

                        // 保存得分
                        if (shouldSaveScore){
                            saveItemScore(question,r,mp3,recordScore);
                        }
                        // Reset after every finished take, so an interrupted take only suppresses
                        // its own score.
                        shouldSaveScore=true;
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    //评测数据保存
    private void saveItemScore(HwSpeakQuestonBean bean, RecordResult result,
                               String mp3, int recordScore){
        SpeechTempEntity entity=RecordResultUtils.toTempEntity(result,bean.getId(),bean.getSpeechEntity());
        bean.setSpeechEntity(entity);
        bean.setScore(String.valueOf(recordScore));
        bean.setRecordResult(result);
        bean.setRecordPath(mp3);
        bean.setErrChars(result.getErrChars());
        showScore(
                scoreTv, contentTv, String.valueOf(recordScore),
                bean.getReal_txt(), result);
        // List mode only refreshes the rows; otherwise isScoring blocks taps while the controller
        // plays back and decides through onResult whether to replay or advance.
        if (hwStep==3){
            questionAdapter.notifyDataSetChanged();
        }else {
            isScoring =  true;
            HwSpeakQuestonBean quest = questionList.get(currentIndex);
            hwControlMode.onBarEvent(recordScore, isFirstScore,
                    playRBar, quest.getRecordPath(),
                    quest.getRecord_duration(),
                    hwControlListener);
        }
    }
    /**
     *
     * @param recordResult
     * @param error
     */
    @Override
    protected void onResultUpdate(RecordResult recordResult, String error) {
        super.onResultUpdate(recordResult, error);
        // Later updates from the engine are matched by result id; questions without a result are
        // skipped.
        for (HwSpeakQuestonBean question : questionList) {
            if (question.getRecordResult()!=null&&question.getRecordResult().id.equals(recordResult.id)) {
                question.setRecordResult(recordResult);
                SpeechTempEntity entity=RecordResultUtils.toTempEntity(recordResult,question.getId(),question.getSpeechEntity());
                question.setSpeechEntity(entity);
            }
        }
    }


    /**
     * 评测出错时为当前题目保存默认结果
     */
    private void saveOfflineResult() {
        if (currentIndex< questionList.size()){
            HwSpeakQuestonBean question = questionList.get(currentIndex);
            RecordResult errorResult = RecordResultUtils.createDefaultResult(question.getId());
            // The fallback audio path is the record directory, the question id and ".mp3".
            String audioPath = recordDir + question.getId() + ".mp3";
            saveItemScore(question,errorResult,audioPath,errorResult.score);
        }
    }

    /**
     * 播放原音
     */
    private void playItemOriginal(int stateSimultanous,PlayerProgressBar originalBar,PlayerProgressBar recordingBar,PlayerProgressBar recordPlayBar){
        // Tapping the original toggles it: it stops if playing; otherwise any recording playback
        // stops, a running take is stopped with its score dropped in steps 2 and 3, and the
        // original plays.
        if (playOriginalState==1){
            originalBar.stopProgress();
            audioPlayer.stop();
            playOriginalState=0;
        }else {
            if (playRecordState==1){
                playRecordState=0;
                recordPlayBar.stopProgress();
                audioPlayer.stop();
            }
            if (recordState==1 ){
                isAgainClick = false;
                speechEngine.stopRecord(handler);
                recordingBar.stopProgress();
                if (hwStep==3||hwStep==2){
                    shouldSaveScore=false;
                }
            }
            playQuestionAudio(stateSimultanous,false);
        }
    }
    /**
     * 播放录音
     */
    private void playItemRecording(int stateSimultanous,PlayerProgressBar originalBar,PlayerProgressBar recordingBar,PlayerProgressBar recordPlayBar) {
        // The same toggle for the learner's own recording; a running take is stopped, and in steps
        // 2 and 3 its score is dropped.
        if (playRecordState == 1) {
            recordPlayBar.stopProgress();
            audioPlayer.stop();
            playRecordState = 0;
        } else {
            if (playOriginalState == 1) {
                originalBar.stopProgress();
                audioPlayer.stop();
                playOriginalState = 0;
            }
            if (recordState == 1) {
                isAgainClick = false;
                speechEngine.stopRecord(handler);
                recordingBar.stopProgress();
                if (hwStep==3||hwStep==2){
                    shouldSaveScore=false;
                }
            }
            // State 1 plays through the controller. Otherwise the recording is played directly on
            // audioPlayer, with recordPlayBar driven by the handler.
            if (stateSimultanous==1){
                playRecordedAudio();
            }else {
                // The state flag is set by hand because this branch skips the controller, and the
                // bar's progress arrives through Handler message 118.
                playRecordState =1;
                int duration = questionList.get(currentIndex).getRecord_duration();
                audioPlayer.play(questionList.get(currentIndex).getRecordPath());
                recordPlayBar.startPlaying(handler, duration, false);
            }

        }
    }
    /**
     * 录音
     */
    private void recordWithBars(int stateSimultanous,PlayerProgressBar originalBar,PlayerProgressBar recordingBar,PlayerProgressBar recordPlayBar) {
        // Forwards to recordItem unchanged.
        recordItem(stateSimultanous, originalBar, recordingBar, recordPlayBar);
    }
    /**
     * 正在录音时停止录音，否则停止播放后开始录音
     */
    private void recordItem(int stateSimultanous,PlayerProgressBar originalBar,PlayerProgressBar recordingBar,PlayerProgressBar recordPlayBar) {
        // A running take is stopped and all three bars are halted; otherwise any playback stops
        // and a new take starts on the chosen bars.
        if (recordState == 1) {
            isAgainClick = false;
            speechEngine.stopRecord(handler);
            recordingBar.stopProgress();
            originalBar.stopProgress();
            recordPlayBar.stopProgress();
        } else {
            if (playOriginalState == 1) {
                originalBar.stopProgress();
                audioPlayer.stop();
                playOriginalState = 0;
            }
            if (playRecordState == 1) {
                recordPlayBar.stopProgress();
                audioPlayer.stop();
                playRecordState = 0;
            }
            startRecording(stateSimultanous,false);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Halts the progress of the three main bars; the row bars are not touched here.
            if (playOBar != null) {
                playOBar.stopProgress();
            }
            if (playRBar!=null){
                playRBar.stopProgress();
            }
            if (recordBar != null) {
                recordBar.stopProgress();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onBack() {
        goBack();
    }

    @Override
    protected void onReload() {
        // Record configuration is rebuilt after the base class reloads.
        super.onReload();
        initRecordConfig();
    }



    @Override
    public void pickUpWork(@NotNull Worktype workType, @NotNull String hwId, boolean isTeaPicked) {
        // Any pick-up request ends the exercise through the controller, whatever the arguments.
        hwControlMode.handleBackKey(true, KeyEvent.KEYCODE_BACK, true, hwControlListener);
    }

    @Override
    public void pauseHw() {
        // Used by the interrupt icon; the controller receives the listener and reports back
        // through onPause or onTimeout.
        hwControlMode.startPlayback(hwControlListener);
    }
}
