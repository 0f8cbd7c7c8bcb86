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

/***
 * Ficha de artículos para albarán o pedidos
 * */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    // objetos

    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorPedLIN gestorPEDLIN;
    private GestorNECli gestorNECli;
    private GestorResiduos gestorTR;
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private PedidosCab oPedidosCab;

    /**
     * When not empty, selects NEstCli rows for this provider and the client's negotiation table
     * linked to it.
     */
    private String pcProvNota;

    /**
     * These six statics identify the document that lines are added to. Being static, they are
     * shared by every instance of this fragment.
     */
    private static String pcShPedido;
    private static String pcShEmisor;
    private static String pcShSerie;
    private static int piShEjer;
    private static int piShCentro;
    private static float pdShNumero;

    private int piDeciDto; //-> Decimales para los descuentos
    private int piDeciCan; //-> Decimales para las cantidades
    private int piDeciPre; //-> Decimales para los precios
    private int piTabNego; //-> Tabla de negociación cliente
    private int piTivCli; //-> Tipiva del cliente
    /**
     * Static, and written into fdTamU and fdTamC of each inserted line.
     */
    private static float pdTamU;
    private static float pdTamC;

    /**
     * Copies one article and presentation from the client's sales history into the open document.
     * NEstCli is used when pcProvNota is set, EstCli otherwise. Each line is written to PedidosLin
     * with fcTeleventa = '1'.
     */
    private void CargaTeleventa(String cArti, String cPress) {
        // Carga los datos del artículo desde NEstCli o EstCli
        // al pedido de tv o al albarán de televenta
        // En la Ficha hay que indicar que esos artículos están en televenta
        // fcTeleventa = '1'
        float dPrec = 0;
        String cPreERefe = "";
        float dPreEPorc = 0;
        boolean lGraba;
        String cConsuAB = "";

        boolean lYaleido;
        String cArtiYa = "";
        int iPressYa = 0;
        float dTarifa = 0;
        int iLinea = 0;

        float ldzzEnvAlmCan, ldzzEnvAlmTar;
        float ldzzEnvBasCan, ldzzEnvBasTar;
        float ldzzEnvLogCan, ldzzEnvLogTar;
        float ldzzEnvComCan, ldzzEnvComTar;
        float ldzzEnvCsmCan, ldzzEnvCsmTar;
        float ldzzEnvPesCan, ldzzEnvPesTar;
        String lczzEnvAlmTav, lczzEnvBasTav, lczzEnvComTav, lczzEnvCsmTav, lczzEnvLogTav, lczzEnvPesTav;

        ldzzEnvAlmCan = 0; ldzzEnvAlmTar = 0;
        ldzzEnvBasCan = 0; ldzzEnvBasTar = 0;
        ldzzEnvLogCan = 0; ldzzEnvLogTar = 0;
        ldzzEnvComCan = 0; ldzzEnvComTar = 0;
        ldzzEnvCsmCan = 0; ldzzEnvCsmTar = 0;
        ldzzEnvPesCan = 0; ldzzEnvPesTar = 0;
        lczzEnvAlmTav = "0"; lczzEnvBasTav = "0"; lczzEnvComTav = "0";
        lczzEnvCsmTav = "0"; lczzEnvLogTav = "0"; lczzEnvPesTav = "0";

        float dImpPV;

        try {
            int iPress = StringToInteger(cPress);

            // With no provider the client's own negotiation table applies. With a provider it is
            // replaced only when the client is linked; otherwise piTabNego keeps its earlier
            // value.
            if (pcProvNota.equals("")) {
                piTabNego = oCliente.getTabNego();
            } else {
                if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE())) != 0)
                    piTabNego = gestorNECli.TabNego(pcProvNota, oCliente.getCodigo(), String.format(Locale.getDefault(), "%03d", oCliente.getDE()));
            }

            // Needs getcVarWS to be at least 25 characters long. The character at index 24 set to
            // "1" makes the last sale price win over the tariff.
            String cConsuAge = "",cTipoPre= oAgente.getcVarWS().substring(24,25);

            String cQuery;
            String[] aArgs;

            Cursor rdr;
            if (!pcProvNota.trim().equals("")) {
                // The VAR flag at index 3 set to "1" limits history to the current agent.
                if ((oAgente.getVAR().substring(3, 4).trim()).equals("1"))
                    cConsuAge = " AND NEstCli.fiNEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

                // History rows are split by fcNEstDos. Only '1' rows are used when the header's
                // Dos is "1", and '0' rows otherwise.
                cConsuAB = " AND NEstCli.fcNEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1"))   // Si es pedido 2
                    cConsuAB = " AND NEstCli.fcNEstDos = '1' ";

                // Every rdr.getX below reads by column position, 0 to 72. The EstCli query must
                // list the same columns in the same order, because one loop reads both. Inserting
                // or removing a column shifts every index that follows it. Client, provider and
                // article are bound. DE and presentation are concatenated.
                cQuery = "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva FROM NEstcli, Articulos WHERE NEstCli.fcNEstCli = ?"
                        + " AND NEstCli.fiNEstDE = "
                        + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND NEstCli.fcNEstProv = ? "
                        + " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese "
                        + " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " "
                        + cConsuAge + cConsuAB;
                // Order must match the ? marks: client, provider, article.
                aArgs = new String[]{oPedidosCab.getCliente(), pcProvNota, cArti};
            } else {
                if ((oAgente.getVAR().substring(3, 4).trim()).equals("1"))
                    cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

                // Same Dos split as the NEstCli branch, on fcEstDos.
                cConsuAB = " AND EstCli.fcEstDos = '0' ";
                if (oPedidosCab.getDos().trim().equals("1"))   // Si es pedido 2
                    cConsuAB = " AND EstCli.fcEstDos = '1' ";

                cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog," +
                        " EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6," +
                        "Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, Articulos.fcArtEBas," +
                        " Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, Articulos.fcArtECom, Articulos.fiArtPreECom," +
                        " Articulos.fdArtCanECom, Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes," +
                        " Articulos.fdArtPV, Articulos.fiArtGruTR, Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc," +
                        " Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, Articulos.fcArtGesUnd, Articulos.fdArtUndCom," +
                        " Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi," +
                        " Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol," +
                        " Articulos.fdArtSumVol, Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva FROM Estcli, Articulos WHERE fcEstCli = ?"
                        + " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE())
                        + " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese "
                        + " AND Articulos.fcArtCodigo = ? AND Articulos.fiArtPrese = " + iPress + " "
                        + cConsuAge + cConsuAB;
                // Order must match the ? marks: client, article.
                aArgs = new String[]{oPedidosCab.getCliente(), cArti};
            }
            rdr = db.rawQuery(cQuery, aArgs);

            if (rdr.moveToFirst()) {
                do {
                    int iTipoIva = rdr.getInt(45);//PiTip
                    String cTipoIva = rdr.getString(72);//PcTipoIva

                    lYaleido = false;
                    // Only the first row for a given article and presentation writes a line. Later
                    // rows with the same pair are skipped. The query fixes both to cArti and
                    // iPress, so each call inserts at most one line.
                    if (cArtiYa.trim().equals(rdr.getString(0).trim())) {
                        if (iPressYa == rdr.getInt(1))
                            lYaleido = true;
                    }

                    if (!lYaleido) {
                        cArtiYa = rdr.getString(0); //art
                        iPressYa = rdr.getInt(1); //press
                        lGraba = true;
                        // With a negotiation table, SiNegociado decides the price path for this
                        // article and its three-digit presentation.
                        if (piTabNego != 0) {
                            lGraba = SiNegociado(cArti, String.format(Locale.getDefault(), "%03d", iPress));
                        }

                        if (lGraba) {
                            // Article type "4" is a container. It takes the plain tariff and skips
                            // the last-price logic below.
                            if (rdr.getString(11).trim().equals("4")) { //articulo actual es de tipo envase
                                // When the SRCD flag at index 3 is "1", tariff 1 is not read for
                                // containers, so dTarifa stays at its earlier value: 0 on the
                                // first row.
                                if (!oAgente.getSRCD().substring(3, 4).trim().equals("1") && oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12); //var, tar1
                                if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13); //tar2
                                if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14); //tar3
                                if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15); //tar4
                                if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16); //tar5
                                if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17); //tar6

                                dPrec = dTarifa;
                                lGraba = false;
                            }
                        }

                        // lGraba only decides how dPrec and dTarifa are chosen. The line is still
                        // inserted at the 999 check below when lGraba is false, whether that is
                        // because the article is not negotiated or because it is a container.
                        // dPrec is set before the loop and never reset, so in that case it keeps 0
                        // or an earlier value.
                        if (lGraba) { //condicion de tarifa
                            // Only tariffs 1 to 6 map to columns 12 to 17. Any other value leaves
                            // dTarifa unchanged.
                            if (oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12); //tar1
                            if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13); //tar2
                            if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14); //tar3
                            if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15); //tar4
                            if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16); //tar5
                            if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17); //tar6

                            // Example: with fdNEstPrec 0, Tari 2 and fdArtTar2 1.50, dPrec becomes
                            // 1.50. A stored last price that is not zero is kept as it is.
                            if (cTipoPre.trim().equals("1")) {
                                dPrec = rdr.getFloat(2);//fdnestprec
                                if (dPrec == 0) {
                                    dPrec = dTarifa;
                                }
                            } else dPrec = dTarifa;
                        }

                        String cTienePrese;
                        if (TienePrese(cArti)) cTienePrese = "1";
                        else cTienePrese = "0";

                        String cDes;
                        String lczzEnvAlmCod = rdr.getString(21);
                        String lczzEnvBasCod = rdr.getString(24);
                        String lczzEnvLogCod = rdr.getString(27);
                        String lczzEnvComCod = rdr.getString(30);
                        String lczzEnvCsmCod = rdr.getString(33);
                        String lczzEnvPesCod = rdr.getString(36);

                        int iMedida;
                        // NomArt "1" uses the short name, fcArtRes. A blank one falls back to
                        // fcArtDes.
                        if (oAgente.getNomArt().trim().equals("1")) {
                            cDes = rdr.getString(19);
                        } else {
                            cDes = rdr.getString(18);
                        }

                        if (cDes.trim().equals("")) {
                            cDes = rdr.getString(18);
                        }
                        // A non-numeric fcArtMed gives measure 6.
                        if (MdShared.isNumerico((rdr.getString(20)), 0))
                            iMedida = Integer.parseInt(rdr.getString(20).trim());
                        else
                            iMedida = 6; //Inicial 6

                        fxTamC(rdr.getString(11), rdr.getFloat(41), rdr.getFloat(42), rdr.getFloat(43));

                        String cLinTrz = "0";

                        // Container data is filled only when the SRCD flag at index 3 is "1".
                        // Otherwise quantities and taras stay 0 and tara texts stay "0".
                        if (oAgente.getSRCD().substring(3, 4).trim().equals("1")) {
                            // opcion var
                            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0")) {
                                // An empty code or "-1" means there is no container at this level,
                                // so its tara is left at 0.
                                if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                                    // The tara is taken from oArtEnv only when leeArtEnv returns
                                    // true. The presentation is passed as three digits.
                                    if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(22)))) {
                                        ldzzEnvAlmTar = oArtEnv.getTara();
                                        lczzEnvAlmTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(25)))) {
                                        ldzzEnvBasTar = oArtEnv.getTara();
                                        lczzEnvBasTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(28)))) {
                                        ldzzEnvLogTar = oArtEnv.getTara();
                                        lczzEnvLogTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(31)))) {
                                        ldzzEnvComTar = oArtEnv.getTara();
                                        lczzEnvComTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(34)))) {
                                        ldzzEnvCsmTar = oArtEnv.getTara();
                                        lczzEnvCsmTav = oArtEnv.getVArTara();
                                    }
                                }

                                if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                                    if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", rdr.getInt(37)))) {
                                        ldzzEnvPesTar = oArtEnv.getTara();
                                        lczzEnvPesTav = oArtEnv.getVArTara();
                                    }
                                }
                            }
                            ldzzEnvAlmCan = rdr.getFloat(23);
                            ldzzEnvBasCan = rdr.getFloat(26);
                            ldzzEnvLogCan = rdr.getFloat(29);
                            ldzzEnvComCan = rdr.getFloat(32);
                            ldzzEnvCsmCan = rdr.getFloat(35);
                            ldzzEnvPesCan = rdr.getFloat(38);
                            // A container quantity of 0 or less becomes 1. For example,
                            // fdArtCanEAlm 0 is stored as fdEnvAlmCan 1.
                            if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;

                            if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;

                            if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;

                            if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;

                            if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;

                            if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

                        }

                        // A CAM flag of "0" at index 9 stores fdIPV as 0 instead of fdArtPV.
                        if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
                            dImpPV = 0;
                        else
                            dImpPV = rdr.getFloat(39);

                        int iGrupoTR;
                        int iTipoTR;
                        float dImpTR;
                        // Ver los impuestos de Residuo
                        if (oAgente.getCAM().substring(8, 9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                            iGrupoTR = rdr.getInt(40);
                            oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                            if (oResiduos != null) {
                                iTipoTR = StringToInteger(oResiduos.getTipo());
                                dImpTR = oResiduos.getImporte();
                            } else {
                                iTipoTR = 0;
                                dImpTR = 0;
                            }
                        } else {
                            iGrupoTR = 0;
                            iTipoTR = 0;
                            dImpTR = 0;
                        }

                        // fcEsEnv repeats the container test from fcArtTipArt "4".
                        String cSiEnvase;
                        if (rdr.getString(11).trim().equals("4"))
                            cSiEnvase = "1";
                        else
                            cSiEnvase = "0";


                        String cFecU, cFecU1;
                        cFecU = rdr.getString(3); //fdnestfecha
                        // fcEstFecha is read as yyyyMMdd and written as dd/MM/yyyy into fcUltVta.
                        // A value shorter than 8 characters throws.
                        cFecU1 = cFecU.substring(6, 8) + "/" + cFecU.substring(4, 6) + "/" + cFecU.substring(0, 4);

                        int iUnd;
                        float dCanAlm, dCanBas, dCanLog, dCanCom, dCanCsm, dCan;
                        // Last-sale quantities are carried over only when the SRCD flag at index 2
                        // is "1". Otherwise every quantity is 0.
                        if (oAgente.getSRCD().substring(2, 3).trim().equals("1")) {
                            iUnd = rdr.getInt(4);
                            dCanAlm = rdr.getFloat(5);
                            dCanBas = rdr.getFloat(6);
                            dCanLog = rdr.getFloat(7);
                            dCanCom = rdr.getFloat(8);
                            dCanCsm = rdr.getFloat(9);
                            dCan = rdr.getFloat(10);
                        } else {
                            iUnd = 0;
                            dCanAlm = 0;
                            dCanBas = 0;
                            dCanLog = 0;
                            dCanCom = 0;
                            dCanCsm = 0;
                            dCan = 0;
                        }

                        // The next free line number for the document keyed by the pcSh* fields.
                        // Lines are written only below 999, and the loop ends once iLinea reaches
                        // 999.
                        iLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

                        if (iLinea < 999) {
                            String cClasesART;
                            String cClaveAG = "";

                            // A client tip.iva of -1 means none, so the article's fiArtTiva and
                            // fcArtTipoIva are kept. Otherwise the code is built from the
                            // two-digit type plus "100000", giving "03100000" for type 3, and
                            // passed through MdShared.RPAD with 40.
                            if (piTivCli != -1) {
                                //Si el cliente tiene tip.iva individualizado se coge ese.
                                iTipoIva = piTivCli;
                                cTipoIva = MdShared.RPAD((String.format(Locale.getDefault(), "%02d", iTipoIva) + "100000"), 40); // Codigo IVA Cliente

                            }
                            cClasesART = gestorART.ClasesArtString(gestorART.ClasesART(cArti, iPress));
                            // Each ? is bound by position from aValores, so adding or moving a
                            // bound column here means changing that array in the same order.
                            // Numbers are concatenated into the text. pdShNumero uses the default
                            // locale and then has its comma swapped for a dot, so 12.5 printed as
                            // "12,500000" under a comma-decimal locale is stored as 12.500000. The
                            // literal '1' after fdPrAju fills fcTeleventa, which marks the line as
                            // coming from televenta.
                            String xSQL = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP, fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc)"
                                    + " VALUES ("
                                    + String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",?,"
                                    + String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,"
                                    + String.format(Locale.getDefault(), "%d", piShCentro) + "," + String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + ","
                                    + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," + String.format(Locale.getDefault(), "%03d", iLinea) + ","
                                    + String.format(Locale.getDefault(), "%d", 0) + ",?," + iPress + ",'" + cTienePrese + "',?," //SiDOS
                                    + "?," + String.format(Locale.getDefault(), "%d", iTipoIva) + ",?,"  //TipArt
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(46)) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(47)) + ","  //Seccion, Div
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(48)) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(49)) + ","  //Fam, Sf
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(50)) + "," + String.format(Locale.getDefault(), "%d", rdr.getInt(51)) + ","  //Gru, Fab
                                    + String.format(Locale.getDefault(), "%d", rdr.getInt(52)) + ",?,"  //Mar, Und
                                    + String.format(Locale.getDefault(), "%d", iMedida) + "," + FloatToString(rdr.getFloat(42), 2) + "," + FloatToString(rdr.getFloat(54), 0) + "," + FloatToString(rdr.getFloat(55), 0) + "," //Medi, Multi, UCom, ULog
                                    + FloatToString(rdr.getFloat(56), 0) + "," + FloatToString(rdr.getFloat(57), 0) + "," + FloatToString(rdr.getFloat(58), 2) + "," + String.format(Locale.getDefault(), "%d", iUnd) + "," //ULoB, CalB, UAlm, Und
                                    + FloatToString(dCanAlm, 2) + "," + FloatToString(dCanBas, 2) + "," + FloatToString(dCanLog, 2) + "," + FloatToString(dCanCom, 2) + "," + FloatToString(dCanCsm, 2) + "," + FloatToString(dCan, piDeciCan) + "," //CAlm, CBas, CLog, CCom, CCsm, C
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(22)) + "," + FloatToString(ldzzEnvAlmTar, 2) + ",?," + FloatToString(ldzzEnvAlmCan, piDeciCan) + "," //fCodAlm, fiPresAlm, fdTarAlm, fcVTarAlm, fdCANAlm
                                    //   Envases Base
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(25)) + "," + FloatToString(ldzzEnvBasTar, 2) + ",?," + FloatToString(ldzzEnvBasCan, piDeciCan) + "," //fCodBas, fiPresBas, fdTarBas, fcVTarBas, fdCANBas
                                    //   Envases Logistica
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(28)) + "," + FloatToString(ldzzEnvLogTar, 2) + ",?," + FloatToString(ldzzEnvLogCan, piDeciCan) + "," //fCodLog, fiPresLog, fdTarLog, fcVTarLog, fdCANLog
                                    //   Envases Comercial
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(31)) + "," + FloatToString(ldzzEnvComTar, 2) + ",?," + FloatToString(ldzzEnvComCan, piDeciCan) + "," //fCodCom, fiPresCom, fdTarCom, fcVTarCom, fdCANCom
                                    //   Envases consumo
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(34)) + "," + FloatToString(ldzzEnvCsmTar, 2) + ",?," + FloatToString(ldzzEnvCsmCan, piDeciCan) + "," //fCodCsm, fiPresCsm, fdTarCsm, fcVTarCsm, fdCANCsm
                                    //   Envases Pesaje
                                    + "?," + String.format(Locale.getDefault(), "%d", rdr.getInt(37)) + "," + FloatToString(ldzzEnvPesTar, 2) + ",?," + FloatToString(ldzzEnvPesCan, piDeciCan) + "," //fCodPes, fiPresPes, fdTarPes, fcVTarPes, fdCANPes
                                    + FloatToString(0, piDeciCan) + "," + FloatToString(dPrec, piDeciPre) + ",'%'," + FloatToString(0, piDeciDto) + ",?," + FloatToString(dImpPV, 6) + "," //fdTara, fdPrecio, fcTDto, fdDto, fcDtoPP, fdIPV
                                    + String.format(Locale.getDefault(), "%d", iGrupoTR) + "," + String.format(Locale.getDefault(), "%d", iTipoTR) + "," + FloatToString(dImpTR, 6) + ",'" + cSiEnvase + "',?,'0'," //fiGTR, fiTR, fdITR, fcEsEnv, fcDep, fcFia
                                    + FloatToString(rdr.getFloat(61), 2) + "," + FloatToString(rdr.getFloat(62), 3) + "," + FloatToString(rdr.getFloat(63), 3) + "," + FloatToString(rdr.getFloat(64), 3)  //fdFia, fdPesAlm, fdPesLog, fdPesCom,
                                    + "," + FloatToString(rdr.getFloat(65), 3) + "," + FloatToString(rdr.getFloat(66), 3) + "," + FloatToString(rdr.getFloat(67), 3) + "," + FloatToString(rdr.getFloat(68), 3)  //fdPesCsm, fdVolAlm, fdVolLog, fdVolCom
                                    + "," + FloatToString(rdr.getFloat(69), 3) + "," + String.format(Locale.getDefault(), "%d", 0) + ",'0'" + ",'0','',"  //fdVolCsm, fiProm, fcRet, fcCoE, fcCoECla
                                    + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + ",''," + FloatToString(0, 3) //fiCoETip, fdCoEVal, fiCoEApli, fdCoEPreRES, fcCoETipRES, fdCoEDtoRES
                                    + "," + FloatToString(0, 3) + ",'','0','',"  //fdCoEPreAJU, fcCoELab, fcOfe, fcOfeCla
                                    + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + "," + FloatToString(0, 3) + "," + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) //fiOfeTip, fdOfeValor, fdOfeAdi, fiOfeApli, fdOfePreRES
                                    + ",'0'," + FloatToString(0, 3) + ",'','0','',"  //fcOfeTipRES, fdOfeDtoRES, fcOfeLabel, fcPrE, fcPrECla
                                    + String.format(Locale.getDefault(), "%d", 0) + "," + FloatToString(0, 3) + "," + FloatToString(0, 3) + ",'" + cLinTrz + "'," //fiPrETipo, fdPrEVal, fdPrEAdi, fcTrz
                                    + "'R','',"  //fcRecu, fcForNum
                                    + FloatToString(dTarifa, piDeciPre) + "," + "'',?," + FloatToString(rdr.getFloat(70), 4) + "," + FloatToString(rdr.getFloat(71), 4) + "," //fdPrTarifa, fcInci, fcUltVta, fdUndCan, fdUndTol
                                    + FloatToString(pdTamU, 6) + "," + FloatToString(pdTamC, 6) + "," + FloatToString(dTarifa, 2) //fdTamU, fdTamC, fdPrAju
                                    + ",'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?" + ",?,'" + cClaveAG + "' , " + dPreEPorc + ", '" + cPreERefe + "',0,'','0')";
                            // Holds 24 values in ? order: fcPed, fcSer, fcArticulo, fcSiDOS,
                            // fcDesc, fcTipArt, fcSiUnd, six code/tara-text pairs for the
                            // containers, fcDtoPP, fcDep, fcUltVta, fcPelTipoIva, fcClasesART.
                            Object[] aValores = new Object[]{
                                    pcShPedido, pcShSerie, cArti, rdr.getString(44), cDes, rdr.getString(11), rdr.getString(53),
                                    rdr.getString(21), lczzEnvAlmTav, rdr.getString(24), lczzEnvBasTav, rdr.getString(27), lczzEnvLogTav,
                                    rdr.getString(30), lczzEnvComTav, rdr.getString(33), lczzEnvCsmTav, rdr.getString(36), lczzEnvPesTav,
                                    rdr.getString(59), rdr.getString(60), cFecU1, cTipoIva, cClasesART};
                            db.execSQL(xSQL, aValores);
                            // Advancing the local copy lets the while condition stop at 999
                            // without asking the database again.
                            iLinea = iLinea + 1;
                        }
                    }
                } while ((rdr.moveToNext()) && (iLinea < 999));
            }

            rdr.close();
        } catch (Exception ex) {
            // Any failure, such as a null column, a short flag string or a bad date, shows its
            // message and drops the remaining rows. Lines already inserted stay, since each
            // execSQL stands on its own.
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
