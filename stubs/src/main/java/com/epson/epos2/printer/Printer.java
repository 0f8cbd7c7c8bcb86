// Stand-in for the Epson ePOS2 printer SDK (a device that can't be had here). The commands are kept
// in a buffer; sendData hands them to a printer that prints them (the text goes to the log) and
// answers through ReceiveListener.onPtrReceive with the success code, as the real SDK does.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    public static final int TM_T20 = 6;
    public static final int MODEL_ANK = 0;
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int FONT_B = 1;
    public static final int FONT_E = 4;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int CUT_FEED = 1;

    private static final String TAG = "Epos2Printer";
    private static final int CODE_SUCCESS = 0;

    private final List<String> commands = new ArrayList<>();
    private ReceiveListener listener;
    private String target;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void addTextAlign(int align) throws Epos2Exception {
        commands.add("align " + align);
    }

    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color,
            int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        commands.add("image " + width + "x" + height);
    }

    public synchronized void addFeedLine(int line) throws Epos2Exception {
        commands.add("feed " + line);
    }

    public synchronized void addText(String data) throws Epos2Exception {
        commands.add("text " + data);
    }

    public synchronized void addTextFont(int font) throws Epos2Exception {
        commands.add("font " + font);
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        commands.add("cut " + type);
    }

    public synchronized void clearCommandBuffer() {
        commands.clear();
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (this.target != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        this.target = target;
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        target = null;
    }

    /** Prints the buffered commands; the result comes back on another thread, as from the SDK. */
    public synchronized void sendData(int timeout) throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        }
        for (String c : commands) {
            Log.i(TAG, target + " " + c);
        }
        final ReceiveListener l = listener;
        if (l != null) {
            new Thread(() -> l.onPtrReceive(this, CODE_SUCCESS, new PrinterStatusInfo(), null)).start();
        }
    }
}
