/*
 * Entry point for joining a chat group of a given type, which returns its group view, and for
 * leaving it.
 */
package com.mivetec.omcs.mulitChat;

public interface IChatGroupEntrance {
	IChatGroup join(ChatType type,String groupID);
	void exit(ChatType type,String groupID);
}
