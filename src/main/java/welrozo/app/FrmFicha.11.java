package welrozo.app;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TmpONE;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;


/**
 * Article sheet fragment. Its queries run on db, and each stock update goes to a different table
 * set depending on whether pcShPedido is blank.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener,
        ArtiDialogFragment.onSubmitListener  {

    private SQLiteDatabase db;

    //DECLARACION DE BEANS
    private General oGeneral;
    private PedidosCab oPedidosCab;
    private Articulo oArticulo;
    /**
     * Unit and box sizes written by fxTamC. They are static, so every instance of this fragment
     * shares them.
     */
    private static float pdTamU;
    private static float pdTamC;
    private Articulo oArtEnv;
    private String pcDos;
    private String pcProvNota;

    /**
     * Keys of the current document, shared by all instances. CantidadYA uses them to sum the order
     * lines, and a blank pcShPedido sends stock updates to the AlmaWW gestors.
     */
    private static int piShEjer;
    private static String pcShSerie;
    private static float pdShNumero;
    private static String pcShEmisor;
    private static String pcShPedido;
    private static int piShCentro;
    private static String pcShLicencia;

    //declaracion de Gestores
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;
    private GestorTmpONE gestorONE;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;

    //declaracion de variables tipo TmpONE
    private TmpONE oTmpONE;

    //Declaracion de variables globales
    int piSSpOrden;
    /**
     * Set by ComprobarArt when the article and presentation already appear in the document's
     * lines.
     */
    private boolean plArtRepe = false;
    private boolean plYaAvisoArt = false;

    Spinner spOrdena;

    //Algunos parametros
    private int piTabNego;
    private int piDeciCan;

    // Busca el articulo en la tabla de negociados, nivel a nivel (1 a 8),
    // y descarta el resultado si existe una excepcion para esa clave
    private boolean SiNegociado(String cArticulo, String cPress) {
        String cQuery;
        String cClaExc;
        int iNum = 0;
        int iPress = 0;
        int iDivi = 0;
        int iFam = 0;
        int iSubf = 0;
        int iGru = 0;
        int iMarca = 0;
        int iFab = 0;
        int iSecc = 0;
        boolean lArtNego = false;
        boolean lExiste = false;

        Cursor rdr;

        // If no Articulos row matches, lExiste stays false and the method returns false without
        // querying NegoLin. If several rows match, the last one's classification is kept.
        try {
            iPress = StringToInteger(cPress);
            cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, " +
                    "fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ?" +
                    " AND Articulos.fiArtPrese = ?";
            rdr = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cArticulo,15), cPress});
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;
                    iDivi = rdr.getInt(2);
                    iFam = rdr.getInt(0);
                    iSubf = rdr.getInt(1);
                    iGru = rdr.getInt(3);
                    iMarca = rdr.getInt(5);
                    iFab = rdr.getInt(4);
                    iSecc = rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste = false;
        }
        if (lExiste == true) {
            try {
                // Exception key of 80 characters. Each level writes its codes at fixed offsets,
                // padding the rest with spaces.
                cClaExc = MdShared.Repite(" ",80);
                cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                    String.format(Locale.getDefault(), "%d", piTabNego) +
                    " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = " +
                    DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo,15)) +
                    " AND NegoLin.fiNegPres = " + String.format(Locale.getDefault(), "%d", iPress);
                iNum = ExecuteScalar(cQuery);
                // Levels are tried in order and the first match wins. A level-1 hit with
                // presentation 5 builds the key as the 15-char article, then "0005", then 61
                // spaces, which is 80 chars.
                if (iNum > 0) {
                    cClaExc = MdShared.LPAD(cArticulo,15) +
                            String.format(Locale.getDefault(), "%04d", iPress) +
                            MdShared.Repite(" ", 61);
                    lArtNego = true;
                }
                // Second level-1 try, using the row stored with presentation 1000 instead of the
                // article's own presentation.
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = " +
                            DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo,15)) +
                            " AND NegoLin.fiNegPres = 1000";
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ",61);
                        lArtNego = true;
                    }
                }
                // From level 2 on, only the article's classification codes are matched, not its
                // code.
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " +
                            String.format(Locale.getDefault(), "%d", iDivi);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 19) +
                                String.format(Locale.getDefault(), "%03d", iDivi) +
                                MdShared.Repite(" ", 58);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " +
                            String.format(Locale.getDefault(), "%d", iFam) +
                            " AND NegoLin.fiNegSub = " +
                            String.format(Locale.getDefault(), "%d", iSubf);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) +
                                String.format(Locale.getDefault(), "%04d", iFam) +
                                String.format(Locale.getDefault(), "%03d", iSubf) +
                                MdShared.Repite(" ", 51);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " +
                            String.format(Locale.getDefault(), "%d", iFam);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) +
                                String.format(Locale.getDefault(), "%04d", iFam) +
                                MdShared.Repite(" ", 54);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " +
                            String.format(Locale.getDefault(), "%d", iGru);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 29) +
                                String.format(Locale.getDefault(), "%03d", iGru) +
                                MdShared.Repite(" ", 48);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " +
                            String.format(Locale.getDefault(), "%d", iSecc) ;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 32) +
                                String.format(Locale.getDefault(), "%03d", iSecc) +
                                MdShared.Repite(" ", 45);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " +
                            String.format(Locale.getDefault(), "%d", iFab) ;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 35) +
                                String.format(Locale.getDefault(), "%04d", iFab) +
                                MdShared.Repite(" ", 42);
                        lArtNego = true;
                    }
                }
                if (!lArtNego) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                        String.format(Locale.getDefault(), "%d", piTabNego) +
                            " AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " +
                        String.format(Locale.getDefault(), "%d", iMarca) ;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 38) +
                            String.format(Locale.getDefault(), "%03d", iMarca) +
                            MdShared.Repite(" ", 39);
                        lArtNego = true;
                    }
                }
                // The lookup key is "A" plus the first 79 chars, so it stays at 80. Any NegoExc
                // row for this key, article and presentation cancels the match.
                if (lArtNego) {
                    cQuery = "SELECT * FROM NegoExc WHERE " +
                            "NegoExc.fcNegExcClave = " +
                            DatabaseUtils.sqlEscapeString("A" + cClaExc.substring(0,79)) +
                            " AND NegoExc.fcNegExcCodigo = " +
                            DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo,15)) +
                            " AND NegoExc.fiNegExcDE = "  +
                            String.format(Locale.getDefault(), "%04d", iPress);

                    iNum = ExecuteScalar(cQuery);
                    if (iNum > 0) {
                        lArtNego = false;
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                lArtNego=false;
            }
        }

        return lArtNego;
    }

    /**
     * Computes the unit size pdTamU and the box size pdTamC. With dSumTam 12 and dMulti 6, pdTamU
     * is 12 and pdTamC is 2. Neither is ever left at or below zero.
     */
    private void fxTamC(String cTipoArt, float dSumTam, float dMulti, float dCsm) {

        pdTamU = dSumTam;
        if (pdTamU <= 0) {
            pdTamU = 1;
        }
        float dMulT;
        float dCmoC;
        // A zero multiplier or type "2" divides by 1, which avoids dividing by zero.
        if (dMulti == 0 || cTipoArt.trim().equals("2")) {
            dMulT = 1;
        } else {
            dMulT = dMulti;
        }
        dCmoC = dCsm / dMulT;
        pdTamC = pdTamU / dMulT;
        if (pdTamC <= 0) {
            pdTamC = 1;
        }
        // Type "2" articles always get both sizes set to 1, whatever the inputs.
        if (cTipoArt.trim().equals("2")) {
            pdTamU = 1;
            pdTamC = 1;
        }

    }
    /**
     * True only when the gestor returns an article. If the call throws, oArtEnv keeps its previous
     * value.
     */
    private boolean leeArtEnv(String cCodigo, String cDE) {
        try {
            oArtEnv = gestorART.leeArtEnva(cCodigo, cDE);
            if(oArtEnv != null) {
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }
    /**
     * Calls Acerado on the temporary-record gestor and drops the current TmpONE record.
     */
    private void Cancelar() {
        gestorONE.Acerado();
        oTmpONE = null;

    }
    /**
     * Sums the quantity already on this document's lines for the article and presentation, and
     * mirrors it into TmpFicha. The sum is returned either way.
     */
    private float CantidadYA(String cArt, int iPress) {

        float dYaCan;
        String cPress="";
        int iUltimoID = 0;
        boolean lExiste = false;
        String cQ;

        // Three-digit presentation, so 5 becomes "005". It is placed in the SQL as a numeric
        // literal.
        cPress = String.format(Locale.getDefault(), "%03d", iPress);

        dYaCan = gestorPEDLIN.SumCan(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArt, cPress);

        Cursor c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" +
                " AND tmpFicha.fiTmpFPress = " + cPress, new String[]{String.valueOf(cArt)});

        if (c.moveToFirst()) {
            lExiste = true;
            c.close();
        }

        // Existing row: only the quantity is overwritten, at piDeciCan decimals.
        if (lExiste) {
            cQ = "UPDATE TmpFicha SET fdTmpFCan = " +
                    FloatToString(dYaCan, piDeciCan) +
                    " WHERE  fcTmpFArt = ?" +
                    " AND fiTmpFPress = " + cPress;
            db.execSQL(cQ, new Object[]{String.valueOf(cArt)});
        } else {
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);
                d.close();
            }

            // New row: the other quantity columns start at zero, and the index comes from the MAX
            // query above.
            String cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES (" +
                    String.format(Locale.getDefault(), "%d", iUltimoID) + "," +
                    "?" + "," +
                    String.format(Locale.getDefault(), "%03d", StringToInteger(cPress)) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(0, 2) + "," +
                    FloatToString(dYaCan, piDeciCan) + ")";

            db.execSQL(cComm1, new Object[]{String.valueOf(cArt)});
        }
        return dYaCan;
    }
    /**
     * Articles coded "***" never touch stock. A blank pcShPedido selects the AlmaWW tables,
     * otherwise the Almacen tables are used. The "Antes" values are the figures before the change.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu,
                                 float dCanAntes, float dUndAntes, String cRecuAntes){
        if(!cArti.trim().equals("***")) {
            if(pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes,
                    oGeneral.getDeciCan());
            } else {
                gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes,
                    oGeneral.getDeciCan());
            }
        }
    }
    /**
     * Lot-traced variant of ActuExistencias, with the same "***" skip and the same table choice by
     * pcShPedido.
     */
    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu,
                                  float dCanAntes, float dUndAntes, String cRecuAntes, String cLote, String cFcad,
                                  String cFCon, String cFEnv, String cFab){
        if(!cArti.trim().equals("***")) {
            if(pcShPedido.trim().equals("")) {
                gestorALMAWWTRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0,
                        cRecu, dCanAntes, dUndAntes, 0, oPedidosCab.getTipoDoc(), cRecuAntes,
                        oGeneral.getDeciCan(), "0");
            } else {
                gestorALMATRZ.ActuAlmaTRZ(cArti, iPres, cLote, cFcad, cFCon, cFEnv, cFab, dCan, iUnd, 0,
                        cRecu, dCanAntes, dUndAntes, 0, oPedidosCab.getTipoDoc(), cRecuAntes,
                        oGeneral.getDeciCan(), "0");
            }
        }
    }
    /**
     * Loads the saved sort order for the spinner, 0 when never saved. It returns false only if
     * reading throws, for example when the fragment has no activity.
     */
    private boolean LeeParamShared() {
        try {
            SharedPreferences prefe=getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            piSSpOrden=prefe.getInt("spOrden", 0);
            return true;
        }catch (Exception e){
            return false;
        }
    }
    private void GrabaParamShared() {
        try{
            SharedPreferences prefe=getActivity().getSharedPreferences("ficha", Context.MODE_PRIVATE);
            // commit writes synchronously. Any failure is swallowed, so the order is simply not
            // saved.
            prefe.edit().putInt("spOrden",spOrdena.getSelectedItemPosition()).commit();
        }catch (Exception e){

        }

    }
    /**
     * Checks whether the current article and presentation are already on the document's lines,
     * counting only those with fcTeleventa '0'. An empty cPedidos matches lines whose fcPed is
     * empty.
     */
    private void ComprobarArt(String cPedidos){

        String cQuery;
        String[] aArgs;

        if (!cPedidos.equals("")) {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? " +
                    "AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            aArgs = new String[]{cPedidos, String.valueOf(oArticulo.getCodigo())};
        } else {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' " +
                    "AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese()
                    + " AND fcTeleventa = '0'";
            aArgs = new String[]{String.valueOf(oArticulo.getCodigo())};
        }

        Cursor c = db.rawQuery(cQuery, aArgs);

        // A match marks the article as repeated and as already warned. With licence CHC or ABX and
        // a non-blank pcProvNota, only a notice is shown. Otherwise the user is asked whether to
        // continue.
        if (c.moveToFirst()) {
            plArtRepe = true;
            plYaAvisoArt = true;
            if ((pcShLicencia.trim().equals("CHC") || pcShLicencia.trim().equals("ABX")) &&
                    !pcProvNota.trim().equals("")) {
                AvisoChulo("", "Articulo ya en documento", "");
                plArtRepe = true;
            }else{
                DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?", true);
            }
        } else {
            plArtRepe = false;
        }
    }

}
