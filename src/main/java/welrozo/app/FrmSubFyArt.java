/*
 * Shows the catalogue as subfamily tiles (gridV1) beside article tiles (gridV2) in a sliding pane,
 * filled by SQLite queries over ARTICULOS and ARTIMG. onCreate reads the extras, lets
 * cargarPosiCata overlay what the last search stored in the "parametros" preferences, and opens
 * the database and the Gestor* helpers. It then builds the first list and may reopen FrmCataArti
 * at a saved position. With a client and option 1, ObtenerArtBus2 refills TmpFichArti through
 * LeeCondiciones, LeeCondicionesOFE and LeeCondicionesPRE and lists that table instead. Taps open
 * FrmCataArti with the current query or, when piLineas is 1, mark articles that GrabarArtSelecc
 * stores through GestorTmpInv.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import java.util.ArrayList;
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
import welrozo.beans.ArtiCondi;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.Ofertas;
import welrozo.beans.PromExt;
import welrozo.beans.Subfamilia;
import welrozo.uti.DialogoAcotaCata;
import android.database.Cursor;
import android.widget.AdapterView;
import welrozo.adapters.SubfamiliaAdapter;
import welrozo.adapters.Art3Adapter;
import java.text.SimpleDateFormat;
import java.util.Date;
import welrozo.beans.MdShared;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import java.io.File;

/**
 * Implements the SearchView listener so that action-bar text refreshes the grid through
 * ObtenerArtBus2. Most state lives in fields that the query builders, the grid click handlers and
 * the condition readers write and read in turn, so the order of calls matters more than the
 * arguments in several places.
 */
