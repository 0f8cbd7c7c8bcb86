package welrozo.uti;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.bbdd.GestorOfertas;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Ofertas;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment
        implements  DialogoTRZ.onSubmitListener,
                    DialogoTexto.onSubmitListener,
                    DialogoEAN.onSubmitListener,
                    DialogoPrevi.onSubmitListener {
    private CheckBox chkCoe;
    public PedidosCab oPedidosCab;
    public Articulo oArticulo;
    public Cliente oCliente;
    public SQLiteDatabase db;
    public General oGeneral;
    public GestorOfertas gestorOFERTA;
    public String pcCodArt;
    private float pdCoePreAJU;
    private float pdOfVal, pdOfPor;
    private int piOfTip, piOfApl;
    public int piPress;
    private String pcCECla="", pcOfDes="", pcOfCla="", pcKeyOTab = "";
    public boolean plYabtnTrz = false;
    private Ofertas oOferta;

    public interface onSubmitListener {
        void setOnSubmitListener(
                                 String pcCodigoAnterior,
                                 PedidosLin oAlbLinAnt,
                                 boolean plNuevoInsertado,
                                 boolean plBtnAnteriorEnabled
        );
    }

    private void LeeCondicionesOFE() {
        String lcxArt, lcxCli, cFecha, lcClaEx, cQuery, cComm, lcxTig;
        int    liOfeTipo=0, liNum, liNumTab=0, iDivi, iFam, iSubf, iGru, iMarca, iEstab, iRutaRep, iAgencia
                , iRutaMov, iZon, iFide, iSecc, iFab, iDE, iNivel = 999999, iCan, iVend;
        float  ldDBase, ldDto=0, ldTar=0, ldAcuPor=0, ldDtosPor=0, ldDtosPre=0;
        String lcCla = "", lcxFecha;
        Cursor rdr, rdr1;

        String cCli = oPedidosCab.getCliente();
        iDE     = oPedidosCab.getDE();
        iZon    = oCliente.getZona();
        iCan    = oPedidosCab.getCanal();
        iEstab  = oPedidosCab.getEstab();
        iRutaRep= oPedidosCab.getRutRepa();
        iRutaMov= oPedidosCab.getRutMov();
        iAgencia= oPedidosCab.getAgencia();
        iVend   = oPedidosCab.getVen();
        lcxTig	= MdShared.LPAD(oPedidosCab.getFacTipologia(),3);
        iFide   = oPedidosCab.getFide();
        iDivi   = oArticulo.getDiv();
        iFam    = oArticulo.getfam();
        iSubf   = oArticulo.getSubf();
        iGru    = oArticulo.getGru();
        iMarca  = oArticulo.getMar();
        iFab    = oArticulo.getFab();
        iSecc   = oArticulo.getSecc();

        cFecha = oPedidosCab.getFecha();
        lcxFecha = cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2);

        if (oCliente.getTarifa() == 1) ldTar = oArticulo.getTar1();
        if (oCliente.getTarifa() == 2) ldTar = oArticulo.getTar2();
        if (oCliente.getTarifa() == 3) ldTar = oArticulo.getTar3();
        if (oCliente.getTarifa() == 4) ldTar = oArticulo.getTar4();
        if (oCliente.getTarifa() == 5) ldTar = oArticulo.getTar5();
        if (oCliente.getTarifa() == 6) ldTar = oArticulo.getTar6();
        if (!pcCECla.trim().equals("") && chkCoe.isChecked()) ldTar = pdCoePreAJU;

        try {
            Reabre();
            // Limpia la tabla temporal de los descuentos
            db.execSQL("DELETE FROM TmpDto");
            AceraOfertas();
            // Ofertas vigentes en la fecha del pedido que aplican al articulo y al cliente
            cQuery = "SELECT * FROM Ofertas WHERE ";
            cQuery += "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '"+lcxFecha+"'";
            cQuery += "                        AND Ofertas.fOfeHaFec >= '"+lcxFecha+"')) AND ";
            cQuery += "(Ofertas.fcOfeArt = '               ' OR (Ofertas.fcOfeArt = '"+ MdShared.LPAD(pcCodArt,15) +"' AND Ofertas.fiOfePres = 0 AND "+ piPress +" = 0) OR (Ofertas.fcOfeArt  = '"+MdShared.LPAD(pcCodArt,15)+"' AND (Ofertas.fiOfePres = "+String.format(Locale.getDefault(), "%03d", piPress)+" OR Ofertas.fiOfePres = 1000 ) )   ) AND ";
            cQuery += "( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = "	+String.format(Locale.getDefault(), "%3d",iDivi)+") AND ";
            cQuery += "( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = "	+String.format(Locale.getDefault(), "%4d",iFam)+" AND Ofertas.fiOfeSub = 0 ) OR ( Ofertas.fiOfeFam = "	+String.format(Locale.getDefault(), "%4d",iFam)+" AND Ofertas.fiOfeSub = "	+String.format(Locale.getDefault(), "%3d",iSubf)+") ) AND ";
            cQuery += "( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = "	+String.format(Locale.getDefault(), "%3d",iGru)+")  AND ";
            cQuery += "( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = "	+String.format(Locale.getDefault(), "%3d",iMarca)+") AND ";
            cQuery += "( Ofertas.fcOfeCli = '          '  OR ( Ofertas.fcOfeCli = '"+cCli+"' ";
            cQuery += "AND  ( Ofertas.fiOfeDE = "+String.format(Locale.getDefault(), "%04d",iDE)+" OR Ofertas.fiOfeDE = 1000 ) ) ) AND ";
            cQuery += "( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = "	+String.format(Locale.getDefault(), "%3d",iZon)+") AND ";
            cQuery += "( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = "	+String.format(Locale.getDefault(), "%3d",iCan)+") AND ";
            cQuery += "( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = "	+String.format(Locale.getDefault(), "%3d",iEstab)+") AND ";
            cQuery += "( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = "	+String.format(Locale.getDefault(), "%3d",iRutaRep)+") AND ";
            cQuery += "( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = "	+String.format(Locale.getDefault(), "%3d",oGeneral.getAge())+") AND ";
            cQuery += "( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = "	+String.format(Locale.getDefault(), "%3d",iRutaMov)+") AND ";
            cQuery += "( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = "	+String.format(Locale.getDefault(), "%3d",iAgencia)+") AND ";
            cQuery += "( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = '"	+lcxTig.trim()+"') AND ";
            cQuery += "( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = "	+String.format(Locale.getDefault(), "%3d",iFide)+") AND ";
            cQuery += "( Ofertas.fiOfeVendedor = 0 OR Ofertas.fiOfeVendedor = "	+String.format(Locale.getDefault(), "%3d",iVend)+") AND ";
            cQuery += "( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = "	+String.format(Locale.getDefault(), "%3d",iSecc)+") AND ";
            cQuery += "( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = "	+String.format(Locale.getDefault(), "%3d",iFab)+")";

            // Ver Excepciones segun Cliente y Articulo
            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Clave de la oferta: articulo, condiciones, cliente, tipologia y restantes condiciones
                    lcxArt = MdShared.LPAD(rdr.getString(1),15);
                    lcxCli	= MdShared.LPAD(rdr.getString(10),10);
                    lcxTig	= MdShared.RPAD(rdr.getString(47),3);
                    lcClaEx = lcxArt+String.format(Locale.getDefault(), "%04d",rdr.getInt(2))+String.format(Locale.getDefault(), "%03d",rdr.getInt(3))+String.format(Locale.getDefault(), "%04d",rdr.getInt(4))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(5))+String.format(Locale.getDefault(), "%03d",rdr.getInt(6))+String.format(Locale.getDefault(), "%03d",rdr.getInt(7))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(8))+String.format(Locale.getDefault(), "%03d",rdr.getInt(9))+
                            lcxCli+String.format(Locale.getDefault(), "%04d",rdr.getInt(11))+String.format(Locale.getDefault(), "%03d",rdr.getInt(12))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(13))+String.format(Locale.getDefault(), "%03d",rdr.getInt(14))+String.format(Locale.getDefault(), "%03d",rdr.getInt(15))+
                            String.format(Locale.getDefault(), "%03d",rdr.getInt(16))+String.format(Locale.getDefault(), "%03d",rdr.getInt(17))+String.format(Locale.getDefault(), "%03d",rdr.getInt(18))+
                            lcxTig+String.format(Locale.getDefault(), "%03d",rdr.getInt(48))+String.format(Locale.getDefault(), "%03d",rdr.getInt(49));

                    cQuery = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'C"+lcClaEx+"' AND OfertasExc.fcOfeExcCodigo = '"+MdShared.LPAD(cCli,15)+"' AND OfertasExc.fiOfeExcDE = "+String.format(Locale.getDefault(), "%3d",iDE);
                    liNum = ExecuteScalar(cQuery);

                    if ( liNum == 0 ) {
                        cQuery = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'A"+lcClaEx+"' AND OfertasExc.fcOfeExcCodigo = '"+MdShared.LPAD(pcCodArt,15)+"' AND OfertasExc.fiOfeExcDE = "+String.format(Locale.getDefault(), "%3d",piPress);
                        liNum = ExecuteScalar(cQuery);

                        if ( liNum == 0 ) {
                            if ( (rdr.getInt(20)) < iNivel ) {
                                iNivel = rdr.getInt(20);
                                lcCla = lcxArt;
                                lcCla +=String.format(Locale.getDefault(), "%04d",rdr.getInt(2))+String.format(Locale.getDefault(), "%03d",rdr.getInt(3))+String.format(Locale.getDefault(), "%04d",rdr.getInt(4))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(5))+String.format(Locale.getDefault(), "%03d",rdr.getInt(6))+String.format(Locale.getDefault(), "%03d",rdr.getInt(7))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(8))+String.format(Locale.getDefault(), "%03d",rdr.getInt(9))+
                                        lcxCli+String.format(Locale.getDefault(), "%04d",rdr.getInt(11))+String.format(Locale.getDefault(), "%03d",rdr.getInt(12))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(13))+String.format(Locale.getDefault(), "%03d",rdr.getInt(14))+String.format(Locale.getDefault(), "%03d",rdr.getInt(15))+
                                        String.format(Locale.getDefault(), "%03d",rdr.getInt(16))+String.format(Locale.getDefault(), "%03d",rdr.getInt(17))+String.format(Locale.getDefault(), "%03d",rdr.getInt(18))+
                                        lcxTig+String.format(Locale.getDefault(), "%03d",rdr.getInt(48))+String.format(Locale.getDefault(), "%03d",rdr.getInt(49))+
                                        String.format(Locale.getDefault(), "%06d",rdr.getInt(0));
                                liOfeTipo = rdr.getInt(19);
                                if ( liOfeTipo == 4 && oGeneral.getPlus().substring(4,5).equals("1") ) {
                                    db.execSQL("DELETE FROM TmpDto");
                                    ldDto = 0;
                                    if (oCliente.getTarifa()  ==1) ldDto = rdr.getFloat(29);
                                    if (oCliente.getTarifa()  ==2) ldDto = rdr.getFloat(30);
                                    if (oCliente.getTarifa()  ==3) ldDto = rdr.getFloat(31);
                                    if (oCliente.getTarifa()  ==4) ldDto = rdr.getFloat(32);
                                    if (oCliente.getTarifa()  ==5) ldDto = rdr.getFloat(33);
                                    if (oCliente.getTarifa()  ==6) ldDto = rdr.getFloat(34);
                                    cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) " +
                                            "VALUES ("+
                                            String.format(Locale.getDefault(), "%06d",rdr.getInt(0))+","+
                                            String.valueOf(ldDto)+","+
                                            String.format(Locale.getDefault(), "%01d",rdr.getInt(46))+","+
                                            String.format(Locale.getDefault(), "%01d",rdr.getInt(35))+","+
                                            String.format(Locale.getDefault(), "%01d",rdr.getInt(45))+ ")";
                                    db.execSQL(cComm);
                                }
                            }

                            if ( liOfeTipo == 4 && !oGeneral.getPlus().substring(4,5).equals("1") ) {
                                ldDto = 0;
                                if (oCliente.getTarifa()  ==1) ldDto = rdr.getFloat(29);
                                if (oCliente.getTarifa()  ==2) ldDto = rdr.getFloat(30);
                                if (oCliente.getTarifa()  ==3) ldDto = rdr.getFloat(31);
                                if (oCliente.getTarifa()  ==4) ldDto = rdr.getFloat(32);
                                if (oCliente.getTarifa()  ==5) ldDto = rdr.getFloat(33);
                                if (oCliente.getTarifa()  ==6) ldDto = rdr.getFloat(34);
                                cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) " +
                                        "VALUES ("+String.format(Locale.getDefault(), "%06d",rdr.getInt(0))+","+String.valueOf(ldDto)+","+String.format(Locale.getDefault(), "%01d",rdr.getInt(46))+","+String.format(Locale.getDefault(), "%01d",rdr.getInt(35))+","+String.format(Locale.getDefault(), "%01d",rdr.getInt(45))+ ")";
                                db.execSQL(cComm);
                            }
                        }
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();

            //-------------------------------------------------------------------------------------
            // Obtiene las condiciones de oferta
            //-------------------------------------------------------------------------------------
            if ( lcCla.trim().equals("") )			return;

            lcxArt = lcCla.substring(0,15);
            if ( lcxArt.trim().equals("") ) {
                lcxArt = "               ";
            } else if ( lcxArt.substring(0,1).trim().equals("") ){
            } else lcxArt = lcxArt.trim();

            lcxCli = lcCla.substring(41,51);
            if ( lcxCli.trim().equals("") ) {
                lcxCli = "          ";
            } else if ( lcxCli.substring(0,1).trim().equals("") ){
            } else lcxCli = lcxCli.trim();

            lcxTig = lcCla.substring(76,79);
            if ( lcxTig.trim().equals("") ) {
                lcxTig = "   ";
            } else if ( lcxTig.substring(0,1).trim().equals("") ){
            } else lcxTig = lcxTig.trim();

            oOferta = gestorOFERTA.LeeOferta(StringToInteger(lcCla.substring(85,91)),
                    lcxArt,
                    StringToInteger(lcCla.substring(15,19)),
                    StringToInteger(lcCla.substring(19,22)),
                    StringToInteger(lcCla.substring(22,26)),
                    StringToInteger(lcCla.substring(26,29)),
                    StringToInteger(lcCla.substring(29,32)),
                    StringToInteger(lcCla.substring(32,35)),
                    StringToInteger(lcCla.substring(35,38)),
                    StringToInteger(lcCla.substring(38,41)),
                    lcxCli,
                    StringToInteger(lcCla.substring(51,55)),
                    StringToInteger(lcCla.substring(55,58)),
                    StringToInteger(lcCla.substring(58,61)),
                    StringToInteger(lcCla.substring(61,64)),
                    StringToInteger(lcCla.substring(64,67)),
                    StringToInteger(lcCla.substring(67,70)),
                    StringToInteger(lcCla.substring(70,73)),
                    StringToInteger(lcCla.substring(73,76)),
                    lcxTig,
                    StringToInteger(lcCla.substring(79,82)),
                    StringToInteger(lcCla.substring(82,85))
            );
            if (oOferta!=null) {
                pdOfVal = 0;
                pdOfPor = 0;

                piOfTip = oOferta.getTipo();
                piOfApl = oOferta.getApli();
                pcOfCla = lcCla;
                if (oOferta.getUnico().trim().equals("1")) {
                    pcOfCla+=MdShared.LPAD(pcCodArt,15);
                } else {
                    pcOfCla+="               ";
                }

                switch (piOfTip) {

                    case 1:
                        if (oCliente.getTarifa()  ==1) pdOfVal = oOferta.getPre1();
                        if (oCliente.getTarifa()  ==2) pdOfVal = oOferta.getPre2();
                        if (oCliente.getTarifa()  ==3) pdOfVal = oOferta.getPre3();
                        if (oCliente.getTarifa()  ==4) pdOfVal = oOferta.getPre4();
                        if (oCliente.getTarifa()  ==5) pdOfVal = oOferta.getPre5();
                        if (oCliente.getTarifa()  ==6) pdOfVal = oOferta.getPre6();
                        break;

                    case 2:
                        pdOfVal = oOferta.getCan();
                        pdOfPor = oOferta.getAdi();
                        break;

                    case 3:
                        pdOfVal = oOferta.getCan();
                        pdOfPor = oOferta.getAdi();
                        break;

                    case 4:
                    {
                        Cursor rdro;
                        float ldDto1;

                        ldAcuPor = 0;
                        ldDBase = MdShared.Redondea(ldTar, oGeneral.getDeciPre());

                        // Aplica en cascada los descuentos de la tabla temporal
                        cQuery = "SELECT * FROM TmpDto ORDER BY tmpiOrd";
                        rdro = db.rawQuery(cQuery, null);
                        if (rdro.moveToFirst()) {
                            do {
                                if ( rdro.getInt(2) == 1 ) {
                                    ldDto1 = rdro.getFloat(1) * ldTar    / 100;
                                } else {
                                    ldDto1	= rdro.getFloat(1) * ldDBase / 100;
                                }

                                if ( rdro.getInt(4) == 2 ) {
                                    ldDto1 = ldDBase - MdShared.Redondea(ldDBase - ldDto1, oGeneral.getDeciPre() - rdro.getInt(3));
                                }

                                ldDBase -= ldDto1;

                                if ( rdro.getInt(4) == 1 ) {
                                    ldDtosPor += ldDto1;
                                } else {
                                    ldDtosPre += ldDto1;
                                }
                            } while (rdro.moveToNext());

                        }
                        rdro.close();

                        pdOfVal = ldTar - ldDtosPre;
                        if (pdOfVal !=0) {
                            ldAcuPor = 100 * ldDtosPor / pdOfVal;
                        }
                        pdOfPor = ldAcuPor;

                        break;
                    }

                    case 5:
                        pdOfVal = oOferta.getCan();
                        pdOfPor = oOferta.getAdi();
                        break;

                    case 6:
                        if (oOferta.getTari() ==1) pdOfVal = oArticulo.getTar1();
                        if (oOferta.getTari() ==2) pdOfVal = oArticulo.getTar2();
                        if (oOferta.getTari() ==3) pdOfVal = oArticulo.getTar3();
                        if (oOferta.getTari() ==4) pdOfVal = oArticulo.getTar4();
                        if (oOferta.getTari() ==5) pdOfVal = oArticulo.getTar5();
                        if (oOferta.getTari() ==6) pdOfVal = oArticulo.getTar6();

                        pdOfPor = oOferta.getTari();
                        break;

                    case 7:
                    {
                        String cKeyTab = lcCla.substring(0,85)+MdShared.Repite(" ",35);
                        if ( oGeneral.getPlus().substring(6,7).equals("1")) {
                            lcxArt = cKeyTab.substring(0,15);
                            lcxArt = MdShared.RPAD(lcxArt,15);
                            cKeyTab= lcxArt + cKeyTab.substring(15, cKeyTab.length());
                        }
                        cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ' "+cKeyTab+"'";
                        rdr1 = db.rawQuery(cQuery, null);

                        if (rdr1.moveToFirst()) {

                            do {
                                pcKeyOTab = cKeyTab;
                                if (rdr1.getString(22).trim().equals("1")) {
                                    lcCla = lcCla.substring(0, 91) + MdShared.LPAD(pcCodArt, 15);
                                }
                                // Cuenta los tramos de la tabla con cantidad y valor
                                if ( !(rdr1.getFloat(2) == 0) && !(rdr1.getFloat(12) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(3) == 0) && !(rdr1.getFloat(13) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(4) == 0) && !(rdr1.getFloat(14) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(5) == 0) && !(rdr1.getFloat(15) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(6) == 0) && !(rdr1.getFloat(16) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(7) == 0) && !(rdr1.getFloat(17) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(8) == 0) && !(rdr1.getFloat(18) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(9) == 0) && !(rdr1.getFloat(19) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(10) == 0) && !(rdr1.getFloat(20) == 0)) ++liNumTab;
                                if ( !(rdr1.getFloat(11) == 0) && !(rdr1.getFloat(21) == 0)) ++liNumTab;

                                if (liNumTab == 1) {
                                    pdOfVal = rdr1.getFloat(2);
                                    pdOfPor = rdr1.getFloat(12);
                                }

                                if (liNumTab == 0) lcCla = "";
                            } while (rdr1.moveToNext());

                        }
                        rdr1.close();
                        break;
                    }
                    case  8:
                        if (oCliente.getTarifa()  ==1) pdOfVal = oOferta.getPre1();
                        if (oCliente.getTarifa()  ==2) pdOfVal = oOferta.getPre2();
                        if (oCliente.getTarifa()  ==3) pdOfVal = oOferta.getPre3();
                        if (oCliente.getTarifa()  ==4) pdOfVal = oOferta.getPre4();
                        if (oCliente.getTarifa()  ==5) pdOfVal = oOferta.getPre5();
                        if (oCliente.getTarifa()  ==6) pdOfVal = oOferta.getPre6();
                        break;

                    case 9:
                        pdOfPor = oOferta.getTari();
                        if (pdOfPor ==0) pcOfCla = "";
                        break;

                    case 11:
                        pdOfVal = oOferta.getDto1();
                        break;

                    default:
                        break;
                }

                // Condicion x Cantidad: el tipo final depende de la tabla de la oferta
                if (!pcOfCla.trim().equals("") && piOfTip == 9) {
                    cQuery = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                    rdr = db.rawQuery(cQuery, null);
                    if (rdr.moveToFirst()) {
                        do {
                            if (rdr.getString(22).trim().equals("1")) {
                                piOfTip = 10;
                                piOfApl = rdr.getInt(1);
                                if (piOfApl == 3) piOfTip = 12;
                            }
                        } while (rdr.moveToNext());
                    }
                    rdr.close();
                }

                // Descripcion de la oferta
                pcOfDes = pcOfDes + MdShared.RPAD(oOferta.getDesc(), 30);
                if (oOferta.getSiFec().trim().equals("1")) {
                    String cWF1 = oOferta.getDeFec();
                    cWF1 = cWF1.substring(6,8)+"/"+cWF1.substring(4,6)+"/"+cWF1.substring(0,4);
                    String cWF2 = oOferta.getHaFec();
                    cWF2 = cWF2.substring(6,8)+"/"+cWF2.substring(4,6)+"/"+cWF2.substring(0,4);
                    pcOfDes = pcOfDes + MdShared.RPAD(cWF1+"-"+cWF2, 30);
                } else {
                    pcOfDes = pcOfDes + MdShared.RPAD("", 30);
                }

                switch (piOfTip) {
                    case 1:
                        pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 2:
                        pcOfDes = pcOfDes + MdShared.RPAD("Promocion A x B ", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim()+" x "+MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 3:
                    {
                        String lcxDesObs = "";
                        pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de articulo ("+oOferta.getObs().trim()+"/"+String.format(Locale.getDefault(), "%03d", oOferta.getObsPres())+")", 40);
                        cQuery = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+oOferta.getObs()+"' AND Articulos.fiArtPrese = "+String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                        rdr = db.rawQuery(cQuery, null);
                        if (rdr.moveToFirst()) {
                            do {
                                lcxDesObs = rdr.getString(0);
                            } while (rdr.moveToNext());
                        }else {
                            pcOfCla = "";
                        }
                        rdr.close();
                        pcOfDes = pcOfDes + MdShared.RPAD(lcxDesObs, 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan())+" x "+MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                        break;
                    }
                    case 4:
                        pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                        if (!oGeneral.getPlus().substring(4,5).equals("1")) {
                            pcOfDes = pcOfDes +MdShared.RPAD(MdShared.fFormataVer(ldDto, 2).trim(), 40);
                        } else {
                            pcOfDes = pcOfDes +MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                        }
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 5:
                        pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim()+" a "+MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 6:
                        pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("Tarifa ("+MdShared.fFormataVer(pdOfPor, 0).trim()+")  "+MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 7:
                        pcOfDes = pcOfDes + MdShared.RPAD("Promocion en cantidad segun Tabla", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 8:
                        pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 9:
                        pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 10:
                        pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 11:
                        pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2 Unidad", 40);
                        if (piOfApl==1) pcOfDes = pcOfDes + "2a.Und." +MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim()+" % Dto.", 40);
                        if (piOfApl==2) pcOfDes = pcOfDes + "2a.Und. a" +MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                        if (piOfApl==3) pcOfDes = pcOfDes + "2a.Und." +MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim()+" Imp.Dto.", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    case 12:
                        pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                    default:
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                        break;
                }
            }

            if (!oArticulo.getSiOfe().trim().equals("1")) {
                pcOfCla = "";
            }

            if (pcOfCla.trim().equals("")) {
                piOfTip = 0;
                pdOfVal = 0;
                piOfApl = 0;
            }

        } catch (Exception e) {
            plYabtnTrz = false;
            AvisoYN("ERROR (LeeCondionesOFE)",e.getMessage(),getActivity());
        }
    }
}
