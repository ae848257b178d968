package com.mivetec.omcs.core;

import java.util.List;

class AudioMixer {
	private double gain = 1; 

	private double[] gainSteps = new double[] { 0.0625, 0.125, 0.1875, 0.25, 0.3125, 0.375, 0.4375, 0.5, 0.5625, 0.625, 0.6875, 0.75, 0.8125,
			0.875, 0.9375 }; 

	private int previousFrameCount = 1;
	private short upperThreshold = 29000 + 490;
	private short lowerThreshold = (short) -29000 - 491;

	public short[] Mix(List<short[]> frames) {
		try {

			if (frames == null || frames.size() == 0)
				return null;

			if (frames.size() == 1) {
				 
				previousFrameCount = frames.size();
				if (CameraConfig.getInstance().zoomLevel > 1.0f)
					return Amplify(frames.get(0));
				else
					return frames.get(0);
			}

			double sample = 0;
			short outputSample = 0;
			if (frames.size() != previousFrameCount)
				gain = (gain * previousFrameCount) / frames.size();

			short[] output = new short[frames.get(0).length];

			for (int sampleIndex = 0; sampleIndex < output.length; sampleIndex++) {
				sample = 0;
				for (int frameIndex = 0; frameIndex < frames.size(); frameIndex++)
					sample += frames.get(frameIndex)[sampleIndex];

				sample *= gain;

				if (sample >= upperThreshold) {

					for (int j = gainSteps.length - 1; j >= 0; j--) {
						if (sample * gainSteps[j] <= upperThreshold) {
							gain = gainSteps[j];
							break;
						}
					}

					if (sample > Short.MAX_VALUE)
						outputSample = Short.MAX_VALUE;
					else
						outputSample = (short) sample;

				} else if (sample <= lowerThreshold) {
					for (int j = gainSteps.length - 1; j >= 0; j--) {
						if (sample * gainSteps[j] >= lowerThreshold) {
							gain = gainSteps[j];
							break;
						}
					}

					if (sample < Short.MIN_VALUE)
						outputSample = Short.MIN_VALUE;
					else
						outputSample = (short) sample;

				} else
					outputSample = (short) sample;

				if (gain < 1)
					gain = (float) (gain + ((1.0 - gain) / 32.0));

				output[sampleIndex] = outputSample;
			}

			previousFrameCount = frames.size();
			if (CameraConfig.getInstance().zoomLevel > 1.0f)
				return Amplify(output);
			else
				return output;
		} catch (Exception ex) {
		 	ex.printStackTrace();
			return null;
		}
	}

	private double amplifier = 1;

 
	public short[] Amplify(short[] frame) {
		short[] output = new short[frame.length];

		double sample;
		short outputSample = 0;
		int overflow = 0;
		for (int sampleIndex = 0; sampleIndex < frame.length; sampleIndex++) {
			sample = frame[sampleIndex];
			sample *= amplifier;
			outputSample = 0;

			if (sample >= Short.MAX_VALUE) {
				outputSample = Short.MAX_VALUE;
				overflow += 1;
			} else if (sample <= Short.MIN_VALUE) {
				outputSample = Short.MIN_VALUE;
				overflow += 1;
			} else
				outputSample = (short) sample;

			output[sampleIndex] = outputSample;
		}

		if (amplifier > CameraConfig.getInstance().zoomLevel)
			amplifier -= 0.01;
		else {
			if (overflow * 2 <= 0.05 * frame.length) {
				if (amplifier < CameraConfig.getInstance().zoomLevel)
					amplifier += 0.01;
			} else {
				if (overflow * 2 > 0.1 * frame.length) {
					if (amplifier >= 1.01)
						amplifier -= 0.01;
				}
			}
		}

		return output;
	}

	public static short[] Amplify2(short[] frame, float amplifier) {
		short[] output = new short[frame.length];

		double sample;
		short outputSample = 0;
		int overflow = 0;
		for (int sampleIndex = 0; sampleIndex < frame.length; sampleIndex++) {
			sample = frame[sampleIndex];
			sample *= amplifier;
			outputSample = 0;

			if (sample >= Short.MAX_VALUE) {
				outputSample = Short.MAX_VALUE;
				overflow += 1;
			} else if (sample <= Short.MIN_VALUE) {
				outputSample = Short.MIN_VALUE;
				overflow += 1;
			} else
				outputSample = (short) sample;

			output[sampleIndex] = outputSample;
		}

		return output;

	}
}
