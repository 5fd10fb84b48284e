/*
 * Paints evenly spaced horizontal rules under an editable text field; the rules go down first in
 * onDraw, and the superclass then draws the text on top of them.
 */
package com.syririo.scan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.syririo.scan.R;

public class LinedEditText extends AppCompatEditText {
    private Rect mRect;
    private Paint mPaint;

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(getResources().getColor(R.color.gray_bg_01));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws enough rules to fill the view, or one per text line if the text is longer. For
        // example, height 480 and line height 40 give 12 rules, but 15 text lines give 15.
        int count = getHeight() / getLineHeight();

        if (getLineCount() > count)
            count = getLineCount();

        Rect r = mRect;
        Paint paint = mPaint;
        int baseline = getLineBounds(0, r);

        for (int i = 0; i < count; i++) {
            canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
            baseline += getLineHeight();
        }

        super.onDraw(canvas);
    }
}
