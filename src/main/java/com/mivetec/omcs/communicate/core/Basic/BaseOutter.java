/*
 * Common base for outbound helpers. Each helper holds the MessageEngine and sends through its
 * PacketChannelThread in one of three ways: without waiting, with a replay flag, or synchronously,
 * where it returns the reply or throws ResponseTimeoutException. register and onAction do nothing
 * here and are hooks for subclasses.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

abstract class BaseOutter {
	protected MessageEngine engine;

	public BaseOutter(MessageEngine engine) {
		this.engine = engine;
	}

	protected void sendPackte(SendPacket sp) {
		engine.getMsgBus().sendMessage(sp);
	}

	protected int generateMessageId() {
		return MessageIdGenerator.generateMessageId();
	}

	protected ParsedPackage sendPackteSync(SendPacket sp)
			throws ResponseTimeoutException {
		return engine.getMsgBus().sendMessageSync(sp);
	}

	protected void sendPackte(SendPacket sp, boolean enableReplay) {
		engine.getMsgBus().sendMessage(sp, enableReplay);
	}

	protected byte getUIDMaxLen() {
		return engine.getConfig().getMaxLengthOfUserId();
	}

	protected String getCurrentUserId() {
		return engine.getConfig().getCurrentUserId();
	}

	public void register(PacketChannelThread iBus) {
	}

	public void onAction(MessageHeader header, ByteBuf byteBuf) {
	}
}
