package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SearchView;
import java.util.List;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPromExt;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PromExt;

public class FrmSubFyArt extends Activity implements SearchView.OnQueryTextListener {

    private SQLiteDatabase db;

    private String cQuery;

    public GestorPromExt gestorPROMEXT;

    private GestorArt gestorART;

    private Cliente oCliente;
    private General oGeneral;
    private Articulo oArticulo;
    private PromExt oPromExt;

    /**
     * Promotion type codes allowed to produce rows, stored as strings.
     */
    List<String> listaTiposPermitidos;

    /**
     * pcClasesART and pcClasesCLI hold class codes, each followed by ';'.
     */
    private String pcClasesART,
            pcClasesCLI,
            pcDescripcion,
            pcArt,
            pcCli,
            pcPreCla,
            pcPreDes,
            cQuery1,
            pcPress;

    /**
     * Screen filters, where 0 means no filter. piTamanio is the width of the code written as the
     * presentation (3, or 4 for a family).
     */
    private int
            piGru,
            piSubf,
            piFam,
            piDivi,
            piFab,
            piSecc,
            piMarca,
            piDE,
            piTamanio;

    /**
     * Meaning depends on the promotion type: the A and B quantities for types 2, 3 and 7, or the
     * value alone for types 4, 8 and 9.
     */
    private float
            pdPreVal,
            pdPrePor;

    private String
            pcPreDesFecha;
    private int
            piPreTip;

