// Stand-in for the Epson ePOS2 printer SDK (a device that can't be had here): its exception type.
package com.epson.epos2;

public class Epos2Exception extends Exception {

    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 6;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2Exception " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
