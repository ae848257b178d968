/*
 * Tests the microphone paths. A tone from Tone goes out to a guest as Speex frames and drives the
 * level listener, and turning output off broadcasts a notice. With the device's echo cancellation
 * on, an AudioRecordSession records, and turning output off stops the packets. A remote owner's
 * Speex lines are mixed to the speaker. The manager singleton and the recorder are shared, so
 * finally blocks restore output, guests, listeners and the swapped field.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneJobTest {
    @Test
    public void aToneFromTheMicrophoneGoesOutToAGuestAsSpeex() throws Exception {
        IMessageEngine engine = Backstage.engine();
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        Tone.intoMicrophone();
        List<Integer> levels = new ArrayList<>();
        // Only levels reported for the local user "me" are kept.
        manager.setMaxVoiceListener((user, level) -> { if (user.equals("me")) levels.add(level); });

        try {
            // A guest's query for the Microphone on 103: the reply's output flag is true and the
            // device starts.
            ServerSide.relay(engine, "guest", ServerSide.QUERY, 7201, 103, new DeviceTypeContract(MultimediaDeviceType.Microphone).toBytes());
            assertTrue(new ConnectResponseContract(ServerSide.next(engine, 103, 3000).content).output);
            assertTrue(manager.deviceIsWorking(MultimediaDeviceType.Microphone));

            // At 16 kHz each 20 ms frame decodes to 320 samples. Packets on 133 are read until 36
            // frames are decoded.
            SpeexDecoder decoder = new SpeexDecoder(16000);
            List<short[]> decoded = new ArrayList<>();
            while (decoded.size() < 36) {
                ServerSide.Sent sent = ServerSide.next(engine, 133, 5000);
                MessagePacket packet = new MessagePacket();
                packet.deserialize(BufferUtils.wrappedBuffer(sent.content));
                assertEquals("guest", packet.getTag());
                // The body holds a skipped int, a frame count equal to MediaConfig's frameRate,
                // and then each frame with an int length.
                ByteBuf frames = BufferUtils.wrappedBuffer(packet.getMsg());
                frames.readInt();
                int count = frames.readInt();
                assertEquals(MediaConfig.getInstance().frameRate, count);
                for (int i = 0; i < count; i++) {
                    byte[] frame = new byte[frames.readInt()];
                    frames.readBytes(frame);
                    decoded.add(decoder.Decode(frame));
                }
            }
            // each frame holds 20 ms; well past the codec's start-up the tone comes back at its level
            for (int i = 30; i < 36; i++) {
                // Frames 30 to 35, which cover 600 to 720 ms, must be full length with an RMS
                // above 2000.
                assertEquals(320, decoded.get(i).length);
                assertTrue("frame " + i + " at " + Tone.rms(decoded.get(i)), Tone.rms(decoded.get(i)) > 2000);
            }
            // Levels come asynchronously, so the test waits up to 2 s for the first one.
            for (int i = 0; i < 100 && levels.isEmpty(); i++) Thread.sleep(20);
            assertTrue(levels.get(0) > 0);

            // Turning output off broadcasts on -188 to group "me#1" a SetOwnerOutput notice whose
            // first content byte is 0.
            manager.setOutputAudio(false);
            BroadcastContract broadcast = new BroadcastContract();
            broadcast.deseralize(BufferUtils.wrappedBuffer(ServerSide.next(engine, -188, 3000).content));
            assertEquals("me#1", broadcast.getGroupID());
            DeviceNotifyMessage notice = new DeviceNotifyMessage(broadcast.getContent());
            assertEquals(AudioNotifyCode.SetOwnerOutput, notice.getNotifyType());
            assertEquals(0, notice.getContent()[0]);
            manager.disconnectGuest("guest", MultimediaDeviceType.Microphone, false);
            assertFalse(manager.deviceIsWorking(MultimediaDeviceType.Microphone));
        } finally {
            // Runs even after a failed assertion: output goes back on, the guest is dropped again,
            // and the listener is cleared.
            manager.setOutputAudio(true);
            manager.disconnectGuest("guest", MultimediaDeviceType.Microphone, false);
            manager.setMaxVoiceListener(null);
        }
    }

    @Test
    public void withTheDevicesEchoCancellationOutputOffStopsTheSoundAndLevelsAreReported() throws Exception {
        IMessageEngine engine = Backstage.engine();
        MultimediaManagerImpl manager = MultimediaManagerImpl.getInstance();
        Tone.intoMicrophone();
        // audioDevice is private, so it is saved by reflection and then set to null with device
        // AEC on. The next start therefore builds a new device, which must be an
        // AudioRecordSession.
        java.lang.reflect.Field device = MultimediaManagerImpl.class.getDeclaredField("audioDevice");
        device.setAccessible(true);
        Object before = device.get(manager);
        manager.getAdvanced().setUseDeviceAEC(true);
        device.set(manager, null);
        try {
            List<Integer> levels = new ArrayList<>();
            manager.setMaxVoiceListener((user, level) -> { if (user.equals("me")) levels.add(level); });
            ServerSide.relay(engine, "guest", ServerSide.QUERY, 7202, 103, new DeviceTypeContract(MultimediaDeviceType.Microphone).toBytes());
            ServerSide.next(engine, 103, 3000);
            assertTrue(manager.getAudioDevice() instanceof AudioRecordSession);
            assertNotNull(ServerSide.next(engine, 133, 5000));
            for (int i = 0; i < 100 && levels.isEmpty(); i++) Thread.sleep(20);
            assertTrue(levels.get(0) > 0);

            // After output is turned off, up to five packets still in flight are drained; after
            // that nothing may arrive on 133 for 1 s.
            manager.setOutputAudio(false);
            for (int i = 0; i < 5 && ServerSide.next(engine, 133, 300) != null; i++) ;
            assertNull(ServerSide.next(engine, 133, 1000));
        } finally {
            manager.setOutputAudio(true);
            manager.disconnectGuest("guest", MultimediaDeviceType.Microphone, false);
            manager.setMaxVoiceListener(null);
            manager.getAdvanced().setUseDeviceAEC(false);
            // The saved device and the recorder's AudioProcessor handler are restored for later
            // tests.
            device.set(manager, before);
            AudioRecorder.getSingleton().setRecordHandler(AudioProcessor.getInstance());
        }
    }

    @Test
    public void aRemoteMicrophoneIsHeardFromTheSpeaker() throws Exception {
        IMessageEngine engine = Backstage.engine();
        Tone.intoMicrophone();
        // This first take happens before any remote line starts, so what the speaker held until
        // now is not counted.
        Speaker.take();

        // two owners' lines go through the jitter buffer and the mixer to the speaker
        List<MicrophoneConnector> connectors = new ArrayList<>();
        for (String owner : new String[]{"owner", "owner2"}) {
            // Each connector is registered and started by hand from a reply with output on, then
            // marked Connected.
            MicrophoneConnector connector = new MicrophoneConnector();
            connector.ownerId = owner;
            ConnectorRegistry.addConnector(connector);
            connector.start(new ConnectResponseContract(new ConnectResponseContract(true).toBytes()));
            connector.state = MultimediaConnector.ConnectorState.Connected;
            assertTrue(connector.getOwnerOutput());
            connectors.add(connector);
        }

        SpeexEncoder encoder = new SpeexEncoder(16000, 8);
        SpeexEncoder encoder2 = new SpeexEncoder(16000, 8);
        // Each owner gets eight packets of six 320-sample frames, sent 100 ms apart. Packet p
        // starts at sample p*6*320, so p = 3 starts at sample 5760.
        for (int p = 0; p < 8; p++) {
            ServerSide.relay(engine, "owner", 113, Tone.speexPacket(encoder, p * 6 * 320, 6));
            ServerSide.relay(engine, "owner2", 113, Tone.speexPacket(encoder2, p * 6 * 320, 6));
            Thread.sleep(100);
        }
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Speaker output is collected every 20 ms, for up to 2 s, until there are at least 16000
        // bytes. The first 6400 bytes are left out of the RMS check.
        for (int i = 0; i < 100 && played.size() < 16000; i++) {
            Thread.sleep(20);
            played.write(Speaker.take());
        }
        byte[] sound = played.toByteArray();
        assertTrue(sound.length >= 16000);
        assertTrue(Tone.rms(java.util.Arrays.copyOfRange(sound, 6400, 16000)) > 2000);

        // Once both connectors are disconnected, the Microphone device reports not working.
        for (MicrophoneConnector connector : connectors) connector.disconnect();
        assertFalse(MultimediaManagerFactory.GetSingleton().deviceIsWorking(MultimediaDeviceType.Microphone));
    }
}
