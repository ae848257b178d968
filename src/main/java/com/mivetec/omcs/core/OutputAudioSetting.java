/*
 * Holds one flag for whether audio output is on, and converts it to and from a length-prefixed
 * byte layout.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

class OutputAudioSetting {
    public OutputAudioSetting() {
    }

    public OutputAudioSetting(boolean outputAudio) {
        this.setOutputAudio(outputAudio);
    }

    private boolean outputAudio;

    public boolean getOutputAudio() {
        return outputAudio;
    }

    public void setOutputAudio(boolean outputAudio) {
        this.outputAudio = outputAudio;
    }

    public void deserialize(ByteBuf dataBuffer) {
        // Skips the leading length int; only a byte of 1 counts as true.
        dataBuffer.readInt();
        outputAudio = dataBuffer.readByte() == 1;
    }

    public byte[] toBytes() {
        // Four-byte length (always 8), then the flag as a four-byte 1 or 0.
        int totalLen = 8;

        ByteBuf buffer = BufferUtils.newBuffer(totalLen);
        buffer.writeInt(totalLen);
        buffer.writeInt(outputAudio ? 1 : 0);
        return buffer.array();
    }
}
