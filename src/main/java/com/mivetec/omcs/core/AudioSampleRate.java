/*
 * Maps the two supported PCM sample rates to their values in hertz.
 */
package com.mivetec.omcs.core;

enum AudioSampleRate {

	PCM_8K (8000),

	PCM_16K (16000);

	private int value;

	AudioSampleRate(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}
}
