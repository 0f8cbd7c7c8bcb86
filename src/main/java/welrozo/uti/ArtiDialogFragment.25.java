package welrozo.uti;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Dialog fragment for an article that also receives results from the TRZ, text, EAN and Previ
 * dialogs through their submit listeners.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    public SQLiteDatabase db;

    public Articulo oArticulo;
    public PedidosCab oPedidosCab;
    public Cliente oCliente;
    public General oGeneral;
    public String pcCodArt;
    public int piPress;

    /**
     * Result of LeeCondiciones. A blank pcCECla means no condition applies, and then type, value
     * and application are zero.
     */
    private String pcCECla  = "";
    private int piCETip;
    private float pdCEVal;
    private int piCEApl;
    private String pcCoeDes = "";

    public boolean plYabtnTrz = false;

    public interface onSubmitListener {
        void setOnSubmitListener(String cTexto, PedidosLin oLinea, boolean lOpcion, boolean lEstado);
    }

    /**
     * Finds the condition that applies to oArticulo for the order in oPedidosCab. It stores its
     * key, type, value and application in the pcCE fields, with a readable summary in pcCoeDes.
     * db, oPedidosCab, oCliente, oArticulo, oGeneral, pcCodArt and piPress must be set before the
     * call.
     */
    private void LeeCondiciones() {

        //Descripcion Tabla CondiAsig
        //Niveles = CondiAsig.fiCondiNiv = 0-11
        int liDe = 0, liZona = 0, liCanal = 0, liEst = 0, liRepa = 0, liMovi = 0, liAge = 0, liAgencia = 0, liVend = 0, liFide = 0;
        String lcCodCli = "", lcTipologia = "", lcFe = "";
        int liFe, liTab, liNiv = 999, liTip = 0;
        int liNivAux, liTabAux;
        int liDiv, liFam, liSub, liGru, liMar, liFab, liSecc;

        int liNumCon = 0;
        int liFecAux = 0;
        String lcCla = "", lcCliExc = "", lcTipoAux = "";
        String lcClave = "", lcAux = "";
        int liAux;

        Cursor oCur = null, oCurTmp = null, oCurSTmp = null;
        String lcSql = "";
        String lcCabLin = "", lcCuerLin = "", lcCadena = "";
        String lcCabSLin = "", lcCuerSLin = "", lcCadenaAux;

        lcCodCli    = oPedidosCab.getCliente();
        liDe        = oPedidosCab.getDE();
        liZona      = oCliente.getZona();
        liCanal     = oPedidosCab.getCanal();
        liEst       = oPedidosCab.getEstab();
        liRepa      = oPedidosCab.getRutRepa();
        liMovi      = oPedidosCab.getRutMov();
        liAge       = oPedidosCab.getAge();
        liAgencia   = oPedidosCab.getAgencia();
        liVend      = oPedidosCab.getVen();
        lcTipologia = oPedidosCab.getFacTipologia();
        lcTipologia = MdShared.LPAD(lcTipologia, 3);
        liFide      = oPedidosCab.getFide();

        Reabre();

        liNiv = 999;
        lcFe = oPedidosCab.getFecha();
        // Reorders dd/mm/yyyy into yyyymmdd so period limits compare as plain integers. The date
        // must be at least 10 characters long. This line, Reabre and the DELETE run before the
        // try, so a failure here is not caught by the handler below.
        lcFe = lcFe.substring(6, 10) + lcFe.substring(3, 5) + lcFe.substring(0, 2);
        liFe = StringToInteger(lcFe);

        // Emptied on every call so assignments from a previous article or order don't mix into
        // this evaluation.
        db.execSQL("DELETE FROM TmpCliTab");

        try {

            // One OR branch per assignment level 1-11, plus level 0, which matches every client.
            // At level 1, DE 1000 matches any DE.
            lcSql = "SELECT * FROM CondiAsig WHERE (";
            lcSql += "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = ? AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = " + liDe + ") ) OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = " + liZona + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = " + liCanal + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = " + liEst + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = " + liRepa + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = " + liMovi + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = " + liAge + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = " + liAgencia + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = ?) OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = " + liFide + ") OR ";
            lcSql += "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = " + liVend + ") OR ";
            lcSql += "CondiAsig.fiCondiNiv = 0 )";

            // Arguments follow the order of the placeholders: client code for level 1, tipologia
            // for level 9.
            oCur = db.rawQuery(lcSql, new String[]{String.valueOf(lcCodCli), String.valueOf(lcTipologia)});
            if (oCur.moveToFirst() == true) {

                do {

                    lcCliExc = MdShared.LPAD(oCur.getString(3), 10);
                    lcTipoAux = MdShared.LPAD(oCur.getString(12), 3);

                    // Client exclusion key, 85 characters before the "C" prefix. It starts with 15
                    // spaces and 26 zero digits in the article slots. Then come the 10-character
                    // client, columns 4 to 11, the 3-character tipologia, and columns 13 and 14.
                    // The widths must stay in step with the keys stored in CondiExc, or no
                    // exclusion will ever match.
                    lcCla =
                        "               "
                        + String.format(Locale.getDefault(), "%04d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%04d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + String.format(Locale.getDefault(), "%03d", 0 )
                        + lcCliExc
                        + String.format(Locale.getDefault(), "%04d", oCur.getInt(4))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(5))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(6))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(7))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(8))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(9))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(10))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(11))
                        + lcTipoAux
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(13))
                        + String.format(Locale.getDefault(), "%03d", oCur.getInt(14));

                    // The assignment is dropped when CondiExc holds a row for this table, this
                    // key, the client padded to 15 and this DE.
                    lcSql = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%04d", oCur.getInt(0)) + " AND CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcCla);
                    lcSql += " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(lcCodCli, 15 )) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%d", liDe );

                    if (ExecuteScalar(lcSql) == 0) {
                        liNivAux = oCur.getInt(2);
                        // Level 0 is the catch-all. Mapping it to 99 makes every specific level
                        // 1-11 sort and compare ahead of it.
                        if (liNivAux == 0) liNivAux = 99;
                        lcSql = "INSERT INTO TmpCliTab(fiTmpiTab, fiTmpiNiv) VALUES (" + String.format(Locale.getDefault(), "%06d", oCur.getInt(0)) + "," + String.format(Locale.getDefault(), "%06d", liNivAux) + ")";
                        db.execSQL(lcSql);
                        if (liNivAux < liNiv) {
                            liNiv = liNivAux;
                            liTab = oCur.getInt(0);
                        }
                    }
                } while (oCur.moveToNext());

            }
            oCur.close();

            // Most specific assignment first, ties broken by table number. Together with the
            // pcCECla check below, the first table in this order that yields a condition wins.
            lcSql = "SELECT * FROM TmpCliTab ORDER BY fiTmpiNiv, fiTmpiTab";
            oCurTmp = db.rawQuery(lcSql, null);
            if (oCurTmp.moveToFirst() == true) {
                do {
                    liTabAux = oCurTmp.getInt(0);
                    // Table 0 is skipped, and once pcCECla holds a key the remaining tables are
                    // not evaluated. The field is not cleared at the start of this method, so a
                    // key left from an earlier call skips every table.
                    if (liTabAux!=0 && pcCECla.trim().equals("")) {
                        liDiv = oArticulo.getDiv();
                        liFam = oArticulo.getfam();
                        liSub = oArticulo.getSubf();
                        liGru = oArticulo.getGru();
                        liMar = oArticulo.getMar();
                        liFab = oArticulo.getFab();
                        liSecc = oArticulo.getSecc();
                        // From here liNiv tracks the best CondiLin level within this table, no
                        // longer the assignment level.
                        liNiv = 999;
                        lcClave = "";
                        // Line levels 1-8 run from the single article through Div, Fam/Sub, Fam,
                        // Gru, Secc, Fab and Mar, with level 0 as the catch-all. At level 1,
                        // presentation 1000 matches any presentation.
                        lcCabLin = "SELECT * FROM CondiLin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%5d", liTabAux) + " AND (";
                        lcCuerLin = "";
                        lcCadena = "(CondiLin.fiCondiLNiv = 1 AND CondiLin.fcCondiLArt = ? AND (CondiLin.fiCondiLPrese = 1000 OR CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + ")) OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", liDiv) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", liFam) + " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", liSub) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", liFam) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", liGru) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", liSecc) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", liFab) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "(CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", liMar) + ") OR ";
                        lcCuerLin += lcCadena;
                        lcCadena = "CondiLin.fiCondiLNiv = 0 )";
                        lcCuerLin += lcCadena;
                        lcSql = lcCabLin + lcCuerLin;
                        // The only placeholder is the article code, padded to 15 like the stored
                        // codes.
                        oCur = db.rawQuery(lcSql, new String[]{String.valueOf(MdShared.LPAD(pcCodArt, 15 ))});
                        if (oCur.moveToFirst() == true) {
                            do {
                                // iNumCon stays 0, so every period in force is taken and the last one wins
                                int iNumCon = 0;
                                // Period 1 of 12. Start dates sit in columns 12-23, end dates in
                                // 24-35 and types in 36-47, so period n reads columns 11+n, 23+n
                                // and 35+n. Both limits are inclusive.
                                liFecAux = StringToInteger(oCur.getString(12));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(24));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 1;
                                            liTip = StringToInteger(oCur.getString(36));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(13));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(25));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 2;
                                            liTip = StringToInteger(oCur.getString(37));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(14));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(26));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 3;
                                            liTip = StringToInteger(oCur.getString(38));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(15));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(27));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 4;
                                            liTip = StringToInteger(oCur.getString(39));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(16));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(28));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 5;
                                            liTip = StringToInteger(oCur.getString(40));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(17));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(29));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 6;
                                            liTip = StringToInteger(oCur.getString(41));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(18));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(30));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 7;
                                            liTip = StringToInteger(oCur.getString(42));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(19));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(31));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 8;
                                            liTip = StringToInteger(oCur.getString(43));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(20));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(32));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 9;
                                            liTip = StringToInteger(oCur.getString(44));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(21));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(33));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 10;
                                            liTip = StringToInteger(oCur.getString(45));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(22));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(34));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 11;
                                            liTip = StringToInteger(oCur.getString(46));
                                        }
                                    }
                                }
                                liFecAux = StringToInteger(oCur.getString(23));
                                if (liFecAux <= liFe) {
                                    liFecAux = StringToInteger(oCur.getString(35));
                                    if (liFecAux >= liFe) {
                                        if (iNumCon == 0) {
                                            liNumCon = 12;
                                            liTip = StringToInteger(oCur.getString(47));
                                        }
                                    }
                                }
                                if (liNumCon != 0) {
                                    liNivAux = oCur.getInt(1);
                                    if (liNivAux == 0) liNivAux = 99;
                                    // The strict comparison keeps the first row seen at the most
                                    // specific level. Later rows at the same level do not replace
                                    // it.
                                    if (liNivAux < liNiv) {
                                        liNiv = liNivAux;
                                        piCETip = liTip;
                                        // Packs the chosen row into a 43-character key that later
                                        // code slices at fixed offsets: article 0-15, presentation
                                        // 15-19, column 7 at 19-22 (read back as Div), Fam 22-26,
                                        // Sub 26-29, column 4 at 29-32 (read back as Gru), Secc
                                        // 32-35, Fab 35-38, Mar 38-41 and the period number 41-43.
                                        // Column 2 must hold exactly 15 characters or every later
                                        // offset shifts.
                                        lcClave =
                                            oCur.getString(2)
                                            + String.format(Locale.getDefault(), "%04d", oCur.getInt(3))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(7))
                                            + String.format(Locale.getDefault(), "%04d", oCur.getInt(5))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(6))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(4))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(8))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(9))
                                            + String.format(Locale.getDefault(), "%03d", oCur.getInt(10))
                                            + String.format(Locale.getDefault(), "%02d", liNumCon);
                                    }
                                }
                            } while (oCur.moveToNext());
                        }
                        oCur.close();

                        if (lcClave.trim().equals("") == false) {
                            // Turns 99 back into 0 so the level matches the value stored in
                            // CondiLin and CondiSLin.
                            if (liNiv == 99) liNiv = 0;
                            // Re-reads the chosen line by its unpacked key. The exclusion and
                            // value lookups below run only if that line is found.
                            lcSql = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%6d", liTabAux) + " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(), "%01d", liNiv) + " AND CondiLin.fcCondiLArt = " + DatabaseUtils.sqlEscapeString(lcClave.substring(0, 15)) + " AND CondiLin.fiCondiLPrese = ";
                            lcAux = lcClave.substring(15, 19);
                            liAux = StringToInteger(lcAux);
                            // %03d is only a minimum width, so a presentation of 1000 keeps all
                            // four digits.
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLDiv = ";
                            lcAux = lcClave.substring(19, 22);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLFam = ";
                            lcAux = lcClave.substring(22, 26);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%04d", liAux) + " AND CondiLin.fiCondiLSub = ";
                            lcAux = lcClave.substring(26, 29);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLGru = ";
                            lcAux = lcClave.substring(29, 32);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLSecc = ";
                            lcAux = lcClave.substring(32, 35);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLFab = ";
                            lcAux = lcClave.substring(35, 38);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux) + " AND CondiLin.fiCondiLMar = ";
                            lcAux = lcClave.substring(38, 41);
                            liAux = StringToInteger(lcAux);
                            lcSql += String.format(Locale.getDefault(), "%03d", liAux);
                            if (ExecuteScalar(lcSql) > 0) {
                                // Article exclusion key: "A" plus the 41-character key without its
                                // period, plus 44 spaces, gives 86 characters. That is the same
                                // length as the "C" key built for client exclusions (1 + 85).
                                lcSql = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClave.substring(0, lcClave.length() - 2) + "                                            ");
                                lcSql += " AND CondiExc.fcCondiExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15 )) + " AND CondiExc.fiCondiExcDE = " + String.format(Locale.getDefault(), "%03d", piPress);
                                lcSql += " AND CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%05d", liTabAux);
                                // Value rows are read only when the article is not excluded from
                                // this table.
                                if (ExecuteScalar(lcSql) == 0) {
                                    lcCabSLin = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
                                    lcCuerSLin = "";
                                    lcCadenaAux = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(), "%05d", liTabAux) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(), "%01d", liNiv) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fcCondiSArt = ? AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    // Key slices are placed as numeric literals. SQLite reads
                                    // leading zeros as decimal, so "0012" compares as 12.
                                    lcCadenaAux = "CondiSLin.fiCondiSPrese = " + lcClave.substring(15, 19) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSGru = " + lcClave.substring(29, 32) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSFam = " + lcClave.substring(22, 26) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSSub = " + lcClave.substring(26, 29) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSDiv = " + lcClave.substring(19, 22) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSSecc = " + lcClave.substring(32, 35) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSFab = " + lcClave.substring(35, 38) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSMar = " + lcClave.substring(38, 41) + " AND ";
                                    lcCuerSLin += lcCadenaAux;
                                    lcCadenaAux = "CondiSLin.fiCondiSPer = " + lcClave.substring(41, 43);
                                    lcCuerSLin += lcCadenaAux;
                                    lcSql = lcCabSLin + lcCuerSLin;
                                    oCurSTmp = db.rawQuery(lcSql, new String[]{lcClave.substring(0, 15)});
                                    if (oCurSTmp.moveToFirst() == true) {
                                        // Each matching value row overwrites the previous one, so
                                        // the last row returned wins. pcCECla becomes the
                                        // 43-character key, the 2-digit level and the 5-digit
                                        // table: 50 characters in all.
                                        do {
                                            Object[] args1 = new Object[1];
                                            args1[0] = liNiv;
                                            pcCECla = lcClave + String.format(Locale.getDefault(), "%02d", args1) + String.format(Locale.getDefault(), "%05d", liTabAux);
                                            pdCEVal = oCurSTmp.getFloat(0);
                                            piCEApl = oCurSTmp.getInt(1);
                                        } while (oCurSTmp.moveToNext());
                                    }
                                    oCurSTmp.close();
                                }
                            }

                            // Summary layout: a 30-character table label and 30 blanks, then
                            // caption, value and blank fields of 40 characters each.
                            pcCoeDes = MdShared.RPAD( "TABLA(" + String.format(Locale.getDefault(), "%06d", liTabAux) + ")", 30 );
                            pcCoeDes = pcCoeDes + MdShared.RPAD( "", 30 );
                            // Type 1 shows a percentage with 2 decimals. Types 2 and 3 use the
                            // price decimals from oGeneral, and type 4 uses 2 decimals. For types
                            // 1 and 2 a negative value is shown as a positive "Quebranto" figure.
                            // Any other type leaves only the two 30-character fields.
                            switch (piCETip) {
                                case 1:
                                    if (pdCEVal >= 0) {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Descuento en PVP", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, 2).trim() + "%", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    } else {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Quebranto en PVP", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(0 - pdCEVal, 2).trim() + "%", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    }
                                    break;
                                case 2:
                                    if (pdCEVal >= 0) {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Importe Descuento", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    } else {
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "Importe Quebranto", 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(0 - pdCEVal, oGeneral.getDeciPre()).trim(), 40 );
                                        pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    }
                                    break;
                                case 3:
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "PVP", 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    break;
                                case 4:
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "Tarifa", 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( MdShared.fFormataVer(pdCEVal, 2).trim(), 40 );
                                    pcCoeDes = pcCoeDes + MdShared.RPAD( "", 40 );
                                    break;
                            }
                        }
                        // For articles whose SiCE is not "1", the key just found is discarded. The
                        // next table in order is then still tried, and the figures are zeroed at
                        // the end if none sticks.
                        if (oArticulo.getSiCE().trim().equals("1") == false) {
                            pcCECla = "";
                        }
                    }
                } while (oCurTmp.moveToNext());
            }
            oCurTmp.close();
            // No condition applies: type, value and application are zeroed so no figures from an
            // earlier call remain.
            if (pcCECla.trim().equals("") == true) {
                piCETip = 0;
                pdCEVal = 0;
                piCEApl = 0;
            }
        } catch (Exception e) {
            plYabtnTrz = false;
            AvisoYN( "ERROR (LeeCondiciones)", e.getMessage(), getActivity() );
        }

    }

}
