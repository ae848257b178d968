/*
 * Converts injected raw PCM bytes into 16-bit samples, Speex-encodes them with one encoder kept
 * for the injector's lifetime, and passes each non-null result to the output callback.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.IAudioInjector;

class EncodingAudioInjector implements IAudioInjector {
    private SpeexEncoder encoder = new SpeexEncoder(16000, 8);
    private AudioOutputCallback output;

    public EncodingAudioInjector(AudioOutputCallback output) {
        this.output = output;
    }

    @Override
    public void injectAudioData(byte[] filterData) {
        short[] data = AudioByteUtils.bytesToShort(filterData, 0, filterData.length);

        byte[] encoded = encoder.Encode(data);
        // A null encode result or a missing callback drops this chunk silently.
        if (encoded != null && output != null)
            output.outputEncodedAudioData(encoded);
    }
}
