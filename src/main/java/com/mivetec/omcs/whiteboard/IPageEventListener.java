package com.mivetec.omcs.whiteboard;

/**
 * 白板页面事件侦听器接口
 */
public interface IPageEventListener {
	/**
	 * 当前页索引值改变后调用此方法。
	 * @param index 当前页索引。
	 */
	void curPageIndexChanged(int index);

	/**
	 * 总页数改变后调用此方法。
	 * @param totalPage 总页数。
	 */
	void totalPageCountChanged(int totalPage);
}
