package welrozo.app;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.beans.Articulo;
import welrozo.beans.PedidosLin;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Fragment that builds table cells sized to the screen, marks expiry rows in pcMatrizCaducidad and
 * opens lines of the order held in the static pcSh fields.
 */
public class FrmFichaGRE extends Fragment
                                implements View.OnClickListener,
                                        ScrollViewListener,
                                        ArtiDialogFragment.onSubmitListener {

    private TextView recyclableTextView;
    private float pfPantaDensity;
    private SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorArt gestorART;

    private String pcCli, pcArt, pcPress;

    private int piPantawidth, piPantaheight;


    boolean plFichaModifica;

    private int piDE, piTabNego;
    private boolean plSiDesta = true;
    private boolean plHayImg;
    int piNumFila = 1;//Fila de pcMatrizCaducidad que se marca
    private boolean plNotaE = false;

    private String pcProvNota;



    //Pedido en el cursor
    private static String pcShPedido;
    /**
     * These static fields are shared by every instance of the fragment. Together they form the
     * order key passed to every gestorPEDLIN call, with pcShEmisor converted by StringToInteger
     * each time.
     */
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;
    private static float pdShNumero;

    private String pcMatrizCaducidad[][];
    private PedidosLin oPedidosLin;
    private Articulo oArticulo;
    private boolean plAltaLinea;
    boolean plYapulsado = false;
    boolean plArtRepe = false;
    boolean plNoNego = false;

    private void RevisarCaducidadAgrupacion(String cFam) {

        int iPasada=0;
        String cCodArtAnterior = "";
        boolean lPrimeraMarcada = false;
        boolean lSegundaMarcada = false;

        String cQuery;
        String[] aArgs;
        // Both queries select the same ten columns in the same order, so the index-based reads
        // below work for either table. Only the FichaGREN query also filters by pcProvNota.
        if (plNotaE) {
            cQuery = "SELECT DISTINCT FG.fcChagNArt, FG.fiChagNPress, Art.fcArtDes, Art.fcArtRes,  FG.fcChagNDia, " +
                    "FG.fdChagNAC, FG.fdChagNACD, FG.fcChagNTipCad, FG.fcChagNCli,  FG.fiChagNDE  " +
                    "FROM FichaGREN FG, Articulos  Art  " +
                    "WHERE FG.fcChagNCli = ? "+
                    "AND FG.fiChagNDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                    "AND FG.fiChagNFam = " + cFam + " "+
                    "AND TRIM(FG.fcChagNArt) <> ''  "+
                    "AND FG.fcChagNArt = Art.fcArtCodigo  "+
                    "AND FG.fiChagNPress = Art.fiArtPrese "+
                    "AND FG.fcChagNProv  = ? "+
                    "ORDER BY FG.fcChagNArt ASC, FG.fiChagNPress ASC, FG.fcChagNDia DESC ";
            aArgs = new String[]{String.valueOf(pcCli), String.valueOf(pcProvNota)};
        }
        else {
            cQuery = "SELECT DISTINCT FG.fcChagArt, FG.fiChagPress, Art.fcArtDes, Art.fcArtRes, " +
                    "FG.fcChagDia, FG.fdChagAC, FG.fdChagACD, FG.fcChagTipCad,  FG.fcChagCli, FG.fiChagDE " +
                    "FROM FichaGRE FG, Articulos  Art  " +
                    "WHERE FG.fcChagCli = ? "+
                    "AND FG.fiChagDE = " + String.format(Locale.getDefault(), "%d", piDE) + " " +
                    "AND FG.fiChagFam = " + cFam + " "+
                    "AND TRIM(FG.fcChagArt) <> ''  "+
                    "AND FG.fcChagArt = Art.fcArtCodigo "+
                    "AND FG.fiChagPress = Art.fiArtPrese "+
                    "ORDER BY FG.fcChagArt ASC, FG.fiChagPress ASC, FG.fcChagDia DESC ";
            aArgs = new String[]{String.valueOf(pcCli)};
        }

        int iPrimero=0;
        Cursor crTmp = db.rawQuery(cQuery, aArgs);
        if (crTmp.moveToFirst()) {
            do {
                String fcChagArt = crTmp.getString(0);
                crTmp.getFloat(5);
                crTmp.getFloat(6);
                String fcChagTipCad = crTmp.getString(7);
                //Mismo articulo?
                if (!(cCodArtAnterior.trim().equals(fcChagArt.trim()))) {
                    cCodArtAnterior = fcChagArt;
                    iPasada = 0;
                    iPrimero=1;
                }

                // iPasada is 1 for the newest row of an article and 2 for the next. Example: an
                // article whose rows are "0" then "1" sets lSegundaMarcada, while one whose first
                // row is "1" sets lPrimeraMarcada and stops the scan.
                iPasada++;

                if (fcChagTipCad.trim().equals("1")) {
                    //Solo revisamos las que se miran
                    //Si son mas de 2 pasamos de revisar
                    if (iPasada < 3) {
                        //Solo la primera marca de cada articulo
                        if (iPrimero==1) {
                            // This is cleared only when a marked row falls in the first two
                            // passes, so each article can raise at most one flag.
                            iPrimero = 0;

                            if (iPasada == 1) {
                                lPrimeraMarcada = true;
                                // This leaves the whole cursor loop, not just this article, so
                                // once any article has its newest row marked, later articles are
                                // not examined. The cursor is still closed below.
                                break;
                            }
                            else if (iPasada == 2) {
                                lSegundaMarcada = true;
                            }
                        }
                    }//if (iPasada<3)
                }//fcChagTipCad.trim().equals("1")

            } while (crTmp.moveToNext());
        }
        crTmp.close();

        int k;
        // If nothing was marked, the row in pcMatrizCaducidad is left as it was.
        if (lSegundaMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "2";
            for (k = 1; k < 50; k++) {
                pcMatrizCaducidad[piNumFila][k] = "0";
            }
        }

        // This runs after the "2" block, so when both flags are set the row ends up "1". Columns 1
        // to 49 are reset to "0", so the row needs at least 50 entries and piNumFila must be a
        // valid row index.
        if (lPrimeraMarcada) {
            pcMatrizCaducidad[piNumFila][0] = "1";
            for (k = 1; k < 50; k++) {
                pcMatrizCaducidad[piNumFila][k] = "0";
            }
        }

    }


    public TextView makeTableRowWithText(String cTip, int iPriCol, String text,
                                         int widthInPercentOfScreenWidth, int fixedHeightInPixels) {

        // A new TextView is created on every call, and the field only keeps the most recent one.
        recyclableTextView = new TextView(getActivity());
        recyclableTextView.setText(text);

        if (cTip.trim().equals("CF"))
            recyclableTextView.setTypeface(null, Typeface.BOLD_ITALIC);

        if (cTip.trim().equals("HF") || cTip.trim().equals("HS")) {
            recyclableTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            recyclableTextView.setTextColor(getResources().getColor(R.color.gris_oscuro));
        }

        // Sizes go through setTextSize(float), which Android reads as scaled pixels, while the
        // widths below are raw pixels.
        if (piPantawidth < 1000) {
            if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                if (pfPantaDensity < 2.0) {
                    if (pfPantaDensity <= 1.4) {
                        recyclableTextView.setTextSize(13);
                    } else {
                        recyclableTextView.setTextSize(10);
                    }
                } else if (pfPantaDensity > 3.0) {
                    recyclableTextView.setTextSize(9);
                } else {
                    if (FrmStart.cshLicencia.trim().equals("CES"))
                        recyclableTextView.setTextSize(16);
                    else
                        recyclableTextView.setTextSize(12);
                }
            } else {
                if (pfPantaDensity < 2.0) {
                    if (pfPantaDensity <= 1.4)
                        recyclableTextView.setTextSize(13);
                    else
                        recyclableTextView.setTextSize(10);
                } else if (pfPantaDensity > 3.0) {
                    recyclableTextView.setTextSize(10);
                } else
                    recyclableTextView.setTextSize(12);
            }
        } else { //si pantawidth>=1000
            if(pfPantaDensity>2){
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2"))
                    recyclableTextView.setTextSize(10);
                else
                    recyclableTextView.setTextSize(12);
            }else{
                if (cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    if (pfPantaDensity < 2.0) {
                        if (pfPantaDensity <= 1.5)
                            recyclableTextView.setTextSize(14);
                        else
                            recyclableTextView.setTextSize(10);
                    } else {
                        // Only a density of exactly 2.0 reaches here, and the width is already at
                        // least 1000, so only the height decides between 12 and 20.
                        if (piPantawidth<1000 || piPantaheight<1000)
                            recyclableTextView.setTextSize(12);
                        else
                            recyclableTextView.setTextSize(20);
                    }

                } else { //no es CF
                    if (pfPantaDensity < 2.0) {
                        if (pfPantaDensity <= 1.5)
                            recyclableTextView.setTextSize(14);
                        else
                            recyclableTextView.setTextSize(10);
                    } else {
                        if (piPantawidth<1000 || piPantaheight<1000)
                            recyclableTextView.setTextSize(12);
                        else
                            recyclableTextView.setTextSize(20);
                    }
                }
            }

        }

        // Any orientation other than portrait takes the horizontal branch.
        int iTipoPanta = getResources().getConfiguration().orientation;
        if (iTipoPanta == Configuration.ORIENTATION_PORTRAIT) {//Vertical
            if (pfPantaDensity > 2.0) {//Pantallas muy densas
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                }else
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 2) * piPantawidth) / 100);
            } else {
                if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    // The width is an integer percent of the screen width, truncated. Example: 800
                    // px in portrait at density 1.5, "HF" at 20%, gives (20+10)*800/100 = 240 px.
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth + 10) * piPantawidth) / 100);
                } else
                    recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
            }
        }else{ //Horizontal
            if (pfPantaDensity > 2.0) {//Pantallas muy densas
                 if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth -5) * piPantawidth) / 100);
                }else
                    recyclableTextView.setWidth(((widthInPercentOfScreenWidth-1) * piPantawidth) / 100);
            } else {
                //Pantalla 1024x600 de densidad 1
                if (piPantawidth==1024 && piPantaheight==600 && pfPantaDensity==1.0){
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                        recyclableTextView.setWidth((piPantawidth * widthInPercentOfScreenWidth) / 100);
                    }else{
                        if (cTip.trim().equals("HS"))
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth+1) * piPantawidth) / 100);
                        else
                            recyclableTextView.setWidth(((widthInPercentOfScreenWidth+2) * piPantawidth) / 100);
                    }
                }else{
                    if (cTip.trim().equals("HF") || cTip.trim().equals("CF") || cTip.trim().equals("CF2")) {
                        // Example: 1280 px in landscape at density 1.5, "CF" at 30%, gives
                        // (30-10)*1280/100 = 256 px.
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth -10) * piPantawidth) / 100);
                    } else
                        recyclableTextView.setWidth(((widthInPercentOfScreenWidth -2) * piPantawidth) / 100);
                }
            }

        }

        recyclableTextView.setHeight(fixedHeightInPixels);

        if (cTip.trim().equals("HS") || cTip.trim().equals("CS") || cTip.trim().equals("CS2")) {
            recyclableTextView.setGravity(Gravity.RIGHT);
        }


        if (cTip.trim().equals("HS") || cTip.trim().equals("HF")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_cabecera);
        }

        if (cTip.trim().equals("CS")) {
            recyclableTextView.setBackgroundResource(R.drawable.celda_familia);
        }
        if (cTip.trim().equals("CF2") || cTip.trim().equals("CS2")) {

            recyclableTextView.setBackgroundResource(R.drawable.celda_articulo);
        }
        // Later background settings replace earlier ones. Red for a negative value wins over the
        // cell-type drawable, and the iPriCol 1 and 4 drawables win over red.
        if (StringToFloat(text)<0){
            recyclableTextView.setBackgroundColor(Color.RED);
        }
        if ((iPriCol==1)) {//Para la columna de caducidad
            recyclableTextView.setBackgroundResource(R.drawable.celda_articulocad);
        }
        // This replaces the colour and typeface set above, including BOLD_ITALIC for "CF".
        if (text.contains("*")) {
            recyclableTextView.setTypeface(Typeface.DEFAULT_BOLD);
            recyclableTextView.setTextColor(Color.BLUE);
        }
        if ((iPriCol == 4)) {//Para la fila de Hoy

            recyclableTextView.setBackgroundResource(R.drawable.celda_hoy);
        }

        return recyclableTextView;
    }


    private void CargaDatosArticulo(String cArti, String cPress) {
        int iLinea;
        //Si estamos añadiendo o modificando
        if (!plFichaModifica) {
            try {
                // A return of 0 means no matching line. If the line is missing it is loaded by
                // CargaTeleventa, then by CargaTeleventaDesta when plSiDesta is set, and the
                // lookup is repeated after each load.
                iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    //Si la linea esta la miramos
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    // This is set true whenever the line was not there at first, even if a loader
                    // then supplies it.
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        //Si la linea esta la miramos
                        LineaArticulo(iLinea);
                    } else {
                        if (plSiDesta) {
                            CargaTeleventaDesta(cArti, cPress);
                            iLinea = gestorPEDLIN.QueLinea(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                            if (iLinea != 0) {
                                //Si la linea esta la miramos
                                LineaArticulo(iLinea);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the lookups or the loaders ends here. plYapulsado is cleared,
                // as on every failure path in LineaArticulo.
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        } else {//Modificar linea
            try {
                iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                if (iLinea != 0) {
                    //Si la linea esta la miramos
                    plAltaLinea = false;
                    LineaArticulo(iLinea);
                } else {
                    plAltaLinea = true;
                    CargaTeleventa(cArti, cPress);
                    iLinea = gestorPEDLIN.QueLineaModi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, cArti, cPress);
                    if (iLinea != 0) {
                        //Si la linea esta la miramos
                        LineaArticulo(iLinea);
                    }
                }
            } catch (Exception e) {
                AvisoChulo("Error leyendo linea pedidos", e.getMessage(), "");
                plYapulsado = false;
            }
        }
    }

    private void LineaArticulo(int iLinea) {
        boolean lValido = true;
        oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, 0);
        if (oPedidosLin != null) {
            //Validar que no sea cualquier articulo, sino SOLO los negociados
            oArticulo = gestorART.leeArt(oPedidosLin.getArticulo(), String.format(Locale.getDefault(), "%03d", oPedidosLin.getPress()), true);
            if (oArticulo!=null){
                pcArt = oArticulo.getCodigo();
                pcPress = String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                // With piTabNego at 0, every article is accepted.
                if (piTabNego != 0) {//Solo articulos negociados
                    lValido = SiNegociado(pcArt, pcPress);
                }

                if (lValido) {
                    if (gestorART.TieneIMG(pcArt, pcPress)) {
                        // This is only ever set true here and is never reset in this class.
                        plHayImg=true;
                    }
                    // In modify mode ComprobarArt is skipped, so plArtRepe keeps whatever value it
                    // already had.
                    if (!plFichaModifica) {//Comprobar que no exista el art
                        ComprobarArt(oPedidosLin.getPed());
                    }
                    if (!plArtRepe) {
                        DialogoLin(oPedidosLin.getTeleventa(), "1", iLinea, 0);
                    }else{
                        NoRepeArt();
                        plYapulsado = false;
                    }
                } else {
                    AvisoChulo("Comprobando articulo","Articulo no negociado","");
                    plNoNego = true;
                    plYapulsado = false;
                }
            }else{
                AvisoChulo("Leyendo articulo pedido","Objeto Art\u00edculo err\u00f3neo","");
                plYapulsado = false;
            }
        }else{
            AvisoChulo("Leyendo linea pedido","Objeto Linea err\u00f3neo","");
            plYapulsado = false;
        }

    }


}