public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener{
/**
 * Tiles for gridV1. ObtenerSubFam clears and refills this same list object on each call and then
 * binds a new SubfamiliaAdapter to it.
 */
private final ArrayList<Subfamilia> lista_subfamilia = new ArrayList<>();
/**
 * Backs gridV2 under every adapter this class binds. Each query method clears and refills it, the
 * click handlers index it by grid position, and GrabarArtSelecc walks it for flagged items. A
 * refill creates new Articulo objects with the flag false, so any marks not yet stored are
 * dropped.
 */
private final ArrayList<Articulo> lista_articulo = new ArrayList<>();
private Subfamilia oSubFam;
/**
 * Latest ArticuloGVAdapter. The selection handlers read its selectedPositions and call
 * notifyDataSetChanged on it. When tree makes a query method bind an Art3Adapter instead, this
 * field keeps pointing at the previous ArticuloGVAdapter.
 */
ArticuloGVAdapter famAdap;
/**
 * Sentinel -2 for "all". As a family it drops the family clause and hides the subfamily grid; as a
 * subfamily it drops the subfamily clause. Many methods test the literal -2 rather than this
 * constant, so both spellings must change together.
 */
private final int VerTodo = -2;
/**
 * Subfamily code 0. In ObtenerArt and ObtenerArtBus it keeps a clause "fiArtSubf=0" and lists only
 * articles without a subfamily, matching the "Sin Subfamilia" tile; in ObtenerArtBus2 and
 * PrimeroArt, 0 drops the subfamily clause instead.
 */
private  final int SinSubfamilia = 0;
/**
 * Left grid of subfamily tiles; hidden by PrimeroArt when the family is -2, and its layout width
 * is subtracted from the screen width in AjustarCatalogoIni.
 */
private GridView gridV1;
private GridView gridV2;
/**
 * Database helper kept so borrarDatosPrefe can close it together with db; AbrirBD replaces both.
 */
private GestorBD myBDAdapter;
/**
 * Shared connection used by every query here and handed to all Gestor* objects and to
 * DialogoAcotaCata; Reabre reopens it when it is null or closed.
 */
private SQLiteDatabase db;
private GestorArt gestorART;
private SearchView mSearchView;
private TextView tvCantCata;
/**
 * Filter codes from the extras. ObtenerArtBus2 tests these fields, not its own arguments, to
 * decide which group, section, manufacturer, brand and option clauses to add, so callers set the
 * fields first, as finDialogoCC does. iOpcion 1 limits the list to current offers.
 */
private int  iOpcion, iGrupo, iSeccion,iFabricante, iMarca;
private SlidingPaneLayout mLayout;
/**
 * Chooses the adapter in the query methods: false builds a new ArticuloGVAdapter, true binds an
 * Art3Adapter to the same list. Vistas sets it true for the 3-column (coming from 2) and 4-column
 * layouts and false for the 2-column and the 3-column (coming from 4) ones.
 */
private boolean tree=false;
//Artículo
private Articulo oArt;
/**
 * Article classes as a search string, filled inside LeeCondicionesPRE from gestorART and searched
 * for a promotion's article class followed by ";".
 */
private String pcClasesART;
/**
 * Current family, subfamily and division. Several click handlers overwrite them with the tapped
 * article's own values just before opening FrmCataArti, so later reloads, prompts and saved
 * preferences use that article's classification.
 */
private int iFamilia, iSubFamilia, iDivision;
private GestorCliente gestorCLI;
private Cliente oCliente;
/**
 * cQuery holds the last article query built by ObtenerArt, ObtenerArtBus or ObtenerArtBus2 and
 * travels to FrmCataArti as "Consulta". cArtiBusca equal to "@@@" marks plain browsing; any other
 * value is treated as search text. pcClasesCLI is the client's class string built by
 * CargaClasesCLI.
 */
private String cClase, cQuery, cQueryp,cArtiBusca, pcClasesCLI, pcDescripcion = "",cQuery1, cQuery2;
/**
 * Basket bar: shown only when piLineas is 1, hidden otherwise.
 */
private LinearLayout lyCesta;
private Button btnCesta;
/**
 * Remembers which column count the grid had before the pane moved. The slide handler widens 3 to 4
 * only while it is true, and onPanelOpened returns to 3 when true and to 2 when false.
 */
private boolean plArtGran=true;
/**
 * Gestor for supplier links; null until CargaGestores runs, and used only in the PrimeroArt tap
 * handler when pcProvNota is set.
 */
private GestorNEArt gestorNEART=null ;
private ArtiCondi oArtiCondi=null ;
private Articulo oArticulo;
/**
 * Static reference to the running screen, set first thing in onCreate; it holds the most recently
 * created instance even after that instance has finished.
 */
public static  Activity Articulo;
/**
 * True while the pane is closed and the grid spans the screen. Vistas uses it to step between 3
 * and 4 columns instead of 2 and 3; the slide handler sets it and onPanelOpened clears it.
 */
private boolean plExpand=false;
/**
 * Type codes "1" to "12", filled in onCreate. checkTipoPermitido against this list decides whether
 * a condition, offer or promotion type is described and written to TmpFichArti, so a type of 0 or
 * 13 writes nothing.
 */
List<String> listaTiposPermitidos=new ArrayList<>();
/**
 * Column count restored by cargarPosiCata from "NumColumnsCata" (default 2, with -1 mapped to 3 or
 * 2). In onCreate a value below 3 opens the pane; 3 or more shows the expanded grid.
 */
private int iNumColumnsCata;
//para comprobar si tiene el articulo ya en el documento o pedido
private String pcPress = "", pcCli, pcArt = "", pcCoeDes="",pcCoeDesFecha="",pcPreDesFecha="", 
                pcOfCla="", pcOfDes="",pcOfDesFecha="",pcPreCla="",pcPreMensa="",
                pcPreDes="",pcPedido="",pcProvNota="";
/**
 * Values found while reading conditions: pdCEVal from CondiSLin, pdOfVal and pdOfPor from offers,
 * pdPreVal and pdPrePor from promotions. AceraOfertas and AceraPrE reset the offer and promotion
 * ones; pdCEVal keeps its last value across calls.
 */
private float  pdPreVal, pdPrePor, pdOfVal, pdOfPor, pdCEVal;
// Condiciones
// Clave de Grupo
// Clave de Familia
// Clave de Subfamilia
// Clave de Division
// Clave de Fabricante
// Clave de Marca
// Clave Seccion
private int iSubfCata,iFamCata, iDivCata,piDivi, piFam,piSubf,piSecc,piGru,piFab,
            piMarca,piCETip, piPreTip, piDE, piOfApl, piOfTip, piTabNego ;
/**
 * iPosiCata is the FrmCataArti position stored under "posiCata" (-1 when absent) that makes
 * onCreate reopen that screen. piLineas equal to 1, from the "Lineas" extra, turns grid taps into
 * selection and shows the basket bar.
 */
private int iPosiCata, piLineas ;
/**
 * Written to fiTmpATamanio in TmpFichArti rows: 4 when the row describes a whole family, 3
 * otherwise. The "T" rows from LeeCondiciones use a literal 3 instead of this field.
 */
private int piTamanio=3;
private final int piFactura=1;
/**
 * plCodCata, from "codartcata", makes ArticuloGVAdapter show the code before each description.
 * lEntradaDirectaCata is true when the "CODIGO" extra is 0 or absent, and then ObtenerArtBus2 does
 * not store the *RC "recent" preferences.
 */
private boolean plCodCata, lEntradaDirectaCata, lventacatalong;
/**
 * Names the filter level the caller came from ("Grupo", "Seccion", "Fabricante" or "Marca"). A
 * non-empty value sends onCreate to ObtenerArtBus2, and a matching value keeps that level's clause
 * even when its code is 0.
 */
private String pcFiltrandoPor;
/**
 * Reads full offers by key in LeeCondicionesOFE; built in CargaGestores on the same db.
 */
private GestorOfertas gestorOFERTA;
/**
 * Reads full promotions by key in LeeCondicionesPRE; built in CargaGestores.
 */
public GestorPromExt gestorPROMEXT;
private PromExt oPromExt;
private Ofertas oOferta;
private General oGeneral;
private GestorGeneral gestorGEN;
/**
 * Callback handed to DialogoAcotaCata by DialogoAcota; created in onCreate, so it exists before
 * any menu item can be chosen.
 */
public DialogoAcotaCata.Acotaciones myListener ;
/**
 * Rebuilt on db by GrabarArtSelecc and contadorDeART each time they run.
 */
private GestorTmpInv gestorTmpInv;
private GestorAgente gestorAGE;
private Agente oAgente;
/**
 * Error dialog shown by AvisoChulo; its Aceptar button also finishes the activity.
 */
private Dialog customDialog = null;
/**
 * Answers of the blocking dialogs: DialogoAvisoArt sets plResul from Si or No, and AvisoYN sets
 * plContinua from SI or NO. The tap handlers read them right after the dialog call returns.
 */
private boolean plResul = false,plContinua = false;
/**
 * Yes/No or notice dialog of DialogoAvisoArt; any previous one is dismissed before a new one is
 * built.
 */
private Dialog customDialog2 = null;
/**
 * Replaced on every DialogoAvisoArt call. Its callback throws a RuntimeException, which is how the
 * nested Looper.loop in that method is left once a button posts a message.
 */
private Handler handler = null;
/**
 * Request code 1 for FrmCesta; onActivityResult stores the marked articles when a result arrives
 * for it.
 */
private int piReCesta=1;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_subfyart);
        // Set before anything else, so the static field points at this instance even when the
        // set-up below fails.
        FrmSubFyArt.Articulo=this;
        gridV1 = (GridView) findViewById(R.id.gridView1);
        gridV2 = (GridView) findViewById(R.id.gridView2);
        mLayout = (SlidingPaneLayout) findViewById(R.id.slidingPane);
        lyCesta= (LinearLayout) findViewById(R.id.lycesta);
        btnCesta=findViewById(R.id.btok);
        tvCantCata=findViewById(R.id.tcCantCesta);
        // Shows the up arrow; onOptionsItemSelected treats android.R.id.home by finishing the
        // activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras are dereferenced without a null check, and this same Bundle is later extended
        // and passed to FrmCataArti, so every incoming extra travels on with the added keys.
        Bundle bundle = this.getIntent().getExtras();
          iFamilia = bundle.getInt("Familia");
          iSubFamilia = bundle.getInt("Subfamilia");
          iDivision = bundle.getInt("Division");
          cArtiBusca= bundle.getString("ArtiBusca");
          cClase= bundle.getString("Clase", "");
          // A missing class or "todas" in any case becomes the empty string, which ObtenerArtBus2
          // reads as no class filter.
          if (cClase == null || "todas".equals(cClase.toLowerCase(Locale.getDefault()))) cClase="";
          iGrupo=bundle.getInt("Grupo") ;
          iSeccion=bundle.getInt("Seccion");
          iFabricante=bundle.getInt("Fabricante");
          iMarca=bundle.getInt("Marca");
          iOpcion=bundle.getInt("rbOpcion");
          // CODIGO 0 or absent means the catalogue was entered directly; any other value leaves
          // lEntradaDirectaCata false, and ObtenerArtBus2 then stores the *RC preferences.
          lEntradaDirectaCata= (bundle.getInt("CODIGO", 0) == 0);
          pcCli=bundle.getString("Cliente","");
          piDE=bundle.getInt("DE", 0);
          piLineas=bundle.getInt("Lineas", 0);
          // Document code used by ComprobarArt to look for the article among PEDIDOSLIN lines; an
          // empty value searches lines whose fcPed is empty.
          pcPedido=bundle.getString("cpedido","");
          // Supplier code; when non-empty, the PrimeroArt tap handler requires the article to be
          // linked to it through GestorNEArt.VinculadoProd.
          pcProvNota=bundle.getString("cprove","");
          // Negotiation table number; 0 disables the SiNegociado test in the PrimeroArt tap
          // handler.
          piTabNego=bundle.getInt("piTabNego", 0);
          pcFiltrandoPor=bundle.getString("FiltrandoPor", "");
          listaTiposPermitidos.clear();
          listaTiposPermitidos.add("1"); listaTiposPermitidos.add("2"); listaTiposPermitidos.add("3"); listaTiposPermitidos.add("4");
          listaTiposPermitidos.add("5"); listaTiposPermitidos.add("6"); listaTiposPermitidos.add("7"); listaTiposPermitidos.add("8");
          listaTiposPermitidos.add("9"); listaTiposPermitidos.add("10"); listaTiposPermitidos.add("11"); listaTiposPermitidos.add("12");
          // Must run after the extras are read: it copies iFamilia, iSubFamilia and iDivision into
          // the saved-position fields, and when "ventacatalong" is true it replaces cArtiBusca,
          // iGrupo, iSeccion, iFabricante, iMarca and iOpcion with the values stored by the last
          // search. It only reads preferences, so it can run before the database opens.
          cargarPosiCata(); 
        try{
            // AbrirBD must come first, because every Gestor* object in CargaGestores is built on
            // the db field it sets.
            AbrirBD();
            CargaGestores();
            // "@@@" marks browsing without search text: the tiles are filled unless the family is
            // -2, PrimeroArt lists the articles, the pane opens and the grid shows two columns.
            if (cArtiBusca.trim().equals("@@@")){
                if(iFamilia != VerTodo )ObtenerSubFam(iFamilia);
                PrimeroArt( iFamilia); 
                mLayout.openPane();
                // Two columns fit beside the open pane; AjustarCatalogoIni then narrows gridV2 by
                // gridV1's width.
                gridV2.setNumColumns(2);
                AjustarCatalogoIni();
                // A stored position of 0 or more reopens FrmCataArti straight away with CODIGO 1,
                // the saved family, division and subfamily codes, and cQuery as "Consulta".
                if (iPosiCata > -1){
                    Intent i;
                    i = new Intent(getApplicationContext(), FrmCataArti.class);
                    bundle.putInt("posicion",  iPosiCata);
                    bundle.putInt("CODIGO" ,  1);
                    bundle.putInt("FAMILIA", iFamCata);
                    bundle.putInt("divisiones" , iDivCata);
                    bundle.putInt("Subfamilia",  iSubfCata);
                    bundle.putString("Consulta" , cQuery);
                    // Each flag key is added only in its case: SubfVerTodo and FamVerTodo when the
                    // saved code is -2, and siVerTodo when the saved division is 0.
                    if (iSubfCata== VerTodo)  bundle.putInt("SubfVerTodo", VerTodo);
                    if (iFamCata == VerTodo) bundle.putInt("FamVerTodo", VerTodo);    
                    if (iDivCata == 0) bundle.putInt("siVerTodo", VerTodo);    
                    i.putExtras(bundle);
                    startActivity(i);  
                }    
            }else{
                // With no group, section, manufacturer, brand, class, option or FiltrandoPor, the
                // screen behaves as a family search: the tiles are loaded unless the family is -2,
                // and iNumColumnsCata picks the layout.
                if (iGrupo==0 && iSeccion==0 && iFabricante==0 && cClase.trim().equals("") 
                        && iMarca==0 && iOpcion==0 && pcFiltrandoPor.trim().equals("")){
                    // Family -2 has no subfamilies to list, so three columns are forced and the
                    // pane stays closed.
                    if(iFamilia == VerTodo ){
                        iNumColumnsCata= 3;
                    }else{
                        ObtenerSubFam(iFamilia);
                    }
                    // Fewer than three columns opens the pane and lists the family with
                    // PrimeroArt; three or more keeps it closed with the grid at full width. In
                    // both cases ObtenerArtBus below refills the list and replaces the click
                    // listeners, so its result is what the user sees.
                    if (iNumColumnsCata<3){
                        PrimeroArt( iFamilia);
                        mLayout.openPane();
                        gridV2.setNumColumns(iNumColumnsCata);
                        AjustarCatalogoIni();
                    } else{
                        gridV2.setNumColumns(iNumColumnsCata);
                        plExpand=true;
                        AjustarCatalogoFin();
                    }
                    // Subfamily 0 from the extras means none was chosen and becomes -2, so
                    // ObtenerArtBus adds no subfamily clause; left as 0 it would list only
                    // articles without a subfamily.
                    if (iSubFamilia==0) iSubFamilia=VerTodo;
                    ObtenerArtBus( iFamilia, iSubFamilia, iDivision,  cArtiBusca.toUpperCase(Locale.getDefault()) );
                }else{
                    // Any extra filter shows the expanded three-column grid and goes through
                    // ObtenerArtBus2, whose client and offer rules may build the list from
                    // TmpFichArti.
                    gridV2.setNumColumns(3);
                    plExpand=true;    
                    AjustarCatalogoFin();
                    if (iSubFamilia==0) iSubFamilia=VerTodo;
                    // Search text and class are uppercased here; ObtenerArtBus2 matches both in
                    // lower and upper case, so this does not narrow the results.
                    ObtenerArtBus2( iFamilia, iSubFamilia, iDivision,  cArtiBusca.toUpperCase(Locale.getDefault()), 
                            cClase.toUpperCase(Locale.getDefault()), iGrupo, iSeccion, iFabricante, iMarca, iOpcion);
                }
            // Same reopening of FrmCataArti as in browse mode, but with CODIGO 2 for a search, and
            // cQuery now holds the query just built.
            if (iPosiCata > -1){
                Intent i;
                i = new Intent(getApplicationContext(), FrmCataArti.class);
                bundle.putInt("posicion",  iPosiCata);
                bundle.putInt("CODIGO" ,  2);
                bundle.putInt("FAMILIA", iFamCata);
                bundle.putInt("divisiones" , iDivCata);
                bundle.putInt("Subfamilia",  iSubfCata);
                bundle.putString("Consulta" , cQuery);
                if (iSubfCata== VerTodo)  bundle.putInt("SubfVerTodo", VerTodo); 
                    if (iFamCata == VerTodo) bundle.putInt("FamVerTodo", VerTodo);    
                    if (iDivCata == 0) bundle.putInt("siVerTodo", VerTodo);    
                    i.putExtras(bundle);
                    startActivity(i);  
                }
            }
        }catch (Exception e) {
            // Start-up failures, including a missing "ArtiBusca" extra, end up here and only show
            // a toast; the screen remains with whatever grid was already bound.
            Toast.makeText(getBaseContext(),  "onCreate"+e.getMessage(), Toast.LENGTH_LONG).show();
        }    
        // When the family is -2 every slide closes the pane again, so the subfamily list cannot
        // stay open. Once the pane is closed the grid widens one step and AjustarCatalogoFin gives
        // it the full screen width.
        mLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        try {
        if (iDivision == 0 && iFamilia ==  VerTodo ){
            mLayout.closePane();
        }if (iFamilia ==  VerTodo ){
            mLayout.closePane();
        }    
        // Set on every slide event, including a slide that ends open; onPanelOpened clears it
        // again.
        plExpand =true;    
        if (iDivision == 0 && iFamilia ==  VerTodo ){
            mLayout.closePane();
        }    
        // onPanelSlide fires many times during a drag, but a second call while closed changes
        // nothing: after 3 to 4 the count is 4, and after 2 to 3 plArtGran is false, so neither
        // branch matches again.
        if(!mLayout.isOpen()){
            if (gridV2.getNumColumns()==3 && plArtGran){
                gridV2.setNumColumns(4);
                plArtGran=true;
            } else if (gridV2.getNumColumns()==2){
                gridV2.setNumColumns(3);
                plArtGran=false;
            }   
            AjustarCatalogoFin();
        }    
    }catch (Exception e) {
        Toast.makeText(getBaseContext(),  "Panel Open"+e.getMessage(), Toast.LENGTH_LONG).show();
    }   
}
@Override
public void onPanelClosed(View arg0) {
}
@Override
public void onPanelOpened(View arg0) {
    try {
    plExpand =false; 
    // Opening undoes the widening: 3 columns when plArtGran is true, otherwise 2, and gridV2
    // shrinks by gridV1's width.
    if (plArtGran) {
        gridV2.setNumColumns(3);
        plArtGran=true;
    } else if (!plArtGran) {
        gridV2.setNumColumns(2);
        plArtGran=false;
    }
    AjustarCatalogoIni();
} catch (Exception e) {
    Toast.makeText(getBaseContext(),  "Panel Open"+e.getMessage(), Toast.LENGTH_LONG).show();
}
}
});
// Runs when DialogoAcotaCata closes; with lValido false nothing changes. The dialog's codes are
// copied into the fields before ObtenerArtBus2 because that method tests the fields to choose its
// clauses. Any exception here is discarded without a message.
myListener = new DialogoAcotaCata.Acotaciones() {
    @Override
    public void  finDialogoCC(String cTxtBusca, String cCla, String cGru, String cSecc, 
            String cFab, String cMar, int iCla, int iGru, int iSecc, int iFab, int iMar, 
            int iFam, int iSubfam, int iOpc, boolean lValido) {
        if (lValido) {
        try {
        if (iFam != iFamilia   ) {
            iFamilia = iFam;
        }
        // A changed subfamily reloads the tiles for the possibly new family; 0 is then stored as
        // -2 so the search does not narrow to articles without a subfamily.
        if ( iSubfam != iSubFamilia){
            ObtenerSubFam(iFamilia);
            if (iSubfam==0) iSubFamilia=VerTodo;else iSubFamilia = iSubfam;
        }
        // The dialog's class argument is passed straight to ObtenerArtBus2, which copies it into
        // cClase.
        iGrupo=iGru;
        iSeccion=iSecc;
        iFabricante=iFab;
        iMarca=iMar;
        iOpcion=iOpc;
        ObtenerArtBus2( iFamilia, iSubFamilia, iDivision,  cTxtBusca, 
            cCla, iGru, iSecc, iFab, iMar, iOpc);
        }catch (Exception e) {}
        }
    }
};
// Basket mode: a tap on the button stores the marked articles; a long tap opens FrmCesta, and when
// it returns onActivityResult stores them again.
if(piLineas==1){
    lyCesta.setVisibility(LinearLayout.VISIBLE);
    btnCesta.setOnClickListener(new Button.OnClickListener(){
    @Override
    public void onClick(View v) {
        GrabarArtSelecc();
    }
    });
    // Returning false lets the system also treat the gesture as a normal click after the long
    // click, as Android does for an unconsumed long press.
    btnCesta.setOnLongClickListener(new Button.OnLongClickListener(){
    @Override
    public boolean onLongClick(View v) {
        Intent i= new Intent(getApplicationContext(),FrmCesta.class);
        startActivityForResult(i, piReCesta);
        return false;
    }
    });

}else {
    lyCesta.setVisibility(LinearLayout.GONE);
}
// Shows the stored line count once at start-up; GrabarArtSelecc updates it after each save.
contadorDeART();
}

    @Override
    public void onBackPressed() {
        borrarDatosPrefe();

    }

    /**
     * Removing these keys resets what cargarPosiCata restores (saved position, filters and the
     * ventacatalong flag), so the next opening starts from the extras alone. "NumColumnsCata",
     * "codartcata" and the *RC keys are not in the list and survive. commit() writes synchronously
     * before the database closes.
     */
    private void borrarDatosPrefe() {
        SharedPreferences prefe= getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().
                remove("division").
                remove("familiaArt").
                remove("subfamiliaArt").
                remove("Filtro").
                remove("SubFiltro").
                remove("posiArt").
                remove("divCata").
                remove("famCata").
                remove("subfCata").
                remove("posiCata").
                remove("ventacata").
                remove("ventacatalong").
                remove("ArtiBuscaCata").
                remove("claseCata").
                remove("grupoCata").
                remove("seccionCata").
                remove("fabriCata").
                remove("marcaCata").
                remove("opcCata").
                remove("Familia").
                remove("Subfamilia").
                remove("ArtiBusca").
                remove("Grupo").
                remove("Seccion").
                remove("Fabricante").
                remove("Marca").
                remove("rbOpcion").
                commit();
        // Closes the helper and the database, so nothing may query db after this point; finish()
        // then leaves the screen.
        myBDAdapter.close();
                db.close();
                finish();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the "cata" menu and hooks its SearchView to this activity, so each keystroke
        // and each submit goes through ObtenerArtBus2 with the current filters.
        getMenuInflater().inflate(R.menu.cata, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u2026");
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens DialogoAcotaCata and returns at once. The home and item1 cases
        // only break out of the switch, so both reach Vistas(), which steps the grid's column
        // count; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_filtrar:
                DialogoAcota();return true;
            case R.id.item1:
                break;

         default:
                return super.onOptionsItemSelected(item);
        }
        Vistas();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Stores the marked articles when FrmCesta returns, whatever its result code or data; any
        // other request code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == piReCesta) {
            GrabarArtSelecc();
        }
    }

    private void DialogoAcota() {
        // The dialog receives this screen's open db and myListener; its answer arrives later in
        // finDialogoCC.
        final DialogoAcotaCata cdd = new DialogoAcotaCata(this,myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        cdd.db=db;
        cdd.show();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String cTextoBus="%";
        try {
            if(!newText.trim().equals("")){
                cTextoBus= newText;
            }
            ObtenerArtBus2( iFamilia,iSubFamilia, iDivision,  cTextoBus, 
                    cClase, iGrupo, iSeccion, iFabricante, iMarca, iOpcion);
        }catch (Exception e){
            Toast.makeText(this, "onQueryTextSubmit: " +e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        return false;
    }
	@Override
    public boolean onQueryTextSubmit(String text) {
 		 try {

            // The text is passed unchanged, so an empty submit adds no text clause at all.
            ObtenerArtBus2( iFamilia,iSubFamilia, iDivision,  text, 
                    cClase, iGrupo, iSeccion, iFabricante, iMarca, iOpcion);
        }catch (Exception e){
            Toast.makeText(this, "onQueryTextSubmit: " +e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
		return false;
    }


	/**
	 * Browse-mode list: reads the catalogue articles (fcArtSiCata=1) in one of four scopes, binds
	 * them to gridV2 with fresh click listeners and finally sets iSubFamilia to -2. Its SQL stays
	 * in cQueryp; cQuery and the preferences are left untouched, so the handlers pass whatever
	 * query was built last.
	 */
	public void PrimeroArt(int iFamiliaArt) {
		// Division 0 with family -2 lists the whole catalogue and hides the subfamily grid; a
		// division with family -2 lists that division and also hides it.
		if (iDivision ==0 && iFamilia==-2) {
			 cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fcArtSiCata=1 order by ARTICULOS.fcArtCodigo ";
			 gridV1.setVisibility(View.GONE);
		}
		else {
			if (iDivision !=0 && iFamilia == -2) { 
				cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtDiv="
						+ iDivision + " AND ARTICULOS.fcArtSiCata=1  order by ARTICULOS.fcArtCodigo ";
				gridV1.setVisibility(View.GONE);
			} else {
				// A chosen subfamily (neither 0 nor -2) narrows the family; 0 and -2 both list the
				// whole family here, unlike ObtenerArt, where 0 means articles without a
				// subfamily.
				if (iSubFamilia!=0 && iSubFamilia!=-2){ 
					cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="
						+ iFamiliaArt + " and ARTICULOS.fiArtSubf=" + iSubFamilia + " AND ARTICULOS.fcArtSiCata=1  order by ARTICULOS.fcArtCodigo " ;
				} else {
					cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="
							+ iFamiliaArt + " AND ARTICULOS.fcArtSiCata=1  order by ARTICULOS.fcArtCodigo " ;
					
				}	
				
			}	
		}
		// The LEFT OUTER JOIN keeps articles without a default image, whose fcArtImgFich is null;
		// an article with several default images appears once per image row. Results are ordered
		// by article code.
		Cursor curArtp = db.rawQuery(cQueryp, null);
		lista_articulo.clear();   
		if(curArtp.moveToFirst()){
			do{
				String imagen= curArtp.getString(curArtp.getColumnIndex("fcArtImgFich"));

				// Only the index, code, presentation, description, summary text, image file and
				// situation (column 6) come from the row; every other constructor argument is
				// passed as 0, 0f, null or false, including the selection flag.
				oArt = new Articulo(curArtp.getInt(0), curArtp.getString(1),curArtp.getInt(2),curArtp.getString(3),curArtp.getString(4), 0, 0, 0, 0, 0, 0, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, null, null, null, null, null, null, null, 0f, 0f, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, null, 0f, null, null, 0,  0f, null, null, 0,  0f, null, null, 0,  0f, null, null, 0, 0f, null, null, 0, 0f, null, null, 0 , 0f, 0f, null, null, null, null, imagen,0f, null, 0f, null, 0f, null, 0f, null, 0f, null, 0f,null,curArtp.getInt(6),0,0,0,0,0,0,false);
				lista_articulo.add(oArt);                    
			} while(curArtp.moveToNext());
		}
		curArtp.close();
		// A new adapter drops any selections held by the previous one.
		famAdap = new ArticuloGVAdapter(this, lista_articulo);
		gridV2.setAdapter(famAdap);
		

		// Long press opens FrmCataArti with CODIGO 1 at the tapped position. This method sets
		// iSubFamilia to -2 before any tap can happen, so "Subfamilia" is then -2, matching the
		// fixed SubfVerTodo key.
		gridV2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i;

				try {
					// se captura el evento de articulos
					// Define the way to pass to another activity the indexes
					// and level we are seeing in the list.
					i = new Intent(getApplicationContext(), FrmCataArti.class);

					Bundle bundle = new Bundle();
					bundle.putInt("CODIGO", 1 );
					bundle.putInt("FAMILIA", iFamilia);
					bundle.putInt("divisiones", iDivision);
					bundle.putInt("Subfamilia", iSubFamilia);
					bundle.putInt("posicion", position);

					bundle.putInt("SubfVerTodo", -2);
					bundle.putString("Consulta", cQuery);

					
					if (iFamilia==-2){bundle.putInt("FamVerTodo", -2);}
					if (iDivision==0){bundle.putInt("siVerTodo", -2);}

					
					
					i.putExtras(bundle);
					startActivity(i);
				} catch (Exception e4) {
					Toast.makeText(
							getApplicationContext(),
							"onItemClick Art" + e4.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});


		// Basket mode (piLineas 1) toggles the tapped article's selection after a chain of checks;
		// otherwise the tap opens FrmCataArti like the long press.
		gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    Articulo oArt; 
					    Intent i;
					    
						if (piLineas ==1) {
								ArticuloGVAdapter adapArt = (ArticuloGVAdapter) parent.getAdapter();
		
								oArt = adapArt.getItem(position);
								// A position listed in the adapter's selectedPositions is always
								// cleared; otherwise a tap on an already marked article unmarks
								// it, and only an unmarked one goes through the checks.
								if (famAdap.selectedPositions.indexOf(position) > -1) {
									oArt.setlSeleccionado(false);
								} else {
									// Si ya estaba seleccionado.
									if (oArt.islSeleccionado()) {
										oArt.setlSeleccionado(false);
									} else {
										// Inactive article (situation 0): AvisoYN blocks until SI
										// or NO. Only SI continues to the "already in document"
										// check; NO leaves the article unmarked.
										if (oArt.getSituacion()==0) {
											AvisoYN(oArt.getDes(),"Articulo INACTIVO ¿Desea continuar?",view.getContext());
											if (plContinua==true) {
												// ComprobarArt is true when a PEDIDOSLIN line of
												// pcPedido already has this code and presentation;
												// the Yes/No dialog then blocks, and plResul decides
												// the mark.
												if (ComprobarArt(pcPedido,oArt.getCodigo(),oArt.getPrese())==true) {
													DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\nya en documento ","¿Desea Seleccionar?",true);
													if (plResul==true) {
														oArt.setlSeleccionado(true);
													} else {
														oArt.setlSeleccionado(false);
													}	
												} else {
													oArt.setlSeleccionado(true);
												}	
												
											}												
										} else {
											// With a supplier in pcProvNota the article must be
											// linked to it (VinculadoProd not 0) and, when a
											// negotiation table is set, negotiated; this path
											// skips the "already in document" check.
											if (!pcProvNota.trim().equals("")) {
												if (gestorNEART.VinculadoProd(pcProvNota,oArt.getCodigo(),String.valueOf(oArt.getPrese()))==0)  {
													DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\n(No vinculado) ","",false);
													oArt.setlSeleccionado(false);
												} else
												{
													// piTabNego 0 means no negotiation table, so the
													// supplier link is the only test and a linked
													// article is marked directly.
													if(piTabNego!=0) {													
														if(SiNegociado(oArt.getCodigo(),String.valueOf(oArt.getPrese()))==false) {
															DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\n(No Negociado) ","",false);														
															oArt.setlSeleccionado(false);
														} else {
														oArt.setlSeleccionado(true);}
													} else {
														oArt.setlSeleccionado(true);
													}	
												}
											} else {
												// Without a supplier a negotiation table makes
												// SiNegociado the only test; with no table, the
												// article is checked against the open document
												// before it is marked.
												if(piTabNego!=0) {													
													if(SiNegociado(oArt.getCodigo(),String.valueOf(oArt.getPrese()))==false) {
														DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\n(No Negociado) ","",false);														
														oArt.setlSeleccionado(false);
													} else {
													oArt.setlSeleccionado(true);}
												} else {
													if (ComprobarArt(pcPedido,oArt.getCodigo(),oArt.getPrese())==true) {
														DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\nya en documento ","¿Desea Seleccionar?",true);
														if (plResul==true) {
															oArt.setlSeleccionado(true);
														} else {
															oArt.setlSeleccionado(false);
														}	
													} else {
														oArt.setlSeleccionado(true);
														
													}													
												}	
											}	
										}											
									}
		
									// Redraws the grid so ArticuloGVAdapter applies or removes the
									// selection border for the changed flag.
									famAdap.notifyDataSetChanged();
								}

							 
						} else {  			

						// Outside basket mode the tap opens FrmCataArti at this position with
						// CODIGO 1 and the current filter codes.
						i = new Intent(getApplicationContext(), FrmCataArti.class);

						Bundle bundle = new Bundle();
						bundle.putInt("CODIGO", 1 );
						bundle.putInt("FAMILIA", iFamilia);
						bundle.putInt("divisiones", iDivision);
						bundle.putInt("Subfamilia", iSubFamilia);
						bundle.putInt("posicion", position);

						bundle.putInt("SubfVerTodo", -2);
						bundle.putString("Consulta", cQuery);

						
						if (iFamilia==-2){bundle.putInt("FamVerTodo", -2);}
						if (iDivision==0){bundle.putInt("siVerTodo", -2);}

						
						
						i.putExtras(bundle);
						startActivity(i);
					}
				
		}});

		// Set after the listeners are attached but before any tap, so every handler above reads -2
		// for the subfamily.
		iSubFamilia = -2;
	}

	/**
	 * Returns the name of the current division (option 1), family (2) or subfamily (3),
	 * concatenating every matching row. Division 0, a family or subfamily that is not positive, or
	 * any other option gives an empty string.
	 */
	protected String getTituloCarousel(int Opcion) {
		//Opcion 1-> division
		//Opcion 2-> Familia
		//Opcion 3-> Subfamilia
		String cResultado="";
		String cConsulta="";
		switch (Opcion) {		
		  case 1:    		  
			  if (iDivision!=0) {
				  cConsulta="SELECT fcInlNom FROM DIVISIONES where fiDivCod="+iDivision; 
				  Cursor curBus = db.rawQuery(cConsulta, null);
				  if (curBus.moveToFirst()) {
		         	  do {  
		         	   cResultado=cResultado+curBus.getString(0);
		         	 } while (curBus.moveToNext());
				  }
				  curBus.close();
			  }
		      break; 
		  case 2:
			  if (iFamilia>0) {
				  cConsulta="SELECT fcFamNom FROM FAMILIAS where fiFamCod="+iFamilia; 
				  Cursor curBus = db.rawQuery(cConsulta, null);
				  if (curBus.moveToFirst()) {
		         	  do {  
		         	   cResultado=cResultado+curBus.getString(0);
		         	 } while (curBus.moveToNext());
				  }
				  curBus.close();
			  }
		      break;
		  case 3:
			  if (iSubFamilia>0) {
				  cConsulta="SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod="+iSubFamilia+" and SUBFAMILIAS.fiSFamCod="+iFamilia; 
				  Cursor curBus = db.rawQuery(cConsulta, null); 
				  if (curBus.moveToFirst()) {
		         	  do {  
		         	   cResultado=cResultado+curBus.getString(0);
		         	 } while (curBus.moveToNext());
				  }
				  curBus.close();
			  }
			  
		      break;
		  default:
		      
		}
		return cResultado;	
		
	}

	public void ObtenerSubFam(int iCodFam) {
		String imagen = "";
		int cuenta = 0;

		String cQuerysf = "SELECT SUBFAMILIAS.fiSFamCod, SUBFAMILIAS.fiSSubfCod, SUBFAMILIAS.fcSFNom "
				+ "FROM SUBFAMILIAS where SUBFAMILIAS.fiSFamCod="
				+ iCodFam
				+ " ORDER BY SUBFAMILIAS.fiSSubfCod";

		// Subfamilies come in code order, and the tiles keep that order, followed by the two extra
		// tiles.
		Cursor curFam = db.rawQuery(cQuerysf, null);
		lista_subfamilia.clear();
		if (curFam.moveToFirst()) {
			do {
				imagen = "";
				// Saber si tiene articulos la subfamilia
				String cQueryImgsf = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = "
						+ curFam.getInt(0)
						+ " AND ARTICULOS.fiArtSubf = "
						+ curFam.getInt(1) + " AND ARTICULOS.fcArtSiCata=1";

				// COUNT always returns one row, so cuenta is set for every subfamily; a count of 0
				// creates no tile, so empty subfamilies never appear. These counts ignore the
				// division.
				Cursor curImgsf = db.rawQuery(cQueryImgsf, null);

				if (curImgsf.moveToFirst()) {
					cuenta = curImgsf.getInt(0);
				}
				curImgsf.close();
				// The image query requires a non-blank file name and takes the lowest article
				// code, so the tile shows the first article that has an image, not necessarily the
				// first article; with none found the tile keeps the empty name set at the start of
				// the row.
				if (cuenta > 0) {
					// Si tiene articulos la subfamilia saca la imagen
					cQueryImgsf = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG "
							+ " INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = "
							+ curFam.getInt(0)
							+ " AND ARTIMG.fiArtImgSubf = "
							+ curFam.getInt(1)
							+ " AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";

					curImgsf = db.rawQuery(cQueryImgsf, null);
					if (curImgsf.moveToFirst()) {
						imagen = curImgsf.getString(0);
					}
					curImgsf.close();

					oSubFam = new Subfamilia(curFam.getInt(0), curFam.getInt(1),
							curFam.getString(2), imagen);
					lista_subfamilia.add(oSubFam);
				}
			} while (curFam.moveToNext());
		}
		
		curFam.close();
							
		
		//Comprobar si existen articulos sin subfamilia
		if (iDivision==0) {
			cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = "+iCodFam+" AND ARTICULOS.fiArtSubf = 0 AND ARTICULOS.fcArtSiCata=1";
		} else {			
			cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = "+iCodFam+" AND ARTICULOS.fiArtDiv = "+iDivision+" AND ARTICULOS.fiArtSubf = 0 AND ARTICULOS.fcArtSiCata=1";
		}	
		Cursor curFam1 = db.rawQuery(cQuery1, null);
		
		
		if (curFam1.moveToFirst()) {
			cuenta =curFam1.getInt(0);
		}
		curFam1.close();
		
		if (cuenta > 0) {
			if(iDivision==0) {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG "
					+ " INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = "
					+ iCodFam
					+ " AND ARTIMG.fiArtImgSubf = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
			} else {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG "
					+ " INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = "
					+ iCodFam+ " AND ARTIMG.fiArtImgDiv = "+iDivision
					+ " AND ARTIMG.fiArtImgSubf = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
			}
			Cursor curFam2 = db.rawQuery(cQuery1, null);
			if (curFam2.moveToFirst()) {
				imagen = curFam2.getString(0);
			}
			curFam2.close();
			// The extra tiles carry iFamilia rather than iCodFam; every call in this file passes
			// iFamilia, so both hold the same value there.
			oSubFam = new Subfamilia(iFamilia, 0,"Sin Subfamilia", imagen);
			lista_subfamilia.add(oSubFam);
		}
		
		oSubFam = new Subfamilia(iFamilia, -2,"Ver Todo", "vertodo");
		lista_subfamilia.add(oSubFam);

		// A local adapter with the same name as the field: the field famAdap, the article adapter,
		// is not changed here.
		SubfamiliaAdapter famAdap = new SubfamiliaAdapter(this,lista_subfamilia);
		gridV1.setAdapter(famAdap);
		

		// The tapped tile's adapter item id becomes iSubFamilia, and ObtenerArt reloads the grid
		// with it, keeping the current family and division.
		gridV1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
						SubfamiliaAdapter la = (SubfamiliaAdapter) parent.getAdapter();
						iSubFamilia = (int) la.getItemId(position);
						
		
						ObtenerArt(iFamilia, iSubFamilia,iDivision);

				}
		});

	}

    /**
     * Lists catalogue articles for a division, family and subfamily, keeps the SQL in cQuery,
     * binds gridV2 and installs the click listeners. Division 0 and family 0 or -2 drop their
     * clause; subfamily -2 drops it, but 0 keeps "fiArtSubf=0". Example: (5, 0, 0) gives "... and
     * ARTICULOS.fiArtFam=5 and ARTICULOS.fiArtSubf=0". This query has no ORDER BY.
     */
    public void ObtenerArt(int iCodFamArt, int iSubfamArt, int iDivisionArt) {
        String cTxtDiv = "";
        String cTxtFam = "";
        String cTxtSubfam = "";
        String cConsulta;

        cConsulta = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf, ARTICULOS.fiArtDiv, ARTICULOS.fiArtSituacion FROM ARTICULOS " +
                "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE (ARTICULOS.fcArtSiCata=1) ";


        try {
            // cQuery is rebuilt from scratch on each call; FrmCataArti receives it as "Consulta",
            // so it must stay the exact query behind the grid positions.
            cQuery = cConsulta;

            if (iDivisionArt != 0)
                cTxtDiv = " and ARTICULOS.fiArtDiv=" + iDivisionArt;
            if (iCodFamArt != 0 && iCodFamArt != -2)
                cTxtFam = " and ARTICULOS.fiArtFam=" + iCodFamArt;
            if (iSubfamArt != -2)
                cTxtSubfam = " and ARTICULOS.fiArtSubf=" + iSubfamArt;


            if (!cTxtDiv.trim().equals(""))
                cQuery += cTxtDiv;

            if (!cTxtFam.trim().equals(""))
                cQuery += cTxtFam;

            if (!cTxtSubfam.trim().equals(""))
                cQuery += cTxtSubfam;

            Cursor curArt = db.rawQuery(cQuery, null);
            lista_articulo.clear();
            if (curArt.moveToFirst()) {
                do {
                    {
                        // Columns 6 to 8 (family, subfamily, division) are selected but passed to
                        // Articulo as 0 here; only the first five columns, the image file and the
                        // situation (column 9) are used.
                        String imagen = curArt.getString(curArt.getColumnIndex("fcArtImgFich"));
                        oArt = new Articulo(

                                curArt.getInt(0), //fi
                                curArt.getString(1), //fc
                                curArt.getInt(2), //fi
                                curArt.getString(3), //fc
                                curArt.getString(4), //fc
                                0,//fi
                                0,//fi
                                0,//fi
                                0,//fi
                                0, 0, 0, null,
                                0, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, null, null, null, null

                                , null, null, null, null, null, null, 0.00f, 0.00f
                                , 0,
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                                null, null, null, null, 0.00f, null,
                                null, 0, 0.00f, null, null, 0, 0.00f, null, null, 0, 0.00f,
                                null, null, 0, 0.00f, null, null, 0, 0.00f, null, null, 0, 0.00f, 0.00f,
                                null, null, null, null, imagen, 0.00f,
                                null,
                                0.00f, null, 0.00f, null, 0.00f, null, 0.00f, null, 0.00f, null


                                , curArt.getInt(9)
                                , 0, 0, 0, 0, 0, 0, false
                        );


                        lista_articulo.add(oArt);
                    }
                } while (curArt.moveToNext());


            }

            curArt.close();
            // tree false builds a new ArticuloGVAdapter and warns with "No hay articulos" when
            // empty; tree true binds an Art3Adapter to the same list and leaves famAdap unchanged.
            if (!tree) {
                famAdap = new ArticuloGVAdapter(this, lista_articulo);
                gridV2.setAdapter(famAdap);


                if (famAdap.getCount() == 0)
                    Toast.makeText(this, "No hay articulos", Toast.LENGTH_LONG).show();

            } else {
                tree = true;

                Art3Adapter Adap = new Art3Adapter(this, lista_articulo);

                gridV2.setAdapter(Adap);
            }


            // Long press copies the tapped article's family, division and subfamily into the
            // fields, then opens FrmCataArti with CODIGO 2 and the trimmed description as
            // BUSQUEDA, so later reloads use that article's classification.
            gridV2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        Articulo oArti;


                        Intent intent;
                        intent = new Intent(getApplicationContext(), FrmCataArti.class);
                        Bundle bundle = new Bundle();
                        oArti = lista_articulo.get(position);

                        String cNomArticulo = oArti.getDes().trim();

                        iFamilia = oArti.getfam();
                        iDivision = oArti.getDiv();
                        iSubFamilia = oArti.getSubf();

                        bundle.putInt("posicion", position);
                        bundle.putInt("FAMILIA", iFamilia);
                        bundle.putInt("divisiones", iDivision);
                        bundle.putInt("Subfamilia", iSubFamilia);
                        bundle.putInt("CODIGO", 2);
                        bundle.putString("BUSQUEDA", cNomArticulo);
                        bundle.putString("Consulta", cQuery);

                        if (iSubFamilia == -2)
                            bundle.putInt("SubfVerTodo", -2);

                        if (iFamilia == -2)
                            bundle.putInt("FamVerTodo", -2);

                        if (iDivision == 0)
                            bundle.putInt("siVerTodo", -2);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "onItemClick Art" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
            });


            gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (piLineas == 1) {     //funcion multiseleccion en catalogo
                        // The tapped article is taken from lista_articulo, which backs the grid
                        // whichever adapter it holds.
                        Articulo oArt = lista_articulo.get(position);
                        if (famAdap.selectedPositions.indexOf(position) > -1) {
                            oArt.setlSeleccionado(false);
                        } else {
                            if (oArt.islSeleccionado()) {
                                oArt.setlSeleccionado(false);
                            } else {
                                // Same selection rules as in PrimeroArt but without the supplier
                                // and negotiation tests: an inactive article needs SI in AvisoYN,
                                // and one already in pcPedido needs Si in the dialog.
                                if (oArt.getSituacion() == 0) {
                                    AvisoYN(oArt.getDes(), "Articulo INACTIVO ¿Desea continuar?", view.getContext());
                                    if (plContinua) {
                                        if (ComprobarArt(pcPedido, oArt.getCodigo(), oArt.getPrese())) {
                                            DialogoAvisoArt("Articulo ", "Articulo " + oArt.getCodigo().trim() + "\n" + oArt.getDes() + "\n" + "ya en documento ", "¿Desea Seleccionar?", true);
                                            if (plResul)
                                                oArt.setlSeleccionado(true);
                                            else
                                                oArt.setlSeleccionado(false);
                                        } else
                                            oArt.setlSeleccionado(true);
                                    }
                                } else {
                                    if (ComprobarArt(pcPedido, oArt.getCodigo(), oArt.getPrese())) {
                                        DialogoAvisoArt("Articulo ", "Articulo " + oArt.getCodigo().trim() + "\n" + oArt.getDes() + "\n" + "ya en documento ", "¿Desea Seleccionar?", true);
                                        if (plResul)
                                            oArt.setlSeleccionado(true);
                                        else
                                            oArt.setlSeleccionado(false);
                                    } else
                                        oArt.setlSeleccionado(true);
                                }
                            }
                            famAdap.notifyDataSetChanged();
                        }
                    } else {
                        try {

                            Intent intent;
                            intent = new Intent(getApplicationContext(), FrmCataArti.class);
                            Bundle bundle = new Bundle();

                            bundle.putInt("posicion", position);
                            // The plain tap opens FrmCataArti with CODIGO 1 and keeps the current
                            // filter codes, unlike the long press, which adopts the article's own
                            // classification.
                            bundle.putInt("CODIGO", 1);


                            bundle.putInt("FAMILIA", iFamilia);
                            bundle.putInt("divisiones", iDivision);
                            bundle.putInt("Subfamilia", iSubFamilia);
                            bundle.putString("Consulta", cQuery);

                            if (iSubFamilia == -2)
                                bundle.putInt("SubfVerTodo", -2);

                            if (iFamilia == -2)
                                bundle.putInt("FamVerTodo", -2);

                            if (iDivision == 0)
                                bundle.putInt("siVerTodo", -2);


                            // Stores division, family and subfamily under divCata, famCata and
                            // subfCata before leaving, so cargarPosiCata can restore them when the
                            // screen is rebuilt.
                            guardarDatosCatalogo(iDivision, iFamilia, iSubFamilia);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "ObtenerArt onItemClick Art" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Obtener Art" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Like ObtenerArt plus a text filter, ordering by code and saving the search in the
     * preferences. Division, family and subfamily follow the same rules, so subfamily 0 still
     * keeps a clause. Example: text "ab" adds LOWER(fcArtDes) like '%ab%' or UPPER(fcArtDes) like
     * '%AB%' and the same pair on fcArtCodigo, so the match does not depend on case.
     */
    public void ObtenerArtBus(int iCodFamArt, int iSubfamArt, int iDivisionArt, String cTextoBuscar) {
        String cTxtDiv = "";
        String cTxtFam = "";
        String cTxtSubfam = "";
        String cTxtBus = "";
        String cConsulta;

        cConsulta = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf, ARTICULOS.fiArtDiv, ARTICULOS.fiArtSituacion FROM ARTICULOS " +
                "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE (ARTICULOS.fcArtSiCata=1) ";


        try {
            cQuery = cConsulta;
            if (iDivisionArt != 0)
                cTxtDiv = " and ARTICULOS.fiArtDiv=" + iDivisionArt;
            if (iCodFamArt != 0 && iCodFamArt != -2)
                cTxtFam = " and ARTICULOS.fiArtFam=" + iCodFamArt;
            if (iSubfamArt != -2)
                cTxtSubfam = " and ARTICULOS.fiArtSubf=" + iSubfamArt;
            // Blank text adds no clause; non-blank text is not trimmed, so leading or trailing
            // spaces stay inside the LIKE pattern.
            if (!cTextoBuscar.trim().equals("")) {
                // Escape quotes so the search text stays inside the SQL literal
                String cBuscar = cTextoBuscar.replace("'", "''");
                cTxtBus = " and ( (LOWER(ARTICULOS.fcArtDes) like '%" + cBuscar.toLowerCase(Locale.getDefault()) + "%') " +
                        "or (UPPER(ARTICULOS.fcArtDes) like '%" + cBuscar.toUpperCase(Locale.getDefault()) + "%') " +
                        "or (LOWER(ARTICULOS.fcArtCodigo) like '%" + cBuscar.toLowerCase(Locale.getDefault()) + "%') " +
                        "or (UPPER(ARTICULOS.fcArtCodigo) like '%" + cBuscar.toUpperCase(Locale.getDefault()) + "%') )";
            }
            if (!cTxtDiv.trim().equals(""))
                cQuery += cTxtDiv;
            if (!cTxtFam.trim().equals(""))
                cQuery += cTxtFam;
            if (!cTxtSubfam.trim().equals(""))
                cQuery += cTxtSubfam;
            if (!cTxtBus.trim().equals(""))
                cQuery += cTxtBus;
            // Ordering by code keeps positions stable between this grid and FrmCataArti, which
            // receives the same query string.
            cQuery += " order by ARTICULOS.fcArtCodigo";

            // Marks the catalogue as inside a search (ventacata, ventacatalong) and stores
            // division, family, column count and the raw text; cargarPosiCata reads them back on
            // the next onCreate, and borrarDatosPrefe removes most of them on back.
            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            prefe.edit()
                    .putInt("divCata", iDivisionArt)
                    .putInt("famCata", iCodFamArt)
                    .putBoolean("ventacata", true)
                    .putInt("NumColumnsCata", gridV2.getNumColumns())
                    .putBoolean("ventacatalong", true)
                    .putString("ArtiBuscaCata", cTextoBuscar)
                    .commit();
            // If the query itself fails, the list is not cleared and its previous contents are
            // bound again below; a failure while reading rows leaves the rows read so far.
            try {
                Cursor curArt = db.rawQuery(cQuery, null);
                lista_articulo.clear();
                if (curArt.moveToFirst()) {
                    do {
                        String imagen = curArt.getString(curArt.getColumnIndex("fcArtImgFich"));
                        // Unlike ObtenerArt, this passes family, subfamily and division (columns 6
                        // to 8) to Articulo; the click handlers read them back with getfam,
                        // getSubf and getDiv.
                        oArt = new Articulo(
                                curArt.getInt(0), //fi
                                curArt.getString(1), //fc
                                curArt.getInt(2), //fi
                                curArt.getString(3), //fc
                                curArt.getString(4), //fc
                                curArt.getInt(6),//fi
                                curArt.getInt(7),//fi
                                curArt.getInt(8),//fi
                                0,//fi
                                0, 0, 0, null,
                                0, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, null, null, null, null
                                , null, null, null, null, null, null, 0.00f, 0.00f
                                , 0,
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                                null, null, null, null, 0.00f, null,
                                null, 0, 0.00f, null, null, 0, 0.00f, null, null, 0, 0.00f,
                                null, null, 0, 0.00f, null, null, 0, 0.00f, null, null, 0, 0.00f, 0.00f,
                                null, null, null, null, imagen, 0.00f,
                                null,
                                0.00f, null, 0.00f, null, 0.00f, null, 0.00f, null, 0.00f, null
                                , curArt.getInt(9)
                                , 0, 0, 0, 0, 0, 0, false
                        );
                        lista_articulo.add(oArt);
                    } while (curArt.moveToNext());
                }
                curArt.close();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "rawQuery Art" + e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (!tree) {
                famAdap = new ArticuloGVAdapter(this, lista_articulo);
                gridV2.setAdapter(famAdap);
                if (famAdap.getCount() == 0)
                    Toast.makeText(this, "No hay articulos", Toast.LENGTH_LONG).show();
            } else {
                tree = true;
                Art3Adapter Adap = new Art3Adapter(this, lista_articulo);
                gridV2.setAdapter(Adap);
            }

            // Long press adopts the article's classification and opens FrmCataArti with CODIGO 2
            // and the description as BUSQUEDA.
            gridV2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Articulo oArti;
                        Intent intent;
                        intent = new Intent(getApplicationContext(), FrmCataArti.class);
                        Bundle bundle = new Bundle();
                        oArti = lista_articulo.get(position);
                        String cNomArticulo = oArti.getDes().trim();
                        iFamilia = oArti.getfam();
                        iDivision = oArti.getDiv();
                        iSubFamilia = oArti.getSubf();
                        bundle.putInt("posicion", position);
                        bundle.putInt("FAMILIA", iFamilia);
                        bundle.putInt("divisiones", iDivision);
                        bundle.putInt("Subfamilia", iSubFamilia);
                        bundle.putInt("CODIGO", 2);
                        bundle.putString("BUSQUEDA", cNomArticulo);
                        bundle.putString("Consulta", cQuery);
                        if (iSubFamilia == -2)
                            bundle.putInt("SubfVerTodo", -2);
                        if (iFamilia == -2)
                            bundle.putInt("FamVerTodo", -2);
                        if (iDivision == 0)
                            bundle.putInt("siVerTodo", -2);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "onItemClick Art" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

            gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (piLineas == 1) {     //funcion multiseleccion en catalogo
                        Articulo oArt = lista_articulo.get(position);
                        // Same selection rules as in ObtenerArt: inactive articles need SI first,
                        // and articles already in pcPedido need Si in the second dialog.
                        if (famAdap.selectedPositions.indexOf(position) > -1) {
                            oArt.setlSeleccionado(false);
                        } else {
                            if (oArt.islSeleccionado()) {
                                oArt.setlSeleccionado(false);
                            } else {
                                if (oArt.getSituacion() == 0) {
                                    AvisoYN(oArt.getDes(), "Articulo INACTIVO ¿Desea continuar?", view.getContext());
                                    if (plContinua) {
                                        if (ComprobarArt(pcPedido, oArt.getCodigo(), oArt.getPrese())) {
                                            DialogoAvisoArt("Articulo ", "Articulo " + oArt.getCodigo().trim() + "\n" + oArt.getDes() + "\n" + "ya en documento ", "¿Desea Seleccionar?", true);
                                            if (plResul)
                                                oArt.setlSeleccionado(true);
                                            else
                                                oArt.setlSeleccionado(false);
                                        } else
                                            oArt.setlSeleccionado(true);
                                    }
                                } else {
                                    if (ComprobarArt(pcPedido, oArt.getCodigo(), oArt.getPrese())) {
                                        DialogoAvisoArt("Articulo ", "Articulo " + oArt.getCodigo().trim() + "\n" + oArt.getDes() + "\n" + "ya en documento ", "¿Desea Seleccionar?", true);
                                        if (plResul)
                                            oArt.setlSeleccionado(true);
                                        else
                                            oArt.setlSeleccionado(false);
                                    } else
                                        oArt.setlSeleccionado(true);
                                }
                            }
                            famAdap.notifyDataSetChanged();
                        }
                    } else {
                        // Outside basket mode a tap acts like the long press: it adopts the
                        // article's classification and opens FrmCataArti with CODIGO 2 and the
                        // description as BUSQUEDA, without saving the position.
                        try {
                            Articulo oArti;
                            Intent intent;
                            oArti = lista_articulo.get(position);
                            String cNomArticulo = oArti.getDes().trim();
                            iFamilia = oArti.getfam();
                            iDivision = oArti.getDiv();
                            iSubFamilia = oArti.getSubf();
                            intent = new Intent(getApplicationContext(), FrmCataArti.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("posicion", position);
                            bundle.putInt("FAMILIA", iFamilia);
                            bundle.putInt("divisiones", iDivision);
                            bundle.putInt("Subfamilia", iSubFamilia);
                            bundle.putInt("CODIGO", 2);
                            bundle.putString("BUSQUEDA", cNomArticulo);
                            bundle.putString("Consulta", cQuery);
                            if (iSubFamilia == -2)
                                bundle.putInt("SubfVerTodo", -2);
                            if (iFamilia == -2)
                                bundle.putInt("FamVerTodo", -2);
                            if (iDivision == 0)
                                bundle.putInt("siVerTodo", -2);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "onItemClick Art" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Obtener Art" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds the filtered list used by start-up searches, the filter dialog and the search view.
     * With no client or with iOpcion 0 it queries ARTICULOS with class, offer, division, family,
     * subfamily, text, group, section, manufacturer and brand clauses. With a client and iOpcion 1
     * it rebuilds TmpFichArti from that client's conditions, offers and promotions and lists that
     * table. Either way the rows go to lista_articulo and gridV2 with new listeners.
     */
    public void ObtenerArtBus2(int iCodFamArt, int iSubfamArt, int iDivisionArt, String cTextoBuscar,
                               String cBuscaClase, int iBuscaGrupo, int iBuscaSeccion,
                               int iBuscaFabricante, int iBuscaMarca, int iBuscaOpcion) {

        boolean lSinClase = false;
        String cTxtCla = "";
        String cTxtDiv = "";
        String cTxtFam = "";
        String cTxtSubfam = "";
        String cTxtBus = "";
        String cTxtGru = "";
        String cTxtSec = "";
        String cTxtFab = "";
        String cTxtMar = "";
        String cTxtOpc = "";

        // Unlike the other article queries this one does not select fiArtSituacion; the reading
        // loop asks gestorART for each article's situation instead.
        String cConsulta = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                               "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes," +
                               "ARTIMG.fcArtImgFich, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf, " +
                                "ARTICULOS.fiArtDiv FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON " +
                                "ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                                "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese " +
                                "AND ARTIMG.fcArtImgPredet=1 ";

        try {

            // Copies the filter arguments into the pi* fields that LeeCondiciones,
            // LeeCondicionesOFE and LeeCondicionesPRE read, so this must happen before those run
            // below.
            piSecc=iBuscaSeccion;
            piDivi=iDivisionArt;
            piFam=iCodFamArt;
            piSubf=iSubfamArt;
            piGru=iBuscaGrupo;
            piMarca=iBuscaMarca;
            piFab=iBuscaFabricante;

            // cClase keeps the class exactly as passed, including "0", before the local copy is
            // cleared.
            cClase=cBuscaClase;

            if (cBuscaClase==null)
                cBuscaClase="";
            else {
                // Class "0" means articles without any class: it drops the VINCLASES join and
                // later adds the NOT EXISTS clause instead.
                if (cBuscaClase.toUpperCase().trim().equals("0")) {
                    lSinClase = true;
                    cBuscaClase = "";
                }
            }

            // The direct ARTICULOS query is built when there is no client or iOpcion is 0; this
            // tests the iOpcion field, which every caller sets to the same value as iBuscaOpcion.
            if (pcCli.trim().equals("") || !pcCli.trim().equals("") && iOpcion == 0) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String cFecha = sdf.format(new Date());
                // dd/MM/yyyy is rearranged to yyyyMMdd so that plain text comparison with
                // fOfeDeFec and fOfeHaFec follows date order.
                cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

                cQuery = cConsulta;

                // The class join is a prefix match (class followed by %) against the article's
                // presentation or the wildcard presentation 1000; an article linked to several
                // matching classes appears once per link, since there is no DISTINCT.
                if (!cBuscaClase.trim().equals(""))
                    cTxtCla = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cBuscaClase.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (UPPER(VINCLASES.fcVClaClase) like '" + cBuscaClase.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') )";

                //opcion--> 1-Ofertas 0-Todos
                if (iOpcion == 0)
                    cTxtOpc = " WHERE (ARTICULOS.fcArtSiCata=1) ";

                // Option 1 joins current offers: undated ones (fcOfeFecha '0') or dated ones whose
                // range covers today, limited to offers with a blank client. An article with
                // several such offers is listed once per offer.
                if (iOpcion == 1)
                    cTxtOpc = " INNER JOIN Ofertas ON ARTICULOS.fcArtCodigo=Ofertas.fcOfeArt " +
                            "and (ARTICULOS.fiArtPrese=Ofertas.fiOfePres or Ofertas.fiOfePres=1000) " +
                            " WHERE (ARTICULOS.fcArtSiCata=1) and (Ofertas.fcOfeFecha = '0' " +
                            "OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '" + cFecha +
                            "' AND Ofertas.fOfeHaFec >= '" + cFecha + "')) AND (trim(Ofertas.fcOfeCli) = '') ";

                if (iDivisionArt != 0)
                    cTxtDiv = " and ARTICULOS.fiArtDiv=" + iDivisionArt;

                // Family 0 and -2 both drop the family clause.
                if (iCodFamArt != 0 && iCodFamArt != -2)
                    cTxtFam = " and ARTICULOS.fiArtFam=" + iCodFamArt;

                // Unlike ObtenerArt, subfamily 0 drops the clause here just as -2 does.
                if (iSubfamArt != 0 && iSubfamArt != -2)
                    cTxtSubfam = " and ARTICULOS.fiArtSubf=" + iSubfamArt;

                // "%" from onQueryTextChange counts as no text, so the clause is skipped.
                if (!cTextoBuscar.trim().equals("") && !cTextoBuscar.trim().equals("%"))
                    cTxtBus = " and ( (LOWER(ARTICULOS.fcArtDes) like '%" + cTextoBuscar.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (UPPER(ARTICULOS.fcArtDes) like '%" + cTextoBuscar.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (LOWER(ARTICULOS.fcArtCodigo) like '%" + cTextoBuscar.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (UPPER(ARTICULOS.fcArtCodigo) like '%" + cTextoBuscar.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') )";

                // Grupos
                if (iGrupo != -2 && (iGrupo != 0 || pcFiltrandoPor.trim().equals("Grupo"))) {
                    // A code of 0 normally means no filter, but when pcFiltrandoPor names this
                    // level the clause is kept with 0, and -2 always drops it. Example: iGrupo 0
                    // with FiltrandoPor "Grupo" adds " and ARTICULOS.fiArtGru=0". The section,
                    // manufacturer and brand tests below follow the same rule.
                    cTxtGru = " and ARTICULOS.fiArtGru=" + iBuscaGrupo;
                }
                //Secciones
                if (iSeccion != -2 && (iSeccion != 0 || pcFiltrandoPor.trim().equals("Seccion")))
                    cTxtSec = " and ARTICULOS.fiArtSecc=" + iBuscaSeccion;

                //Fabricante
                if (iFabricante != -2 && (iFabricante != 0 || pcFiltrandoPor.trim().equals("Fabricante")))
                    cTxtFab = " and ARTICULOS.fiArtFab=" + iBuscaFabricante;

                //Marcas
                if (iMarca != -2 && (iMarca != 0 || pcFiltrandoPor.trim().equals("Marca")))
                    cTxtMar = " and ARTICULOS.fiArtMar=" + iBuscaMarca;

                // Joins must come before the WHERE that cTxtOpc opens, and every later filter
                // starts with " and", so this order keeps the SQL valid.
                if (!cTxtCla.trim().equals(""))
                    cQuery += cTxtCla;
                if (!cTxtOpc.trim().equals(""))
                    cQuery += cTxtOpc;
                if (!cTxtDiv.trim().equals(""))
                    cQuery += cTxtDiv;
                if (!cTxtFam.trim().equals(""))
                    cQuery += cTxtFam;
                if (!cTxtSubfam.trim().equals(""))
                    cQuery += cTxtSubfam;
                if (!cTxtBus.trim().equals(""))
                    cQuery += cTxtBus;
                if (!cTxtGru.trim().equals(""))
                    cQuery += cTxtGru;
                if (!cTxtSec.trim().equals(""))
                    cQuery += cTxtSec;
                if (!cTxtFab.trim().equals(""))
                    cQuery += cTxtFab;
                if (!cTxtMar.trim().equals(""))
                    cQuery += cTxtMar;

                // Clase "0": solo artículos sin ninguna clase vinculada
                if (lSinClase)
                    cQuery += " and not exists(SELECT VINCLASES.fcVClaCodigo FROM VINCLASES " +
                            "WHERE VINCLASES.fcVClaTipo = 'ART' and " +
                            "VINCLASES.fcVClaCodigo = ARTICULOS.fcArtCodigo and " +
                            "(VINCLASES.fiVClaMas = ARTICULOS.fiArtPrese or VINCLASES.fiVClaMas = 1000))";

                // Ordering by code keeps grid positions aligned with FrmCataArti, which re-runs
                // cQuery.
                cQuery += " order by ARTICULOS.fcArtCodigo";


                // Stores the whole filter set so cargarPosiCata can restore it when ventacatalong
                // is true; the class is stored after "0" has already been cleared to "".
                SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
                prefe.edit()
                        .putInt("divCata", iDivisionArt)
                        .putInt("famCata", iCodFamArt)
                        .putBoolean("ventacata", true)
                        .putBoolean("ventacatalong", true)
                        .putInt("NumColumnsCata", gridV2.getNumColumns())
                        .putInt("grupoCata", iGrupo)
                        .putInt("seccionCata", iSeccion)
                        .putInt("fabriCata", iFabricante)
                        .putInt("marcaCata", iMarca)
                        .putInt("opcCata", iOpcion)
                        .putString("ArtiBuscaCata", cTextoBuscar)
                        .putString("ClaseCata", cBuscaClase).commit();

                //Preferencias de los Recientes, solo si no es entrada directa al catálogo
                if (!lEntradaDirectaCata)
                    prefe.edit()
                            .putInt("DivisionRC", iDivisionArt)
                            .putInt("FamiliaRC", iCodFamArt)
                            .putInt("SubfamiliaRC", iSubfamArt)
                            .putString("ArtiBuscaRC", "")
                            .putString("cClaseRC", "")
                            .putInt("NumColumnsCata", 3)
                            .putInt("GrupoRC", iGrupo)
                            .putInt("SeccionRC", iSeccion)
                            .putInt("FabricanteRC", iFabricante)
                            .putInt("MarcaRC", iMarca)
                            .putInt("rbOpcionRC", iOpcion)
                            .commit();

            }

            // The direct path recreates gestorART on db; the TmpFichArti path keeps the one from
            // CargaGestores. Both are used by the reading loop for SituacionArt.
            if (pcCli.trim().equals("") || iOpcion != 1) {
                gestorART = new GestorArt(db);

            } else {
                try {
                    // Clears the previous run, so the table then holds only this client's "T"
                    // (table conditions), "A" (offers) and "P" (promotions) rows written below.
                    db.execSQL("DELETE FROM TmpFichArti");

                    // Order matters: CargaAgente reads oGeneral.getAge(), the three readers use
                    // oCliente, oAgente and oGeneral, and LeeCondicionesPRE searches pcClasesCLI
                    // from CargaClasesCLI. The boolean results are not checked, so a missing
                    // client surfaces as an exception inside the readers.
                    CargaGenerales();
                    CargaAgente();
                    CargaCliente();
                    CargaClasesCLI();

                    // LeeCondiciones writes its "T" row first, when the table is empty, which is
                    // why its local index 1 does not collide with the MAX+1 indexes the other two
                    // readers compute.
                    LeeCondiciones();
                    LeeCondicionesOFE();

                    // Price conditions are read only when the 8th character of Plus and the 22nd
                    // character of CliSW are both "1". Any exception in this block, including a
                    // short string, is reported and ends the search, leaving the grid as it was.
                    if (oGeneral.getPlus().substring(7, 8).trim().equals("1")
                            && oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                        LeeCondicionesPRE();
                    }

                    // The columns come in the same order as the ARTICULOS query (index, code,
                    // presentation, description, text, image, family, subfamily, division), so one
                    // reading loop serves both; here the text column is fcTmpATxt, the description
                    // of the condition, offer or promotion.
                    cQuery = "SELECT tmpFichArti.fiTmpA_Ind, tmpFichArti.fcTmpAArt as fcArtCodigo, " +
                            " tmpFichArti.fiTmpAPress as fiArtPrese, " +
                            " tmpFichArti.fcTmpADes as fcArtDes, " +
                            " tmpFichArti.fcTmpATxt as fcArtRes, " +
                            " tmpFichArti.fcTmpArtImgFich as fcArtImgFich, " +
                            " tmpFichArti.fiTmpArtFam as fiArtFam, " +
                            " tmpFichArti.fiTmpArtSubf as fiArtSubf, " +
                            " tmpFichArti.fiTmpArtDiv as fiArtDiv, " +
                            " tmpFichArti.fiTmpArtGru, " +
                            " tmpFichArti.fiTmpArtSecc," +
                            " tmpFichArti.fiTmpArtFab," +
                            " tmpFichArti.fiTmpArtMar " +
                            "FROM TmpFichArti " +
                            " left join ARTIMG on " +
                            "(tmpFichArti.fcTmpAArt = Artimg.fcArtImgCod " +
                            "AND tmpFichArti.fiTmpAPress = Artimg.fiArtImgPrese) " +
                            "WHERE (1=1) ";


                    if (iDivisionArt != 0)
                        cTxtDiv = " and tmpFichArti.fiTmpArtDiv=" + iDivisionArt;

                    if (iCodFamArt != 0 && iCodFamArt != -2)
                        cTxtFam = " and tmpFichArti.fiTmpArtFam=" + iCodFamArt;

                    if (iSubfamArt != 0 && iSubfamArt != -2)
                        cTxtSubfam = " and tmpFichArti.fiTmpArtSubf=" + iSubfamArt;

                    // Text matching uses the same four case variants on the temporary description
                    // and code; unlike the direct query, "%" is not excluded. The group,
                    // manufacturer and brand clauses that follow need only a non-zero field, the
                    // section clause also skips -2, and pcFiltrandoPor is not consulted.
                    if (!cTextoBuscar.trim().equals(""))
                        cTxtBus = " and ( (LOWER(tmpFichArti.fcTmpADes) like '%" + cTextoBuscar.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                                "or (UPPER(tmpFichArti.fcTmpADes) like '%" + cTextoBuscar.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') " +
                                "or (LOWER(tmpFichArti.fcTmpAArt) like '%" + cTextoBuscar.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                                "or (UPPER(tmpFichArti.fcTmpAArt) like '%" + cTextoBuscar.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') )";

                    // Grupos
                    if (iGrupo != 0)
                        cTxtGru = " and tmpFichArti.fiTmpArtGru=" + iBuscaGrupo;

                    //Secciones
                    if (iSeccion != 0 && iSeccion != -2)
                        cTxtSec = " and tmpFichArti.fiTmpArtSecc=" + iBuscaSeccion;

                    //Fabricante
                    if (iFabricante != 0)
                        cTxtFab = " and tmpFichArti.fiTmpArtFab=" + iBuscaFabricante;

                    //Marcas
                    if (iMarca != 0)
                        cTxtMar = " and tmpFichArti.fiTmpArtMar=" + iBuscaMarca;

                    if (!cTxtOpc.trim().equals(""))
                        cQuery += cTxtOpc;

                    if (!cTxtDiv.trim().equals(""))
                        cQuery += cTxtDiv;
                    if (!cTxtFam.trim().equals(""))
                        cQuery += cTxtFam;
                    if (!cTxtSubfam.trim().equals(""))
                        cQuery += cTxtSubfam;
                    if (!cTxtBus.trim().equals(""))
                        cQuery += cTxtBus;
                    if (!cTxtGru.trim().equals(""))
                        cQuery += cTxtGru;
                    if (!cTxtSec.trim().equals(""))
                        cQuery += cTxtSec;
                    if (!cTxtFab.trim().equals(""))
                        cQuery += cTxtFab;
                    if (!cTxtMar.trim().equals(""))
                        cQuery += cTxtMar;

                    // fcTmpATipo puts "A" offers before "P" promotions before "T" table conditions
                    // under SQLite's default text ordering, then sorts by code and presentation.
                    cQuery += " ORDER BY tmpFichArti.fcTmpATipo, tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress";


                } catch (Exception e) {
                    Toast.makeText(this, "ObtenerArtBus2 " + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            try {

                Cursor curArt;

                try {
                    // Each row's situation comes from gestorART.SituacionArt, because neither
                    // query selects fiArtSituacion; a failure inside the loop is toasted and the
                    // rows read so far stay in the list.
                    curArt = db.rawQuery(cQuery, null);

                    lista_articulo.clear();
                    if (curArt.moveToFirst()) {
                        do {
                            int iSitu = gestorART.SituacionArt(curArt.getString(1), curArt.getInt(2));
                            String imagen= curArt.getString(curArt.getColumnIndex("fcArtImgFich"));
                            // Family, subfamily and division (columns 6 to 8) are passed here, so
                            // the click handlers can copy them back into the fields; the text
                            // column holds the condition description in the TmpFichArti case.
                            oArt = new Articulo(curArt.getInt(0),curArt.getString(1),
                                    curArt.getInt(2),curArt.getString(3),curArt.getString(4),
                                    curArt.getInt(6),curArt.getInt(7),curArt.getInt(8),
                                    0,0,0,0,null,0,0f,0f,0f,0f,0f,0f,null,
                                    null,null,null,null,null,null,null,null,null,
                                    0f,0f,0,
                                    0f,0f,0f,0f,0f,0f,0f,0f,
                                    0f,0f,0f,0f,0f,0f,0f,0f,
                                    0f,0f,0f,0f,0f,0f,0f,0f,
                                    0f,0f,0f,0f,0f,
                                    null,null,null,null,0f,
                                    null,null,0,0f,
                                    null,null,0,0f,
                                    null,null,0,0f,
                                    null,null,0,0f,
                                    null,null,0,0f,
                                    null,null,0,0f,
                                    0f,null,null,null,null,
                                    imagen,0f,null,0f,null,0f,null,0f,null,0f,null,0f,null,
                                    iSitu,0,0,0,0,0,0,false);
                            lista_articulo.add(oArt);
                        } while (curArt.moveToNext());
                    }
                    curArt.close();
                } catch (Exception err) {
                    Toast.makeText(getApplicationContext(), "ObtenerArtBus2 rawQuery Art" + err.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Same adapter choice as in ObtenerArt: tree decides between a new
                // ArticuloGVAdapter and an Art3Adapter.
                if (!tree) {
                    famAdap = new ArticuloGVAdapter(this,lista_articulo);
                    gridV2.setAdapter(famAdap);
                    if (famAdap.getCount() == 0)
                        Toast.makeText(this,"No hay articulos ",Toast.LENGTH_LONG).show();
                }else {
                        tree=true;

                        Art3Adapter Adap = new Art3Adapter(this, lista_articulo);
                        gridV2.setAdapter(Adap);
                }
                // Long press adopts the article's classification and opens FrmCataArti with CODIGO
                // 2, the description as BUSQUEDA and the current cQuery, which in the client path
                // reads TmpFichArti.
                gridV2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                        try {
                            Articulo oArti = lista_articulo.get(position);
                            String cNomArticulo = oArti.getDes().trim();
                            iFamilia = oArti.getfam();
                            iDivision = oArti.getDiv();
                            iSubFamilia = oArti.getSubf();
                            //llamada a ventana Cataarti
                            Intent i3 = new Intent(getApplicationContext(), FrmCataArti.class);
                            Bundle bundle = new Bundle();

                            bundle.putInt("posicion", position);
                            bundle.putInt("FAMILIA", iFamilia);
                            bundle.putInt("divisiones", iDivision);
                            bundle.putInt("Subfamilia", iSubFamilia);
                            bundle.putInt("CODIGO", 2);
                            bundle.putString("BUSQUEDA", cNomArticulo);
                            bundle.putString("Consulta", cQuery);
                            if (iSubFamilia == -2)
                                bundle.putInt("SubfVerTodo", -2);
                            if (iFamilia == -2)
                                bundle.putInt("FamVerTodo", -2);
                            if (iDivision == 0)
                                bundle.putInt("siVerTodo", -2);

                            i3.putExtras(bundle);
                            startActivity(i3);
                        } catch (Exception err) {
                            Toast.makeText(getApplicationContext(), "onItemClick Art" + err.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                });

                gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        // Modo selección de artículos
                        if (piLineas == 1) {
                            // lista_articulo backs the grid whichever adapter it holds.
                            Articulo oArt = lista_articulo.get(position);

                            // Same selection rules as ObtenerArtBus; the dialogs block the UI
                            // thread until answered, so the flag is set before
                            // notifyDataSetChanged runs.
                            if (famAdap.selectedPositions.indexOf(position) > -1) {
                                oArt.setlSeleccionado(false);
                            } else {
                                // Si ya estaba seleccionado, se deselecciona
                                if (oArt.islSeleccionado()) {
                                    oArt.setlSeleccionado(false);
                                } else {
                                    // Artículo inactivo: avisar y preguntar si se continúa
                                    if (oArt.getSituacion() == 0) {
                                        AvisoYN(oArt.getDes(), "Articulo INACTIVO ¿Desea continuar?", view.getContext());

                                        if (plContinua) {

                                            // Si ya está en el documento, preguntar si se selecciona
                                            if (ComprobarArt(pcPedido, oArt.getCodigo(), oArt.getPrese())) {
                                                DialogoAvisoArt("Articulo ", "Articulo " + oArt.getCodigo().trim() + "\n" + oArt.getDes() + "\nya en documento ", "¿Desea Seleccionar?", true);
                                                if (plResul)
                                                    oArt.setlSeleccionado(true);
                                                else
                                                    oArt.setlSeleccionado(false);
                                            } else
                                                oArt.setlSeleccionado(true);
                                        }
                                    } else {
                                        // Si ya está en el documento, preguntar si se selecciona
                                        if (ComprobarArt(pcPedido, oArt.getCodigo(), oArt.getPrese())) {
                                            DialogoAvisoArt("Articulo ", "Articulo " + oArt.getCodigo().trim() + "\n" + oArt.getDes() + "\nya en documento ", "¿Desea Seleccionar?", true);
                                            if (plResul)
                                                oArt.setlSeleccionado(true);
                                            else
                                                oArt.setlSeleccionado(false);
                                        } else
                                            oArt.setlSeleccionado(true);

                                    }
                                }
                                famAdap.notifyDataSetChanged();
                            }
                        } else {

                            // Outside basket mode a tap behaves like the long press, adopting the
                            // article's family, division and subfamily before opening FrmCataArti.
                            try {
                                Articulo oArti = lista_articulo.get(position);
                                String cNomArticulo = oArti.getDes().trim();
                                iFamilia = oArti.getfam();
                                iDivision = oArti.getDiv();
                                iSubFamilia = oArti.getSubf();
                                //llamada a ventana Cataarti
                                Intent i3 = new Intent(getApplicationContext(), FrmCataArti.class);
                                Bundle bundle = new Bundle();

                                bundle.putInt("posicion", position);
                                bundle.putInt("FAMILIA", iFamilia);
                                bundle.putInt("divisiones", iDivision);
                                bundle.putInt("Subfamilia", iSubFamilia);
                                bundle.putInt("CODIGO", 2);
                                bundle.putString("BUSQUEDA", cNomArticulo);
                                bundle.putString("Consulta", cQuery);
                                if (iSubFamilia == -2)
                                    bundle.putInt("SubfVerTodo", -2);
                                if (iFamilia == -2)
                                    bundle.putInt("FamVerTodo", -2);
                                if (iDivision == 0)
                                    bundle.putInt("siVerTodo", -2);

                                i3.putExtras(bundle);
                                startActivity(i3);
                            } catch (Exception err) {
                                Toast.makeText(getApplicationContext(), "onItemClick Art" + err.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                });

            } catch (Exception err) {
                Toast.makeText(this,"ObtenerArtBus2 Obtener Art"+err.getMessage(),Toast.LENGTH_LONG).show();
            }
        } catch (Exception err) {
            Toast.makeText(this,"ObtenerArtBus2 Obtener Art"+err.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
	
	
	/**
	 * Finds the condition table for the current client and the most specific line of it for the
	 * current filter, then writes one "T" row into TmpFichArti describing its discount, price or
	 * tariff. Step one scans CondiAsig for rows matching the client's dimensions and not excluded
	 * in CondiExc; step two reads CondiLin lines with a date window valid today; step three reads
	 * the value from CondiSLin. Errors open AvisoChulo, which finishes the activity.
	 */
	private void LeeCondiciones() {
        // VALORES CONCRETOS
        int liTip = 0;
        int liNumCon = 0;
        int iUltimoID=0;
        int iNumCon = 0;
        
        //parámetros entrada
        String cCli = pcCli;
            int iDE = piDE;
            
            // The pi* values were set by ObtenerArtBus2 just before calling this method.
            int iSecc=this.piSecc;
            int iDivi=this.piDivi;
            int iFam=this.piFam;
            int iSubf=this.piSubf;
            int iGru=this.piGru;
            int iMarca=this.piMarca;
            int iFab=this.piFab;
           
        // oCliente and oAgente are read without a null check, so CargaCliente and CargaAgente must
        // have found both.
        int iZon = oCliente.getZona();
        int iCan = oCliente.getCanal();
        int iEstab = oCliente.getEstab();
        int iAge = oAgente.getCodigo();
        int iAgencia = oCliente.getAgencia();
        // Padded to three characters and bound as the second parameter, to compare with
        // fcCondiTipologia.
        String cTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int iFide = oCliente.getFideliza();

        Reabre();
        
        // Inicializa variables manejo
        int iNivel = 999;
        int iNivel1 = 999;
        int iNivelLee;
        int iNumTab = 0;
        int iNum = 0;
        String cFecha = Today();
        String cClave = "";
        String cClave1 = "";
        
        String lcxTig;
        String lcxCli;
        
        // Today as yyyyMMdd and then as an integer, so window limits compare numerically: an
        // earlier day always gives a smaller number.
        String year = cFecha.substring(6, 10);
        String month = cFecha.substring(3, 5);
        String cFecha1 = year + month + cFecha.substring(0, 2);
        int liFecha = StringToInteger(cFecha1);

        String cQuery = "";

        String cHead = "SELECT * FROM CondiAsig WHERE ";

        // Each dimension matches its wildcard (0 or blank text) or the client's own value; a
        // client-specific row must also have this delivery address or 1000 for any. Only rows with
        // fiCondiVendedor 0 qualify. Client code and typology are bound as parameters; the numbers
        // are spliced in.
        String cWhereAsig = " ( trim(CondiAsig.fcCondiCli) = '' OR (CondiAsig.fcCondiCli = ?"
                 + "                                        AND ( CondiAsig.fiCondiDE = " + iDE + " OR "
                 + "                                        \t\tCondiAsig.fiCondiDE = 1000 )) ) "
                + " AND ( CondiAsig.fiCondiCan = 0 OR CondiAsig.fiCondiCan = " + iCan + ") "
                + " AND ( CondiAsig.fiCondiZon = 0 OR CondiAsig.fiCondiZon = " + iZon + ") "
                + " AND ( CondiAsig.fiCondiEstab = 0 OR  CondiAsig.fiCondiEstab = " + iEstab + ") "
                + " AND ( CondiAsig.fiCondiAge = 0 OR CondiAsig.fiCondiAge = " + iAge + ") "
                + " AND ( CondiAsig.fiCondiAgencia = 0 OR CondiAsig.fiCondiAgencia = " + iAgencia + ") "
                + " AND ( trim(CondiAsig.fcCondiTipologia) = '' OR CondiAsig.fcCondiTipologia = ?) "
                + " AND ( CondiAsig.fiCondiFide = 0 OR CondiAsig.fiCondiFide = " + iFide + ") "
                + " AND ( CondiAsig.fiCondiVendedor = 0)";

        try {
            cQuery = cHead + cWhereAsig;

            Cursor rdr = db.rawQuery(cQuery, new String[] { String.valueOf(cCli), String.valueOf(cTipologia) });
            if (rdr.moveToFirst()) {

                do {
                    // Buscamos condicion Valida y Priorizamos
                     lcxCli = MdShared.LPAD(rdr.getString(3), 10);

                    lcxTig = MdShared.LPAD(rdr.getString(12),3);				    
				    
                    // Exclusion key of 85 characters: 15 spaces, seven zero blocks (ending at 41),
                    // the client read as 10 characters, columns 4 to 11 in fixed widths (4 then 3
                    // each), the typology in 3 and columns 13 and 14 in 3 each. CondiExc stores it
                    // behind a leading "C".
                    String cClave2 = "               " 
				    		 + String.format(Locale.getDefault(),"%04d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0)
				    		 + String.format(Locale.getDefault(),"%04d",0)
				    		 + String.format(Locale.getDefault(),"%03d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0) 
				    		 + String.format(Locale.getDefault(),"%03d",0)
				    		 + String.format(Locale.getDefault(),"%03d",0) 	+ lcxCli
				    		 + String.format(Locale.getDefault(),"%04d",rdr.getInt(4))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(5))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(6))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(7))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(8))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(9))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(10))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(11))
				    		 + lcxTig
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(13))
				    		 + String.format(Locale.getDefault(),"%03d",rdr.getInt(14));
				    
				    // LEER CONDICIONES EXCLUYENTES ANTES DE NADA, SI DE UNA TABLA LA EXCLUSIÓN EXISTE, LA SALTA
                    // Leemos Chequeo de Exc
                    //------------------------
                    String cQuery2 = "SELECT fcCondiExcClave FROM CondiExc WHERE "
                            + "CondiExc.fiCondiExcNum = "+String.format(Locale.getDefault(),"%04d",rdr.getInt(0))
                            + " AND CondiExc.fcCondiExcClave = 'C" + cClave2 + "'"
				            + " AND CondiExc.fcCondiExcCodigo = '"+MdShared.LPAD(cCli,15)+"'"
		                    + " AND CondiExc.fiCondiExcDE = "+String.format(Locale.getDefault(),"%d",iDE);
                    
                    // ExecuteScalar counts rows, so 0 means this client and address have no
                    // exclusion for the table; only then can the row become the chosen table.
                    iNum = ExecuteScalar(cQuery2);

                    if (iNum == 0) {

                        // Level 0 counts as 99, the weakest; a lower level wins and a tie keeps
                        // the row read first. Example: levels 3, 0 and 2 in that order choose the
                        // level-2 row.
                        iNivelLee = rdr.getInt(2);
                        
                        if (iNivelLee == 0) {
                            iNivelLee = 99;
                        }

                        if (iNivelLee < iNivel){//solo de condicion válida
                            iNivel = iNivelLee;
                            iNumTab = rdr.getInt(0);
                        }
                    }
                    
                    //OPCION DE ARTÍCULOS

                    // Recoger información de aplicación de la Tabla
	               		piOfTip = rdr.getInt(2);
	               		
	               		// These labels are set for every CondiAsig row read, excluded or not, so
	               		// after the loop they hold those of the last row. pcPress is "000" for
	               		// every type except establishment, where it holds the establishment code
	               		// that later becomes fiTmpAPress.
	               		pcArt=cClave;
                        pcPress=cClave;
                        pcDescripcion=cClave;
                        
	               		if (piOfTip == 0) { //0 = todos
			               	 	pcArt = "Todos";
                                pcPress=String.format(Locale.getDefault(),"%03d",0);
                                piTamanio=3;
                                pcDescripcion = "Todos ";
			                 }
	               		 if (piOfTip == 2) { //2 = Zona
	                        pcArt = "Zona";
	                        pcPress=String.format(Locale.getDefault(),"%03d",0);
	                        piTamanio=3;
	                        pcDescripcion = "Zona "+rdr.getInt(5);
	                         }
	               		 if (piOfTip == 3) { //3 = canal
	               			pcArt = "Canal";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre del canal
    	               		String cQueryDiv = "";
	   		               	 // Name lookups for channel, establishment, agent, agency and typology
	   		               	 // keep pcDescripcion empty when no name row is found.
	   		               	 cQueryDiv = "SELECT fcCanDenominacion FROM CANAL where fiCanCanal = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(6));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 4) { //4 = establecimiento
	               			pcArt = "Establecimiento";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
    	               		piTamanio = 3;
    	               		//extraigo el nombre del estabicimiento
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcEstNombre FROM ESTAB where fiEstCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(7));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 7) { //7 = agente
	               			pcArt = "Agente";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre del agente
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcAgeNom FROM AGENTES where fiAgeCod = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(10));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 8) { //8 = agencia
	               			pcArt = "Agencia";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre de la agencia
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcAgTDenominacion FROM AGENCIAS where fiAgTAgencia = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(11));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 9) { //9 = tipología
	               			pcArt = "Tipologia";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		//extraigo el nombre de la tipología
    	               		String cQueryDiv = "";
	   		               	 cQueryDiv = "SELECT fcTipDenominacion FROM TIPOLOGIA where fcTipTipologia = "+String.format(Locale.getDefault(),"%03d",rdr.getInt(12));
		   		                 	 Cursor crD = db.rawQuery(cQueryDiv, null);
		                    if (crD.moveToFirst()) {
		   		                		pcDescripcion = crD.getString(0);
		                    } 
		                    crD.close();   
	                         }
	               		 if (piOfTip == 10) { //10 = fidelización
	               			pcArt = "Fidelizacion";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		pcDescripcion = "Fidelizacion "+rdr.getInt(13);
    	               		
	                         }
	               		 if (piOfTip == 11) { //11 = Vendedor
	               			pcArt = "Vendedor";
    	               		pcPress=String.format(Locale.getDefault(),"%03d",0);
    	               		piTamanio = 3;
    	               		pcDescripcion = "Vendedor "+rdr.getInt(14);
    	               		
	                         }
	                        
		            } while (rdr.moveToNext());
		        	} else {
		            cClave = "";
		        }
	        
	        rdr.close();
	        //Hay condición se aplica
          
	        if (iNumTab == 0) {
	        	// No table chosen, because no row matched or all were excluded, means nothing is
	        	// written.
	        	return;
	        }
	        else {
	        	
		            // cClave is empty on every path here, so cClave1 starts empty and stays so
		            // unless a CondiLin line with a valid window is found.
		            cClave1 = cClave;
		            iNivel1 = 999;
				// Only lines of the chosen table are read: the parenthesis spans the whole list and
				// the table is required after it, so a line of another table that matches the
				// division (level 2), family and subfamily (3), family (4), group (5), section (6),
				// manufacturer (7) or brand (8) filter, or has level 0, is not.
				cHead = "SELECT * FROM CondiLin WHERE (CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(),"%5d",iNumTab);
				// Por división buscar el nivel 2
				  String cLinDiv = " OR (CondiLin.fiCondiLNiv = 2 AND CondiLin.fiCondiLDiv = "+ String.format(Locale.getDefault(),"%03d",iDivi)  + ") ";
				
				// Por familia buscar el nivel 3
				   String cLinFam = " OR (CondiLin.fiCondiLNiv = 3 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",iFam)+" AND CondiLin.fiCondiLSub = "+String.format(Locale.getDefault(),"%03d",iSubf)+ ") ";
		                // Por familia buscar el nivel 4
		               String cLinFamNiv4 = " OR (CondiLin.fiCondiLNiv = 4 AND CondiLin.fiCondiLFam = "+String.format(Locale.getDefault(),"%04d",iFam)+ ") ";
		               
				// Por grupo buscar el nivel 5
			    String cLinGru = " OR (CondiLin.fiCondiLNiv = 5 AND CondiLin.fiCondiLGru = "+String.format(Locale.getDefault(),"%03d",iGru)+ ") ";
				
				// Por Seccion buscamos el nivel 6
				String cLinSecc = " OR (CondiLin.fiCondiLNiv = 6 AND CondiLin.fiCondiLSecc = "+String.format(Locale.getDefault(),"%03d",iSecc)+ ") ";
				
				// Por Fabricante buscamos el nivel 7
				String cLinFab = " OR (CondiLin.fiCondiLNiv = 7 AND CondiLin.fiCondiLFab = "+String.format(Locale.getDefault(),"%03d",iFab)+ ") ";
				
				// Por Marca buscamos el nivel 8
				String cLinMar = " OR (CondiLin.fiCondiLNiv = 8 AND CondiLin.fiCondiLMar = "+String.format(Locale.getDefault(),"%03d",iMarca)+ ") OR " ;
				String cLinTail = "CondiLin.fiCondiLNiv = 0 ) AND CondiLin.fiCondiLNum = ?";
				
				// Codes are spliced zero-padded: family 12 and subfamily 3 give "fiCondiLFam =
				// 0012 AND fiCondiLSub = 003", which SQLite reads as the numbers 12 and 3. A
				// filter of -2 becomes "-002" or "-02", that is -2.
				String cQuery1 = cHead + cLinDiv + cLinFam + cLinFamNiv4 + cLinGru + cLinSecc  + cLinFab + cLinMar + cLinTail;
				
				//------------------------------------------------------------
                rdr = db.rawQuery(cQuery1, new String[] { String.valueOf(iNumTab) });
                if (rdr.moveToFirst()) {

                    do {
                        // Buscamos condicion Valida
                        iNumCon = 0;
                        liNumCon = 0;
                        if (StringToInteger(rdr.getString(12)) <= liFecha && (StringToInteger(rdr.getString(24)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(36));
                            liNumCon = 1;
                        }
                        if (StringToInteger(rdr.getString(13)) <= liFecha && (StringToInteger(rdr.getString(25)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(37));
                            liNumCon = 2;
                        }
                        if (StringToInteger(rdr.getString(14)) <= liFecha && (StringToInteger(rdr.getString(26)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(38));
                            liNumCon = 3;
                        }
                        if (StringToInteger(rdr.getString(15)) <= liFecha && (StringToInteger(rdr.getString(27)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(39));
                            liNumCon = 4;
                        }
                        if (StringToInteger(rdr.getString(16)) <= liFecha && (StringToInteger(rdr.getString(28)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(40));
                            liNumCon = 5;
                        }
                        
                        if (StringToInteger(rdr.getString(17)) <= liFecha && (StringToInteger(rdr.getString(29)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(41));
                            liNumCon = 6;
                        }
                        if (StringToInteger(rdr.getString(18)) <= liFecha && (StringToInteger(rdr.getString(30)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(42));
                            liNumCon = 7;
                        }
                        if (StringToInteger(rdr.getString(19)) <= liFecha && (StringToInteger(rdr.getString(31)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(43));
                            liNumCon = 8;
                        }
                        if (StringToInteger(rdr.getString(20)) <= liFecha && (StringToInteger(rdr.getString(32)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(44));
                            liNumCon = 9;
                        }
                        if (StringToInteger(rdr.getString(21)) <= liFecha && (StringToInteger(rdr.getString(33)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(45));
                            liNumCon = 10;
                        }
                       
                        if (StringToInteger(rdr.getString(22)) <= liFecha && (StringToInteger(rdr.getString(34)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(46));
                            liNumCon = 11;
                        }
                        if (StringToInteger(rdr.getString(23)) <= liFecha && (StringToInteger(rdr.getString(35)) >= liFecha && iNumCon == 0)) {
                            liTip = StringToInteger(rdr.getString(47));
                            liNumCon = 12;
                        }

                        // Only a line with a valid window competes; as with the table, the lowest
                        // level wins, 0 counting as 99.
                        if (liNumCon != 0) {
                            iNivelLee = rdr.getInt(1);
                            
                            if (iNivelLee == 0) {
                                iNivelLee = 99;
                            }

                            if (iNivelLee < iNivel1) { //se queda con el nivel más prioritario
                                iNivel1 = iNivelLee;
                                piCETip = liTip;
                                // Key of 43 characters read later by position: the article field
                                // in 0 to 15, presentation in 4 digits (column 3), division 3
                                // (column 7), family 4 (column 5), subfamily 3 (column 6), group 3
                                // (column 4), section 3 (column 8), manufacturer 3 (column 9),
                                // brand 3 (column 10) and the window number in 2. Example:
                                // presentation 5 and window 7 put "0005" at 15 to 19 and "07" at
                                // 41 to 43.
                                cClave1 = rdr.getString(2) + String.format(Locale.getDefault(),"%04d",rdr.getInt(3)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(7))
                                        + String.format(Locale.getDefault(),"%04d",rdr.getInt(5)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(6))
                                        + String.format(Locale.getDefault(),"%03d",rdr.getInt(4)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(8))
                                        + String.format(Locale.getDefault(),"%03d",rdr.getInt(9)) + String.format(Locale.getDefault(),"%03d",rdr.getInt(10))
                                        + String.format(Locale.getDefault(),"%02d",liNumCon);

                            }
                        }
                    } while (rdr.moveToNext());
                }
                rdr.close();
                
               
                // An empty key means no line qualified, and nothing is written.
                if (cClave1.trim().equals(cClave)) return;
                //Extraemos condiciones sobre la tabla de excepciones

                if (iNivel1 == 99) {
                    // The weakest level was held as 99 and goes back to 0 so the lookup matches
                    // fiCondiLNiv as stored.
                    iNivel1 = 0;
                }
                //Comprobar que existe la linea seleccionada
                String cQuery2 = "SELECT * FROM Condilin WHERE CondiLin.fiCondiLNum = " + String.format(Locale.getDefault(),"%6d",iNumTab) +
                        " AND CondiLin.fiCondiLNiv = " + String.format(Locale.getDefault(),"%01d",iNivel1) + 
                        " AND CondiLin.fcCondiLArt = '" + cClave1.substring(0, 15) +
                        "' AND CondiLin.fiCondiLPrese = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(15, 19))) +
                        " AND CondiLin.fiCondiLDiv = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(19, 22))) +
                        " AND CondiLin.fiCondiLFam = " + String.format(Locale.getDefault(),"%04d",StringToInteger(cClave1.substring(22, 26))) +
                        " AND CondiLin.fiCondiLSub = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(26, 29))) +
                        " AND CondiLin.fiCondiLGru = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(29, 32))) +
                        " AND CondiLin.fiCondiLSecc = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(32, 35))) +
                        " AND CondiLin.fiCondiLFab = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(35, 38)))+
                        " AND CondiLin.fiCondiLMar = " + String.format(Locale.getDefault(),"%03d",StringToInteger(cClave1.substring(38, 41)));

                // Re-reads the chosen line by every key slice; a count of 0 skips the value
                // lookup, leaving pdCEVal as it was before this call, and the row is still
                // written.
                iNum = ExecuteScalar(cQuery2);
                
                
                if (iNum > 0) {
                    // Line exclusions use "A" plus the key without its two window digits (41
                    // characters); a match skips the value lookup.
                    cQuery2 = "SELECT fcCondiExcClave FROM CondiExc WHERE CondiExc.fcCondiExcClave = 'A" + cClave1.substring(0, cClave1.length() - 2) + "'"
				             + " AND CondiExc.fiCondiExcNum = "+String.format(Locale.getDefault(),"%05d",iNumTab);
                    
					            iNum = ExecuteScalar(cQuery2);
					            if (iNum == 0) {

					                // pdCEVal becomes the value of the last CondiSLin row for this
					                // table, level, key slices and window; the article slice is
					                // bound as a parameter, the numeric slices are spliced as
					                // digits.
					                cHead = "SELECT fdCondiSVal, fiCondiSTip FROM CondiSLin WHERE ";
					                String cSLinNum = "CondiSLin.fiCondiSNum = " + String.format(Locale.getDefault(),"%05d",iNumTab) + " AND ";
					                String cSLinNiv = "CondiSLin.fiCondiSNiv = " + String.format(Locale.getDefault(),"%01d",iNivel1) + " AND ";
					                String cSLinArt = "CondiSLin.fcCondiSArt = ? AND ";
					                String cSLinPrese = "CondiSLin.fiCondiSPrese = " + cClave1.substring(15, 19) + " AND ";
					                String cSLinGru = "CondiSLin.fiCondiSGru = " + cClave1.substring(29, 32) + " AND ";
					                String cSFam = "CondiSLin.fiCondiSFam = " + cClave1.substring(22, 26) + " AND ";
					                String cSSub = "CondiSLin.fiCondiSSub = " + cClave1.substring(26, 29) + " AND ";
					                String cSDiv = "CondiSLin.fiCondiSDiv = " + cClave1.substring(19, 22) + " AND ";
					                String cSSecc = "CondiSLin.fiCondiSSecc = " + cClave1.substring(32, 35)+ " AND ";
					                String cSFab = "CondiSLin.fiCondiSFab = " + cClave1.substring(35, 38) + " AND ";
					                String cSMar = "CondiSLin.fiCondiSMar = " + cClave1.substring(38, 41) + " AND ";
					                String cSPer = "CondiSLin.fiCondiSPer = " + cClave1.substring(41, 43);
					                
					                cQuery =
					                        cHead
					                      + cSLinNum
					                      + cSLinNiv
					                      + cSLinArt
					                      + cSLinPrese
					                      + cSLinGru
                                          + cSFam
                                          + cSSub
                                          + cSDiv
                                          + cSSecc
                                          + cSFab
                                          + cSMar
                                          + cSPer;
					
					                rdr = db.rawQuery(cQuery, new String[] { cClave1.substring(0, 15) });
					                if (rdr.moveToFirst()) {
					                    do {
					                        pdCEVal = rdr.getFloat(0);// FIJO Y PUNTO--- CALCULO VALOR A APLICAR
					                    } while (rdr.moveToNext());
					                }
					                rdr.close(); 
					            }
                }
            //--------------------------------------------
	            
	           
	            pcCoeDesFecha = (MdShared.RPAD("TABLA(" + String.format(Locale.getDefault(),"%06d",iNumTab) + ")", 30));
	            pcCoeDes=cClave;
	            
	            // Only types 1 to 12 are described and written. Types 1 and 2 show a negative
	            // value as "Quebranto" with the sign removed, so pdCEVal -5 under type 1 shows
	            // "Quebranto en PVP" and 5 followed by "%". Other allowed types add no description
	            // text but still write the row.
	            if(checkTipoPermitido(listaTiposPermitidos, String.valueOf(piCETip))) {
					switch (piCETip) {
					case 1: //DESCUENTO
						// En pantalla ponemos los datos con formato
						if (pdCEVal >= 0){
							pcCoeDes = pcCoeDes + MdShared.RPAD("Descuento en PVP", 40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim() +"%",40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						}
						// En pantalla ponemos los datos con formato
						else{
							pcCoeDes = pcCoeDes + MdShared.RPAD("Quebranto en PVP", 40);//Quebranto
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0-pdCEVal,2).trim() +"%",40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						}	
	
						break;
					case 2: // Importe de descuento ABSOLUTO
						if (pdCEVal >= 0){
							pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Descuento", 40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);	
						}
						// En pantalla ponemos los datos con formato
						else{
							pcCoeDes = pcCoeDes + MdShared.RPAD("Importe Quebranto", 40);//Quebranto
							pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(0 - pdCEVal,oGeneral.getDeciPre()).trim(),40);
							pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						}	
						break;
					case 3: // PVP
						// En pantalla ponemos los datos con formato
						pcCoeDes = pcCoeDes + MdShared.RPAD("PVP", 40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,oGeneral.getDeciPre()).trim(),40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						break;
					case 4://TARIFA
						// En pantalla ponemos los datos con formato
						pcCoeDes = pcCoeDes + MdShared.RPAD("Tarifa", 40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(MdShared.fFormataVer(pdCEVal,2).trim(),40);
						pcCoeDes = pcCoeDes + MdShared.RPAD(cClave,40);
						break;
					default:
						break;
					}
					// Creo un ind
					iUltimoID = iUltimoID + 1;
		    
					// iUltimoID is local and starts at 0, so the "T" row always gets index 1; the
					// offer and promotion readers run afterwards and use MAX+1.
					if (pcPress == null) pcPress = cClave;
					// An empty presentation becomes "0" because Integer.parseInt below needs
					// digits; for an establishment it keeps the establishment code.
					if (pcPress.trim().equals(cClave)) pcPress = "0";
					
				String cComm1 = "INSERT INTO TmpFichArti(" +
		                                "fiTmpA_Ind, " +                             
		                                "fcTmpAArt, " +                           
		                                "fiTmpAPress, " +               
		                                "fcTmpADes,  " +
		                                "fcTmpATxt, " +             
		                                "fcTmpATxt2, " +            
		                                "fiTmpATamanio, " +          
		                                "fcTmpATipo, " +  
		                                "fcTmpArtImgFich,  " +
		                                		"fiTmpArtFam, " +  
				                                "fiTmpArtSubf, " +  
				                                "fiTmpArtDiv, " +  
				                                "fiTmpArtGru, " +  
				                                "fiTmpArtSecc, " +  
				                                "fiTmpArtFab, " +
				                                "fiTmpArtMar" +  	
				                              ") VALUES (" +
		                                String.format(Locale.getDefault(),"%d",iUltimoID) + "," +
		                                "?,"+
		                                String.format(Locale.getDefault(),"%03d",Integer.parseInt(pcPress)) + "," +
		                                "?," +
		                                "?," +
		                                "?," +
		                                "3," +
		                                "'T'," +
		                                "?," +
		                                getValorCampo(pcArt,pcPress,"fiArtFam")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtSubf")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtDiv")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtGru")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtSecc")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtFab")+","+ 
		                                getValorCampo(pcArt,pcPress,"fiArtMar")+ 
		                                ")";
				
				db.execSQL(cComm1, new Object[] {
						String.valueOf(pcArt),
						String.valueOf(pcDescripcion),
						String.valueOf(pcCoeDesFecha),
						String.valueOf(pcCoeDes),
						String.valueOf(getImagenArt(pcArt, pcPress)) });
				
	            }
	        }
        } catch (Exception e) {
            AvisoChulo("ERROR (LeeCondiones)", e.getMessage(), cClave);
        }
        
	}
	
	/**
	 * Reads one integer column of the article with this code and presentation, returning the value
	 * from the last matching row, or 0 when none matches. cCampo and cPres are spliced into the
	 * SQL, so cPres must be numeric text: "005" is read as 5.
	 */
	protected int getValorCampo(String cArt,String cPres,String cCampo){
		int iRes=0;
		String cConsulta="SELECT "+cCampo+" FROM ARTICULOS where fcArtCodigo = ? AND fiArtPrese = "+cPres;
		Cursor curBus = db.rawQuery(cConsulta, new String[] { String.valueOf(cArt) });
        if (curBus.moveToFirst()) {
            do {
            	iRes=curBus.getInt(0);
            	
            } while (curBus.moveToNext());
        }
        curBus.close();
		return iRes;
	}
	
	/**
	 * Default image (fcArtImgPredet 1) of a catalogue article; returns an empty string when the
	 * article is missing, outside the catalogue or has no default image, and the last row when
	 * there are several.
	 */
	protected String getImagenArt(String cArt,String cPres){
        String cImg="";
        String cConsulta = "select ARTIMG.fcArtImgFich FROM ARTIMG INNER JOIN ARTICULOS ON ARTICULOS.fcArtCodigo = ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese = ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet = 1 WHERE (ARTICULOS.fcArtSiCata=1) and ARTIMG.fcArtImgCod = ? AND ARTIMG.fiArtImgPrese = " + cPres;
        Cursor curBus = db.rawQuery(cConsulta, new String[] { String.valueOf(cArt) });
        if (curBus.moveToFirst()) {
            do {
                cImg = curBus.getString(0);
               
            } while (curBus.moveToNext());
        }
        curBus.close();
        return cImg;
    }

    /**
     * Reads every offer valid today for this client and filter, works out what each applies to (an
     * article, or a division, family, subfamily, group, section, manufacturer or brand), skips
     * those excluded in OfertasExc, loads the full offer with LeeOferta and writes an "A" row with
     * a description of its type. Type-4 offers also put their discount for the client's tariff
     * into TmpDto. Errors open AvisoChulo, which finishes the activity.
     */
    private void LeeCondicionesOFE() {
        String wClaveOfe = "";
        int iOfeTipo = 0;
        int iTab = 0;
        String cCli = pcCli;
        int iDE = piDE;
        int iSecc = piSecc;
        int iDivi = piDivi;
        int iFam = piFam;
        // -2 ("all") becomes 0 so the offer filters treat it as no family or subfamily; the other
        // codes are used as they are.
        if (iFam < 0) {
            iFam = 0;
        }
        int iSubf = piSubf;
        if (iSubf < 0) {
            iSubf = 0;
        }
        int iGru = piGru;
        int iMarca = piMarca;
        int iFab = piFab;
        int iZon = oCliente.getZona();
        int iCan = oCliente.getCanal();
        int iEstab = oCliente.getEstab();
        int iAgencia = oCliente.getAgencia();
        String wTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int iFide = oCliente.getFideliza();

        // Fecha en formato yyyyMMdd para compararla con las de las ofertas
        String wFecha = Today();
        // yyyyMMdd, so the text comparison with fOfeDeFec and fOfeHaFec follows date order.
        wFecha = wFecha.substring(6, 10) + wFecha.substring(3, 5) + wFecha.substring(0, 2);

        Cursor rdr;
        Cursor rdrA;
        String cQueryObjeto;
        String wClave;
        String wWF1, wWF2;

        try {
            Reabre();

            // TmpDto is emptied at the start, and AceraOfertas clears the offer fields left by an
            // earlier call.
            db.execSQL("DELETE FROM TmpDto");
            AceraOfertas();

            String cQuery = "SELECT * FROM Ofertas WHERE ";
            cQuery = cQuery + "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '" + wFecha + "' AND Ofertas.fOfeHaFec >= '" + wFecha + "')) ";
            // Offers for every client have fcOfeCli of ten spaces; a client-specific offer must
            // also be for this address or 1000. The agent clause uses the agent code from
            // oGeneral.
            cQuery = cQuery + " AND ( Ofertas.fcOfeCli = '          ' OR ( Ofertas.fcOfeCli = '" + cCli + "' AND " +
                    " ( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(), "%04d", iDE) + " OR Ofertas.fiOfeDE = 1000 ) ) ) ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") ";

            // Division, family, group, brand, section and manufacturer clauses are added only for
            // non-zero filters. Example: family 12 with subfamily 3 accepts offers with family 0,
            // family 12 with subfamily 0, and family 12 with subfamily 3.
            if (iDivi != 0) {
                cQuery = cQuery + " AND( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") ";
            }
            if (iFam != 0) {
                cQuery = cQuery + " AND( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND Ofertas.fiOfeSub = 0 ) OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) ";
            }
            if (iGru != 0) {
                cQuery = cQuery + "AND ( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")";
            }
            if (iMarca != 0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") ";
            }
            cQuery = cQuery + " AND ( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(), "%3d", iZon) + ")  ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") ";
            cQuery = cQuery + " AND ( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = '" + wTipologia.trim() + "') ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") ";
            if (iSecc != 0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(), "%3d", iSecc) + ") ";
            }
            if (iFab != 0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(), "%3d", iFab) + ")";
            }
            cQuery = cQuery + " order by Ofertas.fcOfeFecha, Ofertas.fOfeDeFec, Ofertas.fcOfeCli, Ofertas.fiOfeDE, Ofertas.fiOfeAge, Ofertas.fiOfeZon, Ofertas.fiOfeCanal, Ofertas.fiOfeEstab, Ofertas.fcOfeTipolo";

            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Primero leo los datos del articulo
                    String wPress = MdShared.LPAD(rdr.getString(2), 3);
                    int piPress = Integer.parseInt(wPress.trim());
                    String wArt = MdShared.LPAD(rdr.getString(1), 15);
                    String wCli = MdShared.LPAD(rdr.getString(10), 10);
                    String wTari = MdShared.LPAD(rdr.getString(47), 3);
                    if (piPress > 999) {
                        piPress = 0;
                    }

                    boolean lContinua = true;

                    // An offer naming an existing article takes its labels from the article and is
                    // dropped (lContinua false) when the article falls outside any non-zero
                    // filter.
                    this.oArticulo = this.gestorART.leeArt(wArt, String.format(Locale.getDefault(), "%03d", piPress), true);
                    if (this.oArticulo != null) {
                        pcArt = this.oArticulo.getCodigo();
                        pcPress = String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese());
                        pcDescripcion = this.oArticulo.getDes();
                        piTamanio = 3;
                        if (iDivi != 0 && this.oArticulo.getDiv() != iDivi)
                            lContinua = false;
                        if (iFam != 0 && this.oArticulo.getfam() != iFam)
                            lContinua = false;
                        if (iGru != 0 && this.oArticulo.getGru() != iGru)
                            lContinua = false;
                        if (iMarca != 0 && this.oArticulo.getMar() != iMarca)
                            lContinua = false;
                        if (iSecc != 0 && this.oArticulo.getSecc() != iSecc)
                            lContinua = false;
                        if (iFab != 0 && this.oArticulo.getFab() != iFab)
                            lContinua = false;
                    } else {
                        pcArt = "";
                        pcPress = "";
                        pcDescripcion = "";
                        if (rdr.getInt(3) != 0) {
                            pcArt = "Divisi\u00f3n";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            piTamanio = 3;
                            cQueryObjeto = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            rdrA = db.rawQuery(cQueryObjeto, null);
                            if (rdrA.moveToFirst())
                                pcDescripcion = rdrA.getString(0);
                            rdrA.close();
                        } else {
                            if (rdr.getInt(4) != 0) {
                                pcArt = "Familia";
                                pcPress = String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                piTamanio = 4;
                                cQueryObjeto = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = " + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                rdrA = db.rawQuery(cQueryObjeto, null);
                                if (rdrA.moveToFirst())
                                    pcDescripcion = rdrA.getString(0);
                                rdrA.close();
                                // Si es de FAMILIA, puede ser también de SUBFAMILIA
                                if (rdr.getInt(5) != 0) {
                                    pcArt = pcArt + "/" + pcPress + "  SubFamilia";
                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                                    piTamanio = 3;
                                    cQueryObjeto = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + " AND fiSFamCod=" + rdr.getInt(4);
                                    rdrA = db.rawQuery(cQueryObjeto, null);
                                    if (rdrA.moveToFirst())
                                        pcDescripcion = pcDescripcion + " / " + rdrA.getString(0);
                                    rdrA.close();
                                }
                            } else {
                                if (rdr.getInt(6) != 0) {
                                    pcArt = "Grupo";
                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                    piTamanio = 3;
                                    cQueryObjeto = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                    rdrA = db.rawQuery(cQueryObjeto, null);
                                    if (rdrA.moveToFirst())
                                        pcDescripcion = rdrA.getString(0);
                                    rdrA.close();
                                } else {
                                    if (rdr.getInt(7) != 0) {
                                        pcArt = "Secci\u00f3n";
                                        pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                        piTamanio = 3;
                                        cQueryObjeto = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                        rdrA = db.rawQuery(cQueryObjeto, null);
                                        if (rdrA.moveToFirst())
                                            pcDescripcion = rdrA.getString(0);
                                        rdrA.close();
                                    } else {
                                        if (rdr.getInt(8) != 0) {
                                            pcArt = "Fabricante";
                                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                            piTamanio = 3;
                                            cQueryObjeto = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                            rdrA = db.rawQuery(cQueryObjeto, null);
                                            if (rdrA.moveToFirst())
                                                pcDescripcion = rdrA.getString(0);
                                            rdrA.close();
                                        } else {
                                            if (rdr.getInt(9) != 0) {
                                                pcArt = "Marca";
                                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                piTamanio = 3;
                                                cQueryObjeto = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                rdrA = db.rawQuery(cQueryObjeto, null);
                                                if (rdrA.moveToFirst())
                                                    pcDescripcion = rdrA.getString(0);
                                                rdrA.close();
                                            } else {
                                                lContinua = true;
                                                pcArt = "Todos";
                                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                piTamanio = 3;
                                                pcDescripcion = "";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Comprobación en Ofertas Excepciones
                    if (lContinua) {
                        // Key of 85 characters: article 15, presentation 4, division 3, family 4,
                        // subfamily 3, group 3, section 3, manufacturer 3, brand 3 (ending at 41),
                        // the client as 10 characters, column 11 in 4 digits, columns 12 to 18 in
                        // 3 each, the tariff text (column 47) in 3 at 76 to 79, and columns 48 and
                        // 49 in 3 each.
                        wClave = wArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) + String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + wCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) + wTari + String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(49));
                        // "C" exclusions are per client (code padded to 15) and address; "A"
                        // exclusions are per pcArt and presentation. Only when neither exists is
                        // the offer taken further.
                        cQueryObjeto = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'C" + wClave + "' AND OfertasExc.fcOfeExcCodigo = '" + MdShared.LPAD(cCli, 15) + "' AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", iDE);
                        if (ExecuteScalar(cQueryObjeto) == 0) {
                            // Para Articulo
                            cQueryObjeto = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'A" + wClave + "' AND OfertasExc.fcOfeExcCodigo = '" + MdShared.LPAD(pcArt, 15) + "' AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", piPress);
                            if (ExecuteScalar(cQueryObjeto) == 0) {
                                // Column 20 below 999 selects the offer: its key is wClave plus
                                // the offer number (column 0) in six digits, the 91 characters
                                // that LeeOferta's slices read. A type-4 offer also inserts its
                                // discount for the client's tariff (columns 29 to 34 for tariffs 1
                                // to 6, otherwise 0) into TmpDto, first emptying it when Plus
                                // character 5 is "1", so that only the latest such row remains.
                                if (rdr.getInt(20) < 999) {
                                    rdr.getInt(20);
                                    wClaveOfe = wArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) + String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + wCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) + wTari + String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(49)) + String.format(Locale.getDefault(), "%06d", rdr.getInt(0));
                                    iOfeTipo = rdr.getInt(19);
                                    if (iOfeTipo == 4 && oGeneral.getPlus().substring(4, 5).equals("1")) {
                                        db.execSQL("DELETE FROM TmpDto");
                                        float tmpdTmpDto = 0;
                                        if (oCliente.getTarifa() == 1)
                                            tmpdTmpDto = rdr.getFloat(29);
                                        if (oCliente.getTarifa() == 2)
                                            tmpdTmpDto = rdr.getFloat(30);
                                        if (oCliente.getTarifa() == 3)
                                            tmpdTmpDto = rdr.getFloat(31);
                                        if (oCliente.getTarifa() == 4)
                                            tmpdTmpDto = rdr.getFloat(32);
                                        if (oCliente.getTarifa() == 5)
                                            tmpdTmpDto = rdr.getFloat(33);
                                        if (oCliente.getTarifa() == 6)
                                            tmpdTmpDto = rdr.getFloat(34);
                                        String cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," + String.valueOf(tmpdTmpDto) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                        db.execSQL(cComm);
                                    }
                                }
                                if (iOfeTipo == 4 && !oGeneral.getPlus().substring(4, 5).equals("1")) {
                                    float tmpdTmpDto = 0;
                                    if (oCliente.getTarifa() == 1)
                                        tmpdTmpDto = rdr.getFloat(29);
                                    if (oCliente.getTarifa() == 2)
                                        tmpdTmpDto = rdr.getFloat(30);
                                    if (oCliente.getTarifa() == 3)
                                        tmpdTmpDto = rdr.getFloat(31);
                                    if (oCliente.getTarifa() == 4)
                                        tmpdTmpDto = rdr.getFloat(32);
                                    if (oCliente.getTarifa() == 5)
                                        tmpdTmpDto = rdr.getFloat(33);
                                    if (oCliente.getTarifa() == 6)
                                        tmpdTmpDto = rdr.getFloat(34);
                                    String cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," + String.valueOf(tmpdTmpDto) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                    db.execSQL(cComm);
                                }
                            }
                        }

                        // Positions 85 to 91 of the key are the offer number and 0 to 15 the
                        // article; a blank article becomes fifteen spaces, and a filled one is
                        // trimmed only when it starts with a non-blank character, so left-padded
                        // codes keep their padding. The client and tariff slices follow the same
                        // rule.
                        if (!wClaveOfe.trim().equals("")) {
                            String wArtOfe = wClaveOfe.substring(0, 15);
                            this.oArticulo = gestorART.leeArt(wArtOfe, wClaveOfe.substring(15, 18), true);
                            if (this.oArticulo != null) {
                                pcArt = this.oArticulo.getCodigo();
                                pcPress = String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese());
                                pcDescripcion = this.oArticulo.getDes();
                                piTamanio = 3;
                                if (oCliente.getTarifa() == 1)
                                    this.oArticulo.getTar1();
                                if (oCliente.getTarifa() == 2)
                                    this.oArticulo.getTar2();
                                if (oCliente.getTarifa() == 3)
                                    this.oArticulo.getTar3();
                                if (oCliente.getTarifa() == 4)
                                    this.oArticulo.getTar4();
                                if (oCliente.getTarifa() == 5)
                                    this.oArticulo.getTar5();
                                if (oCliente.getTarifa() == 6)
                                    this.oArticulo.getTar6();
                            }
                            if (wArtOfe.trim().equals("")) {
                                wArtOfe = "               ";
                            } else if (!wArtOfe.substring(0, 1).trim().equals("")) {
                                wArtOfe = wArtOfe.trim();
                            }
                            String wCliOfe = wClaveOfe.substring(41, 51);
                            if (wCliOfe.trim().equals("")) {
                                wCliOfe = "          ";
                            } else if (!wCliOfe.substring(0, 1).trim().equals("")) {
                                wCliOfe = wCliOfe.trim();
                            }
                            String wTariOfe = wClaveOfe.substring(76, 79);
                            if (wTariOfe.trim().equals("")) {
                                wTariOfe = "   ";
                            } else if (!wTariOfe.substring(0, 1).trim().equals("")) {
                                wTariOfe = wTariOfe.trim();
                            }
                            oOferta = gestorOFERTA.LeeOferta(StringToInteger(wClaveOfe.substring(85, 91)), wArtOfe,
                                    StringToInteger(wClaveOfe.substring(15, 19)),
                                    StringToInteger(wClaveOfe.substring(19, 22)),
                                    StringToInteger(wClaveOfe.substring(22, 26)),
                                    StringToInteger(wClaveOfe.substring(26, 29)),
                                    StringToInteger(wClaveOfe.substring(29, 32)),
                                    StringToInteger(wClaveOfe.substring(32, 35)),
                                    StringToInteger(wClaveOfe.substring(35, 38)),
                                    StringToInteger(wClaveOfe.substring(38, 41)), wCliOfe,
                                    StringToInteger(wClaveOfe.substring(51, 55)),
                                    StringToInteger(wClaveOfe.substring(55, 58)),
                                    StringToInteger(wClaveOfe.substring(58, 61)),
                                    StringToInteger(wClaveOfe.substring(61, 64)),
                                    StringToInteger(wClaveOfe.substring(64, 67)),
                                    StringToInteger(wClaveOfe.substring(67, 70)),
                                    StringToInteger(wClaveOfe.substring(70, 73)),
                                    StringToInteger(wClaveOfe.substring(73, 76)), wTariOfe,
                                    StringToInteger(wClaveOfe.substring(79, 82)),
                                    StringToInteger(wClaveOfe.substring(82, 85)));
                            // pcOfCla is the offer key followed by the article code padded to 15
                            // when the offer's getUnico is "1", or by 15 spaces otherwise; it is
                            // emptied later to cancel the offer.
                            if (oOferta != null) {
                                pdOfVal = 0;
                                pdOfPor = 0;
                                piOfTip = oOferta.getTipo();
                                piOfApl = oOferta.getApli();
                                pcOfCla = wClaveOfe;
                                if (oOferta.getUnico().trim().equals("1")) {
                                    pcOfCla = pcOfCla + MdShared.LPAD(pcArt, 15);
                                } else {
                                    pcOfCla = pcOfCla + "               ";
                                }
                                // Sets pdOfVal and pdOfPor by type: the price for the client's
                                // tariff for 1 and 8, quantity and extra for 2, 3 and 5, the
                                // tariff discount for 4, the article's price at the offer's tariff
                                // plus that tariff number for 6, a scan of OfeTabProCan for 7, the
                                // table number for 9 and the first discount for 11.
                                if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(piOfTip))) {
                                    switch (piOfTip) {
                                        case 1:
                                            // Precio
                                            if (oCliente.getTarifa() == 1)
                                                pdOfVal = oOferta.getPre1();
                                            if (oCliente.getTarifa() == 2)
                                                pdOfVal = oOferta.getPre2();
                                            if (oCliente.getTarifa() == 3)
                                                pdOfVal = oOferta.getPre3();
                                            if (oCliente.getTarifa() == 4)
                                                pdOfVal = oOferta.getPre4();
                                            if (oCliente.getTarifa() == 5)
                                                pdOfVal = oOferta.getPre5();
                                            if (oCliente.getTarifa() == 6)
                                                pdOfVal = oOferta.getPre6();
                                            break;
                                        case 2:
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 3:
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 4:
                                            if (oCliente.getTarifa() == 1)
                                                pdOfPor = oOferta.getDto1();
                                            if (oCliente.getTarifa() == 2)
                                                pdOfPor = oOferta.getDto2();
                                            if (oCliente.getTarifa() == 3)
                                                pdOfPor = oOferta.getDto3();
                                            if (oCliente.getTarifa() == 4)
                                                pdOfPor = oOferta.getDto4();
                                            if (oCliente.getTarifa() == 5)
                                                pdOfPor = oOferta.getDto5();
                                            if (oCliente.getTarifa() == 6)
                                                pdOfPor = oOferta.getDto6();
                                            break;
                                        case 5:
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 6:
                                            // CambioTarifa
                                            if (this.oArticulo != null) {
                                                if (oOferta.getTari() == 1)
                                                    pdOfVal = this.oArticulo.getTar1();
                                                if (oOferta.getTari() == 2)
                                                    pdOfVal = this.oArticulo.getTar2();
                                                if (oOferta.getTari() == 3)
                                                    pdOfVal = this.oArticulo.getTar3();
                                                if (oOferta.getTari() == 4)
                                                    pdOfVal = this.oArticulo.getTar4();
                                                if (oOferta.getTari() == 5)
                                                    pdOfVal = this.oArticulo.getTar5();
                                                if (oOferta.getTari() == 6)
                                                    pdOfVal = this.oArticulo.getTar6();
                                            }
                                            pdOfPor = oOferta.getTari();
                                            break;
                                        case 7: {
                                            // With Plus character 7 equal to "1" the article part
                                            // is passed through RPAD before the lookup; the
                                            // OfeTabProCan key is the first 85 characters plus 35
                                            // spaces, 120 in all.
                                            if (this.oGeneral.getPlus().substring(6, 7).equals("1")) {
                                                String wArtAlf = MdShared.RPAD(wClaveOfe.substring(0, 15), 15);
                                                wClaveOfe = wArtAlf + wClaveOfe.substring(15, wClaveOfe.length());
                                            }

                                            String cQueryTabPro = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = '" + wClaveOfe.substring(0, 85) + MdShared.Repite(" ", 35) + "'";
                                            Cursor rdrT = db.rawQuery(cQueryTabPro, null);

                                            if (rdrT.moveToFirst()) {
                                                do {
                                                    if (rdrT.getString(22).trim().equals("1")) {
                                                        wClaveOfe = wClaveOfe.substring(0, 91) + MdShared.LPAD(pcArt, 15);
                                                    }
                                                    // Counts tiers whose quantity (columns 2 to 11) and
                                                    // value (12 to 21) are both non-zero. When the count
                                                    // is exactly one, columns 2 and 12 become pdOfVal
                                                    // and pdOfPor; when it is zero the offer key is
                                                    // emptied.
                                                    if (rdrT.getFloat(2) != 0 && rdrT.getFloat(12) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(3) != 0 && rdrT.getFloat(13) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(4) != 0 && rdrT.getFloat(14) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(5) != 0 && rdrT.getFloat(15) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(6) != 0 && rdrT.getFloat(16) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(7) != 0 && rdrT.getFloat(17) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(8) != 0 && rdrT.getFloat(18) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(9) != 0 && rdrT.getFloat(19) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(10) != 0 && rdrT.getFloat(20) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(11) != 0 && rdrT.getFloat(21) != 0)
                                                        iTab = iTab + 1;
                                                    if (iTab == 1) {
                                                        pdOfVal = rdrT.getFloat(2);
                                                        pdOfPor = rdrT.getFloat(12);
                                                    }

                                                    if (iTab == 0) {
                                                        wClaveOfe = "";
                                                    }
                                                } while (rdrT.moveToNext());
                                            }
                                            rdrT.close();

                                            break;
                                        }
                                        case 8:
                                            if (oCliente.getTarifa() == 1)
                                                pdOfVal = oOferta.getPre1();
                                            if (oCliente.getTarifa() == 2)
                                                pdOfVal = oOferta.getPre2();
                                            if (oCliente.getTarifa() == 3)
                                                pdOfVal = oOferta.getPre3();
                                            if (oCliente.getTarifa() == 4)
                                                pdOfVal = oOferta.getPre4();
                                            if (oCliente.getTarifa() == 5)
                                                pdOfVal = oOferta.getPre5();
                                            if (oCliente.getTarifa() == 6)
                                                pdOfVal = oOferta.getPre6();
                                            break;
                                        case 9:
                                            // CondicionPorCantidad
                                            pdOfPor = oOferta.getTari();
                                            // Table number 0 empties pcOfCla, which zeroes the
                                            // offer fields at the end of this row.
                                            if (pdOfPor == 0) {
                                                pcOfCla = "";
                                            }
                                            break;
                                        case 11:
                                            // SegundaUnidadBonificada
                                            pdOfVal = oOferta.getDto1();
                                            break;
                                        default:
                                            break;
                                    }
                                    // Condiciones de OFERTA EN TABLA
                                    if (!pcOfCla.trim().equals("") && piOfTip == 9) {
                                        // A type-9 offer whose OfertasTab rows have column 22
                                        // equal to "1" becomes type 10, or 12 when that row's
                                        // apply mode (column 1) is 3; the last such row decides.
                                        String cQueryTab = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                                        Cursor rdrT = db.rawQuery(cQueryTab, null);

                                        if (rdrT.moveToFirst()) {
                                            do {
                                                if (rdrT.getString(22).trim().equals("1")) {
                                                    piOfTip = 10;
                                                    piOfApl = rdrT.getInt(1);
                                                    if (piOfApl == 3)
                                                        piOfTip = 12;
                                                }
                                            } while (rdrT.moveToNext());
                                        }
                                        rdrT.close();
                                    }
                                    // Description of 20 characters, followed when the offer is
                                    // dated by "dd/MM/yyyy-dd/MM/yyyy", cut from the stored
                                    // yyyyMMdd dates. This text becomes fcTmpATxt.
                                    pcOfDesFecha = MdShared.RPAD(oOferta.getDesc(), 20);

                                    if (oOferta.getSiFec().trim().equals("1")) {
                                        wWF1 = oOferta.getDeFec();
                                        wWF1 = wWF1.substring(6, 8) + "/" + wWF1.substring(4, 6) + "/" + wWF1.substring(0, 4);
                                        wWF2 = oOferta.getHaFec();
                                        wWF2 = wWF2.substring(6, 8) + "/" + wWF2.substring(4, 6) + "/" + wWF2.substring(0, 4);
                                        pcOfDesFecha = pcOfDesFecha + MdShared.RPAD(wWF1 + "-" + wWF2, 20);
                                    } else {
                                        pcOfDesFecha = pcOfDesFecha + MdShared.RPAD("", 20);
                                    }

                                    pcOfDes = "";

                                    if (wArtOfe.trim().equals("317")) {
                                        pcOfDes = "";
                                    }

                                    // Each type builds up to three 40-wide parts (type 2 uses 25
                                    // for its label). This text becomes fcTmpATxt2; types 10 and
                                    // 12 come from the OfertasTab check above.
                                    switch (piOfTip) {
                                        case 1:
                                            // Precio fijo
                                            pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 2:
                                            // Promo AxB
                                            pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00F3n A x B ", 25);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 3: {
                                            // Regalos
                                            String lcDesArtRegalo = "";
                                            pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de art\u00EDculo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres()) + ")", 40);

                                            String cQueryArt = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oOferta.getObs() + "' AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                                            Cursor rdrB = db.rawQuery(cQueryArt, null);
                                            if (rdrB.moveToFirst()) {
                                                do {
                                                    lcDesArtRegalo = rdrB.getString(0);
                                                } while (rdrB.moveToNext());
                                            }
                                            rdrB.close();
                                            pcOfDes = pcOfDes + MdShared.RPAD(lcDesArtRegalo, 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                                            break;
                                        }
                                        case 4:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 5:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 6:
                                            // Cambio de Tarifa
                                            pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 7:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00F3n en cantidad segun Tabla", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 8:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 9:
                                            // Condicion x Cantidad
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 10:
                                            // Condicion x Cantidad
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 11:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2\u00AA Unidad", 40);
                                            if (piOfApl == 1)
                                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                                            if (piOfApl == 2)
                                                pcOfDes = pcOfDes + "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            if (piOfApl == 3)
                                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 12:
                                            // Condicion x Cantidad
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        default:
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                    }

                                    // Siguiente indice libre de TmpFichArti
                                    Cursor d = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
                                    // Next free index: MAX plus 1, and a result of 0, as from an
                                    // empty table, becomes 1.
                                    int iUltimoID = 0;
                                    if (d.moveToFirst()) {
                                        iUltimoID = d.getInt(0);
                                        d.close();
                                    }
                                    if (iUltimoID == 0) {
                                        iUltimoID = 1;
                                    } else {
                                        iUltimoID++;
                                    }
                                    if (pcPress.trim().equals("")) {
                                        pcPress = "0";
                                    }
                                    // Tested again because the type may have become 10 or 12
                                    // above; both are in the list, so such offers are still
                                    // written.
                                    if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(piOfTip))) {
                                        String cComm1 = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes,  fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo, fcTmpArtImgFich,  fiTmpArtFam, fiTmpArtSubf, fiTmpArtDiv, fiTmpArtGru, fiTmpArtSecc, fiTmpArtFab, fiTmpArtMar) VALUES (?, ?, ?, ?, ?, ?, ?, 'A', ?, ?, ?, ?, ?, ?, ?, ?)";
                                        db.execSQL(cComm1, new Object[]{
                                                iUltimoID,
                                                pcArt,
                                                Integer.parseInt(pcPress),
                                                pcDescripcion,
                                                pcOfDesFecha.trim(),
                                                pcOfDes.trim(),
                                                piTamanio,
                                                getImagenArt(pcArt, pcPress),
                                                getValorCampo(pcArt, pcPress, "fiArtFam"),
                                                getValorCampo(pcArt, pcPress, "fiArtSubf"),
                                                getValorCampo(pcArt, pcPress, "fiArtDiv"),
                                                getValorCampo(pcArt, pcPress, "fiArtGru"),
                                                getValorCampo(pcArt, pcPress, "fiArtSecc"),
                                                getValorCampo(pcArt, pcPress, "fiArtFab"),
                                                getValorCampo(pcArt, pcPress, "fiArtMar")});
                                    }
                                }
                            }
                            // An article whose getSiOfe is not "1" loses its offer key; an empty
                            // key then zeroes type, value and apply mode for later rows, although
                            // this offer's row was already written above.
                            if (this.oArticulo != null && !this.oArticulo.getSiOfe().trim().equals("1")) {
                                pcOfCla = "";
                            }
                            if (pcOfCla.trim().equals("")) {
                                piOfTip = 0;
                                pdOfVal = 0;
                                piOfApl = 0;
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception ex) {
            AvisoChulo("ERROR (LeeCondionesOFE)", ex.getMessage(), "");
        }

    }

    /**
     * Same pattern as LeeCondicionesOFE for PromExt promotions with fiPromOrden 0: matches the
     * client's dimensions and the current filter, checks client and article classes, skips
     * exclusions in PromocionesExc, loads each promotion with LeePromExt and writes a "P" row with
     * its description. Errors open AvisoChulo, which finishes the activity.
     */
    private void LeeCondicionesPRE() {
        Cursor rdr, crD;
        int liNum;
        boolean lOK;
        String lcxArt, lcxCli, lcxTig;
        String cClaA, cClaC, lcClaEx, lcWF1, lcWF2;
        String lC, cApliFra, pcCodArt;
        final String NULLSTRING="";
        final String COMA = ",";
        int iTamCli = 10;
        int iNivel;
        int iApliFra = 0;

        cApliFra = "";

        String cQueryDefinitivo = "";

        String cCli = pcCli;
        int iDE = piDE;
        int iDivi = piDivi;
        int iFam = piFam;
        int iSubf = piSubf;
        int iGru = piGru;
        int iMarca = piMarca;
        int iSecc = piSecc;
        int iFab = piFab;

        int iZon = oCliente.getZona();
        int iCan = oCliente.getCanal();
        int iEstab = oCliente.getEstab();
        int iAgencia = oCliente.getAgencia();
        String cTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int iFide = oCliente.getFideliza();

        // Fecha en formato aaaammdd
        String cFecha = Today();
        // Today as yyyyMMdd for text comparison with ffPromFechaIni and ffPromFechaFin.
        String cFecha1 = (cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2));

        try{



            String up="SELECT * FROM PromExt WHERE " +
                    "(PromExt.fcPromFecha = '0' " +
                    "OR (PromExt.fcPromFecha = '1' AND " +
                    "PromExt.ffPromFechaIni <= '" + cFecha1 + "' " +
                    "AND PromExt.ffPromFechaFin >= '" + cFecha1 + "')) AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            // Every clause is always present here, unlike LeeCondicionesOFE, so a filter value of
            // 0 matches only promotions with 0 in that column. Example: division 0 gives
            // "fiPromDiv = 0 OR fiPromDiv = 0".
            up= "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d",  iDivi)+") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " +
                                            String.format(Locale.getDefault(), "%4d",iFam) +
                                                    " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " +
                                            String.format(Locale.getDefault(), "%4d",iFam) +
                                                        " AND PromExt.fiPromSubfa = " +
                                            String.format(Locale.getDefault(), "%3d",iSubf) + ") ) AND ";


            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+ String.format(Locale.getDefault(), "%3d",iGru) + ")  AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = "+ String.format(Locale.getDefault(), "%3d",iMarca) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            // Client-wide promotions have ten spaces as client; a client-specific one must be for
            // address 1000 or for this address in four digits.
            up= "( PromExt.fcPromCliente = '          ' OR " +
                    "( PromExt.fcPromCliente = '" + cCli + "' AND " +
                    "PromExt.fiPromDirEnvio = 1000 ) OR " +
                    "( PromExt.fcPromCliente = '" + cCli + "' AND " +
                    " PromExt.fiPromDirEnvio = "+ String.format(Locale.getDefault(), "%04d",iDE) +" ) )  AND ";


            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+ String.format(Locale.getDefault(), "%3d",iZon) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+ String.format(Locale.getDefault(), "%3d",iCan) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+ String.format(Locale.getDefault(), "%3d",iEstab) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = "+ String.format(Locale.getDefault(), "%3d",oGeneral.getAge()) + ") AND ";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromAgencia = 0 OR " +
                            "PromExt.fiPromAgencia = "+ String.format(Locale.getDefault(), "%3d",iAgencia) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fcPromTipologia = '   ' OR " +
                            "PromExt.fcPromTipologia = '" + cTipologia + "') AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;
            up = "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d",iFide) + ") AND ";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+ String.format(Locale.getDefault(), "%03d",iSecc) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+ String.format(Locale.getDefault(), "%03d",iFab) + ") AND ";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromOrden = 0)";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up=" order by fcPromFecha, ffPromFechaIni, ffPromFechaFin, fcPromCliente, fiPromDirEnvio, fiPromDiv, fiPromFam, fiPromSubfa";
            cQueryDefinitivo=cQueryDefinitivo+up;

            rdr = db.rawQuery(cQueryDefinitivo, null);
            if (rdr.moveToFirst()) {
                do {


                    // cClaA is the article class (column 35) and cClaC the client class (column
                    // 36); a non-blank client class must appear in pcClasesCLI followed by ";", or
                    // the promotion is skipped.
                    cClaA = rdr.getString(35);
                    cClaC = rdr.getString(36);
                    lOK = true;
                    if (!lOK)
                    {
                        lOK = true;
                    }
                    else
                    {
                        lOK = true;
                        if ((!cClaC.trim().equals(NULLSTRING)) && (!pcClasesCLI.contains(cClaC.trim()+";")))
                        {
                            lOK = false;
                        }
                    }
                    if (lOK)
                    {
                        lcxArt = MdShared.LPAD(rdr.getString(1),15);
                        lcxCli = MdShared.LPAD(rdr.getString(10),iTamCli);
                        lcxTig = MdShared.LPAD(rdr.getString(32),3);
                        cClaA = MdShared.RPAD(cClaA.trim(),5);
                        cClaC = MdShared.RPAD(cClaC.trim(),5);
                        int piPress;
                        piPress = rdr.getInt(2);
                        if (piPress > 999)
                        {
                            piPress = 0;
                        }


                        lOK = true;

                        // AceraPrE and the resets below clear what the previous promotion left,
                        // and iNivel restarts at 999999 for each row, so each promotion is judged
                        // on its own.
                        AceraPrE();
                        pcArt = NULLSTRING;
                        pcPress= NULLSTRING;
                        pcDescripcion= NULLSTRING;
                        lC = NULLSTRING;
                        pcCodArt = NULLSTRING;
                        iNivel = 999999;
                        // As with offers, an existing article takes the labels and must fit every
                        // non-zero filter and, when the promotion has an article class, the
                        // article's class string searched as class followed by ";".
                        oArticulo=gestorART.leeArt(lcxArt,String.format(Locale.getDefault(),"%03d",piPress),true);
                        if (oArticulo==null)
                        {
                            pcArt= NULLSTRING;
                            pcPress= NULLSTRING;
                            pcDescripcion= NULLSTRING;
                            // Without an article, the first non-zero of division (3), family (4),
                            // group (6), section (7), manufacturer (8) or brand (9) sets label,
                            // code and name, as in LeeCondicionesOFE.
                            if (rdr.getInt(3) != 0)
                            {
                                lOK = true;
                                pcArt= "División";
                                pcPress= String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                                piTamanio=3;
                                cQueryDefinitivo="";
                                cQueryDefinitivo=cQueryDefinitivo+"SELECT fcInlNom FROM DIVISIONES where fiDivCod = "+ pcPress;
                                crD = db.rawQuery(cQueryDefinitivo, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion=crD.getString(0);
                                }
                                crD.close();
                            }
                            else
                            {
                                if (rdr.getInt(4) != 0)
                                {

                                    lOK = true;

                                    pcArt= "Familia";
                                    pcPress = String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                    piTamanio=4;

                                    cQueryDefinitivo="";
                                    cQueryDefinitivo=cQueryDefinitivo+"SELECT fcFamNom FROM FAMILIAS where fiFamCod = "+ pcPress;
                                    crD = db.rawQuery(cQueryDefinitivo, null);
                                    if (crD.moveToFirst()) {
                                        pcDescripcion=crD.getString(0);
                                    }
                                    crD.close();
                                    if (!(rdr.getInt(5) == 0))
                                    {

                                        lOK=true;

                                        pcArt= pcArt+"/"+pcPress+"  SubFamilia";
                                        pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                                        piTamanio=3;

                                        cQueryDefinitivo="";
                                        cQueryDefinitivo=cQueryDefinitivo+"SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = "+
                                                pcPress + " AND fiSFamCod=" + rdr.getInt(4);
                                        crD = db.rawQuery(cQueryDefinitivo, null);
                                        if (crD.moveToFirst()) {
                                            pcDescripcion=pcDescripcion+" / "+crD.getString(0);
                                        }
                                        crD.close();
                                    }
                                }
                                else
                                {
                                    if (rdr.getInt(6) != 0)
                                    {

                                        lOK = true;

                                        pcArt= "Grupo";
                                        pcPress= String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                        piTamanio=3;
                                        cQueryDefinitivo="";
                                        cQueryDefinitivo=cQueryDefinitivo+("SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = " + pcPress);
                                        crD = db.rawQuery(cQueryDefinitivo, null);
                                        if (crD.moveToFirst()) {
                                            pcDescripcion=crD.getString(0);
                                        }
                                        crD.close();
                                    }
                                    else
                                    {
                                        if (rdr.getInt(7) != 0)
                                        {

                                            lOK = true;

                                            pcArt= "Sección";
                                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                            piTamanio=3;
                                            cQueryDefinitivo="";
                                            cQueryDefinitivo=cQueryDefinitivo+("SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = " + pcPress);
                                            crD = db.rawQuery(cQueryDefinitivo, null);
                                            if (crD.moveToFirst()) {
                                                pcDescripcion=crD.getString(0);
                                            }
                                            crD.close();
                                        }
                                        else
                                        {
                                            if (rdr.getInt(8) != 0)
                                            {

                                                lOK = true;

                                                pcArt= "Fabricante";
                                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                                piTamanio=3;

                                                cQueryDefinitivo="";
                                                cQueryDefinitivo=cQueryDefinitivo+("SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = " + pcPress);
                                                crD = db.rawQuery(cQueryDefinitivo, null);
                                                if (crD.moveToFirst()) {
                                                    pcDescripcion=crD.getString(0);
                                                }
                                                crD.close();
                                            }
                                            else
                                            {
                                                if (rdr.getInt(9) != 0)
                                                {

                                                    lOK = true;


                                                    pcArt= "Marca";
                                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                    piTamanio=3;

                                                    cQueryDefinitivo="";
                                                    cQueryDefinitivo=cQueryDefinitivo+("SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = " + pcPress);
                                                    crD = db.rawQuery(cQueryDefinitivo, null);
                                                    if (crD.moveToFirst()) {
                                                        pcDescripcion=crD.getString(0);
                                                    }
                                                    crD.close();
                                                }
                                                else
                                                {


                                                    lOK = true;

                                                    pcArt= "Todos";
                                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                    piTamanio=3;
                                                    pcDescripcion=NULLSTRING;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            pcArt = oArticulo.getCodigo();
                            pcPress= String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                            pcDescripcion = oArticulo.getDes();
                            piTamanio=3;

                            lOK = true;

                            if (iDivi != 0)
                            {
                                if ((oArticulo.getDiv() != iDivi))
                                {
                                    lOK = false;
                                }
                            }
                            if (iFam != 0)
                            {
                                if (oArticulo.getfam() != iFam)
                                {
                                    lOK = false;
                                }
                            }
                            if (iGru != 0)
                            {
                                if (oArticulo.getGru() != iGru)
                                {
                                    lOK = false;
                                }
                            }
                            if (iMarca != 0)
                            {
                                if (oArticulo.getMar() != iMarca)
                                {
                                    lOK = false;
                                }
                            }
                            if (iSecc != 0)
                            {
                                if (oArticulo.getSecc() != iSecc)
                                {
                                    lOK = false;
                                }
                            }
                            if (iFab != 0)
                            {
                                if (oArticulo.getFab() != iFab)
                                {
                                    lOK = false;
                                }
                            }
                            if (!( cClaA.trim().equals(NULLSTRING) ) )
                            {
                                pcClasesART=gestorART.ClasesArtStringBuscar(gestorART.ClasesART(pcArt,piPress));
                                if (!(pcClasesART.contains(cClaA.trim() + ";") ) )
                                {
                                    lOK = false;
                                }
                            }
                        }
                        // vamos con las condiciones

                        lcClaEx = "";
                        if (lOK) {
                            // Key of 95 characters: article 15, presentation 4, division 3, family
                            // 4, subfamily 3, group 3, section 3, manufacturer 3, brand 3, the
                            // client as 10 characters at 41 to 51, address 4, columns 12, 14, 13,
                            // 30, 31, 27 and 28 in 3 digits each, typology 3 at 76 to 79, columns
                            // 33 and 34, and article and client classes in 5 each at 85 to 95.
                            lcClaEx = lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                    String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                    lcxCli +
                                    String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                    lcxTig +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                    cClaA +
                                    cClaC;

                            cQueryDefinitivo="";

                            cQueryDefinitivo=cQueryDefinitivo+ "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = '" +
                                    "C" + lcClaEx + "' AND " +
                                    "PromocionesExc.fcPromExcCodigo = '" +
                                        MdShared.LPAD(cCli,15) +
                                            "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
                            // "C" exclusions are per client (code padded to 15) and address; "A"
                            // exclusions are per the promotion's article code (column 1) and raw
                            // presentation (column 2), which may still be 1000.
                            liNum=ExecuteScalar(cQueryDefinitivo);
                            pcCodArt = rdr.getString(1);
                            piPress = rdr.getInt(2);
                            if (liNum == 0)
                            {
                                cQueryDefinitivo="";

                                cQueryDefinitivo=cQueryDefinitivo+"SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = '" +
                                        "A" + lcClaEx + "' AND " +
                                        "PromocionesExc.fcPromExcCodigo = '" +
                                        MdShared.LPAD(pcCodArt,15) +
                                        "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                                liNum=ExecuteScalar(cQueryDefinitivo);
                                // Without exclusions and with level (column 23) below iNivel, the
                                // key gains six zeros (101 characters), and columns 24 and 18
                                // become the apply values tested just below.
                                if ((liNum == 0) && (rdr.getInt(23) < iNivel))
                                {
                                    iNivel = rdr.getInt(23);
                                    lcClaEx = lcxArt+String.format(Locale.getDefault(), "%04d", rdr.getInt(2))+
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                        lcxCli +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                        lcxTig +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                        cClaA +
                                        cClaC + String.format(Locale.getDefault(), "%06d", 0);
                                        cApliFra = rdr.getString(24);
                                        iApliFra = rdr.getInt(18);
                                        lC = lcClaEx;
                                    }
                            }

                            // la clave se descarta si el tipo no es 7 y cApliFra vale "0"
                            if ((!lC.trim().equals(NULLSTRING)) && (iApliFra != 7) && (cApliFra.trim().equals("0")))
                            {
                                lC = NULLSTRING;
                            }
                        }
                        // The key is cut back into parts for LeePromExt: the article and client
                        // slices keep fixed-width blanks when empty and are trimmed when they
                        // start with a non-blank, the typology is passed through LPAD again, and
                        // the numeric slices go through StringToInteger.
                        if ( (lOK) && (!lC.trim().equals(NULLSTRING)))
                        {
                            lcxArt = lC.substring(0, 15);
                            if (lcxArt.trim().equals(NULLSTRING))
                            {
                                lcxArt = "               ";
                            }
                            else if (!(lcxArt.substring(0,1).trim().equals(NULLSTRING)))
                            {
                                lcxArt = lcxArt.trim();
                            }

                            lcxCli = lC.substring(41,51);
                            if (lcxCli.trim().equals(NULLSTRING))
                            {
                                lcxCli = "          ";
                            }
                            else if (!( lcxCli.substring(0,1).trim().equals(NULLSTRING) ))
                            {
                                lcxCli = lcxCli.trim();
                            }

                            lcxTig = MdShared.LPAD(lC.substring(76,79),3);
                            if (lcxTig.trim().equals(NULLSTRING))
                            {
                                lcxTig = "   ";
                            }
                            else if (!(lcxTig.substring(0,1).trim().equals(NULLSTRING)))
                            {
                                lcxTig = lcxTig.trim();
                            }

                            pdPreVal = 0;
                            pdPrePor = 0;
                            pcPreDesFecha = "";
                            pcPreDes = "";

                            cClaA=lC.substring(85,90);
                            cClaC=lC.substring(90,95);

                            oPromExt = gestorPROMEXT.LeePromExt(lcxArt,
                                    StringToInteger(lC.substring(15,19)),
                                    StringToInteger(lC.substring(19, 22)),
                                    StringToInteger(lC.substring(22, 26)),
                                    StringToInteger(lC.substring(26, 29)),
                                    StringToInteger(lC.substring(29, 32)),
                                    StringToInteger(lC.substring(32, 35)),
                                    StringToInteger(lC.substring(35, 38)),
                                    StringToInteger(lC.substring(38, 41)),
                                    lcxCli,
                                    StringToInteger(lC.substring(51, 55)),
                                    StringToInteger(lC.substring(55, 58)),
                                    StringToInteger(lC.substring(58, 61)),
                                    StringToInteger(lC.substring(61, 64)),
                                    StringToInteger(lC.substring(64, 67)),
                                    StringToInteger(lC.substring(67, 70)),
                                    StringToInteger(lC.substring(70, 73)),
                                    StringToInteger(lC.substring(73, 76)),
                                    lcxTig,
                                    StringToInteger(lC.substring(79, 82)),
                                    StringToInteger(lC.substring(82, 85)),
                                    cClaA,
                                    cClaC,
                                    0);
                            // pcPreCla is the key plus the promotion's article code (column 1)
                            // padded to 15 when getUnico is "1", otherwise plus 15 spaces; nothing
                            // in this method writes it to the table.
                            if (oPromExt != null)
                            {
                                piPreTip = oPromExt.getTipo();
                                pcPreCla = lC;
                                if (oPromExt.getUnico().trim().equals("1"))
                                {
                                    pcPreCla = pcPreCla+ MdShared.LPAD(pcCodArt,15);
                                }
                                else
                                {
                                    pcPreCla = pcPreCla+ "               ";
                                }

                                if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(piPreTip)))// comprobar si el tipo esta en el array
                                {


                                    // Only types 2, 3, 4, 7, 8 and 9 set values here; other
                                    // allowed types keep the zeros from AceraPrE.
                                    switch (piPreTip)
                                    {
                                        case 2:
                                            // Promoción A x B
                                            pdPreVal = oPromExt.getCan1();
                                            pdPrePor = oPromExt.getCan2();
                                            break;
                                        case 3:
                                            // Obsequio de Articulo
                                            pdPreVal = oPromExt.getCan1();
                                            pdPrePor = oPromExt.getCan2();
                                            break;
                                        case 4:
                                            // Descuento en %
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                        case 7:
                                            // Promoción Cantidad Tabla
                                            int liNumTab = 0;
                                            // Drops the six trailing zeros and pads with spaces to
                                            // 120 characters: 101 minus 6 is 95, plus 25 spaces.
                                            // With Plus character 7 equal to "1" the article part
                                            // is passed through RPAD first.
                                            String lcClaTabla = lC.substring(0, lC.length() - 6);
                                            lcClaTabla = lcClaTabla + MdShared.Repite(" ", 120 - lcClaTabla.length());

                                            if (oGeneral.getPlus().substring(6,7).equals("1"))
                                            {
                                                lcxArt = lcClaTabla.substring(0,15);
                                                lcxArt = MdShared.RPAD(lcxArt,15);
                                                lcClaTabla = lcxArt + lcClaTabla.substring(15,lcClaTabla.length());
                                            }

                                            cQueryDefinitivo = "";
                                            cQueryDefinitivo = cQueryDefinitivo +
                                                                "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = '" +
                                                                lcClaTabla + "' " +
                                                                "order by fcPrxTClave ";
                                            crD = db.rawQuery(cQueryDefinitivo, null);
                                            if (crD.moveToFirst()) {
                                                do {
                                                    if (crD.getString(22).trim().equals("1"))
                                                    {
                                                        lC = lC.substring(0,84)+MdShared.LPAD(pcCodArt,15);
                                                    }
                                                    // Counts tiers with non-zero quantity and value
                                                    // (columns 2 to 11 with 12 to 21). A count of
                                                    // exactly one copies columns 2 and 12, a count of
                                                    // zero empties lC, and column 23 equal to "0"
                                                    // empties pcPreCla.
                                                    if ( (crD.getFloat(2) != 0) && (crD.getFloat(12) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(3) != 0) && (crD.getFloat(13) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(4) != 0) && (crD.getFloat(14) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(5) != 0) && (crD.getFloat(15) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(6) != 0) && (crD.getFloat(16) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(7) != 0) && (crD.getFloat(17) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(8) != 0) && (crD.getFloat(18) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(9) != 0) && (crD.getFloat(19) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(10) != 0) && (crD.getFloat(20) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(11) != 0) && (crD.getFloat(21) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if (liNumTab == 1)
                                                    {
                                                        pdPreVal = crD.getFloat(2);
                                                        pdPrePor = crD.getFloat(12);
                                                    }
                                                    if (liNumTab == 0)
                                                    {
                                                        lC = NULLSTRING;
                                                    }

                                                    if (crD.getString(23).trim().equals("0"))
                                                    {
                                                        pcPreCla = NULLSTRING;
                                                    }
                                                } while (crD.moveToNext());
                                            }
                                            crD.close();

                                            break;
                                        case 8:
                                            // Promoción Descuento x importe
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                        case 9:
                                            // Condicion x Cantidad
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                    }
                                    // A type-9 promotion whose OfertasTab rows (table number from
                                    // getVal) have column 22 equal to "1" is described as type 10.
                                    if (piPreTip == 9)
                                    {

                                        cQueryDefinitivo="";
                                        cQueryDefinitivo=cQueryDefinitivo+ "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int)oPromExt.getVal());
                                        crD = db.rawQuery(cQueryDefinitivo, null);
                                        if (crD.moveToFirst()) {
                                            do {
                                                if (crD.getString(22).trim().equals("1"))
                                                {
                                                    piPreTip = 10;
                                                }
                                            } while (crD.moveToNext());
                                        }
                                        crD.close();
                                    }

                                    // Dated promotions keep description and dates in pcPreDes
                                    // while pcPreDesFecha stays empty. The merge below then moves
                                    // both into fcTmpATxt. Undated ones get their label and value
                                    // from the switch.
                                    pcPreDes = MdShared.RPAD(oPromExt.getDesc(),30);
                                    if (oPromExt.getSiFec().trim().equals("1"))
                                    {
                                        lcWF1 = oPromExt.getDeFec();
                                        lcWF1 = lcWF1.substring(6,8)+"/"+lcWF1.substring(4,6)+"/"+lcWF1.substring(0,4);

                                        lcWF2 = oPromExt.getHaFec();
                                        lcWF2 = lcWF2.substring(6,8)+"/"+lcWF2.substring(4,6)+"/"+lcWF2.substring(0,4);

                                        pcPreDes = pcPreDes + MdShared.RPAD(lcWF1 + "-"+ lcWF2,30);
                                    }
                                    else
                                    {
                                        switch (piPreTip)
                                        {
                                            case 2:
                                                pcPreDesFecha =  pcPreDesFecha + MdShared.RPAD("Promocion A x B ",40);
                                                pcPreDesFecha =  pcPreDesFecha + MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" x "+
                                                                                                MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(),40);
                                                pcPreDesFecha = pcPreDesFecha + MdShared.RPAD(NULLSTRING,40);
                                                break;
                                            case 3:
                                                String lcNomObs = NULLSTRING;
                                                pcPreDesFecha = "Obsequio de artículo ("+ oPromExt.getObs().trim()+"/" +
                                                        String.format(Locale.getDefault(), "%03d", oPromExt.getPres()) + ")";
                                                cQueryDefinitivo="";
                                                cQueryDefinitivo=cQueryDefinitivo+("SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+oPromExt.getObs()+"' AND Articulos.fiArtPrese = "+String.format(Locale.getDefault(), "%03d",oPromExt.getObsPres()));
                                                crD = db.rawQuery(cQueryDefinitivo, null);
                                                if (crD.moveToFirst()) {
                                                    do {
                                                        lcNomObs = crD.getString(0);
                                                    } while (crD.moveToNext());
                                                }
                                                crD.close();
                                                pcPreDesFecha = pcPreDesFecha + lcNomObs;
                                                pcPreDes = MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()) + " x "+
                                                            MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan());
                                                break;
                                            case 4:
                                                pcPreDesFecha = MdShared.RPAD("Descuento en %",40);
                                                pcPreDes = MdShared.fFormataVer(pdPreVal,2).trim();
                                                break;
                                            case 8:
                                                pcPreDesFecha = MdShared.RPAD("Descuento en Importe",40);
                                                pcPreDes = MdShared.fFormataVer(-pdPreVal,oGeneral.getDeciPre()).trim();
                                                break;
                                            case 9:
                                                pcPreDesFecha = "Condicion x Cantidad";
                                                pcPreDes = "Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() +")";
                                                break;
                                            case 10:
                                                pcPreDesFecha = "Condicion x Cantidad";
                                                pcPreDes = "Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() +")";
                                                break;
                                            case 7:
                                                pcPreDesFecha = "Promoción en cantidad segun Tabla";
                                                if ((pdPreVal != 0) && (pdPrePor != 0))
                                                {
                                                    pcPreDes = MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + "+" +
                                                                MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim();
                                                }
                                                else
                                                {
                                                    pcPreDes = "PROM. A + B";
                                                }
                                                break;
                                        }
                                    }

                                    // Next free index as MAX plus 1, or 1 when the result is 0.
                                    cQueryDefinitivo="";
                                    cQueryDefinitivo=cQueryDefinitivo+ "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                                    crD = db.rawQuery(cQueryDefinitivo, null);
                                    int iUltimoID=0;

                                    if (crD.moveToFirst()) {
                                        do {
                                            iUltimoID = crD.getInt(0);
                                        } while (crD.moveToNext());
                                    }
                                    crD.close();
                                    if (iUltimoID == 0)
                                    {
                                        iUltimoID = 1;
                                    }
                                    else iUltimoID++;

                                    if (pcPress.trim().equals(NULLSTRING)) { pcPress="0"; }
                                    // A first text shorter than 30 characters absorbs the second.
                                    // Example: undated type 4 gives "Descuento en %" (14
                                    // characters), which becomes "Descuento en % " plus the
                                    // formatted value, and fcTmpATxt2 is left empty.
                                    if (pcPreDesFecha.trim().length()<30)  { pcPreDesFecha = pcPreDesFecha.trim() + " " + pcPreDes.trim(); pcPreDes=NULLSTRING;}


                                    // piTamanio is spliced in (4 for a plain family, 3 otherwise)
                                    // and the type is "P"; unlike the other two readers this
                                    // insert fills no image column.
                                    String lcCommandGestor = "INSERT INTO TmpFichArti(" +
                                            "fiTmpA_Ind, " +
                                            "fcTmpAArt, " +
                                            "fiTmpAPress, " +
                                            "fcTmpADes, " +
                                            " fcTmpATxt, " +
                                            "fcTmpATxt2, " +
                                            "fiTmpATamanio, " +
                                            "fcTmpATipo, " +
                                            " fiTmpArtFam, " +
                                            "fiTmpArtSubf, " +
                                            "fiTmpArtDiv, " +
                                            "fiTmpArtGru, " +
                                            "fiTmpArtSecc, " +
                                            "fiTmpArtFab, " +
                                            "fiTmpArtMar)" +
                                            " VALUES (" +
                                            String.format(Locale.getDefault(),"%d",iUltimoID)+","+
                                            "?,"+ String.format(Locale.getDefault(), "%03d",Integer.parseInt(pcPress)) + "," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            piTamanio + "," +
                                            "'P',"+
                                            getValorCampo(pcArt,pcPress,"fiArtFam")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtSubf")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtDiv")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtGru")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtSecc")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtFab")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtMar") +
                                            ")";


                                    db.execSQL(lcCommandGestor, new Object[]{pcArt, pcDescripcion, pcPreDesFecha.trim(), pcPreDes.trim()});

                                }
                            }
                        }
                    }

                } while(rdr.moveToNext());
            }

            rdr.close();
        }

        catch(Exception e) {
            String cAux = e.getMessage(); AvisoChulo( "ERROR (LeeCondionesPRE)", cAux,"" );}
        }

    /**
     * Loads the agent whose code oGeneral holds, so CargaGenerales must run first. Returns whether
     * one was found; failures show a toast and return false.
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

    /**
     * Loads the client by code and by address passed as decimal text; returns whether one was
     * found, and failures show a toast.
     */
    private boolean CargaCliente() {
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));
            return(oCliente != null);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Builds pcClasesCLI, the client's classes as a search string, which LeeCondicionesPRE
     * searches for each class followed by ";".
     */
    private void CargaClasesCLI() {
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
    }

    /**
     * Returns true whenever leeGeneral does not throw, whatever it returns.
     */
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
     * Every gestor shares db, so AbrirBD must run first; a failure here leaves the later ones null
     * and only shows a toast.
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
     * Resets the promotion fields between promotions so no value leaks from one row to the next.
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
     * Resets the offer fields at the start of LeeCondicionesOFE.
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
     * Reopens through AbrirBD when db is null or closed; that also replaces myBDAdapter, while the
     * gestor objects keep the db they were built with.
     */
    private void Reabre() {
        if (db == null || !db.isOpen()) {
            AbrirBD();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String Today() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String cFecha = sdf.format(new Date());
        return cFecha;
    }

    /**
     * Keeps both the helper and its writable database in fields, which borrarDatosPrefe closes;
     * returns false with a toast on failure.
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
     * Counts the rows of a query instead of reading a value: 0 means none and n the number of
     * rows. A failure while stepping returns -1, while an invalid query throws from rawQuery to
     * the caller, since that call is outside the try.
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
     * Linear scan with exact string equality: "7" matches, but "07" or " 7" do not; callers pass
     * String.valueOf of an int, which never adds padding.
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
     * Trims, turns commas into dots and parses: " 7 " gives 7, "1,5" becomes "1.5", which fails
     * and gives 0, and "" gives 0. A null argument throws NullPointerException, which this method
     * does not catch.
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
     * Non-cancelable message dialog built from dialogo_comun with only the Aceptar button; Aceptar
     * dismisses it and finishes the activity, so an error reported by the condition readers ends
     * this screen. The method returns before the user answers.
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

    /**
     * From 3 columns with the pane open the grid goes to 2 (tree off), from 2 to 3 (tree on); with
     * the pane closed 3 goes to 4 (tree on) and 4 back to 3 (tree off). The list is reloaded only
     * when cArtiBusca is empty, so with "@@@" or search text only the column count changes.
     */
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

    /**
     * Gives gridV2 the full screen width in pixels, used while the pane is closed.
     */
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

    /**
     * Screen width minus gridV1's layout width, used beside the open pane. Example: a 1200-pixel
     * screen with gridV1 at 300 gives 900. gridV1 needs a fixed pixel width, since the negative
     * MATCH_PARENT and WRAP_CONTENT constants would widen the grid instead.
     */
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
     * Restores the saved catalogue state. The defaults are division 0, family and subfamily -2,
     * position -1, text "@@@" and 2 columns; a stored -1 column count becomes 3 when a search text
     * was saved, else 2. When ventacatalong is true the saved division, family and subfamily are
     * replaced by the current ones from the extras, and the stored search text, group, section,
     * manufacturer, brand and option override the fields.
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
        if (iNumColumnsCata == -1) {
            if (cArtiBuscaCata.trim().equals("@@@") == false) {
                iNumColumnsCata = 3;
            } else {
                iNumColumnsCata = 2;
            }
        }

        lventacatalong = prefe.getBoolean("ventacatalong", false);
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
     * Writes the keys that cargarPosiCata reads back as the saved division, family and subfamily.
     */
    public void guardarDatosCatalogo(int iDivisionArt, int iFamiliaArt, int iSubfamiliaArt) {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        prefe.edit().putInt("divCata", iDivisionArt).putInt("famCata", iFamiliaArt).putInt("subfCata", iSubfamiliaArt).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes one line per marked article through GestorTmpInv, clears each flag, shows the new
     * count and redraws; unmarked articles are skipped, and an error shows only a toast.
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

            famAdap.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the number of stored lines from GestorTmpInv in brackets, such as "(3)".
     */
    private void contadorDeART() {
        gestorTmpInv = new GestorTmpInv(db);
        tvCantCata.setText("(" + gestorTmpInv.contarReg() + ")");
    }

    /**
     * True when a PEDIDOSLIN line for document cPedidos has this code (padded to 15) and
     * presentation with fcTeleventa '0'; an empty document code searches lines whose fcPed is
     * empty.
     */
    private boolean ComprobarArt(String cPedidos, String cCodigo, int iPrese) {
        boolean lRes;
        String s = MdShared.LPAD(cCodigo, 15);
        String cQuery;
        String[] cArgs;

        if (cPedidos.equals("") == false) {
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
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            });

            // Dismisses a dialog left from an earlier call before building the new one.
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

            // The nested loop keeps processing UI events, including the button clicks, until the
            // handler's exception unwinds it back here.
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

    /**
     * Blocks on an AlertDialog with SI and NO using the same nested-loop technique and returns
     * plContinua. Only NumberFormatException is caught around it, which returns true.
     */
    public boolean AvisoYN(String title, String message, Context context) {

        try {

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

            return plContinua;
        } catch (NumberFormatException err) {
            Toast.makeText(this, "AvisoYN()  " + err.getMessage(), Toast.LENGTH_LONG).show();
            return true;
        }
    }

	//region private boolean SiNegociado(String cArticulo, String cPress)
	// Busca la negociación del artículo por niveles (artículo, división, familia, grupo, sección,
	// fabricante, marca) y descarta el resultado si existe una excepción para la clave encontrada.
	private boolean SiNegociado(String cArticulo, String cPress)
	{
		int iPress=0, iDivi=0, iFam=0, iSubf=0, iGru=0, iMarca=0, iFab=0, iSecc=0, iNum;
		boolean lArtNego = false, lExiste = false;
		String cClaExc, cQuery, cQuery1;
		Cursor rdr;
		try
		{
			// Reads the article's family, subfamily, division, group, manufacturer, brand and
			// section; an unknown article or a read error gives false without checking any
			// negotiation line.
			iPress =StringToInteger(cPress);
			cQuery = "SELECT fiArtFam, fiArtSubf, fiArtDiv, fiArtGru, fiArtFab, fiArtMar, fiArtSecc FROM Articulos" +
					" WHERE Articulos.fcArtCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND Articulos.fiArtPrese = " + cPress;
			rdr = db.rawQuery(cQuery, null);
			if (rdr.moveToFirst()) {
				do {
					lExiste=true;
					iDivi  = rdr.getInt(2);
					iFam  = rdr.getInt(0);
					iSubf  = rdr.getInt(1);
					iGru  = rdr.getInt(3);
					iMarca  = rdr.getInt(5);
					iFab  = rdr.getInt(4);
					iSecc  = rdr.getInt(6);
				} while (rdr.moveToNext());
			}
			rdr.close();
		}
		catch(Exception ex)
		{
			Toast.makeText(getBaseContext(),"SiNegociados() " + ex.getMessage(),Toast.LENGTH_LONG).show();
			lExiste=false;
		}
		if (lExiste == true)
		{
			try
			{
				cClaExc = MdShared.Repite(" ",80) ;
				// Tries levels in order and stops at the first with lines in table piTabNego:
				// article with its presentation, article with presentation 1000, division, family
				// with subfamily, family, group, section, manufacturer and brand.
				cQuery = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
						" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = " + cPress;
				iNum = ExecuteScalar(cQuery);
				if ( iNum > 0)
				{
					// The exception key puts each level's code at the same positions as the
					// condition keys: article 0 to 15 and presentation 15 to 19, division after 19
					// fillers, family and subfamily after 22, group after 29, section after 32,
					// manufacturer after 35, brand after 38.
					cClaExc = MdShared.LPAD(cArticulo, 15) + String.format(Locale.getDefault(),"%04d",iPress)+ MdShared.Repite(" ",61);
					lArtNego = true;
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoLin.fiNegPres = 1000" ;
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.LPAD(cArticulo, 15) + "1000" + MdShared.Repite(" ", 61);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 2 AND NegoLin.fiNegDiv = "  +  String.format(Locale.getDefault(),"%d",iDivi);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",19) + String.format(Locale.getDefault(),"%03d",iDivi)+ MdShared.Repite(" ",58);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 3 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam) +
							" AND NegoLin.fiNegSub = " + String.format(Locale.getDefault(),"%d",iSubf);
					iNum = ExecuteScalar(cQuery1);
					if ( iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) +
								String.format(Locale.getDefault(),"%03d",iSubf) + MdShared.Repite(" ",51);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 4 AND NegoLin.fiNegFam = " + String.format(Locale.getDefault(),"%d",iFam);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",22) + String.format(Locale.getDefault(),"%04d",iFam) + MdShared.Repite(" ",54);
						lArtNego = true;
					}
				}
				if (!lArtNego)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 5 AND NegoLin.fiNegGru = " + String.format(Locale.getDefault(),"%d", iGru);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",29) + String.format(Locale.getDefault(),"%03d", iGru)+MdShared.Repite(" ",48);
						lArtNego = true;
					}
				}
				if (lArtNego==false)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 6 AND NegoLin.fiNegSecc = " + String.format(Locale.getDefault(),"%d",iSecc);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",32) + String.format(Locale.getDefault(),"%03d",iSecc)+MdShared.Repite(" ",45);
						lArtNego = true;
					}
				}
				if (lArtNego==false)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d", piTabNego) +
							" AND NegoLin.fiNegNiv = 7 AND NegoLin.fiNegFab = " + String.format(Locale.getDefault(),"%d",iFab);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",35) + String.format(Locale.getDefault(),"%04d",iFab) + MdShared.Repite(" ",42);
						lArtNego = true;
					}
				}
				if (lArtNego==false)
				{
					cQuery1 = "SELECT * FROM NegoLin WHERE Negolin.fiNegNum = " + String.format(Locale.getDefault(),"%d",piTabNego) +
							" AND NegoLin.fiNegNiv = 8 AND NegoLin.fiNegMar = " + String.format(Locale.getDefault(),"%d",iMarca);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0)
					{
						cClaExc = MdShared.Repite(" ",38) + String.format(Locale.getDefault(),"%03d",iMarca) +  MdShared.Repite(" ",39);
						lArtNego = true;
					}
				}
				if (lArtNego== true)
				{
					// A NegoExc row with "A" plus the first 79 key characters, this article and
					// this presentation cancels the negotiation found.
					cQuery1 = "SELECT * FROM NegoExc WHERE NegoExc.fcNegExcClave = 'A" + cClaExc.substring(0, 79) +
							"' AND NegoExc.fcNegExcCodigo = '" + MdShared.LPAD(cArticulo, 15) + "' AND NegoExc.fiNegExcDE = " + String.format(Locale.getDefault(),"%04d",iPress);
					iNum = ExecuteScalar(cQuery1);
					if (iNum > 0) {  lArtNego = false;  }
				}
			}
			catch( Exception ex )
			{
				Toast.makeText(getBaseContext(),"SiNegociado() " + ex.getMessage(),Toast.LENGTH_LONG).show();
				lArtNego=false;
			}
		}
		else
		{
			lArtNego=false;
		}
		return lArtNego;
	}
	//endregion

	public class ArticuloGVAdapter extends BaseAdapter{
		/**
		 * Grid adapter over the shared article list; it draws each article with its image and
		 * description and a highlight when selected.
		 */
		protected Activity activity;
		protected ArrayList<Articulo> items;
		/**
		 * Positions the tap handlers test before the item's own flag; a listed position is always
		 * unmarked on tap.
		 */
		public List<Integer> selectedPositions;
		LinearLayout lyart = null;


		/**
		 * The list is kept, not copied, so clear() or any refill by the query methods is seen by
		 * the adapter directly.
		 */
		public ArticuloGVAdapter(Activity activity, ArrayList<Articulo> items) {
			this.activity = activity;
			this.items = items;
			selectedPositions = new ArrayList<Integer>();
		}


		@Override
		public int getCount(){ return items.size(); }

		public void clear(){ items.clear();	}

		@Override
		public Articulo getItem(int position){  return items.get(position);  }

		@Override
		public long getItemId(int position){  return items.get(position).get_id(); }



		/**
		 * Reuses convertView through the Holder tag and inflates item_artgv only when there is
		 * none. Selected items get the selection borders. The image file comes from
		 * MdShared.FormaPathIMG plus the item's file name, or "no" when blank. Missing files,
		 * zero-length files and files above 0.9 MB show R.drawable.no; smaller ones are decoded at
		 * a quarter of each side. Example: a 500 KB file is about 0.49 MB and is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			Articulo item;
			ImageView image;
			TextView textView;
			Uri fileuri;
			File file ;

			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.item_artgv, parent, false);

				textView = (TextView)vi.findViewById(R.id.textView1);
				image = (ImageView) vi.findViewById(R.id.imageView1);

				lyart = (LinearLayout)vi.findViewById(R.id.lyart);


				Holder viewHolder = new Holder(textView, image);

				vi.setTag(viewHolder);
			}else{
				Holder viewHolder = (Holder) convertView.getTag();

				image = viewHolder.getImage();
				textView = viewHolder.getTextView();
			}

			try
			{
				item = items.get(position);
				String imagen = item.getImagen();

				if(item.islSeleccionado()) {
					image.setBackgroundResource(R.drawable.bordeseleccion);
					textView.setBackgroundResource(R.drawable.bordeseleccion2);
				}else{
					image.setBackgroundResource(R.color.white);
					textView.setBackgroundResource(R.drawable.degradado_gris);
				}


				String ruta_imagen;
				if(imagen != null && !imagen.trim().equals(""))
					ruta_imagen = imagen.toString().trim();
				else
					ruta_imagen ="no";

				String cPath = MdShared.FormaPathIMG(vi.getContext());
				fileuri = Uri.parse(cPath + ruta_imagen);
				file = new File(cPath, ruta_imagen);

				if(file.exists()){

					long tamanio=file.length();
					float fileSizeInMB ;
					if(tamanio==0)
						fileSizeInMB=1;
					else
					{
						// Size in megabytes; a zero-length file is counted as 1 MB so it falls
						// into the placeholder branch.
						fileSizeInMB = ((tamanio/1024.0f)/1024.0f);
					}

					// Las imágenes grandes no se muestran: se pone la imagen por defecto
					if ( (fileSizeInMB > 0.9) )
					{
						int width = 300;
						int height = 240;

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;

						Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						myBitmap = Bitmap.createScaledBitmap(myBitmap,width,height,false);

						image.setImageResource(R.drawable.no);
					}
					else
					{
						try
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							// inSampleSize 4 decodes at a quarter of the width and height, one
							// sixteenth of the pixels, to keep memory low in the grid.
							options.inSampleSize = 4;

							Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

							image.setImageBitmap(myBitmap);
						}catch (Exception ex2) {
							try
							{
								image.setImageResource(R.drawable.no);
								Toast.makeText(getBaseContext(),"setImageURI " + fileuri +"->"+ ex2.getMessage(),Toast.LENGTH_LONG).show();
							}catch (Exception ex3) {
								Toast.makeText(activity,ex3.getMessage(),Toast.LENGTH_LONG).show();
								return vi;
							}
						}
					}
				}else
				{
					image.setImageResource(R.drawable.no);
				}



				try
				{
					// With plCodCata true the trimmed code precedes the description.
					if (plCodCata == true)
					{
						textView.setText(item.getCodigo().trim() + " " +item.getDes().trim() );
					}
					else
					{
						textView.setText(item.getDes().trim());
					}
				} catch (Exception ex4){ Toast.makeText(activity,ex4.getMessage(),Toast.LENGTH_LONG).show(); }

			} catch (Exception ex){ Toast.makeText(activity,ex.getMessage(),Toast.LENGTH_LONG).show(); }

			return vi;
		}


	}


	/**
	 * Caches the text and image views of a recycled item so getView avoids findViewById on reuse.
	 */
	private static class Holder {
		ImageView image;
		TextView textView;

		public Holder(TextView textView, ImageView image) {
			super();
			this.image = image;
			this.textView = textView;
		}

		public ImageView getImage() {	return image; }

		public TextView getTextView() {	return textView; }
	}
}
