/*
 * Shows a fixed confirmation layout in a full-screen dialog with a fully dimmed backdrop and no
 * window frame; it has no input handlers or text setters, so callers only show and dismiss it.
 */
package com.syririo.scan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.syririo.scan.R;

public class AirbnbDoneDialog extends Dialog {
	private final String TAG = AirbnbDoneDialog.class.getSimpleName();
	
	private final int XML_LAYOUT = R.layout.dialog_airbnb_done;

	public AirbnbDoneDialog(Context context) {
		
		super(context);

		// A fresh LayoutParams replaces every window attribute, so only these flags and the dim
		// level apply; a dimAmount of 1.0 is the top of the 0 to 1 range.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowParams.dimAmount = 1.0f;
		
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_airbnb_done);
		
		// Older platform themes draw a divider under the dialog title; hide it
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
			if (dividerId != 0) {
				View divider = findViewById(dividerId);
				divider.setVisibility(View.GONE);
			}
		}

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
