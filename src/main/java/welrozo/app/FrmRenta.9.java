package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorPromExt;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PromExt;

public class FrmRenta extends Activity {

    //Bean's
    private PedidosCab oPedidosCab;
    private Cliente oCliente;
    private PromExt oPromExt;
    private General oGeneral;

    //Gestores
    private GestorPromExt gestorPROMEXT;

    //Variables de sistema
    private SQLiteDatabase db;

    //Variables
    private String pcClasesCLI;
    private String pcPolCla;
    private String pcCodArt;
    private int piPolTip;
    private int piFactura = 1;
    private int piPress;

    /**
     * Looks for the PromExt condition with the lowest priority level that fits the current order,
     * with fiPromOrden fixed at 12. On success it leaves the rebuilt key in pcPolCla and the
     * promotion type in piPolTip. If nothing fits, both are left unchanged.
     */
    private void LeeCondicionesPREX(){
        String cQuery = "SELECT * FROM PromExt WHERE ";
        String cTipologia;

        //Mejor condicion encontrada
        String lcClaBES = "";
        int iApliBES = 0;
        String cApliFraBES = "";

        String cCli = this.oPedidosCab.getCliente();
        int iDE = this.oPedidosCab.getDE();
        int iZon = this.oCliente.getZona();
        int iCan = this.oPedidosCab.getCanal();
        int iEstab = this.oPedidosCab.getEstab();
        int iRutaRep = this.oPedidosCab.getRutRepa();
        int iRutaMov = this.oPedidosCab.getRutMov();
        int iAgencia = this.oPedidosCab.getAgencia();
        int iVend = this.oPedidosCab.getVen();
        //Se comprueba con LPAD
        cTipologia = MdShared.LPAD(this.oPedidosCab.getFacTipologia(),3);
        int iFide = this.oPedidosCab.getFide();

        //Comunes
        pcCodArt = "";
        piPress = 0;

        String cClaEX = "";
        //---------------------------
        //Datos Articulo
        //---------------------------
        int iDivi, iFam, iSubf, iGru, iMarca, iFab, iSecc;
        //Division
        iDivi = 0;
        //Familia
        iFam = 0;
        //Subfamilia
        iSubf = 0;
        //Grupo
        iGru = 0;
        //Marca
        iMarca = 0;
        //Fabricante
        iFab = 0;
        //Seccion
        iSecc = 0;

        // Sentinel above any expected level. A row wins only with a strictly lower
        // fiPromNivel-style value from column 23, so on a tie the first row read is kept.
        int iNivBest = 999999;

        //Fecha del pedido en formato aaaammdd
        String cFecha = this.oPedidosCab.getFecha();
        // Turns the order date into yyyymmdd so it can be compared as text against the promotion
        // start and end dates. It reads the year from characters 6-9, the month from 3-4 and the
        // day from 0-1, so it needs at least 10 characters. A shorter date throws, and the catch
        // below reports it.
        String cFecha1 = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

        try {

            //Fecha
            cQuery += "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= ?                        AND PromExt.ffPromFechaFin >= ?)) AND ";
            //Articulo
            cQuery = cQuery + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = ? AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = ? AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(),"%03d", piPress ) + " ) ) " + " AND ";
            //division
            cQuery = cQuery + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            //Familia
            cQuery = cQuery + "( PromExt.fiPromFam = 0 " + "OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = 0 ) " + "OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            //Grupo
            cQuery = cQuery + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            //Marca
            cQuery = cQuery + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            //Cliente. 1000 para todas las direcciones de envio
            cQuery = cQuery + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = ? AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = ? AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(),"%04d", iDE ) + " ) )  AND ";
            //Zona
            cQuery = cQuery + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            //Canal
            cQuery = cQuery + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            //Sucursal
            cQuery = cQuery + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            //RutRep
            cQuery = cQuery + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            //Agente
            cQuery = cQuery + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            //Ruta
            cQuery = cQuery + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            //Agencia
            cQuery = cQuery + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            //Tipologia
            cQuery = cQuery + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = ?) AND ";
            //Fidelizado
            cQuery = cQuery + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            //Vendedor
            cQuery = cQuery + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            //Seccion
            cQuery = cQuery + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";
            //Fabricante -> Siempre va al final
            cQuery = cQuery + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") ";

            //Tipo Orden a 12 en todos
            cQuery = cQuery + "AND (PromExt.fiPromOrden = 12)";

            // The order must match the ? placeholders as they appear in cQuery: date twice,
            // article twice, client twice, then tipology. Article and client use the same padding
            // as the stored columns, which hold all blanks when the condition is generic.
            String[] aArgs = new String[] { cFecha1, cFecha1,
                    MdShared.LPAD(pcCodArt,15), MdShared.LPAD(pcCodArt,15),
                    cCli, cCli, cTipologia };

            Cursor oCursor = db.rawQuery(cQuery, aArgs);

            //Recorrido de condiciones
            if (oCursor.moveToFirst()) {

                do {

                    // Columns are read by position from SELECT *, so these indexes depend on the
                    // PromExt column order.
                    String cClaA = oCursor.getString(35);
                    String cClaC = oCursor.getString(36);

                    //La clase C, si tiene valor, debe estar entre las clases del cliente
                    boolean lOK = true;
                    // pcClasesCLI is expected as a list of classes, each followed by ";". A blank
                    // class C imposes no restriction.
                    if (!cClaC.trim().equals("") && !pcClasesCLI.contains(cClaC.trim() + ";"))
                        lOK = false;

                    if (lOK) {

                        String lcxArt = MdShared.LPAD(oCursor.getString(1),15);
                        String lcxCli = MdShared.LPAD(oCursor.getString(10),10);
                        String lcxTig = MdShared.LPAD(oCursor.getString(32), 3);
                        String cClaA1 = MdShared.RPAD(cClaA.trim(), 5);
                        String cClaC1 = MdShared.RPAD(cClaC.trim(), 5);
                        // Fixed-width key: article 15, then numeric fields of widths
                        // 4,3,4,3,3,3,3,3, client 10, then 4 and seven fields of 3, tipology 3,
                        // two fields of 3, class A 5 and class C 5, for 95 characters. Columns 14
                        // and 13 go in that order on purpose, and the breakdown after the loop
                        // reads them back in the same order. A number too wide for its mask
                        // lengthens the key and shifts every later offset.
                        String lcClaEx = lcxArt +
                                String.format(Locale.getDefault(), "%04d", oCursor.getInt(2)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(3)) +
                                String.format(Locale.getDefault(), "%04d", oCursor.getInt(4)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(5)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(6)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(7)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(8)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(9)) +
                                lcxCli +
                                String.format(Locale.getDefault(), "%04d", oCursor.getInt(11)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(12)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(14)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(13)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(30)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(31)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(27)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(28)) +
                                lcxTig +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(33)) +
                                String.format(Locale.getDefault(), "%03d", oCursor.getInt(34)) +
                                cClaA1 +
                                cClaC1;

                        //Si existe excepcion para el cliente la promocion no es valida
                        int iNum;
                        // Client exception: the key carries the prefix "C", the client code is
                        // padded to 15, and the match is on the delivery address.
                        String cWhere = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("C" + lcClaEx) + " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cCli,15)) + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%3d", iDE );
                        iNum = ExecuteScalar(cWhere);

                        if ( iNum == 0 ) {

                            //Vemos si existe el articulo en la lista de excepciones
                            cWhere = "SELECT fcPromExcClave FROM PromocionesExc " +
                                    "WHERE PromocionesExc.fcPromExcClave = " + DatabaseUtils.sqlEscapeString("A" + lcClaEx) +
                                    " AND PromocionesExc.fcPromExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(pcCodArt, 15)) +
                                    " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(),"%03d", piPress);
                            // Article exception: the key carries the prefix "A", and the
                            // presentation is stored in fiPromExcDirEnvio.
                            iNum = ExecuteScalar(cWhere);

                            if (iNum == 0) {

                                //Busqueda de la promocion mas prioritaria
                                int iNivel = oCursor.getInt(23);
                                if (iNivel < iNivBest) {

                                    iNivBest = iNivel;
                                    // Same key as lcClaEx plus six zeros, giving 101 characters.
                                    // The offsets in the breakdown below rely on this exact
                                    // layout.
                                    lcClaBES = lcxArt +
                                            String.format(Locale.getDefault(), "%04d", oCursor.getInt(2)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(3)) +
                                            String.format(Locale.getDefault(), "%04d", oCursor.getInt(4)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(5)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(6)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(7)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(8)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(9)) +
                                            lcxCli +
                                            String.format(Locale.getDefault(), "%04d", oCursor.getInt(11)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(12)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(14)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(13)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(30)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(31)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(27)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(28)) +
                                            lcxTig +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(33)) +
                                            String.format(Locale.getDefault(), "%03d", oCursor.getInt(34)) +
                                            cClaA1 +
                                            cClaC1 +
                                            String.format(Locale.getDefault(), "%06d", 0);

                                    cApliFraBES = oCursor.getString(24);
                                    iApliBES = oCursor.getInt(18);
                                }

                            }

                        }

                    }

                } while (oCursor.moveToNext());

                oCursor.close();

                //Se mira si es Factura para aplicar la promocion o no
                if( !lcClaBES.trim().equals("") && piFactura != 0 && iApliBES != 7 && iApliBES != 12 ) {
                    if( piFactura == 1 && cApliFraBES.trim().equals("0") )
                        lcClaBES = "";
                    if( piFactura == 2 && cApliFraBES.trim().equals("1") )
                        lcClaBES = "";
                }

                if( !lcClaBES.trim().equals("") ) {

                    //Desglose de la clave
                    //Articulo
                    String lcxArt = lcClaBES.substring(0, 15);
                    // A blank field goes back to all spaces so it equals the stored generic value.
                    // A value with no leading blank is trimmed, while a value that starts with a
                    // blank keeps its left padding.
                    if( lcxArt.trim().equals("") )
                        lcxArt = "               ";
                    else if( !lcxArt.substring(0, 1).trim().equals("") )
                        lcxArt = lcxArt.trim();

                    //Cliente
                    String lcxCli = lcClaBES.substring(41, 51);
                    if( lcxCli.trim().equals("") )
                        lcxCli = "          ";
                    else if( !lcxCli.substring(0, 1).trim().equals("") )
                        lcxCli = lcxCli.trim();

                    //Tipologia
                    String lcxTig = MdShared.LPAD(lcClaBES.substring(76, 79), 3);
                    if( lcxTig.trim().equals("") )
                        lcxTig = "   ";
                    else if( !lcxTig.substring(0, 1).trim().equals("") )
                        lcxTig = lcxTig.trim();

                    //Clase A
                    String cClaseA = lcClaBES.substring(85, 90);

                    //Clase C
                    String cClaseC = lcClaBES.substring(90, 95);

                    // Offsets follow the key layout: 15-19, 19-22 and so on up to 82-85, with the
                    // client at 41-51, tipology at 76-79, class A at 85-90 and class C at 90-95.
                    // The final 12 matches the fiPromOrden filter in the query.
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt, StringToInteger(lcClaBES.substring(15, 19)),
                            StringToInteger(lcClaBES.substring(19, 22)), StringToInteger(lcClaBES.substring(22, 26)),
                            StringToInteger(lcClaBES.substring(26, 29)), StringToInteger(lcClaBES.substring(29, 32)),
                            StringToInteger(lcClaBES.substring(32, 35)), StringToInteger(lcClaBES.substring(35, 38)),
                            StringToInteger(lcClaBES.substring(38, 41)), lcxCli,
                            StringToInteger(lcClaBES.substring(51, 55)), StringToInteger(lcClaBES.substring(55, 58)),
                            StringToInteger(lcClaBES.substring(58, 61)), StringToInteger(lcClaBES.substring(61, 64)),
                            StringToInteger(lcClaBES.substring(64, 67)), StringToInteger(lcClaBES.substring(67, 70)),
                            StringToInteger(lcClaBES.substring(70, 73)), StringToInteger(lcClaBES.substring(73, 76)),
                            lcxTig, StringToInteger(lcClaBES.substring(79, 82)),
                            StringToInteger(lcClaBES.substring(82, 85)), cClaseA, cClaseC, 12);

                    // If no row is read back, pcPolCla and piPolTip keep their earlier values.
                    if (oPromExt != null) {
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lcClaBES;
                        //Promocion de articulo unico
                        if (oPromExt.getUnico().trim().equals("1"))
                            pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
                        else
                            pcPolCla = pcPolCla + "               ";
                    }
                }
            }

        }

        catch (Exception e) {
            // cClaEX is always empty at this point. Any failure, including a short date or a null
            // class list, ends up here.
            AvisoSale("ERROR (LeeCondionesPRE)", e.getMessage(), cClaEX );
        }

    }

}
