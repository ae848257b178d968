/*
 * Owns the Netty TCP connection to the server. connect logs on and waits for the reply. The
 * thread's loop takes outgoing packets from a PacketChannelThread and writes them to the channel,
 * and the inbound handler routes the logon reply to connect and every later frame to that bus.
 * Connection status is shared by the caller, the send loop, Netty's event loop and the reconnect
 * thread. When a logged-in channel drops, disconnected notifies the bus and starts a thread that
 * calls connect after random delays until a logon succeeds.
 */
package com.mivetec.omcs.communicate.core.Basic;

import android.os.SystemClock;

import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.common.LogonResult;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

class EsSocketClient extends Thread {
	Logger logger = Logger.getLogger(EsSocketClient.class);

	public static final int CONNECTED_STATUS = 1;
	public static final int INTERRUPTED_STATUS = 2;
	public static final int CONNECTING_STATUS = 3;
	private EventLoopGroup workerGroup;
	private Bootstrap bootstrap;
	private PacketChannelThread msgBus;
	private ConnectionConfig config;
	private Channel channel;
	private long lastTime;
	private int connectionStatus;
	private Object statusLock = new Object();
	/**
	 * Capacity-1 handoff of the logon reply from the Netty handler to the thread waiting in
	 * connect.
	 */
	private BlockingQueue<LogonResponsePacket> responseQueue = new ArrayBlockingQueue<LogonResponsePacket>(1);
	private LogonResponsePacket logonResponse;
	private boolean running = true;
	private String password;
	private boolean needReconnect = true;

	public void setPasswrod(String passwrod) {
		this.password = passwrod;
	}

	public LogonResponse getReloginResult() {
		// Uses the stored result code as an index into LogonResult's values, so a reconnect
		// attempt must have stored a reply first; until then logonResponse is null.
		return new LogonResponse(LogonResult.values()[this.logonResponse.getLogonResult()],
				logonResponse.getFailureCause());
	}

	public void setNeedReconnect(boolean needReconnect) {
		this.needReconnect = needReconnect;
	}

	public int getConnectionStatus() {
		synchronized (statusLock) {
			return connectionStatus;
		}

	}

	public void setConnectionStatus(int status) {
		synchronized (statusLock) {
			this.connectionStatus = status;
		}

	}

	public EsSocketClient(ConnectionConfig config, PacketChannelThread msgBus) {
		super();

		this.config = config;

		this.msgBus = msgBus;

		setName("ESSocket" + super.getName());

		setPriority(Thread.MAX_PRIORITY);

		initBootstrap();
	}

	@Override
	public void run() {
		sendLoop();
	}

	private void sendLoop() {
		while (running) {

			SendPacket rp = msgBus.tackPacket();

			if (rp != null) {
				sendPacket(rp);
			} else {

				// When the bus has no packet, the loop polls every 10 ms, so clearing running
				// stops it within one pass.
				SystemClock.sleep(10);
			}
		}
	}

