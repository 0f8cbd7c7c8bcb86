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
    private SQLiteDatabase db;
    private Spinner spBusArt,spEstadoCli;
    private EditText etbusqueda;
    private Cursor crART;
    private String pcOrden,cQuery;
    private boolean plSimple,plExiAviso = false;
    private Articulo oArticulo;
    private ArtListAdapter adapter;
    private int piFabricante;
    private boolean plLinOfe = false;
    private boolean plNegociados = false;
    private int piTabNego,piTabDestaNeg;
    private boolean plPrimera = true;
    private boolean plShRecordar;
    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<>();

    /**
     * Loads the articles of manufacturer piFabricante into lvArt. They are filtered by the state
     * spinner and an optional text search on column busqueda, and ordered by the spBusArt choice.
     * Tapping a row returns it as the activity result and closes the screen.
     */
    public void consultaContieneFab(String text, String busqueda,String cNego) {
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim(),cEstado;
        String Orden = spBusArt.getSelectedItem().toString();

        try {
            cEstado = "";
            //Listar Todos, Activos, Inactivos //
            if (text.equals("")) {
                // With no search text the state condition opens the WHERE clause. An unrecognised
                // spinner value leaves cEstado empty, which means no state filter.
                if (cEstadosp.trim().equals("Todos"))
                    cEstado = "";
                else if (cEstadosp.trim().equals("Activos"))
                        cEstado = " Where ARTICULOS.fiArtSituacion = '1'";
                     else if (cEstadosp.trim().equals("Inactivos"))
                             cEstado = " Where ARTICULOS.fiArtSituacion = '0'";
            } else {
                // With search text the search clause already opened WHERE, so the state condition
                // is appended with AND.
                if (cEstadosp.trim().equals("Todos"))
                    cEstado = "";
                else if (cEstadosp.trim().equals("Activos"))
                        cEstado = " And ARTICULOS.fiArtSituacion = '1'";
                     else if (cEstadosp.trim().equals("Inactivos"))
                             cEstado = " And ARTICULOS.fiArtSituacion = '0'";
            }

            String cFiltro;
            if (text.equals("") && cEstado.trim().equals("")) {
                cFiltro = " where ARTICULOS.fiArtFab = " + piFabricante + "";
            } else
                  cFiltro = " AND ARTICULOS.fiArtFab = " + piFabricante + "";

            if (Orden.equals("Descripcion")) {
                this.pcOrden = "Descripcion";
                if (text.equals("")) {
                    // Grouping keeps one row per code and presentation pair.
                    cQuery = "select * from Articulos " + cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtDes ASC";

                } else {
                    // Single quotes in the text are doubled to stay inside the SQL literal; for
                    // example o'k becomes '%o''k%'. Both the lowercased and the uppercased forms
                    // are matched.
                    cQuery = "select * from Articulos " +
                            " where ( (LOWER(ARTICULOS." + busqueda + ") like '%" + text.toLowerCase().replace("'", "''") + "%')" +
                            " or (UPPER(ARTICULOS." + busqueda + ") like '%" + text.toUpperCase().replace("'", "''") + "%') )" + "" +
                            cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtDes ASC";
                }

                crART = db.rawQuery(cQuery, null);


            } else if (Orden.equals("Codigo")) {
                this.pcOrden = "codigo";

                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtCodigo ASC";

                } else {
                    cQuery = "select * from Articulos " +
                            " where ( (LOWER(ARTICULOS." + busqueda + ") like '%" + text.toLowerCase().replace("'", "''") + "%')" +
                            " or (UPPER(ARTICULOS." + busqueda + ") like '%" + text.toUpperCase().replace("'", "''") + "%') )" + "" +
                            cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtCodigo ASC";
                }

                crART = db.rawQuery(cQuery, null);


            } else if (Orden.equals("Familia")) {
                this.pcOrden = "Familia";

                if (text.equals("")) {
                    cQuery = "select * from Articulos " + cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fcArtRes ASC";

                } else {
                    cQuery = "select * from Articulos " +
                            " where ( (LOWER(ARTICULOS." + busqueda + ") like '%" + text.toLowerCase().replace("'", "''") + "%')" +
                            " or (UPPER(ARTICULOS." + busqueda + ") like '%" + text.toUpperCase().replace("'", "''") + "%') ) " + "" +
                            cEstado + cFiltro + "" +
                            " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese" +
                            " order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                }

                crART = db.rawQuery(cQuery, null);

            }
            // When plNegociados is true the list is not cleared, so these rows are added after the
            // entries already in it.
            if(plNegociados == false)
                Lista_articulo.clear();

            if (crART.moveToFirst()) {
                do {
                    //Datos del articulo //
                    String codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                    int Presentacion = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                    String Descripcion = crART.getString(crART.getColumnIndex("fcArtDes"));
                    String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                    String imagen = "";
                    String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                    int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                    float dTarifa =  crART.getFloat(crART.getColumnIndex("fdArtTar1"));
                    oArticulo = new Articulo(codigo, Presentacion, Descripcion, Res, imagen, tipoart, "", plSimple, pcOrden, iSituacion, dTarifa);
                    Lista_articulo.add(oArticulo);
                    // Only the first load that reaches the end fills Lista_articuloPrime, because
                    // plPrimera is cleared afterwards, and also on failure.
                    if (plPrimera) Lista_articuloPrime.add(oArticulo);

                } while (crART.moveToNext());
            }
            crART.close();

            // The list is re-sorted with the Articulo natural order only for a negotiated table or
            // a highlight flag. Otherwise the SQL order is kept.
            if (piTabNego != 0 || piTabDestaNeg == 1) {
                Collections.sort(Lista_articulo);
            }

            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
                    String codigo = adapArt.getCodigo(position);
                    String Descripcion= adapArt.getDescripcion(position);
                    int Presentacion= adapArt.getPress(position);
                    String Res = adapArt.getRes(position);

                    //Sistema de guardar y recordar palabras introducidas//
                    if(plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());

                    view.clearFocus();
                    if (view != null)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Line-offer callers get the code under "NewCod" and no "res" extra. Every
                    // other caller gets "codigo" and "res".
                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
            plPrimera = false;

        } catch (Exception e) {

            // Any failure while querying or binding shows a notice and closes the screen without
            // setting a result.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }

    }

}
