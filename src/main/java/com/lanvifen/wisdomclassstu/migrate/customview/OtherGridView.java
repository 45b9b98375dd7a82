package com.lanvifen.wisdomclassstu.migrate.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Grid of word tiles: the tiles still to be placed. */
public class OtherGridView extends GridView {

    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
