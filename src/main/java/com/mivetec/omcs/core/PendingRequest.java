/*
 * Pairs an outgoing request with the object its response is parsed into, plus a completion flag, a
 * queue and a channel listener that are left public for other code to assign.
 */
package com.mivetec.omcs.core;

import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.BlockingQueue;

class PendingRequest
{
	OutgoingMessage request;
	ParsedPackage response;
	public BlockingQueue<ParsedPackage> responseQueue;
	boolean finished;

	public ChannelFutureListener listener;

	public PendingRequest(OutgoingMessage request, ParsedPackage response)
	{
		this.request = request;
		this.response = response;
	}

	public OutgoingMessage getRequest()
	{
		return request;
	}

	public void setRequest(OutgoingMessage request)
	{
		this.request = request;
	}

	public ParsedPackage getResponse()
	{
		return response;
	}

	public void setResponse(ParsedPackage response)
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
		// Collapses each run of carriage returns ending in line feeds into one space so that the
		// pair logs on one line; "a\r\n\nb" becomes "a b".
		return sb.toString().replaceAll("\r*\n+", " ");
	}
}
