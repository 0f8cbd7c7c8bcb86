package welrozo.app;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.EEOportunidades;
import welrozo.beans.General;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpONE;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    // shared
    private static String pcShPedido, pcShEmisor, pcShSerie;
    private static int piShCentro, piShEjer;
    private static float pdShNumero;
    private static String pcShLicencia, pcShEmpresa, pcShURL;
    private static String pcshDelegacion;
    private static String pcModi;
    private GestorRenta gestorRENTA;
    private GestorArt gestorART;
    private ArtiDat oArtiDat;
    private General oGeneral;
    private Articulo oArticulo;
    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    private Agente oAgente;
    private PedidosLin oPedidosLin;
    private Articulo oReserva;
    private boolean plFichaModifica;
    private String pcCli, pcArt, pcPress;
    private GestorPedLIN gestorPEDLIN;
    private boolean plArtRepe = false;
    private boolean plSumaAuto = false;
    private String pcTipoTRZ;
    private boolean plYaAviso = false, plContinuaWS = false;
    private int piDE, piTabNego;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorTmpONE gestorONE;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorAuditoria gestorAUDI;
    private boolean plshServicioGPS = false;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private TmpONE oTmpONE;
    private String pcClasesCLI;
    private boolean plHayImg;
    private String pcProvNota;
    private boolean plNoNego = false;
    String pcRecuAntes;
    float pdCanAntes, pdDtoAntes, pdPreAntes;
    private boolean plAltaLinea;
    int piUndAntes;
    private boolean plResul = false;
    private SQLiteDatabase db;
    private Dialog customDialog3 = null;
    ArrayList<EEOportunidades> Lista_OP;   // Para las notificaciones
    ArrayList<EEOportunidades> Lista_NT;
    ArrayList<EEOportunidades> Lista_DN;

    ArtiDialogFragment ArtiDialogo;


    private void CargaDatosArticulo(String cArti, String cPress) {
        int iLinea;
        if (!plFichaModifica) {
            try {
                // The line is looked up before creating it, so reopening an article already in the
                // order edits that line instead of adding a second one.
                if ((iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, cArti, cPress)) != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    // This marks the line as created by this visit, so that Cancelar in
                    // setOnSubmitListener removes it again.
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    // CargaTeleventa should have written the line, so it is looked up again. If it
                    // is still 0, no dialog opens and no message is shown.
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea!=0)
                        LineaArticulo(iLinea);
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        } else {
            try {
                // In modify mode the same steps are followed, but the lookup goes through
                // QueLineaModi.
                if ((iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero, cArti, cPress)) != 0) {
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea!=0)
                        LineaArticulo(iLinea);
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
            }
        }
    }

    private void LineaArticulo(int iLinea) {
        boolean lValido = true;
        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro,
                StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if (oPedidosLin != null) {
            // The presentation is passed as three zero-padded digits, e.g. 7 becomes "007", the
            // same form as pcPress below.
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo != null) {
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                if (gestorART.TieneIMG(pcArt, pcPress)) {
                    plHayImg = true;
                }
                // A piTabNego of 0 skips the negotiation check, so every article counts as valid.
                if (piTabNego != 0) {                                 // Valida si esta negociado
                    lValido = SiNegociado(pcArt, pcPress);
                }
                if (lValido) {
                    // ComprobarArt runs only outside modify mode. The plArtRepe it leaves decides
                    // between opening the dialog and NoRepeArt.
                    if (!plFichaModifica)
                        ComprobarArt(oPedidosLin.getPed());
                    if (!plArtRepe)
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    else
                        NoRepeArt();
                } else {
                    AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                    // This flag is set and the dialog stays closed.
                    plNoNego = true;
                }
            } else {
                AvisoChulo("Leyendo articulo pedido", "Objeto Artículo erróneo", "");
            }
        } else {
            AvisoChulo("Leyendo linea pedido", "Objeto Linea erróneo", "");
        }
    }

    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {
        // plSumaAuto is reset on every submit and set again only on the ReGrabar path.
        plSumaAuto = false;
        // This gives back the rotation control that the dialog flow had taken.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        OcultaTeclado();
        if (arg.trim().equals("Grabar")) {
            NuevaLinea(oPedidosLin, lExceDto, lExcePre);
            // After a new line is saved, the sheet is cleared, reloaded and the shared parameters
            // are stored, in that order.
            LimpiarFicha();
            CargaFicha();
            GrabaParamShared();
        } else {
            if (arg.trim().equals("ReGrabar")) {
                // Nothing else in this branch runs if RegrabaLinea fails. The view is not
                // repainted.
                if (RegrabaLinea(oPedidosLin)) {
                    pcArt = oPedidosLin.getArticulo();
                    pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());
                    // plSumaAuto must be set before GrabaCantidad, because it carries lExceDto
                    // into that call.
                    plSumaAuto = lExceDto;
                    GrabaCantidad(oPedidosLin.getCan());
                    PintarVista();
                }
            } else {
                if (arg.trim().equals("Cancelar")) {
                    // Only a line created when the dialog was opened is removed. Cancelling on an
                    // existing line leaves it as it was.
                    if (plAltaLinea) {
                        AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
                    }
                    PintarVista();
                }
            }
        }
        // Cancelar runs for every answer, including ones not matched above.
        Cancelar();
        if (customDialog3 != null) {
            customDialog3.dismiss();
            // The list is refilled only when no warning was already given and the order is not in
            // modify mode.
            if (!plYaAviso) {
                if (!pcModi.equals("1"))
                    llenalist();
            }
        }
        // ArtiDialogo is the instance created by the last DialogoLin call.
        ArtiDialogo.dismiss();
        if (plContinuaWS) {
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
            iNoti.putExtra("pcShURL", pcShURL);
            iNoti.putExtra("pcPantalla", "FrmFicha2");
            iNoti.putExtra("pcCliente", pcCli);
            // pcShEmpresa and pcshDelegacion must hold integer text. Otherwise parseInt throws a
            // NumberFormatException here.
            iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
            iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
            iNoti.putExtra("piEjercicio", piShEjer);
            iNoti.putExtra("piDE", piDE);
            iNoti.putExtra("piAge", oAgente.getCodigo());
            iNoti.putExtra("Lista_noti", Lista_OP);
            iNoti.putExtra("Lista_NT", Lista_NT);
            iNoti.putExtra("Lista_DN", Lista_DN);
            iNoti.putExtra("plAutomati", true);
            ReturnNoti.launch(iNoti);
        }
    }

    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {
        boolean lContinua = true;
        // A situation of 0 means the article is inactive.
        if (oArticulo.getSituacion()==0) {    // Si el artículo esta de baja
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());  // Pregunta
            // plResul is read right after AvisoYN returns. Continuing needs it to be true.
            if (!plResul) {    // Si pulsa NO
                lContinua = false;
            }
        }
        // An empty CIF blocks the line unless the client type is 9. The checks do not stop at the
        // first failure, so more than one message can be shown.
        if (oCliente.getCif().equals("") && (oCliente.getTipoCli()!=9)) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }
        // The reservation is read even when a check above has already blocked the dialog.
        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
        if (lContinua) {
            String cTienePrese = "0";
            ArtiDialogo = new ArtiDialogFragment();
            // The dialog reports back through setOnSubmitListener on this fragment.
            ArtiDialogo.mListener = FrmFicha.this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            // The dialog cannot be dismissed without an answer, so setOnSubmitListener always gets
            // a chance to clean up.
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;
            if (TienePrese(oArticulo.getCodigo()))
                cTienePrese = "1";
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.plPedImp = false;
            // Without ArtiDat, the dialog gets a null ArtiDat and an empty article class string.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {    // Lee los Articulos Dato
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;
            // Every opening starts with no TmpONE.
            oTmpONE = null;
            ArtiDialogo.oTmpONE = oTmpONE;
            ArtiDialogo.pcShPedido = pcShPedido;
            ArtiDialogo.piShEjercicio = piShEjer;
            ArtiDialogo.pcShSerie = pcShSerie;
            ArtiDialogo.piShCentro = piShCentro;
            ArtiDialogo.pcShEmisor = pcShEmisor;
            ArtiDialogo.pdShNumero = pdShNumero;
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();
            ArtiDialogo.pcShLicencia = pcShLicencia;
            ArtiDialogo.pcShURL = pcShURL;
            ArtiDialogo.pcCodArt = oArticulo.getCodigo();
            ArtiDialogo.piPress = oArticulo.getPrese();
            ArtiDialogo.pcDes = oArticulo.getDes();
            ArtiDialogo.pcResum = oArticulo.getRes();
            ArtiDialogo.piDeciCan = oGeneral.getDeciCan();
            ArtiDialogo.piDeciDto = oGeneral.getDeciDto();
            ArtiDialogo.piDeciPre = oGeneral.getDeciPre();
            ArtiDialogo.piDeciPV = oGeneral.getDeciPV();
            ArtiDialogo.pcCliPromInt = oCliente.getPromInt();
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcDocDoc = oPedidosCab.getDocDoc();
            ArtiDialogo.pcGenFun = oGeneral.getFun();
            ArtiDialogo.pcUsuFUN = oAgente.getFUN();
            ArtiDialogo.pcUsuVAR = oAgente.getVAR();
            ArtiDialogo.pcUsuVARSW = oAgente.getcVarWS();
            ArtiDialogo.pcUsuExiControl = oAgente.getExiControl();
            ArtiDialogo.pcUsuNomArt = oAgente.getNomArt();
            ArtiDialogo.pcTipoDocu = oPedidosCab.getTipoDoc();
            ArtiDialogo.piTarifa = oPedidosCab.getTari();
            ArtiDialogo.pcDos = oPedidosCab.getDos();
            // This takes the single character at index 30 of VAR, so VAR must be at least 31
            // characters long.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcGenEnvases = oGeneral.getEnvases();
            ArtiDialogo.plHayImg = plHayImg;
            ArtiDialogo.pcTipoPV = oPedidosCab.getTipoPV();
            ArtiDialogo.pcPV = oPedidosCab.getPV();
            ArtiDialogo.pcTipoTR = oPedidosCab.getTipoTR();
            ArtiDialogo.pcTR = oPedidosCab.getTR();
            ArtiDialogo.pcTienePrese = cTienePrese;
            ArtiDialogo.pcGesCAM = oAgente.getCAM();
            ArtiDialogo.pcProvNota = pcProvNota;
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo = oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();
            ArtiDialogo.pcNoVendido = "0";
            ArtiDialogo.pcAgeVar= oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";      // Por defecto debe ir no exclusivo
            // The values from before the edit are kept both here and in the dialog, so the changes
            // can be compared after it closes.
            if (cModi.trim().equals("1")) {    // Linea ya grabada
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;
                if (cSRCD.trim().equals("1"))
                    ArtiDialogo.plSRCDLin = true;
                else
                    ArtiDialogo.plSRCDLin = false;
                // Without a loaded line, the "Antes" fields keep whatever values they held before.
                if (oPedidosLin != null) {
                    ArtiDialogo.oPedidosLin = oPedidosLin;
                    piUndAntes = oPedidosLin.getUnd();
                    pdCanAntes = oPedidosLin.getCan();
                    pdPreAntes = oPedidosLin.getPrecio();
                    pdDtoAntes = oPedidosLin.getDto();
                    pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.piUndAntes = oPedidosLin.getUnd();
                    ArtiDialogo.pdCanAntes = oPedidosLin.getCan();
                    ArtiDialogo.pdPreAntes = oPedidosLin.getPrecio();
                    ArtiDialogo.pdDtoAntes = oPedidosLin.getDto();
                    ArtiDialogo.pcRecuAntes = oPedidosLin.getRecu();
                    ArtiDialogo.pcExclusivo = oPedidosLin.getcExclusivo();
                }
            } else {    // Nueva linea
                // A new line starts with line, subline and all previous values at zero or empty.
                ArtiDialogo.pcModi = "0";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0.0F;
                ArtiDialogo.pdPreAntes = 0.0F;
                ArtiDialogo.pdDtoAntes = 0.0F;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            NoRepeArt();
            // plArtRepe is set to true whenever the dialog is blocked.
            plArtRepe = true;
        }
    }

}
