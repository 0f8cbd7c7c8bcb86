package welrozo.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
      DialogoTexto.onSubmitListener,DialogoEAN.onSubmitListener,
      DialogoPrevi.onSubmitListener{

    public Articulo oArticulo;

     public SQLiteDatabase db;
     public String pcShLicencia;
     public String pcTipoDocu;
     Spinner spmotivo;
     private String pcBloqueado;
     // Tarifas A Tratar
     private boolean plAgeTar1;
     private boolean plAgeTar2;
     private boolean plAgeTar3;
     private boolean plAgeTar4;
     private boolean plAgeTar5;
     private boolean plAgeTar6;

    public interface onSubmitListener {
        void setOnSubmitListener(String p0, PedidosLin p1, boolean p2, boolean p3);
    }


    /**
     * True only when more than one enabled rate (plAgeTar1..6) has a nonzero value on the article;
     * one or none gives false.
     */
    private boolean VariasTarifas ()
    {
        int cont=0;

        if (plAgeTar1)
        {
            if (oArticulo.getTar1() != 0)
                cont++;
        }
        if (plAgeTar2)
        {
            if (oArticulo.getTar2() != 0)
                cont++;
        }
        if (plAgeTar3)
        {
            if (oArticulo.getTar3() != 0)
                cont++;
        }
        if (plAgeTar4)
        {
            if (oArticulo.getTar4() != 0)
                cont++;
        }
        if (plAgeTar5)
        {
            if (oArticulo.getTar5() != 0)
                cont++;
        }
        if (plAgeTar6)
        {
            if (oArticulo.getTar6() != 0)
                cont++;
        }
        if (cont>1)
            return true;

        return false;
    }

    private boolean TipoDevolucionAntes(float dCan)
    {
        String cRecu = "";
        if (spmotivo.getVisibility() == View.VISIBLE)
        {

            // The reason spinner is read only for return lines: a "D" document with quantity >= 0,
            // or a "V" document with negative quantity.
            if ((pcTipoDocu.trim().equals("D") && dCan >=0) || (pcTipoDocu.trim().equals("V") && dCan <0))
            {
                String cMenRecu = spmotivo.getSelectedItem().toString();
                if (cMenRecu.trim().equals("Recuperable" ))
                    cRecu = "R";
                if (cMenRecu.trim().equals("Caducado" ))
                    cRecu = "C";
                if (cMenRecu.trim().equals("Deteriorado" ))
                    cRecu = "D";
                if (cMenRecu.trim().equals("Otros Motivos" ))
                    cRecu = "O";
                if (cMenRecu.trim().equals("Seleccionar" ))
                    cRecu = "S";

            }
        }
        // A "0" in position 3 of the trimmed cVarios blocks negative quantities for every licence
        // except "CHC". The trimmed string needs at least 4 characters here or substring throws.
        if (oArticulo.getcVarios().trim().substring(3,4).equals("0") && dCan <0 && !pcShLicencia.trim().equals("CHC")) {
            AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones" ,"");
            PonerFoco();
            return false;
        }
        // Under licence "CHC" the same flag blocks only returns whose reason is C or O. cRecu
        // stays empty when the spinner is hidden or the line is not a return, so this check then
        // never fires.
        if ((oArticulo.getcVarios().trim().substring(3,4).equals("0") && dCan <0 && pcShLicencia.trim().equals("CHC")) && (cRecu.trim().equals("C") || cRecu.trim().equals("O"))) {
            AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones" ,"");
            PonerFoco();
            return false;
        }
        return true;
    }

    private boolean TipoDevolucion(float dCan)
    {
        if (spmotivo.getVisibility() == View.VISIBLE)
        {

            if ((pcTipoDocu.trim().equals("D") && dCan >=0) || (pcTipoDocu.trim().equals("V") && dCan <0))
            {
                String cMenRecu = spmotivo.getSelectedItem().toString();
                // Each reason has its own flag in the trimmed cVarios (positions 5 to 8); "0"
                // rejects that reason. Each substring runs only when its reason is the one
                // selected.
                if ((cMenRecu.trim().equals("Recuperable" ) && oArticulo.getcVarios().trim().substring(5,6).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Recuperables" ,"");
                    PonerFoco();
                    return false;
                }
                if ((cMenRecu.trim().equals("Caducado" ) && oArticulo.getcVarios().trim().substring(6,7).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Caducados" ,"");
                    PonerFoco();
                    return false;
                }
                if ((cMenRecu.trim().equals("Deteriorado" ) && oArticulo.getcVarios().trim().substring(7,8).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Deteriorado" ,"");
                    PonerFoco();
                    return false;
                }
                if ((cMenRecu.trim().equals("Otros Motivos" ) && oArticulo.getcVarios().trim().substring(8,9).equals("0"))) {
                    AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no admite devoluciones Otros Motivos" ,"");
                    PonerFoco();
                    return false;
                }
                // No reason chosen yet is accepted here.
                if (cMenRecu.trim().equals("Seleccionar" ))
                    return true;

            }
        }
        else
        {
            // Outside the spinner case, "N" in position 4 marks an article that cannot be sold.
            if (oArticulo.getcVarios().trim().substring(4,5).equals("N")) {
                AvisoChulo("Aviso","Este art\u00ef\u00bf\u00bdculo no se vende" ,"");
                PonerFoco();
                return false;
            }
        }
        return true;
    }

    private boolean Bloqueado(String cArt, int iPress , String cLote)
    {
        String cQuery = "SELECT * FROM Bloqueo WHERE fcBloArt = ? AND fiBloPres = " + iPress + " AND fcBloLote = ?";
        Cursor rdr = db.rawQuery(cQuery, new String[] { cArt, MdShared.LPAD(cLote,20) });
        boolean lRes = false;

        // Any matching row counts as blocked. pcBloqueado keeps column 3 of the last row and is
        // left unchanged when nothing matches.
        if  (rdr.moveToFirst()) {
            do {
                pcBloqueado = rdr.getString(3);
                lRes = true;
            } while(rdr.moveToNext());

        }
        rdr.close();
        return lRes;
    }

}
