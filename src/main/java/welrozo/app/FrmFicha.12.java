package welrozo.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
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
import welrozo.beans.General;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TabRenta;
import welrozo.beans.TmpONE;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private static String pcShEmisor,pcShEmpresa,pcShLicencia, pcShPedido, pcShSerie, pcShURL, pcshDelegacion;
    private static int piShEjer, piShCentro;
    private static float pdShNumero;
    private SQLiteDatabase db;
    private GestorPromExt gestorPROMEXT;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorTmpONE gestorONE;
    private GestorOfertas gestorOFERTA;
    private GestorAuditoria gestorAUDI;
    private GestorAlmacen gestorALMA;
    private GestorArt gestorART;
    private PedidosCab oPedidosCab;
    private int piDE;
    private String pcCli,pcClasesCLI;
    ArtiDialogFragment ArtiDialogo;
    private boolean plHayImg;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosLin oPedidosLin;
    private Dialog customDialog2 = null;
    private Handler handler = null;
    private Articulo oArticulo;
    private ArtiDat oArtiDat;
    private boolean plshServicioGPS = false,plResul = false, plArtRepe = false, plYaAvisoArt = false;

    private String pcTipoTRZ;
    private TmpONE oTmpONE;
    private GestorRenta gestorRENTA;
    private Articulo oReserva;
    private TabRenta oTabRenta;

    public void NoRepeArt(){
        // Restores the orientation policy of the activity beneath before returning to the form.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
        // A line that was being added is removed before the view is repainted.
        if (plAltaLinea)
            AnulaLineaTeleventa(oPedidosLin.getLinea(),oPedidosLin.getSubLinea());
        PintarVista();
    }
    private void DialogoLin2(String cSRCD,String cModi,int iLin,int iSubl,String cCod,int iPress) {
        String cTienePrese,cNoVendido;
        cNoVendido = "0";
        cTienePrese = "0";
        boolean lContinua = true;
        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);
        if (oArticulo.getSituacion()==0)
        {
            // AvisoYN blocks until the user answers, so plResul is already set when the next line
            // checks it.
            AvisoYN(oArticulo.getDes(),"Articulo INACTIVO \u00bfDesea continuar?", FrmFicha.this.getActivity());
            if (!plResul ) lContinua = false;
        }
        // A client with an empty CIF and a client of type 9 are both rejected the same way.
        if (oCliente.getCif().equals("") || oCliente.getTipoCli() == 9) {
            AvisoChulo("", "Cliente sin cif","");
            lContinua = false;
        }
        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar","");
            lContinua = false;
        }
        // Any failed check skips the article dialog and goes to Cancelar() instead.
        if (lContinua) {
            // When the first character of the agent's VAR is "1", the article is flagged as never
            // sold to this client and presentation.
            if (oAgente.getVAR().substring(0, 1).trim().equals("1")) {
                // The history table depends on pcProvNota: EstCli when it is blank, NESTCLI
                // otherwise.
                if (pcProvNota.trim().equals("")) {
                    String cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?"
                            + " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE())
                            + " AND EstCli.fcEstArt = ?"
                            + " AND EstCli.fiEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    // use a Cursor to get the records
                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    // COUNT always returns exactly one row, so moveToFirst() needs no check.
                    rdr4.moveToFirst();
                    int iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    // A count of zero sets cNoVendido to "1".
                    if (iNumCount == 0)  //Es la primera linea del articulo
                        cNoVendido = "1";
                } else {
                    String cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?"
                            + " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d", oCliente.getDE())
                            + " AND NESTCLI.fcNEstArt = ?"
                            + " AND NESTCLI.fiNEstPre = " + String.format(Locale.getDefault(), "%d", oArticulo.getPrese());
                    // use a Cursor to get the records
                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{String.valueOf(oCliente.getCodigo()), String.valueOf(oArticulo.getCodigo())});
                    rdr4.moveToFirst();
                    int iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) //Es la primera linea del articulo
                        cNoVendido = "1";
                }
            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            // Drops any article dialog still open so only one ArtiDialogFragment is shown.
            if (ArtiDialogo != null) {
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }
            ArtiDialogo = new ArtiDialogFragment();
            // The dialog reports back to this fragment through onSubmitListener.
            ArtiDialogo.mListener = FrmFicha.this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            if (TienePrese(oArticulo.getCodigo()))
                cTienePrese = "1";
            ArtiDialogo.db = db;
            ArtiDialogo.gestorOFERTA = gestorOFERTA;
            ArtiDialogo.gestorPROMEXT = gestorPROMEXT;
            ArtiDialogo.gestorAUDI = gestorAUDI;
            ArtiDialogo.gestorALMA = gestorALMA;
            ArtiDialogo.gestorALMAWW = gestorALMAWW;
            ArtiDialogo.gestorONE = gestorONE;
            ArtiDialogo.gestorAUDIGPS = gestorAUDIGPS;
            ArtiDialogo.gestorALMATRZ = gestorALMATRZ;
            ArtiDialogo.gestorALMAWWTRZ = gestorALMAWWTRZ;
            ArtiDialogo.gestorRENTA = gestorRENTA;
            ArtiDialogo.oCliente = oCliente;
            String cPromInt = oCliente.getPromInt();

            ArtiDialogo.oArticulo = oArticulo;
            ArtiDialogo.oAgente = oAgente;
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli,piDE,oArticulo.getCodigo(),oArticulo.getPrese());

            ArtiDialogo.oGeneral = oGeneral;
            ArtiDialogo.oPedidosCab = oPedidosCab;
            ArtiDialogo.oTabRenta = oTabRenta;
            ArtiDialogo.plPedImp = false;
            // The presentation is padded to three digits for leeArtDat; for example 7 becomes
            // "007".
            if (leeArtDat(oArticulo.getCodigo(),String.format(Locale.getDefault(), "%03d", oArticulo.getPrese())))
            {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(),oArticulo.getPrese()));
            }
            else
            {
                // Without ArtiDat data the dialog gets no data object and empty article classes.
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;
            oTmpONE = gestorONE.leeInd(1);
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
            ArtiDialogo.pcCliPromInt = cPromInt;
            ArtiDialogo.pcPromExt = oGeneral.getPrEx();
            ArtiDialogo.pcF10PromInt = oGeneral.getF10I();
            ArtiDialogo.pcF10PromExt = oGeneral.getF10E();
            ArtiDialogo.pcTipoTRZ = pcTipoTRZ;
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
            ArtiDialogo.pcNoVendido = cNoVendido;
            ArtiDialogo.plFicha = true;
            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();

            ArtiDialogo.pcExclusivo = "0";

            // Anything other than "1" in cModi opens a new line. The "before" values are reset
            // here and in the dialog, and no line or sub-line number is given.
            if (!cModi.trim().equals(""+1)) {
                ArtiDialogo.pcModi = "0";
                piUndAntes = 0;
                pdCanAntes = 0;
                pdPreAntes = 0;
                pdDtoAntes = 0;
                pcRecuAntes = "";
                ArtiDialogo.piLinea = 0;
                ArtiDialogo.piSubLinea = 0;
                ArtiDialogo.plYaGrabada = false;
                ArtiDialogo.plSRCDLin = false;
                ArtiDialogo.piUndAntes = 0;
                ArtiDialogo.pdCanAntes = 0;
                ArtiDialogo.pdPreAntes = 0;
                ArtiDialogo.pdDtoAntes = 0;
                ArtiDialogo.pcRecuAntes = "";
            }
            ArtiDialogo.show(getFragmentManager(), "");
        }
        else {
            Cancelar();
        }
    }
    public boolean AvisoYN(String title, String message,Context context)
    {
        try{
            final String text1,text2;
            text1 = "SI";
            text2 = "NO";
            // The Handler is bound to the calling thread's Looper, so this method must run on the
            // main thread for the dialog buttons to reach it.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Throwing here is what ends the nested Looper.loop() below; the exception is
                    // caught there and the answer is read from plResul.
                    throw new RuntimeException();
                }
            });
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton(text1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.setNegativeButton(text2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            alert.show();
            try {
                // Runs a nested message loop so the method blocks until SI or NO is pressed.
                // Callers can read the result on the next line, as DialogoLin2 does with plResul.
                Looper.loop();
            }
            catch(RuntimeException e2)
            {}
            return plResul;
        }
        catch(NumberFormatException e)
        {
            // A NumberFormatException is treated as a yes.
            return true;
        }
    }
    public void DialogoAvisoArt(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo)
    {
        final TextView tvTitu, tvMensa, tvMensa2;
        Button btNo, btSi, btAceptar;
        LinearLayout lybtYN, lybtAcep;
        try{
            // Closes any earlier notice so only one customDialog2 is open at a time.
            if (customDialog2!=null)
                customDialog2.dismiss();
            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);

            customDialog2.setContentView(R.layout.dialogo_comun);

            tvTitu = customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            tvMensa = customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            tvMensa2 = customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);
            btNo = customDialog2.findViewById(R.id.btNo);
            btSi = customDialog2.findViewById(R.id.btSi);
            btAceptar = customDialog2.findViewById(R.id.btAceptar);
            lybtYN = customDialog2.findViewById(R.id.lyBtYN);
            lybtAcep = customDialog2.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            // The first press of "Si" only arms it; the second one confirms
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plYaAvisoArt) {
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }
                    else
                        plYaAvisoArt = true;
                }
            });
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });
            customDialog2.show();
            // Only the yes/no form blocks the caller. With the single Aceptar button the method
            // returns as soon as the dialog is shown.
            if (lYesNo) {
                // Blocks until the handler's callback throws to leave the loop
                try {
                    Looper.loop();
                }
                catch (RuntimeException e2) {
                    // Leaving the nested loop closes the dialog. Once the caller resumes,
                    // plArtRepe holds the choice: true for No, false after the confirmed Si.
                    customDialog2.dismiss();
                }
            }
        }
        catch(Exception e1)
        {
            customDialog2.dismiss();
        }
    }
    String pcRecuAntes;
    private String pcProvNota;
    int piUndAntes;
    float pdPreAntes,pdDtoAntes,pdCanAntes;
    private boolean plAltaLinea;

    private Agente oAgente;

    // Whether the client bought a kit containing the article, in the period or in a sales order
    private boolean EstaEnUnKit(String cArt,int iPres,String cFecha1,String cFecha2,float dObjCon)
    {
        boolean lCumplido = false;
        String cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion "
                + " FROM KITS WHERE fcKtsComArticulo = ? AND "
                + "fiKtsComPresentacion =" + iPres;
        Cursor ckit = db.rawQuery(cQ,new String[]{String.valueOf(cArt)});
        if (ckit.moveToFirst()) {
            do
            {
                String cArticulo = ckit.getString(0);
                int iPresentacion = ckit.getInt(1);
                String cQuery8 = "SELECT * FROM ESTCLI WHERE "
                        + "fcEstArt = ? AND "
                        + " fiEstPre = " + iPresentacion + " AND "
                        + "fcEstFecha BETWEEN ? AND ?"
                        + " AND fcEstCli = ?"
                        + " AND fiEstDE = " + piDE
                        + " And fdEstCan > 0 ";
                Cursor cEstCli2 = db.rawQuery(cQuery8,new String[]{String.valueOf(cArticulo), String.valueOf(cFecha1), String.valueOf(cFecha2), String.valueOf(pcCli)});
                if (cEstCli2.moveToFirst())
                {
                    lCumplido = true;
                }
                // Once lCumplido is true, later kits cannot reset it. A kit found in the history
                // makes this test false, so the order lookup only runs for kits not yet matched.
                if (!lCumplido && !cEstCli2.moveToFirst() && dObjCon<100)
                {	// SI NO SE LO HA COMPRADO se mira el pedido
                    // Order lines are not filtered by date. Any line of the kit with a positive
                    // quantity in a 'V' document for this client and DE counts.
                    String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L,"
                            + " PEDIDOSCAB C WHERE L.fcArticulo = ? AND "
                            + "L.fiPress = " + iPresentacion + " AND "
                            + "L.fcPed = C.fcPedido "
                            + " AND C.fcCliente = ?"
                            + " AND C.fiDE = " + piDE + " AND L.fdCan > 0 AND C.fcTipoDoc = 'V' ";
                    Cursor cPedLin = db.rawQuery(cQuery9,new String[]{String.valueOf(cArticulo), String.valueOf(pcCli)});
                    if (cPedLin.moveToFirst())
                    {
                        lCumplido = true;
                    }
                    else
                    {
                        lCumplido = false;
                    }
                    cPedLin.close();
                }
                cEstCli2.close();
            } while(ckit.moveToNext());
        }
        // With no kit rows the result is false.
        return lCumplido;

    }

}
