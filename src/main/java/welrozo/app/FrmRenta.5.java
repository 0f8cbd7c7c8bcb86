package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Holds the results of the offer lookups in fields. Callers read piApl10 and pdPre10 after
 * pLeeCanPreOfe10, and pdCan07 and pdAdi07 after pLeeCanProOfe07.
 */
public class FrmRenta extends Activity {
    private SQLiteDatabase db;
    private General oGeneral;

    private int piApl10 = 0;
    private float pdCan07 = 0.0F, pdAdi07 = 0.0F;
    private float pdPre10 = 0.0F;

    // ****************************************
    // FUNCTIONS
    // ****************************************

    // Reads the offer table for the given offer number and picks the price of the
    // first quantity tier whose limit is above the quantity (or is unset).
    private void pLeeCanPreOfe10(float pdPre07, float pdCan0)
    {
        int   nApl10 = 0;
        float nPre10 = 0.0F;

        if (pdCan0 < 0.0F)
            pdCan0 = 0.0F - pdCan0;

        // A zero quantity skips the lookup, and piApl10 and pdPre10 keep whatever an earlier call
        // left in them.
        if (pdCan0 != 0.0F)
        {
            // The offer number is truncated by the int cast and zero-padded to three digits, so
            // 7.9 becomes "007". Numbers above 999 give more than three digits.
            String pcCommand = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int)pdPre07);
            Cursor recSet = db.rawQuery(pcCommand, null);
            if (recSet.moveToFirst())
            {
                // Every returned row is processed, so with several rows the last one decides
                // piApl10. pdPre10 comes from the last row that matched a tier.
                do {
                    // Columns 2 to 11 are the tier limits, and columns 12 to 21 are the matching
                    // prices, ten positions later. The first limit strictly above the quantity, or
                    // the first zero limit, wins. With limits 10, 20, 0, quantity 15 takes column
                    // 13, 10 also takes column 13, and 25 takes column 14. If all ten limits are
                    // nonzero and reached, the row sets no price.
                    nApl10 = recSet.getInt(1);
                    // Obteniendo el importe de oferta --------------------------
                    if (pdCan0 < recSet.getFloat(2) || recSet.getFloat(2) == 0.0F)
                        nPre10 = recSet.getFloat(12);
                    else if (pdCan0 < recSet.getFloat(3) || recSet.getFloat(3) == 0.0F)
                        nPre10 = recSet.getFloat(13);
                    else if (pdCan0 < recSet.getFloat(4) || recSet.getFloat(4) == 0.0F)
                        nPre10 = recSet.getFloat(14);
                    else if (pdCan0 < recSet.getFloat(5) || recSet.getFloat(5) == 0.0F)
                        nPre10 = recSet.getFloat(15);
                    else if (pdCan0 < recSet.getFloat(6) || recSet.getFloat(6) == 0.0F)
                        nPre10 = recSet.getFloat(16);
                    else if (pdCan0 < recSet.getFloat(7) || recSet.getFloat(7) == 0.0F)
                        nPre10 = recSet.getFloat(17);
                    else if (pdCan0 < recSet.getFloat(8) || recSet.getFloat(8) == 0.0F)
                        nPre10 = recSet.getFloat(18);
                    else if (pdCan0 < recSet.getFloat(9) || recSet.getFloat(9) == 0.0F)
                        nPre10 = recSet.getFloat(19);
                    else if (pdCan0 < recSet.getFloat(10) || recSet.getFloat(10) == 0.0F)
                        nPre10 = recSet.getFloat(20);
                    else if (pdCan0 < recSet.getFloat(11) || recSet.getFloat(11) == 0.0F)
                        nPre10 = recSet.getFloat(21);
                    // ----------------------------------------------------------
                } while (recSet.moveToNext());
            }
            recSet.close();

            // When no rows are found, both outputs become 0.
            piApl10 = nApl10;

