/*
 * Reads one status reply from the shared port input stream, with a timeout. readData starts a
 * ReadStatusThread, which polls available() and then does a single read of up to 259 bytes into
 * its synchronized buffer. Meanwhile the calling thread waits, interrupts the reader on timeout
 * and copies whatever arrived into the caller's array. When nothing arrived, it queues a real-time
 * status request and returns -1.
 */
package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatus {

	private InputStream inputStream;
	private int timeOut;
	private RequestQueue queue;
	
	public BlockingReadStatus(){
		this(4000);
	}
	
	public BlockingReadStatus(int timeOut){
		this.timeOut = timeOut;
		this.queue = RequestQueue.getInstance();
		this.inputStream = PortMediator.getInstance().getIs();
	}

	public int readData(byte[] data) throws InterruptedException {
		int read=-1;
		ReadStatusThread r = new ReadStatusThread();
		Thread readThread = new Thread(r);
		readThread.start();
		long initReading = System.currentTimeMillis();
		// The first 400 ms pass before the loop starts. The loop then polls every 100 ms and stops
		// once more than timeOut ms have passed since the reader started. With the default 4000,
		// the wait ends a little after 4 seconds at most.
		Thread.sleep(400);
		long currentMillis = System.currentTimeMillis();
		while (readThread.isAlive() && currentMillis - initReading <= timeOut) {
			Thread.sleep(100);
			currentMillis = System.currentTimeMillis();
		}
		if (readThread.isAlive()) {
			readThread.interrupt();
			// The join makes sure the reader has ended before its buffer is read. An interrupt
			// during one of its sleeps ends it without storing anything, so getBuffer returns
			// null.
			readThread.join();
		}
		byte[] readData = r.getBuffer();	
		if(readData == null){
			// No answer: request real-time status 0x10(DLE) 0x04(EOT) 0x01(n)
			byte[] cmdx10x04 = new byte[] { 0x10, 0x04, 0x01 };
			queue.addRequest(cmdx10x04);
			Thread.sleep(100);
			read=-1;
		}else{
			// Replies longer than the caller's array are cut to fit. For example, 10 bytes read
			// into an 8-byte array copies 8 and returns 8.
			if(readData.length > data.length){
				System.arraycopy(readData, 0, data, 0, data.length);
				read=data.length;
			}else{
				System.arraycopy(readData, 0, data, 0, readData.length);
				read=readData.length;
			}
		}
		return read;
		
	}
	
	class ReadStatusThread implements Runnable {

		private static final String TAG = "WiFiPortConnection RThread";
		private byte[] readData;
		
		public ReadStatusThread(){

		}

		@Override
		public void run() {
			byte[] temp = new byte[259];
			int rin = 0;
			try {
				Thread.sleep(100);
				// Polling available() before reading keeps the thread in sleep rather than in
				// read, so the interrupt from readData can stop it.
				while (inputStream.available() <= 0) {
					Thread.sleep(100);
				}
				if ((rin = inputStream.read(temp, 0, temp.length)) > 0) {
					setBuffer(temp, 0, rin);
				}
			} catch (IOException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			}
		}

		public synchronized byte[] getBuffer(){
			return readData;
		}
		
		public synchronized void setBuffer(byte[] buffer, int offset,
				int length) {
			this.readData = new byte[length - offset];
			System.arraycopy(buffer, offset, this.readData, 0, length);
		}

	};

}
