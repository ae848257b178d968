/*
 * Answers a connect request with a control-allowed flag, machine type, output flag, result, a text
 * tag and the video size, and converts all of it to and from bytes. The layout after the length
 * word is control flag, machine type, output flag, result ordinal, tag as an int length plus UTF-8
 * bytes, then the encoded video size, and both directions follow this order.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public class ConnectResponseContract {

	public boolean allowControl = false;
	public int machineType = 1;
	public boolean output = true;
	public ConnectResult result = ConnectResult.Succeed;
	public String tag = "";
	public SrceenSize videoSize;

	public ConnectResponseContract() {
		this.videoSize = new SrceenSize();
	}

	public ConnectResponseContract(boolean _output) {
		this.output = _output;
		this.videoSize = new SrceenSize();
	}

	public ConnectResponseContract(boolean outputV, int width, int height) {
		this.output = outputV;
		this.videoSize = new SrceenSize();
		videoSize.setWidth(width);
		videoSize.setHeight(height);
	}

	public byte[] toBytes() {
		try {
			ByteBuf buf = BufferUtils.newBuffer();

			byte[] srceenSizeBytes = videoSize.toBytes();

			byte[] tagData = this.tag.getBytes("utf-8");

			// The length word counts itself, the two 1-byte flags, machine type, result, tag
			// length, the tag bytes and the video size bytes.
			buf.writeInt(4 + 1 + 4 + 1 + 4 + 4 + tagData.length
					+ srceenSizeBytes.length);
			buf.writeBoolean(this.allowControl);
			buf.writeInt(this.machineType);
			buf.writeBoolean(this.output);
			// The result goes out as its ordinal, so reordering the ConnectResult constants
			// changes wire values; decoding indexes values() and throws on an out-of-range number.
			buf.writeInt(this.result.ordinal());

			buf.writeInt(tagData.length);
			buf.writeBytes(tagData);
			buf.writeBytes(srceenSizeBytes);
			
			buf.capacity(buf.writerIndex());

			return buf.array();
		} catch (Exception e) {
			// Any encoding failure yields null.
			return null;
		}

	}

	public ConnectResponseContract(byte[] info) throws Exception {
		ByteBuf buf = BufferUtils.wrappedBuffer(info);
		buf.readInt();

		this.allowControl = buf.readBoolean();
		this.machineType = buf.readInt();
		this.output = buf.readBoolean();
		this.result = ConnectResult.values()[buf.readInt()];
		this.tag = SerializeUtils.readStrIntLen(buf);

		this.videoSize = new SrceenSize();
		this.videoSize.deseralize(buf);
	}
}
