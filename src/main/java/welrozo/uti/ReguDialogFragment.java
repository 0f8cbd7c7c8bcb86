/*
 * Builds a stock adjustment line. Prepara fills a spinner with the movement concepts and, when
 * editing, selects the saved concept and refills the quantities. Aceptar turns the chosen concept
 * into a sign and hands the line to mListener. aCodigos, aLetras and the spinner's labels are
 * parallel lists filled in the same loop, so one spinner position indexes all three. The quantity
 * entered is always positive, and the direction comes only from the concept letter.
 */
package welrozo.uti;

import android.database.Cursor;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import welrozo.app.R;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorReguLIN;
import welrozo.beans.MdShared;
import welrozo.beans.ReguLin;

/**
 * Línea de regularización: la cantidad y el concepto de movimiento (ConceptosMov, ordenados por
 * nombre, código o tipo según pcOrden "1", "2" o "3"). La letra del concepto da el signo: "E"
 * entra en el almacén, cualquier otra sale. Devuelve "Grabar", "ReGrabar" (pcModi "1") o
 * "Cancelar".
 */
public class ReguDialogFragment extends DialogoCantidades {

    public interface onSubmitListener {
        void setOnSubmitListener(String arg, ReguLin oReguLin);
    }

    public onSubmitListener mListener;
    public GestorAuditoria gestorAUDI;
    public GestorReguLIN gestorReguLin;
    public ReguLin oReguLin;
    public String pcOrden, pcTipoTRZ, pcModi, pcSignoAntes;
    public int piLinea;
    public boolean plYaGrabada, plSRCDLin;
    public float pdUndAntes, pdCanAntes;

    private Spinner spConcepto;
    /**
     * Concept codes and trimmed letters, indexed by spinner position. They stay empty when
     * ConceptosMov has no rows, which Aceptar checks before reading them.
     */
    private final ArrayList<Integer> aCodigos = new ArrayList<Integer>();
    private final ArrayList<String> aLetras = new ArrayList<String>();

    public ReguDialogFragment() {
    }

    @Override
    protected void Prepara() {
        // cOrden is always one of three fixed column lists chosen by pcOrden. Any other value,
        // null included, sorts by name.
        String cOrden = "2".equals(pcOrden) ? "fiCovConcepto" : "3".equals(pcOrden) ? "fcCovLetra, fcCovNombre" : "fcCovNombre";
        ArrayList<String> aNombres = new ArrayList<String>();
        int iSel = 0;
        Cursor c = db.rawQuery("SELECT fiCovConcepto, fcCovNombre, fcCovLetra FROM ConceptosMov ORDER BY " + cOrden, null);
        while (c.moveToNext()) {
            // This check runs before the add, so aCodigos.size() is the index this row is about to
            // take. If the saved concept is not found, the first entry stays selected.
            if (plYaGrabada && oReguLin != null && c.getInt(0) == oReguLin.getiConcepto()) iSel = aCodigos.size();
            aCodigos.add(c.getInt(0));
            // Spinner label: code 3, name "Rotura " and letter "S" become "3 Rotura (S)".
            aNombres.add(c.getInt(0) + " " + c.getString(1).trim() + " (" + c.getString(2).trim() + ")");
            aLetras.add(c.getString(2).trim());
        }
        c.close();
        spConcepto = (Spinner) dialog.findViewById(R.id.spConceptoLS);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, aNombres);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spConcepto.setAdapter(adapter);
        spConcepto.setVisibility(View.VISIBLE);
        spConcepto.setSelection(iSel);
        if (plYaGrabada && oReguLin != null)
            PonLinea(oReguLin.getdCANAlm(), oReguLin.getdCANBas(), oReguLin.getdCANLog(), oReguLin.getdCANCom(),
                    oReguLin.getdCANCsm(), oReguLin.getdCantidad());
    }

    @Override
    protected void Aceptar() {
        // Guards the aLetras.get below, which would fail with no entries.
        if (aCodigos.isEmpty()) {
            Aviso("No hay conceptos de movimiento");
            return;
        }
        // Zero and negative quantities are refused because the sign is never taken from the
        // quantity.
        if (dCan <= 0) {
            Aviso("La cantidad debe ser mayor que 0; el concepto da el signo");
            return;
        }
        int iPos = spConcepto.getSelectedItemPosition();
        // Only an exact "E" gives "E"; any other letter, such as "S" or "X", gives "S".
        String cSigno = aLetras.get(iPos).equals("E") ? "E" : "S";
        // The first argument is 0 here, unlike the reload line, which passes its header number.
        // The concept code at iPos, the sign and MdShared.getFechaActual() go last.
        ReguLin o = new ReguLin(0, piLinea, pcCodArt, piPress, oArticulo.getGEsUnd(), oArticulo.getPesAprox(),
                oArticulo.getTol(), iMedida, dTamU, dTamC, oArticulo.getMult(), oArticulo.getUndCom(), oArticulo.getUndLog(),
                oArticulo.getLogBase(), oArticulo.getAlmBase(), oArticulo.getUndAlm(), dUnd, dAlm, dBas, dLog, dCom, dCsm,
                dCan, 0, SiEnvase(),
                oArticulo.getEAlm(), oArticulo.getPreEAlm(), 0, "0", Env(oArticulo.getCanEAlm()),
                oArticulo.getEBas(), oArticulo.getPreEBas(), 0, "0", Env(oArticulo.getCanEBas()),
                oArticulo.getELog(), oArticulo.getPreELog(), 0, "0", Env(oArticulo.getCanELog()),
                oArticulo.getECom(), oArticulo.getPreECom(), 0, "0", Env(oArticulo.getCanECom()),
                oArticulo.getECsm(), oArticulo.getPreECsm(), 0, "0", Env(oArticulo.getCanECSm()),
                oArticulo.getEPes(), oArticulo.getPreEPes(), 0, "0", Env(oArticulo.getCanEPes()),
                oArticulo.getTipArt(), aCodigos.get(iPos), cSigno, MdShared.getFechaActual());
        mListener.setOnSubmitListener("1".equals(pcModi) ? "ReGrabar" : "Grabar", o);
        dismiss();
    }

    @Override
    protected void Cancelar() {
        // Returns the line the dialog was opened with, unchanged.
        mListener.setOnSubmitListener("Cancelar", oReguLin);
    }
}
