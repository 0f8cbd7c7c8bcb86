/*
 * Shows the articles listed in the PEPFICHA table as a list grouped under family header rows, and
 * hands the tapped article back to the calling activity. onCreate reads the caller's extras, opens
 * the database, loads the general settings and then builds the list through CargaFicha, so the
 * database must be open before any query method runs. For each article, CargaFicha can filter by
 * supplier and negotiation table (lValido) and by pending objectives (Objetivo), and it marks
 * articles as already sold or pending with YaVendido and Objetivo. The plus button switches
 * objective-only mode and rebuilds the list; tapping an article row finishes with RESULT_OK. The
 * database is closed by the exit button and again, if still open, in onDestroy.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmPEP extends Activity {

    /**
     * pcPEPArt is list position text used to pre-select a row after loading; pcProvNota is a
     * supplier code, and when it is blank no supplier filtering is done.
     */
    private String pcPEPArt,pcProvNota;
    private LinearLayout lyCab;
    private Spinner spOrden;
    private ListView lv1;
    private TextView tvNom;
    private Button btCancelar, btPlus;
    /**
     * pcObjetivo is "S" for objective-only mode and "N" otherwise; it is also returned to the
     * caller on selection.
     */
    private String pcDeciCan, pcDeciPre,pcNomF,pcCodCli,pcObjetivo="N";
    /**
     * piTabNego is a negotiation table number; 0 skips the NegoLin check in lValido.
     */
    private int piDE, piPress, piOrden, piTabNego;
    /**
     * plPegar gates the item click handler; onCreate sets it to true, so taps always return a
     * result.
     */
    private boolean  plDos, plCreando = true, plPegar= false;
    private final String[] pcOrden = { "Codigo", "Descripcion", "Familia/Subfamilia",
            "Ultima compra" };
    private General oGeneral;
    private Articulo oArticulo;
    private ArtListAdapter adapter;
    /**
     * Refilled from scratch on every CargaFicha call, so toggling modes never duplicates rows.
     */
    private ArrayList<Articulo> Lista_articulo = new ArrayList<>();
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorGeneral gestorGEN;
    private String pcArt,pcDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_estadisticas);
        this.setTitle("Ficha PEPSICO");

        // LISTA VIEW SIN ADAPTER DE CONTENIDO HASTA QUE SEAN CARGADOS DATOS
        lyCab=(LinearLayout)findViewById(R.id.lyCabecera);
        spOrden = (Spinner) findViewById(R.id.spinner1);
        tvNom = (TextView) findViewById(R.id.textView26);
        btCancelar = (Button) findViewById(R.id.btnSalir);
        btPlus=(Button) findViewById(R.id.btnPlus);
        lv1 = (ListView) findViewById(R.id.listView1);
        // RECOGE LA INFORMACION DE LA ACTIVIDAD QUE LLAMA
        Bundle bundle = this.getIntent().getExtras();
        pcCodCli = bundle.getString("Cliente");
        piDE = bundle.getInt("DE");
        pcNomF = bundle.getString("NomF");
        pcPEPArt = bundle.getString("NomC");
        // May arrive blank; it is normalised to "N" later, after the general settings have loaded.
        pcObjetivo=bundle.getString("Obj");
        tvNom.setText(pcNomF);

        // **************** NO LO USO PERO POR SI ACASO
        plDos = bundle.getBoolean("DOS");
        pcProvNota=bundle.getString("Prov");
        piTabNego=bundle.getInt("Nego");

        plPegar=true;
        spOrden.setVisibility(View.GONE);
        lyCab.setVisibility(View.GONE);

        // Each step depends on the previous one: queries need db, CargaGenerales needs gestorGEN,
        // and CargaFicha needs pcObjetivo normalised. Any failure leaves the screen with no events
        // and an empty list.
        if (AbrirBD()) {
            CargaGestores();
            CargaParametros2();
            // CARGAMOS LA TABLA DE GENERALES
            if (CargaGenerales()) {
                // Decimal counts for quantity and price are kept as text with at least one digit,
                // e.g. 2 becomes "2".
                pcDeciCan = String.format(Locale.getDefault(), "%01d",
                        oGeneral.getDeciCan());
                pcDeciPre = String.format(Locale.getDefault(), "%01d",
                        oGeneral.getDeciPre());
                //SI OBJETIVO ES VACIO , LO CARGO SIN OBJETIVOS
                if (pcObjetivo.trim().equals("")) pcObjetivo="N";
                eventos();
                // CARGA DE LA FICHA
                CargaFicha();
                lv1.requestFocus();
            }
        }
    }

    //EVENTOS
    public void eventos() {
        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plus();
            }
        });
        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salida();
            }
        });
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose trimmed code is not "FAMILIA :" return a result, because family
                // header rows are built with the code "FAMILIA : ".
                if (plPegar) {
                    ArtListAdapter adap = (ArtListAdapter) parent.getAdapter();
                    pcArt =adap.getCodigo(position); piPress=adap.getPress(position); pcDes= adap.getDescripcion(position);
                    if (!pcArt.trim().equals("FAMILIA :")) {
                        Intent data = new Intent();
                        data.putExtra("codigo", pcArt);
                        data.putExtra("prese", piPress);
                        // The "descripcion" extra carries the tapped list position as text, e.g.
                        // position 7 gives "7", not the article description.
                        data.putExtra("descripcion", String.format(Locale.getDefault(), "%d", position));
                        data.putExtra("objetivo",pcObjetivo);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });
    }
    private void Plus() {
       // Toggles objective-only mode; the button shows the minus image while the mode is on and
       // the plus image while it is off, then the list is rebuilt with the new filter.
       if (pcObjetivo.trim().equals("N")) {
           pcObjetivo = "S";
           btPlus.setBackground(getResources().getDrawable(R.drawable.menos));
       }else {
           pcObjetivo = "N";
           btPlus.setBackground(getResources().getDrawable(R.drawable.mas));
       }
        CargaFicha();
        lv1.requestFocus();
    }
    // CARGA DE LA FICHA PEPSICO
    public void CargaFicha() {
        Cursor c;
        String cQuery, cArti, cNomArt, cNomFam, cNomRes, cImagen,cTipoArt;
        Integer iPrs, iFam = 0, iYaFam = 0,iTipoCom,iObje,iSitu;
        float dTar1,dTar2,dTar3,dTar4,dTar5,dTar6;
        boolean lAltaFamilia = false,lOK=true;
        try {
            // The inner join keeps only PEPFICHA entries with a matching article code and
            // presentation. The left join adds the default image when one exists, otherwise the
            // image column is null. Sorting by order, family, article and presentation keeps each
            // family contiguous, which the header logic below relies on. Columns are read by
            // index, so the "Img" alias has no effect on the reads.
            cQuery = "SELECT A.fcArtDes, A.fcArtRes, A.fcArtTipArt, A.fiArtSituacion, B.fcPepArt, "
                    + "B.fiPepPrs, B.fiPepOrden, B.fiPepFam, B.fcPepNom, C.fcArtImgFich, "
                    + "A.fdArtTar1, A.fdArtTar2,"
                    + " A.fdArtTar3, A.fdArtTar4, A.fdArtTar5, A.fdArtTar6 as Img FROM "
                    + "(ARTICULOS as A INNER JOIN PEPFICHA as B On A.fcArtCodigo = B.fcPepArt "
                    + "AND A.fiArtPrese = B.fiPepPrs) LEFT OUTER JOIN ARTIMG AS C ON "
                    + "B.fcPepArt = C.fcArtImgCod AND B.fiPepPrs = C.fiArtImgPrese AND "
                    + "C.fcArtImgPredet=1 " + " ORDER BY B.fiPepOrden , B.fiPepFam , B.fcPepArt , B.fiPepPrs";
            Lista_articulo.clear();
            c = db.rawQuery(cQuery, null);
            if (c.moveToFirst()) {
                iYaFam = 0;
                do {
                    //ARTICULOS PEPFICHA
                	cArti=c.getString(4);
            		iPrs=c.getInt(5);
                	cNomArt=c.getString(0);
                	cNomRes=c.getString(1);
                	cNomFam=c.getString(8);
                	iFam=c.getInt(7);
                	cImagen=c.getString(9);
                	cTipoArt=c.getString(2);
                	iTipoCom=c.getInt(3);
                	
                	//TARIFAS ARTICULO
                	dTar1=c.getFloat(10);
                	dTar2=c.getFloat(11);
                	dTar3=c.getFloat(12);
                	dTar4=c.getFloat(13);
                	dTar5=c.getFloat(14);
                	dTar6=c.getFloat(15);
                	
                	// Only the first row of a family keeps its name and raises the header flag.
                	// For example, families 3, 3, 5 give: a header for 3, a blank name on the
                	// second row, and a header for 5. A family numbered 0 on the first row gets no
                	// header, because iYaFam starts at 0.
                	if (iFam.equals(iYaFam)) cNomFam="";
                	else {
                		iYaFam=iFam;
                		lAltaFamilia=true;
                	}
                    // Reset for every row, so a rejection of one article never carries over to the
                    // next.
                    lOK=true;
                    //LOS PRODUCTOS DEL PEDIDO ESTAN VALIDADOS #NEARTICULOS/NEPROVEEDOR/NEARTCOD/NEARTPRESENTACION
                    if (!pcProvNota.trim().equals("")) {
                        lOK=lValido(cArti,iPrs);
                    }
                    //SI OBJETIVO , QUE SOLO CARGUE LOS EN OBJETIVOS Y SIN PEDIDO
                    if (pcObjetivo.trim().equals("S")) {
                        int iNum=Objetivo(cArti,iPrs);
                        if (iNum==0) lOK=false;
                    }
                    //AWUI YA TENGO EL ARTICULO CON/SIN NOTA
                    if (lOK) {
                        //DEBO GRABAR EN LA LISTA LA FAMILIA
                        if (lAltaFamilia) {
                            lAltaFamilia = false;
                            cNomFam = c.getString(8);
                            oArticulo = new Articulo("FAMILIA : ",iFam.intValue(),cNomFam,cNomFam,"","","PEPSICO",
                                    false, "", 0);
                            Lista_articulo.add(oArticulo);
                        }

                	    //ESTADO PRODUCTOS ARTICULOS: 1-YA VENDIDO, 2-EN OBJETIVOS
                	    iSitu=YaVendido(cArti,iPrs);
                	    iObje=Objetivo(cArti,iPrs);
                	    if (iObje!=0) iSitu=2;
                        oArticulo = new Articulo(cArti,iPrs.intValue(),cNomArt,cNomRes, cImagen, cTipoArt,
                                "PEPSICO", false, cNomFam , iSitu);
                        oArticulo.setdTar1(dTar1); oArticulo.setdTar2(dTar2); oArticulo.setdTar3(dTar3);
                        oArticulo.setdTar4(dTar4); oArticulo.setdTar5(dTar5); oArticulo.setdTar6(dTar6);
                        Lista_articulo.add(oArticulo);
                    }
                } while (c.moveToNext());

            }
            c.close();

            // A new adapter is built on every load instead of notifying the old one.
            adapter = new ArtListAdapter(this, Lista_articulo,false);
            lv1.setAdapter(adapter);
            // Scrolls to the position passed by the caller; text that is not an integer gives 0,
            // the top row.
            if (!pcPEPArt.trim().equals("")) lv1.setSelection(StringToInteger(pcPEPArt));
        } catch (Exception ex) {
            // On any exception the dialog shows the message and the adapter is not replaced, so
            // the previous list stays on screen.
            Aviso("Leyendo ficha PEPSICO", ex.getMessage());
        }
    }
    /**
     * Returns 1 if the client already bought this article and presentation in this DE, otherwise
     * 0. It checks EstCli statistics first and queries order lines only when that count is 0.
     * Order lines store the article code left-padded to 15 characters, while EstCli is matched on
     * the raw code.
     */
    private int YaVendido(String lcArt, int iPress){
        String cQuery;
        int iRes;
        cQuery = "SELECT COUNT (fiEstCli_Ind) FROM EstCli WHERE EstCli.fcEstCli = ?"
                + " AND EstCli.fiEstDE = "
                + String.format(Locale.getDefault(), "%d", piDE)
                + " AND EstCli.fcEstArt = ? AND EstCli.fiEstPre = "
                +  String.format(Locale.getDefault(), "%d", iPress);
        Cursor rdr4 = db.rawQuery(cQuery, new String[] { pcCodCli, lcArt });
        rdr4.moveToFirst();
        iRes = rdr4.getInt(0);
        rdr4.close();
        //SI NO , COMPROBAR CON PEDIDOS
        if (iRes==0) {
            cQuery = "SELECT COUNT (fiPedLin_Ind)  FROM PEDIDOSCAB ,PEDIDOSLIN"
                    + " WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed "
                    + " AND  PEDIDOSLIN.fcArticulo = ?"
                    + " AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(), "%03d", iPress)
                    + " AND PedidosCab.fcCliente = ?"
                    + "  AND PEDIDOSCAB.fiDE =" + String.format(Locale.getDefault(), "%03d", piDE);
            Cursor rdr1 = db.rawQuery(cQuery, new String[] { MdShared.LPAD(lcArt, 15), pcCodCli });
            rdr1.moveToFirst();
            iRes = rdr1.getInt(0);
            rdr1.close();
        }
        //DEVUELVO 1 SI YA SE HA VENDIDO
        if (iRes!=0) iRes=1;
        return iRes;
    }
    /**
     * Returns 2 only when the article is in PEPOBJ for this client and DE and no order line for it
     * exists yet. Returns 0 when it is not an objective or has already been ordered.
     */
    private int Objetivo(String lcArt , int iPress) {
        int iRes,iFac;
        String cQuery;
        cQuery = "SELECT COUNT (fiPepObj_Ind) FROM PEPOBJ WHERE PEPOBJ.fcPepObjCli = ?"
                + " AND PEPOBJ.fiPepObjDE = "
                + String.format(Locale.getDefault(), "%d", piDE)
                + " AND PEPOBJ.fcPepObjArt = ? AND PEPOBJ.fiPepObjPrs = "
                +  String.format(Locale.getDefault(), "%d", iPress);
        Cursor rdr4 = db.rawQuery(cQuery, new String[] { pcCodCli, lcArt });
        rdr4.moveToFirst();
        iRes = rdr4.getInt(0);
        rdr4.close();
        //SI SE ENCUENTRA EN OBJETIVOS , COMPROBAR CON PEDIDOS
        if (iRes!=0) {
            cQuery = "SELECT COUNT (fiPedLin_Ind)  FROM PEDIDOSCAB ,PEDIDOSLIN"
                    + " WHERE PEDIDOSCAB.fcPedido = PEDIDOSLIN.fcPed "
                    + " AND  PEDIDOSLIN.fcArticulo = ?"
                    + " AND PEDIDOSLIN.fiPress =" + String.format(Locale.getDefault(), "%03d", iPress)
                    + " AND PedidosCab.fcCliente = ?"
                    + "  AND PEDIDOSCAB.fiDE =" + String.format(Locale.getDefault(), "%03d", piDE);
            Cursor rdr1 = db.rawQuery(cQuery, new String[] { MdShared.LPAD(lcArt, 15), pcCodCli });
            rdr1.moveToFirst();
            iFac = rdr1.getInt(0);
            rdr1.close();
            //SI YA HAY PEDIDO, DEJA DE CONTAR COMO OBJETIVO
            if (iFac!=0) iRes=0;
        }
        //DEVUELVO 2 SI ESTA EN OBJETIVOS Y NO TIENE PEDIDO
        if (iRes!=0) iRes=2;
        return iRes;
    }
    /**
     * Accepts an article only if NEARTICULOS lists it for the caller's supplier and presentation.
     * When piTabNego is non-zero, the article must also appear at level 1 of that negotiation
     * table.
     */
    private  boolean lValido(String lcArt , int iPress) {
        String cQuery;
        boolean lRes=true;
        int iNum;
        //NEARTICULOS/NEPROVEEDOR/NEARTCOD/NEARTPRESENTACION
        cQuery = "SELECT fiNEArt_Ind  FROM NEARTICULOS"
                + " WHERE NEARTICULOS.fcNEArtProv = ?"
                + " AND NEARTICULOS.fcNEArtCod = ?"
                + " AND NEARTICULOS.fiNEArtPres =" + String.format(Locale.getDefault(), "%03d", iPress);
        // Rows are counted rather than read; a failure result of -1 is non-zero, so it does not
        // reject the article.
        iNum=ExecuteScalar(cQuery, new String[] { pcProvNota, MdShared.LPAD(lcArt, 15) });
        if (iNum==0) lRes=false;
        //COMPROBAMOS SI ARTICULO EN TABLA NEGOCIADOS
        if (lRes) {
            if (piTabNego!=0) {
                cQuery="SELECT * FROM NegoLin WHERE Negolin.fiNegNum = "+String.format(Locale.getDefault(), "%d", piTabNego)+" AND " +
                        "NegoLin.fiNegNiv = 1 AND NegoLin.fcNegArt = ?"
                        + " AND NegoLin.fiNegPres = " + String.format(Locale.getDefault(), "%03d", iPress);
                iNum=ExecuteScalar(cQuery, new String[] { MdShared.LPAD(lcArt, 15) });
                if (iNum==0) lRes=false;
            }
        }
        return lRes;
    }
    // CUENTA LAS FILAS DEVUELTAS POR LA CONSULTA (-1 SI HAY ERROR)
    public int ExecuteScalar(String cQuery) {
        return ExecuteScalar(cQuery, null);
    }
    /**
     * Gets its result by stepping through the cursor and counting rows, not by reading a value.
     * For example, 3 matching rows give 3 and none gives 0. Errors while iterating close the
     * cursor and give -1, but errors raised by rawQuery itself are not caught here.
     */
    private int ExecuteScalar(String cQuery, String[] aArgs) {
        int iNum=0;
        Cursor cursor=db.rawQuery(cQuery, aArgs);
        try {
            if (cursor.moveToFirst()) do {
                iNum++;
            } while (cursor.moveToNext());
            cursor.close();
            return iNum;
        } catch(Exception ex) {
            cursor.close(); return -1;
        }
    }
    /**********************************************************************
     * ABRIR BD
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(FrmPEP.this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception SQLex) {
            Toast.makeText(FrmPEP.this, SQLex.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**********************************************************************
     * CARGAR GESTORES
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
        } catch (Exception exc) {
            Toast.makeText(getApplicationContext(), "" + exc,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("static-access")
    private boolean CargaGenerales() {

        try {
            oGeneral = gestorGEN.leeGeneral();
            return true;
        } catch (Exception Error) {
            Toast.makeText(FrmPEP.this, Error.getMessage(),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }
    /**
     * Closes the database and helper before finishing; onDestroy later checks isOpen, so the
     * database is not closed twice.
     */
    private void Salida () {
        if (db != null) {
            db.close();
        }
        myBDAdapter.close();
        finish();
    }
    @Override
    protected void onDestroy() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        if (myBDAdapter != null) {
            myBDAdapter.close();
        }
        super.onDestroy();
    }
    /**
     * Preference keys are checked in order and a later true key overrides an earlier one. For
     * example, desest and ultest both true give 3, and none true leaves 0, the code order.
     */
    public void CargaParametros2() {
        SharedPreferences prefe = getSharedPreferences("parametros",
                MODE_PRIVATE);
        boolean lCodArt = prefe.getBoolean("codest", false); // valor devuelto
        // en false
        piOrden = 0;
        if (lCodArt)	piOrden = 0;
        lCodArt = prefe.getBoolean("desest", false); // valor devuelto en false
        if (lCodArt)	piOrden = 1;
        lCodArt = prefe.getBoolean("famest", false); // valor devuelto en false
        if (lCodArt)	piOrden = 2;
        lCodArt = prefe.getBoolean("ultest", false); // valor devuelto en false
        if (lCodArt)	piOrden = 3;
    }
    /**
     * Shows a modal dialog that the user can close only with the Aceptar button; a blank title is
     * replaced by a fixed default title.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FrmPEP.this);

        if (cTitu.trim().equals(""))
            builder.setTitle("Teradroid (Ejemplosa)");
        else
            builder.setTitle(cTitu);
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Commas are turned into dots before parsing, but parseInt accepts only plain integers, so
     * "3,5" becomes "3.5" and yields 0, as does any other non-integer text.
     */
    private int StringToInteger(String cValor) {
        int iRes = 0;
        try {
            iRes = Integer.parseInt(cValor.trim().replace(",", "."));
        } catch (NumberFormatException nfe) {
            iRes = 0;
        }
        return iRes;
    }
}