	protected void sendPacket(SendPacket rp) {

		try {

			ByteBuf buf = rp.getRequest().serialize();

			// Writes to the channel that a successful connect stored; the optional listener is
			// told when the write completes. Serialization errors are printed and the packet is
			// dropped.
			ChannelFuture f = channel.writeAndFlush(buf);
			if (rp.listener != null)
				f.addListener(rp.listener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBootstrap() {
		workerGroup = new NioEventLoopGroup();
		bootstrap = new Bootstrap();
		bootstrap.group(workerGroup);
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);

		bootstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				ChannelPipeline pl = ch.pipeline();
				MessageHeader messageHeader = new MessageHeader(config.getMaxLengthOfUserId());

				// Length field: 4 bytes, little-endian, at offset 8. Netty adds 12 for the offset
				// and the field plus this adjustment, so a frame is the field value plus 36 + (L -
				// 11) * 2 bytes, where L is the maximum user ID length. Example: L = 11 gives an
				// adjustment of 24, so a field value of 100 means a 136-byte frame. Nothing is
				// stripped, so the handler also receives the header.
				pl.addLast("chartDecoder",
						new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, Integer.MAX_VALUE,
								8, 4,
								36 + (messageHeader.getMaxLengthOfUserID() - 11) * 2 - 12, 0, false));
				pl.addLast("messageHandler", new ResponseHandler());
			}
		});
	}

	public LogonResponsePacket connect() throws InterruptedException {

		running = true;
		setConnectionStatus(CONNECTING_STATUS);

		// The connect is asynchronous; channelActive sends the logon once the socket is up.
		ChannelFuture f = bootstrap.connect(config.getHost(), config.getPort());

		// the logon response is put into the queue by the channel handler
		LogonResponsePacket resp = responseQueue.poll(5, TimeUnit.SECONDS);
		// Only result 0 counts as success. A timeout after 5 seconds returns null and, like a
		// refused logon, closes the new channel.
		if (resp != null && resp.getLogonResult() == 0) {
			setConnectionStatus(CONNECTED_STATUS);
			channel = f.channel();
		}

		else {

			f.channel().close();

		}

		return resp;

	}

	private void sendLogon(ChannelHandlerContext ctx) throws Exception {
		String user = "FreeUser";
		boolean isTester = user.equalsIgnoreCase("FreeUser");
		// the free version refuses to log on after its expiry date
		if (isTester) {
			if(isExpired("2024-01-03 00:00:00")) {
				throw new Exception("time is expired!");
			}
		}
		LogonRequest req = new LogonRequest(config.getMaxLengthOfUserId(),
				MessageIdGenerator.generateMessageId(), config.getCurrentUserId(), user,
				config.getSystemToken(), password);

		// sync waits for the write to finish and rethrows its failure, which then escapes
		// channelActive.
		ChannelFuture f = ctx.writeAndFlush(req.serialize());
		f.sync();
	}

	private boolean isExpired(String date) {
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date d1 = format.parse(date);
			Date d2 = new Date(System.currentTimeMillis());


			if (d1.before(d2)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// A parse failure counts as expired, so the logon is refused.
			return true;
		}

	}

	public void close() {
		// Clearing running ends both the send loop and the reconnect retries; interrupt and join
		// then wait for this thread to finish.
		running = false;
		workerGroup.shutdownGracefully();
		try {
			if (channel != null)
				channel.close();
			interrupt();

			join();

		} catch (InterruptedException e) {
			e.printStackTrace();
			logger.error("close ESSock:" + e.getMessage());
		}

	}

	class ResponseHandler extends ChannelInboundHandlerAdapter {
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object bufObj) throws Exception {

			ByteBuf buf = ((ByteBuf) bufObj).order(ByteOrder.LITTLE_ENDIAN);

			if (isLogin()) {

				msgBus.receiveMessage(buf);

			} else {

				// Before logon, every frame is taken as the logon reply. On a parse error the
				// channel is closed, but the partly filled response is still queued, so connect
				// does not wait out its timeout.
				LogonResponsePacket response = new LogonResponsePacket();
				try {
					MessageHeader messageHeader = new MessageHeader(config.getMaxLengthOfUserId());
					messageHeader.deserialize(buf);
					response.deserialize(buf);
				} catch (Exception e) {
					e.printStackTrace();
					ctx.channel().close();
					logger.error(e.getMessage());
				}

				responseQueue.put(response);

			}

		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			super.exceptionCaught(ctx, cause);
			logger.error("exceptionCaught" + cause.getMessage());
			ctx.channel().close();
			// Only a drop while logged in starts reconnection; failures during connect are left to
			// its timeout and result.
			if (isLogin()) {
				disconnected();
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			logger.error("channel disconnect");
			ctx.channel().close();
			if (isLogin()) {
				disconnected();
			}

		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			super.channelActive(ctx);
			logger.info("channel connect");
			if (!isLogin()) {
				sendLogon(ctx);
			}

		}

	}

	public boolean isLogin() {
		return connectionStatus == CONNECTED_STATUS;
	}

	public void disconnected() {

		setConnectionStatus(INTERRUPTED_STATUS);

		// Codes passed to the bus: 3 here, 2 before each attempt, and 5 after a successful logon.
		if (running)
			msgBus.postAction(3);

		if (needReconnect) {

			Thread reconnect = new Thread(new Runnable() {

				Random random = new Random();

				@Override
				public void run() {

					// retry after a random delay until a logon succeeds
					do {

						setConnectionStatus(CONNECTING_STATUS);

						// nextInt(6) gives 0 to 5, so the delay is 1 to 6 seconds.
						int sleepTime = random.nextInt(6) + 1;

						try {
							Thread.sleep(sleepTime * 1000);
						} catch (Exception e1) {

						}
						// close() ends the retries.
						if (!running)
							return;

						try {

							msgBus.postAction(2);

							logonResponse = connect();

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					} while (logonResponse == null || logonResponse.getLogonResult() != 0);

					msgBus.postAction(5);

				}
			});

			reconnect.start();

		}

	}

}
