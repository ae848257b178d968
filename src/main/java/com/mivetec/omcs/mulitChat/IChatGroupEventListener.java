/*
 * Callback that receives the chat unit of each member who joins or exits a group.
 */
package com.mivetec.omcs.mulitChat;

public interface IChatGroupEventListener {
	void someoneJoin(IChatUnit chatUnit);
	void someoneExit(IChatUnit chatUnit);
}
