package welrozo.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.beans.PedidosCab;
import welrozo.ficha.ObservableScrollView;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private String pcCli;
    private int piDE;
    private String pcCliEnvio;
    private String pcFilaPulsada;
    private String pcArt;
    private String pcPress;
    private String pcProvNota;
    private boolean plFichaModifica;

    private PedidosCab oPedidosCab;

    private SQLiteDatabase db;

    /**
     * Marks per row and column, reduced by TestCaducados and read by PintarVista.
     */
    private String[][] pcMatrizCaducidad;

    /**
     * Quantity text per row and column. A blank or "0" counts as no quantity in TestCaducados.
     */
    private String[][] pcMatrizCaducidadCant;

    // SCROLLVIEW
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private int[] tabLinFijaWidths = new int[]{30, 7};
    private int fixedHeaderHeight = 80;
    private TableRow.LayoutParams wrapWrapTableRowParams;
    private final String[] pcDDMM = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private boolean plSumaAuto = false;
    private int piDeciCan;
    int piNumFila = 1;
    private boolean plSiDialog = true;
    private boolean plArtRepe = false;
    private boolean plNoNego = false;
    private boolean plNotaE = false;

    TableLayout tabCabFija;
    TableLayout tabCabScroll;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;

    private void consultaCondiciones() {
        try {
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente", pcCli);
            bundleC.putInt("DE", piDE);
            // A pcCliEnvio of "2" sends getRutRepa as the route, and any other value sends
            // getRutMov. pcCliEnvio must not be null.
            if (pcCliEnvio.trim().equals("2")) {
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            } else {
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }
            intentC.putExtras(bundleC);
            startActivity(intentC);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        String cTag = "";
        if (plSiDialog) {
            // An id of 2 marks a row from the scrollable part. The article and presentation are
            // then read from the fixed row that carries the same tag.
            if (v.getId() == 2) {
                for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                    View row = tabLinScroll.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        break;
                    }
                }
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View row = tabLinFija.getChildAt(i);
                    if (row.getTag().toString().equals(cTag)) {
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                    View row = tabLinFija.getChildAt(i);
                    if (row == v) {
                        cTag = row.getTag().toString();
                        pcFilaPulsada = cTag;
                        for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                            TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                            if (ic == 0) {
                                pcArt = txtCell.getText().toString();
                            }
                            if (ic == 1) {
                                pcPress = txtCell.getText().toString();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            if (plSiDialog) {
                PintarVista();
            }
            // Both fields are cleared after loading, so the next click starts empty.
            if (!pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                pcArt = "";
                pcPress = "";
            }
        }
        // After one click is handled, further clicks are ignored until plSiDialog is set again.
        // PintarVista sets it, but this line clears it afterwards, so here only plNoNego or
        // plArtRepe turn it back on.
        plSiDialog = false;
        if (plNoNego) {
            plSiDialog = true;
            plNoNego = false;
        }
        if (plArtRepe) {
            plSiDialog = true;
            plArtRepe = false;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Both scroll views are kept at the same offset, so the fixed and scrollable parts stay
        // aligned.
        if (scrollView == sc1)
            sc2.scrollTo(x, y);
        else if (scrollView == sc2)
            sc1.scrollTo(x, y);
    }

    private void GrabaCantidad(float dCan) {
        boolean lExiste = false;
        int iUltimoID = 0;
        String cQ, cComm1;
        // The article code is bound as a parameter, but pcPress is pasted into the SQL text, so it
        // must hold a plain number.
        Cursor c = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" +
                " AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{String.valueOf(pcArt)});
        if (c.moveToFirst()) {
            lExiste = true;
        } else {
            lExiste = false;
        }
        c.close();
        if (lExiste) {
            // With plSumaAuto, the amount added is the one SumaYaCan returns rather than the one
            // passed in.
            if (plSumaAuto) {
                dCan = SumaYaCan();
            }
            cQ = "UPDATE TmpFicha SET fdTmpFCan = fdTmpFCan + " + FloatToString(dCan, piDeciCan) +
                    " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(cQ, new Object[]{String.valueOf(pcArt)});
        } else {

            // The new row takes the current highest fiTmpF_Ind as its index. An empty table gives
            // a NULL maximum, which reads as 0.
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha", null);
            if (d.moveToFirst()) {
                iUltimoID = d.getInt(0);
            }
            d.close();

            cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) VALUES (" +
                    String.format(Locale.getDefault(), "%d", iUltimoID) + ",?," + String.format(Locale.getDefault(), "%03d", StringToInteger(pcPress))
                    + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2)
                    + "," + FloatToString(dCan, piDeciCan) + ")";
            db.execSQL(cComm1, new Object[]{String.valueOf(pcArt)});
        }
        // Unless plFichaModifica is set, the cell shows the stored total rather than the amount
        // just entered.
        if (!plFichaModifica) {
            Cursor c2 = db.rawQuery("SELECT fdTmpFCan FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ?" +
                    " AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{String.valueOf(pcArt)});
            if (c2.moveToFirst()) {
                dCan = c2.getFloat(0);
            }
            c2.close();
        }
        int s = tabLinFija.getChildCount();
        for (int n = 0; n < s; n++) {
            // pcFilaPulsada holds a 1-based tag, so tag 4 is child 3. Cell 3 is the HOY column.
            if (n == (StringToInteger(pcFilaPulsada) - 1)) {
                TableRow row = (TableRow) tabLinFija.getChildAt(n);
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (j == 3) {
                        TextView txtHoy = (TextView) row.getChildAt(j);

                        txtHoy.setText(fFormataCan(dCan, 4, piDeciCan));
                    }
                }
            }
        }
    }

    private void PintarVista() {
        int iFilaPulsada;
        int ic;
        plSiDialog = true;

        // No selection maps to 0, which matches no row, since row tags start at 1.
        if (pcFilaPulsada == null || pcFilaPulsada.trim().equals("")) {
            iFilaPulsada = 0;
        } else {
            iFilaPulsada = Integer.valueOf(pcFilaPulsada);
        }
        for (int i = 0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);
            if (Integer.valueOf(row.getTag().toString()) == iFilaPulsada) {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    // Cell 3 is the HOY column and keeps its own background when the row is not
                    // selected.
                    if (ic == 3) {
                        txtCell.setBackgroundResource(R.drawable.celda_hoy);
                    } else {
                        txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
        }
        String cAux;
        for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
            View row = tabLinScroll.getChildAt(i);
            // Scroll row tags are cast straight to int, so they must be stored as Integer. Fixed
            // row tags are parsed from their text instead.
            int iTag = (int) row.getTag();
            if (iTag == iFilaPulsada) {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);

                    txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                }
            } else {
                for (ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    // Matrix column 0 is not used, so cell ic maps to column ic + 1. "1" selects
                    // celda_articulocad and "2" selects celda_articulocasicad.
                    cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) {
                        txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                    }
                    if (cAux.equals("2")) {
                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }

                }
            }
        }
    }

    private boolean CargaFicha() {
        boolean lRes;
        lRes = CargaCABFIJA();
        // Each part loads only if the previous one succeeded, and the first failure is what gets
        // returned.
        if (lRes) {
            lRes = CargaCABSCROLL();
            if (lRes) {
                lRes = CargaCUERPO();
                if (lRes) {
                    // This must run before PintarVista, which reads the reduced marks to pick the
                    // scroll cell backgrounds.
                    TestCaducados();
                    PintarVista();
                }
            }
        }
        return lRes;
    }

    /**
     * Reduces the marks in pcMatrizCaducidad row by row. If the first counted column is marked
     * "1", the whole row becomes "1". If the second is, that column becomes "2" and every later
     * column becomes "0". Example: quantities in columns 3, 5 and 8, with only column 5 marked,
     * leave column 5 as "2" and columns 6 to 25 as "0".
     */
    private void TestCaducados() {
        int k;
        int segundacolumna;
        boolean lPrimeraMarcada;
        boolean lSegundaMarcada;
        String c;
        // Rows run from 1 to piNumFila - 1, so both matrices need at least piNumFila rows and 26
        // columns.
        for (int i = 1; i < piNumFila; i++) {
            int m = 0;
            segundacolumna = 0;
            lPrimeraMarcada = false;
            lSegundaMarcada = false;
            // Scans columns 1 to 25 in order and counts only cells whose quantity is neither blank
            // nor "0". It stops at the first or the second counted cell that is marked "1".
            for (int j = 1; j < 26; j++) {
                c = pcMatrizCaducidadCant[i][j];
                if (!c.trim().equals("") && !c.trim().equals("0")) {
                    m++;
                    if (pcMatrizCaducidad[i][j].equals("1")) {
                        if (m == 1) {
                            lPrimeraMarcada = true;
                        }
                        if (m == 2) {
                            pcMatrizCaducidad[i][j] = "2";
                            segundacolumna = j + 1;
                            lSegundaMarcada = true;
                        }
                        // A mark from the third counted column on is cleared, and the scan goes
                        // on.
                        if (m > 2) {
                            pcMatrizCaducidad[i][j] = "0";
                        }
                    }
                    if (lPrimeraMarcada || lSegundaMarcada) {
                        break;
                    }
                }
            }
            if (lPrimeraMarcada) {
                for (k = 1; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "1";
                }
            }
            if (lSegundaMarcada) {
                for (k = segundacolumna; k < 26; k++) {
                    pcMatrizCaducidad[i][k] = "0";
                }
            }
        }
    }

    private void LimpiarFicha() {
        tabCabFija.removeAllViews();
        tabCabScroll.removeAllViews();
        tabLinFija.removeAllViews();
        tabLinScroll.removeAllViews();
    }

    private boolean CargaCABFIJA() {
        // display the top fixed table row
        boolean lRes = true;
        try {
            TableRow row = new TableRow(getActivity());
            row.setLayoutParams(wrapWrapTableRowParams);
            row.setGravity(Gravity.CENTER);

            // This cell order fixes the indices used elsewhere: 0 code, 1 presentation, 3 HOY.
            // Width index 0 is used only for the Articulo column.
            row.addView(makeTableRowWithText("HF", 0, "Cod", tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Press", tabLinFijaWidths[1], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HF", 0, "Articulo", tabLinFijaWidths[0], fixedHeaderHeight));
            row.addView(makeTableRowWithText("HS", 0, "HOY", tabLinFijaWidths[1], fixedHeaderHeight));
            row.setBackgroundResource(R.drawable.celda_cabecera);
            tabCabFija.addView(row);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

    private boolean CargaCABSCROLL() {
        // display the top scrollable table row
        boolean lRes = true;
        int iNum = 1;
        String cPeriodo;
        String cPeriodo1;
        try {
            TableRow rows = new TableRow(getActivity());
            rows.setLayoutParams(wrapWrapTableRowParams);
            rows.setGravity(Gravity.CENTER);
            cPeriodo = "";
            String cQuery;
            String[] aArgs;
            if (plNotaE) {
                cQuery = "SELECT fcChacNDia FROM FICHACABN  WHERE FICHACABN.fcChacNCli = ?" +
                        "  AND FICHACABN.fiChacNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                        " AND FICHACABN.fcChacNProv = ?  ORDER BY FICHACABN.fcChacNDia DESC";
                aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
            } else {
                cQuery = "SELECT fcChacDia FROM FichaCab WHERE FichaCab.fcChacCli = ?" +
                        " AND FichaCab.fiChacDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " ORDER BY FichaCab.fcChacDia DESC";
                aArgs = new String[]{String.valueOf(pcCli)};
            }
            Cursor rdr = db.rawQuery(cQuery, aArgs);
            if (rdr.moveToFirst()) {
                do {
                    cPeriodo = rdr.getString(0);
                    // Periods are eight-character yyyyMMdd strings, shown as dd/MM with the newest
                    // first.
                    cPeriodo1 = cPeriodo.substring(6, 8) + "/" + cPeriodo.substring(4, 6);
                    rows.addView(makeTableRowWithText("HS", 0, cPeriodo1, tabLinFijaWidths[1], fixedHeaderHeight));
                    // pcDDMM is filled from index 1 and has 36 slots, so a 36th period throws and
                    // the load is reported as failed.
                    pcDDMM[iNum] = rdr.getString(0);
                    iNum = iNum + 1;
                } while (rdr.moveToNext());
            }
            rdr.close();
            // The remaining header cells are filled with blanks.
            for (int i = iNum + 1; i < 26; i++) {
                rows.addView(makeTableRowWithText("HS", 0, "", tabLinFijaWidths[1], fixedHeaderHeight));
                pcDDMM[iNum] = "";
            }
            rows.setBackgroundResource(R.drawable.celda_cabecera);
            rows.setPadding(2, 0, 0, 0);
            tabCabScroll.addView(rows);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            lRes = false;
        }
        return lRes;
    }

}
