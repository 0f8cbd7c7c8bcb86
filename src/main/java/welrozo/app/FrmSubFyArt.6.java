package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SearchView;
import java.util.List;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorOfertas;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Ofertas;

/**
 * Activity whose LeeCondicionesOFE fills TmpFichArti and TmpDto with the offers that apply to the
 * current client.
 */
public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener {

    public static Activity Articulo;

    private Articulo oArticulo;

    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorOfertas gestorOFERTA;

    private Cliente oCliente;

    private General oGeneral;

    private Ofertas oOferta;


    private int piDivi;
    private int piSecc;
    private int piFab;
    private int piMarca;
    private int piDE;


    private String pcCli;
    private int piFam;
    private int piSubf;
    private int piGru;

    private String cQuery;
    private String cQuery1;

    private float pdOfVal;
    private float pdOfPor;
    private int piOfTip;
    private int piOfApl;
    private String pcOfCla;
    private String pcOfDes;


    private String pcArt;
    private String pcPress;
    private String pcDescripcion;
    private int piTamanio;

    private String pcOfDesFecha;


    List<String> listaTiposPermitidos;

    /**
     * Reads the offers that apply to oCliente, the agent, today's date and the current
     * piDivi/piFam/... filters. It writes one TmpFichArti row per offer whose type is in
     * listaTiposPermitidos and adds TmpDto rows for type 4. The last offer processed stays in
     * pdOfVal, pdOfPor, piOfTip, piOfApl and pcOfCla. oCliente must be set: it is read before the
     * try, so a null there escapes the method instead of reaching the error dialog.
     */
    private void LeeCondicionesOFE() {
        // wClaveOfe, iOfeTipo and iTab are declared outside the row loop. When a row does not
        // reassign them, they keep the previous row's values, and iTab is never reset between
        // rows.
        String wClaveOfe = "";
        int iOfeTipo = 0;
        int iTab = 0;
        String cCli = pcCli;
        int iDE = piDE;
        int iSecc = piSecc;
        int iDivi = piDivi;
        int iFam = piFam;
        // Negative family or subfamily filters are treated as 0, so they add no condition.
        if (iFam < 0) {
            iFam = 0;
        }
        int iSubf = piSubf;
        if (iSubf < 0) {
            iSubf = 0;
        }
        int iGru = piGru;
        int iMarca = piMarca;
        int iFab = piFab;
        int iZon = oCliente.getZona();
        int iCan = oCliente.getCanal();
        int iEstab = oCliente.getEstab();
        int iAgencia = oCliente.getAgencia();
        // The padding only matters elsewhere; the query compares the trimmed tipology.
        String wTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int iFide = oCliente.getFideliza();

        // Fecha en formato yyyyMMdd para compararla con las de las ofertas
        String wFecha = Today();
        // Today() is read as dd/MM/yyyy: characters 6 to 9 give the year, 3 to 4 the month, 0 to 1
        // the day. The result is yyyyMMdd, so the string comparisons against fOfeDeFec and
        // fOfeHaFec also sort by date. A shorter Today() string throws, and the catch below shows
        // the error.
        wFecha = wFecha.substring(6, 10) + wFecha.substring(3, 5) + wFecha.substring(0, 2);

        Cursor rdr;
        Cursor rdrA;
        String cQueryObjeto;
        String wClave;
        String wWF1, wWF2;

        try {
            Reabre();

            db.execSQL("DELETE FROM TmpDto");
            AceraOfertas();

            String cQuery = "SELECT * FROM Ofertas WHERE ";
            // fcOfeFecha '0' means the offer has no date range. '1' requires today to fall within
            // fOfeDeFec..fOfeHaFec, both inclusive.
            cQuery = cQuery + "(Ofertas.fcOfeFecha = '0' OR (Ofertas.fcOfeFecha = '1' AND Ofertas.fOfeDeFec <= '" + wFecha + "' AND Ofertas.fOfeHaFec >= '" + wFecha + "')) ";
            // Ten spaces in fcOfeCli means the offer applies to any client. A client-specific
            // offer must also match fiOfeDE to this DE or to 1000.
            cQuery = cQuery + " AND ( Ofertas.fcOfeCli = '          ' OR ( Ofertas.fcOfeCli = '" + cCli + "' AND " +
                    " ( Ofertas.fiOfeDE = " + String.format(Locale.getDefault(), "%04d", iDE) + " OR Ofertas.fiOfeDE = 1000 ) ) ) ";
            // Every filter below accepts 0 (or a blank tipology) on the offer side as "applies to
            // all". The padding from %3d/%04d does not change the number SQL compares.
            cQuery = cQuery + " AND ( Ofertas.fiOfeAge = 0 OR Ofertas.fiOfeAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") ";

            if (iDivi != 0) {
                cQuery = cQuery + " AND( Ofertas.fiOfeDiv = 0 OR Ofertas.fiOfeDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") ";
            }
            if (iFam != 0) {
                // An offer matches when its family is 0, when its family matches with subfamily 0,
                // or when both family and subfamily match.
                cQuery = cQuery + " AND( Ofertas.fiOfeFam = 0 OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND Ofertas.fiOfeSub = 0 ) OR ( Ofertas.fiOfeFam = " + String.format(Locale.getDefault(), "%4d", iFam) + " AND Ofertas.fiOfeSub = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) ";
            }
            if (iGru != 0) {
                cQuery = cQuery + "AND ( Ofertas.fiOfeGru = 0 OR Ofertas.fiOfeGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")";
            }
            if (iMarca != 0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeMar = 0 OR Ofertas.fiOfeMar = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") ";
            }
            cQuery = cQuery + " AND ( Ofertas.fiOfeZon = 0 OR Ofertas.fiOfeZon = " + String.format(Locale.getDefault(), "%3d", iZon) + ")  ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeCanal = 0 OR Ofertas.fiOfeCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeEstab = 0 OR Ofertas.fiOfeEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeAgencia = 0 OR Ofertas.fiOfeAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") ";
            cQuery = cQuery + " AND ( trim(Ofertas.fcOfeTipolo) = '' OR trim(Ofertas.fcOfeTipolo) = '" + wTipologia.trim() + "') ";
            cQuery = cQuery + " AND ( Ofertas.fiOfeFide = 0 OR Ofertas.fiOfeFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") ";
            if (iSecc != 0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeSecc = 0 OR Ofertas.fiOfeSecc = " + String.format(Locale.getDefault(), "%3d", iSecc) + ") ";
            }
            if (iFab != 0) {
                cQuery = cQuery + " AND ( Ofertas.fiOfeFab = 0 OR Ofertas.fiOfeFab = " + String.format(Locale.getDefault(), "%3d", iFab) + ")";
            }
            // Rows are handled in this order. It sets the ascending fiTmpA_Ind order in
            // TmpFichArti and decides which type-4 offer's discount remains in TmpDto when TmpDto
            // is cleared per offer.
            cQuery = cQuery + " order by Ofertas.fcOfeFecha, Ofertas.fOfeDeFec, Ofertas.fcOfeCli, Ofertas.fiOfeDE, Ofertas.fiOfeAge, Ofertas.fiOfeZon, Ofertas.fiOfeCanal, Ofertas.fiOfeEstab, Ofertas.fcOfeTipolo";

            rdr = db.rawQuery(cQuery, null);

            if (rdr.moveToFirst()) {
                do {
                    // Primero leo los datos del articulo
                    String wPress = MdShared.LPAD(rdr.getString(2), 3);
                    // The presentation must be numeric. A blank or non-numeric value throws and
                    // ends the whole loop through the catch.
                    int piPress = Integer.parseInt(wPress.trim());
                    String wArt = MdShared.LPAD(rdr.getString(1), 15);
                    String wCli = MdShared.LPAD(rdr.getString(10), 10);
                    String wTari = MdShared.LPAD(rdr.getString(47), 3);
                    // Keeps the presentation within the three digits of the %03d code passed to
                    // leeArt.
                    if (piPress > 999) {
                        piPress = 0;
                    }

                    boolean lContinua = true;

                    this.oArticulo = this.gestorART.leeArt(wArt, String.format(Locale.getDefault(), "%03d", piPress), true);
                    if (this.oArticulo != null) {
                        pcArt = this.oArticulo.getCodigo();
                        pcPress = String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese());
                        pcDescripcion = this.oArticulo.getDes();
                        piTamanio = 3;
                        // The SQL accepts offers whose division, family and other fields are 0, so
                        // an article-level offer can pass it. Here the article's own hierarchy
                        // must also match every non-zero filter.
                        if (iDivi != 0 && this.oArticulo.getDiv() != iDivi)
                            lContinua = false;
                        if (iFam != 0 && this.oArticulo.getfam() != iFam)
                            lContinua = false;
                        if (iGru != 0 && this.oArticulo.getGru() != iGru)
                            lContinua = false;
                        if (iMarca != 0 && this.oArticulo.getMar() != iMarca)
                            lContinua = false;
                        if (iSecc != 0 && this.oArticulo.getSecc() != iSecc)
                            lContinua = false;
                        if (iFab != 0 && this.oArticulo.getFab() != iFab)
                            lContinua = false;
                    } else {
                        pcArt = "";
                        pcPress = "";
                        pcDescripcion = "";
                        if (rdr.getInt(3) != 0) {
                            pcArt = "Divisi\u00f3n";
                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            piTamanio = 3;
                            cQueryObjeto = "SELECT fcInlNom FROM DIVISIONES where fiDivCod = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                            rdrA = db.rawQuery(cQueryObjeto, null);
                            if (rdrA.moveToFirst())
                                pcDescripcion = rdrA.getString(0);
                            rdrA.close();
                        } else {
                            if (rdr.getInt(4) != 0) {
                                pcArt = "Familia";
                                pcPress = String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                piTamanio = 4;
                                cQueryObjeto = "SELECT fcFamNom FROM FAMILIAS where fiFamCod = " + String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                rdrA = db.rawQuery(cQueryObjeto, null);
                                if (rdrA.moveToFirst())
                                    pcDescripcion = rdrA.getString(0);
                                rdrA.close();
                                // Si es de FAMILIA, puede ser también de SUBFAMILIA
                                if (rdr.getInt(5) != 0) {
                                    // Example: family 12 with subfamily 5 gives pcArt
                                    // "Familia/0012  SubFamilia", pcPress "005" and the
                                    // description "family name / subfamily name".
                                    pcArt = pcArt + "/" + pcPress + "  SubFamilia";
                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                                    piTamanio = 3;
                                    cQueryObjeto = "SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + " AND fiSFamCod=" + rdr.getInt(4);
                                    rdrA = db.rawQuery(cQueryObjeto, null);
                                    if (rdrA.moveToFirst())
                                        pcDescripcion = pcDescripcion + " / " + rdrA.getString(0);
                                    rdrA.close();
                                }
                            } else {
                                if (rdr.getInt(6) != 0) {
                                    pcArt = "Grupo";
                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                    piTamanio = 3;
                                    cQueryObjeto = "SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                    rdrA = db.rawQuery(cQueryObjeto, null);
                                    if (rdrA.moveToFirst())
                                        pcDescripcion = rdrA.getString(0);
                                    rdrA.close();
                                } else {
                                    if (rdr.getInt(7) != 0) {
                                        pcArt = "Secci\u00f3n";
                                        pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                        piTamanio = 3;
                                        cQueryObjeto = "SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                        rdrA = db.rawQuery(cQueryObjeto, null);
                                        if (rdrA.moveToFirst())
                                            pcDescripcion = rdrA.getString(0);
                                        rdrA.close();
                                    } else {
                                        if (rdr.getInt(8) != 0) {
                                            pcArt = "Fabricante";
                                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                            piTamanio = 3;
                                            cQueryObjeto = "SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                            rdrA = db.rawQuery(cQueryObjeto, null);
                                            if (rdrA.moveToFirst())
                                                pcDescripcion = rdrA.getString(0);
                                            rdrA.close();
                                        } else {
                                            if (rdr.getInt(9) != 0) {
                                                pcArt = "Marca";
                                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                piTamanio = 3;
                                                cQueryObjeto = "SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = " + String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                rdrA = db.rawQuery(cQueryObjeto, null);
                                                if (rdrA.moveToFirst())
                                                    pcDescripcion = rdrA.getString(0);
                                                rdrA.close();
                                            } else {
                                                lContinua = true;
                                                pcArt = "Todos";
                                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                piTamanio = 3;
                                                pcDescripcion = "";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Comprobación en Ofertas Excepciones
                    if (lContinua) {
                        // Builds the 85-character offer key from the row. Layout: article [0,15),
                        // presentation %04d [15,19), division [19,22), family %04d [22,26),
                        // subfamily [26,29), group [29,32), section [32,35), manufacturer [35,38),
                        // brand [38,41), client [41,51), column 11 %04d [51,55), columns 12 to 18
                        // at 3 each [55,76), tariff [76,79), columns 48 and 49 [79,85). The
                        // offsets hold only while every number fits its width: a value such as
                        // 12345 under %04d widens the field and moves every later field.
                        wClave = wArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) + String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + wCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) + wTari + String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(49));
                        cQueryObjeto = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'C" + wClave + "' AND OfertasExc.fcOfeExcCodigo = '" + MdShared.LPAD(cCli, 15) + "' AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", iDE);
                        if (ExecuteScalar(cQueryObjeto) == 0) {
                            // Para Articulo
                            cQueryObjeto = "SELECT fcOfeExcClave FROM OfertasExc WHERE OfertasExc.fcOfeExcClave = 'A" + wClave + "' AND OfertasExc.fcOfeExcCodigo = '" + MdShared.LPAD(pcArt, 15) + "' AND OfertasExc.fiOfeExcDE = " + String.format(Locale.getDefault(), "%3d", piPress);
                            if (ExecuteScalar(cQueryObjeto) == 0) {
                                // wClaveOfe is rebuilt only when neither exception query finds a
                                // row (0 is taken as none) and column 20 is below 999.
                                if (rdr.getInt(20) < 999) {
                                    rdr.getInt(20);
                                    // Same 85-character layout as wClave plus the offer number
                                    // (%06d) at [85,91), so the key is 91 characters long. The
                                    // substring offsets used further down all depend on this exact
                                    // length.
                                    wClaveOfe = wArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) + String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) + wCli + String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(15)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(16)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(17)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(18)) + wTari + String.format(Locale.getDefault(), "%03d", rdr.getInt(48)) + String.format(Locale.getDefault(), "%03d", rdr.getInt(49)) + String.format(Locale.getDefault(), "%06d", rdr.getInt(0));
                                    iOfeTipo = rdr.getInt(19);
                                    if (iOfeTipo == 4 && oGeneral.getPlus().substring(4, 5).equals("1")) {
                                        // With the flag at position 4 of getPlus() set to "1",
                                        // TmpDto is emptied before each type-4 insert, so at most
                                        // one discount row is kept: the last one in query order.
                                        db.execSQL("DELETE FROM TmpDto");
                                        float tmpdTmpDto = 0;
                                        // Tariffs 1 to 6 take the discount from columns 29 to 34.
                                        // Any other tariff stores 0.
                                        if (oCliente.getTarifa() == 1)
                                            tmpdTmpDto = rdr.getFloat(29);
                                        if (oCliente.getTarifa() == 2)
                                            tmpdTmpDto = rdr.getFloat(30);
                                        if (oCliente.getTarifa() == 3)
                                            tmpdTmpDto = rdr.getFloat(31);
                                        if (oCliente.getTarifa() == 4)
                                            tmpdTmpDto = rdr.getFloat(32);
                                        if (oCliente.getTarifa() == 5)
                                            tmpdTmpDto = rdr.getFloat(33);
                                        if (oCliente.getTarifa() == 6)
                                            tmpdTmpDto = rdr.getFloat(34);
                                        String cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," + String.valueOf(tmpdTmpDto) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                        db.execSQL(cComm);
                                    }
                                }
                                // This runs outside the column-20 check and does not clear TmpDto,
                                // so without the flag every type-4 offer adds its own row.
                                // iOfeTipo may still hold the previous row's type here.
                                if (iOfeTipo == 4 && !oGeneral.getPlus().substring(4, 5).equals("1")) {
                                    float tmpdTmpDto = 0;
                                    if (oCliente.getTarifa() == 1)
                                        tmpdTmpDto = rdr.getFloat(29);
                                    if (oCliente.getTarifa() == 2)
                                        tmpdTmpDto = rdr.getFloat(30);
                                    if (oCliente.getTarifa() == 3)
                                        tmpdTmpDto = rdr.getFloat(31);
                                    if (oCliente.getTarifa() == 4)
                                        tmpdTmpDto = rdr.getFloat(32);
                                    if (oCliente.getTarifa() == 5)
                                        tmpdTmpDto = rdr.getFloat(33);
                                    if (oCliente.getTarifa() == 6)
                                        tmpdTmpDto = rdr.getFloat(34);
                                    String cComm = "INSERT INTO TmpDto(tmpiOrd, tmpdDto, tmpiCas, tmpiRed, tmpiApl) VALUES (" + String.format(Locale.getDefault(), "%06d", rdr.getInt(0)) + "," + String.valueOf(tmpdTmpDto) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(46)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(35)) + "," + String.format(Locale.getDefault(), "%01d", rdr.getInt(45)) + ")";
                                    db.execSQL(cComm);
                                }
                            }
                        }

                        if (!wClaveOfe.trim().equals("")) {
                            String wArtOfe = wClaveOfe.substring(0, 15);
                            this.oArticulo = gestorART.leeArt(wArtOfe, wClaveOfe.substring(15, 18), true);
                            if (this.oArticulo != null) {
                                pcArt = this.oArticulo.getCodigo();
                                pcPress = String.format(Locale.getDefault(), "%03d", this.oArticulo.getPrese());
                                pcDescripcion = this.oArticulo.getDes();
                                piTamanio = 3;
                                if (oCliente.getTarifa() == 1)
                                    this.oArticulo.getTar1();
                                if (oCliente.getTarifa() == 2)
                                    this.oArticulo.getTar2();
                                if (oCliente.getTarifa() == 3)
                                    this.oArticulo.getTar3();
                                if (oCliente.getTarifa() == 4)
                                    this.oArticulo.getTar4();
                                if (oCliente.getTarifa() == 5)
                                    this.oArticulo.getTar5();
                                if (oCliente.getTarifa() == 6)
                                    this.oArticulo.getTar6();
                            }
                            // A blank part is kept as all spaces, and a part whose first character
                            // is not blank is trimmed. A part that starts with a space keeps its
                            // left padding. The client (10) and tariff (3) parts below follow the
                            // same rule.
                            if (wArtOfe.trim().equals("")) {
                                wArtOfe = "               ";
                            } else if (!wArtOfe.substring(0, 1).trim().equals("")) {
                                wArtOfe = wArtOfe.trim();
                            }
                            String wCliOfe = wClaveOfe.substring(41, 51);
                            if (wCliOfe.trim().equals("")) {
                                wCliOfe = "          ";
                            } else if (!wCliOfe.substring(0, 1).trim().equals("")) {
                                wCliOfe = wCliOfe.trim();
                            }
                            String wTariOfe = wClaveOfe.substring(76, 79);
                            if (wTariOfe.trim().equals("")) {
                                wTariOfe = "   ";
                            } else if (!wTariOfe.substring(0, 1).trim().equals("")) {
                                wTariOfe = wTariOfe.trim();
                            }
                            // Splits the 91-character key back into its fields using the offsets
                            // above. The offer number at [85,91) is the first argument, then
                            // article, presentation and the remaining fields in key order.
                            oOferta = gestorOFERTA.LeeOferta(StringToInteger(wClaveOfe.substring(85, 91)), wArtOfe,
                                    StringToInteger(wClaveOfe.substring(15, 19)),
                                    StringToInteger(wClaveOfe.substring(19, 22)),
                                    StringToInteger(wClaveOfe.substring(22, 26)),
                                    StringToInteger(wClaveOfe.substring(26, 29)),
                                    StringToInteger(wClaveOfe.substring(29, 32)),
                                    StringToInteger(wClaveOfe.substring(32, 35)),
                                    StringToInteger(wClaveOfe.substring(35, 38)),
                                    StringToInteger(wClaveOfe.substring(38, 41)), wCliOfe,
                                    StringToInteger(wClaveOfe.substring(51, 55)),
                                    StringToInteger(wClaveOfe.substring(55, 58)),
                                    StringToInteger(wClaveOfe.substring(58, 61)),
                                    StringToInteger(wClaveOfe.substring(61, 64)),
                                    StringToInteger(wClaveOfe.substring(64, 67)),
                                    StringToInteger(wClaveOfe.substring(67, 70)),
                                    StringToInteger(wClaveOfe.substring(70, 73)),
                                    StringToInteger(wClaveOfe.substring(73, 76)), wTariOfe,
                                    StringToInteger(wClaveOfe.substring(79, 82)),
                                    StringToInteger(wClaveOfe.substring(82, 85)));
                            if (oOferta != null) {
                                pdOfVal = 0;
                                pdOfPor = 0;
                                piOfTip = oOferta.getTipo();
                                piOfApl = oOferta.getApli();
                                pcOfCla = wClaveOfe;
                                // pcOfCla is the 91-character key plus 15 more characters. When
                                // getUnico() is "1" those are the article code left-padded;
                                // otherwise they are spaces.
                                if (oOferta.getUnico().trim().equals("1")) {
                                    pcOfCla = pcOfCla + MdShared.LPAD(pcArt, 15);
                                } else {
                                    pcOfCla = pcOfCla + "               ";
                                }
                                if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(piOfTip))) {
                                    switch (piOfTip) {
                                        case 1:
                                            // Precio
                                            if (oCliente.getTarifa() == 1)
                                                pdOfVal = oOferta.getPre1();
                                            if (oCliente.getTarifa() == 2)
                                                pdOfVal = oOferta.getPre2();
                                            if (oCliente.getTarifa() == 3)
                                                pdOfVal = oOferta.getPre3();
                                            if (oCliente.getTarifa() == 4)
                                                pdOfVal = oOferta.getPre4();
                                            if (oCliente.getTarifa() == 5)
                                                pdOfVal = oOferta.getPre5();
                                            if (oCliente.getTarifa() == 6)
                                                pdOfVal = oOferta.getPre6();
                                            break;
                                        case 2:
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 3:
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 4:
                                            if (oCliente.getTarifa() == 1)
                                                pdOfPor = oOferta.getDto1();
                                            if (oCliente.getTarifa() == 2)
                                                pdOfPor = oOferta.getDto2();
                                            if (oCliente.getTarifa() == 3)
                                                pdOfPor = oOferta.getDto3();
                                            if (oCliente.getTarifa() == 4)
                                                pdOfPor = oOferta.getDto4();
                                            if (oCliente.getTarifa() == 5)
                                                pdOfPor = oOferta.getDto5();
                                            if (oCliente.getTarifa() == 6)
                                                pdOfPor = oOferta.getDto6();
                                            break;
                                        case 5:
                                            pdOfVal = oOferta.getCan();
                                            pdOfPor = oOferta.getAdi();
                                            break;
                                        case 6:
                                            // CambioTarifa
                                            if (this.oArticulo != null) {
                                                if (oOferta.getTari() == 1)
                                                    pdOfVal = this.oArticulo.getTar1();
                                                if (oOferta.getTari() == 2)
                                                    pdOfVal = this.oArticulo.getTar2();
                                                if (oOferta.getTari() == 3)
                                                    pdOfVal = this.oArticulo.getTar3();
                                                if (oOferta.getTari() == 4)
                                                    pdOfVal = this.oArticulo.getTar4();
                                                if (oOferta.getTari() == 5)
                                                    pdOfVal = this.oArticulo.getTar5();
                                                if (oOferta.getTari() == 6)
                                                    pdOfVal = this.oArticulo.getTar6();
                                            }
                                            // pdOfPor holds the target tariff number (1 to 6) and
                                            // pdOfVal holds that tariff's price from the article.
                                            // pdOfVal stays 0 when no article was read.
                                            pdOfPor = oOferta.getTari();
                                            break;
                                        case 7: {
                                            if (this.oGeneral.getPlus().substring(6, 7).equals("1")) {
                                                String wArtAlf = MdShared.RPAD(wClaveOfe.substring(0, 15), 15);
                                                wClaveOfe = wArtAlf + wClaveOfe.substring(15, wClaveOfe.length());
                                            }

                                            // Looks up the quantity table using the first 85 key
                                            // characters (no offer number) padded with 35 spaces,
                                            // giving a 120-character fcOfeTClave. When the plus
                                            // flag at position 6 is "1", the article part has just
                                            // been right-padded instead of left-padded to match.
                                            String cQueryTabPro = "SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = '" + wClaveOfe.substring(0, 85) + MdShared.Repite(" ", 35) + "'";
                                            Cursor rdrT = db.rawQuery(cQueryTabPro, null);

                                            if (rdrT.moveToFirst()) {
                                                do {
                                                    if (rdrT.getString(22).trim().equals("1")) {
                                                        wClaveOfe = wClaveOfe.substring(0, 92) + MdShared.LPAD(pcArt, 15);
                                                    }
                                                    if (rdrT.getFloat(2) != 0 && rdrT.getFloat(12) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(3) != 0 && rdrT.getFloat(13) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(4) != 0 && rdrT.getFloat(14) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(5) != 0 && rdrT.getFloat(15) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(6) != 0 && rdrT.getFloat(16) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(7) != 0 && rdrT.getFloat(17) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(8) != 0 && rdrT.getFloat(18) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(9) != 0 && rdrT.getFloat(19) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(10) != 0 && rdrT.getFloat(20) != 0)
                                                        iTab = iTab + 1;
                                                    if (rdrT.getFloat(11) != 0 && rdrT.getFloat(21) != 0)
                                                        iTab = iTab + 1;
                                                    // Only when the running count is exactly one are the
                                                    // value and percentage taken, always from the first
                                                    // pair (columns 2 and 12).
                                                    if (iTab == 1) {
                                                        pdOfVal = rdrT.getFloat(2);
                                                        pdOfPor = rdrT.getFloat(12);
                                                    }

                                                    if (iTab == 0) {
                                                        wClaveOfe = "";
                                                    }
                                                } while (rdrT.moveToNext());
                                            }
                                            rdrT.close();

                                            break;
                                        }
                                        case 8:
                                            if (oCliente.getTarifa() == 1)
                                                pdOfVal = oOferta.getPre1();
                                            if (oCliente.getTarifa() == 2)
                                                pdOfVal = oOferta.getPre2();
                                            if (oCliente.getTarifa() == 3)
                                                pdOfVal = oOferta.getPre3();
                                            if (oCliente.getTarifa() == 4)
                                                pdOfVal = oOferta.getPre4();
                                            if (oCliente.getTarifa() == 5)
                                                pdOfVal = oOferta.getPre5();
                                            if (oCliente.getTarifa() == 6)
                                                pdOfVal = oOferta.getPre6();
                                            break;
                                        case 9:
                                            // CondicionPorCantidad
                                            pdOfPor = oOferta.getTari();
                                            // For type 9, getTari() is the table number later
                                            // matched against OfertasTab.fiOfeBNum. A 0 clears
                                            // pcOfCla, which skips the table lookup and zeroes
                                            // type, value and application before the method moves
                                            // on.
                                            if (pdOfPor == 0) {
                                                pcOfCla = "";
                                            }
                                            break;
                                        case 11:
                                            // SegundaUnidadBonificada
                                            pdOfVal = oOferta.getDto1();
                                            break;
                                        default:
                                            break;
                                    }
                                    // Condiciones de OFERTA EN TABLA
                                    if (!pcOfCla.trim().equals("") && piOfTip == 9) {
                                        // Each OfertasTab row with column 22 = "1" turns the offer
                                        // into type 10, or into 12 when its application (column 1)
                                        // is 3. With several such rows, the last one decides.
                                        String cQueryTab = "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", oOferta.getTari());
                                        Cursor rdrT = db.rawQuery(cQueryTab, null);

                                        if (rdrT.moveToFirst()) {
                                            do {
                                                if (rdrT.getString(22).trim().equals("1")) {
                                                    piOfTip = 10;
                                                    piOfApl = rdrT.getInt(1);
                                                    if (piOfApl == 3)
                                                        piOfTip = 12;
                                                }
                                            } while (rdrT.moveToNext());
                                        }
                                        rdrT.close();
                                    }
                                    // pcOfDesFecha is the description padded to 20, followed by 20
                                    // characters of date range or blanks.
                                    pcOfDesFecha = MdShared.RPAD(oOferta.getDesc(), 20);

                                    if (oOferta.getSiFec().trim().equals("1")) {
                                        wWF1 = oOferta.getDeFec();
                                        // getDeFec()/getHaFec() are read as yyyyMMdd and shown as
                                        // dd/MM/yyyy. They need at least 8 characters.
                                        wWF1 = wWF1.substring(6, 8) + "/" + wWF1.substring(4, 6) + "/" + wWF1.substring(0, 4);
                                        wWF2 = oOferta.getHaFec();
                                        wWF2 = wWF2.substring(6, 8) + "/" + wWF2.substring(4, 6) + "/" + wWF2.substring(0, 4);
                                        pcOfDesFecha = pcOfDesFecha + MdShared.RPAD(wWF1 + "-" + wWF2, 20);
                                    } else {
                                        pcOfDesFecha = pcOfDesFecha + MdShared.RPAD("", 20);
                                    }

                                    pcOfDes = "";

                                    if (wArtOfe.trim().equals("317")) {
                                        pcOfDes = "";
                                    }

                                    switch (piOfTip) {
                                        case 1:
                                            // Precio fijo
                                            pcOfDes = pcOfDes + MdShared.RPAD("Precio fijo ", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 2:
                                            // Promo AxB
                                            pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00F3n A x B ", 25);
                                            // This header is 25 wide, unlike the 40 used by the
                                            // other types, so later blocks start 15 characters
                                            // earlier.
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 3: {
                                            // Regalos
                                            String lcDesArtRegalo = "";
                                            // Shows code/presentation of the gift article. If the
                                            // lookup returns several rows, the last description
                                            // wins; if none, the block is blank.
                                            pcOfDes = pcOfDes + MdShared.RPAD("Obsequio de art\u00EDculo (" + oOferta.getObs().trim() + "/" + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres()) + ")", 40);

                                            String cQueryArt = "SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '" + oOferta.getObs() + "' AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(), "%03d", oOferta.getObsPres());
                                            Cursor rdrB = db.rawQuery(cQueryArt, null);
                                            if (rdrB.moveToFirst()) {
                                                do {
                                                    lcDesArtRegalo = rdrB.getString(0);
                                                } while (rdrB.moveToNext());
                                            }
                                            rdrB.close();
                                            pcOfDes = pcOfDes + MdShared.RPAD(lcDesArtRegalo, 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()) + " x " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciCan()), 40);
                                            break;
                                        }
                                        case 4:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en %", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 2).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 5:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Cantidad x Importe", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciCan()).trim() + " a " + MdShared.fFormataVer(pdOfPor, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 6:
                                            // Cambio de Tarifa
                                            pcOfDes = pcOfDes + MdShared.RPAD("Cambio de Tarifa", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("Tarifa (" + MdShared.fFormataVer(pdOfPor, 0).trim() + ")  " + MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 7:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Promoci\u00F3n en cantidad segun Tabla", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 8:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en Importe", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 9:
                                            // Condicion x Cantidad
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 10:
                                            // Condicion x Cantidad
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 11:
                                            pcOfDes = pcOfDes + MdShared.RPAD("Descuento en 2\u00AA Unidad", 40);
                                            // Application 1 prints a percentage, 2 a price and 3 a
                                            // discount amount. Any other value leaves only the
                                            // header and the trailing blank block.
                                            if (piOfApl == 1)
                                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " % Dto.", 40);
                                            if (piOfApl == 2)
                                                pcOfDes = pcOfDes + "2a.Und. a" + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, oGeneral.getDeciPre()).trim(), 40);
                                            if (piOfApl == 3)
                                                pcOfDes = pcOfDes + "2a.Und." + MdShared.RPAD(MdShared.fFormataVer(pdOfVal, 2).trim() + " Imp.Dto.", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        case 12:
                                            // Condicion x Cantidad
                                            pcOfDes = pcOfDes + MdShared.RPAD("Condicion x Cantidad", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD(MdShared.fFormataVer(pdOfPor, 0).trim(), 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                        default:
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            pcOfDes = pcOfDes + MdShared.RPAD("", 40);
                                            break;
                                    }

                                    // Siguiente indice libre de TmpFichArti
                                    Cursor d = db.rawQuery("SELECT MAX(fiTmpA_Ind) FROM TmpFichArti", null);
                                    int iUltimoID = 0;
                                    if (d.moveToFirst()) {
                                        iUltimoID = d.getInt(0);
                                        d.close();
                                    }
                                    if (iUltimoID == 0) {
                                        iUltimoID = 1;
                                    } else {
                                        iUltimoID++;
                                    }
                                    // Integer.parseInt needs digits, so a blank presentation
                                    // (article-less offers start with "") is stored as 0.
                                    if (pcPress.trim().equals("")) {
                                        pcPress = "0";
                                    }
                                    // piOfTip may have become 10 or 12 in the OfertasTab step.
                                    // Those types must also be in listaTiposPermitidos, or the
                                    // offer gets no TmpFichArti row even though its own type
                                    // passed the first check.
                                    if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(piOfTip))) {
                                        String cComm1 = "INSERT INTO TmpFichArti(fiTmpA_Ind, fcTmpAArt, fiTmpAPress, fcTmpADes,  fcTmpATxt, fcTmpATxt2, fiTmpATamanio, fcTmpATipo, fcTmpArtImgFich,  fiTmpArtFam, fiTmpArtSubf, fiTmpArtDiv, fiTmpArtGru, fiTmpArtSecc, fiTmpArtFab, fiTmpArtMar) VALUES (?, ?, ?, ?, ?, ?, ?, 'A', ?, ?, ?, ?, ?, ?, ?, ?)";
                                        // The values are bound as parameters, so quotes in
                                        // descriptions cannot break this statement. fcTmpATipo is
                                        // always 'A'.
                                        db.execSQL(cComm1, new Object[]{
                                                iUltimoID,
                                                pcArt,
                                                Integer.parseInt(pcPress),
                                                pcDescripcion,
                                                pcOfDesFecha.trim(),
                                                pcOfDes.trim(),
                                                piTamanio,
                                                getImagenArt(pcArt, pcPress),
                                                getValorCampo(pcArt, pcPress, "fiArtFam"),
                                                getValorCampo(pcArt, pcPress, "fiArtSubf"),
                                                getValorCampo(pcArt, pcPress, "fiArtDiv"),
                                                getValorCampo(pcArt, pcPress, "fiArtGru"),
                                                getValorCampo(pcArt, pcPress, "fiArtSecc"),
                                                getValorCampo(pcArt, pcPress, "fiArtFab"),
                                                getValorCampo(pcArt, pcPress, "fiArtMar")});
                                    }
                                }
                            }
                            // This runs after the insert, so it affects only the values left in
                            // the activity, not the TmpFichArti row already written.
                            if (this.oArticulo != null && !this.oArticulo.getSiOfe().trim().equals("1")) {
                                pcOfCla = "";
                            }
                            if (pcOfCla.trim().equals("")) {
                                piOfTip = 0;
                                pdOfVal = 0;
                                piOfApl = 0;
                            }
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception ex) {
            // Any failure (number parsing, substring offsets, SQL) stops the loop at the current
            // row. Rows already written to TmpFichArti and TmpDto remain.
            AvisoChulo("ERROR (LeeCondionesOFE)", ex.getMessage(), "");
        }

    }
}
