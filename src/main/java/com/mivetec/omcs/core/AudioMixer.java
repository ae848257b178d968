/*
 * Mix takes one frame per source line, sums them sample by sample, scales the sum by a gain kept
 * between calls, and clamps it to the 16-bit range. When the configured play amplifier exceeds 1,
 * the result then goes through the instance Amplify. The mix gain drops to a sixteenth step as
 * soon as a sum crosses 90% of full scale. It then creeps back toward 1 on each later sample, and
 * it is rescaled when the number of lines changes. The static Amplify applies a fixed scale with
 * the same clamping and keeps no state.
 */
package com.mivetec.omcs.core;

import java.util.List;

/**
 * Sums equal-rate PCM frames with adaptive gain to limit clipping, then optionally boosts the
 * result toward MediaConfig audioPlayAmplifier.
 */
class AudioMixer {
    /**
     * Mix gain carried from one Mix call to the next; while below 1 it recovers by 1/32 of the gap
     * to 1 on every sample.
     */
    private double gainScale = 1.0;
    /**
     * Candidate gains k/16 for k from 1 to 15; a clipping sum picks the largest step that brings
     * it back within upper or low.
     */
    private final double[] gainSteps = {0.0625, 0.125, 0.1875, 0.2500,
            0.3125, 0.3750, 0.4375, 0.5000, 0.5625, 0.6250, 0.6875, 0.7500,
            0.8125, 0.8750, 0.9375};

    /**
     * Line count of the previous call, used to rescale gainScale when the count changes; starts at
     * 1.
     */
    private int lastFrameCount = 1;
    /**
     * Clip thresholds at 90% of full scale; after the casts upper is 29490 and low is -29491.
     */
    private short upper = (short) (32767 * 0.9);
    private short low = (short) (-32768 * 0.9);

    public short[] Mix(List<short[]> pcmDataList) {
        try {
	        if (pcmDataList == null || pcmDataList.size() == 0) {
	            return null;
	        }
	
	        // ## frame == 1.
	        if (pcmDataList.size() == 1) {
	            // A lone frame is returned as is, not copied, unless it is amplified; recording 1
	            // here makes the next multi-line call rescale gain from one line.
	            lastFrameCount = pcmDataList.size();
	            
	            if(MediaConfig.getInstance().audioPlayAmplifier > 1){
	            	return Amplify(pcmDataList.get(0));
	            }
	            
	            return pcmDataList.get(0);
	        }
	
	        // rescale gain when the number of mixed frames changes
	        if (pcmDataList.size() != lastFrameCount) {
	            // Keeps per-line loudness steady: going from 2 lines to 4 with gain 1.0 gives 0.5.
	            gainScale = gainScale * lastFrameCount / pcmDataList.size();
	        }
	        
	        // Output length follows the first frame; a shorter frame later in the list throws
	        // inside the loop, and the catch turns that into a null result.
	        int len = pcmDataList.get(0).length;
	        short[] destData = new short[len];
	
	        double mixed = 0;
	        short sample = 0;
	
	        for (int i = 0; i < destData.length; i++) {
	            // add.
	            mixed = 0;
	            for (int j = 0; j < pcmDataList.size(); j++) {
	                mixed += pcmDataList.get(j)[i];
	            }
	
	            // multi gain.
	            mixed = mixed * gainScale;
	
	            // Example: two samples of 20000 at gain 1 sum to 40000. Scanning down, 0.6875 is
	            // the first step where 40000 × step ≤ 29490 (27500), so gainScale becomes 0.6875
	            // for the following samples, while this sample is clamped to 32767. If no step
	            // fits, gainScale is left unchanged.
	            if (mixed >= upper) {
	                for (int k = gainSteps.length - 1; k >= 0; k--) {
	                    if (mixed * gainSteps[k] <= upper) {
	                        gainScale = gainSteps[k];
	                        break;
	                    }
	                }
	
	                if (mixed > Short.MAX_VALUE) {
	                    sample = Short.MAX_VALUE;
	                } else {
	                    sample = (short) mixed;
	                }
	            } else if (mixed <= low) {
	                for (int k = gainSteps.length - 1; k >= 0; k--) {
	                    if (mixed * gainSteps[k] >= low) {
	                        gainScale = gainSteps[k];
	                        break;
	                    }
	                }
	
	                if (mixed < Short.MIN_VALUE) {
	                    sample = Short.MIN_VALUE;
	                } else {
	                    sample = (short) mixed;
	                }
	            } else {
	                sample = (short) mixed;
	            }
	
	            if (gainScale < 1) {
	                // Recovery per sample: from 0.6875 the next value is 0.6875 + 0.3125/32 ≈
	                // 0.6973; the float cast drops some precision.
	                gainScale = (float) (gainScale + (1.0 - gainScale) / 32);
	            }
	
	            destData[i] = sample;
	        }
	
	        // Stored only after a successful mix, so an exception keeps the previous count.
	        lastFrameCount = pcmDataList.size();
	        
	        if(MediaConfig.getInstance().audioPlayAmplifier > 1){
	            return Amplify(destData);
	        }
	        
	        return destData;
        }catch(Exception ex){
        	ex.printStackTrace();
        	return null;
        }
    }
    
