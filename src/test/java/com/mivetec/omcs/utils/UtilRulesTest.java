/*
 * Pins the byte-level helpers in utils. It covers the length-prefixed and fixed-width fields of
 * SerializeUtils, the little-endian sized buffers of BufferUtils, a FileLogger whose file cannot
 * be opened, and ReorderCache's ordering. It runs as plain JUnit without Robolectric.
 */
package com.mivetec.omcs.utils;

import static org.junit.Assert.*;

import com.mivetec.omcs.utils.loggers.FileLogger;

import io.netty.buffer.ByteBuf;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class UtilRulesTest {
    @Test
    public void stringsAndIdFieldsKeepTheWireFormat() {
        ByteBuf buf = BufferUtils.newBuffer();
        // Null is written as length -1 and read back as null.
        SerializeUtils.writeDataWithIntLen(buf, null);
        SerializeUtils.writeDataWithIntLen(buf, "héllo".getBytes(StandardCharsets.UTF_8));
        // "bob" fills an 11-byte field; reading it consumes the whole field, so the 7 written next
        // is read straight after.
        SerializeUtils.writeDataWithByteLenFillZeo(buf, "bob".getBytes(), (byte) 11);
        buf.writeInt(7);
        assertEquals(-1, buf.getInt(0));
        assertNull(SerializeUtils.readStrIntLen(buf));
        assertEquals("héllo", SerializeUtils.readStrIntLen(buf));
        assertEquals("bob", SerializeUtils.readStrByteLenFixLen(buf, (byte) 11));
        assertEquals(7, buf.readInt());
        try {
            // Twelve bytes cannot fit an 11-byte field, so writing them throws
            // IllegalArgumentException.
            SerializeUtils.writeDataWithByteLenFillZeo(buf, "a-twelve-chr".getBytes(), (byte) 11);
            fail("an ID longer than its field was written");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void buffersAreLittleEndianAndSizedAsAsked() {
        // Two ints fill the 8 bytes asked for, and the array stays 8 long; int 1 puts 1 in byte 0
        // because the order is little-endian.
        ByteBuf buf = BufferUtils.newBuffer(8);
        buf.writeInt(1);
        buf.writeInt(2);
        assertEquals(8, buf.array().length);
        assertEquals(1, buf.array()[0]);
        assertEquals(2, BufferUtils.wrappedBuffer(buf.array()).getInt(4));
        buf.readInt();
        // After one int is read, only the 4 unread bytes are returned.
        assertEquals(4, BufferUtils.getValidData(buf).length);
    }

    @Test
    public void aLogFileThatCannotBeOpenedLogsNothing() throws Exception {
        File notADirectory = File.createTempFile("omcs", ".txt");
        // The parent path is a file, so the log cannot be created; the test passes as long as
        // logWithTime does not throw.
        new FileLogger(new File(notADirectory, "x.log").getPath()).logWithTime("lost");
    }

    @Test
    public void reorderCacheHandsOutInOrderAndSkipsALostItem() {
        ReorderCache<String> cache = new ReorderCache<>();
        // Trace: f0 and f1 come out in order, then null while 2 is missing. Once f4 to f7 wait
        // behind the gap, 2 is given up and f3 comes out. A late f2 is skipped for f4, and after
        // reset the count starts again at 0, so g1 waits for g0.
        cache.add("f1", 1);
        cache.add("f0", 0);
        cache.add("f3", 3);
        assertEquals("f0", cache.getNext());
        assertEquals("f1", cache.getNext());
        assertNull(cache.getNext());
        for (int i = 4; i <= 7; i++) cache.add("f" + i, i);
        assertEquals("f3", cache.getNext());
        cache.add("f2", 2);
        assertEquals("f4", cache.getNext());
        cache.reset();
        cache.add("g1", 1);
        assertNull(cache.getNext());
        cache.add("g0", 0);
        assertEquals("g0", cache.getNext());
    }
}
