/*
 * Checks BlockingReadStatus against a Robolectric-shadowed Bluetooth connection held by the
 * BluetoothPort singleton. Each test grants BLUETOOTH_CONNECT, connects the port to a fake device
 * and reaches the same socket through the shadow, to feed input and to read what was written. The
 * first test runs a RequestHandler thread and stops it by disconnecting. The second starts no
 * handler and checks that a reply arriving after a timeout is kept for the next read.
 */
package com.dravalor.jpos.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;

import java.io.DataInputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BlockingReadStatus over the Bluetooth port: the printer's reply, or a status request sent. */
@RunWith(RobolectricTestRunner.class)
public class BlockingReadStatusTest {

    @Test
    public void leeLaRespuestaOPideElEstadoPorElSocket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothPort.getInstance().connect(device);
        // The shadow hands out one socket: the one the port opened.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // RequestHandler runs on its own thread for the whole test and must end once the port is
        // disconnected, as the join below checks.
        Thread handler = new Thread(new RequestHandler());
        handler.start();

        shadowOf(socket).getInputStreamFeeder().write(new byte[] {0x12, 0x34});
        byte[] reply = new byte[1];
        // The 1-byte buffer takes only the first of the two fed bytes, so the count is 1.
        assertEquals(1, new BlockingReadStatus(1000).readData(reply));
        assertEquals(0x12, reply[0]);

        // No reply within the time: DLE EOT 1 goes out to the printer.
        assertEquals(-1, new BlockingReadStatus(500).readData(new byte[8]));
        // readFully waits for exactly three bytes, so the assertion sees the whole request.
        byte[] sent = new byte[3];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
        assertArrayEquals(new byte[] {0x10, 0x04, 0x01}, sent);

        BluetoothPort.getInstance().disconnect();
        // Waits up to 2 s for the handler thread to end after the disconnect.
        handler.join(2000);
        assertFalse(handler.isAlive());
    }

    @Test
    public void laRespuestaTardiaQuedaParaLaLecturaSiguiente() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothPort.getInstance().connect(device);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        // The first read times out; the reply that comes after it goes to the next read.
        assertEquals(-1, new BlockingReadStatus(500).readData(new byte[8]));
        shadowOf(socket).getInputStreamFeeder().write(new byte[] {0x56});
        // Flushed so the byte is available on the socket's input before the next read.
        shadowOf(socket).getInputStreamFeeder().flush();
        byte[] reply = new byte[1];
        // This read gets the late byte, showing that the timed-out read left it in place.
        assertEquals(1, new BlockingReadStatus(1000).readData(reply));
        assertEquals(0x56, reply[0]);

        BluetoothPort.getInstance().disconnect();
    }
}
