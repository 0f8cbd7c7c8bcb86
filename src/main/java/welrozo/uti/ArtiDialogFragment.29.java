package welrozo.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorPromExt;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromExt;

/**
 * Dialog fragment that looks up the promotion conditions for one article of an order.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    public SQLiteDatabase db;
    public String pcCodArt;
    private String pcPreCla ="";
    private String pcPreDes ="";
    private String pcKeyTab ="";
    private float pdPreVal;
    private float pdPrePor;
    private int piPreTip;
    private String pcPreApliFra="";
    public int piPress;
    private int piFactura=0;
    public boolean plYabtnTrz = false;
    public PedidosCab oPedidosCab;
    public Cliente oCliente;
    public General oGeneral;
    public Articulo oArticulo;
    private PromExt oPromExt;
    private GestorArt gestorArt;
    private GestorCliente gestorCli;
    public GestorPromExt gestorPROMEXT;

    public interface onSubmitListener {
        void setOnSubmitListener(String cValor, PedidosLin oLinea, boolean lPrimero, boolean lSegundo);
    }

    /**
     * Picks the extended promotion that applies to the current article and order. Candidates are
     * filtered by article class, client class and exceptions, and the lowest level wins. Fills
     * pcPreCla, piPreTip, pdPreVal, pdPrePor, pcPreApliFra and pcPreDes; pcKeyTab is set only for
     * type 7. Needs oPedidosCab, oCliente, oArticulo, oGeneral, db and the managers to be set
     * first.
     */
    private void LeeCondicionesPRE() {

        String cCli,lcClaCopia="";
        int iDE,iZon,iCan,iEstab,iRutaRep,iRutaMov,iAgencia,iVend,iFide,iDivi,iFam,iSubf,iGru,iMarca,iSecc,iFab,liNumTab=0;
        String cApliFra="",cVacio="",cTipologia,cQuery,cSelectPromExt,cCondAgencia,cCondRutMov,cCondTipologia,cCondFide,cCondVend;
        String cCondFab,cCondOrden,cCondFecha,cCondArt,cCondDiv,cCondFam,cCondGru,cCondMarca,cCondDE,cCondZona;
        String cCondCanal,cCondEstab,cCondRutRep,cCondAge,cCondSecc,cFecha;
        int iNivel=999999;
        String cFecha1,lcxArt,lcxCli,lcxTig,cClaA1,cClaC1,cClaA,cClaC,cClaTabla,lcArtAlf,lcArtAlf1,cFecDesde,cFecHasta;
        String cNombreArt = "",cQueryTab,cQueryOfertas,lcClaEx,cQueryExcA,cQueryArt,lcCla3,lcCla4;
        boolean lOkA,lOkC;
        int liNumTab1,iNum,iNum1;
        Cursor cursor;

            //RECORREMOS LAS CONDICIONES DE PROMOCION EXTENDIDA QUE PUEDEN APLICAR AL ARTICULO Y COMPROBAMOS SUS CLASES Y EXCEPCIONES.
            //DE LAS QUE CUMPLEN SE QUEDA LA DE MENOR NIVEL Y SE PREPARAN SUS DATOS Y SU DESCRIPCION (pcPreCla, pdPreVal, pdPrePor, pcPreDes)

            cCli=oPedidosCab.getCliente();
            iDE=oPedidosCab.getDE();
            iZon=oCliente.getZona();
            iCan=oPedidosCab.getCanal();
            iEstab=oPedidosCab.getEstab();
            iRutaRep=oPedidosCab.getRutRepa();
            iRutaMov=oPedidosCab.getRutMov();
            iAgencia=oPedidosCab.getAgencia();
            iVend=oPedidosCab.getVen();
            cVacio="";
            // Left-padded to 3 so it compares with the three-character tipology column.
            cTipologia=MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
            iFide=oPedidosCab.getFide();

            iDivi=oArticulo.getDiv();
            iFam=oArticulo.getfam();
            iSubf=oArticulo.getSubf();
            iGru=oArticulo.getGru();
            iMarca=oArticulo.getMar();
            iFab=oArticulo.getFab();
            iSecc=oArticulo.getSecc();

        cFecha=oPedidosCab.getFecha();
        // Turns dd/mm/yyyy into yyyymmdd, so the text comparisons in the query follow date order.
        // A shorter date string throws, and the error is handled by the catch below.
        cFecha1=cFecha.substring(6,10)+cFecha.substring(3,5)+cFecha.substring(0,2);

        try {

            //CONSULTAREMOS TODAS LAS PROMOCIONES APLICABLES A ESE ARTICULO.

            cSelectPromExt="SELECT * FROM PromExt WHERE ";
            // Mode '0' ignores dates; mode '1' needs the order date within the range, both ends
            // included.
            cCondFecha=    "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '"+cFecha1+"'"+
                    "                        AND PromExt.ffPromFechaFin >= '"+cFecha1+"')) AND ";
            // A blank article matches every article; presentation 1000 matches every presentation
            // of this article; otherwise the presentation must match exactly.
            cCondArt=" (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '"+MdShared.LPAD(pcCodArt,15)+"' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '"+
                    MdShared.LPAD(pcCodArt,15)+"' AND PromExt.fiPromPrese = "+String.format(Locale.getDefault(),"%03d",piPress)+" ) )  AND ";
            // In each numeric filter 0 means any value. The space padding from %3d is harmless
            // inside a numeric literal.
            cCondDiv="( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = "+String.format(Locale.getDefault(),"%3d",iDivi)+") AND ";
            cCondFam="( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = "+String.format(Locale.getDefault(),"%4d",iFam)+" AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = "+
                    String.format(Locale.getDefault(),"%4d",iFam)+" AND PromExt.fiPromSubfa = "+String.format(Locale.getDefault(),"%3d",iSubf)+") ) AND ";
            cCondGru="( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+String.format(Locale.getDefault(),"%3d",iGru)+")  AND ";
            cCondMarca="( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = "+String.format(Locale.getDefault(),"%3d",iMarca)+") AND ";
            // A blank client matches everyone; address 1000 matches every delivery address of this
            // client.
            cCondDE="( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '"+cCli+"' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '"+
                    cCli+"' AND  PromExt.fiPromDirEnvio = "+String.format(Locale.getDefault(),"%04d",iDE)+" ) )  AND ";
            cCondZona="( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+String.format(Locale.getDefault(),"%3d",iZon)+") AND ";
            cCondCanal="( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+String.format(Locale.getDefault(),"%3d",iCan)+") AND ";
            cCondEstab="( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+String.format(Locale.getDefault(),"%3d",iEstab)+") AND ";
            cCondRutRep="( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = "+String.format(Locale.getDefault(),"%3d",iRutaRep)+") AND ";
            cCondAge="( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = "+String.format(Locale.getDefault(),"%3d",oGeneral.getAge())+") AND ";
            cCondRutMov="( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = "+String.format(Locale.getDefault(),"%3d",iRutaMov)+") AND ";
            cCondAgencia="( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = "+String.format(Locale.getDefault(),"%3d",iAgencia)+") AND ";
            cCondTipologia="( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '"+cTipologia+"') AND ";
            cCondFide="( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = "+String.format(Locale.getDefault(),"%3d",iFide)+") AND ";
            cCondVend="( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = "+String.format(Locale.getDefault(),"%3d",iVend)+") AND ";
            cCondSecc="( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+String.format(Locale.getDefault(),"%03d",iSecc)+") AND ";
            cCondFab="( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+String.format(Locale.getDefault(),"%03d",iFab)+") AND ";
            // Only rows with order 0 are considered.
            cCondOrden="( PromExt.fiPromOrden = 0)";

            cQuery=cSelectPromExt+cCondFecha+cCondArt+cCondDiv+cCondFam+cCondGru+cCondMarca+cCondDE+cCondZona+cCondCanal+cCondEstab+cCondRutRep+cCondAge+
                    cCondRutMov+cCondAgencia+cCondTipologia+cCondFide+cCondVend+cCondSecc+cCondFab+cCondOrden;

            //LAS SELECCIONADAS SE FILTRAN DESPUES POR CLASE DE ARTICULO, CLASE DE CLIENTE Y EXCEPCIONES

            cursor = db.rawQuery(cQuery, null);

            if (cursor.moveToFirst()) {

                // Start value for the level search; only a row with a lower level is chosen.
                iNivel=999999;
                do {

                    // Columns 35 and 36 hold the article class and client class; an empty class
                    // passes that filter.
                    cClaA = cursor.getString(35);
                    cClaC = cursor.getString(36);
                    lOkA = true;
                    lOkC = true;

                    if(cClaA.trim().equals(cVacio) || gestorArt.TieneClase(pcCodArt,piPress,cClaA.trim())) {} else { lOkA=false; }
                    // The client class is checked only when the article class passed.
                    if(lOkA) { if(cClaC.trim().equals(cVacio)) {} else { if(gestorCli.TieneClase(cCli,iDE,cClaC.trim())) {lOkC=true;} else {lOkC=false;}}}

                    //SI PASA LOS FILTROS DE CLASE MONTAMOS LA CLAVE COMPLETA DE LA PROMOCION
                    if(lOkA && lOkC) {

                        lcxArt=MdShared.LPAD(cursor.getString(1),15);
                        lcxCli=MdShared.LPAD(cursor.getString(10),10);
                        lcxTig=MdShared.LPAD(cursor.getString(32),3);

                        cClaA1=MdShared.RPAD(cClaA.trim(),5);
                        // Padded to 5 so it fills its fixed slot in the key.
                        cClaC=MdShared.RPAD(cClaC.trim(),5);

                        // This is the same key as the one saved below but without the trailing
                        // zeros; it is prefixed with "C" or "A" to look up exceptions.
                        lcClaEx=lcxArt+
                                String.format(Locale.getDefault(),"%04d",cursor.getInt( 2))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(3))+
                                String.format(Locale.getDefault(),"%04d",cursor.getInt(4))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(5))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(6))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(7))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(8))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(9))+
                                lcxCli+
                                String.format(Locale.getDefault(),"%04d",cursor.getInt(11))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(12))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(14))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(13))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(30))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(31))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(27))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(28))+
                                lcxTig+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(33))+
                                String.format(Locale.getDefault(),"%03d",cursor.getInt(34))+
                                cClaA1+cClaC;

                        //COMPROBAMOS QUE LA CLAVE NO ESTE EN LAS EXCEPCIONES DEL CLIENTE (C) NI EN LAS DEL ARTICULO (A)

                        cQueryExcA= "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C"+lcClaEx+"' AND PromocionesExc.fcPromExcCodigo = '"+
                                MdShared.LPAD(cCli,15)+"' AND PromocionesExc.fiPromExcDirEnvio = "+String.format(Locale.getDefault(),"%3d",iDE);
                        iNum=  ExecuteScalar(cQueryExcA);

                        // A client exception drops the promotion; the article exception is only
                        // checked when there is none.
                        if (iNum ==0) {

                            cQueryExcA = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "' AND PromocionesExc.fcPromExcCodigo = '" +
                                    MdShared.LPAD(pcCodArt, 15) + "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                            iNum1=ExecuteScalar(cQueryExcA);

                            if (iNum1 ==0) {

                                // Strict comparison, so on equal levels the first row returned is
                                // kept, and a level of 999999 or more is never chosen.
                                if (cursor.getInt( 23)<iNivel ){

                                    //NOS QUEDAMOS CON LA PROMOCION DE MENOR NIVEL

                                    iNivel = cursor.getInt(23) ;

                                    // This key must match the layout used by the substring offsets
                                    // below, 101 characters in all: article 0-15, col 2 at 15-19,
                                    // col 3 at 19-22, col 4 at 22-26, cols 5-9 at 26-41, client
                                    // 41-51, col 11 at 51-55, then cols 12, 14, 13, 30, 31, 27, 28
                                    // in three-digit slots up to 76, tipology 76-79, cols 33 and
                                    // 34 up to 85, article class 85-90, client class 90-95 and six
                                    // zeros 95-101. Any number wider than its slot, or negative,
                                    // shifts every later field.
                                    lcClaCopia = lcxArt + String.format(Locale.getDefault(),"%04d",cursor.getInt( 2))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(3))+
                                            String.format(Locale.getDefault(),"%04d",cursor.getInt(4))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(5))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(6))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(7))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(8))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(9))+
                                            lcxCli+
                                            String.format(Locale.getDefault(),"%04d",cursor.getInt(11))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(12))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(14))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(13))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(30))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(31))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(27))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(28))+
                                            lcxTig+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(33))+
                                            String.format(Locale.getDefault(),"%03d",cursor.getInt(34))+cClaA1+cClaC+String.format(Locale.getDefault(),"%06d",0);

                                    // Taken only from the chosen row, so the invoice check below
                                    // uses the winning promotion's flag.
                                    cApliFra = cursor.getString(24);

                                    // Column 18 of the chosen row.
                                    liNumTab=cursor.getInt(18) ;

                                    pcPreApliFra = cApliFra;

                                }

                            }
                        }

                    }

                } while (cursor.moveToNext());

            }

                cursor.close();

                if( !lcClaCopia.trim().equals(cVacio)) {
                    // With piFactura 0 every promotion is kept; with 1 a promotion whose flag is
                    // "0" is dropped; with 2 one whose flag is "1" is dropped.
                    if ( piFactura!= 0 ) {
                        if (piFactura == 1  && cApliFra.trim().equals("0"))  lcClaCopia=cVacio;
                        if (piFactura == 2  && cApliFra.trim().equals("1"))  lcClaCopia=cVacio;
                    }
                }


                if(lcClaCopia.trim().equals(cVacio) ) {} else {

                // Blank fields are passed as the same run of spaces; a field whose first character
                // is not a space is trimmed; a left-padded value keeps its leading spaces.
                lcxArt=lcClaCopia.substring(0,15); if(lcxArt.trim().equals(cVacio)) { lcxArt="               ";} else {if(lcxArt.substring(0,1).trim().equals(cVacio)) {} else {lcxArt=lcxArt.trim(); }}
                lcxCli=lcClaCopia.substring(41,51); if(lcxCli.trim().equals(cVacio)) { lcxCli="          ";} else {if(lcxCli.substring(0,1).trim().equals(cVacio)) {} else {lcxCli=lcxCli.trim(); }}
                lcxTig=MdShared.LPAD(lcClaCopia.substring(76,79),3); if(lcxTig.trim().equals(cVacio)) { lcxTig="   ";} else {if(lcxTig.substring(0,1).trim().equals(cVacio)) {} else {lcxTig=lcxTig.trim(); }}
                cClaA1=lcClaCopia.substring(85,90);
                cClaC1=lcClaCopia.substring(90,95);


                //CON LOS CAMPOS DE LA CLAVE LEEMOS LA PROMOCION DE PromExt Y LA MOSTRAREMOS SEGUN SU TIPO

                oPromExt = gestorPROMEXT.LeePromExt(lcxArt,StringToInteger(lcClaCopia.substring(15,19)),StringToInteger(lcClaCopia.substring(19,22)),StringToInteger(lcClaCopia.substring(22,26)),
                        StringToInteger(lcClaCopia.substring(26,29)), StringToInteger(lcClaCopia.substring(29,32)), StringToInteger(lcClaCopia.substring(32,35)), StringToInteger(lcClaCopia.substring(35,38)),
                        StringToInteger(lcClaCopia.substring(38,41)), lcxCli, StringToInteger(lcClaCopia.substring( 51,55)), StringToInteger(lcClaCopia.substring( 55,58)),
                        StringToInteger(lcClaCopia.substring(58,61)), StringToInteger(lcClaCopia.substring(61,64)), StringToInteger(lcClaCopia.substring( 64,67)), StringToInteger(lcClaCopia.substring(67,70)),
                        StringToInteger(lcClaCopia.substring(70,73)), StringToInteger(lcClaCopia.substring(73,76)), lcxTig, StringToInteger(lcClaCopia.substring(79,82)), StringToInteger(lcClaCopia.substring(82,85)),
                        cClaA1, cClaC1, 0);


                if (oPromExt != null) {

                    piPreTip = oPromExt.getTipo();
                    pcPreCla = lcClaCopia;

                    // Either branch appends 15 characters, so pcPreCla has the same length whether
                    // or not the promotion is unique.
                    if(oPromExt.getUnico().trim().equals("1" ) )  { pcPreCla=pcPreCla+MdShared.LPAD(pcCodArt,15); } else { pcPreCla=pcPreCla+"               "; }

                    // Types 2 and 3 take both quantities; 4, 8 and 9 take the value; any other
                    // type leaves pdPreVal and pdPrePor as they were from a previous call.
                    switch (piPreTip) {

                        case  2 : {    //PROMOCION A x B

                            pdPreVal = oPromExt.getCan1();
                            pdPrePor = oPromExt.getCan2();

                            break;
                        }

                        case  3 : {   //OBSEQUIO DE ARTICULO

                            pdPreVal = oPromExt.getCan1();
                            pdPrePor = oPromExt.getCan2();

                            break;
                        }

                        case  4 : {   //DESCUENTO EN %

                            pdPreVal = oPromExt.getVal();

                            break;
                        }

                        case   7: {       //PROMOCION EN CANTIDAD SEGUN LA TABLA PrxTabProCan

                            // Drops the trailing six zeros, leaving the 95-character key, then
                            // pads it with blanks to 120 characters, because the lookup compares
                            // the whole text.
                            cClaTabla=lcClaCopia.substring(0,lcClaCopia.length()-6);
                            cClaTabla =cClaTabla+ MdShared.Repite(" ",120-cClaTabla.length());

                            // When the seventh character of the plus setting is "1", the first 15
                            // characters become the article field right-padded instead of
                            // left-padded.
                            if( oGeneral.getPlus().substring(6,7).equals("1") ){ //CLAVE TABLA PROPIA POR ARTICULO
                                lcArtAlf=lcClaCopia.substring(0,15);
                                lcArtAlf1=MdShared.RPAD(lcArtAlf,15);
                                cClaTabla =lcArtAlf1+cClaTabla.substring(15,cClaTabla.length());
                            }

                            liNumTab1 = 0;

                            // One table row is expected per key, but every matching row is read.
                            cQueryTab="SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = '"+cClaTabla+"'";

                            Cursor rdr2 =db.rawQuery(cQueryTab, null);

                            if (rdr2.moveToFirst()) {

                                do {

                                    pcKeyTab = cClaTabla;

                                    lcCla3=lcClaCopia;

                                    if ( rdr2.getString(22).trim().equals("1") ) {lcCla3=lcClaCopia.substring(0 ,84)+MdShared.LPAD(pcCodArt,15);}

                                    lcCla4=lcCla3;

                                    if (rdr2.getString(22).trim().equals("1") ) {pcPreCla=pcPreCla.substring( 0, 91)+MdShared.LPAD(pcCodArt,15)+String.format(Locale.getDefault(),"%03d",piPress);}

                                    //CONTAMOS LOS TRAMOS DE LA TABLA CON LAS DOS CANTIDADES INFORMADAS

                                    if (rdr2.getFloat(2) != 0 && rdr2.getFloat(12) != 0) liNumTab1 ++;
                                    if (rdr2.getFloat(3) != 0 && rdr2.getFloat(13) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(4) != 0 && rdr2.getFloat(14) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(5) != 0 && rdr2.getFloat(15) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(6) != 0 && rdr2.getFloat(16) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(7) != 0 && rdr2.getFloat(17) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(8) != 0 && rdr2.getFloat(18) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(9) != 0 && rdr2.getFloat(19) != 0)  liNumTab1 ++;
                                    if (rdr2.getFloat(10) != 0 && rdr2.getFloat(20) != 0) liNumTab1 ++;
                                    if (rdr2.getFloat(11) != 0 && rdr2.getFloat(21) != 0) liNumTab1 ++;

                                    // Values are taken from the first tier only when exactly one
                                    // tier is filled.
                                    if (liNumTab1==1)  {

                                        pdPreVal=rdr2.getFloat(2);
                                        pdPrePor=rdr2.getFloat(12);

                                    }

                                    if( liNumTab1==0 ) lcClaCopia=cVacio; else lcClaCopia=lcCla4;

                                } while (rdr2.moveToNext());


                            }
                            rdr2.close();

                            break;
                        }

                        case  8 : {   //DESCUENTO EN IMPORTE

                            pdPreVal = oPromExt.getVal();

                            break;
                        }

                        case  9 : {  //NUMERO DE LA TABLA

                            pdPreVal =oPromExt.getVal();

                            break;
                        }

                    }

                    //SI LA TABLA DE OFERTAS LO INDICA PASA A TIPO 10

                    if (piPreTip == 9) {

                        // The table number is the promotion value truncated to an integer and
                        // zero-padded to three digits, so 7.9 gives "007".
                        cQueryOfertas = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(),"%03d",(int) oPromExt.getVal());

                        Cursor rdr3=db.rawQuery(cQueryOfertas, null);

                        if (rdr3.moveToFirst()) {
                            do {
                                // Any matching offer row with "1" in column 22 turns the type into
                                // 10, which only changes the description text.
                                if ( rdr3.getString(22).trim().equals("1" )) { piPreTip = 10; }
                            } while (rdr3.moveToNext());

                        }
                        rdr3.close();
                    }

                    // pcPreDes is appended to, not reset. Each call adds 30 characters of name, 30
                    // of dates and three 40-character lines: 180 in all.
                    pcPreDes=pcPreDes+MdShared.RPAD(oPromExt.getDesc(),30);

                    if ( oPromExt.getSiFec().trim().equals("1") ) {

                        cFecDesde=oPromExt.getDeFec() ;
                        // Stored yyyymmdd dates are shown as dd/mm/yyyy.
                        cFecDesde=cFecDesde.substring(6,8)+"/"+cFecDesde.substring(4,6)+"/"+cFecDesde.substring(0,4);
                        cFecHasta=oPromExt.getHaFec() ;
                        cFecHasta=cFecHasta.substring(6,8)+"/"+cFecHasta.substring(4,6)+"/"+cFecHasta.substring(0,4);
                        pcPreDes=pcPreDes+MdShared.RPAD(cFecDesde+"-"+cFecHasta ,30);
                    }
                    else {
                        pcPreDes=pcPreDes+MdShared.RPAD(cVacio,30);
                    }

                    switch (piPreTip) {
                        case  2 : {     //PROMOCION A x B

                            pcPreDes=pcPreDes+MdShared.RPAD("Promocion A x B ",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(),40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  3 : {   //ARTICULOS OBSEQUIOS INFORMATIVOS

                            pcPreDes=pcPreDes+MdShared.RPAD("Obsequio de articulo ("+oPromExt.getObs().trim()+"/"+String.format(Locale.getDefault(),"%03d",oPromExt.getPres())+")",40);

                            cQueryArt= "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+oPromExt.getObs()+"' AND Articulos.fiArtPrese = "+
                                    String.format(Locale.getDefault(),"%03d",oPromExt.getObsPres());

                            Cursor rdr4 = db.rawQuery(cQueryArt, null);

                            // If several articles match, the last description wins; if none match,
                            // the name stays empty.
                            if (rdr4.moveToFirst()) {
                                do {
                                    cNombreArt = rdr4.getString(0);
                                } while (rdr4.moveToNext());
                            }
                            rdr4.close();

                            pcPreDes=pcPreDes+MdShared.RPAD(cNombreArt,40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan())+" x "+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()),40);

                            break;
                        }
                        case  4 : {    //DESCUENTOS POR PORCEN INFORMATIVOS
                            pcPreDes=pcPreDes+MdShared.RPAD("Descuento en %",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,2).trim(),40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  7 : {    //PROMOCION EN CANTIDAD SEGUN TABLA
                            pcPreDes=pcPreDes+MdShared.RPAD("Promocion en cantidad segun Tabla",40);
                            // Shows the two quantities only when both are set; otherwise the
                            // generic text is used.
                            if (pdPreVal != 0 && pdPrePor != 0) {
                                pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+"+"+MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(),40);
                            }
                            else {
                                pcPreDes=pcPreDes+MdShared.RPAD("PROM. A + B",40);
                            }
                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  8 : {    //DESCUENTOS POR IMPORTE INFORMATIVOS
                            pcPreDes=pcPreDes+MdShared.RPAD("Descuento en Importe",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciPre()).trim(),40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case  9  : {   //TABLA A APLICAR

                            pcPreDes=pcPreDes+MdShared.RPAD("Condicion x Cantidad",40);

                            pcPreDes=pcPreDes+MdShared.RPAD("Tabla a aplicar ("+MdShared.fFormataVer(pdPreVal,2).trim()+")",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }
                        case 10 : {      //TABLA A APLICAR (TIPO 10)

                            pcPreDes=pcPreDes+MdShared.RPAD("Condicion x Cantidad",40);

                            pcPreDes=pcPreDes+MdShared.RPAD("Tabla a aplicar ("+MdShared.fFormataVer(pdPreVal,2).trim()+")",40);

                            pcPreDes=pcPreDes+MdShared.RPAD(cVacio,40);

                            break;
                        }


                    }

                }

            }

          } catch (Exception e) {
            // Any failure, from a bad date string or a cursor read, lands here; fields already
            // assigned keep their values.
            plYabtnTrz=false;
            AvisoYN("ERROR (LeeCondionesPRE)", e.getMessage(), getActivity());

        }
    }

}
