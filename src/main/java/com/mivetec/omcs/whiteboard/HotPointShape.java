/*
 * Describes a resize handle at one hot-point position on a bounded shape. It is built either from
 * the target shape itself or from a wire buffer that carries the position code and view id.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class HotPointShape extends ResizeAction {
	public HotPointShape(){
	}

    /**
     * Keeps both the target shape and its viewId, so that a resize can later find the view by id.
     */
    public HotPointShape(BoundedShape target, RectHotPointPosition hpType){
        this.viewID = target.viewId;
        this.view = target;
		this.hotPointPosition = hpType;
    }

    public RectHotPointPosition hotPointPosition = RectHotPointPosition.BotMid;

	@Override
	public void deSerialize(byte[] info) throws Exception {
		   ByteBuf buffer= SerializeHelper.wrappedBuffer(info);
			deSerialize(buffer);
	}

	/**
	 * A length of -1 marks an absent record, and the fields then keep their defaults, such as
	 * BotMid.
	 */
	public void deSerialize(ByteBuf buffer) throws Exception {
			int length=buffer.readInt();
			if(length==-1){
				return;
			}

			int type=buffer.readInt();
			this.hotPointPosition=RectHotPointPosition.getRectHotPointPosition(type);
			this.viewID=SerializeUtils.readStrIntLen(buffer);
	}

}
