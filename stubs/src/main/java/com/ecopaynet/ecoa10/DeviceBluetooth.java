// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): a Bluetooth terminal.
package com.ecopaynet.ecoa10;

public class DeviceBluetooth extends Device {

    private final String name;
    private final String address;

    public DeviceBluetooth(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    String describe() {
        return "Bluetooth " + name + " (" + address + ")";
    }
}
