/*
 * A count stepper for the shopping cart. It supplies its own layout through initUI, which wires
 * the decrease and increase buttons to this view's click handling, shows the minimum count and
 * refreshes the state; setEnabled greys out the count and disables both buttons together.
 */
package com.valnorix.hd.shoppingcart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.view.CountAdjustView;

public class ShoppingCartCountAdjustView extends CountAdjustView {

    public ShoppingCartCountAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShoppingCartCountAdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShoppingCartCountAdjustView(Context context) {
		super(context);
	}

	@Override
	protected void initUI() {
		// Inflating with this view as the root attaches the layout's children directly, which is
		// why the findViewById calls below can reach them.
		inflate(getContext(), R.layout.count_adjust_shoppingcart_layout, this);
        findViewById(R.id.count_adjust_left).setOnClickListener(this);
        findViewById(R.id.count_adjust_right).setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.count_adjust_count);
        // The counter starts at mMinCount before refreshState runs.
        mTextView.setText(String.valueOf(mMinCount));
        refreshState();
    }

	@Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The count uses the main text colour when enabled and light gray when disabled.
        mTextView.setTextColor(enabled ? getResources().getColor(R.color.main_text_color) : getResources().getColor(R.color.light_gray));
        // Both buttons follow the same flag, so a disabled stepper ignores taps on either side.
        findViewById(R.id.count_adjust_left).setEnabled(enabled);
        findViewById(R.id.count_adjust_right).setEnabled(enabled);
    }

    
}
