/*
 * Shows an Android screen that lists the special conditions that apply to one customer delivery
 * address, optionally narrowed by product division, family, group, section, manufacturer or brand,
 * and returns the row the user taps. ObtenerArticulos reads the Intent extras, opens the SQLite
 * database and loads the general settings, the agent, the customer and the customer classes. The
 * Hilo background task then empties TmpFichArti. LeeCondiciones, LeeCondicionesOFE and, under two
 * switches, LeeCondicionesPRE write rows tagged "T", "A" and "P" into it, and the task reads them
 * back into Lista_articulo. The readers share the pc*, pd* and pi* fields as scratch state and
 * share the type filter listaTiposPermitidos, so they must run after ObtenerArticulos and one
 * after another. When the task ends, the list is shown, or a dialog reports that no conditions
 * apply.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import welrozo.adapters.ArtCondiAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPromExt;
import welrozo.beans.Agente;
import welrozo.beans.ArtiCondi;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Ofertas;
import welrozo.beans.PromExt;

/**
 * An activity that must be started with the extras read in ObtenerArticulos. A tap returns result
 * code 102 with the row's "art" and "prese". Closing through the exit button, the back key or an
 * error dialog finishes the activity without setting a result.
 */
public class FrmCondiCli extends Activity {

    /**
     * Helper that yields db in AbrirBD. Salida closes both the helper and db; onBackPressed and
     * the error dialog finish the activity without closing them.
     */
    private GestorBD        myBDAdapter;
    /**
     * The single database handle used by every gestor, every reader and the background task.
     * Reabre reopens it when it is null or closed, before the readers query it.
     */
    private SQLiteDatabase db;
    /**
     * The gestor objects are created over db by CargaGestores. They stay null if the database
     * could not be opened, and any later call through them then throws.
     */
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorCliente gestorCLI;
    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;
    public GestorPromExt gestorPROMEXT;

    /**
     * oGeneral, oAgente and oCliente are loaded once in ObtenerArticulos, in that order, because
     * the agent is looked up by the agent code in the general settings. All three readers read
     * them on the background thread.
     */
    private General oGeneral;
    private Agente oAgente;
    private Cliente oCliente;
    /**
     * oArticulo, oOferta and oPromExt are overwritten for each source row a reader visits and
     * carry no meaning from one row to the next.
     */
    private Articulo oArticulo;
    private Ofertas oOferta;
    private PromExt oPromExt;

    private TextView tvCod;
    private Button btCancelar;
    private ListView li;

    /**
     * Customer code and delivery-address number from the extras. The address is compared both
     * directly and against the wildcard 1000 in the assignment, offer and promotion queries.
     */
    private String pcCli;
    /**
     * Product filters from the extras. In LeeCondicionesOFE and LeeCondicionesPRE a value of 0
     * leaves that filter out of the query and out of the article checks. LeeCondiciones writes
     * them into its CondiLin query without that test.
     */
    private int piDE, piDivi,piFam,piSubf,piGru,piSecc,piFab,piMarca;
    /**
     * Route numbers from the extras. They are matched by the level 5 and level 6 assignments and
     * by the route filters of the offer and promotion queries.
     */
    private int piRutaMov,piRutaRep;
    /**
     * Type switches from the extras. ObtenerArticulos turns each true flag into type numbers in
     * listaTiposPermitidos; lCondi9 stands for three numbers.
     */
    private boolean plCondi1,plCondi2,plCondi3,plCondi4,plCondi5,plCondi6,plCondi7,plCondi8,plCondi9,plCondi11;
    /**
     * 1 when at least one row reached Lista_articulo, else 0. It is written on the background
     * thread and read in onPostExecute, which uses it to choose between showing the list and
     * showing the no-conditions dialog.
     */
    private int iHayCondi;
    /**
     * pcClasesCLI holds the customer's classes as built by ClasesCliStringBuscar, and it is
     * searched for a class code followed by ";", so each entry is expected to end with a
     * semicolon. pcClasesART is rebuilt for each article in LeeCondicionesPRE.
     */
    private String pcClasesCLI, pcClasesART;

    /**
     * Width of the code shown for a row, stored in fiTmpATamanio. It is 4 only for a family
     * without a subfamily, because family codes are formatted with four digits; every other row
     * uses 3.
     */
    private int piTamanio = 3;
    /**
     * Type and application codes of the current offer (piOfTip, piOfApl), promotion (piPreTip) and
     * table line (piCETip). LeeCondiciones also reuses piOfTip to hold the level of each CondiAsig
     * row.
     */
    private int piPreTip, piOfTip, piCETip, piOfApl;
    /**
     * Values of the current offer, promotion and table line. pdCEVal is assigned only when a
     * CondiSLin row is found; otherwise it keeps the value from an earlier line.
     */
    private float pdPrePor, pdPreVal, pdOfPor, pdOfVal, pdCEVal;
    /**
     * Text pieces for the rows. The *Cla fields carry the matched key plus a 15-character article
     * slot. The *Des and *DesFecha fields hold the two text columns written to TmpFichArti.
     */
    private String pcPreCla = "", pcPreDes = "", pcPreDesFecha = "", pcOfCla = "", pcOfDes = "", pcOfDesFecha = "";
    /**
     * Code, presentation and description of the row being written. The readers reset or overwrite
     * them for each source row. pcPress must hold digits or blanks, because it goes through
     * Integer.parseInt before every insert.
     */
    private String pcArt, pcPress, pcDescripcion, pcCoeDes = "", pcCoeDesFecha = "";

    /**
     * Shown for the whole background load. It is created in onCreate, shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    private ProgressDialog  progress;
    /**
     * Replaced on each AvisoChulo call, so it references only the most recent dialog.
     */
    private Dialog customDialog = null;

    /**
     * Type numbers, as decimal strings, that may be listed. All three readers test against it
     * through checkTipoPermitido, so one flag enables the same number for tables, offers and
     * promotions.
     */
    List<String> listaTiposPermitidos = new ArrayList<String>();

    private final int piFactura    = 1;

    /**
     * Rows for the adapter. It is filled in doInBackground and bound only after onPostExecute, so
     * the two threads never use it at the same time. Nothing clears it.
     */
    private final ArrayList<ArtiCondi> Lista_articulo = new ArrayList<ArtiCondi>();
    private ArtiCondi oArtiCondi;

    Spinner spOrdena;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ObtenerArticulos, which looks up the list, the title and
        // the exit button by id.
        setContentView(R.layout.pantalla_condicli);

        // Created here on the UI thread; Hilo shows it before loading and dismisses it afterwards.
        progress = new ProgressDialog(this);


        OcultaTeclado();
        // Must run before the task below, because it fills pcCli, the filters, the type list, db
        // and the customer objects that the readers depend on.
        ObtenerArticulos();

        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

                String cArt;
                int iPrese;

                ArtCondiAdapter adapter = (ArtCondiAdapter)parent.getAdapter();

                cArt=adapter.getCodigo(position);
                iPrese=adapter.getPress(position);

                Intent data = new Intent();

