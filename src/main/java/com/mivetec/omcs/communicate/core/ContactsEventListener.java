package com.mivetec.omcs.communicate.core;

/**
 * Contact presence and contact broadcast callbacks, set through
 * ContactsOutter.setContactsEventListener.
 */
public interface ContactsEventListener {
	void contactsConnected(String contact);
	void contactsOffline(String contact);
	void broadcastReceived(String contact, String content,int timeOut, byte[] buffer);
}
