package com.mivetec.omcs.core;

/**
 * One mixed frame: the line it comes from (the loudest, when several were mixed), its samples and
 * its level in dB.
 */
class AudioFrame {
    public String lineId;
    public short[] samples;
    public int decibel;

    public AudioFrame(String lineId, short[] samples, int decibel) {
        this.lineId = lineId;
        this.samples = samples;
        this.decibel = decibel;
    }
}
