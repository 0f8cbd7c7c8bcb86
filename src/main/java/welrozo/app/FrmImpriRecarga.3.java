package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import com.epson.epos2.printer.ReceiveListener;
import java.util.Locale;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.MdShared;

public class FrmImpriRecarga extends Activity implements ReceiveListener {

    private SQLiteDatabase db;
    private int piUSUCod;
    private boolean plUSUImpPress;
    private String pcShLicencia;
    private String pcICod,pcIDes,pcIExi,pcIAgr,pcIRes,pcITar,pcIImp,pcIUnd;
    private String pcFechaRecarga,pcHoraRecarga;
    private String pcVerTRZ;
    private String pcWTITU;
    /**
     * Holds at least 16 slots, paired per column. Even slots hold a column's width and odd slots
     * hold 1 once that column's trailing space is added: 0/1 code, 2/3 description, 4/5 quantity,
     * 6/7 AGRU, 8/9 RESTO, 10/11 TARIFA, 12/13 IMPORTE, 14/15 UND.
     */
    private final int[] piWLIN;
    private GestorTmpImpInv gestorIMP;
    private Agente oAgente;
    int piRecarga;

    //region private void CargaCABEBT()
    private void CargaCABEBT() {

        // Builds the 60-column heading into pcWTITU and fills piWLIN with the width of each
        // enabled column. It also reads the recharge date and time.
        String cVar;

        String cQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB "+
                        "WHERE TRASCAB.fiTrasNum = "+piRecarga;
        Cursor rdr = db.rawQuery(cQuery,null);
        // If several TRASCAB rows match, the last one read sets the date and time. If none match,
        // both fields keep whatever they held before.
        if (rdr.moveToFirst()) {
            do {
                pcFechaRecarga = rdr.getString(0);
                pcHoraRecarga  = rdr.getString(1);

            } while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";
        // Only the code slots are reset here. Every other slot is written only when its column is
        // switched on.
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        // Under the "CES" licence the AGRU column comes before CANTIDAD. The else branch builds
        // the same heading with those two swapped, so an edit to one branch must be copied to the
        // other.
        if (pcShLicencia.trim().equals("CES")) {

            // The code column needs both flags, and getIMP() must return at least 12 characters or
            // substring throws StringIndexOutOfBoundsException. This method has no catch, so the
            // exception goes to the caller.
            if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
                {
                    piWLIN[0] = piUSUCod;
                    if (plUSUImpPress && (piUSUCod != 0)) {
                        // The code width grows by 4 when plUSUImpPress is set. For example,
                        // piUSUCod 8 gives a width of 12.
                        piWLIN[0] = piUSUCod + 4;
                    }
                }
            // A width of 0 drops the code column and its separator entirely. The heading then
            // starts with the next enabled column.
            if (piWLIN[0] != 0) {
                    pcWTITU = "CODIGO";

                    if (piWLIN[0] > 6) {
                        pcWTITU = MdShared.RPAD(pcWTITU, piWLIN[0]);
                    } else {
                        // Widths of 6 or less cut the heading instead of padding it. For example,
                        // a width of 4 prints "CODI".
                        pcWTITU = pcWTITU.substring(0, piWLIN[0]);
                    }

                    piWLIN[1] = 1;
                    pcWTITU += " ";
            }

            if (pcIDes.trim().equals("1")) {
                piWLIN[2] = 25;
                cVar = "DESCRIPCION";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU += " ";
            }

            if (pcIAgr.trim().equals("1")) {
                piWLIN[6] = 4;
                cVar = "AGRU";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU += " ";
            }

            if (pcIExi.trim().equals("1")) {
                piWLIN[4] = 7;
                cVar = "CANTIDAD";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU += " ";
            }


            if (pcIRes.trim().equals("1")) {
                piWLIN[8] = 6;
                cVar = "RESTO ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU += " ";
            }

            if (pcITar.trim().equals("1")) {
                piWLIN[10] = 6;
                cVar = "TARIFA";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU += " ";
            }

            if (pcIImp.trim().equals("1")) {
                piWLIN[12] = 7;
                cVar = "IMPORTE ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU += " ";
            }

            if (pcIUnd.trim().equals("1")) {
                piWLIN[14] = 3;
                cVar = "UND";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU += " ";
            }

            // LOTE is added with no padding and no separator, and only in the 60-column headings.
            // Because it is last, the cut to 60 below is the first thing to drop it.
            if (pcVerTRZ.trim().equals("1")) {
                    cVar = "LOTE";
                    pcWTITU +=cVar;
            }

            // With every column on and a code width of 6, the set widths plus separators add up to
            // 72 (7+26+5+8+7+7+8+4). The heading is then cut at 60 and the last columns are lost.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        } else {
            if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
            {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress && (piUSUCod != 0)) {
                    piWLIN[0] = piUSUCod + 4;
                }
            }

            if (piWLIN[0] != 0) {
                pcWTITU = "CODIGO";

                if (piWLIN[0] > 6) {
                    pcWTITU  = MdShared.RPAD(pcWTITU,piWLIN[0]);
                } else {
                    pcWTITU = pcWTITU.substring(0, piWLIN[0]);
                }

                piWLIN[1] = 1;
                pcWTITU += " ";
            }

            if (pcIDes.trim().equals("1")) {
                piWLIN[2] = 25;
                cVar = "DESCRIPCION";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
                piWLIN[3] = 1;
                pcWTITU += " ";
            }

            if (pcIExi.trim().equals("1")) {
                piWLIN[4] = 7;
                cVar = "CANTIDAD";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
                piWLIN[5] = 1;
                pcWTITU += " ";
            }

            if (pcIAgr.trim().equals("1")) {
                piWLIN[6] = 4;
                cVar = "AGRU";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
                piWLIN[7] = 1;
                pcWTITU += " ";
            }

            if (pcIRes.trim().equals("1")) {
                piWLIN[8] = 6;
                cVar = "RESTO ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
                piWLIN[9] = 1;
                pcWTITU += " ";
            }

            if (pcITar.trim().equals("1")) {
                piWLIN[10] = 6;
                cVar = "TARIFA";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
                piWLIN[11] = 1;
                pcWTITU += " ";
            }

            if (pcIImp.trim().equals("1")) {
                piWLIN[12] = 7;
                cVar = "IMPORTE ";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
                piWLIN[13] = 1;
                pcWTITU += " ";
            }

            if (pcIUnd.trim().equals("1")) {
                piWLIN[14] = 3;
                cVar = "UND";
                pcWTITU += MdShared.RPAD(cVar,piWLIN[14]);
                piWLIN[15] = 1;
                pcWTITU += " ";
            }

            if (pcVerTRZ.trim().equals("1")) {
                cVar = "LOTE";
                pcWTITU += cVar;
            }

            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }
        }

    }
    //endregion

    //region private void CargaCABEBT2()
    private void CargaCABEBT2() {

        // Builds the 48-column heading. It has no licence branch and no LOTE column, and quantity
        // always comes before AGRU.
        String cVar;

        String cQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB "+
                        "WHERE TRASCAB.fiTrasNum = "+piRecarga;
        Cursor rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do {
                pcFechaRecarga = rdr.getString(0);
                pcHoraRecarga  = rdr.getString(1);

            } while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
        {
            piWLIN[0] = piUSUCod;
            if (plUSUImpPress && (piUSUCod != 0)) {
                    piWLIN[0] = piUSUCod + 4;
            }
        }

        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";

            if (piWLIN[0] > 6) {
                pcWTITU  = MdShared.RPAD(pcWTITU,piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }

            piWLIN[1] = 1;
            pcWTITU += " ";
        }

        if (pcIDes.trim().equals("1")) {
            piWLIN[2] = 25;
            cVar = "DESCRIPCION";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            cVar = "CANTIDAD";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            cVar = "AGRU";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            cVar = "RESTO ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            cVar = "TARIFA";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            cVar = "IMPORTE ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            cVar = "UND";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU += " ";
        }

        // The 48-column limit matches the width that CargaCABE2 clamps to.
        if (pcWTITU.length() > 48) {
            pcWTITU = pcWTITU.substring(0, 48);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 48);
        }

    }
    //endregion

    //region private void CargaCABEBTePSON()
    private void CargaCABEBTePSON() {

        // Builds the 40-column heading. It is the same as the 48-column build except that the
        // description is narrowed to 20.
        String cVar;

        String cQuery = "SELECT TRASCAB.fcTrasFecha, TRASCAB.fcTrasHora FROM TRASCAB "+
                        "WHERE TRASCAB.fiTrasNum = "+piRecarga;
        Cursor rdr = db.rawQuery(cQuery,null);
        if (rdr.moveToFirst()) {
            do {
                    pcFechaRecarga = rdr.getString(0);
                    pcHoraRecarga  = rdr.getString(1);

            } while (rdr.moveToNext());
        }
        rdr.close();

        pcWTITU = "";
        piWLIN[0] = 0;
        piWLIN[1] = 0;

        if (pcICod.trim().equals("1") && (oAgente.getIMP().substring(11, 12).trim().equals("1")) )
            {
                piWLIN[0] = piUSUCod;
                if (plUSUImpPress && (piUSUCod != 0)) {
                    piWLIN[0] = piUSUCod + 4;
                }
            }

        if (piWLIN[0] != 0) {
            pcWTITU = "CODIGO";
            if (piWLIN[0] > 6) {
                pcWTITU = MdShared.RPAD(pcWTITU,piWLIN[0]);
            } else {
                pcWTITU = pcWTITU.substring(0, piWLIN[0]);
            }

            piWLIN[1] = 1;
            pcWTITU += " ";
        }

        if (pcIDes.trim().equals("1")) {
            // The description is 20 wide here instead of 25, so the row fits in 40 columns.
            piWLIN[2] = 20;
            cVar = "DESCRIPCION";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[2]);
            piWLIN[3] = 1;
            pcWTITU += " ";
        }

        if (pcIExi.trim().equals("1")) {
            piWLIN[4] = 7;
            cVar = "CANTIDAD";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[4]);
            piWLIN[5] = 1;
            pcWTITU += " ";
        }

        if (pcIAgr.trim().equals("1")) {
            piWLIN[6] = 4;
            cVar = "AGRU";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[6]);
            piWLIN[7] = 1;
            pcWTITU += " ";
        }

        if (pcIRes.trim().equals("1")) {
            piWLIN[8] = 6;
            cVar = "RESTO ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[8]);
            piWLIN[9] = 1;
            pcWTITU += " ";
        }

        if (pcITar.trim().equals("1")) {
            piWLIN[10] = 6;
            cVar = "TARIFA";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[10]);
            piWLIN[11] = 1;
            pcWTITU += " ";
        }

        if (pcIImp.trim().equals("1")) {
            piWLIN[12] = 7;
            cVar = "IMPORTE ";
            pcWTITU += MdShared.RPAD(cVar,piWLIN[12]);
            piWLIN[13] = 1;
            pcWTITU += " ";
        }

        if (pcIUnd.trim().equals("1")) {
            piWLIN[14] = 3;
            cVar = "UND";
            pcWTITU += MdShared.RPAD(cVar, piWLIN[14]);
            piWLIN[15] = 1;
            pcWTITU += " ";
        }

        if (pcWTITU.length() > 40) {
            pcWTITU = pcWTITU.substring(0, 40);
        } else {
            pcWTITU = MdShared.RPAD(pcWTITU, 40);
        }

    }
    //endregion

    //region private boolean CargaCABE1()
    private boolean CargaCABE1()
    {
        // Writes the title, date line and column heading for the 60-column layout. It returns
        // false, after showing the error as a toast, if any step throws.
        boolean lRes=true;

        try
        {
            // CABECERA-TITULO-FECHA-HI-HT-SN
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga("+ String.format(Locale.getDefault(),"%03d",piRecarga) +")", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            String cDato;
            // getLIN() must return at least 23 characters. If it is shorter, substring throws and
            // the catch below returns false.
            if (oAgente.getLIN().substring(22, 23).equals("1")) {
                cDato=  "Fecha :"+getFechaActual()+" "+getHoraActual();
            }
            else {
                cDato = "Fecha :"+getFechaActual();
            }

            // The date line is padded to the full 60 columns, matching the heading width.
            String cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            // The heading is clamped again so this row is 60 wide, even if pcWTITU was last built
            // by a narrower builder.
            if (pcWTITU.length() > 60) {
                pcWTITU = pcWTITU.substring(0, 60);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 60);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

        }
        catch (Exception e)
        {
            // Rows already passed to GrabaTmp before the failure are not removed here.
            lRes=false;
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show() ;
        }
        return lRes;
    }
    //endregion

    //region private boolean CargaCABE2()
    private boolean CargaCABE2()
    {
        // Same three rows as CargaCABE1, laid out for 48 columns.
        boolean lRes=true;

        try
        {
            // %03d zero-pads the recharge number to three digits. For example, 7 becomes "Listado
            // Recarga(007)". Numbers above 999 print in full.
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga("+ String.format(Locale.getDefault(),"%03d",piRecarga) +")", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            String cDato;
            if (oAgente.getLIN().substring(22, 23).equals("1")) {
                cDato=  "Fecha :"+getFechaActual()+" "+getHoraActual();
            }
            else {
                cDato = "Fecha :"+getFechaActual();
            }

            // 47 padded characters plus one trailing space give the 48-column width.
            String cDato1 = MdShared.LPAD(cDato,47)+" ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            // If pcWTITU came from the 60-column build, this clamp cuts it to 48.
            if (pcWTITU.length() > 48) {
                pcWTITU = pcWTITU.substring(0, 48);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 48);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
        }
        catch (Exception e)
        {
            lRes=false;
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show() ;
        }
        return lRes;
    }
    //endregion

    //region private boolean CargaCABEEpson()
    private boolean CargaCABEEpson()
    {
        // Same three rows as CargaCABE1, laid out for 40 columns to match CargaCABEBTePSON.
        boolean lRes=true;

        try
        {
            // CABECERA-TITULO-FECHA-HI-HT-SN
            gestorIMP.GrabaTmp("C", 1, "d", "Listado Recarga("+ String.format(Locale.getDefault(),"%03d",piRecarga) +")", "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            String cDato;
            if (oAgente.getLIN().substring(22, 23).equals("1")) {
                cDato=  "Fecha :"+getFechaActual()+" "+getHoraActual();
            }
            else {
                cDato = "Fecha :"+getFechaActual();
            }

            // 39 padded characters plus one trailing space give the 40-column width.
            String cDato1 = MdShared.LPAD(cDato,39)+" ";
            gestorIMP.GrabaTmp("C", 6, "s", cDato1, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");

            if (pcWTITU.length() > 40) {
                pcWTITU = pcWTITU.substring(0, 40);
            } else {
                pcWTITU = MdShared.RPAD(pcWTITU, 40);
            }

            gestorIMP.GrabaTmp("F", 8, "s", pcWTITU, "", "", "", "", "", "", "", "", "", "", "", "", "", 0, 0, 0, "");
        }
        catch (Exception e)
        {
            lRes=false;
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show() ;
        }
        return lRes;
    }
    //endregion


}
