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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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
import welrozo.beans.TmpONE;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment
 
        implements View.OnClickListener, ScrollViewListener,   ArtiDialogFragment.onSubmitListener {
    // region VARIABLES

    private SQLiteDatabase db;
    private static String pcShLicencia;
    private static String pcShURL;
    private static String pcShPedido;
    private static int piShEjer;
    private static String pcShSerie;
    private static float pdShNumero;
    private static int piShCentro;
    private static String pcShEmisor;
    private static String pcShEmpresa;
    private static String pcshDelegacion;

    private Handler handler=null;

  
    private static String pcFichaCriterio;
    private Agente oAgente;
    private Cliente oCliente;
    private General oGeneral;
    private PedidosCab oPedidosCab;


    private boolean plshServicioGPS = false;          // Para saber si está activado el servicio GPS en el celular
    

    private boolean plHayImg;

    private GestorArt gestorART;
    private Articulo oArticulo;
    
    private Articulo oReserva;
    
    private ArtiDat oArtiDat;
    private TmpONE oTmpONE;


    private  String pcClasesCLI;
    private String pcCli;
   



    private String pcFam;
    private int piDE;

    private PedidosLin oPedidosLin;

    private String pcTipoTRZ; 
  

    private  String pcProvNota;


  

    private String pcFilaPulsada;
   

    String pcRecuAntes;
    int piUndAntes;
    float pdCanAntes;
    float pdPreAntes;
    float pdDtoAntes;

    boolean plYapulsado = false;
    boolean plArtRepe = false;

    TableLayout tabLinFija;

    // endregion VARIABLES


    // region CLASES

    private GestorTmpONE gestorONE;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorRenta gestorRENTA;
    // endregion CLASES

    private boolean plAltaLinea;


    // Instancia al diálogo con la ventana 'Artículo'
    ArtiDialogFragment ArtiDialogo;


    /**
     * Looks for a line of this order with the same article and presentation and fcTeleventa '0'.
     * An empty order key matches lines whose fcPed is ''. On return, plArtRepe true means the
     * article is already there and not accepted.
     */
    private void ComprobarArt(String cPedidos) {
        // Comprobamos si el artículo ya está en el pedido
		String cQuery = "";
		String[] aArgs;
		if(!cPedidos.equals("")) {
			// Article code and order key are bound arguments. The presentation number is written
			// into the SQL text.
			cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese() + " AND fcTeleventa = '0'";
			aArgs = new String[]{cPedidos, oArticulo.getCodigo()};
		}
		else{
			cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' AND fcArticulo = ? AND fiPress = " + oArticulo.getPrese() + " AND fcTeleventa = '0'";
			aArgs = new String[]{oArticulo.getCodigo()};
		}
        Cursor c= db.rawQuery(cQuery, aArgs);
        if (c.moveToFirst()){
            plArtRepe = true;
            plYaAvisoArt = true;
            // For the CHC and ABX licences with a provider note, the user only gets a notice and
            // cannot continue, so plArtRepe stays true.
            if ((pcShLicencia.trim().equals("CHC") || pcShLicencia.trim().equals("ABX")) && !pcProvNota.trim().equals("")) {
                AvisoChulo("", "Articulo ya en documento", "");
                plArtRepe = true;
            }
            else
            {
                // Blocks until Sí or No. Sí clears plArtRepe, and No keeps it true.
                DialogoAvisoArt("Articulo ", "Articulo ya en documento ", "¿Desea continuar?",true);
            }
        }
        else {
            plArtRepe = false;
        }
    }
    // Cuadro de diálogo de aviso con botones Sí/No o con botón Aceptar.
    // Con Sí/No la rutina se para (Looper.loop) hasta que se pulsa uno, que deja el resultado en plArtRepe
    private Dialog customDialog2=null;
    boolean plYaAvisoArt = false;
    /**
     * Shows a notice dialog. With lYesNo true it shows Sí/No and blocks in a nested Looper.loop()
     * until an answer arrives; with false it shows only Aceptar and returns at once.
     */
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2,boolean lYesNo) {

        // Para los casos en que se llame dos veces a la ventana
        try {
            // Closes any dialog still open, so a second call does not stack two windows.
            if (customDialog2 != null) {
                customDialog2.dismiss();
            }

            customDialog2 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);
            customDialog2.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);
            TextView tvMensa = customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);
            TextView tvMensa2 = customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = customDialog2.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btNo = customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No leaves plArtRepe true, so the article is treated as repeated.
                    plArtRepe = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });
            Button btSi = customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ComprobarArt sets plYaAvisoArt to true before calling, so the first Sí
                    // accepts. If it is false, the first Sí only arms the flag, and a second Sí is
                    // needed to close the dialog and release the loop.
                    if (plYaAvisoArt) {
                        plYaAvisoArt = false;
                        plArtRepe = false;
                        handler.sendMessage(handler.obtainMessage());
                        customDialog2.dismiss();
                    }
					else
					{
						plYaAvisoArt = true;
					}
                }
            });
            Button btAceptar = customDialog2.findViewById(R.id.btAceptar);
            btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Aceptar only closes the dialog and posts nothing. It suits only the lYesNo
                    // false case, where no loop is waiting.
                    customDialog2.dismiss();
                }
            });
            customDialog2.show();
            if (lYesNo) {
                try {
                    // Nothing returns from this nested loop normally; it ends only when a
                    // RuntimeException escapes it. The Sí/No buttons post to the field handler,
                    // which must be non-null and throw on its message, as the one in AvisoYN does.
                    Looper.loop();
                } catch (java.lang.RuntimeException re) {
                    customDialog2.dismiss();
                }
            }

        }catch (Exception e)
        {
            customDialog2.dismiss();
        }
    }


    /**
     * Called when the article is not added again. It drops the line being added, reselects the
     * matching row of the left table, and cancels.
     */
    public void NoRepeArt() {
        plYapulsado = false;
        String pcFam2 = "";
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        OcultaTeclado();
        if (plAltaLinea) {
            // Only while a new line is being added does it remove the line created for it.
            AnulaLineaTeleventa(oPedidosLin.getLinea(),oPedidosLin.getSubLinea());
        }
        
        // Recupero la clave fila para buscarla en FilaPulsada y así saber qué fila he de colorear
       pcFam = String.valueOf(oPedidosLin.getFam());
  
        // pcFichaCriterio selects which grouping keys the left table: 0 Div, 1 Fam, 2 Gru, 3 Secc,
        // 4 Fab, 5 Mar. Any other value keeps Fam.
        if (pcFichaCriterio.trim().equals("0"))
        {
            pcFam = String.valueOf(oPedidosLin.getDiv());
        }
        if (pcFichaCriterio.trim().equals("1"))
        {
            pcFam = String.valueOf(oPedidosLin.getFam());
        }
        if (pcFichaCriterio.trim().equals("2"))
        {
            pcFam = String.valueOf(oPedidosLin.getGru());
        }
        if (pcFichaCriterio.trim().equals("3"))
        {
            pcFam = String.valueOf(oPedidosLin.getSecc());
        }
        if (pcFichaCriterio.trim().equals("4"))
        {
            pcFam = String.valueOf(oPedidosLin.getFab());
        }
        if (pcFichaCriterio.trim().equals("5"))
        {
            pcFam = String.valueOf(oPedidosLin.getMar());
        }
        // Takes the first row whose column 0 text equals pcFam. If none matches, pcFilaPulsada
        // keeps its old value. Each row needs a non-null tag, and its cells must be TextViews.
        for (int i=0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);  // Me da la fila
            String lcFilaPulsada = row.getTag().toString();  // Me da la clave de la fila
            for (int ic=0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                // Recorro la tabla hasta que encuentre nuestro concepto
                TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);  // Celda
                if (ic == 0)   // El valor que buscamos está en la columna 0
                {   // Me encontré con el valor que buscaba
                    pcFam2 = txtCell.getText().toString();  // para comparar con la buscada
                    break;
                }
            }
            // A row with no cells leaves pcFam2 holding the previous row's text.
            if (pcFam.equals(pcFam2)) {  // Tengo la fila en que está el valor
                pcFilaPulsada = lcFilaPulsada;
                break;
            }
        }
        // Coloreo la línea
        PintarVista(pcFam, 2, 1); // Selecciono la línea
        Cancelar();

    }


    /**
     * Runs the pre-checks for an article line and, if they pass, opens ArtiDialogFragment with the
     * order, client, article and settings. cModi "1" means an existing line is being modified.
     */
    private void DialogoLin2(String cSRCD, String cModi, int iLin, int iSubl, String cCod, int iPress)
    {
        String cTienePrese = "0";
        String cNoVendido = "0";
        int iNumCount = 0;

        boolean lContinua = true;

        oArticulo = gestorART.leeArt(cCod, String.valueOf(iPress), true);

        // Situation 0 means inactive. AvisoYN blocks until the user answers, and plResul holds the
        // answer.
        if (oArticulo.getSituacion() == 0) {
            AvisoYN(oArticulo.getDes(), "Articulo INACTIVO ¿Desea continuar?",
                    getActivity());
            if (!plResul) {
                lContinua = false;
            }
        }

        // All three checks run even after one fails, so several notices can appear in turn. A
        // client with an empty CIF or TipoCli 9 is refused.
        if (oCliente.getCif().equals("") || oCliente.getTipoCli() == 9) {
            AvisoChulo("", "Cliente sin cif", "");
            lContinua = false;
        }

        if (RecargasNOPreparadas()) {
            AvisoChulo("", "Recarga sin finalizar", "");
            lContinua = false;
        }

		if (lContinua) {

            // Artículo no vendido nunca al cliente
            if (oAgente.getVAR().substring(0,1).trim().equals("1")){

                if (pcProvNota.trim().equals("")) {
                    String cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?" +
                            " AND EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d",oCliente.getDE()) +
                            " AND EstCli.fcEstArt = ? AND EstCli.fiEstPre = " +
                            String.format(Locale.getDefault(), "%d",oArticulo.getPrese());

                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0){
                        cNoVendido = "1";
                    }
                }
                else
                {
                    String cQuery = "SELECT COUNT (fiNEstCli_Ind) FROM NESTCLI WHERE NESTCLI.fcNEstCli = ?" +
                            " AND NESTCLI.fiNEstDE = " + String.format(Locale.getDefault(), "%d",oCliente.getDE()) +
                            " AND NESTCLI.fcNEstArt = ? AND NESTCLI.fiNEstPre = " +
                            String.format(Locale.getDefault(), "%d",oArticulo.getPrese());

                    Cursor rdr4 = db.rawQuery(cQuery, new String[]{oCliente.getCodigo(), oArticulo.getCodigo()});
                    rdr4.moveToFirst();
                    iNumCount = rdr4.getInt(0);
                    rdr4.close();
                    if (iNumCount == 0) {
                        cNoVendido = "1";
                    }
                }

            }

            oReserva = gestorART.DatosReserva(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());

            // Si existe el cuadro de diálogo, lo cierro (elimino)
            if (ArtiDialogo != null) {
                // Only one article dialog is kept; the previous one is closed before it is
                // replaced.
                ArtiDialogo.dismiss();
                ArtiDialogo = null;
            }

         

            ArtiDialogo = new ArtiDialogFragment();
            ArtiDialogo.mListener = this;
            ArtiDialogo.setCancelable(false);
            ArtiDialogo.plshServicioGPS = plshServicioGPS;
            ArtiDialogo.plDtoMercancia = false;
            // cTienePrese becomes "1" only when TienePrese is true for this code.
            if (TienePrese(oArticulo.getCodigo())) {
                cTienePrese = "1";
            }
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
            ArtiDialogo.oReserva = oReserva;
            ArtiDialogo.pcProvision = gestorART.Provision(pcCli, piDE, oArticulo.getCodigo(), oArticulo.getPrese());
            ArtiDialogo.oGeneral = oGeneral;      // Recojo datos del General
            ArtiDialogo.oAgente = oAgente;        // Recojo datos del Agente
            ArtiDialogo.oPedidosCab = oPedidosCab;// Recojo datos del Pedido
            ArtiDialogo.plPedImp = false;
            // Campos de ARTIDAT
            if (leeArtDat(oArticulo.getCodigo(), String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()))) {
                ArtiDialogo.oArtiDat = oArtiDat;
                ArtiDialogo.pcClasesART = gestorART.ClasesArtStringBuscar(gestorART.ClasesART(oArticulo.getCodigo(),oArticulo.getPrese()));
            } else {
                ArtiDialogo.oArtiDat = null;
                ArtiDialogo.pcClasesART = "";
            }
            ArtiDialogo.pcClasesCLI = pcClasesCLI;

            // Tabla para gestionar ONEs
            oTmpONE = gestorONE.leeInd(1);
            ArtiDialogo.oTmpONE = oTmpONE;

            // Campos que vienen de Shared
            ArtiDialogo.pcShPedido = pcShPedido;       // Clave del pedido
            ArtiDialogo.piShEjercicio = piShEjer;      // Ejercicio del pedido
            ArtiDialogo.pcShSerie = pcShSerie;         // Serie del pedido
            ArtiDialogo.piShCentro = piShCentro;       // Centro del pedido
            ArtiDialogo.pcShEmisor = pcShEmisor;       // Emisor del pedido
            ArtiDialogo.pdShNumero = pdShNumero;       // Número del pedido
            ArtiDialogo.pcShTipoDoc = oPedidosCab.getTipoDoc();       // Tipo de Documento del pedido
            ArtiDialogo.pcShLicencia = pcShLicencia;  // Licencia
            ArtiDialogo.pcShURL = pcShURL;     // URL
            // Resto de campos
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
            ArtiDialogo.pcProvNota    = pcProvNota  ;   // Proveedor de la nota de entrega
            ArtiDialogo.plSWFR = false;
            ArtiDialogo.pcTarifaMin = oAgente.getTarifaMin();
            ArtiDialogo.pcPreMinimo= oAgente.getPreMinimo();
            ArtiDialogo.pdDtoQto = oPedidosCab.getDtoQto();


            ArtiDialogo.pcNoVendido = cNoVendido;
            ArtiDialogo.plFicha = true;

            ArtiDialogo.pcShEmpresa = pcShEmpresa;
            ArtiDialogo.pcshDelegacion = pcshDelegacion;
            ArtiDialogo.pcAgeVar = oAgente.getVAR();
            ArtiDialogo.pcExclusivo = "0";
            // Any cModi other than "1" is a new line, so the previous values and the line numbers
            // are zeroed. With "1", the dialog keeps whatever these fields already hold.
            if (!cModi.trim().equals("1")) {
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
        else
        {
            // When any check fails, no dialog opens and the entry is cancelled.
            Cancelar();

        }
    }


    // Diálogo SI/NO: la rutina se para (Looper.loop) hasta que se pulsa un botón
    // y devuelve la respuesta, que también queda en plResul

    boolean plResul=false;
    public boolean AvisoYN(String title, String message, Context context) {
        try {
            // Al recibir el mensaje se lanza la excepción que sale del Looper.loop()
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plResul = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.show();

            try {
                // Blocks here while keeping the UI responsive until a button is pressed. Any other
                // RuntimeException raised inside the loop also ends it, and plResul then keeps the
                // value it had before.
                Looper.loop();
            } catch (java.lang.RuntimeException re) {
            }
            return plResul;
        }
        catch (java.lang.NumberFormatException re) {
            // The boolean from this method is true only on this path. Callers in this class read
            // plResul instead.
            return true;
        }
    }

}