            pdPre10 = nPre10;
        }
    }

    // Reads the quantity tiers of an offer ("O") or promotion ("P") and keeps the
    // quantity and extra amount of the highest tier reached by the quantity.
    private void pLeeCanProOfe07(String oFW, String oCodInt, float pdCan0)
    {
        float nCan07 = 0.0F;
        float nAdi07 = 0.0F;

        // A negative quantity is tiered by its magnitude.
        if (pdCan0 < 0.0F)
            pdCan0 = 0.0F - pdCan0;

        // Only an oFW of exactly "O" after trimming takes this branch. Any value other than "O" or
        // "P" leaves both outputs at 0.
        if (oFW.trim().equals("O") && pdCan0 != 0.0F)
        {
            String oArt;

            // getPlus() must be at least seven characters long. The flag is the character at index
            // 6.
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
            {
                oArt = oCodInt.substring(1 - 1, 0 + 15);
                oArt = MdShared.RPAD(oArt, 15);
                oCodInt = oArt + oCodInt.substring(15, oCodInt.length());
            }

            String pcCommand = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
            // oCodInt must be at least 85 characters long, or the substring throws. The key is
            // those 85 characters followed by Repite(" ", 35), so 85 + 35 gives 120, the same
            // length as the "P" key.
            Cursor recSet = db.rawQuery(pcCommand, new String[] { oCodInt.substring(1 - 1, 0 + 85) + MdShared.Repite(" ", 85-50) });
            if (recSet.moveToFirst())
            {
                // A later row that reaches the first tier overwrites an earlier match. A row that
                // misses the first tier leaves the earlier values in place.
                do {
                    // The tiers form a ladder that stops at the first tier not reached. A tier
                    // counts only if the quantity is at least its limit and both its limit and its
                    // extra are nonzero. With limits 6, 12, 24, extras 1, 3, 0 and quantity 30,
                    // the result is quantity 12 and extra 3.
                    if (pdCan0 >= recSet.getFloat(2) &&
                            recSet.getFloat(2) != 0.0F && recSet.getFloat(12) != 0.0F)
                    {
                        nCan07 = recSet.getFloat(2);
                        nAdi07 = recSet.getFloat(12);
                        if (pdCan0 >= recSet.getFloat(3) &&
                                recSet.getFloat(3) != 0.0F && recSet.getFloat(13) != 0.0F)
                        {
                            nCan07 = recSet.getFloat(3);
                            nAdi07 = recSet.getFloat(13);
                            if (pdCan0 >= recSet.getFloat(4) &&
                                    recSet.getFloat(4) != 0.0F && recSet.getFloat(14) != 0.0F)
                            {
                                nCan07 = recSet.getFloat(4);
                                nAdi07 = recSet.getFloat(14);
                                if (pdCan0 >= recSet.getFloat(5) &&
                                        recSet.getFloat(5) != 0.0F && recSet.getFloat(15) != 0.0F)
                                {
                                    nCan07 = recSet.getFloat(5);
                                    nAdi07 = recSet.getFloat(15);
                                    if (pdCan0 >= recSet.getFloat(6) &&
                                            recSet.getFloat(6) != 0.0F && recSet.getFloat(16) != 0.0F)
                                    {
                                        nCan07 = recSet.getFloat(6);
                                        nAdi07 = recSet.getFloat(16);
                                        if (pdCan0 >= recSet.getFloat(7) &&
                                                recSet.getFloat(7) != 0.0F && recSet.getFloat(17) != 0.0F)
                                        {
                                            nCan07 = recSet.getFloat(7);
                                            nAdi07 = recSet.getFloat(17);
                                            if (pdCan0 >= recSet.getFloat(8) &&
                                                    recSet.getFloat(8) != 0.0F && recSet.getFloat(18) != 0.0F)
                                            {
                                                nCan07 = recSet.getFloat(8);
                                                nAdi07 = recSet.getFloat(18);
                                                if (pdCan0 >= recSet.getFloat(9) &&
                                                        recSet.getFloat(9) != 0.0F && recSet.getFloat(19) != 0.0F)
                                                {
                                                    nCan07 = recSet.getFloat(9);
                                                    nAdi07 = recSet.getFloat(19);

                                                    if (pdCan0 >= recSet.getFloat(10) &&
                                                            recSet.getFloat(10) != 0.0F && recSet.getFloat(20) != 0.0F)
                                                    {
                                                        nCan07 = recSet.getFloat(10);
                                                        nAdi07 = recSet.getFloat(20);

                                                        if (pdCan0 >= recSet.getFloat(11) &&
                                                                recSet.getFloat(11) != 0.0F && recSet.getFloat(21) != 0.0F)
                                                        {
                                                            nCan07 = recSet.getFloat(11);
                                                            nAdi07 = recSet.getFloat(21);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (recSet.moveToNext());
            }
            recSet.close();
        }

        if (oFW.trim().equals("P") && pdCan0 != 0.0F)
        {
            String oArt;

            // oCodInt must be at least 95 characters long. It is cut to 95 and padded to 120 with
            // 25 spaces.
            oCodInt = oCodInt.substring(1 - 1, 0 + 95);
            oCodInt = oCodInt + MdShared.Repite(" ", 120 - oCodInt.length());

            // Here the first 15 characters are re-padded after the truncation, whereas the "O"
            // branch re-pads before it.
            if (oGeneral.getPlus().substring(6, 7).equals("1"))
            {
                oArt = oCodInt.substring(1 - 1, 0 + 15);
                oArt = MdShared.RPAD(oArt, 15);
                oCodInt = oArt + oCodInt.substring(15, oCodInt.length());
            }

            String pcCommand = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
            Cursor recSet = db.rawQuery(pcCommand, new String[] { oCodInt });
            if (recSet.moveToFirst())
            {
                do {
                    // This is the same ladder and last-row rule as the "O" branch, applied to
                    // PrxTabProCan.
                    if (pdCan0 >= recSet.getFloat(2) &&
                            recSet.getFloat(2) != 0.0F && recSet.getFloat(12) != 0.0F)
                    {
                        nCan07 = recSet.getFloat(2);
                        nAdi07 = recSet.getFloat(12);
                        if (pdCan0 >= recSet.getFloat(3) &&
                                recSet.getFloat(3) != 0.0F && recSet.getFloat(13) != 0.0F)
                        {
                            nCan07 = recSet.getFloat(3);
                            nAdi07 = recSet.getFloat(13);
                            if (pdCan0 >= recSet.getFloat(4) &&
                                    recSet.getFloat(4) != 0.0F && recSet.getFloat(14) != 0.0F)
                            {
                                nCan07 = recSet.getFloat(4);
                                nAdi07 = recSet.getFloat(14);
                                if (pdCan0 >= recSet.getFloat(5) &&
                                        recSet.getFloat(5) != 0.0F && recSet.getFloat(15) != 0.0F)
                                {
                                    nCan07 = recSet.getFloat(5);
                                    nAdi07 = recSet.getFloat(15);
                                    if (pdCan0 >= recSet.getFloat(6) &&
                                            recSet.getFloat(6) != 0.0F && recSet.getFloat(16) != 0.0F)
                                    {
                                        nCan07 = recSet.getFloat(6);
                                        nAdi07 = recSet.getFloat(16);
                                        if (pdCan0 >= recSet.getFloat(7) &&
                                                recSet.getFloat(7) != 0.0F && recSet.getFloat(17) != 0.0F)
                                        {
                                            nCan07 = recSet.getFloat(7);
                                            nAdi07 = recSet.getFloat(17);
                                            if (pdCan0 >= recSet.getFloat(8) &&
                                                    recSet.getFloat(8) != 0.0F && recSet.getFloat(18) != 0.0F)
                                            {
                                                nCan07 = recSet.getFloat(8);
                                                nAdi07 = recSet.getFloat(18);
                                                if (pdCan0 >= recSet.getFloat(9) &&
                                                        recSet.getFloat(9) != 0.0F && recSet.getFloat(19) != 0.0F)
                                                {
                                                    nCan07 = recSet.getFloat(9);
                                                    nAdi07 = recSet.getFloat(19);
                                                    if (pdCan0 >= recSet.getFloat(10) &&
                                                            recSet.getFloat(10) != 0.0F && recSet.getFloat(20) != 0.0F)
                                                    {
                                                        nCan07 = recSet.getFloat(10);
                                                        nAdi07 = recSet.getFloat(20);

                                                        if (pdCan0 >= recSet.getFloat(11) &&
                                                                recSet.getFloat(11) != 0.0F && recSet.getFloat(21) != 0.0F)
                                                        {
                                                            nCan07 = recSet.getFloat(11);
                                                            nAdi07 = recSet.getFloat(21);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (recSet.moveToNext());
            }
            recSet.close();
        }

        // Both fields are always assigned. A zero quantity, an unknown oFW or no match therefore
        // resets them to 0, unlike pLeeCanPreOfe10.
        pdCan07 = nCan07;

        pdAdi07 = nAdi07;
    }
}
