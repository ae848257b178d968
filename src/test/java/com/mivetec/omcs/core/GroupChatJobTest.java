/*
 * Tests joining a video chat group through the manager's group entrance, seeing members come and
 * go, and leaving. join blocks until the server answers a member query, so the join runs on
 * another thread while the test reads the query and answers it. The test then relays join and
 * leave notices and checks that the listener sees them in order. Finally it decodes the exit
 * command that the client sends.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.mulitChat.IChatGroup;
import com.mivetec.omcs.mulitChat.IChatGroupEntrance;
import com.mivetec.omcs.mulitChat.IChatGroupEventListener;
import com.mivetec.omcs.mulitChat.IChatUnit;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class GroupChatJobTest {
    /**
     * Encodes a string list as an int count followed by each string's bytes with an int length;
     * used as the answer to the member query.
     */
    static byte[] strings(String... values) {
        ByteBuf buf = BufferUtils.newBuffer();
        buf.writeInt(values.length);
        for (String value : values) SerializeUtils.writeDataWithIntLen(buf, value.getBytes());
        return BufferUtils.getValidData(buf);
    }

    /** The server's notice that a member joined (122) or left (124) the group. */
    static byte[] notice(ChatType type, String group, String user) {
        ByteBuf buf = BufferUtils.newBuffer();
        // The leading int is written as 0; the chat type, group and user follow, with the strings
        // length-prefixed.
        buf.writeInt(0);
        buf.writeInt(type.value());
        SerializeUtils.writeDataWithIntLen(buf, group.getBytes());
        SerializeUtils.writeDataWithIntLen(buf, user.getBytes());
        return BufferUtils.getValidData(buf);
    }

    @Test
    public void joinSeeMembersComeAndGoAndExit() throws Exception {
        IMessageEngine engine = Backstage.engine();
        IChatGroupEntrance entrance = MultimediaManagerFactory.GetSingleton().getGroupEntrance();
        // join waits for the server's answer, so it runs asynchronously while the test answers.
        CompletableFuture<IChatGroup> joined = CompletableFuture.supplyAsync(() -> entrance.join(ChatType.Video, "room"));
        ServerSide.Sent query = ServerSide.next(engine, CommandCodes.QUERY_GROUP_MEMBERS, 3000);
        assertEquals(ServerSide.QUERY, query.type);
        // The answer also lists the local user "me". The group keeps only the other two members,
        // and each gets a camera connector and a microphone connector.
        ServerSide.answer(engine, query, strings("me", "alice", "bob"));
        IChatGroup group = joined.get();
        assertEquals("room", group.getGroupID());
        assertEquals(2, group.getOtherMembers().size());
        assertNotNull(group.getMember("alice").cameraConnector());
        assertNotNull(group.getMember("alice").microphoneConnector());

        List<String> events = new ArrayList<>();
        group.setChatGroupEventListener(new IChatGroupEventListener() {
            public void someoneJoin(IChatUnit unit) { events.add("+" + unit.getMemberID()); }
            public void someoneExit(IChatUnit unit) { events.add("-" + unit.getMemberID()); }
        });
        // Notices are relayed from "_0". The listener is called asynchronously, so the test polls
        // up to 3 s for both events, which must arrive in order.
        ServerSide.relay(engine, "_0", 122, notice(ChatType.Video, "room", "carol"));
        ServerSide.relay(engine, "_0", 124, notice(ChatType.Video, "room", "alice"));
        for (int i = 0; i < 300 && events.size() < 2; i++) Thread.sleep(10);
        assertEquals(List.of("+carol", "-alice"), events);
        // A member who left is no longer in the group.
        assertNull(group.getMember("alice"));

        entrance.exit(ChatType.Video, "room");
        ServerSide.Sent exit = ServerSide.next(engine, CommandCodes.EXIT_CHAT_GROUP, 3000);
        // The exit body holds a skipped int, the chat type, and then the group ID as a
        // length-prefixed string.
        ByteBuf body = BufferUtils.wrappedBuffer(exit.content);
        body.readInt();
        assertEquals(ChatType.Video.value(), body.readInt());
        assertEquals("room", SerializeUtils.readStrIntLen(body));
    }
}
