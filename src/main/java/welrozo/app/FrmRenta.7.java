package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.TmpSelAs;

public class FrmRenta extends Activity {
    private float pdTOTALREGA = (float) 0.0;  // Total artículos sin portes ni PREX
    // --- BASE DE DATOS --- BASE DE DATOS --- BASE DE DATOS ---
    private SQLiteDatabase db;
    // --- BASE DE DATOS --- BASE DE DATOS --- BASE DE DATOS ---
    // -- GESTORES --
    private GestorPedLIN gestorPEDLIN;
    private GestorTmpSel gestorTmpSel;
    private GestorTmpNew gestorTmpNew;
    // -- GESTORES --
    // -- CLASES --
    private TmpSelAs oTmpSelAs; // Artículos PREX a añadir
    private Cliente oCliente;   // Clases de cliente
    private General oGeneral;  // Datos generales
    // -- CLASES --
    // -- VARIABLES --
    private String pcShPedido;
    private int piShEjer;
    private String pcShSerie;
    private int piShCentro;
    private String pcShEmisor;
    private float pdShNumero;
    private String pcProvNota;
    private float pdPieLogi;
    private int piPieLogTiva;
    private float pdPieGesFac;
    private int piPieGesTiva;
    // --- PREX --- PREX --- PREX --- PREX
    private int piPolTip;                   // TIPO DE REGLAMENTO
    private String pcPolCla;                // CLAVE DE REGLAMENTO
    /**
     * This is 0 when no higher tramo exists, and 1 when no tramo was reached.
     */
    private int piSigTramo = 0;             // SIGUIENTE TRAMO DE PRECIO
    private int piOkTramo = 0;              // EL TRAMO DE PRECIO ACTUAL
    /**
     * This is the number of gift articles read from the rule for the chosen tramo. NuevaPrEX reads
     * that many TmpSel entries.
     */
    private int piNumArtOkTramo = 0;        // EL NUMERO DE ARTICULOS DEL TRAMO OK
    private float pdTOTALBases;             // Total bases imponibles SIN GASTOS
    private String pcClaTramo;              // PARA ACTUALIZAR EL SIGUIENTE TRAMO
    // --- PREX --- PREX --- PREX --- PREX
    // -- VARIABLES --

    // Parte entera de un decimal
    public float TruncaENT(float decimal) {
        // The cast truncates toward zero, so 3.9 gives 3.0 and -2.7 gives -2.0. Values outside the
        // int range are clamped to Integer.MIN_VALUE or Integer.MAX_VALUE.
        int x = (int) decimal;
        float dRes = (float) x;
        return dRes;
    }

    // --- PREX --- RELLENAR POSIBLES

