/*
 * Records short voice messages by collecting the encoded audio frames the device pushes into
 * outputEncodedAudioData while a capture runs, and packaging them into an AudioMessage on
 * stopCapture. It also serializes messages for sending through the engine and passes received ones
 * to the registered handler. initialize must run before startCapture: it enables audio messages,
 * registers this object as the device's output, creates the player and seeds message IDs. dispose
 * undoes those steps.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.shortMessages.AudioMessage;
import com.mivetec.omcs.shortMessages.IAudioMessageController;
import com.mivetec.omcs.shortMessages.IAudioMessageHandler;
import com.mivetec.omcs.shortMessages.IAudioMessagePlayer;

import java.util.ArrayList;
import java.util.List;

class AudioMessageControllerImpl implements IAudioMessageController, AudioOutputCallback {

	/**
	 * 构造控制器
	 */
	public AudioMessageControllerImpl(IMessageEngine engine, AudioDevice audioDevice) {
		this.engine = engine;
		this.device = audioDevice;
	}
	
	private int messageIdSeed=0;
	
	private IMessageEngine engine;
	private ShortAudioMessagePlayer player;
	private volatile boolean capturing = false;
	private boolean initialized = false;
	private List<byte[]> capturedFrames = new ArrayList<byte[]>();
	private AudioDevice device;
	private IAudioMessageHandler audioMessageHandler;

	/**
	 * 设置语音消息处理回调。
	 * 
	 * @param audioMessageHandler
	 *            语音消息处理回调接口实现
	 */
	@Override
	public void setAudioMessageHandler(IAudioMessageHandler audioMessageHandler){
		this.audioMessageHandler = audioMessageHandler;
	}
	
	/**
	 * 返回当前是否已经初始化完成。
	 * 
	 * @return 如果初始化成功，返回true；否则，返回false。
	 */
	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * 返回当前是否正在录制语音。
	 */
	@Override
	public boolean isCapturing() {
		return this.capturing;
	}

	/**
	 * 获取语音消息播放器
	 */
	@Override
	public IAudioMessagePlayer getAudioMessagePlayer() {
		return this.player;
	}

	/**
	 * 初始化语音消息控制器。
	 */
	@Override
	public void initialize() {
		if (this.initialized)
			return;

		MultimediaManagerImpl.getInstance().EnableAudioMessage();
		
		// 编码后的音频数据输出给本控制器
		this.device.SetAudioOutput4AudioMessage(this);

		this.player = new ShortAudioMessagePlayer(this.device);
		
		// The cast applies before the multiply, so the seed is a multiple of 10000 from 10000 to
		// 1000000; a random value of 0.4567 gives 46.67, then 46, then 460000.
		this.messageIdSeed=(int)(Math.random()*100+1)*10000;
		
		this.initialized = true;
	}

	/**
	 * 开始录制音频消息。
	 * 
	 * @throws Exception
	 */
	@Override
	public void startCapture() throws Exception {
		if (this.capturing)
			return; 
		if (!this.initialized)
			throw new Exception("Can't start capture because ShortMessageController is not initialized !");

		// A fresh list, rather than clearing the old one, keeps the frames of a message already
		// returned by stopCapture unchanged.
		this.capturedFrames = new ArrayList<byte[]>();
		this.capturing = true;
	}

	/**
	 * 停止录音。
	 * 
	 * @return 返回录制完成的语音消息。
	 */
	@Override
	public AudioMessage stopCapture() {
		if (!this.capturing)
			return null;

		// Clearing the flag first makes outputEncodedAudioData drop any frame that arrives after
		// this point.
		this.capturing = false;
		
		List<byte[]> tmp = this.capturedFrames;

		// An empty capture returns null and uses no message ID.
		if (tmp.size() == 0)
			return null;

		int id= messageIdSeed++;
		// The length is the frame count times 20, so 50 frames give 1000.
		return new AudioMessage(id, engine.getCurrentUserID(), tmp.size() * 20, tmp);
	}

	/**
	 * 将语音消息发送到指定用户。
	 * 
	 * @param audioMessage
	 *            需要发送的语音消息
	 * @param destUserID
	 *            目的用户的ID。
	 */
	@Override
	public void send(AudioMessage audioMessage, String destUserID) {
		try{
		byte[] data =  audioMessage
				.serialize();
		// Serialization and send failures are only printed, never passed to the caller.
		engine.getCustomizeOutter().send(destUserID, CommandCodes.AUDIO_MESSAGE, data);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 释放资源。
	 */
	@Override
	public void dispose() {
		if (!this.initialized)
			return;

		MultimediaManagerImpl.getInstance().DisableAudioMessage();
		
		// Detaching the output stops encoded data from reaching outputEncodedAudioData after
		// disposal.
		this.device.SetAudioOutput4AudioMessage(null);

		this.player.dispose();
        this.player=null;

		this.initialized = false;
	}

	@Override
	public void onAudioMessageReceived(AudioMessage message) {
		// Messages received while no handler is set are dropped.
		if(this.audioMessageHandler!=null){
			this.audioMessageHandler.handleAudioMessage(message);
		}
	}
	
 

	/**
	 * Raw PCM is ignored; only encoded frames are recorded.
	 */
	@Override
	public void outputMicrophoneData(byte[] pcmData) {
	}

	@Override
	public void outputEncodedAudioData(byte[] encodedAudioData) {
		// Frames arriving outside a capture are discarded.
		if (!this.capturing)
			return;
		if (capturedFrames == null)
			return;
		
		this.capturedFrames.add(encodedAudioData);
	}
}
