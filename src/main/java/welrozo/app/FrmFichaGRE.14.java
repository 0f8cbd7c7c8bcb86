package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorResiduos;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.Residuos;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Fragment whose shown method writes televenta lines into PedidosLin for the current order.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private String pcProvNota;
    /**
     * These fields hold the key of the order the lines are added to. They are static, so every
     * instance of this fragment shares them.
     */
    private static String pcShPedido, pcShEmisor, pcShSerie;
    private static int piShEjer, piShCentro;
    private static float pdShNumero;

    private PedidosCab oPedidosCab;
    private Articulo oArtEnv;
    private static float pdTamU, pdTamC;
    private GestorNECli gestorNECli;
    private Agente oAgente;
    private int piTabNego;
    private General oGeneral;
    private GestorPedLIN gestorPEDLIN;
    private GestorResiduos gestorTR;
    private Residuos oResiduos;
    private int piTivCli, piDeciCan, piDeciPre, piDeciDto;
    private Cliente oCliente;
    private GestorArt gestorART;

    private SQLiteDatabase db;


    /**
     * Inserts one PedidosLin line per distinct article and presentation row matching prmArti and
     * prmPress. Each line has zero quantities, the price from the header's tariff, and the
     * container, waste-fee, weight and volume data of the article. prmPress must parse as a
     * presentation number. Any failure is shown as a toast and not rethrown.
     */
    private void CargaTeleventaDesta(String prmArti, String prmPress) {
        String lcArti = prmArti, lcArtiYa = "", sep = "','";
        float  ldzzEnvAlmTar = 0, ldzzEnvBasTar = 0, ldzzEnvLogTar = 0, ldzzEnvComTar = 0, ldzzEnvCsmTar = 0, ldzzEnvPesTar = 0;
        float  ldzzEnvAlmCan = 0, ldzzEnvBasCan = 0, ldzzEnvLogCan = 0, ldzzEnvComCan = 0, ldzzEnvCsmCan = 0, ldzzEnvPesCan = 0;
        String lczzEnvAlmTav = "0", lczzEnvBasTav = "0", lczzEnvLogTav = "0", lczzEnvComTav = "0", lczzEnvCsmTav = "0", lczzEnvPesTav = "0";
        String cSql, cPreERefe = "", cClaveAG;
        int iPress, iMedida, iGrupoTR, iTipoTR, liPress = 0, iTipoIva, iUnd;
        float dTarifa = 0, dCanAlm, dCanBas, dCanLog, dCanCom, dCanCsm, dCan, dImpTR, dPrec = 0, dImpPV, dPreEPorc = 0;
        String  cTipoIva, cTienePrese, cDes, cFecU = "", cLinTrz, cSiEnvase;
        boolean llGraba;

        String cComm1, cComm2, cComm3, cComm4, cClaseART;

        int id, iLin = 0;
        String cCommand;

        String cArtiAct = prmArti;


        try{

            iPress = StringToInteger(prmPress);

            // With no provider note, the client's own negotiation table is used. With one,
            // piTabNego changes only when the client, with its DE padded to three digits (7 as
            // "007"), is linked; otherwise the value already in the field stays. A non-numeric DE
            // throws here and ends in the toast below.
            if (pcProvNota.equals("")) piTabNego = oCliente.getTabNego();
            else if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", Integer.valueOf(oCliente.getDE()))) != 0)
                piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", Integer.valueOf(oCliente.getDE())));

            oAgente.getcVarWS().substring(24, 25);

            // Every cursor index below depends on this SELECT list. Column 11 is the article type,
            // 12 to 17 are tariffs 1 to 6, and 21 to 38 are the six container groups of code,
            // presentation and quantity. Columns 45 and 72 are the two VAT fields. The two
            // statements differ only in columns 0 and 1, which the repeat check reads; from column
            // 11 on they must stay identical. The presentation is concatenated as an int, while
            // the article code is bound.
            if (!pcProvNota.trim().equals("")) cSql = "SELECT Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtCod, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3," +
                    	"Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                    	"Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, " +
                    	"Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, " +
                    	"Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, " +
                    	"Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva" +
                    	" FROM Articulos" +
                    	" WHERE  Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " ";
            else cSql =   "SELECT Articulos.fcArtCodigo, Articulos.fiArtPrese, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtCodigo, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3," +
                    "Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                    "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, " +
                    "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, " +
                    "Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, " +
                    "Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva" +
                    " FROM  Articulos" +
                    " WHERE  Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " ";

            Cursor rdr = db.rawQuery(cSql, new String[]{lcArti});

            if (rdr.moveToFirst()){
                do {

                    iTipoIva = rdr.getInt(45);
                    cTipoIva = rdr.getString(72);

                    // same article and presentation as the previous row: skip it
                    if (lcArtiYa.trim().equals(rdr.getString(0).trim()) && liPress == rdr.getInt(1))
                        continue;

                    // The code is kept untrimmed; the comparison above trims both sides.
                    lcArtiYa = rdr.getString(0);
                    liPress = rdr.getInt(1);

                    // The flag gates only the two price lookups that follow.
                    llGraba = true;

                    // With a negotiation table in force, presentations not negotiated for this
                    // article get no tariff price. The presentation is passed as three digits, so
                    // 5 becomes "005".
                    if (piTabNego != 0 && !SiNegociado(lcArti, String.format(Locale.getDefault(), "%03d", iPress)))
                        llGraba = false;

                    if (llGraba) {

                        // Type "4" rows, which are written with fcEsEnv "1", take their price here
                        // and clear llGraba so the general tariff lookup below is skipped. Tariff
                        // 1 is read here only when the fourth character of SRCD is not "1". A
                        // tariff outside 1 to 6 leaves dTarifa as it was.
                        if (rdr.getString(11).trim().equals("4")) {

                            if (!oAgente.getSRCD().substring(3, 4).trim().equals("1") && oPedidosCab.getTari() == 1) {
                                dTarifa = rdr.getFloat(12);
                            }

                            if (oPedidosCab.getTari() == 2) {
                                dTarifa = rdr.getFloat(13);
                            }

                            if (oPedidosCab.getTari() == 3) {
                                dTarifa = rdr.getFloat(14);
                            }

                            if (oPedidosCab.getTari() == 4) {
                                dTarifa = rdr.getFloat(15);
                            }

                            if (oPedidosCab.getTari() == 5) {
                                dTarifa = rdr.getFloat(16);
                            }

                            if (oPedidosCab.getTari() == 6) {
                                dTarifa = rdr.getFloat(17);
                            }

                            dPrec = dTarifa;
                            llGraba = false;
                        }
                    }

                    if (llGraba) {
                        // Tariff n of the header reads column 11 + n, so tariff 3 takes column 14,
                        // fdArtTar3.
                        if (oPedidosCab.getTari() == 1) {
                            dTarifa = rdr.getFloat(12);
                        }
                        if (oPedidosCab.getTari() == 2) {
                            dTarifa = rdr.getFloat(13);
                        }
                        if (oPedidosCab.getTari() == 3) {
                            dTarifa = rdr.getFloat(14);
                        }
                        if (oPedidosCab.getTari() == 4) {
                            dTarifa = rdr.getFloat(15);
                        }
                        if (oPedidosCab.getTari() == 5) {
                            dTarifa = rdr.getFloat(16);
                        }
                        if (oPedidosCab.getTari() == 6) {
                            dTarifa = rdr.getFloat(17);
                        }
                        dPrec = dTarifa;
                    }

                    if (TienePrese(lcArti)) cTienePrese = "1"; else cTienePrese = "0";

                    // When NomArt is "1", fcArtRes is preferred, falling back to fcArtDes when
                    // that is blank.
                    if (oAgente.getNomArt().trim().equals("1")) cDes = rdr.getString(19);
                    else cDes = rdr.getString(18);
                    if (cDes.trim().equals("")) cDes = rdr.getString(18);

                    // A measure that is not numeric is written as 6.
                    if (MdShared.isNumerico(rdr.getString(20), 0)) iMedida = Integer.parseInt(rdr.getString(20).trim());
                    else iMedida = 6;

                    // This runs for each row before the insert, which writes pdTamU and pdTamC as
                    // fdTamU and fdTamC.
                    fxTamC(rdr.getString(11), rdr.getFloat(41), rdr.getFloat(42), rdr.getFloat(43));

                    cLinTrz = "0";

                    // Container tares are fetched only when the fourth character of the agent's
                    // SRCD is "1", the document is not a "Pedido" and Envases is not "0". A blank
                    // code or "-1" means the article has no container at that level.
                    if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                            if (!(rdr.getString(21).trim().equals("")) && !(rdr.getString(21).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(21), String.format(Locale.getDefault(), "%03d",rdr.getInt(22)))){
                                    ldzzEnvAlmTar = oArtEnv.getTara();
                                    lczzEnvAlmTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(24).trim().equals("")) && !(rdr.getString(24).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(24), String.format(Locale.getDefault(), "%03d",rdr.getInt(25)))){
                                    ldzzEnvBasTar = oArtEnv.getTara();
                                    lczzEnvBasTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(27).trim().equals("")) && !(rdr.getString(27).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(27), String.format(Locale.getDefault(), "%03d",rdr.getInt(28)))){
                                    ldzzEnvLogTar = oArtEnv.getTara();
                                    lczzEnvLogTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(30).trim().equals("")) && !(rdr.getString(30).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(30), String.format(Locale.getDefault(), "%03d",rdr.getInt(31)))){
                                    ldzzEnvComTar = oArtEnv.getTara();
                                    lczzEnvComTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(33).trim().equals("")) && !(rdr.getString(33).trim().equals("-1")))
                                if( leeArtEnv(rdr.getString(33), String.format(Locale.getDefault(), "%03d",rdr.getInt(34)))){
                                    ldzzEnvCsmTar = oArtEnv.getTara();
                                    lczzEnvCsmTav = oArtEnv.getVArTara();
                                }
                            if (!(rdr.getString(36).trim().equals("")) && !(rdr.getString(36).trim().equals("-1")))
                                if(leeArtEnv(rdr.getString(36), String.format(Locale.getDefault(), "%03d",rdr.getInt(37)))){
                                    ldzzEnvPesTar = oArtEnv.getTara();
                                    lczzEnvPesTav = oArtEnv.getVArTara();
                                }
                        }

                        ldzzEnvAlmCan = rdr.getFloat(23);
                        ldzzEnvBasCan = rdr.getFloat(26);
                        ldzzEnvLogCan = rdr.getFloat(29);
                        ldzzEnvComCan = rdr.getFloat(32);
                        ldzzEnvCsmCan = rdr.getFloat(35);
                        ldzzEnvPesCan = rdr.getFloat(38);

                        // A zero or negative units-per-container value is stored as 1, so 0 and -2
                        // both become 1. When the SRCD flag is off, these quantities are written
                        // as 0.
                        if ( ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
                        if ( ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
                        if ( ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
                        if ( ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
                        if ( ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
                        if ( ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
                    }


                    // A "0" in the tenth character of CAM switches off the fdArtPV amount for the
                    // line.
                    if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                        dImpPV = 0;
                    } else
                        dImpPV = rdr.getFloat(39);


                    // The waste-fee group is looked up when the ninth character of CAM is "0", or
                    // when the header has both a fee type and a fee other than "0". A group with
                    // no record keeps its number but writes type and amount as 0. Outside this
                    // condition, group, type and amount are all 0.
                    if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                        iGrupoTR = rdr.getInt(40);

                        oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

                        if ( oResiduos != null) {
                            iTipoTR = StringToInteger(oResiduos.getTipo());
                            dImpTR = oResiduos.getImporte();
                        } else {
                            iTipoTR = 0;
                            dImpTR = 0;
                        }
                    } else{
                        iTipoTR = 0;
                        iGrupoTR = 0;
                        dImpTR = 0;
                    }

                    if (rdr.getString(11).trim().equals("4")) cSiEnvase = "1"; else cSiEnvase="0";

                    // The line is created with no quantities; only prices, container data and
                    // article attributes are filled.
                    iUnd   = 0;

                    dCanAlm = 0;
                    dCanBas = 0;
                    dCanLog = 0;
                    dCanCom = 0;
                    dCanCsm = 0;
                    dCan = 0;

                    // This gets the next free line number for the order key held in the static
                    // pcSh, piSh and pdSh fields.
                    iLin = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

                    // Line numbers run up to 998. Once LineaNEXT returns 999 or more nothing is
                    // inserted, and the loop condition stops reading further rows.
                    if (iLin < 999) {
                        iTipoIva = rdr.getInt(45);
                        cTipoIva = rdr.getString(72);

                        // A value of -1 means the client sets no VAT type. Otherwise the client's
                        // type replaces the article's, and the text form is two digits plus
                        // "100000", padded to 40, so type 3 gives "03100000" followed by spaces.
                        if (piTivCli != -1){
                            iTipoIva = piTivCli;
                            cTipoIva = MdShared.RPAD( String.format(Locale.getDefault(), "%02d", iTipoIva) + "100000", 40);
                        }

                        cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(cArtiAct, iPress));
                        cClaveAG = "";

                        id = gestorPEDLIN.siguienteID();// trabajamos con un id autonumerico


                        // The column list here and the values built in cComm2 to cComm4 are
                        // matched by position only. Adding, dropping or moving a column means
                        // changing the value at the same place. Every "?" among the values is
                        // filled in turn from the array passed to execSQL.
                        cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                                "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                                "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
                                "fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
                                "fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
                                "fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
                                "fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
                                "fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
                                "fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
                                "fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
                                "fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
                                "fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
                                "fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
                                "fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
                                "fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
                                "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                                "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                                "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc) " +
                                "VALUES (";

                        // Numbers are formatted with the device locale, so the order number has
                        // its comma turned into a dot to stay a valid SQL literal. For example,
                        // 1234.5 under a comma-decimal locale prints "1234,500000" and is sent as
                        // 1234.500000. The line number goes in as three digits, 7 as 007, which
                        // SQL reads as the number 7.
                        cComm2 = String.format(Locale.getDefault(), "%d", id) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%04d", piShEjer) + ","+ //fiEje
                                "?,"+
                                String.format(Locale.getDefault(), "%d", piShCentro) + ","+ //fiCen
                                String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + ","+
                                String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".") + ","+
                                String.format(Locale.getDefault(), "%03d", iLin) + ","+
                                String.format(Locale.getDefault(), "%d", 0) + ","+
                                "?,"+
                                iPress + ","+
                                "?,?,?,"+
                                String.format(Locale.getDefault(), "%d", iTipoIva) + ","+ //fiTIVA
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(46)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(47)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(48)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(49)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(51)) + ","+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(52)) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%d", iMedida) + ","+
                                FloatToString(rdr.getFloat(42), 2) + ","+
                                FloatToString(rdr.getFloat(54), 0) + ","+
                                FloatToString(rdr.getFloat(55), 0) + ","+
                                FloatToString(rdr.getFloat(56), 0) + ","+
                                FloatToString(rdr.getFloat(57), 0) + ","+
                                FloatToString(rdr.getFloat(58), 2) + ","+
                                String.format(Locale.getDefault(), "%d", iUnd) + ","
                        ;

                        // The total quantity uses the configured quantity decimals; the five
                        // per-unit quantities always use 2.
                        cComm3 = FloatToString(dCanAlm, 2) + ","+
                                FloatToString(dCanBas, 2) + ","+
                                FloatToString(dCanLog, 2) + ","+
                                FloatToString(dCanCom, 2) + ","+
                                FloatToString(dCanCsm, 2) + ","+ //fdCANCsm
                                FloatToString(dCan, piDeciCan) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(22)) + ","+
                                FloatToString(ldzzEnvAlmTar, 2) + ","+  //fdEnvAlmTar
                                "?," +
                                FloatToString(ldzzEnvAlmCan, piDeciCan) + ","+
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + ","+
                                FloatToString(ldzzEnvBasTar, 2) + ","+  //fdEnvBasTar
                                "?," +
                                FloatToString(ldzzEnvBasCan, piDeciCan) + ","+ //fdEnvBasCan
                                ""
                        ;

                        // Besides the positional values, the literal '%' fills fcTDto, fcRecu is
                        // always "R" and fcTeleventa is always '1'. The header tariff is written
                        // twice: as fdPrTarifa with piDeciPre decimals and as fdPrAju with 2.
                        cComm4 = "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(28)) + ","+
                                FloatToString(ldzzEnvLogTar, 2) + ","+  //fdEnvLogTar
                                "?," +
                                FloatToString(ldzzEnvLogCan, piDeciCan) + ","+  //fdEnvLogCan
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(31)) + ","+
                                FloatToString(ldzzEnvComTar, 2) + ","+  //fdEnvComTar
                                "?," +  //fcEnvComTaV
                                FloatToString(ldzzEnvComCan, piDeciCan) + ","+  //fdEnvComCan
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(34)) + ","+
                                FloatToString(ldzzEnvCsmTar, 2) + ","+  //fdEnvCsmTar
                                "?," +  //fcEnvCsmTaV
                                FloatToString(ldzzEnvCsmCan, piDeciCan) + ","+  //fdEnvCsmCan
                                "?,"+
                                String.format(Locale.getDefault(), "%d", rdr.getInt(37)) + ","+
                                FloatToString(ldzzEnvPesTar, 2 ) + ","+  //fdEnvPesTar
                                "?," +  //fcEnvPesTaV
                                FloatToString(ldzzEnvPesCan, piDeciCan) + ","+  //fdEnvPesCan
                                FloatToString(0, piDeciCan) + ","+ //fdTara
                                FloatToString(dPrec, piDeciPre) + ",'"+ //fdPrecio
                                "%" +  "',"+
                                FloatToString(0, piDeciDto) + ","+ //fcTDto y fdDto
                                "?,"+   //fcDtoPP
                                FloatToString(dImpPV, 6) + ","+ //fdIPV
                                String.format(Locale.getDefault(), "%d", iGrupoTR) + ","+
                                String.format(Locale.getDefault(), "%d", iTipoTR) + ","+
                                FloatToString(dImpTR, 6) + ",'"+ //fdITR  //fcEsEnv
                                cSiEnvase +  "',"+
                                "?,'"+ //fcDep
                                "0" + "',"+
                                FloatToString(rdr.getFloat(61), 2) + ","+
                                FloatToString(rdr.getFloat(62), 3) + ","+
                                FloatToString(rdr.getFloat(63), 3) + ","+ //fdPesLog
                                FloatToString(rdr.getFloat(64), 3) + ","+
                                FloatToString(rdr.getFloat(65), 3) + ","+
                                FloatToString(rdr.getFloat(66), 3) + ","+
                                FloatToString(rdr.getFloat(67), 3) + ","+ //fdVolLog
                                FloatToString(rdr.getFloat(68), 3) + ","+
                                FloatToString(rdr.getFloat(69), 3) + ","+
                                String.format(Locale.getDefault(), "%d", 0)  + ",'"+
                                "0" + "','"+
                                "0" + "','"+
                                ""  + "',"+
                                String.format(Locale.getDefault(), "%d", 0) + ","+ //fiCoETip
                                FloatToString(0, 3) + ","+  //fdCoEVal
                                String.format(Locale.getDefault(), "%d", 0) + ","+  //fiCoEApli
                                FloatToString(0, 3) + ",'"+  //fdCoEPreRES
                                ""   + "',"+
                                FloatToString(0, 3) + ","+  //fdCoEDtoRES
                                FloatToString(0, 3) + ",'"+  //fdCoEPreAJU
                                ""   + "','" +
                                "0" + "','" +
                                ""   + "'," +
                                String.format(Locale.getDefault(), "%d", 0) + ","+ //fiOfeTip
                                FloatToString(0, 3) + ","+  //fdOfeValor
                                FloatToString(0, 3) + ","+  //fdOfeAdi
                                String.format(Locale.getDefault(), "%d", 0) + ","+  //fiOfeApli
                                FloatToString(0, 3) + ",'"+  //fdOfePreRES
                                "0" + "',"+
                                FloatToString(0, 3) + ",'"+  //fdOfeDtoRES
                                ""   + "','" +
                                "0" + "','" +
                                ""   + "'," +
                                String.format(Locale.getDefault(), "%d", 0) + ","+ //fiPrETipo
                                FloatToString(0, 3) + ","+  //fdPrEVal
                                FloatToString(0, 3) + ",'"+  //fdPrEAdi
                                cLinTrz     + "','" +  //fcTrz
                                "R" + "','" +     //fcRecu
                                ""   + "',"+  //fcForNum
                                FloatToString(dTarifa, piDeciPre) + ","+
                                "'"     + "','"+  //fcInci
                                cFecU    + "',"+  //fcUltVta
                                FloatToString(rdr.getFloat(70), 4) + "," +  //fdUndCan
                                FloatToString(rdr.getFloat(71), 4) + "," + //fdUndTol
                                FloatToString(pdTamU, 6) + "," +  //fdTamU
                                FloatToString(pdTamC, 6) + "," + //fdTamC
                                FloatToString(dTarifa, 2) + "," + //fdPrAju
                                "'1'," + //fcTeleventa
                                "''," + //fcClaveLP
                                "'', " + //fcQuinL
                                "'', " + //fcHRL
                                "'', " + //fcSubv
                                "'', " + //fcGesAC
                                "0.0, " + //fdImpu1
                                "0.0, " + //fdImpu2
                                "0.0, " + //fdImpu3
                                "0.0, " + //fdImpu4
                                "0.0, " + //fdImpu5
                                "0.0," + //fdImpu6
                                "''," + //fcDesc1
                                "'1'," + //fcPrEApliFra
                                "?," +//fcPelTipoIva
                                "?,'" +          //fcClasesART
                                cClaveAG + "' , " +
                                dPreEPorc + ", '" +             //fdPrEExterna,fcPrERefeEsta
                                cPreERefe +  "',0,'','0')";          //fiReserva, fcProvision, fcDepoExc

                        // cComm3 ends with a comma, so cComm4 starts directly with the next value.
                        cCommand = cComm1 + cComm2 + cComm3 + cComm4;

                        // These 24 bindings fill the "?" marks in the order they appear across
                        // cComm2, cComm3 and cComm4, from fcPed through fcClasesART. A value
                        // inserted or removed in the middle shifts every later one into the wrong
                        // column.
                        db.execSQL(cCommand, new Object[]{
                                pcShPedido,
                                pcShSerie,
                                cArtiAct,
                                cTienePrese,
                                rdr.getString(44),
                                cDes,
                                rdr.getString(11),
                                rdr.getString(53),
                                rdr.getString(21),
                                lczzEnvAlmTav,
                                rdr.getString(24),
                                lczzEnvBasTav,
                                rdr.getString(27),
                                lczzEnvLogTav,
                                rdr.getString(30),
                                lczzEnvComTav,
                                rdr.getString(33),
                                lczzEnvCsmTav,
                                rdr.getString(36),
                                lczzEnvPesTav,
                                rdr.getString(59),
                                rdr.getString(60),
                                cTipoIva,
                                cClaseART
                        });

                        // This only feeds the loop guard; the next row asks LineaNEXT again for
                        // its line number.
                        iLin += 1;
                    }

                }while(rdr.moveToNext() && iLin<999);
            }

            rdr.close();

        }catch (Exception e) {
            Toast.makeText(getActivity(),  e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
