/*
 * Contact operations: listing all contacts and online contacts, reading a group's members,
 * broadcasting plain or blob data to a group with a tag, and setting the listener for contact
 * events.
 */
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.common.GroupMates;

import java.util.List;

public interface ContactsOutter {
	List<String>  getContacts();
	List<String>  getAllOnlineContacts();
	GroupMates getGroupMembers(String groupId);
	void broadcast(String groupId,int timeout, byte[] buffer, String tag,ActionTypeOnChannelIsBusy channelBusyOpt);
	void broadcastBlob(String groupId,int timeout, byte[] buffer, String tag,int blobMetaDataLen);
	void setContactsEventListener(ContactsEventListener contactsEventListener);
}
