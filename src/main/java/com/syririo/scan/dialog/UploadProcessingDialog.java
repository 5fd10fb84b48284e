/*
 * Shows a full-screen upload progress dialog with a fully dimmed backdrop, an HTML title and two
 * progress bars, one for the overall count and one for the current item. Callers set the overall
 * maximum, push progress values into either bar as work advances, and dismiss it when done; it
 * handles no input.
 */
package com.syririo.scan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syririo.scan.R;

public class UploadProcessingDialog extends Dialog {
	
	private final String TAG = UploadProcessingDialog.class.getSimpleName();

	private final int XML_LAYOUT = R.layout.dialog_upload_processing;

	ImageView mIvProcess;
	ProgressBar mPbTotal, mPbItem;
	TextView mTvTitle;
	
	
	public UploadProcessingDialog(Context context) {
		
		super(context);

		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.dimAmount = 1.0f;
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_upload_processing);
		
		mPbTotal = (ProgressBar) findViewById(R.id.pb_file_send_total);
		mPbItem = (ProgressBar) findViewById(R.id.pb_file_send_item);
		mIvProcess = (ImageView) findViewById(R.id.iv_dialog_image_processing);
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_image_processing_title);
		
		// Hide the platform title divider if the theme provides one
		int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		// getIdentifier returns 0 when the platform has no such id; a null view from findViewById
		// is absorbed by the empty catch, leaving the dialog unchanged.
		if (dividerId != 0) {
			View divider = findViewById(dividerId);
			try { 
				divider.setVisibility(View.GONE);
			}catch (NullPointerException e) { }
		}	
	}
	
	/**
	 * Applies only the theme, with no layout, so the progress bars and title fields stay null with
	 * this constructor.
	 */
	public UploadProcessingDialog(Context context, int themeResId) {
		
		super(context, themeResId);
	}
	
	
	public void setHeaderTitle(String str) {
		mTvTitle.setText(Html.fromHtml(str));		
	}
	
	/**
	 * ProgressBar clamps progress to the range 0 to max, so with a max of 5,
	 * setProgressBarTotal(3) fills 60% and 7 shows the bar full.
	 */
	public void setProgressBarTotalMax(int max) {
		mPbTotal.setMax(max);		
	}
	
	public void setProgressBarTotal(int progress) {
		mPbTotal.setProgress(progress);		
	}
	
	public void setProgressBarItem(int progress) {
		mPbItem.setProgress(progress);		
	}
	
	@Override
	public void show() {
		super.show();
	}

	
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
