/*
 * Keeps at most one live connector per owner id for each of the camera, microphone and desktop
 * device types, in three static concurrent maps shared by every caller. addConnector and
 * removeConnector choose the map from the connector's own deviceType, while the lookups choose it
 * from the type or method the caller names. getConnectors merges all three maps into one list, and
 * clear disconnects every connector before emptying the maps. A connector whose device type is
 * none of the three is ignored by add and remove and is never returned.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ConnectorRegistry {

    /**
     * Keyed by ownerId, so adding a second camera connector for the same owner replaces the first
     * without disconnecting it.
     */
    private static Map<String , CameraConnector> cameraConnectors = new ConcurrentHashMap<>();
    private static Map<String ,MicrophoneConnector> microphoneConnectors = new ConcurrentHashMap<>();
    private static Map<String ,DesktopConnector> desktopConnectors = new ConcurrentHashMap<>();

    public volatile static boolean ready = false;

    /**
     * The cast must match the type: a connector reporting Camera that is not a CameraConnector
     * throws ClassCastException, and a null connector throws NullPointerException.
     */
    public static void addConnector(MultimediaConnector connector){
        if (connector.deviceType == MultimediaDeviceType.Camera) {
            cameraConnectors.put(connector.ownerId, (CameraConnector) connector);
        }
        if (connector.deviceType == MultimediaDeviceType.Microphone){
            microphoneConnectors.put(connector.ownerId, (MicrophoneConnector) connector);
        }
        if (connector.deviceType == MultimediaDeviceType.Desktop){
            desktopConnectors.put(connector.ownerId, (DesktopConnector) connector);
        }
    }

    /**
     * Returns null for an unknown owner or a device type outside the three maps.
     */
    public static MultimediaConnector getConnector(MultimediaDeviceType deviceType, String ownerID){
        if (deviceType == MultimediaDeviceType.Camera) {
            return cameraConnectors.get(ownerID);
        }
        if (deviceType == MultimediaDeviceType.Microphone){
            return microphoneConnectors.get(ownerID);
        }
        if (deviceType == MultimediaDeviceType.Desktop){
            return desktopConnectors.get(ownerID);
        }
        return null;
    }

    /**
     * Removal goes by ownerId alone, so whatever connector is currently stored for that owner and
     * type is removed, even if it is a different instance from the one passed in.
     */
    public static void removeConnector(MultimediaConnector connector){
        if (connector.deviceType == MultimediaDeviceType.Camera) {
            cameraConnectors.remove(connector.ownerId);
        }
        if (connector.deviceType == MultimediaDeviceType.Microphone){
            microphoneConnectors.remove(connector.ownerId);
        }
        if (connector.deviceType == MultimediaDeviceType.Desktop){
            desktopConnectors.remove(connector.ownerId);
        }
    }

    /**
     * Builds a new list on each call, ordered cameras first, then microphones, then desktops, so
     * changing it does not touch the registry.
     */
    public static List<MultimediaConnector> getConnectors(){
        List tempConnector = new ArrayList();
        tempConnector.addAll(cameraConnectors.values());
        tempConnector.addAll(microphoneConnectors.values());
        tempConnector.addAll(desktopConnectors.values());
        return tempConnector;
    }

    /**
     * ConcurrentHashMap rejects null keys, so a null uid throws NullPointerException here rather
     * than returning null.
     */
    public static CameraConnector getCameraConnector(String uid) {
        if(cameraConnectors.containsKey(uid))
            return cameraConnectors.get(uid);
        else
            return null;
    }

    public static MicrophoneConnector getMicrophoneConnector(String uid) {
        if(microphoneConnectors.containsKey(uid))
            return microphoneConnectors.get(uid);
        else
            return null;
    }

    public static DesktopConnector getDesktopConnector(String uid) {
        if(desktopConnectors.containsKey(uid))
            return desktopConnectors.get(uid);
        else
            return null;
    }

    public static int getMicrophoneConnectorCount(){
        return microphoneConnectors.size();
    }

    /**
     * Each map's connectors are disconnected before that map is cleared, so nothing is dropped
     * from the registry while it is still connected.
     */
    public static void clear(){
        for (Map.Entry<String,CameraConnector> entry:cameraConnectors.entrySet()) {
            entry.getValue().disconnect();
        }
        cameraConnectors.clear();
        for (Map.Entry<String,MicrophoneConnector> entry:microphoneConnectors.entrySet()) {
            entry.getValue().disconnect();
        }
        microphoneConnectors.clear();
        for (Map.Entry<String,DesktopConnector> entry:desktopConnectors.entrySet()) {
            entry.getValue().disconnect();
        }
        desktopConnectors.clear();
    }
}
