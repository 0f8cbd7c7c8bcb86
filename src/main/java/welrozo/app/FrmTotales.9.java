/*
 * Picks one extended promotion condition for the current order and stores its key and type in
 * shared fields. The one shown method builds a SQL filter over PromExt from the order header, the
 * client, the date and general data, where zero or blank columns act as wildcards, and then walks
 * the matching rows. Each row must pass a client-class check and two lookups in PromocionesExc,
 * and the surviving row with the lowest level wins. The winner's fields are packed into a
 * fixed-width key and filtered by invoice application, then sliced back into fields to load the
 * full record through gestorPROMEXT, which sets piPolTip and pcPolCla.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorPromExt;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PromExt;

/**
 * Activity whose fields oPedidosCab, oCliente, oGeneral, db, gestorPROMEXT and pcClasesCLI must be
 * set before LeeCondicionesPREX runs, because the method dereferences them directly.
 */
public class FrmTotales extends Activity {


    /**
     * Open database used for the PromExt query; the exclusion counts go through ExecuteScalar
     * instead.
     */
    private SQLiteDatabase db;

    private General oGeneral;
    private PedidosCab oPedidosCab;

    private Cliente oCliente;
    private PromExt oPromExt;

    private String pcCodArt;
    private int piPress;
    /**
     * Output: the promotion type of the chosen condition, written only when its record is found.
     */
    private int piPolTip;
    /**
     * Client classes as a string of codes, each followed by a semicolon; a condition's class C is
     * accepted only when "code;" occurs in it, so "CD" passes against "AB;CD;".
     */
    private String pcClasesCLI;
    /**
     * Output key: the 101-character condition key plus a 15-character suffix; it is left unchanged
     * when no condition is chosen or an error occurs.
     */
    private String pcPolCla;
    /**
     * Invoice mode compared with the winner's application flag: 1 drops conditions flagged "0", 2
     * drops those flagged "1", and 0 keeps all of them.
     */
    private int piFactura=1;

    private GestorPromExt gestorPROMEXT;


    // Busco Condiciones de Aplicacion para ver si es MUTUAMENTE EXCLUYENTE
    // E INICIALIZO pcPolCla con la Condicion de mayor Prioridad (menor Nivel)
    private void LeeCondicionesPREX ()
    {
        // Stays empty until a row survives every check; empty means no condition is applied.
        String lcCla = "";
        int liApliFra = 0;
        String lcApliFra = "";

        // Valores tomados del PEDIDO de CLIENTE
        String cCli = oPedidosCab.getCliente();

        int iDE = oPedidosCab.getDE();
        int iZon = oCliente.getZona();
        int iCan = oPedidosCab.getCanal();
        int iEstab = oPedidosCab.getEstab();
        int iRutaRep = oPedidosCab.getRutRepa();
        int iRutaMov = oPedidosCab.getRutMov();
        int iAgencia = oPedidosCab.getAgencia();
        int iVend = oPedidosCab.getVen();

        // Tipo Factura
        String cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(),3);

        int iFide = oPedidosCab.getFide();

        String cFecha="";

        // Article and presentation are reset here, so both the query and the article exclusion
        // check run with an empty code and presentation zero.
        pcCodArt = "" ;

        piPress=0 ;

        // These hierarchy values are zero, so each related clause accepts only rows whose column
        // is also zero.
        int iDivi=0;
        Integer iFam=0;
        Integer iSubf=0;
        Integer iGru=0;
        Integer iMarca=0;
        Integer iFab=0;
        Integer iSecc=0;

        // Starts high so the first eligible row wins; later rows replace it only with a strictly
        // lower level, so a tie keeps the earlier row.
        int iNivel =999999;

        // Convierto el Formato de Fecha de Dia
        String cPedFecha = oPedidosCab.getFecha();
        // Reorders a DD/MM/YYYY value into YYYYMMDD so the text comparisons with the start and end
        // columns sort as dates; a shorter string throws and lands in the catch.
        cFecha = cPedFecha.substring(6,10) + cPedFecha.substring(3,5) + cPedFecha.substring(0,2);

