/*
 * Client-side message engine. initialize stores the configuration, starts the message bus thread,
 * connects and logs on through a socket client, and only on success registers the helpers and
 * starts heartbeats. Incoming messages arrive in the bus's dispatcherMessage, which answers
 * queries, sends acks, forwards content to the CustomizeHandler and reassembles fragmented blobs
 * per sender. Connection status codes arrive in postAction and are forwarded to the
 * EngineEventListener. close undoes initialize and runs only once per session.
 */
package com.mivetec.omcs.communicate.core.Basic;

import android.content.Context;

import com.mivetec.omcs.communicate.common.AgileIPE;
import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.common.LogonResult;
import com.mivetec.omcs.communicate.core.BasicOutter;
import com.mivetec.omcs.communicate.core.ContactsOutter;
import com.mivetec.omcs.communicate.core.CustomizeHandler;
import com.mivetec.omcs.communicate.core.CustomizeOutter;
import com.mivetec.omcs.communicate.core.EngineEventListener;
import com.mivetec.omcs.communicate.core.FileOutter;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.ResultHandler;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

class MessageEngine implements IMessageEngine {
	Logger                logger = Logger.getLogger(MessageEngine.class);

	/**
	 * Status codes checked against the connection; postAction matches codes 3 and 5 as literals
	 * rather than through these fields.
	 */
	private static final int CONNECTED_STATUS =1;
    private static final int CONNECTING_STATUS=2;
    
    private static int RECONNECTING_STATUS=4;
    private static int INTERRUPTED_STATUS=3;
	
