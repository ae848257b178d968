/*
 * Batches audio frames and packs them into one little-endian message: a size word, the frame
 * count, then each frame as an int length followed by its bytes. reset clears the batch and
 * restores the size word so the object can collect a new batch.
 */
package com.mivetec.omcs.proto;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送声音帧序列
 */
public class AudioFrames
{
    /**
     * Running byte count of everything after the size word itself: 4 for the frame count plus 4
     * and the length of each added frame.
     */
    int dataSize = 4;
    private List<byte[]> frames = new ArrayList<byte[]>(6);

    public  void addFrame(byte[] bt) {
    	dataSize += 4 + bt.length;
    	frames.add(bt);
    }

    public byte[] toBytes()  {
        try {
            // Starts at 8 for the size word and the count; frames of 10 and 20 bytes give
            // 8+14+24=46 bytes in all, while dataSize holds 42.
            int totalLen = 8;
            for (int x = 0; x < frames.size(); x++)
            {
                byte[] bt = frames.get(x);
                totalLen += 4;
                totalLen += bt.length;

            }
            ByteBuf buf = Unpooled.buffer(totalLen).order(ByteOrder.LITTLE_ENDIAN);
            buf.writeInt(this.dataSize);
            buf.writeInt(frames.size());
            for (int x = 0; x < frames.size(); x++)
            {
                byte[] bt = this.frames.get(x);
                buf.writeInt(bt.length);
                buf.writeBytes(bt);
            }
            return buf.array();
        } catch (Exception e) {
            // Any failure while encoding yields null instead of an exception.
            return null;
        }
    }

    public int getFrameCount() {
        return this.frames.size();
    }

    public  void reset() {
        this.dataSize = 4;
        this.frames.clear();
    }
   
}
