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
import welrozo.beans.MdShared;

public class FrmConArtVenta extends Activity {
    private ListView lvArt;
    private EditText etbusqueda;
    private SQLiteDatabase db;
    private Cursor crART;
    private String cQuery;
    private String pcOrden;
    private Boolean plEdittext = false;

    private ArrayList<Articulo> Lista_articuloPrime =new ArrayList<>();
    private ArrayList<Articulo> Lista_articulo =new ArrayList<>();
    private Articulo oArticulo;
    private ArtListAdapter adapter;
    private boolean plExi, plSimple, plLinOfe = false, plSiFiltro = false;
    private String pcProvNE, pcArtiPress, pcClave;
    private int piDeciCan, piTabNego, piTabDestaNeg, piTipoPrE;
    private boolean plShRecordar, plExiAviso = false, plNegociados = false, plPrimera=true, plModificado=false;
    private Spinner spBusArt, spEstadoCli;


    /**
     * Builds and runs the article query from the spinners, the search text and the offer-line key,
     * fills the list, and returns the tapped article to the caller. Dato is the search text, Busca
     * the ARTICULOS column it is matched against, and cNego join text added when negotiated tables
     * apply. An empty dato lists everything.
     */
    public void consultaPContiene(String dato, String Busca, String cNego) {

        String cEstadosp,Orden,cNE = "",cTabNeg = "",  cExi1 = "", cExi2 = "",cEstadoArt = "", cFiltro = "",cQClase="";
        ArrayList<String> aArgs = new ArrayList<>();

        cEstadosp= spEstadoCli.getSelectedItem().toString().trim();
        Orden = spBusArt.getSelectedItem().toString();
        try {
            if (!plEdittext) {
                Oculta(true);
            }

            if (plExi){
                // Type 12 takes quantities from TmpSelAs with an inner join, so only articles with
                // a row there are listed. Other types use a left join, so articles with no ARTIDAT
                // row still appear.
                if(piTipoPrE==12) {
                    // The leading comma appends the quantity column after fdArtTar1. The trailing
                    // space keeps it apart from "from".
                    cExi1=",TmpSelAs.fdSelCan ";
                    cExi2="INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
                } else { cExi1=",ARTIDAT.fdDATCan ";
                    cExi2="LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
                }
            }

            // Filtros de linea oferta
            if (dato.equals("")) {
                // Buscar por estados
                if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado) {
                    // With an offer-line key, the state spinner is moved to its second entry once.
                    // PlModificado stops later calls from overriding what the user chooses
                    // afterwards.
                    spEstadoCli.setSelection(1);
                    cEstadosp= spEstadoCli.getSelectedItem().toString().trim();
                    plModificado=true;
                }
                if (cEstadosp.trim().equals("Todos")){
                    cEstadoArt = "";
                }
                else if (cEstadosp.trim().equals("Activos")){
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
                }
                else if (cEstadosp.trim().equals("Inactivos")){
                    cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
                }
            }
            else {
                if (cEstadosp.trim().equals("Todos")) {
                    cEstadoArt = "";
                } else if (cEstadosp.trim().equals("Activos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
                } else if (cEstadosp.trim().equals("Inactivos")) {
                    cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
                }
            }

            // Filtros de linea oferta
            if (plLinOfe && !pcClave.trim().equals("") && plSiFiltro) {
                cFiltro = "";
                // PcClave is read at fixed positions: 19-21 division, 22-25 family, 26-28
                // subfamily, 29-31 group, 32-34 section, 35-37 fab, 38-40 mar, 85-89 class. It
                // must be at least 90 characters long. A shorter key throws here, and the catch
                // below then closes the screen.
                int iDiv=StringToInteger(pcClave.substring(19, 22));
                if (iDiv !=0 ){
                    // The filter starts with WHERE only when neither the search text nor the state
                    // filter has opened a WHERE clause. Otherwise it is joined with AND.
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv ;
                    }
                }

                int iFam=StringToInteger(pcClave.substring(22, 26));

                // Filtro de subfamilia
                int iSubfam;
                if (iFam !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam ;
                        iSubfam=StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam !=0 ) {
                            cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam +" AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    }else {
                        cFiltro = " AND ARTICULOS.fiArtFam = " + iFam ;
                        iSubfam=StringToInteger(pcClave.substring(26, 29));
                        if (iSubfam !=0 ) {
                            cFiltro = " AND ARTICULOS.fiArtFam = " + iFam +" AND ARTICULOS.fiArtSubf = " + iSubfam;
                        }
                    }
                }

                int iGru=StringToInteger(pcClave.substring(29, 32));
                if (iGru !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " Where ARTICULOS.fiArtGru = " + iGru  ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtGru = " + iGru  ;
                    }
                }

