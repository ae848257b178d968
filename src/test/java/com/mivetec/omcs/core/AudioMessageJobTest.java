/*
 * Sends an audio message through the multimedia manager and back. It records about a second from
 * the microphone, sends it to "friend", and reads the information message of type 132 from the
 * engine's outgoing queue. It then relays those same bytes as if "friend" had sent them and plays
 * what the handler receives. The playback callback and the bytes taken from Speaker are both
 * checked.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.shortMessages.AudioMessage;
import com.mivetec.omcs.shortMessages.IAudioMessageController;
import com.mivetec.omcs.shortMessages.IAudioMessagePlayer;
import com.mivetec.omcs.shortMessages.IAudioPlayerCallback;
import com.mivetec.omcs.utils.BufferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioMessageJobTest {
    @Test
    public void recordSendReceiveAndPlayAnAudioMessage() throws Exception {
        IMessageEngine engine = Backstage.engine();
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        Tone.intoMicrophone();
        IAudioMessageController controller = manager.getAudioMessageController();
        controller.initialize();
        assertTrue(controller.isInitialized());

        controller.startCapture();
        Thread.sleep(1000);
        AudioMessage recorded = controller.stopCapture();
        assertEquals("me", recorded.creatorID);
        // A second of capture gives at least 20 frames, and the span is 20 ms per frame, so 50
        // frames must report 1000.
        assertTrue(recorded.audioList.size() >= 20);
        assertEquals(recorded.audioList.size() * 20, recorded.spanInMSecs);

        controller.send(recorded, "friend");
        ServerSide.Sent sent = ServerSide.next(engine, 132, 3000);
        assertEquals("friend", sent.to);
        AudioMessage wire = new AudioMessage(sent.content);
        // the length header counts every field: its own, the frame count, the frames, "me", ID,
        // span and the empty tag
        int frames = 0;
        for (byte[] frame : recorded.audioList) frames += 4 + frame.length;
        // For example, 50 frames of 40 bytes give frames = 2200, and the expected header value is
        // 4 + 4 + 2200 + 4 + 2 + 4 + 4 + 4 = 2226.
        assertEquals(4 + 4 + frames + 4 + 2 + 4 + 4 + 4, BufferUtils.wrappedBuffer(sent.content).readInt());
        assertEquals(recorded.spanInMSecs, wire.spanInMSecs);
        assertEquals(recorded.audioList.size(), wire.audioList.size());

        // The handler completes this future, and get waits at most 3 seconds for the relayed
        // message to be decoded and delivered.
        CompletableFuture<AudioMessage> received = new CompletableFuture<>();
        controller.setAudioMessageHandler(received::complete);
        ServerSide.relay(engine, "friend", 132, sent.content);
        AudioMessage message = received.get(3, TimeUnit.SECONDS);
        assertEquals("me", message.creatorID);

        // The take after play is checked against this message's length alone, so this call comes
        // before playback starts.
        Speaker.take();
        IAudioMessagePlayer player = manager.getAudioMessagePlayer();
        CompletableFuture<AudioMessage> finished = new CompletableFuture<>();
        player.setAudioPlayerCallback(new IAudioPlayerCallback() {
            public void playFinished(AudioMessage m) { finished.complete(m); }
            // Any interruption fails the test, since the message is expected to play to its end.
            public void playInterrupted(AudioMessage m) { fail(); }
        });
        player.play(message);
        assertSame(message, finished.get(3, TimeUnit.SECONDS));
        byte[] sound = Speaker.take();
        // Each frame plays as 320 samples of two bytes, so 50 frames should give 32000 bytes.
        assertEquals(message.audioList.size() * 320 * 2, sound.length);
        // Only the second half of the output is measured against the RMS threshold of 2000.
        assertTrue(Tone.rms(java.util.Arrays.copyOfRange(sound, sound.length / 2, sound.length)) > 2000);

        controller.dispose();
    }
}
