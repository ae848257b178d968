/*
 * Describes a joined chat group: its ID, the local member's unit, member lookup, the other members
 * and a listener for membership events.
 */
package com.mivetec.omcs.mulitChat;

import java.util.List;

public interface IChatGroup {
	String getGroupID();
	IChatUnit getMyChatUnit();
	IChatUnit getMember(String memberID);
	List<IChatUnit> getOtherMembers();
	
    void setChatGroupEventListener(IChatGroupEventListener listener);
}
