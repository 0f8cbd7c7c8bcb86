package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.dravalor.jpos.request.RequestQueue;

import java.nio.charset.StandardCharsets;

/**
 * Turns label calls into CPCL commands on the request queue: setForm opens a form, the other
 * calls add to it and printForm prints it.
 */
public class CPCLPrinter {

	private static final String TAG = "CPCLPrinter";
	/** Media types for setMedia. 2 (continuous paper) needs no command. */
	private static final int MEDIA_LABEL = 0;
	private static final int MEDIA_BLACKMARK = 1;

	private final RequestQueue queue = RequestQueue.getInstance();
	private int media = 2;

	public CPCLPrinter() {
	}

	/** Opens a form: "! offset resX resY height quantity". */
	public void setForm(int offset, int resX, int resY, int height, int quantity) {
		add("! " + offset + " " + resX + " " + resY + " " + height + " " + quantity + "\r\n");
	}

	/** 0 gap label, 1 black mark, 2 continuous paper. */
	public void setMedia(int media) {
		this.media = media;
		if (media == MEDIA_BLACKMARK) {
			add("BAR-SENSE\r\n");
		}
	}

	/**
	 * Adds the image in file path at (x, y) as a CPCL EG graphic, one bit a dot, dark pixels
	 * printed. A file that can't be read adds nothing, so the form prints without it.
	 */
	public void printBitmap(String path, int x, int y) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			Log.w(TAG, "printBitmap: cannot read " + path);
			return;
		}
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int rowBytes = (width + 7) / 8;
		StringBuilder cmd = new StringBuilder("EG " + rowBytes + " " + height + " " + x + " " + y + " ");
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < rowBytes; b++) {
				int bits = 0;
				for (int i = 0; i < 8; i++) {
					int col = b * 8 + i;
					if (col < width && isDark(bmp.getPixel(col, row))) {
						bits |= 0x80 >> i;
					}
				}
				cmd.append(String.format("%02X", bits));
			}
		}
		add(cmd.append("\r\n").toString());
	}

	/** Closes the form and prints it; a label is first fed to its gap (FORM). */
	public void printForm() {
		add((media == MEDIA_LABEL ? "FORM\r\n" : "") + "PRINT\r\n");
	}

	private static boolean isDark(int pixel) {
		int luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
		return Color.alpha(pixel) >= 128 && luma < 128;
	}

	private void add(String command) {
		queue.addRequest(command.getBytes(StandardCharsets.US_ASCII));
	}
}