    private void fxPxE() {
    
        // PREX
        int liO;
        String cQuery;
    
        // Both stay 0 when no rule row reaches tramo 1.
        int iTramo = 0;
        int iNumArtObs = 0;

        // Total bases del pedido
        BaseTOTAL();
        // Actualizar total bases
        BaseTOTALT();

        // ------------------------
        // Importes gastos portes y PREX aplicados
        // ------------------------
        pdPieLogi = (float)0.0;
        // Logistics and invoice-handling amounts and their VAT types are reset before every
        // recalculation.
        piPieLogTiva = 0;
        pdPieGesFac = (float)0.0; // GESTIÓN FACTURA
        piPieGesTiva = 0;

        // Base imponible de los artículos SIN transportes y PREX
        pdTOTALBases = (float)0.0;

        // This is the article total without portes or PREX. It is the amount compared against
        // every tramo threshold, and PREX is only tried when it is above zero.
        float fTotalRega = pdTOTALREGA;
  
        // ------------------------
        // #PrEX
        // ------------------------
        String cPlusGrabar = oGeneral.getPlus();
        
        // Character 8 of the plus string and character 22 of the client SW string must both be
        // "1". Either string being shorter throws outside the try, so this check is not protected.
        if (cPlusGrabar.substring(7,8).trim().equals("1") &&
                pcProvNota.trim().equals("") &&
                oCliente.getCliSW().substring(21,22).trim().equals("1") &&
                fTotalRega>(float)0.0) {

            // These are cleared before LeeCondicionesPREX, so if it fills in no rule, the check
            // below fails and no PREX is applied.
            piPolTip = 0;
            pcPolCla = "";

            // Entries are numbered from 1, which is the number NuevaPrEX starts reading from.
            liO = 0;
          
            // La tabla de artículos a regalar
            gestorTmpSel.Acerado();
          
            // -- Leer qué regla utilizar (rellena pcPolCla y piPolTip)
            LeeCondicionesPREX();

            // Condición aplicar Prex por reglamento
            if (
                    ( (!pcPolCla.trim().equals("")) && (piPolTip==12) )
                ) {
                try {

                    // The key is cut to 85 characters. A pcPolCla shorter than that throws here,
                    // and the catch below then skips PREX without writing anything.
                    cQuery = "SELECT * FROM PrxTabPolPro WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0,85) + "'";

                    Cursor rdr2 = db.rawQuery(cQuery, null);
                    if (rdr2.moveToFirst()) {
                        // liO keeps counting across every row the cursor returns, so several
                        // matching rows append to the same numbering. iTramo and iNumArtObs keep
                        // the values of the last row that reached tramo 1.
                        do {
                          
                            // -- Entrar en función del tramo donde supere --
                            if (rdr2.getFloat(2)!=(float)0.0 && fTotalRega>=rdr2.getFloat(2)) {
                                if (rdr2.getFloat(3)!=(float)0.0 && fTotalRega>=rdr2.getFloat(3)) {
                                    if (rdr2.getFloat(4)!=(float)0.0 && fTotalRega>=rdr2.getFloat(4)) {
                                        if (rdr2.getFloat(5)!=(float)0.0 && fTotalRega>=rdr2.getFloat(5)) {
                                            if (rdr2.getFloat(6)!=(float)0.0 && fTotalRega>=rdr2.getFloat(6)) {

                                                // For tramo n, the article codes are columns 3+4n to
                                                // 6+4n, presentations 23+4n to 26+4n, and quantities
                                                // 43+4n to 46+4n. The gift count is column 66+n. For
                                                // tramo 5 that is codes 23 to 26, presentations 43
                                                // to 46, quantities 63 to 66, and count 71.
                                                iTramo = 5;
                                                iNumArtObs = rdr2.getInt(71);
                                 
                                                // Grabar código, presentación y cantidad de cada artículo del tramo
                                                if (!rdr2.getString(23).trim().equals("") && rdr2.getFloat(63)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(23),rdr2.getInt(43),rdr2.getFloat(63));
                                                }
                                                if (!rdr2.getString(24).trim().equals("") && rdr2.getFloat(64)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(24),rdr2.getInt(44),rdr2.getFloat(64));
                                                }
                                                if (!rdr2.getString(25).trim().equals("") && rdr2.getFloat(65)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(25),rdr2.getInt(45),rdr2.getFloat(65));
                                                }
                                                if (!rdr2.getString(26).trim().equals("") && rdr2.getFloat(66)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(26),rdr2.getInt(46),rdr2.getFloat(66));
                                                }
                                            }
                                            else {
                                                iTramo = 4;
                                                iNumArtObs = rdr2.getInt(70);
                                 
                                                if (!rdr2.getString(19).trim().equals("") && rdr2.getFloat(59)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(19),rdr2.getInt(39),rdr2.getFloat(59));
                                                }
                                                if (!rdr2.getString(20).trim().equals("") && rdr2.getFloat(60)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(20),rdr2.getInt(40),rdr2.getFloat(60));
                                                }
                                                if (!rdr2.getString(21).trim().equals("") && rdr2.getFloat(61)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(21),rdr2.getInt(41),rdr2.getFloat(61));
                                                }
                                                if (!rdr2.getString(22).trim().equals("") && rdr2.getFloat(62)!=(float)0.0) {
                                                    liO++;
                                                    gestorTmpSel.Graba(liO,rdr2.getString(22),rdr2.getInt(42),rdr2.getFloat(62));
                                                }
                                            }
                                        }
                                        else {
                                            iTramo = 3;
                                            iNumArtObs = rdr2.getInt(69);

                                            if (!rdr2.getString(15).trim().equals("") && rdr2.getFloat(55)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(15),rdr2.getInt(35),rdr2.getFloat(55));
                                            }
                                            if (!rdr2.getString(16).trim().equals("") && rdr2.getFloat(56)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(16),rdr2.getInt(36),rdr2.getFloat(56));
                                            }
                                            if (!rdr2.getString(17).trim().equals("") && rdr2.getFloat(57)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(17),rdr2.getInt(37),rdr2.getFloat(57));
                                            }
                                            if (!rdr2.getString(18).trim().equals("") && rdr2.getFloat(58)!=(float)0.0) {
                                                liO++;
                                                gestorTmpSel.Graba(liO,rdr2.getString(18),rdr2.getInt(38),rdr2.getFloat(58));
                                            }
                                        }
                                    }
                                    else {
                                        iTramo = 2;
                                        iNumArtObs = rdr2.getInt(68);

                                        if (!rdr2.getString(11).trim().equals("") && rdr2.getFloat(51)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(11),rdr2.getInt(31),rdr2.getFloat(51));
                                        }
                                        if (!rdr2.getString(12).trim().equals("") && rdr2.getFloat(52)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(12),rdr2.getInt(32),rdr2.getFloat(52));
                                        }
                                        if (!rdr2.getString(13).trim().equals("") && rdr2.getFloat(53)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(13),rdr2.getInt(33),rdr2.getFloat(53));
                                        }
                                        if (!rdr2.getString(14).trim().equals("") && rdr2.getFloat(54)!=(float)0.0) {
                                            liO++;
                                            gestorTmpSel.Graba(liO,rdr2.getString(14),rdr2.getInt(34),rdr2.getFloat(54));
                                        }
                                    }
                                }
                                else {
                                    iTramo = 1;
                                    iNumArtObs = rdr2.getInt(67);

                                    if (!rdr2.getString(7).trim().equals("") && rdr2.getFloat(47)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(7),rdr2.getInt(27),rdr2.getFloat(47));
                                    }
                                    if (!rdr2.getString(8).trim().equals("") && rdr2.getFloat(48)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(8),rdr2.getInt(28),rdr2.getFloat(48));
                                    }
                                    if (!rdr2.getString(9).trim().equals("") && rdr2.getFloat(49)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(9),rdr2.getInt(29),rdr2.getFloat(49));
                                    }
                                    if (!rdr2.getString(10).trim().equals("") && rdr2.getFloat(50)!=(float)0.0) {
                                        liO++;
                                        gestorTmpSel.Graba(liO,rdr2.getString(10),rdr2.getInt(30),rdr2.getFloat(50));
                                    }
                                }
                            }
                        }
                        while (rdr2.moveToNext());
                    }

                    rdr2.close();

                    // Siguiente clave tramo
                    pcClaTramo = cQuery;

                    // Si hay artículos en el tramo
                    if (liO!=0) {
                        piOkTramo = iTramo;
                        piNumArtOkTramo = iNumArtObs;
                        // Lee el siguiente TRAMO
                        piSigTramo = NexTramo(cQuery,fTotalRega,iTramo);
                        // GRABAR LOS ARTÍCULOS A REGALAR EN EL TRAMO
                        NuevaPrEX();
                    }
                    else {
                        // With no gift article recorded, the next tramo to reach is the first, and
                        // no current tramo is kept.
                        piSigTramo = 1;
                        piNumArtOkTramo = 0;
                        piOkTramo = 0;
                    }
                } catch (Exception e0) {
                    // Se ignora el error y no se aplica PREX
                }
            }
        }
    }


    /**
     * This runs the same query again and reads only its first row. It returns the next tramo
     * number when that tramo's threshold is not zero, and 0 otherwise. A current tramo of 5 or
     * above always gives 0.
     */
    private int NexTramo(String cQuery,float dTOTAL,int iTramo) {
     
        // PREX
        int iRes = 0;

        try {
            Cursor rdr2 = db.rawQuery(cQuery, null);
            if (rdr2.moveToFirst()) {

                // Tramo dos
                if (iTramo==1 && rdr2.getFloat(3)!=(float)0.0) {
                    iRes = 2;
                }

                // Tramo tres
                if (iTramo==2 && rdr2.getFloat(4)!=(float)0.0) {
                    iRes = 3;
                }

                // Tramo cuatro
                if (iTramo==3 && rdr2.getFloat(5)!=(float)0.0) {
                    iRes = 4;
                }

                // Tramo cinco
                if (iTramo==4 && rdr2.getFloat(6)!=(float)0.0) {
                    iRes = 5;
                }
            }
        }
        catch (Exception e0) {
            iRes = 0;
        }

        return iRes;
    }


    // ------------------------
    // Grabar las líneas PREX del pedido
    // ------------------------
    private void NuevaPrEX() {

        // PREX
        int liLin;
        int liSul;
        int liObsPrs = 0;
        String lcObsArt = "";
        float ldCalCanPrE = (float)0.0;
        boolean lOK;

        int iNumArt = 0;

        // When lee12(12) returns 0, gifts come from the TmpSel entries numbered 1 up to
        // piNumArtOkTramo. Otherwise they come from the TmpNewArt rows of type 12 marked 'P'.
        if (gestorTmpNew.lee12(12)==0) {
            do {
                lOK = true;

                // Ir al último número de línea
                liLin = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);

                // Desde el siguiente número de sublinea
                liSul = gestorPEDLIN.NumSubLineas(liLin,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero)+1;

                // aqui insertar líneas del tempSel temporal
                iNumArt = iNumArt + 1;
                try {
                    oTmpSelAs = gestorTmpSel.lee(iNumArt);
                    if (!(oTmpSelAs==null)) {

                        lcObsArt = oTmpSelAs.getCod();
                        liObsPrs = oTmpSelAs.getPres();
                        ldCalCanPrE = oTmpSelAs.getCan();
                    }
                    else {
                        lOK = false;
                    }
                }
                catch (Exception e0) {
                    // A missing or unreadable entry only skips that number. The loop still moves
                    // on to the next one.
                    lOK = false;
                }

                // Llamar a rutina grabado en bbdd
                if (lOK) {
                    LineaPREX(liLin,liSul,lcObsArt,liObsPrs,ldCalCanPrE);
                }
            }
            while (iNumArt<piNumArtOkTramo);
        }
        else {
            // Artículos PREX de TmpNewArt (tipo 12)
            String cQuery = "SELECT * FROM TmpNewArt WHERE TmpNewArt.fiTmpTip = 12  AND TmpNewArt.fcTmpTip = 'P'";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Ir al último número de línea
                    liLin = gestorPEDLIN.LineaLAST(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero);
                    // Desde el siguiente número de sublinea
                    liSul = gestorPEDLIN.NumSubLineas(liLin,pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero)+1;

                    // Columns 5, 6 and 9 of TmpNewArt hold the code, presentation and quantity
                    // handed to LineaPREX.
                    String lcObsArt1 = rdr1.getString(5);
                    liObsPrs = rdr1.getInt(6);
                    float ldCalCanPrE1 = rdr1.getFloat(9);

                    // Llamar a rutina grabado en bbdd
                    LineaPREX(liLin,liSul,lcObsArt1,liObsPrs,ldCalCanPrE1);

                }
                while (rdr1.moveToNext());
            }
            // This cursor is not in a try. An error here propagates to the caller, whose catch in
            // fxPxE skips the rest of PREX.
            rdr1.close();
        }
    }
}
