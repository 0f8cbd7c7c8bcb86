/*
 * Shows the candidate articles for one line of a promotion grouping and lets the user split that
 * line's total quantity among them. onCreate reads the grouping code, line number, line type,
 * multiplier and negotiation table from the intent extras. It then opens the database, loads the
 * general settings and builds the list in ConsultaArticulosVENTA. That method expands each
 * AGPROMOSLINS row, whether a single article or a family, group, section, Fab, Mar or class code,
 * into article rows. It drops duplicates, rows outside the negotiation table and rows listed in
 * AGPROMOSEXC. The adapter reports each quantity change through sumarLinea and restarLinea, which
 * keep the remaining field current. Aceptar is accepted only when nothing remains; ActualizaDatos
 * then rewrites this line's TmpAP rows and Salida closes the database and the screen.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import welrozo.adapters.AdaptadorAgruProm;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpAP;
import welrozo.beans.Agente;
import welrozo.beans.AgruPromLin;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Implements AdaptadorAgruProm.ModificaLinea so the list adapter can push each edited quantity
 * back into Lista_AgPromLin and have the remaining amount recalculated.
 */
public class FrmAgruPromModfLin extends Activity implements  AdaptadorAgruProm.ModificaLinea {

    private Button btnAceptar, btnSalir,btnInfo;
    private ListView lvLinAG;
    private TextView tvTitulo, tvCantTot;
    /**
     * Quantity dialog built by DialogoCan; its Si and No handlers dismiss it through this field.
     */
    private Dialog customDialog = null;
    /**
     * etCan belongs to the quantity dialog, while etResto shows pdCantTOtal minus the sum of the
     * list quantities and is what the Aceptar check reads.
     */
    private EditText etCan,etResto;

    /**
     * Writable database opened in AbrirBD and shared by every query in this class; Salida and
     * onDestroy close it.
     */
    private SQLiteDatabase db;
    /**
     * Helper that opens db; it is closed after db on exit.
     */
    private GestorBD myBDAdapter;

    private General oGeneral;
    private Agente oAgente;
    private Articulo oArt;

    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorArt gestorArt;
    /**
     * Writes the chosen quantities into TmpAP; created in CargaGenerales, so it is null if that
     * step fails.
     */
    private GestorTmpAP gestotTmpAP;

    /**
     * adapAgProm wraps Lista_AgPromLin and is read by ActualizaDatos; adapAgPromSelec is only read
     * by the quantity dialog.
     */
    private AdaptadorAgruProm adapAgProm,adapAgPromSelec;

    /**
     * Backing list for adapAgProm; positions in this list match adapter positions, which is why
     * ActualizaDatos and the ModificaLinea callbacks index both with the same value.
     */
    private ArrayList<AgruPromLin> Lista_AgPromLin =  new ArrayList<>();
    private AgruPromLin oAgruPLin,oAgruPLinSelec;

