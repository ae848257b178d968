/*
 * Holds one desktop frame and the mouse position that goes with it. The layout is a length word,
 * the frame as an int length plus bytes, then the mouse position's own encoding, and the
 * byte-array constructor reads it back in that order.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class DeskTopFrameContract {
	byte[] frameData;
	MousePosition mousePosition;

	public byte[] getFrameData() {
		return frameData;
	}

	public void setFrameData(byte[] frameData) {
		this.frameData = frameData;
	}

	public MousePosition getMousePosition() {
		return mousePosition;
	}

	public void setMousePosition(MousePosition mousePosition) {
		this.mousePosition = mousePosition;
	}

	public byte[] toBytes() {
		ByteBuf buf = BufferUtils.newBuffer();

		byte[] mBytes = mousePosition.toBytes();

		// Counts the length word, the frame length field, the frame and the mouse bytes; a
		// 1000-byte frame adds 1008 to the mouse bytes.
		buf.writeInt(4 + 4 + frameData.length + mBytes.length);

		buf.writeInt(frameData.length);
		buf.writeBytes(frameData);
		buf.writeBytes(mBytes);

		buf.capacity(buf.writerIndex());

		return buf.array();
	}

	/**
	 * frameData stays null here, so setFrameData must be called before toBytes.
	 */
	public DeskTopFrameContract() {
		this.mousePosition = new MousePosition();
	}

	public DeskTopFrameContract(byte[] info) {
		ByteBuf buf = BufferUtils.wrappedBuffer(info);
		buf.readInt();

		int frameLength = buf.readInt();
		// Rejects a negative or too large frame length before allocating.
		if (frameLength < 0 || frameLength > buf.readableBytes()) {
			throw new IndexOutOfBoundsException("frame length " + frameLength + " exceeds readable bytes " + buf.readableBytes());
		}
		this.frameData = new byte[frameLength];
		buf.readBytes(this.frameData);

		this.mousePosition = new MousePosition();
		mousePosition.deseralize(buf);
	}
}
