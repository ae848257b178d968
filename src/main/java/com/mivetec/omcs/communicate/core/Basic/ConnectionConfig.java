/*
 * Connection settings are held here: host and port, message timeout, maximum user ID length,
 * reconnect and heartbeat intervals, the system token and the current user ID. A shared default
 * instance, reached through getSingleton(), starts with no host and port 0 until its setters are
 * called. The public constructor builds an independent instance for a given host and port. clone()
 * builds a fresh instance through that constructor and copies only some of the settings across.
 */
package com.mivetec.omcs.communicate.core.Basic;

/**
 @functional   通讯连接的配置项
 */
class ConnectionConfig implements Cloneable {

	private ConnectionConfig() {

	}
	/**
	 * Built through the private constructor, so host stays null and port stays 0 until they are
	 * set.
	 */
	private static ConnectionConfig defaultInstance = new ConnectionConfig();

	public static ConnectionConfig getSingleton() {
		return defaultInstance;
	}

	/**
	 主机地址
	 */
	private String host;

	/**
	 通讯端口
	 */
	private int port;

	/**
	 消息超时
	 */
	private int messageTimeOut=30;

	/**
	 最大用户ID长度
	 */
	private byte maxLengthOfUserId=11;

	/**
	 重新连接的间隔时间
	 */
	private int reconnectInterval=5;

	private String currentUserId;

	/**
	 消息头长度
	 */
	private byte messageHeaderLength;

	/**
	 获取消息头长度
	 @return	消息头长度
	 */
	public byte getMessageHeaderLength() {
		return messageHeaderLength;
	}

	/**
	 获取系统令牌字符串
	 @return	系统令牌字符串
	 */
	public String getSystemToken() {
		return systemToken;
	}

	/**
	 设置系统令牌字符串
	 @param systemToken	系统令牌字符串
	 */
	public void setSystemToken(String systemToken) {
		this.systemToken = systemToken;
	}

	private String systemToken;

	/**
	 * Defaults to 5, the same as the reconnect interval.
	 */
	private int heartBeatInterval = 5;


	/**
	 通讯连接的配置，包括指定ip和端口号
	 @param host	IP地址
	 @param port	端口号
	 */
	public ConnectionConfig(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 获取心跳包的间隔时间
	 @return	间隔时间
	 */
	public int getHeartBeatInterval() {
		return heartBeatInterval;
	}

	/**
	 设置心跳包的间隔时间
	 @param heartBeatInterval	间隔时间
	 */
	public void setHeartBeatInterval(int heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
	}

	/**
	 获取重新连接的间隔时间
	 @return	重新连接的间隔时间
	 */
	public int getReconnectInterval() {
		return reconnectInterval;
	}

	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMessageTimeOut() {
		return messageTimeOut;
	}

	public void setMessageTimeOut(int messageTimeOut) {
		this.messageTimeOut = messageTimeOut;
	}

	public byte getMaxLengthOfUserId() {
		return maxLengthOfUserId;
	}

	public void setMaxLengthOfUserId(byte maxLengthOfUserId) {
		this.maxLengthOfUserId = maxLengthOfUserId;
	}

	/**
	 * 将主机、端口、系统令牌、当前用户ID、心跳间隔和消息超时复制到一个新的实例并返回
	 * @return 新的配置对象
	 */
	@Override
	public ConnectionConfig clone() {
		// Settings not copied here take their field initializer values in the copy: the reconnect
		// interval becomes 5 and the maximum user ID length becomes 11.
		ConnectionConfig newObj = new ConnectionConfig(this.host, this.port);
		newObj.setSystemToken(this.systemToken);
		newObj.setCurrentUserId(this.currentUserId);
		newObj.setHeartBeatInterval(this.heartBeatInterval);
		newObj.setMessageTimeOut(this.messageTimeOut);
		return newObj;
	}
}
