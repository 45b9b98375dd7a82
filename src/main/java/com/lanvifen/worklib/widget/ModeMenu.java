/*
 * A focusable popup with three rows, one for each reading strategy. The constructor inflates the
 * layout and makes taps outside the popup dismiss it. It binds each row to its strategy through
 * bindRow, highlighting the row whose mode matches the current strategy. The listener field is
 * read only when a row is clicked, so it can be set at any time after construction.
 */
package com.lanvifen.worklib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanvifen.wisdomclassstu.R;

import app.reading.ReadingStrategy;
import app.resource.LayoutRes;
import app.resource.SentenceType;

/**
 * Drop-down menu of the portrait work screens for picking the reading mode: 领读, 速读 or 纠错.
 * The row of the mode in use is marked; tapping a row closes the menu and reports its strategy.
 */
public class ModeMenu extends PopupWindow {

    public interface ModeSelectListener {
        void onModeSelected(ReadingStrategy strategy);
    }

    /**
     * The single receiver of the chosen strategy. Both setters write this field, so whichever was
     * called last wins, and a null value makes clicks only dismiss the popup.
     */
    private ModeSelectListener listener;
    private final boolean portrait;
    private final SentenceType type;

    public ModeMenu(Context context, boolean portrait, SentenceType type, ReadingStrategy current) {
        // The final true makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        super(LayoutInflater.from(context).inflate(LayoutRes.work_pop_mode_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.portrait = portrait;
        this.type = type;
        setOutsideTouchable(true);
        // Together with setOutsideTouchable, a non-null background lets a touch outside the
        // content dismiss the popup. A transparent one adds this without drawing anything.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View root = getContentView();
        bindRow(root, R.id.hw_mode_lead_read_v, ReadingStrategy.Schedulers.reading(), current);
        bindRow(root, R.id.hw_mode_fast_read_v, ReadingStrategy.Schedulers.speedReading(), current);
        bindRow(root, R.id.hw_mode_error_correction_v, ReadingStrategy.Schedulers.correction(), current);
    }

    /**
     * Rows are matched by getMode() rather than by strategy identity, so a current strategy built
     * elsewhere still marks its row. A null current leaves all three rows unmarked.
     */
    private void bindRow(View root, int rowId, final ReadingStrategy strategy, ReadingStrategy current) {
        ProtraitPopViewCombineView row = root.findViewById(rowId);
        if (current != null && current.getMode() == strategy.getMode()) {
            row.setSelectedState();
        } else {
            row.setDefaultState();
        }
        row.setOnClickListener(v -> {
            // The popup is dismissed before the listener runs, so a listener that opens another
            // screen or popup does not find this one still showing.
            dismiss();
            if (listener != null) {
                listener.onModeSelected(strategy);
            }
        });
    }

    public void setModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }

    public void setOnModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }
}
