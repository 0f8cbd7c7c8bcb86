package com.dravalor.jpos.request;

import java.util.ArrayDeque;

/**
 * The commands waiting to go to the printer, in order. One queue serves the whole app; the
 * RequestHandler thread takes them off and writes them to the port, and reports each one done.
 */
public class RequestQueue {

	private static final RequestQueue instance = new RequestQueue();

	private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
	/** Requests taken off the queue and not yet reported done. */
	private int taken;

	private RequestQueue() {
	}

	public static RequestQueue getInstance() {
		return instance;
	}

	public synchronized void addRequest(byte[] request) {
		queue.add(request);
		notifyAll();
	}

	/** Takes the next request, waiting at most timeoutMillis; null when none came. */
	public synchronized byte[] getRequest(long timeoutMillis) throws InterruptedException {
		if (queue.isEmpty()) {
			wait(timeoutMillis);
		}
		byte[] request = queue.poll();
		if (request != null) {
			taken++;
		}
		return request;
	}

	/** Called once for each request getRequest gave, after writing it (or failing to). */
	public synchronized void requestDone() {
		taken--;
	}

	/** Requests not yet written: queued or being written. */
	public synchronized int pending() {
		return queue.size() + taken;
	}

	public synchronized void clearQueue() {
		queue.clear();
	}
}
