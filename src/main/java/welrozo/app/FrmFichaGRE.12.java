package welrozo.app;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorAlmaWW;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorArtiDat;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorOrdRutas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorRenta;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TabRenta;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * Fragment that reads general, agent, client, order and article data from the local SQLite
 * database and shows notice dialogs for picking articles. Setup must run in order: AbrirBD,
 * CargaGestores, CargaGenerales, then CargaAgente, since each step uses what the previous one set.
 */
public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener,
        ArtiDialogFragment.onSubmitListener

{
    /**
     * These fields are static, so every instance of this fragment shares them and each
     * leeParametros call overwrites them for all.
     */
    private static String pcShPedido;
    private static String pcshDelegacion;
    private static String pcShEmpresa;
    private static String pcShURL;
    private static String pcShLicencia;

    private int piTabNego;

    private int piDE;
    private String pcCli;
    private String pcClasesCLI;
    private boolean plTieneWS;
    private boolean plDesFicha;
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciPre;
    private boolean plshServicioGPS = false;
    int piSize = 0;

    boolean plYapulsado = false;
    boolean plYaAviso = false;
    boolean plArtRepe = false;
    boolean plNoNego = false;
    boolean plFichaModifica;

    private Dialog customDialog = null;
    private Dialog customDialog3 = null;

    private Cliente oCliente;
    private PedidosCab oPedidosCab;
    private PedidosLin oPedidosLin;
    private Agente oAgente;
    private General oGeneral;
    private Articulo oArticulo;
    private ArtiDat oArtiDat;
    private TabRenta oTabRenta;
    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorAgente gestorAGE;
    private GestorGeneral gestorGEN;
    private GestorCliente gestorCLI;
    private GestorNECli gestorNECli;
    private GestorArt gestorART;
    private GestorPedCAB gestorPEDCAB;
    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorTmpIvas gestorTMPIVAS;
    private GestorOfertas gestorOFERTA;
    private GestorPromExt gestorPROMEXT;
    private GestorResiduos gestorTR;
    private GestorAuditoria gestorAUDI;
    private GestorAuditoriaGPS gestorAUDIGPS;
    private GestorOrdRutas gestorORDRUT;
    private GestorAlmacen gestorALMA;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorAlmaWW gestorALMAWW;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private GestorTmpONE gestorONE;
    private GestorArtiDat gestorARTDAT;
    private GestorRenta gestorRENTA;

    /**
     * The window state keeps the keyboard hidden from now on; the explicit hide below only acts
     * when some view holds focus, since it needs that view's window token.
     */
    public void OcultaTeclado() {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View cur_focus = getActivity().getCurrentFocus();
        if (cur_focus != null) {
            inputMethodManager.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
        }
    }

    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(getActivity());
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Needs db from AbrirBD first. On failure the gestores created so far stay set and the rest
     * stay null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorCLI = new GestorCliente(db);
            gestorNECli = new GestorNECli(db);
            gestorART = new GestorArt(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTR = new GestorResiduos(db);
            gestorAUDI = new GestorAuditoria(db);
            gestorAUDIGPS = new GestorAuditoriaGPS(db);
            gestorORDRUT = new GestorOrdRutas(db);
            gestorALMA = new GestorAlmacen(db);
            gestorALMATRZ = new GestorAlmacenTRZ(db);
            gestorALMAWW = new GestorAlmaWW(db);
            gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
            gestorONE = new GestorTmpONE(db);
            gestorARTDAT = new GestorArtiDat(db);
            gestorRENTA = new GestorRenta(db);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    public void leeParametros() {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros",
                Context.MODE_PRIVATE);
        pcShEmpresa = prefe.getString("empresa", "");
        pcshDelegacion = prefe.getString("delegacion", "");
        plshServicioGPS = prefe.getBoolean("sdGPS", false);
        pcShLicencia = prefe.getString("licencia", "");
        plYaAviso = prefe.getBoolean("avisoficha", false);
        plFichaModifica = prefe.getBoolean("ModFicha", false);
        pcShURL = "http://" + prefe.getString("externa", "") + ":"
                + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
        plTieneWS = prefe.getBoolean("tieneWS", false);
        plDesFicha = prefe.getBoolean("fichaDes", false);

    }

    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            piDeciCan = oGeneral.getDeciCan();
            piDeciDto = oGeneral.getDeciDto();
            piDeciPre = oGeneral.getDeciPre();
            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Reads oGeneral, so CargaGenerales must have run before this.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());

            return oAgente != null;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * When the table is absent, oTabRenta keeps its previous value, which may be null.
     */
    private void CargaTabRenta() {
        try {
            if (gestorRENTA.HayTabla()) {
                oTabRenta = gestorRENTA.leeTabRenta();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "CargaRenta() " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private boolean CargaCliente() {
        try {
            oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(), "%d", piDE));

            return oCliente != null;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void CargaClasesCLI() {
        pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
    }

    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor,
                              float dnumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
            return oPedidosCab != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private boolean leeArt(String cCodigo, String cDE) {
        try {
            oArticulo = gestorART.leeArt(cCodigo, cDE, true);

            return oArticulo != null;

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Despite the name, this counts the rows the query returns and reads no value. Only failures
     * while stepping the cursor give -1; an exception from rawQuery itself reaches the caller.
     */
    public int ExecuteScalar(String cQuery) {
        int iNum = 0;
        Cursor cursor = db.rawQuery(cQuery, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }

    /**
     * db is closed before its helper. myBDAdapter is not null-checked, so AbrirBD must have run.
     */
    private void Salida() {

        if (db != null) {
            db.close();
        }

        myBDAdapter.close();

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private boolean TienePrese(String cCodigo) {
        // The code is passed through MdShared.LPAD to width 10 before the lookup.
        String s = MdShared.LPAD(cCodigo, 10);
        return gestorART.TienePrese(s);
    }

    /**
     * Formats dVal1 + dVal2 and appends "*" when both are nonzero, so the mark shows two amounts
     * were combined. iDigDecimal must be within 0..5: "%.5f" leaves five fraction digits and a
     * larger count throws.
     */
    private String fFormataCanArt(Float dVal1, float dVal2, int iDigEntero,
                                  int iDigDecimal) {
        boolean lNeg = false;
        boolean lMarca = false;
        if (dVal1 != 0 && dVal2 != 0) {
            lMarca = true;
        }
        Float f = dVal1 + dVal2;
        if (f < 0) {
            lNeg = true;
            // The sign is removed before formatting and added back after trimming, so padding
            // never sits between "-" and the digits.
            f = 0 - f;
        }
        int iEntero = f.intValue();
        String cEntero = MdShared.LPAD(
                MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7)
                        .substring(0, iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = f - dEntero;
        // The fraction formats as "0.xxxxx" (or "0,xxxxx" under a comma locale). substring(2)
        // drops the leading zero and separator. For example, 0.25 gives "25000", cut to "25" when
        // iDigDecimal is 2.
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5)
                .substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0) {
            cResul = cEntero;
        } else {
            cResul = cEntero + "," + cDecimal;
        }
        if (lNeg) {
            cResul = "-" + cResul.trim();
        }
        if (lMarca) {
            cResul = cResul.trim() + "*";
        }

        return cResul;
    }

    /**
     * Same as fFormataCanArt for a single value with no "*" mark; the same 0..5 limit on
     * iDigDecimal applies.
     */
    private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal) {
        boolean lNeg = false;
        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }
        int iEntero = dValor.intValue();
        String cEntero = MdShared.LPAD(
                MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7)
                        .substring(0, iDigEntero).trim(), iDigEntero);
        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;
        String cDecimal = String.format(Locale.getDefault(), "%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5)
                .substring(0, iDigDecimal);
        String cResul;
        if (iDigDecimal == 0) {
            cResul = cEntero;
        } else {
            cResul = cEntero + "," + cDecimal;
        }
        if (lNeg) {
            cResul = "-" + cResul.trim();
        }

        return cResul;
    }

    /**
     * A comma is turned into a dot, which Integer.parseInt still rejects, so decimal text such as
     * "3,5" returns 0. Any unparseable text also returns 0; null is not caught.
     */
    private int StringToInteger(String cValor) {
        try {
            int iRes = (int) Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Accepts either "," or "." as the decimal separator. Unparseable text returns 0, which cannot
     * be told apart from a real zero.
     */
    private float StringToFloat(String cValor) {
        try {
            float iRes = (float) Float.parseFloat(cValor.trim().replace(",",
                    "."));
            return iRes;
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * "%f" under a comma locale writes "2,500000". The replace gives "2.500000", so
     * Float.parseFloat can read the result back.
     */
    private String FloatToString(float dValor, int iDeci) {
        String cValor = String.format(Locale.getDefault(), "%f", dValor);
        return cValor.replace(",", ".");
    }

    public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2) {

        // Each call replaces the customDialog reference. It is not cancelable, so only Aceptar
        // closes it.
        customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);

        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN = (LinearLayout) customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    public void dialogoAviso(String cTitu, String cMensaje, String cMensaje2,
                             ArtListAdapter adap) {

        customDialog3 = null;
        customDialog3 = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog3.setCancelable(false);

        customDialog3.setContentView(R.layout.dialgo_avisofi);

        TextView tvTitu = (TextView) customDialog3.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa = (TextView) customDialog3.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        ListView lvobje = (ListView) customDialog3.findViewById(R.id.listView1);
        lvobje.setAdapter(adap);

        TextView tvSize = (TextView) customDialog3.findViewById(R.id.textView2);
        tvSize.setText("(" + piSize + ")");

        LinearLayout lyreferencias = (LinearLayout) customDialog3.findViewById(R.id.lyreferencias);

        // The references block is hidden when piSize is 0; the count label is still set.
        if (piSize == 0) {
            lyreferencias.setVisibility(View.GONE);
        }

        LinearLayout lybtAcep = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        lybtAcep.setVisibility(View.VISIBLE);

        lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {

                String cArt;
                String cPress;
                boolean lValido = true;
                ArtListAdapter artlis = (ArtListAdapter) parent.getAdapter();
                cArt = artlis.getCodigo(position);
                cPress = String.valueOf(artlis.getPress(position));

                // Rows with a blank code or presentation, or marked "NOINFO", are ignored, and so
                // is every row while plFichaModifica is set.
                if (!cArt.trim().equals("") && !cPress.trim().equals("")
                        && !cArt.trim().equals("NOINFO") && !plFichaModifica) {
                    if (gestorART.Existe(cArt, cPress)) {
                        // The negotiation check only applies when piTabNego is nonzero; otherwise
                        // every existing article passes.
                        if (piTabNego != 0) {
                            lValido = SiNegociado(cArt, cPress);
                        }
                        if (lValido) {
                            ComprobarArt(pcShPedido);
                            // This test uses plArtRepe as it stands right after ComprobarArt runs.
                            if (!plArtRepe) {
                                DialogoLin2("", "", 0, 0, cArt,
                                        Integer.parseInt(cPress));
                            } else {
                                NoRepeArt();
                                // plYapulsado is cleared on each rejection so that another press
                                // is accepted.
                                plYapulsado = false;
                            }
                        } else {
                            AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
                            plNoNego = true;
                            plYapulsado = false;
                        }

                    } else {
                        AvisoChulo("", "Articulo no existe", "");
                    }
                }
            }
        });

        Button btAceptar = (Button) customDialog3.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the acknowledgement under "avisoficha", the key leeParametros loads into
                // plYaAviso.
                siAvisoShared(true);
                plYaAviso = true;
                customDialog3.dismiss();
            }
        });

        customDialog3.show();
    }

    private void siAvisoShared(boolean lSiAviso) {
        SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the dialog closes.
        prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
    }

    private boolean leeArtDat(String cCodigo, String cDE) {

        try {
            oArtiDat = gestorARTDAT.leer(cCodigo, cDE);
            return oArtiDat != null;
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Uses the current oPedidosLin, which must be loaded. Only lines with Televenta "1" are
     * removed. Renumera runs after QuitaLin over the same order key (eje, ser, cen, ter, num).
     */
    private void AnulaLineaTeleventa(int iLin, int iSub) {

        try {

            if (oPedidosLin.getTeleventa().trim().equals("1")) {
                gestorPEDLIN.QuitaLin(pcShPedido, iLin, iSub, oPedidosLin.getEje(),
                        oPedidosLin.getSer(), oPedidosLin.getCen(),
                        oPedidosLin.getTer(), oPedidosLin.getNum());
                gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(),
                        oPedidosLin.getSer(), oPedidosLin.getCen(),
                        oPedidosLin.getTer(), oPedidosLin.getNum());
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
