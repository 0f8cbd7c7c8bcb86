package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.Art3Adapter;
import welrozo.beans.Articulo;

/**
 * Activity that lists catalogue articles (fcArtSiCata=1) in gridV2, filtered by division, family
 * and subfamily, and in ObtenerArtBus also by a search text. Clicks either open FrmCataArti or,
 * when piLineas is 1, toggle a multi-selection.
 */
public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener {

    private GridView gridV2;
    /**
     * Both loaders refill this list in place. The adapters get this same list, and click positions
     * index into it.
     */
    private final ArrayList<Articulo> lista_articulo = new ArrayList<>();
    private SQLiteDatabase db;
    private Articulo oArt;
    /**
     * Holds the last SQL built. The click handlers pass it on as "Consulta" together with the
     * position of a row it produced.
     */
    private String cQuery;
    /**
     * The long click overwrites these from the tapped article. ObtenerArt's short click sends
     * whatever they last held.
     */
    private int iFamilia;
    private int iDivision;
    private int iSubFamilia;
    /**
     * When false the grid gets an ArticuloGVAdapter; when true it gets an Art3Adapter.
     */
    private boolean tree;
    public static Activity Articulo;
    ArticuloGVAdapter famAdap;

    private String pcPedido;                                       //para comprobar si tiene el articulo ya en el documento o pedido

    private int piLineas;

    private boolean plResul;
    private boolean plContinua;

    /**
     * Loads catalogue articles into the grid and rebinds both click listeners. Division 0 and
     * family 0 or -2 mean no filter. Subfamily -2 means no filter, but subfamily 0 filters to
     * fiArtSubf=0. Any exception ends in a toast.
     */
    public void ObtenerArt(int iCodFamArt, int iSubfamArt, int iDivisionArt) {
        String cTxtDiv = "";
        String cTxtFam = "";
        String cTxtSubfam = "";
        String cConsulta;

        // Columns 0 to 4 and 9 are read by position below, so the select order must stay as it is.
        // The left join keeps articles with no default image, and those give a null fcArtImgFich.
        // An article with several ARTIMG rows marked fcArtImgPredet=1 appears once per row.
        cConsulta = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf, ARTICULOS.fiArtDiv, ARTICULOS.fiArtSituacion FROM ARTICULOS " +
                "LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE (ARTICULOS.fcArtSiCata=1) ";


        try {
            cQuery = cConsulta;

            // Example: ObtenerArt(5, -2, 3) appends " and ARTICULOS.fiArtDiv=3 and
            // ARTICULOS.fiArtFam=5" and no subfamily clause. No order by is added here, so rows
            // come in whatever order SQLite returns.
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
                        String imagen = curArt.getString(curArt.getColumnIndex("fcArtImgFich"));
                        // Here the four ints after column 4 are passed as 0, where ObtenerArtBus
                        // passes columns 6, 7 and 8. Column 9 (fiArtSituacion) is passed near the
                        // end.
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
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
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
            if (!tree) {
                famAdap = new ArticuloGVAdapter(this, lista_articulo);
                gridV2.setAdapter(famAdap);


                // Only the ArticuloGVAdapter branch warns about an empty result.
                if (famAdap.getCount() == 0)
                    Toast.makeText(this, "No hay articulos", Toast.LENGTH_LONG).show();

            } else {
                tree = true;

                Art3Adapter Adap = new Art3Adapter(this, lista_articulo);

                gridV2.setAdapter(Adap);
            }


            // Each setter replaces the listener from an earlier call, so every load rebinds clicks
            // to the current list and query.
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

                        // These fields stay set after this click, and later short clicks send
                        // them.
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

                        // The "VerTodo" extras are present only for the no-filter sentinels;
                        // otherwise the receiver finds them absent.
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

                    // Returning true consumes the long press, so the short-click listener does not
                    // also fire.
                    return true;
                }
            });


            gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (piLineas == 1) {     //funcion multiseleccion en catalogo
                        // The cast requires the grid to hold an ArticuloGVAdapter, that is, tree
                        // was false when the grid was loaded.
                        ArticuloGVAdapter adapArt = (ArticuloGVAdapter) parent.getAdapter();
                        Articulo oArt = adapArt.getItem(position);
                        // A position listed in famAdap.selectedPositions is always deselected,
                        // whatever the article's own flag says.
                        if (famAdap.selectedPositions.indexOf(position) > -1) {
                            oArt.setlSeleccionado(false);
                        } else {
                            if (oArt.islSeleccionado()) {
                                oArt.setlSeleccionado(false);
                            } else {
                                // Situacion 0 is treated as inactive and needs confirmation first.
                                // plContinua is read as soon as AvisoYN returns, so only a value
                                // set by then counts.
                                if (oArt.getSituacion() == 0) {
                                    AvisoYN(oArt.getDes(), "Articulo INACTIVO ¿Desea continuar?", view.getContext());
                                    if (plContinua) {
                                        // If ComprobarArt reports the article as already in
                                        // pcPedido, it is selected only when plResul is true right
                                        // after DialogoAvisoArt returns.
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
                            // CODIGO 1 sends no BUSQUEDA and uses the stored filter fields, not
                            // the tapped article's. The long click sends CODIGO 2 instead.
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
     * Same as ObtenerArt, plus a free-text filter on description or code, rows ordered by code,
     * and the filters saved in preferences. Here both short and long clicks open FrmCataArti with
     * CODIGO 2 for the tapped article.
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
            // Blank or whitespace-only text adds no filter. A null text throws here and ends in
            // the outer catch's toast.
            if (!cTextoBuscar.trim().equals("")) {
                // Escape quotes so the search text stays inside the SQL literal
                String cBuscar = cTextoBuscar.replace("'", "''");
                // Quote doubling follows SQL literal rules, so O'Neil becomes O''Neil. A row
                // matches when any of the four comparisons holds. % and _ typed by the user still
                // act as LIKE wildcards.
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
            cQuery += " order by ARTICULOS.fcArtCodigo";

            // These values are written with commit() before the query runs, so the saved filters
            // change even if the query then fails. The subfamily is not saved, and famCata keeps
            // the raw family value, -2 included.
            SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
            prefe.edit()
                    .putInt("divCata", iDivisionArt)
                    .putInt("famCata", iCodFamArt)
                    .putBoolean("ventacata", true)
                    .putInt("NumColumnsCata", gridV2.getNumColumns())
                    .putBoolean("ventacatalong", true)
                    .putString("ArtiBuscaCata", cTextoBuscar)
                    .commit();
            // A failed query only shows a toast, and the grid is still rebuilt below. If rawQuery
            // itself throws, lista_articulo is not cleared, so the previous rows are shown again.
            try {
                Cursor curArt = db.rawQuery(cQuery, null);
                lista_articulo.clear();
                if (curArt.moveToFirst()) {
                    do {
                        String imagen = curArt.getString(curArt.getColumnIndex("fcArtImgFich"));
                        // Unlike ObtenerArt, the four ints after column 4 include columns 6, 7 and
                        // 8.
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
                                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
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
                        // Same toggle rules as the listener in ObtenerArt.
                        ArticuloGVAdapter adapArt = (ArticuloGVAdapter) parent.getAdapter();
                        Articulo oArt = adapArt.getItem(position);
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
                        try {
                            Articulo oArti;
                            Intent intent;
                            // Unlike ObtenerArt's short click, this one takes the filter fields
                            // from the tapped article.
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
}
