/*
 * Parses the online user list that follows a header: a body length, a user count, then that many
 * length-prefixed IDs. The header is attached separately through setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class OnlineUsersResponse implements ParsedPackage {
    private MessageHeader header;
    private int bodyLen;
    private List<String> userList;

    @Override
    public void deserialize(ByteBuf bodyText) throws IOException
    {
        this.bodyLen = bodyText.readInt();
        // A count of 0 or less leaves an empty list; each call replaces the previous list.
        int userCount=bodyText.readInt();
        this.userList=new ArrayList<String>();
        for (int i = 0; i < userCount; i++)
        {
          String userID=  SerializeUtils.readStrIntLen(bodyText);
          this.userList.add(userID);
        }
    }

    public int getBodyLen()
    {
        return bodyLen;
    }

    public void setBodyLen(int bodyLen)
    {
        this.bodyLen = bodyLen;
    }

    public List<String> getUserList()
    {
        return userList;
    }

    public void setUserList(List<String> userList)
    {
        this.userList = userList;
    }

    @Override
    public MessageHeader getHeader()
    {
        return this.header;
    }

    @Override
    public void setHeader(MessageHeader header)
    {
        this.header=header;
        
    }

}
