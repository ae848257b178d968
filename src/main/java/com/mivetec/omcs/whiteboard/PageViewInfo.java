/*
 * Pairs a page number with a view id and reads both from a binary record.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class PageViewInfo
{
	public int pageId;

	public String viewId;

	public PageViewInfo()
	{

	}

	public PageViewInfo(int _pageID, String _viewID)
	{
		this.pageId = _pageID;
		this.viewId = _viewID;
	}

	public void deSerialize(byte[] info) throws Exception
	{
		ByteBuf buf = SerializeHelper.wrappedBuffer(info);
		// The size value is read only to move past it, and no -1 check is made here.
		buf.readInt();// 记录总大小
		this.pageId = buf.readInt();// 1:pageId
		this.viewId = SerializeUtils.readStrIntLen(buf);// 2:viewId
	}
}
