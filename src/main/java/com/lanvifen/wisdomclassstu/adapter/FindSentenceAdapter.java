/*
 * Lists sentences for a find-the-sentence exercise and marks each one as right or wrong. The state
 * string set through setState decides the mode: in states "1" and "2" every row shows its right or
 * wrong icon and background. In any other state only rows whose is_do flag is set are marked. Data
 * comes from setBeans, and neither setter redraws, so the caller refreshes the list afterwards.
 */
package com.lanvifen.wisdomclassstu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.migrate.entity.HwFindListTextBean;

import java.util.ArrayList;

public class FindSentenceAdapter extends BaseAdapter {

	private ViewHolder holder;
	private Context context;
	private String state = "0";
	private ArrayList<HwFindListTextBean> beans;

	public FindSentenceAdapter(Context context) {
		this.context = context;
	}

	private void bindViews(ViewHolder holder,View view) {
		holder.icon = (ImageView) view.findViewById(R.id.item_find_iv);
		holder.text = (TextView) view.findViewById(R.id.item_find_tv);
		holder.container = (RelativeLayout) view.findViewById(R.id.select_item_rl);
	}

	public void setBeans(ArrayList<HwFindListTextBean> beans) {
		this.beans = beans;
	}

	public void setState(String state){
		this.state = state;
	}

	@Override
	public int getCount() {
		return beans == null?0:beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context,R.layout.view_find_sentence,null);
			bindViews(holder,convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)  convertView.getTag();
			// A recycled row starts with the icon hidden, and the branches below show it again
			// when the row needs a mark.
			holder.icon.setVisibility(View.GONE);
		}
		HwFindListTextBean bean = beans.get(position);
		holder.text.setText(bean.getReal_text());
		// The white background is reset for each row, so a recycled row drops the colour of the
		// item it last showed.
		holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
		if("1".equals(state) || "2".equals(state)){
			holder.icon.setVisibility(View.VISIBLE);
			// Only the string "1" counts as correct; any other value, including null, gets the
			// error icon and background.
			if("1".equals(bean.getIs_true())){
				holder.icon.setImageResource(R.mipmap.hw_sentence_right_icon);
				holder.container.setBackgroundColor(context.getResources().getColor(R.color.hw_find_item_right_bg));
			}else{
				holder.icon.setImageResource(R.mipmap.hw_sentence_error_icon);
				holder.container.setBackgroundColor(context.getResources().getColor(R.color.hw_find_item_error_bg));
			}
		}else{
			// In other states a row is marked only once its is_do flag is set, and unmarked rows
			// keep the icon hidden.
			if(bean.isIs_do()){
				holder.icon.setVisibility(View.VISIBLE);
				if("1".equals(bean.getIs_true())){
					holder.container.setBackgroundColor(context.getResources().getColor(R.color.hw_find_item_right_bg));
					holder.icon.setImageResource(R.mipmap.hw_sentence_right_icon);
				}else{
					holder.container.setBackgroundColor(context.getResources().getColor(R.color.hw_find_item_error_bg));
					holder.icon.setImageResource(R.mipmap.hw_sentence_error_icon);
				}
			}else {
				holder.icon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	static class ViewHolder{
		private ImageView icon;
		private TextView text;
		private RelativeLayout container;
	}
}
