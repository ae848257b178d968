package com.mivetec.omcs.utils;

import java.util.TreeMap;

/**
 * Hands out items in index order. An item below the next expected index is dropped. While the
 * expected item is missing getNext returns null, until MAX_WAITING items wait behind it: the
 * missing ones are then taken as lost and the lowest index held comes next.
 */
public class ReorderCache<T>
{
    private static final int MAX_WAITING = 5;

    private TreeMap<Integer, T> items = new TreeMap<Integer, T>();
    private int nextIndex = 0;

    public synchronized void add(T item, int index)
    {
        if (index < nextIndex)
            return;
        items.put(index, item);
    }

    public synchronized int getCount()
    {
        return items.size();
    }

    public synchronized T getNext()
    {
        T item = items.remove(nextIndex);
        if (item == null)
        {
            if (items.size() < MAX_WAITING)
                return null;
            nextIndex = items.firstKey();
            item = items.remove(nextIndex);
        }
        nextIndex++;
        return item;
    }

    public synchronized void reset()
    {
        items.clear();
        nextIndex = 0;
    }
}
