// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here).
// No terminal can be reached here, so initialize always ends in onInitializationError, as the SDK
// reports a terminal it cannot connect to; no payment is ever set up or approved.
package com.ecopaynet.ecoa10;

public final class EcoA10 {

    private static Environment environment;

    private EcoA10() {
    }

    public static void setEnvironment(Environment env) {
        environment = env;
    }

    public static void initialize(Device device, android.content.Context context,
            Events.Initialization listener) {
        String message = device == null ? "No device selected"
                : "Cannot connect to the terminal: " + device.describe();
        if (listener instanceof Events.Log) {
            ((Events.Log) listener).onNewMessageLogged(LogLevel.INFO,
                    "Initializing (" + environment + ")");
            ((Events.Log) listener).onNewMessageLogged(LogLevel.ERROR, message);
        }
        listener.onInitializationError(new Error("CONNECTION_ERROR", message));
    }

    /**
     * A sale of amount (in cents) on the set-up terminal, answered through the listener. No
     * terminal gets set up here, so the sale always ends in onTransactionError.
     */
    public static void sale(String amount, Events.Transaction listener) {
        listener.onTransactionError(new Error("NOT_INITIALIZED", "No terminal set up for the sale of " + amount));
    }

    /** What a set-up terminal reports; null, as no terminal gets set up here. */
    public static Information getInformation() {
        return null;
    }

    /** Nothing is open, so there is nothing to release. */
    public static void terminate() {
    }
}
