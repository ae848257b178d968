/*
 * Decodes a resize of one view: after a length prefix it reads a type-named action, then a
 * position point, then the page ID, in that fixed order.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 缩放一个视图的合同
 */
class ResizeViewContract {
    public int pageID;
    public ResizeAction action;
    public Point position;
    public ResizeViewContract() {

    }
    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int size=buffer.readInt();
        this.action=readAction(buffer);
        this.position=WhiteboardUtils.readPoint(buffer);
        pageID=buffer.readInt();
    }

    /**
     * The action starts with its type name, passed through WhiteboardUtils.getRealTypeName before
     * matching, and the matching class decodes the rest of the action from the same buffer.
     */
    private ResizeAction readAction(ByteBuf buffer) throws Exception {
        ResizeAction action = null;
        String typeName = SerializeUtils.readStrIntLen(buffer);
        typeName = WhiteboardUtils.getRealTypeName(typeName);
        switch (typeName) {
            case "SinglePointResizeAction":
                ElementInfo singlePointResizeAction = new ElementInfo();
                singlePointResizeAction.deSerialize(buffer);
                action = singlePointResizeAction;
                break;
            case "RectResizeAction":
                HotPointShape rectResizeAction = new HotPointShape();
                rectResizeAction.deSerialize(buffer);
                action = rectResizeAction;
                break;
            // An unrecognised name returns null without reading the action's body, so the
            // following reads start right after the name.
            default:
                break;
        }

        return action;
    }
}
