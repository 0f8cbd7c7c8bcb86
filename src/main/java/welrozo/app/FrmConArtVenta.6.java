package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;

import welrozo.adapters.ArtListAdapter;
import welrozo.beans.Articulo;

public class FrmConArtVenta extends Activity{


    private ListView lvArt;
    private EditText etbusqueda;
    private SQLiteDatabase db;
    private Cursor crART;
    private String cQuery;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();

    private int piTabNego;
    private int piTabDestaNeg;
    private Articulo oArticulo;
    private boolean plSimple;
    private String pcOrden;
    private Spinner spBusArt;
    private Spinner spEstadoCli;
    private int piFabricante;
    private boolean plLinOfe = false;
    private boolean plExiAviso=false;
    private boolean plNegociados = false;
    private  boolean plPrimera=true;
    private ArtListAdapter adapter;
    private boolean plShRecordar;
    /**
     * Loads the article list for the chosen sort order, state filter and manufacturer, binds it to
     * the list view and returns the picked article to the caller. Any failure shows a notice and
     * closes the screen.
     */
    public void consultaEmpiezaFab(String text,String busqueda, String cNego){

        String cFiltro="";
        String Orden = spBusArt.getSelectedItem().toString();
        String cEstadosp=spEstadoCli.getSelectedItem().toString().trim();
        String cEstadoArt="";
        // Search text is passed as bound arguments of the LIKE clauses
        String[] aArgs = null;
        try {
            // With no search text the state filter must start the WHERE clause itself. With text,
            // the LIKE clause has already opened it, so the filter is joined with AND.
            if (text.equals("")) {

                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
                }
            } else {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
                }
            }

        }
        catch (Exception ex){

            // Clearing plPrimera on the error path stops any later load from adding to the
            // first-load list.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
            return;
        }
        try {
            if (piFabricante != -1) {

              if (text.equals("") && cEstadoArt.trim().equals("")){

                      cFiltro = " where ARTICULOS.fiArtFab = " + piFabricante;

                }
                else {
                  cFiltro = " AND ARTICULOS.fiArtFab = " + piFabricante;
                }
            }
        }
        catch(Exception ex){
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
            return;
        }
        try {
            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals(""))
                    cQuery = "select * from Articulos " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
                else {
                    // busqueda is placed into the SQL as the column name, while the text itself
                    // goes in as bound arguments. Matching both the lower- and upper-cased column
                    // gives a prefix match that ignores case.
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like ?) or (UPPER(ARTICULOS." + busqueda + ") like ?) )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    // For text "Ab" the arguments are "ab%" and "AB%".
                    aArgs = new String[]{text.toLowerCase() + "%", text.toUpperCase() + "%"};
                }


                // aArgs stays null when there is no search text, because that query has no
                // placeholders.
                crART = db.rawQuery(cQuery, aArgs);
            } else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (text.equals(""))
                    cQuery = "select * from Articulos " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like ?) or (UPPER(ARTICULOS." + busqueda + ") like ?) )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    aArgs = new String[]{text.toLowerCase() + "%", text.toUpperCase() + "%"};
                }

                crART = db.rawQuery(cQuery, aArgs);
            } else if (Orden.equals("Familia")) {
                pcOrden = "Familia";
                if (text.equals(""))
                    cQuery = "select * from Articulos " + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                else {
                    cQuery = "select * from Articulos  where ( (LOWER(ARTICULOS." + busqueda + ") like ?) or (UPPER(ARTICULOS." + busqueda + ") like ?) )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    aArgs = new String[]{text.toLowerCase() + "%", text.toUpperCase() + "%"};
                }

                crART = db.rawQuery(cQuery, aArgs);
            }
            // In negotiated mode the previous rows are kept and the new ones are appended to them.
            if(!plNegociados)
                Lista_articulo.clear();

            if (crART.moveToFirst()) {
                do {
                    boolean lOk = true;

                    if (lOk) {

                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = "";
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));

                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, "", plSimple, pcOrden, iSituacion, dTarifa);
                        Lista_articulo.add(oArticulo);
                        // plPrimera is true only until the first load ends, whether it succeeds or
                        // fails. This list therefore keeps the rows of the first load only.
                        if (plPrimera)
                          Lista_articuloPrime.add(oArticulo);




                    }
                } while (crART.moveToNext());
            }
        }
        catch(Exception ex){
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
            return;
        }
        try {
            crART.close();
            // Natural ordering of Articulo is applied only when a negotiated table is set or
            // piTabDestaNeg is 1. Otherwise the SQL ORDER BY stands.
            if(piTabNego!=0 || piTabDestaNeg==1 ) {

                Collections.sort(Lista_articulo);
            }

            adapter=new ArtListAdapter(this,Lista_articulo,plExiAviso);

            lvArt.setAdapter(adapter);

            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);

                    // The search text is saved before the screen closes so it can be recalled next
                    // time.
                    if (plShRecordar){

                        guardarRecordar(etbusqueda.getText().toString());

                    }
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // In offer-line mode the code comes back under "NewCod" and "res" is not sent.
                    // The other mode uses "codigo" and includes "res".
                    if (plLinOfe){
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese",Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese",Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res",Res);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                }
            });
        }
        catch(Exception ex){
            Aviso("Error al cargar articulos");
            finish();
        }
        // Reached after a full load and also after the last catch, so the flag is cleared in every
        // case.
        plPrimera=false;

    }

}
