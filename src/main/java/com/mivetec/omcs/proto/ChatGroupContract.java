/*
 * Encodes a request naming a chat type and a group ID: a length word, the type's code from
 * ChatType.value, then the group ID as an int length and its UTF-8 bytes.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class ChatGroupContract
{
    private ChatType chatType;
    private String groupID;

    public ChatGroupContract(ChatType chatType, String groupid)
    {
        this.chatType = chatType;
        this.groupID = groupid;
    }

    public byte[] toBytes() throws Exception {
    	 ByteBuf buf = BufferUtils.newBuffer();

         byte[] groupIDData=this.groupID.getBytes("utf-8");

         // 8 covers the length word and the type code, 4 the ID length; a 5-byte group ID gives
         // 17.
         buf.writeInt(8 + groupIDData.length + 4);
         buf.writeInt(this.chatType.value());

         buf.writeInt(groupIDData.length);
         buf.writeBytes(groupIDData);     

         buf.capacity(buf.writerIndex());
         return buf.array();
    }
   
}
