package welrozo.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener
                                                                 ,DialogoTexto.onSubmitListener
                                                                 ,DialogoEAN.onSubmitListener
                                                                 ,DialogoPrevi.onSubmitListener {

    public Cliente oCliente;
    public General oGeneral;
    public SQLiteDatabase db;

    private int       piOfTip = 0;
    private int       piOfApl = 0;
    private String    pcOfCla = "";
    private float     pdOfPor = 0;
    private float     pdOfVal = 0;
    private float     pdOfDesRES = 0;
    private float     pdOfPreRES = 0;
    private String    pcOfTipRES = "";
    private String    pcOfeMensa = "";
    private String    pcOfDes = "";

    private String       pcPreCla = "";
    private float     pdPrePor = 0;
    private float     pdPreVal = 0;
    private int       piPreTip = 0;
    private String    pcPreMensa = "";

    public interface onSubmitListener {
        void setOnSubmitListener(
                String cArticulo,
                PedidosLin oLinea,
                boolean llNuevo,
                boolean llRefresco);

    }


    /**
     * Resets every offer field to its empty value before a new offer is read.
     */
    private void AceraOfertas() {
        piOfTip     = 0;
        piOfApl     = 0;
        pcOfCla     = "";
        pdOfPor     = 0f;
        pdOfVal     = 0f;
        pdOfDesRES  = 0f;
        pdOfPreRES  = 0f;
        pcOfTipRES  = "";
        pcOfeMensa  = "";
        pcOfDes     = "";
    }

    /**
     * Results of pLeeCanPreOfe10, kept between calls.
     */
    private int    piApl10 = 0;
    private float  pdPre10 = 0f;

    // Takes the price of the first quantity tier (columns 2..11) that covers ldCan; an empty tier (0) closes the scale.
    private void pLeeCanPreOfe10(float ldAdi, float ldCan) {
        Cursor rdr3;
        String cQuery;
        int liApl10 = 0;
        float ldPre10 = 0f;
        // The sign is dropped so returns (negative quantities) match the same tier as sales.
        if (ldCan < 0) {
            ldCan = 0 - ldCan;
        }
        // A zero quantity leaves piApl10 and pdPre10 as they were.
        if (ldCan != 0) {

            // The offer number is truncated and zero-padded to three digits, so 7.9 looks up
            // "007".
            cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(),"%03d", (int) ldAdi);
            rdr3 = db.rawQuery(cQuery, null);
            if (rdr3.moveToFirst()) {
                // Every row overwrites both values, so with several rows for one offer the last
                // row wins.
                do {
                    liApl10 = rdr3.getInt(1);
                    // Bounds sit in columns 2..11 and their prices ten columns later (2 pairs with
                    // 12, 11 with 21). A quantity above all ten non-zero bounds leaves the price
                    // from the previous row, or 0.
                    if (ldCan <= rdr3.getFloat(2) || rdr3.getFloat(2) == 0) {
                        ldPre10 = rdr3.getFloat(12);
                    } else if (ldCan <= rdr3.getFloat(3) || rdr3.getFloat(3) == 0) {
                        ldPre10 = rdr3.getFloat(13);
                    } else if (ldCan <= rdr3.getFloat(4) || rdr3.getFloat(4) == 0) {
                        ldPre10 = rdr3.getFloat(14);
                    } else if (ldCan <= rdr3.getFloat(5) || rdr3.getFloat(5) == 0) {
                        ldPre10 = rdr3.getFloat(15);
                    } else if (ldCan <= rdr3.getFloat(6) || rdr3.getFloat(6) == 0) {
                        ldPre10 = rdr3.getFloat(16);
                    } else if (ldCan <= rdr3.getFloat(7) || rdr3.getFloat(7) == 0) {
                        ldPre10 = rdr3.getFloat(17);
                    } else if (ldCan <= rdr3.getFloat(8) || rdr3.getFloat(8) == 0) {
                        ldPre10 = rdr3.getFloat(18);
                    } else if (ldCan <= rdr3.getFloat(9) || rdr3.getFloat(9) == 0) {
                        ldPre10 = rdr3.getFloat(19);
                    } else if (ldCan <= rdr3.getFloat(10) || rdr3.getFloat(10) == 0) {
                        ldPre10 = rdr3.getFloat(20);
                    } else if (ldCan <= rdr3.getFloat(11) || rdr3.getFloat(11) == 0) {
                        ldPre10 = rdr3.getFloat(21);
                    }
                } while (rdr3.moveToNext());
            }
            rdr3.close();
            piApl10 = liApl10;
            pdPre10 = ldPre10;
        }
    }

    private void fxPrE(boolean llNew) {
        // The flag is the 22nd character of getCliSW, which must be at least 22 characters long or
        // substring throws. Without the flag the conditions are cleared.
        if (oCliente.getCliSW().substring(21,22).trim().equals("1")) {
            // Conditions are reloaded only for a new line; otherwise the ones loaded last are
            // reused.
            if (llNew) {
                AceraPrE();
                LeeCondicionesPRE();
            }
            // With no condition key the message is left as it was, as it is for any type not
            // listed below.
            if (!pcPreCla.trim().equals("")) {
                switch (piPreTip) {
                    case 2:
                        //PRE->AxB 20+6%
                        pcPreMensa = "AxB  " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 3:
                        //PRE->OBSQ. 20+6%
                        pcPreMensa = "OBSQ." + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                        break;
                    case 4:
                        // PRE->DTO.15%
                        pcPreMensa = "DTO. " + MdShared.fFormataVer(pdPreVal, 2).trim() + "%";
                        break;
                    case 7:
                        // If either figure is zero, the generic text is shown instead of the
                        // numbers.
                        if (pdPreVal == 0 || pdPrePor == 0) {
                            //PRE->PROM. A + B
                            pcPreMensa = "PROM. A + B";
                        } else {
                            //PRE->PROM. nn+mm
                            pcPreMensa = "PROM. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " + " + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan());
                        }
                        break;
                    case 8:
                        // PRE->IMP.DTO. XX,XX
                        pcPreMensa = "IMP.DTO. " + MdShared.fFormataVer(pdPreVal, oGeneral.getDeciPre()).trim();
                        break;
                    case 9:
                        // PRE->DTO.TABLA %
                        pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                    case 10:
                        // PRE->DTO.TABLA %
                        pcPreMensa = "DTO.TABLA " + MdShared.fFormataVer(pdPreVal, 0);
                        break;
                }
            }
        } else{
            AceraPrE();
        }
    }
}
