/*
 * Shows the given message in the advertisement-styled dialog with one button that only closes it;
 * the text is fixed at construction, and nothing is reported back to the caller.
 */
package com.valnorix.hd.doota.coupon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnorix.hd.R;

public class CouponApplyDialog extends Dialog {

    public CouponApplyDialog(Context context, String result) {
        super(context, R.style.advertisementDialog);
        setContentView(R.layout.coupon_apply_dialog);
        ((TextView) findViewById(R.id.tv_message)).setText(result);

        findViewById(R.id.tv_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
