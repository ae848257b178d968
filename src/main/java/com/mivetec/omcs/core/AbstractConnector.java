/*
 * Manages one connection to another user's multimedia device. beginConnect stops at once when the
 * local engine or the target user is offline. Otherwise it runs connectInternal on a new thread,
 * which refuses a second connector for the same device type and owner, queries the target and, on
 * a success code, registers this connector, announces the session and calls the subclass's start.
 * The outcome is passed to onConnectEnded. disconnect undoes this: it notifies the server only for
 * a guest-initiated close, unregisters, calls the subclass's dispose and then tells the listener.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.SessionBuiltContract;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

import org.apache.log4j.Logger;

abstract class AbstractConnector extends MultimediaConnector {
	Logger logger = Logger.getLogger(AbstractConnector.class);
	protected MultimediaDeviceType deviceType;
	protected String ownerID;
	/**
	 * Set true only after a successful connect and cleared first in disconnect, so a second
	 * disconnect call does nothing.
	 */
	protected boolean connected;
	protected IConnectorEventListener connectorEventListener = null;

	public void setConnectorEventListener(
			IConnectorEventListener connectorEventListener) {

		this.connectorEventListener = connectorEventListener;
	}

	/**
	 * Nothing is reported while no listener is set.
	 */
	protected void onConnectEnded(ConnectResult connectResult) {
		if (this.connectorEventListener != null) {
			connectorEventListener.connectEnded(connectResult);
		}

	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	protected void onBroadcastNotify(int broadcastID, byte[] broadcastBody) {

	}

	public MultimediaDeviceType getDeviceType() {

		return deviceType;
	}

	public boolean isConnected() {
		return connected;
	}

	protected abstract void start();

	public String getOwnerID() {
		return ownerID;
	}

	/**
	 * Checks that both sides are online, then connects on a background
	 * thread and reports the result to the listener.
	 * 
	 * @param userID
	 */
	public void beginConnect(String userID) {
		// These two early failures are reported on the caller's thread, before any thread is
		// started.
		if (!EngineFactory.getSingleton().connected()) {
			onConnectEnded(ConnectResult.SelfOffline);
			return;
		}

		boolean isUserOnline = EngineFactory.getSingleton().getBasicOutter()
				.isUserOnline(userID);
		if (!isUserOnline) {
			onConnectEnded(ConnectResult.TargetUserOffline);
			return;
		}

		// Stored before the thread starts because connectInternal reads it for the registry lookup
		// and the query.
		ownerID = userID;

		new Thread(new Runnable() {

			@Override
			public void run() {
				ConnectResult result = connectInternal();
				if (result == ConnectResult.Succeed) {
					connected = true;
				}
				onConnectEnded(result);

			}
		}).start();

	}

	private ConnectResult connectInternal() {
		try {
			MultimediaConnector conn = ConnectorRegistry.getConnector(
					deviceType, ownerID);
			if (conn != null)// 不能重复建立连接
				return ConnectResult.CantConnectRepeatly;

			DeviceTypeContract devType = new DeviceTypeContract(deviceType);

			// Blocks until the target answers. The reply's first 4 bytes, read little-endian, are
			// the ordinal of a ConnectResult, so bytes 00 00 00 00 give ConnectResult.values()[0].
			// With no reply data the result stays null and is returned as null.
			byte[] data = EngineFactory.getSingleton().getCustomizeOutter().query(ownerID,
					103,
					devType.toBytes());
			ConnectResult result = null;
			if (data != null) {
				ByteBuf buffer = Unpooled.wrappedBuffer(data).order(
						ByteOrder.LITTLE_ENDIAN);
				int tmp = buffer.readInt();
				// An ordinal outside the enum throws, and the catch below turns that into Timeout
				// or SelfOffline.
				result = ConnectResult.values()[tmp];

				if (result == ConnectResult.Succeed) {
					connected = true;
					// Registered before start, so another connect for the same owner and device
					// type is refused until disconnect removes it.
					ConnectorRegistry.addConnector(this);
					SessionBuiltContract built = new SessionBuiltContract(
							ownerID);
					EngineFactory.getSingleton().getCustomizeOutter().send(
							102,
							built.toBytes());

					start();
				}
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure counts as a timeout while the engine is still connected, otherwise as
			// the local side being offline.
			return EngineFactory.getSingleton().connected() ? ConnectResult.Timeout
					: ConnectResult.SelfOffline;
		}

	}

	public void disconnect() {
		// The public overload always treats the close as started by this side, so the server is
		// told.
		disconnect(ConnectorDisconnectedType.GuestActiveDisconnect);
	}

	protected void disconnect(ConnectorDisconnectedType disconnectType) {
		if (!connected)
			return;

		connected = false;
		if (disconnectType == ConnectorDisconnectedType.GuestActiveDisconnect
				&& EngineFactory.getSingleton().connected()) {// 客户端主动关闭，通知服务器
			EngineFactory.getSingleton()
					.getCustomizeOutter()
					.send(ownerID,
							104,
							new DeviceTypeContract(deviceType).toBytes(), true,
							ActionTypeOnChannelIsBusy.CONTINUE);
		}

		ConnectorRegistry.removeConnector(this);
		dispose();

		// The listener hears of the close only after the connector has left the registry and been
		// disposed.
		if (connectorEventListener != null)
			connectorEventListener.disconnected(disconnectType);

	}

	protected abstract void dispose();

}
