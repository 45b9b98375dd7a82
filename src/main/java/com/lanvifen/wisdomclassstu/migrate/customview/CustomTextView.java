package com.lanvifen.wisdomclassstu.migrate.customview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvifen.engine.RecordResult;
import com.lanvifen.wisdomclassstu.config.EngineConstants;

import java.util.ArrayList;

/**
 * TextView that colours what the speech engine found mis-read: the error character ranges of a
 * RecordResult, or the phonetic symbols scoring at or below the pass line.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colours each error fragment (start/end character offsets into the text) in errColor. */
    public void highlightErrors(RecordResult result, int errColor) {
        CharSequence text = getText();
        if (result == null || text == null || result.getErrChars() == null) {
            return;
        }
        SpannableString span = new SpannableString(text.toString());
        int length = span.length();
        for (RecordResult.Fragment fragment : result.getErrChars()) {
            int start = Math.max(0, fragment.start);
            int end = Math.min(length, fragment.end);
            if (start < end) {
                span.setSpan(new ForegroundColorSpan(errColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(span);
    }

    /**
     * Colours each phonetic symbol scoring at or below the pass line in errColor, searching the
     * symbols in order through the text. With splitFlag 1 the text holds '/'-separated
     * alternatives, and each symbol is searched from the start of the text again.
     */
    public void showSymbols(ArrayList<RecordResult.Symbols> symbols, int errColor, int splitFlag) {
        CharSequence text = getText();
        if (symbols == null || text == null) {
            return;
        }
        String plain = text.toString();
        SpannableString span = new SpannableString(plain);
        int from = 0;
        for (RecordResult.Symbols symbol : symbols) {
            if (symbol == null || symbol.text == null || symbol.text.length() == 0) {
                continue;
            }
            int index = plain.indexOf(symbol.text, splitFlag == 1 ? 0 : from);
            if (index < 0) {
                continue;
            }
            if (symbol.score <= EngineConstants.HIGHEST_FAILING_SCORE) {
                span.setSpan(new ForegroundColorSpan(errColor), index, index + symbol.text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = index + symbol.text.length();
        }
        setText(span);
    }
}
