package welrozo.app;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPrecarga;
import welrozo.bbdd.GestorTmpONE;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Precarga;
import welrozo.beans.TmpONE;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener,DialogoEAN.onSubmitListener,
        DialogoClave.onSubmitListener,DialogoBarras.onSubmitListener{

    // Variables generales
    private GestorGeneral gestorGEN;
    private General oGeneral;
    private GestorAgente gestorAGE;
    private Agente oAgente;
    private GestorPrecarga gestorPRE;
    private GestorArt gestorART;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private GestorTmpONE gestorONE;
    private TmpONE oTmpONE;
    private GestorAlmacen gestorALMA;
    private GestorTrasCAB gestorTRASCAB;
    private GestorTrasLIN gestorTRASLIN;
    private GestorAuditoria gestorAUDI;
    private Handler handler = null;
    private Dialog customDialog = null;

    private SQLiteDatabase db;                  // Bases de datos
    private String pcCodArt;            // Código del artículo
    private String pcPrese;             // Presentación
    private int piDeciCan;              // Decimales en cantidad
    private boolean plBarras;           // Seleccionado por código de barras
    private String pcAgruBarras;        // Código de barras agrupador (si es que existe)
    private int piFoco;                 // Foco
    private EditText etArticulo;
    private EditText etPrese;
    private TextView tvDescripcion;
    private TextView tvRes;
    private TextView tvTacto;

    // control de dialogos
    private boolean plYaArti;                 // Controla si ya se ha leido el artículo
    DialogoBarras BarrDialogo;
    private boolean plTesteandoEAN;
    private boolean plResul;
    private boolean plCalMaxUV;

    /**
     * Rewrites the preload line for this article and presentation, refreshing its container tares
     * from the current article. The update runs only if a Precarga row already matches. With no
     * match nothing is written and the method still returns true. It returns false only when an
     * exception was caught and reported.
     */
    private boolean RegrabaLinea(Precarga oPre) {
        boolean lOK = true;
        float ldzzEnvAlmTar = 0;
        float ldzzEnvBasTar = 0;
        float ldzzEnvLogTar = 0;
        float ldzzEnvComTar = 0;
        float ldzzEnvCsmTar = 0;
        float ldzzEnvPesTar = 0;

        String lczzEnvAlmTav = "0";
        String lczzEnvBasTav = "0";
        String lczzEnvLogTav = "0";
        String lczzEnvComTav = "0";
        String lczzEnvCsmTav = "0";
        String lczzEnvPesTav = "0";
        try{
            // Verificacion y datos de envases
            if (!oGeneral.getEnvases().trim().equals("0")) {
                // ALMACEN
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    // The presentation is zero-padded to three digits, so 5 becomes "005". leeArt
                    // only confirms that the article exists. gestorART then reads the article
                    // object that holds the tare.
                    if (leeArt(oArticulo.getEAlm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()))) {
                        // oArtEnv is reused for every container kind, so after this block it holds
                        // the last container that was read.
                        oArtEnv = gestorART.leeArt(oArticulo.getEAlm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEAlm()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // BASE
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEBas(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEBas(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEBas()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // LOGISTICO
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1")) {
                    if (leeArt(oArticulo.getELog(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getELog(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreELog()),plCalMaxUV);
                        if (oArtEnv != null) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                // COMERCIAL
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArt(oArticulo.getECom(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECom(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECom()),plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvComTar = oArtEnv.getTara();
                                lczzEnvComTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // CONSUMO
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArt(oArticulo.getECsm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()))) {
                            oArtEnv = gestorART.leeArt(oArticulo.getECsm(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreECsm()),plCalMaxUV);
                            if (oArtEnv != null) {
                                ldzzEnvCsmTar = oArtEnv.getTara();
                                lczzEnvCsmTav = oArtEnv.getVArTara();
                            }
                        }
                    }
                }
                // PESO FIJO
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1")) {
                    if (leeArt(oArticulo.getEPes(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()))) {
                        oArtEnv = gestorART.leeArt(oArticulo.getEPes(),String.format(Locale.getDefault(),"%03d",oArticulo.getPreEPes()),plCalMaxUV);
                        ldzzEnvPesTar = oArtEnv.getTara();
                        lczzEnvPesTav = oArtEnv.getVArTara();
                    }
                }
            }
            // These are set on oPre before the UPDATE is built, because the statement reads its
            // tares back from oPre.
            oPre.setdEnvAlmTar(ldzzEnvAlmTar);
            oPre.setdEnvBasTar(ldzzEnvBasTar);
            oPre.setdEnvLogTar(ldzzEnvLogTar);
            oPre.setdEnvComTar(ldzzEnvComTar);
            oPre.setdEnvCsmTar(ldzzEnvCsmTar);
            oPre.setdEnvPesTar(ldzzEnvPesTar);
            oPre.setcEnvAlmTav(lczzEnvAlmTav);
            oPre.setcEnvBasTav(lczzEnvBasTav);
            oPre.setcEnvLogTav(lczzEnvLogTav);
            oPre.setcEnvComTav(lczzEnvComTav);
            oPre.setcEnvCsmTav(lczzEnvCsmTav);
            oPre.setcEnvPesTav(lczzEnvPesTav);

            // Grabación
            int iNum;
            String cArtMod = oPre.getcArti();
            int iDEMod = oPre.getiPress();
            String cComm1 = "SELECT fcPreTipArt FROM Precarga WHERE Precarga.fcPreArti = ?" +
                    " AND Precarga.fiPrePress  = ?";
            // This only counts the matching rows to decide between updating and doing nothing.
            Cursor rdrPre = db.rawQuery(cComm1, new String[]{cArtMod, String.valueOf(iDEMod)});
            try {
                iNum = rdrPre.getCount();
            } finally {
                rdrPre.close();
            }
            if (iNum > 0) {
                // Numbers are put into the text of the statement. Units use 0 decimals, tares use
                // 2, and quantities use piDeciCan. Only the strings go through "?" placeholders.
                String cComm11 = "UPDATE Precarga SET fdPreUnd = " + FloatToString(oPre.getdUnidades(),0) + ", fdPreCANAlm = " + FloatToString(oPre.getdCANAlm(),2) +
                        ", fdPreCANBas = " + FloatToString(oPre.getdCANBas(),2) + ", fdPreCANLog = " + FloatToString(oPre.getdCANLog(),2) +
                        ", fdPreCANCom = " + FloatToString(oPre.getdCANCom(),2) + ", fdPreCANCsm = " + FloatToString(oPre.getdCANCsm(),2) +
                        ", fdPreCan = " + FloatToString(oPre.getdCantidad(),piDeciCan) + ", fdPreTara = " + FloatToString(oPre.getdTara(),piDeciCan);
                String cComm2 = ", fcPreSiEnv = ?, fcPreEnvAlmCod = ?" +
                        ", fiPreEnvAlmPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvAlmPrs()) + ", fdPreEnvAlmTar = " + FloatToString(oPre.getdEnvAlmTar(),2) +
                        ", fcPreEnvAlmTaV = ?, fdPreEnvAlmCan = " + FloatToString(oPre.getdEnvAlmCan(),piDeciCan) +
                        ", fcPreEnvBasCod = ?, fiPreEnvBasPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvBasPrs()) +
                        ", fdPreEnvBasTar = " + FloatToString(oPre.getdEnvBasTar(),2) + ", fcPreEnvBasTaV = ?" +
                        ", fdPreEnvBasCan = " + FloatToString(oPre.getdEnvBasCan(),piDeciCan);
                String cComm3 = ", fcPreEnvLogCod = ?, fiPreEnvLogPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvLogPrs()) +
                        ", fdPreEnvLogTar = " + FloatToString(oPre.getdEnvLogTar(),2) + ", fcPreEnvLogTaV = ?" +
                        ", fdPreEnvLogCan = " + FloatToString(oPre.getdEnvLogCan(),piDeciCan) + ", fcPreEnvComCod = ?" +
                        ", fiPreEnvComPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvComPrs()) + ", fdPreEnvComTar = " + FloatToString(oPre.getdEnvComTar(),2) +
                        ", fcPreEnvComTaV = ?, fdPreEnvComCan = " + FloatToString(oPre.getdEnvComCan(),piDeciCan) +
                        ", fcPreEnvCsmCod = ?, fiPreEnvCsmPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvCsmPrs()) +
                        ", fdPreEnvCsmTar = " + FloatToString(oPre.getdEnvCsmTar(),2) + ", fcPreEnvCsmTaV = ?" +
                        ", fdPreEnvCsmCan = " + FloatToString(oPre.getdEnvCsmCan(),piDeciCan) + ", fcPreEnvPesCod = ?" +
                        ", fiPreEnvPesPrs = " + String.format(Locale.getDefault(),"%d",oPre.getiEnvPesPrs()) + ", fdPreEnvPesTar = " + FloatToString(oPre.getdEnvPesTar(),2) +
                        ", fcPreEnvPesTaV = ?, fdPreEnvPesCan = " + FloatToString(oPre.getdEnvPesCan(),piDeciCan);
                String cComm4 = "  WHERE Precarga.fcPreArti = ?" +
                        " AND Precarga.fiPrePress  = ?";
                String cCommand = cComm11 + cComm2 + cComm3 + cComm4;
                // The arguments must follow the order of the "?" marks across cComm2, cComm3 and
                // cComm4. That order is the SiEnv flag, then code and tare value for each
                // container kind (Alm, Bas, Log, Com, Csm, Pes), then article and presentation for
                // the WHERE clause.
                db.execSQL(cCommand, new Object[]{
                        oPre.getcSiEnv(), oPre.getcEnvAlmCod(), oPre.getcEnvAlmTav(),
                        oPre.getcEnvBasCod(), oPre.getcEnvBasTav(),
                        oPre.getcEnvLogCod(), oPre.getcEnvLogTav(),
                        oPre.getcEnvComCod(), oPre.getcEnvComTav(),
                        oPre.getcEnvCsmCod(), oPre.getcEnvCsmTav(),
                        oPre.getcEnvPesCod(), oPre.getcEnvPesTav(),
                        cArtMod, Integer.valueOf(iDEMod)});
            }
        } catch (Exception e) {
            AvisoYN("ERROR (NuevaLinea)",e.getMessage(),getActivity());
            lOK = false;
        }
        return lOK;
    }

    /**
     * With an empty article field this ends the document. Otherwise it only clears the current
     * article and its barcode state, and focus goes back to the article field.
     */
    private void Cancelar() {
        if (etArticulo.getText().toString().trim().equals("")) {
            FinDOCU();
        } else {
            // Borro
            etArticulo.setText("");
            // The presentation goes back to "000" and stays non-focusable until an article is read
            // again.
            etPrese.setText("000");
            etPrese.setFocusable(false);
            tvDescripcion.setText("");
            tvRes.setText("");
            tvTacto.setText("");
            plYaArti = false;
            piFoco=1;
            plBarras = false;                         // Control de Leido por código de barras
            pcAgruBarras = "";
            gestorONE.Acerado();
            oTmpONE = null;
            // Foco
            PonerFoco();
        }
    }

    /**
     * Reads over 15 characters go to the EAN dialog. Lengths 8, 12, 13 and 14 are looked up as
     * barcodes, matching EAN-8, UPC-A, EAN-13 and GTIN-14. Any other length just clears the
     * article field.
     */
    private void LeidoScan(String cLeido){
        int iLargo = cLeido.length();
        if (iLargo>15){
            DialogoEAN(cLeido);
        }else{
            if (iLargo == 13 || iLargo == 8 || iLargo == 14 || iLargo == 12) {
                LeeBarras(cLeido);
            } else {
                etArticulo.setText("");
                etArticulo.requestFocus();
            }
        }
    }

    private void LeeBarras(String cCodigo){
        String cArt = "";
        int iNum = 0;
        int iPress = 0;
        try{
            pcAgruBarras = "";
            // Stored codes are 15 characters long, so an 8-character read gets 7 leading padding
            // characters before the lookup.
            cCodigo = MdShared.LPAD(cCodigo,15); // rellena por la izquierda hasta 15 posiciones
            String cQuery = "SELECT * FROM CODBARR WHERE fcBarrCod  = ?";
            Cursor rdr = db.rawQuery(cQuery, new String[]{cCodigo});
            if (rdr.moveToFirst()) {
                do {
                    // Columns are read by position from SELECT *, so this depends on the column
                    // order of CODBARR: 2 is the article, 3 the presentation, 4 the grouping
                    // barcode.
                    cArt = rdr.getString(2);
                    iPress = rdr.getInt(3);
                    pcAgruBarras = rdr.getString(4);
                    iNum += 1;
                } while(rdr.moveToNext());
            }
            rdr.close();
            if (iNum!=0){
                // A code shared by several articles opens a picker. A single match goes straight
                // to the article, using the last row's values.
                if (iNum>1){
                    EligeDialogoBarras(cCodigo);
                } else {
                    LocalizadoArt(cArt,String.format(Locale.getDefault(),"%03d",iPress));
                }
            }else{
                DialogoAviso("","Artículo inexistente", "", false);
                Limpia();
            }
        }catch(Exception e){
            Toast toast1 = Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }

    /**
     * plTesteandoEAN stays true until the picker answers through setDevolver.
     */
    private void EligeDialogoBarras(String cBarras){
        plTesteandoEAN = true;
        BarrDialogo = new DialogoBarras();
        BarrDialogo.mListener = this;
        BarrDialogo.setCancelable(false);
        BarrDialogo.db = db;
        BarrDialogo.pcBarras = cBarras;
        BarrDialogo.pcUsuVARSW = oAgente.getcVarWS();
        BarrDialogo.show(getFragmentManager(),"");
    }

    @Override
    public void setDevolver(String cResp,String cArt,String cPress) {
        plTesteandoEAN = false;
        if (cResp.trim().equals("Y")){
            if (!cArt.trim().equals("")){
                LocalizadoArt(cArt,cPress);
            }else{
                Limpia();
            }
        } else {
            Limpia();
        }
        BarrDialogo.dismiss();
    }

    /**
     * Entry point for articles found by barcode, which is why plBarras is set. An article that is
     * missing or fails TestArticulo clears the form. A valid one is shown and opens the line
     * dialog.
     */
    private void LocalizadoArt(String cArt,String cPress){
        try {
            pcCodArt = cArt;
            pcPrese = cPress;
            plBarras = true;
            if (leeArt(pcCodArt,pcPrese)){
                if (TestArticulo()) {
                    PintaArticulo();
                    DialogoLin("","",0);
                } else {
                    Limpia();
                }
            }else{
                DialogoAviso("","Artículo inexistente", "", false);
                Limpia();
            }
        }catch(Exception e){
            Toast toast1 = Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }
    }


    // Lecturas y carga
    private void CargaGestores(){
        gestorGEN = new GestorGeneral(db);
        gestorAGE = new GestorAgente(db);
        gestorPRE = new GestorPrecarga(db);
        gestorART = new GestorArt(db);
        gestorONE = new GestorTmpONE(db);
        gestorALMA = new GestorAlmacen(db);
        gestorTRASCAB = new GestorTrasCAB(db);
        gestorTRASLIN = new GestorTrasLIN(db);
        gestorAUDI = new GestorAuditoria(db);
    }

    private boolean CargaGenerales(){
        try{
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }catch(Exception e){
            Toast toast1 =  Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    /**
     * Depends on oGeneral from CargaGenerales. A missing agent counts as failure.
     */
    private boolean CargaAgente(){
        try{
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        }catch(Exception e){
            Toast toast1 =  Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return false;
        }
    }

    public void DeleteCataPosi() {
        // Clears the saved catalogue filters and positions. commit() writes them synchronously, so
        // the keys are gone when this returns.
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().remove("division")
                .remove("familiaArt")
                .remove("subfamiliaArt")
                .remove("Filtro")
                .remove("SubFiltro")
                .remove("posiArt")
                .remove("divCata")
                .remove("famCata")
                .remove("subfCata")
                .remove("posiCata")
                .commit();
    }

    /**
     * Shows the shared message dialog. With lYesNo false it shows only Aceptar, returns at once
     * and puts the focus back on close. With lYesNo true it shows Sí/No and blocks until the user
     * answers, leaving the answer in plResul.
     */
    public void DialogoAviso(String cTitu,String cMensaje,String cMensaje2,boolean lYesNo){
        try {
            if(lYesNo) {
                // Al recibir el mensaje de Sí/No se lanza la excepción que corta el Looper.loop()
                handler=new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        throw new RuntimeException();
                    }
                });
            }
            customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.setContentView(R.layout.dialogo_comun);
            TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo); tvTitu.setText(cTitu);
            TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1); tvMensa.setText(cMensaje);
            TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2); tvMensa2.setText(cMensaje2);
            LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
            tvMensa.setText(cMensaje);
            if (!lYesNo) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }
            ((Button) customDialog.findViewById(R.id.btNo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = false;
                    // plResul is set before the message is posted, so it already holds the answer
                    // when the loop is unwound.
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            ((Button) customDialog.findViewById(R.id.btSi)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plResul = true;
                    handler.sendMessage(handler.obtainMessage());
                    customDialog.dismiss();
                }
            });
            ((Button) customDialog.findViewById(R.id.btAceptar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                    PonerFoco();
                }
            });
            customDialog.show();
            if(lYesNo){
                // Espera bloqueante hasta la respuesta del usuario
                try {
                    // This nested loop keeps dispatching UI events while the caller waits. It only
                    // ends through the RuntimeException thrown by the handler, so the caller
                    // resumes right here with plResul set.
                    Looper.loop();
                }catch(java.lang.RuntimeException e1){
                    customDialog.dismiss();
                }
            }
        } catch (Exception e) {
            customDialog.dismiss();
        }
    }
}
