package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.core.IMessageEngine;

import io.netty.buffer.ByteBuf;

import java.nio.ByteOrder;

/**
 * The media server's side of an engine, for tests that begin behind the trial check: what the
 * server relays goes into the engine's receive path, and what the client sends is read from its
 * outgoing queue.
 */
public final class ServerSide {
    public static final short NORMAL = MessageType.NORMAL_MESSAGE_ASYNC.getType();
    public static final short QUERY = MessageType.QUERY_SYNC.getType();
    public static final short REPLY = MessageType.QUERY_RESP.getType();

    /** A message the client sent: its header, and for information messages their type and content. */
    public static final class Sent {
        public short type;
        public int id;
        public String from;
        public String to;
        public int infoType;
        public byte[] content;
        public ByteBuf body;
        public int headerLength;
    }

    private static MessageEngine of(IMessageEngine engine) {
        return (MessageEngine) engine;
    }

    /** Starts the receive thread and registers the outters, as initialize does after a logon. */
    public static void startAsLoggedOn(IMessageEngine engine, boolean startBus) {
        MessageEngine e = of(engine);
        if (startBus) {
            e.getMsgBus().initialize(e.getConfig());
            e.getMsgBus().start();
        }
        ((BaseOutter) e.getBasicOutter()).register(e.getMsgBus());
        ((BaseOutter) e.getFileOutter()).register(e.getMsgBus());
        ((BaseOutter) e.getContactsOutter()).register(e.getMsgBus());
    }

    /** What the connection reports to the engine: 2 rebuilding, 3 interrupted, 5 logged on again. */
    public static void postAction(IMessageEngine engine, int code) {
        of(engine).getMsgBus().postAction(code);
    }

    public static void receive(IMessageEngine engine, ByteBuf message) {
        of(engine).getMsgBus().receiveMessage(message.order(ByteOrder.LITTLE_ENDIAN));
    }

    /** An information message from sender to the current user, of the given wire type. */
    public static void relay(IMessageEngine engine, String sender, short type, int id, int infoType, byte[] body) throws Exception {
        MessageEngine e = of(engine);
        InformationMessage msg = new InformationMessage(e.getConfig().getMaxLengthOfUserId(), id, sender,
                e.getCurrentUserID(), infoType, body, MessageType.getMessageTypeByCode(type));
        receive(engine, msg.serialize());
    }

    public static void relay(IMessageEngine engine, String sender, int infoType, byte[] body) throws Exception {
        relay(engine, sender, NORMAL, MessageIdGenerator.generateMessageId(), infoType, body);
    }

    /** A whole message as the server relays it. */
    static void receive(IMessageEngine engine, OutgoingMessage message) throws Exception {
        receive(engine, message.serialize());
    }

    /** The server's answer to a request: the request's type and ID, then the given body. */
    static void reply(IMessageEngine engine, Sent request, ByteBuf body) throws Exception {
        MessageEngine e = of(engine);
        MessageHeader header = new MessageHeader(e.getConfig().getMaxLengthOfUserId());
        header.setMessageType(request.type);
        header.setMessageID(request.id);
        header.setUserID("_0");
        header.setDestUserID(e.getCurrentUserID());
        header.setMessageBodyLen(body.readableBytes());
        ByteBuf message = header.serialize();
        message.writeBytes(body);
        receive(engine, message);
    }

    /** The server's or the peer's answer to a query the client sent. */
    public static void answer(IMessageEngine engine, Sent query, byte[] reply) throws Exception {
        relay(engine, query.to, REPLY, query.id, query.infoType, reply);
    }

    /** The next message the client sends, waiting up to timeoutMs; null when none comes. */
    public static Sent next(IMessageEngine engine, long timeoutMs) throws Exception {
        MessageEngine e = of(engine);
        long end = System.currentTimeMillis() + timeoutMs;
        SendPacket packet;
        while ((packet = e.getMsgBus().tackPacket()) == null) {
            if (System.currentTimeMillis() > end)
                return null;
            Thread.sleep(5);
        }
        ByteBuf buf = packet.getRequest().serialize().order(ByteOrder.LITTLE_ENDIAN);
        // written: what the connection tells a packet's listener (file chunks go on from there)
        if (packet.listener != null)
            packet.listener.operationComplete(null);
        MessageHeader header = new MessageHeader(e.getConfig().getMaxLengthOfUserId());
        header.deserialize(buf);
        Sent sent = new Sent();
        sent.type = header.getMessageType();
        sent.id = header.getMessageID();
        sent.from = header.getUserID();
        sent.to = header.getDestUserID();
        sent.body = buf;
        sent.headerLength = buf.readerIndex();
        if (sent.type >= 201 && sent.type <= 205) {
            InformationMessage info = new InformationMessage();
            info.deserialize(buf.duplicate());
            sent.infoType = info.getInformationType();
            sent.content = info.getContent();
        }
        return sent;
    }

    /** The next information message of infoType, passing over others. */
    public static Sent next(IMessageEngine engine, int infoType, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Sent sent = next(engine, end - System.currentTimeMillis());
            if (sent != null && sent.type >= 201 && sent.type <= 205 && sent.infoType == infoType)
                return sent;
        }
        return null;
    }
}
