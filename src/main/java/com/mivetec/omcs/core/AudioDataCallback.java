/*
 * Callback for recorded audio that takes a PCM byte buffer, a length and a second byte array.
 */
package com.mivetec.omcs.core;

interface AudioDataCallback {
    public int onRecordAudioData(byte[] mPcmData, int dataLen, byte[] mSpeexData);
}
