package com.mivetec.omcs.communicate.core.Basic;

/**
 * Byte code written into the message header. Every request built in this package sends ANDROID
 * (5).
 */
public enum ClientType
{
	/// <summary>
	/// .NET客户端
	/// </summary>
	DOT_NET((byte)0),
	/// <summary>
	/// Silverlight客户端
	/// </summary>
	SILVER_LIGHT((byte)1),
	/// <summary>
	/// 微软手机客户端
	/// </summary>
	WINDOWS_PHONE((byte)2),
	/// <summary>
	/// Flash/Flex客户端
	/// </summary>
	FLASH((byte)3),
	/// <summary>
	/// 苹果手机客户端
	/// </summary>
	IOS((byte)4),
	/// <summary>
	/// 安卓客户端
	/// </summary>
	ANDROID((byte)5),
	/// <summary>
	/// 其他客户端
	/// </summary>
	OTHER((byte)6);

	private byte type;
	
	ClientType(byte type)
	{
		this.type = type;
	}

	public byte getType() {
		return type;
	}
}
