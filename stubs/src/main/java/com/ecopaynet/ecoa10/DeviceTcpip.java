// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): a terminal on the network.
package com.ecopaynet.ecoa10;

public class DeviceTcpip extends Device {

    private final String name;
    private final String ipAddress;
    private final int port;

    public DeviceTcpip(String name, String ipAddress, int port) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.port = port;
    }

    @Override
    String describe() {
        return "TCP/IP " + name + " (" + ipAddress + ":" + port + ")";
    }
}
