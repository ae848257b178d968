/*
 * Sends encoded media to the guests GuestManager lists for each device type. Audio frames gather
 * in one shared AudioFrames batch that is sent once its count reaches the configured frame rate.
 * Video frames go out one at a time with a per-source index. With one receiver the frame goes
 * straight to that guest, with several it is broadcast, and with none it is dropped.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.AudioFrames;

import java.util.List;

class MediaPublisher {
    /**
     * The batch is shared by every publishAudio call and is emptied each time it reaches the send
     * threshold.
     */
    private static AudioFrames audioFrames=new AudioFrames();
    private static volatile short cameraFrameIndex=0;
    private static volatile short desktopFrameIndex=0;

    public static void publishAudio(byte[] encodedData){
        audioFrames.addFrame(encodedData);
        // Example: with a frameRate of 25, the 25th added frame triggers sending all 25 as one
        // payload.
        if (audioFrames.getFrameCount() >= MediaConfig.getInstance().frameRate)
        {
            byte[] sent= audioFrames.toBytes();
            // The batch is reset before the guest check, so frames collected while nobody listens
            // are discarded, not kept for later.
            audioFrames.reset();
            List<String> guestList = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Microphone);
            if (guestList.size() == 0) {
                return;
            }
            try {
                if (guestList.size() == 1) {
                    MultimediaFrameSender.SendAudioFrame(guestList.get(0), sent);
                } else {
                    MultimediaFrameSender.BroadcastAudioFrame(sent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The index counts frames since the last key frame: a key frame sets it to 0 and later frames
     * get 1, 2 and so on. It returns to 0 on reaching Short.MAX_VALUE, so it never overflows the
     * short range.
     */
    private static void sendCameraFrame(byte[] data, int len, boolean isKeyFrame) {
        if (isKeyFrame) {
            cameraFrameIndex = 0;
        } else {
            cameraFrameIndex++;
        }
        if (cameraFrameIndex == Short.MAX_VALUE)
            cameraFrameIndex = 0;
        List<String> receiverList = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Camera);
        if (receiverList.size() == 1) {//只有一个接收方，优化处理
            MultimediaFrameSender.SendVideoFrame(MultimediaDeviceType.Camera, receiverList.get(0), cameraFrameIndex, (byte) MediaConfig.getInstance().cameraEncodeQuality, data);
        } else if (receiverList.size() > 1) {//向所有成员发送数据
            MultimediaFrameSender.BroadcastVideoFrame(MultimediaDeviceType.Camera, cameraFrameIndex, (byte) MediaConfig.getInstance().cameraEncodeQuality, data);
        }
    }

    /**
     * Follows the same index and receiver rules as sendCameraFrame, with its own counter and the
     * desktop encode quality.
     */
    private static void sendDesktopFrame(byte[] data, int len, boolean isKeyFrame) {
        if (isKeyFrame) {
            desktopFrameIndex = 0;
        } else {
            desktopFrameIndex++;
        }
        if (desktopFrameIndex == Short.MAX_VALUE)
            desktopFrameIndex = 0;
        List<String> receiverList = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Desktop);
        if (receiverList.size() == 1) {//只有一个接收方，优化处理
            MultimediaFrameSender.SendVideoFrame(MultimediaDeviceType.Desktop, receiverList.get(0), desktopFrameIndex, (byte) MediaConfig.getInstance().desktopEncodeQuality, data);
        } else if (receiverList.size() > 1) {//向所有成员发送数据
            MultimediaFrameSender.BroadcastVideoFrame(MultimediaDeviceType.Desktop, desktopFrameIndex, (byte) MediaConfig.getInstance().desktopEncodeQuality, data);
        }
    }

    public static void publishVideo(byte[] encodedData, int len, boolean isKeyFrame, boolean isCamera) {
        if (isCamera) {
            sendCameraFrame(encodedData, len, isKeyFrame);
        } else {
            sendDesktopFrame(encodedData, len, isKeyFrame);
        }

    }

}