                int iSecc=StringToInteger(pcClave.substring(32, 35));
                if (iSecc !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc ;
                    }
                }

                int iFab=StringToInteger(pcClave.substring(35, 38));
                if (iFab !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtFab = " + iFab ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtFab = " + iFab ;
                    }
                }

                int iMar=StringToInteger(pcClave.substring(38, 41));
                if (iMar !=0 ){
                    if (dato.equals("") && cEstadoArt.trim().equals("")) {
                        cFiltro = " where ARTICULOS.fiArtMar = " + iMar ;
                    }
                    else {
                        cFiltro = " AND ARTICULOS.fiArtMar = " + iMar ;
                    }
                }
                //CLASES
                String cClaA=pcClave.substring(85, 90);
                if (!cClaA.trim().equals("") && piTipoPrE!=0) {
                    cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like ?) or" +
                            " (UPPER(VINCLASES.fcVClaClase) like ?) )";
                    // Bind values must follow the order of the ? marks in the SQL. The class join
                    // comes before the provider join in the query text, so its two values are
                    // added first.
                    aArgs.add(cClaA.toLowerCase(Locale.getDefault()) + "%");
                    aArgs.add(cClaA.toUpperCase(Locale.getDefault()) + "%");

                }

            }

            if(!pcProvNE.trim().equals("")){
                // Query con provedor de negociado
                cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND " +
                        "ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = ?)) ";
                // This provider value binds to the ? in the NEArticulos join, which is the last
                // placeholder in the query.
                aArgs.add(pcProvNE);
            }
            if (piTabNego!=0|| piTabDestaNeg==1) {
                // Query  negociado
                cTabNeg = cNego;

            }

            if (Orden.equals("Descripcion")) {
                pcOrden = "Descripcion";
                if (dato.equals("")) {
                    // Grouping by code and presentation leaves one row per article, even when the
                    // image, class or stock joins match several rows.
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC" ;
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));

                } else {
                    // Single quotes in the search text are doubled so they stay inside the SQL
                    // literal. The text is matched both lowered and uppered, so case does not
                    // matter.
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+
                            "from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+ cExi2+cNE + cTabNeg + " where ( (LOWER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toLowerCase() + "%') or (UPPER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toUpperCase()+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
                }
            } else if (Orden.equals("Codigo")) {
                pcOrden = "codigo";
                if (dato.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+"from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC" ;
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));

                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+cExi1+
                            "from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + " where ( (LOWER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toLowerCase() + "%') or (UPPER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toUpperCase()+ "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";

                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
                }
            } else if (Orden.equals("Familia")) {
                pcOrden = "Familia";
                if (dato.equals("")) {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+"from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + cEstadoArt + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));

                } else {
                    cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1 "+cExi1+
                            "from ARTICULOS "+cQClase+" LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 "+cExi2+cNE+cTabNeg + " where ( (LOWER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toLowerCase() + "%') or (UPPER(ARTICULOS." + Busca + ") like '%" + dato.replace("'", "''").toUpperCase()+ "%') ) "  + cEstadoArt+ cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
                    crART = db.rawQuery(cQuery, aArgs.toArray(new String[0]));
                }
            }

            // While plNegociados is set, the list is not cleared, so each call adds its rows to
            // the earlier results.
            if(!plNegociados) Lista_articulo.clear();

            if (crART.moveToFirst()) {
                do {
                    boolean lOk = false;
                    // A non-empty pcArtiPress keeps only the article whose trimmed code equals it.
                    if (!pcArtiPress.trim().equals("")) {
                        if(crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())) lOk=true;

                    } else {
                        lOk = true;
                    }

                    if(lOk) {
                        String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
                        int Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
                        String cExi = "";
                        if (plExi) {
                            if (piTipoPrE == 12) {
                                float dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
                                // A zero quantity, including a missing left-joined row read as 0,
                                // is shown as an empty string.
                                if (dExi != 0)
                                    cExi = MdShared.fFormataVer(dExi, piDeciCan);
                            } else {
                                float dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
                                if (dExi != 0)
                                    cExi = MdShared.fFormataVer(dExi, piDeciCan);
                            }
                        }
                        String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
                        String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
                        String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
                        String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
                        int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
                        float dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));

                        oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen, tipoart, cExi, plSimple, pcOrden, iSituacion,dTarifa);
                        Lista_articulo.add(oArticulo);
                        // Only the first load is copied into Lista_articuloPrime. PlPrimera is
                        // cleared after it, on both success and failure.
                        if(plPrimera) Lista_articuloPrime.add(oArticulo);
                    }
                } while (crART.moveToNext());
            }
            crART.close();

            // With negotiated tables the list is re-sorted by the natural ordering of Articulo.
            // Otherwise the SQL ORDER BY is kept.
            if (piTabNego!=0|| piTabDestaNeg==1) {
                Collections.sort(Lista_articulo); // Ordenar la lista de articulos
            }

            // A new adapter and click listener are set on every query, replacing the previous
            // ones.
            adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);
            lvArt.setAdapter(adapter);
            lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();

                    String codigo = adapArt.getCodigo(position);
                    String Descripcion = adapArt.getDescripcion(position);
                    int Presentacion = adapArt.getPress(position);
                    String Res = adapArt.getRes(position);
                    String cCan = adapArt.getExiAlm(position);

                    // The search text is saved before the screen closes, and only when remembering
                    // is enabled.
                    if(plShRecordar) guardarRecordar(etbusqueda.getText().toString());

                    //esconder teclado
                    view.clearFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // The extras differ by mode. The offer-line caller reads NewCod and cantidad,
                    // and the other caller reads codigo and res. The keys must match what each
                    // caller expects.
                    if (plLinOfe) {
                        Intent data = new Intent();
                        data.putExtra("NewCod", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("cantidad", cCan);
                        setResult(RESULT_OK, data);
                        finish();

                    }else{

                        Intent data = new Intent();
                        data.putExtra("codigo", codigo);
                        data.putExtra("prese", Presentacion);
                        data.putExtra("descripcion", Descripcion);
                        data.putExtra("res", Res);
                        // Activity finished ok, return the data
                        setResult(RESULT_OK, data);
                        finish();
                    }


                }

            });

            plPrimera=false;
        }catch (Exception z){
            Aviso("Error al cargar articulos");
            finish();
            plPrimera=false;
        }
    }

}
