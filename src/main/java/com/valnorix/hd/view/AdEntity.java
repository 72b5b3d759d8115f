/*
 * Subclasses supply this ad-area item's URL, width, height and click response.
 */
package com.valnorix.hd.view;

/**
 * 广告区域元数据信息
 */
public abstract class AdEntity {

	protected abstract String getUrl();

	protected abstract int getWidth();

	protected abstract int getHeigth();
	
	protected abstract void responseClick();

}
