/*
 * Shows a centred message dialog with a single button, sized to 80% of AppConstants.screenWidth.
 * The button text defaults to 知道了, and a tap on it calls the optional ActionCallbackListenner
 * before cancelling the dialog. show() only displays the dialog when the owning Activity is still
 * alive and the content is non-empty. Because of this, a dialog built without content is never
 * shown.
 */
package com.valnorix.hd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;

/** App促销的提醒的对话框样式 ***/
public class PromptDialog extends Dialog implements View.OnClickListener {
	private TextView contentText;
	private TextView cancelButton;
	private ActionCallbackListenner listener;
	private String content = "";
	private String buttonText = "知道了";
	private Activity mContext;

	public PromptDialog(Context context) {
		super(context);
		// The Context must be an Activity; any other Context fails this cast with a
		// ClassCastException.
		mContext = (Activity) context;
	}

	/**
	 * Only this constructor sets content and the listener. The other two leave content as "", so
	 * show() displays nothing for them.
	 */
	public PromptDialog(Context context, int theme, String content, String button, ActionCallbackListenner listener) {
		super(context, theme);
		mContext = (Activity) context;
		this.content = content;
		this.buttonText = button;
		this.listener = listener;
	}

	public PromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promote_dialog);
		Window window = getWindow();
		window.setWindowAnimations(R.style.Theme_animation);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.CENTER;
		// For example, a screenWidth of 1080 gives (int)(1080 * 0.80) = 864 px.
		param.width = (int) (AppConstants.screenWidth * 0.80);
		window.setAttributes(param);
		// 文字
		contentText = (TextView) findViewById(R.id.promote_comment);
		// With empty content the layout's own text for promote_comment stays in place.
		if (!TextUtils.isEmpty(content)) {
			contentText.setText(content);
		}
		// 取消
		cancelButton = (TextView) findViewById(R.id.close_dialog);
		cancelButton.setText(buttonText);
		cancelButton.setOnClickListener(this);
		// The back key and outside touches cannot dismiss the dialog, so the button is the only
		// way out.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_dialog: // 知道了
			if (listener != null) {
				// The callback runs before cancel(), while the dialog is still showing.
				listener.actionSure();
			}
			cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		// Checking isFinishing avoids attaching a window to an Activity that is being torn down.
		if (null != mContext && !mContext.isFinishing() && !TextUtils.isEmpty(content)) {
			super.show();
		}
	}

	public interface ActionCallbackListenner {
		public void actionSure();
	}
}
