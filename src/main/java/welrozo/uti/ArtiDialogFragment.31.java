package welrozo.uti;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import welrozo.adapters.CustomSeekBar;
import welrozo.app.R;
import welrozo.bbdd.GestorRenta;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.ProgressItem;
import welrozo.beans.TabRenta;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    public SQLiteDatabase db;
    public General oGeneral;
    public PedidosCab oPedidosCab;

    //****************************************************************
    //Virtuales
    //****************************************************************
    private CustomSeekBar seekbar;
    ArrayList<ProgressItem> progressItemList;
    ProgressItem mProgressItem;

    private TextView lblExi;
    private Button btnCoe, btnEstad, btnDto, btnPrE, btnOfe, btnProm, btnMenos, btnTexto, btnTRZ;
    private LinearLayout lyPulsa, lyTRZ, lyRenta;
    private CheckBox chkPre, chkCoe, chkOfe;
    Spinner spInci, spmotivo;

    //Control Preferencia Stocks WEB
    private Dialog DialogExistWS = null;       //Asigancion del Dialog personalizado
    private String pcExi = "";               //Stock REAL DISPONIBLE
    boolean plErrorDgExiWS = false;         //Error en el dialogo de existencias WEB
    EditText etExDis, etExFut;                 //Campos Edit para Stock WEB
    EditText etFRecibir, etFServir;
    EditText etPedRec, etPedSer, etPedRes;    //Numero Pedido Varios
    TextView tvPedRes;                        //Texto Numero Pedido Servir
    private String pcFechaRecibir;
    private String pcFechaServir;
    private boolean plWS;                     //Log. no pasar mas de una vez
    private boolean plErrWS;                  //Log. Error al invocar al WS
    private EditText etDto;
    private EditText etLote;
    Button btAceptar;
    public GestorRenta gestorRENTA;
    public TabRenta oTabRenta;
    /**
     * Looks up the maximum profitability for a sales base in a ten-band table: the first band
     * whose limit covers the base wins, and a limit of 0 means open-ended, so it catches every
     * larger base. Example: dHasta1=100, dHasta2=0 gives dValor1 for 80 and dValor2 for 150. If
     * all ten limits are non-zero and below the base, the result stays 0.
     */
    private float CalMaxRenta(float dBase){
        float dImp = 0;
        float dBaseCal = 0;
        boolean lInv = false;
        // A negative base (a credit document) is looked up by its absolute value and the band
        // value is negated on return, so -150 yields -dValor2 in the example above.
        if (dBase<0){
            lInv=true;
            dBaseCal=0-dBase;
        }else{
            dBaseCal=dBase;
        }

        if (dBaseCal <= oTabRenta.getdHasta1() || oTabRenta.getdHasta1() == 0) {
            dImp = oTabRenta.getdValor1();
        } else {
            if (dBaseCal <= oTabRenta.getdHasta2() || oTabRenta.getdHasta2() == 0 ) {
                dImp = oTabRenta.getdValor2();
            } else {
                if (dBaseCal <= oTabRenta.getdHasta3() || oTabRenta.getdHasta3() == 0) {
                    dImp = oTabRenta.getdValor3();
                } else {
                    if (dBaseCal <= oTabRenta.getdHasta4() || oTabRenta.getdHasta4() == 0) {
                        dImp = oTabRenta.getdValor4();
                    } else {
                        if (dBaseCal <= oTabRenta.getdHasta5() || oTabRenta.getdHasta5() == 0) {
                            dImp = oTabRenta.getdValor5();
                        } else {
                            if (dBaseCal <= oTabRenta.getdHasta6() || oTabRenta.getdHasta6() == 0) {
                                dImp = oTabRenta.getdValor6();
                            } else {
                                if (dBaseCal <= oTabRenta.getdHasta7() || oTabRenta.getdHasta7() == 0) {
                                    dImp = oTabRenta.getdValor7();
                                } else {
                                    if (dBaseCal <= oTabRenta.getdHasta8() || oTabRenta.getdHasta8() == 0) {
                                        dImp = oTabRenta.getdValor8();
                                    } else {
                                        if (dBaseCal <= oTabRenta.getdHasta9() || oTabRenta.getdHasta9() == 0) {
                                            dImp = oTabRenta.getdValor9();
                                        } else {
                                            if (dBaseCal <= oTabRenta.getdHasta10() || oTabRenta.getdHasta10() == 0) {
                                                dImp = oTabRenta.getdValor10();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (lInv==true){
            dImp=0-dImp;
        }
        return dImp;
    }
    //****************************************************************
    //Fin Virtuales
    //****************************************************************


    public interface onSubmitListener {
        /**
         * Called back with the article code, the order line and whether the line was deleted or
         * modified.
         */
        void setOnSubmitListener(String codigo, PedidosLin pedido, boolean plEli, boolean plModificado);
    }


    private void CalculaRenta() {
        //Calcula los datos necesarios para el seekbar
        float dPorRen = 0;
        float dTOTVen = 0;
        float dTOTCos = 0;

        try {

            String cQuery = "SELECT B.fcArticulo, B.fiPress, B.fdPrecio, B.fdCan,B.fdDto, B.fcPrE, B.fiProm, ";
            cQuery = cQuery + "B.fcCoE,B.fcOfe, B.fiSubLinea, B.fcCoECla, B.fcOfeCla,B.fiOfeTip, ";
            cQuery = cQuery + "B.fcPrECla, B.fcClaveLP, B.fcClaveAP,A.fcArtVarios, A.fiArtFab ";
            cQuery = cQuery + "FROM (Articulos as A INNER JOIN PedidosLin as B ";
            cQuery = cQuery + "On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) ";
            // fiEje is padded to four digits and fdNum is written with %f; the comma is replaced
            // because the default locale may use it as the decimal separator, which SQL would not
            // accept.
            cQuery = cQuery + "WHERE B.fcPed = ? AND B.fiEje = " + (String.format(Locale.getDefault(), "%04d", piShEjercicio)) + "  AND B.fcSer = ? AND B.fiCen = " + (String.format(Locale.getDefault(), "%d", piShCentro)) + "  AND B.fiTer = " + StringToInteger(pcShEmisor) + "  AND B.fdNum = " + (String.format(Locale.getDefault(), "%f", pdShNumero)).replace(",", ".") + " ";
            cQuery = cQuery + "ORDER BY B.fiLinea ";

            Cursor cr = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (cr.moveToFirst()) {
                do {
                    String cArt = cr.getString(0);
                    int iPre = cr.getInt(1);
                    float dPreVen = cr.getFloat(2);
                    float dPreCos = 0;
                    float dCan = cr.getFloat(3);
                    float dDtolin = cr.getFloat(4);
                    String cPrE = cr.getString(5);
                    int iProm = cr.getInt(6);
                    String cCoE = cr.getString(7);
                    String cOfe = cr.getString(8);
                    int iSublin = cr.getInt(9);
                    String cCoECla = cr.getString(10);
                    String cOfeCla = cr.getString(11);
                    int iOfeTipo = cr.getInt(12);
                    String cPrCla = cr.getString(13);
                    String cClaLP = cr.getString(14);
                    String cClaAP = cr.getString(15);
                    String cArtVar = cr.getString(16);
                    int iArtFab = cr.getInt(17);
                    boolean lEntra = false;

                    // With the CHC licence every line counts unless excluded: lines whose quantity
                    // sign does not match the document type (positive on "D", negative on "V"),
                    // main lines with promotion above 1, with a CoE or Ofe flag plus its key
                    // (offer types 3 and 7 still count), sublines carrying an offer, PrE or LP
                    // key, any line with an AP key, and articles with fab 999.
                    if (pcShLicencia.trim().equals("CHC")) {
                        lEntra=true;
                        if ((oPedidosCab.getTipoDoc().trim().equals("D") && (dCan > 0)) || (oPedidosCab.getTipoDoc().trim().equals("V") && (dCan < 0))) {
                            lEntra=false;
                        }
                        if (iSublin == 0 && iProm > 1) {
                            lEntra=false;
                        }
                        if (iSublin == 0 && cCoE.trim().equals("1") && (!cCoECla.trim().equals(""))) {
                            lEntra=false;
                        }
                        if (iSublin == 0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("") && iOfeTipo != 3 && iOfeTipo != 7) {
                            lEntra=false;
                        }
                        if (iSublin > 0 && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("") || !cClaLP.trim().equals(""))) {
                            lEntra=false;
                        }
                        if (!cClaAP.trim().equals("")) {
                            lEntra=false;
                        }
                        if (iArtFab==999){
                            lEntra=false;
                        }
                    } else {
                        // Other licences count a line only when none of the CoE, Ofe and PrE flags
                        // is "1" and the promotion is not 2, 3 or 4.
                        if (!cCoE.trim().equals("1") && !cOfe.trim().equals("1") && !cPrE.trim().equals("1") && iProm != 2 && iProm != 3 && iProm != 4) {
                            lEntra=true;
                        }
                    }
                    // Character 10 of the article's fcArtVarios set to "N" excludes the line under
                    // either licence.
                    if (cArtVar.substring(9, 10).trim().equals("N")) {
                        lEntra=false;
                    }
                    if (lEntra==true) {
                        String cQuery1 = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(), "%03d", iPre);
                        Cursor rdr1 = db.rawQuery(cQuery1, new String[]{String.valueOf(cArt)});
                        if (rdr1.moveToFirst()) {
                            do {
                                dPreCos = rdr1.getFloat(1);
                                // Character 33 of Varios picks the cost column: "1" uses
                                // fdDATPreP, "2" uses fdDATPreU, anything else fdDATPreC. If
                                // several ARTIDAT rows match, the last one read wins.
                                if (oGeneral.getVarios().substring(32, 33).trim().equals("1")) {
                                    dPreCos = rdr1.getFloat(2);
                                }
                                if (oGeneral.getVarios().substring(32, 33).trim().equals("2")) {
                                    dPreCos = rdr1.getFloat(0);
                                }
                            } while (rdr1.moveToNext());
                        }
                        rdr1.close();

                        if (cArtVar.substring(9, 10).trim().equals("N")) {
                        }

                        // Sales amounts are rounded to the decimals given by character 31 of
                        // Varios; the cost amount at line 239 is not rounded.
                        float dImpVen = MdShared.Redondea((dCan * dPreVen), StringToInteger(oGeneral.getVarios().substring(30, 31)));

                        if (dDtolin != 0) {
                            dImpVen = dImpVen - MdShared.Redondea((dImpVen * dDtolin / 100), StringToInteger(oGeneral.getVarios().substring(30, 31)));
                        }
                        if (oGeneral.getDtoMenVta().trim().equals("1")) {
                            //Aplicar Dto. por Pronto Pago
                            dImpVen = dImpVen + MdShared.Redondea((oPedidosCab.getDtoQto() * dImpVen / 100), StringToInteger(oGeneral.getVarios().substring(30, 31)));
                        }

                        float dImpCos = dCan * dPreCos;
                        dTOTVen = dTOTVen + dImpVen;
                        dTOTCos = dTOTCos + dImpCos;
                    }
                } while (cr.moveToNext());
                cr.close();
            }

            // No sales and no cost gives 0; cost 0 with some sales is treated as 100 percent,
            // which avoids dividing by zero.
            if (dTOTCos == 0 && dTOTVen == 0) {
                dPorRen = 0;
            } else {
                if (dTOTCos == 0) {
                    dPorRen = 100;
                } else {
                    // Character 30 of cVar2 selects the formula: "0" is markup over cost, anything
                    // else is margin over sales. Example with sales 120 and cost 100: markup gives
                    // 20.00 and margin gives 16.67.
                    if (oGeneral.getcVar2().substring(29, 30).trim().equals("0")) {

                        if (dTOTCos != 0) {
                            dPorRen = MdShared.Redondea((((dTOTVen - dTOTCos) * 100) / dTOTCos), 2);
                        }
                    } else {

                        if (dTOTVen != 0) {
                            dPorRen = MdShared.Redondea((((dTOTVen - dTOTCos) * 100) / dTOTVen), 2);
                        }
                    }
                }
            }

            //****************************************************************
            float dMaxRenta=oGeneral.getRenta();
            // With a profitability table the band is chosen from the total sales of the order, not
            // per line; without it the general Renta value applies.
            if (gestorRENTA.HayTabla()){
                dMaxRenta=CalMaxRenta(dTOTVen);
            }
            // The bar is split into red up to the maximum profitability, a fixed 5-point yellow
            // zone, and green for the rest, so the three spans add up to 100. (x / 100) * 100
            // leaves each span unchanged.
            float pdREDSpan = dMaxRenta;
            float pdYELLOWSpan = 5;
            float pdGREENSpan = 100-dMaxRenta-pdYELLOWSpan;

            //Populate list with our static array of item data.
            progressItemList = new ArrayList<>();
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (pdREDSpan / 100) * 100;
            Log.i("Mainactivity", "" + mProgressItem.progressItemPercentage);
            mProgressItem.color = R.color.rojo;
            progressItemList.add(mProgressItem);

            if (pdYELLOWSpan!=0) {
                mProgressItem = new ProgressItem();
                mProgressItem.progressItemPercentage = (pdYELLOWSpan / 100) * 100;
                mProgressItem.color = R.color.yellow;
                progressItemList.add(mProgressItem);
            }

            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = (pdGREENSpan / 100) * 100;
            mProgressItem.color = R.color.green;
            progressItemList.add(mProgressItem);


            // add progressItemList to custom seekBar
            seekbar.initData(progressItemList);
            seekbar.invalidate();

            //****************************************************************
            int iRatio = (Math.round(dPorRen));
            // A negative profitability leaves the bar position as it was; the bar is disabled so
            // it only displays the value.
            if (iRatio >= 0) {
                seekbar.setProgress(Integer.valueOf(iRatio));
            }
            seekbar.setEnabled(false);
        } catch (Exception MyError) {
            // Any failure while reading the order ends the calculation with a toast, leaving the
            // bar as it was.
            Toast.makeText(getActivity(), "CalculaRenta() " + MyError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public String pcShEmisor;
    public String pcShSerie;
    public String pcShPedido;
    public int piShEjercicio;
    public int piShCentro;
    public float pdShNumero;
    public String pcShLicencia;

    /**
     * Returns a message naming an older lot of the same article and presentation that still has
     * stock, or "" when there is none, the quantity is not positive, or an error occurs.
     */
    private String ComprobarLoteAnterior(String cArticulo, int iPress, String cLote, float ldCan) {
        String cLoteAnt = "";
        String cFechaArt = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String cQ = "SELECT fcTRZFecAlta FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress + "  AND fcTRZLote = ?";
            // Lot codes are compared padded to 20 characters with LPAD.
            Cursor c = db.rawQuery(cQ, new String[]{String.valueOf(cArticulo), String.valueOf(MdShared.LPAD(cLote, 20))});
            if (c.moveToFirst()) {
                cFechaArt = c.getString(0);
                // Without a stored entry date for the lot, the work date is used as the reference
                // date.
                if (cFechaArt == null || cFechaArt.trim().equals("")) {
                    if (oGeneral != null) {
                        cFechaArt = oGeneral.getFecWork();
                    }
                }
            } else {
                if (oGeneral != null) {
                    cFechaArt = oGeneral.getFecWork();
                }
            }
            c.close();
            // Parsing with a ParsePosition returns null instead of throwing on a malformed date; a
            // null here fails in before() and ends in the catch.
            Date fecha1 = sdf.parse(cFechaArt, new ParsePosition(0));


            String cQ1 = "SELECT * FROM ALMACENTRZ WHERE fcTRZCodigo = ? AND  fiTrzPres = " + iPress;
            Cursor c2 = db.rawQuery(cQ1, new String[]{String.valueOf(cArticulo)});
            if (c2.moveToFirst()) {
                do {
                    // Column 13 is the lot's entry date and column 3 its lot code; rows without a
                    // date are skipped. The current lot never matches because its own date is not
                    // before itself.
                    if (c2.getString(13) != null && c2.getString(13).equals("") == false) {
                        Date Fecha2 = sdf.parse(c2.getString(13), new ParsePosition(0));
                        if (ldCan > 0) {
                            float ldExi = ExiArticuloTRZ(cArticulo, iPress, c2.getString(3));
                            float ldExiTotal = ldExi;
                            if (ldExiTotal > 0) {
                                if (Fecha2.before(fecha1) == true) {
                                    // Each matching row overwrites the message, so the last older
                                    // lot in cursor order is reported.
                                    cLoteAnt = "Lote anterior " + c2.getString(3).trim() + " Cantidad " + ldExiTotal;
                                }
                            }
                        }
                    }
                } while (c2.moveToNext());
            }
            c2.close();
            return cLoteAnt;

        } catch (Exception MyError) {
            Toast.makeText(getActivity(), "ComprobarLoteAnterior() " + MyError.getMessage(), Toast.LENGTH_LONG).show();
            return "";
        }
    }

    /**
     * Blocks the calling thread; on interruption the interrupt flag is restored instead of being
     * swallowed.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void DialogoExistenciasWS() {
        // After a connection error the previous response text triggers a 5-second pause before the
        // dialog is built again.
        if (pcExi.trim().equals("!!ERR CONNECT!!")) {
            esperarXsegundos(5);
        }

        DialogExistWS = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        DialogExistWS.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through Aceptar or the offline path.
        DialogExistWS.setCancelable(false);
        DialogExistWS.setContentView(R.layout.dialogo_exiswb);

        etFRecibir = DialogExistWS.findViewById(R.id.etFecha);                            //Campos Edit para Stock WEB
        etFServir = DialogExistWS.findViewById(R.id.etFecha2);
        etExDis = DialogExistWS.findViewById(R.id.etExDis);
        etPedRec = DialogExistWS.findViewById(R.id.etPedRec);                             //Numero Pedido Varios
        etPedSer = DialogExistWS.findViewById(R.id.etPedSer);
        etPedRes = DialogExistWS.findViewById(R.id.etPedRes);
        tvPedRes = DialogExistWS.findViewById(R.id.tvMsj7);
        etExFut = DialogExistWS.findViewById(R.id.etExFut);
        Button btnFecha = DialogExistWS.findViewById(R.id.btnfecha);
        Button btnFecha2 = DialogExistWS.findViewById(R.id.btnfecha2);
        btAceptar = DialogExistWS.findViewById(R.id.btAceptar);

        // Both watchers share plWS, so only the first text change in this dialog launches the web
        // stock request; later changes just refresh the two date fields.
        plWS = false;
        plErrorDgExiWS = false;

        etFRecibir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lógica para ejecutar cuando el texto ha cambiado
                pcFechaRecibir=etFRecibir.getText().toString();
                pcFechaServir=etFServir.getText().toString();
                plErrWS = false;
                if (plWS == false) {
                    plWS = true;
                    if (MdShared.isOnlineNet() == true) {
                        plErrorDgExiWS = false;
                        AsyncExisFuturo task = new AsyncExisFuturo();
                        task.execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etFServir.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lógica para ejecutar cuando el texto ha cambiado
                pcFechaRecibir=etFRecibir.getText().toString();
                pcFechaServir=etFServir.getText().toString();
                plErrWS = false;
                if (plWS == false) {
                    plWS = true;
                    if (MdShared.isOnlineNet() == true) {
                        plErrorDgExiWS = false;
                        AsyncExisFuturo task = new AsyncExisFuturo();
                        task.execute();
                    } else {
                        plErrorDgExiWS = true;
                        Aviso("Sin Conexion a internet");
                        lyPulsa.setEnabled(true);
                        DialogExistWS.dismiss();
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        btnFecha2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker2();
            }
        });


        // Listeners are attached before the default dates are set, so setting the receive date to
        // today fires the request; setting the serve date to tomorrow only updates pcFechaServir.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date fecha = new Date();
        etFRecibir.setText(sdf.format(fecha));
        etFServir.setText(String.valueOf(sdf.format(sumarRestarDiasFecha(new Date(), 1))));
        Button btAceptar = DialogExistWS.findViewById(R.id.btAceptar);
        btAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogExistWS.dismiss();
                PonerFoco();   //Pone el foco en el EditCodigo
            }
        });
        DialogExistWS.show();

        // When offline the watcher dismisses the dialog during setText, before show(); this check
        // closes it again after it has been shown.
        if (plErrorDgExiWS == true) {
            DialogExistWS.dismiss();
            PonerFoco();
        }
    }

    private void showDatePicker() {
        // Creamos el DialogoFragment y se lo mostramos.
        DatePickerFragment date = new DatePickerFragment();

        /**
         * Mandamos argumentos del dia, mes, año al fragmenDialog para que lo muestre
         * en el datePicker
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        // Calendar months are 0-based; the picker receives them as they are.
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        /**
         * Establecemos la variable ondate cual sera la que gestionara cuando sea
         * seleccionado el dia en el datePicket.
         */
        date.setCallBack(ondate);
        // The picker is shown through the activity's platform fragment manager; both pickers use
        // the tag "datePicker".
        date.show(getActivity().getFragmentManager(), "datePicker");

    }

    private void showDatePicker2() {
        // Creamos el DialogoFragment y se lo mostramos.
        DatePickerFragment date = new DatePickerFragment();

        /**
         * Mandamos argumentos del dia, mes, año al fragmenDialog para que lo muestre
         * en el datePicker
         */
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        /**
         * Establecemos la variable ondate2 cual sera la que gestionara cuando sea
         * seleccionado el dia en el datePicket.
         */
        date.setCallBack(ondate2);
        date.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Adds or subtracts whole days; adding to DAY_OF_YEAR rolls over month and year boundaries, so
     * -1 from the first day of a month gives the last day of the previous one.
     */
    public Date sumarRestarDiasFecha(Date fecha, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha); // Configuramos la fecha que se recibe
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de días a añadir, o restar en caso de días<0
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
    }

    /**
     * Hides every optional control of the article dialog, including the traceability and
     * profitability blocks.
     */
    private void OcultaCampos () {
        lyTRZ.setVisibility(View.GONE);
        lyRenta.setVisibility(View.GONE);
        lblExi.setVisibility(View.GONE);
        etDto.setVisibility((View.GONE));
        etLote.setVisibility((View.GONE));
        btnDto.setVisibility(View.GONE);
        btnPrE.setVisibility(View.GONE);
        btnOfe.setVisibility(View.GONE);
        btnCoe.setVisibility(View.GONE);
        btnProm.setVisibility(View.GONE);
        btnMenos.setVisibility(View.GONE);
        btnEstad.setVisibility(View.GONE);
        btnTexto.setVisibility(View.GONE);
        btnTRZ.setVisibility(View.GONE);
        chkCoe.setVisibility(View.GONE);
        chkOfe.setVisibility(View.GONE);
        chkPre.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        spInci.setVisibility(View.GONE);
        spmotivo.setVisibility(View.GONE);
    }
}
