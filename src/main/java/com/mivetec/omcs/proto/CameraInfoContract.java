/*
 * Describes a camera endpoint, with its output flag, height and width, as a fixed 21-byte record:
 * length, machine type, output flag, a reserved word, height, width. One constructor builds a
 * local description with machine type 1 and reserved 0; the other decodes received bytes as
 * little-endian in the same order.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

public class CameraInfoContract {
	private int totalLength;
	private int machineType;
	private boolean output;
	private int reserved;
	private int height;
	private int width;

	public int getMachineType() {
		return machineType;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isOutput() {
		return output;
	}
	
	public void setOutput(boolean output) {
		 this.output=output;
	}
	
	public CameraInfoContract(boolean output, int width, int height) {
		this.output = output;
		this.reserved = 0;
		this.height = height;
		this.width = width;
		this.machineType=1;
	}

	public CameraInfoContract(byte[] data) {
		ByteBuf buf = Unpooled.wrappedBuffer(data).order(
				ByteOrder.LITTLE_ENDIAN);
		// Fields are read in wire order, height before width; input shorter than 21 bytes makes a
		// read throw IndexOutOfBoundsException.
		this.totalLength = buf.readInt();
		this.machineType = buf.readInt(); 
		this.output = buf.readBoolean();
		this.reserved = buf.readInt();
		this.height = buf.readInt();
		this.width = buf.readInt();
	}

	public byte[] toBytes() {
		ByteBuf buf = BufferUtils.newBuffer(21);
		// 21 is 4 for the length word, 4 machine type, 1 flag, 4 reserved, 4 height and 4 width.
		buf.writeInt(21);
		buf.writeInt(this.machineType);
		buf.writeBoolean(this.output);
		buf.writeInt(this.reserved);
		buf.writeInt(this.height);
		buf.writeInt(this.width);
		return buf.array();
	}
}
