package com.mivetec.omcs;

/**
 * Audio arrives here as short samples, not as the byte arrays IAudioInjector takes.
 */
public interface IMicrophoneConnectorCallback {

    /**
     * 被控端输出状态发生变化
     * @param outputting 是否正在输出
     */
     void OnOwnerOutputChanged(boolean outputting);

    /**
     * 收到被控端的声音数据时触发
     * @param data 声音数据
     */
     void OnAudioDataReceived(short[] data);
}
