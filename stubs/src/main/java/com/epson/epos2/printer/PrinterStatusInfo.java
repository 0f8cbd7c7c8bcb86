// Stand-in for the Epson ePOS2 printer SDK (a device that can't be had here): the status a print
// result carries. The callers read none of it.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
}
