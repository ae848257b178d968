/*
 * Builds and sends the current user's media frames and device notifications. A single receiver is
 * addressed directly; several receivers are reached by a server broadcast to a group id built from
 * the current user's id and the device type. On the encrypted path the target guest or group id
 * travels inside the payload, and the info type alone tells camera, desktop and audio apart,
 * because those sends carry no destination argument.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.BroadcastVideoFrameContract;
import com.mivetec.omcs.proto.GroupContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

/**
 * Static send helpers for the current user's media. Each method reads MediaConfig.enableEncryption
 * on every call and picks plain or encrypted framing from it.
 */
class MultimediaSender {
    /// <summary>
    /// 通过服务器向当前用户该设备的组广播通知。
    /// </summary>
    /// <param name="notifyType">: 通知类型。</param>
    /// <param name="content">: 通知的附加数据。</param>
    public static void Notify(MultimediaDeviceType deviceType, int notifyType, byte[] content)
    {
        // The group id is the owner's id combined with the device type, so each device of a user
        // has its own broadcast group.
        String gid = GroupContract.createGroupID(
                MultimediaManagerImpl.getInstance().getCurrentUserID(), deviceType);

        DeviceNotifyMessage contract = new DeviceNotifyMessage(deviceType,notifyType, content);
        DynamicGroupOutter.BroadcastByServer(gid, CommandCodes.DEVICE_NOTIFY, contract.toBytes());
    }

    /**
     * 向单个接收者发送视频帧。
     */
    public static void SendVideoFrame(MultimediaDeviceType deviceType, String guestID, short frameIndex, byte videoQuality, byte[] frame)
    {
        VideoFrameContract contract = new VideoFrameContract(frame, frameIndex, videoQuality,  deviceType);
        if(! MediaConfig.getInstance().enableEncryption)
        {
            // Unencrypted video goes to the guest as a blob under VIDEO_FRAME; the device type
            // travels inside the contract rather than in the command code.
            EngineFactory.getSingleton().getCustomizeOutter().sendBlob(guestID,CommandCodes.VIDEO_FRAME,contract.toBytes(), 20 * 1024);
        }
        else
        {
            // Any type other than Camera, including Microphone, maps to the desktop command code.
            int infoType = deviceType == MultimediaDeviceType.Camera ? CommandCodes.ENCRYPTED_CAMERA_FRAME : CommandCodes.ENCRYPTED_DESKTOP_FRAME;

            // The guest id is packed with the frame because send(infoType, info) has no receiver
            // parameter.
            MessagePacket blobAndTagContract = new MessagePacket(contract.toBytes(), guestID);
            byte[] info = BufferUtils.getValidData(blobAndTagContract.serialize());
            EngineFactory.getSingleton().getCustomizeOutter().send(infoType, info);
        }
    }

    /**
     * 向单个接收者发送音频帧。
     */
    public static void SendAudioFrame(String guestID, byte[] frame)
    {
        // Unencrypted audio is sent as the raw frame bytes with no contract around them, unlike
        // video.
        if(! MediaConfig.getInstance().enableEncryption)
            EngineFactory.getSingleton().getCustomizeOutter().send(guestID, CommandCodes.AUDIO_FRAME, frame);
        else {
            MessagePacket blobAndTagContract = new MessagePacket(frame, guestID);
            byte[] info = BufferUtils.getValidData(blobAndTagContract.serialize());
            EngineFactory.getSingleton().getCustomizeOutter().send(CommandCodes.ENCRYPTED_AUDIO_FRAME, info);
        }
    }

    /// <summary>
    /// 当是服务器中转的视频流数据时，广播数据使用此函数进行发送。
    /// </summary>
    /// <param name="frameIndex">: 视频帧序号。</param>
    /// <param name="videoQuality">: 视频帧编码时的编码质量，用户自行记录。</param>
    /// <param name="frame">: 视频帧数据。</param>
    public static void BroadcastVideoFrame(MultimediaDeviceType deviceType, short frameIndex, byte videoQuality, byte[] frame)
    {
        String gid = GroupContract.createGroupID(
                MultimediaManagerImpl.getInstance().getCurrentUserID(), deviceType);

        // The unencrypted broadcast marks the device inside VideoFrameContract; the encrypted one
        // uses BroadcastVideoFrameContract carrying the group id and marks the device through the
        // info type instead.
        if(! MediaConfig.getInstance().enableEncryption)
        {
            VideoFrameContract contract = new VideoFrameContract(frame, frameIndex, videoQuality,  deviceType);
            DynamicGroupOutter.BroadcastByServer(gid, CommandCodes.VIDEO_FRAME, contract.toBytes());
        }
        else
        {
            int infoType = deviceType == MultimediaDeviceType.Camera ? CommandCodes.ENCRYPTED_CAMERA_BROADCAST : CommandCodes.ENCRYPTED_DESKTOP_BROADCAST;

            BroadcastVideoFrameContract contract = new BroadcastVideoFrameContract(frame, frameIndex, videoQuality, gid);
            byte[] data = contract.toBytes();

            EngineFactory.getSingleton().getCustomizeOutter().send(infoType, data);
        }
    }

    /// <summary>
    /// 当是服务器中转的音频流数据时，广播数据使用此函数进行发送。
    /// </summary>
    /// <param name="frame">: 音频帧数据。</param>
    public static void BroadcastAudioFrame(byte[] frame)
    {
        String gid = GroupContract.createGroupID(
                MultimediaManagerImpl.getInstance().getCurrentUserID(), MultimediaDeviceType.Microphone);

        // Unencrypted audio broadcast uses its own server call with no command code.
        if(! MediaConfig.getInstance().enableEncryption)
            DynamicGroupOutter.BroadcastAudioByServer(gid, frame);
        else
        {
            // The microphone group id, not a guest id, is the tag, so the server relays the packet
            // to the whole group.
            MessagePacket contract = new MessagePacket(frame, gid);
            byte[] data = BufferUtils.getValidData(contract.serialize());

            EngineFactory.getSingleton().getCustomizeOutter().send(CommandCodes.ENCRYPTED_AUDIO_BROADCAST, data);
        }
    }
}
