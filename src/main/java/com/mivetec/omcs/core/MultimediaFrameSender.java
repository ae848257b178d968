/*
 * Sends multimedia traffic for the current user, either to one guest or to the group derived from
 * the user's ID and a device type. Each frame method checks MediaConfig's enableEncryption. When
 * it is off, frames go out under the plain VIDEO_FRAME or AUDIO_FRAME codes or through the server
 * broadcast helpers. When it is on, each frame is wrapped together with its guest or group ID and
 * sent as one custom message under an ENCRYPTED_* code chosen per kind of frame. Device
 * notifications skip that switch and always use the server broadcast.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.BroadcastVideoFrameContract;
import com.mivetec.omcs.proto.GroupContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

class MultimediaFrameSender {
    public static void Notify(MultimediaDeviceType deviceType, int notifyType, byte[] content) {
        // The group ID is derived from the current user's ID and deviceType, the same way the
        // broadcast methods derive theirs.
        String gid = GroupContract.createGroupID(MultimediaManagerImpl.getInstance().getCurrentUserID(), deviceType);
        MultimediaNotifyData contract = new MultimediaNotifyData(deviceType, notifyType, content);

        //直接通过服务器广播该信息
        DynamicGroupOutter.BroadcastByServer(gid, CommandCodes.DEVICE_NOTIFY, contract.toBytes());
    }

    public static void SendVideoFrame(MultimediaDeviceType deviceType, String guestID, short frameIndex, byte videoQuality, byte[] frame) {
        VideoFrameContract contract = new VideoFrameContract(frame, frameIndex, videoQuality, deviceType);

        if (!MediaConfig.getInstance().enableEncryption) {
            // Unencrypted video goes through sendBlob with 20 * 1024 = 20480 as its last argument,
            // while unencrypted audio uses plain send.
            EngineFactory.getSingleton().getCustomizeOutter().sendBlob(guestID, CommandCodes.VIDEO_FRAME, contract.toBytes(), 20 * 1024);
        } else {
            // Camera frames use ENCRYPTED_CAMERA_FRAME, and every other device type maps to
            // ENCRYPTED_DESKTOP_FRAME.
            int infoType = deviceType == MultimediaDeviceType.Camera ? CommandCodes.ENCRYPTED_CAMERA_FRAME : CommandCodes.ENCRYPTED_DESKTOP_FRAME;
            // The encrypted send takes no receiver argument, so the guest ID travels as the tag of
            // a TaggedBlobContract wrapped around the serialized video contract.
            TaggedBlobContract blobAndTagContract = new TaggedBlobContract(contract.toBytes(), guestID);
            byte[] info = BufferUtils.getValidData(blobAndTagContract.serialize());
            EngineFactory.getSingleton().getCustomizeOutter().send(infoType,info);
        }
    }

    public static void SendAudioFrame(String guestID, byte[] frame) {
        if (!MediaConfig.getInstance().enableEncryption) {
            EngineFactory.getSingleton().getCustomizeOutter().send(guestID, CommandCodes.AUDIO_FRAME, frame);
        } else {
            TaggedBlobContract blobAndTagContract = new TaggedBlobContract(frame, guestID);
            byte[] info = BufferUtils.getValidData(blobAndTagContract.serialize());
            EngineFactory.getSingleton().getCustomizeOutter().send(CommandCodes.ENCRYPTED_AUDIO_FRAME,info);
        }
    }

    public static void BroadcastVideoFrame(MultimediaDeviceType deviceType, short frameIndex, byte videoQuality, byte[] frame) {
        String gid = GroupContract.createGroupID(MultimediaManagerImpl.getInstance().getCurrentUserID(), deviceType);

        if (!MediaConfig.getInstance().enableEncryption) {
            VideoFrameContract contract = new VideoFrameContract(frame, frameIndex, videoQuality, deviceType);
            //直接通过服务器广播该信息
            DynamicGroupOutter.BroadcastByServer(gid, CommandCodes.VIDEO_FRAME, contract.toBytes());
        } else {
            int infoType = deviceType == MultimediaDeviceType.Camera ? CommandCodes.ENCRYPTED_CAMERA_BROADCAST : CommandCodes.ENCRYPTED_DESKTOP_BROADCAST;
            // The encrypted broadcast uses BroadcastVideoFrameContract, which carries the group ID
            // itself, instead of a TaggedBlobContract.
            BroadcastVideoFrameContract contract = new BroadcastVideoFrameContract(frame,frameIndex,videoQuality,gid);
            byte[] data = contract.toBytes();
            EngineFactory.getSingleton().getCustomizeOutter().send( infoType,data);
        }

    }

    public static void BroadcastAudioFrame(byte[] frame) {
        // Audio broadcasts always use the current user's Microphone group.
        String gid = GroupContract.createGroupID(MultimediaManagerImpl.getInstance().getCurrentUserID(), MultimediaDeviceType.Microphone);
        if (!MediaConfig.getInstance().enableEncryption) {
            //直接通过服务器广播该信息
            DynamicGroupOutter.BroadcastAudioByServer(gid, frame);
        } else {
            TaggedBlobContract contract = new TaggedBlobContract(frame,gid);
            byte[] data = BufferUtils.getValidData(contract.serialize());
            EngineFactory.getSingleton().getCustomizeOutter().send(CommandCodes.ENCRYPTED_AUDIO_BROADCAST, data);

        }
    }
}
