/*
 * Encodes a key press or release as a 9-byte message: a length word, a 1-byte down flag and a
 * 4-byte key value. The defaults are a key-down with value 0.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class KeyboardCommandContract {
	public KeyboardCommandContract() {
	}

	public KeyboardCommandContract(boolean _down, int _keyValue) {
		this.down = _down;
		this.keyValue = _keyValue;
	}

	public boolean down = true;
	public int keyValue = 0;

	public byte[] toBytes() {
		ByteBuf buf = BufferUtils.newBuffer();
		buf.writeInt(1 + 4 + 4);

		buf.writeBoolean(this.down);
		buf.writeInt(this.keyValue);
		buf.capacity(buf.writerIndex());

		return buf.array();
	}
}
