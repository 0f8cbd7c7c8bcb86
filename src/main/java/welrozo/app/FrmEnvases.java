/*
 * Opens the local SQLite database and reads the current document's keys from the launching intent.
 * It then fills the TmpEnvase table with container counts, taken from the order's PedidosLin rows
 * when the action is "Venta" and from the TrasLin rows of a reload otherwise, balances each row
 * and lists it. Order matters: the database, the managers, the general record (which gives the
 * decimal counts) and the agent must be loaded before the fill and balance steps use them.
 * TmpEnvase, the db handle and several scratch fields are shared by all methods. Dialog edits go
 * straight to TmpEnvase, and only the exit button copies the rows into EnvaseLin, and only for a
 * sale.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinTmpEnvAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpEnv;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpEnvase;
import welrozo.uti.DialogoEnvase;

/**
 * Activity that rebuilds the TmpEnvase working table from the current document's lines, balances
 * each envase row and lists it; tapping a row opens DialogoEnvase to edit quantities. Leaving a
 * sale writes them to the document (GrabaEnvaseLin).
 */
public class FrmEnvases extends Activity {
     /**
      * First of the document key fields copied from the intent in onCreate. With the year, series,
      * centre, terminal and number below, it filters PedidosLin and keys the EnvaseLin and
      * PedidosCab writes.
      */
     private static String pcShPedido;
     private static int piShEjer;
     private static String pcShSerie;
     private static int piShCentro;
     /**
      * The terminal arrives as text but is parsed with Integer.parseInt wherever it enters SQL, so
      * a non-numeric value makes those steps throw.
      */
     private static String pcShEmisor;
     private static float pdShNumero;
     /**
      * Tariff number 1 to 6 that chooses which article price becomes the price of a new sale row;
      * any other value leaves the price at zero.
      */
     private static int piShTarifa;
     /**
      * "Venta" selects the PedidosLin path and saving on exit. Any other value selects the TrasLin
      * reload path, and nothing is written to the document.
      */
     private static String pcAccion;
     /**
      * Reload number matched against TrasLin.fiTralNum when the action is not "Venta".
      */
     private static int piShRecarga;
     /**
      * Client-level handling mode. When nonzero, it replaces the general setting that decides
      * where an unbalanced difference goes in fxOrdenaT and fxOrdenaTRC.
      */
     private int piCliGesEnvases;
     /**
      * Rows shown in the list, rebuilt by Listado in fcEnvCod order. A tap position indexes
      * straight into it because the adapter is built from this same list.
      */
     private ArrayList< TmpEnvase> Lista_pedenv = new ArrayList<TmpEnvase>();
     /**
      * Row chosen by the last tap. Listado and the fill steps also reuse it as scratch, so it only
      * holds the tapped row between the tap and DialogoEnvase copying its values.
      */
     private TmpEnvase oTmpEnv;
     private GestorGeneral gestorGEN;
     private General oGeneral;
     private Articulo oArticulo;
     private GestorArt gestorART;
     private GestorTmpEnv gestorTMPENV;
     private GestorAgente gestorAGE;
     private Agente oAgente;
     /**
      * Decimal places for quantities, prices and line amounts. The first two come from the general
      * record; piDeciLin comes from the Varios text and is never below 2.
      */
     private int piDeciCan;
     private int piDeciPre;
     private int piDeciLin;
     /**
      * Output of fxEnvaPeso, read right after each call.
      */
     private int piEnvNum;
     private Button btninfo;
     private Button btnSalir;
     private Button btnPlus;
     private Button btnTitu;
     private ListView lvEnv;
     /**
      * Shared query text reused by several methods. FinDialogEnvases, fxOrdena and fxOrdenaRC also
      * declare a local of the same name for their first statement.
      */
     private String cQuery;
     private Cursor crLin;
     private GestorBD myBDAdapter;
     private SQLiteDatabase db;
     /**
      * Set when loading fails, so that closing the Aviso dialog finishes the activity.
      */
     private boolean plSalir;
     /**
      * Dialog currently open for editing; FinDialogEnvases dismisses it.
      */
     DialogoEnvase Env;
     /**
      * Callback handed to every DialogoEnvase; it forwards the dialog's result and values to
      * FinDialogEnvases.
      */
     public DialogoEnvase.setOnSubmitListener myListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_lineaspedido);
        setTitle("Gestión de envases");
        // Extras are read without a null check, so the activity must be started with a bundle
        // carrying these keys.
        Bundle bundle = getIntent().getExtras();
        pcShPedido = bundle.getString("Pedido");
        piShEjer = bundle.getInt("Ejercicio");
        pcShSerie = bundle.getString("Serie");
        piShCentro = bundle.getInt("Centro");
        pcShEmisor = bundle.getString("Terminal");
        pdShNumero = bundle.getFloat("Numero");
        piShTarifa = bundle.getInt("Tarifa");
        pcAccion = bundle.getString("Accion");
        piShRecarga = bundle.getInt("Recarga");
        piCliGesEnvases = bundle.getInt("ParCliEnvases");
        lvEnv =  findViewById(R.id.lvlineasPed);
        // The layout's Plus and info buttons are hidden, so only the list and the exit button act
        // here.
        btnTitu = findViewById(R.id.btDocActual);btnTitu.setText("Lineas envase");
        btnPlus = findViewById(R.id.btnPlus);btnPlus.setVisibility(View.GONE);
        btninfo = findViewById(R.id.btninfo);btninfo.setVisibility(View.GONE);
        btnSalir = findViewById(R.id.btnSalir);
        btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only a sale copies TmpEnvase into EnvaseLin before closing. Other actions
                    // just close, leaving the edits only in TmpEnvase.
                    if (pcAccion.trim().equals("Venta")) GrabaEnvaseLin();
                    finish();
                }
        });

        lvEnv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    try {
                        // The position indexes Lista_pedenv directly. Any exception from reading
                        // it or from building the dialog is shown as a long toast instead of
                        // ending the activity.
                        oTmpEnv = Lista_pedenv.get(position);
                        DialogoEnvase();
                    } catch (Exception ex) {
                        Toast toast1 = Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_LONG);
                        toast1.show();
                    }
                }
        });

        // Each step needs the previous one: db for the managers, the managers for the general
        // record, and the general record for the agent code and decimals. A failure sets plSalir
        // and shows Aviso, whose button then closes the activity.
        if (AbrirBD()) {
            CargaGestores();
            if (CargaGenerales()) {
                CargaAgente();
                // Fill first, then balance, because the balance pass compares the recomputed
                // entries with the collected, deposited and sold counts already in each row.
                if (pcAccion.trim().equals("Venta")) {
                    fxOrdena();
                    fxOrdenaT();
                } else {
                    fxOrdenaRC();
                    fxOrdenaTRC();
                }
                Listado();
            } else {
                plSalir = true;
                Aviso("Error cargando general", "");
            }
        } else {
            plSalir = true;
            Aviso("No existe Base de Datos", "");
        }
        // Assigned after loading. Dialogs are only opened by taps handled after onCreate returns,
        // so they receive it.
        myListener = new DialogoEnvase.setOnSubmitListener() {
            public void finDialogo(String strRes,String strArti, int iPresArti, float fEntradas, float fRecogidos,float fDepositos,float fVentas,float fPrecio,float fFianza) {
                FinDialogEnvases(strRes,strArti, iPresArti,fEntradas,fRecogidos,fDepositos, fVentas,fPrecio,fFianza);
            }
        };
    }

    private void FinDialogEnvases(String strRes,String strArti, int iPresArti,float fEntradas, float fRecogidos,float fDepositos,float fVentas,float fPrecio,float fFianza) {
           // Any result other than "Aceptar" changes nothing; in every case the open dialog is
           // dismissed at the end.
           if ( strRes.equals("Cancelar")) {
           } else {
               if (strRes.equals("Aceptar")) {
                   // Rereads the row by code and presentation; if it is no longer there, the edit
                   // is dropped.
                   oTmpEnv=gestorTMPENV.lee(strArti,iPresArti);
                   if( oTmpEnv!=null) {
                       // Amount is deposits × deposit value + sales × price, rounded to piDeciLin.
                       // For example, 4 deposited at 1.50 and 2 sold at 3.00 give 6.00 + 6.00 =
                       // 12.00.
                       float dxImporte=MdShared.Redondea(fDepositos*fFianza+fVentas*fPrecio,piDeciLin);
                       try {
                           // Counts, amount and prices are written as literals with their own
                           // decimal counts and the code is bound as a parameter. The presentation
                           // is formatted with three digits, so 7 becomes 007, which SQLite reads
                           // as the number 7.
                           String cQuery = "UPDATE TmpEnvase SET   fdEnvEnt = "+ MdShared.FloatToString(fEntradas,piDeciCan)+
                                                                ", fdEnvCamb = "+ MdShared.FloatToString(fRecogidos,piDeciCan)+", fdEnvDepo = "+MdShared.FloatToString(fDepositos,piDeciCan)+
                                                                ", fdEnvVenta = "+MdShared.FloatToString(fVentas,piDeciCan)+", fdEnvImpo = "+MdShared.FloatToString(dxImporte,piDeciLin)+
                                                                ", fdEnvPreci = "+MdShared.FloatToString(fPrecio,piDeciPre) + ", fdEnvFianza = " + MdShared.FloatToString(fFianza,piDeciPre) +
                                             "  WHERE TmpEnvase.fcEnvCod  = ? AND TmpEnvase.fiEnvPres = "+String.format(Locale.getDefault(),"%03d",iPresArti);
                           db.execSQL(cQuery, new Object[]{strArti});
                           // Reloads the list so the adapter shows the new values.
                           Listado();
                       } catch (Exception ex) {
                           Aviso("ERROR (fxOrdena(1))", ex.getMessage());
                       }
                   }
               }
           }
        Env.dismiss();
    }

    private void DialogoEnvase() {
        // A new dialog is built on each tap. It receives the tapped row's code, presentation,
        // description, four counts, price, deposit value and deposit flag, the agent's CAM setting
        // and the decimal counts through public fields before show().
        Env = new DialogoEnvase(this,myListener);
        Env.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the dialog's own layout visible.
        Env.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Env.pcArti = oTmpEnv.getcCod();Env.piPres = oTmpEnv.getiPres();Env.pcDes = oTmpEnv.getcDes();
        Env.pdCanEnt = oTmpEnv.getdCanEnt();    Env.pdCanDep = oTmpEnv.getdCanDepo();
        Env.pdCanVen = oTmpEnv.getdCanVenta();  Env.pdCanRec = oTmpEnv.getdCanCamb();Env.pdPreVen = oTmpEnv.getdPrecio();Env.pdPreFia = oTmpEnv.getdFianza();Env.pcGesCAM = oAgente.getCAM();Env.pcSwDepo = oTmpEnv.getcSwDep();
        Env.piDeciCan = piDeciCan; Env.piDeciPre=piDeciPre;
        Env.show();
    }

    /**
     * The sale's containers become the document's EnvaseLin lines (those written before are
     * replaced), and what their deposits amount to is the header's fdFianza, which its total adds.
     */
    private void GrabaEnvaseLin() {
        // Key shared by the delete and the header total; the terminal text is parsed to int here.
        Object[] aClave = new Object[]{pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero};
        String cWhere = " WHERE fcLevPedido = ? AND fiLevEje = ? AND fcLevSerie = ? AND fiLevCentro = ? AND fiLevTermi = ? AND fdLevNumero = ?";
        // Deleting first makes the insert a full replacement of the document's container lines.
        db.execSQL("DELETE FROM EnvaseLin" + cWhere, aClave);
        // Each TmpEnvase row becomes one line, with its fiEnv_Ind used as both index and line
        // number and a sub-line of 0. Deposit and sale amounts are computed in SQL as ROUND(count
        // × value, piDeciLin), while fdLevImporte copies the stored fdEnvImpo; the last two bound
        // values are those rounding places.
        db.execSQL("INSERT INTO EnvaseLin (fcLevPedido, fiLevEje, fcLevSerie, fiLevCentro, fiLevTermi, fdLevNumero, fiLev_Ind, fiLevLinea, "
                + "fiLevSubLinea, fcLevArt, fiLevPres, fcLevDesc, fcLevSwDep, fdLevEnt, fdLevCamb, fdLevDepo, fdLevVenta, fdLevPrecio, "
                + "fdLevFianza, fdLevTarCli, fdLevFianCli, fdLevImpDep, fdLevImpVen, fdLevImporte) SELECT ?, ?, ?, ?, ?, ?, fiEnv_Ind, "
                + "fiEnv_Ind, 0, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, "
                + "fdEnvFianza, fdEnvTarCli, fdEnvFianCli, ROUND(fdEnvDepo * fdEnvFianza, ?), ROUND(fdEnvVenta * fdEnvPreci, ?), fdEnvImpo "
                + "FROM TmpEnvase ORDER BY fcEnvCod", new Object[]{pcShPedido, piShEjer, pcShSerie, piShCentro,
                Integer.parseInt(pcShEmisor), pdShNumero, piDeciLin, piDeciLin});
        // The subquery sums the lines just written, and IFNULL turns no lines into 0, so a sale
        // with no containers sets the header's deposit total to zero. The key is bound twice, once
        // for the subquery and once for the header row.
        db.execSQL("UPDATE PedidosCab SET fdFianza = (SELECT IFNULL(SUM(fdLevImpDep), 0) FROM EnvaseLin" + cWhere + ") WHERE "
                + "fcPedido = ? AND fiEje = ? AND fcSerie = ? AND fiCentro = ? AND fiTermi = ? AND fdNumero = ?", new Object[]{
                pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero,
                pcShPedido, piShEjer, pcShSerie, piShCentro, Integer.parseInt(pcShEmisor), pdShNumero});
    }

    private void fxOrdena() {
        Cursor rdr2 = null;

        try {
            // Zeroes the entry count on every row with a nonempty code, so entries are rebuilt
            // from the order lines on each opening. Collected, deposited and sold counts already
            // in TmpEnvase are kept.
            String cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
        } catch (Exception ex) {
            Aviso("ERROR (fxOrdena(1))", ex.getMessage());
        }

        try {
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, fcEnvComCod, fiEnvComPrs, fdEnvComCan, fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar ";
            // Numeric key parts are written as literals: the year padded to four digits, the
            // terminal to two, and the number with %f and any decimal comma turned into a dot so
            // the SQL parses under any locale. Order and series are bound, and lines are read in
            // line and sub-line order.
            cQuery += "FROM PedidosLin  WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje = " + String.format(Locale.getDefault(),"%04d",piShEjer) + " AND PedidosLin.fcSer = ? AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",piShCentro) + " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(),"%02d",Integer.parseInt(pcShEmisor)) + " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(),"%f",pdShNumero).replace(",",".") + " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";
            rdr2 = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr2.moveToFirst()) {
                do {
                    // Skips any row whose fcTeleventa is not "0".
                    if (!rdr2.getString(0).trim().equals("0")) {
                        continue;
                    }
                    String cxCod;
                    int ixPrs, ixEvd;
                    float dxCanUni, dxCan;
                    // Each order line may name up to six containers. Passes 1 to 6 take, in order,
                    // the Alm, Bas, Log, Com, Csm and Pes code, presentation, quantity and units
                    // per container from the query's column positions.
                    for (ixEvd = 1; ixEvd < 7; ixEvd++) {
                        ixPrs = 0;
                        cxCod = "";
                        dxCanUni = 0;
                        dxCan = 0;
                        switch (ixEvd) {
                            case 1:
                                cxCod = rdr2.getString(25);
                                ixPrs = rdr2.getInt(26);
                                dxCan = rdr2.getFloat(15);
                                dxCanUni = rdr2.getFloat(27);
                                break;
                            case 2:
                                cxCod = rdr2.getString(28);
                                ixPrs = rdr2.getInt(29);
                                dxCan = rdr2.getFloat(30);
                                dxCanUni = rdr2.getFloat(31);
                                break;
                            case 3:
                                cxCod = rdr2.getString(32);
                                ixPrs = rdr2.getInt(33);
                                dxCan = rdr2.getFloat(18);
                                dxCanUni = rdr2.getFloat(34);
                                break;
                            case 4:
                                cxCod = rdr2.getString(35);
                                ixPrs = rdr2.getInt(36);
                                dxCan = rdr2.getFloat(21);
                                dxCanUni = rdr2.getFloat(37);
                                break;
                            case 5:
                                cxCod = rdr2.getString(38);
                                ixPrs = rdr2.getInt(39);
                                // For the Csm container, a line whose fcTipArt is "2" counts by
                                // its fiUnd units instead of fdCANCsm.
                                if (rdr2.getString(12).trim().equals("2")) {
                                    dxCan = rdr2.getInt(40);
                                } else
                                    dxCan = rdr2.getFloat(24);
                                dxCanUni = rdr2.getFloat(41);
                                break;
                            case 6:
                                cxCod = rdr2.getString(42);
                                ixPrs = rdr2.getInt(43);
                                // The Pes container uses the line's own quantity fdCan.
                                dxCan = rdr2.getFloat(1);
                                dxCanUni = rdr2.getFloat(44);
                                break;
                        }
                        if ((cxCod.trim().equals("")) || (cxCod.trim().equals("-1"))) continue; // SI ESTA A CEROS, NO ENTRA
                        // Only containers whose article is found are counted; the presentation is
                        // passed as three-digit text.
                        oArticulo = gestorART.leeArt(cxCod, String.format(Locale.getDefault(),"%03d",ixPrs),true);
                        if (oArticulo != null) {
                            oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);
                            // The first time a container is seen, its row is created with the next
                            // id, zero counts and amount, the tariff price and the article's
                            // deposit value. The same two values are copied into fdEnvTarCli and
                            // fdEnvFianCli, and the row is read back so later steps see it.
                            if (oTmpEnv == null) {
                                float dPre = 0;
                                if (piShTarifa == 1) dPre = oArticulo.getTar1();
                                if (piShTarifa == 2) dPre = oArticulo.getTar2();
                                if (piShTarifa == 3) dPre = oArticulo.getTar3();
                                if (piShTarifa == 4) dPre = oArticulo.getTar4();
                                if (piShTarifa == 5) dPre = oArticulo.getTar5();
                                if (piShTarifa == 6) dPre = oArticulo.getTar6();
                                 cQuery = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES ("+gestorTMPENV.siguienteID()+
                                              ", ?," +String.format(Locale.getDefault(),"%03d",ixPrs) + " ,?,' " +String.format(Locale.getDefault(),"%01d",oArticulo.getTiva()) + "',?,?," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + ","+ MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(dPre, oGeneral.getDeciPre())+" ,"+MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+","+
                                              MdShared.FloatToString(0, 0)+","+MdShared.FloatToString(dPre,oGeneral.getDeciPre())+" ,"+MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+")";
                                db.execSQL(cQuery, new Object[]{cxCod, oArticulo.getDes(), oArticulo.getDtopp(), oArticulo.getSwD()});
                                oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);
                            }
                            // A zero units-per-container becomes 1, so the division below is never
                            // by zero and the count equals the quantity.
                            if (dxCanUni == 0) dxCanUni = 1;
                            float dCanEnv;
                            // Pes containers go through fxEnvaPeso in mode "N", with fdEnvPesTar
                            // passed as tare; the result comes back in piEnvNum.
                            if (ixEvd == 6) {
                                piEnvNum = 0;
                                fxEnvaPeso("N", rdr2.getFloat(45), dxCanUni, dxCan, 0, 0);
                                dCanEnv = piEnvNum;
                            } else {
                                // Other containers round the ratio away from zero. 7 units at 3
                                // per container give 2.33, truncated to 2, then 3; exactly 6 gives
                                // 2; -7 gives -2.33, truncated to -2, then -3.
                                dCanEnv = TruncaENT(dxCan/dxCanUni);
                                if ((dxCan/dxCanUni) != dCanEnv) {
                                    if ((dxCan/dxCanUni) > dCanEnv)
                                        dCanEnv += 1;
                                    else
                                        dCanEnv -= 1;
                                }
                            }
                            // Passes the count for this code and presentation to ActuEntradas,
                            // with the quantity decimals from the general record.
                            gestorTMPENV.ActuEntradas(cxCod, ixPrs, dCanEnv, oGeneral.getDeciCan());
                        }
                    }

                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception ex) {
            // The cursor is closed on the failing path too. The error shows Aviso without setting
            // plSalir, so the activity stays open with whatever was filled.
            if (rdr2 != null) rdr2.close();
            Aviso("ERROR (fxOrdena(2))", ex.getMessage());
        }
    }

    private void fxOrdenaT(){
        Cursor rdr1 = null;
        float dImporte=0;
        try{
            cQuery="SELECT * from TmpEnvase";
            // Reads every row by position. Positions 7 to 12 are taken as entries, collected,
            // deposits, sales, price and deposit value; 1 and 2 are code and presentation, and 6
            // is the deposit flag.
            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()){
               do{
                  boolean lAnula=false;
                  dImporte=0;
                  float dEnvEnt=rdr1.getFloat(7);
                  float dEnvRec=rdr1.getFloat(8);
                  float dEnvDep=rdr1.getFloat(9);
                  float dEnvVen=rdr1.getFloat(10);
                  float dEnvPre=rdr1.getFloat(11);
                  float dEnvFia=rdr1.getFloat(12);
                  // The difference is whatever the entries exceed the three outflows by; for
                  // example, 10 entries and 2 collected with nothing else give 8.
                  float dDife = dEnvEnt - (dEnvRec + dEnvDep + dEnvVen);
                  if (dDife != 0) {
                      // The mode comes from the general record unless the client's own mode is
                      // nonzero. "1" adds the difference to collected, "2" to deposits and "3" to
                      // sales; any other value leaves it unassigned. Mode "2" on a row whose
                      // deposit flag is "0" becomes "3", so such containers count as sold.
                      String cPrime = oGeneral.getEnvases();
                      if (piCliGesEnvases != 0) cPrime = String.format(Locale.getDefault(),"%d",piCliGesEnvases);
                      if (cPrime.trim().equals("2") && rdr1.getString(6).trim().equals("0")) cPrime = "3";
                      if (cPrime.trim().equals("1")) dEnvRec += dDife;
                      if (cPrime.trim().equals("2")) dEnvDep += dDife;
                      if (cPrime.trim().equals("3")) dEnvVen += dDife;
                  }
                  // A row with every count at zero is deleted and skipped by the update below.
                  if ((dEnvEnt == 0) && (dEnvRec == 0) && (dEnvDep == 0) && (dEnvVen == 0)) {
                      cQuery = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ?  AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(),"%03d",rdr1.getInt(2));
                      db.execSQL(cQuery, new Object[]{rdr1.getString(1)});
                      lAnula = true;
                  } else {
                      // A negative collected count is moved into entries: 5 entries and -3
                      // collected become 8 and 0.
                      if (dEnvRec < 0) {
                          dEnvEnt = dEnvEnt - dEnvRec;
                          dEnvRec = 0;
                      }
                      // The amount stays 0 unless something is deposited or sold; otherwise it is
                      // deposits × deposit value + sales × price, rounded to piDeciLin.
                      if ((dEnvDep != 0) || (dEnvVen != 0)) {
                          dImporte = MdShared.Redondea((dEnvDep * dEnvFia) + (dEnvVen * dEnvPre), piDeciLin);
                      }
                  }
                  if (!lAnula) {
                      // Every value is written with two decimals and any decimal comma turned into
                      // a dot, so the literal parses. The row is matched by its bound code and
                      // three-digit presentation.
                      cQuery = "UPDATE TmpEnvase SET fdEnvEnt = "+String.format(Locale.getDefault(),"%.2f",dEnvEnt).replace(",",".")+
                                                  ", fdEnvCamb = "+String.format(Locale.getDefault(),"%.2f",dEnvRec).replace(",",".")+
                                                  ",fdEnvDepo = "+String.format(Locale.getDefault(),"%.2f",dEnvDep).replace(",",".")+
                                                  ",fdEnvVenta = "+String.format(Locale.getDefault(),"%.2f",dEnvVen).replace(",",".")+
                                                  ",fdEnvImpo = "+String.format(Locale.getDefault(),"%.2f",dImporte).replace(",",".")+
                                                  ",fdEnvPreci = "+String.format(Locale.getDefault(),"%.2f",dEnvPre).replace(",",".")+
                                                  ",fdEnvFianza = "+String.format(Locale.getDefault(),"%.2f",dEnvFia).replace(",",".")+
                                                  " WHERE  TmpEnvase.fcEnvCod = ? AND TmpEnvase.fiEnvPres = "+String.format(Locale.getDefault(),"%03d",rdr1.getInt(2));
                                              db.execSQL(cQuery, new Object[]{rdr1.getString(1)});
                  }
               } while(rdr1.moveToNext());
            }
            rdr1.close();
        } catch(Exception ex){
            if (rdr1 != null) rdr1.close();
            Aviso("ERROR (fxOrdenaT)",ex.getMessage());
        }
    }

    // Deja en piEnvNum el número de envases necesarios para el peso recibido
    private void fxEnvaPeso(String cxPes, float  dxTar1Env, float dxCan1Env,  float dxPeso,  int ixNumEnv,  float dxTara) {

        // In mode "B", no weight gives 0. A positive weight starts at one container, and when the
        // weight reaches the tare the count rises until n × (tare + capacity) covers it; for
        // example, tare 2, capacity 10 and weight 30 give 24 at 2, then 36 at 3, so 3.
        if (cxPes.trim().equals("B")) {
            float dImporteTara = 0;
            ixNumEnv = 0;
            if (dxPeso > 0) {
                ixNumEnv = 1;
                if (dxPeso >= dxTar1Env ) {
                    float dxPesBor = dxTar1Env + dxCan1Env;
                    do {
                        ixNumEnv += 1;
                    } while ((dxTar1Env + dxCan1Env)*ixNumEnv < dxPeso);
                    dImporteTara = ixNumEnv * dxTar1Env;
                }
            }
        }

        // Mode "N" divides the quantity by the capacity and rounds away from zero as fxOrdena
        // does, so 25 at 10 per container gives 3. A capacity of 0 or less keeps the count passed
        // in.
        if (cxPes.trim().equals("N")) {
            if(dxCan1Env>0) {
                ixNumEnv=(int)TruncaENT(dxPeso/dxCan1Env);
                if((dxPeso/dxCan1Env)!=ixNumEnv){
                    if((dxPeso/dxCan1Env)>ixNumEnv)
                        ixNumEnv=ixNumEnv + 1;
                    else ixNumEnv=ixNumEnv - 1;
                }
                float dImporteTara= ixNumEnv * dxTar1Env;
            }
        }
        // Mode strings other than "B" and "N" also return the count passed in.
        piEnvNum=ixNumEnv;

    }

    public void Listado() {
      // Rebuilds the list from TmpEnvase in code order. Each TmpEnvase gets its sixteen columns by
      // position plus the quantity and price decimals, and a new adapter replaces the old one on
      // every call.
      Lista_pedenv.clear();
      cQuery = "SELECT * FROM TmpEnvase ORDER BY fcEnvCod";
      crLin=db.rawQuery(cQuery, null );
      if (crLin.moveToFirst()){
          do {
              oTmpEnv= new TmpEnvase(crLin.getInt(0),crLin.getString(1),crLin.getInt(2),crLin.getString(3),crLin.getString(4),
                      crLin.getString(5),crLin.getString(6),crLin.getFloat(7),crLin.getFloat(8),
                      crLin.getFloat(9),crLin.getFloat(10),crLin.getFloat(11),crLin.getFloat(12),
                      crLin.getFloat(13), crLin.getFloat(14),crLin.getFloat(15),piDeciCan,piDeciPre);
              Lista_pedenv.add(oTmpEnv);
          }while(crLin.moveToNext());
      }
      crLin.close();
      lvEnv.setTextFilterEnabled(true);
      LinTmpEnvAdapter adapter = new LinTmpEnvAdapter(this, Lista_pedenv);
      lvEnv.setAdapter(adapter);
      OcultaTeclado();
    }

    public void OcultaTeclado(){
        InputMethodManager inputManager;
        // Keeps the keyboard hidden for this window and, if some view holds focus, closes it
        // through that view's token.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //check if no view has focus:
        View v = this.getCurrentFocus();
        if (v != null) { inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);}
    }

    @Override
    protected void onDestroy() {
        // The null check covers the helper's constructor failing in AbrirBD before the field was
        // set.
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    public boolean AbrirBD(){
        // Returns false and shows the error as a toast if the helper or its writable database
        // cannot be obtained.
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return  true;
        }catch(Exception ex){
            Toast toast1 = Toast.makeText(FrmEnvases.this, ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return  false;
        }
    }

    private void CargaGestores(){
        // All four managers share the one db handle; a failure here only shows a short toast.
        try{
            gestorART = new GestorArt(db);
            gestorTMPENV= new GestorTmpEnv(db);
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), ""+ex, Toast.LENGTH_SHORT).show();
        }
    }

    private  boolean CargaGenerales(){
        try {
            oGeneral= gestorGEN.leeGeneral();
            if (oGeneral!=null){
                piDeciCan = oGeneral.getDeciCan();
                piDeciPre=oGeneral.getDeciPre();
                // piDeciLin is the single character at index 30 of the Varios text: "3" gives 3,
                // while "1" or a non-digit is raised to 2 by the floor below. A Varios shorter
                // than 31 characters throws, and the method returns false.
                piDeciLin=StringToInteger(oGeneral.getVarios().substring(30, 31 ));
                if (piDeciLin<2) piDeciLin=2;
                return  true;
            }else
              return  false;
        }catch(Exception ex){
            Toast toast1 = Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return  false;
        }
    }

    private int StringToInteger(String cValor) {
        int iRes;
        try {
            // Trims the text and turns a comma into a dot before parsing, so anything that is not
            // a plain integer, such as "1,0", returns 0.
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes=0;
        }
        return iRes;
    }

    public float TruncaENT(float decimal){
        // Drops the fraction toward zero: 2.7 gives 2 and -2.7 gives -2. The cast clamps values
        // beyond the int range.
        int x=(int)decimal;
        float dRes=x;
        return dRes;
    }

    public void Aviso(String cTitu,String cMensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty or blank title falls back to a fixed default.
        if(cTitu.trim().equals("")) builder.setTitle("Teradroid (Ejemplo)");
        else                        builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        // Not cancelable, so the button is the only way out; with plSalir set, it also finishes
        // the activity.
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (plSalir) finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean CargaAgente( ){
        try {
            // The agent code comes from the general record; the agent's CAM setting later goes
            // into every dialog.
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            return  oAgente!=null;
        }catch(Exception ex){
            Toast toast1 = Toast.makeText(this,ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
            return  false;
        }
    }

    private void fxOrdenaRC() {
        Cursor rdr2 = null;

        try {
            // Same fill as fxOrdena but from the reload's TrasLin rows; entries are zeroed first
            // for the same reason.
            String cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(0, 0) + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
        } catch (Exception ex) {
            Aviso("ERROR (fxOrdena(1))", ex.getMessage());
        }

        try {
                // Filters only by the reload number, written as a literal.
                cQuery = "SELECT fcTralArti, fiTralPress, fdTralCan, fdTralUnd, fiTralLin, " +
                                "fcTralEnvAlmCod, fiTralEnvAlmPrs, fdTralCANAlm, fdTralEnvAlmCan, " +
                                "fcTralEnvBasCod, fiTralEnvBasPrs, fdTralCANBas, fdTralEnvBasCan, " +
                                "fcTralEnvLogCod, fiTralEnvLogPrs, fdTralCANLog, fdTralEnvLogCan, " +
                                "fcTralEnvComCod, fiTralEnvComPrs, fdTralCANCom, fdTralEnvComCan, " +
                                "fcTralEnvCsmCod, fiTralEnvCsmPrs, fdTralCANCsm, fdTralEnvCsmCan, " +
                                "fcTralEnvPesCod, fiTralEnvPesPrs, fdTralEnvPesCan, fdTralEnvPesTar, fcTralTipArt " +
                        "FROM TrasLin WHERE TrasLin.fiTralNum = "+String.format(Locale.getDefault(),"%d",piShRecarga);
                rdr2 = db.rawQuery(cQuery, null);
                if (rdr2.moveToFirst()) {
                    do {
                        String cxCod;
                        int ixPrs, ixEvd;
                        float dxCanUni,dxCan;
                        // Same six passes, with columns following the TrasLin query order, from
                        // Alm at position 5 to Pes at 25.
                        for (ixEvd = 1; ixEvd < 7; ixEvd++) {
                            ixPrs = 0;
                            cxCod = "";
                            dxCanUni = 0;
                            dxCan = 0;
                            switch (ixEvd) {
                                case 1:
                                    cxCod = rdr2.getString(5);
                                    ixPrs = rdr2.getInt(6);
                                    dxCan = rdr2.getFloat(7);
                                    dxCanUni = rdr2.getFloat(8);
                                    break;
                                case 2:
                                    cxCod = rdr2.getString(9);
                                    ixPrs = rdr2.getInt(10);
                                    dxCan = rdr2.getFloat(11);
                                    dxCanUni = rdr2.getFloat(12);
                                    break;
                                case 3:
                                    cxCod = rdr2.getString(13);
                                    ixPrs = rdr2.getInt(14);
                                    dxCan = rdr2.getFloat(15);
                                    dxCanUni = rdr2.getFloat(16);
                                    break;
                                case 4:
                                    cxCod = rdr2.getString(17);
                                    ixPrs = rdr2.getInt(18);
                                    dxCan = rdr2.getFloat(19);
                                    dxCanUni = rdr2.getFloat(20);
                                    break;
                                case 5:
                                    cxCod = rdr2.getString(21);
                                    ixPrs = rdr2.getInt(22);
                                    // Csm counts by fdTralUnd when fcTralTipArt is "2".
                                    if (rdr2.getString(29).trim().equals("2")) {
                                        dxCan = rdr2.getInt(3);
                                    } else
                                        dxCan = rdr2.getFloat(23);
                                    dxCanUni = rdr2.getFloat(24);
                                    break;
                                case 6:
                                    cxCod = rdr2.getString(25);
                                    ixPrs = rdr2.getInt(26);
                                    // Pes uses the line quantity fdTralCan, with fdTralEnvPesTar
                                    // passed below as tare.
                                    dxCan = rdr2.getFloat(2);
                                    dxCanUni = rdr2.getFloat(27);
                                    break;
                            }
                            if ((cxCod.trim().equals("")) || (cxCod.trim().equals("-1"))) continue; // SI ESTA A CEROS, NO ENTRA
                            oArticulo = gestorART.leeArt(cxCod, String.format(Locale.getDefault(),"%03d",ixPrs),true);
                            if (oArticulo != null) {
                                oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);
                                if (oTmpEnv == null) {
                                    // Reload rows get no tariff price: the new row's price and
                                    // client price stay 0, and only the deposit value comes from
                                    // the article.
                                    float dPre = 0;
                                    cQuery = "INSERT INTO TmpEnvase(fiEnv_Ind, fcEnvCod, fiEnvPres, fcEnvDes, fcEnvTiV, fcEnvDtoPP, fcEnvSwDep, fdEnvEnt, fdEnvCamb, fdEnvDepo, fdEnvVenta, fdEnvPreci, fdEnvFianza, fdEnvImpo, fdEnvTarCli, fdEnvFianCli) VALUES ("+gestorTMPENV.siguienteID()+
                                                  ", ?," +String.format(Locale.getDefault(),"%03d",ixPrs) + " ,?,' " +String.format(Locale.getDefault(),"%01d",oArticulo.getTiva()) + "',?,?," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(0, 0) + ","+ MdShared.FloatToString(0, 0) + "," + MdShared.FloatToString(dPre, oGeneral.getDeciPre())+" ,"+MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+","+
                                                  MdShared.FloatToString(0, 0)+","+MdShared.FloatToString(dPre,oGeneral.getDeciPre())+" ,"+MdShared.FloatToString(oArticulo.getFi(),oGeneral.getDeciPre())+")";
                                    db.execSQL(cQuery, new Object[]{cxCod, oArticulo.getDes(), oArticulo.getDtopp(), oArticulo.getSwD()});
                                    oTmpEnv = gestorTMPENV.lee(cxCod, ixPrs);
                                }
                                // As in fxOrdena, a zero units-per-container becomes 1 and the
                                // ratio is rounded away from zero.
                                if (dxCanUni == 0) dxCanUni = 1;
                                float dCanEnv;
                                if (ixEvd == 6) {
                                    piEnvNum = 0;
                                    fxEnvaPeso("N", rdr2.getFloat(28), dxCanUni, dxCan, 0, 0);
                                    dCanEnv = piEnvNum;
                                } else {
                                    dCanEnv = TruncaENT(dxCan/dxCanUni);
                                    if ((dxCan/dxCanUni) != dCanEnv) {
                                        if ((dxCan/dxCanUni) > dCanEnv)
                                            dCanEnv += 1;
                                        else
                                            dCanEnv -= 1;
                                    }
                                }
                                gestorTMPENV.ActuEntradas(cxCod, ixPrs, dCanEnv, oGeneral.getDeciCan());
                            }
                        }
                    } while (rdr2.moveToNext());
                }
                rdr2.close();
        } catch (Exception ex) {
            // The cursor is closed on failure too, and the activity stays open with whatever was
            // filled.
            if (rdr2 != null) rdr2.close();
            Aviso("ERROR (fxOrdena(2))", ex.getMessage());
        }
    }

    private void fxOrdenaTRC(){
        Cursor rdr1 = null;
        float dImporte=0;
        try{
            // Runs after fxOrdenaRC and balances the rows the same way as fxOrdenaT, with the same
            // mode rules.
            cQuery="SELECT * from TmpEnvase";
            rdr1 = db.rawQuery(cQuery, null);
            if(rdr1.moveToFirst()){
                do{
                    boolean lAnula=false;
                    dImporte=0;
                    float dEnvEnt=rdr1.getFloat(7);
                    float dEnvRec=rdr1.getFloat(8);
                    float dEnvDep=rdr1.getFloat(9);
                    float dEnvVen=rdr1.getFloat(10);
                    float dEnvPre=rdr1.getFloat(11);
                    float dEnvFia=rdr1.getFloat(12);
                    float dDife = dEnvEnt - (dEnvRec + dEnvDep + dEnvVen);
                    if (dDife != 0) {
                        String cPrime = oGeneral.getEnvases();
                        if (piCliGesEnvases != 0) cPrime = String.format(Locale.getDefault(),"%d",piCliGesEnvases);
                        // A deposit flag of "0" turns mode "2" into a sale here as well.
                        if (cPrime.trim().equals("2") && rdr1.getString(6).trim().equals("0")) cPrime = "3";
                        if (cPrime.trim().equals("1")) dEnvRec += dDife;
                        if (cPrime.trim().equals("2")) dEnvDep += dDife;
                        if (cPrime.trim().equals("3")) dEnvVen += dDife;
                    }
                    // Rows left with every count at zero are removed.
                    if ((dEnvEnt == 0) && (dEnvRec == 0) && (dEnvDep == 0) && (dEnvVen == 0)) {
                        cQuery = "DELETE FROM TmpEnvase WHERE TmpEnvase.fcEnvCod  = ?  AND TmpEnvase.fiEnvPres = " + String.format(Locale.getDefault(),"%03d",rdr1.getInt(2));
                        db.execSQL(cQuery, new Object[]{rdr1.getString(1)});
                        lAnula = true;
                    } else {
                        // A negative collected count is folded into entries, as in fxOrdenaT.
                        if (dEnvRec < 0) {
                            dEnvEnt = dEnvEnt - dEnvRec;
                            dEnvRec = 0;
                        }
                        if ((dEnvDep != 0) || (dEnvVen != 0)) {
                            dImporte = MdShared.Redondea((dEnvDep * dEnvFia) + (dEnvVen * dEnvPre), piDeciLin);
                        }
                    }
                    if (!lAnula) {
                        // Written with two decimals and any comma turned into a dot, matched by
                        // bound code and three-digit presentation.
                        cQuery = "UPDATE TmpEnvase SET fdEnvEnt = "+String.format(Locale.getDefault(),"%.2f",dEnvEnt).replace(",",".")+
                                                    ", fdEnvCamb = "+String.format(Locale.getDefault(),"%.2f",dEnvRec).replace(",",".")+
                                                    ",fdEnvDepo = "+String.format(Locale.getDefault(),"%.2f",dEnvDep).replace(",",".")+
                                                    ",fdEnvVenta = "+String.format(Locale.getDefault(),"%.2f",dEnvVen).replace(",",".")+
                                                    ",fdEnvImpo = "+String.format(Locale.getDefault(),"%.2f",dImporte).replace(",",".")+
                                                    ",fdEnvPreci = "+String.format(Locale.getDefault(),"%.2f",dEnvPre).replace(",",".")+
                                                    ",fdEnvFianza = "+String.format(Locale.getDefault(),"%.2f",dEnvFia).replace(",",".")+
                                                    " WHERE  TmpEnvase.fcEnvCod = ? AND TmpEnvase.fiEnvPres = "+String.format(Locale.getDefault(),"%03d",rdr1.getInt(2));
                        db.execSQL(cQuery, new Object[]{rdr1.getString(1)});
                    }
                } while(rdr1.moveToNext());
            }
            rdr1.close();
        } catch(Exception ex){
            if (rdr1 != null) rdr1.close();
            Aviso("ERROR (fxOrdenaT)",ex.getMessage());
        }
    }


}
