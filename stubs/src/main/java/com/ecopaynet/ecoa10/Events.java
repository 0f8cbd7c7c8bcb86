// Stand-in for the EcoA10 card-payment terminal SDK (a device that can't be had here): the callbacks the app registers.
package com.ecopaynet.ecoa10;

public final class Events {

    private Events() {
    }

    public interface Initialization {
        void onInitializationComplete();

        void onInitializationError(Error error);
    }

    public interface Log {
        void onNewMessageLogged(LogLevel logLevel, String message);
    }

    /** The end of a sale: the receipt data of an approved payment, or the terminal's error. */
    public interface Transaction {
        void onTransactionComplete(String receipt);

        void onTransactionError(Error error);
    }
}
