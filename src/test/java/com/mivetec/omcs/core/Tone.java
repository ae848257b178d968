package com.mivetec.omcs.core;

import org.robolectric.shadows.ShadowAudioRecord;

/** A 440 Hz tone at 16 kHz, as the microphone or as samples, and the level of what comes back. */
final class Tone {
    static short sample(long n) {
        return (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
    }

    static short[] samples(int offset, int count) {
        short[] out = new short[count];
        for (int i = 0; i < count; i++) out[i] = sample(offset + i);
        return out;
    }

    /** The microphone hears the tone. */
    static void intoMicrophone() {
        long[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try { Thread.sleep(size / 16); } catch (InterruptedException ignored) { }
                for (int i = 0; i < size; i++) data[offset + i] = sample(position[0]++);
                return size;
            }
        });
    }

    static double rms(short[] samples) {
        double sum = 0;
        for (short s : samples) sum += (double) s * s;
        return Math.sqrt(sum / Math.max(1, samples.length));
    }

    static double rms(byte[] pcm) {
        return rms(AudioByteUtils.bytesToShort(pcm, 0, pcm.length));
    }

    /** Speex packets of the tone in the packet form MicrophoneConnector takes. */
    static byte[] speexPacket(SpeexEncoder encoder, int offset, int frames) {
        com.mivetec.omcs.proto.AudioFrames packet = new com.mivetec.omcs.proto.AudioFrames();
        for (int i = 0; i < frames * 2; i++) {
            byte[] encoded = encoder.Encode(samples(offset + i * 160, 160));
            if (encoded != null) packet.addFrame(encoded);
        }
        return packet.toBytes();
    }
}
