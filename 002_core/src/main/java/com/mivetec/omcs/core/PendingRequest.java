package com.mivetec.omcs.core;

import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.BlockingQueue;

class PendingRequest
{
	Message3 request;
	Message2 response;
	public BlockingQueue<Message2> responseQueue;
	boolean finished;

	public ChannelFutureListener listener;

	public PendingRequest(Message3 request, Message2 response)
	{
		this.request = request;
		this.response = response;
	}

	public Message3 getRequest()
	{
		return request;
	}

	public void setRequest(Message3 request)
	{
		this.request = request;
	}

	public Message2 getResponse()
	{
		return response;
	}

	public void setResponse(Message2 response)
	{
		this.response = response;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(" finished:" + finished);
		sb.append(" request:: " + request);
		sb.append(" response:: " + response);
		return sb.toString().replaceAll("\r*\n+", " ");
	}
}
