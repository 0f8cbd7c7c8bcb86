/*
 * Validates a reload line's quantity, inserts the reload header row on the first accepted line and
 * hands the built TrasLin to mListener. Prepara refills the inherited quantity fields from a saved
 * line when editing. Aceptar reads the quantities that the DialogoCantidades base keeps (dCan,
 * dUnd and the rest) and checks them before any database write. piRecarga is shared state: it
 * starts at 0, Aceptar sets it when it inserts the header, and the listener receives it together
 * with the line.
 */
package welrozo.uti;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorTrasCAB;
import welrozo.bbdd.GestorTrasLIN;
import welrozo.beans.Almacen;
import welrozo.beans.MdShared;
import welrozo.beans.TrasCab;
import welrozo.beans.TrasLin;

/**
 * Línea de recarga: lo que se carga en el vehículo (en negativo, lo que se descarga). Si la
 * recarga aún no tiene número, crea su cabecera (el del emisor o el siguiente) y lo devuelve con
 * lNuevaReca. Con control de existencias del agente, lo descargado no puede pasar de lo que hay.
 * Devuelve "Grabar", "ReGrabar" (pcModi "1") o "Cancelar".
 */
public class RecaDialogFragment extends DialogoCantidades {

    /**
     * Receives the action, the new line, whether this accept inserted the TrasCab row, and the
     * reload number now in use.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cAccion, TrasLin oTrasLin, boolean lNuevaReca, int iRecarga);
    }

    public onSubmitListener mListener;
    public GestorAuditoria gestorAUDI;
    public GestorTrasCAB gestorTRASCAB;
    public GestorTrasLIN gestorTRASLIN;
    public TrasCab oTrasCab;
    public TrasLin oTrasLin;
    /**
     * piRecarga 0 means no header exists yet. When piEmiReca is non-zero, a new header takes that
     * number instead of the next free ID.
     */
    public int piRecarga, piAlmacen, piEmiReca, piLinea;
    public String pcTipoTRZ, pcUsuExiControl, pcModi;
    public boolean plRecarga, plYaGrabada, plSRCDLin;
    /**
     * pdCanAntes is the line's quantity before this edit; the stock check subtracts it from the
     * store's current stock.
     */
    public float pdUndAntes, pdCanAntes;

    public RecaDialogFragment() {
    }

    @Override
    protected void Prepara() {
        if (plYaGrabada && oTrasLin != null)
            PonLinea(oTrasLin.getdCANAlm(), oTrasLin.getdCANBas(), oTrasLin.getdCANLog(), oTrasLin.getdCANCom(),
                    oTrasLin.getdCANCsm(), oTrasLin.getdCantidad());
    }

    @Override
    protected void Aceptar() {
        if (dCan == 0) {
            Aviso("Cantidad a cero");
            return;
        }
        // Only outgoing quantities are checked, and only with agent stock control on. Example:
        // stock 10 and pdCanAntes 3 give dExi 7; dCan -8 leaves -1, so the line is refused, while
        // dCan -7 passes with 0 left. A missing Almacen row counts as 0 stock.
        if (dCan < 0 && "1".equals(pcUsuExiControl)) {
            Almacen oAlma = gestorALMA.leeAlmacen(pcCodArt, piPress, pcDos);
            float dExi = (oAlma == null ? 0 : oAlma.getdCan()) - pdCanAntes;
            if (dExi + dCan < 0) {
                Aviso("Existencias insuficientes para descargar (" + MdShared.fFormataVer(dExi, piDeciCan) + ")");
                return;
            }
        }
        boolean lNuevaReca = false;
        // The number stays in piRecarga, so a later accept in the same dialog adds lines to this
        // header instead of inserting a second one.
        if (piRecarga == 0) {
            piRecarga = piEmiReca != 0 ? piEmiReca : gestorTRASCAB.siguienteID();
            // One Date feeds both the date and the time columns, so they describe the same
            // instant.
            Date ahora = new Date();
            db.execSQL("INSERT INTO TrasCab(fiTrasNum, fcTrasFecha, fiTrasAlmaD, fiTrasAge, fcTrasHora) VALUES (?,?,?,?,?)",
                    new Object[]{piRecarga, new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(ahora), piAlmacen,
                            oGeneral.getAge(), new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(ahora)});
            lNuevaReca = true;
        }
        // By this point piRecarga is non-zero, so the line always points at an existing header.
        TrasLin o = new TrasLin(piRecarga, piLinea, pcCodArt, piPress, oArticulo.getGEsUnd(), oArticulo.getPesAprox(),
                oArticulo.getTol(), iMedida, dTamU, dTamC, oArticulo.getMult(), oArticulo.getUndCom(), oArticulo.getUndLog(),
                oArticulo.getLogBase(), oArticulo.getAlmBase(), oArticulo.getUndAlm(), dUnd, dAlm, dBas, dLog, dCom, dCsm,
                dCan, 0, SiEnvase(),
                oArticulo.getEAlm(), oArticulo.getPreEAlm(), 0, "0", Env(oArticulo.getCanEAlm()),
                oArticulo.getEBas(), oArticulo.getPreEBas(), 0, "0", Env(oArticulo.getCanEBas()),
                oArticulo.getELog(), oArticulo.getPreELog(), 0, "0", Env(oArticulo.getCanELog()),
                oArticulo.getECom(), oArticulo.getPreECom(), 0, "0", Env(oArticulo.getCanECom()),
                oArticulo.getECsm(), oArticulo.getPreECsm(), 0, "0", Env(oArticulo.getCanECSm()),
                oArticulo.getEPes(), oArticulo.getPreEPes(), 0, "0", Env(oArticulo.getCanEPes()),
                oArticulo.getTipArt(), "0");
        mListener.setOnSubmitListener("1".equals(pcModi) ? "ReGrabar" : "Grabar", o, lNuevaReca, piRecarga);
        dismiss();
    }

    @Override
    protected void Cancelar() {
        // Passes back the line the dialog was given, unchanged, with lNuevaReca false; unlike
        // Aceptar, it does not call dismiss here.
        mListener.setOnSubmitListener("Cancelar", oTrasLin, false, piRecarga);
    }
}
