package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import welrozo.app.R;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.TmpONE;

/**
 * Base de los diálogos de línea de almacén (precarga, recarga, regularización, inventario): la
 * cantidad del artículo por agrupaciones, de mayor a menor: almacén, base, logística, compra,
 * unidades y cantidad. Se ven las agrupaciones que el artículo tiene (UndCom, UndLog, UndAlm y
 * LogBase distintos de 0); al escribir en una, las menores se calculan (Alm x AlmBase = Bas,
 * Bas x LogBase o Alm x UndAlm = Log, Log x UndLog = Com, Com x UndCom = Und, Und x Mult = Can) y las
 * mayores quedan a 0. En artículos de peso (TipArt "2") la cantidad se escribe o, si el artículo
 * gestiona unidades con peso aproximado, unidades x PesAprox. Leído por código de barras, la
 * agrupación del código (U, C, B, A) empieza con 1, y en peso o con trazabilidad la cantidad
 * leída (TmpONE).
 */
abstract class DialogoCantidades extends DialogFragment {

    public SQLiteDatabase db;
    public GestorAlmacen gestorALMA;
    public GestorTmpONE gestorONE;
    public Articulo oArticulo;
    public General oGeneral;
    public TmpONE oTmpONE;
    public String pcCodArt, pcDes, pcResum, pcAgruBarras, pcGenFun, pcUsuFUN, pcUsuREC, pcUsuVAR,
            pcUsuNomArt, pcDos, pcGenEnvases;
    public int pcAgruDef, piPress, piDeciCan, piDeciDto, piDeciPre, piDeciPV;
    public boolean plBarras, plHayImg, plValidadoBoton;
    public float pdSumCan, pdSumUnd;

    // Alm, Bas, Log, Com, Und, Can
    private final EditText[] etNiv = new EditText[6];
    private boolean plCalculando = false;
    protected float dAlm, dBas, dLog, dCom, dCsm, dCan, dUnd, dTamU, dTamC;
    protected int iMedida;
    protected Dialog dialog;

    /** Rellena el diálogo (concepto, cantidades de la línea que se modifica). */
    protected abstract void Prepara();

    /** Valida la cantidad ya calculada y devuelve la línea a quien abrió el diálogo. */
    protected abstract void Aceptar();

