/*
 * Thread-safe FIFO queue in which every operation locks the inner list. remove returns null when
 * the queue is empty instead of throwing, so a queued null item looks the same as an empty queue.
 */
package com.mivetec.omcs.core;

import java.util.LinkedList;

class SyncQueue<E>
{
    private LinkedList<E> items = new LinkedList<E>();

    public int size()
    {
        int size =0;
        synchronized(items)
        {
            size =  items.size();
        }

        return size;
    }

    public boolean offer(E item)
    {
        boolean added =false;
        synchronized (items)
        {
            added = items.offer(item);
        }
        return added;
    }

    public E remove()
    {
        E item = null;
        synchronized (items)
        {
            if (items.size() == 0)
                return null;
            item = items.remove();
        }
        return item;
    }

    public void clear()
    {
        synchronized (items)
        {
            items.clear();
        }
    }
}
