package welrozo.uti;

import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorInventa;
import welrozo.beans.Inventa;
import welrozo.beans.MdShared;

/**
 * Línea de inventario: lo contado de un artículo (unidades y cantidad). Se abre con lo ya contado
 * al modificar. Un artículo con trazabilidad y lote obligatorio (general TrzObli con "1" en la
 * posición 1, la del lote) necesita sus lotes leídos (TmpONE). Devuelve "Grabar", "ReGrabar"
 * (plModifica) o "Cancelar" con lo que había.
 */
public class InvEntDialogFragment extends DialogoCantidades {

    public interface onSubmitListener {
        void setOnSubmitListener(String arg, Inventa oInventa, int iID, boolean lModifica);
    }

    public onSubmitListener mListener;
    public GestorAuditoria gestorAUDI;
    public GestorInventa gestorINVENTA;
    public String pcTipoTRZ;
    public boolean plModifica;

    private Inventa oYa;

    public InvEntDialogFragment() {
    }

    @Override
    protected void Prepara() {
        oYa = gestorINVENTA.leeInventa(pcCodArt, piPress);
        if (plModifica && oYa != null) {
            float dMult = Peso() || oArticulo.getMult() == 0 ? 1 : oArticulo.getMult();
            PonLinea(0, 0, 0, 0, Peso() ? oYa.getdUnd() : oYa.getdCan() / dMult, oYa.getdCan());
        }
    }

    @Override
    protected void Aceptar() {
        if (dCan < 0) {
            Aviso("La cantidad contada no puede ser negativa");
            return;
        }
        if (oArticulo.getTrz().trim().equals("1") && !"0".equals(pcTipoTRZ) && String.valueOf(oGeneral.getTrzObli()).startsWith("1")
                && dCan != 0 && gestorONE.Vacio()) {
            Aviso("Artículo con lote obligatorio: lea el lote");
            return;
        }
        Inventa o = new Inventa(pcCodArt, piPress, dUnd, dCan, MdShared.getFechaActual(), 1);
        mListener.setOnSubmitListener(plModifica ? "ReGrabar" : "Grabar", o, 0, plModifica);
        dismiss();
    }

    @Override
    protected void Cancelar() {
        mListener.setOnSubmitListener("Cancelar", oYa != null ? oYa : new Inventa(pcCodArt, piPress, 0, 0, "", 0), 0, plModifica);
    }
}
