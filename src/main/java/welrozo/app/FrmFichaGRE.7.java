package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Fragment that shows a client's sheet as two parallel tables: tabLinFija holds the fixed columns
 * (code, type, description, quantity) and tabLinScroll holds the day columns. A row in one table
 * always has a partner row in the other with the same tag, so both tables must always gain rows
 * together and in the same order.
 */
public class FrmFichaGRE extends Fragment implements
        View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {


    private SQLiteDatabase db;

    private int piDeciCan;
    private int piDE;
    private boolean plDesFicha;
    /**
     * Static, so the grouping criterion is shared by every instance of this fragment. Values "0"
     * to "5" choose the table that names the groups in the sheet.
     */
    private static String pcFichaCriterio;
    private String pcCli;
    /**
     * An empty string adds no ORDER BY clause. The default family order is applied only when this
     * is null.
     */
    private String pcOrden= "";
    private String pcProvNota;

    /**
     * One row per sheet row (index piNumFila, starting at 1) and one column per day slot. A "1"
     * marks a slot with the expiry flag set; "0" means not set.
     */
    private String[][] pcMatrizCaducidad;
    /**
     * Same shape as pcMatrizCaducidad. Holds the formatted quantity for each row and day slot.
     */
    private String[][] pcMatrizCaducidadCant;
    String pcPrimeraFamilia;

    private boolean plOrdenArtiFam;
    private boolean plOrdenArtiDes;

    TableLayout tabLinFija;
    TableLayout tabLinScroll;

    private TableRow.LayoutParams wrapWrapTableRowParams;

    /**
     * Index 0 is the wide description column. Index 1 is used for every narrow column.
     */
    private int[] scrollableColumnWidths = {30, 7};
    /**
     * Fixed cells use fixedRowHeight and day cells use fixedHeaderHeight. The two must stay equal,
     * or paired rows in the two tables drift out of line.
     */
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;

    /**
     * Day keys matched against fcChagDia. Only indices 1 to 49 are searched, and only 1 to 48 are
     * drawn.
     */
    private final String pcDDMM[] = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", ""};

    /**
     * Per-slot text for the row being built. A slot still equal to cArt had no matching day and is
     * drawn blank.
     */
    private final String pcAC[] = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""};

    /**
     * Per-slot expiry flag for the row being built. It is parsed with Integer.valueOf, so every
     * slot must hold a numeric string.
     */
    private final String pcACcad[] = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""};

    int piNumFila = 1;
    /**
     * Row capacity of both matrices. The stop check on piNumFila uses the literal 350, so change
     * both together.
     */
    private int piMaxCeldas= 350;
    boolean plOcultarArticulos = true;
    private boolean plNotaE= false;

    /**
     * Rebuilds the sheet body. For each group it adds a header row pair and then one row pair per
     * article. Returns false after showing the exception message if anything throws. Rows already
     * added stay in the tables.
     */
    private boolean CargaCUERPO() {

        int iPaso;
        String cQuery;
        String cFam= "";
        int iTipo=0;
        int iPress;
        String cCan= "";
        String cCaduca;
        String cArt= "";
        boolean lYaExiste;
        String cDDMM;
        int iBus;
        String cDes;
        float dYaCanArt;
        Float fCan;
        String cCan1;
        TableRow tr;
        TableRow trArti;
        String cArtCod;
        Cursor rdrFicha;
        Cursor rdrCad;
        Cursor rdrCadArt;
        Cursor d;
        Cursor d2;
        Cursor rdrArt;
        String[] aCliArgs;

        int iCelda;

        try {
            // Row numbering restarts at 1 on every load. Row 0 of the matrices is never filled by
            // this method.
            piNumFila=1;
            iPaso= 1;

            // The matrices are allocated once and then reset to "0" on every load. Without the
            // reset, flags and quantities from the previous sheet would show in the new one.
            if (pcMatrizCaducidad == null){
                pcMatrizCaducidad = new String[piMaxCeldas][50];
            }
            if (pcMatrizCaducidadCant == null) {
                pcMatrizCaducidadCant = new String[piMaxCeldas][50];
            }
            for (iBus = 0; iBus < piMaxCeldas; iBus++) {
                for (iCelda = 0; iCelda <50; iCelda++) {
                    pcMatrizCaducidad[iBus][iCelda] = "0";
                    pcMatrizCaducidadCant[iBus][iCelda] = "0";
                }
            }


            // Clears TmpFichArti before the body is rebuilt.
            db.execSQL("DELETE FROM TmpFichArti");
            TableRow tr1 = new TableRow(getActivity());

            // The FichaGREN tables need a provider filter on top of the client filter. Every
            // FichaGREN query here therefore takes one more argument than its FichaGRE twin.
            if (plNotaE){
                cQuery = "SELECT distinct FichaGREN.fcChagNCli, " +
                        "FichaGREN.fiChagNDE, " +
                        "FichaGREN.fiChagNFam, " +
                        "FichaGREN.fcChagNTip";
            }
            else{
                cQuery = "SELECT distinct FichaGRE.fcChagCli, " +
                        "FichaGRE.fiChagDE, " +
                        "FichaGRE.fiChagFam, " +
                        "FichaGRE.fcChagTip";
            }

            // In every criterion the group code fiChagFam is joined to the chosen table, and the
            // group name becomes cursor column 4. A criterion outside "0" to "5" leaves the query
            // without a FROM clause, so rawQuery throws and the catch returns false.
            if (pcFichaCriterio.trim().equals("0")) {

                if (plNotaE){
                    cQuery = cQuery +
                            ", Divisiones.fcInlNom " +
                            " FROM FichaGREN, Divisiones " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Divisiones.fiDivCod " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";

                }
                else {
                    cQuery = cQuery +
                            ", Divisiones.fcInlNom " +
                            "FROM FichaGRE, Divisiones " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGRE.fiChagFam = Divisiones.fiDivCod " +
                            "AND FichaGRE.fcChagTip <> 1";
                }
            }


            if (pcFichaCriterio.trim().equals("1")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Familias.fcFamNom " +
                            " FROM FichaGREN, Familias " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Familias.fiFamCod " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";

                } else {
                    cQuery = cQuery + ", Familias.fcFamNom " +
                            "FROM FichaGRE, Familias " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Familias.fiFamCod " +
                            "AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("2")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Grupos.fcGruNombre " +
                            " FROM FichaGREN, Grupos " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Grupos.fiGruCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";
                }
                else {
                    cQuery = cQuery + ", Grupos.fcGruNombre " +
                            "FROM FichaGRE, Grupos " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Grupos.fiGruCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("3")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Secciones.fcSecDescripcion " +
                            " FROM FichaGREN, Secciones " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Secciones.fiSecCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";

                }
                else {
                    cQuery = cQuery + ", Secciones.fcSecDescripcion " +
                            "FROM FichaGRE, Secciones " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Secciones.fiSecCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }

            }

            if (pcFichaCriterio.trim().equals("4")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre " +
                            " FROM FichaGREN, Fabricantes " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Fabricantes.fiFabCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";
                }
                else {
                    cQuery = cQuery + ", Fabricantes.fcFabNombre " +
                            "FROM FichaGRE, Fabricantes " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Fabricantes.fiFabCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }
            }

            if (pcFichaCriterio.trim().equals("5")) {
                if (plNotaE) {
                    cQuery = cQuery + ", Marcas.fcMarDescripcion " +
                            "FROM FichaGREN, Marcas " +
                            " WHERE FichaGREN.fcChagNCli = ? " +
                            " AND FichaGREN.fiChagNDE = " +
                            String.format(Locale.getDefault(),"%03d", piDE ) +
                            " AND FichaGREN.fiChagNFam = Marcas.fiMarCodigo " +
                            " AND FichaGREN.fcChagNProv  = ? " +
                            " AND FichaGREN.fcChagNTip <> 1";
                }
                else {
                    cQuery = cQuery + ", Marcas.fcMarDescripcion " +
                            "FROM FichaGRE, Marcas " +
                            "WHERE FichaGRE.fcChagCli = ? " +
                            "AND FichaGRE.fiChagDE = " +
                            String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND FichaGRE.fiChagFam = Marcas.fiMarCodigo " +
                            "AND FichaGRE.fcChagTip <> 1";
                }
            }


            if (pcOrden == null) {
                if (plNotaE) {
                    pcOrden = " ORDER BY FichaGREN.fiChagNFam";
                }
                else {
                    pcOrden = " ORDER BY FichaGRE.fiChagFam";
                }
            }


            // pcOrden must be appended after the whole WHERE clause, because it may hold an ORDER
            // BY.
            cQuery = cQuery + pcOrden;
            if (plNotaE) {
                // Argument order must match the placeholders: client first, then provider. The
                // same array is reused for the per-group and per-article queries, which use
                // placeholders in the same order.
                aCliArgs = new String[]{pcCli, pcProvNota};
            }
            else {
                aCliArgs = new String[]{pcCli};
            }
            rdrFicha = db.rawQuery(cQuery, aCliArgs);
            if (rdrFicha.moveToFirst()){
                do{
                    // Only the first group returned is kept in pcPrimeraFamilia.
                    if (iPaso == 1) {
                        pcPrimeraFamilia =   rdrFicha.getString(2);
                        iPaso = 2;
                    }

                    cFam = rdrFicha.getString(2);
                    // iTipo is always 2 here, so the article block below always runs for each
                    // group.
                    iTipo = 2;
                    cDes = rdrFicha.getString(4);


                    lYaExiste = false;

                    if (lYaExiste == false) {

                        tr = new TableRow(getActivity());
                        tr.setClickable(true);
                        tr.setOnClickListener(this);
                        // Ids tell the click handler what kind of row was clicked: 1 is a group
                        // fixed row, 2 a group day row, 3 an article fixed row, 4 an article day
                        // row. The tag carries the shared row number.
                        tr.setId(1);


                        tr.setTag(piNumFila);
                        tr.setLayoutParams(wrapWrapTableRowParams);
                        tr.setGravity(Gravity.CENTER);


                        tr.addView(makeTableRowWithText("CF",0, cFam, scrollableColumnWidths[1],fixedRowHeight));
                        tr.addView(makeTableRowWithText("CF",0, String.format(Locale.getDefault(),"%d", iTipo), scrollableColumnWidths[1],fixedRowHeight));
                        tr.addView(makeTableRowWithText("CF",0, cDes, scrollableColumnWidths[0],fixedRowHeight));



                        // Cantidades ya pedidas

                        iPress= 0;

                        // The TmpFicha lookup below follows CantidadYA for the same group. Keep
                        // that order.
                        CantidadYA( cFam, cArt, iPress);


                        cCan = "";
                        // cFam is put into the SQL unquoted, so it is compared as a number.
                        cQuery = "SELECT fdTmpFCan FROM TmpFicha " +
                                "WHERE tmpFicha.fiTmpFFam = " +
                                cFam;

                        d = db.rawQuery(cQuery,null);
                        if (d.moveToFirst()){

                            dYaCanArt = d.getFloat(0);
                            // A zero quantity shows as a blank cell, not as 0.
                            if (dYaCanArt != 0){
                                cCan = fFormataCan(dYaCanArt, 4, piDeciCan);
                            }
                            else{
                                cCan = "";
                            }
                            d.close();
                        }
                        tr.addView(makeTableRowWithText("CS",4, cCan , scrollableColumnWidths[1],fixedRowHeight));

                        tabLinFija.addView(tr);


                        trArti = new TableRow(getActivity());

                        trArti.setClickable(true);
                        trArti.setOnClickListener(this);
                        trArti.setId(2);

                        trArti.setTag(piNumFila);
                        trArti.setLayoutParams(wrapWrapTableRowParams);
                        trArti.setGravity(Gravity.CENTER);


                        //Imprimir todas las caducidades aunque no sean de este articulo
                        for (iBus = 0; iBus < 50; iBus++) {
                            pcAC[iBus] = cArt;
                            pcACcad[iBus] = "0";
                        }

                        if (plNotaE) {
                            cQuery = "SELECT FichaGREN.fcChagNDia, " +
                                    "FichaGREN.fdChagNAC, " +
                                    "FichaGREN.fcChagNTipCad,  " +
                                    "FichaGREN.fdChagNACD " +
                                    " FROM FichaGREN  " +
                                    "WHERE FichaGREN.fcChagNCli = ? " +
                                    " AND FichaGREN.fiChagNDE = " +
                                    String.format(Locale.getDefault(),"%03d", piDE ) +
                                    " AND FichaGREN.fiChagNFam = " + cFam +
                                    " AND FichaGREN.fcChagNProv  = ? " +
                                    " AND TRIM(FichaGREN.fcChagNArt) = ''" +
                                    " ORDER BY FichaGREN.fcChagNDia  DESC";
                        }
                        else {
                            cQuery = "SELECT FichaGRE.fcChagDia, " +
                                    "FichaGRE.fdChagAC, " +
                                    "FichaGRE.fcChagTipCad, " +
                                    "FichaGRE.fdChagACD " +
                                    "FROM FichaGRE" +
                                    " WHERE FichaGRE.fcChagCli = ? " +
                                    " AND FichaGRE.fiChagDE = " +
                                    String.format(Locale.getDefault(),"%03d", piDE ) +
                                    " AND FichaGRE.fiChagFam = " + cFam +
                                    " AND TRIM(FichaGRE.fcChagArt) = ''" +
                                    " ORDER BY FichaGRE.fcChagDia  DESC";
                        }
                        rdrCad = db.rawQuery(cQuery, aCliArgs);

                        if (rdrCad.moveToFirst()){
                            do{
                                cDDMM= rdrCad.getString(0);
                                cCaduca= rdrCad.getString(2);
                                // A group cell shows the sum of fdChagAC and fdChagACD. For
                                // example, 3 and 2 give 5.
                                fCan = rdrCad.getFloat(1) + rdrCad.getFloat(3);
                                cCan1 = fFormataCan(fCan,4, piDeciCan);

                                //Imprimir todas las caducidades aunque no sean de este articulo
                                iBus=1;
                                while( iBus < 50){
                                    if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                        pcAC[iBus] = cCan1;
                                        pcACcad[iBus] = cCaduca;
                                        pcMatrizCaducidadCant[ piNumFila][ iBus] = cCan1;
                                        if (cCaduca.equals("1")){
                                            // The matrix keeps a "1" once it is set. Later records
                                            // for the same slot never set it back to "0".
                                            pcMatrizCaducidad[ piNumFila][ iBus] = cCaduca;
                                        }
                                        break;
                                    }
                                    iBus++;
                                }

                            } while(rdrCad.moveToNext());
                        }




                        //Imprimir si esta pillado por caducidades
                        RevisarCaducidadAgrupacion(cFam);


                        rdrCad.close();

                        // Group day cells all take their style from column 0 of this row's matrix
                        // entry, which is read after RevisarCaducidadAgrupacion. Article rows use
                        // the per-slot flag in pcACcad instead.
                        for (iBus=1; iBus<49;iBus++){
                            if (pcAC[iBus].trim().equals(cArt)){
                                trArti.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]),"", scrollableColumnWidths[1],fixedHeaderHeight));
                            }
                            else{
                                trArti.addView(makeTableRowWithText("CS", Integer.valueOf(pcMatrizCaducidad[piNumFila][0]), pcAC[iBus],scrollableColumnWidths[1],fixedHeaderHeight));
                            }
                        }





                        tabLinScroll.addView(trArti);
                        piNumFila++;

                        if (iTipo == 2) {		// Es articulo

                            String cOrdArt = "Articulos.fcArtCodigo, Articulos.fiArtPrese";
                            // Ordering by description wins over ordering by family and subfamily.
                            // With neither flag set, rows are ordered by code and presentation.
                            if (plOrdenArtiDes) {
                                cOrdArt = "Articulos.fcArtDes";
                            } else if (plOrdenArtiFam) {
                                cOrdArt = "Articulos.fiArtFam, Articulos.fiArtSubf";
                            }

                            if (plNotaE){
                                cQuery= "SELECT DISTINCT FichaGREN.fcChagNCli, " +
                                        "FichaGREN.fiChagNDE, " +
                                        "FichaGREN.fcChagNTip,  " +
                                        "FichaGREN.fiChagNFam, " +
                                        "FichaGREN.fcChagNArt, " +
                                        "FichaGREN.fiChagNPress, " +
                                        "Articulos.fcArtDes, " +
                                        "Articulos.fcArtRes " +
                                        " FROM FichaGREN, Articulos " +
                                        " WHERE FichaGREN.fcChagNCli = ? " +
                                        " AND FichaGREN.fiChagNDE = " +
                                        String.format(Locale.getDefault(),"%03d", piDE ) +
                                        " AND FichaGREN.fiChagNFam = " + cFam +
                                        " AND FichaGREN.fcChagNArt = Articulos.fcArtCodigo " +
                                        " AND FichaGREN.fiChagNPress = Articulos.fiArtPrese " +
                                        " AND FichaGREN.fcChagNProv  = ? " +
                                        " ORDER BY " + cOrdArt;
                            }
                            else{
                                cQuery = "SELECT DISTINCT FichaGRE.fcChagCli, " +
                                        "FichaGRE.fiChagDE, " +
                                        "FichaGRE.fcChagTip, " +
                                        "FichaGRE.fiChagFam, " +
                                        "FichaGRE.fcChagArt, " +
                                        "FichaGRE.fiChagPress," +
                                        "Articulos.fcArtDes, " +
                                        "Articulos.fcArtRes" +
                                        " FROM FichaGRE, Articulos" +
                                        " WHERE FichaGRE.fcChagCli = ? " +
                                        " AND FichaGRE.fiChagDE = " +
                                        String.format(Locale.getDefault(),"%03d", piDE ) +
                                        " AND FichaGRE.fiChagFam = " + cFam +
                                        " AND FichaGRE.fcChagArt = Articulos.fcArtCodigo " +
                                        " AND FichaGRE.fiChagPress = Articulos.fiArtPrese " +
                                        " ORDER BY " + cOrdArt;
                            }

                            rdrArt = db.rawQuery(cQuery, aCliArgs);

                            if (rdrArt.moveToFirst()) {
                                do {
                                    cArtCod = rdrArt.getString(4);
                                    iPress = rdrArt.getInt(5);

                                    // The short description fcArtRes is used when its trimmed
                                    // value differs from cArt and plDesFicha is off. Otherwise the
                                    // full fcArtDes is shown.
                                    if (!rdrArt.getString(7).trim().equals(cArt) && !plDesFicha) {        // se captura la descripción segun restricciones o segun descripcion reducida de maestro.
                                        cDes = rdrArt.getString(7);
                                    } else {
                                        cDes = rdrArt.getString(6);
                                    }

                                    trArti = new TableRow(getActivity());

                                    trArti.setClickable(true);
                                    trArti.setOnClickListener(this);
                                    trArti.setId(3);

                                    trArti.setTag(piNumFila);
                                    trArti.setLayoutParams(wrapWrapTableRowParams);
                                    trArti.setGravity(Gravity.CENTER);
                                    trArti.addView(makeTableRowWithText("CF2", 0, cArtCod, scrollableColumnWidths[1], fixedRowHeight));
                                    trArti.addView(makeTableRowWithText("CF2", 0, String.format(Locale.getDefault(), "%d", iPress), scrollableColumnWidths[1], fixedRowHeight));
                                    trArti.addView(makeTableRowWithText("CF2", 0, cDes, scrollableColumnWidths[0], fixedRowHeight));


                                    // Cantidades ya pedidas del articulo
                                    CantidadYA(cFam, cArtCod, iPress);
                                    cCan = "";
                                    cQuery = "SELECT fdTmpFCan FROM TmpFicha " +
                                            "WHERE tmpFicha.fcTmpFArt = ? " +
                                            "AND tmpFicha.fiTmpFPress = " +
                                            String.format(Locale.getDefault(), "%03d", iPress);

                                    // The article is passed as an argument, while the presentation
                                    // is formatted into the SQL as a zero-padded number.
                                    d2 = db.rawQuery(cQuery, new String[]{cArtCod});
                                    if (d2.moveToFirst()) {

                                        dYaCanArt = d2.getFloat(0);
                                        if (dYaCanArt != 0) {
                                            cCan = fFormataCan(dYaCanArt, 4, piDeciCan);
                                        }
                                        d2.close();
                                    }

                                    trArti.addView(makeTableRowWithText("CS2", 4, cCan, scrollableColumnWidths[1], fixedRowHeight));

                                    // Article rows are hidden in both tables together, so the
                                    // paired rows keep the same positions.
                                    if (plOcultarArticulos) {
                                        trArti.setVisibility(View.GONE);
                                    }

                                    tabLinFija.addView(trArti);


                                    tr = new TableRow(getActivity());
                                    tr.setClickable(true);
                                    tr.setOnClickListener(this);
                                    tr.setId(4);

                                    tr.setTag(piNumFila);
                                    tr.setLayoutParams(wrapWrapTableRowParams);
                                    tr.setGravity(Gravity.CENTER);

                                    //Imprimir todas las caducidades aunque no sean de este articulo
                                    for (iBus = 0; iBus < 50; iBus++) {
                                        // Resets the slots for this article, for the same reason
                                        // as the group reset above.
                                        pcAC[iBus] = cArt;
                                        pcACcad[iBus] = "0";
                                    }

                                    if (plNotaE) {
                                        cQuery = "SELECT FichaGREN.fcChagNDia," +
                                                " FichaGREN.fdChagNAC, " +
                                                "FichaGREN.fcChagNTipCad,  " +
                                                "FichaGREN.fdChagNACD " +
                                                " FROM FichaGREN  " +
                                                "WHERE FichaGREN.fcChagNCli = ? " +
                                                " AND FichaGREN.fiChagNDE = " +
                                                String.format(Locale.getDefault(), "%03d", piDE) +
                                                "  AND FichaGREN.fcChagNArt = ?" +
                                                "  AND FichaGREN.fiChagNPress = " +
                                                String.format(Locale.getDefault(), "%03d",
                                                        iPress) +
                                                " AND FichaGREN.fcChagNProv  = ?" +
                                                "  ORDER BY FichaGREN.fcChagNDia  DESC";
                                    }
                                    else {
                                        cQuery = "SELECT FichaGRE.fcChagDia, " +
                                                "FichaGRE.fdChagAC, " +
                                                "FichaGRE.fcChagTipCad, " +
                                                "FichaGRE.fdChagACD " +
                                                " FROM FichaGRE " +
                                                " WHERE FichaGRE.fcChagCli = ? " +
                                                " AND FichaGRE.fiChagDE = " +
                                                String.format(Locale.getDefault(), "%03d", piDE) +
                                                " AND FichaGRE.fcChagArt = ?" +
                                                "  AND FichaGRE.fiChagPress = " +
                                                String.format(Locale.getDefault(), "%03d", iPress) +
                                                " ORDER BY FichaGRE.fcChagDia  DESC";
                                    }
                                    // The argument count must match this query's placeholders:
                                    // three for FichaGREN (client, article, provider) and two for
                                    // FichaGRE.
                                    if (plNotaE) {
                                        rdrCadArt = db.rawQuery(cQuery, new String[]{pcCli, cArtCod, pcProvNota});
                                    }
                                    else {
                                        rdrCadArt = db.rawQuery(cQuery, new String[]{pcCli, cArtCod});
                                    }
                                    if (rdrCadArt.moveToFirst()) {
                                        do {
                                            cDDMM = rdrCadArt.getString(0);
                                            cCaduca = rdrCadArt.getString(2);
                                            // Unlike group rows, the two amounts are passed
                                            // separately to fFormataCanArt rather than summed.
                                            cCan1 = fFormataCanArt(rdrCadArt.getFloat(1),rdrCadArt.getFloat(3),4, piDeciCan);



                                            //Imprimir todas las caducidades aunque no sean de este articulo
                                            iBus=1;
                                            while( iBus < 50){
                                                if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                                    pcAC[iBus] = cCan1;
                                                    pcACcad[iBus] = cCaduca;
                                                    pcMatrizCaducidadCant[ piNumFila][ iBus] = cCan1;
                                                    if (cCaduca.equals("1")){
                                                        pcMatrizCaducidad[ piNumFila][iBus] = cCaduca;
                                                    }
                                                    break;
                                                }
                                                iBus++;
                                            }


                                        } while (rdrCadArt.moveToNext());

                                    }

                                    rdrCadArt.close();
                                    for (iBus=1; iBus< 49;iBus++){
                                        if (pcAC[iBus].trim().equals(cArt)){
                                            // Integer.valueOf throws on a non-numeric flag. The
                                            // outer catch then ends the whole load.
                                            tr.addView(makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]),"", scrollableColumnWidths[1],fixedHeaderHeight));
                                        }
                                        else{
                                            tr.addView(makeTableRowWithText("CS2", Integer.valueOf(pcACcad[iBus]), pcAC[iBus],scrollableColumnWidths[1],fixedHeaderHeight));
                                        }
                                    }


                                    if (plOcultarArticulos) {
                                        tr.setVisibility(View.GONE);
                                    }

                                    tabLinScroll.addView(tr);
                                    piNumFila++;

                                    // When the row count reaches 350, both cursors are moved to
                                    // their last row. The two do/while loops then end after this
                                    // row, which stops the sheet from writing past the matrix
                                    // rows.
                                    if (piNumFila == 350) {
                                        rdrArt.moveToLast();
                                        rdrFicha.moveToLast();
                                        Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                                    }
                                } while (rdrArt.moveToNext());
                            }
                        }

                    }

                } while(rdrFicha.moveToNext());
            }
            rdrFicha.close();



            return true;

        } catch (Exception exPrincipal) {
            // Any failure, including SQL errors and number parsing, ends up here. The user sees
            // the exception message and the caller receives false.
            String cMensaje = exPrincipal.getMessage();
            Toast.makeText(getActivity(), cMensaje ,
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
