/*
 * Runs file transfers in both directions, keeping every TransferingProject in a concurrent map
 * keyed by project id. A sender registers a project and sends a FILE_TRANSFER offer. When an
 * acceptance arrives, a single-thread executor sends chunks one at a time, and each write's
 * completion listener reports progress and queues the next chunk. A receiver records the offer,
 * and beginReceiveFile sets its save path and sends the acceptance. Incoming FILE_PACKAGE data is
 * appended to the file until the byte count reaches the file size. Cancel messages and offline
 * notices remove projects and report a disruption to the listener.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.common.SendingFileParas;
import com.mivetec.omcs.communicate.common.TransferingProject;
import com.mivetec.omcs.communicate.core.FileEventListener;
import com.mivetec.omcs.communicate.core.FileOutter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 文件传输管理器。此管理器提供了文件传输相关的操作，你可以简单设置事件监听器以接收各种事件。
 */
class FileTransferManager extends BaseOutter implements FileOutter
{
	private Logger logger = Logger.getLogger(FileTransferManager.class);
	private FileEventListener fileListener;
	/**
	 * With one worker thread, chunk sends for all projects run one after another, never in
	 * parallel.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * This map is read and changed from incoming message handling, the executor thread and the
	 * write-completion callbacks.
	 */
	private Map<String, TransferingProject> projects = new ConcurrentHashMap<String, TransferingProject>();

	public FileTransferManager(MessageEngine engine) {
		super(engine);
	}

	@Override
	public void setFileEventListener(FileEventListener fileEventListener) {
		this.fileListener = fileEventListener;
	}

	@Override
	public void register(PacketChannelThread bus)
	{
		super.register(bus);

		bus.registerAction(MessageType.FILE_PACKAGE.getType(), this);
		bus.registerAction(MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType(), this);
		bus.registerAction(MessageType.FILE_TRANSFER.getType(), this);
		bus.registerAction(MessageType.FILE_CANCEL_SEND.getType(), this);
		bus.registerAction(MessageType.FILE_CANCEL_RECEIVE.getType(), this);
		// Offline and friend-status notices are subscribed here so that transfers with a departed
		// peer can be dropped.
		bus.registerAction(MessageType.CONTACT_OFFLINE.getType(), this);
		bus.registerAction(MessageType.FRIEND_ONLINE_NOTIFY.getType(), this);
	}

