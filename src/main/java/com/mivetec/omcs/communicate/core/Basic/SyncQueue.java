/*
 * FIFO queue whose methods each lock the inner LinkedList, so calls from different threads run one
 * at a time.
 */
package com.mivetec.omcs.communicate.core.Basic;

import java.util.LinkedList;

class SyncQueue<E>
{
	private LinkedList<E> queue = new LinkedList<E>();
	
	public int size()
	{
		synchronized (this.queue)
		{
			return queue.size();
		}
	}
	
	public boolean offer(E o)
	{
		synchronized (this.queue) 
		{
			return queue.offer(o);
		}
	}
	
	/**
	 * Returns null on an empty queue instead of throwing.
	 */
	public E remove()
	{
		synchronized (this.queue)
		{
			if(queue.size()==0)
				return null;
			else 
				return queue.remove();
		}
	}
	
	public void clear()
	{
		synchronized (this.queue)
		{
			queue.clear();
		}
	}
}
