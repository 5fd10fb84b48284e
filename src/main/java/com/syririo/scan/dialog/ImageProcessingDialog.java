/*
 * Shows a full-screen busy dialog with a fully dimmed backdrop, an image and a title that
 * setHeaderTitle fills from HTML text. Callers only set the title and show or dismiss it; it
 * handles no input.
 */
package com.syririo.scan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syririo.scan.R;

public class ImageProcessingDialog extends Dialog {
	
	private final String TAG = ImageProcessingDialog.class.getSimpleName();

	private final int XML_LAYOUT = R.layout.dialog_image_processing;

	AnimationDrawable mFrameAnimation;
	static Context mContext;
	TextView mTvTitle;
	
	
	public ImageProcessingDialog(Context context) {
		
		super(context);

		// A new LayoutParams replaces all window attributes; 1.0 is the strongest dim the 0 to 1
		// range allows.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.dimAmount = 1.0f;
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_image_processing);
		
		ImageView iv = (ImageView) findViewById(R.id.iv_dialog_image_processing);
		
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_image_processing_title);
	}
	
	/**
	 * Skips the window setup and setContentView of the other constructor, so mTvTitle stays null
	 * and the layout is not applied.
	 */
	public ImageProcessingDialog(Context context, int themeResId) {
		
		super(context, themeResId);
	}
	
	public void setHeaderTitle(String str) {
		// Text is parsed as HTML, so tags render and runs of whitespace collapse.
		mTvTitle.setText(Html.fromHtml(str));		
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
