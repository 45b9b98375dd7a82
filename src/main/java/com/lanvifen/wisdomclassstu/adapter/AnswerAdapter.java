/*
 * Renders a list of oral answer results as rows showing the numbered ask, the recognised answer
 * lines and a score, switching between a pre-result layout and a result layout by the showResult
 * flag. Callers supply data through setResults, then drive redraws with setSelectedPosition,
 * clearSelection and setPlaying, which each call notifyDataSetChanged. setShowResult only stores
 * the flag, so it takes effect on the next redraw. The selected row gets a highlighted bottom bar
 * and, while playing is true, an animated volume icon in whichever area is visible.
 */
package com.lanvifen.wisdomclassstu.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.migrate.entity.WiseAsResultBean;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private Context context;
	private List<WiseAsResultBean> results;
	private int selectedPosition = -1;// 选中的位置
	private boolean showResult;
	private boolean playing;
	private String question;

	
	public AnswerAdapter(Context context) {
		LayoutInflater.from(context);
		this.context = context;
	}

	public void clearSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		// Any index outside the current list, or any index while no list is set, becomes -1 so
		// that no row matches; for example 5 on a three-item list clears the highlight.
		if (position < 0 || results == null || position >= results.size()) {
			position = -1;
		}
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the flag; the rows change when a later call redraws the list.
	 */
	public void setShowResult(Boolean showResult) {
		this.showResult = showResult;
	}
	
	public void setPlaying(boolean playing) {
		this.playing = playing;
		notifyDataSetChanged();
	}

	public void setResults(List<WiseAsResultBean> results) {
		if(this.results == null){
			this.results = new ArrayList<>();
		}
		this.results = results;
	}

	@Override
	public int getCount() {
		return results == null?0:results.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AnswerViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_hw_oral_answer_question, null);
			holder = new AnswerViewHolder();
			holder.question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.answers = (TextView) convertView.findViewById(R.id.tv_answers);
			holder.volume = (ImageView) convertView.findViewById(R.id.iv_volume);
			holder.readyVolume = (ImageView) convertView.findViewById(R.id.ready_iv_volume);
			holder.bottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			holder.readyCollect = (RelativeLayout) convertView.findViewById(R.id.ready_collect);
			convertView.setTag(holder);
		}else{
			holder = (AnswerViewHolder) convertView.getTag();
		}
		// Result mode shows the bottom bar and score and hides the ready area, and other modes do
		// the reverse. Both branches set all three views because a recycled row keeps the
		// visibility it was last given.
		if(!showResult){
			holder.bottom.setVisibility(View.GONE);
			holder.score.setVisibility(View.GONE);
			holder.readyCollect.setVisibility(View.VISIBLE);
		}else{
			holder.bottom.setVisibility(View.VISIBLE);
			holder.score.setVisibility(View.VISIBLE);
			holder.readyCollect.setVisibility(View.GONE);
		}
		ArrayList<String> answer = null;
		int score = 0;
		if(results != null && results.size() > 0){
			WiseAsResultBean bean = results.get(position);
			answer = bean.getAnswer();
			question = bean.getAsk();
			// An empty or null score string leaves the score at 0, while a non-numeric string
			// makes parseInt throw.
			if(!TextUtils.isEmpty(bean.getScore())){
				score = Integer.parseInt(bean.getScore());
			}
		}
		holder.question.setText((position+1)+"."+question);
		holder.score.setText(String.valueOf(score));
		// Scores of 60 and above get the green badge and 59 and below get the red one; for example
		// "75" parses to 75 and shows green.
		if(score > 59){
			holder.score.setBackgroundResource(R.drawable.small_score_green_bg);
		}else{
			holder.score.setBackgroundResource(R.drawable.small_score_red_bg);
		}
		if(answer != null && answer.size() > 0){
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<answer.size();i++){
				builder.append(answer.get(i));
				if(i < answer.size()-1){
					builder.append("\n");
				}
			}
			holder.answers.setText(builder.toString());
		}else{
			holder.answers.setText("");
		}

		if (position == selectedPosition) {
			holder.bottom.setBackgroundColor(context.getResources().getColor(R.color.item_hw_color_bg));
			// The cast relies on volume_icon_roll being an animation drawable; only the icon in
			// the area visible for the current mode is animated.
			if(playing){
				if (!showResult) {
					holder.readyVolume.setImageResource(R.drawable.volume_icon_roll);
					AnimationDrawable animation = (AnimationDrawable) holder.readyVolume.getDrawable();
					animation.start();
				} else {
					holder.volume.setImageResource(R.drawable.volume_icon_roll);
					AnimationDrawable animation = (AnimationDrawable) holder.volume.getDrawable();
					animation.start();
				}
			}else{
				holder.volume.setImageResource(R.mipmap.hw_myanswer);
				holder.readyVolume.setImageResource(R.mipmap.hw_myanswer);
			}
		}else{
			holder.bottom.setBackgroundColor(context.getResources().getColor(R.color.custom_line8_e));
			holder.readyCollect.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.volume.setImageResource(R.mipmap.hw_myanswer);
			holder.readyVolume.setImageResource(R.mipmap.hw_myanswer);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views on the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private final class AnswerViewHolder {
		private TextView question;
		private TextView score;
		private TextView answers;
		private ImageView volume;
		private ImageView readyVolume;
		private LinearLayout bottom;
		private RelativeLayout readyCollect;
	}

}