        try {

            //Leo las Promociones Extendidas que cumplen las Condiciones del Pedido
            String cQuery = "SELECT * FROM PromExt WHERE ";

            // Rows with fcPromFecha '0' match on any date; rows with '1' need the order date
            // inside the inclusive start-to-end range.
            cQuery = cQuery + "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '"
                    + cFecha + "'                        AND PromExt.ffPromFechaFin >= '" + cFecha + "')) AND ";
            // Accepts rows with a blank article, the article with presentation 1000, or the
            // article with the exact presentation padded to three digits.
            cQuery = cQuery + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '"
                    + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";  // Son OR primero y luego AND
            // Each clause below treats zero, or blanks for text columns, as matching any order
            // value; %3d pads with spaces, which SQL ignores around a number.
            cQuery = cQuery + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam)
                    + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam)
                    + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            cQuery = cQuery + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            cQuery = cQuery + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            // Client rows match when blank, for this client with delivery address 1000, or for
            // this client with the exact four-digit address.
            cQuery = cQuery + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '"
                    + cCli + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";
            cQuery = cQuery + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            cQuery = cQuery + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + cTipologia + "') AND ";
            cQuery = cQuery + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") AND ";
            // Only conditions of order 12 are read, the same value that is passed to LeePromExt
            // below.
            cQuery = cQuery + "(PromExt.fiPromOrden = 12)";


            Cursor rs = db.rawQuery(cQuery,null);

            if (rs.moveToFirst()) {


                do {

                    // Class A and class C codes of the row; only class C is checked against the
                    // client's classes.
                    String cClaA = rs.getString(35);
                    String cClaC = rs.getString(36);

                    boolean lOK = true;

                    if (lOK) {
                        if (!cClaC.trim().equals("") && pcClasesCLI.indexOf(cClaC.trim() + ";") == -1)
                            lOK = false;
                    }

                    if (lOK) {
                        //Compruebo si es EXCLUYENTE
                        String cCodArt = MdShared.LPAD(rs.getString(1), 15);
                        String cCliProm = MdShared.LPAD(rs.getString(10), 10);
                        String cTip = MdShared.LPAD(rs.getString(32), 3);
                        String cClaAx = MdShared.RPAD(cClaA.trim(), 5);
                        String cClaCx = MdShared.RPAD(cClaC.trim(), 5);

                        // Fixed-width key: article at 0-15, numeric columns at 15-41, client at
                        // 41-51, more numbers at 51-76, tipology at 76-79, two numbers at 79-85,
                        // class A at 85-90 and class C at 90-95. Columns 14 and 13 are taken in
                        // that order. The slicing below depends on these widths, so each number
                        // must fit its format width.
                        String lcClaEx = cCodArt + String.format(Locale.getDefault(), "%04d", rs.getInt(2))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(3))
                                + String.format(Locale.getDefault(), "%04d", rs.getInt(4))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(5))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(6))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(7))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(8))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(9))
                                + cCliProm + String.format(Locale.getDefault(), "%04d", rs.getInt(11))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(12))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(14))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(13))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(30))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(31))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(27))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(28))
                                + cTip
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(33))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(34))
                                + cClaAx + cClaCx;

                        // Client exclusion: the key prefixed with C must not be listed for this
                        // client and delivery address, and a count of zero means the row is not
                        // excluded.
                        cQuery = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C" + lcClaEx + "'"
                                + " AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli, 15) + "'"
                                + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);

                        int iNum = ExecuteScalar(cQuery);
                        if (iNum == 0) {
                            // Compruebo tambien la exclusion por Articulo
                            cQuery = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "'"
                                    + " AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt, 15) + "'"
                                    + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);

                            int iNum1 = ExecuteScalar(cQuery);
                            // Me quedo con la Condicion de menor Nivel
                            if (iNum1 == 0 && rs.getInt(23) < iNivel) {
                                iNivel = rs.getInt(23);
                                // Six zero digits are appended, which makes the stored key 101
                                // characters long.
                                lcCla = lcClaEx + String.format(Locale.getDefault(), "%06d", 0);
                                lcApliFra = rs.getString(24);
                                liApliFra = rs.getInt(18);
                            }
                        }
                    }
                } while (rs.moveToNext());

                rs.close();
                // Application types 7 and 12, and invoice mode 0, skip this filter. Otherwise a
                // mismatching flag clears the winner, so no condition is applied instead of
                // falling back to the next best row.
                if (!lcCla.trim().equals("") && (piFactura != 0) && (liApliFra != 7) && (liApliFra != 12)) {
                    if ((piFactura == 1) && lcApliFra.trim().equals("0"))
                        lcCla = "";
                    if ((piFactura == 2) && lcApliFra.trim().equals("1"))
                        lcCla = "";
                }

                if (!lcCla.trim().equals("")) {

                    // Clave
                    String lcxArt = lcCla.substring(0, 15);
                    // A blank article becomes exactly 15 spaces; a code that starts with a
                    // non-blank is trimmed, while a left-padded code keeps its leading spaces.
                    if (lcxArt.trim().equals(""))
                        lcxArt = "               ";
                    else {
                        if (!lcxArt.substring(0, 1).trim().equals(""))
                            lcxArt = lcxArt.trim();
                    }

                    // The client and tipology fields follow the same blank, trimmed or padded rule
                    // as the article.
                    String lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals(""))
                        lcxCli = "          ";
                    else {
                        if (!lcxCli.substring(0, 1).trim().equals(""))
                            lcxCli = lcxCli.trim();
                    }

                    String lcxTig = MdShared.LPAD(lcCla.substring(76, 79),3);
                    if (lcxTig.trim().equals("")) lcxTig = "   ";
                    else {
                        if (!lcxTig.substring(0, 1).trim().equals(""))
                            lcxTig = lcxTig.trim();
                    }

                    // The class codes keep their right padding to five characters.
                    String cClaA = lcCla.substring(85, 90);
                    String cClaC = lcCla.substring(90, 95);

                    // Busco la Condicion Elegida
                    oPromExt = gestorPROMEXT.LeePromExt(
                            lcxArt,
                            StringToInteger(lcCla.substring(15, 19)),
                            StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)),
                            StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)),
                            StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)),
                            StringToInteger(lcCla.substring(38, 41)),
                            lcxCli,
                            StringToInteger(lcCla.substring(51, 55)),
                            StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)),
                            StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)),
                            StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)),
                            StringToInteger(lcCla.substring(73, 76)),
                            lcxTig,
                            StringToInteger(lcCla.substring(79, 82)),
                            StringToInteger(lcCla.substring(82, 85)),
                            cClaA,
                            cClaC,
                            12);
                    // When no record is returned, oPromExt becomes null and piPolTip and pcPolCla
                    // keep their earlier values.
                    if (oPromExt != null) {
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lcCla;
                        // Unico "1" ties the key to the article code; any other value appends 15
                        // spaces, so the suffix stays 15 characters either way.
                        if (oPromExt.getUnico().trim().equals("1"))
                            pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
                        else
                            pcPolCla = pcPolCla + "               ";
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a short date or a query error, is passed to AvisoSale and
            // leaves the output fields as they were.
            AvisoSale("ERROR (LeeCondionesPRE)",ex.getMessage(),"");
        }

    }

}
