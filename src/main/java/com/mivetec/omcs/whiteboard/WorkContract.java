/*
 * Decodes a whiteboard snapshot: after a length prefix it reads the group ID string, then builds a
 * fresh WhiteboardWork and lets it read the rest of the same buffer.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class WorkContract {
    public String groupID;
    public WhiteboardWork work;

    public WorkContract() {

    }

    public WorkContract(String group, WhiteboardWork _work) {
        this.groupID = group;
        this.work = _work;
    }

    public void deSerialize(byte[] info) throws Exception{
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int size=buffer.readInt();
        groupID=SerializeUtils.readStrIntLen(buffer);
        work = new WhiteboardWork();
        work.deSerialize(buffer);
    }
}