    /**
     * pcTipoLinea is the line type from the extras ("V" selects the sales title and green
     * background, anything else the gifts ones); pcAgCod is the trimmed grouping code used to
     * filter AGPROMOSLINS.
     */
    private String pcTipoLinea, pcAgCod;
    /**
     * piVeces multiplies the base quantity of sublinea 1 into the total; piTabNego is the
     * negotiation table number, and 0 turns off the SiNegociado filter; piLin is the promotion
     * line being edited.
     */
    private int piVeces,piTabNego,piLin;
    /**
     * Written by fxTamC and read straight after by NombreAgru(8); it only carries a value between
     * those two calls.
     */
    private float pdTamC;
    /**
     * Only reset to 0 when the quantity dialog is cancelled.
     */
    float pdCantSelec = 0;
    /**
     * Quantity to distribute across the list, set from the sublinea 1 row as its quantity times
     * piVeces; CalculoResto subtracts the list total from it.
     */
    float pdCantTOtal = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_apmodflin);
        // The value set here is replaced by the "veces" extra below, and Bundle.getInt returns 0
        // when that key is missing, which would make the total 0.
        piVeces =1;
        btnSalir = (Button) findViewById(R.id.btnSalir);
        btnAceptar = (Button) findViewById(R.id.btnAceptar);
        tvTitulo = (TextView) findViewById(R.id.tvTitulo);
        etResto = (EditText) findViewById(R.id.etResto);
        lvLinAG = (ListView) findViewById(R.id.listView1);
        tvCantTot = (TextView) findViewById(R.id.tvCantTot);
        btnInfo = (Button) findViewById(R.id.btnInfo);
        // The extras are required: a missing "AgCod" or "tipo" makes the trim or equals call below
        // throw.
        final Bundle extras = getIntent().getExtras();
        pcAgCod = extras.getString("AgCod").trim();
        piTabNego  = extras.getInt("tabnego");
        piLin = extras.getInt("lin");
        pcTipoLinea=extras.getString("tipo");
        piVeces = extras.getInt("veces");
        // The same test on the trimmed type sets both the title and the list background.
        if (pcTipoLinea.trim().equals("V"))
        {  tvTitulo.setText("Posibles VENTAS" + " (linea "+ piLin+")");}
        else
        {  tvTitulo.setText("Posibles REGALOS"+ " (linea "+ piLin+")");}

        if (pcTipoLinea.trim().equals("V")) {
            lvLinAG.setBackgroundResource(R.drawable.degradado_verdeclaro);
        } else{ lvLinAG.setBackgroundResource(R.drawable.degradado_rojoclaro);}

        // Order matters: AbrirBD creates db and the general and agent managers, CargaGenerales
        // needs them to build gestorArt, and the list query needs gestorArt. A failure at any step
        // skips the later ones and only shows a toast.
        if (AbrirBD()) {
            if (CargaGenerales()) {
                ConsultaArticulosVENTA();
            } else {
                Toast.makeText(this, "FrmAgruPromModfLin - Error Cargando generales", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "FrmAgruPromModfLin - Error Abrir BD", Toast.LENGTH_SHORT).show();
        }
        // Listeners are attached even when loading failed, so Salir still closes the screen.
        Eventos();
    }

    /**
     * Wires the buttons; the item click listener is empty, so quantity changes arrive only through
     * the adapter callbacks.
     */
    private void Eventos() {
        btnSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {Salida(); }
        });

        lvLinAG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are turned into dots before parsing, so a decimal comma in the formatted
                // remaining value still parses; only an exact 0 lets the data be saved.
                if (MdShared.StringToFloat(etResto.getText().toString().replace(",",".")) == 0) {
                    ActualizaDatos();
                } else {
                    // Any remainder, positive or negative (for example total 12 with 13 assigned
                    // gives -1), blocks saving and shows this warning.
                    Aviso("Aviso", "Las cantidades de los artículos en esta línea no son correctas");
                }
            }
        });

        // Opens FrmAgruProm in information mode for the same grouping and line type; this screen
        // stays open underneath.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), FrmAgruProm.class);
                i.putExtra("btninfo", true);
                i.putExtra("Agru", pcAgCod);
                i.putExtra("tipo",pcTipoLinea);
                startActivity(i);
            }
        });
    }

    /**
     * Closes the database before finishing. ActualizaDatos calls this last, because every query
     * after it would fail on a closed db.
     */
    private void Salida ( ){
        if (db!=null){db.close();}
        myBDAdapter.close();
        finish();
    }

    /**
     * Guarded second close for when the activity ends without Salida, for example via the back
     * button; after Salida the isOpen check skips db.
     */
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) { db.close(); }
        if (myBDAdapter != null) { myBDAdapter.close(); }
        super.onDestroy();
    }

    /**
     * Reads the general settings row and the agent it points to, then builds the article and TmpAP
     * managers on the open db; any exception returns false so onCreate skips loading the list.
     */
    private boolean CargaGenerales ( ){
        try {
            oGeneral = gestorGEN.leeGeneral();
            // The agent is looked up with the agent code stored in the general settings.
            oAgente = gestorAGE.leeAgente (oGeneral.getAge());
            // gestorArt is created here rather than in AbrirBD, so the list query must run only
            // after this method has returned true.
            gestorArt = new GestorArt (db) ;
            gestotTmpAP = new GestorTmpAP (db , this);
            return true;
        } catch (Exception e)
        {Toast.makeText(this, "CargaGenerales() " + e.getMessage(), Toast.LENGTH_LONG).show(); return false;}
    }

    /**
     * Creates the database helper and opens a writable connection, because ActualizaDatos deletes
     * from and inserts into TmpAP; returns false with a toast on any exception.
     */
    public boolean AbrirBD( ) {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase(); //llamada abrir bbdd para insert,delete
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            return true;
        }
        catch (Exception e)
        {Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); return false;}
    }

    /**
     * Counts the rows a query returns by walking the cursor, so "SELECT *" queries act as
     * existence tests. It returns 0 for no rows and -1 if stepping through the cursor throws; an
     * exception from rawQuery itself reaches the caller.
     */
    public int ExecuteScalar (String cQuery)
    {
        int iNum  = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try { if (cursor.moveToFirst()){do{ iNum += 1;} while (cursor.moveToNext()); } cursor.close(); }
        catch (Exception ex) {cursor.close(); return -1;}
        return iNum;
    }

    /**
     * Shows a non-cancellable alert with one ACEPTAR button that only closes it; it does not
     * block, so callers continue straight after showing it.
     */
    public void Aviso (String cTitu , String cMensaje){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // A blank or all-space title is replaced by a fixed default title.
        if (cTitu.trim().equals("")) {
            builder.setTitle("Teradroid (Madinsa)");
        }else{ builder.setTitle(cTitu); }
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("ACEPTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the list from tmpART rows for this line type and piLin, reading type, line, code,
     * presentation and sublinea from columns 1 to 5. Each row gets its description and default
     * image from gestorArt and a running index starting at 1. It adds to the existing list without
     * clearing it, then binds a new adapter.
     */
    private void ArticulosLINEA()
    {
        int iInd = 0;
        try {
            String cQuery = "SELECT * FROM tmpART as B WHERE TRIM(fcTmpATip) = ? AND fiTmpALin = " + piLin;
            Cursor cur = db.rawQuery(cQuery, new String[]{pcTipoLinea});
            if (cur.moveToFirst()) {
                do {
                    // COGEMOS LOS DATOS
                    String cTipoLin  = cur.getString(1);
                    int iLinea       = cur.getInt(2);
                    String cCodArt   = cur.getString(3).trim();
                    int iPrese       = cur.getInt(4);
                    int iSubLinea    = cur.getInt(5);


                    String cDescrip = gestorArt.leeDescripcion(cCodArt,iPrese);
                    String cImg     = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));

                    iInd += 1;
                    oAgruPLin = new AgruPromLin(iInd,cTipoLin,iLinea,iSubLinea,
                            cCodArt,iPrese,cDescrip, cImg);
                    Lista_AgPromLin.add(oAgruPLin);
                } while (cur.moveToNext());
            }
            cur.close();
            adapAgProm = new AdaptadorAgruProm(FrmAgruPromModfLin.this, Lista_AgPromLin,false);
            lvLinAG.setAdapter(adapAgProm);

        } catch (Exception e) {
            Toast.makeText(this,"Error cargando lineas de venta "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the candidate list from the grouping's AGPROMOSLINS rows for this line, in quantity
     * order. Each row is either one article (ART) or a code that is expanded through ARTICULOS or
     * VINCLASES into many articles. An article is kept only if it passes SiNegociado when
     * piTabNego is not 0, is not already in the list by code and presentation, and is not listed
     * in Excluido. Afterwards the list is sorted by line, bound to a new adapter and the remaining
     * amount is shown.
     */
    private void ConsultaArticulosVENTA()  {
        int iInd = 0;
        int x;
        String cTipoCodigo;
        String cAgrupacion;
        String cTipoLin;
        int iLinea;
        int iSubLinea;
        String cCodArt;
        int iPrese;
        float dCantApli;
        float dCanObli;
        float dCanMax;

        String cTdt;
        float dDto;

        boolean lValido = true;
        String cTipocanTot="";

        try  {
            // The grouping and type are bound as parameters and compared trimmed, while piLin is
            // concatenated as a number.
            String cQuery = "SELECT * FROM AGPROMOSLINS as B WHERE TRIM(B.FCAGPLSAGRUPACION) = ? " +
                    " AND TRIM(B.FCAGPLSTIPOLINEA) = ? AND B.FIAGPLSLINEA = "+ piLin + " ORDER BY fdAgPLsCantidad";
            Cursor cur = db.rawQuery(cQuery, new String[]{pcAgCod, pcTipoLinea.trim()});
            if (cur.moveToFirst()) {
                do {

                    cAgrupacion  = cur.getString(1);
                    cTipoLin     = cur.getString(2);
                    iLinea       = cur.getInt(3);
                    iSubLinea    = cur.getInt(4);
                    cTipoCodigo  = cur.getString(5).trim();
                    cCodArt      = cur.getString(6).trim();
                    iPrese       = cur.getInt(7);
                    String cTipCan  = cur.getString(8).trim();
                    dCantApli    = cur.getFloat(9);
                    // The row's own column 9 value is overwritten by the quantity already saved in
                    // TmpAP for this article, so reopening the screen shows earlier choices; with
                    // nothing saved it becomes 0.
                    dCantApli    = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());
                    dCanObli     = cur.getFloat(10);
                    dCanMax      = cur.getFloat(11);
                    cTdt     = cur.getString(12).trim();
                    dDto     = cur.getFloat(13);

                    // Only the sublinea 1 row sets the total and its unit label, so each
                    // AGPROMOSLINS row with sublinea 1 rewrites pdCantTOtal. With quantity 6 and
                    // piVeces 2 the total is 12.
                    if (iSubLinea==1) {
                        if (cTipCan.trim().equals("C")) {cTipocanTot = "Unidades Comerciales";}
                        if (cTipCan.trim().equals("U")) {cTipocanTot = "Unidades Consumo";}
                        if (cTipCan.trim().equals("L")) {cTipocanTot = "Unidades Logisticas";}
                        if (cTipCan.trim().equals("A")) {cTipocanTot = "Unidades Amacenaje";}
                        if (cTipCan.trim().equals("B")) {cTipocanTot = "Bases";}
                        // Reads column 9 again because dCantApli was replaced above by the TmpAP
                        // quantity.
                        pdCantTOtal = cur.getFloat(9)*piVeces;
                        tvCantTot.setText(MdShared.fFormataVer((pdCantTOtal), oGeneral.getDeciCan()) + " " +  cTipocanTot);
                    }

                    // The type codes are tested with separate ifs, and the AGPROMOSLINS row's type
                    // is trimmed first, so the value must match one of the listed codes exactly.
                    if (cTipoCodigo.equals("ART")) {
                        lValido = true;
                        oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                        String cDescrip = oArt.getDes();
                        String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));

                        // The presentation is sent zero-padded to three digits, so presentation 5
                        // is sent as "005". lValido keeps its true from the line above when there
                        // is no negotiation table.
                        if (piTabNego != 0) { lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", iPrese)); }

                            // The unit code is replaced by a grouping name from NombreAgru, which
                            // reads oArt. That is why leeArt must run first for this article. C
                            // maps to field 6, U to 7, L to 5, A to 3 and B to 4.
                            if (cTipCan.trim().equals("C")) { cTipCan = NombreAgru(6); }
                            if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7); }
                            if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5); }
                            if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3); }
                            if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4); }

                            // Duplicate test: an article whose trimmed code and presentation
                            // already appear in the list is skipped, so an article reached through
                            // two rows keeps only its first entry.
                            for (x=0; x<Lista_AgPromLin.size(); x++){
                                AgruPromLin p = Lista_AgPromLin.get(x);
                                String  cCodARTI = p.getcCodigo();
                                int iPresen     = p.getiMas();
                                if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese==iPresen)){ lValido = false;}
                            }

                            // Kept rows get the next index and all the pricing fields of the
                            // AGPROMOSLINS row; only description, image and quantity come from the
                            // article itself.
                            if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))){
                                iInd += 1;
                                oAgruPLin = new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea,
                                        cTipoCodigo,cCodArt,iPrese,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip, cImg);
                                Lista_AgPromLin.add(oAgruPLin);
                            }
                    }
                    // A FAM row holds a family number in the code column, and every article of
                    // that family becomes a candidate.
                    if (cTipoCodigo.equals("FAM")) {
                        lValido = true;
                        // The code is converted with StringToInteger before being concatenated, so
                        // only a number goes into the SQL.
                        String cQfam = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtFam = " + MdShared.StringToInteger(cCodArt);
                        Cursor curFam = db.rawQuery(cQfam, null);
                            if (curFam.moveToFirst()) {
                            do {
                                lValido = true;
                                // The unit code is re-read from the outer cursor on every article
                                // because the previous pass replaced cTipCan with a grouping name.
                                cTipCan = cur.getString(8).trim();
                                // lValido is reset for each article, so a rejected article does
                                // not also reject the next one in the same family.
                                if (piTabNego != 0) {
                                    cCodArt = curFam.getString(0);
                                    lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", curFam.getInt(1)));
                                }
                                // cCodArt and iPrese now hold this family article, and the
                                // duplicate and exclusion checks below use these values instead of
                                // the family code.
                                cCodArt = curFam.getString(0);
                                iPrese = curFam.getInt(1);
                                oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                                String cDescrip = oArt.getDes();
                                dCantApli = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());
                                String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));

                                        if (cTipCan.trim().equals("C")) { cTipCan = NombreAgru(6); }
                                        if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7); }
                                        if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5); }
                                        if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3); }
                                        if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4); }

                                        for (x=0; x<Lista_AgPromLin.size(); x++){
                                            AgruPromLin p = Lista_AgPromLin.get(x);
                                            String  cCodARTI = p.getcCodigo();
                                            int iPresen     = p.getiMas();
                                            if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese==iPresen)){
                                                lValido = false;
                                            }
                                        }

                                    if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))){
                                        iInd += 1;
                                        oAgruPLin = new AgruPromLin(iInd,cAgrupacion,cTipoLin,iLinea,iSubLinea,
                                                cTipoCodigo,cCodArt,iPrese,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip, cImg);
                                        Lista_AgPromLin.add(oAgruPLin);
                                    }
                            } while (curFam.moveToNext());
                        }
                        curFam.close();
                    }
                    // Same expansion as the family case, selecting articles by fiArtGru; here the
                    // image is read after the unit name, which does not change the result.
                    if (cTipoCodigo.equals("GRU")) {
                        lValido = true;
                        String cQGru = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtGru = " + MdShared.StringToInteger(cCodArt);
                        Cursor curGru = db.rawQuery(cQGru, null);
                            if (curGru.moveToFirst()) {
                            do {
                                lValido = true;
                                cTipCan = cur.getString(8).trim();
                                if (piTabNego != 0) {
                                    cCodArt = curGru.getString(0);
                                    lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", curGru.getInt(1)));
                                }
                                cCodArt = curGru.getString(0);
                                iPrese = curGru.getInt(1);
                                oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                                String cDescrip = oArt.getDes();
                                dCantApli = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());

                                        if (cTipCan.trim().equals("C")) { cTipCan = NombreAgru(6); }
                                        if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7); }
                                        if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5); }
                                        if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3); }
                                        if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4); }
                                        String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));
                                        for (x=0; x<Lista_AgPromLin.size(); x++) {
                                            AgruPromLin p = Lista_AgPromLin.get(x);
                                            String cCodARTI = p.getcCodigo();
                                            int iPresen = p.getiMas();
                                            if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese == iPresen)){
                                                lValido = false;
                                            }
                                        }
                                          if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))){

                                        iInd += 1;
                                       oAgruPLin = new AgruPromLin(iInd, cAgrupacion, cTipoLin, iLinea, iSubLinea,
                                               cTipoCodigo, cCodArt, iPrese, cTipCan, dCantApli, dCanObli, dCanMax, cTdt, dDto, cDescrip, cImg);
                                       Lista_AgPromLin.add(oAgruPLin);
                                     }
                               } while (curGru.moveToNext());
                            }
                              curGru.close();
                    }
                    // Same expansion, selecting articles by fiArtSecc.
                    if (cTipoCodigo.equals("SEC")) {
                        lValido = true;
                        String cQSec = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS   WHERE fiArtSecc = " + MdShared.StringToInteger(cCodArt);
                        Cursor curSec = db.rawQuery(cQSec, null);
                            if (curSec.moveToFirst()) {
                                   do {
                                    lValido = true;
                                    cTipCan = cur.getString(8).trim();
                                     if (piTabNego != 0) {
                                      cCodArt = curSec.getString(0);
                                      lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", curSec.getInt(1)));
                                }
                                    cCodArt = curSec.getString(0);
                                    iPrese = curSec.getInt(1);
                                    oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                                    String cDescrip = oArt.getDes();
                                    dCantApli = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());

                                    if (cTipCan.trim().equals("C")) { cTipCan = NombreAgru(6); }
                                    if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7); }
                                    if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5); }
                                    if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3); }
                                    if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4); }
                                          String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));
                                          for (x=0; x<Lista_AgPromLin.size(); x++){
                                              AgruPromLin p = Lista_AgPromLin.get(x);
                                              String  cCodARTI = p.getcCodigo();
                                              int iPresen     = p.getiMas();
                                              if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese==iPresen)){ lValido = false;}
                                          }
                                 if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))){
                                            iInd += 1;
                                            oAgruPLin = new AgruPromLin(iInd, cAgrupacion, cTipoLin, iLinea, iSubLinea,
                                            cTipoCodigo, cCodArt, iPrese, cTipCan, dCantApli, dCanObli, dCanMax, cTdt, dDto, cDescrip, cImg);
                                            Lista_AgPromLin.add(oAgruPLin);
                                        }
                                } while (curSec.moveToNext());
                            }
                              curSec.close();
                    }
                    // Same expansion, selecting articles by fiArtFab.
                    if (cTipoCodigo.equals("FAB")) {
                        lValido = true;
                        String cQFab = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS  WHERE fiArtFab = " + MdShared.StringToInteger(cCodArt);
                        Cursor curFab = db.rawQuery(cQFab, null);
                             if (curFab.moveToFirst()) {
                             do {
                                lValido = true;
                                cTipCan = cur.getString(8).trim();
                                if (piTabNego != 0) {
                                    cCodArt = curFab.getString(0);
                                    lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", curFab.getInt(1)));
                                }
                                    cCodArt = curFab.getString(0);
                                    iPrese = curFab.getInt(1);
                                    oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                                    String cDescrip = oArt.getDes();
                                    dCantApli = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());

                                         if (cTipCan.trim().equals("C")) { cTipCan = NombreAgru(6); }
                                         if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7); }
                                         if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5); }
                                         if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3); }
                                         if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4); }
                                              String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));
                                              for (x=0; x<Lista_AgPromLin.size(); x++){
                                                  AgruPromLin p = Lista_AgPromLin.get(x);
                                                  String  cCodARTI = p.getcCodigo();
                                                  int iPresen     = p.getiMas();
                                                  if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese==iPresen)){ lValido = false;}
                                              }
                                    if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))){
                                                iInd += 1;
                                                oAgruPLin = new AgruPromLin(iInd, cAgrupacion, cTipoLin, iLinea, iSubLinea,
                                                cTipoCodigo, cCodArt, iPrese, cTipCan, dCantApli, dCanObli, dCanMax, cTdt, dDto, cDescrip, cImg);   Lista_AgPromLin.add(oAgruPLin);
                                    }
                               } while (curFab.moveToNext());
                       }
                              curFab.close();
                    }
                    // Same expansion, selecting articles by fiArtMar.
                    if (cTipoCodigo.equals("MAR")) {
                        lValido = true;
                        String cQMar = "SELECT fcArtCodigo , fiArtPrese, fcArtDes FROM ARTICULOS   WHERE fiArtMar = " + MdShared.StringToInteger(cCodArt);
                        Cursor curMar = db.rawQuery(cQMar, null);
                             if (curMar.moveToFirst()) {
                             do {
                                lValido = true;
                                cTipCan = cur.getString(8).trim();
                                if (piTabNego != 0) {
                                    cCodArt = curMar.getString(0);
                                    lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", curMar.getInt(1)));
                                }
                                   cCodArt = curMar.getString(0);
                                    iPrese = curMar.getInt(1);
                                    oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                                    String cDescrip = oArt.getDes();
                                    dCantApli = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());
                                         if (cTipCan.trim().equals("C")) { cTipCan = NombreAgru(6); }
                                         if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7); }
                                         if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5); }
                                         if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3); }
                                         if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4); }
                                    String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));
                                          for (x=0; x<Lista_AgPromLin.size(); x++){
                                              AgruPromLin p = Lista_AgPromLin.get(x);
                                              String  cCodARTI = p.getcCodigo();
                                              int iPresen     = p.getiMas();
                                              if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese==iPresen)){ lValido = false;}
                                           }
                                  if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))) {
                                                 iInd += 1;
                                                oAgruPLin = new AgruPromLin(iInd, cAgrupacion, cTipoLin, iLinea, iSubLinea,
                                                cTipoCodigo, cCodArt, iPrese, cTipCan, dCantApli, dCanObli, dCanMax, cTdt, dDto, cDescrip, cImg);Lista_AgPromLin.add(oAgruPLin);
                                 }
                                } while (curMar.moveToNext());
                      }
                             curMar.close();
                    }
                    // A CLA row names a class; the articles come from VINCLASES rows of type 'ART'
                    // for that class, with the code in fcVClaCodigo and the presentation in
                    // fiVClaMas.
                    if (cTipoCodigo.equals("CLA")) {
                        lValido = true;
                        // Unlike the numeric codes above, the class code is padded to 8 characters
                        // with RPAD and compared as a quoted string.
                        String cQMar = "SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES    WHERE fcVClaTipo = 'ART' " +
                                " AND fcVClaClase = '" + MdShared.RPAD(cCodArt, 8) + "' ";
                        Cursor curMar = db.rawQuery(cQMar, null);
                           if (curMar.moveToFirst()) {
                                do {
                                    lValido = true;
                                    cTipCan = cur.getString(8).trim();
                                    if (piTabNego != 0) {
                                          cCodArt = curMar.getString(0);
                                            lValido = SiNegociado(cCodArt, String.format(Locale.getDefault(), "%03d", curMar.getInt(1)));
                                    }
                                       cCodArt = curMar.getString(0);
                                        iPrese = curMar.getInt(1);
                                        oArt = gestorArt.leeArt(cCodArt,String.valueOf(iPrese),true);
                                        String cDescrip = oArt.getDes();
                                        dCantApli = BuscarEnTmpAP(cCodArt, iPrese, iLinea, iSubLinea, pcTipoLinea.trim());

                                        if (cTipCan.trim().equals("C")) {  cTipCan = NombreAgru(6);}
                                        if (cTipCan.trim().equals("U")) { cTipCan = NombreAgru(7);}
                                        if (cTipCan.trim().equals("L")) { cTipCan = NombreAgru(5);}
                                        if (cTipCan.trim().equals("A")) { cTipCan = NombreAgru(3);}
                                        if (cTipCan.trim().equals("B")) { cTipCan = NombreAgru(4);}
                                    String cImg = gestorArt.LeeIMGPredeterminada(cCodArt, String.valueOf(iPrese));

                                      for (x=0; x<Lista_AgPromLin.size(); x++){
                                          AgruPromLin p = Lista_AgPromLin.get(x);
                                          String  cCodARTI = p.getcCodigo();
                                          int iPresen     = p.getiMas();
                                          if ((cCodArt.trim().equals(cCodARTI.trim())) && (iPrese==iPresen)){lValido = false;}
                                      }

                                     if ((lValido)&&(!Excluido(cAgrupacion, cTipoLin, iLinea, cCodArt, iPrese))){
                                              iInd += 1;
                                              oAgruPLin = new AgruPromLin(iInd, cAgrupacion,cTipoLin,iLinea,iSubLinea,
                                              cTipoCodigo,cCodArt,iPrese,cTipCan,dCantApli,dCanObli,dCanMax,cTdt,dDto,cDescrip, cImg);
                                              Lista_AgPromLin.add(oAgruPLin);
                                    }
                               } while (curMar.moveToNext());
                                   }
                               curMar.close();
                    }
                }
                 while (cur.moveToNext());

            }
            cur.close();
            // Sorting happens before the adapter is built, so adapter positions match the sorted
            // list that ActualizaDatos and the callbacks index.
            OrdenarLista();
            adapAgProm = new AdaptadorAgruProm(FrmAgruPromModfLin.this, Lista_AgPromLin,false);
            lvLinAG.setAdapter(adapAgProm);

            // Shows the initial remainder, which already accounts for quantities reloaded from
            // TmpAP.
            CalculoResto();

        } catch (Exception e) {
            Toast.makeText(this,"Error cargando lineas de venta "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ORGANIZAR LISTA
    private void OrdenarLista (){

        AgruPromLin[] arAgruPromLin = new AgruPromLin[Lista_AgPromLin.size()];
        arAgruPromLin = Lista_AgPromLin.toArray(arAgruPromLin);
        // Sorted by line like FrmAgruPromLin; the sort is stable, so rows of one line keep their
        // query order. The same list object is cleared and refilled rather than replaced.
        Arrays.sort(arAgruPromLin, (p1, p2) -> p1.getiLinea() - p2.getiLinea());
        Lista_AgPromLin.clear();

        for (int i = 0; i < arAgruPromLin.length; i++){
            Lista_AgPromLin.add(arAgruPromLin[i]);

        }
    }


    /**
     * Looks for a matching AGPROMOSEXC row for this grouping, line type, line, code and
     * presentation; any count other than 0 means excluded, including the -1 that ExecuteScalar
     * returns on a cursor error.
     */
    private boolean Excluido (String cAgru, String cTipo, int iLinea, String cCodigo, int iMas ) {
        boolean lExclu = false;
        String cQ = "SELECT * FROM AGPROMOSEXC WHERE TRIM(fcAgExcAgrupacion) ='" + cAgru.trim() +
                "'  AND TRIM(fcAgExcTipoLinea) = '" + cTipo.trim() + "'" +
                " AND  fiAgExcLinea = " + String.format(Locale.getDefault(), "%3d", iLinea) +
                " AND TRIM(fcAgExcCodigo) = '" + cCodigo.trim() + "'" +
                " AND fiAgExcMas = " + String.format(Locale.getDefault(), "%3d", iMas);
        // Only presence matters here, not the count.
        int iNum = ExecuteScalar(cQ);
        if (iNum != 0) { lExclu = true;}
        return lExclu;
    }

    /**
     * Returns the quantity already saved in TmpAP for this line, trimmed code, presentation and
     * line type, or 0 when there is none. The iSubLinea argument is not part of the query.
     */
    private float BuscarEnTmpAP ( String cCodigo, int iPrese,  int iLinea,  int iSubLinea, String cTipoLin) {
        String cQuery =
                "SELECT * FROM TmpAP  WHERE fiTmpAPLin = " + iLinea +
                        " AND  TRIM(fcTmpAPCod) = ? " +
                        "AND fiTmpAPPress = " + iPrese +
                        " AND  TRIM(fcTmpAPTiL) = ?";
        float dCant = 0;
        Cursor c1 = db.rawQuery(cQuery, new String[]{cCodigo.trim(), cTipoLin.trim()});
        // If several rows match, only the first one's fdTmpAPCan is used.
        if (c1.moveToFirst()) {dCant = c1.getFloat(c1.getColumnIndex("fdTmpAPCan"));}
        c1.close();
        return dCant;
    }

    /**
     * Decides whether an article is covered by negotiation table piTabNego. It first reads the
     * article's family, subfamily, division, group, Fab, Mar and section. It then checks NegoLin
     * from the most specific level to the broadest and stops at the first match. A match is
     * cancelled if NegoExc has an exception for the key built at that level. It returns false when
     * the article is not found, when no level matches, or on any exception.
     */
    private boolean SiNegociado (String cArticulo, String cPress) {
        int iPress = 0;
        int iDivi = 0;
        int iFam = 0;
        int iSubf = 0;
        int iGru = 0;
        int iMarca = 0;
        int iFab = 0;
        int iSecc = 0;
        boolean lExiste = false;
        boolean lArtNego = false;
        String cQuery;

        try {
            // cPress arrives zero-padded ("005"); it is parsed to 5 for the four-digit key below,
            // and the raw text is concatenated into SQL, where 005 reads as the number 5.
            iPress = MdShared.StringToInteger(cPress);
            // Article codes are stored padded, so the code goes through LPAD to 15 characters
            // before comparing.
            cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos" +
                    " WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(cArticulo, 15) + "'" +
                    " AND Articulos.fiArtPrese = " + cPress;

            Cursor rdr = db.rawQuery(cQuery, null);
            // If several rows match, the last row's classification values are kept.
            if (rdr.moveToFirst()) {
                do {
                    lExiste = true;
                    iDivi = rdr.getInt(2);
                    iFam = rdr.getInt(0);
                    iSubf = rdr.getInt(1);
                    iGru = rdr.getInt(3);
                    iMarca = rdr.getInt(5);
                    iFab = rdr.getInt(4);
                    iSecc = rdr.getInt(6);
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            Toast.makeText(this, "SiNegociados() " + e.getMessage(), Toast.LENGTH_LONG).show();
            lExiste = false;
        }

        // lExiste is false when the article was not found or the lookup threw, and the method then
        // returns false without querying NegoLin.
        if (lExiste == true) {
            try {

                // Default 80-space key, used only if no level matched, in which case the exception
                // query below does not run.
                String cClaExc = MdShared.Repite(" ", 80);

                // Level 1 is the exact article with its own presentation. Its key is the padded
                // code, the presentation in four digits and 61 spaces: 15 + 4 + 61 = 80
                // characters, so presentation 5 gives "0005" after the code.
                cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                        String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1" +
                        " AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "'" +
                        " AND NegoLin.fiNegPres = " + cPress;

                int iNum = ExecuteScalar(cQuery);

                // ExecuteScalar's -1 on error fails this test, so a cursor error counts as no
                // match at this level.
                if (iNum > 0) {
                    cClaExc = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(), "%04d", iPress) + MdShared.Repite(" ", 61);
                    lArtNego = true;
                }

                // Level 1 again, now for the same article with presentation 1000, whose key
                // carries "1000" in the presentation slot.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 1" +
                            " AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "'" +
                            " AND NegoLin.fiNegPres = 1000";

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ", 61);
                        lArtNego = true;
                    }
                }

                // Level 2 matches by division; the key has the division in three digits after 19
                // spaces, for 80 characters in total.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 2" +
                            " AND NegoLin.fiNegDiv = " + String.format(Locale.getDefault(), "%d", iDivi);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        // Each level writes its code at its own offset in the key, here 19, then
                        // 22 for family, 29 for group, 32 for section, 35 for Fab and 38 for Mar.
                        cClaExc = MdShared.Repite(" ", 19) + String.format(Locale.getDefault(), "%03d", iDivi) + MdShared.Repite(" ", 58);
                        lArtNego = true;
                    }
                }

                // Level 3 needs both family and subfamily to match; the key holds the family in
                // four digits followed by the subfamily in three.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 3" +
                            " AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", iFam) +
                            " AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(), "%d", iSubf);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) +
                                String.format(Locale.getDefault(), "%04d", iFam) + String.format(Locale.getDefault(), "%03d", iSubf) + MdShared.Repite(" ", 51);
                        lArtNego = true;
                    }
                }

                // Level 4 matches by family alone, with the same four-digit family slot but a
                // blank subfamily.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 4" +
                            " AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(), "%d", iFam);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 22) + String.format(Locale.getDefault(), "%04d", iFam) + MdShared.Repite(" ", 54);
                        lArtNego = true;
                    }
                }

                // Level 5 matches by group.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 5" +
                            " AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(), "%d", iGru);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 29) + String.format(Locale.getDefault(), "%03d", iGru) + MdShared.Repite(" ", 48);
                        lArtNego = true;
                    }
                }

                // Level 6 matches by section.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 6" +
                            " AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(), "%d", iSecc);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 32) + String.format(Locale.getDefault(), "%03d", iSecc) + MdShared.Repite(" ", 45);
                        lArtNego = true;
                    }
                }

                // Level 7 matches by fiNegFab, written as four digits in the key.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 7" +
                            " AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(), "%d", iFab);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 35) + String.format(Locale.getDefault(), "%04d", iFab) + MdShared.Repite(" ", 42);
                        lArtNego = true;
                    }
                }

                // Level 8, the broadest, matches by fiNegMar.
                if (lArtNego == false) {
                    cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " +
                            String.format(Locale.getDefault(), "%d", piTabNego) + " AND NegoLin.fiNegNiv = 8" +
                            " AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(), "%d", iMarca);

                    iNum = ExecuteScalar(cQuery);

                    if (iNum > 0) {
                        cClaExc = MdShared.Repite(" ", 38) + String.format(Locale.getDefault(), "%03d", iMarca) + MdShared.Repite(" ", 39);
                        lArtNego = true;
                    }
                }

                // Hay que comprobar si está excluido, a partir de la claves de excepción
                if (lArtNego == true) {
                    // The exception key is "A" plus the first 79 characters of the level key,
                    // always 80 characters because every level key has at least 80. The article's
                    // code and presentation must also match, so an exception applies only to this
                    // article at the level that matched.
                    cQuery = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = " + "'A" + cClaExc.substring(0, 79) + "'" +
                            " AND NegoExc.fcNegExcCodigo = " + "'" + MdShared.LPAD(cArticulo, 15) + "'" +
                            " AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(), "%04d", iPress);

                    iNum = ExecuteScalar(cQuery);

                    // An exception row turns a negotiated article back into a non-negotiated one,
                    // which removes it from the candidate list.
                    if (iNum > 0) { lArtNego = false;}
                }
                return lArtNego;

            } catch (Exception e) {
                Toast.makeText(this, "SiNegociado() " + e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Edits the quantity of one row in a dialog that cannot be dismissed by touching outside it.
     * The start value is shown with 0 decimals. The No button clears pdCantSelec and closes the
     * dialog; the Si button applies the new value.
     */
    public void DialogoCan(float dCan, final int position){
        customDialog = new Dialog(FrmAgruPromModfLin.this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_cantidad);
        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitu);
        TextView tvTitu2 = (TextView) customDialog.findViewById(R.id.tvTitu2);
        etCan = (EditText) customDialog.findViewById(R.id.editText1);

        tvTitu.setText("");
        tvTitu2.setText("Cantidad");
        // Formatting with 0 decimals means a fractional start value such as 2.5 is shown rounded
        // by fFormataVer.
        etCan.setText(MdShared.fFormataVer(dCan,0));

        Button dialogButton = (Button) customDialog.findViewById(R.id.btNo);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {pdCantSelec=0; customDialog.dismiss();}
        });

        dialogButton = (Button) customDialog.findViewById(R.id.btSi);
            dialogButton.setOnClickListener(new View.OnClickListener() {
              @Override
             public void onClick(View view) {
                   // The typed value is parsed with Float.parseFloat, so a blank or non-numeric
                   // entry throws here. A value below the row's obligatory quantity only shows a
                   // warning and leaves the dialog open.
                   if ((Float.parseFloat(etCan.getText().toString())) < (adapAgPromSelec.getCanObli(position))) {
                     Aviso("CANTIDAD OBLIGATORIA", "LA CANTIDAD OBLIGATORIA DE ESTA REFERENCIA ES: " + adapAgPromSelec.getCanObli(position));
                    } else {
                        // The new value goes through adapAgPromSelec while the visible adapAgProm
                        // is refreshed, and the remainder is recalculated after the dialog closes.
                        adapAgPromSelec.setCan(position,Float.parseFloat(etCan.getText().toString()));
                        adapAgProm.notifyDataSetChanged();
                        customDialog.dismiss();
                        CalculoResto();
                }
            }
        });
        customDialog.show();
    }

    /**
     * Returns the display name of a unit grouping for the current oArt. Fields 3 to 7 start from a
     * short default label. They use the article's grouping code, or the general setting's when the
     * article's is 0, and replace the label with the name from Agrupaciones. If both codes are 0
     * or no row is found, the default label stays.
     */
    private String NombreAgru (int iCampo) {
        String cNom = "";
        int iCodAgru;
        if (iCampo == 3) {
            cNom = "Und.Alm";
            // The lookup runs only when at least one of the two codes is set; the article's own
            // code takes priority over the general one.
            if (oArt.getAgAlm() != 0 || oGeneral.getAgAlm() != 0) {
                iCodAgru = oArt.getAgAlm();
                if (iCodAgru == 0) {
                    iCodAgru = oGeneral.getAgAlm();
                }
                String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                // If several Agrupaciones rows match, the last name read wins.
                if (rdr.moveToFirst()) {
                    do {
                        cNom = rdr.getString(0);
                    } while (rdr.moveToNext());
                }
                rdr.close();
            }
        }
        if(iCampo ==4)
        {
            cNom = "Und.Bas";
            if (oArt.getAgBas() != 0 || oGeneral.getAgBas() != 0)
            {
                iCodAgru = oArt.getAgBas();
                if (iCodAgru == 0 ) { iCodAgru = oGeneral.getAgBas(); }
                String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  do { cNom= rdr.getString(0); } while (rdr.moveToNext());  }
                rdr.close();
            }
        }
        if(iCampo ==5)
        {
            cNom = "Und.Log";
            if (oArt.getAgLog() != 0 || oGeneral.getAgLog() != 0)
            {
                iCodAgru = oArt.getAgLog();
                if (iCodAgru == 0 ) { iCodAgru = oGeneral.getAgLog(); }
                String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  do { cNom= rdr.getString(0); } while (rdr.moveToNext());  }
                rdr.close();
            }
        }
        if(iCampo ==6)
        {
            cNom = "Und.Com";
            if (oArt.getAgCom() != 0 || oGeneral.getAgCom() != 0)
            {
                iCodAgru = oArt.getAgCom();
                if (iCodAgru == 0 ) { iCodAgru = oGeneral.getAgCom(); }
                String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  do { cNom= rdr.getString(0); } while (rdr.moveToNext());  }
                rdr.close();
            }
        }
        if(iCampo ==7)
        {
            cNom = "Und.Csm";
            if (oArt.getAgCsm() != 0 || oGeneral.getAgCsm() != 0)
            {
                iCodAgru = oArt.getAgCsm();
                if (iCodAgru == 0 ) { iCodAgru = oGeneral.getAgCsm(); }
                String cQuery = "SELECT fcAgrNombre FROM Agrupaciones where fiAgrCodigo = " + iCodAgru;
                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {  do { cNom= rdr.getString(0); } while (rdr.moveToNext());  }
                rdr.close();
            }
        }
        // Field 8 starts from "Cantidad" and switches to the unit-of-measure label when the
        // article type is "2" or when fxTamC leaves pdTamC at exactly 1.
        if(iCampo ==8)
        {  cNom = "Cantidad";
            pdTamC = 0;
            // pdTamC is cleared first so the check below sees only this article's result.
            fxTamC(oArt.getTipArt(),oArt.getSumTam(),oArt.getMult(),oArt.getUndCsm());
            if (oArt.getTipArt().trim().equals("2") || pdTamC == 1) {
               cNom =  fxLabCan(oArt.getMed(), false);
            }
        }
        return  cNom;
    }

    /**
     * Sets pdTamC to the summed size divided by the multiplier: size 12 with multiplier 6 gives 2.
     * A non-positive size counts as 1. A multiplier of 0, or article type "2", divides by 1. A
     * non-positive result, or type "2", forces pdTamC to 1. The consumption argument does not
     * affect pdTamC.
     */
    private void fxTamC (String cTipoArt,float dSumTam,float dMulti,float dCsm) {
        float dTamU, dMulT, dCmoC;

        dTamU = dSumTam;
        // Guards the division below against a zero or negative size.
        if (dTamU <= 0) {  dTamU = 1f; }
        // A multiplier of 0 would divide by zero, so it is treated as 1.
        if ((dMulti == 0) || (cTipoArt.trim().equals("2"))) { dMulT = 1; }
        else {  dMulT = dMulti; }
        dCmoC = dCsm / dMulT;

        // Example: size 0 and multiplier 4 gives 1 / 4 = 0.25, which is kept because it is
        // positive.
        pdTamC = dTamU / dMulT;

        if (pdTamC <= 0 ) {pdTamC = 1f;}
        // Type "2" overrides the division entirely, so NombreAgru always uses the measure label
        // for it.
        if (cTipoArt.trim().equals("2")) { pdTamC = 1f; }
    }

    /**
     * Maps a numeric measure code from 1 to 11 to a unit label, short when lResum is true and long
     * otherwise. Codes outside 1 to 11, and non-numeric codes, fall back to units.
     */
    private String fxLabCan (String cMedida,boolean lResum) {
        String lcLab;
        int iUniMed = 0;

        // Only text that isNumerico accepts is parsed, so a blank or non-numeric code stays 0 and
        // lands in the default case.
        if ((MdShared.isNumerico(cMedida,0))) { iUniMed = Integer.parseInt(cMedida.trim()); }

        if (lResum) {
            switch (iUniMed) {
                case 1: lcLab = "Kgms"; break;
                case 2: lcLab = "Ltrs"; break;
                case 3: lcLab = "Mtrs"; break;
                case 4: lcLab = "Mtrs2"; break;
                case 5: lcLab = "Mtrs3"; break;
                case 6: lcLab = "Unds"; break;
                case 7: lcLab = "Docs"; break;
                case 8: lcLab = "U100g"; break;
                case 9: lcLab = "U100ml"; break;
                case 10: lcLab = "Lvds"; break;
                case 11: lcLab = "Tnms"; break;
                default: lcLab = "Unds"; break;
            }
        } else {
            switch (iUniMed) {
                case 1: lcLab = "Kgms"; break;
                case 2: lcLab = "Litrs"; break;
                case 3: lcLab = "Metrs"; break;
                case 4: lcLab = "Metrs2"; break;
                case 5: lcLab = "Metrs3"; break;
                case 6: lcLab = "Unidades"; break;
                case 7: lcLab = "Docenas"; break;
                case 8: lcLab = "Und.100g"; break;
                case 9: lcLab = "Und.100ml"; break;
                case 10: lcLab = "Lavados"; break;
                case 11: lcLab = "Toneladas"; break;
                default: lcLab = "Unidades"; break;
            }
        }
        return lcLab;
    }

    /**
     * Remainder = pdCantTOtal minus the sum of every row's quantity. A total of 12 with rows of 5
     * and 4 shows 3. It is shown with the general settings' decimal count, and the Aceptar check
     * reads it back from the field.
     */
    private void CalculoResto ()  {
        float dCant;
        float dSum = 0;
        float dRest = 0;

            for (int i=0;i < Lista_AgPromLin.size();i++){
                  dCant = Lista_AgPromLin.get(i).getdCantidad();
                  dSum += dCant;
                  // Updated on every pass, so after the loop it holds the total minus the full
                  // sum.
                  dRest = (pdCantTOtal-dSum);
            }
        // The Aceptar check parses this formatted text, so the number of decimals shown decides
        // whether a tiny float leftover reads as 0.
        etResto.setText(MdShared.fFormataVer(dRest,oGeneral.getDeciCan()));
       }

    /**
     * Replaces this line's saved choices in TmpAP. It deletes every TmpAP row for piLin and the
     * line type, then inserts one row per list item with a quantity above 0, each with a fresh ID.
     * Rows set to 0 are therefore removed rather than stored. On success it closes the screen; on
     * an exception it only shows a toast.
     */
    private void ActualizaDatos () {
        try {
            // The delete is done first, so rows from an earlier save are not duplicated by the
            // inserts below.
            String cQ = "DELETE FROM TmpAP WHERE fiTmpAPLin = " + piLin + " AND fcTmpAPTiL = ?";
            db.execSQL(cQ, new Object[]{pcTipoLinea});

            for (int i = 0; i < Lista_AgPromLin.size(); i++) {
                // Values are read through the adapter by position; this works because the adapter
                // was built on Lista_AgPromLin itself.
                float dCant = adapAgProm.getCan(i);
                String  cCodigo = MdShared.LPAD(adapAgProm.getCodigo(i),15);
                int iPres   = adapAgProm.getPres(i);
                int iLinea  = adapAgProm.getLinea(i);
                int iSubLin = adapAgProm.getSubLinea(i);
                String  cTdt    = adapAgProm.getTdt(i);
                float dDto      = adapAgProm.getDto(i);

                // Fetches the AGPROMOSLINS row for this item's line and sublinea to recover its
                // original unit code, because the list item holds the grouping name that replaced
                // it.
                cQ = "SELECT * FROM AGPROMOSLINS WHERE TRIM(FCAGPLSAGRUPACION) = ?  AND TRIM(FCAGPLSTIPOLINEA) = ? AND fiAgPLsLinea = " + iLinea + " AND fiAgPLsSublinea = " + iSubLin;
                Cursor c1 = db.rawQuery(cQ, new String[]{pcAgCod.trim(), pcTipoLinea.trim()});

                String cTIpC ="";
                // With no matching row the unit code is saved as an empty string; with several,
                // the first row's code is used.
                if (c1.moveToFirst()) {cTIpC = c1.getString(8).trim();}
                c1.close();

                // Only positive quantities are saved, so articles left at 0 disappear from TmpAP
                // and load as 0 next time.
                if (dCant > 0) {
                    // A new ID is taken right before each insert so that consecutive inserts do
                    // not reuse the same ID.
                    int ind = gestotTmpAP.siguienteID();
                    gestotTmpAP.ActualizaTmpAP(ind, pcTipoLinea, iLinea, iSubLin, cCodigo, iPres, cTIpC, dCant, cTdt, dDto,adapAgProm.getCanObli(i));
                }
            }
            // Salida closes the database, so it must stay after all the queries above.
            Salida();
        }catch(Exception e) {Toast.makeText(this,"ActualizaDatos - "+e.getMessage(), Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Adapter callback: stores fCant as the row's new quantity instead of adding to it, then
     * refreshes the remainder; iAgruLin is a list position.
     */
    @Override
    public void sumarLinea(float fCant, int iAgruLin) {
        Lista_AgPromLin.get(iAgruLin).setdCantidad(fCant);
        CalculoResto();
        }

    /**
     * Same as sumarLinea: the adapter passes the already reduced quantity, which replaces the
     * stored one before the remainder is recalculated.
     */
    @Override
    public void restarLinea(float fCant, int iAgruLin) {
        Lista_AgPromLin.get(iAgruLin).setdCantidad(fCant);
        CalculoResto();

       }



}
