/*
 * Backs a draggable ordering list of question items. moveItem reorders the shared list in place
 * and redraws, and getView shows only items marked true, hiding the rest with INVISIBLE so their
 * cells still take space.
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
import com.lanvifen.wisdomclassstu.homework.parse.AppLog;
import com.lanvifen.wisdomclassstu.migrate.entity.HwSpeakQuestionItem;

import java.util.List;

/**
 * 拖动排序
 *
 */
public class DragChannelAdapter extends BaseAdapter {
    /**
     * 可以拖动的列表
     */
    public List<HwSpeakQuestionItem> items;

    private final Context context;
    private TextView itemText;

    public DragChannelAdapter(Context context) {
        this.context = context;
    }
    /**
     * 移动
     *
     * @param startPosition
     * @param endPosition
     */
    public void moveItem(int startPosition, int endPosition) {
        // A negative start position is ignored and leaves the list unchanged.
        if(startPosition<0)
            return;
        HwSpeakQuestionItem channel = getItem(startPosition);
        AppLog.logDebug("DragAdapter", "startPostion=" + startPosition+";endPosition="+endPosition);
        // The item is inserted first and the old copy removed afterwards, so the removal index
        // depends on direction. Moving down, [A,B,C,D] from 1 to 3 adds B at 4 giving [A,B,C,D,B],
        // then removes index 1 giving [A,C,D,B]. Moving up from 3 to 1 adds D at 1 giving
        // [A,D,B,C,D]; because the original shifted one place, index 4 is removed, giving
        // [A,D,B,C].
        if (startPosition < endPosition) {
            items.add(endPosition + 1, channel);
            items.remove(startPosition);
        } else {
            items.add(endPosition, channel);
            items.remove(startPosition + 1);
        }
        notifyDataSetChanged();
    }

    public HwSpeakQuestionItem getItem(int position) {
        if(items == null || items.size() == 0){
            return null;
        }
        return items.get(position);
    }

    public void setItems(List<HwSpeakQuestionItem> items) {
        this.items = items;
    }

    public void setDragEnabled(boolean enabled) {

    }
    public int getCount() {
        return (null == items) ? 0 : items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.up_channel_item, null);
        itemText = view.findViewById(R.id.text_item);
        HwSpeakQuestionItem channel = getItem(position);
        itemText.setText(channel.getText());
        // Items marked true get the green drag shape with white text.
        if(channel.isTrue()){
            itemText.setBackgroundResource(R.drawable.hw_new_btn_drag_down_green_shape);
            itemText.setTextColor(Color.WHITE);
            itemText.setVisibility(View.VISIBLE);
        }else{
            itemText.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
