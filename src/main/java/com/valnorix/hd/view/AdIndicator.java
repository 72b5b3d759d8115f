/*
 * Callbacks for an ad-area page indicator, which is told the page count and current index, follows
 * pager scroll, selection and scroll-state events, and has an integer visibility.
 */
package com.valnorix.hd.view;

/**
 * 广告区域图片指示器
 */
public interface AdIndicator {

	public void notifyPageCountChanged(int newPageCount, int pageIndex);

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) ;

	public void onPageSelected(int position) ;

	public void onPageScrollStateChanged(int state) ;
	
	public int getVisiblity() ;
	
	public void setVisiblity(int visiblity) ;
}