    protected abstract void Cancelar();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_lineastock);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) dialog.findViewById(R.id.tvArtLS)).setText(pcCodArt.trim() + "/" + String.format("%03d", piPress) + "  " + pcDes);
        ((TextView) dialog.findViewById(R.id.tvResLS)).setText(pcResum);
        ((TextView) dialog.findViewById(R.id.tvYaLS)).setText("Ya grabado: " + MdShared.fFormataVer(pdSumCan, piDeciCan)
                + (pdSumUnd != 0 ? "  Unidades: " + MdShared.fFormataVer(pdSumUnd, 0) : ""));
        int[] ids = {R.id.etAlmLS, R.id.etBasLS, R.id.etLogLS, R.id.etComLS, R.id.etUndLS, R.id.etCanLS};
        int[] nom = {R.id.tvNomAlmLS, R.id.tvNomBasLS, R.id.tvNomLogLS, R.id.tvNomComLS, R.id.tvNomUndLS, R.id.tvNomCanLS};
        boolean[] vis = {oArticulo.getUndCom() != 0 && oArticulo.getUndLog() != 0 && oArticulo.getUndAlm() != 0,
                oArticulo.getUndCom() != 0 && oArticulo.getUndLog() != 0 && oArticulo.getUndAlm() != 0 && oArticulo.getLogBase() != 0,
                oArticulo.getUndCom() != 0 && oArticulo.getUndLog() != 0, oArticulo.getUndCom() != 0, true, true};
        String[] txt = {"Almacén x " + fmt(oArticulo.getUndAlm(), 0), "Base x " + fmt(oArticulo.getLogBase(), 0),
                "Logística x " + fmt(oArticulo.getUndLog(), 0), "Compra x " + fmt(oArticulo.getUndCom(), 0),
                "Unidades" + (Peso() ? "" : " x " + fmt(Mult(), piDeciCan)), "Cantidad"};
        for (int i = 0; i < 6; i++) {
            final int iNiv = i;
            etNiv[i] = (EditText) dialog.findViewById(ids[i]);
            etNiv[i].setText(fmt(0, i == 5 ? piDeciCan : 0));
            etNiv[i].setVisibility(vis[i] ? View.VISIBLE : View.GONE);
            ((TextView) dialog.findViewById(nom[i])).setText(txt[i]);
            dialog.findViewById(nom[i]).setVisibility(vis[i] ? View.VISIBLE : View.GONE);
            etNiv[i].addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    if (!plCalculando) Recalcula(iNiv);
                }
            });
        }
        // La cantidad se escribe en peso; en el resto sale de las unidades, salvo que el general
        // (posición 4 de Fun) deje cambiarla cuando el multiplicador no es 1.
        etNiv[5].setEnabled(Peso() || (Mult() != 1 && pcGenFun != null && pcGenFun.length() > 3 && pcGenFun.charAt(3) == '1'));
        TamC();

        Prepara();
        if (plBarras) {
            if (Peso()) {
                if (oTmpONE != null && oTmpONE.getCan() != 0) PonNivel(5, oTmpONE.getCan());
            } else if (oArticulo.getTrz().trim().equals("1") && oTmpONE != null) {
                PonNivel(5, oTmpONE.getCan());
            } else {
                int iNiv = pcAgruBarras == null || pcAgruBarras.trim().length() == 0 ? -1 : "ACUB".indexOf(pcAgruBarras.trim());
                if (iNiv >= 0) {
                    iNiv = new int[]{0, 3, 4, 2}[iNiv];
                    if (etNiv[iNiv].getVisibility() == View.VISIBLE) PonNivel(iNiv, 1);
                }
            }
        }

        dialog.findViewById(R.id.btnAceptarLS).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (EditText et : etNiv) {
                    if (et.getVisibility() == View.VISIBLE && !MdShared.isNumerico(et.getText().toString(), et == etNiv[5] || et == etNiv[4] ? piDeciCan : 0)) {
                        Aviso("Cantidad incorrecta");
                        return;
                    }
                }
                Calcula();
                Aceptar();
            }
        });
        dialog.findViewById(R.id.btnCancelarLS).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cancelar();
                dismiss();
            }
        });
        return dialog;
    }

    /** Pone el valor de una agrupación como si se hubiera escrito (recalcula las demás). */
    protected void PonNivel(int iNiv, float dValor) {
        etNiv[iNiv].setText(fmt(dValor, iNiv >= 4 ? piDeciCan : 0));
    }

    /** Prepara los valores de la línea que se modifica: la cantidad por agrupaciones grabada. */
    protected void PonLinea(float dAlmL, float dBasL, float dLogL, float dComL, float dCsmL, float dCanL) {
        float[] d = {dAlmL, dBasL, dLogL, dComL, dCsmL, dCanL};
        plCalculando = true;
        for (int i = 0; i < 6; i++) etNiv[i].setText(fmt(d[i], i >= 4 ? piDeciCan : 0));
        plCalculando = false;
    }

    private void Recalcula(int iNiv) {
        if (Peso() && iNiv == 5) return;
        float[] n = new float[6];
        n[iNiv] = val(etNiv[iNiv]);
        for (int j = iNiv + 1; j < 6; j++) n[j] = Baja(j, n);
        plCalculando = true;
        for (int i = 0; i < 6; i++) {
            if (i != iNiv && !(i == 5 && Peso() && !PesoUnidades()))
                etNiv[i].setText(fmt(n[i], i >= 4 ? piDeciCan : 0));
        }
        plCalculando = false;
    }

    // Valor de la agrupación j calculado desde la mayor.
    private float Baja(int j, float[] n) {
        switch (j) {
            case 1: return n[0] * oArticulo.getAlmBase();
            case 2: return etNiv[1].getVisibility() == View.VISIBLE ? n[1] * oArticulo.getLogBase() : n[0] * oArticulo.getUndAlm();
            case 3: return n[2] * oArticulo.getUndLog();
            case 4: return n[3] * oArticulo.getUndCom();
            default:
                if (Peso()) return MdShared.Redondea(n[4] * oArticulo.getPesAprox(), piDeciCan);
                return MdShared.Redondea(n[4] * Mult(), piDeciCan);
        }
    }

    /** Deja en dAlm..dCan y dUnd la cantidad del diálogo. */
    protected void Calcula() {
        dAlm = ValorVisible(0);
        dBas = ValorVisible(1);
        dLog = ValorVisible(2);
        dCom = ValorVisible(3);
        dCsm = ValorVisible(4);
        dCan = MdShared.Redondea(val(etNiv[5]), piDeciCan);
        dUnd = Peso() && oArticulo.getGEsUnd().trim().equals("1") ? Math.round(dCsm) : 0;
        iMedida = MdShared.isNumerico(oArticulo.getMed(), 0) ? Integer.parseInt(oArticulo.getMed().trim()) : 6;
    }

    // Tamaños de unidad y caja según el tipo de artículo.
    private void TamC() {
        dTamU = oArticulo.getSumTam() <= 0 ? 1 : oArticulo.getSumTam();
        dTamC = dTamU / (oArticulo.getMult() != 0 && !Peso() ? oArticulo.getMult() : 1);
        if (dTamC <= 0) dTamC = 1;
        if (Peso()) dTamU = dTamC = 1;
    }

    protected boolean Peso() {
        return oArticulo.getTipArt().trim().equals("2");
    }

    private boolean PesoUnidades() {
        return oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0;
    }

    private float Mult() {
        return oArticulo.getMult() == 0 ? 1 : oArticulo.getMult();
    }

    /** Con envases en el artículo (tipo "4") la línea los lleva. */
    protected String SiEnvase() {
        return oArticulo.getTipArt().trim().equals("4") ? "1" : "0";
    }

    /** Envases por agrupación del artículo, como mínimo 1. */
    protected static float Env(float dCanEnv) {
        return dCanEnv <= 0 ? 1 : dCanEnv;
    }

    private float ValorVisible(int i) {
        return etNiv[i].getVisibility() == View.VISIBLE ? val(etNiv[i]) : 0;
    }

    private static float val(EditText et) {
        return MdShared.StringToFloat(et.getText().toString());
    }

    private static String fmt(float d, int iDeci) {
        return MdShared.fFormataVer(d, iDeci);
    }

    protected void Aviso(String cMensaje) {
        new AlertDialog.Builder(getActivity()).setTitle(pcCodArt.trim()).setMessage(cMensaje)
                .setPositiveButton("Aceptar", null).show();
    }
}
