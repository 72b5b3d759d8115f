package com.valnorix.hd.view.maintab;

/**
 * 主页tab按钮接口
 * 
 */
public interface MainTabBtnInterface {

	/**
	 * item选中回调
	 */
	public static interface MainTabViewListener {
		/**
		 * 按钮选中
		 * 
		 * @param id
		 */
		public abstract void onItemCheck(int id);

		/**
		 * 重置选中状态
		 */
		public abstract void reset();

	}

	/**
	 * 返回当前tab选中状态
	 * 
	 * @return
	 */
	public abstract boolean isCheck();

	/**
	 * 设置选中状态
	 * 
	 * @param isCheck
	 */
	public abstract void setCheck(boolean isCheck);

	/**
	 * 设置tab按钮选中事件
	 * 
	 * @param mainTabViewListener
	 */
	public abstract void setMainTabViewListener(MainTabViewListener mainTabViewListener);

	/**
	 * Tab按钮ID，与{@link MainTabView.OnTabCheckListener#onCheck(int)}中的id为同一个id
	 * 
	 * @param id
	 */
	public abstract void setTabButtonId(int id);

	/**
	 * 更新指示标状态
	 * 
	 * @param text
	 *            指示标状态
	 */
	public abstract void updateIndicator(int text);

	/**
	 * 更新显示的文字
	 * 
	 * @param text
	 */
	public abstract void updateIndicator(String text);

}
