// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): a terminal on the serial port.
package com.ecopaynet.ecoa10;

public class DeviceSerial extends Device {

    @Override
    String describe() {
        return "serial port";
    }
}
