package com.mivetec.omcs.core;

/**
 * 白板公共方法
 */
class WhiteBoardUtils {
	/**
	 * 是否是白板消息
	 * @param infoType 信息类型
	 * @return 是否是
	 */
	public static boolean isWhiteBoardMessage(int infoType)
	{
		// Both ends are inclusive, so 300 and 400 count as whiteboard types.
		return infoType>=300&& infoType <= 400;
	}

}
