/*
 * Runs a receive loop that decodes each queued packet's header and routes it. Notification types
 * go to every action registered for that type, or to the subclass's dispatcherMessage when none is
 * registered. Other types are matched by message ID to a pending synchronous request and handed to
 * its response object. Sending only enqueues packets, which tackPacket removes in order.
 * initialize must supply the ConnectionConfig before run, since header parsing and sync timeouts
 * read it.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

abstract class PacketChannelThread extends Thread {

	protected BlockingQueue<SendPacket> sendQueue = new LinkedBlockingQueue<SendPacket>();
	protected BlockingQueue<ByteBuf> receiveQueue = new LinkedBlockingQueue<ByteBuf>();
	/**
	 * Keyed by the request header's message ID. An entry lives from sendMessageSync until a
	 * response with that ID arrives, and a second request with the same ID replaces the first.
	 */
	protected Map<Integer, SendPacket> pendingPackets = new ConcurrentHashMap<Integer, SendPacket>();
	   protected boolean running = true;
	   protected Map<Short, List<BaseOutter>> registeredActions = new HashMap<Short, List<BaseOutter>>();
	   private ConnectionConfig config;
	    private Logger logger = Logger.getLogger(PacketChannelThread.class);
	    
	   public void initialize(ConnectionConfig config){
		   this.config = config;
		 }
	   	      
	    public void registerAction(short actionType,BaseOutter baseOutter){
	    	List<BaseOutter> outList = registeredActions.get(actionType);
	    	if(outList == null){
	    		outList = new ArrayList<BaseOutter>();
	    		registeredActions.put(actionType, outList);
	    	}
	    	if(!outList.contains(baseOutter))
	    	   outList.add(baseOutter);
	    }
	    
	    @Override
	    public void run() {	    	
	        while (running){
	        	try {								
					ByteBuf packetBuffer = receiveQueue.take();
					MessageHeader messageHeader = new MessageHeader(this.config.getMaxLengthOfUserId());
					messageHeader.deserialize(packetBuffer);
					if(isNotify(messageHeader)){
				    	List<BaseOutter> outList = registeredActions.get(messageHeader.getMessageType());
				    	if(outList != null){
				    		// Marking before the loop and resetting after each action lets every
				    		// action read from the same position, whatever the previous action
				    		// consumed.
				    		packetBuffer.markReaderIndex();
				    		for(BaseOutter baseOutter : outList)
				    		{
				    		  baseOutter.onAction(messageHeader,packetBuffer);
				    		  packetBuffer.resetReaderIndex();
				    		}
				    	}else
	        	          this.dispatcherMessage(messageHeader,packetBuffer);
				    	
					}else{						
						// Any type outside notifyTypes is treated as a reply; a reply with no
						// pending entry is dropped without notice.
						SendPacket packet = pendingPackets.get(messageHeader.getMessageID());
						if (packet != null) {
							try{
							packet.getResponse().setHeader(messageHeader);
							packet.getResponse().deserialize(packetBuffer);
							packet.responseQueue.put(packet.getResponse());
							}finally{
							// Removing in finally clears the entry even when deserializing fails;
							// the waiting caller then times out rather than finding a stale entry.
							pendingPackets.remove(messageHeader.getMessageID());
							}
						 }
					}
				}  catch (Exception e) {
					// A failure on one packet is logged, and the loop moves on to the next.
					e.printStackTrace();
					this.logger.error("error"+e.getMessage());
				}
	        	
	        }
	    }	  
	    
	    
		protected boolean isNotify(MessageHeader header) {
           short msgType = header.getMessageType();
           return notifyTypes.contains(msgType);
       }

	    /**
	     * Message types routed as notifications rather than replies. Any type missing here is
	     * looked up in pendingPackets instead.
	     */
	    private HashSet<Short> notifyTypes = new HashSet<>(Arrays.asList(
	        MessageType.BE_FORCED_OUT_NOTIFY.getType(),
	        MessageType.BE_KICKED_OUT_NOTIFY.getType(),
	        MessageType.FRIEND_ONLINE_NOTIFY.getType(),
	        MessageType.GROUP_MENBER_OFFLINE_NOTIFY.getType(),
	        MessageType.GROUP_MENBER_ONLINE_NOTIFY.getType(),
	        MessageType.REQ_OR_NOTIFY_BROADCAST.getType(),
	        MessageType.REQ_OR_NOTIFY_BROADCAST_BLOB.getType(),
	        MessageType.BLOB.getType(),
	        MessageType.BLOB_TAG.getType(),
	        MessageType.QUERY_SYNC.getType(),
	        MessageType.NORMAL_MESSAGE_SYNC.getType(),
	        MessageType.REQ_PING.getType(),
	        MessageType.ACK_REQ.getType(),
	        MessageType.NORMAL_MESSAGE_ASYNC.getType(),
	        MessageType.FILE_TRANSFER.getType(),
	        MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType(),
	        MessageType.FILE_PACKAGE.getType(),
	        MessageType.FILE_CANCEL_SEND.getType(),
	        MessageType.FILE_CANCEL_RECEIVE.getType(),
	        MessageType.CONTACT_ONLINE.getType(),
	        MessageType.CONTACT_OFFLINE.getType(),
	        MessageType.CONTACT_BROADCAST_BLOB.getType(),
	        MessageType.CONTACT_BROADCAST.getType())
	     );

		protected abstract void dispatcherMessage(MessageHeader header, ByteBuf buffer) throws Exception;

	/**
	 * 消息的发送，直接放到发送队列里
	 */  
	public void sendMessage(SendPacket sendPacket){
		try {					
			sendQueue.put(sendPacket);
		    } catch (InterruptedException ex) {
	        ex.printStackTrace();
	    }		
	}
	
	public void sendMessage(SendPacket sendPacket,boolean ForceSend){
		try {		
			// With ForceSend false, the packet is queued only on an empty queue. For example, one
			// packet already waiting means the new one is discarded with an info log.
			if(ForceSend || this.sendQueue.size() < 1)
			    sendQueue.put(sendPacket);
			else
				logger.info("channel is busy discard message");
		    } catch (InterruptedException ex) {
	        ex.printStackTrace();
	    }		
	}
	/**
	 * 同步发送消息到服务器，会一直等待回应消息的到来，或者超时。
	 */
	public ParsedPackage sendMessageSync(SendPacket sendPacket) throws ResponseTimeoutException {
        try {
			// A fresh one-slot queue per call receives the single parsed response that run puts
			// there.
			sendPacket.responseQueue = new ArrayBlockingQueue<ParsedPackage>(1);
			// Registering before enqueueing lets even a fast reply find its pending entry.
			this.addPeedingPacket(sendPacket);
			sendQueue.put(sendPacket);
			ParsedPackage p = null;
			try {
				 // Waits up to the configured timeout in seconds. A null result means no response
				 // arrived, and it becomes ResponseTimeoutException; an interrupt instead returns
				 // null.
				 p = sendPacket.responseQueue.poll(config.getMessageTimeOut(),TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return p;
			}
			if (p == null){
				throw new ResponseTimeoutException();
			}
			else
				return p;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	public void receiveMessage(ByteBuf byteBuf){
		try {
			receiveQueue.put(byteBuf);
			} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
				
	}
	
	public void addPeedingPacket(SendPacket packet){

		pendingPackets.put(packet.getRequest().getHeader().getMessageID(),packet);
			
	}
	public SendPacket tackPacket(){		
		SendPacket p = null;
		try {
			// Returns null at once on an empty queue instead of blocking in take.
			if(this.sendQueue.size() == 0)
			    return null;
			else {
				p = this.sendQueue.take();
				return p;
			}
		} catch (InterruptedException e) {
			return null;
		}				
	}
	
	public abstract void postAction(int action);
	
	public boolean channelIsBusy()
    {
        // Busy means at least one packet is still queued, the same test sendMessage uses to
        // discard.
        return this.sendQueue.size() >= 1;
    }
}
