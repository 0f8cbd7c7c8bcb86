/*
 * Builds one preload line from the quantities DialogoCantidades has worked out. When a saved line
 * is being changed, its stored breakdown is loaded into the fields first. Aceptar packs the
 * quantities, the article's packing data and its container data into a Precarga for the listener,
 * and Cancel returns the line it was given.
 */
package welrozo.uti;

import welrozo.bbdd.GestorPrecarga;
import welrozo.beans.Precarga;

/**
 * Línea de precarga: la cantidad que se pide cargar de un artículo. Devuelve la línea con
 * "Grabar" (nueva), "ReGrabar" (modificada desde la lista, pcModi "1") o "Cancelar".
 */
public class PrecaDialogFragment extends DialogoCantidades {

    /**
     * For Cancelar, oPre is passed back exactly as it was given, so it can be null.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String arg, Precarga oPre);
    }

    public onSubmitListener mListener;
    public GestorPrecarga gestorPRE;
    public Precarga oPre;
    public String pcModi;
    public boolean plYaGrabada, plSRCDLin;
    public float pdUndAntes, pdCanAntes;

    public PrecaDialogFragment() {
    }

    @Override
    protected void Prepara() {
        // Only a line that is already saved and present is loaded. PonLinea writes the values
        // without recalculating, so the stored breakdown appears just as it was saved.
        if (plYaGrabada && oPre != null)
            PonLinea(oPre.getdCANAlm(), oPre.getdCANBas(), oPre.getdCANLog(), oPre.getdCANCom(), oPre.getdCANCsm(), oPre.getdCantidad());
    }

    @Override
    protected void Aceptar() {
        // Zero and negative quantities are rejected.
        if (dCan <= 0) {
            Aviso("La cantidad debe ser mayor que 0");
            return;
        }
        Precarga o = new Precarga(pcCodArt, piPress, oArticulo.getGEsUnd(), oArticulo.getPesAprox(), oArticulo.getTol(),
                iMedida, dTamU, dTamC, oArticulo.getMult(), oArticulo.getUndCom(), oArticulo.getUndLog(),
                oArticulo.getLogBase(), oArticulo.getAlmBase(), oArticulo.getUndAlm(), dUnd, dAlm, dBas, dLog, dCom, dCsm,
                dCan, 0, SiEnvase(),
                oArticulo.getEAlm(), oArticulo.getPreEAlm(), 0, "0", Env(oArticulo.getCanEAlm()),
                oArticulo.getEBas(), oArticulo.getPreEBas(), 0, "0", Env(oArticulo.getCanEBas()),
                oArticulo.getELog(), oArticulo.getPreELog(), 0, "0", Env(oArticulo.getCanELog()),
                oArticulo.getECom(), oArticulo.getPreECom(), 0, "0", Env(oArticulo.getCanECom()),
                oArticulo.getECsm(), oArticulo.getPreECsm(), 0, "0", Env(oArticulo.getCanECSm()),
                oArticulo.getEPes(), oArticulo.getPreEPes(), 0, "0", Env(oArticulo.getCanEPes()),
                oArticulo.getTipArt(), 0, 0);
        // "ReGrabar" only when pcModi is exactly "1"; any other value, null included, saves the
        // line as new.
        mListener.setOnSubmitListener("1".equals(pcModi) ? "ReGrabar" : "Grabar", o);
        dismiss();
    }

    @Override
    protected void Cancelar() {
        mListener.setOnSubmitListener("Cancelar", oPre);
    }
}
