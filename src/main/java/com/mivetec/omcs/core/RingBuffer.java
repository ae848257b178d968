/*
 * Fixed-capacity FIFO over a pre-filled list: Enqueue appends at tail and, when full, drops the
 * oldest item; Dequeue returns null when empty. Both lock on the list.
 */
package com.mivetec.omcs.core;

import java.util.ArrayList;

class RingBuffer<T> {
    private ArrayList<T> items;
    private int head = 0;
    private int tail = 0;
    private int capacity = 0;

    public RingBuffer(int capacity) {
        this.capacity = capacity;

        this.items = new ArrayList<T>();

        for (int i = 0; i < capacity; i++) {
            this.items.add(null);
        }
    }

    private int count = 0;

    public int getCount() {
        return count;
    }

    public void Enqueue(T item) {
        synchronized (items) {
            if (count == 0) {
                items.set(head, item);
                tail = head;
                count++;
                return;
            }

            T o = items.get(head);

            // With capacity 3 holding a, b, c at slots 0 to 2, enqueuing d moves tail to 0,
            // meeting head, so head advances to 1, count stays 3 and Dequeue now returns b.
            tail = (tail + 1) % capacity;
            items.set(tail, item);
            count++;
            // Full: the oldest item is overwritten
            if (tail == head) {

                head = (head + 1) % capacity;
                count--;
            }
        }
    }

    public T Dequeue() {
        synchronized (items) {
            if (count == 0) {
                return null;
            }

            T tmp = items.get(head);
            items.set(head, null);
            head = (head + 1) % capacity;

            count--;
            return tmp;
        }
    }

    /**
     * Only count is reset; head stays put, and the next Enqueue takes the empty branch and writes
     * at head.
     */
    public void Clear() {
        synchronized (items) {
            count = 0;
        }
    }
}
