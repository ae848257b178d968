/*
 * Ties a font to a page and a view, reading all three from one binary record.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ViewFontInfo
{
	public int pageId;

	public String viewId;

	public FontInfo font;

	public ViewFontInfo()
	{

	}

	public ViewFontInfo(int _pageID, String _viewID, FontInfo _font)
	{
		this.pageId = _pageID;
		this.viewId = _viewID;
		this.font = _font;
	}

	public void deSerialize(byte[] info) throws Exception
	{
		ByteBuf buf = SerializeHelper.wrappedBuffer(info);
		buf.readInt();// 记录总大小
		// The nested font record comes first; if its leading int is -1, the font keeps its
		// defaults and reading goes on with pageId.
		FontInfo tmpFont = new FontInfo();
		tmpFont.deSerialize(buf);
		this.font = tmpFont;// 1:font
		this.pageId = buf.readInt();// 2:pageId
		this.viewId = SerializeUtils.readStrIntLen(buf);// 3:viewId
	}
}
