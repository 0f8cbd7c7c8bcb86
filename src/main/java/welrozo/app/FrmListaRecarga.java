/*
 * Lists the lines of one recarga document read from the local SQLite database. onCreate takes the
 * recarga number, sort order, tariff, grouping mode and a field-flag string from the launching
 * Intent, opens the database, creates the gestores on that connection, then loads the general
 * settings and the agent before Listado runs. Listado joins Articulos with Traslin, splits each
 * line's quantity into whole groups plus remainder, prices it with the chosen tariff, optionally
 * flags lot traceability, and hands TmpINV rows to a LinInvAdapter. The connection stays open for
 * the activity's lifetime and is closed in onDestroy.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinInvAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorTrasLinTRZ;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpINV;

public class FrmListaRecarga extends Activity {

    /**
     * Rows shown by the ListView; Listado clears it before refilling it, so only the current
     * query's lines are shown.
     */
    private ArrayList<TmpINV> Lista_inv = new ArrayList<TmpINV>();

    private ListView lv;
    private GestorBD myBDAdapter ;
    private SQLiteDatabase db;

    private TmpINV oTmpINV;
    private General oGeneral;
    private Agente oAgente;

    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorTrasLinTRZ gestorTRASLINTRZ;

    private TextView tvTitu;
    private TextView tvTotal;

    private Button btnSalir;

    private int piRecarga;
    private int piDeciCan;
    private int piDeciPre;
    private int piAge;

    private String pcOrd;
    private String pcVerTRZ;
    private String pcTipoTRZ;
    private String pcIAgr;
    private String pcIImp;
    private String pcCampos;
    private String pcAgru;
    private String pcVal;

    /**
     * Running line count and amount total; Listado only adds to them, and only pdTOTAL is
     * displayed.
     */
    private float pdTOTLI;
    private float pdTOTAL;

    /**
     * Set only when the database cannot be opened, so that Aviso's button also finishes the
     * activity.
     */
    private boolean plSalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_listareca);

        Bundle bundle = getIntent().getExtras();

        this.piRecarga = bundle.getInt("Recarga");
        this.pcOrd = bundle.getString("Ord");
        this.pcVal = bundle.getString("Val");
        this.pcAgru = bundle.getString("Agru");
        this.pcVerTRZ = bundle.getString("TRZ");
        this.pcCampos = bundle.getString("Camp");
        // Flags are read by character position, so a Camp string shorter than 7 characters throws
        // here and onCreate stops.
        this.pcIAgr = this.pcCampos.substring(3, 4);         // Imprimir agrupación
        this.pcIImp = this.pcCampos.substring(6, 7);        // Imprimir importe

        this.tvTitu = (TextView) findViewById(R.id.tvTitulo);
        // %03d zero-pads the number, so recarga 7 shows as "Recarga (007)".
        if (this.pcVerTRZ.trim().equals("1")) 
            this.tvTitu.setText("Recarga (" + String.format(Locale.getDefault(),"%03d", piRecarga ) + ")" +  " (Desglose lotes)");
        else
            this.tvTitu.setText("Recarga (" + String.format(Locale.getDefault(),"%03d", piRecarga ) + ")");
        this.tvTotal = (TextView) findViewById(R.id.tvTotal);
        // Stays hidden unless Listado finds the amount flag pcIImp equal to "1".
        this.tvTotal.setVisibility(View.GONE);

        lv = (ListView) findViewById(R.id.listView1);
        this.btnSalir = (Button) this.findViewById(R.id.btnSalir);
        this.btnSalir.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick (View arg0) {
                finish();
            }
        });  

        // The order matters: the gestores need db, and the agent id is read from oGeneral, so
        // generals must load before CargaAgente.
        if (AbrirBD()) {
            CargaGestores();

            if (CargaGenerales()) {
                this.piDeciCan = this.oGeneral.getDeciCan();
                this.piDeciPre = this.oGeneral.getDeciPre();
                // A value of "0" here disables the per-line traceability lookup in Listado.
                this.pcTipoTRZ = this.oGeneral.getFun().substring(12, 13);          // Seguimiento de trazabilidad
                this.piAge = this.oGeneral.getAge(); 
                // With agent 0, or an agent that fails to load, no list is built and no message is
                // shown.
                if (this.piAge != 0) {
                    if (CargaAgente()) 
                        Listado(); 
                }
            } 
            else Aviso("Inicio listado recarga", "Error generales");
        } else {
            this.plSalir = true;
            Aviso("No existe Base de Datos", "");
        }
    }

    @Override
    protected void onDestroy() {
        if (db != null) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }

    private void Listado() {
        float dDivi;
        int iNum = 0;

        // Order "2" sorts by short or full description according to the agent's NomArt flag, "3"
        // by family and subfamily, "4" by Traslin line number, "5" by group; any other value keeps
        // code plus presentation.
        String cOrden = "A.fcArtCodigo, A.fiArtPrese";
        if (pcOrd.trim().equals("2")) {
            if (this.oAgente.getNomArt().trim().equals("1")) 
                cOrden = "A.fcArtRes,  A.fcArtCodigo, A.fiArtPrese";
            else 
                cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
        }
        else if (pcOrd.trim().equals("3")) 
            cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.trim().equals("4")) 
            cOrden = "B.fiTralLin";
        else if (pcOrd.trim().equals("5")) 
            cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";

        Cursor rdr = null;
        try {
            // The LEFT OUTER JOIN keeps lines whose article has no default image; piRecarga is an
            // int, so the WHERE value is always numeric.
            String cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTrz, B.fiTralNum, B.fiTralLin, B.fcTralArti, B.fiTralPress," +
                    "B.fcTralTipArt, B.fdTralCanLog, B.fdTralCan, B.fdTralUnd," +
                    "A.fdArtMult, A.fdArtUndCsm, A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm," +
                    "A.fiArtAgAlm, A.fiArtAgBas, A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTipArt, " +
                    "A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6, " +
                    "C.fcArtImgFich as Img " +
                    "FROM (Articulos as A " +
                    "INNER JOIN Traslin as B On A.fcArtCodigo = B.fcTralArti AND A.fiArtPrese = B.fiTralPress) " +
                    "LEFT OUTER JOIN ARTIMG AS C ON B.fcTralArti = C.fcArtImgCod AND B.fiTralPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
                    "WHERE fiTralNum = " + piRecarga +   
                    " ORDER BY " + cOrden ;

            rdr = db.rawQuery(cQuery, null);

            this.Lista_inv.clear();   

            if (rdr.moveToFirst()) {
                do {
                    // Column indexes follow positions in the SELECT list, so adding or reordering
                    // selected columns means renumbering every getter here.
                    String cCod = rdr.getString(5);
                    int iPress = rdr.getInt(6);
                    String cDes = rdr.getString(0);
                    String cRes = rdr.getString(1);
                    float dMulti = rdr.getFloat(11);
                    float dUndCom = rdr.getFloat(13);
                    float dUndLog = rdr.getFloat(14);
                    float dUndAlm = rdr.getFloat(15);
                    String cTipoArt= rdr.getString(21);
                    float dTar1 = rdr.getFloat(22);
                    float dTar2 = rdr.getFloat(23);
                    float dTar3 = rdr.getFloat(24);
                    float dTar4 = rdr.getFloat(25);
                    float dTar5 = rdr.getFloat(26);
                    float dTar6 = rdr.getFloat(27);
                    float dCan = rdr.getFloat(9);
                    float dUnd = rdr.getFloat(10);
                    boolean lNeg = false;
                    float dTari = 0;
                    String cNeg = "0";
                    // A zero multiplier, or type "2", becomes 1 so quantities are never divided by
                    // a zero multiplier.
                    if ((dMulti == 0) || (cTipoArt.trim().equals("2"))) dMulti = 1;

                    float dAgru = 0;
                    float dResto = 0;
                    dDivi = 0;
                    String cHayTRZ = "0";

                    // Each grouping level multiplies the previous factor: with multiplier 1,
                    // UndCom 12 and UndLog 10, Comercial divides by 12 and Logistica by 120.
                    if ((!cTipoArt.trim().equals("2")) && (pcIAgr.trim().equals("1"))) {
                        if (pcAgru.trim().equals("Consumo")) dDivi = dMulti;
                        if (pcAgru.trim().equals("Comercial")) dDivi = (dMulti * dUndCom);
                        if (pcAgru.trim().equals("Logistica")) dDivi = (dMulti * dUndCom * dUndLog);
                        if (pcAgru.trim().equals("Almacenaje")) dDivi = (dMulti * dUndCom * dUndLog * dUndAlm);

                        // dDivi stays 0 when pcAgru matches no level or a unit factor is 0,
                        // leaving groups and remainder at 0.
                        if (dDivi != 0) {
                            // The sign is removed so truncation and % work on a positive value:
                            // -30 with divisor 12 gives 2 groups and 6 left, restored to -2 and -6
                            // while dCan returns to -30.
                            if (dCan< 0) {
                                lNeg = true;
                                dCan = 0 - dCan; 
                            }
                            dAgru = Trunca(0, dCan / dDivi);
                            dResto = dCan % dDivi; 
                            if (lNeg) {
                                dCan = 0 - dCan; 
                                dAgru = 0 - dAgru;
                                dResto = 0 - dResto;
                            }
                        }
                    }

                    // A pcVal that matches no tariff leaves dTari at 0, so the line's amount and
                    // its share of the total are 0.
                    if (pcVal.trim().equals("Tarifa-1")) dTari = dTar1;
                    if (pcVal.trim().equals("Tarifa-2")) dTari = dTar2;
                    if (pcVal.trim().equals("Tarifa-3")) dTari = dTar3;
                    if (pcVal.trim().equals("Tarifa-4")) dTari = dTar4;
                    if (pcVal.trim().equals("Tarifa-5")) dTari = dTar5;
                    if (pcVal.trim().equals("Tarifa-6")) dTari = dTar6;

                    float dImp = MdShared.Redondea(dCan * dTari, 2);
                    pdTOTAL += dImp;
                    pdTOTLI += 1;

                    // Traceability is checked only when lot breakdown was requested and the
                    // general mode is not "0"; it costs one extra lookup per line.
                    if ((pcVerTRZ.trim().equals("1")) && (!pcTipoTRZ.trim().equals("0"))) {
                        if (gestorTRASLINTRZ.HayTRZ(piRecarga, rdr.getInt(4)))
                            cHayTRZ = "1";
                    }
                    
                    String cCan= MdShared.fFormataVer(dCan, piDeciCan);
                    String cUnd= MdShared.fFormataVer(dUnd, 0);
                    String cAgru= MdShared.fFormataVer(dAgru, 0);
                    // With no whole group the remainder is cleared, so 5 units against a group of
                    // 12 show 0 and 0 while the quantity column still shows 5; the cleared value
                    // is also passed to TmpINV.
                    if (dAgru==0) dResto = 0;
                    String cResto= MdShared.fFormataVer(dResto, piDeciCan);
                    String cTar= MdShared.fFormataVer(dTari, piDeciPre);
                    String cImp= MdShared.fFormataVer(dImp, 2);

                    // The short description replaces the full one only when the agent asks for it
                    // and the short text is not blank.
                    if ((this.oAgente.getNomArt().trim().equals("1")) && (!cRes.trim().equals(""))) cDes = cRes; 
                    if (lNeg) cNeg = "1";

                    // rdr.getInt(4) is the Traslin line number, kept so the row can identify its
                    // document line.
                    this.oTmpINV = new TmpINV(cCod, iPress, cDes, cRes, cCan, cUnd, cAgru, cResto, cTar, cImp, cHayTRZ, pcCampos, cTipoArt, cNeg, dResto, (int) dAgru, piDeciCan, pcAgru, piRecarga, rdr.getInt(4)); 
                    iNum++;
                    this.Lista_inv.add(this.oTmpINV);

                } while (rdr.moveToNext());
            }
            rdr.close();
            lv.setTextFilterEnabled(true);
            LinInvAdapter adapter = new LinInvAdapter(this, this.Lista_inv);
            lv.setAdapter(adapter);

            // iNum counts the rows added, so an empty result still installs an empty adapter and
            // then warns.
            if (iNum == 0)
                Aviso("Listado recarga", "No existen datos en las acotaciones");

            if (this.pcIImp.trim().equals("1")) {
                this.tvTotal.setVisibility(View.VISIBLE); 
                this.tvTotal.setText("Total recarga " + MdShared.fFormataVer(pdTOTAL, 2));     
            }

        } catch (Exception e) {
            // Any failure while querying or building rows closes the cursor and shows the
            // exception message as a Toast instead of the list.
            if (rdr != null && !rdr.isClosed()) rdr.close();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The helper is kept in myBDAdapter so onDestroy can close it after the database; on failure
     * the message is shown and false returned.
     */
    public boolean AbrirBD() 
    {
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

    /**
     * All three gestores share the same open db, so they are only usable between AbrirBD and
     * onDestroy.
     */
    private boolean CargaGestores() {

        try 
        {
            this.gestorGEN = new GestorGeneral (db);
            this.gestorAGE = new GestorAgente (db);
            this.gestorTRASLINTRZ = new GestorTrasLinTRZ (db);
            return true;
        } 
        catch (Exception e) 
        {  
            return false;
        }
    }

    private boolean CargaGenerales() {

        try {
            // A null result is treated as failure, so onCreate shows the generals error.
            this.oGeneral = gestorGEN.leeGeneral();
            return this.oGeneral != null;
        } catch (Exception e) {
            return false;
        }
    } 

    private boolean CargaAgente() {
        try {
            this.oAgente = gestorAGE.leeAgente(this.oGeneral.getAge());
            return this.oAgente != null;
        } catch (Exception e) {
            return false;
        }
    }  

    /**
     * A blank title is replaced with a default, and the dialog is not cancelable, so only the
     * Aceptar button closes it.
     */
    public void Aviso (String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cTitu.trim().equals("")) builder.setTitle("Teradroid (Empresa Demo)");
        else builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);  
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                if (plSalir) finish();
            }
        });  
        AlertDialog dialog = builder.create();
        dialog.show();
    }  

    /**
     * Truncates toward zero through int casts: with 0 decimals -2.7 gives -2; with 2 decimals
     * 3.456 is scaled by 100 to 345 and divided back to 3.45.
     */
    public float Trunca(int numeroDecimales, float numero) {
        float dRes;
        if (numeroDecimales == 0) {
            dRes = (int) numero;
        }
        else {
            int iMulti = 0;
            int iPor = 1;
            while (iMulti < numeroDecimales) {
                iPor = iPor * 10;
                iMulti++;
            }
            int entero = (int)(numero * iPor); 
            dRes = (float) entero / iPor;
        }
        return dRes;
    }
}
