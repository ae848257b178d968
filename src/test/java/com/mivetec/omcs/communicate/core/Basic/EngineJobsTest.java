/*
 * Runs every test against one engine that engine() builds lazily and caches in a static field.
 * Each test calls the engine's outters and reads what it sent with ServerSide.next. It plays the
 * peer or server with receive, reply and relay, and waits for listener callbacks with waitFor.
 * Calls that block until an answer arrives run in a CompletableFuture, so the test thread stays
 * free to send the answer. The shared received list is cleared by a test before it reads its first
 * entry.
 */
package com.mivetec.omcs.communicate.core.Basic;

import static org.junit.Assert.*;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.common.AgileIPE;
import com.mivetec.omcs.communicate.common.GroupMates;
import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.common.SendingFileParas;
import com.mivetec.omcs.communicate.common.TransferingProject;
import com.mivetec.omcs.communicate.core.ContactsEventListener;
import com.mivetec.omcs.communicate.core.EngineEventListener;
import com.mivetec.omcs.communicate.core.FileEventListener;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.CustomizeHandler;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The message engine's own jobs, as an app calls them through EngineFactory.getSingleton(). The
 * engine is initialized against a listener (the trial check refuses the logon), the outters are
 * registered as a successful logon does, and the server's side is played through ServerSide.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {
    /**
     * Cached across test methods, and reused only while it is still the object
     * EngineFactory.getSingleton() returns.
     */
    static IMessageEngine engine;
    /**
     * Synchronized because the engine adds entries from its own threads, in the form "sender type
     * bodyLength" with the tag appended for tagged messages.
     */
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Synchronized so that concurrent callers cannot set up two engines; a different singleton
     * from the factory causes a full rebuild.
     */
    static synchronized IMessageEngine engine() throws Exception {
        if (engine != null && engine == EngineFactory.getSingleton())
            return engine;
        IMessageEngine fresh = EngineFactory.getSingleton(true);
        fresh.setEngineEventListener(new EngineEventListener() {
            public void connectionInterrupted() { }
            public void connectionRebuildStart() { }
            // Produces entries such as "bob 503 10 greeting", which only tagged messages reach.
            public void messageReceived(String from, int type, byte[] bytes, String tag) { received.add(from + " " + type + " " + bytes.length + " " + tag); }
            public void relogonCompleted(LogonResponse response) { }
        });
        CustomizeHandler handler = new CustomizeHandler() {
            // Untagged custom messages land here, for example "bob 502 5000" for the reassembled
            // blob.
            public void handleInformation(String sender, int type, byte[] body) { received.add(sender + " " + type + " " + body.length); }
            // Answers with the query's body length followed by 42, so a 5-byte query gets {5, 42}.
            public byte[] handleQuery(String sender, int type, byte[] body) { return new byte[]{(byte) body.length, 42}; }
        };
        // The socket exists only to give initialize a free loopback port and is closed right after
        // it returns; from then on the test sees the engine's traffic only through ServerSide.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            fresh.initialize("me", "server", "127.0.0.1", listener.getLocalPort(), handler, RuntimeEnvironment.getApplication());
        }
        // A 1-second response timeout lets the query that is never answered fail quickly.
        fresh.setWaitResponseTimeoutInSecs(1);
        ServerSide.startAsLoggedOn(fresh, false);
        // Cached only after setup has finished, so a setup that throws is attempted again on the
        // next call.
        engine = fresh;
        return fresh;
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), and returns the first value that is neither
     * null nor Boolean.FALSE. After that it returns one last read, which may still be null or
     * false.
     */
    static <T> T waitFor(java.util.function.Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        return value.get();
    }

    @Test
    public void customMessagesBlobsTagsQueriesAndAcks() throws Exception {
        IMessageEngine engine = engine();
        received.clear();
        // Addressed to "bob" with custom type 500 and a 3-byte body; the overload without a user
        // at 895 is sent to "_0".
        engine.getCustomizeOutter().send("bob", 500, new byte[3]);
        ServerSide.Sent toBob = ServerSide.next(engine, 500, 3000);
        assertEquals("bob", toBob.to);
        assertEquals(3, toBob.content.length);
        engine.getCustomizeOutter().send(501, new byte[2]);
        assertEquals("_0", ServerSide.next(engine, 501, 3000).to);

        // a blob goes out in fragments and is put back together when it comes in
        byte[] blob = new byte[5000];
        Arrays.fill(blob, (byte) 9);
        // With 2048-byte fragments, 5000 bytes become 2048 + 2048 + 904, which is the three
        // fragments checked below.
        engine.getCustomizeOutter().sendBlob("bob", 502, blob, 2048);
        List<BlobMessage> fragments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ServerSide.Sent sent = ServerSide.next(engine, 3000);
            assertEquals(MessageType.BLOB.getType(), sent.type);
            BlobMessage fragment = new BlobMessage();
            fragment.deserialize(sent.body);
            fragments.add(fragment);
        }
        assertEquals(2048, fragments.get(0).getFragment().length);
        assertEquals(904, fragments.get(2).getFragment().length);
        for (int i = 0; i < 3; i++)
            ServerSide.receive(engine, new BlobMessage((byte) 11, 8000 + i, "bob", "me", 502, 77, fragments.get(i).getFragment(), i, i == 2));
        // get(0) is this message only because received was cleared at the start of the test.
        assertEquals("bob 502 5000", waitFor(() -> received.isEmpty() ? null : received.get(0)));

        // a tagged message reaches the engine's event listener with its tag
        engine.sendMessage("bob", 503, new byte[10], "greeting");
        ServerSide.Sent tagged = ServerSide.next(engine, 3000);
        assertEquals(MessageType.BLOB_TAG.getType(), tagged.type);
        BlobMessage taggedBlob = new BlobMessage();
        taggedBlob.deserialize(tagged.body);
        BlobMessage back = new BlobMessage((byte) 11, 8100, "bob", "me", 503, 78, taggedBlob.getFragment(), 0, true);
        // Overwriting the type with BLOB_TAG is what routes the incoming copy to the event
        // listener together with its tag.
        back.getHeader().setMessageType(MessageType.BLOB_TAG.getType());
        ServerSide.receive(engine, back);
        assertNotNull(waitFor(() -> received.contains("bob 503 10 greeting")));

        // a query from bob is answered by this side's CustomizeHandler, under bob's message ID
        ServerSide.relay(engine, "bob", ServerSide.QUERY, 8200, 504, new byte[5]);
        ServerSide.Sent answer = ServerSide.next(engine, 504, 3000);
        assertEquals(ServerSide.REPLY, answer.type);
        assertEquals(8200, answer.id);
        assertArrayEquals(new byte[]{5, 42}, answer.content);

        // a query to bob returns his answer; one he never answers times out
        CompletableFuture<byte[]> asked = CompletableFuture.supplyAsync(() -> engine.getCustomizeOutter().query("bob", 505, new byte[1]));
        ServerSide.Sent query = ServerSide.next(engine, 505, 3000);
        ServerSide.answer(engine, query, new byte[]{7, 7, 7});
        assertArrayEquals(new byte[]{7, 7, 7}, asked.get(3, TimeUnit.SECONDS));
        // Nobody answers type 506, so after the 1-second timeout set in engine() the call throws.
        try {
            engine.getCustomizeOutter().query("bob", 506, new byte[1]);
            fail();
        } catch (ResponseTimeoutException expected) {
        }
        // Takes the unanswered 506 query out of what ServerSide has collected, so that the next
        // read is the acknowledged send.
        ServerSide.next(engine, 506, 1000);

        // an acknowledged send returns once bob's engine acknowledges it
        CompletableFuture<Void> certain = CompletableFuture.runAsync(() -> engine.getCustomizeOutter().sendCertainly("bob", 507, new byte[4]));
        ServerSide.Sent ackRequest = ServerSide.next(engine, 507, 3000);
        assertEquals(MessageType.ACK_REQ.getType(), ackRequest.type);
        // User ID length 11 is the engine's setting outside messagesComeInAtTheUserIdLengthSet.
        // The header keeps the request's direction (me to bob) and its ID, which is what
        // AckResponse answers.
        MessageHeader request = new MessageHeader((byte) 11);
        request.setUserID("me");
        request.setDestUserID("bob");
        request.setMessageID(ackRequest.id);
        ServerSide.receive(engine, new AckResponse(request));
        certain.get(3, TimeUnit.SECONDS);
    }

    @Test
    public void aPeersAcknowledgedSendIsHandledAndAcknowledged() throws Exception {
        IMessageEngine engine = engine();
        received.clear();
        // Bob's acknowledged send arrives with message ID 8250, custom type 508 and 4 bytes. The
        // handler records it, and the engine must then send an ACK_RESP back to bob under 8250.
        ServerSide.relay(engine, "bob", MessageType.ACK_REQ.getType(), 8250, 508, new byte[4]);
        assertEquals("bob 508 4", waitFor(() -> received.isEmpty() ? null : received.get(0)));
        ServerSide.Sent ack;
        // Skips any other outgoing messages until the acknowledgement appears.
        do ack = ServerSide.next(engine, 3000); while (ack != null && ack.type != MessageType.ACK_RESP.getType());
        assertEquals(8250, ack.id);
        assertEquals("bob", ack.to);
    }

    @Test
    public void messagesComeInAtTheUserIdLengthSet() throws Exception {
        IMessageEngine engine = engine();
        received.clear();
        // Raising the length to 20 lets the 16-character sender ID fit. The finally block restores
        // 11, which the other tests assume when they build messages.
        com.mivetec.omcs.OmcsGlobalUtil.setMaxLengthOfUserId((byte) 20);
        try {
            ServerSide.relay(engine, "a-sixteen-chars!", 510, new byte[2]);
            assertEquals("a-sixteen-chars! 510 2", waitFor(() -> received.isEmpty() ? null : received.get(0)));
        } finally {
            com.mivetec.omcs.OmcsGlobalUtil.setMaxLengthOfUserId((byte) 11);
        }
        // After the restore, a short sender ID still comes in at the default length.
        ServerSide.relay(engine, "bob", 511, new byte[1]);
        assertNotNull(waitFor(() -> received.contains("bob 511 1")));
    }

    /**
     * Builds a server response body: an int32 0 first, then each String as an int32 length plus
     * bytes, each Byte as one byte, and anything else cast to Integer. For example, body(2, "bob",
     * "carol") is a two-name list.
     */
    static ByteBuf body(Object... fields) {
        ByteBuf buf = BufferFactory.newBuffer();
        buf.writeInt(0);
        for (Object field : fields) {
            if (field instanceof String) ByteLenCodec.writeDataWithIntLen(buf, ((String) field).getBytes());
            else if (field instanceof Byte) buf.writeByte((Byte) field);
            else buf.writeInt((Integer) field);
        }
        return buf;
    }

    @Test
    public void serverQueriesAndTheHeartbeat() throws Exception {
        IMessageEngine engine = engine();
        CompletableFuture<AgileIPE> address = CompletableFuture.supplyAsync(() -> engine.getBasicOutter().getMyIPE());
        ServerSide.reply(engine, ServerSide.next(engine, 3000), body("10.1.2.3", 4321));
        assertEquals("10.1.2.3", address.get(3, TimeUnit.SECONDS).getIp());

        CompletableFuture<List<String>> online = CompletableFuture.supplyAsync(() -> engine.getBasicOutter().getAllOnlineUsers());
        ServerSide.reply(engine, ServerSide.next(engine, 3000), body(2, "bob", "carol"));
        assertEquals(List.of("bob", "carol"), online.get(3, TimeUnit.SECONDS));

        CompletableFuture<Boolean> isOnline = CompletableFuture.supplyAsync(() -> engine.getBasicOutter().isUserOnline("bob"));
        ServerSide.Sent asked = ServerSide.next(engine, 3000);
        assertEquals(MessageType.REQ_OR_RESP_IF_USER_ONLINE.getType(), asked.type);
        // A single byte of 1 in the reply means the user is online.
        ServerSide.reply(engine, asked, body((byte) 1));
        assertTrue(isOnline.get(3, TimeUnit.SECONDS));

        CompletableFuture<Integer> ping = CompletableFuture.supplyAsync(() -> engine.getBasicOutter().ping());
        ServerSide.Sent pinged = ServerSide.next(engine, 3000);
        assertEquals(MessageType.REQ_PING.getType(), pinged.type);
        // The ping request is reused as the reply with only its type changed, so the answer keeps
        // the request's ID. ping then returns the elapsed milliseconds.
        pinged.type = MessageType.RESP_PING_ACK.getType();
        ServerSide.reply(engine, pinged, BufferFactory.newBuffer());
        int millis = ping.get(3, TimeUnit.SECONDS);
        assertTrue(millis >= 0 && millis < 2000);

        // kickOut sends REQ_KICK_OUT without waiting for any reply.
        engine.getBasicOutter().kickOut("mallory");
        ServerSide.Sent kick = ServerSide.next(engine, 3000);
        assertEquals(MessageType.REQ_KICK_OUT.getType(), kick.type);

        // the heartbeat is what the scheduler's tick sends once logged on; behind the trial check
        // the tick stays at the logged-on gate, so the heartbeat is sent the way the tick sends it
        MessageEngine e = (MessageEngine) engine;
        e.getMsgBus().postAction(1);
        // Nothing within 200 ms shows that the posted tick sent no heartbeat.
        assertNull(ServerSide.next(engine, 200));
        ((BasicMessageHandler) engine.getBasicOutter()).sendHeartBeatMessage();
        assertEquals(MessageType.REQ_HEART_BEAT.getType(), ServerSide.next(engine, 3000).type);
    }

    @Test
    public void contactsGroupsAndBroadcasts() throws Exception {
        IMessageEngine engine = engine();
        CompletableFuture<List<String>> contacts = CompletableFuture.supplyAsync(() -> engine.getContactsOutter().getContacts());
        ServerSide.Sent asked = ServerSide.next(engine, 3000);
        assertEquals(MessageType.REQ_RESP_CONTACT.getType(), asked.type);
        ServerSide.reply(engine, asked, body(2, "bob", "carol"));
        assertEquals(List.of("bob", "carol"), contacts.get(3, TimeUnit.SECONDS));

        CompletableFuture<List<String>> onlineContacts = CompletableFuture.supplyAsync(() -> engine.getContactsOutter().getAllOnlineContacts());
        ServerSide.reply(engine, ServerSide.next(engine, 3000), body(1, "bob"));
        assertEquals(List.of("bob"), onlineContacts.get(3, TimeUnit.SECONDS));

        CompletableFuture<GroupMates> mates = CompletableFuture.supplyAsync(() -> engine.getContactsOutter().getGroupMembers("team"));
        ServerSide.Sent groupQuery = ServerSide.next(engine, 3000);
        assertEquals(MessageType.REQ_RESP_CONTACTMATE.getType(), groupQuery.type);
        // The group reply is two lists: online count 1 with "bob", then offline count 2 with
        // "carol" and "dave". These become getOnlineMates and getOfflineMates.
        ServerSide.reply(engine, groupQuery, body(1, "bob", 2, "carol", "dave"));
        GroupMates group = mates.get(3, TimeUnit.SECONDS);
        assertEquals(List.of("bob"), group.getOnlineMates());
        assertEquals(List.of("carol", "dave"), group.getOfflineMates());

        // A broadcast goes out as CONTACT_BROADCAST, and its destination field holds the group ID
        // "team".
        engine.getContactsOutter().broadcast("team", 600, new byte[6], "t", ActionTypeOnChannelIsBusy.CONTINUE);
        ServerSide.Sent broadcast = ServerSide.next(engine, 3000);
        assertEquals(MessageType.CONTACT_BROADCAST.getType(), broadcast.type);
        assertEquals("team", broadcast.to);

        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The listener must be in place before the notices below, because events that arrive
        // earlier are not recorded in heard.
        engine.getContactsOutter().setContactsEventListener(new ContactsEventListener() {
            public void contactsConnected(String contact) { heard.add("+" + contact); }
            public void contactsOffline(String contact) { heard.add("-" + contact); }
            public void broadcastReceived(String contact, String groupID, int type, byte[] body) { heard.add(contact + " " + groupID + " " + type + " " + body.length); }
        });
        ServerSide.reply(engine, notice(MessageType.CONTACT_ONLINE), body("bob"));
        ServerSide.reply(engine, notice(MessageType.CONTACT_OFFLINE), body("carol"));
        // A broadcast from bob to group "team" with custom type 601 and a 4-byte body, expected as
        // "bob team 601 4".
        ActionContentMessage fromBob = new ActionContentMessage((byte) 11, 8300, MessageType.CONTACT_BROADCAST.getType(), "bob",
                ActionTypeOnChannelIsBusy.CONTINUE, new byte[4], "team", 601, "");
        ServerSide.receive(engine, fromBob);
        waitFor(() -> heard.size() >= 3 ? true : null);
        assertEquals(List.of("+bob", "-carol", "bob team 601 4"), heard);
        // Removed so that later tests do not keep adding to this list.
        engine.getContactsOutter().setContactsEventListener(null);
    }

    @Test
    public void aContactBlobGoesOutInAllItsFragments() throws Exception {
        IMessageEngine engine = engine();
        // 5000 bytes at 2048 per fragment give three fragments, each expected as
        // CONTACT_BROADCAST_BLOB.
        engine.getContactsOutter().broadcastBlob("team", 602, new byte[5000], "", 2048);
        // every fragment is queued, in order, up to the last
        BlobMessage fragment = new BlobMessage();
        int count = 0;
        // Reads until a fragment is flagged last, checking that the indexes run 0, 1, 2 in order.
        // The count check then catches a loop that ends too early.
        while (fragment.getIsLast() != 1) {
            ServerSide.Sent sent = ServerSide.next(engine, 3000);
            assertEquals(MessageType.CONTACT_BROADCAST_BLOB.getType(), sent.type);
            fragment.deserialize(sent.body);
            assertEquals(count++, fragment.getFragmentIndex());
        }
        assertTrue(count >= 3);
    }

    /**
     * A server notice carries only a type and a freshly generated message ID, with no sender or
     * destination set.
     */
    static ServerSide.Sent notice(MessageType type) {
        ServerSide.Sent sent = new ServerSide.Sent();
        sent.type = type.getType();
        sent.id = MessageIdGenerator.generateMessageId();
        return sent;
    }

    /**
     * Records each file event as a string ("accepted id", "rejected id", "progress done/total",
     * "TYPE message", "completed id") and collects incoming offers in offered.
     */
    static void listen(IMessageEngine engine, List<String> heard, List<TransferingProject> offered) {
        engine.getFileOutter().setFileEventListener(new FileEventListener() {
            public void fileRequestReceived(TransferingProject p) { offered.add(p); }
            public void fileResponseReceived(TransferingProject p, boolean accepted) { heard.add((accepted ? "accepted " : "rejected ") + p.getProjectId()); }
            public void fileTransStarted(TransferingProject p) { }
            public void fileResumedTransStarted(TransferingProject p) { }
            public void fileSendedProgress(String id, long total, long done) { heard.add("progress " + done + "/" + total); }
            public void fileTransDisruptted(String id, FileTransDisrupttedType type, String msg) { heard.add(type + " " + msg); }
            public void fileTransCompleted(String id) { heard.add("completed " + id); }
        });
    }

    /**
     * Fills content in place with each index cast to byte (index 300 gives 44) before writing it.
     * The caller's array therefore holds the bytes expected on the far side.
     */
    static File file(File dir, byte[] content) throws Exception {
        File file = new File(dir, "report.bin");
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void filesGoOutAndComeIn() throws Exception {
        IMessageEngine engine = engine();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        List<TransferingProject> offered = Collections.synchronizedList(new ArrayList<>());
        listen(engine, heard, offered);
        File dir = Files.createTempDirectory("omcs").toFile();
        byte[] content = new byte[5000];
        File file = file(dir, content);

        // offered to bob; he accepts and the file goes out in packages
        String project = engine.getFileOutter().beginSendFile("bob", file.getPath(), "the report");
        ServerSide.Sent offer = ServerSide.next(engine, 3000);
        assertEquals(MessageType.FILE_TRANSFER.getType(), offer.type);
        FileTransferMessage offerMessage = new FileTransferMessage();
        offerMessage.deserialize(offer.body);
        assertEquals(project, offerMessage.getProjectID());
        assertEquals(5000, offerMessage.getTotalSize());
        ServerSide.receive(engine, new FileRejectOrAcceptRequest((byte) 11, 8400, "bob", "me", (byte) 1, project, 0, ""));
        ByteBuf sentBytes = BufferFactory.newBuffer();
        // The 5000 bytes arrive as three FILE_PACKAGE messages, and joined in order they must
        // equal the file.
        for (int i = 0; i < 3; i++) {
            ServerSide.Sent sent = ServerSide.next(engine, 3000);
            assertEquals(MessageType.FILE_PACKAGE.getType(), sent.type);
            FilePackage filePackage = new FilePackage();
            filePackage.deserialize(sent.body);
            sentBytes.writeBytes(filePackage.getData());
        }
        assertArrayEquals(content, BufferFactory.getValidData(sentBytes));
        assertNotNull(waitFor(() -> heard.contains("completed " + project)));
        // The acceptance is reported before any progress or completion event for this transfer.
        assertEquals("accepted " + project, heard.get(0));

        // a second offer is rejected: nothing goes out
        String refused = engine.getFileOutter().beginSendFile("bob", file.getPath(), "again");
        ServerSide.next(engine, 3000);
        ServerSide.receive(engine, new FileRejectOrAcceptRequest((byte) 11, 8401, "bob", "me", (byte) 0, refused, 0, "no"));
        assertNotNull(waitFor(() -> heard.contains("rejected " + refused)));
        // Nothing within 300 ms shows that no package follows a rejected offer.
        assertNull(ServerSide.next(engine, 300));

        // a file from carol is taken, written whole over an older one of its name, and reported
        // as it comes
        heard.clear();
        // Carol's offer names the full path "/sdcard/notes.txt", but the project keeps only
        // "notes.txt".
        ServerSide.receive(engine, new FileTransferMessage((byte) 11, 8500, "carol", "me", "/sdcard/notes.txt", "p-carol", 3000, "notes"));
        TransferingProject incoming = waitFor(() -> offered.isEmpty() ? null : offered.get(0));
        assertEquals("notes.txt", incoming.getFileName());
        File inbox = new File(dir, "inbox");
        inbox.mkdirs();
        // An older 3-byte file of the same name, which the transfer must replace with exactly the
        // 3000 received bytes.
        Files.write(new File(inbox, "notes.txt").toPath(), new byte[]{7, 7, 7});
        // Accepting a pending project sends FILE_REJECT_OR_ACCEPT_REQ back to the sender, carol.
        engine.getFileOutter().beginReceiveFile("p-carol", inbox.getPath());
        ServerSide.Sent accept = ServerSide.next(engine, 3000);
        assertEquals(MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType(), accept.type);
        assertEquals("carol", accept.to);
        byte[] notes = Arrays.copyOf(content, 3000);
        // The 3000 bytes come as 2048 + 952, and each package is reported as progress: 2048/3000,
        // then 3000/3000.
        ServerSide.receive(engine, new FilePackage((byte) 11, 8501, "carol", "me", Arrays.copyOfRange(notes, 0, 2048), (byte) 1, "p-carol"));
        ServerSide.receive(engine, new FilePackage((byte) 11, 8502, "carol", "me", Arrays.copyOfRange(notes, 2048, 3000), (byte) 2, "p-carol"));
        assertNotNull(waitFor(() -> heard.contains("completed p-carol")));
        assertEquals(List.of("progress 2048/3000", "progress 3000/3000", "completed p-carol"), heard);
        assertArrayEquals(notes, Files.readAllBytes(new File(inbox, "notes.txt").toPath()));

        // cancelling tells the other side why; the other side's cancel ends a transfer here
        String cancelled = engine.getFileOutter().beginSendFile("bob", file.getPath(), "later");
        ServerSide.next(engine, 3000);
        // Cancelling an offered project sends FILE_CANCEL_SEND, whose ErrorPackage body carries
        // the given reason.
        engine.getFileOutter().cancelTransfering(cancelled, "changed my mind");
        ServerSide.Sent cancel = ServerSide.next(engine, 3000);
        assertEquals(MessageType.FILE_CANCEL_SEND.getType(), cancel.type);
        ErrorPackage reason = new ErrorPackage();
        reason.deserialize(cancel.body);
        assertEquals("changed my mind", reason.getCause());
        heard.clear();
        // Bob's FILE_CANCEL_RECEIVE with "busy" is reported as "DestCancel busy" and removes the
        // project.
        ServerSide.receive(engine, new ErrorPackage((byte) 11, 8600, "bob", "me", MessageType.FILE_CANCEL_RECEIVE, "busy", (byte) 0, cancelled));
        assertNotNull(waitFor(() -> heard.isEmpty() ? null : heard.get(0)));
        assertEquals("DestCancel busy", heard.get(0));
        assertNull(engine.getFileOutter().getTransferingProject(cancelled));
    }

    @Test
    public void aSentFileKeepsItsParametersAndStopsWhenCancelled() throws Exception {
        IMessageEngine engine = engine();
        File dir = Files.createTempDirectory("omcs").toFile();
        File file = file(dir, new byte[5000]);
        // SendingFileParas(1000, 0) sets 1000-byte packages, as the first package's length
        // confirms below.
        String project = engine.getFileOutter().beginSendFile("bob", file.getPath(), new SendingFileParas(1000, 0), "small");
        // The project keeps only the file name, not the path it was sent from.
        assertEquals("report.bin", engine.getFileOutter().getTransferingProject(project).getFileName());
        ServerSide.next(engine, 3000);
        ServerSide.receive(engine, new FileRejectOrAcceptRequest((byte) 11, 8700, "bob", "me", (byte) 1, project, 0, ""));
        FilePackage first = new FilePackage();
        first.deserialize(ServerSide.next(engine, 3000).body);
        assertEquals(1000, first.getData().length);

        // after the cancel at most the package already on its way follows
        engine.getFileOutter().cancelTransfering(project, "stop");
        // The project is gone as soon as cancelTransfering returns.
        assertNull(engine.getFileOutter().getTransferingProject(project));
        int packages = 1;
        ServerSide.Sent sent;
        // Reads up to ten more messages, 300 ms each, and counts only file packages; the cancel
        // message itself is skipped.
        for (int i = 0; i < 10 && (sent = ServerSide.next(engine, 300)) != null; i++)
            if (sent.type == MessageType.FILE_PACKAGE.getType()) packages++;
        assertTrue(packages <= 2);

        // a file that can't be read is not offered
        assertNull(engine.getFileOutter().beginSendFile("bob", new File(dir, "missing.bin").getPath(), "none"));
        assertNull(ServerSide.next(engine, 300));
    }

    @Test
    public void theOtherSidesCancelAndItsInnerErrorAreToldApart() throws Exception {
        IMessageEngine engine = engine();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        listen(engine, heard, new ArrayList<>());
        // The same FILE_CANCEL_SEND type is told apart by its byte field: 0 is a plain cancel
        // ("DestCancel " with empty text) and 1 an inner error ("DestInnerError disk").
        ServerSide.receive(engine, new ErrorPackage((byte) 11, 8800, "carol", "me", MessageType.FILE_CANCEL_SEND, "", (byte) 0, "p-a"));
        ServerSide.receive(engine, new ErrorPackage((byte) 11, 8801, "carol", "me", MessageType.FILE_CANCEL_SEND, "disk", (byte) 1, "p-b"));
        // a file coming from erin ends when she goes offline
        ServerSide.receive(engine, new FileTransferMessage((byte) 11, 8802, "erin", "me", "/sdcard/a.txt", "p-e", 10, ""));
        ServerSide.reply(engine, notice(MessageType.CONTACT_OFFLINE), body("erin"));
        waitFor(() -> heard.size() >= 3 ? true : null);
        // The three events must arrive in the order the messages were sent.
        assertEquals(List.of("DestCancel ", "DestInnerError disk", "DestOffline "), heard);
    }
}