    /**
     * Builds the promotion list for the current client and filters into TmpFichArti. It reads the
     * PromExt rows valid today and drops those whose client class or article filters do not match.
     * It then resolves what each promotion targets, skips excluded keys and writes one row with
     * fcTmpATipo 'P' per promotion whose type is allowed. Needs db, oCliente, oGeneral, gestorART,
     * gestorPROMEXT, pcClasesCLI and listaTiposPermitidos set beforehand. In the pi filter fields,
     * 0 means no filter.
     */
    private void LeeCondicionesPRE() {
        Cursor rdr, crD;
        int liNum;
        boolean lOK;
        String lcxArt, lcxCli, lcxTig;
        String cClaA, cClaC, lcClaEx, lcWF1, lcWF2;
        String lC, cApliFra, pcCodArt;
        final String NULLSTRING="";
        final String COMA = ",";
        // Width of the client field inside the promotion key.
        int iTamCli = 10;
        int iNivel;
        int iApliFra = 0;

        cApliFra = "";

        String cQueryDefinitivo = "";

        String cCli = pcCli;
        int iDE = piDE;
        int iDivi = piDivi;
        int iFam = piFam;
        int iSubf = piSubf;
        int iGru = piGru;
        int iMarca = piMarca;
        int iSecc = piSecc;
        int iFab = piFab;

        int iZon = oCliente.getZona();
        int iCan = oCliente.getCanal();
        int iEstab = oCliente.getEstab();
        int iAgencia = oCliente.getAgencia();
        // Padded to 3 so it compares with the 3-character typology codes in PromExt.
        String cTipologia = MdShared.LPAD(oCliente.getTipologia(), 3);
        int iFide = oCliente.getFideliza();

        // Fecha en formato aaaammdd
        String cFecha = Today();
        // Today() is read as two-digit day, two-digit month and four-digit year at characters 0-1,
        // 3-4 and 6-9. The result is an 8-digit year-month-day string. The comparisons below are
        // on text, so they order dates correctly only while the stored values use the same 8-digit
        // form.
        String cFecha1 = (cFecha.substring(6, 10) + cFecha.substring(3, 5) + cFecha.substring(0, 2));

        try{



            // Rows with fcPromFecha '0' pass regardless of date. Rows with '1' pass only when
            // today lies in the inclusive range ffPromFechaIni to ffPromFechaFin.
            String up="SELECT * FROM PromExt WHERE " +
                    "(PromExt.fcPromFecha = '0' " +
                    "OR (PromExt.fcPromFecha = '1' AND " +
                    "PromExt.ffPromFechaIni <= '" + cFecha1 + "' " +
                    "AND PromExt.ffPromFechaFin >= '" + cFecha1 + "')) AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            // Each dimension filter follows one rule: 0 in the promotion column matches any value,
            // otherwise it must equal the client's or screen's value. %3d pads with spaces, which
            // a numeric literal in SQL tolerates.
            up= "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d",  iDivi)+") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            // Family 0 matches everything. A matching family with subfamily 0 covers the whole
            // family. Otherwise both family and subfamily must match.
            up= "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " +
                                            String.format(Locale.getDefault(), "%4d",iFam) +
                                                    " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " +
                                            String.format(Locale.getDefault(), "%4d",iFam) +
                                                        " AND PromExt.fiPromSubfa = " +
                                            String.format(Locale.getDefault(), "%3d",iSubf) + ") ) AND ";


            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = "+ String.format(Locale.getDefault(), "%3d",iGru) + ")  AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = "+ String.format(Locale.getDefault(), "%3d",iMarca) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            // Ten blanks in fcPromCliente match every client. A row for this client matches when
            // fiPromDirEnvio is 1000 or equals iDE.
            up= "( PromExt.fcPromCliente = '          ' OR " +
                    "( PromExt.fcPromCliente = '" + cCli + "' AND " +
                    "PromExt.fiPromDirEnvio = 1000 ) OR " +
                    "( PromExt.fcPromCliente = '" + cCli + "' AND " +
                    " PromExt.fiPromDirEnvio = "+ String.format(Locale.getDefault(), "%04d",iDE) +" ) )  AND ";


            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = "+ String.format(Locale.getDefault(), "%3d",iZon) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = "+ String.format(Locale.getDefault(), "%3d",iCan) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = "+ String.format(Locale.getDefault(), "%3d",iEstab) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = "+ String.format(Locale.getDefault(), "%3d",oGeneral.getAge()) + ") AND ";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromAgencia = 0 OR " +
                            "PromExt.fiPromAgencia = "+ String.format(Locale.getDefault(), "%3d",iAgencia) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            // Three blanks match every typology. cTipologia was padded to 3 so it compares against
            // the 3-character stored code.
            up= "( PromExt.fcPromTipologia = '   ' OR " +
                            "PromExt.fcPromTipologia = '" + cTipologia + "') AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;
            up = "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d",iFide) + ") AND ";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = "+ String.format(Locale.getDefault(), "%03d",iSecc) + ") AND ";

            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = "+ String.format(Locale.getDefault(), "%03d",iFab) + ") AND ";
            cQueryDefinitivo=cQueryDefinitivo+up;

            up= "( PromExt.fiPromOrden = 0)";
            cQueryDefinitivo=cQueryDefinitivo+up;

            // This order is the processing order, and therefore the order in which fiTmpA_Ind
            // numbers are handed out.
            up=" order by fcPromFecha, ffPromFechaIni, ffPromFechaFin, fcPromCliente, fiPromDirEnvio, fiPromDiv, fiPromFam, fiPromSubfa";
            cQueryDefinitivo=cQueryDefinitivo+up;

            // Every rdr.getX(n) below depends on the column order that SELECT * returns for
            // PromExt. Adding or reordering columns in that table shifts all of these indices.
            rdr = db.rawQuery(cQueryDefinitivo, null);
            if (rdr.moveToFirst()) {
                do {


                    cClaA = rdr.getString(35);
                    cClaC = rdr.getString(36);
                    lOK = true;
                    if (!lOK)
                    {
                        lOK = true;
                    }
                    else
                    {
                        lOK = true;
                        // An empty client class on the promotion applies to every client.
                        // Otherwise pcClasesCLI must contain the code followed by ';', the
                        // separator of that list. pcClasesCLI must not be null here.
                        if ((!cClaC.trim().equals(NULLSTRING)) && (!pcClasesCLI.contains(cClaC.trim()+";")))
                        {
                            lOK = false;
                        }
                    }
                    if (lOK)
                    {
                        lcxArt = MdShared.LPAD(rdr.getString(1),15);
                        lcxCli = MdShared.LPAD(rdr.getString(10),iTamCli);
                        lcxTig = MdShared.LPAD(rdr.getString(32),3);
                        cClaA = MdShared.RPAD(cClaA.trim(),5);
                        cClaC = MdShared.RPAD(cClaC.trim(),5);
                        int piPress;
                        piPress = rdr.getInt(2);
                        // The presentation reaches leeArt as three digits, so values above 999 are
                        // looked up as 0. The key still uses the raw column 2 value with four
                        // digits.
                        if (piPress > 999)
                        {
                            piPress = 0;
                        }


                        lOK = true;

                        AceraPrE();
                        pcArt = NULLSTRING;
                        pcPress= NULLSTRING;
                        pcDescripcion= NULLSTRING;
                        lC = NULLSTRING;
                        pcCodArt = NULLSTRING;
                        // The start value of iNivel is above any level expected in column 23, so
                        // the first eligible candidate is accepted.
                        iNivel = 999999;
                        oArticulo=gestorART.leeArt(lcxArt,String.format(Locale.getDefault(),"%03d",piPress),true);
                        if (oArticulo==null)
                        {
                            pcArt= NULLSTRING;
                            pcPress= NULLSTRING;
                            pcDescripcion= NULLSTRING;
                            if (rdr.getInt(3) != 0)
                            {
                                lOK = true;
                                pcArt= "División";
                                pcPress= String.format(Locale.getDefault(), "%03d", rdr.getInt(3));
                                piTamanio=3;
                                cQueryDefinitivo="";
                                cQueryDefinitivo=cQueryDefinitivo+"SELECT fcInlNom FROM DIVISIONES where fiDivCod = "+ pcPress;
                                crD = db.rawQuery(cQueryDefinitivo, null);
                                if (crD.moveToFirst()) {
                                    pcDescripcion=crD.getString(0);
                                }
                                crD.close();
                            }
                            else
                            {
                                if (rdr.getInt(4) != 0)
                                {

                                    lOK = true;

                                    pcArt= "Familia";
                                    pcPress = String.format(Locale.getDefault(), "%04d", rdr.getInt(4));
                                    piTamanio=4;

                                    cQueryDefinitivo="";
                                    cQueryDefinitivo=cQueryDefinitivo+"SELECT fcFamNom FROM FAMILIAS where fiFamCod = "+ pcPress;
                                    crD = db.rawQuery(cQueryDefinitivo, null);
                                    if (crD.moveToFirst()) {
                                        pcDescripcion=crD.getString(0);
                                    }
                                    crD.close();
                                    // With a subfamily, pcArt becomes, for example, "Familia/0012
                                    // SubFamilia" for family 12. pcPress then holds the subfamily,
                                    // such as "005", and the description joins both names with " /
                                    // ".
                                    if (!(rdr.getInt(5) == 0))
                                    {

                                        lOK=true;

                                        pcArt= pcArt+"/"+pcPress+"  SubFamilia";
                                        pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(5));
                                        piTamanio=3;

                                        cQueryDefinitivo="";
                                        cQueryDefinitivo=cQueryDefinitivo+"SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod = "+
                                                pcPress + " AND fiSFamCod=" + rdr.getInt(4);
                                        crD = db.rawQuery(cQueryDefinitivo, null);
                                        if (crD.moveToFirst()) {
                                            pcDescripcion=pcDescripcion+" / "+crD.getString(0);
                                        }
                                        crD.close();
                                    }
                                }
                                else
                                {
                                    if (rdr.getInt(6) != 0)
                                    {

                                        lOK = true;

                                        pcArt= "Grupo";
                                        pcPress= String.format(Locale.getDefault(), "%03d", rdr.getInt(6));
                                        piTamanio=3;
                                        cQueryDefinitivo="";
                                        cQueryDefinitivo=cQueryDefinitivo+("SELECT fcGruNombre FROM Grupos WHERE fiGruCodigo = " + pcPress);
                                        crD = db.rawQuery(cQueryDefinitivo, null);
                                        if (crD.moveToFirst()) {
                                            pcDescripcion=crD.getString(0);
                                        }
                                        crD.close();
                                    }
                                    else
                                    {
                                        if (rdr.getInt(7) != 0)
                                        {

                                            lOK = true;

                                            pcArt= "Sección";
                                            pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(7));
                                            piTamanio=3;
                                            cQueryDefinitivo="";
                                            cQueryDefinitivo=cQueryDefinitivo+("SELECT fcSecDescripcion FROM Secciones WHERE fiSecCodigo = " + pcPress);
                                            crD = db.rawQuery(cQueryDefinitivo, null);
                                            if (crD.moveToFirst()) {
                                                pcDescripcion=crD.getString(0);
                                            }
                                            crD.close();
                                        }
                                        else
                                        {
                                            if (rdr.getInt(8) != 0)
                                            {

                                                lOK = true;

                                                pcArt= "Fabricante";
                                                pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(8));
                                                piTamanio=3;

                                                cQueryDefinitivo="";
                                                cQueryDefinitivo=cQueryDefinitivo+("SELECT fcFabNombre FROM Fabricantes WHERE fiFabCodigo = " + pcPress);
                                                crD = db.rawQuery(cQueryDefinitivo, null);
                                                if (crD.moveToFirst()) {
                                                    pcDescripcion=crD.getString(0);
                                                }
                                                crD.close();
                                            }
                                            else
                                            {
                                                if (rdr.getInt(9) != 0)
                                                {

                                                    lOK = true;


                                                    pcArt= "Marca";
                                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                    piTamanio=3;

                                                    cQueryDefinitivo="";
                                                    cQueryDefinitivo=cQueryDefinitivo+("SELECT fcMarDescripcion FROM Marcas WHERE fiMarCodigo = " + pcPress);
                                                    crD = db.rawQuery(cQueryDefinitivo, null);
                                                    if (crD.moveToFirst()) {
                                                        pcDescripcion=crD.getString(0);
                                                    }
                                                    crD.close();
                                                }
                                                else
                                                {


                                                    lOK = true;

                                                    pcArt= "Todos";
                                                    // Column 9 is 0 on this path, so pcPress is always
                                                    // "000".
                                                    pcPress = String.format(Locale.getDefault(), "%03d", rdr.getInt(9));
                                                    piTamanio=3;
                                                    pcDescripcion=NULLSTRING;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            pcArt = oArticulo.getCodigo();
                            pcPress= String.format(Locale.getDefault(), "%03d", oArticulo.getPrese());
                            pcDescripcion = oArticulo.getDes();
                            piTamanio=3;

                            lOK = true;

                            // When an article is found, each non-zero screen filter must equal the
                            // article's own value, and 0 disables that filter. The subfamily
                            // filter is not checked here.
                            if (iDivi != 0)
                            {
                                if ((oArticulo.getDiv() != iDivi))
                                {
                                    lOK = false;
                                }
                            }
                            if (iFam != 0)
                            {
                                if (oArticulo.getfam() != iFam)
                                {
                                    lOK = false;
                                }
                            }
                            if (iGru != 0)
                            {
                                if (oArticulo.getGru() != iGru)
                                {
                                    lOK = false;
                                }
                            }
                            if (iMarca != 0)
                            {
                                if (oArticulo.getMar() != iMarca)
                                {
                                    lOK = false;
                                }
                            }
                            if (iSecc != 0)
                            {
                                if (oArticulo.getSecc() != iSecc)
                                {
                                    lOK = false;
                                }
                            }
                            if (iFab != 0)
                            {
                                if (oArticulo.getFab() != iFab)
                                {
                                    lOK = false;
                                }
                            }
                            // An article class on the promotion must appear, ';'-terminated, in
                            // the class list built for this article and presentation.
                            if (!( cClaA.trim().equals(NULLSTRING) ) )
                            {
                                pcClasesART=gestorART.ClasesArtStringBuscar(gestorART.ClasesART(pcArt,piPress));
                                if (!(pcClasesART.contains(cClaA.trim() + ";") ) )
                                {
                                    lOK = false;
                                }
                            }
                        }
                        // vamos con las condiciones

                        lcClaEx = "";
                        if (lOK) {
                            // Fixed-width promotion key that the substrings further down decode,
                            // so every width and its order here must match those offsets. Layout:
                            // article 0-14, column 2 as 4 digits 15-18, column 3 at 19-21, column
                            // 4 as 4 digits 22-25, columns 5 to 9 at 26-40, client 41-50, column
                            // 11 as 4 digits 51-54, then columns 12, 14, 13, 30, 31, 27 and 28 at
                            // 55-75, typology 76-78, columns 33 and 34 at 79-84, article class
                            // 85-89, client class 90-94, 95 characters in all.
                            lcClaEx = lcxArt + String.format(Locale.getDefault(), "%04d", rdr.getInt(2)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                    String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                    lcxCli +
                                    String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                    lcxTig +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                    String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                    cClaA +
                                    cClaC;

                            // Exclusion lookup by client: the key is prefixed with "C", the client
                            // code is padded to 15 and the delivery address is given with %3d. The
                            // article lookup below runs only when this returns 0.
                            cQueryDefinitivo="";

                            cQueryDefinitivo=cQueryDefinitivo+ "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = '" +
                                    "C" + lcClaEx + "' AND " +
                                    "PromocionesExc.fcPromExcCodigo = '" +
                                        MdShared.LPAD(cCli,15) +
                                            "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);
                            liNum=ExecuteScalar(cQueryDefinitivo);
                            pcCodArt = rdr.getString(1);
                            piPress = rdr.getInt(2);
                            if (liNum == 0)
                            {
                                cQueryDefinitivo="";

                                // Exclusion lookup by article: the key is prefixed with "A",
                                // followed by the promotion's article code, with its presentation
                                // in the address column.
                                cQueryDefinitivo=cQueryDefinitivo+"SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = '" +
                                        "A" + lcClaEx + "' AND " +
                                        "PromocionesExc.fcPromExcCodigo = '" +
                                        MdShared.LPAD(pcCodArt,15) +
                                        "' AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);
                                liNum=ExecuteScalar(cQueryDefinitivo);
                                // iNivel is reset to 999999 for every PromExt row. So this accepts
                                // the row whenever no exclusion was found and column 23 is below
                                // that value.
                                if ((liNum == 0) && (rdr.getInt(23) < iNivel))
                                {
                                    iNivel = rdr.getInt(23);
                                    // Same 95-character key with six zeros appended at 95-100, so
                                    // a chosen lC is 101 characters long. The quantity-table
                                    // lookup strips those six again.
                                    lcClaEx = lcxArt+String.format(Locale.getDefault(), "%04d", rdr.getInt(2))+
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(3)) +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(4)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(5)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(6)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(7)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(8)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(9)) +
                                        lcxCli +
                                        String.format(Locale.getDefault(), "%04d", rdr.getInt(11)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(12)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(14)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(13)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(30)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(31)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(27)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(28)) +
                                        lcxTig +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(33)) +
                                        String.format(Locale.getDefault(), "%03d", rdr.getInt(34)) +
                                        cClaA +
                                        cClaC + String.format(Locale.getDefault(), "%06d", 0);
                                        cApliFra = rdr.getString(24);
                                        iApliFra = rdr.getInt(18);
                                        lC = lcClaEx;
                                    }
                            }

                            // la clave se descarta si el tipo no es 7 y cApliFra vale "0"
                            if ((!lC.trim().equals(NULLSTRING)) && (iApliFra != 7) && (cApliFra.trim().equals("0")))
                            {
                                lC = NULLSTRING;
                            }
                        }
                        if ( (lOK) && (!lC.trim().equals(NULLSTRING)))
                        {
                            // Unpacking the article field: all blanks become exactly 15 spaces, a
                            // value starting with a non-blank is trimmed, and a value with a
                            // leading blank is passed as it stands.
                            lcxArt = lC.substring(0, 15);
                            if (lcxArt.trim().equals(NULLSTRING))
                            {
                                lcxArt = "               ";
                            }
                            else if (!(lcxArt.substring(0,1).trim().equals(NULLSTRING)))
                            {
                                lcxArt = lcxArt.trim();
                            }

                            // The client field at 41-50 follows the same rules, with 10 spaces
                            // (iTamCli) for blank.
                            lcxCli = lC.substring(41,51);
                            if (lcxCli.trim().equals(NULLSTRING))
                            {
                                lcxCli = "          ";
                            }
                            else if (!( lcxCli.substring(0,1).trim().equals(NULLSTRING) ))
                            {
                                lcxCli = lcxCli.trim();
                            }

                            // The typology field at 76-78 follows the same rules, with 3 spaces
                            // for blank.
                            lcxTig = MdShared.LPAD(lC.substring(76,79),3);
                            if (lcxTig.trim().equals(NULLSTRING))
                            {
                                lcxTig = "   ";
                            }
                            else if (!(lcxTig.substring(0,1).trim().equals(NULLSTRING)))
                            {
                                lcxTig = lcxTig.trim();
                            }

                            pdPreVal = 0;
                            pdPrePor = 0;
                            pcPreDesFecha = "";
                            pcPreDes = "";

                            // Article and client class fields of 5 characters each, kept with the
                            // padding they were built with.
                            cClaA=lC.substring(85,90);
                            cClaC=lC.substring(90,95);

                            // Each argument is one field of lC at the offsets it was built with.
                            // For example, 15-19 is the 4-digit column 2 value and 51-55 the
                            // 4-digit column 11 value. Arguments follow key order, so the column
                            // 14 value is passed before the column 13 value.
                            oPromExt = gestorPROMEXT.LeePromExt(lcxArt,
                                    StringToInteger(lC.substring(15,19)),
                                    StringToInteger(lC.substring(19, 22)),
                                    StringToInteger(lC.substring(22, 26)),
                                    StringToInteger(lC.substring(26, 29)),
                                    StringToInteger(lC.substring(29, 32)),
                                    StringToInteger(lC.substring(32, 35)),
                                    StringToInteger(lC.substring(35, 38)),
                                    StringToInteger(lC.substring(38, 41)),
                                    lcxCli,
                                    StringToInteger(lC.substring(51, 55)),
                                    StringToInteger(lC.substring(55, 58)),
                                    StringToInteger(lC.substring(58, 61)),
                                    StringToInteger(lC.substring(61, 64)),
                                    StringToInteger(lC.substring(64, 67)),
                                    StringToInteger(lC.substring(67, 70)),
                                    StringToInteger(lC.substring(70, 73)),
                                    StringToInteger(lC.substring(73, 76)),
                                    lcxTig,
                                    StringToInteger(lC.substring(79, 82)),
                                    StringToInteger(lC.substring(82, 85)),
                                    cClaA,
                                    cClaC,
                                    0);
                            // A null result means no PromExt row matched the decoded key, and
                            // nothing is inserted for this promotion.
                            if (oPromExt != null)
                            {
                                piPreTip = oPromExt.getTipo();
                                pcPreCla = lC;
                                // pcPreCla is lC plus 15 characters: the article code when
                                // getUnico() is "1", blanks otherwise. Its length is therefore 116
                                // either way.
                                if (oPromExt.getUnico().trim().equals("1"))
                                {
                                    pcPreCla = pcPreCla+ MdShared.LPAD(pcCodArt,15);
                                }
                                else
                                {
                                    pcPreCla = pcPreCla+ "               ";
                                }

                                // Only types listed in listaTiposPermitidos produce a row. The
                                // type is compared as its decimal string, for example 7 as "7".
                                if (checkTipoPermitido(listaTiposPermitidos, String.valueOf(piPreTip)))// comprobar si el tipo esta en el array
                                {


                                    switch (piPreTip)
                                    {
                                        case 2:
                                            // Promoción A x B
                                            pdPreVal = oPromExt.getCan1();
                                            pdPrePor = oPromExt.getCan2();
                                            break;
                                        case 3:
                                            // Obsequio de Articulo
                                            pdPreVal = oPromExt.getCan1();
                                            pdPrePor = oPromExt.getCan2();
                                            break;
                                        case 4:
                                            // Descuento en %
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                        case 7:
                                            // Promoción Cantidad Tabla
                                            int liNumTab = 0;
                                            // Table key: lC without its six-zero suffix (95
                                            // characters), then padded with spaces to 120
                                            // characters for the fcPrxTClave comparison.
                                            String lcClaTabla = lC.substring(0, lC.length() - 6);
                                            lcClaTabla = lcClaTabla + MdShared.Repite(" ", 120 - lcClaTabla.length());

                                            // When character 6 of getPlus() is "1", the article
                                            // part of the table key is re-padded with RPAD instead
                                            // of keeping the LPAD form from the key.
                                            if (oGeneral.getPlus().substring(6,7).equals("1"))
                                            {
                                                lcxArt = lcClaTabla.substring(0,15);
                                                lcxArt = MdShared.RPAD(lcxArt,15);
                                                lcClaTabla = lcxArt + lcClaTabla.substring(15,lC.length());
                                            }

                                            cQueryDefinitivo = "";
                                            cQueryDefinitivo = cQueryDefinitivo +
                                                                "SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = '" +
                                                                lcClaTabla + "' " +
                                                                "order by fcPrxTClave ";
                                            crD = db.rawQuery(cQueryDefinitivo, null);
                                            if (crD.moveToFirst()) {
                                                // liNumTab is not reset between rows, so it counts
                                                // filled pairs over every row read. Pairs are
                                                // columns 2-11 with 12-21, and a pair counts only
                                                // when both values are non-zero. Whenever the
                                                // running count is exactly 1, the values come from
                                                // the first pair, columns 2 and 12.
                                                do {
                                                    if (crD.getString(22).trim().equals("1"))
                                                    {
                                                        lC = lC.substring(0,84)+MdShared.LPAD(pcCodArt,15);
                                                    }
                                                    if ( (crD.getFloat(2) != 0) && (crD.getFloat(12) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(3) != 0) && (crD.getFloat(13) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(4) != 0) && (crD.getFloat(14) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(5) != 0) && (crD.getFloat(15) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(6) != 0) && (crD.getFloat(16) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }

                                                    if ( (crD.getFloat(7) != 0) && (crD.getFloat(17) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(8) != 0) && (crD.getFloat(18) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(9) != 0) && (crD.getFloat(19) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(10) != 0) && (crD.getFloat(20) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if ( (crD.getFloat(11) != 0) && (crD.getFloat(21) != 0))
                                                    {
                                                        liNumTab = liNumTab+1;
                                                    }
                                                    if (liNumTab == 1)
                                                    {
                                                        pdPreVal = crD.getFloat(2);
                                                        pdPrePor = crD.getFloat(12);
                                                    }
                                                    if (liNumTab == 0)
                                                    {
                                                        lC = NULLSTRING;
                                                    }

                                                    if (crD.getString(23).trim().equals("0"))
                                                    {
                                                        pcPreCla = NULLSTRING;
                                                    }
                                                } while (crD.moveToNext());
                                            }
                                            crD.close();

                                            break;
                                        case 8:
                                            // Promoción Descuento x importe
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                        case 9:
                                            // Condicion x Cantidad
                                            pdPreVal = oPromExt.getVal();
                                            break;
                                    }
                                    // Type 9 becomes 10 when any OfertasTab row for that table
                                    // number has column 22 equal to "1". The description switch
                                    // below handles 10 as its own case.
                                    if (piPreTip == 9)
                                    {

                                        cQueryDefinitivo="";
                                        // The table number is the promotion value truncated to
                                        // int, so 12.0 gives "012".
                                        cQueryDefinitivo=cQueryDefinitivo+ "SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = " + String.format(Locale.getDefault(), "%03d", (int)oPromExt.getVal());
                                        crD = db.rawQuery(cQueryDefinitivo, null);
                                        if (crD.moveToFirst()) {
                                            do {
                                                if (crD.getString(22).trim().equals("1"))
                                                {
                                                    piPreTip = 10;
                                                }
                                            } while (crD.moveToNext());
                                        }
                                        crD.close();
                                    }

                                    pcPreDes = MdShared.RPAD(oPromExt.getDesc(),30);
                                    // Own dates arrive as 8 digits, year first, and are shown as
                                    // day/month/year after the 30-character description.
                                    // pcPreDesFecha stays empty on this path.
                                    if (oPromExt.getSiFec().trim().equals("1"))
                                    {
                                        lcWF1 = oPromExt.getDeFec();
                                        lcWF1 = lcWF1.substring(6,8)+"/"+lcWF1.substring(4,6)+"/"+lcWF1.substring(0,4);

                                        lcWF2 = oPromExt.getHaFec();
                                        lcWF2 = lcWF2.substring(6,8)+"/"+lcWF2.substring(4,6)+"/"+lcWF2.substring(0,4);

                                        pcPreDes = pcPreDes + MdShared.RPAD(lcWF1 + "-"+ lcWF2,30);
                                    }
                                    else
                                    {
                                        switch (piPreTip)
                                        {
                                            case 2:
                                                // Three 40-character blocks, 120 characters in all.
                                                // Trailing blanks are trimmed when inserting.
                                                pcPreDesFecha =  pcPreDesFecha + MdShared.RPAD("Promocion A x B ",40);
                                                pcPreDesFecha =  pcPreDesFecha + MdShared.RPAD(MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim()+" x "+
                                                                                                MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim(),40);
                                                pcPreDesFecha = pcPreDesFecha + MdShared.RPAD(NULLSTRING,40);
                                                break;
                                            case 3:
                                                String lcNomObs = NULLSTRING;
                                                pcPreDesFecha = "Obsequio de artículo ("+ oPromExt.getObs().trim()+"/" +
                                                        String.format(Locale.getDefault(), "%03d", oPromExt.getPres()) + ")";
                                                cQueryDefinitivo="";
                                                cQueryDefinitivo=cQueryDefinitivo+("SELECT fcArtDes FROM Articulos WHERE Articulos.fcArtCodigo = '"+oPromExt.getObs()+"' AND Articulos.fiArtPrese = "+String.format(Locale.getDefault(), "%03d",oPromExt.getObsPres()));
                                                crD = db.rawQuery(cQueryDefinitivo, null);
                                                if (crD.moveToFirst()) {
                                                    do {
                                                        lcNomObs = crD.getString(0);
                                                    } while (crD.moveToNext());
                                                }
                                                crD.close();
                                                pcPreDesFecha = pcPreDesFecha + lcNomObs;
                                                pcPreDes = MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()) + " x "+
                                                            MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan());
                                                break;
                                            case 4:
                                                pcPreDesFecha = MdShared.RPAD("Descuento en %",40);
                                                pcPreDes = MdShared.fFormataVer(pdPreVal,2).trim();
                                                break;
                                            case 8:
                                                pcPreDesFecha = MdShared.RPAD("Descuento en Importe",40);
                                                // The discount amount is shown negated, using price
                                                // decimals instead of quantity decimals.
                                                pcPreDes = MdShared.fFormataVer(-pdPreVal,oGeneral.getDeciPre()).trim();
                                                break;
                                            case 9:
                                                pcPreDesFecha = "Condicion x Cantidad";
                                                pcPreDes = "Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() +")";
                                                break;
                                            case 10:
                                                pcPreDesFecha = "Condicion x Cantidad";
                                                pcPreDes = "Tabla a aplicar (" + MdShared.fFormataVer(pdPreVal,2).trim() +")";
                                                break;
                                            case 7:
                                                pcPreDesFecha = "Promoción en cantidad segun Tabla";
                                                if ((pdPreVal != 0) && (pdPrePor != 0))
                                                {
                                                    pcPreDes = MdShared.fFormataVer(pdPreVal,oGeneral.getDeciCan()).trim() + "+" +
                                                                MdShared.fFormataVer(pdPrePor,oGeneral.getDeciCan()).trim();
                                                }
                                                else
                                                {
                                                    pcPreDes = "PROM. A + B";
                                                }
                                                break;
                                        }
                                    }

                                    cQueryDefinitivo="";
                                    // The next fiTmpA_Ind is MAX + 1. When the value read is 0,
                                    // numbering starts at 1.
                                    cQueryDefinitivo=cQueryDefinitivo+ "SELECT MAX(fiTmpA_Ind) FROM TmpFichArti";
                                    crD = db.rawQuery(cQueryDefinitivo, null);
                                    int iUltimoID=0;

                                    if (crD.moveToFirst()) {
                                        do {
                                            iUltimoID = crD.getInt(0);
                                        } while (crD.moveToNext());
                                    }
                                    crD.close();
                                    if (iUltimoID == 0)
                                    {
                                        iUltimoID = 1;
                                    }
                                    else iUltimoID++;

                                    // pcPress goes through Integer.parseInt below, so a blank
                                    // value is replaced with "0" to avoid a NumberFormatException.
                                    if (pcPress.trim().equals(NULLSTRING)) { pcPress="0"; }
                                    // A header under 30 characters after trimming absorbs the
                                    // detail text into fcTmpATxt, and fcTmpATxt2 is left empty.
                                    // For example, "Descuento en %" padded to 40 trims to 14
                                    // characters, so the detail is appended after a space. With
                                    // own dates, the empty header makes the date range the only
                                    // text.
                                    if (pcPreDesFecha.trim().length()<30)  { pcPreDesFecha = pcPreDesFecha.trim() + " " + pcPreDes.trim(); pcPreDes=NULLSTRING;}


                                    // Article code, description and both texts are bound
                                    // parameters. Every other value is formatted directly into the
                                    // statement, and piTamanio gives the code width of pcPress.
                                    String lcCommandGestor = "INSERT INTO TmpFichArti(" +
                                            "fiTmpA_Ind, " +
                                            "fcTmpAArt, " +
                                            "fiTmpAPress, " +
                                            "fcTmpADes, " +
                                            " fcTmpATxt, " +
                                            "fcTmpATxt2, " +
                                            "fiTmpATamanio, " +
                                            "fcTmpATipo, " +
                                            " fiTmpArtFam, " +
                                            "fiTmpArtSubf, " +
                                            "fiTmpArtDiv, " +
                                            "fiTmpArtGru, " +
                                            "fiTmpArtSecc, " +
                                            "fiTmpArtFab, " +
                                            "fiTmpArtMar)" +
                                            " VALUES (" +
                                            String.format(Locale.getDefault(),"%d",iUltimoID)+","+
                                            "?,"+ String.format(Locale.getDefault(), "%03d",Integer.parseInt(pcPress)) + "," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            piTamanio + "," +
                                            "'P',"+
                                            getValorCampo(pcArt,pcPress,"fiArtFam")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtSubf")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtDiv")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtGru")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtSecc")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtFab")+COMA+
                                            getValorCampo(pcArt,pcPress,"fiArtMar") +
                                            ")";


                                    // The four values must keep this order to match the '?'
                                    // placeholders: fcTmpAArt, fcTmpADes, fcTmpATxt, fcTmpATxt2.
                                    db.execSQL(lcCommandGestor, new Object[]{pcArt, pcDescripcion, pcPreDesFecha.trim(), pcPreDes.trim()});

                                }
                            }
                        }
                    }

                } while(rdr.moveToNext());
            }

            rdr.close();
        }

        catch(Exception e) {
            // Any exception ends the loop over the remaining promotions, and its message is shown
            // through AvisoChulo.
            String cAux = e.getMessage(); AvisoChulo( "ERROR (LeeCondionesPRE)", cAux,"" );}
        }

}
