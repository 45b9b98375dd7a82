/*
 * Shows each question item as a text cell inflated from channel_item, and items marked true get
 * white text and a white background. The list is supplied with setItems and read directly at draw
 * time.
 */
package com.lanvifen.wisdomclassstu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestionItem;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    public List<HwSpeakQuestionItem> items;
    /** TextView 频道内容 */
    private TextView itemText;

    private final Context context;

    public ChannelAdapter(Context context) {
        this.context = context;
    }



    /**
     * Returns null for a null or empty list instead of looking up the index.
     */
    public HwSpeakQuestionItem getItem(int position) {
        if(items == null || items.size() == 0){
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<HwSpeakQuestionItem> items) {
        this.items = items;
    }

    public int getCount() {
        return (null == items) ? 0 : items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each cell starts
        // from the layout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
        itemText = view.findViewById(R.id.text_item);
        HwSpeakQuestionItem channel = getItem(position);
        itemText.setText(channel.getText());
        if(channel.isTrue()){
            itemText.setTextColor(Color.WHITE);
            itemText.setBackgroundColor(Color.WHITE);
        }
        return view;
    }
}
