package com.dravalor.port.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth link to the printer: an RFCOMM socket on the Serial Port Profile, whose streams
 * go to PortMediator for the RequestHandler thread to write to.
 */
public class BluetoothPort {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** How long disconnect waits for a write before it gives up on what is left. */
	private static final long STALL_MILLIS = 1000;
	private static final long STEP_MILLIS = 50;

	private static final BluetoothPort instance = new BluetoothPort();

	private BluetoothSocket socket;

	private BluetoothPort() {
	}

	public static BluetoothPort getInstance() {
		return instance;
	}

	/** Opens the link to device, closing any link opened before; requests left over are dropped. */
	public synchronized void connect(BluetoothDevice device) throws IOException, InterruptedException {
		disconnect();
		BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
		try {
			s.connect();
			RequestQueue.getInstance().clearQueue();
			PortMediator.getInstance().open(s.getInputStream(), s.getOutputStream());
		} catch (IOException e) {
			s.close();
			throw e;
		}
		socket = s;
	}

	/**
	 * Lets the request thread write what is still pending, then closes the link. It stops waiting
	 * when nothing has been written for STALL_MILLIS (no thread is writing). Does nothing when no
	 * link is open.
	 */
	public synchronized void disconnect() throws IOException, InterruptedException {
		if (socket == null) {
			return;
		}
		RequestQueue queue = RequestQueue.getInstance();
		int left = queue.pending();
		long stalledSince = System.currentTimeMillis();
		while (left > 0 && System.currentTimeMillis() - stalledSince < STALL_MILLIS) {
			Thread.sleep(STEP_MILLIS);
			int now = queue.pending();
			if (now < left) {
				stalledSince = System.currentTimeMillis();
			}
			left = now;
		}
		BluetoothSocket s = socket;
		socket = null;
		try {
			PortMediator.getInstance().close();
		} finally {
			queue.clearQueue();
			s.close();
		}
	}
}
