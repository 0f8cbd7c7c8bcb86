package welrozo.app;

import android.app.Activity;
import android.content.Context;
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
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.beans.Articulo;

/**
 * Article lookup screen. The chosen article is returned to the caller through the result intent.
 */
public class FrmConArtVenta extends Activity {

    private ListView lvArt;
    private Spinner spBusArt;
    private Spinner spEstadoCli;
    private EditText etbusqueda;
    private String pcClave;
    private String pcProvNE;
    private int piTipoPrE;
    private int piTabNego;
    private int piTabDestaNeg;
    private boolean plShRecordar;
    private boolean plSimple;

    private String cQuery;
    private SQLiteDatabase db;
    private Cursor crART;

    private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
    private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
    private Boolean plEdittext = false;
    private boolean plLinOfe = false;
    private boolean plSiFiltro = false;

    private boolean plExiAviso = false;
    private boolean plNegociados = false;
    private boolean plModificado = false;
    private String pcArtiPress;

    private boolean plPrimera = true;

    private Articulo oArticulo;
    private ArtListAdapter adapter;

    private String pcOrden;

    /**
     * Builds the article query from the search text, the state spinner, the classification fields
     * in pcClave, the provider join and the negotiation join cNego. It then loads the rows into
     * the list and binds the adapter. busqueda is used as an ARTICULOS column name.
     */
    public void consultaContiene(String text, String busqueda, String cNego) {

        String cFiltro = "";
        String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
        String Orden = spBusArt.getSelectedItem().toString();
        String cNE = "";
        String cTabNeg = "";
        String cEstadoArt = "";
        String cQClase = "";

        try {
            // Las comillas del texto buscado se escapan para el literal SQL
            text = text.replace("'", "''");
            if (!plEdittext)
                Oculta(true);
            // Filtro
            if (text.equals("")) {
                // Si llega de la línea de Oferta pongo por defecto el filtro de
                // activos el primera vez que entra
                if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // Position 1 is selected only once per screen, guarded by plModificado, and
                    // its label is read back so the filter below uses it. Later changes the user
                    // makes to the spinner are then kept.
                    spEstadoCli.setSelection(1);
                    cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
                    plModificado = true;
                }
                // Filtro para articulos activos e inactivos
                if (cEstadosp.trim().equals("Todos")) {
                    // With no search text, the state filter is the first condition, so it opens
                    // the WHERE clause. A spinner label other than these three adds no state
                    // filter.
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
                }


            } else {
                // Filtro para articulos activos e inactivos
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    // With search text, the LIKE clause has already opened the WHERE, so the state
                    // filter is appended with AND.
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
                }
            }

