/*
 * Packs one broadcast video frame for a group into bytes: a total length word, the frame as an int
 * length and its data, a 16-bit frame index, the group ID and a single quality byte.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public class BroadcastVideoFrameContract
{
    private byte[] frameData;

    /**
     * Index of this frame
     */
    private short frameIndex;

    private byte videoQuality;

    private String groupID;
    public String getGroupID()
    {
        return this.groupID;
    }
   
      public BroadcastVideoFrameContract()
      {
	
	}
	
      public BroadcastVideoFrameContract(byte[] frameData, short frameIndex,
				byte videoQuality,String gID) {
			super();
			this.frameData = frameData;
			this.frameIndex = frameIndex;
			this.videoQuality = videoQuality;
			this.groupID = gID;
	  }

	public byte[] getFrameData() {
		return frameData;
	}

	public short getFrameIndex() {
		return frameIndex;
	}

	public byte getVideoQuality() {
		return videoQuality;
	}
  
    public byte[] toBytes() {
    	ByteBuf buf=null;
    	
        try {
        	buf = BufferUtils.newBuffer();

            byte[] groupIDData=this.groupID.getBytes("utf-8");

            // The length word counts itself, 4 for the frame length, 2 for the index, 4 plus the
            // bytes of the group ID and 1 for the quality; a 100-byte frame and a 3-byte group ID
            // give 118.
            buf.writeInt(4+4+frameData.length+2+4+groupIDData.length+1);
            buf.writeInt(frameData.length);
            buf.writeBytes(this.frameData);
            buf.writeShort(this.frameIndex);
            SerializeUtils.writeDataWithIntLen(buf,groupIDData);
            buf.writeByte(this.videoQuality);

            return BufferUtils.getValidData(buf);
        } catch (Exception ee) {
           
            // A null frame or group ID, or any other encoding failure, yields null.
            return null;
        }
    }
}
