/*
 * Base for resize actions that hold a target view; deSerialize reads a length prefix and, unless
 * it is -1, a view ID string with an int length prefix.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

abstract class ResizeAction {
    public String viewID;
    public BaseShape view;

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int len=buffer.readInt();
        if(len==-1)
            return;

        viewID = SerializeUtils.readStrIntLen(buffer);
    }
}
