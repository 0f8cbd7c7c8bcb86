package welrozo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNEArt;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorTmpInv;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener {

    private final ArrayList<Articulo> lista_articulo = new ArrayList<Articulo>();

    private boolean tree, plArtGran, plExpand;
    private Articulo oArt;
    private SQLiteDatabase db;
    private GridView gridV1, gridV2;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCLI;
    private GestorArt gestorART;
    private int iFamilia, iSubFamilia, iDivision;
    private Agente oAgente;
    private General oGeneral;
    private String pcCli, pcClasesCLI;
    private Cliente oCliente;
    private int piDE;
    private GestorBD myBDAdapter;
    private int piPreTip;
    private String pcPreCla;
    private float pdPrePor, pdPreVal;
    private String pcPreMensa, pcPreDes;
    private int piOfTip, piOfApl;
    private String pcOfCla, pcOfDes;
    private float pdOfPor, pdOfVal;
    private GestorOfertas gestorOFERTA;
    private GestorNEArt gestorNEART;
    private GestorTmpInv gestorTmpInv;
    private Dialog customDialog;
    private int iSeccion, iFabricante, iMarca, iOpcion;
    private boolean lventacatalong;
    private String cArtiBusca;
    private boolean plResul, plContinua;
    private Dialog customDialog2;
    private Handler handler;
    private int iNumColumnsCata, iFamCata, iSubfCata, iDivCata, iPosiCata;
    private boolean plCodCata;
    private TextView tvCantCata;
    private int iGrupo;
    public GestorPromExt gestorPROMEXT;
    ArticuloGVAdapter famAdap;

    public static Activity Articulo;

    /**
     * Requires CargaGenerales to have run first, because the agent code comes from oGeneral. Any
     * failure is toasted and returns false.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return(oAgente != null);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaCliente() {
        try {
            // The delegation number is passed as plain decimal text.
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
            return(oCliente != null);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaClasesCLI() {
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Every manager shares the same db, so AbrirBD must succeed first. If one constructor throws,
     * the managers after it stay null.
     */
    private void CargaGestores() {
        // Cargo los gestores globales
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorNEART = new GestorNEArt(db);
        } catch (Exception e) {
            Toast.makeText(this, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets the promotion fields to neutral values: zero amounts and empty texts.
     */
    private void AceraPrE() {
        piPreTip = 0;
        pcPreCla = "";
        pdPrePor = 0;
        pdPreVal = 0;
        pcPreMensa = "";
        pcPreDes = "";
    }

    /**
     * Resets the offer fields the same way before a new offer lookup.
     */
    private void AceraOfertas() {
        piOfTip = 0;
        piOfApl = 0;
        pcOfCla = "";
        pdOfPor = 0;
        pdOfVal = 0;
        pcOfDes = "";
    }

    /**
     * Opens a new connection only when there is none or it has been closed.
     */
    private void Reabre() {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String Today() {
        // Day/month/four-digit year with slashes, in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    /**
     * A new GestorBD is built on each call. On failure db keeps its previous value and false is
     * returned.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "AbrirBD: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Counts the rows the query returns by walking the cursor. Returns 0 for no rows and -1 if
     * stepping through the cursor throws.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }

    /**
     * Exact, case-sensitive match. An empty list gives false.
     */
    public static boolean checkTipoPermitido(List<String> lista, String elemento) {
        for (String s : lista) {
            if (s.equals(elemento)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Commas become dots before parsing, but parseInt accepts no decimal point. So " 12 " gives
     * 12, while "1,5" and any non-numeric text give 0. Null input is not caught.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The dialog cannot be cancelled, so Aceptar is the only way out, and it also finishes the
     * activity.
     */
    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {
        customDialog = new Dialog(FrmSubFyArt.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);
        Button btAcep = (Button) customDialog.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                finish();
            }
        });
        customDialog.show();
    }

    public void Vistas() {

        // Alterna el número de columnas de la grilla de artículos (2/3 normal, 3/4 expandida)

        if (gridV2.getNumColumns() == 3 && plExpand == false) {
            tree = false;
            gridV2.setNumColumns(2);

            if (cArtiBusca.trim().equals("")) {
                ObtenerArt(iFamilia, iSubFamilia, iDivision);
            }

            plArtGran = false;
            AjustarCatalogoIni();

        } else if (gridV2.getNumColumns() == 2) {
            tree = true;
            gridV2.setNumColumns(3);

            if (cArtiBusca.trim().equals("")) {
                ObtenerArt(iFamilia, iSubFamilia, iDivision);
            }

            plArtGran = true;
            AjustarCatalogoIni();

        } else if (gridV2.getNumColumns() == 3 && plExpand == true) {
            tree = true;
            gridV2.setNumColumns(4);

            if (cArtiBusca.trim().equals("")) {
                ObtenerArt(iFamilia, iSubFamilia, iDivision);
            }

            plArtGran = true;
            AjustarCatalogoFin();

        } else if (gridV2.getNumColumns() == 4 && plExpand == true) {
            tree = false;
            gridV2.setNumColumns(3);

            if (cArtiBusca.trim().equals("")) {
                ObtenerArt(iFamilia, iSubFamilia, iDivision);
            }

            plArtGran = false;
            AjustarCatalogoFin();
        }
    }

    public void AjustarCatalogoFin() {
        try {
            // Ajustar width de la grilla de artículos
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            float dpWidth = displayMetrics.widthPixels;
            int width = (int) dpWidth;
            gridV2.getLayoutParams().width = width;
            gridV2.setColumnWidth(-1);
        } catch (Exception e) {
            Toast.makeText(this, "AjustarCatalogoFin: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void AjustarCatalogoIni() {
        try {
            // Ajustar width de la grilla de artículos

            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

            float dpWidth = displayMetrics.widthPixels;
            int width = (int) dpWidth;
            int factor = gridV1.getLayoutParams().width;
            gridV2.getLayoutParams().width = width - factor;
            gridV2.setColumnWidth(-1);

        } catch (Exception e) {
            Toast.makeText(this, "AjustarCatalogoIni: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } // fin try catch
    }

    /**
     * The stored defaults mark "nothing saved": -2 for family and subfamily, -1 for position, and
     * "@@@" for the search text.
     */
    public void cargarPosiCata() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        iDivCata = prefe.getInt("divCata", 0);
        iFamCata = prefe.getInt("famCata", -2);
        iSubfCata = prefe.getInt("subfCata", -2);
        iPosiCata = prefe.getInt("posiCata", -1);
        plCodCata = prefe.getBoolean("codartcata", false);
        String cArtiBuscaCata = prefe.getString("ArtiBuscaCata", "@@@");
        int iGrupoCata = prefe.getInt("grupoCata", 0);
        int iSeccionCata = prefe.getInt("seccionCata", 0);
        int iFabricanteCata = prefe.getInt("fabriCata", 0);
        int iMarcaCata = prefe.getInt("marcaCata", 0);
        int iOpcionCata = prefe.getInt("opcCata", 0);
        iNumColumnsCata = prefe.getInt("NumColumnsCata", 2);
        // A stored -1 means the column count has not been set yet. It becomes 3 when a search text
        // was saved and 2 otherwise.
        if (iNumColumnsCata == -1) {
            if (cArtiBuscaCata.trim().equals("@@@") == false) {
                iNumColumnsCata = 3;
            } else {
                iNumColumnsCata = 2;
            }
        }

        lventacatalong = prefe.getBoolean("ventacatalong", false);
        // In long catalogue mode the saved position is replaced by the current division, family
        // and subfamily, so iFamilia and the related fields must already be set. The search text
        // and the group, section, maker, brand and option filters are restored.
        if (lventacatalong == true) {
            iFamCata = iFamilia;
            iSubfCata = iSubFamilia;
            iDivCata = iDivision;

            cArtiBusca = prefe.getString("ArtiBuscaCata", cArtiBuscaCata);
            iGrupo = prefe.getInt("grupoCata", iGrupoCata);
            iSeccion = prefe.getInt("seccionCata", iSeccionCata);
            iFabricante = prefe.getInt("fabriCata", iFabricanteCata);
            iMarca = prefe.getInt("marcaCata", iMarcaCata);
            iOpcion = prefe.getInt("opcCata", iOpcionCata);
        }

    }

    /**
     * The argument order is division, family, subfamily. commit() writes synchronously, so
     * cargarPosiCata sees the values immediately afterwards.
     */
    public void guardarDatosCatalogo(int iDivisionArt, int iFamiliaArt, int iSubfamiliaArt) {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putInt("divCata", iDivisionArt).putInt("famCata", iFamiliaArt).putInt("subfCata", iSubfamiliaArt).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No field of this activity goes into the bundle. Catalogue position and filters persist
        // only through the "parametros" preferences.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Each selected article is written with its presentation and then unselected, so a second save
     * does not write it again. Afterwards the counter and the grid are refreshed.
     */
    private void GrabarArtSelecc() {

        try {
            gestorTmpInv = new GestorTmpInv(db);

            for (Articulo oArt : lista_articulo) {
                if (oArt.islSeleccionado()) {
                    oArt.getCodigo();
                    String.valueOf(oArt.getPrese());
                    gestorTmpInv.GrabarLin(oArt.getCodigo(), oArt.getPrese(), this);
                    oArt.setlSeleccionado(false);
                }
            }

            tvCantCata.setText("(" + gestorTmpInv.contarReg() + ")");

            // Redraws the grid so the cleared selections show. famAdap and tvCantCata must already
            // exist, or the exception is only toasted.
            famAdap.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void contadorDeART() {
        gestorTmpInv = new GestorTmpInv(db);
        tvCantCata.setText("(" + gestorTmpInv.contarReg() + ")");
    }

    /**
     * Returns true if a line exists for this code and presentation with fcTeleventa '0'. An empty
     * cPedidos matches lines whose fcPed is ''. The code is compared in its 15-wide LPAD form.
     */
    private boolean ComprobarArt(String cPedidos, String cCodigo, int iPrese) {
        boolean lRes;
        String s = MdShared.LPAD(cCodigo, 15);
        String cQuery;
        String[] cArgs;

        if (cPedidos.equals("") == false) {
            // iPrese is an int, so concatenating it adds no quoting. The string values go in as
            // bound arguments.
            cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = ? AND fcArticulo = ? AND fiPress = " + iPrese + " AND fcTeleventa = '0'";
            cArgs = new String[] { cPedidos, s };
        } else {
            cQuery = "SELECT  fcPed, fcArticulo, fiPress FROM PEDIDOSLIN WHERE fcPed = '' AND fcArticulo = ? AND fiPress = " + iPrese + " AND fcTeleventa = '0'";
            cArgs = new String[] { s };
        }

        Cursor c = db.rawQuery(cQuery, cArgs);
        if (c.moveToFirst()) {
            lRes = true;
        } else {
            lRes = false;
        }
        c.close();
        return lRes;
    }

    @SuppressLint({ "InlinedApi", "Override" })
    public void DialogoAvisoArt(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo) {
        try {
            // In yes/no mode this callback ends the nested Looper.loop() below by throwing, which
            // returns control to this method once a button posts a message.
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

            // Only one customDialog2 exists at a time; a dialog still showing is closed before a
            // new one replaces it.
            if (customDialog2 != null) {
                customDialog2.dismiss();
            }

            customDialog2 = new Dialog(FrmSubFyArt.this, R.style.Theme_Dialog_Translucent);

            customDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog2.setCancelable(false);

            customDialog2.setContentView(R.layout.dialogo_comun);

            TextView tvTitu = (TextView) customDialog2.findViewById(R.id.tvTitulo);
            tvTitu.setText(cTitu);

            TextView tvMensa = (TextView) customDialog2.findViewById(R.id.tvMsj1);
            tvMensa.setText(cMensaje);

            TextView tvMensa2 = (TextView) customDialog2.findViewById(R.id.tvMsj2);
            tvMensa2.setText(cMensaje2);

            LinearLayout lybtYN = (LinearLayout) customDialog2.findViewById(R.id.lyBtYN);
            LinearLayout lybtAcep = (LinearLayout) customDialog2.findViewById(R.id.lyBtAcep);

            tvMensa.setText(cMensaje);

            if (lYesNo == false) {
                lybtYN.setVisibility(View.GONE);
                lybtAcep.setVisibility(View.VISIBLE);
            } else {
                lybtYN.setVisibility(View.VISIBLE);
                lybtAcep.setVisibility(View.GONE);
            }

            Button btNo = (Button) customDialog2.findViewById(R.id.btNo);
            btNo.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = false;
                    FrmSubFyArt.this.handler.sendMessage(FrmSubFyArt.this.handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            Button btSi = (Button) customDialog2.findViewById(R.id.btSi);
            btSi.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    plResul = true;
                    FrmSubFyArt.this.handler.sendMessage(FrmSubFyArt.this.handler.obtainMessage());
                    customDialog2.dismiss();
                }
            });

            Button btAcep = (Button) customDialog2.findViewById(R.id.btAceptar);
            btAcep.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog2.dismiss();
                }
            });

            customDialog2.show();

            // Only yes/no mode blocks here until Sí or No is pressed, with the choice left in
            // plResul. Accept-only mode returns at once, and btAceptar posts no message. Must run
            // on a thread with a Looper.
            if (lYesNo == true) {
                try {
                    Looper.loop();
                } catch (RuntimeException localRuntimeException) {
                    customDialog2.dismiss();
                }
            } // fin si Sino
        } catch (Exception e) {
            customDialog2.dismiss();
        }
    }

    public boolean AvisoYN(String title, String message, Context context) {

        try {

            // A separate handler for each call, so every button press ends the nested loop of this
            // call only.
            final Handler handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plContinua = true;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    plContinua = false;
                    handler.sendMessage(handler.obtainMessage());
                }
            });

            alert.show();

            /* Looper.loop() will have a RuntimeException thrown when the handler processes a message. This will "jump" us back to the line after where Looper.loop() was called. */
            try {
                Looper.loop();
            } catch (RuntimeException e) {
            }

            return plResul;
        } catch (NumberFormatException err) {
            Toast.makeText(this, "AvisoYN()  " + err.getMessage(), Toast.LENGTH_LONG).show();
            return true;
        }
    }

}
