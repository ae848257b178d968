/*
 * Turns application sends, queries and blob transfers into outgoing messages and hands them to the
 * packet-sending methods inherited from BaseOutter. Each message gets a fresh ID from
 * MessageIdGenerator, together with the base class's current user ID and its UID length limit. The
 * send overloads queue packets with sendPackte and do not wait. query and sendCertainly instead
 * block in sendPackteSync until a reply arrives or a ResponseTimeoutException is thrown. Blobs are
 * cut into fragments that share one blob ID and are sent as one message each.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.CustomizeHandler;
import com.mivetec.omcs.communicate.core.CustomizeOutter;

class CoreMessageSender extends BaseOutter implements CustomizeOutter
{

	private CustomizeHandler customizeHandler;
	/**
	 * @param customizeHandler the customizeHandler to set
	 */
	public void setCustomizeHandler(CustomizeHandler customizeHandler) {
		this.customizeHandler = customizeHandler;
	}
	/**
	 * @param rapidPassiveEngine
	 */
	public CoreMessageSender(MessageEngine rapidPassiveEngine)
	{
		super(rapidPassiveEngine);
		
	}

	

	@Override
	public void send(int messageType, byte[] messageContent ){
		
		// Without a destination, the message goes to the fixed ID "_0", the same default that
		// sendBlob uses for a null destination.
		InformationMessage req=new InformationMessage(getUIDMaxLen(), MessageIdGenerator.generateMessageId(),getCurrentUserId(),"_0", messageType, messageContent);
		
		SendPacket sp = new SendPacket(req,null);

		this.sendPackte(sp);
		
	}
	
	
	@Override
	public void send(String destUserID, int messageType, byte[] messageContent )
	{
		
		InformationMessage req=new InformationMessage(getUIDMaxLen(), MessageIdGenerator.generateMessageId(),getCurrentUserId(),destUserID, messageType, messageContent);
		
		SendPacket sp = new SendPacket(req,null);

		this.sendPackte(sp);
		
	}

	

	@Override
	public byte[] query(int messageType, byte[] messageContent )
	throws ResponseTimeoutException
	{
		
		// Sent with type QUERY_SYNC and waited on synchronously; the content of the returned
		// packet is the result.
		InformationMessage req=new InformationMessage(getUIDMaxLen(), MessageIdGenerator.generateMessageId(),getCurrentUserId(),"_0", messageType, messageContent,MessageType.QUERY_SYNC);
		
		SendPacket sp = new SendPacket(req,new InformationMessage());
		
		InformationMessage res=(InformationMessage)this.sendPackteSync(sp);
		
		return res.getContent();
		
	}
	
	
	@Override
	public void send(String destUserID,final int messageType, final byte[] messageContent  ,boolean post,ActionTypeOnChannelIsBusy	action)
	{
		 
		
		InformationMessage  req=new InformationMessage (getUIDMaxLen(), MessageIdGenerator.generateMessageId(),getCurrentUserId(),destUserID, messageType, messageContent);
		
		InformationMessage  res=new InformationMessage ();
		
		SendPacket sp = new SendPacket(req,res);

		// The action only chooses which sendPackte overload is used; a response object is
		// attached, but this method does not wait for it.
		if(action.equals(ActionTypeOnChannelIsBusy.CONTINUE))
		this.sendPackte(sp);
		else
		this.sendPackte(sp,false);
		
	}
	
	
	


	@Override
	public void sendCertainly(String destUserID,int messageType, byte[] messageContent )
	 throws ResponseTimeoutException {
		
		// Sent as ACK_REQ and waited on synchronously. The reply is discarded, so a normal return
		// means the acknowledgement arrived, and a missing one surfaces as
		// ResponseTimeoutException.
		InformationMessage req=new InformationMessage(getUIDMaxLen(), MessageIdGenerator.generateMessageId(),getCurrentUserId(),destUserID, messageType, messageContent,MessageType.ACK_REQ);
		
		// The acknowledgement (AckResponse) is a header alone.
		HeaderOnlyResponse res=new HeaderOnlyResponse();
		
		SendPacket sp = new SendPacket(req,res);
        this.sendPackteSync(sp);
	}

	
	@Override
	public void sendBlob(String destUserID,int cmdType,byte[] blobInfo,int fragmentSize)
	{
		
		if(blobInfo==null||blobInfo.length==0)
			return ;
		
		if(destUserID==null)
			destUserID="_0";
		
		// Ceiling division: 2500 bytes with fragmentSize 1000 gives 2, plus 1 for the 500-byte
		// remainder, so 3 fragments. fragmentSize must be positive, because zero makes this
		// division throw ArithmeticException.
		int fragmentCount = blobInfo.length / fragmentSize;
		if (blobInfo.length % fragmentSize > 0)
			fragmentCount += 1;

		int blobId = MessageIdGenerator.generateBlobId();

		
		for (int startFragmentNumber = 0; startFragmentNumber < fragmentCount; startFragmentNumber++)
		{
			int start = startFragmentNumber * fragmentSize;
			// Each fragment is fragmentSize bytes long except the last, which takes what remains:
			// in the example, fragment 2 starts at 2000 and is 500 bytes.
			int length = (startFragmentNumber + 1) * fragmentSize > blobInfo.length ? (blobInfo.length - startFragmentNumber
					* fragmentSize)
					: fragmentSize;
			byte[] sectionData = new byte[length];
			System.arraycopy(blobInfo, start, sectionData, 0, length);
             
			boolean isLast=false;
			
			if(startFragmentNumber==fragmentCount-1)
				isLast=true;
			
			
			// All fragments share blobId and carry their index and a last flag, while each one
			// gets its own message ID.
			BlobMessage msg = new BlobMessage(getUIDMaxLen(),MessageIdGenerator. generateMessageId(),getCurrentUserId(),destUserID,cmdType,
					blobId, sectionData, startFragmentNumber,isLast);
	
			SendPacket sp = new SendPacket(msg,null);
			
		 	this.sendPackte(sp);
			
		}

		 
	}
	
	
	/**
	 * Fragments exactly as the public sendBlob does, but replaces each fragment's header message
	 * type with type after the BlobMessage constructor has set its own.
	 */
	protected void sendBlob(String destUserID,int cmdType,byte[] blobInfo,int fragmentSize,short type)
	{
		
		if(blobInfo==null||blobInfo.length==0)
			return ;
		
		if(destUserID==null)
			destUserID="_0";
		
		int fragmentCount = blobInfo.length / fragmentSize;
		if (blobInfo.length % fragmentSize > 0)
			fragmentCount += 1;

		int blobId = MessageIdGenerator.generateBlobId();

		
		for (int startFragmentNumber = 0; startFragmentNumber < fragmentCount; startFragmentNumber++)
		{
			int start = startFragmentNumber * fragmentSize;
			int length = (startFragmentNumber + 1) * fragmentSize > blobInfo.length ? (blobInfo.length - startFragmentNumber
					* fragmentSize)
					: fragmentSize;
			byte[] sectionData = new byte[length];
			System.arraycopy(blobInfo, start, sectionData, 0, length);
             
			boolean isLast=false;
			
			if(startFragmentNumber==fragmentCount-1)
				isLast=true;
			
			
			BlobMessage msg = new BlobMessage(getUIDMaxLen(),MessageIdGenerator. generateMessageId(),getCurrentUserId(),destUserID,cmdType,
					blobId, sectionData, startFragmentNumber,isLast);
			
			msg.getHeader().setMessageType(type);

			SendPacket sp = new SendPacket(msg,null);
			
		 	this.sendPackte(sp);
			
		}

		 
	}
	
	

	@Override
	public byte[] query(String destUserID,int messageType, byte[] messageContent )
	throws ResponseTimeoutException
	{
		
		InformationMessage req=new InformationMessage(getUIDMaxLen(), MessageIdGenerator.generateMessageId(),getCurrentUserId(),destUserID, messageType, messageContent,MessageType.QUERY_SYNC);
		
		InformationMessage res=new InformationMessage();
		
		SendPacket sp = new SendPacket(req,res);

		InformationMessage res_=(InformationMessage)this.sendPackteSync(sp);
		
		return res_.getContent();
		
	}
	
	
	

}
