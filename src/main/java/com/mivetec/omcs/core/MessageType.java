package com.mivetec.omcs.core;

/**
 * 消息类型枚举类型
 */
enum MessageType {
	/**
	 * Codes are grouped by hundreds, not listed in numeric order. Each code must stay unique,
	 * because lookup returns the first match.
	 */
	REQ_OR_RESP_LOGON((short) 112),// 登录请求信息类型
	REQ_KICK_OUT((short) 108),// 请求踢人下线信息类型
	REQ_OR_RESP_MY_IP((short) 101),// 获取我的IP信息类型
	REQ_OR_RESP_ONLINE_USERS((short) 110),
	REQ_OR_RESP_IF_USER_ONLINE((short) 111),// 请求查询某ID是否在线类型
	REQ_PING((short) 102),// 请求测试网络类型
	RESP_PING_ACK((short) 103),// 测试网络响应ACK类型
	REQ_HEART_BEAT((short) 104),// 心跳测试请求类型
	BE_KICKED_OUT_NOTIFY((short) 109),// 被踩下线通知类型
	BE_FORCED_OUT_NOTIFY((short) 105),// 被迫掉线通知类型
	NORMAL_MESSAGE_ASYNC((short) 201),// 普通异步消息类型
	NORMAL_MESSAGE_SYNC((short) 202),// 普通同步消息类型
	QUERY_SYNC((short) 203),// 关键业务数据普通同步请求类型
	QUERY_RESP((short) 204),// 关键业务数据普通同步响应类型
	BLOB((short) 207),// 服务器端异步消息类型
	BLOB_TAG((short) 208),// 客户端异步消息类型
	ACK_REQ((short) 205),
	ACK_RESP((short) 206),
	/**
	 * File codes 301-305 fall inside the 300-400 range that WhiteBoardUtils treats as whiteboard
	 * types.
	 */
	FILE_TRANSFER((short) 301),// 文件传输请求信息类型
	FILE_REJECT_OR_ACCEPT_REQ((short) 302),// 同意或拒绝文件传输请求信息类型
	FILE_PACKAGE((short) 303),// 文件包信息类型
	FILE_CANCEL_SEND((short) 304),// 取消文件发送信息类型
	FILE_CANCEL_RECEIVE((short) 305),// 取消文件接收信息类型
	FRIEND_ONLINE_NOTIFY((short) 501),// 联系人上线通知类型
	REQ_OR_RESP_FRIENDS((short) 502),// 请求或响应联系人列表类型
	/**
	 * In both the group pair and the contact pair, offline has the lower code.
	 */
	GROUP_MENBER_ONLINE_NOTIFY((short) 602),// 群成员上线通知信息类型
	GROUP_MENBER_OFFLINE_NOTIFY((short) 601),// 群成员下线通知信息类型
	REQ_OR_RESP_GROUP_MEMBERS((short) 603),// 请求或响应群组成员列表类型
	REQ_OR_NOTIFY_BROADCAST((short) 604),// 请求或通知群广播消息类型
	REQ_OR_NOTIFY_BROADCAST_BLOB((short) 605),// 请求或通知异步群广播消息类型
	CONTACT_ONLINE((short) 702),// 通讯录（联系人）上线通知类型
	CONTACT_OFFLINE((short) 701),// 通讯录（联系人）下线通知类型
	REQ_RESP_CONTACTMATE((short) 703),// 请求或响应通讯录（联系人）对象类型
	CONTACT_BROADCAST((short) 704),// 通讯录（联系人）广播消息类型
	CONTACT_BROADCAST_BLOB((short) 705),// 通讯录（联系人）广播异步消息类型
	REQ_RESP_CONTACT((short) 706)
    ;// 请求或响应通讯录

	private short type;

	MessageType(short iType) {
		type = iType;
	}

	public short getType() {
		return type;
	}

	/**
	 * 根据类型编码获取对应的消息类型枚举对象
	 * @param code 类型编码
	 * @return 对应的消息类型枚举对象
	 */
	public static MessageType getMessageTypeByCode(short code) {
		// A linear scan over all values. An unknown code returns null, so callers must check for
		// it.
		for (MessageType type : MessageType.values())
			if (type.getType() == code) {
				return type;
			}

		return null;
	}
}
