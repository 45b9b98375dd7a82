/*
 * Draws the text itself, one line at a time, and stretches each soft-wrapped line except the last
 * so its characters fill the full view width. onDraw follows the Layout's line breaks and draws
 * lines ending in a newline, and the final line, plainly from the left edge. It passes the other
 * lines, with their measured width, to drawJustifiedLine. viewWidth and baseline are set in onDraw
 * before the helper reads them.
 */
package com.lanvifen.wisdomclassstu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Display justified text in {@code TextView}.
 */
public class PolishTextView extends AppCompatTextView {

    public PolishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int viewWidth;
    private int baseline;

    private void drawJustifiedLine(Canvas canvas, int startOfTheLine, String line, float tokenLength) {

        boolean isStartSpaces = startsWithIndent(startOfTheLine, line);
        float startX = 0;

        // Adjust the location variable to reflect the indent.
        if (isStartSpaces) {
            canvas.drawText("  ", 0, baseline, getPaint());
            startX += StaticLayout.getDesiredWidth("  ", getPaint());
            // The indent has already been drawn, so removing it keeps it out of the gap count and
            // out of the character loop.
            line = line.substring(2); // Remove the spaces at the beginning.
        }

        int numberOfTokens = line.length() - 1;
        int begin = 0; // indexer of rendering token
        // A pair of full-width ideographic spaces is drawn as one block, so the indent keeps its
        // natural width and gets no extra gaps.
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
            String token = line.substring(begin, begin + 2);
            float tokenWidth = StaticLayout.getDesiredWidth(token, getPaint());
            canvas.drawText(token, startX, baseline, getPaint());
            startX += tokenWidth;
            begin += 2;
        }

        // Spreads the leftover width evenly. With viewWidth 300, tokenLength 260 and 8 tokens,
        // each character is followed by a 5 px gap.
        float gapWidth = (viewWidth - tokenLength) / (float) numberOfTokens;

        for (int i = begin; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float characterWidth = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, startX, baseline, getPaint());
            startX += characterWidth + gapWidth;
        }
    }

    /**
     * 行首是否以两个空格缩进
     */
    private boolean startsWithIndent(int startOfLine, String line) {
        // A line must be longer than three characters, so a short line such as "  a" is not
        // treated as indented.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isSoftWrapped(String line) {
        // A line that does not end in '\n' was broken by wrapping, so only these lines get
        // justified.
        return line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        //左右两边的距离
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        baseline = 0;
        baseline += getTextSize();

        Layout layout = getLayout();
        if (null == layout) {
            return;
        }
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        //行距
        textHeight = (int) (layout.getSpacingMultiplier() * textHeight + layout.getSpacingAdd());
        //逐行对左右两端对齐
        //最后一行一般都不对齐
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            //一行文字的宽度
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);
            if (i < layout.getLineCount() - 1) {//不是最后一行，从左到右
                if (isSoftWrapped(line))
                    drawJustifiedLine(canvas, lineStart, line, width);
                else {
                    canvas.drawText(line, 0, baseline, paint);
                }
            } else {//最后一行
                canvas.drawText(line, 0, baseline, paint);
            }
            baseline += textHeight;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
