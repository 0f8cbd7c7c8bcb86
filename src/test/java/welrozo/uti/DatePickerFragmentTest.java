/*
 * Shows DatePickerFragment over a plain activity with a start date in its arguments and a callback
 * set through setCallBack. It then changes the dialog's date, presses the positive button and
 * checks that the callback got the changed date. The main looper is drained after showing and
 * after clicking, so the dialog is built and the click's work runs.
 */
package welrozo.uti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The date picked reaches the listener the screen gave (months 0-based, as the screens format them). */
@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {

    @Test
    public void laFechaElegidaLlegaAlListener() {
        final int[] fecha = new int[3];
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DatePickerFragment date = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", 2025);
        args.putInt("month", 0);
        args.putInt("day", 15);
        date.setArguments(args);
        date.setCallBack((view, year, month, day) -> { fecha[0] = year; fecha[1] = month; fecha[2] = day; });
        date.show(a.getFragmentManager(), "datePicker");
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) date.getDialog();
        // Month 2 is March here, as months count from 0, and the callback gets 2 back, not 3.
        d.updateDate(2025, 2, 31);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2025, fecha[0]);
        assertEquals(2, fecha[1]);
        assertEquals(31, fecha[2]);
    }
}
