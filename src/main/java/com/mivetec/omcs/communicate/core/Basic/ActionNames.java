package com.mivetec.omcs.communicate.core.Basic;

/**
 @functional   心跳包以及重连时所使用的ActionName
 */
class ActionNames {
	/**
	 心跳包的ActionName
	 */
	public static final String heartBeatAction = "action_heartBeat";

	/**
	 重连的ActionName
	 */
	public static final String reconnectAction = "action_reconnect";
}
