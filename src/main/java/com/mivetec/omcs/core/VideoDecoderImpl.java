/*
 * Wraps an Android MediaCodec decoder. The constructor configures and starts it, each decode call
 * feeds in one encoded frame and passes on every picture ready at that moment, and close releases
 * it. Both decode and close are synchronized, so a frame never reaches a codec that is being
 * released.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.mivetec.omcs.VideoCodecType;

import java.nio.ByteBuffer;

/**
 * Decodes the frames the owner's encoder produced and hands each picture on as a YUV420
 * semi-planar frame of the configured size; with swapRB its chroma bytes are swapped, which turns
 * the decoder's NV12 into the NV21 the renderer draws.
 */
class VideoDecoderImpl implements VideoDecoder {
    private MediaCodec codec;
    private int width;
    private int height;
    private boolean swapRB;
    private DecodedFrameListener listener;
    private long startTimeMillis;

    public VideoDecoderImpl(Context context, int width, int height, boolean swapRB, DecodedFrameListener listener) throws Exception {
        this.width = width;
        this.height = height;
        this.swapRB = swapRB;
        this.listener = listener;

        // The decoder type follows the shared MediaConfig setting: H264 gives "video/avc", and any
        // other value gives HEVC.
        String mimeType = MediaConfig.getInstance().videoCodecType == VideoCodecType.H264 ? "video/avc" : "video/hevc";
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        codec = MediaCodec.createDecoderByType(mimeType);
        codec.configure(format, null, null, 0);
        // Reference point for the presentation timestamps, taken just before the codec starts.
        startTimeMillis = System.currentTimeMillis();
        codec.start();
    }

    @Override
    public synchronized void decode(byte[] sourceBuffer) {
        if (codec == null || sourceBuffer == null)
            return;
        try {
            // Waits up to 10 ms (10000 µs) for a free input buffer; if none comes, this frame is
            // dropped.
            int inputIndex = codec.dequeueInputBuffer(10000);
            if (inputIndex < 0)
                return;
            ByteBuffer input = codec.getInputBuffer(inputIndex);
            input.clear();
            input.put(sourceBuffer);
            // Timestamps are in microseconds, so 40 ms after start gives 40 * 1000 = 40000.
            codec.queueInputBuffer(inputIndex, 0, sourceBuffer.length, (System.currentTimeMillis() - startTimeMillis) * 1000, 0);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputIndex = codec.dequeueOutputBuffer(info, 10000);
            // Only the first output wait lasts 10 ms and later ones use 0, so ready pictures are
            // drained without blocking. A format change is passed over, and the loop ends when no
            // buffer is ready.
            while (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (outputIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    // 640x480 gives 640*480*3/2 = 460800 bytes; if the codec's output is shorter,
                    // the rest of the array stays zero.
                    byte[] frame = new byte[width * height * 3 / 2];
                    output.position(info.offset);
                    output.get(frame, 0, Math.min(frame.length, info.size));
                    codec.releaseOutputBuffer(outputIndex, false);
                    if (swapRB)
                        YuvFrameUtils.swapRB4NV21(frame, width, height);
                    listener.onDecodedFrame(frame);
                }
                outputIndex = codec.dequeueOutputBuffer(info, 0);
            }
        } catch (Exception ex) {
            // A frame the codec refuses is dropped; later frames still decode.
            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        if (codec == null)
            return;
        try {
            codec.stop();
            codec.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even when stop or release throws, so later decode and close calls return at
        // once.
        codec = null;
    }
}
