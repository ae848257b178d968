/*
 * Two PCM sample rates, 8000 and 16000 Hz, each exposed in hertz through value().
 */
package com.mivetec.omcs.core;

enum PcmSampleRate {
    PCM_8K(8000), PCM_16K(16000);

    PcmSampleRate(int value) {
        this.sampleRate = value;
    }

    public int value() {
        return this.sampleRate;
    }

    private int sampleRate;
}
