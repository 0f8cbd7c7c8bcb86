package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.beans.PedidosCab;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private String pcCli;
    private int piTabDesta;
    private int piTabDestaNego;
    private SQLiteDatabase db;
    private PedidosCab oPedidosCab;
    private String pcFilaPulsada;
    private int piDE;
    private boolean plSiDesta = true;
    private boolean plNotaE = false;
    private String[][] pcMatrizCaducidad;

    TableLayout tabLinFija, tabLinScroll;
    boolean plAmarillo;

    // -----------------------------------------------------------------------------------------------------
    // Muestra u oculta (iTipo == 2 muestra) las filas de articulos de la familia pcFam2 que siguen a la
    // fila pulsada y repinta el fondo de las celdas segun la matriz de caducidad.
    // -----------------------------------------------------------------------------------------------------
    private void PintarVista(String pcFam2, int iTipo, int iIDV) {
        int i, iCuenta = 0;
        Cursor d;
        String cQuery;
        String[] aArgs = null;
        // pcFilaPulsada must hold a whole number, or valueOf throws before anything is repainted.
        Integer iFilaPulsada = Integer.valueOf(pcFilaPulsada);

        // The count comes from FichaGREN when plNotaE is set, from FichaGRE when featured items
        // are off, and otherwise from the featured list piTabDesta joined to Articulos by family.
        if (plNotaE) {
            // pcFam2 is inserted into the SQL as it stands, so it must hold a plain number. DE is
            // padded to three digits, for example 7 becomes "007", and read as a number.
            cQuery = "SELECT COUNT(*) FROM (SELECT DISTINCT FichaGREN.fcChagNArt FROM FichaGREN " +
                    " WHERE FichaGREN.fcChagNCli = ? " +
                    " AND FichaGREN.fiChagNDE = " + String.format(Locale.getDefault(),"%03d", piDE) +
                    " AND FichaGREN.fiChagNFam = " + pcFam2 + " " +
                    "AND TRIM(FichaGREN.fcChagNArt) <> '' )";
            aArgs = new String[]{String.valueOf(pcCli)};
        } else {
            if (!plSiDesta) {
                cQuery = "SELECT COUNT(*) FROM   (SELECT DISTINCT FichaGRE.fcChagArt from FichaGRE " +
                        "WHERE FichaGRE.fcChagCli = ? AND FichaGRE.fiChagDE = " +
                        String.format(Locale.getDefault(), "%03d", piDE) + " " +
                        "AND FichaGRE.fiChagFam = " + pcFam2 + " " +
                        "AND TRIM(FichaGRE.fcChagArt) <> '' )";
                aArgs = new String[]{String.valueOf(pcCli)};
            } else {
                // ---------------------------------------------------------
                // ------------------------ DESTACADOS ---------------------
                // ---------------------------------------------------------
                cQuery = "SELECT COUNT(*) FROM   (SELECT DISTINCT DestaLin.fcDestArt FROM DestaLin, Articulos " +
                        "WHERE fiDestNum = '" + piTabDesta + "' " +
                        " AND DestaLin.fcDestArt = Articulos.fcArtCodigo " +
                        "AND Articulos.fiArtFab = " + pcFam2 + " )";
            }
        }

        // aArgs stays null for the featured query because it has no placeholder; the other two
        // bind the client code.
        d = this.db.rawQuery(cQuery, aArgs);
        if (d.moveToFirst()) {
            iCuenta = d.getInt(0);
            d.close();
        }


        // LINEA FIJA
        for (i = 0; i < tabLinFija.getChildCount(); i++) {
            View row = tabLinFija.getChildAt(i);
            int iTag = Integer.valueOf(row.getTag().toString());

            // The family's article rows follow the pressed row, so they are the iCuenta tags just
            // after it. For example, pressed row 5 with 3 articles covers tags 6, 7 and 8. If the
            // count query returns no row, iCuenta stays 0 and only the repaint happens.
            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta) {
                if (iTipo == 2) {
                    // Mostramos los articulos de la familia
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                        // Column 3 is always painted as today's cell, whatever the matrix holds.
                        if (ic != 3) { // La columna 3 es la del dia de hoy
                            txtCell.setBackgroundResource(R.drawable.celda_articulo);
                            for (int j= 0; j < 50; j++) {
                                // The matrix is indexed by row tag. In the fixed table, the first
                                // non-"0" value among the row's 50 columns decides the colour of
                                // every cell in that row, and the scan stops there.
                                String cAux = pcMatrizCaducidad[iTag][j];
                                // A value other than "0", "1" or "2" still stops the scan but
                                // keeps the base background.
                                if (!cAux.equals("0")) { // Caducado o casi caducado
                                    if (cAux.equals("1")) {
                                        txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                                    }
                                    // A near-expiry value is shown only when plAmarillo is set;
                                    // otherwise the cell keeps its base background.
                                    if (cAux.equals("2") && plAmarillo) {
                                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                                    }
                                    break;
                                }
                            }
                        } else {
                            txtCell.setBackgroundResource(R.drawable.celda_hoy);
                        }
                    }
                } else {
                    // Las ocultamos
                    row.setVisibility(View.GONE);
                }

            } else { // Resto de filas
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    if (ic != 3) {
                        txtCell.setBackgroundResource(R.drawable.celda_familia);
                        for (int j= 0; j < 50; j++) {
                            String cAux = pcMatrizCaducidad[iTag][j];
                            if (!cAux.equals("0")) { // Caducado o casi caducado
                                if (cAux.equals("1")) {
                                    txtCell.setBackgroundResource(R.drawable.celda_familiacad);
                                }
                                if (cAux.equals("2") && plAmarillo) {
                                    txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                                }
                                break;
                            }
                        }
                    } else { // Es la del dia de hoy
                        txtCell.setBackgroundResource(R.drawable.celda_hoy);
                    }
                }
            }
        }

        // LINEA SCROLLABLE
        for (i = 0; i < tabLinScroll.getChildCount(); i++) {
            View row = tabLinScroll.getChildAt(i);
            // Unlike the fixed table, this cast requires the scrolling rows' tags to be stored as
            // Integer, not as text.
            int iTag = (int) row.getTag();

            if (iTag > iFilaPulsada && iTag <= iFilaPulsada + iCuenta){
                if (iTipo == 2) {
                    // Mostramos los articulos de la familia
                    row.setVisibility(View.VISIBLE);
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                        txtCell.setBackgroundResource(R.drawable.celda_articulo);
                        // Each scrolling cell reads its own matrix column, shifted by one. Cell 0
                        // reads column 1, and column 0 is never read here.
                        String cAux = pcMatrizCaducidad[iTag][ic + 1];
                        if (cAux.equals("1")) { // Esta caducado
                            txtCell.setBackgroundResource(R.drawable.celda_articulocad);
                        }
                        if (cAux.equals("2") && plAmarillo) { // Esta casi caducado
                            txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                        }
                    }
                } else {
                    // Las ocultamos
                    row.setVisibility(View.GONE);
                }

            } else { // Resto de filas
                for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                    TextView txtCell = (TextView) ((ViewGroup) row).getChildAt(ic);
                    txtCell.setBackgroundResource(R.drawable.celda_familia);

                    String cAux = pcMatrizCaducidad[iTag][ic + 1];
                    if (cAux.equals("1")) { // Esta caducado
                        txtCell.setBackgroundResource(R.drawable.celda_familiacad);
                    }
                    if (cAux.equals("2") && plAmarillo) { // Esta casi caducado
                        txtCell.setBackgroundResource(R.drawable.celda_articulocasicad);
                    }
                }
            }
        }
    }


    /**
     * Reads the articles of featured list '1', ordered by Articulos.fiArtFab and then by short
     * description. Any error is ignored.
     */
    private void CargaDestacados() {

        // -- Consulta de los articulos destacados
        Cursor c;

        String cQuery = "SELECT DestaLin.fcDestArt, " +
                "Articulos.fiArtPrese, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fcArtEAlm, " +
                "Articulos.fiArtTiva, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fcArtTipArt, " +
                "Articulos.fdArtTar1, " +
                "Articulos.fdArtTar2, " +
                "Articulos.fdArtTar3," +
                "Articulos.fdArtTar4, " +
                "Articulos.fdArtTar5, " +
                "Articulos.fdArtTar6," +
                "Articulos.fcArtDes, " +
                "Articulos.fcArtRes, " +
                "Articulos.fcArtMed, " +
                "Articulos.fcArtEAlm," +
                " Articulos.fiArtPreEAlm," +
                " Articulos.fdArtCanEAlm," +
                " Articulos.fcArtEBas," +
                " Articulos.fiArtPreEBas," +
                " Articulos.fdArtCanEBas," +
                " Articulos.fcArtELog," +
                " Articulos.fiArtPreELog," +
                " Articulos.fdArtCanELog," +
                " Articulos.fcArtECom," +
                " Articulos.fiArtPreECom," +
                " Articulos.fdArtCanECom," +
                " Articulos.fcArtECsm," +
                " Articulos.fiArtPreECsm," +
                " Articulos.fdArtCanECsm," +
                " Articulos.fcArtEPes," +
                " Articulos.fiArtPreEPes," +
                " Articulos.fdArtCanEPes," +
                " Articulos.fdArtPV," +
                " Articulos.fiArtGruTR," +
                " Articulos.fdArtSumTam," +
                " Articulos.fdArtMult," +
                " Articulos.fdArtUndCsm, " +
                "Articulos.fcArtDOS, " +
                "Articulos.fiArtTiva, " +
                "Articulos.fiArtSecc, " +
                "Articulos.fiArtDiv, " +
                "Articulos.fiArtFam, " +
                "Articulos.fiArtSubf, " +
                "Articulos.fiArtGru, " +
                "Articulos.fiArtFab, " +
                "Articulos.fiArtMar, " +
                "Articulos.fcArtGesUnd, " +
                "Articulos.fdArtUndCom, " +
                "Articulos.fdArtUndLog, " +
                "Articulos.fdArtLogBase, " +
                "Articulos.fdArtAlmBase, " +
                "Articulos.fdArtUndAlm, " +
                "Articulos.fcArtDtopp, " +
                "Articulos.fcArtSwD, " +
                "Articulos.fdArtFi, " +
                "Articulos.fdArtAlmPes, " +
                "Articulos.fdArtLogPes, " +
                "Articulos.fdArtComPes, " +
                "Articulos.fdArtSumPes, " +
                "Articulos.fdArtAlmVol, " +
                "Articulos.fdArtLogVol, " +
                "Articulos.fdArtComVol, " +
                "Articulos.fdArtSumVol, " +
                "Articulos.fdArtPesAp, " +
                "Articulos.fdArtTol, " +
                "Articulos.fcArtTipoIva " +
                "FROM DestaLin, Articulos " +
                "WHERE fiDestNum = '1' " +
                " AND DestaLin.fcDestArt = Articulos.fcArtCodigo " +
                "ORDER BY Articulos.fiArtFab, Articulos.fcArtRes ASC";
        try {
            c = this.db.rawQuery(cQuery, null);
            c.moveToFirst();
        }
        catch (Exception ex){

        }

    }



    //------------------------------------------------------------
    private void SiDestacado() {
        Cursor rdr;

        try {
            String cQuery = "SELECT fiCliTabDesta, fcCliTabDestNego FROM Clientes " +
                    "WHERE Clientes.fcCliCod = ? " +
                    "AND Clientes.fiCliDE = " + oPedidosCab.getDE();
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(oPedidosCab.getCliente())});

            if (rdr.moveToFirst()) {
                // If several client rows match, the last one's values are kept. With no match,
                // both fields keep their previous values.
                do {
                    piTabDesta = rdr.getInt(0);
                    // parseInt throws on a null or non-numeric value. The catch then resets both
                    // numbers to 0, including piTabDesta if it was already set from this row.
                    piTabDestaNego = Integer.parseInt(rdr.getString(1));
                } while (rdr.moveToNext());
            }

            rdr.close();
        } catch (Exception e) {
            piTabDesta = 0;
            piTabDestaNego = 0;
            // The error is shown to the user and not rethrown, so callers continue with both
            // values at 0.
            Toast.makeText(getActivity(), "SiDestacados() " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //------------------------------------------------------------
}
