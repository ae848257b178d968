/*
 * Maps each message kind to the short code carried in the message header, and maps codes back to
 * kinds through getMessageTypeByCode.
 */
package com.mivetec.omcs.communicate.core.Basic;

enum MessageType
{
	REQ_OR_RESP_LOGON((short)112),
	
	REQ_KICK_OUT((short)108),

	REQ_OR_RESP_MY_IP(((short)101)),

	REQ_OR_RESP_ONLINE_USERS(((short)110)),
	
	REQ_OR_RESP_IF_USER_ONLINE((short)111),

	/**
	 * BasicMessageHandler answers an incoming REQ_PING with a ping acknowledgement.
	 */
	REQ_PING((short)102),

	RESP_PING_ACK((short)103),

	REQ_HEART_BEAT((short)104),
	
	BE_KICKED_OUT_NOTIFY((short)109),	

	BE_FORCED_OUT_NOTIFY((short)105),

	
	NORMAL_MESSAGE_ASYNC((short)201),
	//同步用户发送的信息
	NORMAL_MESSAGE_SYNC((short)202),
	/**
	 * InformationMessage.buildResp sends the reply to a QUERY_SYNC request as QUERY_RESP.
	 */
	QUERY_SYNC((short)203),
	QUERY_RESP((short)204),

	BLOB((short)207),
	BLOB_TAG((short)208),

	
	/**
	 * AckResponse builds its reply header with ACK_RESP.
	 */
	ACK_REQ((short)205),
	ACK_RESP((short)206),	

	
	FILE_TRANSFER((short)301),

	//需要指定接收端是否同意接收
	FILE_REJECT_OR_ACCEPT_REQ((short)302),
	FILE_PACKAGE((short)303),
	FILE_CANCEL_SEND((short)304),
	FILE_CANCEL_RECEIVE((short)305),

	
	FRIEND_ONLINE_NOTIFY((short)501),
	REQ_OR_RESP_FRIENDS((short)502),

	
	GROUP_MENBER_ONLINE_NOTIFY((short)602),
	GROUP_MENBER_OFFLINE_NOTIFY((short)601),
	REQ_OR_RESP_GROUP_MEMBERS((short)603),
	
	REQ_OR_NOTIFY_BROADCAST((short)604),
	REQ_OR_NOTIFY_BROADCAST_BLOB((short)605),
	

	
	CONTACT_ONLINE((short)702),
	CONTACT_OFFLINE((short)701),
	REQ_RESP_CONTACTMATE((short)703),
	
	//广播消息
	CONTACT_BROADCAST((short)704),
	CONTACT_BROADCAST_BLOB((short)705),
	
	REQ_RESP_CONTACT((short)706);
	
	private short typeCode;
	
	MessageType(short type)
	{
		typeCode = type;
	}

	public short getType() {
		return this.typeCode;
	}

	/**
	 * Linear search over all constants; an unknown code returns null rather than throwing, so 203
	 * gives QUERY_SYNC and 999 gives null.
	 */
	public static MessageType getMessageTypeByCode(short code) {
		for (MessageType type : MessageType.values()) {
			if (type.getType() == code)
				return type;
		}
		return null;
	}
}
