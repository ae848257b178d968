/*
 * Encodes raw frames to H.264 with an Android MediaCodec that the constructor configures and
 * starts. Each encode call queues one frame and then drains the output that is ready on the
 * calling thread, passing each output buffer to the listener with a key-frame flag. The last SPS
 * seen is kept and put in front of every IDR frame. After close, encode returns -1 without
 * touching the codec.
 */
package com.mivetec.omcs.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Size;

import java.nio.ByteBuffer;

class MediaCodecVideoEncoder implements VideoEncoder, FrameEncoder {

	private String mimeType = "video/avc";
	private EncodedVideoFrameListener callback;
	private Size frameSize;
	private MediaCodec codec;
	private MediaFormat format;
	private byte[] spsData;
	private volatile boolean running = false;
	private long startTimeMillis;

	public MediaCodecVideoEncoder(int frameWidth, int frameHeight, int frate, int quality, EncodedVideoFrameListener callback) throws Exception {
		this.callback = callback;
		this.frameSize = new Size(frameWidth, frameHeight);

		// Bit rate grows with pixel count relative to 320x240 and falls as quality rises: 640x480
		// at quality 1 gives 4 * 32/32 * 480 * 1024 = 1966080, and at quality 17 half of that.
		float dpi_coef = (float) frameWidth * frameHeight / (320 * 240.0f);
		float qu_coef = ((float) (33 - quality)) / 32f;
		int bit_rate = (int)(480F* 1024 * dpi_coef * qu_coef);

		// 配置编码器
		this.format = MediaFormat.createVideoFormat(mimeType, frameWidth, frameHeight);

		format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
		
		format.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frate);
		// A key frame at least every iFrameInterval seconds (Advanced.setMaxInterval4KeyCameraFrame).
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaConfig.getInstance().iFrameInterval);

		// A result of 0, when no encoder or listed format is found, is set as the color format
		// unchanged.
		int color_format = findColorFormat();
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format);
		startCodec();
	}

	private void startCodec() throws Exception {
		this.codec = MediaCodec.createEncoderByType(mimeType);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The base for presentation timestamps, so it is taken just before the codec starts.
		startTimeMillis = System.currentTimeMillis();
		codec.start();
		this.running = true;
	}
	
	/**
	 * 但凡如果硬件编码支持 COLOR_FormatYUV420Planar，则尽可能使用。如果不支持，则从给出的可选颜色格式中取第一个支持的。如果都没有，则return 0。
	 */
	private int findColorFormat() {
		int result = 0;
		final int tiPackedSemiPlanar = 0x7F000100;
		MediaCodecInfo codecInfo = null;
		// Takes the first encoder that lists video/avc among its types; the check at the loop head
		// stops the scan once one is found.
		for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; i++) {
			if (codecInfo != null)
				break;
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder())
				continue;
			for (String mime : info.getSupportedTypes()) {
				if (mime.equals(mimeType)) {
					codecInfo = info;
					break;
				}
			}
		}
		if (codecInfo == null)
			return result;

		MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(mimeType);
		for (int i=0; i<cap.colorFormats.length; i++)
		{
			// 但凡如果支持 COLOR_FormatYUV420Planar，则尽可能使用
			if (cap.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
				return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		}
		
		// Without YUV420Planar, the first listed format of these YUV420 variants wins; later
		// matches leave result alone.
		for (int i = 0, count = cap.colorFormats.length; i < count; i++)
		{
			int format = cap.colorFormats[i];
			switch (format)
            {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:                 // 0x13
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:           // 0x14
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:             // 0x15
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:             // 0x27
                case tiPackedSemiPlanar:
                    if (result == 0)
                    	result = format;
                    break;
            }
		}
		
		return result;
	}
	

	@Override
	public int encode(byte[] input, int rotateFlag, byte[] h264Buf, byte[] frameType) {
		if (!running)
			return -1;

		encodeFrame(input);
		// Always -1, even after a successful queue: the encoded bytes reach the caller only
		// through the listener.
		return -1;// 编码为异步实现，编码数据通过回调输出，故返回-1
	}

	@Override
	public void encode(byte[] frame, boolean needKeyFrame) {
		// The sync-frame request goes to the codec before the frame is queued; rotateFlag and the
		// two arrays are not used by the other overload.
		if (needKeyFrame && running) {
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			codec.setParameters(params);
		}
		encode(frame, 0, null, null);
	}

	/**
	 * 分帧编码实现
	 * @param i420Bytes yuv数据
	 */
	private void encodeFrame(byte[] i420Bytes) {
		try {
			// A timeout of -1 blocks until an input buffer is free.
			int bufferIndex = codec.dequeueInputBuffer(-1);
			if (bufferIndex<0)
				return;
			ByteBuffer buffer = codec.getInputBuffer(bufferIndex);
			buffer.clear();
			// A frame larger than the input buffer is dropped, and the buffer goes back to the
			// codec empty.
			if (i420Bytes.length > buffer.capacity()) {
				codec.queueInputBuffer(bufferIndex, 0, 0, 0, 0);
				return;
			}
			buffer.put(i420Bytes);
			// Timestamps are microseconds since startCodec: a frame queued 40 ms after start gets
			// 40000.
			codec.queueInputBuffer(bufferIndex, 0, i420Bytes.length,(System.currentTimeMillis()-startTimeMillis)*1000, 0);
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Only the first dequeue waits, up to 5000 microseconds; later ones return at once, so
			// output that is not yet ready is picked up on a later call.
			int index = codec.dequeueOutputBuffer(bufferInfo, 5000);
			while (index >= 0) {
				ByteBuffer outputBuffer= codec.getOutputBuffer(index);
				byte[] outbfdata = new byte[bufferInfo.size];
				outputBuffer.get(outbfdata,0,bufferInfo.size);

				// Byte 4 is read as the NAL header, which holds after a 4-byte start code: 0x65 &
				// 0x1F gives 5, an IDR.
				int nalu_type = ((outbfdata[4]) & 0x1F);// 第5个字节分析,截取低5位（NALU类型）
				boolean keyFrame=(nalu_type==5 || nalu_type==7 ||nalu_type==8 );// 5=关键帧I；7=SPS；8=PPS帧。
				boolean pbFrame=nalu_type==1;// 1=P帧或B帧
				if (nalu_type == 7) //SPS帧
					this.spsData = outbfdata;
				// The SPS frame is passed on by itself as well; later IDR frames carry a copy of
				// it in front.
				if ((nalu_type==5) && spsData!=null){
					byte[] fullData = new byte[spsData.length + outbfdata.length];
					System.arraycopy(spsData, 0, fullData, 0, spsData.length);
					System.arraycopy(outbfdata, 0, fullData, spsData.length, outbfdata.length);
					outbfdata = fullData;
				}
				callback.onEncodedFrame(outbfdata,keyFrame);
				// The output buffer goes back to the codec only after its bytes were copied and
				// handed on.
				codec.releaseOutputBuffer(index, false);
				// 编码完成后再去获取下一个
				index = codec.dequeueOutputBuffer(bufferInfo, 0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * YV12——>I420
	 */
	private void convertYv12ToI420(byte[] videoBytes,byte[] buffer,int width,int height){
		// Y
		System.arraycopy(videoBytes, 0, buffer, 0, width*height);
		// U分量
		System.arraycopy(videoBytes, width*height+(width*height/4), buffer, width*height,width*height/4);
		// V分量
		System.arraycopy(videoBytes, width*height, buffer, width*height+(width*height/4),width*height/4);
	}	
	
	@Override
	public void close() {
		try {
			if (codec==null)
				return;
			// Cleared first so that a concurrent encode returns -1 rather than using a stopped
			// codec.
			this.running = false;
			codec.stop();
			codec.release();
			codec = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
