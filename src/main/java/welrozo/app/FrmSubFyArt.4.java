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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.adapters.Art3Adapter;
import welrozo.bbdd.GestorArt;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;

public class FrmSubFyArt extends Activity implements
        SearchView.OnQueryTextListener {

    public static Activity Articulo;

    private boolean tree;
    private SQLiteDatabase db;
    private boolean plResul;
    private GridView gridV2;

    private boolean lEntradaDirectaCata;

    private String pcPedido;
    private String pcCli;

    //Artículo
    private Articulo oArt;
    private final ArrayList<Articulo> lista_articulo = new ArrayList<>();
    ArticuloGVAdapter famAdap;

    private int iOpcion;

    private GestorArt gestorART;
    private String cQuery;


    private String pcFiltrandoPor;
    private int iGrupo;
    private int iSeccion;
    private int iFabricante;
    private int iMarca;

    private int iFamilia;
    private int iDivision;
    private int iSubFamilia;

    private String cClase;

    private int piLineas;

    private boolean plContinua;

    private Cliente oCliente;
    private General oGeneral;
    private int piDivi;
    private int piFam;
    private int piSubf;
    private int piFab;
    private int piMarca;
    private int piSecc;
    private int piGru;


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

        String cConsulta = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo," +
                               "ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes," +
                               "ARTIMG.fcArtImgFich, ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf, " +
                                "ARTICULOS.fiArtDiv FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON " +
                                "ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and " +
                                "ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese " +
                                "AND ARTIMG.fcArtImgPredet=1 ";

        try {

            piSecc=iBuscaSeccion;
            piDivi=iDivisionArt;
            piFam=iCodFamArt;
            piSubf=iSubfamArt;
            piGru=iBuscaGrupo;
            piMarca=iBuscaMarca;
            piFab=iBuscaFabricante;

            // cClase keeps the class exactly as received, before null is turned into "" and "0" is
            // cleared.
            cClase=cBuscaClase;

            if (cBuscaClase==null)
                cBuscaClase="";
            else {
                // Class "0" means articles with no linked class at all. The text is cleared so no
                // VINCLASES inner join is added, and the NOT EXISTS clause is appended later
                // instead.
                if (cBuscaClase.toUpperCase().trim().equals("0")) {
                    lSinClase = true;
                    cBuscaClase = "";
                }
            }

            // This is true when there is no client or iOpcion is 0. The catalogue query is then
            // built straight from ARTICULOS. pcCli must not be null; otherwise the outer catch
            // shows the error toast.
            if (pcCli.trim().equals("") || !pcCli.trim().equals("") && iOpcion == 0) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String cFecha = sdf.format(new Date());
                // The "dd/MM/yyyy" text is reordered into yyyyMMdd, so a plain string comparison
                // against fOfeDeFec and fOfeHaFec gives the same order as the dates. The substring
                // offsets depend on that exact pattern.
                cFecha = cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2);

                cQuery = cConsulta;

                // Quotes are doubled so the text stays inside its SQL literal. The prefix is
                // matched against both its lower-case and upper-case forms.
                if (!cBuscaClase.trim().equals(""))
                    cTxtCla = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo " +
                            " and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000) " +
                            " and (VINCLASES.fcVClaTipo = 'ART') " +
                            " and ( (LOWER(VINCLASES.fcVClaClase) like '" + cBuscaClase.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (UPPER(VINCLASES.fcVClaClase) like '" + cBuscaClase.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') )";

                //opcion--> 1-Ofertas 0-Todos
                if (iOpcion == 0)
                    cTxtOpc = " WHERE (ARTICULOS.fcArtSiCata=1) ";

                // Offers join on the same presentation, or on fiOfePres=1000 for any presentation.
                // Only offers with a blank fcOfeCli count. fcOfeFecha '0' means the offer has no
                // date range; '1' means today must fall inside the range, both ends included.
                if (iOpcion == 1)
                    cTxtOpc = " INNER JOIN Ofertas ON ARTICULOS.fcArtCodigo=Ofertas.fcOfeArt " +
                            "and (ARTICULOS.fiArtPrese=Ofertas.fiOfePres or Ofertas.fiOfePres=1000) " +
                            " WHERE (ARTICULOS.fcArtSiCata=1) and (Ofertas.fcOfeFecha = '0' " +
                            "OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '" + cFecha +
                            "' AND Ofertas.fOfeHaFec >= '" + cFecha + "')) AND (trim(Ofertas.fcOfeCli) = '') ";

                if (iDivisionArt != 0)
                    cTxtDiv = " and ARTICULOS.fiArtDiv=" + iDivisionArt;

                // Both 0 and -2 mean no family filter; the subfamily check works the same way. -2
                // is also forwarded to the detail screen as "see all".
                if (iCodFamArt != 0 && iCodFamArt != -2)
                    cTxtFam = " and ARTICULOS.fiArtFam=" + iCodFamArt;

                if (iSubfamArt != 0 && iSubfamArt != -2)
                    cTxtSubfam = " and ARTICULOS.fiArtSubf=" + iSubfamArt;

                // A lone "%" counts as no search text here. In the temporary-table branch it is
                // not excluded.
                if (!cTextoBuscar.trim().equals("") && !cTextoBuscar.trim().equals("%"))
                    cTxtBus = " and ( (LOWER(ARTICULOS.fcArtDes) like '%" + cTextoBuscar.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (UPPER(ARTICULOS.fcArtDes) like '%" + cTextoBuscar.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (LOWER(ARTICULOS.fcArtCodigo) like '%" + cTextoBuscar.toLowerCase(Locale.getDefault()).replace("'", "''") + "%') " +
                            "or (UPPER(ARTICULOS.fcArtCodigo) like '%" + cTextoBuscar.toUpperCase(Locale.getDefault()).replace("'", "''") + "%') )";

                // Grupos
                if (iGrupo != -2 && (iGrupo != 0 || pcFiltrandoPor.trim().equals("Grupo"))) {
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

                // The order of appends matters. The VINCLASES join must come before cTxtOpc, which
                // holds the WHERE (and the Ofertas join for offers). Every later fragment begins
                // with " and" and needs that WHERE already in place.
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

                // The catalogue query is ordered by article code only.
                cQuery += " order by ARTICULOS.fcArtCodigo";


                SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the saved catalogue state is on disk before
                // the grid is filled. Note that cBuscaClase is stored after normalisation: null
                // and "0" are both saved as "".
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

            // The else branch runs only with a client and iOpcion 1. TmpFichArti is emptied first
            // so it holds only this run's rows. Generales and Cliente must be loaded before the
            // Plus/CliSW check below reads oGeneral and oCliente.
            if (pcCli.trim().equals("") || iOpcion != 1) {
                gestorART = new GestorArt(db);

            } else {
                try {
                    db.execSQL("DELETE FROM TmpFichArti");

                    CargaGenerales();
                    CargaAgente();
                    CargaCliente();
                    CargaClasesCLI();

                    LeeCondiciones();
                    LeeCondicionesOFE();

                    // Price conditions are read only when the 8th character of Plus and the 22nd
                    // character of CliSW are both "1". Any exception in this block, including a
                    // short string, is swallowed and leaves cQuery with its previous value.
                    if (oGeneral.getPlus().substring(7, 8).trim().equals("1")
                            && oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                        LeeCondicionesPRE();
                    }

                    // These aliases give the temporary-table query the same column names and
                    // positions as the ARTICULOS query. Positions 0 to 8 and the name fcArtImgFich
                    // are what the cursor loop below reads, so both branches share that loop.
                    // "WHERE (1=1)" lets every later filter start with " and".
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

                    // Rows are ordered by type first, then by code and presentation. The catalogue
                    // query orders only by code.
                    cQuery += " ORDER BY tmpFichArti.fcTmpATipo, tmpFichArti.fcTmpAArt, tmpFichArti.fiTmpAPress";


                } catch (Exception e) {
                }
            }

            try {

                Cursor curArt;

                try {
                    curArt = db.rawQuery(cQuery, null);

                    // The list is cleared first so each search replaces the previous results
                    // rather than adding to them.
                    lista_articulo.clear();
                    if (curArt.moveToFirst()) {
                        do {
                            // The situation comes from gestorART for each code and presentation.
                            // In selection mode a value of 0 is treated as an inactive article.
                            int iSitu = gestorART.SituacionArt(curArt.getString(1), curArt.getInt(2));
                            String imagen= curArt.getString(curArt.getColumnIndex("fcArtImgFich"));
                            // Only index, code, presentation, description, summary, family,
                            // subfamily, division, image and situation come from the row. Every
                            // other field starts at zero, null or false.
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

                // With tree false the grid uses ArticuloGVAdapter, and an empty result shows a
                // toast. Otherwise Art3Adapter is used and no toast is shown.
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
                // A long click always opens the detail screen, even in selection mode. Returning
                // true consumes the event so the normal click does not fire as well.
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
                            // The detail screen receives the full SQL text and the position tapped
                            // in the list that query produced.
                            bundle.putString("Consulta", cQuery);
                            // -2 is passed on as "see all" for subfamily and family. A division of
                            // 0 is sent as siVerTodo -2.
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
                            // This relies on the grid holding an ArticuloGVAdapter, the adapter
                            // set when tree is false.
                            ArticuloGVAdapter adapArt = (ArticuloGVAdapter) parent.getAdapter();
                            Articulo oArt = adapArt.getItem(position);

                            // A position already listed in famAdap.selectedPositions is always
                            // deselected, whatever its flag says.
                            if (famAdap.selectedPositions.indexOf(position) > -1) {
                                oArt.setlSeleccionado(false);
                            } else {
                                // Si ya estaba seleccionado, se deselecciona
                                if (oArt.islSeleccionado()) {
                                    oArt.setlSeleccionado(false);
                                } else {
                                    // Artículo inactivo: avisar y preguntar si se continúa
                                    if (oArt.getSituacion() == 0) {
                                        // The reply is read straight after the call, so AvisoYN
                                        // must set plContinua before it returns. DialogoAvisoArt
                                        // and plResul rely on the same rule.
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
                                // The grid is redrawn so the new selection state shows.
                                famAdap.notifyDataSetChanged();
                            }
                        } else {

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
}
