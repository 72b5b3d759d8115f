package com.valnorix.hd.view;

public interface LoadingWrapperLayout {

    /**
     * 显示Layer View
     *
     * @param msg 显示Msg View
     */
    void showLoadingView(String msg);

    /**
     * 显示Layer View
     */
    void showLoadingView();

    /**
     * 显示Layer ，并重试 View
     */
    void showRetryVeiw();

    /**
     * 显示Layer View
     */
    void showLoadingLayer();

    /**
     * 隐藏Layer View
     */
    void hideLoadingLayer();

    /**
     * Set this to be told when the retry view is tapped.
     */
    public void setOnRetryListener(OnRetryListener listener);

    public interface OnRetryListener {
        /**
         * 如果需要重试着执行
         */
        public void onRetry();
    }
}
