package com.mivetec.omcs.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one JitterBuffer per line ID and mixes their next frames on demand.
 */
class AudioStreamMixer {
    private AudioMixer mixer = new AudioMixer();
    private HashMap<String, JitterBuffer> jitterBuffers = new HashMap<String, JitterBuffer>();

    /**
     * Querying an unknown line creates a buffer for it, which adds the line to mixing.
     */
    public boolean IsJitterBufferEmpty(String lineID) {
        JitterBuffer buffer = getOrCreateBuffer(lineID);
        return buffer.Count() == 0;
    }

    /**
     * Only the result of the last EnqueueFrame is returned. An empty list returns null.
     */
    public short[] Play(String lineID, List<byte[]> frames) {
        JitterBuffer jitterBuffer = getOrCreateBuffer(lineID);
        short[] res = null;
        for (byte[] frame : frames) {
            res = jitterBuffer.EnqueueFrame(frame);
        }
        return res;
    }

    public void RemoveBuffer(String lineID){
        jitterBuffers.remove(lineID);
    }
    /**
     * getOrCreateBuffer never returns null, so clearing an unknown line creates an empty buffer.
     */
    public void ClearJitterBuffer(String lineID){
        JitterBuffer jitter = getOrCreateBuffer(lineID);
        if(jitter!=null){
            jitter.Clear();
        }
            
    }
    /**
     * Replaces any existing buffer for the line, dropping its queued frames.
     */
    public JitterBuffer PrepairFiexedJitterBuffer(String lineID, int fixedJitterSize) {
        if (jitterBuffers.containsKey(lineID)) {
            jitterBuffers.remove(lineID);
        }
        JitterBuffer jitterBuffer = new JitterBuffer(lineID, fixedJitterSize);
        jitterBuffers.put(lineID, jitterBuffer);
        return jitterBuffer;
    }
    
    private JitterBuffer getOrCreateBuffer(String lineID) {
        if (!jitterBuffers.containsKey(lineID)) {
            JitterBuffer jitterBuffer = new JitterBuffer(lineID);
            jitterBuffers.put(lineID, jitterBuffer);
        }
        return jitterBuffers.get(lineID);
    }

    public int GetDelayMSecs(String lineID) {
        JitterBuffer jitterBuffer = jitterBuffers.get(lineID);
        if (jitterBuffer == null) {
            return 0;
        } else {
            // Assumes 20 ms per frame, so 5 queued frames report 100 ms. An unknown line reports 0
            // and creates no buffer.
            return jitterBuffer.Count() * 20;
        }
    }

    private boolean calculateDecibel = false;

    public void setIsNeedCalculateDecibel(boolean isNeed) {
        calculateDecibel = isNeed;
    }

    /**
     * Returns null when there are no buffers or no buffer yields a non-empty frame.
     */
    public MixedFrame GetNextMixedFrameBag() {
        if (jitterBuffers.size() == 0) {
            return null;
        }
        List<short[]> frames = new ArrayList<short[]>();

        // Every buffer is dequeued once per call, but only the two loudest frames are mixed.
        // Frames from quieter lines are dropped this round.
        if (calculateDecibel) {
            String maxDecibelPlayerID = null;
            HashMap<String, short[]> decibels = new HashMap<String, short[]>();
            for (JitterBuffer jitterBuffer : jitterBuffers.values()) {
                short[] data = jitterBuffer.DequeueFrame();
                if (data != null && data.length > 0) {
                    decibels.put(jitterBuffer.LineID(), data);
                }
            }
            if (decibels.size() == 0) {
                return null;
            }

            List<MixedFrame> mixedFames = new ArrayList<MixedFrame>();
            for (Map.Entry<String, short[]> userData : decibels.entrySet()) {
                mixedFames.add(new MixedFrame(userData.getKey(), userData.getValue(), AudioAnalyzer.FFTDb416bit(AudioUtils.shortToBytes(userData.getValue()))));
            }
            if (mixedFames.size() >= 1) {
                // 按分贝从大到小排序
                mixedFames.sort(new Comparator<MixedFrame>() {

                    @Override
                    public int compare(MixedFrame o1, MixedFrame o2) {
                        return (o1.decibel - o2.decibel) * -1;
                    }
                });
                maxDecibelPlayerID = mixedFames.get(0).lineID;
                int dbMax = mixedFames.get(0).decibel;
                frames.add(mixedFames.get(0).frame);
                if (mixedFames.size() >= 2) {
                    frames.add(mixedFames.get(1).frame);
                }
                // The result carries the loudest line's ID and its decibel value.
                return new MixedFrame(maxDecibelPlayerID, mixer.Mix(frames), dbMax);
            }
        } else {

            for (JitterBuffer jitterBuffer : jitterBuffers.values()) {
                short[] data = jitterBuffer.DequeueFrame();
                if (data != null && data.length > 0) {
                    frames.add(data);
                }
            }
            if (frames.size() == 0) {
                return null;
            }
            // Without decibel measurement, all non-empty frames are mixed, with no line ID and
            // decibel 0.
            return new MixedFrame(null, mixer.Mix(frames), 0);
        }
        return null;
    }

}
