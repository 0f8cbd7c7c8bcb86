// Stand-in for the Epson ePOS2 printer SDK (a device that can't be had here): the print-result callback.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
