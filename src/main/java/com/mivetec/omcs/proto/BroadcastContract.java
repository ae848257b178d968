/*
 * Carries a general group broadcast: sender ID, group ID, an integer information type, the content
 * bytes, the action to take when the channel is busy, and the discard-on-rejudge flag. toBytes
 * lays these out after a total length word as busy action code, sender ID, content, flag, group ID
 * and information type, with the strings and the content each prefixed by an int length.
 * deseralize reads the same sequence back, so the two methods must change together. The fields
 * stay null until the full constructor or deseralize sets them.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public  class BroadcastContract
{
    private ActionTypeOnChannelIsBusy actionOnBusy;
    /**
     * 广播的类型
     */
    private int informationType;

    /**
     * 群广播的人的ID
     */
    private String broadcasterID;
    /**
     * 广播的内容
     */
    private byte[] content;
    /**
     * 是否丢弃重传的消息
     */
    private boolean discardOnToBeRejudge;
    /**
     * 群的ID
     */
    private String groupID;
    public ActionTypeOnChannelIsBusy getActionTypeOnChannelIsBusy() {
        return actionOnBusy;
    }

    /**
     * 群广播的人的ID
     */
    public String getBroadcasterID() {
        return broadcasterID;
    }

    /**
     * 广播的内容
     */
    public byte[] getContent() {
    	return content;
    }

    /**
     * 是否丢弃重传的消息
     */
    public boolean isDiscardOnToBeRejudge() {
        return this.discardOnToBeRejudge;
    }

 
    public String getGroupID() {
    	return groupID;
    }

    /**
     * 广播的类型
     */
    public int getInformationType() {
    	return informationType;
    }

    public BroadcastContract()
    {
    }

    /**
     * 构造函数
     * @param uid 广播人的ID
     * @param groupID 群ID
     * @param broadcastType 消息类型
     * @param content 消息内容
     * @param actionTypeOnChannelIsBusy 信道繁忙时候的操作
     * @param discardOnToBeRejudge 是否丢弃重传的消息
     */
    public BroadcastContract(String uid, String groupID, int broadcastType,
    		byte[] content,
    		ActionTypeOnChannelIsBusy actionTypeOnChannelIsBusy,
    		boolean discardOnToBeRejudge) {
        this.groupID = groupID;
        this.broadcasterID = uid;
        this.informationType = broadcastType;
        this.content = content;
        this.actionOnBusy = actionTypeOnChannelIsBusy;
        this.discardOnToBeRejudge = discardOnToBeRejudge;
    }

    public byte[] toBytes()  {
    	try
    	{
    		 ByteBuf buf = BufferUtils.newBuffer();
             byte[] broadcasterIDData=this.broadcasterID.getBytes("utf-8");
             byte[] groupIDData=this.groupID.getBytes("utf-8");

             // The length word counts itself and every field, including 1 byte for the flag; a
             // 2-byte sender ID, 3 content bytes and a 2-byte group ID give
             // 4+4+4+2+4+3+1+4+2+4=32.
             buf.writeInt(4+4+4+broadcasterIDData.length+4+content.length+1+4+groupIDData.length+4);
             // The busy action goes out as its numeric value from getValue and is mapped back with
             // getActionTypeByCode on decode.
             buf.writeInt(this.actionOnBusy.getValue());
             buf.writeInt(broadcasterIDData.length);
             buf.writeBytes(broadcasterIDData);     

             buf.writeInt(content.length);
             buf.writeBytes(content);

             buf.writeBoolean(this.discardOnToBeRejudge);

             buf.writeInt(groupIDData.length);
             buf.writeBytes(groupIDData);     

             buf.writeInt(this.informationType);

             // Trims capacity to the written bytes so that array() holds only the message.
             buf.capacity(buf.writerIndex());
             return buf.array();
        }
        catch (Exception e) {
            // A null field, including a null busy action, makes toBytes return null rather than
            // throw.
            return null;
        }
    }

    public  void deseralize(ByteBuf buf) throws Exception {
        // Skips the total length word, which decoding does not use.
        buf.readInt();
        this.actionOnBusy = ActionTypeOnChannelIsBusy.getActionTypeByCode(buf.readInt());
        
        this.broadcasterID = SerializeUtils.readStrIntLen(buf);
        int len=buf.readInt();
        // Guards the content allocation: a negative or too large length fails with
        // IndexOutOfBoundsException.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("content length " + len + " exceeds readable bytes " + buf.readableBytes());
        }

        this.content =  new byte[len];
        buf.readBytes(this.content);

        this.discardOnToBeRejudge=buf.readBoolean();

        this.groupID =  SerializeUtils.readStrIntLen(buf);

        this.informationType = buf.readInt();
    }

}
