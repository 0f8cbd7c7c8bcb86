// Stand-in for the DiveepLink API of the Divilo payment app (an outside app that can't be had here).
// The app is absent, so every call answers through its error callback with NOT_INSTALLED: no
// device id, charge or refund is ever reported as done.
package io.divilo.diveeplink.api;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class DiveepLink {

    private static final int NOT_INSTALLED = 404;
    private static final String NOT_INSTALLED_MESSAGE = "Divilo app not installed";

    public DiveepLink(Context context) {
    }

    public void isCompatible(Function0<Unit> onSuccess, Function2<Integer, String, Unit> onError) {
        absent(onError);
    }

    public void isChargeByCardCompatible(Function0<Unit> onSuccess,
            Function2<Integer, String, Unit> onError) {
        absent(onError);
    }

    public void getDeviceId(Function1<String, Unit> onSuccess,
            Function2<Integer, String, Unit> onError) {
        absent(onError);
    }

    public void chargeByCard(String token, long amount, String currency, String dateTime,
            String reference, String description, Function1<Object, Unit> onSuccess,
            Function2<Integer, String, Unit> onError) {
        absent(onError);
    }

    public void refundByReference(String token, long amount, String currency, String dateTime,
            String reference, String description, String originalReference, String originalDate,
            Function1<Object, Unit> onSuccess, Function2<Integer, String, Unit> onError) {
        absent(onError);
    }

    private static void absent(Function2<Integer, String, Unit> onError) {
        onError.invoke(NOT_INSTALLED, NOT_INSTALLED_MESSAGE);
    }
}
