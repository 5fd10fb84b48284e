/*
 * Builds a centered, title-less dialog with a popup icon, header, optional middle text and a
 * two-button footer over a fully dimmed screen. Taps on either footer button are reported to the
 * IBasicDialogListener with the integer type set by setDialogType. Neither handler dismisses the
 * dialog, so it stays open unless the listener or other code closes it. Setters change the icon,
 * texts and which footer parts show; their order matters only between showFooterIcon and
 * setOneFooterItem.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syririo.scan.R;
import com.syririo.scan.util.ColorUtil;

public class BasicDialog extends Dialog {
	
	private final String TAG = BasicDialog.class.getSimpleName();

	TextView mTvHeaderTitle, mTvMiddleTitle, mTvFooterLeftTitle, mTvFooterRightTitle;
	LinearLayout mLltMiddle, mLltConfirm;
	ImageView mIvPopupIcon, mIvFooterLeftIcon, mIvFooterRightIcon;
	Context mContext;
	IBasicDialogListener mListener;
	/**
	 * 0 until setDialogType runs; echoed unchanged to both callbacks.
	 */
	int mType = 0;
	
	public BasicDialog(Context context, IBasicDialogListener listener ) {
		
		super(context);

		this.mContext = context;
		this.mListener = listener;
		// Has to precede setContentView below, since the platform rejects feature requests once
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.dimAmount = 1.0f;
		windowParams.gravity = Gravity.CENTER;
		
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_basic);
		
		mIvPopupIcon = (ImageView)findViewById(R.id.iv_basic_popup_icon);
		
		mIvFooterLeftIcon = (ImageView)findViewById(R.id.iv_dialog_footer_left_icon);
		mIvFooterRightIcon = (ImageView)findViewById(R.id.iv_dialog_footer_right_icon);
		
		
		mTvHeaderTitle = (TextView)findViewById(R.id.tv_dialog_header_title);

		mLltMiddle = (LinearLayout)findViewById(R.id.llt_dialog_middle);
		
		mTvMiddleTitle = (TextView)findViewById(R.id.tv_dialog_middle_title);
		
		mTvFooterLeftTitle = (TextView)findViewById(R.id.tv_dialog_footer_left_title);
		mTvFooterRightTitle = (TextView)findViewById(R.id.tv_dialog_footer_right_title);
		
		// Held only as a local because nothing after construction touches the close button itself;
		// setOneFooterItem hides just its icon and label.
		LinearLayout lltClose = (LinearLayout)findViewById(R.id.llt_custom_dialog_close);
		mLltConfirm = (LinearLayout)findViewById(R.id.llt_custom_dialog_confirm);
		
		lltClose.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Once per tap, when the finger lifts; a cancelled press reports nothing.
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				// No dismiss follows the callback, so the dialog remains visible and the button
				// can be tapped again.
				mListener.onBasicDialogLeftOK(mType);
				return false;
			}
		});
		mLltConfirm.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				mListener.onBasicDialogRightOK(mType);
				return false;
			}
		});

	}
	
	public interface IBasicDialogListener {
		public void onBasicDialogLeftOK(int type);
		public void onBasicDialogRightOK(int type);
	}
	
	public void setPopupIcon(int resid) {
		// The resource becomes the view's background rather than its image content; passing 0
		// removes the background.
		mIvPopupIcon.setBackgroundResource(resid);
	}
	
	/**
	 * The string is parsed as HTML, so markup such as bold tags renders, and literal angle
	 * brackets or ampersands need escaping.
	 */
	public void setHeaderTitle(String str) {
		mTvHeaderTitle.setText(Html.fromHtml(str));		
	}
	
	public void showMiddleLayout(boolean show) {
		if (show)  mLltMiddle.setVisibility(View.VISIBLE);		
		else mLltMiddle.setVisibility(View.GONE);
	}
	
	public void setMiddleTitle(String str) {
		mTvMiddleTitle.setText(Html.fromHtml(str));		
	}

	/**
	 * Plain text, not HTML, unlike the header and middle setters.
	 */
	public void setFooterTitle(String left,String right) {
		mTvFooterLeftTitle.setText(left);
		mTvFooterRightTitle.setText(right);		
	}
	
	/**
	 * Hides the left icon and label but leaves the close button itself in the row, and forces the
	 * right icon visible. Call it after showFooterIcon, since showFooterIcon(true) would bring the
	 * left icon back.
	 */
	public void setOneFooterItem() {
		mIvFooterLeftIcon.setVisibility(View.GONE);		
		mTvFooterLeftTitle.setVisibility(View.GONE);		
		mLltConfirm.setBackgroundColor(ColorUtil.setParseColor("#00000000"));
		mIvFooterRightIcon.setVisibility(View.VISIBLE);
	}
	
	public void showFooterIcon(boolean show) {
		if (show) {
			mIvFooterLeftIcon.setVisibility(View.VISIBLE);
			mIvFooterRightIcon.setVisibility(View.VISIBLE);
		} else {
			mIvFooterLeftIcon.setVisibility(View.GONE);
			mIvFooterRightIcon.setVisibility(View.GONE);
		}
	}
	
	public void setDialogType(int type) {
		this.mType = type;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
