/*
 * Builds a centered, title-less two-button alert over a fully dimmed screen and reports which
 * button was tapped to the IAlertBlueDialogListener given at construction. Callers fill the
 * header, middle text and footer labels through the setters, may collapse the footer to one
 * button, and set an integer type with setDialogType before the user taps. Either button calls the
 * listener with that type first and then dismisses the dialog itself, so the listener runs while
 * the dialog is still showing.
 */
package com.syririo.scan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syririo.scan.R;
import com.syririo.scan.util.ColorUtil;

public class AlertBlueDialog extends Dialog {
	
	private final String TAG = AlertBlueDialog.class.getSimpleName();

	private final int XML_LAYOUT = R.layout.dialog_blue;

	TextView mTvHeaderTitle, mTvMiddleTitle, mTvFooterLeftTitle, mTvFooterRightTitle;
	LinearLayout mLltMiddle, mLltClose, mLltConfirm;
	Context mContext;
	IAlertBlueDialogListener mListener;
	/**
	 * Caller-chosen tag, 0 until setDialogType runs, passed unchanged to both callbacks.
	 */
	int mType = 0;
	
	public AlertBlueDialog(Context context, IAlertBlueDialogListener listener ) {
		
		super(context);

		this.mContext = context;
		this.mListener = listener;
		// Must come before setContentView; the platform rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.dimAmount = 1.0f;
		windowParams.gravity = Gravity.CENTER;
		
		getWindow().setAttributes(windowParams);
		// A transparent background removes the default dialog frame, so only the layout's own
		// drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_blue);
		
		mTvHeaderTitle = (TextView)findViewById(R.id.tv_dialog_header_title);
		// The header starts as the app name; setHeaderTitle replaces it.
		mTvHeaderTitle.setText(Html.fromHtml(mContext.getString(R.string.app_name)));

		mLltMiddle = (LinearLayout)findViewById(R.id.llt_dialog_middle);
		
		mTvMiddleTitle = (TextView)findViewById(R.id.tv_dialog_middle_title);
		
		mTvFooterLeftTitle = (TextView)findViewById(R.id.tv_dialog_footer_left_title);
		mTvFooterRightTitle = (TextView)findViewById(R.id.tv_dialog_footer_right_title);
		
		mLltClose = (LinearLayout)findViewById(R.id.llt_custom_dialog_close);
		mLltConfirm = (LinearLayout)findViewById(R.id.llt_custom_dialog_confirm);
		
		mLltClose.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Once per tap, when the finger lifts; a cancelled press reports nothing.
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				mListener.onAlertBlueDialogLeftOK(mType);
				mLltClose.setClickable(false);
				dismiss();
				return false;
			}
		});
		mLltConfirm.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				// This dialog always passes an empty string as the second argument.
				mListener.onAlertBlueDialogRightOK(mType, "");
				mLltConfirm.setClickable(false);
				dismiss();
				return false;
			}
		});

	}
	
	public interface IAlertBlueDialogListener {
		public void onAlertBlueDialogLeftOK(int type);
		public void onAlertBlueDialogRightOK(int type, String photoUrl);
	}
	
	
	public void setHeaderTitle(String str) {
		mTvHeaderTitle.setText(Html.fromHtml(str));		
	}
	
	public void showHeaderTitle(boolean show) {
		if (show)  mTvHeaderTitle.setVisibility(View.VISIBLE);		
		else mTvHeaderTitle.setVisibility(View.GONE);
	}
	
	public void showMiddleLayout(boolean show) {
		if (show)  mLltMiddle.setVisibility(View.VISIBLE);		
		else mLltMiddle.setVisibility(View.GONE);
	}
	
	public void setMiddleTitle(String str) {
		mTvMiddleTitle.setText(Html.fromHtml(str));		
	}

	/**
	 * Unlike the header and middle setters, these labels are set as plain text, so HTML tags would
	 * show literally.
	 */
	public void setFooterTitle(String left,String right) {
		mTvFooterLeftTitle.setText(left);
		mTvFooterRightTitle.setText(right);		
	}
	
	public void setOneFooterItem() {
		// INVISIBLE keeps the close button's slot in the row, while the left label is removed
		// entirely with GONE.
		mLltClose.setVisibility(View.INVISIBLE);		
		mTvFooterLeftTitle.setVisibility(View.GONE);		
		mLltConfirm.setBackgroundColor(ColorUtil.setParseColor("#00000000"));
	}
	
	/**
	 * A cancel from an outside touch closes the dialog without calling either listener method.
	 */
	public void setCancelOutside(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}
	
	public void setDialogType(int type) {
		this.mType = type;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
