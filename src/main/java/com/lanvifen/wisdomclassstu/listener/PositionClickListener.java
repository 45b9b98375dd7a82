/*
 * Forwards a click, together with a position fixed at construction, to a callback, so one callback
 * can serve many rows.
 */
package com.lanvifen.wisdomclassstu.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final ItemClickCallback callback;
    final int position;

    public PositionClickListener(ItemClickCallback callback,int position) {
        this.callback = callback;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        callback.onItemClick(position,v);
    }

    public interface ItemClickCallback {

        void onItemClick(int position, View v);

    }
}
