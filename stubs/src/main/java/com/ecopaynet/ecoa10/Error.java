// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): an error the terminal reports.
package com.ecopaynet.ecoa10;

public class Error {

    private final String code;
    private final String message;

    public Error(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
