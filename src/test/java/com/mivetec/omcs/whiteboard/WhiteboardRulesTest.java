/*
 * Exercises whiteboard message handling under Robolectric: serialized works, pages and strokes are
 * round-tripped, then fed through the shared WhiteboardMessageManager singleton by group ID and
 * checked on the stored work or on a drawn WhiteboardView. Because the manager instance outlives
 * each test, every test that registers a work under its own group name removes it again at the
 * end, so no state leaks into other tests.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardRulesTest {
    @Test
    public void aPageAndAStrokeRoundTrip() throws Exception {
        WorkContract whole = new WorkContract();
        // The serialized whole work for group WB_r must come back with that group and with page 3
        // as its current page.
        whole.deSerialize(WhiteboardJobTest.wholeWork("WB_r", 3));
        assertEquals("WB_r", whole.groupID);
        assertEquals(3, whole.work.getCurrentPage().pageNo);

        FreehandView stroke = new FreehandView(List.of(new Point(1, 2), new Point(3, 4), new Point(5, 6)));
        stroke.viewId = "me_1";
        PageViewMessage message = new PageViewMessage();
        message.deSerialize(new PageViewMessage(3, stroke).serialize());
        assertEquals(3, message.id);
        assertEquals("me_1", message.view.viewId);
        // The last of the three points must survive serialization in position, so point order is
        // kept on the wire.
        assertEquals(new Point(5, 6), ((FreehandView) message.view).getPoints().get(2));

        // a page keeps its strokes, and its length counts just its bytes
        Page page = new Page();
        page.pageNo = 3;
        page.addView(stroke);
        byte[] bytes = page.serialize();
        // The first int a page writes is the total length of its own bytes, so reading it back
        // from the start must equal bytes.length.
        assertEquals(bytes.length, BufferUtils.wrappedBuffer(bytes).readInt());
        PageMessage pageMessage = new PageMessage();
        pageMessage.deSerialize(new PageMessage(page).serialize());
        assertEquals("me_1", pageMessage.page.getAllView().get(0).viewId);
    }

    @Test
    public void aMessageForAnotherGroupLeavesThisOneAlone() throws Exception {
        WhiteboardMessageManager manager = WhiteboardMessageManager.getInstance();
        manager.handleWhiteboardMessage(null, 127, WhiteboardJobTest.wholeWork("WB_mine", 1));
        FreehandView stroke = new FreehandView(List.of(new Point(1, 2), new Point(3, 4)));
        stroke.viewId = "x_1";
        // A stroke addressed to WB_other must not land on WB_mine's page, so its count stays 0;
        // the same message sent to WB_mine then raises it to 1.
        manager.handleWhiteboardMessage("WB_other", 301, new PageViewMessage(1, stroke).serialize());
        assertEquals(0, manager.getWork("WB_mine").getPage(1).getViewCount());
        manager.handleWhiteboardMessage("WB_mine", 301, new PageViewMessage(1, stroke).serialize());
        assertEquals(1, manager.getWork("WB_mine").getPage(1).getViewCount());
        // The manager is a singleton, so the work is removed to keep later tests from seeing it.
        manager.removeWork("WB_mine");
    }

    @Test
    public void aBoardAPeerClearedDrawsNothing() throws Exception {
        WhiteboardMessageManager manager = WhiteboardMessageManager.getInstance();
        manager.handleWhiteboardMessage(null, 127, WhiteboardJobTest.wholeWork("WB_cleared", 1));
        manager.handleWhiteboardMessage("WB_cleared", 317, new byte[0]);
        // After the empty-bodied message the work has no current page, shown by index -1.
        assertEquals(-1, manager.getWork("WB_cleared").getCurrentPageIndex());
        WhiteboardView view = new WhiteboardView(RuntimeEnvironment.getApplication());
        WhiteboardJobTest.set(view, "work", manager.getWork("WB_cleared"));
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // With no current page the view draws nothing, so the pixel stays fully transparent (0).
        assertEquals(0, shown.getPixel(1, 1));
        manager.removeWork("WB_cleared");
    }

    @Test
    public void aPeersTurnOfAPictureIsTaken() throws Exception {
        WhiteboardMessageManager manager = WhiteboardMessageManager.getInstance();
        manager.handleWhiteboardMessage(null, 127, WhiteboardJobTest.wholeWork("WB_turn", 1));
        ImageShape picture = new ImageShape(new Rect(0, 0, 4, 4), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        picture.viewId = "peer_2";
        manager.getWork("WB_turn").getPage(1).addView(picture);
        ByteBuf turn = BufferUtils.newBuffer();
        turn.writeInt(0);
        turn.writeInt(1);
        // The view ID written with an int length names the picture on the page; the trailing 90
        // must end as RotateAngle.R90 on it.
        SerializeUtils.writeDataWithIntLen(turn, "peer_2".getBytes());
        turn.writeInt(90);
        manager.handleWhiteboardMessage("WB_turn", 324, BufferUtils.getValidData(turn));
        assertEquals(RotateAngle.R90, picture.getRotateAngle());
        manager.removeWork("WB_turn");
    }

    @Test
    public void aVideoConnectorCanBeSetAgainAfterItWasCleared() {
        WhiteboardView view = new WhiteboardView(RuntimeEnvironment.getApplication());
        // Setting, clearing and setting the connector again must not throw; the test passes just
        // by completing.
        view.setVideoConnector(() -> null);
        view.setVideoConnector(null);
        view.setVideoConnector(() -> null);
        view.setVideoConnector(null);
    }
}
