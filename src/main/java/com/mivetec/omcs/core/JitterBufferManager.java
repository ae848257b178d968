/*
 * Keeps one play buffer per audio line, keyed by line ID, and mixes one frame from each line into
 * a single output frame. Play pushes received frames into a line's buffer. GetNextMixedFrame and
 * GetNextMixedFrameBag take one frame from every line on each call and pass them to the
 * AudioMixer. With decibel calculation on, only the two loudest lines are mixed, and the loudest
 * line's ID and decibel come back with the result.
 */
package com.mivetec.omcs.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One LinePlayBuffer per line ID, created on first use by most methods.
 */
class JitterBufferManager
{
    /**
     * Shared by both mix methods.
     */
    private AudioMixer mixer = new AudioMixer();

    private HashMap<String, LinePlayBuffer> jitterBuffers = new HashMap<String, LinePlayBuffer>();

    /**
     * An unknown line gets an empty buffer as a side effect.
     */
    public boolean IsJitterBufferEmpty(String lineID)
    {
        LinePlayBuffer buffer = getOrCreateBuffer(lineID);
        return buffer.Count() == 0;
    }

    /**
     * 每次播放将收到的音频数据帧放到缓冲
     *
     * @param lineID
     * @param audioFrameList
     */
    public short[] Play(String lineID, List<byte[]> audioFrameList)
    {
        LinePlayBuffer buffer = getOrCreateBuffer(lineID);
        // The output holds 320 samples per input frame, so 3 frames give 960 shorts.
        int bleng = audioFrameList.size() * 320;
        short[] result = new short[bleng];
        short[] shorts = null;
        for (int i = 0; i < audioFrameList.size(); i++)
        {
            byte[] audioFrame = audioFrameList.get(i);
            shorts = buffer.EnqueueFrame(audioFrame);
            // When EnqueueFrame returns null, that frame's 320-sample slot stays zero.
            if(shorts != null) {
                System.arraycopy(shorts, 0, result, i * 320, shorts.length);
            }
        }
        return result;
    }

    /**
     * The line's queued frames are discarded, and its next use creates a fresh default buffer.
     */
    public void RemoveBuffer(String lineID)
    {
        jitterBuffers.remove(lineID);
    }

    public void ClearJitterBuffer(String lineID)
    {
        LinePlayBuffer buffer = getOrCreateBuffer(lineID);
        // getOrCreateBuffer puts a buffer before returning it, so this check always passes.
        // Clearing an unknown line creates an empty buffer.
        if (buffer != null)
        {
            buffer.Clear();
        }
    }

    /// <summary>
    ///     准备固定大小抖动池
    /// </summary>
    /// <param name="lineID"></param>
    /// <param name="size"></param>
    public LinePlayBuffer PrepairFiexedJitterBuffer(String lineID, int size)
    {
        // Any existing buffer for the line is replaced, and its queued frames are dropped.
        if (jitterBuffers.containsKey(lineID))
            jitterBuffers.remove(lineID);

        LinePlayBuffer buffer = new LinePlayBuffer(lineID, size);
        jitterBuffers.put(lineID, buffer);

        return buffer;
    }

    private LinePlayBuffer getOrCreateBuffer(String lineID)
    {
        if (! jitterBuffers.containsKey(lineID))
        {
            // Default-size buffer, unlike the sized one from PrepairFiexedJitterBuffer.
            LinePlayBuffer buffer = new LinePlayBuffer(lineID);
            jitterBuffers.put(lineID, buffer);
        }

        return jitterBuffers.get(lineID);
    }

    /**
     * Counts 20 ms per queued frame, so 5 frames give 100. An unknown line returns 0 without
     * creating a buffer.
     */
    public int GetDelayMSecs(String lineID)
    {
        LinePlayBuffer buffer = jitterBuffers.get(lineID);
        if (buffer == null)
            return 0;

        return buffer.Count() * 20;
    }

    /**
     * Chooses which path GetNextMixedFrameBag takes. It is off by default.
     */
    private boolean calculateDecibel = false;

    public void setIsNeedCalculateDecibel(boolean isNeed)
    {
        calculateDecibel = isNeed;
    }

    /// <summary>
    ///     从接收到的多路音频中，选取分贝数最高的两路合并
    /// </summary>
    /// <returns></returns>
    public AudioFrame GetNextMixedFrameBag()
    {
        String maxVolumnLineID = null;
        if (jitterBuffers.size() == 0)
            return null;
        List<short[]> audioDatas = new ArrayList<>();
        if (calculateDecibel){

            // A HashMap, so lines with equal decibels rank in no fixed order.
            HashMap<String,short[]> orderedKeyValuePairs = new HashMap<>();
            for (LinePlayBuffer linePlayBuffer : jitterBuffers.values()) {
                // Every line gives up its next frame here, even a line that falls outside the top
                // two and is not mixed.
                short[] audioFrame = linePlayBuffer.DequeueFrame();
                if (audioFrame==null ||audioFrame.length<=0)
                    continue;
                orderedKeyValuePairs.put(linePlayBuffer.LineID(),audioFrame);
            }
            if (orderedKeyValuePairs.size()==0)
                return null;

            List<AudioFrame> list = new ArrayList<>();
            for (Map.Entry<String,short[]> map1:orderedKeyValuePairs.entrySet())
            {
                // The decibel is measured on the samples after they are converted back to bytes.
                list.add(new AudioFrame(map1.getKey(), map1.getValue(), SpectrumAnalyzer.FFTDb416bit( AudioByteUtils.shortToBytes(map1.getValue()))));
            }
            // 音量排序
            list.sort(new Comparator<AudioFrame>() {
                @Override
                public int compare(AudioFrame o1, AudioFrame o2) {
                    // Negated difference sorts loudest first.
                    return ((o1.decibel - o2.decibel) * -1);
                }
            });

            // The list is not empty here, because the map held at least one frame.
            maxVolumnLineID = list.get(0).lineId;
            int  maxDecibel = list.get(0).decibel;
            // 合并前两名
            audioDatas.add(list.get(0).samples);
            // With a single active line, only that line's frame is mixed.
            if (list.size()>= 2) {
                audioDatas.add(list.get(1).samples);
            }
            return new AudioFrame(maxVolumnLineID, mixer.Mix(audioDatas),maxDecibel);
        }
        for (LinePlayBuffer linePlayBuffer : jitterBuffers.values()) {
            short[] audioFrame = linePlayBuffer.DequeueFrame();
            if (audioFrame==null ||audioFrame.length<=0)
                continue;

            audioDatas.add(audioFrame);
        }

        if (audioDatas.size()==0)
            return null;
        // On this path every line with audio is mixed, and the result has no line ID and decibel
        // 0.
        return new AudioFrame(null, mixer.Mix(audioDatas),0);
    }

    /**
     * Same as the path of GetNextMixedFrameBag without decibels, but it returns the raw mixed
     * samples.
     */
    public short[] GetNextMixedFrame() {
        if (jitterBuffers.size() == 0) {
            return null;
        }
        ArrayList<short[]> frames = new ArrayList<short[]>();

        for (LinePlayBuffer buffer : jitterBuffers.values()) {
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
