package com.mivetec.omcs.core;

import java.util.ArrayList;

/**
 * Fixed-capacity FIFO; when full, Enqueue overwrites the oldest item. All access locks on the
 * items list.
 */
class RingBuffer<T> {
    private ArrayList<T> items;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        items = new ArrayList();
        for (int i = 0; i < capacity; i++)
            items.add(null);
    }

    private int head = 0;
    private int tail = 0;
    private int capacity = 0;

    private int count = 0;

    public int getCount() {
        return count;
    }

    public void Enqueue(T t) {
        synchronized (items) {
            // When empty, the item goes at head and tail moves there, so head equal to tail means
            // one item.
            if (this.count == 0) {
                this.items.set(head, t);
                this.tail = this.head;
                this.count++;
            } else {
                T head = items.get(this.head);
                this.tail = (this.tail + 1) % this.capacity;
                this.items.set(this.tail, t);
                this.count++;
                // full: overwrite the oldest item
                if (this.tail == this.head) {
                    // Capacity 3 holding A, B, C: enqueuing D overwrites A's slot, head moves to
                    // B, and count stays 3.
                    this.head = (this.head + 1) % this.capacity;
                    this.count--;
                }
            }
        }
    }

    public T Dequeue() {
        synchronized (items) {
            if (this.count == 0)
                return null;
            else {
                T head = items.get(this.head);
                // The slot is cleared so the buffer no longer references the returned item.
                this.items.set(this.head,null);
                this.head = (this.head + 1) % this.capacity;
                this.count--;
                return head;
            }
        }
    }

    public void Clear() {
        synchronized (items) {
            // Only count is reset. The next Enqueue writes at the current head.
            this.count = 0;
        }
    }
}
