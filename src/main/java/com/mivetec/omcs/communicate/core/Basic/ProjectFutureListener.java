/*
 * Base for Netty channel-future listeners that keeps a project ID for subclasses to use in their
 * callbacks.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.channel.ChannelFutureListener;

abstract  class ProjectFutureListener implements ChannelFutureListener{
	protected String               projectId;
	
	public ProjectFutureListener(String projectId){
		this.projectId=projectId;
	}
}