	private Context context;
	private BasicMessageHandler basicOutter;
	private CustomizeHandler customizeHandler;
	private CoreMessageSender customizeOutter;
	private FileTransferManager fileOutter;
	private ContactManager contactsOutter;
	private EsSocketClient connection;
	private ConnectionConfig config = ConnectionConfig.getSingleton();
	private EngineEventListener eventListener;
	private Map<String, BlobMessage> pendingBlobs = new HashMap<String, BlobMessage>();
	/**
	 * Reassembly buffers for fragmented blobs, keyed first by sender user ID and then by blob ID;
	 * each entry lasts until its last fragment arrives.
	 */
	private Map<String, Map<Integer, ByteBuf>> blobBuffersByUser = new HashMap<String, Map<Integer, ByteBuf>>();
	/**
	 * Set only after a successful logon and cleared by close, which returns at once while this is
	 * false.
	 */
	private boolean                 initialized = false;
	private String                  logonPassword;
	private PacketChannelThread     msgBus      = new PacketChannelThread() {

		@Override
		protected void dispatcherMessage(MessageHeader header, ByteBuf buffer)
				throws Exception {
			// Message types not listed below fall to default and are dropped.
			MessageType messageType = MessageType.getMessageTypeByCode(header
					.getMessageType());
			switch (messageType) {
			// A query is answered at once: the handler's bytes go back to the asker as QUERY_RESP,
			// reusing the incoming message ID and information type.
			case QUERY_SYNC:
				InformationMessage notify = new InformationMessage();
				notify.deserialize(buffer);
				notify.setHeader(header);
				byte[] bytes = customizeHandler.handleQuery(header.getUserID(),
						notify.getInformationType(), notify.getContent());
				InformationMessage resp = new InformationMessage(
						config.getMaxLengthOfUserId(), header.getMessageID(),
						config.getCurrentUserId(), header.getUserID(),
						notify.getInformationType(), bytes,
						MessageType.QUERY_RESP);
				sendMessage(new SendPacket(resp, null));
				break;
			// Responses and both plain message kinds are passed to handleInformation with no
			// reply.
			case QUERY_RESP:
			case NORMAL_MESSAGE_SYNC:
			case NORMAL_MESSAGE_ASYNC:
				notify = new InformationMessage();
				notify.deserialize(buffer);
				notify.setHeader(header);
				customizeHandler.handleInformation(header.getUserID(),
						notify.getInformationType(), notify.getContent());
				break;
			// An AckResponse built from the incoming header is sent before the content reaches the
			// handler.
			case ACK_REQ:
				notify = new InformationMessage();
				notify.deserialize(buffer);
				notify.setHeader(header);
				sendMessage(new SendPacket(new AckResponse(header), null));
				InformationMessage msg = new InformationMessage();
				customizeHandler.handleInformation(header.getUserID(),
						notify.getInformationType(), notify.getContent());
				break;
			// Fragments are appended in arrival order to a buffer that starts at 4096 bytes. When
			// isLast is 1, the capacity is cut to the written length so array() holds exactly the
			// joined bytes; for example, fragments of 2048, 2048 and 100 bytes give 4196 bytes.
			// The entry is removed even when there is no handler.
			case BLOB:
				BlobMessage blob = new BlobMessage();
				blob.deserialize(buffer);
				int blobID = blob.getBlobID();
				String key = header.getUserID();
				Map<Integer, ByteBuf> buffers = blobBuffersByUser.get(key);
				if (buffers == null) {
					buffers = new HashMap<Integer, ByteBuf>();
					blobBuffersByUser.put(key, buffers);
				}
				ByteBuf buf = buffers.get(blobID);
				if (buf == null) {
					buf = BufferFactory.newBuffer(4096);
					buffers.put(blobID, buf);
				}
				
					
				buf.writeBytes(blob.getFragment());
				if (blob.getIsLast() == 1) {
					if (customizeHandler != null){
						// 截取Buf中的有效字节
						buf.capacity(buf.writerIndex());
						 
						customizeHandler.handleInformation(key,blob.getInformationType() , buf.array());
					    
					}
					buffers.remove(blobID);
				}
				break;
			// Reassembly works as for BLOB, but the joined bytes are decoded as TaggedBytes and
			// delivered to eventListener with message and tag; delivery needs both
			// customizeHandler and eventListener to be set.
			case BLOB_TAG:
				blob = new BlobMessage();
				blob.deserialize(buffer);
				blobID = blob.getBlobID();
				key = header.getUserID();
				buffers = blobBuffersByUser.get(key);
				if (buffers == null) {
					buffers = new HashMap<Integer, ByteBuf>();
					blobBuffersByUser.put(key, buffers);
				}
				buf = buffers.get(blobID);
				if (buf == null) {
					buf = BufferFactory.newBuffer(4096);
					buffers.put(blobID, buf);
				}
				
					
				buf.writeBytes(blob.getFragment());
				if (blob.getIsLast() == 1) {
					if (customizeHandler != null){
						// 截取Buf中的有效字节
						buf.capacity(buf.writerIndex());
						TaggedBytes obj = new TaggedBytes();
						obj.deserialize(buf);
						if(eventListener!=null){
							eventListener.messageReceived(key, blob.getInformationType(), obj.getMsg(), obj.getTag());
						}
					}
					buffers.remove(blobID);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void postAction(int code) {

			// Code 1 sends a heartbeat only if the connection itself reports status 1. Code 2
			// reports the start of a rebuild, 3 an interruption and 5 a finished relogon with its
			// result; other codes are ignored.
			switch (code) {
			case CONNECTED_STATUS:
				int conStatus = connection.getConnectionStatus();
				if (conStatus == 1) {
					// 连接成功
					basicOutter.sendHeartBeatMessage();
				}
				break;
			case CONNECTING_STATUS:
				if(eventListener!=null){
					eventListener.connectionRebuildStart();
				}
				break;
			case 3:
				// 连接中断
				if (eventListener != null) {
					eventListener.connectionInterrupted();
				}
				break;
			case 5:
				if(eventListener!=null){
					eventListener.relogonCompleted(connection.getReloginResult());	
				}								
				break;
			}
		}

	};

	/**
	 * Each helper gets this engine so that its sends go through msgBus; none is registered on the
	 * bus until initialize succeeds.
	 */
	public MessageEngine() {
		basicOutter = new BasicMessageHandler(this);
		customizeOutter = new CoreMessageSender(this);
		fileOutter = new FileTransferManager(this);
		contactsOutter = new ContactManager(this);
	}

	@Override
	public void setEngineEventListener(EngineEventListener engineEventListener) {
		eventListener = engineEventListener;
	}

	protected PacketChannelThread getMsgBus() {
		return msgBus;
	}

	public ConnectionConfig getConfig() {
		return config;
	}

	@Override
	public void close() {
		close(false);
	}

	/**
	 * Reconnect is turned off first; then the heartbeat timer, network monitor and reconnect
	 * manager singletons are shut down, and the socket is closed last.
	 */
	public void close(boolean isClientImmediatelyDisconnection) {
		if (!initialized)
			return;
		initialized = false;
		connection.setNeedReconnect(false);
		HeartbeatScheduler.getInstance().cancelHeartbeatTimer();
		NetworkStateMonitor.getInstance().destory();
		ReconnectManager.getInstance().distory();
		connection.close();	

	}

	@Override
	public int getWaitResponseTimeoutInSecs() {
		return config.getMessageTimeOut();
	}

	@Override
	public void setWaitResponseTimeoutInSecs(int value) {
		config.setMessageTimeOut(value);
	}

	@Override
	public String getSystemToken() {
		return config.getSystemToken();
	}

	@Override
	public void setSystemToken(String value) {
		config.setSystemToken(value);
	}

	@Override
	public String getCurrentUserID() {
		return config.getCurrentUserId();
	}
	
	@Override
	public int getHeartBeatSpanInSecs() {
		return config.getHeartBeatInterval();
	}

	@Override
	public void setHeartBeatSpanInSecs(int value) {
		config.setHeartBeatInterval(value);;
	}

	@Override
	public boolean connected() {
		// False before the first initialize, when no connection exists yet.
		if (this.connection == null)
			return false;
		return (this.connection.getConnectionStatus()==CONNECTED_STATUS);
	}

	public void exceptionCaught( Throwable cause) {
		cause.printStackTrace();
	}

	@Override
	public FileOutter getFileOutter() {
		return fileOutter;
	}

	@Override
	public BasicOutter getBasicOutter() {
		return basicOutter;

	}

	@Override
	public CustomizeHandler getCustomizeHandler() {
		return customizeHandler;
	}

	@Override
	public CustomizeOutter getCustomizeOutter() {
		return customizeOutter;
	}

	@Override
	public ContactsOutter getContactsOutter() {
		return contactsOutter;
	}

	
	@Override
	public boolean channelIsBusy() {
		return msgBus.channelIsBusy();
	}

	@Override
	public AgileIPE getServerAddress() {
		AgileIPE aip = new AgileIPE();
		aip.setIp(config.getHost());
		aip.setPort(config.getPort());
		return aip;
	}

	@Override
	public void sendMessage(String userID, int messageType, byte[] message,
			String tag) {
		// Uses 2048-byte fragments by default.
		sendMessage(userID, messageType, message, tag, 2048);
	}

	@Override
	public void sendMessage(String userID, int messageType, byte[] message,
			String tag, int fragmentSize) {
		// Message and tag are packed as TaggedBytes and sent as BLOB_TAG fragments, matching the
		// BLOB_TAG branch on receive. If serialization throws, buffer stays null and is still
		// passed to sendBlob.
		TaggedBytes obj = new TaggedBytes(message, tag);
		byte[] buffer = null;
		try {
			buffer = obj.serialize().array();
		} catch (Exception e) {
		}
		customizeOutter.sendBlob(userID, messageType, buffer, fragmentSize,
				MessageType.BLOB_TAG.getType());
	}

	@Override
	public void sendMessage(String userID, int messageType, byte[] message,
			String tag, int fragmentSize, ResultHandler resultHandler, Object obj) {
		sendMessage(userID, messageType, message, tag, fragmentSize);
		// The handler is called with true as soon as the send call returns, without waiting for
		// any reply.
		resultHandler.onResult(true, obj);
	}

	

	@Override
	public LogonResponse initialize(String userID, String logonPassword,
			String serverIP, int serverPort, CustomizeHandler customizeHandler, Context context){
		// An earlier session is closed first. A null logon response maps to Failed with a timeout
		// text. A nonzero result closes the connection with reconnect off and picks the
		// LogonResult constant by ordinal, so code 2 selects the third constant. An exception
		// returns that mapping if a response arrived, otherwise Failed with the exception's
		// message.
		if(this.initialized){
			this.close();
		}
		config.setHost(serverIP);
		config.setPort(serverPort);
		config.setCurrentUserId(userID);
		this.context=context;
		this.logonPassword = logonPassword;
		this.customizeHandler=customizeHandler;
		LogonResponsePacket  resp2 = null;
		msgBus.initialize(this.config);
		msgBus.start();
		connection = new EsSocketClient(config, msgBus);
		connection.setPasswrod(logonPassword);
		try {
			resp2 = connection.connect();
			if(resp2==null){
				LogonResponse resp1=new LogonResponse(LogonResult.Failed, "Timeout to connect server.");
				return resp1;
			}
			if (resp2.getLogonResult() != 0) {
				connection.setNeedReconnect(false);
				connection.close();
				LogonResponse resp1=new LogonResponse(LogonResult.values()[resp2.getLogonResult()], resp2.getFailureCause());
				return resp1;
			}
		} catch (Exception ex) {
			if(resp2!=null){
			LogonResponse resp1=new LogonResponse( LogonResult.values()[resp2.getLogonResult()], resp2.getFailureCause());
			return resp1;
			}else{
				LogonResponse resp1=new LogonResponse( LogonResult.Failed,ex.getMessage());
				return resp1;
				
			}
		}
		// Reached only after a successful logon: the connection thread starts, the helpers
		// register on the bus, and heartbeats are scheduled at the configured interval before
		// initialized is set.
		connection.start();
		basicOutter.register(msgBus);
		HeartbeatScheduler.getInstance().init(context);;
		HeartbeatScheduler.getInstance().register(msgBus);
		HeartbeatScheduler.getInstance().scheduleHeartbeat(config.getHeartBeatInterval());
		basicOutter.register(msgBus);
		fileOutter.register(msgBus);
		contactsOutter.register(msgBus);
		initialized=true;
		LogonResponse result = new LogonResponse(
				LogonResult.Succeed,"");
	
		return result;
	}
}
