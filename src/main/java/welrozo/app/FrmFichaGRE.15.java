package welrozo.app;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TmpONE;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private General oGeneral;
    private Articulo oArticulo,oArtEnv;
    private SQLiteDatabase db;
    private GestorTmpONE gestorONE;
    private GestorArt gestorART;
    private GestorAlmacen gestorALMA;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorPedLIN gestorPEDLIN;
    private int piDeciCan,piTabNego;
    private TmpONE oTmpONE;
    private PedidosCab oPedidosCab;
    private static String pcFichaCriterio,pcShPedido,pcShEmisor,pcShSerie;
    private static int piShEjer,piShCentro;
    private static float pdShNumero,pdTamC,pdTamU;
    private boolean plOrdenArtiCod,plOrdenArtiDes,plOrdenArtiFam;
    boolean plAmarillo;
    int piSSpOrden;
    private String pcDos;
    Spinner spOrdena;

    /**
     * Decides whether the article/presentation falls under negotiation table piTabNego. Levels are
     * tried in a fixed order and the first match wins: 1 article+presentation, then article with
     * presentation 1000, 2 division, 3 family+subfamily, 4 family, 5 group, 6 section, 7
     * manufacturer, 8 brand. A matching exclusion in NegoExc turns a match back into false. Any
     * read error gives false.
     */
    private boolean SiNegociado (String cArticulo,String cPress) {
        boolean lExiste = false, lArtNego=false;
        int iPress=0,iDivi=0,iFam=0,iSubf=0,iGru=0,iMarca=0,iFab=0,iSecc=0;
        int iNum;
        String cQuery, cClaExc;
        Cursor rdr;
        try {
            iPress=StringToInteger(cPress);
            //Leer división, familia etc
            cQuery="SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos WHERE Articulos.fcArtCodigo = ?" +
                    " AND Articulos.fiArtPrese = ?";
            // If several rows match, the loop keeps the classification of the last one.
            rdr = db.rawQuery(cQuery,new String[]{MdShared.LPAD(cArticulo, 15), cPress});
            if (rdr.moveToFirst()) {
                do {
                    lExiste=true;
                    iDivi=rdr.getInt(2);
                    iFam=rdr.getInt(0);
                    iSubf=rdr.getInt(1);
                    iGru=rdr.getInt(3);
                    iMarca=rdr.getInt(5);
                    iFab=rdr.getInt(4);
                    iSecc=rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste=false;
        }
        // An article that cannot be read is never negotiated, so the level lookups only run when
        // it exists.
        if (lExiste==true) {
            try {
                // cClaExc is a fixed-width key with 80 positions. Each level puts its code at its
                // own offset and pads the rest with blanks, so the offsets must match how
                // NegoExc.fcNegExcClave is stored.
                int dfTamClaE=80;
                cClaExc = MdShared.Repite(" ",dfTamClaE);
                //Leer artículos y presentación
                cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                        "NegoLin.fiNegNiv = "+ 1 +" AND NegoLin.fcNegArt = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo, 15)) +
                        " AND NegoLin.fiNegPres = " + DatabaseUtils.sqlEscapeString(cPress);
                iNum = ExecuteScalar(cQuery);
                if (iNum>0){
                    // Example: the padded article code plus presentation 7 as "0007", then 61
                    // blanks.
                    cClaExc= MdShared.LPAD(cArticulo,15) + String.format(Locale.getDefault(),"%04d",iPress) + MdShared.Repite(" ",61);
                    lArtNego = true;
                }
                // Presentation 1000 works as a wildcard row meaning any presentation of this
                // article, and it is only tried after the exact presentation.
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = "+ 1 +" AND NegoLin.fcNegArt = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo, 15)) +
                            " AND NegoLin.fiNegPres = " + 1000;
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.LPAD(cArticulo,15) + "1000" + MdShared.Repite(" ",61);
                        lArtNego = true;
                    }
                }
                if (lArtNego==false) {
                    //Divisiones
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(),"%d",iDivi);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        // Example: division 5 gives 19 blanks, "005", then 58 blanks, 80
                        // characters in all.
                        cClaExc= MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi) + MdShared.Repite(" ",58);
                        lArtNego = true;
                    }
                }
                if (lArtNego==false) {
                    //Familias
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) +
                            " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        // Family 12 with subfamily 3 gives 22 blanks, "0012003", then 51 blanks.
                        cClaExc= MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) +
                                String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ",51);
                        lArtNego = true;
                    }
                }
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ",54);
                        lArtNego = true;
                    }
                }
                //Grupos
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d",iGru);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d",iGru) + MdShared.Repite(" ",48);
                        lArtNego = true;
                    }
                }
                //Secciones
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc) + MdShared.Repite(" ",45);
                        lArtNego = true;
                    }
                }//Laboratorio
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%04d",iFab) + MdShared.Repite(" ",42);
                        lArtNego = true;
                    }
                }
                //Marcas comerciales
                if (lArtNego==false) {
                    cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego)  + " AND " +
                            "NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0){
                        cClaExc= MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca) + MdShared.Repite(" ",39);
                        lArtNego = true;
                    }
                }
                // The exclusion key is "A" plus the first 79 characters of cClaExc, so it always
                // has 80 characters, whatever length the level produced.
                if (lArtNego==true) {
                    //Y finalmente, ¿hay algún artículo que lo excluya?
                    cQuery="SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = " + DatabaseUtils.sqlEscapeString("A" + cClaExc.substring(0,79)) +
                            " AND NegoExc.fcNegExcCodigo = " + DatabaseUtils.sqlEscapeString(MdShared.LPAD(cArticulo, 15)) + " AND NegoExc.fiNegExcDE = "+
                            String.format(Locale.getDefault(),"%04d",iPress);
                    iNum = ExecuteScalar(cQuery);
                    if (iNum>0) lArtNego=false;
                }
                return lArtNego;
            }catch(Exception e){
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                lArtNego=false;
                return lArtNego;
            }
        }
        return lExiste;//si no se ha leído artículo es en vano seguir
    }
    /**
     * Sets the static pdTamU and pdTamC. Example: dSumTam 12 and dMulti 6 give pdTamU 12 and
     * pdTamC 2. Zero or negative sizes become 1. A multiplier of 0 counts as 1 so the division
     * cannot fail.
     */
    private void fxTamC (String cTipoArt,float dSumTam,float dMulti,float dCsm) {
        //Completa los valores estáticos pdTamC y pdTamU para saber si el artículo tiene tamaño compra
        pdTamU=dSumTam;
        if (pdTamU<=0) pdTamU=1;
        float dMulT;
        if (dMulti==0 || cTipoArt.trim().equals("2")) {
            dMulT=1;
        } else {
        	dMulT=dMulti;
        }
        float dCmoC=dCsm/dMulT;
        pdTamC=pdTamU/dMulT;
        if (pdTamC<=0) pdTamC=1;
        // Article type "2" always ends with both sizes at 1, whatever the inputs were.
        if (cTipoArt.trim().equals("2")) {
            pdTamU=1;
            pdTamC=1;
        }
    }
    private boolean leeArtEnv (String cCodigo,String cDE){
        try {
            oArtEnv= gestorART.leeArtEnva(cCodigo,cDE);
            // A missing container article is reported as false, not as an error.
            if (oArtEnv!=null) return true; else return false;
        }catch(Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    private void Cancelar(){
        gestorONE.Acerado();
        oTmpONE=null;
    }
    /**
     * Refreshes the TmpFicha row holding the quantity already ordered and returns that quantity.
     * An empty cArt means a family-level row, whose key is fiTmpFFam with an empty fcTmpFArt.
     * Otherwise the key is article plus presentation as a three-digit string.
     */
    private float CantidadYA(String cFam,String cArt,int iPress){
        //Almacena en fdTmpFCan la cantidad registrada
        boolean lExiste=false;
        String cPress=String.format(Locale.getDefault(),"%03d",iPress);
        int iUltimoID = 0;
        float dYaCan, dYaCanAnt = 0;
        Cursor c,d;

        if (cArt.trim().equals("")) {
            dYaCan=gestorPEDLIN.SumCanCriterio(pcFichaCriterio.trim(),pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),
                    pdShNumero,cFam);
            c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fiTmpFFam = ?", new String[]{cFam});
            if (c.moveToFirst()) {
                lExiste=true;
                dYaCanAnt=c.getFloat(0);
                c.close();
            }
            if(lExiste) {
                // The row is only rewritten when the stored quantity differs from the summed one.
                if(dYaCanAnt !=dYaCan) {
                    String cQ= "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dYaCan,piDeciCan) +
                            " WHERE fiTmpFFam = ? and fcTmpFArt = '' ";
                    db.execSQL(cQ, new Object[]{cFam});
                }
            }else{
                // The new row's fiTmpF_Ind is taken from the current MAX. On an empty table it
                // stays 0.
                d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
                if (d.moveToFirst()) {
                    iUltimoID=d.getInt(0);
                    d.close();
                }
                String s = String.format(Locale.getDefault(),"%d", iUltimoID);
                String  cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, " +
                        "fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES (" + s +
                		",?," + String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(dYaCan,piDeciCan) +
                		"," + StringToInteger(cFam) + ")";
                db.execSQL(cComm1, new Object[]{cArt});
            }
        } else {
            String  cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, " +
                    "fdTmpFCANCsm, fdTmpFCan, fiTmpFFam) VALUES (";
            String s = "%d";
            // The quantity comes from the order lines saved for the current document, identified
            // by the static pcSh and piSh fields.
            dYaCan=gestorPEDLIN.SumCan(pcShPedido,piShEjer,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,cArt,cPress);//La cantidad cargada en fichero

            c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha  WHERE  fcTmpFArt = ? AND fiTmpFPress = ?", new String[]{cArt, cPress});
            if (c.moveToFirst()) {
                lExiste=true;
                dYaCanAnt=c.getFloat(0);
                c.close();
            }
            if(lExiste) {
                if(dYaCanAnt !=dYaCan) {
                    String cQ= "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dYaCan,piDeciCan) +
                            " WHERE  fcTmpFArt = ? AND fiTmpFPress = ?";
                    db.execSQL(cQ, new Object[]{cArt, cPress});
                }
            }else {
                d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
                if (d.moveToFirst()) {
                    iUltimoID=d.getInt(0);
                    d.close();
                }
                cComm1=cComm1 + String.format(Locale.getDefault(),s,iUltimoID) +
                		",?," + String.format(Locale.getDefault(),"%03d",StringToInteger(cPress)) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0,2) +
                		"," + FloatToString(0, 2) +
                		"," + FloatToString(0, 2) +
                		"," + FloatToString(0, 2) +
                		"," + FloatToString(dYaCan,piDeciCan) +
                		"," + StringToInteger(cFam) + ")";
                db.execSQL(cComm1, new Object[]{cArt});
            }
        }
        return dYaCan;
    }
    /**
     * Lines with article "***" never touch stock. An empty pcShPedido routes the update to the WW
     * stock manager, any other value to the regular one. The stock manager receives oArticulo's
     * code and presentation, not cArti and iPres, so oArticulo must already hold this line's
     * article.
     */
    private void ActuExistencias(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes){
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWW.ActuAlmaWW(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos,
                        dCan, iUnd, cRecu, dCanAntes, dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            } else {
                gestorALMA.ActuAlmacen(oArticulo.getCodigo(), oArticulo.getPrese(), pcDos, dCan, iUnd, cRecu, dCanAntes,
                        dUndAntes, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan());
            }
        }
    }
    /**
     * Same routing as ActuExistencias, but for a single traceability lot. Here cArti and iPres are
     * the values passed on.
     */
    private void ActuExiUnLoteTRZ(String cArti, int iPres, float dCan, int iUnd, String cRecu, float dCanAntes, float dUndAntes, String cRecuAntes,
    		String cLote, String cFcad, String cFCon, String cFEnv, String cFab){
        if (!cArti.trim().equals("***")) {
            if (pcShPedido.trim().equals("")) {
                gestorALMAWWTRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,
                        dCan, iUnd, 0.0F, cRecu, dCanAntes, dUndAntes, 0.0F, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan(),"0");
            } else {
                gestorALMATRZ.ActuAlmaTRZ(cArti,iPres,cLote,cFcad,cFCon,cFEnv,cFab,
                        dCan, iUnd, 0.0F, cRecu, dCanAntes, dUndAntes, 0.0F, oPedidosCab.getTipoDoc(), cRecuAntes, oGeneral.getDeciCan(),"0");
            }
        }
    }
    /**
     * Loads the saved sort position and the list preferences. Returns false if the activity or its
     * preferences cannot be reached.
     */
    private boolean LeeParamShared(){
        try {
            SharedPreferences shared = getActivity().getSharedPreferences("ficha", getActivity().MODE_PRIVATE);
            piSSpOrden = shared.getInt("spOrden", 0);
            // Only positions 0 and 1 are accepted, and larger stored values fall back to 0.
            if (piSSpOrden>1) piSSpOrden=0;
            SharedPreferences prefe = getActivity().getSharedPreferences("parametros", getActivity().MODE_PRIVATE);
            plOrdenArtiDes = prefe.getBoolean("desFich", false);
            plOrdenArtiCod = prefe.getBoolean("codFich", true);
            plOrdenArtiFam = prefe.getBoolean("famFich", false);
            plAmarillo = prefe.getBoolean("fichaColor", true);
            // At least one sort order must be on. With all three off, sorting by code is used.
            if (!plOrdenArtiDes && !plOrdenArtiCod && !plOrdenArtiFam) plOrdenArtiCod=true;
            return true;
        }catch(Exception e) {
            return false;
        }
    }
    /**
     * Saves the spinner position that LeeParamShared reads back. commit() writes synchronously,
     * and any failure is ignored.
     */
    private void GrabaParamShared(){
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("ficha", getActivity().MODE_PRIVATE);
            prefs.edit().putInt("spOrden", spOrdena.getSelectedItemPosition()).commit();
        }catch(Exception e) {
        }
    }
}