                data.putExtra("art", cArt);
                data.putExtra("prese", iPrese);
                // The caller reads result code 102 with the extras "art" and "prese". finish
                // follows at once, so the result is delivered immediately.
                setResult(102, data);
                finish();
            }
        });


        // Started even when the loading chain above failed. A null db or customer then throws
        // inside doInBackground, which leaves iHayCondi at 0, and the no-conditions dialog follows
        // the error dialog.
        new FrmCondiCli.Hilo().execute();
    }

    /**
     * Binds Lista_articulo to the list on the UI thread. With no rows the adapter is not set and
     * iHayCondi falls back to 0; otherwise the first row is selected.
     */
    public void refreshArticleList(){
        ArtCondiAdapter adapter = new ArtCondiAdapter(this, Lista_articulo);

        if (adapter.getCount() == 0)
        {
            iHayCondi=0;
        }
        else
        {
            iHayCondi=1;

            li.setAdapter(adapter);
            li.setSelection(0);
        }
    }

    /**
     * Reads the launch extras, builds the type filter, sets the title and the exit button, then
     * opens the database and loads the general settings, agent, customer and customer classes. It
     * stops at the first step that fails and shows a dialog naming that step.
     */
    public void ObtenerArticulos()
    {
        li=(ListView)findViewById(R.id.lista_articulos);

        // Assumes the Intent carries extras. A missing int or boolean key reads as 0 or false, but
        // a missing "Cliente" leaves pcCli null, and the title line below then throws outside the
        // try block.
        Bundle bundle   = this.getIntent().getExtras();
        pcCli=bundle.getString("Cliente");
        piDE=bundle.getInt("DE");
        piDivi=bundle.getInt("iDivision");
        piFam=bundle.getInt("iFamilia");
        piSubf=bundle.getInt("iSubfamilia");
        piGru=bundle.getInt("iGrupo");
        piSecc=bundle.getInt("iSeccion");
        piFab=bundle.getInt("iFabricante");
        piMarca=bundle.getInt("iMarca");

        plCondi1=bundle.getBoolean("lCondi1");
        plCondi2=bundle.getBoolean("lCondi2");
        plCondi3=bundle.getBoolean("lCondi3");
        plCondi4=bundle.getBoolean("lCondi4");
        plCondi5=bundle.getBoolean("lCondi5");
        plCondi6=bundle.getBoolean("lCondi6");
        plCondi7=bundle.getBoolean("lCondi7");
        plCondi8=bundle.getBoolean("lCondi8");
        plCondi9=bundle.getBoolean("lCondi9");
        plCondi11=bundle.getBoolean("lCondi11");

        piRutaRep=bundle.getInt("RutaRep");
        piRutaMov=bundle.getInt("RutaMov");

        // Cleared first so that the list reflects only the current extras.
        listaTiposPermitidos.clear();
        if (plCondi1)
        {
            listaTiposPermitidos.add("1");
        }
        if (plCondi2)
        {
            listaTiposPermitidos.add("2");
        }
        if (plCondi3)
        {
                listaTiposPermitidos.add("3");
        }

        if (plCondi4)
        {
                listaTiposPermitidos.add("4");
        }

        if (plCondi5)
        {
                listaTiposPermitidos.add("5");
        }

        if (plCondi6)
        {
                listaTiposPermitidos.add("6");
        }

        if (plCondi7)
        {
                listaTiposPermitidos.add("7");
        }

        if (plCondi8)
        {
                listaTiposPermitidos.add("8");
        }

        // One flag covers three numbers because the offer and promotion readers can turn type 9
        // into 10, and offers into 12, after the OfertasTab lookup. Without those numbers the
        // converted rows would fail the second type check.
        if (plCondi9)
        {
                listaTiposPermitidos.add("9");
                listaTiposPermitidos.add("10");
            listaTiposPermitidos.add("12");
        }

        if (plCondi11)
        {
                listaTiposPermitidos.add("11");
        }


        tvCod = (TextView)findViewById(R.id.tvTitulo);
        // Example: customer "C001" with address 5 gives the title "Condiciones del Cliente
        // C001/005", the address padded to three digits.
        tvCod.setText("Condiciones del Cliente " + pcCli.trim() + "/"+  String.format(Locale.getDefault(), "%03d", piDE) );


        btCancelar = (Button) findViewById(R.id.btnSalir);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Salida();
            }
        });

        // Each step runs only after the previous one succeeded. A failure shows AvisoChulo, whose
        // accept button finishes the activity.
        try
        {
            if (AbrirBD())
            {
                // Needs db from AbrirBD. It reports its own errors with a toast and does not stop
                // the chain.
                CargaGestores();
                if(CargaGenerales())
                {
                    if(CargaAgente())
                    {
                        if(CargaCliente())
                        {
                            // The class string is used only by the customer-class filter in
                            // LeeCondicionesPRE.
                            CargaClasesCLI();
                        }
                        else
                        {AvisoChulo("Condiciones cliente", "Error Carga cliente", "");}
                    }
                    else
                    {AvisoChulo("Condiciones cliente", "Error Carga agente", "");}
                }
                else
                {AvisoChulo("Condiciones cliente", "Error cargando generales", "");}
            }
            else
            {AvisoChulo("Condiciones cliente", "Imposible abrir BD", "");}
        }

        catch (Exception e)
        {
            // Catches what escapes the loaders' own handlers, such as a failure in CargaClasesCLI,
            // which has no handler. The message is only toasted and the activity stays open.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the helper and opens a writable handle. On any exception it shows the message and
     * returns false, leaving db as it was before the call.
     */
    public boolean AbrirBD(){
        try
        {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


    @Override
    public void onBackPressed()
    {

        // Removes the division, family, filter, subfilter and position keys from the "parametros"
        // preferences. commit writes them synchronously before the activity finishes. Unlike
        // Salida, it leaves the database open.
        SharedPreferences prefe=getSharedPreferences("parametros",Context.MODE_PRIVATE);
        prefe.edit().remove("division").remove("familiaArt").remove("subfamiliaArt").
                remove("Filtro").remove("SubFiltro").remove("posiArt").commit();

        finish();
    }


    /**
     * Called at the start of LeeCondiciones and LeeCondicionesOFE, so a handle that was closed is
     * reopened. LeeCondicionesPRE runs right after them and relies on that.
     */
    private void Reabre() {
        if (db==null || ! db.isOpen()) {AbrirBD(); }
    }


    /**
     * Linear search with equals, so a null element yields false and the list must not be null.
     * Example: type 10 is tested as String.valueOf(10), "10", and passes only when lCondi9 was
     * true.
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
     * Lists the condition tables that apply to the customer as "T" rows. It reads each CondiAsig
     * assignment whose level matches the customer and skips those excluded for this customer in
     * CondiExc. It labels the row by assignment level, then walks the table's CondiLin lines,
     * picks the period in force today, reads the value from CondiSLin and writes a TmpFichArti row
     * for each qualifying line of an allowed type.
     */
    private void LeeCondiciones()
    {
        String cQuery;
        String cClave, cClave2, cDivi, lcxTig, lcxCli;
        Cursor rdr;
        int liNivel, liNivel2, liNum, liExc, liNumCon, liFecha;
        int iNivelLee, iNumTab;
        int liTipo = 0, liUltimoID = 0;

        // Locals copy the fields and customer attributes that are spliced into the SQL text below.
        String cCli=pcCli;
        int iDE=piDE,iSecc=piSecc,iDivi=piDivi,iFam=piFam,iSubf=piSubf,iGru=piGru,iMarca=piMarca,iFab=piFab,
                iZon,iCan,iEstab,iAge,iAgencia,iVend,iFide;
        String cFecha,cFecha1;

        iZon=oCliente.getZona();
        iCan=oCliente.getCanal();
        iEstab=oCliente.getEstab();
        iAge=oAgente.getCodigo();
        iAgencia=oCliente.getAgencia();
        iVend=oGeneral.getVen();
        // Tipologia is compared as text by the level-9 clause, so it is passed through LPAD with
        // width 3 to take the stored three-character form.
        String cTipologia=MdShared.LPAD(oCliente.getTipologia(),3);
        iFide=oCliente.getFideliza();
        iEstab=oCliente.getEstab();

        Reabre();

        // Today() yields dd/MM/yyyy; the substrings reorder it to yyyyMMdd. liFecha then compares
        // as an integer with the period dates stored in the same order, a later date always giving
        // a larger number.
        cFecha= Today();
        cFecha1=   cFecha.substring(6, 10) + cFecha.substring(3, 5) +cFecha.substring(0, 2);
        liFecha=  StringToInteger(cFecha1);

        try
        {
            // Each level selects assignments by one customer attribute: 1 by customer code and
            // address (or address 1000), 2 zone, 3 channel, 4 establishment, 5 and 6 routes, 7
            // agent, 8 agency, 9 tipologia, 10 loyalty and 11 seller. Level 0 rows are selected
            // for every customer.
            cQuery="SELECT * FROM CondiAsig WHERE (";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 1 AND CondiAsig.fcCondiCli = '" + cCli + "' AND (CondiAsig.fiCondiDE = 1000 OR CondiAsig.fiCondiDE = "+ iDE + ") ) OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 2 AND CondiAsig.fiCondiZon = "+ iZon + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 3 AND CondiAsig.fiCondiCan = "+ iCan + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 4 AND CondiAsig.fiCondiEstab = "+ iEstab + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 5 AND CondiAsig.fiCondiRutRep = "+ piRutaRep + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 6 AND CondiAsig.fiCondiRutMov = "+ piRutaMov + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 7 AND CondiAsig.fiCondiAge = "+ iAge + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 8 AND CondiAsig.fiCondiAgencia = "+ iAgencia + ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 9 AND CondiAsig.fcCondiTipologia = '"+ cTipologia +"') OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 10 AND CondiAsig.fiCondiFide = "+ iFide+ ") OR ";
            cQuery=cQuery + "(CondiAsig.fiCondiNiv = 11 AND CondiAsig.fiCondiVendedor = "+ iVend + ") OR ";
            cQuery=cQuery + "CondiAsig.fiCondiNiv = 0 )";


            rdr=db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do {
                    // Reset for every assignment, so the level comparison below accepts any
                    // assignment that was not excluded. Each assignment is then processed on its
                    // own, not just the one with the lowest level.
                    liNivel = 999;
                    // Columns 3 and 12 are the client and tipologia parts of the exclusion key,
                    // passed through LPAD with widths 10 and 3.
                    lcxCli = MdShared.LPAD(rdr.getString(3), 10);
                    lcxTig = MdShared.LPAD(rdr.getString(12), 3);

                    // The product part of an assignment key holds no values: 15 blanks for the
                    // article followed by zero fields of widths 4, 3, 4 and five times 3, 41
                    // characters in all.
                    cDivi = "               ";
                    cDivi = cDivi + String.format(Locale.getDefault(), "%04d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%03d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%04d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%03d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%03d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%03d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%03d", 0);
                    cDivi = cDivi + String.format(Locale.getDefault(), "%03d", 0);
                    // The key continues with the client (10), column 4 as 4 digits, columns 5 to
                    // 11 as 3 digits each, the tipologia (3) and columns 13 and 14, 85 characters
                    // in total. CondiExc stores it with a "C" in front.
                    cClave = cDivi + lcxCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                    cClave = cClave + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(10)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(11)) + lcxTig + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +  String.format(Locale.getDefault(), "%03d", rdr.getInt(14));

                    // 0 means no table to read; it stays 0 when the assignment is excluded.
                    iNumTab=0;

                    cQuery="SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fiCondiExcNum = "+ String.format(Locale.getDefault(), "%04d",  rdr.getInt(0)) + " AND CondiExc.fcCondiExcClave = 'C" +    cClave + "' AND CondiExc.fcCondiExcCodigo = '" + MdShared.LPAD(cCli, 15)+ "' AND CondiExc.fiCondiExcDE = "+ String.format(Locale.getDefault(), "%d",  iDE);
                    // ExecuteScalar counts the matching rows. Any exclusion row keeps the
                    // assignment out, and so does a failed query, which returns -1.
                    liExc = ExecuteScalar(cQuery);
                    if ( liExc==0 ) {
                        // Level 0 is treated as 99, so in a comparison by level the assignment
                        // that covers every customer ranks after levels 1 to 11.
                        iNivelLee=rdr.getInt(2);
                        if (iNivelLee==0)
                        {
                            iNivelLee=99;
                        }
                        if (iNivelLee<liNivel) {
                            liNivel = iNivelLee;
                            iNumTab = rdr.getInt(0);
                        }
                    }


                    // From here the assignment's level chooses the label written as the code and
                    // the description. Levels 5 and 6 have no branch and leave both empty.
                    piOfTip = rdr.getInt(2);
                    pcArt = "";
                    pcPress = "";
                    pcDescripcion = "";
                    if (piOfTip == 0) {
                        pcArt = "Todos";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Todos ";
                    }

                    // Zone assignments show the label "Zona" followed by the number in column 5.
                    if (piOfTip == 2) {
                        pcArt = "Zona";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Zona " +  rdr.getInt(5);
                    }
                    // Lookups like this one read only the first matching row. They leave
                    // pcDescripcion empty when the name table has no row with that code.
                    if (piOfTip == 3) {
                        pcArt = "Canal";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        cQuery = "SELECT fcCanDenominacion FROM CANAL where fiCanCanal = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) ;
                        Cursor crD = db.rawQuery(cQuery, null);
                        if (crD.moveToFirst()) {
                            pcDescripcion =  crD.getString(0);
                        }
                        crD.close();
                    }
                    if (piOfTip == 4) {
                        pcArt = "Establecimiento";
                        pcPress = String.format(Locale.getDefault(), "%03d",  rdr.getInt(7));
                        piTamanio = 3;
                        cQuery = "SELECT fcEstNombre FROM ESTAB where fiEstCod = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) ;
                        Cursor crD = db.rawQuery(cQuery, null);
                        if (crD.moveToFirst()) {
                            pcDescripcion =  crD.getString(0);
                        }
                        crD.close();
                    }
                    if (piOfTip == 7) {
                        pcArt = "Agente";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        cQuery = "SELECT fcAgeNom FROM AGENTES where fiAgeCod = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(10)) ;
                        Cursor crD = db.rawQuery(cQuery, null);
                        if (crD.moveToFirst()) {
                            pcDescripcion =  crD.getString(0);
                        }
                        crD.close();
                    }
                    if (piOfTip == 8) {
                        pcArt = "Agencia";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        cQuery = "SELECT fcAgTDenominacion FROM AGENCIAS where fiAgTAgencia = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(11)) ;
                        Cursor crD = db.rawQuery(cQuery, null);
                        if (crD.moveToFirst()) {
                            pcDescripcion =  crD.getString(0);
                        }
                        crD.close();
                    }
                    if (piOfTip == 9) {
                        pcArt = "Tipologia";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        cQuery = "SELECT fcTipDenominacion FROM TIPOLOGIA where fcTipTipologia = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) ;
                        Cursor crD = db.rawQuery(cQuery, null);
                        if (crD.moveToFirst()) {
                            pcDescripcion =  crD.getString(0);
                        }
                        crD.close();
                    }
                    if (piOfTip == 10) {
                        pcArt = "Fidelizacion";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Fidelizacion " + rdr.getInt(13);
                    }
                    if (piOfTip == 11) {
                        pcArt = "Vendedor";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Vendedor " + rdr.getInt(14);
                    }


                    // Level 1 leaves pcArt empty. The article code is filled in from the line key
                    // when the chosen line is itself at level 1.
                    if (piOfTip == 1) {
                        pcArt = "";
                        pcPress = String.format(Locale.getDefault(), "%03d", 0);
                        piTamanio = 3;
                        pcDescripcion = "Articulo ";
                    }

                    // Runs only for assignments that passed the exclusion test.
                    if (iNumTab!=0) {

                        // The parenthesis spans the whole list and table iNumTab is required
                        // after it, so only lines of that table are read, all of them: a line of
                        // another table that matches a filter for levels 2 to 8, or has level 0,
                        // is not.
                        cQuery = "SELECT * FROM CondiLin WHERE (CondiLin.fiCondiLNum = " +  String.format(Locale.getDefault(), "%5d", iNumTab);
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", iDivi) +") ";
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = " +String.format(Locale.getDefault(), "%04d",iFam)+ " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d",iSubf) +") ";
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = " +String.format(Locale.getDefault(), "%04d",iFam)+") ";
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", iGru) +") ";
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) +") ";
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", iFab) +") ";
                        cQuery = cQuery + " OR (CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", iMarca) +") OR ";
                        cQuery = cQuery + "CondiLin.fiCondiLNiv = 0 ) AND CondiLin.fiCondiLNum = ?";

                        // Cleared once per table, not per line, so it keeps the key of the last
                        // chosen line while the following lines are read.
                        cClave2 = "";
                        // The one bound argument fills the trailing ? with the table number; every
                        // other value is spliced into the text.
                        Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(iNumTab)});
                        if (rdr1.moveToFirst()) {
                            do {
                                // liNivel2 is reset for each line; at 999 it lets the level test
                                // below pass for any line with a period in force.
                                liNivel2 = 999;
                                // liNum stays 0, so the last period in force decides liNumCon
                                liNum = 0;
                                liNumCon = 0;


                                // Each of the twelve periods has its start date in columns 12 to
                                // 23, its end date in 24 to 35 and its type in 36 to 47. Example:
                                // when periods 2 and 5 both cover liFecha, liNumCon ends at 5 and
                                // liTipo comes from column 40. StringToInteger turns a blank date
                                // into 0, so a blank start passes the test but a blank end fails
                                // it.
                                if ((StringToInteger(rdr1.getString(12)) <= liFecha && StringToInteger(rdr1.getString(24)) >= liFecha) && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(36));
                                    liNumCon = 1;
                                }
                                if ((StringToInteger(rdr1.getString(13)) <= liFecha && StringToInteger(rdr1.getString(25)) >= liFecha) && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(37));
                                    liNumCon = 2;
                                }
                                if ((StringToInteger(rdr1.getString(14)) <= liFecha && StringToInteger(rdr1.getString(26)) >= liFecha) && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(38));
                                    liNumCon = 3;
                                }
                                if (StringToInteger(rdr1.getString(15)) <= liFecha && StringToInteger(rdr1.getString(27)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(39));
                                    liNumCon = 4;
                                }
                                if (StringToInteger(rdr1.getString(16)) <= liFecha && StringToInteger(rdr1.getString(28)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(40));
                                    liNumCon = 5;
                                }
                                if (StringToInteger(rdr1.getString(17)) <= liFecha && StringToInteger(rdr1.getString(29)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(41));
                                    liNumCon = 6;
                                }
                                if (StringToInteger(rdr1.getString(18)) <= liFecha && StringToInteger(rdr1.getString(30)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(42));
                                    liNumCon = 7;
                                }
                                if (StringToInteger(rdr1.getString(19)) <= liFecha && StringToInteger(rdr1.getString(31)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(43));
                                    liNumCon = 8;
                                }
                                if (StringToInteger(rdr1.getString(20)) <= liFecha && StringToInteger(rdr1.getString(32)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(44));
                                    liNumCon = 9;
                                }
                                if (StringToInteger(rdr1.getString(21)) <= liFecha && StringToInteger(rdr1.getString(33)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(45));
                                    liNumCon = 10;
                                }
                                if (StringToInteger(rdr1.getString(22)) <= liFecha && StringToInteger(rdr1.getString(34)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(46));
                                    liNumCon = 11;
                                }
                                if (StringToInteger(rdr1.getString(23)) <= liFecha && StringToInteger(rdr1.getString(35)) >= liFecha && liNum == 0) {
                                    liTipo = StringToInteger(rdr1.getString(47));
                                    liNumCon = 12;
                                }
                                // A line with no period in force keeps liNumCon at 0 and is not
                                // chosen.
                                if (liNumCon != 0) {
                                    iNivelLee = rdr1.getInt(1);
                                    if (iNivelLee==0)
                                    {
                                        iNivelLee=99;
                                    }
                                    // Always true when reached, because liNivel2 was reset to 999
                                    // for this line. The line's level, with 0 read as 99, is kept
                                    // for the lookups below.
                                    if (iNivelLee < liNivel2) {
                                        liNivel2 = iNivelLee;
                                        piCETip = liTipo;
                                        // Line key layout: article in 0-15 (column 2, which must
                                        // be 15 characters wide for the offsets to hold), column 3
                                        // in 15-19, column 7 in 19-22, column 5 in 22-26, column 6
                                        // in 26-29, column 4 in 29-32, columns 8, 9 and 10 in
                                        // 32-41, and the period number in 41-43.
                                        cClave2 = rdr1.getString(2)+ String.format(Locale.getDefault(), "%04d",rdr1.getInt(3)) + String.format(Locale.getDefault(), "%03d", rdr1.getInt(7)) + String.format(Locale.getDefault(), "%04d",rdr1.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr1.getInt(6)) + String.format(Locale.getDefault(), "%03d", rdr1.getInt(4))+ String.format(Locale.getDefault(), "%03d", rdr1.getInt(8))+ String.format(Locale.getDefault(), "%03d", rdr1.getInt(9)) + String.format(Locale.getDefault(), "%03d", rdr1.getInt(10)) + String.format(Locale.getDefault(), "%02d", liNumCon);
                                    }
                                }

                                // Level 99 is mapped back to the stored 0 before it goes into the
                                // queries.
                                if (!cClave2.trim().equals("")) {

                                    if (liNivel2 == 99) {
                                        liNivel2 = 0;
                                    }
                                    // Checks that a line exists with exactly these key values. The
                                    // substrings are read back as integers in the order the key
                                    // was built: presentation, division, family, subfamily, group,
                                    // section, manufacturer and brand.
                                    cQuery = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(), "%6d", iNumTab) + " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(), "%01d", liNivel2) + " AND CondiLin.fcCondiLArt = '" + cClave2.substring(0, 15) + "' AND CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(15, 19))) + " AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(19, 22))) + " AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(), "%04d", StringToInteger(cClave2.substring(22, 26))) + " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(26, 29))) + " AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(29, 32))) + " AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(32, 35))) + " AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(35, 38))) + " AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(38, 41)));

                                    liNum = ExecuteScalar(cQuery);
                                    if (liNum > 0) {
                                        // An article exclusion uses "A" plus the key without its
                                        // two-digit period. A match skips the value lookup, but
                                        // the row below is still written.
                                        cQuery = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = 'A" + cClave2.substring(0, cClave2.length() - 2) + "' AND CondiExc.fiCondiExcNum = " + String.format(Locale.getDefault(), "%05d", iNumTab);
                                        liNum = ExecuteScalar(cQuery);
                                        if (liNum == 0) {
                                            // CondiSLin holds the value for each line and period.
                                            // Its number fields are compared with the zero-padded
                                            // substrings, which SQLite reads as numeric literals.
                                            // If several rows match, the last one read sets
                                            // pdCEVal.
                                            cQuery = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(), "%05d", iNumTab) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(), "%01d", liNivel2) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fcCondiSArt = '" + cClave2.substring(0, 15) + "' AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSPrese = " + cClave2.substring(15, 19) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSGru = " + cClave2.substring(29, 32) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSFam = " + cClave2.substring(22, 26) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSSub = " + cClave2.substring(26, 29) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSDiv = " + cClave2.substring(19, 22) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSSecc = " + cClave2.substring(32, 35) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSFab = " + cClave2.substring(35, 38) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSMar = " + cClave2.substring(38, 41) + " AND ";
                                            cQuery = cQuery + "CondiSLin.fiCondiSPer = " + cClave2.substring(41, 43) + "";
                                            Cursor rdr2 = db.rawQuery(cQuery, null);
                                            if (rdr2.moveToFirst()) {
                                                do {
                                                    pdCEVal = rdr2.getFloat(0);
                                                } while (rdr2.moveToNext());
                                            }
                                            rdr2.close();
                                        }
                                    }

                                    // The first text column names the table, e.g. table 12 gives
                                    // "TABLA(000012)" padded to 30 places.
                                    pcCoeDesFecha=MdShared.RPAD("TABLA(" +   String.format(Locale.getDefault(), "%06d", iNumTab) +")",30);
                                    pcCoeDes="" ;

                                    // Types outside the allowed list produce no row. Of the
                                    // allowed types only 1 to 4 get a text; any other type leaves
                                    // pcCoeDes empty but is still written.
                                    if (checkTipoPermitido(listaTiposPermitidos,String.valueOf(piCETip))) {
                                        switch (piCETip) {
                                            // Type 1 is a percentage on the sale price. A negative
                                            // value is shown as its absolute value under the
                                            // "Quebranto" label, e.g. -5 appears as 5 with that
                                            // label.
                                            case 1:
                                                if (pdCEVal >= 0) {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Descuento en PVP", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim() + "%", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                } else {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Quebranto en PVP", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal, 2).trim() + "%", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                }
                                                break;
                                            // Type 2 is an amount, shown with the price decimals
                                            // from the general settings; the sign is handled as in
                                            // type 1.
                                            case 2:
                                                if (pdCEVal >= 0) {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Descuento", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                } else {
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Quebranto", 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                                    pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                }
                                                break;
                                            // Type 3 is a fixed price shown with the price
                                            // decimals; type 4 is a tariff value shown with two
                                            // decimals.
                                            case 3:
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("PVP", 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, oGeneral.getDeciPre()).trim(), 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                break;
                                            case 4:
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("Tarifa", 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal, 2).trim(), 40);
                                                pcCoeDes = pcCoeDes + MdShared.RPAD("", 40);
                                                break;
                                        }

                                        // Rows are numbered locally from 1. This works because the
                                        // task emptied TmpFichArti and runs this reader first; the
                                        // other readers continue from MAX+1.
                                        liUltimoID++;
                                        // Article-level lines replace the assignment label with
                                        // the line's article and presentation, e.g. a presentation
                                        // field "0002" becomes "002".
                                        if (liNivel2 == 1) {
                                            pcArt = cClave2.substring(0, 15);
                                            pcPress = String.format(Locale.getDefault(), "%03d", StringToInteger(cClave2.substring(15, 19)));
                                        }

                                        // Levels 5 and 6 leave pcPress empty; it becomes "0" so
                                        // that Integer.parseInt accepts it.
                                        if (pcPress == null) {
                                            pcPress = "";
                                        }
                                        if (pcPress.trim().equals("")) {
                                            pcPress = "0";
                                        }

                                        // Written as type "T" with the fixed width 3, using bound
                                        // arguments.
                                        String cComm1 = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo) VALUES (?,?,?,?,?,?,?,?)";
                                        db.execSQL(cComm1, new Object[]{liUltimoID, pcArt, Integer.parseInt(pcPress), String.valueOf(pcDescripcion), pcCoeDesFecha, pcCoeDes, 3, "T"});
                                    }
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();
                    }

                } while (rdr.moveToNext());
            }
            rdr.close();
        }
        catch (Exception e)
        {
            // Any error ends this reader and keeps the rows already inserted; the dialog finishes
            // the activity once it is accepted.
            AvisoChulo("ERROR (LeeCondiones)", e.getMessage(), "");
        }
    }

    /**
     * Lists the offers valid today for this customer and filters as "A" rows. Each Ofertas row is
     * tied either to an article, which must also match the non-zero filters, or to a category. The
     * row must pass a customer exclusion and an article exclusion and have a priority below 999.
     * The full offer is then reloaded through LeeOferta, its values are taken according to its
     * type, and a row with its description is inserted. Type 4 offers also write TmpDto rows.
     */
    private void LeeCondicionesOFE()
    {
        int liOFE, liInd, liAlternat, liCual = 0, liTipo = 0;
        boolean LOk;
        String cQuery;
        String lcClave, cDesFec, cDesFec2, lcCla = "", lcxTig, cAux;
        String lcxArt, lcxCli;

        String cCli=pcCli;
        int iDE=piDE,iSecc=piSecc,iDivi=piDivi,iFam=piFam,iSubf=piSubf,iGru=piGru,iMarca=piMarca,iFab=piFab,
            iZon,iCan,iEstab,iAgencia,iFide;
        String cFecha,cFecha1;

        iZon=oCliente.getZona();
        iCan=oCliente.getCanal();
        iEstab=oCliente.getEstab();
        iAgencia=oCliente.getAgencia();
        String cTipologia=MdShared.LPAD(oCliente.getTipologia(),3);
        iFide=oCliente.getFideliza();

        cFecha= Today();
        cFecha1=   cFecha.substring(6, 10) + cFecha.substring(3, 5) +cFecha.substring(0, 2);

        try
        {

            Reabre();

            // TmpDto is emptied once per run; this class only writes to it.
            db.execSQL("DELETE FROM TmpDto");

            // Clears the offer fields left from an earlier call before any row is read.
            AceraOfertas();

            cQuery="SELECT * FROM Ofertas ";
            // fcOfeFecha '0' means the offer has no date range; '1' requires cFecha1 to fall
            // within the range. The comparison is between yyyyMMdd strings, which sort in the same
            // order as the dates.
            cQuery=cQuery +  " WHERE (Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '"+ cFecha1 +"' AND Ofertas.fOfeHaFec >= '"+ cFecha1 +"')) ";
            // A customer of 10 blanks marks an offer for everyone. A customer-specific offer
            // applies to this address or to the wildcard address 1000.
            cQuery=cQuery +  " AND ( Ofertas.fcOfeCli = '          ' \tOR ( Ofertas.fcOfeCli = '"+ cCli +"' \t\tAND  ( Ofertas.fiOfeDE = "+ String.format(Locale.getDefault(), "%04d", iDE) +" OR Ofertas.fiOfeDE = 1000 ))) ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = "+ String.format(Locale.getDefault(), "%3d", oGeneral.getAge())+ ") ";
            // Product filters are added only when non-zero, and each one accepts offers that leave
            // the field at 0 or match it.
            if (iDivi!=0) {
                cQuery=cQuery +  " AND( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = "+ String.format(Locale.getDefault(), "%3d", iDivi) + ") ";
            }
            if (iFam!=0) {
                // Family filter: offers with no family, with this family and no subfamily, or with
                // this family and this subfamily all pass.
                cQuery = cQuery + " AND( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND Ofertas.fiOfeSub = 0 ) OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) ";
            }
            if (iGru!=0) {
                cQuery = cQuery + "AND ( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")";
            }
            if (iMarca!=0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") ";
            }
            cQuery=cQuery +  " AND ( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = "+ String.format(Locale.getDefault(), "%3d", iZon) +")  ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = "+ String.format(Locale.getDefault(), "%3d", iCan) +") ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = "+ String.format(Locale.getDefault(), "%3d", iEstab) +") ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeRutRep = 0 OR Ofertas.fiOfeRutRep = "+ String.format(Locale.getDefault(), "%3d", piRutaRep) +") ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = "+ String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) +") ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeRutMov = 0 OR Ofertas.fiOfeRutMov = "+ String.format(Locale.getDefault(), "%3d", piRutaMov) +") ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = "+ String.format(Locale.getDefault(), "%3d", iAgencia) +") ";
            // Tipologia is compared after trimming, so blank stored values and values with other
            // padding still match.
            cQuery=cQuery +  " AND ( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = '"+ cTipologia.trim() +"') ";
            cQuery=cQuery +  " AND ( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = "+ String.format(Locale.getDefault(), "%3d", iFide) +") ";
            if (iSecc!=0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(), "%3d", iSecc) + ") ";
            }
            if (iFab!=0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(), "%3d", iFab) + ")";
            }

            // Offers without dates sort before dated ones, then by start date and by the scope
            // fields.
            cQuery=cQuery +  " order by Ofertas.fcOfeFecha, Ofertas.fOfeDeFec, Ofertas.fcOfeCli, Ofertas.fiOfeDE, Ofertas.fiOfeAge, Ofertas.fiOfeZon, Ofertas.fiOfeCanal, Ofertas.fiOfeEstab, Ofertas.fcOfeTipolo";


            Cursor rdr=db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {
                do
                {
                    // The presentation in column 2 is parsed as an integer. A non-numeric value
                    // throws, and the outer catch ends the whole reader. Values above 999 are
                    // treated as presentation 0.
                    lcxArt=MdShared.LPAD(rdr.getString(2),3);
                    liAlternat=Integer.parseInt(lcxArt.trim());
                    lcxArt=MdShared.LPAD(rdr.getString(1),15);
                    lcxCli=MdShared.LPAD(rdr.getString(10),10);
                    lcxTig=MdShared.LPAD(rdr.getString(47),3);

                    if (liAlternat> 999) {
                        liAlternat = 0;
                    }
                    LOk=true;
                    // leeArt is called with true as its third argument throughout. Finding an
                    // article means the offer is at article level.
                    oArticulo= gestorART.leeArt(lcxArt, String.format(Locale.getDefault(), "%03d",  liAlternat),true);
                    if (oArticulo!=null) {
                        pcArt = oArticulo.getCodigo();
                        pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                        pcDescripcion = oArticulo.getDes();
                        piTamanio = 3;

                        // Each non-zero filter must equal the article's own attribute. An offer on
                        // an article outside the requested division, family, group, brand, section
                        // or manufacturer is dropped.
                        if (iDivi!=0&&oArticulo.getDiv()!=iDivi){
                            LOk=false;
                        }
                        if (iFam!=0&&oArticulo.getfam()!=iFam){
                            LOk=false;
                        }
                        if (iGru!=0&&oArticulo.getGru()!=iGru){
                            LOk=false;
                        }
                        if (iMarca!=0&&oArticulo.getMar()!=iMarca){
                            LOk=false;
                        }
                        if (iSecc!=0&&oArticulo.getSecc()!=iSecc){
                            LOk=false;
                        }
                        if (iFab!=0&&oArticulo.getFab()!=iFab){
                            LOk=false;
                        }
                    }
                    else {
                        // No article found: the first non-zero category column becomes the label
                        // and its number becomes pcPress. The columns are tried in the order
                        // division, family, group, section, manufacturer, brand.
                        LOk=false;
                        pcArt = "";
                        pcPress = "";
                        pcDescripcion = "";

                        if (rdr.getInt(3)!=0) {
                            LOk=true;
                            pcArt="Divisi\u00f3n";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            piTamanio = 3;
                            cQuery = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) ;
                            Cursor crD = db.rawQuery(cQuery, null);
                            if (crD.moveToFirst()) {
                                pcDescripcion =  crD.getString(0);
                            }
                            crD.close();
                        }
                        else if (rdr.getInt(4)!=0) {
                            LOk = true;
                            pcArt = "Familia";
                            pcPress = String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                            piTamanio = 4;
                            cQuery = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = " + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                            Cursor crD = db.rawQuery(cQuery, null);
                            if (crD.moveToFirst()) {
                                pcDescripcion = crD.getString(0);
                            }
                            crD.close();

                            // A subfamily extends the family label. E.g. family 12 with subfamily
                            // 3 yields pcArt "Familia/0012  SubFamilia", pcPress "003" and width
                            // 3, and the description joins both names with " / ".
                            if (rdr.getInt(5) != 0) {
                                LOk = true;
                                pcArt = pcArt + "/" + pcPress + "  SubFamilia";

                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                                piTamanio = 3;
                                cQuery = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + " AND fiSFamCod=" + rdr.getInt(4);
                                Cursor crD2 = db.rawQuery(cQuery, null);
                                if (crD2.moveToFirst()) {
                                    pcDescripcion = pcDescripcion + " / " + crD2.getString(0);
                                }
                                crD2.close();
                            }
                        }
                        else if (rdr.getInt(6)!=0) {
                            LOk=true;
                            pcArt="Grupo";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                            piTamanio = 3;
                            cQuery = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) ;
                            Cursor crD = db.rawQuery(cQuery, null);
                            if (crD.moveToFirst()) {
                                pcDescripcion =  crD.getString(0);
                            }
                            crD.close();
                        }
                        else if (rdr.getInt(7)!=0) {
                            LOk=true;
                            pcArt="Secci\u00f3n";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                            piTamanio = 3;
                            cQuery = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) ;
                            Cursor crD = db.rawQuery(cQuery, null);
                            if (crD.moveToFirst()) {
                                pcDescripcion =  crD.getString(0);
                            }
                            crD.close();
                        }
                        else if (rdr.getInt(8)!=0) {
                            LOk=true;
                            pcArt="Fabricante";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                            piTamanio = 3;
                            cQuery = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) ;
                            Cursor crD = db.rawQuery(cQuery, null);
                            if (crD.moveToFirst()) {
                                pcDescripcion =  crD.getString(0);
                            }
                            crD.close();
                        }
                        else if (rdr.getInt(9)!=0) {
                            LOk=true;
                            pcArt="Marca";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                            piTamanio = 3;
                            cQuery = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) ;
                            Cursor crD = db.rawQuery(cQuery, null);
                            if (crD.moveToFirst()) {
                                pcDescripcion =  crD.getString(0);
                            }
                            crD.close();
                        }
                        else if (lcxArt.trim().equals("")) {
                            LOk=true;
                            pcArt="Todos";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                            piTamanio = 3;
                            pcDescripcion = "";
                        }

                    }

                    if (LOk ) {
                        // Cleared for every row, so an excluded row does not list the offer kept
                        // from the previous one.
                        lcCla = "";
                        // Offer key, 85 characters: article in 0-15, column 2 in 15-19, column 3
                        // in 19-22, column 4 in 22-26, columns 5 to 9 in 26-41, client in 41-51,
                        // column 11 in 51-55, columns 12 to 18 in 55-76, tipologia in 76-79 and
                        // columns 48 and 49 in 79-85.
                        lcClave= lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +  String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +  String.format(Locale.getDefault(), "%04d",rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(15))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(16))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(17))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(18))+ lcxTig+ String.format(Locale.getDefault(), "%03d", rdr.getInt(48))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(49));
                        cQuery="SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'C"+ lcClave +"' AND OfertasExc.fcOfeExcCodigo = '"+ MdShared.LPAD(cCli, 15)+ "' AND OfertasExc.fiOfeExcDE = "+ String.format(Locale.getDefault(), "%3d",  iDE);
                        // Customer exclusion: "C" plus the key, with this customer passed through
                        // LPAD to 15 places and the address number.
                        liOFE = ExecuteScalar(cQuery);

                        if ( liOFE==0) {
                            // Article exclusion: "A" plus the key, with the displayed code in the
                            // code field and the offer's presentation in the address field.
                            cQuery="SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'A"+ lcClave +"' AND OfertasExc.fcOfeExcCodigo = '"+ MdShared.LPAD(pcArt, 15)+ "' AND OfertasExc.fiOfeExcDE = "+ String.format(Locale.getDefault(), "%3d",  liAlternat);
                            liOFE = ExecuteScalar(cQuery);
                            // Reset for each row, so any offer whose priority in column 20 is
                            // under 999 is selected; an offer with 999 or more is never listed.
                            liInd=999;
                            if ( liOFE==0) {
                                if (rdr.getInt(20)<liInd) {
                                    liInd=rdr.getInt(20);
                                    // The selected key is the 85-character key followed by the
                                    // offer number from column 0 as six digits in 85-91. LeeOferta
                                    // receives that number first.
                                    lcCla = lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +  String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +  String.format(Locale.getDefault(), "%04d",rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(15))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(16))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(17))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(18))+ lcxTig+ String.format(Locale.getDefault(), "%03d", rdr.getInt(48))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(49)) + String.format(Locale.getDefault(), "%06d",  rdr.getInt(0));

                                    // Column 19 is the offer type. A type 4 offer writes its
                                    // discount for the customer's tariff into TmpDto, taken from
                                    // columns 29 to 34 for tariffs 1 to 6 and 0 for any other
                                    // tariff. When the fifth character of the general Plus string
                                    // is "1", the table is emptied first, so it keeps only the
                                    // last such offer.
                                    liTipo= rdr.getInt(19);
                                    if (liTipo==4 && oGeneral.getPlus().substring(4, 5).equals("1")) {
                                        db.execSQL("DELETE FROM TmpDto");
                                        float dDto=0;
                                        if (oCliente.getTarifa()==1){dDto=rdr.getFloat(29);}
                                        if (oCliente.getTarifa()==2){dDto=rdr.getFloat(30);}
                                        if (oCliente.getTarifa()==3){dDto=rdr.getFloat(31);}
                                        if (oCliente.getTarifa()==4){dDto=rdr.getFloat(32);}
                                        if (oCliente.getTarifa()==5){dDto=rdr.getFloat(33);}
                                        if (oCliente.getTarifa()==6){dDto=rdr.getFloat(34);}
                                        String cComm1 = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," + String.valueOf(dDto) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + ","+ String.format(Locale.getDefault(), "%01d", rdr.getInt(35))+ ","+ String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                        db.execSQL(cComm1);

                                    }
                                }
                                // When that Plus character is not "1", each type 4 row is appended
                                // to TmpDto instead of replacing its contents.
                                if (liTipo==4 && !oGeneral.getPlus().substring(4, 5).equals("1"))
                                {
                                    float dDto=0;
                                    if (oCliente.getTarifa()==1){dDto=rdr.getFloat(29);}
                                    if (oCliente.getTarifa()==2){dDto=rdr.getFloat(30);}
                                    if (oCliente.getTarifa()==3){dDto=rdr.getFloat(31);}
                                    if (oCliente.getTarifa()==4){dDto=rdr.getFloat(32);}
                                    if (oCliente.getTarifa()==5){dDto=rdr.getFloat(33);}
                                    if (oCliente.getTarifa()==6){dDto=rdr.getFloat(34);}
                                    String cComm1 = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," + String.valueOf(dDto) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + ","+ String.format(Locale.getDefault(), "%01d", rdr.getInt(35))+ ","+ String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                    db.execSQL(cComm1);
                                }
                            }
                        }

                        // Only a selected offer reaches this point with a non-blank key.
                        if (!lcCla.trim().equals("")) {

                            lcxArt = lcCla.substring(0,15);
                            // The article is read again with presentation "000". If it is found it
                            // replaces the display fields; otherwise the category label set above
                            // stays.
                            oArticulo= gestorART.leeArt(lcxArt, "000",true);
                            if (oArticulo!=null) {
                                pcArt = oArticulo.getCodigo();
                                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                                pcDescripcion = oArticulo.getDes();
                                piTamanio = 3;
                            }
                            // Key parts are normalised before LeeOferta. An all-blank part becomes
                            // the fixed-width blank string, a part starting with a non-blank
                            // character is trimmed, and a part with leading blanks is kept as it
                            // is.
                            if (lcxArt.trim().equals("")) {
                                lcxArt = "               ";
                            }
                            else if (! lcxArt.substring(0, 1).trim().equals("")) {
                                lcxArt = lcxArt.trim();
                            }

                            lcxCli = lcCla.substring(41,51);
                            if (lcxCli.trim().equals("")) {
                                lcxCli = "          ";
                            }
                            else if (! lcxCli.substring(0, 1).trim().equals("")) {
                                lcxCli = lcxCli.trim();
                            }

                            lcxTig = lcCla.substring(76,79);
                            if (lcxTig.trim().equals("")) {
                                lcxTig = "   ";
                            }
                            else if (! lcxTig.substring(0, 1).trim().equals("")) {
                                lcxTig = lcxTig.trim();
                            }

                            // Every numeric argument is a substring of lcCla parsed by
                            // StringToInteger, so a malformed segment becomes 0 instead of
                            // throwing.
                            oOferta= gestorOFERTA.LeeOferta(StringToInteger(lcCla.substring(85,91)),
                                    lcxArt,
                                    StringToInteger(lcCla.substring(15,19)),
                                    StringToInteger(lcCla.substring(19,22)),
                                    StringToInteger(lcCla.substring(22,26)),
                                    StringToInteger(lcCla.substring(26,29)),
                                    StringToInteger(lcCla.substring(29,32)),
                                    StringToInteger(lcCla.substring(32,35)),
                                    StringToInteger(lcCla.substring(35,38)),
                                    StringToInteger(lcCla.substring(38,41)),
                                    lcxCli,
                                    StringToInteger(lcCla.substring(51,55)),
                                    StringToInteger(lcCla.substring(55,58)),
                                    StringToInteger(lcCla.substring(58,61)),
                                    StringToInteger(lcCla.substring(61,64)),
                                    StringToInteger(lcCla.substring(64,67)),
                                    StringToInteger(lcCla.substring(67,70)),
                                    StringToInteger(lcCla.substring(70,73)),
                                    StringToInteger(lcCla.substring(73,76)),
                                    lcxTig,
                                    StringToInteger(lcCla.substring(79,82)),
                                    StringToInteger(lcCla.substring(82,85)));
                            // A null result means the key does not resolve to an offer, and
                            // nothing is written.
                            if (oOferta!=null) {
                                pdOfVal = 0;
                                pdOfPor = 0;
                                piOfTip = oOferta.getTipo();
                                piOfApl = oOferta.getApli();
                                // pcOfCla is the key plus a 15-character article slot, which is
                                // filled only for offers marked unique.
                                pcOfCla = lcCla;
                                if (oOferta.getUnico().trim().equals("1")) {
                                    pcOfCla = pcOfCla + MdShared.LPAD(pcArt, 15);
                                }
                                else {
                                    pcOfCla = pcOfCla + "               ";
                                }

                                // Disallowed types skip both the value extraction and the insert.
                                if(checkTipoPermitido(listaTiposPermitidos, String.valueOf(piOfTip))) {
                                    switch(piOfTip) {
                                        // Types 1 and 8 take the price for the customer's tariff 1
                                        // to 6; any other tariff leaves the value at 0.
                                        case 1:
                                            if (oCliente.getTarifa()==1){pdOfVal=oOferta.getPre1();}
                                            if (oCliente.getTarifa()==2){pdOfVal=oOferta.getPre2();}
                                            if (oCliente.getTarifa()==3){pdOfVal=oOferta.getPre3();}
                                            if (oCliente.getTarifa()==4){pdOfVal=oOferta.getPre4();}
                                            if (oCliente.getTarifa()==5){pdOfVal=oOferta.getPre5();}
                                            if (oCliente.getTarifa()==6){pdOfVal=oOferta.getPre6();}
                                            break;
                                        // Types 2, 3 and 5 take the quantity and its companion
                                        // value from getCan and getAdi.
                                        case 2:
                                            pdOfVal=oOferta.getCan();
                                            pdOfPor    =oOferta.getAdi();
                                            break;
                                        case 3:
                                            pdOfVal=oOferta.getCan();
                                            pdOfPor    =oOferta.getAdi();
                                            break;
                                        // Type 4 takes the discount percentage for the customer's
                                        // tariff.
                                        case 4:
                                            if (oCliente.getTarifa()==1){pdOfPor=oOferta.getDto1();}
                                            if (oCliente.getTarifa()==2){pdOfPor=oOferta.getDto2();}
                                            if (oCliente.getTarifa()==3){pdOfPor=oOferta.getDto3();}
                                            if (oCliente.getTarifa()==4){pdOfPor=oOferta.getDto4();}
                                            if (oCliente.getTarifa()==5){pdOfPor=oOferta.getDto5();}
                                            if (oCliente.getTarifa()==6){pdOfPor=oOferta.getDto6();}
                                            break;
                                        case 5:
                                            pdOfVal=oOferta.getCan();
                                            pdOfPor    =oOferta.getAdi();
                                            break;
                                        // Type 6 shows the article's price in the tariff the offer
                                        // switches to, and keeps the tariff number in pdOfPor for
                                        // the text.
                                        case 6:
                                            if (oArticulo!=null) {
                                                if (oOferta.getTari() == 1){pdOfVal=oArticulo.getTar1();}
                                                if (oOferta.getTari() == 2){pdOfVal=oArticulo.getTar2();}
                                                if (oOferta.getTari() == 3){pdOfVal=oArticulo.getTar3();}
                                                if (oOferta.getTari() == 4){pdOfVal=oArticulo.getTar4();}
                                                if (oOferta.getTari() == 5){pdOfVal=oArticulo.getTar5();}
                                                if (oOferta.getTari() == 6){pdOfVal=oArticulo.getTar6();}
                                            }
                                            pdOfPor=oOferta.getTari();
                                            break;
                                        // Type 7 reads the quantity table. When the seventh Plus
                                        // character is "1", the article part goes through RPAD
                                        // within its 15 places before the table key is built.
                                        case 7:
                                            if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                                lcxArt = lcCla.substring(0, 15);
                                                lcxArt = MdShared.RPAD(lcxArt, 15);
                                                lcCla = lcxArt + lcCla.substring(15, lcCla.length());
                                            }

                                            // The table key is the first 85 characters of lcCla,
                                            // without the offer number, followed by 35 blanks.
                                            cQuery = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = '" + lcCla.substring(0, 85) + MdShared.Repite(" ", 35) + "'";
                                            Cursor rdr1 = db.rawQuery(cQuery, null);
                                            if (rdr1.moveToFirst()) {
                                                do {
                                                    // Column 22 "1" places the article code after the
                                                    // offer number in lcCla.
                                                    if (rdr1.getString(22).trim().equals("1")) {
                                                        lcCla = lcCla.substring(0, 91) + MdShared.LPAD(pcArt, 15);
                                                    }
                                                    // Counts the pairs among columns 2 to 11 and 12 to
                                                    // 21 in which both values are non-zero. liCual
                                                    // starts at 0 once per call, so the count carries
                                                    // over across table rows and offers. When it equals
                                                    // exactly 1, the first pair gives pdOfVal and
                                                    // pdOfPor.
                                                    if (rdr1.getFloat(2) != 0 && rdr1.getFloat(12) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(3) != 0 && rdr1.getFloat(13) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(4) != 0 && rdr1.getFloat(14) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(5) != 0 && rdr1.getFloat(15) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(6) != 0 && rdr1.getFloat(16) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(7) != 0 && rdr1.getFloat(17) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(8) != 0 && rdr1.getFloat(18) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(9) != 0 && rdr1.getFloat(19) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(10) != 0 && rdr1.getFloat(20) != 0) {
                                                        liCual++;
                                                    }
                                                    if (rdr1.getFloat(11) != 0 && rdr1.getFloat(21) != 0) {
                                                        liCual++;
                                                    }

                                                    if (liCual==1){
                                                        pdOfVal=rdr1.getFloat(2);
                                                        pdOfPor   =rdr1.getFloat(12);
                                                    }
                                                    // A count of zero clears lcCla; pcOfCla, already
                                                    // set, is not affected.
                                                    if (liCual==0){
                                                        lcCla="";
                                                    }
                                                } while (rdr1.moveToNext());
                                            }
                                            rdr1.close();
                                            break;
                                        case 8:
                                            if (oCliente.getTarifa()==1){pdOfVal=oOferta.getPre1();}
                                            if (oCliente.getTarifa()==2){pdOfVal=oOferta.getPre2();}
                                            if (oCliente.getTarifa()==3){pdOfVal=oOferta.getPre3();}
                                            if (oCliente.getTarifa()==4){pdOfVal=oOferta.getPre4();}
                                            if (oCliente.getTarifa()==5){pdOfVal=oOferta.getPre5();}
                                            if (oCliente.getTarifa()==6){pdOfVal=oOferta.getPre6();}
                                            break;
                                        // Type 9 keeps the table number in pdOfPor. Table 0 clears
                                        // pcOfCla, which also skips the lookup below.
                                        case 9:
                                            pdOfPor=oOferta.getTari();
                                            if (pdOfPor==0) {pcOfCla="";}
                                            break;
                                        // Type 11 takes its value from getDto1 whatever the
                                        // customer's tariff.
                                        case 11:
                                            pdOfVal=oOferta.getDto1();
                                            break;
                                    }


                                    // A table row whose column 22 is "1" turns type 9 into 10, or
                                    // into 12 when its application code in column 1 is 3. The last
                                    // matching row decides.
                                    if (!pcOfCla.trim().equals("") && piOfTip==9) {
                                        cQuery="SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+ String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                                        Cursor rdr1 = db.rawQuery(cQuery, null);
                                        if (rdr1.moveToFirst()) {
                                            do {
                                                if (rdr1.getString(22).trim().equals("1")) {
                                                    piOfTip = 10;
                                                    piOfApl=rdr1.getInt(1);
                                                    if (piOfApl==3) {piOfTip = 12; }
                                                }
                                            } while (rdr1.moveToNext());
                                        }
                                        rdr1.close();
                                    }


                                    // First text column: the description in 20 places, then the
                                    // date range in 20 places when the offer is dated. Dates
                                    // stored as yyyyMMdd are shown as dd/MM/yyyy through
                                    // substrings, so both must be at least 8 characters long.
                                    pcOfDesFecha=MdShared.RPAD(oOferta.getDesc(),20);
                                    if (oOferta.getSiFec().trim().equals("1")){
                                        cDesFec=oOferta.getDeFec();
                                        cDesFec=cDesFec.substring(6,8) +"/"+ cDesFec.substring(4,6) +"/"+ cDesFec.substring(0,4);
                                        cDesFec2=oOferta.getHaFec();
                                        cDesFec2=cDesFec2.substring(6,8) +"/"+ cDesFec2.substring(4,6) +"/"+ cDesFec2.substring(0,4);
                                        pcOfDesFecha=pcOfDesFecha + MdShared.RPAD(cDesFec + "-" + cDesFec2,20);
                                    }
                                    else {
                                        pcOfDesFecha=pcOfDesFecha + MdShared.RPAD("",20);
                                    }

                                    pcOfDes="";
                                    if (lcxArt.trim().equals("317")) {
                                        pcOfDes="";
                                    }

                                    // Second text column: blocks of 40 places per type, type 2's
                                    // label taking only 25. Types without a case get three blank
                                    // blocks.
                                    switch(piOfTip) {
                                        case 1:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 2:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00f3n A x B ", 25);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor  , oGeneral.getDeciCan()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        // Type 3 names the gift article by code and presentation
                                        // and looks up its description, the last matching row
                                        // winning. Its third block shows the quantities instead of
                                        // blanks.
                                        case 3:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de art\u00edculo ("+ oOferta.getObs().trim() + "/"+ String.format(Locale.getDefault(), "%03d",  oOferta.getObsPres())  +")", 40);
                                            cQuery="SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+ oOferta.getObs() +"' AND Articulos.fiArtPrese = "+ String.format(Locale.getDefault(), "%03d",  oOferta.getObsPres());
                                            cDesFec="";
                                            Cursor rdr1 = db.rawQuery(cQuery, null);
                                            if (rdr1.moveToFirst()) {
                                                do {
                                                    cDesFec = rdr1.getString(0);
                                                }while (rdr1.moveToNext());
                                            }
                                            rdr1.close();
                                            pcOfDes = pcOfDes + MdShared.RPAD(cDesFec, 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                                            break;
                                        case 4:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 5:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal,oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 6:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("Tarifa ("+ MdShared.fFormataVer(pdOfPor, 0).trim()+")  "+ MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 7:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00f3n en cantidad segun Tabla", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 8:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 9:
                                            pcOfDes=pcOfDes+MdShared.RPAD("Condicion x Cantidad",40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim() , 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 10:
                                            pcOfDes=pcOfDes+MdShared.RPAD("Condicion x Cantidad",40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim() , 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        // Type 11 prints according to the application code: 1 a
                                        // percentage, 2 a price, 3 a discount amount. Any other
                                        // code adds no value block.
                                        case 11:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2\u00aa Unidad", 40);
                                            if (piOfApl==1){ pcOfDes = pcOfDes + "2a.Und."   +  MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);}
                                            if (piOfApl==2){ pcOfDes = pcOfDes + "2a.Und. a" +  MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);}
                                            if (piOfApl==3){ pcOfDes = pcOfDes + "2a.Und."   +  MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);}
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 12:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim() , 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        default:
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                    }


                                    // The next index is MAX+1. An empty table gives NULL, which
                                    // getInt reads as 0, so the first row gets 1, and rows from
                                    // LeeCondiciones are numbered on from there.
                                    cQuery = "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                                    Cursor d=db.rawQuery(cQuery, null);
                                    int liUltimoID=0;
                                    if (d.moveToFirst()) {
                                        liUltimoID = d.getInt(0);
                                        d.close();
                                    }
                                    if (liUltimoID==0) {
                                        liUltimoID = 1;
                                    }
                                    else {
                                        liUltimoID = liUltimoID + 1;
                                    }

                                    // Category rows can leave pcPress blank; "0" keeps
                                    // Integer.parseInt from throwing.
                                    if (pcPress.trim().equals("")) {
                                        pcPress="0";
                                    }

                                    // Checked again because type 9 may have become 10 or 12 above.
                                    if(checkTipoPermitido(listaTiposPermitidos, String.valueOf(piOfTip))) {
                                        String cComm1 = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo) VALUES (?,?,?,?,?,?,?,?)";
                                        db.execSQL(cComm1, new Object[]{liUltimoID, pcArt, Integer.parseInt(pcPress), String.valueOf(pcDescripcion), pcOfDesFecha.trim(), pcOfDes.trim(), piTamanio, "A"});
                                    }

                                }
                            }
                            // After the row is written, an article not flagged for offers clears
                            // the offer key, and a cleared key resets the type, value and
                            // application code.
                            if (oArticulo!=null && ! oArticulo.getSiOfe().trim().equals("1")) {
                                pcOfCla = "";
                            }
                            if (pcOfCla.trim().equals("")) {
                                piOfTip = 0;
                                pdOfVal = 0;
                                piOfApl = 0;
                            }
                        }
                    }
                }
                while(rdr.moveToNext());
            }

            rdr.close();

        }
        catch (Exception e)
        {
            // Any error ends the reader. Rows already inserted stay, and the dialog closes the
            // activity when it is accepted.
            cAux = e.getMessage();
            AvisoChulo("ERROR (LeeCondionesOFE)", cAux, "");
        }
    }

    /**
     * Lists the promotions valid today as "P" rows. The task calls it only when the eighth Plus
     * character and the 22nd character of the customer's CliSW string are both "1". Rows are
     * filtered by customer class, and promotions tied to one article are never listed, so only
     * category and all-product promotions are written. Each must pass customer and article
     * exclusions and a priority check and is reloaded through LeePromExt.
     */
    private void LeeCondicionesPRE()
    {
        int liOFE, liInd, liAlternat, liCual, liPress, liApliFra = 0;
        String cQuery;
        String lcClave, cDesFec, cDesFec2, lcCla, lcxTig, cAux, lcCodArt;
        String lcxArt, lcxCli;

        String cCli=pcCli;
        int iDE=piDE, iSecc = piSecc, iDivi = piDivi, iFam = piFam, iSubf = piSubf, iGru = piGru, iMarca = piMarca, iFab = piFab, iZon, iCan, iEstab, iAgencia, iFide;
        String cFecha,cFecha1;
        int piIndex;

        iZon=oCliente.getZona();
        iCan=oCliente.getCanal();
        iEstab=oCliente.getEstab();
        iAgencia=oCliente.getAgencia();
        String cTipologia=MdShared.LPAD(oCliente.getTipologia(),3);
        iFide=oCliente.getFideliza();

        cFecha= Today();
        cFecha1=   cFecha.substring(6, 10) + cFecha.substring(3, 5) +cFecha.substring(0, 2);

        try
        {
            cQuery="SELECT * FROM PromExt WHERE ";
            // Same date rule as for offers: flag '0' means no dates, and flag '1' needs today's
            // yyyyMMdd to fall between the start and end strings.
            cQuery += "(PromExt.fcPromFecha = '0'"
                    + "  OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '" + cFecha1 + "' AND PromExt.ffPromFechaFin >= '" + cFecha1 + "')) ";

            if (iDivi!=0) {cQuery +=" AND ( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = "+ String.format(Locale.getDefault(), "%3d", iDivi) +")  ";}
            // The family clause is added when either the family or the subfamily is non-zero.
            if (iFam!=0||iSubf!=0) {cQuery +=" AND( PromExt.fiPromFam = 0 \tOR ( PromExt.fiPromFam = "+ String.format(Locale.getDefault(), "%4d", iFam) +" AND PromExt.fiPromSubfa = 0 ) \tOR ( PromExt.fiPromFam = "+ String.format(Locale.getDefault(), "%4d", iFam) +" \t\tAND PromExt.fiPromSubfa = "+ String.format(Locale.getDefault(), "%3d", iSubf) +")) ";}
            if (iGru!=0) {cQuery +=" AND ( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+ String.format(Locale.getDefault(), "%3d", iGru) +") ";}
            if (iMarca!=0) {cQuery +=" AND ( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") ";}

            // Accepts promotions for everyone (10 blanks), for this customer at the wildcard
            // address 1000, or for this customer at this address.
            cQuery +=" AND( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '"+ cCli +"' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) ) ";

            cQuery +=" AND ( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+ String.format(Locale.getDefault(), "%3d", iZon) +")";
            cQuery +=" AND ( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+ String.format(Locale.getDefault(), "%3d", iCan) +")";
            cQuery +=" AND ( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+ String.format(Locale.getDefault(), "%3d", iEstab) +")";
            cQuery += " AND ( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", piRutaRep) + ")";
            cQuery += " AND ( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ")";
            cQuery += " AND ( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", piRutaMov) + ")";
            cQuery +=" AND ( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = "+ String.format(Locale.getDefault(), "%3d", iAgencia) +")";
            // Tipologia must be three blanks or equal the padded code; unlike the offer query,
            // nothing is trimmed.
            cQuery +=" AND ( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '"+ cTipologia + "')";
            cQuery +=" AND ( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = "+ String.format(Locale.getDefault(), "%3d", iFide) +")";

            if (iSecc!=0) {cQuery +=" AND ( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+ String.format(Locale.getDefault(), "%03d", iSecc) +")";}
            if (iFab!=0) {cQuery +=" AND ( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+ String.format(Locale.getDefault(), "%03d", iFab) +")";}

            cQuery += " order by fcPromFecha, ffPromFechaIni, ffPromFechaFin, fcPromCliente, fiPromDirEnvio, fiPromDiv, fiPromFam, fiPromSubfa";

            Cursor rdr=db.rawQuery(cQuery, null);
            if (rdr.moveToFirst()) {

                do
                {
                    // Columns 35 and 36 hold the promotion's article class code and customer class
                    // code.
                    String cClaA=rdr.getString(35);
                    String cClaC=rdr.getString(36);
                    boolean lOK= true;

                    // A promotion limited to a customer class passes only when that class followed
                    // by ";" occurs in pcClasesCLI. Example: with pcClasesCLI "A1;B2;", class "B2"
                    // passes and "C3" does not.
                    if (lOK && !cClaC.trim().equals("")) {
                        if (!pcClasesCLI.contains(cClaC.trim() + ";")) {
                        lOK=false;
                         }
                    }



                    if (lOK){

                        // piIndex is column 35 read as an integer, and it is passed as the last
                        // argument of LeePromExt.
                        piIndex=rdr.getInt(35);

                        lcxArt=MdShared.LPAD(rdr.getString(1),15);
                        lcxCli=MdShared.LPAD(rdr.getString(10),10);
                        lcxTig=MdShared.LPAD(rdr.getString(32),3);
                        // Both classes are padded to 5 places, forming the 10-character tail of
                        // the promotion key.
                        cClaA=MdShared.RPAD(cClaA.trim(),5);
                        cClaC=MdShared.RPAD(cClaC.trim(),5);

                        liAlternat = rdr.getInt(2);
                        if (liAlternat> 999) {
                            liAlternat = 0;
                        }

                        // Clears the previous promotion's type, key, values and value text before
                        // each row; pcPreDesFecha is cleared later, just before the promotion is
                        // reloaded.
                        AceraPrE();
                        pcArt = "";
                        pcPress = "";
                        pcDescripcion = "";

                        // Reset for each row, so any priority under 999999 is selected.
                        liInd=999999;
                        lcCla="";

                        oArticulo= gestorART.leeArt(lcxArt, String.format(Locale.getDefault(), "%03d",  liAlternat),true);
                        if (oArticulo!=null) {
                            pcArt = oArticulo.getCodigo();
                            pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                            pcDescripcion = oArticulo.getDes();
                            piTamanio = 3;

                            if (iDivi!=0){oArticulo.getDiv();};
                            if (iFam!=0){oArticulo.getfam();};
                            if (iGru!=0){oArticulo.getGru();};
                            if (iMarca!=0){oArticulo.getMar();};
                            if (iSecc!=0){oArticulo.getSecc();};
                            if (iFab!=0){oArticulo.getFab();};



                            // An article class must occur, followed by ";", in the article's class
                            // string.
                            if (!cClaA.trim().equals("")) {
                                pcClasesART=gestorART.ClasesArtStringBuscar(gestorART.ClasesART(pcArt, liAlternat));
                                if (!pcClasesART.contains(cClaA.trim() + ";")) {
                                    lOK=false;
                                }
                            }

                            // promotions of a single article are not listed
                            lOK=false;
                        }
                        else {
                            lOK=false;
                            pcArt = "";
                            pcPress = "";
                            pcDescripcion = "";

                            if (rdr.getInt(3)!=0) {
                                lOK=true;
                                pcArt="Divisi\u00f3n";
                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                                piTamanio = 3;
                                cQuery = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) ;
                                Cursor crD = db.rawQuery(cQuery, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion =  crD.getString(0);
                                }
                                crD.close();
                            }
                            else if (rdr.getInt(4)!=0) {
                                lOK = true;
                                pcArt = "Familia";
                                pcPress = String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                piTamanio = 4;
                                cQuery = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = " + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                Cursor crD = db.rawQuery(cQuery, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion = crD.getString(0);
                                }
                                crD.close();

                                if (rdr.getInt(5) != 0) {
                                    lOK = true;
                                    pcArt = pcArt + "/" + pcPress + "  SubFamilia";

                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                                    piTamanio = 3;
                                    cQuery = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + " AND fiSFamCod=" + rdr.getInt(4);
                                    Cursor crD2 = db.rawQuery(cQuery, null);
                                    if (crD2.moveToFirst()) {
                                        pcDescripcion = pcDescripcion + " / " + crD2.getString(0);
                                    }
                                    crD2.close();
                                }
                            }
                            else if (rdr.getInt(6)!=0) {
                                lOK=true;
                                pcArt="Grupo";
                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                piTamanio = 3;
                                cQuery = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) ;
                                Cursor crD = db.rawQuery(cQuery, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion =  crD.getString(0);
                                }
                                crD.close();
                            }
                            else if (rdr.getInt(7)!=0) {
                                lOK=true;
                                pcArt="Secci\u00f3n";
                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                piTamanio = 3;
                                cQuery = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) ;
                                Cursor crD = db.rawQuery(cQuery, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion =  crD.getString(0);
                                }
                                crD.close();
                            }
                            else if (rdr.getInt(8)!=0) {
                                lOK=true;
                                pcArt="Fabricante";
                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                piTamanio = 3;
                                cQuery = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) ;
                                Cursor crD = db.rawQuery(cQuery, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion =  crD.getString(0);
                                }
                                crD.close();
                            }
                            else if (rdr.getInt(9)!=0) {
                                lOK=true;
                                pcArt="Marca";
                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                piTamanio = 3;
                                cQuery = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = "  + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) ;
                                Cursor crD = db.rawQuery(cQuery, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion =  crD.getString(0);
                                }
                                crD.close();
                            }
                            else  {
                                lOK=true;
                                pcArt="Todos";
                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                piTamanio = 3;
                                pcDescripcion = "";
                            }

                        }

                        if (lOK ) {

                            // Promotion key, 95 characters: article in 0-15, column 2 and columns
                            // 3 to 9 in 15-41, client in 41-51, then columns 11, 12, 14, 13, 30,
                            // 31, 27 and 28 in 51-76, tipologia in 76-79, columns 33 and 34 in
                            // 79-85, article class in 85-90 and customer class in 90-95.
                            lcClave= lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +  String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +  String.format(Locale.getDefault(), "%04d",rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(31))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(27))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(28))+ lcxTig+ String.format(Locale.getDefault(), "%03d", rdr.getInt(33))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA + cClaC;



                            // Customer exclusion: "C" plus the key, with the customer and address
                            // number.
                            cQuery="SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C"+ lcClave +"' AND PromocionesExc.fcPromExcCodigo = '"+ MdShared.LPAD(cCli, 15)+ "' AND PromocionesExc.fiPromExcDirEnvio = "+ String.format(Locale.getDefault(), "%3d",  iDE);
                            liOFE = ExecuteScalar(cQuery);
                            // The raw article code and presentation from the row, used in the
                            // article exclusion and for the unique-article slot.
                            lcCodArt = rdr.getString(1);
                            liPress = rdr.getInt(2);


                            if ( liOFE==0 ) {
                                // Article exclusion: the presentation goes in the address field.
                                cQuery="SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A"+ lcClave +"' AND PromocionesExc.fcPromExcCodigo = '"+ MdShared.LPAD(lcCodArt, 15)+ "' AND PromocionesExc.fiPromExcDirEnvio = "+ String.format(Locale.getDefault(), "%03d",  liPress);
                                liOFE = ExecuteScalar(cQuery);

                                // Selection keeps the key with six zeros appended, and records
                                // column 24 and the application code from column 18.
                                if ( liOFE==0 && rdr.getInt(23)<liInd) {
                                    liInd=rdr.getInt(23);
                                    lcCla = lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +  String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +  String.format(Locale.getDefault(), "%04d",rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6))  + String.format(Locale.getDefault(), "%03d", rdr.getInt(7))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + lcxCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(30))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(31))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(27))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(28))+ lcxTig+ String.format(Locale.getDefault(), "%03d", rdr.getInt(33))+ String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) + cClaA + cClaC + String.format(Locale.getDefault(), "%06d",  0);
                                    cAux=rdr.getString(24);
                                    liApliFra=rdr.getInt(18);
                                }

                            }

                            // Unless the application code is 7, a promotion whose column 24 is "0"
                            // is dropped. liApliFra is set only when a row is selected and
                            // otherwise keeps its last value.
                            if (!lcCla.trim().equals("") && liApliFra!=7) {
                                cAux=rdr.getString(24).trim();
                                if (cAux.equals("0")) {
                                    lcCla="";
                                }
                            }


                            if (!lcCla.trim().equals("")) {
                                lcxArt = lcCla.substring(0,15);
                                if (lcxArt.trim().equals("")) {
                                    lcxArt = "               ";
                                }
                                else if (! lcxArt.substring(0, 1).trim().equals("")) {
                                    lcxArt = lcxArt.trim();
                                }


                                lcxCli = lcCla.substring(41,51);
                                if (lcxCli.trim().equals("")) {
                                    lcxCli = "          ";
                                }
                                else if (! lcxCli.substring(0, 1).trim().equals("")) {
                                    lcxCli = lcxCli.trim();
                                }

                                // Key parts are normalised as in the offer reader before
                                // LeePromExt is called; the tipologia first goes through LPAD with
                                // width 3.
                                lcxTig =MdShared.LPAD(lcCla.substring(76,79),3);
                                if (lcxTig.trim().equals("")) {
                                    lcxTig = "   ";
                                }
                                else if (! lcxTig.substring(0, 1).trim().equals("")) {
                                    lcxTig = lcxTig.trim();
                                }


                                // Values and texts are cleared, so a promotion type with no case
                                // below ends up with empty texts.
                                pdPreVal=0;
                                pdPrePor=0;
                                pcPreDesFecha="";
                                pcPreDes="";

                                // The classes are read back from positions 85-90 and 90-95 of the
                                // selected key.
                                cClaA=lcCla.substring(85,90);
                                cClaC=lcCla.substring(90,95);

                                oPromExt= gestorPROMEXT.LeePromExt(lcxArt,
                                        StringToInteger(lcCla.substring(15,19)),
                                        StringToInteger(lcCla.substring(19,22)),
                                        StringToInteger(lcCla.substring(22,26)),
                                        StringToInteger(lcCla.substring(26,29)),
                                        StringToInteger(lcCla.substring(29,32)),
                                        StringToInteger(lcCla.substring(32,35)),
                                        StringToInteger(lcCla.substring(35,38)),
                                        StringToInteger(lcCla.substring(38,41)),
                                        lcxCli,
                                        StringToInteger(lcCla.substring(51,55)),
                                        StringToInteger(lcCla.substring(55,58)),
                                        StringToInteger(lcCla.substring(58,61)),
                                        StringToInteger(lcCla.substring(61,64)),
                                        StringToInteger(lcCla.substring(64,67)),
                                        StringToInteger(lcCla.substring(67,70)),
                                        StringToInteger(lcCla.substring(70,73)),
                                        StringToInteger(lcCla.substring(73,76)),
                                        lcxTig,
                                        StringToInteger(lcCla.substring(79,82)),
                                        StringToInteger(lcCla.substring(82,85)),
                                        cClaA,
                                        cClaC,
                                        piIndex);

                                   if (oPromExt!=null) {

                                    piPreTip=oPromExt.getTipo();
                                    // pcPreCla is the key plus a 15-character slot that holds the
                                    // raw article code only for unique promotions.
                                    pcPreCla=lcCla;

                                    if (oPromExt.getUnico().trim().equals("1")) {
                                        pcPreCla = pcPreCla + MdShared.LPAD(lcCodArt, 15);
                                    }
                                    else {
                                        pcPreCla = pcPreCla + "               ";
                                    }

                                    // Disallowed types are neither described nor written.
                                    if(checkTipoPermitido(listaTiposPermitidos, String.valueOf(piPreTip))) {
                                        switch (piPreTip) {
                                            case 2:
                                                pdPreVal = oPromExt.getCan1();
                                                pdPrePor = oPromExt.getCan2();
                                                break;
                                            case 3:
                                                pdPreVal = oPromExt.getCan1();
                                                pdPrePor = oPromExt.getCan2();
                                                break;
                                            case 4:
                                                pdPreVal = oPromExt.getVal();
                                                break;
                                            case 7:
                                                // Here liCual is reset for each promotion. The table
                                                // key is lcCla without its six-digit tail, padded
                                                // with blanks to 120 characters.
                                                liCual = 0;
                                                String cClaTabla = lcCla.substring(0,lcCla.length()-6);
                                                cClaTabla=cClaTabla + MdShared.Repite(" ", 120 - cClaTabla.length());

                                                if (oGeneral.getPlus().substring(6, 7).equals("1")) {
                                                    lcxArt = cClaTabla.substring(0, 15);
                                                    lcxArt = MdShared.RPAD(lcxArt, 15);
                                                    cClaTabla = lcxArt + cClaTabla.substring(15, cClaTabla.length());
                                                }

                                                cQuery = "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = '" + cClaTabla + "' order by fcPrxTClave ";

                                                Cursor rdr1 = db.rawQuery(cQuery, null);
                                                if (rdr1.moveToFirst()) {
                                                    do {
                                                        // Column 22 "1" rewrites the tail of lcCla with the
                                                        // raw article code, and column 23 "0" clears
                                                        // pcPreCla. Pairs among columns 2-11 and 12-21 are
                                                        // counted as for offers: exactly one gives the two
                                                        // values, and none clears lcCla.
                                                        if (rdr1.getString(22).trim().equals("1")) {
                                                            lcCla = lcCla.substring(0, 84) + MdShared.LPAD(lcCodArt, 15);
                                                        }
                                                        if (rdr1.getFloat(2) != 0 && rdr1.getFloat(12) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(3) != 0 && rdr1.getFloat(13) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(4) != 0 && rdr1.getFloat(14) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(5) != 0 && rdr1.getFloat(15) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(6) != 0 && rdr1.getFloat(16) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(7) != 0 && rdr1.getFloat(17) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(8) != 0 && rdr1.getFloat(18) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(9) != 0 && rdr1.getFloat(19) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(10) != 0 && rdr1.getFloat(20) != 0) {
                                                            liCual++;
                                                        }
                                                        if (rdr1.getFloat(11) != 0 && rdr1.getFloat(21) != 0) {
                                                            liCual++;
                                                        }

                                                        if (liCual == 1) {
                                                            pdPreVal = rdr1.getFloat(2);
                                                            pdPrePor = rdr1.getFloat(12);
                                                        }
                                                        if (liCual == 0) {
                                                            lcCla = "";
                                                        }
                                                        if (rdr1.getString(23).trim().equals("0")) {
                                                            pcPreCla = "";
                                                        }
                                                    } while (rdr1.moveToNext());
                                                }
                                                rdr1.close();
                                                break;
                                            case 8:
                                                pdPreVal = oPromExt.getVal();
                                                break;
                                            case 9:
                                                pdPreVal = oPromExt.getVal();
                                                break;
                                        }

                                        // When the OfertasTab row for the table number held in the
                                        // value has column 22 set to "1", type 9 becomes 10.
                                        if (piPreTip==9) {
                                            cQuery="SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+ String.format(Locale.getDefault(), "%03d", (int)oPromExt.getVal());

                                            Cursor rdr1 = db.rawQuery(cQuery, null);
                                            if (rdr1.moveToFirst()) {
                                                do {
                                                    if (rdr1.getString(22).trim().equals("1")) {
                                                        piPreTip = 10;
                                                    }
                                                } while (rdr1.moveToNext());
                                            }
                                            rdr1.close();
                                        }
                                        // The description takes 30 places. For dated promotions
                                        // the dd/MM/yyyy range follows in another 30 places, and
                                        // the type text below is not built, so pcPreDesFecha stays
                                        // empty.
                                        pcPreDes=MdShared.RPAD(oPromExt.getDesc(),30);



                                        if (oPromExt.getSiFec().trim().equals("1")){
                                            cDesFec=oPromExt.getDeFec();
                                            cDesFec=cDesFec.substring(6,8) +"/"+ cDesFec.substring(4,6) +"/"+ cDesFec.substring(0,4);
                                            cDesFec2=oPromExt.getHaFec();
                                            cDesFec2=cDesFec2.substring(6,8) +"/"+ cDesFec2.substring(4,6) +"/"+ cDesFec2.substring(0,4);

                                            pcPreDes=pcPreDes + MdShared.RPAD(cDesFec + "-" + cDesFec2,30);


                                        }
                                        else {
                                            // Promotions without dates get a headline in
                                            // pcPreDesFecha and a value text in pcPreDes. Type 3
                                            // replaces the description with the quantities, type 8
                                            // shows the value negated, and type 7 shows a fixed
                                            // placeholder when either value is 0.
                                            switch (piPreTip) {
                                                case 2:
                                                    pcPreDesFecha=pcPreDesFecha+MdShared.RPAD("Promocion A x B ",40);
                                                    pcPreDesFecha = pcPreDesFecha + MdShared.RPAD(MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdPrePor  , oGeneral.getDeciCan()).trim(), 40);
                                                    pcPreDesFecha = pcPreDesFecha + MdShared.RPAD("", 40);
                                                    break;
                                                case 3:
                                                    pcPreDesFecha= "Obsequio de art\u00edculo ("+ oPromExt.getObs().trim() + "/"+ String.format(Locale.getDefault(), "%03d",  oPromExt.getPres())  +")";

                                                    cQuery="SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+ oPromExt.getObs() +"' AND Articulos.fiArtPrese = "+ String.format(Locale.getDefault(), "%03d",  oPromExt.getObsPres());
                                                    cFecha="";
                                                    Cursor rdr1 = db.rawQuery(cQuery, null);
                                                    if (rdr1.moveToFirst()) {
                                                        do {
                                                            cFecha = rdr1.getString(0);
                                                        }while (rdr1.moveToNext());
                                                    }
                                                    rdr1.close();

                                                    pcPreDesFecha = pcPreDesFecha + cFecha;
                                                    pcPreDes=MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdPrePor  , oGeneral.getDeciCan());
                                                    break;
                                                case 4:
                                                    pcPreDesFecha = MdShared.RPAD("Descuento en %", 40);
                                                    pcPreDes = MdShared.fFormataVer(pdPreVal, 2).trim();
                                                    break;
                                                case 7:
                                                    pcPreDesFecha = "Promoci\u00f3n en cantidad segun Tabla";
                                                    if (pdPreVal!=0&&pdPrePor!=0) {
                                                        pcPreDes = MdShared.fFormataVer(pdPreVal, oGeneral.getDeciCan()).trim() + "+" + MdShared.fFormataVer(pdPrePor, oGeneral.getDeciCan()).trim();
                                                    }
                                                    else {
                                                        pcPreDes = "PROM. A + B";
                                                    }
                                                    break;
                                                case 8:
                                                    pcPreDesFecha = MdShared.RPAD("Descuento en Importe", 40);
                                                    pcPreDes = MdShared.fFormataVer(-pdPreVal, oGeneral.getDeciPre()).trim();
                                                    break;
                                                case 9:
                                                    pcPreDesFecha = "Condicion x Cantidad";
                                                    pcPreDes = "Tabla a aplicar ("+ MdShared.fFormataVer(pdPreVal,2).trim() +")";
                                                    break;
                                                case 10:
                                                    pcPreDesFecha = "Condicion x Cantidad";
                                                    pcPreDes = "Tabla a aplicar ("+ MdShared.fFormataVer(pdPreVal,2).trim() +")";
                                                    break;
                                            }
                                        }


                                         // The next index follows every row written so far; an
                                         // empty table gives 1.
                                         cQuery = "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                                         Cursor d=db.rawQuery(cQuery, null);
                                         int liUltimoID=0;
                                         if (d.moveToFirst()) {
                                             liUltimoID = d.getInt(0);
                                             d.close();
                                         }
                                         if (liUltimoID==0) {
                                             liUltimoID = 1;
                                         }
                                         else {
                                             liUltimoID = liUltimoID + 1;
                                         }

                                         if (pcPress.trim().equals("")) {
                                             pcPress="0";
                                         }

                                        // A headline shorter than 30 characters after trimming
                                        // absorbs the value text and empties the second column.
                                        // Example: "Descuento en %" (14 characters) becomes that
                                        // text, a space and the value. Type 2's three 40-place
                                        // blocks trim to more than 40 characters, so that text
                                        // stays split. For dated rows the empty headline takes the
                                        // description and the range.
                                        if (pcPreDesFecha.trim().length()<30){
                                            pcPreDesFecha = pcPreDesFecha.trim()+" "+ pcPreDes.trim();
                                            pcPreDes="";
                                        }


                                        String cComm1="INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes, fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo) VALUES (?,?,?,?,?,?,?,?)";
                                        // Written as type "P" with the width chosen for the
                                        // category.
                                        db.execSQL(cComm1, new Object[]{liUltimoID, pcArt, Integer.parseInt(pcPress), String.valueOf(pcDescripcion), pcPreDesFecha.trim(), pcPreDes.trim(), piTamanio, "P"});
                                    }

                                }
                            }
                        }
                    }
                }
                while(rdr.moveToNext());

            }
            rdr.close();
        }

        catch (Exception e)
        {
            cAux = e.getMessage();
            AvisoChulo("ERROR (LeeCondionesPRE)", cAux, "");
        }
    }

    /**
     * Resets the promotion type, key, values and value text; pcPreDesFecha is not among them.
     */
    private void AceraPrE(){
        piPreTip  = 0;
        pcPreCla  = "";
        pdPrePor = 0;
        pdPreVal = 0;
        pcPreDes  = "";
    }

    /**
     * Resets the offer state; LeeCondicionesOFE calls it once before reading.
     */
    private void AceraOfertas(){
        piOfTip  = 0;
        piOfApl  = 0;
        pcOfCla  = "";
        pdOfPor = 0;
        pdOfVal = 0;
        pcOfDes  = "";
    }


    /**
     * Returns today's date as dd/MM/yyyy in the default locale. The readers rely on that order
     * when they cut out yyyyMMdd.
     */
    private String Today() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    /**
     * Each gestor wraps the same db handle, so this must run after AbrirBD succeeded. A failure is
     * only toasted and the chain continues.
     */
    private void CargaGestores() {
        try {
            gestorGEN	= new GestorGeneral(db);
            gestorAGE   = new GestorAgente(db);
            gestorCLI   = new GestorCliente(db);
            gestorART   =   new GestorArt(db);
            gestorOFERTA=   new GestorOfertas(db);
            gestorPROMEXT=  new GestorPromExt(db);
        } catch (Exception e) {
            Toast.makeText(this,""+e,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The general settings supply the agent code, the decimals and the Plus switch string that the
     * readers use.
     */
    private boolean CargaGenerales() {
        try
        {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaAgente() {
        try
        {
            // A missing agent, returned as null, counts as a failure.
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean CargaCliente() {
        try
        {
            // The address number is passed as an unpadded decimal string, e.g. 5 as "5".
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d",  piDE));
            return oCliente != null;
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Has no handler of its own, so an exception reaches the catch in ObtenerArticulos.
     */
    private void CargaClasesCLI() {pcClasesCLI=gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));}

    /**
     * Returns the number of rows the query yields, not a column value, so callers use it as an
     * existence test; e.g. two exclusion rows give 2. A failure while stepping returns -1, which
     * callers testing against 0 treat like a match. An error in rawQuery itself is not caught
     * here.
     */
    public int ExecuteScalar(String cQuery){
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum=iNum+1;
                }
                while(cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        }
        catch (Exception e)
        {
            cursor.close();
            return -1;
        }
    }

    /**
     * Closes the handle and the helper before finishing; the exit button uses it. No result is
     * set.
     */
    private void Salida() {
        if (db!=null){
            db.close();
        }
        myBDAdapter.close();
        finish();
    }

    /**
     * Parses the trimmed text as an int and gives 0 on bad input. Commas become dots, so a value
     * like "1,5" still fails to parse and yields 0. A null argument throws.
     */
    private int StringToInteger (String cValor){
        int iRes=0;
        try {
            iRes=Integer.parseInt(cValor.trim().replace(",","."));
            return iRes;
        }
        catch (NumberFormatException nfe) {
            return iRes;
        }
    }

    /**
     * Tells the window to keep the soft keyboard hidden, and hides it now if a view holds focus.
     */
    public void OcultaTeclado() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getCurrentFocus();
        if (cur_focus != null) {inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);}
    }

    /**
     * Not cancelable, and accepting also finishes the activity, so every error ends this screen.
     * Called from the readers in the background task, it shows itself on the UI thread.
     */
    public void AvisoChulo(final String cTitu, final String cMensaje, final String cMensaje2) {
        // When called from the background task, it reposts itself on the UI thread and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    AvisoChulo(cTitu, cMensaje, cMensaje2);
                }
            });
            return;
        }
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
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

        // The dialog layout has a yes/no button bar and an accept bar; only the accept bar is
        // shown.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button dialogButton = (Button) customDialog.findViewById(R.id.btAceptar);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                finish();
            }
        });
        customDialog.show();
    }

    /**
     * Background load: shows the progress dialog, fills TmpFichArti through the readers and
     * Lista_articulo from it, then shows the list or the no-conditions dialog. Fields written in
     * doInBackground are read in onPostExecute.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            progress.setTitle("Cargando condiciones....");
            progress.setMessage("Por favor espere.......");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String cArt, cDes,cTxt,cTxt2,cTipo,cQuery;
            int iPress, iTama;

            // Starts at 0 and is set to 1 only when a row is read back.
            iHayCondi=0;
            try {
                int li = 0;

                // Emptied before the readers because LeeCondiciones numbers its rows from 1 and
                // the other readers continue from MAX.
                db.execSQL("DELETE FROM TmpFichArti");

                // Table rows are written first, then offers, then promotions, and the promotions
                // only when both switches are set.
                LeeCondiciones();
                LeeCondicionesOFE();
                if (oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
                    if (oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                        LeeCondicionesPRE();
                    }
                }
                // DISTINCT merges rows that are identical in every selected column, since the
                // index is not selected. The left join adds the default image file name where one
                // exists and null otherwise. Ordering by type string lists "A" offers, then "P"
                // promotions, then "T" tables, each by code and presentation.
                cQuery = "SELECT distinct tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress, tmpFichArti.fcTmpADes, tmpFichArti.fcTmpATxt,  tmpFichArti.fcTmpATxt2, Artimg.fcArtImgFich, tmpFichArti.fiTmpATamanio, tmpFichArti.fcTmpATipo  FROM TmpFichArti LEFT OUTER JOIN ARTIMG on (tmpFichArti.fcTmpAArt = Artimg.fcArtImgCod  AND tmpFichArti.fiTmpAPress = Artimg.fiArtImgPrese  AND ARTIMG.fcArtImgPredet=1 )  ORDER BY tmpFichArti.fcTmpATipo, tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress";

                Cursor rdr = db.rawQuery(cQuery, null);
                if (rdr.moveToFirst()) {
                    do {
                        cArt = rdr.getString(0);
                        iPress = rdr.getInt(1);
                        cDes = rdr.getString(2);
                        cTxt = rdr.getString(3);
                        cTxt2 = rdr.getString(4);
                        String imagen = rdr.getString(5);
                        iTama = rdr.getInt(6);
                        cTipo = rdr.getString(7);

                        // Each row read becomes one ArtiCondi carrying the code, presentation,
                        // description, both text columns, image, width and type.
                        oArtiCondi = new ArtiCondi(cArt, iPress, cDes, cTxt, cTxt2, imagen, iTama, cTipo) ;
                        Lista_articulo.add(oArtiCondi);
                        iHayCondi=1;
                        li++;


                    } while (rdr.moveToNext());
                }
                rdr.close();

            } catch (Exception e) {

                // Any exception that escapes the readers, such as a null customer reached before
                // their own try blocks, ends in the no-conditions dialog. Rows already read stay
                // in Lista_articulo but are not shown.
                iHayCondi=0;
            }
            // The result is not used; onPostExecute decides by iHayCondi.
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress.dismiss();

            // Accepting this dialog finishes the activity.
            if (iHayCondi==0 ) {
                AvisoChulo("Sin condiciones especiales", "Cliente no afectado por condiciones especiales", "");
            }
            else
            {
                refreshArticleList();
            }
        }
    }
}
