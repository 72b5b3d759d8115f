/*
 * Builder collects texts, styles, a highlight, a custom view and up to two ButtonInfo records.
 * create then builds the whole layout in code: a white vertical LinearLayout holding the optional
 * title, the message, the custom view and a row of equal-width buttons. The constructor is
 * private, so only create makes dialogs, and each call makes a fresh one from the builder's
 * current values.
 */
package com.valnorix.hd.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message box with an optional title, message or custom view, and one or two buttons. A button
 * tap calls its listener with (dialog, which) and then closes the dialog.
 */
public class MessageBoxDialog extends Dialog {

	private MessageBoxDialog(Context context) {
		super(context);
	}

	/**
	 * Setters return this so calls chain, and calling a setter again keeps the last value. The
	 * resource-id overloads resolve the string at once through the builder's context.
	 */
	public static class Builder {
		private final Context mContext;
		/**
		 * Any value other than 1 takes the two-button path in create.
		 */
		private final int mButtonCount;
		private CharSequence mTitle;
		private int mTitleStyle;
		private CharSequence mMessage;
		private int mMessageStyle;
		private String mHighLightText;
		private int mHighLightColorResId;
		private View mCustomView;
		private ButtonInfo mCancelButton;
		private ButtonInfo mOtherButton;

		/**
		 * @param buttonCount 1 shows a single button (the other button if set, else the cancel
		 *            button); 2 shows both
		 */
		public Builder(Context context, int buttonCount) {
			mContext = context;
			mButtonCount = buttonCount;
		}

		/**
		 * @param style a text appearance style; 0 keeps the default look
		 */
		public Builder setTitleAndStyle(String title, int style) {
			mTitle = title;
			mTitleStyle = style;
			return this;
		}

		public Builder setTitleAndStyle(int titleResId, int style) {
			return setTitleAndStyle(mContext.getString(titleResId), style);
		}

		public Builder setMessageAndStyle(String message, int style) {
			mMessage = message;
			mMessageStyle = style;
			return this;
		}

		public Builder setMessageAndStyle(int messageResId, int style) {
			return setMessageAndStyle(mContext.getString(messageResId), style);
		}

		/**
		 * Colours text inside the message with the colour resource colorResId.
		 */
		public Builder withHighLightText(String text, int colorResId) {
			mHighLightText = text;
			mHighLightColorResId = colorResId;
			return this;
		}

		/**
		 * Shows view below the title and message.
		 */
		public Builder setCustomView(View view) {
			mCustomView = view;
			return this;
		}

		/**
		 * @param style a text appearance style; 0 keeps the default look
		 * @param background a drawable resource for the button; 0 keeps none
		 * @param listener may be null: the tap then only closes the dialog
		 */
		public Builder setCancelButton(String text, int style, int background, DialogInterface.OnClickListener listener) {
			// The cancel button carries BUTTON_NEGATIVE, and its listener receives that as the
			// which argument; the other button carries BUTTON_POSITIVE.
			mCancelButton = new ButtonInfo(text, style, background, listener, DialogInterface.BUTTON_NEGATIVE);
			return this;
		}

		public Builder setCancelButton(int textResId, int style, int background, DialogInterface.OnClickListener listener) {
			return setCancelButton(mContext.getString(textResId), style, background, listener);
		}

		public Builder setOtherButton(String text, int style, int background, DialogInterface.OnClickListener listener) {
			mOtherButton = new ButtonInfo(text, style, background, listener, DialogInterface.BUTTON_POSITIVE);
			return this;
		}

		public Builder setOtherButton(int textResId, int style, int background, DialogInterface.OnClickListener listener) {
			return setOtherButton(mContext.getString(textResId), style, background, listener);
		}

