/*
 * Shows a centered, title-less panel of photo details (path, type, size, display, date) under a
 * header and icon, with one confirm button, over a fully dimmed screen. Callers fill each row
 * through its own setter and set an integer type; the confirm tap passes that type to the
 * IPhotoInfoDialogListener. The tap does not dismiss the dialog, so closing it is left to the
 * listener or other code.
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

public class PhotoInfoDialog extends Dialog {
	
	private final String TAG = PhotoInfoDialog.class.getSimpleName();

	private static final int LAYOUT_XML = R.layout.dialog_photo_info;

	 TextView mTvHeaderTitle, mTvMiddleTitle, mTvFooterRightTitle, mTvPhotoPath, mTvPhotoType;
	 TextView mTvPhotoSize, mTvPhotoDisplay, mTvPhotoDate;
	 LinearLayout mLltConfirm;
	 Context mContext;
	 ImageView mIvPopupIcon;
	 IPhotoInfoDialogListener mListener;
	 /**
	  * 0 until setDialogType runs; passed as-is to the confirm callback.
	  */
	 int mType = 0;
	
	 public PhotoInfoDialog(Context context, IPhotoInfoDialogListener listener ) {
		
		super(context);

		 mContext = context;
		 mListener = listener;
		 // Has to precede setContentView below, which the platform enforces once content is added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.dimAmount = 1.0f;
		windowParams.gravity = Gravity.CENTER;
		
		getWindow().setAttributes(windowParams);
		// A transparent background drops the default dialog frame so only the layout's own drawing
		// shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_photo_info);
		
		mIvPopupIcon = (ImageView)findViewById(R.id.iv_basic_popup_icon);
		
		mTvHeaderTitle = (TextView)findViewById(R.id.tv_dialog_header_title);

		mTvMiddleTitle = (TextView)findViewById(R.id.tv_dialog_middle_title);

		mTvFooterRightTitle = (TextView)findViewById(R.id.tv_dialog_footer_right_title);
		
		mLltConfirm = (LinearLayout)findViewById(R.id.llt_custom_dialog_confirm);
		
		// Returning false below leaves the event to the view's own handling after the callback.
		mLltConfirm.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the right callback is ever invoked from here, once per tap, when the
				// finger lifts; a cancelled press reports nothing.
				if (event.getAction() != MotionEvent.ACTION_UP) return false;
				mListener.onBasicDialogRightOK(mType);
				return false;
			}
		});
		
		mTvPhotoPath = (TextView)findViewById(R.id.tv_dialog_photo_info_path);
		mTvPhotoType = (TextView)findViewById(R.id.tv_dialog_photo_info_type);
		mTvPhotoSize = (TextView)findViewById(R.id.tv_dialog_photo_info_size);
		mTvPhotoDisplay = (TextView)findViewById(R.id.tv_dialog_photo_info_display);
		mTvPhotoDate = (TextView)findViewById(R.id.tv_dialog_photo_info_date);

	}
	
	public interface IPhotoInfoDialogListener {
		public void onBasicDialogLeftOK(int type);
		public void onBasicDialogRightOK(int type);
	}
	
	public void setPopupIcon(int resid) {
		// The resource becomes the view's background rather than its image content; passing 0
		// removes the background.
		mIvPopupIcon.setBackgroundResource(resid);
	}
	
	public void setHeaderTitle(String str) {
		mTvHeaderTitle.setText(Html.fromHtml(str));		
	}
	
	/**
	 * The middle title stays hidden until a caller sets one.
	 */
	public void setMiddleTitle(String str) {
		mTvMiddleTitle.setText(Html.fromHtml(str));		
		mTvMiddleTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the right footer label exists here; it is set as plain text.
	 */
	public void setFooterTitle(String text) {
		mTvFooterRightTitle.setText(text);		
	}
	
	public void setDialogType(int type) {
		this.mType = type;
	}
	
	
	/**
	 * The five photo setters write plain text straight into their rows without parsing markup, and
	 * each row keeps whatever the layout shows until its setter runs.
	 */
	public void setPhotoPath(String text) {
		mTvPhotoPath.setText(text);		
	}
	
	public void setPhotoType(String text) {
		mTvPhotoType.setText(text);		
	}
	
	public void setPhotoSize(String text) {
		mTvPhotoSize.setText(text);		
	}
	
	public void setPhotoDisplay(String text) {
		mTvPhotoDisplay.setText(text);		
	}
	
	public void setPhotoDate(String text) {
		mTvPhotoDate.setText(text);		
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
