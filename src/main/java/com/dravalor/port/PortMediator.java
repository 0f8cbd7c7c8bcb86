package com.dravalor.port;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the streams of the open printer port, shared by the port, the request thread and the
 * status reader.
 */
public class PortMediator {

	private static final PortMediator instance = new PortMediator();

	private InputStream is;
	private OutputStream os;
	/** Counts the ports opened, so a request thread serves only the port it started on. */
	private int session;

	private PortMediator() {
	}

	public static PortMediator getInstance() {
		return instance;
	}

	/** The input stream of the open port, or null when no port is open. */
	public synchronized InputStream getIs() {
		return is;
	}

	public synchronized int getSession() {
		return session;
	}

	/** Whether the port of that session is still the open one. */
	public synchronized boolean isOpen(int session) {
		return os != null && this.session == session;
	}

	public synchronized void open(InputStream is, OutputStream os) {
		this.is = is;
		this.os = os;
		session++;
	}

	/** Writes one request whole; fails when the port is closed, also while writing. */
	public void write(byte[] data) throws IOException {
		OutputStream out;
		synchronized (this) {
			out = os;
		}
		if (out == null) {
			throw new IOException("Port closed");
		}
		out.write(data);
		out.flush();
	}

	/** Closes both streams; the port counts as closed even if closing fails. */
	public synchronized void close() throws IOException {
		InputStream in = is;
		OutputStream out = os;
		is = null;
		os = null;
		try {
			if (out != null) {
				out.close();
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
