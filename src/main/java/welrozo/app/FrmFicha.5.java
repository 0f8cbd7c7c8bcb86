package welrozo.app;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Shows the grid as two tables side by side: tabLinFija holds the fixed article columns and
 * tabLinScroll holds the day columns. The two rows for one article share the same tag.
 */
public class FrmFicha extends Fragment implements
        View.OnClickListener,ScrollViewListener,ArtiDialogFragment.onSubmitListener {

    /**
     * Day labels compared with the day column of each row. Only indexes 1 to 25 are ever compared;
     * index 0 is never used.
     */
    private final String[] pcDDMM={"","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","",""};
    /**
     * Per-article scratch of formatted quantities by day column. It is reset for every article
     * before its days are read.
     */
    private final String[] pcAC={"","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","",""};
    /**
     * Per-article codes by day column. Integer.valueOf parses them when cells are built, so every
     * entry must stay a numeric string.
     */
    private final String[] pcACcad={"","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","","",
            "","","","","",""};

    /**
     * Appended to the query as is, after the filter. An empty string adds no ORDER BY; the default
     * order applies only when this is null.
     */
    private String pcOrden = "";
    /**
     * Appended straight after the last WHERE condition with no separator, so it must start with a
     * space. The FICHAGREN query ends in "?" with no trailing space.
     */
    private String pcFiltro = "";
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    int piNumFila = 1;
    private TextView recyclableTextView;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private int[] scrollableColumnWidths = {30, 7};
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    private SQLiteDatabase db;
    private String pcProvNota;
    private int piDeciCan;
    private int piDE;
    private int piPantawidth;
    private int piPantaheight;
    /**
     * Row count of both matrices. The load stops at row 350, so the highest row index used is 349.
     */
    private int piMaxCeldas = 350;
    private  boolean plNotaE = false;
    private String pcCli;
    private String[][] pcMatrizCaducidad;
    private String[][] pcMatrizCaducidadCant;

    private float pfPantaDensity;

    /**
     * Rebuilds both tables from the chosen table plus Articulos, one row pair per distinct article
     * and presentation. Returns false after showing the exception message if anything fails.
     */
    private boolean CargaCUERPO() {
        int iBus =0;
        String cDDMM  = "";
        String cCaduca  = "";
        String cCan  = "";
        String cArt  = "";
        String cDes  = "";
        float dYaCan =0;
        boolean lYaExiste=false;
        int iPress=0;

        try {
            piNumFila = 1;
            TextView view;

            // The matrices are allocated once and refilled with "0" on every load. Row 0 is never
            // written because piNumFila starts at 1.
            if (pcMatrizCaducidad == null) {
                pcMatrizCaducidad = new String[piMaxCeldas][26];
            }
            if (pcMatrizCaducidadCant == null) {
                pcMatrizCaducidadCant = new String[piMaxCeldas][26];
            }
            for (int i=0;i< piMaxCeldas;i++) {
                for (int ii=0;ii<26;ii++) {
                    pcMatrizCaducidad[i][ii] ="0";
                    pcMatrizCaducidadCant[i][ii] ="0";
                }
            }

            // Cleared first so that the duplicate check below only sees articles added during this
            // load.
            db.execSQL("DELETE FROM TmpFichArti");

            TableRow trTotalFijo = new TableRow(getActivity());

            String cQuery;
            String[] aArgs;

                // plNotaE picks the FICHAGREN table and also filters by pcProvNota. Otherwise
                // FichaGre is used.
                if (plNotaE) {
                    cQuery = "SELECT FICHAGREN.fcChagNCli, FICHAGREN.fiChagNDE, FICHAGREN.fcChagNDia,  FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress,"
                            + " FICHAGREN.fdChagNAC, "
                            + " Articulos.fcArtDes, Articulos.fcArtRes, FICHAGREN.fdChagNACD "
                            + " FROM FICHAGREN, Articulos "
                            + " WHERE FICHAGREN.fcChagNCli = ? "
                            + " AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                            + " AND FICHAGREN.fcChagNArt = Articulos.fcArtCodigo "
                            + " AND FICHAGREN.fiChagNPress = Articulos.fiArtPrese "
                            + " AND FICHAGREN.fcChagNProv = ?";
                    aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
                } else {
                    cQuery = "SELECT FichaGre.fcChagCli, FichaGre.fiChagDE, FichaGre.fcChagDia, "
                            + " FichaGre.fcChagArt, FichaGre.fiChagPress,FichaGre.fdChagAC, "
                            + " Articulos.fcArtDes, Articulos.fcArtRes, FichaGRE.fdChagACD "
                            + " FROM FichaGre, Articulos "
                            + " WHERE FichaGre.fcChagCli = ? "
                            + " AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                            + " AND FichaGre.fcChagArt = Articulos.fcArtCodigo "
                            + " AND FichaGre.fiChagPress = Articulos.fiArtPrese ";
                    aArgs = new String[]{String.valueOf(pcCli)};
                }
                if (pcFiltro != null) {
                    cQuery += pcFiltro;
                }
                if (pcOrden == null) {
                    if (plNotaE) {
                        pcOrden = "ORDER BY FICHAGREN.fcChagNArt, FICHAGREN.fiChagNPress";
                    } else {
                        pcOrden = "ORDER BY FichaGre.fcChagArt, FichaGre.fiChagPress";
                    }
                }

            cQuery += pcOrden;

            Cursor cursorFicha = db.rawQuery(cQuery, aArgs);

            if (cursorFicha.moveToFirst()) {
                do {

                    // FIJO
                    cArt = cursorFicha.getString(3);
                    iPress = cursorFicha.getInt(4);
                    cDes = cursorFicha.getString(6);
                    lYaExiste = false;
                    // The main query returns one row per day for the same article and
                    // presentation. Only the first of them creates a row pair; the rest are
                    // skipped.
                    String cQueryYA = "SELECT tmpFichArti.fiTmpA_Ind"
                            + " FROM TmpFichArti "
                            + " WHERE tmpFichArti.fcTmpAArt = ? "
                            + " AND tmpFichArti.fiTmpAPress = " + String.format(Locale.getDefault(), "%03d", iPress);

                    Cursor cursorYA = db.rawQuery(cQueryYA, new String[]{cArt});
                    if (cursorYA.moveToFirst()) {
                        lYaExiste = true;
                    }
                    cursorYA.close();

                    if (!lYaExiste) {
                        int iUltimoID = 1;
                        cQueryYA = "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                        cursorYA = db.rawQuery(cQueryYA, null);
                        if (cursorYA.moveToFirst()) {
                            iUltimoID = cursorYA.getInt(0);
                            cursorYA.close();
                        }
                        String cComm1 = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress) VALUES "
                                + "(" + String.format(Locale.getDefault(), "%d", iUltimoID) + ","
                                + "?,"
                                + String.format(Locale.getDefault(), "%03d", iPress)  + ")";
                        db.execSQL(cComm1, new Object[]{cArt});

                        TableRow tr = new TableRow(getActivity());
                        tr.setClickable(true);
                        tr.setOnClickListener(this);
                        // The id tells the click handler which table was touched. The shared tag
                        // gives the same row number in both tables.
                        tr.setId(1);
                        tr.setTag((piNumFila));
                        tr.setLayoutParams(wrapWrapTableRowParams);
                        tr.setGravity(Gravity.CENTER);
                        view = makeTableRowWithText("CF",0, cArt, scrollableColumnWidths[1], fixedRowHeight);
                        tr.addView(view);

                        view = makeTableRowWithText("CF",0, String.format(Locale.getDefault(), "%d", iPress), scrollableColumnWidths[1], fixedRowHeight);
                        tr.addView(view);

                        view = makeTableRowWithText("CF",0, cDes, scrollableColumnWidths[0], fixedRowHeight);
                        tr.addView(view);

                        // The displayed quantity comes only from TmpFicha. Without a TmpFicha row
                        // the cell stays blank whatever CantidadYA returned, and a stored 0 also
                        // shows blank.
                        dYaCan = CantidadYA(cArt, iPress);

                        cCan ="";
                        Cursor cursorCan = db.rawQuery(
                                "SELECT fdTmpFCan "
                                + " FROM TmpFicha "
                                + " WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + String.format(Locale.getDefault(), "%03d",iPress), new String[]{cArt});

                        if (cursorCan.moveToFirst()) {
                            dYaCan = cursorCan.getFloat(0);
                            cCan = "";
                            if (dYaCan !=0) {
                                cCan = fFormataCan(dYaCan, 4, piDeciCan);
                            }
                            cursorCan.close();
                        }

                        // Code 4 gives this quantity cell the celda_hoy background.
                        view = makeTableRowWithText("CS", 4, cCan, scrollableColumnWidths[1], fixedRowHeight);
                        tr.addView(view);

                        tr.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinFija.addView(tr);

                        // SCROLL
                        TableRow trScroll = new TableRow(getActivity());
                        trScroll.setClickable(true);
                        trScroll.setOnClickListener(this);
                        trScroll.setId(2);
                        trScroll.setTag((piNumFila));
                        trScroll.setLayoutParams(wrapWrapTableRowParams);
                        trScroll.setGravity(Gravity.CENTER);

                        // cADUCIDADES
                        for (iBus = 0; iBus < 26; iBus++) {
                            pcAC[iBus] = "";
                            pcACcad[iBus] = "0";
                        }

                        if (plNotaE) {
                            cQuery = "SELECT FICHAGREN.fcChagNDia, FICHAGREN.fdChagNAC, FICHAGREN.fcChagNTipCad, "
                                    + " FICHAGREN.fdChagNACD "
                                    + " FROM FICHAGREN "
                                    + " WHERE FICHAGREN.fcChagNCli = ? "
                                    + " AND FICHAGREN.fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                                    + " AND FICHAGREN.fcChagNArt = ? "
                                    + " AND FICHAGREN.fiChagNPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " "
                                    + " ORDER BY FICHAGREN.fcChagNDia  DESC";
                        } else {
                            cQuery = "SELECT FichaGre.fcChagDia, FichaGre.fdChagAC, FichaGRE.fcChagTipCad, "
                                    + " FichaGRE.fdChagACD "
                                    + " FROM FichaGRE "
                                    + " WHERE FichaGre.fcChagCli = ? "
                                    + " AND FichaGre.fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " "
                                    + " AND FichaGre.fcChagArt = ? "
                                    + " AND FichaGre.fiChagPress = " + String.format(Locale.getDefault(), "%03d", iPress) + " "
                                    + " ORDER BY FichaGre.fcChagDia  DESC";
                        }

                        Cursor cursorCad = db.rawQuery(cQuery, new String[]{String.valueOf(pcCli), cArt});
                        if (cursorCad.moveToFirst()) {

                            do {
                                cDDMM = cursorCad.getString(0);
                                cCaduca = cursorCad.getString(2);
                                // The cell shows AC plus ACD. For example, 2 and 1.5 give 3.5
                                // before formatting with piDeciCan decimals.
                                cCan = fFormataCan(cursorCad.getFloat(1) + cursorCad.getFloat(3), 4, piDeciCan);
                                // A day fills only the first column whose label matches it. Days
                                // with no matching label are dropped.
                                for (iBus = 1; iBus < 26; iBus++) {
                                    if (pcDDMM[iBus].trim().equals(cDDMM)) {
                                        pcAC[iBus] = cCan;
                                        pcACcad[iBus] = cCaduca;
                                        pcMatrizCaducidadCant[piNumFila][iBus]=cCan;
                                        // A code of "0" leaves the matrix entry at its reset value
                                        // "0".
                                        if (!cCaduca.equals("0")) {
                                            pcMatrizCaducidad[piNumFila][iBus]=cCaduca;
                                        }
                                        break;
                                    }
                                }
                            } while (cursorCad.moveToNext());
                        }

                        cursorCad.close();

                        // Builds columns 1 to 24 only, so a value matched to index 25 is stored
                        // but never shown.
                        for (iBus = 1; iBus < 25; iBus++) {
                            if (pcAC[iBus].trim().equals("") ) {
                                // A non-numeric code makes Integer.valueOf throw. The outer catch
                                // then ends the whole load.
                                trScroll.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[iBus]), "", scrollableColumnWidths[1], fixedHeaderHeight));
                            } else {
                                trScroll.addView(makeTableRowWithText("CS", Integer.valueOf(pcACcad[iBus]), pcAC[iBus], scrollableColumnWidths[1], fixedHeaderHeight));
                            }
                        }

                        trScroll.setBackgroundResource(R.drawable.celda_articulo);
                        tabLinScroll.addView(trScroll);
                        piNumFila++;

                        // Hard limit matching piMaxCeldas, so change both together. moveToLast
                        // makes the next moveToNext return false, which ends the loop.
                        if (piNumFila == 350) {
                            cursorFicha.moveToLast();
                            Toast.makeText(getActivity(), "Ficha Completa", Toast.LENGTH_LONG).show();
                        }
                    }
                } while (cursorFicha.moveToNext());
            }
            cursorFicha.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Creates a new TextView on every call; the field only keeps the last one. HF and HS get white
     * text and the celda_cabecera background. CF and CS get the celda_articulo background, and HS
     * and CS are right-aligned.
     */
    public TextView makeTableRowWithText(String cTip, int iPriCol, String text, int widthInPercentOfScreenWidth, int fixedHeightInPixels) {
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);
        if (cTip.trim().equals("HF") || cTip.trim().equals("HS")) {
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }
        // Text size, in the default sp unit, depends on screen width, density and, in one branch,
        // FrmStart.cshLicencia.
        if (piPantawidth < 1000) {
            if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(9);
                    } else {
                        if (FrmStart.cshLicencia.trim().equals("CES")) {
                            recyclableTextView.setTextSize(15);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            } else {
                if (pfPantaDensity < 2) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else {
                    if (pfPantaDensity > 3) {
                        recyclableTextView.setTextSize(10);
                    } else {
                        recyclableTextView.setTextSize(12);
                    }
                }

            }
        } else {
            if (pfPantaDensity > 2) {
                if (cTip.trim().equals("CF")) {
                        recyclableTextView.setTextSize(14);
                } else {
                    recyclableTextView.setTextSize(14);
                }
            } else {
                if (cTip.trim().equals("CF")) {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                } else {
                    if (pfPantaDensity < 2) {
                        if (pfPantaDensity <= 1.5) {
                            recyclableTextView.setTextSize(14);
                        } else {
                            recyclableTextView.setTextSize(10);
                        }
                    } else {
                        if (piPantawidth >= 1000 && piPantaheight >= 1000) {
                            recyclableTextView.setTextSize(20);
                        } else {
                            recyclableTextView.setTextSize(12);
                        }
                    }
                }
            }
        }
        // Width is a percentage of piPantawidth with integer division, in pixels. In portrait at
        // density 3 with width 1080, a CS cell of 7 gets (7+2)*1080/100 = 97, and a CF cell of 30
        // gets 324.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // MODO RETRATO
            if (pfPantaDensity > 2) {

                // MODO RETRATO CON DENSIDAD > 2
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                } else {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                }
            } else {

                // MODO RETRATO CON DENSIDAD <= 2
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    recyclableTextView.setWidth((((widthInPercentOfScreenWidth + 10) * piPantawidth) / 100));
                } else {
                    recyclableTextView.setWidth(((piPantawidth * widthInPercentOfScreenWidth) / 100));
                }
            }
        } else {
            // MODO HORIZONTAL
            if (pfPantaDensity > 2) {

                // MODO HORIZONTAL CON DENSIDAD > 2
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                    // In landscape at density above 2, HF and CF give up 5 points and other types
                    // 1. For example, 30 at width 2000 gives 25*2000/100 = 500.
                    recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 5) * piPantawidth) / 100));
                } else {
                    recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 1) * piPantawidth) / 100));
                }
            } else {

                // MODO HORIZONTAL CON DENSIDAD <= 2
                if (piPantawidth == 1024 && piPantaheight == 600 && pfPantaDensity == 1) { // DENSIDAD 1
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                    } else {
                        if (cTip.trim().equals("HS")) {
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 1) * piPantawidth) / 100);
                        } else {
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
                        }
                    }
                } else {
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF")) {
                        // The subtraction runs before the division. For example, 30 at width 1280
                        // gives 20*1280/100 = 256.
                        recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 10) * piPantawidth) / 100));
                    } else {
                        recyclableTextView.setWidth((((widthInPercentOfScreenWidth - 2) * piPantawidth) / 100));
                    }
                }
            }
        }
        // Height is set in pixels and is not scaled by density.
        recyclableTextView.setHeight(fixedHeightInPixels);

        if (cTip.trim().equals("HS") || cTip.trim().equals("CS")) {
            recyclableTextView.setGravity(Gravity.RIGHT);
        }
        if (cTip.trim().equals("HS") || cTip.trim().equals("HF")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }
        if (cTip.trim().equals("CF") || cTip.trim().equals("CS") ) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }

        // Red marks a negative value. A later iPriCol background replaces it, because each
        // background call overrides the previous one.
        if (StringToFloat(text) < 0) {
            recyclableTextView.setBackgroundColor(Color.RED);
        }

        // Codes 1 and 2 mark a column with the celda_articulocad background. Any other code keeps
        // the background chosen above.
        if (iPriCol == 1) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (iPriCol == 2) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        if (iPriCol == 4) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }
        return recyclableTextView;

    }

}
