/*
 * Page operations that a whiteboard offers its host: clearing, adding and removing pages, reading
 * and setting the current index, counting pages and registering an IPageEventListener.
 */
package com.mivetec.omcs.whiteboard;

public interface IWhiteBoardConnector {
	/**
	 * 清除当前页面。
	 */
	void clearCurrentPage();

	/**
	 * 创建新页面。
	 */
	void createPage();

	/**
	 * 移除当前页面。
	 */
	void removeCurrentPage() throws Exception;

	/**
	 * 获取当前页面索引。
	 *
	 * @return 当前页面索引
	 */
	int getCurrentPageIndex();

	/**
	 * 设置当前页面索引。
	 */
	void setCurrentPageIndex(int curPageIndex);

	/**
	 * 获取总页面数量。
	 */
	int getTotalPageCount();

	/**
	 * 设置页面事件侦听器。
	 */
	void setPageEventListener(IPageEventListener pageEventListener);
}
