/*
 * Microphone connector: incoming packets are split into frames and played through the shared audio
 * device, and the returned samples go to an optional callback. start and dispose both toggle the
 * audio device state; ownerOutput comes from the connect response and then from SetOwnerOutput
 * notifications.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.IMicrophoneConnectorCallback;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.ConnectResponseContract;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MicrophoneConnector extends MultimediaConnector {
    Logger logger3 = Logger.getLogger(MicrophoneConnector.class);
    /**
     * While true, packets are dropped before parsing.
     */
    public boolean mute = false;

    protected IMicrophoneConnectorCallback callback;

    public void SetConnectorCallback(IMicrophoneConnectorCallback callback) {
        this.callback = callback;
    }

    public MicrophoneConnector() {
        this.deviceType = MultimediaDeviceType.Microphone;
    }

    public void putAudioFrame(String sourceID,
            byte[] paramArrayOfByte) {
        if(mute) return;
        // Layout, little-endian: total length, frame count, then each frame as a 4-byte length
        // followed by its bytes.
        ByteBuf data = Unpooled.wrappedBuffer(paramArrayOfByte).order(ByteOrder.LITTLE_ENDIAN);

        int len = data.readInt();
        int framecount = data.readInt();

        List<byte[]> frameList = new ArrayList<byte[]>();
        for (int i = 0; i < framecount; i++) {
            // A short length field, or a length that is negative or exceeds the remaining bytes,
            // drops the whole packet, frames already read included.
            if (data.readableBytes() < 4) {
                return;
            }
            int frameLen = data.readInt();
            if (frameLen < 0 || frameLen > data.readableBytes()) {
                return;
            }
            byte[] frame = new byte[frameLen];
            data.readBytes(frame);
            frameList.add(frame);
        }

        // Play's result goes to the callback unchanged.
        short[] ret = MultimediaManagerImpl.getInstance().getAudioDevice().Play(sourceID,
                frameList);
        if(callback!=null)
        callback.OnAudioDataReceived(ret);
        return;
    }

    @Override
    protected void start(ConnectResponseContract responseContract) {
        MultimediaManagerImpl.getInstance().ChangeAudioDeviceState();
        ownerOutput = responseContract.output;
    }

    @Override
    protected void dispose() {
        MultimediaManagerImpl.getInstance().ChangeAudioDeviceState();
    }

    public boolean getOwnerOutput(){
        return ownerOutput;
    }
    private boolean ownerOutput = false;

    @Override
    public void onBroadcastNotify(int commandType, byte[] content) {
        switch (commandType) {
            case AudioNotifyCode.SetOwnerOutput:
                // Only the first byte counts: 1 sets the flag, anything else clears it.
                boolean output = content[0] == 1;

                ownerOutput = output;

                if (callback != null)
                    callback.OnOwnerOutputChanged(ownerOutput);
                break;

            default:
                break;
        }
    }
}
