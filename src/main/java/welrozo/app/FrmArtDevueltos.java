/*
 * Lists the articles returned on order documents, filtered by return reason, and opens a
 * per-article breakdown when one is tapped. onCreate opens the local SQLite database, reads saved
 * preferences, builds the table helpers and loads the general settings and agent, then fills the
 * reason spinner. Each reason change rebuilds two work tables from the order headers and lines:
 * TmpW holds one row per returned line, and TmpImp holds formatted print rows. LlenaListView then
 * turns TmpImp into Articulo objects for the list and a running total. Whether local orders
 * (PedidosCab/PedidosLin) or televenta orders (PEDIMPCAB/PEDIMPLIN) are read depends on the PedImp
 * extra.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import welrozo.adapters.ArtVendidosAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTmpImp;
import welrozo.bbdd.GestorTmpW;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Activity state is kept in fields declared at the end of the class. The database handle, the
 * table helpers, oGeneral and prefe are set up in onCreate and used by every later load, so the
 * loaders must not run before onCreate has finished them.
 */
public class FrmArtDevueltos extends Activity {

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pantalla_docrecogidos);

        setTitle("Articulos Devueltos");
        listArt = (ListView)findViewById(R.id.listView1);
        tvTitulo = (TextView) findViewById(R.id.textView26);
        btnSalir = (Button) findViewById(R.id.btnSalir);
        spRecu = (Spinner) findViewById(R.id.sprecu);
        tvTitulo.setText("Articulos Devueltos");


        ettotal = (EditText) findViewById(R.id.ettotal);


        // The reason spinner and the total row are made visible explicitly, because this screen
        // depends on both the filter and the running total written by LlenaListView.
        spRecu.setVisibility(Spinner.VISIBLE);                 // Visible Spinner
        lytotal= (LinearLayout)findViewById(R.id.lytotal);     // Visible Layout total
        lytotal.setVisibility(LinearLayout.VISIBLE);


        // With no extras, plPedImp keeps its default of false and the local order tables are used.
        Bundle recuperar = this.getIntent().getExtras();
        if (recuperar != null) {
            plPedImp = recuperar.getBoolean("PedImp");
        }


        // Each step needs the one before it: the helpers need the open db, the agent lookup needs
        // oGeneral.getAge(), and leeParametros must run before the "Dev" check reads pcOpcionART.
        // The first failure shows a message and skips the rest.
        if (AbrirBD()) {
            leeParametros();
            if (CargaGestores()) {
                if (CargaGenerales()) {

                    // Decimal counts for quantities and prices, used when CargaART and
                    // CargaARTTeleventa format print rows and when LlenaListView rounds the total.
                    piDeciCan   = oGeneral.getDeciCan();
                    piDeciPre   = oGeneral.getDeciPre();
                    if (CargaAgente()) {

                        cargaSpiner();

						// pcOpcionART holds the value "OpcArt" had before leeParametros overwrote
						// it with "Dev". It equals "Dev" only when an earlier visit left without
						// pressing Salir, which removes that key. In that case the breakdown is
						// reopened right away for the article saved in preferences.
						if (pcOpcionART.trim().equals("Dev")){
                            // Restores the filter code saved by the spinner listener, so the
                            // reopened breakdown receives the same "Opcion" extra as before.
                            pcOpcion = prefe.getString("ArtDev", "");    // opcion spinner
							LanzaDesgloseArticulos(pcCodigo,piPrese, pcDescripcion,
                                    pcTipArt, pcMed, piAgAlm, piAgBas,
                                    piagLog, piAgCom, piAgCsm, pdSumTam,
                                    pdMult, pdUndCsm, pdUndAlm,pdUndCom, pdUndLog);
						}

                    }else
                        Aviso("Error Cargando Agente");

                }else
                    Aviso("Error Cargando Generales");


            }else
                Aviso("Error Cargando gestores");

        }else
            Aviso("No existe BD");



        // A tap copies every field of the chosen row from the adapter and passes them to the same
        // launcher that the "Dev" path uses in onCreate.
        listArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,long arg3) {

                // The adapter is taken from the clicked list rather than from the field, so the
                // data always matches the list that was tapped.
                adapArtVend = ((ArtVendidosAdapter) parent.getAdapter());

                String ccodigo = adapArtVend.getcCodigo(position);
                int iPrese     = adapArtVend.getiPrese(position);
                String cdescripcion =adapArtVend.getcDescripcion(position);
                String cTipArt      =adapArtVend.getcTipArt(position);
                String cMed         =adapArtVend.getcMed(position);
                int iAgAlm         =adapArtVend.getiAgAlm(position);
                int iAgBas         =adapArtVend.getiAgBas(position);
                int iagLog         =adapArtVend.getiAgLog(position);
                int iAgCom         =adapArtVend.getiAgCom(position);
                int iAgCsm         =adapArtVend.getiAgCsm(position);
                float dSumTam      =adapArtVend.getdSumTam(position);
                float dMult        =adapArtVend.getdMult(position);
                float dUndCsm        =adapArtVend.getdUndCsm(position);
                float UndAlm       =adapArtVend.getdUndAlm(position);
                float UndCom       =adapArtVend.getdUndCom(position);
                float UndLog       =adapArtVend.getdUndLog(position);


                LanzaDesgloseArticulos(ccodigo,iPrese, cdescripcion, cTipArt, cMed,
                        iAgAlm, iAgBas,iagLog, iAgCom, iAgCsm, dSumTam, dMult,
                        dUndCsm, UndAlm,UndCom, UndLog);
            }
        });


        // - Coge código spinner

        spRecu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {


                // The visible label is turned into the one-letter code used in the SQL filters.
                // For example, "Recuperable" becomes "R" and "Otros Motivos" becomes "O". A label
                // that matches none of these would be passed through unchanged.
                String cOpcion = spRecu.getSelectedItem().toString().trim();

                if (cOpcion.equals("Todos"))
                    cOpcion = "T";
                if (cOpcion.equals("Caducado"))
                    cOpcion = "C";
                if (cOpcion.equals("Recuperable"))
                    cOpcion = "R";
                if (cOpcion.equals("Deteriorado"))
                    cOpcion = "D";
                if (cOpcion.equals("Otros Motivos"))
                    cOpcion = "O";


                // Kept in a field because LanzaDesgloseArticulos sends it as the "Opcion" extra.
                pcOpcion = cOpcion;

                // plPedImp picks the source tables. Both loaders clear and rebuild the work
                // tables, so each change replaces the list instead of adding to it.
                if (!plPedImp)
                    CargaART(cOpcion);
                else
                    CargaARTTeleventa(cOpcion);



                // Saved under "ArtDev" so the "Dev" path in onCreate can restore the last filter.
                prefe.edit().putString("ArtDev", pcOpcion).commit();
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });





        btnSalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the saved article, the "OpcArt" marker and the filter. Without this, the
                // next visit would reopen the breakdown for a stale article through the "Dev"
                // check in onCreate.
                prefe.edit()
                        .remove("OpcArt")
                        .remove("posUlt")
                        .remove("pcCodigo")
                        .remove("piPrese")
                        .remove("pcDescripcion")
                        .remove("pcTipArt")
                        .remove("pcMed")
                        .remove("piAgAlm")
                        .remove("piAgBas")
                        .remove("piagLog")
                        .remove("piAgCom")
                        .remove("piAgCsm")
                        .remove("pdSumTam")
                        .remove("pdMult")
                        .remove("pdUndCsm")
                        .remove("pdUndAlm")
                        .remove("pdUndCom")
                        .remove("pdUndLog")
                        .remove("ArtDev")     // opcion spinner
                        .commit();

                // Finishes without calling setResult, so the calling screen gets no document data
                // from this path.
                finish();
            }
        });

    }




    //  ------------------------------------------------------------------------------------------
    //  Abre la ventana con el desglose del artículo seleccionado (FrmDesgArtVend)
    //  ------------------------------------------------------------------------------------------
    private void LanzaDesgloseArticulos(String cCodigo, int iPrese,
                                            String descripcion, String cTipArt, String cMed,
                                            int iAgAlm, int iAgBas, int iagLog, int iAgCom,
                                            int iAgCsm, float dSumTam, float dMult, float dUndCsm,
                                            float UndAlm, float UndCom, float UndLog) {


        // Every value the breakdown screen needs is sent as an extra, keyed by exact names that
        // the receiver must read back. Note that "AgCom" and "AgCsm" begin with a capital letter,
        // unlike "agAlm", "agBas" and "agLog".
        Intent iniciar = new Intent(this, FrmDesgArtVend.class);
        iniciar.putExtra("codigo",cCodigo);
        iniciar.putExtra("prese", iPrese);
        iniciar.putExtra("descripcion",descripcion);

        // datos originales del artículo (aqui incluimos los agrupadores)
        iniciar.putExtra("agAlm", iAgAlm);
        iniciar.putExtra("agBas", iAgBas);
        iniciar.putExtra("agLog", iagLog);
        iniciar.putExtra("AgCom", iAgCom);
        iniciar.putExtra("AgCsm", iAgCsm);

        iniciar.putExtra("TipArt", cTipArt);
        iniciar.putExtra("SumTam", dSumTam);
        iniciar.putExtra("Mult", dMult);
        iniciar.putExtra("UndCsm", dUndCsm);
        iniciar.putExtra("UndAlm", UndAlm);
        iniciar.putExtra("UndCom", UndCom);
        iniciar.putExtra("UndLog", UndLog);

        iniciar.putExtra("Med", cMed);

        // Fixed flag of 1 sent to the breakdown screen alongside the article data.
        iniciar.putExtra("devueltos", 1);

        iniciar.putExtra("Opcion", pcOpcion);

        iniciar.putExtra("PedImp", plPedImp);


        // le decimos que espere como respuesta a lo enviado,
        // con el código de petición 1
        startActivityForResult(iniciar,1);
    }
    //  ------------------------------------------------------------------------------------------

    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Only request code 1 is handled, which matches startActivityForResult in
        // LanzaDesgloseArticulos. A null data intent, such as after a back press with no result,
        // leaves this screen open. resultCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);

        // aqui comprobamos el código de petición
        if (requestCode == 1 && data !=null){


            // Bundle getters return null or 0 for missing keys, so a result without these extras
            // is still forwarded, just with empty values.
            String cDocumento = data.getExtras().getString("documento");
            int Ejercicio     = data.getExtras().getInt("Ejercicio");
            String cSerie     = data.getExtras().getString("Serie");
            int Centro        = data.getExtras().getInt("Centro");
            int Terminal      = data.getExtras().getInt("Terminal");
            float Numero      = data.getExtras().getFloat("Numero");

            // creado un objeto temporal de nuevo para aprovechar el INTENT
            // en el proceso padre
            Intent retorna= new Intent();
            // The document key (code, year, series, centre, terminal and number) is copied into a
            // fresh intent and returned to this screen's caller with result code 1, and then this
            // screen finishes. The breakdown's document is passed up through the whole chain this
            // way.
            retorna.putExtra("documento", cDocumento);
            retorna.putExtra("Ejercicio", Ejercicio);
            retorna.putExtra("Serie", cSerie);
            retorna.putExtra("Centro", Centro);
            retorna.putExtra("Terminal", Terminal);
            retorna.putExtra("Numero", Numero);

            // devolvemos el resultado 1 y el INTENT puesto al dia
            setResult(1, retorna);

            // acabamos el uso de la pantalla.
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in AbrirBD. The null check covers the case where opening
        // failed in onCreate.
        if (db != null)
            db.close();
        super.onDestroy();
    }

    /**
     * Returns false instead of throwing, so onCreate can show "No existe BD". On success, db is
     * the writable handle that every helper and raw query in this activity shares.
     */
    public boolean AbrirBD() {

        boolean RetVal = false;
        try {
            // Abrimos la base de datos local
            myBDAdapter = new GestorBD(this);
            // getWritableDatabase may create or upgrade the database through the GestorBD helper.
            // Any exception from that is turned into a false return.
            db = myBDAdapter.getWritableDatabase();
            RetVal = true;

        }catch (Exception ex){
            RetVal = false;
        }

        return RetVal;

    }

    /**
     * Succeeds only when leeGeneral returns a non-null object. oGeneral then supplies the decimal
     * counts, the agent code and the adapter's grouping settings.
     */
    private boolean CargaGenerales() {

        boolean RetVal = false;
        try	{
            oGeneral=gestorGEN.leeGeneral();     // Carga los objetos
            RetVal = (oGeneral != null);

        }catch (Exception ex){
            RetVal = false;
        }
        return RetVal;
    }

    /**
     * All five helpers wrap the same db handle, so this must run after AbrirBD has succeeded.
     */
    private boolean CargaGestores() {

        boolean RetVal = false;

        try	{
            gestorGEN =new GestorGeneral(this.db);
            gestorAGE =new GestorAgente (this.db);
            gestorIMP =new GestorTmpImp (this.db);       // Tablas TMP
            gestorTMPW=new GestorTmpW(this.db);          // Tablas TMP W
            gestorArt =new GestorArt(this.db);           // Carga datos artículo

            RetVal = true;

        }catch (Exception ex){
            RetVal = false;
        }

        return RetVal;
    }

    /**
     * Looks up the agent whose code is stored in oGeneral; it fails if that row is missing or the
     * read throws.
     */
    private boolean CargaAgente() {

        boolean RetVal = false;
        try	{
            oAgente=gestorAGE.leeAgente(oGeneral.getAge());
            RetVal = (oAgente != null);

        }catch (Exception ex){
            RetVal = false;
        }
        return RetVal;
    }


    /**
     * ArrAcota is appended to, never cleared, so this runs only once per activity to avoid
     * duplicate labels.
     */
    private void cargaSpiner() {

        ArrAcota.addAll(Arrays.asList(pcAcota));

        // Invocacion del constructor del adaptador
        AcotaAdapter = new ArrayAdapter<String>(FrmArtDevueltos.this,R.layout.item_spventa,ArrAcota);
        AcotaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // establecemos el valor del adaptador al objeto Spinner
        spRecu.setAdapter(AcotaAdapter);
        spRecu.setSelection(AcotaAdapter.getPosition("Todos"));


    }

    //  ------------------------------------------------------------------------------------------
    //  Carga en las tablas temporales los artículos devueltos de los pedidos y llena la lista
    //  ------------------------------------------------------------------------------------------
    private void CargaART(String cRecu) {
        // rdr1 walks the order headers and rdr2 walks each header's lines. They are declared
        // outside the try so that the finally block can close whichever one is still open.
        String cQuery;
        Cursor rdr1 = null;
        Cursor rdr2 = null;
        int piInd = 0;
        int iNum = 0;

        try	{

            String cTipoDocu = "";
            float dTotal    = 0;
            float dCanV     = 0;
            float dCanD     = 0;

            // TmpImp is emptied and gestorTMPW.Acerado() runs before any header is read, so rows
            // from an earlier filter do not carry over into this rebuild.
            db.delete("TmpImp",null,null);
            gestorTMPW.Acerado();

            // Headers are read in order of movement date and time. Column 8 (fcTipoDoc) decides
            // whether a line counts as a return, and columns 0 to 5 form the key used to find the
            // lines.
            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fcDocDoc, fcTipoDoc" +
                    " FROM PedidosCab ORDER BY fcFechaMov, fcHoraMov";

            rdr1 = db.rawQuery(cQuery, null);
            boolean lOk= rdr1.moveToFirst();

            // Carga cabecera de documentos  recogidos
            if (lOk){
                do {
                    try {

                        // Document type for every line of this header. "D" marks a return document
                        // and "V" a sale document.
                        cTipoDocu = rdr1.getString(8);
                        if (lOk){

                            // "R" keeps recoverable main lines only. "T" keeps all main lines
                            // regardless of reason. Any other code (C, D or O) filters by reason
                            // but includes sublines, so only those codes can reach the subline
                            // branch below.
                            if(cRecu.trim().equals("R")) {
                                // Key values are written into the SQL text. The year uses %04d, so
                                // 5 becomes 0005, which SQLite still reads as the number 5. The
                                // number uses %f with any comma turned into a point, so 125
                                // formatted as "125,000000" in a comma-decimal locale becomes
                                // 125.000000 and is not split at the comma.
                                cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, " +
                                    "PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, " +
                                    "PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                    "PedidosLin.fcTipArt, PedidosLin.fdMulti, PedidosLin.fdUCom, " +
                                    "PedidosLin.fdULog, PedidosLin.fdUAlm,PedidosLin.fdPrecio, Articulos.fcArtDes, " +
                                    "PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo " +
                                    " FROM PedidosLin, Articulos " +
                                    " WHERE PedidosLin.fcPed = '" + rdr1.getString(0) +
                                    "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                                    " AND PedidosLin.fcSer = '" + rdr1.getString(2)  +
                                    "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                                    " AND PedidosLin.fcRecu = '" + cRecu + "'" +
                                    "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                    "\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                    "\tAND PedidosLin.fiSubLinea = 0 "  +
                                    "  ORDER BY fiLinea, fiSubLinea " ;
                            }
                            else if(cRecu.trim().equals("T")){
                                cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, " +
                                        "PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, " +
                                        "PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                        "PedidosLin.fcTipArt,  PedidosLin.fdMulti, PedidosLin.fdUCom, " +
                                        "PedidosLin.fdULog, PedidosLin.fdUAlm,PedidosLin.fdPrecio, Articulos.fcArtDes, " +
                                        " PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo " +
                                        "FROM PedidosLin, Articulos " +
                                        " WHERE PedidosLin.fcPed = '" + rdr1.getString(0) +
                                        "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                                        " AND PedidosLin.fcSer = '" + rdr1.getString(2)  +
                                        "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                                        "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                        "\tAND PedidosLin.fiPress = Articulos.fiArtPrese " +
                                        "\tAND PedidosLin.fiSubLinea = 0"  +
                                        "  ORDER BY fiLinea, fiSubLinea " ;

                            }
                            else{
                                cQuery = "SELECT PedidosLin.fcArticulo, PedidosLin.fiPress, PedidosLin.fdCan, " +
                                        "PedidosLin.fiUnd, PedidosLin.fcRecu, PedidosLin.fcDesc, " +
                                        "PedidosLin.fiDiv, PedidosLin.fiFam, PedidosLin.fiSf, " +
                                        "PedidosLin.fcTipArt,  PedidosLin.fdMulti, PedidosLin.fdUCom, " +
                                        "PedidosLin.fdULog, PedidosLin.fdUAlm,PedidosLin.fdPrecio, Articulos.fcArtDes, " +
                                        " PedidosLin.fiLinea, PedidosLin.fiSubLinea, PedidosLin.fiOfeTip, PedidosLin.fiPrETipo " +
                                        "FROM PedidosLin, Articulos " +
                                        " WHERE PedidosLin.fcPed = '" + rdr1.getString(0) +
                                        "' AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                                        " AND PedidosLin.fcSer = '" + rdr1.getString(2)  +
                                        "' AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                                        " AND PedidosLin.fcRecu = '" + cRecu + "'" +
                                        "\tAND Articulos.fcArtCodigo = PedidosLin.fcArticulo " +
                                        "\tAND PedidosLin.fiPress = Articulos.fiArtPrese" +
                                        "  ORDER BY fiLinea, fiSubLinea " ;

                            }

                            // Each line row has 20 columns: 2 is the quantity, 3 the units, 14 the
                            // price, 15 the article description from Articulos, 17 the subline
                            // number, and 18 and 19 the offer types.
                            rdr2 = db.rawQuery(cQuery, null);
                            boolean lOk2 = rdr2.moveToFirst();

                            if (lOk2) {
                                do {

                                    // Lines whose article code is "***" are skipped. continue in a
                                    // do-while still evaluates moveToNext, so the loop moves on
                                    // correctly.
                                    if (rdr2.getString(0).trim().equals("***"))
                                        continue;

                                    // Both quantities are reset for every line, so a value from
                                    // the previous line cannot leak into this record.
                                    dCanV = 0;
                                    dCanD = 0;

                                    // Main lines (subline 0) are recorded whenever they are
                                    // returns. Sublines are recorded only for the offer types
                                    // tested in the else branch.
                                    if (rdr2.getInt(17) ==0) {

                                        // ha de ser documento Devolución
                                        if (cTipoDocu.trim().equals("D") ||
                                                (cTipoDocu.trim().equals("V") && rdr2.getFloat(2) < 0)) {

                                            int iUnd = 0;

                                            // A sale-document line reaches here only with a
                                            // negative quantity. Its quantity and amount stay
                                            // negative in the sale column. A return document
                                            // negates the stored quantity, units and amount into
                                            // the return column. For example, a quantity of 3 at
                                            // 2.5 gives dCanD -3 and dTotal -7.5.
                                            if (cTipoDocu.trim().equals("V")) {

                                                if (rdr2.getFloat(2) > 0){
                                                    dCanV = rdr2.getFloat(2);
                                                    iUnd  = rdr2.getInt(3);
                                                    dTotal= dCanV * rdr2.getFloat(14);
                                                    dCanD = 0;
                                                }else{
                                                    iUnd  = rdr2.getInt(3);
                                                    dCanV = rdr2.getFloat(2);
                                                    dTotal= dCanV * rdr2.getFloat(14);
                                                }
                                            }
                                            else {
                                                // Es un documento Devolución
                                                dCanD = 0 - rdr2.getFloat(2);
                                                // Units are negated together with the quantity so
                                                // that TmpW keeps one sign per record.
                                                iUnd = 0 - rdr2.getInt(3);
                                                dTotal = dCanD * rdr2.getFloat(14);
                                            }

                                            // Grabamos el registro
                                            int id = gestorTMPW.siguienteID();

                                            // Arguments in order: the new id, code, presentation,
                                            // description (column 15), sale quantity, return
                                            // quantity, family (7), subfamily (8), division (6),
                                            // article type (9), multiple (10), units, then columns
                                            // 11 and 12, and the amount.
                                            gestorTMPW.ActuW2(id, rdr2.getString(0), rdr2.getInt(1),
                                                    rdr2.getString(15), dCanV, dCanD, rdr2.getInt(7),
                                                    rdr2.getInt(8), rdr2.getInt(6),
                                                    rdr2.getString(9), rdr2.getFloat(10), iUnd,
                                                    rdr2.getFloat(11), rdr2.getFloat(12), dTotal);
                                        }
                                    }
                                    else{   //-- Sublíneas: sólo se acumulan ciertos tipos de oferta --//

                                        // A subline is kept when offer type column 18 is 3 or 7,
                                        // or when column 19 is 3, 7 or 12. After that it follows
                                        // the same return rules and record layout as a main line.
                                        if ((rdr2.getInt(18) == 3 || rdr2.getInt(18) == 7 || rdr2.getInt(19) == 3 || rdr2.getInt(19) == 7 || rdr2.getInt(19) == 12)) {

                                            // ha de ser documento Devolución
                                            if (cTipoDocu.trim().equals("D") ||
                                                    (cTipoDocu.trim().equals("V") && rdr2.getFloat(2) < 0)) {

                                                int iUnd = 0;

                                                if (cTipoDocu.trim().equals("V")) {

                                                    if (rdr2.getFloat(2) > 0){
                                                        dCanV = rdr2.getFloat(2);
                                                        iUnd  = rdr2.getInt(3);
                                                        dTotal= dCanV * rdr2.getFloat(14);
                                                        dCanD = 0;
                                                    }else{
                                                        iUnd  = rdr2.getInt(3);
                                                        dCanV = rdr2.getFloat(2);
                                                        dTotal= dCanV * rdr2.getFloat(14);
                                                    }
                                                }
                                                else {
                                                    // Es un documento Devolución
                                                    dCanD = 0 - rdr2.getFloat(2);
                                                    iUnd = 0 - rdr2.getInt(3);
                                                    dTotal = dCanD * rdr2.getFloat(14);
                                                }

                                                // Grabamos el registro
                                                int id = gestorTMPW.siguienteID();

                                                gestorTMPW.ActuW2(id, rdr2.getString(0), rdr2.getInt(1),
                                                        rdr2.getString(15), dCanV, dCanD, rdr2.getInt(7),
                                                        rdr2.getInt(8), rdr2.getInt(6),
                                                        rdr2.getString(9), rdr2.getFloat(10), iUnd,
                                                        rdr2.getFloat(11), rdr2.getFloat(12), dTotal);
                                            }

                                        }
                                    }
                                } while (rdr2.moveToNext());
                            }
                            // Closed after each header, because rdr2 is reassigned for the next
                            // header's query.
                            rdr2.close();
                        }


                    } catch (Exception ex) {
                        // An error on any header shows the message and leaves the method at once.
                        // The finally block still closes both cursors, but the list is not
                        // refreshed, so TmpW holds only the rows written before the error.
                        Aviso(ex.getMessage());
                        return;
                    }
                } while (rdr1.moveToNext());
            }
            // The first pass is finished. TmpW now holds every qualifying line, and rdr1 is reused
            // for the second pass.
            rdr1.close();


            // Recorre la tabla de trabajo TmpW y lo pasa a la tabla de impresoras
            float dAgru = 0;
            float dResto = 0;
            boolean lNeg = false;

            rdr1 = null;
            // The second pass reads TmpW sorted by family, subfamily and code. That order becomes
            // the print-row order and, through TmpImp, the list order.
            cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, " +
                    "fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm" +
                    " FROM TmpW" +
                    " ORDER BY fiWFam, fiWSubf, fcWCod";

            rdr1 = db.rawQuery(cQuery, null);
            boolean lOk1 = rdr1.moveToFirst();

            if (lOk1) {
                do {

                    dAgru = 0;
                    dResto = 0;
                    lNeg = false;
                    // Code and description are trimmed before formatting. The presentation is
                    // formatted separately below with %03d.
                    String cCod     = rdr1.getString(0).trim();
                    String cNom     = rdr1.getString(2).trim();
                    // Total quantity is the sale column plus the return column. Each record fills
                    // one or the other, so the sum carries the record's sign.
                    float dCan      = rdr1.getFloat(3) + rdr1.getFloat(4);


                    // Article type "2" shows its stored units as the remainder and no groups. Any
                    // other type splits the quantity by the multiple in column 9.
                    if (!rdr1.getString(8).trim().equals("2")) {      //fcWTip
                        float dDivi    = rdr1.getFloat(9);


                        // With a multiple of 0, both group and remainder stay 0. Otherwise the
                        // split is done on the absolute value and the signs are restored
                        // afterward. For example, -25 with a multiple of 12 becomes 25, giving 2
                        // groups and a remainder of 1, and ends as -25, -2 and -1.
                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            // TruncaENT drops the fraction, so 25 / 12 = 2.083 gives 2. The float
                            // % gives the leftover quantity.
                            dAgru = TruncaENT(dCan / dDivi);
                            dResto = (dCan % dDivi);

                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }else{

                        // Type "2" example: 4 stored units give a group column of 0 (shown blank)
                        // and a remainder of 4.
                        int iUnd = rdr1.getInt(10);

                        dAgru  = 0;
                        dResto = iUnd;
                    }

                    String cAgru;
                    // Zero values become fixed-width blanks (4 spaces for groups, 8 for the
                    // remainder) so print columns stay aligned. Non-zero groups are rounded to
                    // whole numbers and right-aligned in 4 characters.
                    if (dAgru == 0)
                        cAgru = "    ";
                    else
                        cAgru = String.format(Locale.getDefault(), "%4s", MdShared.Redondea(dAgru, 0));

                    String cResto;
                    if (dResto == 0)
                        cResto = "        ";
                    else
                        cResto = MdShared.fFormataVer(dResto, 2);

                    // Quantity is formatted with the general quantity decimal count read in
                    // onCreate.
                    String cCantidad = MdShared.fFormataVer(dCan, piDeciCan);

                    // The amount is read from the fourteenth selected column, fdWUndAlm, and
                    // formatted with the price decimal count.
                    float dImporte = rdr1.getFloat(13);
                    // Commas become points because LlenaListView reads this text back with
                    // Float.parseFloat, which accepts only a point as the decimal mark.
                    String cTotal = MdShared.fFormataVer(dImporte, piDeciPre).replace(",", ".");

                    // piInd numbers the print rows from 1 in TmpW order and is passed as the row
                    // index to GrabaTmp.
                    piInd++;
                    iNum++;

                    // Grabamos el registro en temporal de impresora
                    gestorIMP.GrabaTmp("N", piInd, "", "",
                                cCod,
                                String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)),
                                cNom,
                                cAgru,
                                cResto,
                                cCantidad,
                                cTotal,
                                "", "", 0);

                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // Y ya podemos cargar el list_view
            LlenaListView();


        } catch (Exception ex) {
            // Errors outside the per-header loop, such as clearing the tables or the TmpW pass,
            // end up here. The list keeps whatever it showed before.
            Aviso(ex.getMessage());
        } finally {
            // Closes whatever cursor is still open after an early return or an exception. The
            // isClosed check avoids a second close on the normal path.
            if (rdr2 != null && !rdr2.isClosed())
                rdr2.close();
            if (rdr1 != null && !rdr1.isClosed())
                rdr1.close();
        }

    }
    //  ------------------------------------------------------------------------------------------

    //  ------------------------------------------------------------------------------------------
    //  Carga en las tablas temporales los artículos a devolver de televenta y llena la lista
    //  ------------------------------------------------------------------------------------------
    private void CargaARTTeleventa(String cRecu) {
        // Builds the list the same way as CargaART but from the televenta tables PEDIMPCAB and
        // PEDIMPLIN. There is no subline branch, so every non-"***" line that passes the return
        // test is recorded, as far as the query's subline filter allows.
        String cQuery;
        Cursor rdr1 = null;
        Cursor rdr2 = null;
        int piInd = 0;
        int iNum = 0;

        try	{

            // The title changes to reflect that these are articles still to be returned, not ones
            // already collected.
            setTitle("Articulos a Devolver");

            String cTipoDocu = "";

            float dTotal   = 0;
            float dCanV     = 0;
            float dCanD     = 0;

            db.delete("TmpImp",null,null);
            gestorTMPW.Acerado();

            // Here the document type is column 7, fcPicTipoDoc, and headers are ordered by
            // fcPicFecha alone.
            cQuery = "SELECT fcPicPed, fiPicEje, fcPicSerie, fiPicCentro, fiPicTermi, fdPicNumero, " +
                    "fcPicDos,  fcPicTipoDoc" +
                    " FROM PEDIMPCAB" +
                    " ORDER BY fcPicFecha";

            rdr1 = db.rawQuery(cQuery, null);
            boolean lOk= rdr1.moveToFirst();

            // Carga cabecera de documentos  a recoger
            if (lOk){
                do {
                    try {
                        cTipoDocu = rdr1.getString(7);

                        if (lOk){

                            if(cRecu.trim().equals("R")) {
                                // Same filter scheme as the local queries, with 16 columns per
                                // line: 0 to 14 match the local layout and 15 is the Articulos
                                // description. "R" and "T" keep subline 0 only, while other codes
                                // include sublines.
                                cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, " +
                                        "PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, " +
                                        "PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, " +
                                        "PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, " +
                                        "PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm,PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes " +
                                        " FROM PEDIMPLIN, Articulos " +
                                        " WHERE PEDIMPLIN.fcPilPed = '" + rdr1.getString(0) +
                                        "' AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                                        " AND PEDIMPLIN.fcPilSer = '" + rdr1.getString(2)  +
                                        "' AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                                        " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                                        " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                                        " AND PEDIMPLIN.fcPilRecu = '" + cRecu + "'" +
                                        "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                        "\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +
                                        "\tAND PEDIMPLIN.fiPilSubLinea = 0 "  +
                                        "  ORDER BY fiPilLinea, fiPilSubLinea " ;
                            }
                            else if(cRecu.trim().equals("T")){
                                cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, " +
                                        "PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, " +
                                        "PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, " +
                                        "PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, " +
                                        "PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm,PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes " +
                                        " FROM PEDIMPLIN, Articulos " +
                                        " WHERE PEDIMPLIN.fcPilPed = '" + rdr1.getString(0) +
                                        "' AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                                        " AND PEDIMPLIN.fcPilSer = '" + rdr1.getString(2)  +
                                        "' AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                                        " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                                        " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                                        "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                        "\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese " +
                                        "\tAND PEDIMPLIN.fiPilSubLinea = 0"  +
                                        "  ORDER BY fiPilLinea, fiPilSubLinea " ;

                            }
                            else{
                                cQuery = "SELECT PEDIMPLIN.fcPilArticulo, PEDIMPLIN.fiPilPress, PEDIMPLIN.fdPilCan, " +
                                        "PEDIMPLIN.fiPilUnd, PEDIMPLIN.fcPilRecu, PEDIMPLIN.fcPilDesc, " +
                                        "PEDIMPLIN.fiPilDiv, PEDIMPLIN.fiPilFam, PEDIMPLIN.fiPilSf, " +
                                        "PEDIMPLIN.fcPilTipArt, PEDIMPLIN.fdPilMulti, PEDIMPLIN.fdPilUCom, " +
                                        "PEDIMPLIN.fdPilULog, PEDIMPLIN.fdPilUAlm,PEDIMPLIN.fdPilPrecio, Articulos.fcArtDes " +
                                        " FROM PEDIMPLIN, Articulos " +
                                        " WHERE PEDIMPLIN.fcPilPed = '" + rdr1.getString(0) +
                                        "' AND PEDIMPLIN.fiPilEje = " + String.format(Locale.getDefault(), "%04d", rdr1.getInt(1)) +
                                        " AND PEDIMPLIN.fcPilSer = '" + rdr1.getString(2)  +
                                        "' AND PEDIMPLIN.fiPilCen = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(3)) +
                                        " AND PEDIMPLIN.fiPilTer = " + String.format(Locale.getDefault(), "%d", rdr1.getInt(4)) +
                                        " AND PEDIMPLIN.fdPilNum = " + String.format(Locale.getDefault(), "%f", rdr1.getFloat(5)).replace(",", ".") +
                                        " AND PEDIMPLIN.fcPilRecu = '" + cRecu + "'" +
                                        "\tAND Articulos.fcArtCodigo = PEDIMPLIN.fcPilArticulo " +
                                        "\tAND PEDIMPLIN.fiPilPress = Articulos.fiArtPrese" +
                                        "  ORDER BY fiPilLinea, fiPilSubLinea " ;

                            }

                            rdr2 = db.rawQuery(cQuery, null);
                            boolean lOk2 = rdr2.moveToFirst();

                            if (lOk2) {
                                do {
                                    // Same skip rule as the local loader; the continue still moves
                                    // the cursor forward.
                                    if (rdr2.getString(0).trim().equals("***"))
                                        continue;

                                    dCanV = 0;
                                    dCanD = 0;

                                    // ha de ser documento Devolución
                                    if (cTipoDocu.trim().equals("D") ||
                                            (cTipoDocu.trim().equals("V") && rdr2.getFloat(2) < 0)) {

                                        // The sign handling matches the local loader. Sale lines
                                        // with a negative quantity stay in the sale column, and
                                        // return documents are negated into the return column.
                                        int iUnd = 0;

                                        if (cTipoDocu.trim().equals("V")) {

                                            if (rdr2.getFloat(2) > 0){
                                                dCanV = rdr2.getFloat(2);
                                                iUnd  = rdr2.getInt(3);
                                                dTotal= dCanV * rdr2.getFloat(14);
                                                dCanD = 0;
                                            }else{
                                                iUnd  = rdr2.getInt(3);
                                                dCanV = rdr2.getFloat(2);
                                                dTotal= dCanV * rdr2.getFloat(14);
                                            }
                                        }
                                        else {
                                            // Es un documento Devolución
                                            dCanD = 0 - rdr2.getFloat(2);
                                            iUnd = 0 - rdr2.getInt(3);
                                            dTotal = dCanD * rdr2.getFloat(14);
                                        }

                                        // Grabamos el registro
                                        int id = gestorTMPW.siguienteID();

                                        // Same TmpW record layout as in CargaART, so the shared
                                        // second pass and LlenaListView handle both sources alike.
                                        gestorTMPW.ActuW2(id, rdr2.getString(0), rdr2.getInt(1),
                                                rdr2.getString(15), dCanV, dCanD, rdr2.getInt(7),
                                                rdr2.getInt(8), rdr2.getInt(6),
                                                rdr2.getString(9), rdr2.getFloat(10), iUnd,
                                                rdr2.getFloat(11), rdr2.getFloat(12), dTotal);
                                    }
                                } while (rdr2.moveToNext());
                            }
                            rdr2.close();

                        }

                    } catch (Exception ex) {
                        // As in CargaART, the first failing header shows its message and stops the
                        // rebuild. The finally block closes the cursors.
                        Aviso(ex.getMessage());
                        return;
                    }
                } while (rdr1.moveToNext());
            }
            // The second pass below repeats the local loader exactly: the same TmpW query,
            // grouping and TmpImp record.
            rdr1.close();


            // Recorre la tabla de trabajo TmpW y lo pasa a la tabla de impresoras
            float dAgru = 0;
            float dResto = 0;
            boolean lNeg = false;

            rdr1 = null;
            // The sort by family, subfamily and code fixes the order of the print rows and of the
            // list.
            cQuery = "SELECT fcWCod, fiWPrese, fcWDes, fdWCanVen, fdWCanDev, fiWFam, fiWSubf, fiWDiv, fcWTip, " +
                    "fdWMult, fiWUnd, fdWUndCom, fdWUndLog, fdWUndAlm" +
                    " FROM TmpW" +
                    " ORDER BY fiWFam, fiWSubf, fcWCod";

            rdr1 = db.rawQuery(cQuery, null);
            boolean lOk1 = rdr1.moveToFirst();

            if (lOk1) {
                do {

                    dAgru = 0;
                    dResto = 0;
                    lNeg = false;
                    String cCod     = rdr1.getString(0).trim();
                    String cNom     = rdr1.getString(2).trim();
                    float dCan      = rdr1.getFloat(3) + rdr1.getFloat(4);

                    // Type "2" shows units as the remainder; other types split by the multiple
                    // whenever it is non-zero.
                    if (!rdr1.getString(8).trim().equals("2")) {        //fcWTip
                        float dDivi    = rdr1.getFloat(9);

                        if (dDivi != 0) {
                            if (dCan < 0) {
                                lNeg = true;
                                dCan = 0 - dCan;
                            }
                            // Truncates toward zero after the sign has been removed. For example,
                            // 30 / 12 = 2.5 gives 2 groups and 30 % 12 gives a remainder of 6.
                            dAgru = TruncaENT(dCan / dDivi);
                            dResto = (dCan % dDivi);

                            if (lNeg) {
                                dCan = 0 - dCan;
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }
                    else{

                        int iUnd = rdr1.getInt(10);

                        dAgru  = 0;
                        dResto = iUnd;
                    }

                    String cAgru;
                    if (dAgru == 0)
                        cAgru = "    ";
                    else
                        cAgru = String.format(Locale.getDefault(), "%4s", MdShared.Redondea(dAgru, 0));

                    String cResto;
                    if (dResto == 0)
                        cResto = "        ";
                    else
                        cResto = MdShared.fFormataVer(dResto, 2);

                    String cCantidad = MdShared.fFormataVer(dCan, piDeciCan);

                    float dImporte = rdr1.getFloat(13);
                    String cTotal = MdShared.fFormataVer(dImporte, piDeciPre).replace(",", ".");

                    piInd++;
                    iNum++;

                    // Grabamos el registro en temporal de impresora
                    gestorIMP.GrabaTmp("N", piInd, "", "",
                            cCod,
                            String.format(Locale.getDefault(), "%03d", rdr1.getInt(1)),
                            cNom,
                            cAgru,
                            cResto,
                            cCantidad,
                            cTotal,
                            "", "", 0);

                } while (rdr1.moveToNext());
            }
            rdr1.close();

            // Y ya podemos cargar el list_view
            LlenaListView();


        } catch (Exception ex) {
            Aviso(ex.getMessage());
        } finally {
            if (rdr2 != null && !rdr2.isClosed())
                rdr2.close();
            if (rdr1 != null && !rdr1.isClosed())
                rdr1.close();
        }

    }
    //  ------------------------------------------------------------------------------------------

    private void LlenaListView(){

        // Reads back the print rows that CargaART or CargaARTTeleventa wrote. Text column 1 is the
        // code, 2 the presentation, 3 the description, 6 the quantity and 7 the amount.
        final String cQuery = "SELECT fcImpT1, fcImpT2, fcImpT3, fcImpT4, " +
                "fcImpT5, fcImpT6, fcImpT7 "+
                "FROM TMPIMP";


        // The list is cleared first, so each spinner change replaces the shown articles instead of
        // adding to them.
        Lista_Art.clear();

        String cCod;
        String cPress;
        String cDes;
        float dCan;
        float dTotal = 0;

        // An empty TmpImp skips the loop and leaves an empty adapter with a total of 0.
        Cursor c = db.rawQuery(cQuery, null);
        if (c.moveToFirst()) {

            //Nos aseguramos de que existe al menos un registro
            do {
                // En el iterador retenemos los artículos que han sido vendidos ó devueltos
                cCod   = c.getString(0);
                cPress = c.getString(1).trim();
                cDes   = c.getString(2);
                // The quantity text may contain a comma decimal, so it goes through StringTofloat,
                // which also turns bad text into 0.
                dCan   = StringTofloat(c.getString(5));

                // The running total is rounded to the price decimals after each row, so rounding
                // error cannot build up. For example, with 2 decimals, "3.10" then "-1.25" gives
                // 3.1 and then 1.85. A non-numeric amount throws NumberFormatException here, and
                // that exception is not caught in this method.
                dTotal += Float.parseFloat(c.getString(6));
                dTotal = MdShared.Redondea(dTotal, piDeciPre);


                // leemos los datos del artículo para el adapter
                oArticulo = gestorArt.leeArticulos(cCod,cPress, cDes, dCan);

                // Each row becomes the Articulo returned by leeArticulos, which receives the code,
                // presentation, description and quantity. The adapter later reads the click data
                // from these objects.
                Lista_Art.add(oArticulo);
            } while (c.moveToNext());
        }
        c.close();


        // Rellenamos el adapter con los artículos de la lista
        adapArtVend = new ArtVendidosAdapter(FrmArtDevueltos.this, Lista_Art,
                oGeneral.getDeciCan(), oGeneral.getAgAlm(), oGeneral.getAgBas(),
                oGeneral.getAgLog(), oGeneral.getAgCom(), oGeneral.getAgCsm());

        // Se rellena el listview con el adapter que contiene los datos del artículo
        listArt.setAdapter(adapArtVend);
        // String.valueOf prints the float in Java's default format, for example 1.85, with no
        // locale formatting.
        ettotal.setText(String.valueOf(dTotal));
    }


    /**
     * Turns a comma into a point before parsing, so "1,5" gives 1.5. Text that fails to parse
     * gives 0, but only NumberFormatException is caught.
     */
    private float StringTofloat(String cValor){
        float dRes = 0;

        try {
            cValor = cValor.trim().replace(",",".");
            dRes = Float.parseFloat(cValor);
        }
        catch(NumberFormatException ex){
            dRes = 0;
        }
        return  dRes;
    }


    /**
     * The int cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. Values beyond the int
     * range are clamped by the cast.
     */
    public float TruncaENT(float decimal){

        int x = (int) decimal;
        decimal = (float) x;

        return decimal;
    }


    /**
     * Shows a modal message and blocks the calling code until it is dismissed. Looper.loop() runs
     * a nested message loop on the main thread, so the dialog stays responsive while the caller
     * waits.
     */
    public void Aviso(String cMensaje){
        AlertDialog.Builder dialog = new AlertDialog.Builder(FrmArtDevueltos.this);
        dialog.setTitle("Teradroid (Gestiones Ejemplo)");
        dialog.setMessage(cMensaje);
        dialog.setCancelable(false);
        dialog.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                dialog.dismiss();
                // Throwing from the button handler unwinds out of the nested Looper.loop() below.
                // The empty catch there swallows it, and that is the only way Aviso returns.
                throw new RuntimeException();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
        try {
            // Because of this wait, callers such as the loaders' catch blocks continue, for
            // example by returning, only after the user presses Aceptar.
            Looper.loop();
        } catch (RuntimeException e) {
        }
    }



    /**
     * Article data restored from preferences by leeParametros. It is used only by the "Dev" path
     * in onCreate to reopen the breakdown without a list tap.
     */
    private String pcCodigo;
    private int piPrese ;
    private String pcDescripcion ;
    private String pcTipArt ;
    private String pcMed ;

    private int  piAgAlm ;
    private int  piAgBas ;
    private int  piagLog ;
    private int  piAgCom ;
    private int  piAgCsm ;
    private float pdSumTam ;
    private float pdMult ;
    private float pdUndCsm ;
    private float pdUndAlm ;
    private float pdUndCom ;
    private float pdUndLog;
    /**
     * Decimal counts from oGeneral, set in onCreate before any loader runs.
     */
    private int piDeciCan;
    private int piDeciPre;
    /**
     * The "parametros" preferences, opened by leeParametros. They are read and written by
     * onCreate, the spinner listener and Salir, so leeParametros must run before any of them.
     */
    SharedPreferences prefe;
    /**
     * One-letter reason code (T, R, C, D or O) for the current filter, sent to the breakdown as
     * "Opcion".
     */
    private String pcOpcion = "";
    /**
     * The "OpcArt" value captured before leeParametros overwrites it with "Dev".
     */
    private String pcOpcionART;

    /**
     * Every key falls back to "" or 0 when absent, so pcOpcionART is never null and the trim() in
     * onCreate is safe to call.
     */
    public void leeParametros() {

        prefe = getSharedPreferences("parametros", MODE_PRIVATE);
        pcOpcionART      = prefe.getString("OpcArt"      , "");
        pcCodigo       = prefe.getString("pcCodigo"    , "");
        piPrese        = prefe.getInt("piPrese"      , 0);
        pcDescripcion  = prefe.getString("pcDescripcion" , "");
        pcTipArt       = prefe.getString("pcTipArt"    , "");
        pcMed          = prefe.getString("pcMed"       , "");
        piAgAlm        = prefe.getInt("piAgAlm"      , 0);
        piAgBas        = prefe.getInt("piAgBas"      , 0);
        piagLog        = prefe.getInt("piagLog"      , 0);
        piAgCom        = prefe.getInt("piAgCom"      , 0);
        piAgCsm        = prefe.getInt("piAgCsm"      , 0);
        pdSumTam       = prefe.getFloat("pdSumTam"     , 0);
        pdMult         = prefe.getFloat("pdMult"       , 0);
        pdUndCsm       = prefe.getFloat("pdUndCsm"     , 0);
        pdUndAlm       = prefe.getFloat("pdUndAlm"     , 0);
        pdUndCom       = prefe.getFloat("pdUndCom"     , 0);
        pdUndLog       = prefe.getFloat("pdUndLog"     , 0);

        // Written after the read, so this visit sees the previous marker while the next visit sees
        // "Dev" unless Salir removes it. commit() writes synchronously, before onCreate continues.
        prefe.edit().putString("OpcArt", "Dev").commit();


    }



    private ArrayAdapter<String> AcotaAdapter;
    private final String[] pcAcota = {"Todos", "Recuperable", "Caducado", "Deteriorado", "Otros Motivos"};
    /**
     * Backing list for AcotaAdapter. It is filled once from pcAcota by cargaSpiner.
     */
    private final ArrayList<String> ArrAcota = new ArrayList<String>();


    private ListView listArt;
    private TextView tvTitulo;
    private Button   btnSalir;
    private Spinner  spRecu;
    private EditText ettotal;
    private LinearLayout lytotal;

    // GESTORES
    private GestorBD myBDAdapter;
    /**
     * The single writable handle shared by all helpers and raw queries. It is opened in AbrirBD
     * and closed in onDestroy.
     */
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorTmpImp gestorIMP;
    private GestorArt gestorArt;
    private GestorTmpW gestorTMPW;

    // OBJETOS

    private General oGeneral;
    private Agente oAgente;
    private Articulo oArticulo;


    private ArtVendidosAdapter adapArtVend;
    /**
     * Rebuilt by LlenaListView on every load and handed to ArtVendidosAdapter.
     */
    private ArrayList<Articulo> Lista_Art = new ArrayList<Articulo>();

    /**
     * Set from the PedImp extra. When true, the televenta tables are used instead of the local
     * order tables, and the value is passed on to the breakdown screen.
     */
    private boolean plPedImp = false;

}
