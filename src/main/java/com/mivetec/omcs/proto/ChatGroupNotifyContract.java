/*
 * Decodes a notice naming a chat type, a group and a user: after a skipped length word come the
 * chat type code, the group ID and then the user ID.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

public class ChatGroupNotifyContract
{
    private String userID;
    private String groupID;
    private ChatType chatType;

    public String getUserID() {
        return this.userID;
    }

    public String getGroupID() {
        return this.groupID;
    }

    public ChatType getChatType() {
        return this.chatType;
    }

    public ChatGroupNotifyContract(byte[] data)
    {
    	ByteBuf buf = BufferUtils.wrappedBuffer(data);
    	buf.readInt();
    	// An unknown type code leaves chatType null, because getActionTypeByCode returns null for
    	// it.
    	this.chatType = ChatType.getActionTypeByCode(buf.readInt());
    	
        try {
        	this.groupID = SerializeUtils.readStrIntLen(buf);
        	this.userID = SerializeUtils.readStrIntLen(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
