package welrozo.uti;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpONE;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    private boolean plModCan;
    private boolean plModDto;
    private boolean plEntryCan;
    private boolean plYaLEAVEUnd;
    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd;
    public String pcModi;
    private int piFoco;
    public boolean plYabtnTrz = false;
    private String pcTarSegunCaja = "0";

    public Articulo oArticulo;
    public PedidosCab oPedidosCab;

    public GestorTmpONE gestorONE;
    public TmpONE oTmpONE;
    public SQLiteDatabase db;

    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etUnd;
    private EditText etLote;

    public interface onSubmitListener {

        void setOnSubmitListener(String cTexto, PedidosLin opedidosLin, boolean lLin_pendientes, boolean lRefLotes);

    }

    private String TesteaTRZ(float dCanTOT, int iUndTOT, String cObliTRZ) {
        String cQuery;
        String cRes = "0";
        float dCAN, dCanSUM = 0;
        int iUnd, iUndSUM = 0;
        int iLinRecogidas = 0;

        Reabre();
        try {
            if (gestorONE.Vacio()) {
                // An empty table gets one row carrying the whole quantity and units, but only if a
                // lot was typed and pcModi is not "1". The date fields are left as empty strings.
                if (!etLote.getText().toString().trim().equals("") && !pcModi.trim().equals("1")) {
                    int iUltimoID = gestorONE.siguienteID();
                    // The default locale may write decimals with a comma, e.g. "2,500000"; it is
                    // turned into "2.500000" so SQL reads one number.
                    cQuery = "INSERT INTO TmpONE(fiONE_ind, fcONECod, fiONEPress, fcONEFea, fcONELote, fcONEFecCad, fcONEFecCon, fcONEFecEnv, fcONEFecFab, fcONEOtros, fcONEInt, fdONECan, fiONEUnd, fiONESin, fcONEAgru) VALUES (" +
                            String.format(Locale.getDefault(), "%d", iUltimoID) +
                            ",?" +
                            ',' + String.format(Locale.getDefault(), "%03d", oArticulo.getPrese()) +
                            ',' + '\'' + '\'' +
                            ",?" +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + '\'' + '\'' +
                            ',' + String.format(Locale.getDefault(), "%f", dCanTOT).replace(",", ".") +
                            ',' + String.format(Locale.getDefault(), "%d", iUndTOT) +
                            ',' + String.format(Locale.getDefault(), "%d", 0) +
                            ',' + '\'' + "U" + '\'' + ")";

                    db.execSQL(cQuery, new Object[]{oArticulo.getCodigo(), MdShared.LoteBD(etLote.getText().toString(), 20)});
                    oTmpONE = gestorONE.leeInd(iUltimoID);
                }
            }

            cQuery = "SELECT * FROM TmpONE";

            Cursor rdr = db.rawQuery(cQuery, null);

            // Columnas: 1 código, 2 presentación, 4 lote, 5 caducidad, 6 consumo, 7 envasado, 8 fabricación, 11 cantidad, 12 unidades
            if (rdr.moveToFirst()) {
                do {
                    iLinRecogidas++;
                    dCAN = rdr.getFloat(11);
                    iUnd = rdr.getInt(12);
                    dCanSUM += dCAN;
                    iUndSUM += iUnd;

                    // Positions 0 to 4 of cObliTRZ mark lot, expiry, consumption, packaging and
                    // manufacture dates as required. It needs at least five characters, or
                    // substring throws and the method returns "21". A later failing check
                    // overwrites an earlier one, so the last failure across all rows wins.
                    if (cObliTRZ.substring(0, 1).trim().equals("1") && rdr.getString(4).trim().equals(""))
                        cRes = "25";

                    if (cObliTRZ.substring(1, 2).trim().equals("1") && rdr.getString(5).trim().equals(""))
                        cRes = "26";

                    if (cObliTRZ.substring(2, 3).trim().equals("1") && rdr.getString(6).trim().equals(""))
                        cRes = "27";

                    if (cObliTRZ.substring(3, 4).trim().equals("1") && rdr.getString(7).trim().equals(""))
                        cRes = "28";

                    if (cObliTRZ.substring(4, 5).trim().equals("1") && rdr.getString(8).trim().equals(""))
                        cRes = "29";

                    // In a "V" document with a positive total, a blocked code, presentation and
                    // lot yields "22", replacing any date error found in that row.
                    if (oPedidosCab.getTipoDoc().trim().equals("V"))
                        if (dCanTOT > 0)
                            if (Bloqueado(rdr.getString(1), rdr.getInt(2), rdr.getString(4)))
                                cRes = "22";

                } while (rdr.moveToNext());
            }

            rdr.close();

            // Quantities are compared only when every row passed the traceability checks.
            if (cRes.trim().equals("0")) {
                //Si la suma de las líneas en ONE <> de CanTOT, pero sólo tiene una línea
                if (iLinRecogidas == 1 && dCanTOT != dCanSUM) {
                    oTmpONE = gestorONE.leeInd(1);
                    if (oTmpONE != null) {
                        gestorONE.RegrabaCAN(1, dCanTOT);
                        gestorONE.RegrabaUND(1, iUndTOT);
                        oTmpONE = gestorONE.leeInd(1);
                        dCanSUM = dCanTOT;
                    }
                }
                //Si las cantidades NO coinciden...
                if (dCanTOT != dCanSUM) {
                    return "21";
                }
            }
        } catch (Exception e) {
            // Any failure shows its message, clears plYabtnTrz and reports "21".
            plYabtnTrz = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            cRes = "21";
        }

        return cRes;
    }


    /**
     * For fields 3 to 6, quantity and line amount are recomputed only when the text differs from
     * the stored value. The tariff is recalculated only when pcTarSegunCaja is not "0".
     */
    private void EmulaENTER() {
        if (piFoco==3) {
            plModCan=true;
            if(etAlm.getText().toString().equals(pcYaAlm)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==4) {
            plModCan=true;
            if(etBas.getText().toString().equals(pcYaBas)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==5) {
            plModCan=true;
            if(etLog.getText().toString().equals(pcYaLog)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==6) {
            plModCan=true;
            if(etCom.getText().toString().equals(pcYaCom)) plModCan=false;
            if(plModCan) {
                fxCan(true);
                if(!pcTarSegunCaja.equals("0")) CalcTarifa();
                fxImpLin();
            }
        }

        if (piFoco==7) {
            plModCan=true;
            plEntryCan=false;
            plYaLEAVEUnd=true;
            if(etUnd.getText().toString().equals(pcYaUnd)) plModCan=false;
            if(plModCan) PulsaENTERUnd();
        }
        if (piFoco==10) PulsaENTERPre();

        // The discount is checked every time, changed or not.
        if (piFoco==11) {
            plModDto=true;
            TestDto();
        }
    }


}
