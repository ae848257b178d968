/*
 * Carries one group audio broadcast, made of the broadcaster's ID, the audio bytes and the group
 * ID, and converts it to and from bytes. toBytes writes a total length word followed by the three
 * fields, each as an int length and its bytes, and deseralize reads them back in the same order
 * after skipping the length word. An instance made with the no-argument constructor has null
 * fields until deseralize fills them.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public class BroadcastAudioContract
{
    /**
     * 群广播的人的ID
     */
    private String broadcasterID;
    /**
     * 声音的内容
     */
    private byte[] content;
    /**
     * 群的ID
     */
    private String groupID;
    
    public String getGroupid() {
        return groupID;
    }

  /**
   * 声音数据
   */
    public byte[] getContent() {
    	return content;
    }

  /**
   * 群广播的人的ID
   */
    public String getBroadcasterID() {
    	return broadcasterID;
    }

    public BroadcastAudioContract(String broadcasterID, String groupid,
    		byte[] content) {
    	super();
        this.broadcasterID = broadcasterID;
        this.content = content;
        this.groupID = groupid;
    }

    public BroadcastAudioContract() {
	}

    public byte[] toBytes() 
    {
        try {
        	ByteBuf buf = BufferUtils.newBuffer();
            byte[] broadcasterIDData=this.broadcasterID.getBytes("utf-8");
            byte[] groupIDData=this.groupID.getBytes("utf-8");

            // The length word counts itself plus 4 and the bytes of each field, so a 3-byte ID,
            // 100 audio bytes and a 2-byte group ID give 4+7+104+6=121.
            buf.writeInt(4 + 4 + broadcasterIDData.length+4+content.length+4+groupIDData.length);
           
            buf.writeInt(broadcasterIDData.length);
            buf.writeBytes(broadcasterIDData);     

            buf.writeInt(content.length);
            buf.writeBytes(content);         

            buf.writeInt(groupIDData.length);
            buf.writeBytes(groupIDData);            

            // Trims capacity to the bytes written so that array() returns exactly the encoded
            // message.
            buf.capacity(buf.writerIndex());       
            return buf.array();
        }
        catch (Exception e) {
            // A null field or an encoding failure makes toBytes return null.
            return null;
        }
    }
    public void deseralize(ByteBuf buf) throws Exception {
        buf.readInt();

        this.broadcasterID = SerializeUtils.readStrIntLen(buf);
        int len=buf.readInt();
        // Rejects a negative or oversized content length before allocating, so a corrupt length
        // fails with IndexOutOfBoundsException instead of a huge allocation.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("content length " + len + " exceeds readable bytes " + buf.readableBytes());
        }

        this.content =  new byte[len];
        buf.readBytes(this.content);

        this.groupID =  SerializeUtils.readStrIntLen(buf);
    }
}
