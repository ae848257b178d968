/*
 * Turns local keyboard, text, mouse and navigation input into Desktop remote-control contracts and
 * sends each to one owner. Every public command method follows the same path: return early if
 * watch-only mode is on, build a payload contract, wrap it in a CommandOrQueryContract tagged with
 * a RemoteControlType code, serialize it and send it to ownerID under CommandCodes.DEVICE_COMMAND.
 * The only shared state is the watchOnly flag, which watchingOnly sets and every command method
 * reads. A private helper separately keeps one lazily opened su shell stream for writing raw
 * commands.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.KeyboardCommandContract;
import com.mivetec.omcs.proto.MouseMove;
import com.mivetec.omcs.proto.MousePosition;
import com.mivetec.omcs.proto.MousePressCommandContract;
import com.mivetec.omcs.proto.MouseWheelContract;

import java.io.OutputStream;

/**
 * Sends Desktop remote-control commands to ownerID. Each command is wrapped in a
 * CommandOrQueryContract and sent with info type 107.
 */
class DesktopCommandSenderImpl implements IDesktopCommandSender {
	/**
	 * Set once in the constructor and used as the target of every send, so one instance controls
	 * one owner.
	 */
	String ownerID;
	public DesktopCommandSenderImpl(String ownerID)
	{
		this.ownerID = ownerID;
	}

	/**
	 * Starts false, so commands are sent until watchingOnly(true) is called.
	 */
	private boolean watchOnly;
	/**
	 * Null until the first runSuCommand call opens it, then reused for every later command.
	 */
	private OutputStream shellStream;

	public void keyboardCommand(boolean down, int keyValue)
	{
		// While watchOnly is set, every command method returns without sending anything.
		if (watchOnly)
			return;

		KeyboardCommandContract keyboardCommandContract = new KeyboardCommandContract( down, keyValue);
		// The key contract is serialized first and carried as the body of the outer contract,
		// which is serialized again for sending.
		CommandOrQueryContract contract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.KeyboardCommand.value(), keyboardCommandContract.toBytes());
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, contract.toBytes());
	}


	/**
	 * Sends a whole string as one command under KeyboardCommand2020, unlike keyboardCommand, which
	 * sends one key value with a down flag.
	 */
	public void keyboardCommand2020(String content)
	{
		if (watchOnly)
			return;

		// The text is sent as UTF-8. Any failure, including a null content, is swallowed and
		// nothing is sent.
		try {
			byte[] data = content.getBytes("utf-8");
			CommandOrQueryContract contract = new CommandOrQueryContract(MultimediaDeviceType.Desktop,RemoteControlType.KeyboardCommand2020.value(), data);
			EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, contract.toBytes());
		} catch (Exception e) {
		}
	}

	public void handleMouseMove(int x, int y)
	{

	}

	public void mouseMove(float x, float y)
	{
        if (watchOnly) {
			return;
		}

        MouseMove mouseMove = new MouseMove();
        // The int casts truncate toward zero, e.g. 10.9 becomes 10 and -0.5 becomes 0.
        mouseMove.setMousePosition(new MousePosition((int) x, (int) y));
		CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.MouseMove.value(), mouseMove.toBytes());
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}

	public void mousePressCommand(boolean down, boolean leftButton, float x, float y)
	{
        if (watchOnly) {
            return;
        }

		MousePressCommandContract mousePressCommandContract = new MousePressCommandContract(down, leftButton);
		// Coordinates are truncated to int just as in mouseMove.
		mousePressCommandContract.setMousePosition(new MousePosition((int) x, (int) y));
		CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.MouseCommand.value(), mousePressCommandContract.toBytes());
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}

	public void mouseDoubleClick(float x, float y)
	{
        if (watchOnly) {
            return;
        }

		// A double click reuses the press contract with down and left button both true. Only the
		// command type tells it apart from a left press.
		MousePressCommandContract mousePressCommandContract = new MousePressCommandContract(true, true);
		mousePressCommandContract.setMousePosition(new MousePosition((int) x, (int) y));
		CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.MouseDoubleClick.value(), mousePressCommandContract.toBytes());
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}

	public void mouseWheel(int delta)
	{
        if (watchOnly) {
            return;
        }

		// The delta is passed through unchanged, with no clamping or scaling.
		MouseWheelContract mouseWheelContract = new MouseWheelContract(delta);
		CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.MouseWheel.value(), mouseWheelContract.toBytes());
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}
	
	public void ctrlGoToMainDesktop()
	{
        if (watchOnly) {
            return;
        }

        // The navigation commands have no payload, so null is passed as the body.
        CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.GoToMainDesktop.value(), null);
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}

	public void ctrlGoBack()
	{
        if (watchOnly) {
            return;
        }

		CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.GoBack.value(), null);
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}
	
	public void ctrlGoToRunningAppList()
	{
        if (watchOnly) {
            return;
        }

		CommandOrQueryContract commandOrQueryContract = new CommandOrQueryContract(MultimediaDeviceType.Desktop, RemoteControlType.GoToRunningAppList.value(), null);
		EngineFactory.getSingleton().getCustomizeOutter().send(this.ownerID, CommandCodes.DEVICE_COMMAND, commandOrQueryContract.toBytes());
	}
	

	/**
	 * The new value applies from the next command call, and nothing is queued or replayed for
	 * calls skipped while it was set.
	 */
	public void watchingOnly(boolean isWatchingOnly)
	{
		this.watchOnly = isWatchingOnly;
	}

	public boolean isWatchingOnly()
	{
		return watchOnly;
	}

	private final void runSuCommand(String command)
	{
		try
		{
			// If exec or getOutputStream throws, shellStream stays null and the next call tries to
			// open the shell again.
			if(shellStream == null)
			{
				Process p = Runtime.getRuntime().exec("su");
				shellStream = p.getOutputStream();
			}

			// The bytes use the platform default charset and no line ending is added, so the text
			// must carry its own terminator if the shell is to run it.
			shellStream.write(command.getBytes());
			shellStream.flush();
		}
		catch (Exception es)
		{
			// Failures are only printed, and an opened stream is kept for later calls even after a
			// failed write.
			es.printStackTrace();
		}
	}
}
