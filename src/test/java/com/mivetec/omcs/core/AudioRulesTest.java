/*
 * Checks audio rules below the manager without an engine. JitterBufferManager decodes Speex per
 * line, mixes the lines, and passes over lines that have run dry. A lost packet decodes to
 * silence, a truncated packet reaches no callback, and the loudest line is reported with its
 * decibel level. The packets helper builds its Speex input from Tone samples.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    /** Speex packets of the tone at the given amplitude, one per 20 ms. */
    static List<byte[]> packets(int count, double gain) {
        SpeexEncoder encoder = new SpeexEncoder(16000, 8);
        List<byte[]> packets = new ArrayList<>();
        // The encoder takes 160 samples per call, so for 3 packets the loop runs n = 0 to 5 and
        // keeps only the odd calls.
        for (int n = 0; packets.size() < count; n++) {
            short[] samples = Tone.samples(n * 160, 160);
            // The gain scales each sample, so 0.05 gives the quiet line and 1 gives the full tone.
            for (int i = 0; i < samples.length; i++) samples[i] = (short) (samples[i] * gain);
            byte[] packet = encoder.Encode(samples);
            if (n % 2 == 0) assertNull("half a frame gives no packet", packet);
            else packets.add(packet);
        }
        return packets;
    }

    @Test
    public void linesAreDecodedMixedAndPassedOverWhenEmpty() {
        JitterBufferManager buffers = new JitterBufferManager();
        short[] played = buffers.Play("a", packets(3, 1));
        // Three packets of 20 ms at 16 kHz decode to 3 × 320 = 960 samples.
        assertEquals(3 * 320, played.length);
        // Only the last frame, samples 640 to 960, is measured.
        assertTrue(Tone.rms(java.util.Arrays.copyOfRange(played, 640, 960)) > 2000);
        buffers.Play("b", packets(1, 1));
        // Line "a" holds its three frames of 20 ms, which makes 60 ms.
        assertEquals(60, buffers.GetDelayMSecs("a"));

        short[] mixed = buffers.GetNextMixedFrame();
        assertEquals(320, mixed.length);
        // b is empty now: the next frames are a's alone, then nothing
        assertNotNull(buffers.GetNextMixedFrame());
        assertNotNull(buffers.GetNextMixedFrame());
        assertNull(buffers.GetNextMixedFrame());
    }

    @Test
    public void aLostPacketIsSilenceAndABrokenOneIsDropped() throws Exception {
        // An empty packet stands for a lost one, and it must decode to samples whose RMS is
        // exactly 0.
        assertEquals(0, Tone.rms(new SpeexDecoder(16000).Decode(new byte[0])), 0);

        MicrophoneConnector connector = new MicrophoneConnector();
        List<short[]> heard = new ArrayList<>();
        connector.SetConnectorCallback(new com.mivetec.omcs.IMicrophoneConnectorCallback() {
            public void OnOwnerOutputChanged(boolean outputting) { }
            public void OnAudioDataReceived(short[] data) { heard.add(data); }
        });
        byte[] packet = Tone.speexPacket(new SpeexEncoder(16000, 8), 0, 2);
        connector.putAudioFrame("owner", java.util.Arrays.copyOf(packet, packet.length - 3));
        assertTrue(heard.isEmpty());
        connector.putAudioFrame("owner", packet);
        // The whole packet gives 640 samples, which is 40 ms at 16 kHz.
        assertEquals(640, heard.get(0).length);
        // The mixer belongs to the singleton manager, so the "owner" line is removed to keep it
        // out of later mixes.
        MultimediaManagerImpl.getInstance().getAudioDevice().getMixer().RemoveBuffer("owner");
    }

    @Test
    public void theLoudestLineIsReportedWithItsLevel() {
        assertEquals(0, SpectrumAnalyzer.FFTDb416bit(new byte[640]));
        int loud = SpectrumAnalyzer.FFTDb416bit(AudioByteUtils.shortToBytes(Tone.samples(0, 320)));
        assertTrue(loud > 0);

        JitterBufferManager buffers = new JitterBufferManager();
        buffers.setIsNeedCalculateDecibel(true);
        buffers.Play("quiet", packets(3, 0.05));
        buffers.Play("loud", packets(3, 1));
        // The first bag is discarded, and the second one is checked.
        buffers.GetNextMixedFrameBag();
        AudioFrame frame = buffers.GetNextMixedFrameBag();
        assertEquals("loud", frame.lineId);
        assertTrue(frame.decibel > 0);
    }
}