	@Override
	public void onAction(MessageHeader header, ByteBuf buffer)
	{
		super.onAction(header, buffer);

		MessageType type = MessageType.getMessageTypeByCode(header.getMessageType());

		try {
			switch (type) {
			case FILE_TRANSFER:{
				FileTransferMessage fileMessage = new FileTransferMessage();
				fileMessage.setHeader(header);
				fileMessage.deserialize(buffer);
				logger.error(fileMessage.getOriginPath());
				TransferingProject newProject = new TransferingProject(fileMessage.getProjectID(),
						fileMessage.getOriginPath(), 
						header.getUserID(), 
						header.getDestUserID(),
						fileMessage.getTotalSize(), 
						fileMessage.getComment());

				// Stored under the sender's project id, so later packages, responses and cancels
				// carrying that id find this project.
				this.projects.put(newProject.getProjectId(), newProject);
				if (this.fileListener != null) {
					this.fileListener.fileRequestReceived(newProject);
				}
				break;
			}
			case FILE_PACKAGE:{
				FilePackage filePackage = new FilePackage();
				filePackage.setHeader(header);
				filePackage.deserialize(buffer);

				TransferingProject project = this.projects.get(filePackage.getProjectID());
				// Rejects a name containing / or \ or equal to . or .., so the file is created
				// directly under the save path. The IOException is caught below and the package is
				// dropped.
				if (!isPlainFileName(project.getFileName()))
					throw new IOException("Invalid file name: " + project.getFileName());
				// The save path comes from beginReceiveFile, which must have run for this project.
				File path = new File(project.getLocalSavePath());
				File file = new File(path, project.getFileName());
				if (!path.exists())
					path.mkdirs();
				if (!file.exists()) 
					file.createNewFile();

				// The first package starts the file afresh, so an older file of the same name is replaced.
				FileOutputStream fos = new FileOutputStream(file,  project.getTransferSize() > 0);
				fos.write(filePackage.getData());
				fos.close();

				// Keeps a running total of bytes received. For example, a 10000-byte file arriving
				// as 4096, 4096 and 1808 reaches 4096, 8192 and then 10000.
				project.setTransferSize(project.getTransferSize() + filePackage.getData().length);

				if (this.fileListener != null)
				{
					this.fileListener.fileSendedProgress(project.getProjectId(),
							project.getFileSize(), 
							project.getTransferSize());
				}

				// Completion needs exact equality with the announced size, which happens on the
				// third package in the example above.
				if (project.getFileSize() == project.getTransferSize()) {
					if(this.fileListener!=null){
					this.fileListener.fileTransCompleted(project.getProjectId());
					}
				}
				break;
			}
			case FILE_REJECT_OR_ACCEPT_REQ:{
				FileRejectOrAcceptRequest fileResp = new FileRejectOrAcceptRequest();
				fileResp.setHeader(header);
				fileResp.deserialize(buffer);

				// Only an agree byte of 1 counts as acceptance, and any other value is a
				// rejection.
				boolean received = fileResp.getAgree() == 1;
				// Queues the first chunk on the executor before the listener hears the response,
				// and a rejection starts nothing.
				this.handleFileResponse(fileResp.getProjectID(), received);
				if (this.fileListener != null) {
					TransferingProject project = this.projects.get(fileResp.getProjectID());
					this.fileListener.fileResponseReceived(project, received);
				}

				break;
			}
			case FILE_CANCEL_SEND:{
				ErrorPackage cancleMessage = new ErrorPackage();
				cancleMessage.setHeader(header);
				cancleMessage.deserialize(buffer);

				this.projects.remove(cancleMessage.getProjectID());
				if (this.fileListener != null) {
					// An innerError byte of 0 means the peer cancelled, and any other value means
					// the peer hit an internal error.
					this.fileListener.fileTransDisruptted(cancleMessage.getProjectID(),
							(cancleMessage.getInnerError() == 0) ? FileEventListener.FileTransDisrupttedType.DestCancel : FileEventListener.FileTransDisrupttedType.DestInnerError,
									cancleMessage.getCause());
				}
				break;
			}
			case FILE_CANCEL_RECEIVE:{
				ErrorPackage cancleMessage = new ErrorPackage();
				cancleMessage.setHeader(header);
				cancleMessage.deserialize(buffer);

				this.projects.remove(cancleMessage.getProjectID());
				if (this.fileListener != null) {
					this.fileListener.fileTransDisruptted(cancleMessage.getProjectID(),
							FileEventListener.FileTransDisrupttedType.DestCancel, 
							cancleMessage.getCause());
				}
				break;
			}
			case CONTACT_OFFLINE:{
				if (this.fileListener != null) {
					UserIdMessage contract = new UserIdMessage();
					contract.deserialize(buffer);
					// The whole branch is guarded by the listener check, so without a listener no
					// projects are removed. The lookup matches the user as either sender or
					// target.
					List<String> list = this.getTransferingAbout(contract.getUserID());
					for (String str : list)
					{
						this.projects.remove(str);
						this.fileListener.fileTransDisruptted(str, FileEventListener.FileTransDisrupttedType.DestOffline, "");
					}
				}
				break;
			}
			case FRIEND_ONLINE_NOTIFY:{
				if (this.fileListener != null && header.getMessageType() == MessageType.FRIEND_ONLINE_NOTIFY.getType()) {
					try {
						FriendConnectedResponse notify = new FriendConnectedResponse();
						notify.deserialize(buffer);
						// A connected value of 0 is handled the same way as CONTACT_OFFLINE.
						if (notify.getConnected() == 0)
						{
							List<String> list = this.getTransferingAbout(notify.getFriendUserID());
							for (String str : list)
							{
								this.projects.remove(str);
								this.fileListener.fileTransDisruptted(str, FileEventListener.FileTransDisrupttedType.DestOffline, "");
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			default:
				break;
			} 
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beginReceiveFile(String projectID, String savePath)
	{
		this.beginReceiveFile(projectID, savePath, true);
	}

	@Override
	public void beginReceiveFile(String projectID, String savePath, boolean allowResume)
	{
		int messageId = MessageIdGenerator.generateMessageId();
		// projectID must name a project recorded from a FILE_TRANSFER offer, or this lookup gives
		// null.
		TransferingProject transferingProject = projects.get(projectID);
		transferingProject.setLocalSavePath(savePath);

		// Agree byte 1 marks acceptance, and the project's current transfer size is sent along
		// with it.
		FileRejectOrAcceptRequest sendFile = new FileRejectOrAcceptRequest(this.getUIDMaxLen(),
				messageId, 
				this.getCurrentUserId(), 
				transferingProject.getSender(),
				(byte)1, 
				projectID, 
				transferingProject.getTransferSize(), 
				"");
		SendPacket pkg = new SendPacket(sendFile, null);
		this.sendPackte(pkg);
	}
	
	@Override
	public String beginSendFile(String accepterID, String fileOrDirPath,SendingFileParas params, String comment) {
		String projectId = UUID.randomUUID().toString();
		
		File localFile = new File(fileOrDirPath);
	
		// A null params argument is replaced with a default SendingFileParas.
		if(params==null)params=new SendingFileParas();
		TransferingProject transferingProject = null;
		try {
			transferingProject = new TransferingProject(
					projectId, 
					fileOrDirPath, 
					this.getCurrentUserId(), 
					accepterID, 
					comment,
					params);
		} catch (IOException e) {
			e.printStackTrace();
			// If the project cannot be built, nothing is stored or sent and the caller gets null.
			return null;
		}
		
		this.projects.put(projectId, transferingProject);

		int messageId = this.generateMessageId();
 
		FileTransferMessage message=null;
		
		// An empty or null accepterID selects the constructor that sets no destination.
		if(accepterID==null||accepterID.length()==0)
			   message = new FileTransferMessage(this.getUIDMaxLen(), 
					messageId, 
					this.getCurrentUserId(),  
					fileOrDirPath,
					projectId, 
					localFile.length(),  
					comment);
		else
			message = new FileTransferMessage(this.getUIDMaxLen(), 
					messageId, 
					this.getCurrentUserId(), 
					accepterID,  
					fileOrDirPath,
					projectId, 
					localFile.length(),  
					comment);
				
		SendPacket packet = new SendPacket(message, null);
		this.sendPackte(packet);	
		
		return projectId;
	}

	@Override
	public String beginSendFile(String accepterID, String fileOrDirPath, String comment) {
		return this.beginSendFile(accepterID, fileOrDirPath, null, comment);
	}

	@Override
	public void cancelAllTransfering() {
		// values() is a live ConcurrentHashMap view, so removals made by cancelTransfering during
		// this loop do not throw.
		Collection<TransferingProject> allProject = this.projects.values();
		if (allProject != null && allProject.size() > 0)
		{
			for (TransferingProject it : allProject)
			{
				this.cancelTransfering(it.getProjectId(), "");
			}
		}
	}

	@Override
	public void cancelTransfering(String projectId) {
		this.cancelTransfering(projectId, "");
	}

	@Override
	public void cancelTransfering(String projectID, String cause) {
		TransferingProject project = this.projects.get(projectID);

		// Defaults to cancelling as sender toward the target. If the current user is the target,
		// it cancels as receiver toward the sender.
		MessageType messageType = MessageType.FILE_CANCEL_SEND;
		String acceptUser = project.getTarget();
		if (project.getTarget().equals(this.getCurrentUserId()))
		{
			messageType = MessageType.FILE_CANCEL_RECEIVE;
			acceptUser = project.getSender();
		}

		ErrorPackage message = new ErrorPackage(this.getUIDMaxLen(), this.generateMessageId(), 
				this.getCurrentUserId(), acceptUser, messageType, cause, (byte)0, projectID);
		SendPacket packet = new SendPacket(message, null);
		this.sendPackte(packet);
		// Removing the project makes any queued sendNextChunk for it return without sending.
		this.projects.remove(projectID);
	}

	@Override
	public void cancelTransferingAbout(String destUserID) {
		Collection<TransferingProject> allProject = this.projects.values();
		if (allProject != null && allProject.size() > 0)
		{
			for (TransferingProject it : allProject)
			{
				// Only the target is matched here, unlike getTransferingAbout, which also matches
				// the sender.
				if (it.getTarget().equals(destUserID))
				{
					this.cancelTransfering(it.getProjectId(), "");
				}
			}
		}
	}
	@Override
	public List<String> getTransferingAbout(String destUserID)
	{
		Collection<TransferingProject> allProject = this.projects.values();
		List<String> list = new ArrayList<String>();
		if (allProject != null && allProject.size() > 0)
		{
			for (TransferingProject it : allProject)
			{
				// A null destUserID matches every project.
				if (destUserID == null || it.getTarget().equals(destUserID) || it.getSender().equals(destUserID))
				{
					list.add(it.getProjectId());
				}
			}
		}
		return list;
	}

	@Override
	public TransferingProject getTransferingProject(String projectID) {
		return this.projects.get(projectID);
	}

	/**
	 * Sends agree byte 0 and leaves the project in the map.
	 */
	@Override
	public void rejectFile(String projectId) {
		int messageId = this.generateMessageId();
		TransferingProject project = this.projects.get(projectId);
		FileRejectOrAcceptRequest message = new FileRejectOrAcceptRequest(this.getUIDMaxLen(),
				messageId, this.getCurrentUserId(), 
				project.getSender(),
				(byte)0, projectId,
				project.getTransferSize(), "");
		SendPacket packet = new SendPacket(message, null);

		this.sendPackte(packet);
	}

	@Override
	public void rejectFile(String projectId, String cause) {
		int messageId = this.generateMessageId();
		TransferingProject project = this.projects.get(projectId);
		FileRejectOrAcceptRequest message = new FileRejectOrAcceptRequest(this.getUIDMaxLen(),
				messageId, this.getCurrentUserId(), 
				project.getSender(),
				(byte)0, projectId,
				project.getTransferSize(), cause);
		SendPacket packet = new SendPacket(message, null);
		this.sendPackte(packet);		
	}

	/**
	 * Only an acceptance starts sending, and the first chunk runs on the executor, not on the
	 * calling thread.
	 */
	private void handleFileResponse(final String projectId,final boolean accept) {
		if (accept)
		{
			executor.execute(new Runnable() {
				@Override
				public void run() {
					sendNextChunk(projectId);
				}
			});
		}
	}

	// 发送下一个数据块，发送完成后再排队发送下一块，直到数据读完
	private void sendNextChunk(final String projectId) {
		TransferingProject project = this.projects.get(projectId);
		if (project == null)
			return;

		// Locking on the project keeps getNextData calls for one project from overlapping.
		synchronized (project) {
			try {
				byte[] data = project.getNextData();

				if (data != null && data.length > 0) {
					FilePackage filePackage = null;
					// An empty target uses the constructor without a destination, matching how the
					// offer was sent in beginSendFile.
					if (project.getTarget() == null || project.getTarget().length() == 0)
						filePackage = new FilePackage(this.getUIDMaxLen(),
								MessageIdGenerator.generateMessageId(),
								this.getCurrentUserId(),
								data, 
								(byte)project.getIndex(), 
								projectId);
					else
						filePackage = new FilePackage(this.getUIDMaxLen(),
								MessageIdGenerator.generateMessageId(),
								this.getCurrentUserId(),
								project.getTarget(),
								data, 
								(byte)project.getIndex(), 
								projectId);

					SendPacket packet = new SendPacket(filePackage, null);
					// The next chunk is queued only after this write completes, so each project
					// has at most one chunk in flight.
					packet.listener = new ProjectFutureListener(projectId)
					{
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							String pid = this.projectId;
							TransferingProject poj = projects.get(pid);
							if (fileListener != null) {
								try
								{
									fileListener.fileSendedProgress(pid, poj.getFileSize(), poj.getTransferSize());
								}
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}

							executor.execute(new Runnable() {
								@Override
								public void run() {
									sendNextChunk(pid);
								}
							});
						}

					};
					this.sendPackte(packet);
				}
				else if (data.length == 0)
				{
					if (this.fileListener != null) {
						this.fileListener.fileTransCompleted(projectId);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();

				if (this.fileListener != null) {
					this.fileListener.fileTransDisruptted(projectId, FileEventListener.FileTransDisrupttedType.InnerError, e.getMessage());
				}
			}
		}
	}

	/**
	 * Accepts only a non-empty name with no / or \ that is not . or ..
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	/**
	 * Returns up to packageSize bytes starting at offset, an empty array at end of file, or null
	 * on an I/O error. For example, with a 10000-byte file, offset 8192 and size 4096, the
	 * remaining 1808 bytes are read.
	 */
	private byte[] readFileChunk(String file, Long offset, int packageSize) {
		RandomAccessFile randomFile;
		try {
			randomFile = new RandomAccessFile(file, "r");

			long fileLen = randomFile.length();
			if (fileLen == offset)
				return new byte[0];

			int remaining = (int)(fileLen - offset);

			int dataLen = remaining > packageSize ?  packageSize : remaining;

			byte[] data = new byte[dataLen];
			randomFile.seek(offset);
			randomFile.readFully(data);
			randomFile.close();
			return data;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
