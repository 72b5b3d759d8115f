/*
 * Carries the button count for each side and the title visibility that TitleBarView.init reads to
 * build its bar.
 */
package com.valnorix.hd.view;

public class TitleBarMode {
    int leftBtnCount = 1;
    int rightBtnCount = 1;
    boolean isShowTitle = true;

    public TitleBarMode(int leftBtnCount, int rightBtnCount, boolean isShowTitle) {
        super();
        this.leftBtnCount = leftBtnCount;
        this.rightBtnCount = rightBtnCount;
        this.isShowTitle = isShowTitle;
    }
}
