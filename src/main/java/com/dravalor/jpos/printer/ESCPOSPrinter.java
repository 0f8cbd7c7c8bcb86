package com.dravalor.jpos.printer;

import com.dravalor.jpos.request.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Turns print calls into ESC/POS commands on the request queue. Text goes out in ISO-8859-1, and
 * the first text of each printer object selects code page WPC1252 (ESC t 16), which prints those
 * bytes as the same letters (ñ, á, ¿, º...). A character outside ISO-8859-1 prints as "?".
 */
public class ESCPOSPrinter {

	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;
	private static final byte CODE_PAGE_WPC1252 = 16;
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	private final RequestQueue queue = RequestQueue.getInstance();
	private boolean codePageSet;

	public ESCPOSPrinter() {
	}

	/** Prints data as it is, in the current font; the caller adds the line feeds. */
	public void printNormal(String data) {
		ByteArrayOutputStream cmd = new ByteArrayOutputStream();
		codePage(cmd);
		put(cmd, data.getBytes(CHARSET));
		queue.addRequest(cmd.toByteArray());
	}

	/**
	 * Prints data with an alignment (ESC a: 0 left, 1 centre, 2 right), font attributes given as
	 * the print-mode bits of ESC ! (1 font B, 8 bold, 128 underline) and a character size given as
	 * the GS ! byte (width - 1 in the high nibble, height - 1 in the low one). The values go to the
	 * printer as given, and all three are reset afterwards.
	 */
	public void printText(String data, int alignment, int attribute, int size) {
		ByteArrayOutputStream cmd = new ByteArrayOutputStream();
		codePage(cmd);
		put(cmd, new byte[] {ESC, 'a', (byte) alignment, ESC, '!', (byte) attribute,
				GS, '!', (byte) size});
		put(cmd, data.getBytes(CHARSET));
		put(cmd, new byte[] {ESC, '!', 0, GS, '!', 0, ESC, 'a', 0});
		queue.addRequest(cmd.toByteArray());
	}

	/** Prints what is buffered and feeds lines lines (ESC d n). */
	public void lineFeed(int lines) {
		queue.addRequest(new byte[] {ESC, 'd', (byte) lines});
	}

	/** Partial cut (GS V 1). */
	public void cutPaper() {
		queue.addRequest(new byte[] {GS, 'V', 1});
	}

	private void codePage(ByteArrayOutputStream cmd) {
		if (!codePageSet) {
			put(cmd, new byte[] {ESC, 't', CODE_PAGE_WPC1252});
			codePageSet = true;
		}
	}

	private static void put(ByteArrayOutputStream cmd, byte[] bytes) {
		cmd.write(bytes, 0, bytes.length);
	}
}
