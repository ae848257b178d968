/*
 * Decodes one line's Speex frames into a queue of PCM frames, 15 by default, and fires
 * playFinished once each time the queue drains after being refilled.
 */
package com.mivetec.omcs.core;

class LinePlayBuffer {
	private SpeexDecoder decoder = new SpeexDecoder(16000);
	private RingBuffer<short[]> frameQueue =new RingBuffer<>(15);
	
	private String lineId=null;
	
	public String LineID()
	{
		return this.lineId;
	}
	
	public LinePlayBuffer(String lineId)
	{
		this.lineId=lineId;
	}
	PlayFinishedListener playCallback=null;
	
	public void setAudioPlayCallback(PlayFinishedListener playCallback)
	{
		this.playCallback=playCallback;
	}
	
	public LinePlayBuffer(String lineId,int bufferSize)
	{
		this.lineId=lineId;
		
		frameQueue =new RingBuffer<>(bufferSize);
	}
	
	/**
	 * Returns the decoded frame, or null without queueing anything when decoding fails.
	 */
	public short[] EnqueueFrame(byte[] encodedFrame) {
		short[] rst = decoder.Decode(encodedFrame);
		
		if(rst==null)
		{
			return null; 
		}else{
			frameQueue.Enqueue(rst);
			this.isQueueCleared=false;
			return rst;
		}
	}

	public short[] DequeueFrame()
	{
		 short[]  rstFrame =  frameQueue.Dequeue(); 
		 // isQueueCleared makes the event fire once per drain: enqueue sets it false, and the
		 // first dequeue that leaves the queue empty sets it true.
		 if(!this.isQueueCleared)
		 {
			 if(frameQueue.getCount()==0)
			 {
				 this.isQueueCleared=true;
				
				 //Only when we first found out that queue is void, will we raise av-play-finished event.
					if (this.playCallback!=null)
					{
						playCallback.playFinished(this.lineId);
					}
			 }
		 }
		 
		 return rstFrame;
	}
	
	
	 
	private boolean isQueueCleared=true;
	
	public int Count()
	{
		return frameQueue.getCount();
	}

	
	/**
	 * Leaves isQueueCleared as is, so after a filled queue is cleared the next DequeueFrame still
	 * raises playFinished.
	 */
	public void Clear()
	{
		frameQueue.Clear();
	}
}