		public MessageBoxDialog create() {
			MessageBoxDialog dialog = new MessageBoxDialog(mContext);
			// Must come before setContentView, because a window feature cannot be requested once
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 16dp in pixels, for example 48 px at density 3.0. The message and the button row use
			// half of it.
			int padding = dip(16);

			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(0xffffffff);
			root.setPadding(padding, padding, padding, padding);

			// TextUtils.isEmpty treats null and "" alike, so a title that is unset or empty adds
			// no view.
			if (!TextUtils.isEmpty(mTitle)) {
				TextView title = new TextView(mContext);
				if (mTitleStyle != 0) {
					title.setTextAppearance(mContext, mTitleStyle);
				}
				title.setGravity(Gravity.CENTER);
				title.setText(mTitle);
				root.addView(title, matchWidth());
			}
			if (!TextUtils.isEmpty(mMessage)) {
				TextView message = new TextView(mContext);
				if (mMessageStyle != 0) {
					message.setTextAppearance(mContext, mMessageStyle);
				}
				message.setGravity(Gravity.CENTER);
				message.setPadding(0, padding / 2, 0, padding / 2);
				message.setText(highLight(mMessage));
				root.addView(message, matchWidth());
			}
			if (mCustomView != null) {
				root.addView(mCustomView, matchWidth());
			}

			LinearLayout buttons = new LinearLayout(mContext);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setPadding(0, padding / 2, 0, 0);
			// With one button, the other button wins when both are set. For example,
			// setCancelButton plus setOtherButton with a count of 1 shows only the other button.
			if (mButtonCount == 1) {
				addButton(dialog, buttons, mOtherButton != null ? mOtherButton : mCancelButton);
			} else {
				// Cancel is added first, so it sits on the left and the other button on the right.
				addButton(dialog, buttons, mCancelButton);
				addButton(dialog, buttons, mOtherButton);
			}
			// A row with no buttons is left out of the layout entirely.
			if (buttons.getChildCount() > 0) {
				root.addView(buttons, matchWidth());
			}

			dialog.setContentView(root);
			return dialog;
		}

		private CharSequence highLight(CharSequence message) {
			// indexOf finds only the first match. A null or empty highlight, or text that is not
			// found, gives -1 and the message comes back unchanged. For example, the message "Pay
			// 10 now" with highlight "10" gives start 4 and a span from 4 to 6.
			int start = TextUtils.isEmpty(mHighLightText) ? -1 : message.toString().indexOf(mHighLightText);
			if (start < 0) {
				return message;
			}
			SpannableString spannable = new SpannableString(message);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
			// end.
			spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(mHighLightColorResId)), start,
					start + mHighLightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannable;
		}

		private void addButton(final MessageBoxDialog dialog, LinearLayout buttons, final ButtonInfo info) {
			// A button that was never set is null and adds nothing, which lets create call this
			// for both slots without checking.
			if (info == null) {
				return;
			}
			TextView button = new TextView(mContext);
			if (info.style != 0) {
				button.setTextAppearance(mContext, info.style);
			}
			if (info.background != 0) {
				button.setBackgroundResource(info.background);
			}
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, dip(10), 0, dip(10));
			button.setText(info.text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs first and then the dialog always closes, so a listener
					// cannot keep it open.
					if (info.listener != null) {
						info.listener.onClick(dialog, info.which);
					}
					dialog.dismiss();
				}
			});
			// Width 0 with weight 1 gives each button an equal share of the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			// Only a button after the first gets the 10dp gap, so the left edge stays flush.
			if (buttons.getChildCount() > 0) {
				params.leftMargin = dip(10);
			}
			buttons.addView(button, params);
		}

		private LinearLayout.LayoutParams matchWidth() {
			return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		private int dip(int value) {
			// Truncates rather than rounds: 10dp is 15 px at density 1.5 and 26 px at density
			// 2.625 (from 26.25).
			return (int) (value * mContext.getResources().getDisplayMetrics().density);
		}
	}

	/**
	 * Immutable record of one button; which is the DialogInterface constant passed to its
	 * listener.
	 */
	private static class ButtonInfo {
		final String text;
		final int style;
		final int background;
		final DialogInterface.OnClickListener listener;
		final int which;

		ButtonInfo(String text, int style, int background, DialogInterface.OnClickListener listener, int which) {
			this.text = text;
			this.style = style;
			this.background = background;
			this.listener = listener;
			this.which = which;
		}
	}
}
