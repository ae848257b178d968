package com.mivetec.omcs.core;

import com.mivetec.omcs.VideoCodecType;

/**
 * Each setter writes straight into the MediaConfig singleton, so the value applies to every later
 * read in the process.
 */
public class Advanced {
//    设置扬声器输出的放大系数。
//    此接口仅本地进行控制，不会同步通知到会议中的其他人。
//    <param name="amplifier">放大倍数，必须大于0，否则无效。</param>
    public void setAmplifier4AudioPlay(float amplifier){
        if(amplifier <= 0){
            return;
        }
        MediaConfig.getInstance().audioPlayAmplifier = amplifier;
    }

//    设置是否使用设备自带的回声消除。
    public void setUseDeviceAEC(boolean useDeviceAEC){
        MediaConfig.getInstance().useDeviceAEC = useDeviceAEC;
    }

//    设置视频Codec类型。
    public void setVideoCodecType(VideoCodecType type){
        MediaConfig.getInstance().videoCodecType = type;
    }

//    设置摄像头在视频传输时最大的关键帧间隔。
    public void setMaxInterval4KeyCameraFrame(int secs){
        MediaConfig.getInstance().iFrameInterval = secs;
    }

//    设置桌面在视频传输时最大的关键帧间隔。
    public void setMaxInterval4KeyDesktopFrame(int secs){
        MediaConfig.getInstance().desktopKeyFrameInterval = secs;
    }

//    设置打包发送的(已编码的)音频帧个数。
//    <param name="count">打包发送的(已编码的)音频帧个数（范围：1-49，超出范围则无效）</param>
    public void setEncodedAudioFrameCountInPackage(int count){
        // Only 1 to 49 are accepted; other counts keep the previous value.
        if (count < 1 || count >= 50) {
            return;
        }
        MediaConfig.getInstance().frameRate = count;
    }

//    设置客户端摄像头输出视频时的最高帧率。
    public void setMaxCameraFPS(int fps){
        MediaConfig.getInstance().videoQuality = fps;
    }

//    设置是否根据对方窗口大小自动调整摄像头输出尺寸。
//    <param name="autoAdjustCameraOutputSize">true代表开启</param>
    public void setAutoAdjustCameraOutputSize(boolean autoAdjustCameraOutputSize){
        // This flag also gates window-size messages in CameraConnector and window-size cleanup in
        // GuestManager.
        MediaConfig.getInstance().autoAdjustCameraOutputSize = autoAdjustCameraOutputSize;
    }
}
