/*
 * Image view that paints over its image either a grid of stroked lines or, when the grid is off
 * and the watermark flag is on, a rotated and staggered repeat of a text label. Colour, size,
 * alpha, angle and stroke setters change paint state and call invalidate. The two show methods
 * only set flags, which the next onDraw reads.
 */
package com.syririo.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.syririo.scan.R;
import com.syririo.scan.util.GomsLog;

public class RemoveBgView extends AppCompatImageView {

	private final static String TAG = RemoveBgView.class.getSimpleName();

	Paint mBgPaint;
	Paint mTextPaint;
	int mHeight;
	int mWidth;
	Context mContext;
	float mSpaceing;
	float mSpaceingTextW;
	float mSpaceingTextH;
	/**
	 * Angle in degrees for the canvas rotation applied before the text is drawn; the rotation
	 * turns about the canvas origin, the top-left corner.
	 */
	float mDegrees = -15.0f;

	/**
	 * Checked before isWaterMaker in onDraw, so while it is true no watermark is drawn, whatever
	 * that flag holds.
	 */
	boolean isLine = true;
	boolean isWaterMaker = false;

	private int mWaterMakerSize = 30;
	/**
	 * Alpha on the 0..255 scale; 102 equals what setRemoveBgWaterMakerAlpha(0.4f) produces.
	 */
	private int mWaterMakerAlpha = 102;
	private int mCurrBgColor = 0;
	private int mCurrWaterMakerColor = 0;

	/**
	 * Divisors of the canvas size that give the text step: a 700 px wide canvas gives columns 200
	 * px apart, and a 1500 px tall one gives rows 100 px apart.
	 */
	private float mWaterMakerPaddingWidth = 3.5f;
	private float mWaterMakerPaddingHeight = 15.0f;


	public RemoveBgView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		mBgPaint.setDither(true);
		mBgPaint.setColor(context.getResources().getColor(R.color.gray_6));
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setStrokeJoin(Paint.Join.ROUND);
		mBgPaint.setStrokeWidth(4f);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(context.getResources().getColor(R.color.black));
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeJoin(Paint.Join.ROUND);
		mTextPaint.setStrokeWidth(2f);
		mTextPaint.setTextSize(mWaterMakerSize);
		mTextPaint.setAlpha(mWaterMakerAlpha);

		setBackgroundColor();
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(isLine){
			mWidth = canvas.getWidth();
			mHeight = canvas.getHeight();

			// Both line sets use this one step, which comes from the height only, so cells are
			// square; a 600 px tall canvas gives 20 px steps and 30 lines each way at 0..580.
			mSpaceing = (float)mHeight / 30;

			for (int i = 0; i < 30; i++) {
				canvas.drawLine(mSpaceing * i, 0, mSpaceing * i, mHeight, mBgPaint);
				canvas.drawLine(0, mSpaceing * i, mWidth, mSpaceing * i, mBgPaint);
			}
		}else if(isWaterMaker){
			canvas.rotate(mDegrees);

			mWidth = canvas.getWidth();
			mHeight = canvas.getHeight();

			mSpaceingTextW = mWidth / mWaterMakerPaddingWidth;
			mSpaceingTextH = mHeight / mWaterMakerPaddingHeight;

			// Rows i run 0..16 and columns j run -2..4, so text also starts two steps left of the
			// origin; odd rows shift 96 px right to stagger the pattern.
			for (int i = 0; i < 17; i++) {
				for (int j = -2; j < 5; j++) {
					if(i%2 == 0){
						canvas.drawText("STORE Camera", mSpaceingTextW * j, mSpaceingTextH * i + 40, mTextPaint);
					}else{
						canvas.drawText("STORE Camera", mSpaceingTextW * j + 96, mSpaceingTextH * i + 40, mTextPaint);
					}
				}
			}
		}

	}

	/**
	 * Records the resolved colour in mCurrBgColor so getRemoveBgColor can report it.
	 */
	private void setBackgroundColor(){
		int bgColor = mContext.getResources().getColor(R.color.gray_9);
		setBackgroundColor(bgColor);
		mCurrBgColor = bgColor;
	}

	public void showRemoveBgLine(boolean bgLine){
		isLine = bgLine;
	}

	public void showRemoveBgWaterMaker(boolean bgWaterMaker){
		isWaterMaker = bgWaterMaker;
	}

	public void setRemoveBgColor(int color){
		GomsLog.d(TAG, "setRemoveBgColor");
		GomsLog.d(TAG, "mCurrBgColor : " + mCurrBgColor);
		setBackgroundColor(color);
		mCurrBgColor = color;
		invalidate();
	}

	public int getRemoveBgColor(){
		GomsLog.d(TAG, "getRemoveBgColor");
		GomsLog.d(TAG, "mCurrBgColor : " + mCurrBgColor);
		return mCurrBgColor;
	}

	public int getRemoveBgWaterMakerColor(){
		return mCurrWaterMakerColor;
	}

	public int getRemoveBgWaterMakerAlpha(){
		return mWaterMakerAlpha;
	}

	public int getRemoveBgWaterMakerSize(){
		return mWaterMakerSize;
	}

	public float getRemoveBgWaterMakerDegrees(){
		return mDegrees;
	}


	public void setRemoveBgWaterMakerColor(int color){
		mTextPaint.setColor(color);
		// setColor replaces the paint's alpha too; the chosen watermark alpha stays.
		mTextPaint.setAlpha(mWaterMakerAlpha);
		mCurrWaterMakerColor = color;
		invalidate();
	}

	public void setRemoveBgWaterMakerSize(int textSize){
		mWaterMakerSize = textSize;
		mTextPaint.setTextSize(textSize);
		invalidate();
	}

	/**
	 * Takes a fraction in 0..1 and scales it to 0..255 with truncation, so 0.5f gives 127.
	 */
	public void setRemoveBgWaterMakerAlpha(float alpha){
		mWaterMakerAlpha = (int)(255 * alpha);
		mTextPaint.setAlpha(mWaterMakerAlpha);
		invalidate();
	}

	public void setRemoveBgWaterMakerDegress(float degrees){
		mDegrees = degrees;
		invalidate();
	}

	public void setRemoveBgLineWidth(int lineWidth){
		mBgPaint.setStrokeWidth(lineWidth);
		invalidate();
	}

}
