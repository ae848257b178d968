/*
 * Buffers incoming audio frames per line ID and produces one mixed frame per call. Play,
 * ClearJitterBuffer and IsJitterBufferEmpty create a default LinePlayBuffer for an unknown line.
 * PrepairFiexedJitterBuffer replaces a line's buffer with a fixed-size one. GetNextMixedFrameBag
 * takes one frame from every buffer and mixes them, either all of them or only the loudest two
 * when decibel calculation is on.
 */
package com.mivetec.omcs.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one LinePlayBuffer per line ID and mixes their next frames on demand.
 */
class AudioStreamMixer {
    private AudioMixer mixer = new AudioMixer();
    private HashMap<String, LinePlayBuffer> jitterBuffers = new HashMap<String, LinePlayBuffer>();

    /**
     * Even a query registers the line, so an unknown line gets a new empty buffer, returns true,
     * and is afterwards dequeued by GetNextMixedFrameBag.
     */
    public boolean IsJitterBufferEmpty(String lineID) {
        LinePlayBuffer buffer = getOrCreateBuffer(lineID);
        return buffer.Count() == 0;
    }

    /**
     * Only the value returned by the last EnqueueFrame call is kept; an empty frame list gives
     * null.
     */
    public short[] Play(String lineID, List<byte[]> frames) {
        LinePlayBuffer jitterBuffer = getOrCreateBuffer(lineID);
        short[] res = null;
        for (byte[] frame : frames) {
            res = jitterBuffer.EnqueueFrame(frame);
        }
        return res;
    }

    public void RemoveBuffer(String lineID){
        jitterBuffers.remove(lineID);
    }
    public void ClearJitterBuffer(String lineID){
        LinePlayBuffer jitter = getOrCreateBuffer(lineID);
        if(jitter!=null){
            jitter.Clear();
        }
            
    }
    /**
     * Any existing buffer for the line is discarded together with its queued frames.
     */
    public LinePlayBuffer PrepairFiexedJitterBuffer(String lineID, int fixedJitterSize) {
        if (jitterBuffers.containsKey(lineID)) {
            jitterBuffers.remove(lineID);
        }
        LinePlayBuffer jitterBuffer = new LinePlayBuffer(lineID, fixedJitterSize);
        jitterBuffers.put(lineID, jitterBuffer);
        return jitterBuffer;
    }
    
    private LinePlayBuffer getOrCreateBuffer(String lineID) {
        if (!jitterBuffers.containsKey(lineID)) {
            LinePlayBuffer jitterBuffer = new LinePlayBuffer(lineID);
            jitterBuffers.put(lineID, jitterBuffer);
        }
        return jitterBuffers.get(lineID);
    }

    /**
     * Unlike the other lookups this does not create a buffer; each queued frame counts as 20 ms,
     * so 5 queued frames report 100.
     */
    public int GetDelayMSecs(String lineID) {
        LinePlayBuffer jitterBuffer = jitterBuffers.get(lineID);
        if (jitterBuffer == null) {
            return 0;
        } else {
            return jitterBuffer.Count() * 20;
        }
    }

    /**
     * Chooses the branch taken in GetNextMixedFrameBag.
     */
    private boolean calculateDecibel = false;

    public void setIsNeedCalculateDecibel(boolean isNeed) {
        calculateDecibel = isNeed;
    }

    public AudioFrame GetNextMixedFrameBag() {
        if (jitterBuffers.size() == 0) {
            return null;
        }
        List<short[]> frames = new ArrayList<short[]>();

        if (calculateDecibel) {
            String maxDecibelPlayerID = null;
            HashMap<String, short[]> decibels = new HashMap<String, short[]>();
            // Every buffer is dequeued here, so frames from lines ranked third or lower are
            // consumed but never mixed.
            for (LinePlayBuffer jitterBuffer : jitterBuffers.values()) {
                short[] data = jitterBuffer.DequeueFrame();
                if (data != null && data.length > 0) {
                    decibels.put(jitterBuffer.LineID(), data);
                }
            }
            if (decibels.size() == 0) {
                return null;
            }

            List<AudioFrame> mixedFames = new ArrayList<AudioFrame>();
            for (Map.Entry<String, short[]> userData : decibels.entrySet()) {
                mixedFames.add(new AudioFrame(userData.getKey(), userData.getValue(), SpectrumAnalyzer.FFTDb416bit(AudioByteUtils.shortToBytes(userData.getValue()))));
            }
            if (mixedFames.size() >= 1) {
                // 按分贝从大到小排序
                mixedFames.sort(new Comparator<AudioFrame>() {

                    @Override
                    public int compare(AudioFrame o1, AudioFrame o2) {
                        // Negated difference sorts descending: decibels 40 and 55 give (40-55)*-1
                        // = 15, which places the 55 frame first.
                        return (o1.decibel - o2.decibel) * -1;
                    }
                });
                maxDecibelPlayerID = mixedFames.get(0).lineId;
                int dbMax = mixedFames.get(0).decibel;
                frames.add(mixedFames.get(0).samples);
                if (mixedFames.size() >= 2) {
                    frames.add(mixedFames.get(1).samples);
                }
                // The result carries the loudest line's ID and decibel, mixed with the runner-up's
                // samples if there is one.
                return new AudioFrame(maxDecibelPlayerID, mixer.Mix(frames), dbMax);
            }
        } else {

            for (LinePlayBuffer jitterBuffer : jitterBuffers.values()) {
                short[] data = jitterBuffer.DequeueFrame();
                if (data != null && data.length > 0) {
                    frames.add(data);
                }
            }
            if (frames.size() == 0) {
                return null;
            }
            // Without decibel ranking, every non-empty frame is mixed and the result has no line
            // ID and a decibel of 0.
            return new AudioFrame(null, mixer.Mix(frames), 0);
        }
        return null;
    }

}
