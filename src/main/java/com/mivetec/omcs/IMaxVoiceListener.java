/*
 * Notified when the max-voice user changes, with that user's ID and chat index.
 */
package com.mivetec.omcs;

public interface IMaxVoiceListener {
  void maxVoiceUserChanged(String maxUserID, int maxUserChatIndex);
}
