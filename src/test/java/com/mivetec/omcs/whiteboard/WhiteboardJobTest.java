/*
 * Drives a WhiteBoardConnector through joining, fetching the whole board, drawing, peer updates,
 * clearing and disconnecting, against the Backstage engine. beginConnect stops at SelfOffline, so
 * the test performs the connect thread's steps itself and uses set() to place the group name, work
 * and connected flag in the view. Peer messages arrive as a BroadcastContract from "peer" to group
 * "WB_g" under BroadcastByServer, and broadcastOut reads what the connector sends back in that
 * same form.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.core.Backstage;
import com.mivetec.omcs.core.DynamicGroupOutter;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardJobTest {
    /** The server's answer to 127: the group's whole whiteboard, here one empty page. */
    static byte[] wholeWork(String group, int pageNo) throws Exception {
        // Writes, in order: int 0, the group name, int 0, point (0,0), int 0, false, the group
        // name again, page count 1, and one empty page numbered pageNo.
        ByteBuf buf = BufferUtils.newBuffer();
        buf.writeInt(0);
        SerializeUtils.writeDataWithIntLen(buf, group.getBytes());
        buf.writeInt(0);
        WhiteboardUtils.writePoint(buf, new Point(0, 0));
        buf.writeInt(0);
        buf.writeBoolean(false);
        SerializeUtils.writeDataWithIntLen(buf, group.getBytes());
        buf.writeInt(1);
        Page page = new Page();
        page.pageNo = pageNo;
        buf.writeBytes(page.serialize());
        return BufferUtils.getValidData(buf);
    }

    static BroadcastContract broadcastOut(IMessageEngine engine) throws Exception {
        BroadcastContract broadcast = new BroadcastContract();
        // Waits for the next BroadcastByServer message sent and parses its content as a
        // BroadcastContract.
        broadcast.deseralize(BufferUtils.wrappedBuffer(ServerSide.next(engine, DynamicGroupOutter.BroadcastByServer, 3000).content));
        return broadcast;
    }

    static void peer(IMessageEngine engine, int type, byte[] content) throws Exception {
        // Relays content as if "peer" had broadcast it to group "WB_g" with the given type.
        ServerSide.relay(engine, "peer", DynamicGroupOutter.BroadcastByServer,
                new BroadcastContract("peer", "WB_g", type, content, ActionTypeOnChannelIsBusy.CONTINUE, false).toBytes());
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Like VideoRulesTest.field, this only finds fields declared by the target's own class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void joinDrawShowPeersAndClear() throws Exception {
        IMessageEngine engine = Backstage.engine();
        WhiteBoardConnector connector = new WhiteBoardConnector(RuntimeEnvironment.getApplication());
        WhiteboardView view = (WhiteboardView) connector.getChildAt(0);
        List<Object> events = new ArrayList<>();
        connector.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(ConnectResult result) { events.add(result); }
            public void disconnected(ConnectorDisconnectedType type) { events.add(type); }
        });
        // Offline, beginConnect ends at once with SelfOffline, so the steps below are done by
        // hand.
        connector.beginConnect("g");
        assertEquals(List.of(ConnectResult.SelfOffline), events);

        // behind the connected() gate, the steps of connect's thread: join, ask for the whole
        // board, and take the answer as the view's work
        DynamicGroupOutter.JoinGroup("WB_g");
        // The JOINGROUP content starts with an int, which skip() drops, followed by the group
        // name.
        assertEquals("WB_g", SerializeUtils.readStrIntLen(skip(ServerSide.next(engine, DynamicGroupOutter.JOINGROUP, 3000).content)));
        // Sends the 127 request for group WB_g, takes it off the outgoing queue, then relays
        // wholeWork as the 127 answer, with current page 7.
        engine.getCustomizeOutter().send(127, new com.mivetec.omcs.proto.GroupContract("WB_g").toBytes());
        ServerSide.next(engine, 127, 3000);
        ServerSide.relay(engine, "_0", 127, wholeWork("WB_g", 7));
        WhiteboardWork work = null;
        // Polls up to about 3 s until the answer has been taken in as the group's work.
        for (int i = 0; i < 300 && work == null; i++) {
            Thread.sleep(10);
            work = WhiteboardMessageManager.getInstance().getWork("WB_g");
        }
        assertEquals(7, work.getCurrentPage().pageNo);
        set(view, "whiteboardGroupName", "WB_g");
        set(view, "work", work);
        set(view, "connected", true);
        WhiteboardMessageManager.getInstance().setPageEvent("WB_g", view);
        assertEquals(1, connector.getTotalPageCount());

        // a stroke drawn by touch goes out to the group
        connector.setDrawCurveEnable(true);
        long now = SystemClock.uptimeMillis();
        // Seven touch events (down, five moves, up) make one stroke, which goes out with 6 points
        // as checked below.
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++)
            view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i * 5, 0));
        view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 35, 0));
        BroadcastContract stroke = broadcastOut(engine);
        assertEquals("WB_g", stroke.getGroupID());
        // 301 carries a stroke; the peer's stroke below uses it too.
        assertEquals(301, stroke.getInformationType());
        PageViewMessage drawn = new PageViewMessage();
        drawn.deSerialize(stroke.getContent());
        // The stroke is sent for page 7, the current page.
        assertEquals(7, drawn.id);
        assertEquals(6, ((FreehandView) drawn.view).getPoints().size());
        assertEquals(1, work.getCurrentPage().getViewCount());

        // a peer's stroke and a peer's new page are shown
        FreehandView theirs = new FreehandView(List.of(new Point(1, 1), new Point(2, 2), new Point(3, 3)));
        theirs.viewId = "peer_1";
        // The peer's stroke with view id "peer_1" on page 7, then a new page 8 under 316.
        peer(engine, 301, new PageViewMessage(7, theirs).serialize());
        Page added = new Page();
        added.pageNo = 8;
        peer(engine, 316, new PageMessage(added).serialize());
        // Polls until the peer's page has been added, giving two pages.
        for (int i = 0; i < 300 && connector.getTotalPageCount() < 2; i++) Thread.sleep(10);
        assertEquals(2, connector.getTotalPageCount());
        assertNotNull(work.getPage(7).getView("peer_1"));

        // Clearing empties the current page locally and also broadcasts a 318.
        connector.clearCurrentPage();
        assertEquals(0, work.getCurrentPage().getViewCount());
        BroadcastContract cleared = broadcastOut(engine);
        assertEquals(318, cleared.getInformationType());

        // Disconnecting reports GuestActiveDisconnect last and drops the group's work.
        connector.disconnect();
        assertEquals(ConnectorDisconnectedType.GuestActiveDisconnect, events.get(events.size() - 1));
        assertNull(WhiteboardMessageManager.getInstance().getWork("WB_g"));
    }

    static ByteBuf skip(byte[] content) {
        // Drops the int that comes before the group name in the JOINGROUP content.
        ByteBuf buf = BufferUtils.wrappedBuffer(content);
        buf.readInt();
        return buf;
    }
}
