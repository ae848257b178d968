package com.mivetec.omcs.core;

import java.util.List;

/**
 * Mixes 16-bit PCM sources of equal length. The gain drops when a sample nears the limits and
 * creeps back toward 1 afterwards.
 */
class AudioMixer {
    private double[] gainSteps = null;
    private int lastFrameCount = 1;
    /**
     * The limits are about 90% of the short range, since 32767 * 0.9 ≈ 29490.
     */
    private short upperLimit = 29490;
    private short lowerLimit = -29491;
    private double currentGain = 1;

    public AudioMixer() {
        // These are the steps 1/16 to 15/16, in increments of 1/16.
        gainSteps = new double[]{0.0625, 0.125, 0.1875, 0.25, 0.3125, 0.375, 0.4375, 0.5, 0.5625, 0.625, 0.6875, 0.75, 0.8125, 0.875, 0.9375};
    }
    /// 将所有的pcm数据进行混音，然后输出合成后的数据。
    /// 需注意的是，所有输入的数据，即frames中的每个数组，都必须等长。
    /// frames中，每个数组，就是待混音的信息源。
    /// 它的个数，就是本次混音的源个数。
    public short[] Mix(List<short[]> frames) {
        try {
            if (frames == null || frames.size() == 0)
                return null;
            
            //如果只有一个数组，则不需要混音，直接返回元数组
            if (frames.size() == 1){
                // Setting the count to 1 here makes the next multi-source call rescale the gain.
                lastFrameCount = frames.size();
                if (VideoConfig.getInstance().zoomFactor>1){
                    return Amplify(frames.get(0));
                }
                return frames.get(0);
            }
                
            //待混音的帧个数变化了，之前的增益系数就不再合适了，重新设一个
            if (frames.size() != lastFrameCount)
                currentGain = (double) lastFrameCount * currentGain / frames.size();
            short[] result = new short[frames.get(0).length];
            double tempResult = 0;
            short rs4096 = 0;
            for (int iByteIndex = 0; iByteIndex < result.length; iByteIndex++) {
                tempResult = 0;
                for (int iFrameIndex = 0; iFrameIndex < frames.size(); iFrameIndex++) {
                    tempResult += frames.get(iFrameIndex)[iByteIndex];
                }
                tempResult *= currentGain;//增益
                if (tempResult >= upperLimit) {
                    // Picks the largest step that brings this sum under the limit. A sum of 40000
                    // gives 0.6875 (27500), because 0.75 would give 30000. The new gain affects
                    // only later samples; this sample is just clamped.
                    for (int i = gainSteps.length - 1; i >= 0; i--) {
                        if (tempResult * gainSteps[i] <= upperLimit) {
                            currentGain = gainSteps[i];
                            break;
                        }
                    }
                    if (tempResult > Short.MAX_VALUE) {//可识别最大值
                        rs4096 = (short) Short.MAX_VALUE;
                    } else//已处于可识别范围之内
                        rs4096 = (short) tempResult;
                } else if (tempResult <= lowerLimit) {
                    for (int i = gainSteps.length - 1; i >= 0; i--) {
                        if (tempResult * gainSteps[i] >= lowerLimit) {
                            currentGain = gainSteps[i];
                            break;
                        }
                    }
                    if (tempResult < Short.MIN_VALUE) {//可识别最小值
                        rs4096 = (short) Short.MIN_VALUE;
                    } else//已处于可识别范围之内
                        rs4096 = (short) tempResult;
                } else//在音量可调控范围之内
                    rs4096 = (short) tempResult;
                // Each sample moves the gain 1/32 of the way back to 1, so 0.5 becomes 0.515625.
                if (currentGain < 1) {
                    currentGain = (float) (currentGain + (1 - currentGain) / 32);
                }
                result[iByteIndex] = rs4096;
            }
            lastFrameCount = frames.size();//存储本次待混音的帧个数，下个数据可能待混音的帧个数会发生变化
            if (VideoConfig.getInstance().zoomFactor>1){
                return Amplify(result);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    private double amplifyGain=1;
    /**
     * Adapts its own gain toward zoomFactor in steps of 0.01 per call, based on how many samples
     * clipped.
     */
    public short[] Amplify(short[] frames) {
        short[] result = new short[frames.length];
        short rs4096 = 0;
        short temp;
        int clipCount=0;
        for (int iByteIndex = 0; iByteIndex < frames.length; iByteIndex++) {
            temp = frames[iByteIndex];
            // The product is computed in double, so a large gain cannot overflow before the clamp.
            double result2 = (double) (temp * amplifyGain);
            if (result2 >= Short.MAX_VALUE) {//如果超过最大值
                clipCount++;
                rs4096 = (short) Short.MAX_VALUE;
            }else if(result2<=Short.MIN_VALUE){
                clipCount++;
                rs4096 = (short) Short.MIN_VALUE;
            }else//已处于可识别范围之内
                rs4096 = (short) result2;
            result[iByteIndex]=rs4096;
        }
        // A gain above the limit, for example after zoomFactor was lowered, steps down by 0.01 per
        // call rather than jumping.
        if(amplifyGain> VideoConfig.getInstance().zoomFactor){
            //如果已经大于限制了，就尝试降低
            amplifyGain-=0.01;
        }else{
            //如果没超过限制，就看看能否提高
            if(clipCount*2<=frames.length*0.05){
                if(amplifyGain<VideoConfig.getInstance().zoomFactor)
                    amplifyGain+=0.01;
            }else if (clipCount*2<=frames.length*0.1){
                //如果占比10%到5%之间，就维持现状
            }else{
                if(amplifyGain>=1.01)
                    //如果占比超过10%，就尝试减小一下，不过不能小于1
                    amplifyGain-=0.01;
            }
        }
        
        return result;
    }
    /**
     * Stateless fixed-ratio scaling that saturates at the short range.
     */
    public static short[] Amplify2(short[] frames, float ratio) {
        short[] result = new short[frames.length];
        short rs4096 = 0;
        short temp;
        int clipCount=0;
        for (int iByteIndex = 0; iByteIndex < frames.length; iByteIndex++) {
            temp = frames[iByteIndex];
            double result2 = (double) temp * (double) ratio;
            if (result2 >= Short.MAX_VALUE) {//如果超过最大值
                rs4096 = (short) Short.MAX_VALUE;
                clipCount++;
            }else if(result2<=Short.MIN_VALUE){
                rs4096 = (short) Short.MIN_VALUE;
                clipCount++;
            }else//已处于可识别范围之内
                rs4096 = (short) result2;
            result[iByteIndex]=rs4096;
        }
        
        return result;
    }
}
