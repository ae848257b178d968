package com.mivetec.omcs.core;

import com.mivetec.omcs.IMicrophoneConnectorCallback;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.core.Basic.CoreSdk;
import com.mivetec.omcs.proto.CommandOrQueryContract;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Receiving side of a remote microphone. It decodes incoming audio batches and tracks whether the
 * owner outputs audio.
 */
public class MicrophoneConnector extends AbstractConnector {
    Logger logger = Logger.getLogger(MicrophoneConnector.class);
    public boolean mute = false;

    protected IMicrophoneConnectorCallback callback;

    public void SetConnectorCallback(IMicrophoneConnectorCallback callback) {
        this.callback = callback;
    }

    public MicrophoneConnector() {
        this.deviceType = MultimediaDeviceType.Microphone;
    }

    public void putAudioFrame(String sourceID, byte[] data) {
        // While muted, batches are dropped before parsing, so neither the jitter buffer nor the
        // callback sees them.
        if (mute) {
            return;
        }

        // Little-endian batch: total length, frame count, then an int length and the bytes for
        // each frame.
        ByteBuf buf = Unpooled.wrappedBuffer(data).order(ByteOrder.LITTLE_ENDIAN);
        // skip the total length
        buf.readInt();
        int count = buf.readInt();
        List<byte[]> byteList = new ArrayList<byte[]>();
        for (int index = 0; index < count; index++) {
            int dataLen = buf.readInt();
            // A negative or oversized length drops the whole batch, including frames already read.
            if (dataLen < 0 || dataLen > buf.readableBytes()) {
                return;
            }
            byte[] data2 = new byte[dataLen];
            buf.readBytes(data2);
            byteList.add(data2);
        }

        // Play returns only the last frame's result, so a batch with count 0 hands null to the
        // callback.
        short[] decoded = ((MultimediaManagerImpl) MultimediaManagerImpl.getInstance()).getAudioDevice().Play(sourceID, byteList);

        if (this.callback != null) {
            this.callback.OnAudioDataReceived(decoded);
        }
    }

    @Override
    protected void start() {
        ((MultimediaManagerImpl) MultimediaManagerImpl.getInstance()).ChangeAudioDeviceState();
        //发送命令进行开始
        CommandOrQueryContract contract = new CommandOrQueryContract(this.deviceType, CommandValues.get, null);
        byte[] data = contract.toBytes();
        // Asks the owner with type 108 and a get command. The reply sets the initial ownerOutput.
        byte[] response = CoreSdk.getSingleton().getCustomizeOutter().query(this.ownerID, 108, data);
        CommandResponse responseContract = new CommandResponse();
        ByteBuf buf = Unpooled.wrappedBuffer(response).order(ByteOrder.LITTLE_ENDIAN);
        responseContract.deserialize(buf);
        this.ownerOutput = responseContract.getOutputAudio();
    }

    @Override
    protected void dispose() {
        ((MultimediaManagerImpl) MultimediaManagerImpl.getInstance()).ChangeAudioDeviceState();
    }

    private boolean ownerOutput = false;

    public boolean getOwnerOutput() {
        return this.ownerOutput;
    }

    @Override
    public void onBroadcastNotify(int notifyType, byte[] content) {
        // Only this notify type is handled. content[0] == 1 means output on, and any other value
        // means off.
        if (notifyType == SharedCounter.counter) {
            boolean output = content[0] == 1;
            ownerOutput = output;


            if (this.callback != null) {
                this.callback.OnOwnerOutputChanged(this.ownerOutput);
            }
        }
    }

}
