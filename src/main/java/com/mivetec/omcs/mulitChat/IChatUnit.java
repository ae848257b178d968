/*
 * One member of a chat group, exposing the member ID, a validity flag and the member's camera and
 * microphone connectors.
 */
package com.mivetec.omcs.mulitChat;

import com.mivetec.omcs.core.CameraConnector;
import com.mivetec.omcs.core.MicrophoneConnector;

public interface IChatUnit {
	String getMemberID();
    boolean isValid();
    CameraConnector cameraConnector();
    MicrophoneConnector microphoneConnector();
}
