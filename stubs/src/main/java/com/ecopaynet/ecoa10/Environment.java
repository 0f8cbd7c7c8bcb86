// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): the payment environment.
package com.ecopaynet.ecoa10;

public enum Environment {
    TEST
}
