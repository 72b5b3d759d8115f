/*
 * Shows a centered two-button confirmation dialog with a message and an optional tip, built in
 * onCreate from the texts passed to the constructor. Either button dismisses the dialog and then
 * tells the ActionCallbackListenner which one was pressed; with no listener, a click only
 * dismisses it.
 */
package com.valnorix.hd.doota.order.dialog;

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
import com.valnorix.hd.view.MLSFontTextView;

public class ActionChoiceDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;

    private MLSFontTextView cancelButton;
    private MLSFontTextView sureButton;
    private String sureText;
    private String cancelText;
    private String content = "";
    private String tip = "";
    private TextView contentText;
    private TextView tipText;

    private ActionCallbackListenner listenner;

    public ActionChoiceDialog(Context context) {
        super(context);
        // The cast throws ClassCastException when the context is not an Activity, as in every
        // constructor.
        mContext = (Activity) context;
    }

    /**
     * Leaves tip empty, so onCreate keeps the tip view in its layout visibility.
     */
    public ActionChoiceDialog(Context context, int theme, String message, String sureText, String cannelText, ActionCallbackListenner listenner) {
        super(context, theme);
        this.mContext = (Activity) context;
        this.content = message;
        this.sureText = sureText;
        this.cancelText = cannelText;
        this.listenner = listenner;
    }

    public ActionChoiceDialog(Context context, int theme, String tip, String message, String sureText, String cannelText, ActionCallbackListenner listenner) {
        super(context, theme);
        this.mContext = (Activity) context;
        this.content = message;
        this.tip = tip;
        this.sureText = sureText;
        this.cancelText = cannelText;
        this.listenner = listenner;
    }

    /**
     * Sets no listener, so a button click only dismisses the dialog.
     */
    public ActionChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside does not close the dialog; unless it was built non-cancelable, the back
        // key can still cancel it, and that path calls neither listener method.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.action_choice_dialog);
        Window window = getWindow();
        // Zero turns off window animations, so the dialog appears and vanishes at once.
        window.setWindowAnimations(0);
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.CENTER;
        // Width is 80% of the stored screen width, truncated: 1080 gives 864, and 1081 also gives
        // 864.
        param.width = (int) (AppConstants.screenWidth * 0.8);
        window.setAttributes(param);
        contentText = (TextView) findViewById(R.id.promote_comment);
        tipText = (TextView) findViewById(R.id.promote_tip);
        // An empty or null message keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        // The tip view is only made visible here, when a tip is given.
        if (!TextUtils.isEmpty(tip)) {
            tipText.setText(tip);
            tipText.setVisibility(View.VISIBLE);
        }
        cancelButton = (MLSFontTextView) findViewById(R.id.cancel_button);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);
        sureButton = (MLSFontTextView) findViewById(R.id.sure_button);
        sureButton.setText(sureText);
        sureButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Dismissing first means the dialog is already closing when the callback runs.
                dismiss();
                if (listenner != null) {
                    listenner.actionCancel();
                }
                break;
            case R.id.sure_button:
                dismiss();
                if (listenner != null) {
                    listenner.actionSure();
                }
                break;
        }

    }

    /**
     * Reports only button clicks; a cancel by the back key reaches neither method.
     */
    public interface ActionCallbackListenner {

        void actionSure();

        void actionCancel();
    }
}
