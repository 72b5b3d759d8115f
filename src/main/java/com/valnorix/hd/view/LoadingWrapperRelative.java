/*
 * A RelativeLayout that can cover its own content with a loading overlay showing a spinner, a
 * message or a retry button. showLoadingLayer hides every other child after saving its visibility
 * in a view tag, and hideLoadingLayer restores it. The show methods then choose which parts of the
 * overlay are visible, and a click on the retry area calls the OnRetryListener.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.hd.R;

public class LoadingWrapperRelative extends RelativeLayout implements View.OnClickListener, LoadingWrapperLayout {

    private LinearLayout mTextView_retryText;
    private TextView mTextView_msg;
    private ProgressBar mProgressBar;

    /**
     * Guards the show and hide passes so that a second show cannot overwrite the saved
     * visibilities with GONE.
     */
    private boolean mLoadingLayerShowing = false;
    private View mLoadingLayerView;


    private OnRetryListener mRetryListener;

    public LoadingWrapperRelative(Context context) {
        super(context);
        initUI();
    }

    public LoadingWrapperRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public LoadingWrapperRelative(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    private void initUI() {
        // The overlay is added in the constructor, so it comes before any children that are added
        // from XML afterwards.
        mLoadingLayerView = inflate(getContext(), R.layout.loading_view, null);
        mLoadingLayerView.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mLoadingLayerView, layoutParams);

        // These lookups search the tree that now contains the overlay, so the ids must exist in
        // the loading_view layout.
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mTextView_msg = (TextView) findViewById(R.id.loading_msg);
        mTextView_retryText = (LinearLayout) findViewById(R.id.loading_retry);

        mTextView_retryText.setOnClickListener(this);
    }

    /**
     * 设置重试监听
     */
    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mRetryListener = onRetryListener;
    }

    @Override
    public void showLoadingView(String msg) {
        // The order matters: showLoadingView() hides the message, and the following lines then set
        // it and show it again.
        showLoadingView();
        mTextView_msg.setText(msg);
        mTextView_msg.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingView() {
        showLoadingLayer();
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView_msg.setVisibility(View.GONE);
        mTextView_retryText.setVisibility(View.GONE);
    }

    @Override
    public void showRetryVeiw() {
        showLoadingLayer();
        mProgressBar.setVisibility(View.GONE);
        mTextView_msg.setVisibility(View.GONE);
        mTextView_retryText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示Loading框
     */
    @Override
    public void showLoadingLayer() {
        if (!mLoadingLayerShowing) {
            mLoadingLayerShowing = true;
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = getChildAt(i);
                if (view == mLoadingLayerView) {
                    mLoadingLayerView.setVisibility(View.VISIBLE);
                } else {
                    // Each child's current visibility is stored under the R.id.shop_wrap tag
                    // before it is hidden, so hiding restores VISIBLE or INVISIBLE as it was.
                    view.setTag(R.id.shop_wrap, view.getVisibility());
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 关闭Loading框
     */
    @Override
    public void hideLoadingLayer() {
        if (mLoadingLayerShowing) {
            mLoadingLayerShowing = false;
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = getChildAt(i);
                if (view == mLoadingLayerView) {
                    mLoadingLayerView.setVisibility(View.GONE);
                } else {
                    // Children without a saved tag, such as those added while the overlay was
                    // showing, keep whatever visibility they have.
                    if (view.getTag(R.id.shop_wrap) != null) {
                        int visibility = (Integer) view.getTag(R.id.shop_wrap);
                        view.setVisibility(visibility);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // isShown also checks ancestors, so a retry fires only when a listener is set and the
        // retry area is actually on screen.
        if (mRetryListener != null && mTextView_retryText.isShown()) {
            mRetryListener.onRetry();
        }
    }


}
