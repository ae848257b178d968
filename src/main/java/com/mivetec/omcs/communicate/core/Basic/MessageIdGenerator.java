package com.mivetec.omcs.communicate.core.Basic;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide IDs: replies are matched to their query by message ID, and blob fragments are put
 * back together by sender and blob ID.
 */
class MessageIdGenerator
{
    private static AtomicInteger messageId = new AtomicInteger();
    private static AtomicInteger blobId = new AtomicInteger();

    public static int generateMessageId()
    {
        return messageId.incrementAndGet();
    }

    public static int generateBlobId()
    {
        return blobId.incrementAndGet();
    }
}
