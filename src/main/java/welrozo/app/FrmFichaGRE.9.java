package welrozo.app;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorOfertas;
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
import welrozo.beans.TabRenta;
import welrozo.beans.TmpONE;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener{

    private Agente oAgente;
    private General oGeneral;
    private Cliente oCliente;
    private Articulo oArticulo, oReserva;
    private ArtiDat oArtiDat;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private TmpONE oTmpONE;
    private TabRenta oTabRenta;
    private GestorArt gestorART ;
    private GestorAlmacen gestorALMA ;
    private GestorAlmaWW gestorALMAWW ;
    private GestorOfertas gestorOFERTA ;
    private GestorAuditoria gestorAUDI ;
    private GestorAuditoriaGPS gestorAUDIGPS ;
    private GestorTmpONE gestorONE ;
    private GestorRenta gestorRENTA ;
    private GestorPromExt gestorPROMEXT;

    private Dialog customDialog3 = null;

    boolean plYapulsado = false;

    ArtiDialogFragment ArtiDialogo;
    private SQLiteDatabase db;
    private static String pcshDelegacion, pcFichaCriterio, pcShEmisor,
            pcShLicencia, pcShURL, pcShPedido, pcShEmpresa, pcShSerie, pcModi;
    private static int piShEjer, piShCentro;
    private static float pdShNumero;
    private String pcFam, pcPress, pcCli, pcArt, pcClasesCLI,
            pcFilaPulsada, pcProvNota, pcTipoTRZ;
    private int piDE, piDeciCan;
    int piUndAntes;
    float pdCanAntes, pdPreAntes, pdDtoAntes;
    String pcRecuAntes;

    TableLayout tabLinFija;
    private boolean plAltaLinea, plshServicioGPS = false, plHayImg;

    private boolean plSumaAuto = false;
    boolean plYaAviso = false, plResul = false, plArtRepe = false;

    private boolean plNotaE = false;
    ArrayList<EEOportunidades> Lista_OP, Lista_DN, Lista_NT;
    private boolean plContinuaWS = false;

    @Override
    public void setOnSubmitListener(String arg, PedidosLin oPedidosLin, boolean lExceDto, boolean lExcePre) {

        plYapulsado = false;
        String lcFilaPulsada, pcFam2 = "";
        plSumaAuto = false;

        // Releases any fixed orientation so the screen follows the activity behind it again once
        // the article dialog has answered.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();

        // The dialog reports its outcome as "Grabar", "ReGrabar" or "Cancelar", compared after
        // trimming. Any other value skips all three branches but still runs the shared cleanup
        // below.
        if (arg.trim().equals("Grabar")) {
            NuevaLinea(oPedidosLin, lExceDto, lExcePre);

            // The line is stored first, and only then is the form cleared and reloaded, so the
            // reloaded grid already includes the new line.
            LimpiarFicha();

            CargaFicha();

            GrabaParamShared();


        } else if (arg.trim().equals("ReGrabar")) {

            if (RegrabaLinea(oPedidosLin)) {

                pcArt = oPedidosLin.getArticulo();

                // Presentation is zero-padded to three digits, e.g. 7 becomes "007".
                pcPress = String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress());

                // Family is the default key. The chain below replaces it according to
                // pcFichaCriterio (0 division, 1 family, 2 group, 3 section, 4 maker, 5 brand);
                // any other value keeps the family.
                pcFam = String.valueOf(oPedidosLin.getFam());

                plSumaAuto = lExceDto;
                if (pcFichaCriterio.trim().equals("0"))
                    pcFam = String.valueOf(oPedidosLin.getDiv());

                if (pcFichaCriterio.trim().equals("1"))
                    pcFam = String.valueOf(oPedidosLin.getFam());

                if (pcFichaCriterio.trim().equals("2"))
                    pcFam = String.valueOf(oPedidosLin.getGru());

                if (pcFichaCriterio.trim().equals("3"))
                    pcFam = String.valueOf(oPedidosLin.getSecc());

                if (pcFichaCriterio.trim().equals("4"))
                    pcFam = String.valueOf(oPedidosLin.getFab());

                if (pcFichaCriterio.trim().equals("5"))
                    pcFam = String.valueOf(oPedidosLin.getMar());

                GrabaCantidad(oPedidosLin.getCan());

                // Every row needs a non-null tag and TextView-only cells. Cell 0 holds the
                // grouping key and cell 3 the quantity.
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {

                    View row = tabLinFija.getChildAt(i);

                    lcFilaPulsada = row.getTag().toString();

                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {

                        TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                        if (ic == 0)
                            pcFam2 = txtCell.getText().toString();

                        if (ic == 3) {
                            if (pcFam.equals(pcFam2)) {
                                txtCell.setText(fFormataCan(CantidadYA(pcFam2, "", 0), 4, piDeciCan));
                                pcFilaPulsada = lcFilaPulsada;
                                // This break leaves only the cell loop. Scanning goes on through
                                // later rows, so if several rows match, the last one refreshed
                                // becomes pcFilaPulsada.
                                break;
                            }
                        }

                    }

                }
                PintarVista(pcFam, 2, 1);
            }

        } else if (arg.trim().equals("Cancelar")) {

            //Televenta
            if (plAltaLinea) {
                // A line already written while adding is removed again when the dialog is
                // cancelled.
                AnulaLineaTeleventa(oPedidosLin.getLinea(), oPedidosLin.getSubLinea());
            }
            pcFam = String.valueOf(oPedidosLin.getFam());

            if (pcFichaCriterio.trim().equals("0"))
                pcFam = String.valueOf(oPedidosLin.getDiv());

            if (pcFichaCriterio.trim().equals("1"))
                pcFam = String.valueOf(oPedidosLin.getFam());

            if (pcFichaCriterio.trim().equals("2"))
                pcFam = String.valueOf(oPedidosLin.getGru());

            if (pcFichaCriterio.trim().equals("3"))
                pcFam = String.valueOf(oPedidosLin.getSecc());

            if (pcFichaCriterio.trim().equals("4"))
                pcFam = String.valueOf(oPedidosLin.getFab());

            if (pcFichaCriterio.trim().equals("5"))
                pcFam = String.valueOf(oPedidosLin.getMar());

            for (int i = 0; i < tabLinFija.getChildCount(); i++) {

                View row = tabLinFija.getChildAt(i);
                lcFilaPulsada = row.getTag().toString();

                // Only cell 0 is read here. The outer loop stops at the first matching row; if
                // none matches, pcFilaPulsada keeps its earlier value.
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {

                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    if (ic == 0) {
                        pcFam2 = txtCell.getText().toString();
                        break;
                    }

                }
                if (pcFam.equals(pcFam2)) {
                    pcFilaPulsada = lcFilaPulsada;
                    break;
                }
            }
            PintarVista(pcFam, 2, 1);
        }

        // Runs after every outcome, including unrecognised ones.
        Cancelar();

        if (customDialog3 != null) {
            customDialog3.dismiss();
            // The list is refilled only when no warning is pending and the form is not in modify
            // mode. pcModi must not be null here.
            if (!plYaAviso && !pcModi.equals("1")) {
                llenalist();

            }

        }

        ArtiDialogo.dismiss();

        // Chains to the notifications screen with the three opportunity lists. pcShEmpresa and
        // pcshDelegacion must be numeric, or parseInt throws NumberFormatException.
        if (plContinuaWS) {
            Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
            iNoti.putExtra("pcShURL", pcShURL);
            iNoti.putExtra("pcPantalla","FrmFichaGRE2");
            iNoti.putExtra("pcCliente",pcCli);
            iNoti.putExtra("piEmpresa",Integer.parseInt(pcShEmpresa));
            iNoti.putExtra("piDelegacion",Integer.parseInt(pcshDelegacion));
            iNoti.putExtra("piEjercicio",piShEjer);
            iNoti.putExtra("piDE",piDE);
            iNoti.putExtra("piAge",oAgente.getCodigo());
            iNoti.putExtra("Lista_noti",Lista_OP);
            iNoti.putExtra("Lista_NT",Lista_NT);
            iNoti.putExtra("Lista_DN",Lista_DN);
            iNoti.putExtra("plAutomati",true);
            ReturnNoti.launch(iNoti);
        }
    }

    /**
     * Resets the tip column to 0 on every row of this client and DE, in the note table (limited to
     * provider pcProvNota) or the regular one.
     */
    private void AceraFamilias(){

        String cComm1;
        Object[] aArgs;
        if (plNotaE) {
            cComm1 = "UPDATE FichaGREN SET " +
                    "fcChagNTip = 0  WHERE fcChagNCli = ?  AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fcChagNProv  = ?";
            aArgs = new Object[]{pcCli, pcProvNota};
        } else {
            cComm1 = "UPDATE FichaGRE SET " +
                    "fcChagTip = 0 WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            aArgs = new Object[]{pcCli};
        }
        try {
            db.execSQL(cComm1, aArgs);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the article dialog for a new line (cModi "0") or for an existing line iLin/iSubl
     * (cModi "1"), but only after the checks below pass.
     */
    private void DialogoLin(String cSRCD, String cModi, int iLin, int iSubl) {

        boolean lContinua = true;

        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?", getActivity());

            // Continues past an inactive article only when plResul is true after the prompt.
            if (!plResul) {
                lContinua = false;
            }
        }

        // A client without a CIF is blocked unless its client type is 9.
        if (oCliente.getCif().equals("") && oCliente.getTipoCli() != 9) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }


        // Every check runs even after an earlier one fails, so more than one notice can appear.
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

        //Reservas
        oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

        if (lContinua) {
            String cTienePrese = "0";
            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plDtoMercancia = false;

            if (TienePrese(oArticulo.getCodigo()))
                cTienePrese = "1";

            // Presentation is passed as a three-digit string, e.g. 5 becomes "005". Without
            // article data the dialog gets null data and empty article classes.
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(), oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }

            ArtiDialogo.pcClasesCLI = pcClasesCLI;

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
            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            // The temporary record is cleared for every opening, so nothing from a previous
            // article reaches the dialog.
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

            //Para dialog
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
            // Takes the 31st character of the agent VAR string. A VAR shorter than 31 characters
            // throws StringIndexOutOfBoundsException.
            ArtiDialogo.pcLoteAnt = oAgente.getVAR().substring(30, 31);
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";

            if (cModi.trim().equals("1")) {
                ArtiDialogo.pcModi = "1";
                ArtiDialogo.piLinea = iLin;
                ArtiDialogo.piSubLinea = iSubl;
                ArtiDialogo.plYaGrabada = true;


                // Only "1" marks the line as SRCD; anything else clears the flag.
                if (cSRCD.trim().equals("1"))
                    ArtiDialogo.plSRCDLin = true;
                else
                    ArtiDialogo.plSRCDLin = false;

                // The previous unit, quantity, price, discount and recu values are kept both here
                // and in the dialog. When oPedidosLin is null, the dialog's previous values are
                // left unset.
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

            } else {
                ArtiDialogo.pcModi = "0";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;

                // A new line has no previous values, so every previous value starts at zero or
                // empty.
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }

            ArtiDialogo.show(getFragmentManager(), "");
        } else {
            // A failed check counts as a repeated article and clears the pressed flag so another
            // selection is accepted.
            NoRepeArt();
            plYapulsado = false;
            plArtRepe = true;
        }

    }



}
