/*
 * Base for one connection to a remote user's device: beginConnect checks that the engine and the
 * target are online, then on a worker thread queries the peer, registers the connector, announces
 * the session and starts the subclass. state goes from Disconnected to Connecting, then to
 * Connected or back to Disconnected. stateLock is held across the whole connect attempt and across
 * disconnect, so the two never interleave. Subclasses supply start and dispose, and the listener
 * hears connect results and disconnections.
 */
package com.mivetec.omcs.core;

import android.os.SystemClock;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.SessionBuiltContract;

import org.apache.log4j.Logger;

abstract class MultimediaConnector {

    Logger logger = Logger.getLogger(MultimediaConnector.class);

    protected MultimediaDeviceType deviceType;
    protected String ownerId;
    protected ConnectorState state;
    /**
     * Set by disconnect during Connecting; the worker checks it once, after the online check and
     * before querying the peer.
     */
    private boolean cancelled = false;
    protected IConnectorEventListener listener = null;
    public void setConnectorEventListener(IConnectorEventListener listener)
    {
        this.listener = listener;
    }


    /**
     * Called on the caller's thread for SelfOffline from beginConnect and on the worker thread
     * otherwise; a cancelled attempt reports nothing.
     */
    protected void onConnectEnded(ConnectResult result) {

       MultimediaManagerImpl.getInstance().getFileLogger().logWithTime(
                String.format("onConnectEnded -- deviceType : %s destUserID :%s  result:%s",
                        deviceType.toString(),ownerId,result.toString()));

        if(listener!=null)
        {
            listener.connectEnded(result);
        }
    }

    protected void onBroadcastNotify(int commandType, byte[] content) {
    }

    public MultimediaDeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isConnected() {
        return state == ConnectorState.Connected;

    }

    /**
     * -1 means not connected. Connected at 5000 ms of elapsedRealtime and asked at 8000 ms,
     * getRunningTime gives 3000.
     */
    private long connectedAtMs = -1;

    public long getRunningTime() {
        if (connectedAtMs == -1)
            return 0;
        return SystemClock.elapsedRealtime() - connectedAtMs;
    }

    protected abstract void start(ConnectResponseContract responseContract);

    protected abstract void dispose();

    public String getOwnerID() {
        return ownerId;
    }

    public void beginConnect(String destUserID) {
        MultimediaManagerImpl.getInstance().getFileLogger().logWithTime(
                String.format("beginConnect -- deviceType : %s, destUserID :%s  ",
                        deviceType.toString(),destUserID));

        // With the engine offline the result is reported at once and state is left unchanged.
        if (!EngineFactory.getSingleton().connected()) {
            this.onConnectEnded(ConnectResult.SelfOffline);
            return;
        }
        cancelled = false;
        this.ownerId = destUserID;
        // Connecting is set before the worker starts, so a disconnect that gets the lock before
        // the worker flags cancelled instead of being ignored.
        state = ConnectorState.Connecting;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A disconnect issued after this lock is taken waits until the attempt finishes,
                // then sees Connected or Disconnected.
                synchronized (stateLock) {
                    boolean userOnLine = EngineFactory.getSingleton().getBasicOutter().isUserOnline(ownerId);
                    if (!userOnLine) {
                        state = ConnectorState.Disconnected;
                        onConnectEnded(ConnectResult.TargetUserOffline);
                        return;
                    }

                    if(cancelled){
                        state = ConnectorState.Disconnected;
                        return;
                    }

                    ConnectResult result = doConnect();
                    if (result == ConnectResult.Succeed) {
                        state = ConnectorState.Connected;
                        connectedAtMs = SystemClock.elapsedRealtime();
                    } else {
                        state = ConnectorState.Disconnected;
                    }
                    onConnectEnded(result);
                }

            }
        }).start();
    }

    private Object stateLock = new Object();

    private ConnectResult doConnect() {
        try {
            // Only one connector per device type and user may be registered; a second attempt
            // fails without contacting the peer.
            if (ConnectorRegistry.getConnector(this.deviceType, this.ownerId) != null) {
                return ConnectResult.CantConnectRepeatly;
            }

            // The query blocks this worker thread until the peer answers or throws, which the
            // catch turns into Timeout or SelfOffline.
            byte[] respBytes = EngineFactory.getSingleton().getCustomizeOutter().query(this.ownerId, CommandCodes.CONNECT_DEVICE, new DeviceTypeContract(this.deviceType).toBytes());
            ConnectResponseContract resp = new ConnectResponseContract(respBytes);

            // Registration comes before start, so the connector can be looked up by device type
            // and user while start runs; camera and desktop peers are then asked for a key frame.
            if (resp.result == ConnectResult.Succeed) {
                ConnectorRegistry.addConnector(this);
                SessionBuiltContract sc = new SessionBuiltContract(this.ownerId);
                EngineFactory.getSingleton().getCustomizeOutter().send(CommandCodes.SESSION_BUILT, sc.toBytes());

                start(resp);
                requestIFrame();
            }

            return resp.result;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure after the connector was registered takes it out again.
            if (ConnectorRegistry.getConnector(this.deviceType, this.ownerId) == this)
                ConnectorRegistry.removeConnector(this);

            return EngineFactory.getSingleton().connected() ? ConnectResult.Timeout : ConnectResult.SelfOffline;
        }
    }

    public void disconnect() {
        disconnect(ConnectorDisconnectedType.GuestActiveDisconnect);
    }

    /**
     * Only a Connected connector is torn down; Connecting just marks the attempt cancelled, and
     * Disconnected is a no-op.
     */
    protected void disconnect(ConnectorDisconnectedType disconnectedType) {
        synchronized (stateLock) {
            if (state == ConnectorState.Connecting) {
                cancelled = true;
                return;
            } else if (state != ConnectorState.Connected) {
                return;
            }

            state = ConnectorState.Disconnected;
            MultimediaManagerImpl.getInstance().getFileLogger().logWithTime(
                    String.format("disconnect -- deviceType : %s destUserID :%s  ConnectorDisconnectedType:%s ",
                            deviceType.toString(),ownerId,disconnectedType.toString()));

            connectedAtMs = -1;

            // Only a disconnect started on this side tells the peer, and only while the engine is
            // connected; other types close locally.
            if (disconnectedType == ConnectorDisconnectedType.GuestActiveDisconnect && EngineFactory.getSingleton().connected()) {
                EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerId, CommandCodes.DISCONNECT_DEVICE, new DeviceTypeContract(this.deviceType).toBytes(), true, ActionTypeOnChannelIsBusy.CONTINUE);
            }
            // Removal precedes dispose and the listener callback, all still under stateLock.
            ConnectorRegistry.removeConnector(this);
            dispose();

            if(listener!=null)listener.disconnected(disconnectedType);
        }
    }

    /**
     * Camera and desktop use their own RequestIFrame codes with no payload; other device types
     * send nothing.
     */
    private void requestIFrame() {
        if (this.deviceType == MultimediaDeviceType.Camera || this.deviceType == MultimediaDeviceType.Desktop) {
            int commandType = 0;

            if (this.deviceType == MultimediaDeviceType.Camera) {
                commandType = ControlCommandType.RequestIFrame.value();
            } else {
                commandType = RemoteControlType.RequestIFrame.value();
            }

            CommandOrQueryContract cc = new CommandOrQueryContract(this.deviceType, commandType, null);

            EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerId, CommandCodes.DEVICE_COMMAND, cc.toBytes());
        }
    }

    public enum ConnectorState {
        Disconnected,
        Connecting,
        Connected;
    }
}
