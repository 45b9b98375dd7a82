/*
 * Feeds a list of WiseAsResultBean rows to a list widget, showing each row's text and a score
 * coloured by pass or fail. getView inflates or reuses a row through ReadResultViewHolder, styles
 * it with applyScoreStyle and highlights the row at selectedPosition, whose two progress bars it
 * stores in playProgressO and playProgressR. Play clicks go to the registered
 * ReadResultClickListener with the row position and a stored bar, and releasePlayers resets those
 * same stored bars. setSelectedPosition refreshes every row through notifyDataSetChanged.
 */
package com.lanvifen.wisdomclassstu.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.migrate.customview.CustomTextView;
import com.lanvifen.wisdomclassstu.migrate.customview.PlayerCircleProgressBar;
import com.lanvifen.wisdomclassstu.migrate.entity.WiseAsResultBean;
import com.lanvifen.wisdomclassstu.config.EngineConstants;
import com.lanvifen.wisdomclassstu.utils.convert.NumberUtils;

import java.util.List;

public class ReadResultAdapter extends BaseAdapter {

    private Context context;

    private List<WiseAsResultBean> resultList;

    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;

    /**
     * Bars of the most recently bound selected row; null until such a row has been bound, and read
     * by every row's click listeners.
     */
    private PlayerCircleProgressBar playProgressO;
    private PlayerCircleProgressBar playProgressR;

    public ReadResultAdapter(Context context, List<WiseAsResultBean> resultList) {
        this.context = context;
        this.resultList = resultList;
    }

    private void bindViews(ReadResultViewHolder holder, View bind) {
        holder.itemBg = bind.findViewById(R.id.item_bg_ll);
        holder.contentText = bind.findViewById(R.id.hw_text_content_tv);
        holder.scoreText = bind.findViewById(R.id.hw_text_score_tv);
        holder.pprView = bind.findViewById(R.id.view_hw_text_ppr);
        holder.playO = bind.findViewById(R.id.hw_play_o);
        holder.playR = bind.findViewById(R.id.hw_play_r);
    }

    /**
     * Reassigned on each getView call; it only holds the holder of the row being bound at that
     * moment.
     */
    private ReadResultViewHolder viewHolder;

    /**
     * 单个视图点击事件
     */
    public interface ReadResultClickListener {
        void onFirstPlayClick(int position, PlayerCircleProgressBar progressBar);

        void onSecondPlayClick(int position, PlayerCircleProgressBar progressBar);
    }

    private ReadResultClickListener clickListener;

    public void setClickListener(ReadResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebinds all visible rows so the old selection loses its highlight and the new one gains it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Sets the score text, its background and both text colours. A null isLastAvailable throws on
     * unboxing. getView always passes false, so from this adapter only the pass/fail branch runs:
     * a score above EngineConstants.HIGHEST_FAILING_SCORE keeps the green background and green
     * texts, one at or below it turns both red.
     */
    protected void applyScoreStyle(TextView scoreView,
                                   CustomTextView textContent,
                                   String score, String realText,
                                   RecordResult recordResult,
                                   Boolean isLastAvailable) {
        int sc = NumberUtils.parseIntOrDefault(score, 0);
        scoreView.setText(String.valueOf(sc));
        scoreView.setBackgroundResource(R.drawable.small_score_green_bg);
        scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
        scoreView.setVisibility(View.VISIBLE);
        if (isLastAvailable) {
            // A present recording keeps the text green and marks errors in red through
            // highlightErrors; a missing recording paints both texts red.
            if (recordResult != null) {//已录音
                textContent.setTextColor(context.getResources().getColor(R.color.hw_common_green));
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
                textContent.highlightErrors(recordResult, context.getResources().getColor(R.color.hw_common_red));
            } else {//未录音
                textContent.setTextColor(context.getResources().getColor(R.color.hw_common_red));
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
            }
        } else {
            if (sc <= EngineConstants.HIGHEST_FAILING_SCORE) {
                scoreView.setBackgroundResource(R.drawable.small_score_red_bg);
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
                textContent.setTextColor(context.getResources().getColor(R.color.hw_common_red));
            } else {
                textContent.setTextColor(context.getResources().getColor(R.color.hw_common_green));
                scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_green));
            }
        }
        // Runs last, so a score at or below EngineConstants.HIGHEST_FAILING_SCORE always ends with a red
        // background and red score text, whichever branch ran above.
        if (sc <= EngineConstants.HIGHEST_FAILING_SCORE) {
            scoreView.setBackgroundResource(R.drawable.small_score_red_bg);
            scoreView.setTextColor(context.getResources().getColor(R.color.hw_common_red));
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return resultList == null ? 0 : resultList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check: the position must lie within getCount.
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // First use inflates the row and stores its holder as the view's tag, so later reuse skips
        // findViewById.
        if (convertView == null) {
            viewHolder = new ReadResultViewHolder();
            convertView = View.inflate(context, R.layout.item_wisdom_hw_read_common_layout, null);

            bindViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReadResultViewHolder) convertView.getTag();
            // A reused row may still show the previous row's pprView and score, so both are hidden
            // before rebinding; applyScoreStyle makes the score visible again.
            viewHolder.pprView.setVisibility(View.GONE);
            viewHolder.scoreText.setVisibility(View.INVISIBLE);
        }

        if (resultList != null && resultList.size() > 0) {
            WiseAsResultBean info = resultList.get(position);
            viewHolder.contentText.setText(info.getText());
            applyScoreStyle(viewHolder.scoreText, viewHolder.contentText, info.getScore(),
                    info.getRealText(), info.getRecordResult(), false);
            viewHolder.itemBg.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // The selected row also shows both play buttons and records its bars in the shared fields;
        // other rows hide pprView and get a white background, overriding the transparent one set
        // above.
        if (position == selectedPosition) {
            viewHolder.itemBg.setBackgroundColor(context.getResources().getColor(R.color.item_hw_color_bg));
            viewHolder.pprView.setVisibility(View.VISIBLE);
            viewHolder.playR.setVisibility(View.VISIBLE);
            viewHolder.playO.setVisibility(View.VISIBLE);

            playProgressO = viewHolder.playO;
            playProgressR = viewHolder.playR;
        } else {
            viewHolder.pprView.setVisibility(View.GONE);
            viewHolder.itemBg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Listeners are set on every bind because a reused row would otherwise report the position
        // it was first bound for. Each passes the stored bar at click time, which need not be this
        // row's own bar.
        viewHolder.playO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onFirstPlayClick(position, playProgressO);
                }
            }
        });

        viewHolder.playR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onSecondPlayClick(position, playProgressR);
                }
            }
        });
        return convertView;
    }

    /**
     * Resets only the two stored bars of the last bound selected row, and skips a field that is
     * still null.
     */
    public void releasePlayers() {
        if (playProgressO != null) {
            playProgressO.showIdleIcon();
            playProgressO.reset();
        }

        if (playProgressR != null) {
            playProgressR.showRecordIcon();
            playProgressR.reset();
        }
    }
}
