// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): the terminal the app picks.
package com.ecopaynet.ecoa10;

public abstract class Device {

    /** How the terminal is reached, for the messages the stand-in reports. */
    abstract String describe();
}
