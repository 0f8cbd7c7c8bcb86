package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorArt;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Objetivos;
import welrozo.beans.PedidosCab;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements
        View.OnClickListener,
        ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private int piDE;
    private String pcCli;

    private float pfPantaDensity;
    private int piPantawidth, piPantaheight;
    /**
     * Initial widths. AjustarCeldas replaces both arrays.
     */
    private int [] tabLinFijaWidths = new int[] { 30, 7};
    // Array which stores column sizes for scrollable part
    private int [] scrollableColumnWidths = new int[] { 30, 7 };
    // Height of the rows and header
    private int fixedRowHeight = 80;
    private int fixedHeaderHeight = 80;
    int  piSize = 0;
    private SQLiteDatabase db ;

    private GestorArt gestorART ;
    private Articulo oArticulo ;
    private PedidosCab oPedidosCab;
    private Cliente oCliente ;
    private General oGeneral ;
    private ArtListAdapter adapter;
    private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();
    private final ArrayList<Articulo> lista_art = new ArrayList<>();

    private LinearLayout lyPie;
    public TextView tvOrdena;
    /**
     * Read only by EstaEnUnKit and MismoEAN to choose NESTCLI over ESTCLI. llenalist always
     * queries ESTCLI.
     */
    private boolean plNotaE = false;

    /**
     * Rebuilds lista_art with the type '3' objectives still open at the work date that this
     * customer (pcCli, piDE) has not met. It then shows them with the day's notices in one dialog.
     */
    private void llenalist() {
    	try {
    	    // Lists and counter are fields reused between calls, so they are reset before each
    	    // rebuild.
    	    piSize = 0 ;
    	    lista_objetivos.clear();
    	    lista_art.clear();
    	    String cQuery , cFechaWork   ;
    	    Cursor c ;
            String cArt  ="";
            String cTexto = "" ;
            int iPres=0;
            String cAGProm = "" ;

            cFechaWork = oGeneral.getFecWork() ;
            if ( cFechaWork.equals("") || cFechaWork == null ) {
                cFechaWork = "" ;
            } else {
                // Turns dd/mm/yyyy into yyyymmdd so the text comparison with fcObjFeFin orders by
                // date, e.g. 'DD/MM/YYYY' becomes 'YYYYMMDD'. A non-empty work date shorter than
                // 10 characters makes substring throw into the catch below.
                cFechaWork = cFechaWork.substring(6,10) + cFechaWork.substring(3,5) + cFechaWork.substring(0,2) ;
            }
            // Later code reads this cursor by index (1 article, 2 presentation, 3 description, 6
            // FDOBJPOR, 7 and 8 date range, 9 level, 10 to 15 level keys). Keep the select list in
            // this order.
            cQuery = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES , FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA "
                     + " FROM OBJETIVOS "
                     + " WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) "
                     + " AND fcObjFeFin >= '"+ cFechaWork +"'" ;

            Cursor crTmp = db.rawQuery(cQuery, null);
            if (crTmp.moveToFirst()) {
                do {
                    // Reset for every objective, then accumulated over all candidate rows of that
                    // objective.
                    boolean plCumplido = false ;
                    int iLoteProm = 0 ;

                    int iNivel = crTmp.getInt(9);
                    if (iNivel == 3) {
                        // Marca
                        cQuery = " Select fcArtCodigo , " + "fiArtPrese" + " From ARTICULOS " + "WHERE fiArtMar = " + crTmp.getInt(10);
                    }
                    if (iNivel == 2) {
                        // Familia
                        cQuery = " Select  fcArtCodigo , " + "fiArtPrese" + "  From ARTICULOS " + "WHERE fiArtFam = " + crTmp.getInt(11);
                    }
                    if (iNivel == 4) {
                        // Lote Prom
                        iLoteProm = crTmp.getInt(13);
                        cQuery = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;
                    }
                    if (iNivel == 5) {
                        // Agrupacion Prom
                        cAGProm = crTmp.getString(14);
                        cQuery = " Select  fcAgPAgrupacion  From AGPROMOS " + "WHERE TRIM(fcAgPAgrupacion) = '" + cAGProm.trim() + "'"; ;
                    }
                    if (iNivel == 6) {
                        // Clase A
                        String cClaA = crTmp.getString(15);
                        cQuery = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES " + "WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
                    }

                    // For level 1 none of the branches above changed cQuery, so this reruns
                    // whatever query cQuery last held. Its rows are never read at that level.
                    c = db.rawQuery(cQuery, null);
                    int iLin = 0;

                    // A fresh cursor's moveToNext lands on its first row, so this enters when the
                    // sub-query found anything. Level 1 enters regardless because its article
                    // comes from the objective row itself, not from c.
                    if (c.moveToNext() || iNivel == 1) {
                        // Used below to recognise the last candidate row.
                        int iTotal = c.getCount();
                        boolean lGotoLin;
                        do {
                            iLin++;
                            lGotoLin = false;
                            if (iNivel == 1) {
                                // La promo es de un art
                                cArt = crTmp.getString(1);
                                iPres = crTmp.getInt(2);
                                // Level 1 has exactly one candidate: lGotoLin ends the loop after
                                // this pass, and iTotal = 1 makes this pass count as the last row.
                                lGotoLin = true;
                                iTotal = 1 ;
                            } else {
                                // Levels 4 and 5 check a lot or a grouping, not an article. cArt
                                // and iPres keep whatever an earlier objective left in them and
                                // are not used at these levels.
                                if (iNivel == 4 || iNivel == 5) {
                                } else {
                                    cArt = c.getString(0);
                                    iPres = c.getInt(1);
                                }
                            }
                            String cQuery2;
                            if (iNivel == 4) {
                                // Nivel Lote Promo
                                cQuery2 = "SELECT * FROM  LOTESCLIAP "
                                         + " WHERE fiLPPNum = "   + iLoteProm
                                         + " AND fcLPPCli = '"    + pcCli +"'"
                                         + " AND fiLPPDE = "      +  piDE
                                         + " AND fdLPPAplicado > 0 " ;
                            } else {
                                if ( iNivel == 5 ) {
                                    // Agrupacion Prom
                                    cQuery2 = "SELECT * FROM  AGPROMOSAPLI "
                                             + " WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim()+"'"
                                             + " AND fcAgAPCli = '" + pcCli + "'"
                                             + " AND fiAgAPDE = "+ piDE
                                             + " AND fdAgAPAplicado > 0 ";
                                } else {
                                    cQuery2 = "SELECT * FROM ESTCLI "
                                             + "WHERE fcEstArt = '" + cArt    + "'"
                                             + " AND  fiEstPre = "  + iPres
                                             + " AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) + "'"
                                             + " AND fcEstCli = '" + pcCli  + "'"
                                             + " AND fiEstDE = " + piDE
                                             + " And fdEstCan > 0 ";
                                }
                            }
                            Cursor cEstCli = db.rawQuery(cQuery2, null);
                            // Any sales statistic for this customer within the objective's date
                            // range fulfils it.
                            if (cEstCli.moveToFirst()) {
                                plCumplido = true;
                            }
                            if (!plCumplido) {
                                if (!cEstCli.moveToFirst()){
                                    // Column 6 is FDOBJPOR. Only objectives below 100 look further
                                    // in orders, kits and shared barcodes, and only they can be
                                    // listed. At 100 or more, a missing statistic leaves the
                                    // objective unlisted.
                                    if ( crTmp.getFloat(6) < 100 ) {
                                        // Buscar en Pedido
                                        String cQuery9;
                                        if ( iNivel == 4 ) {
                                            // Lote Promo
                                            cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                     + " WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(),"%06d",iLoteProm) + "'"
                                                     + " AND L.fcPed = C.fcPedido "
                                                     + " AND C.fcCliente = '" + pcCli + "'"
                                                     + " AND C.fiDE = " + piDE
                                                     + " AND TRIM(L.fcTeleventa) = '0' "
                                                     + " AND fcArticulo = '***'"
                                                     + " AND  substr(L.fcClaveLP,12,3) >'000' "
                                                     + " AND C.fcTipoDoc = 'V' " ;
                                        } else {
                                            if ( iNivel == 5 ) {
                                                // Agrupacion Promo
                                                cQuery9 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                         + " WHERE  L.fcPed = C.fcPedido "
                                                         + " AND C.fcCliente = '"     + pcCli + "'"
                                                         + " AND C.fiDE = " + piDE
                                                         + " AND TRIM(L.fcTeleventa) = '0' "
                                                         + " AND  L.fcClaveAP <> '' "
                                                         + " AND C.fcTipoDoc = 'V' " ;
                                            } else {
                                                cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                         + " WHERE L.fcArticulo = '"  + cArt   + "'"
                                                         + " AND L.fiPress = "        + iPres
                                                         + " AND L.fcPed = C.fcPedido "
                                                         + " AND C.fcCliente = '"     + pcCli + "'"
                                                         + " AND C.fiDE = " + piDE
                                                         + " AND TRIM(L.fcTeleventa) = '0' "
                                                         + " AND L.fdCan > 0"
                                                         + " AND C.fcTipoDoc = 'V' " ;
                                            }
                                        }
                                        Cursor cPedLin = db.rawQuery(cQuery9, null);
                                        if (cPedLin.moveToFirst()) {
                                            if ( iNivel ==5 ) {
                                                // Agrupacion Promo
                                                do {
                                                    // The first tab-separated field of fcClaveAP is
                                                    // compared with the grouping code. A line with
                                                    // another grouping does not fulfil this objective.
                                                    String cNumAP = cPedLin.getString(0).split("\\\t")[0];
                                                    if ( cNumAP.trim().equals(cAGProm.trim()) ) {
                                                        plCumplido=true ;
                                                    }
                                                } while (cPedLin.moveToNext());
                                            } else { plCumplido = true;}
                                        }
                                        if ( !plCumplido ) {
                                            if ( iNivel == 4 || iNivel == 5) {
                                                // Agrupaciones
                                            } else {
                                                // Article levels also count a purchase or order of a
                                                // kit containing this article.
                                                plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                            }
                                        }
                                        if ( crTmp.getString(12) != null ) {
                                            // Tiene EAN
                                            if ( iNivel == 4 || iNivel == 5) {
                                                // Agrupaciones
                                            } else {
                                                // Column 12 equal to '1' also accepts any article
                                                // sharing a barcode with this one, through
                                                // statistics, kits or orders.
                                                if (crTmp.getString(12).trim().equals("1") && !plCumplido) {
                                                    plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
                                                }
                                            }

                                        }
                                        if ( !plCumplido ) {
                                            // Only the last candidate row may list the objective,
                                            // so it appears once and only after every candidate
                                            // article failed. plCumplido is never reset inside
                                            // this loop, so one hit on an earlier row keeps it
                                            // off.
                                            if ( iTotal == iLin ) {
                                                // Es el ultimo registro , si no se ha cumplido mostrar en ficha la promo
                                                if ( !cPedLin.moveToFirst()) {
                                                    // Counts pending objectives. A level 1 objective
                                                    // whose article is not found still counts here
                                                    // though nothing is added to lista_art, so piSize
                                                    // can exceed the list size.
                                                    piSize += 1;

                                                    // Uses the objective's own columns 1 and 2, not the
                                                    // candidate cArt.
                                                    oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
                                                    if (oArticulo != null) {
                                                        oArticulo.setlSimple(true);
                                                        lista_art.add(oArticulo);
                                                    } else {
                                                        if (iNivel != 1) {
                                                            // Placeholder holding only the code NOINFO and the
                                                            // objective description (column 3), so objectives
                                                            // not tied to a found article still reach the list.
                                                            oArticulo = new Articulo(
                                                                    0, "NOINFO", 0, crTmp.getString(3), "", 0, 0, 0, 0, 0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, null, null, null, null,
                                                                    0, 0, 0,
                                                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                                    0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                                    null, null, null, null,
                                                                    0, null,
                                                                    null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    null, null, 0, 0,
                                                                    0, null, null, null, null, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, null,
                                                                    0, 0, 0, 0, 0, 0, 0
                                                            );
                                                            oArticulo.setlSimple(true);
                                                            lista_art.add(oArticulo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        cPedLin.close();
                                    }
                                }
                           }
                            cEstCli.close();
                        } while (c.moveToNext() && !lGotoLin);

                    }
                    c.close();

                } while (crTmp.moveToNext());

            }
            crTmp.close();

            // Built even for an empty list. The check below decides whether the dialog is shown.
            adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

            String cFecha = oPedidosCab.getFecha() ;
            // Same dd/mm/yyyy to yyyymmdd conversion. A null or short order date throws into the
            // catch.
            cFecha = cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2);
            // Notices addressed to everyone (blank FCAVICLI) or to this customer and piDE, for the
            // order's date only.
            String cQueryAvi = "SELECT fcAviTexto FROM AVISOS "
                         + " WHERE (TRIM(FCAVICLI) = '' "
                         + " OR (FCAVICLI = '"+ pcCli +"' and fiAviDE = " + piDE + ")) "
                         + "AND fcSiAviso = '1' "
                         + "AND fcAviFecha = '" + cFecha +"'" ;

            Cursor cr = db.rawQuery(cQueryAvi, null);
            if (cr.moveToFirst()) {
                do {
                    // Each notice is prefixed with a newline, so a non-empty cTexto always begins
                    // with one.
                    cTexto += "\n" + cr.getString(0).trim();
                } while(cr.moveToNext());
            }
            cr.close();
            // The dialog appears when there is notice text or at least one pending objective, even
            // if the list itself is empty.
            if ( !cTexto.equals("") || piSize > 0 ) {
                dialogoAviso("Avisos",cTexto,"",adapter);
            }
        } catch (Exception e) {
            // Any failure, including a short date string, stops the rebuild and is only reported
            // as a toast.
            Toast.makeText(getActivity(),"LLenalist() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true if a kit containing cArt/iPres as a component was bought between cFecha1 and
     * cFecha2, or was ordered. Order lines are checked only when dObjCon is below 100, and they
     * have no date limit. Statistics come from NESTCLI when plNotaE is set, else from ESTCLI. The
     * search stops at the first kit that qualifies, and no kits at all gives false.
     */
    private boolean EstaEnUnKit( String cArt , int iPres, String cFecha1 , String cFecha2, float dObjCon) {
        boolean lCumplido=false ;
        int i;
        String cQuery , cQ , cArtKit ;
        Cursor cEstCli2 , ckit ;

        cQ = "SELECT  fcKtsArticulo , fiKtsPresentacion "
                + " FROM KITS"
                + " WHERE fcKtsComArticulo = '" + cArt + "'"
                + " AND fiKtsComPresentacion =" + iPres;
        ckit = db.rawQuery(cQ, null);
        if (ckit.moveToFirst()) {
            do {
                cArtKit = ckit.getString(0);
                i = ckit.getInt(1);
                if ( plNotaE ) {
                    cQuery = "SELECT * FROM NESTCLI "
                            + "WHERE fcNEstArt = '" + cArtKit + "'"
                            + " AND  fiNEstPre = " + i
                            + " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                            + " AND fcNEstCli = '" + pcCli + "'"
                            + " AND fiNEstDE = " + piDE
                            + " And fdNEstCan > 0 ";
                } else {
                    cQuery = "SELECT * FROM ESTCLI "
                             + "WHERE fcEstArt = '" + cArtKit + "'"
                             + " AND  fiEstPre = " + i
                             + " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                             + " AND fcEstCli = '" + pcCli + "'"
                             + " AND fiEstDE = " + piDE
                             + " And fdEstCan > 0 ";
                }
                cEstCli2 = db.rawQuery(cQuery, null);
                if (cEstCli2.moveToFirst()) {
                    lCumplido = true;
                }
                if (!lCumplido) {
                    if (!cEstCli2.moveToFirst() && dObjCon < 100) {
                        String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                + "WHERE L.fcArticulo = '" + cArtKit      + "'"
                                + " AND L.fiPress = "       + i
                                + " AND L.fcPed = C.fcPedido "
                                + " AND C.fcCliente = '"    + pcCli       + "'"
                                + " AND C.fiDE = "          + piDE
                                + " AND L.fdCan > 0"
                                + " AND C.fcTipoDoc = 'V' " ;
                        Cursor cPedLin = db.rawQuery(cQuery9, null);
                        if (cPedLin.moveToFirst()) {
                            lCumplido = true;
                        } else {
                            lCumplido = false;
                        }
                        cPedLin.close();
                    }
                }
                cEstCli2.close();
            } while (ckit.moveToNext() && !lCumplido);
            ckit.close();
            return (lCumplido);
        }
        ckit.close();
        return(lCumplido) ;
    }


    /**
     * Returns true if any article sharing a barcode with cArt/iPres, itself included, was bought
     * in the date range or is part of a bought kit. When dObjCon is below 100, a sales order line
     * for it also counts. Every barcode of the article is scanned, stopping at the first hit.
     */
    private boolean MismoEAN(String cArt, int iPres, String cFecha1, String cFecha2, float dObjCon) {
        boolean lCumplido=false ;
        String cQuery , cQ , cQ1 ;
        Cursor c , cEstCli2 , c1 ;

        cQ1 = "SELECT fcBarrCod"
                + " FROM CODBARR"
                + "	WHERE fcBarrArt = '" + cArt + "'"
                + "AND fiBarrPrese = " + iPres;
        c1 = db.rawQuery(cQ1, null);
        if (c1.moveToFirst()) {
            do {
                cQ = "SELECT fcBarrArt, fiBarrPrese"
                        + " FROM CODBARR"
                        + "	WHERE TRIM(fcBarrCod) = '" + c1.getString(0).trim()+ "'" ;
                c = db.rawQuery(cQ, null);
                if (c.moveToFirst()) {
                    do {
                        String cArt1 = c.getString(0);
                        int iPres1 = c.getInt(1);
                        if ( plNotaE ) {
                            cQuery = "SELECT * FROM NESTCLI "
                                    + "WHERE fcNEstArt = '" + cArt1 + "'"
                                    + " AND  fiNEstPre = " + iPres1
                                    + " AND fcNEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                                    + " AND fcNEstCli = '" + pcCli + "'"
                                    + " AND fiNEstDE = " + piDE
                                    + " And fdNEstCan > 0 ";
                        } else {
                            cQuery = "SELECT * FROM ESTCLI "
                                     + "WHERE fcEstArt = '" + cArt1 + "'"
                                     + " AND  fiEstPre = " + iPres1
                                     + " AND fcEstFecha BETWEEN '" + cFecha1 + "' AND '" + cFecha2 + "'"
                                     + " AND fcEstCli = '" + pcCli + "'"
                                     + " AND fiEstDE = " + piDE
                                     + " And fdEstCan > 0 ";
                        }

                        cEstCli2 = db.rawQuery(cQuery, null);
                        if (cEstCli2.moveToFirst()) {
                            lCumplido = true;
                        }
                        if (!lCumplido) {
                            // Miraremos si estaria dentro de un kit
                            lCumplido = EstaEnUnKit(cArt1, iPres1, cFecha1, cFecha2, dObjCon);
                        }
                        if (!lCumplido) {
                            if (!cEstCli2.moveToFirst() && dObjCon < 100) {
                                String cQuery9 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C "
                                                 + "WHERE L.fcArticulo = '" + cArt1 + "'"
                                                 + " AND L.fiPress = " + iPres1
                                                 + " AND L.fcPed = C.fcPedido "
                                                 + " AND C.fcCliente = '" + pcCli + "'"
                                                 + " AND C.fiDE = " + piDE
                                                 + " AND L.fdCan > 0"
                                                 + " AND C.fcTipoDoc = 'V' " ;
                                Cursor cPedLin = db.rawQuery(cQuery9, null);
                                if (cPedLin.moveToFirst()) {
                                    lCumplido = true;
                                } else {
                                    lCumplido = false;
                                }
                                cPedLin.close();
                            }
                        }
                        cEstCli2.close();
                    } while (c.moveToNext() && !lCumplido);
                }
                c.close();
            } while (c1.moveToNext() && !lCumplido) ;
        }
        c1.close();
        return(lCumplido);
    }


    /**
     * Sets both column widths from screen width, density and orientation. The second width grows
     * with getDeciCan so quantities with more decimals fit. E.g. a landscape screen wider than
     * 1000 px at density 2.0 with getDeciCan 2 gives {40, 11}.
     */
    private void AjustarCeldas(){
	    if ( piPantawidth > 1000 ) {
            if (pfPantaDensity > 2.0) {
                if ( piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
                }
                // Only screens wider than 1000 px with density above 2.0 enlarge rows to 100.
                // Every other branch leaves the heights as they are.
                fixedRowHeight = 100 ;
                fixedHeaderHeight = 100 ;
            } else {
                if (pfPantaDensity == 2.0) {
                    if ( piPantawidth > piPantaheight) {
                         tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                         scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
                    } else {
                        tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                        scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 9};
                    }
                } else {
                    if (pfPantaDensity <= 1.0) {
                        if ( piPantawidth > piPantaheight) {
                            tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                            scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                        } else {
                            tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 5};
                            // In portrait at density 1.0 or less, the scrollable column is one
                            // unit narrower than the fixed one.
                            scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 4};
                        }
                    } else {
                        // Densities strictly between 1.0 and 2.0 fall here.
                        if ( piPantawidth > piPantaheight) {
                            tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                            scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 7};
                        } else {
                            tabLinFijaWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                            scrollableColumnWidths = new int[]{30, oGeneral.getDeciCan() + 8};
                        }
                    }
                }
            }
        } else {
            if ( pfPantaDensity > 1 ) {
                if ( piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{34, oGeneral.getDeciCan() +11};
                    scrollableColumnWidths = new int[]{34, oGeneral.getDeciCan() + 11};
                }
            } else {
                if ( piPantawidth > piPantaheight) {
                    tabLinFijaWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                    scrollableColumnWidths = new int[]{46, oGeneral.getDeciCan() + 9};
                } else {
                    tabLinFijaWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                    scrollableColumnWidths = new int[]{35, oGeneral.getDeciCan() + 11};
                }
            }
	    }
    }


    /**
     * Shows the sorting state in the footer: true paints it orange with "Ordenando", false paints
     * it green with "Ordena". Errors, such as getResources on a detached fragment, only produce a
     * toast.
     */
    private void pintacolorTV(boolean b) {
        try {
            if ( b ) {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
                tvOrdena.setText("Ordenando");
            } else {
                lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
                tvOrdena.setText("Ordena");
            }
        } catch (Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show() ;
        }
    }

}
