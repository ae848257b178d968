package com.mivetec.omcs.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//此类内部的实现均不安全
class JitterBufferManager {
    /**
     * Holds one AudioLine per line ID. GetNextMixedFrame mixes across all of them.
     */
    private AudioMixer mixer = new AudioMixer();
    private HashMap<String, AudioLine> buffers = new HashMap<String, AudioLine>();


    public boolean IsJitterBufferEmpty(String lineID) {
        // Asking about an unknown ID creates an empty line, which then takes part in mixing.
        AudioLine buffer = getOrCreateBuffer(lineID);
        return buffer.Count() == 0;
    }

    /**
     * 将一到多个编码数据放入播放队列
     * @param lineID
     * @param dataList
     * @return
     */
    public short[] Play(String lineID, List<byte[]> dataList) {
        // Only the decode result of the last frame is returned. An empty list returns null.
        AudioLine buffer = getOrCreateBuffer(lineID);

        short[] decoded = null;

        for (byte[] data : dataList) {
            decoded = buffer.EnqueueFrame(data);
        }

        return decoded;
    }


    public void RemoveBuffer(String lineID) {
        buffers.remove(lineID);
    }

    public void ClearJitterBuffer(String lineID) {
        // Clearing an unknown ID creates an empty line first.
        AudioLine buffer = getOrCreateBuffer(lineID);
        if (buffer != null) {
            buffer.Clear();
        }
    }

    /**
     * Replaces any existing line for the ID with a fixed-size one, dropping its queued frames.
     */
    public AudioLine PrepairFiexedJitterBuffer(String lineID, int fixedSize) {
        if (buffers.containsKey(lineID)) {
            buffers.remove(lineID);
        }
        AudioLine newBuffer = new AudioLine(lineID, fixedSize);
        buffers.put(lineID, newBuffer);

        return newBuffer;
    }

    private AudioLine getOrCreateBuffer(String lineID) {
        if (!buffers.containsKey(lineID)) {
            AudioLine newBuffer = new AudioLine(lineID);
            buffers.put(lineID, newBuffer);
        }

        return buffers.get(lineID);
    }

    public int GetDelayMSecs(String lineID) {
        AudioLine buffer = buffers.get(lineID);
        if (buffer == null) {
            return 0;
        } else {
            // Each queued frame counts as 20 ms, so 5 frames give 100. Unknown IDs give 0 without
            // creating a line.
            return buffer.Count() * 20;
        }
    }

    public short[] GetNextMixedFrame() {
        if (buffers.size() == 0) {
            return null;
        }
        ArrayList<short[]> frames = new ArrayList<short[]>();

        byte[] siclenceFrame = null;
        for (AudioLine buffer : buffers.values()) {
            // Every line gives up one frame per call. Null or empty frames are left out, and null
            // is returned if none had audio.
            short[] frame = buffer.DequeueFrame();

            if (frame != null && frame.length > 0) {
                frames.add(frame);
            }
        }

        if (frames.size() == 0) {
            return null;
        }

        return mixer.Mix(frames);

    }


}
