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

/**
 * Catalog screen with subfamilies in gridV1 and articles in gridV2 inside a sliding pane, filtered
 * by intent extras, the filter dialog or the search box.
 */
public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener{
private final ArrayList<Subfamilia> lista_subfamilia = new ArrayList<>();
private final ArrayList<Articulo> lista_articulo = new ArrayList<>();
private Subfamilia oSubFam;
ArticuloGVAdapter famAdap;
/**
 * Sentinel for "all" in family and subfamily. 0 means no subfamily.
 */
private final int VerTodo = -2;
private  final int SinSubfamilia = 0;
private GridView gridV1;
private GridView gridV2;
private GestorBD myBDAdapter;
private SQLiteDatabase db;
private GestorArt gestorART;
private SearchView mSearchView;
private TextView tvCantCata;
private int  iOpcion, iGrupo, iSeccion,iFabricante, iMarca;
private SlidingPaneLayout mLayout;
private boolean tree=false;
private Articulo oArt;
private String pcClasesART;
private int iFamilia, iSubFamilia, iDivision;
private GestorCliente gestorCLI;
private Cliente oCliente;
private String cClase, cQuery, cQueryp,cArtiBusca, pcClasesCLI, pcDescripcion,cQuery1, cQuery2;
private LinearLayout lyCesta;
private Button btnCesta;
private boolean plArtGran=true;
private GestorNEArt gestorNEART=null ;
private ArtiCondi oArtiCondi=null ;
private Articulo oArticulo;
/**
 * Set to this activity in onCreate so it can be reached from outside.
 */
public static  Activity Articulo;
private boolean plExpand=false;
List<String> listaTiposPermitidos=new ArrayList<>();
private int iNumColumnsCata;
private String pcPress, pcCli, pcArt, pcCoeDes="",pcCoeDesFecha="",pcPreDesFecha="", 
                pcOfCla="", pcOfDes="",pcOfDesFecha="",pcPreCla="",pcPreMensa="",
                pcPreDes="",pcPedido="",pcProvNota="";
private float  pdPreVal, pdPrePor, pdOfVal, pdOfPor, pdCEVal;
private int iSubfCata,iFamCata, iDivCata,piDivi, piFam,piSubf,piSecc,piGru,piFab,
            piMarca,piCETip, piPreTip, piDE, piOfApl, piOfTip, piTabNego ;
private int iPosiCata, piLineas ;
private int piTamanio=3;
private final int piFactura=1;
private boolean plCodCata, lEntradaDirectaCata, lventacatalong;
private String pcFiltrandoPor;
private GestorOfertas gestorOFERTA;
public GestorPromExt gestorPROMEXT;
private PromExt oPromExt;
private Ofertas oOferta;
private General oGeneral;
private GestorGeneral gestorGEN;
public DialogoAcotaCata.Acotaciones myListener ;
private GestorTmpInv gestorTmpInv;
private GestorAgente gestorAGE;
private Agente oAgente;
private Dialog customDialog = null;
private boolean plResul = false,plContinua = false;
private Dialog customDialog2 = null;
private Handler handler = null;
private int piReCesta=1;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_subfyart);
        FrmSubFyArt.Articulo=this;
        gridV1 = (GridView) findViewById(R.id.gridView1);
        gridV2 = (GridView) findViewById(R.id.gridView2);
        mLayout = (SlidingPaneLayout) findViewById(R.id.slidingPane);
        lyCesta= (LinearLayout) findViewById(R.id.lycesta);
        btnCesta=findViewById(R.id.btok);
        tvCantCata=findViewById(R.id.tcCantCesta);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = this.getIntent().getExtras();
          iFamilia = bundle.getInt("Familia");
          iSubFamilia = bundle.getInt("Subfamilia");
          iDivision = bundle.getInt("Division");
          cArtiBusca= bundle.getString("ArtiBusca");
          cClase= bundle.getString("Clase", "");
          // A null class or "todas" in any case is treated as empty, meaning no class filter.
          if (cClase == null || "todas".equals(cClase.toLowerCase(Locale.getDefault()))) cClase="";
          iGrupo=bundle.getInt("Grupo") ;
          iSeccion=bundle.getInt("Seccion");
          iFabricante=bundle.getInt("Fabricante");
          iMarca=bundle.getInt("Marca");
          iOpcion=bundle.getInt("rbOpcion");
          // True when the CODIGO extra is absent or 0.
          lEntradaDirectaCata= (bundle.getInt("CODIGO", 0) == 0);
          pcCli=bundle.getString("Cliente","");
          piDE=bundle.getInt("DE", 0);
          piLineas=bundle.getInt("Lineas", 0);
          pcPedido=bundle.getString("cpedido","");
          pcProvNota=bundle.getString("cprove","");
          piTabNego=bundle.getInt("piTabNego", 0);
          pcFiltrandoPor=bundle.getString("FiltrandoPor", "");
          listaTiposPermitidos.clear();
          listaTiposPermitidos.add("1"); listaTiposPermitidos.add("2"); listaTiposPermitidos.add("3"); listaTiposPermitidos.add("4");
          listaTiposPermitidos.add("5"); listaTiposPermitidos.add("6"); listaTiposPermitidos.add("7"); listaTiposPermitidos.add("8");
          listaTiposPermitidos.add("9"); listaTiposPermitidos.add("10"); listaTiposPermitidos.add("11"); listaTiposPermitidos.add("12");
          // Runs before the branches below, which read iPosiCata and the catalog family, division
          // and subfamily.
          cargarPosiCata(); 
        try{
            AbrirBD();
            CargaGestores();
            // "@@@" marks the return to a saved catalog. The subfamily pane opens with 2 article
            // columns. A missing ArtiBusca extra throws here and ends in the toast below.
            if (cArtiBusca.trim().equals("@@@")){
                if(iFamilia != VerTodo )ObtenerSubFam(iFamilia);
                PrimeroArt( iFamilia); 
                mLayout.openPane();
                gridV2.setNumColumns(2);
                AjustarCatalogoIni();
                // A saved position (iPosiCata above -1) reopens FrmCataArti straight away. It
                // reuses the incoming bundle with CODIGO 1, while the filtered path below sends 2.
                if (iPosiCata > -1){
                    Intent i;
                    i = new Intent(getApplicationContext(), FrmCataArti.class);
                    bundle.putInt("posicion",  iPosiCata);
                    bundle.putInt("CODIGO" ,  1);
                    bundle.putInt("FAMILIA", iFamCata);
                    bundle.putInt("divisiones" , iDivCata);
                    bundle.putInt("Subfamilia",  iSubfCata);
                    bundle.putString("Consulta" , cQuery);
                    if (iSubfCata== VerTodo)  bundle.putInt("SubfVerTodo", VerTodo);
                    if (iFamCata == VerTodo) bundle.putInt("FamVerTodo", VerTodo);    
                    // Division 0 is passed on as "see all" through the siVerTodo flag.
                    if (iDivCata == 0) bundle.putInt("siVerTodo", VerTodo);    
                    i.putExtras(bundle);
                    startActivity(i);  
                }    
            }else{
                // With no group, section, maker, brand, class, option or FiltrandoPor, this is a
                // plain family browse. Any filter goes to the else branch, which has a closed pane
                // and 3 columns.
                if (iGrupo==0 && iSeccion==0 && iFabricante==0 && cClase.trim().equals("") 
                        && iMarca==0 && iOpcion==0 && pcFiltrandoPor.trim().equals("")){
                    if(iFamilia == VerTodo ){
                        iNumColumnsCata= 3;
                    }else{
                        ObtenerSubFam(iFamilia);
                    }
                    // Below 3 columns the subfamily pane stays open. Otherwise the articles take
                    // the full width.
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
                    // Subfamily 0 becomes VerTodo so the search spans every subfamily.
                    if (iSubFamilia==0) iSubFamilia=VerTodo;
                    ObtenerArtBus( iFamilia, iSubFamilia, iDivision,  cArtiBusca.toUpperCase(Locale.getDefault()) );
                }else{
                    gridV2.setNumColumns(3);
                    plExpand=true;    
                    AjustarCatalogoFin();
                    if (iSubFamilia==0) iSubFamilia=VerTodo;
                    ObtenerArtBus2( iFamilia, iSubFamilia, iDivision,  cArtiBusca.toUpperCase(Locale.getDefault()), 
                            cClase.toUpperCase(Locale.getDefault()), iGrupo, iSeccion, iFabricante, iMarca, iOpcion);
                }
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
            Toast.makeText(getBaseContext(),  "onCreate"+e.getMessage(), Toast.LENGTH_LONG).show();
        }    
        mLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        try {
        // onPanelSlide fires on every slide step. With family VerTodo there is no subfamily list
        // to show, so the pane is forced shut each time.
        if (iDivision == 0 && iFamilia ==  VerTodo ){
            mLayout.closePane();
        }if (iFamilia ==  VerTodo ){
            mLayout.closePane();
        }    
        plExpand =true;    
        if (iDivision == 0 && iFamilia ==  VerTodo ){
            mLayout.closePane();
        }    
        if(!mLayout.isOpen()){
            // plArtGran picks the column pair for the two pane states: true toggles 3 open and 4
            // closed, false toggles 2 open and 3 closed. For example, opening at 2 columns and
            // sliding shut gives 3 and clears plArtGran, so reopening restores 2.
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
myListener = new DialogoAcotaCata.Acotaciones() {
    @Override
    public void  finDialogoCC(String cTxtBusca, String cCla, String cGru, String cSecc, 
            String cFab, String cMar, int iCla, int iGru, int iSecc, int iFab, int iMar, 
            int iFam, int iSubfam, int iOpc, boolean lValido) {
        // Only a dialog closed as valid changes anything, and errors here are dropped silently.
        // The subfamily list reloads only when the subfamily changed, and a 0 subfamily becomes
        // VerTodo.
        if (lValido) {
        try {
        if (iFam != iFamilia   ) {
            iFamilia = iFam;
        }
        if ( iSubfam != iSubFamilia){
            ObtenerSubFam(iFamilia);
            if (iSubfam==0) iSubFamilia=VerTodo;else iSubFamilia = iSubfam;
        }
        // Group, section, maker, brand and option are kept for later searches. The class is not
        // kept, so cClase stays as received.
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
// The basket bar appears only when Lineas is 1.
if(piLineas==1){
    lyCesta.setVisibility(LinearLayout.VISIBLE);
    btnCesta.setOnClickListener(new Button.OnClickListener(){
    @Override
    public void onClick(View v) {
        GrabarArtSelecc();
    }
    });
    btnCesta.setOnLongClickListener(new Button.OnLongClickListener(){
    @Override
    public boolean onLongClick(View v) {
        Intent i= new Intent(getApplicationContext(),FrmCesta.class);
        startActivityForResult(i, piReCesta);
        // Returning false leaves the long press unconsumed, so on release Android also delivers
        // the normal click and GrabarArtSelecc() runs before FrmCesta returns.
        return false;
    }
    });

}else {
    lyCesta.setVisibility(LinearLayout.GONE);
}
contadorDeART();
}

    /**
     * super is not called. Back clears the saved catalog state, closes the database and finishes.
     * Home (android.R.id.home) only calls finish().
     */
    @Override
    public void onBackPressed() {
        borrarDatosPrefe();

    }

    private void borrarDatosPrefe() {
        // commit() writes synchronously, so the keys are gone before the database closes and the
        // activity finishes.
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
        myBDAdapter.close();
                db.close();
                finish();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cata, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Buscar\u0085");
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_filtrar:
                // Returns early, so Vistas() is skipped for the filter dialog.
                DialogoAcota();return true;
            case R.id.item1:
                break;

         default:
                return super.onOptionsItemSelected(item);
        }
        // Reached by item1 and also by home after finish().
        Vistas();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The basket is saved on return from FrmCesta whatever the result code.
        if (requestCode == piReCesta) {
            GrabarArtSelecc();
        }
    }

    private void DialogoAcota() {
        final DialogoAcotaCata cdd = new DialogoAcotaCata(this,myListener);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog shares this activity's open database, which is closed only in
        // borrarDatosPrefe().
        cdd.db=db;
        cdd.show();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Blank or whitespace-only text is sent as "%". Other text goes as typed, neither trimmed
        // nor upper-cased, unlike onCreate, which upper-cases.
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
        // Returning false leaves SearchView's default handling in place.
        return false;
    }
	@Override
    public boolean onQueryTextSubmit(String text) {
 		 try {

            // Submitted text is passed as typed, with no "%" substitution for blank input.
            ObtenerArtBus2( iFamilia,iSubFamilia, iDivision,  text, 
                    cClase, iGrupo, iSeccion, iFabricante, iMarca, iOpcion);
        }catch (Exception e){
            Toast.makeText(this, "onQueryTextSubmit: " +e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
		return false;
    }
}
