/*
 * Shows a picker for three reading modes (speed reading, reading and correction) above a bottom
 * bar whose text names the current mode. The view switches between two states. In the collapsed
 * state the content icon and the bottom bar's background show and the options are hidden. In the
 * expanded state the three options show on the type row's background. Tapping the bottom bar
 * switches between the two states. Tapping an option reports its strategy to the listener, sets
 * the bar text and collapses the view. setChoose, called from outside, recolors the options to
 * mark one mode as chosen.
 */
package com.lanvifen.worklib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.resource.ColorRes;
import app.resource.DrawableIds;
import app.resource.LayoutRes;
import app.resource.StringRes;
import app.resource.ViewIds;
import app.reading.ReadingMode;
import app.reading.ReadingStrategy;

public class TypeAndCustom extends RelativeLayout{

    private TextView speadReadingView;
    private TextView readingView;
    private TextView errorCorrectionView;
    private ImageView contentIcon;
    private LinearLayout typeLayout;
    private LinearLayout bottomLayout;
    private TextView correctionView;


    /**
     * Each option click checks this for null, so with no listener a tap still updates the view.
     */
    private OnSelectListener listener = null;

    public interface OnSelectListener {
        void onSelect(ReadingStrategy mode);
    }

    /**
     * isChoose is not used; only the strategy's mode reaches setChoose.
     */
    public void onChooseChanged(boolean isChoose, ReadingStrategy mode) {
        setChoose(mode.getMode());
    }

    /**
     * The value goes to TextView.setText(int), so it must be a string resource id, not a number to
     * display.
     */
    public void setBtnText(int text) {
        correctionView.setText(text);
    }

    /**
     * Compares mode with the mode of each scheduler strategy in turn. The match gets color_59CFF0,
     * the other two get color_828D93, and the bottom text changes to that mode's string. A mode
     * that matches none of the three changes nothing.
     */
    public void setChoose(ReadingMode mode) {
        if (mode.equals(ReadingStrategy.Schedulers.reading().getMode())) {
            readingView.setTextColor(getResources().getColor(ColorRes.color_59CFF0));
            speadReadingView.setTextColor(getResources().getColor(ColorRes.color_828D93));
            errorCorrectionView.setTextColor(getResources().getColor(ColorRes.color_828D93));
            correctionView.setText(StringRes.lingdu_error);
        } else if (mode.equals(ReadingStrategy.Schedulers.correction().getMode())) {
            correctionView.setText(StringRes.correction_error);
            readingView.setTextColor(getResources().getColor(ColorRes.color_828D93));
            speadReadingView.setTextColor(getResources().getColor(ColorRes.color_828D93));
            errorCorrectionView.setTextColor(getResources().getColor(ColorRes.color_59CFF0));
        } else if (mode.equals(ReadingStrategy.Schedulers.speedReading().getMode())) {
            correctionView.setText(StringRes.sudu_error);
            readingView.setTextColor(getResources().getColor(ColorRes.color_828D93));
            speadReadingView.setTextColor(getResources().getColor(ColorRes.color_59CFF0));
            errorCorrectionView.setTextColor(getResources().getColor(ColorRes.color_828D93));
        }
    }
    private void initViews() {
        typeLayout =  findViewById(ViewIds.ll_type);
        bottomLayout = findViewById(ViewIds.ll_botom);
        contentIcon = findViewById(ViewIds.iv_show_content);
        errorCorrectionView =  findViewById(ViewIds.tv_error_correction);
        readingView = findViewById(ViewIds.tv_reading);
        speadReadingView = findViewById(ViewIds.tv_spead_reading);
        correctionView = findViewById(ViewIds.tv_correction);
        // Clears the type row's background so the view starts without the expanded look; every
        // other visibility comes from the layout.
        typeLayout.setBackground(null);
    }

    private void setListeners() {
        // Each option handler reports the strategy first and then applies the same collapsed
        // state, differing only in the strategy and the bar text. None of them recolors the
        // options; setChoose does that.
        speadReadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(ReadingStrategy.Schedulers.speedReading());
                }
                // The speed option is GONE and gives up its space, while the other two are
                // INVISIBLE and keep theirs in the layout.
                speadReadingView.setVisibility(View.GONE);
                contentIcon.setVisibility(View.VISIBLE);
                readingView.setVisibility(View.INVISIBLE);
                errorCorrectionView.setVisibility(View.INVISIBLE);
                typeLayout.setBackground(null);
                correctionView.setText(StringRes.sudu_error);
                bottomLayout.setBackground(getResources().getDrawable(DrawableIds.bg_rect_43dp_fff));


            }
        });

        readingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(ReadingStrategy.Schedulers.reading());
                }
                speadReadingView.setVisibility(View.GONE);
                contentIcon.setVisibility(View.VISIBLE);
                readingView.setVisibility(View.INVISIBLE);
                errorCorrectionView.setVisibility(View.INVISIBLE);
                typeLayout.setBackground(null);
                correctionView.setText(StringRes.lingdu_error);
                bottomLayout.setBackground(getResources().getDrawable(DrawableIds.bg_rect_43dp_fff));

            }
        });

        errorCorrectionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(ReadingStrategy.Schedulers.correction());
                }
                speadReadingView.setVisibility(View.GONE);
                contentIcon.setVisibility(View.VISIBLE);
                readingView.setVisibility(View.INVISIBLE);
                errorCorrectionView.setVisibility(View.INVISIBLE);
                typeLayout.setBackground(null);
                correctionView.setText(StringRes.correction_error);
                bottomLayout.setBackground(getResources().getDrawable(DrawableIds.bg_rect_43dp_fff));
            }
        });

        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content icon's visibility is the only record of which state is shown.
                // Visible means collapsed, so this branch expands; otherwise the else branch
                // collapses with the same settings the option handlers use.
                if (contentIcon.getVisibility() == View.VISIBLE) {
                    contentIcon.setVisibility(View.GONE);
                    speadReadingView.setVisibility(VISIBLE);
                    errorCorrectionView.setVisibility(VISIBLE);
                    readingView.setVisibility(VISIBLE);
                    bottomLayout.setBackground(null);
                    // Moves the background from the bottom bar to the type row, the reverse of
                    // collapsing.
                    typeLayout.setBackground(getResources().getDrawable(DrawableIds.bg_rect_43dp_f8fafb));
                } else {
                    contentIcon.setVisibility(View.VISIBLE);
                    speadReadingView.setVisibility(View.GONE);
                    errorCorrectionView.setVisibility(View.INVISIBLE);
                    readingView.setVisibility(View.INVISIBLE);
                    typeLayout.setBackground(null);
                    bottomLayout.setBackground(getResources().getDrawable(DrawableIds.bg_rect_43dp_fff));
                }
            }
        });
    }


    public TypeAndCustom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Result is unused; only the call itself is needed here.
        ReadingStrategy.Schedulers.speedReading();
        // Inflates the selector layout into this view; initViews and setListeners both need the
        // inflated children, so they must follow it.
        LayoutInflater.from(context).inflate(LayoutRes.widget_work_mode_selector, this);
        initViews();
        setListeners();
    }
}
