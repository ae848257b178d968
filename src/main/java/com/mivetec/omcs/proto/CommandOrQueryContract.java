/*
 * Carries a command or query for a multimedia device: an optional command payload, an integer
 * command type and the target device type. toBytes writes a length word, the payload as an int
 * length and its bytes, the command type and the device type's code; the byte-array constructor
 * reads the same order as little-endian.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

public class CommandOrQueryContract {
	private int totalLength;
	private int commandLength;
	private byte[] command;
	private int commandType;
	private MultimediaDeviceType deviceType;

	public byte[] getCommand() {
		return command;
	}

	public int getCommandType() {
		return commandType;
	}

	public MultimediaDeviceType getMultimediaDeviceType() {
		return deviceType;
	}

	public CommandOrQueryContract(MultimediaDeviceType multimediaDeviceType,
			int commandType, byte[] command) {
		this.command = command;
		// A null command is sent with length 0 and no payload bytes.
		if (command == null) {
			this.commandLength = 0;
		} else {
			this.commandLength = command.length;
		}
		this.commandType = commandType;
		this.deviceType = multimediaDeviceType;
	}

	public byte[] toBytes() {
		ByteBuf buf = BufferUtils.newBuffer();
		buf.writeInt(4 + this.commandLength + 4 + 4);

		buf.writeInt(this.commandLength);
		// Skipping writeBytes at length 0 keeps a null command from being dereferenced.
		if (this.commandLength > 0) {
			buf.writeBytes(this.command);
		}
		buf.writeInt(this.commandType);
		// A null device type throws here, since toBytes has no catch.
		buf.writeInt(this.deviceType.value());

		buf.capacity(buf.writerIndex());
		return buf.array();
	}
	
	public CommandOrQueryContract(byte[] data) {
		ByteBuf buf = Unpooled.wrappedBuffer(data).order(
				ByteOrder.LITTLE_ENDIAN);
		this.totalLength = buf.readInt();
		this.commandLength = buf.readInt();
		// Caps the payload length at what remains to read; a zero or negative length reads no
		// payload and leaves command null.
		if (this.commandLength > buf.readableBytes()) {
			throw new IndexOutOfBoundsException("command length " + this.commandLength + " exceeds readable bytes " + buf.readableBytes());
		}
		if (this.commandLength > 0) {
			this.command = new byte[this.commandLength];
			buf.readBytes(this.command);
		}
		this.commandType = buf.readInt();
		// The device type code goes through MultimediaDeviceType.getActionTypeByCode to get the
		// enum back.
		this.deviceType = MultimediaDeviceType.getActionTypeByCode(buf.readInt());
	}
}
