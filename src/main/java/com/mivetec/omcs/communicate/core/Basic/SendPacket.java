package com.mivetec.omcs.communicate.core.Basic;

import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.BlockingQueue;

class  SendPacket
{
    
    
	OutgoingMessage request;
	
	ParsedPackage response;
	
    
	
	public BlockingQueue<ParsedPackage> responseQueue;
    
    
    boolean finished;

	public ChannelFutureListener listener;
    
	public SendPacket(OutgoingMessage request,ParsedPackage response)
	{
		super();
		this.request=request;
		this.response=response;
	}

	/**
	 * @return the request
	 */
	public OutgoingMessage getRequest() {
		return request;
	}
	/**
	 * @param request the request to set
	 */
	public void setRequest(OutgoingMessage request) {
		this.request = request;
	}
	/**
	 * @return the response
	 */
	public ParsedPackage getResponse() {
		return response;
	}
	/**
	 * @param response the response to set
	 */
	public void setResponse(ParsedPackage response) {
		this.response = response;
	}
	
	
	
	
	
	/**
	 * @return the finished
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * @param finished the finished to set
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public String toString() {
		
		StringBuilder sb=new StringBuilder();
		
		sb.append(" finished:"+finished);
		sb.append(" request:: "+request);
		sb.append(" response:: "+response);
		
		return sb.toString().replaceAll("\r*\n+", " ");
	}
	
	
	
	

}
