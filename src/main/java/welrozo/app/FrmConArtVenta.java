package welrozo.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;

public class FrmConArtVenta extends Activity {
    private Cursor crART;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    //Fabricante
    private int piFabricante;
    //Negociados
    public  static Activity Consulta;
    private boolean  plNegociados=false;
    private ListView lvArt;
    private ArtListAdapter adapter;
    private int  piTabNego;
    private int  piTabDesta;
    private int  piTabDestaNeg;
    //Memoria parametros
    private String pcDocDoc;
    private String pcAgeVAR;
    private String pcClave;
    private String pcProvNE;
    //Filtros
    private String pcOrden;
    private String pcArtiPress;
    private String pcRecordar;
    private String pcFiltroOFe;
    private int piDeciCan;
    /**
     * These lists are created here, so they are empty, never null, until something fills them.
     */
    private ArrayList<Articulo> Lista_articulo=new ArrayList<>();
    private ArrayList<Articulo> Lista_articulo2=new ArrayList<>();
    //Array Orden
    private String Orden[]={"Descripcion","Codigo","Familia"};
    private ArrayList<String> ArrOrden=new ArrayList<>();
    private ArrayAdapter<String> OrdenAdapter;
    //Array Estado cliente
    private String Estado[]={"Todos","Activos","Inactivos"};
    private ArrayList<String> ArrEstado=new ArrayList<>();
    private ArrayAdapter<String> EstadoAdapter;
    //Enviar
    private int piTipoPrE;//Tipo de precio enviar
    //Resumen
    private boolean plShResum;
    //Variables especificas
    private boolean plShDesArt;
    private boolean plShCodArt;
    private boolean plShFam;
    private boolean plShRecordar;
    private boolean plShComienza;
    private boolean plCata;
    private boolean plExi;
    //Logistica
    private Spinner spBusArt;
    private RadioGroup RG;
    private RadioButton rbcontiene;
    private RadioButton rbempieza;
    private EditText etbusqueda;
    private LinearLayout lyBus;
    private boolean plSimple;
    private Button  btCod;
    private Button  btDes;
    private Button  btFam;
    private RadioButton  rbnegociados;
    private boolean plExiAviso=false;
    //boton de busqueda
    private Button btnbuscar;
    private String cbusqueda;
    //Variables para ver artículo o filtros
    private Button btnVer;
    private Button btnFiltros;
    private Button btnFiltroOFE;
    private Button btnCancelar;
    //Warning
    private int icodResp=1;
    /**
     * These flags are boxed Boolean left unset, so they start null, not false; unboxing one before
     * it is assigned throws.
     */
    private Boolean lspinner;
    private Boolean lspinnerEs;
    private Boolean plEdittext=false;
    //Array especiales
    private ArrayList<Articulo> Lista_articuloPrime=new ArrayList<>();
    private String cQuery;//Query por las que sabras los articulos prime
    //Variables para oferta
    private boolean plLinOfe=false;
    private boolean plSiFiltro=false;
    /**
     * No access modifier, so other classes in welrozo.app can read and change it.
     */
    int textlength=0;
    //primera vez o cuando se sale y se vuelve a entrar en articulos
    private boolean plPrimera=true;
    private boolean plModificado=false;

    private Agente oAgente;
    private General oGeneral;
    private Articulo oArticulo;

    private Spinner spEstadoCli;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }




    /**
     * Uses a plain constructor with no arguments, so every field keeps its declared default, such
     * as plPrimera true and empty lists.
     */
    public static FrmConArtVenta newInstance() {
        FrmConArtVenta fragment = new FrmConArtVenta();
        return fragment;
    }



}