    //浮动的音频放大处理
    private double amplifyGain = 1;
	/**
	 * Moves amplifyGain by 0.01 per call toward MediaConfig audioPlayAmplifier. It rises while at
	 * most 2.5% of samples clip and falls when more than 5% clip, but not once it is below 1.01.
	 * For 160 samples, that means rising at 4 or fewer clipped samples and falling above 8.
	 */
	public short[] Amplify(short[] pcm) {
		short[] returnPcm = new short[pcm.length];

		int bigValueCount = 0;
		for (int i = 0; i < pcm.length; i++) {
			double scaled = pcm[i];
			scaled = scaled * amplifyGain;
			short sample;
			if (scaled >= Short.MAX_VALUE) {
				sample = Short.MAX_VALUE;
				bigValueCount++;
			} else if (scaled <= Short.MIN_VALUE) {
				sample = Short.MIN_VALUE;
				bigValueCount++;
			} else {
				sample = (short) scaled;
			}
			returnPcm[i] = sample;
		}

		// A gain above the target, for example after the setting is lowered, steps down by 0.01 on
		// each call whatever the clipping. Between the two clipping thresholds the gain holds.
		if (amplifyGain > MediaConfig.getInstance().audioPlayAmplifier) {
			amplifyGain -= 0.01;
		} else if (bigValueCount * 2 <= 0.05 * pcm.length) {// 音量正常
			if (amplifyGain < MediaConfig.getInstance().audioPlayAmplifier) {
				amplifyGain += 0.01;
			}
		} else if (bigValueCount * 2 > 0.1 * pcm.length) {// 声音大
			// Falling stops just above 1, so loud input alone does not push the gain under about
			// 1.0.
			if (amplifyGain < 1.01)
				return returnPcm;
			amplifyGain -= 0.01;
		}
		return returnPcm;
	}
    
    /**
     * Stateless variant that scales every sample by scale and saturates at the 16-bit limits; for
     * example, 20000 × 2 gives 32767.
     */
    public static short[] Amplify(short[] pcm, float scale) {
        short[] returnPcm = new short[pcm.length];

        int bigValueCount = 0;
        for (int i = 0; i < pcm.length; i++) {
            double scaled = pcm[i];
            scaled = scaled * scale;
            short sample;
            if (scaled >= Short.MAX_VALUE) {
                sample = Short.MAX_VALUE;
                bigValueCount++;
            } else if (scaled <= Short.MIN_VALUE) {
                sample = Short.MIN_VALUE;
                bigValueCount++;
            } else {
                sample = (short) scaled;
            }
            returnPcm[i] = sample;
        }

        return returnPcm;
    }
}
