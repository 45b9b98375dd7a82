package com.lanvifen.wisdomclassstu.migrate.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Grid of word tiles: the answer row the tiles are put into. */
public class DragGrid extends GridView {

    public DragGrid(Context context) {
        super(context);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
