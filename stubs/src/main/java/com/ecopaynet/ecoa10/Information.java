// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): the commerce data a set-up terminal reports.
package com.ecopaynet.ecoa10;

public class Information {

    public Environment environment;
    public String commerceName;
    public String commerceAddress;
    public String commerceNumber;
    public Currency commerceCurrency;

    public static class Currency {

        private final String alpha;

        public Currency(String alpha) {
            this.alpha = alpha;
        }

        public String getAlpha() {
            return alpha;
        }
    }
}
