/*
 * Sends the current user's captured media to whoever is receiving it. Audio chunks gather in one
 * shared AudioFrames batch until MediaConfig.frameRate is reached, then the serialized batch goes
 * to a single microphone guest directly or is broadcast through the server when there are several.
 * Video frames get a per-source short index that restarts at each key frame and are dispatched the
 * same way by guest count. All state is static, so every caller shares one batch and one index per
 * source.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.AudioFrames;

import java.util.List;

class FramePublisher {
    private volatile static short cameraFrameIndex = 0;
    private volatile static short desktopFrameIndex = 0;
    private static AudioFrames audioFrames = new AudioFrames();

    public static void publishAudio(byte[] data)
    {
        audioFrames.addFrame(data);

        // With frameRate 10, nine calls only buffer and the tenth serializes all ten frames.
        if (audioFrames.getFrameCount() < MediaConfig.getInstance().frameRate)
            return;

        byte[] sent = audioFrames.toBytes();
        // The batch is reset before the null check, so a failed serialization discards those
        // frames instead of retrying them.
        audioFrames.reset();

        if (sent == null)
            return;

        //判断通话状态：当前用户的麦克风会输出到多个接收者
        List<String> guestList = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Microphone);
        // With no listeners the serialized batch is discarded.
        if (guestList.size() == 0)
            return;

        try {
            // One guest is sent to directly; two or more use one server broadcast to the owner's
            // microphone group.
            if (guestList.size() == 1)
                MultimediaSender.SendAudioFrame(guestList.get(0), sent);
            else
                MultimediaSender.BroadcastAudioFrame(sent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void publishCameraFrame(byte[] data, int length, boolean isKeyFrame) {
        if (isKeyFrame)
            cameraFrameIndex = 0;
        else
            cameraFrameIndex++;

        // The index runs 0 to 32766 and never holds Short.MAX_VALUE: reaching it wraps straight
        // back to 0.
        if (cameraFrameIndex == Short.MAX_VALUE)
            cameraFrameIndex = 0;   //从0开始计数


        List<String> guestList = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Camera);
        // With no camera guests the frame is not sent, though the index has still advanced.
        if(guestList.size() == 1)
            MultimediaSender.SendVideoFrame(MultimediaDeviceType.Camera, guestList.get(0), cameraFrameIndex, (byte) MediaConfig.getInstance().cameraEncodeQuality, data);
        else if(guestList.size() > 1)
            MultimediaSender.BroadcastVideoFrame( MultimediaDeviceType.Camera, cameraFrameIndex, (byte) MediaConfig.getInstance().cameraEncodeQuality,data);
    }

    private static void publishDesktopFrame(byte[] data, int length, boolean isKeyFrame) {
        if (isKeyFrame)
            desktopFrameIndex = 0;
        else
            desktopFrameIndex++;

        // Same wrap as the camera index, but kept separately so the two streams number
        // independently.
        if (desktopFrameIndex == Short.MAX_VALUE)
            desktopFrameIndex = 0;   //从0开始计数


        List<String> guestList = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Desktop);
        if (guestList.size() == 1)
            MultimediaSender.SendVideoFrame(MultimediaDeviceType.Desktop, guestList.get(0), desktopFrameIndex, (byte) MediaConfig.getInstance().desktopEncodeQuality, data);
        else if (guestList.size() > 1)
            MultimediaSender.BroadcastVideoFrame(MultimediaDeviceType.Desktop, desktopFrameIndex, (byte) MediaConfig.getInstance().desktopEncodeQuality, data);
    }

    public static void publishVideo(byte[] data, int length, boolean isKeyFrame, boolean isCamera) {
        if(isCamera) {
            publishCameraFrame(data, length, isKeyFrame);
        }
        else {
            publishDesktopFrame(data, length, isKeyFrame);
        }
    }
}
