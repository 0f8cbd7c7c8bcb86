// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): the level of a logged message.
package com.ecopaynet.ecoa10;

public enum LogLevel {
    INFO, ERROR
}