            // Filtros de clasificación tomados de la clave
            if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro) {
                // pcClave is read as fixed-width fields from offset 19: division 19-22, family
                // 22-26, subfamily 26-29, group 29-32, section 32-35, manufacturer 35-38, brand
                // 38-41, and class A at 85-90. When plLinOfe and plSiFiltro are set and pcClave is
                // not blank, it must hold at least 90 characters; otherwise substring throws and
                // the catch below closes the screen.
                int DivisionFil = StringToInteger(pcClave.substring(19, 19 + 3));
                if (DivisionFil != 0) {
                    // A filter opens the WHERE clause only when neither the search text nor the
                    // state filter has opened one already. Otherwise it is joined with AND.
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " Where ARTICULOS.fiArtDiv = " + DivisionFil;
                    else
                        cFiltro = " AND ARTICULOS.fiArtDiv = " + DivisionFil;
                }

                int iFam = StringToInteger(pcClave.substring(19 + 3, 19 + 3 + 4));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
                    int iSubfam = StringToInteger(pcClave.substring(19 + 3 + 4, 19 + 3 + 4 + 3));
                    if (iSubfam != 0) {
                        if (text.equals("") && cEstadoArt.trim().equals(""))
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                        else
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
                    }
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3, 19 + 3 + 4 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " Where ARTICULOS.fiArtGru = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtGru = " + iFam;
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3 + 3, 19 + 3 + 4 + 3 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " where ARTICULOS.fiArtSecc = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtSecc = " + iFam;
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3 + 3 + 3, 19 + 3 + 4 + 3 + 3 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " where ARTICULOS.fiArtFab = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtFab = " + iFam;
                }
                iFam = StringToInteger(pcClave.substring(19 + 3 + 4 + 3 + 3 + 3 + 3, 19 + 3 + 4 + 3 + 3 + 3 + 3 + 3));
                if (iFam != 0) {
                    if (text.equals("") && cEstadoArt.trim().equals(""))
                        cFiltro = " where ARTICULOS.fiArtMar = " + iFam;
                    else
                        cFiltro = " AND ARTICULOS.fiArtMar = " + iFam;
                }

                //Filtro por clase A
                String cClaA = pcClave.substring(66 + 19, 71 + 19).replace("'", "''");
                // The class join is added only when the class field is not blank and piTipoPrE is
                // non-zero. It matches the class as a prefix in either case. fiVClaMas = 1000
                // links the class to every presentation of the article.
                if (!cClaA.trim().equals("") && piTipoPrE != 0)
                    cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cClaA.toLowerCase(Locale.getDefault()) + "%') or " +
                            "(UPPER(VINCLASES.fcVClaClase) like '" + cClaA.toUpperCase(Locale.getDefault()) + "%') )";
            }

            // Only articles listed for this provider in NEArticulos pass the join. Quotes in the
            // provider code are doubled so the SQL literal stays closed.
            if(!pcProvNE.trim().equals("")){
                cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod " +
                        "AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = "+"'"+ pcProvNE.replace("'", "''") +"')) ";
            }
            // cNego is spliced in as given, between the joins and the WHERE part, so it must be
            // join text.
            if(piTabNego != 0 || piTabDestaNeg == 1)
                cTabNeg = cNego;

            // Orden seleccionada
            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (text.equals("")) {
                    // Grouping by code and presentation keeps one row per article presentation
                    // even when the joins return several matching rows.
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    // Matching is a substring search that compares both the lower-case and the
                    // upper-case forms.
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + " where "
                            + "( (LOWER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toLowerCase()
                            + "%') "
                            + "or (UPPER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toUpperCase()
                            + "%') )"
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else if (Orden.equals("Codigo")) {
                // pcOrden is passed into every Articulo, so its exact spelling is part of what
                // each item receives.
                pcOrden = "codigo";
                if (text.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "
                            + " FROM ARTICULOS "
                            + cQClase
                            + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + " where "
                            + "( (LOWER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toLowerCase()
                            + "%') "
                            + "or (UPPER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toUpperCase()
                            + "%') )"
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            } else if (Orden.equals("Familia")) {
                pcOrden = "Familia";
                if (text.equals("")) {
                    // With no search text this order sorts by fcArtRes. The search-text branch
                    // below sorts by family and subfamily.
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1"
                            + " FROM ARTICULOS "
                            + cQClase
                            + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, null);
                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1"
                            + " FROM ARTICULOS "
                            + cQClase
                            + "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "
                            + cNE
                            + cTabNeg
                            + " where "
                            + "( (LOWER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toLowerCase()
                            + "%') "
                            + "or (UPPER(ARTICULOS."
                            + busqueda
                            + ") like '%"
                            + text.toUpperCase()
                            + "%') ) "
                            + cEstadoArt
                            + cFiltro
                            + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, null);
                }
            }

            // Si todavía no se han añadido articulos lo vacío
            if (!plNegociados) {
                Lista_articulo.clear();
            }

            // Cargo el Array
            if (crART.moveToFirst()) {
                do {
                    boolean lOk = false;
                    // Si hay un articulo indicado solo se carga ese
                    if (!pcArtiPress.trim().equals("")) {
                        if (crART.getString(crART.getColumnIndex("fcArtCodigo"))
                                .trim().equals(pcArtiPress.trim()))
                            lOk = true;
                    } else
                        lOk = true;
                    if (lOk) {
                        String Codigo = crART.getString(crART
                                .getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART
                                .getColumnIndex("fiArtPrese"));
                        pcProvNE.trim().equals("");
                        String Des = crART.getString(crART
                                .getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART
                                .getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART
                                .getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART
                                .getInt(crART
                                        .getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART
								.getFloat(crART
										.getColumnIndex("fdArtTar1"));

                        oArticulo = new Articulo(Codigo, Prese, Des,
                                Res, imagen, tipoart, "", plSimple, pcOrden,
                                iSituacion, dTarifa);
                        Lista_articulo.add(oArticulo);
                        // Lista_articuloPrime collects rows only during the first load. plPrimera
                        // is cleared after it, including on error.
                        if (plPrimera)
                            Lista_articuloPrime.add(oArticulo);
                    }

                } while (crART.moveToNext());
            }
            crART.close();

            //Si negocio ordeno la lista
            if (piTabNego != 0 || piTabDestaNeg == 1) {
                // Articulo's natural order is applied only when negotiation tables are in use.
                // Otherwise the SQL order is kept.
                Collections.sort(Lista_articulo);
            }

            // Cargo el adaptador pasando como pàrametro la lista
            adapter = new ArtListAdapter(this, Lista_articulo,
                    plExiAviso);
            // Each call builds a new adapter over the same list object.
            lvArt.setAdapter(adapter);

            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Values are read from the adapter at the clicked position, so they reflect
                    // the list as it is currently shown.
                    ArtListAdapter adapArt = (ArtListAdapter) parent
                            .getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    // The current search text is stored before the screen closes.
                    if (plShRecordar)
                        guardarRecordar(etbusqueda.getText().toString());
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The two callers receive different extras. The offer line gets the code under
                    // "NewCod" with no "res"; other callers get "codigo" and "res". Each caller
                    // must read the keys of its own branch.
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
            // Any failure shows the message and closes the screen. This covers a short pcClave, a
            // missing column or an empty spinner.
            Aviso("Error al cargar articulos");
            finish();
            plPrimera = false;
        }
    }

}
