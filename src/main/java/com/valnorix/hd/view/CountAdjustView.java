/*
 * Quantity stepper with left and right buttons around a count text, taken from
 * count_adjust_layout. Clicks and setters change mCurrentCount, then refreshState clamps it to the
 * range [mMinCount, mMaxCount]. refreshState also deselects a button when the count reaches its
 * bound, shows the count, and reports the result to the listener with flags saying whether
 * clamping happened. initCount skips the clamping and the notification.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnorix.hd.R;

/**
 *  调整数量区域
 *  提供方法：onCountChanged -> 数量发生变化
 */
public class CountAdjustView extends FrameLayout implements View.OnClickListener {

    protected int mMaxCount = 1;

    protected int mMinCount = 1;

    /**
     * Field initialisers run in order, so this starts at mMinCount's initial value, 1.
     */
    protected int mCurrentCount = mMinCount;

    protected TextView mTextView;

    private OnCountAdjustListener mCountAdjustListener;

    public CountAdjustView(Context context) {
        super(context);
        initUI();
    }

    public CountAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public CountAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    protected void initUI() {
        inflate(getContext(), R.layout.count_adjust_layout, this);
        findViewById(R.id.count_adjust_left).setOnClickListener(this);
        findViewById(R.id.count_adjust_right).setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.count_adjust_count);
        mTextView.setText(String.valueOf(mMinCount));
        // During construction no listener is set yet, so this refresh notifies no one.
        refreshState();
    }

    public void setOnCountAdjustListener(OnCountAdjustListener onGoodsCountAdjustListener) {
        mCountAdjustListener = onGoodsCountAdjustListener;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        refreshState();
    }

    /**
     * Each setter clamps and notifies on its own, e.g. count 1 then setMinCount(3) → count 3
     * reported with under = true.
     */
    public void setMinCount(int minCount) {
        mMinCount = minCount;
        refreshState();
    }

    public void setCurrentCount(int currentCount) {
        mCurrentCount = currentCount;
        refreshState();
    }

    /**
     * Shows the count without clamping or notifying; a button is deselected when the count is at
     * or beyond that side's bound.
     */
    public void initCount(int count) {
     
        mCurrentCount = count;
        mTextView.setText(String.valueOf(mCurrentCount));
        findViewById(R.id.count_adjust_right).setSelected(true);
        findViewById(R.id.count_adjust_left).setSelected(true);
        if (mCurrentCount >= mMaxCount) {
            findViewById(R.id.count_adjust_right).setSelected(false);
        }
        if (mCurrentCount <= mMinCount) {
            findViewById(R.id.count_adjust_left).setSelected(false);
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_adjust_left:
                mCurrentCount--;
                break;
            case R.id.count_adjust_right:
                // Stepping past a bound is clamped back by refreshState, e.g. at max 5 a right
                // click gives 6 → 5 with exceed = true.
                mCurrentCount++;
                break;
            default:
                break;
        }
        refreshState();
    }

    public interface OnCountAdjustListener {
        public void onCountChanged(int count, boolean exceed, boolean under);
    }

    /**
     * All three values are set before a single clamp, so a new range can be applied without
     * intermediate clamping.
     */
    public void resetDate(int currentCount, int maxCount, int minCount) {

        mCurrentCount = currentCount;
        mMaxCount = maxCount;
        mMinCount = minCount;

        refreshState();
    }

    /**
     * With both buttons gone, the count changes only through the setters.
     */
    public void hideButton() {

        findViewById(R.id.count_adjust_right).setVisibility(View.GONE);
        findViewById(R.id.count_adjust_left).setVisibility(View.GONE);
        mTextView.setTextColor(getContext().getResources().getColor(R.color.light_gray));
    }

    public void refreshState() {
        boolean minFlag = false;
        boolean maxFlag = false;
        findViewById(R.id.count_adjust_right).setSelected(true);
        findViewById(R.id.count_adjust_left).setSelected(true);
        // When min exceeds max both clamps apply and the count ends at max, e.g. min 5, max 3,
        // count 1 → 5 → 3, both flags true.
        if (mCurrentCount < mMinCount) {
            minFlag = true;
            mCurrentCount = mMinCount;
        }
        if (mCurrentCount > mMaxCount) {
            maxFlag = true;
            mCurrentCount = mMaxCount;
        }
        // A selected button means the count can still move that way; reaching a bound deselects
        // that side.
        if (mCurrentCount == mMaxCount) {
            findViewById(R.id.count_adjust_right).setSelected(false);
        }
        if (mCurrentCount == mMinCount) {
            findViewById(R.id.count_adjust_left).setSelected(false);
        }
        mTextView.setText(String.valueOf(mCurrentCount));

        if (mCountAdjustListener != null) {
            mCountAdjustListener.onCountChanged(mCurrentCount, maxFlag, minFlag);
        }
    }
}
