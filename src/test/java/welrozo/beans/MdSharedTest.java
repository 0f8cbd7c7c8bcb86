/*
 * Checks MdShared's padding, number formatting, parsing and rounding helpers against fixed values.
 * The default locale is switched to Spanish for the locale-dependent calls and restored in
 * finally, so later tests keep the default locale.
 */
package welrozo.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

/** The rules the code relies on: padded keys, half-up rounding, numbers for SQL in any locale. */
public class MdSharedTest {

    @Test
    public void clavesRellenadas() {
        assertEquals("       123", MdShared.LPAD("123", 10));
        assertEquals("AB   ", MdShared.RPAD("AB", 5));
        assertEquals("ABC", MdShared.LPAD("ABCDEF", 3));
        assertEquals(MdShared.LPAD("L7", 20), MdShared.LoteBD(" L7 ", 20));
        assertEquals("", MdShared.Repite("-", 0));
    }

    @Test
    public void numerosYRedondeo() {
        Locale l = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            // Under es-ES, FloatToString still writes a point, while fFormataVer and StringToFloat
            // use the comma.
            assertEquals("2.50", MdShared.FloatToString(2.5f, 2));
            assertEquals("2,50", MdShared.fFormataVer(2.5f, 2));
            assertEquals(2.5f, MdShared.StringToFloat("2,5"), 0);
        } finally {
            Locale.setDefault(l);
        }
        // 1.125 rounds up to 1.13, division by zero gives 0, and 3,5 read as an integer gives 0.
        assertEquals(1.13f, MdShared.Redondea(1.125f, 2), 0);
        assertEquals(0.3f, MdShared.bSuma(0.1f, 0.2f), 0);
        assertEquals(21f, MdShared.bPorcen(100f, 21f), 0);
        assertEquals(0f, MdShared.bDivisionD(5f, 0f, 2), 0);
        assertEquals(0, MdShared.StringToInteger("3,5"));
        // With 0 as the second argument, 12.5 fails; with 2, the signed comma value -12,50 passes,
        // and the empty string fails.
        assertTrue(MdShared.isNumerico(" 12 ", 0));
        assertFalse(MdShared.isNumerico("12.5", 0));
        assertTrue(MdShared.isNumerico("-12,50", 2));
        assertFalse(MdShared.isNumerico("", 2));
        assertEquals("10", MdShared.fxLOGSTR2("true") + MdShared.fxLOGSTR2("false"));
    }
}
