package com.dravalor.request.android;

import android.util.Log;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;

/**
 * Writes the queued requests to the open port, one by one, for as long as that port is open. The
 * callers start it on a thread of its own and never stop it: it ends once the port is closed (also
 * when another one has been opened since), or at once if no port is open.
 */
public class RequestHandler implements Runnable {

	private static final String TAG = "RequestHandler";
	private static final long POLL_MILLIS = 100;

	@Override
	public void run() {
		RequestQueue queue = RequestQueue.getInstance();
		PortMediator port = PortMediator.getInstance();
		int session = port.getSession();
		try {
			while (port.isOpen(session)) {
				byte[] request = queue.getRequest(POLL_MILLIS);
				if (request != null) {
					try {
						port.write(request);
					} finally {
						queue.requestDone();
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "run() : " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
