package welrozo.uti;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;

/**
 * Quantity entry dialog for one article. It also acts as the submit listener for the DialogoTRZ,
 * DialogoTexto, DialogoEAN and DialogoPrevi dialogs.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    private EditText etAlm, etBas, etLog, etCom, etUnd, etCan, etPrec, etLote;
    private ArrayAdapter<String> MotivoAdapter;
    private Button btnTRZ;
    private TextView lblCan, lblNomLote;

    private boolean plUComFija = false, plPeso = false;
    private float pdTamC = 0;

    public int piDeciCan = 0;

    public Articulo oArticulo = null;
    public General oGeneral = null;

    Spinner spmotivo;

    public String pcTipoTRZ, pcDocDoc, pcGenFun, pcModi, pcTipoDocu, pcUsuVAR;

    private String pcYaAlm, pcYaBas, pcYaLog, pcYaCom, pcYaUnd, pcYaCan;

    /**
     * Callback through which the finished line is returned with its code and two quantity flags.
     */
    public interface onSubmitListener{
        void setOnSubmitListener(String cCodigo, PedidosLin oLinea, boolean lCantidad, boolean lCantidad2);
    }

    /*
     * Works out the base, log, commercial and unit quantities from whichever field holds a value,
     * then refreshes the quantity label, the reason spinner and the lot fields.
     */
    private void fxCan( boolean lCalcula) {
        // Any exception aborts the whole refresh and is only shown as a long toast. The label,
        // spinner, lot and pcYa* steps below then do not run. This includes
        // StringIndexOutOfBoundsException from the fixed-position substring calls on pcGenFun,
        // pcUsuVAR or oGeneral.getVarios() when those strings are too short.
        try {

            // Every quantity starts at 0, so an empty, hidden or non-numeric field counts as zero.
            // The first visible field with a non-zero value (Alm, then Bas, Log, Com, Und) drives
            // the others, and the fields below it are rewritten only when lCalcula is true.
            float dAlm = 0, dBas = 0, dLog = 0, dCom = 0, dUnd = 0, dCan = 0;
            int iUnd = 0;
            String cTxt="";

            if (oArticulo.getTipArt().trim().equals("2")) {
                fxCanA("Can");
            }

            // Bas and Log always pass through fxCanA first. The branches below may then hand
            // individual fields to fxCanI depending on which one drives the calculation.
            fxCanA("Bas");
            fxCanA("Log");

            // With a fixed commercial unit, Com is handed to fxCanI and, when recalculating, reset
            // to "0". The Com branches below also require !plUComFija, so Com never drives the
            // calculation in that mode and Und is read instead.
            if (!plUComFija) {
                fxCanA("Com");
                fxCanA("Und");
            } else {
                fxCanA("Und");
                fxCanI("Com");
                if (lCalcula) {
                    // Forcing Com to "0" keeps a stale commercial value from being read back as
                    // the driving field.
                    etCom.setText("0");
                }
            }
            if (etAlm.getVisibility()==View.VISIBLE) { // Calculamos en Base a Almacén
                if (MdShared.isNumerico(etAlm.getText().toString().trim(),0)) {
                    dAlm = StringTofloat(etAlm.getText().toString());
                }
                if (dAlm != 0) {
                    // Without a visible Bas field, Log comes straight from Alm. When Bas is
                    // visible, line 83 overwrites it through Bas. For example, Alm 2, AlmBase 4
                    // and LogBase 3 give Bas 8 and Log 24. With UndLog 6 that gives Com 144, then
                    // UndCom 1 gives Und 144, and Mult 0.5 gives Can 72.
                    dLog = oArticulo.getUndAlm() * dAlm;
                    if (etBas.getVisibility()==View.VISIBLE) {
                        dBas = oArticulo.getAlmBase() * dAlm;
                        fxCanI("Bas");

                        if (lCalcula) {
                            etBas.setText(fFormataVer(dBas, 0));
                        }
                        dLog = dBas * oArticulo.getLogBase();
                    }
                    if (lCalcula) etLog.setText(fFormataVer(dLog,0));
                    fxCanI("Log");

                    dCom = oArticulo.getUndLog()  * dLog;
                    if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                    fxCanI("Com");

                    dUnd = oArticulo.getUndCom() * dCom;

                    // Weight articles change Und and Can only when GEsUnd is "1". Units are then
                    // made whole and Can is units times PesAprox, rounded to piDeciCan decimals.
                    // For example, 2.6 units become 3, and with PesAprox 1.25 and 2 decimals Can
                    // is 3.75. Otherwise dCan stays 0 and neither field is touched.
                    if (plPeso) {
                        if (oArticulo.getGEsUnd().trim().equals("1") ) { // Gestion Pesos por Unidades
                            iUnd = (int) Redondear(dUnd, 0);
                            if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));

                            // With no approximate weight, Can keeps its previous text and dCan
                            // stays 0.
                            if (oArticulo.getPesAprox()!=0) {
                                dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                            }
                        }

                    } else {
                        // Non-weight articles keep fractional units at piDeciCan decimals, and Can
                        // is simply units times Mult.
                        if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                        fxCanI("Und");

                        dCan = dUnd * oArticulo.getMult();
                        if (lCalcula) {
                            etCan.setText(fFormataVer(dCan, piDeciCan));

                            // The Can field goes to fxCanI only when the multiplier is not 1 and
                            // position 3 of pcGenFun is "1". This needs pcGenFun to have at least
                            // 4 characters.
                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1") ) {
                                fxCanI("Can");
                            }

                        }
                    }
                } else {
                    if (etBas.getVisibility()==View.VISIBLE) {
                        fxCanA("Bas");
                        if (MdShared.isNumerico(etBas.getText().toString().trim(),0)) {
                            dBas = StringTofloat(etBas.getText().toString());
                        }
                        if (dBas == 0) {
                            fxCanA("Log");
                            if (MdShared.isNumerico(etLog.getText().toString().trim(),0)) dLog = StringTofloat(etLog.getText().toString().trim());

                            if (dLog == 0) {
                                if (!plUComFija) {
                                    fxCanA("Com");
                                }else {
                                    fxCanA("Und");
                                    fxCanI("Com");
                                }
                                if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                                // A non-zero Com drives the units only when the commercial unit is
                                // not fixed. Otherwise the weight or units branches below read Und
                                // as typed.
                                if (dCom != 0 && !plUComFija) {
                                    dUnd = oArticulo.getUndCom() * dCom;

                                    if (plPeso) {
                                        if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                            iUnd = (int) Redondear(dUnd, 0);

                                            if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));

                                            if (oArticulo.getPesAprox()!=0) {
                                                dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                                if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                            }
                                        }
                                    } else {
                                        if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                        fxCanI("Und");

                                        dCan = dUnd * oArticulo.getMult();
                                        if (lCalcula) {
                                            etCan.setText(fFormataVer(dCan, piDeciCan));

                                            if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                                // In these branches the Can field goes through
                                                // fxCanA when the derived units are zero, and
                                                // through fxCanI otherwise.
                                                if (dUnd == 0){
                                                    fxCanA("Can");
                                                }else {
                                                    fxCanI("Can");
                                                }
                                            }
                                        }

                                    }
                                } else if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {

                                        if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) iUnd = Integer.parseInt(etUnd.getText().toString().trim());

                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                } else {
                                    fxCanA("Und");

                                    dUnd = 0;
                                    // Units are checked against piDeciCan decimals here, because
                                    // non-weight articles may carry fractional units.
                                    if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) dUnd = StringTofloat(etUnd.getText().toString().trim());
                                    dCan = dUnd * oArticulo.getMult();

                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));

                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dUnd == 0){
                                                fxCanA("Can");
                                            }else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }

                                }
                            } else {
                                // A non-zero Log drives Com, Und and Can. For example, Log 5 with
                                // UndLog 12 gives Com 60.
                                dCom = oArticulo.getUndLog() * dLog;
                                if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                                fxCanI("Com");

                                dUnd = oArticulo.getUndCom() * dCom;
                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1")) {
                                        iUnd = (int) Redondear(dUnd, 0);
                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                        if (oArticulo.getPesAprox()!=0) {
                                            dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                        }
                                    }
                                } else {
                                    if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                    fxCanI("Und");

                                    dCan = dUnd * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));

                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")  ) {
                                            if (dUnd == 0){
                                                fxCanA("Can");
                                            }else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            // A non-zero Bas drives the chain down from Log. For example, Bas 2
                            // with LogBase 6 gives Log 12.
                            dLog = oArticulo.getLogBase() * dBas;
                            if (lCalcula) etLog.setText(fFormataVer(dLog,0));
                            fxCanI("Log");

                            dCom = oArticulo.getUndLog() * dLog;
                            if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                            fxCanI("Com");

                            dUnd = oArticulo.getUndCom() * dCom;
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                    iUnd = (int) Redondear(dUnd,0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0){
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With Bas hidden and Alm zero, Log is the next field that may drive the
                        // calculation.
                        fxCanA("Log");
                        if (MdShared.isNumerico(etLog.getText().toString().trim(),0)) dLog = StringTofloat(etLog.getText().toString().trim());

                        if (dLog == 0) {
                            if (!plUComFija) {
                                fxCanA("Com");
                            } else {
                                fxCanA("Und");
                                fxCanI("Com");
                            }

                            if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                            if (dCom != 0 && !plUComFija) {
                                dUnd = oArticulo.getUndCom() * dCom;

                                if (plPeso) {
                                    if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                        iUnd = (int) Redondear(dUnd, 0);

                                        if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                        if (oArticulo.getPesAprox()!=0) {
                                            dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                            if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                        }
                                    }
                                } else {
                                    if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                    fxCanI("Und");

                                    dCan = dUnd * oArticulo.getMult();
                                    if (lCalcula) {
                                        etCan.setText(fFormataVer(dCan, piDeciCan));

                                        if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                            if (dUnd == 0){
                                                fxCanA("Can");
                                            }else {
                                                fxCanI("Can");
                                            }
                                        }
                                    }

                                }
                            } else if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {

                                    if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) {
                                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    } else {
                                        iUnd = 0;
                                    }

                                    dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));

                                }
                            } else {
                                fxCanA("Und");

                                dUnd = 0;
                                // In this branch a comma in the units text is turned into a dot
                                // before conversion.
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) dUnd = StringTofloat(etUnd.getText().toString().trim().replace(",", "."));
                                dCan = dUnd * oArticulo.getMult();

                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        } else {
                            dCom = oArticulo.getUndLog() * dLog;
                            if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                            fxCanI("Com");

                            dUnd = oArticulo.getUndCom() * dCom;
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                    iUnd = (int) Redondear(dUnd,0);

                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0) {
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // With Alm hidden, the priority is Log, then Com, then Und.
                if (etLog.getVisibility()==View.VISIBLE) {
                    if (MdShared.isNumerico(etLog.getText().toString().trim(),0)) dLog = StringTofloat(etLog.getText().toString().trim());

                    if (dLog == 0) {
                        if (!plUComFija) {
                            fxCanA("Com");
                        }else {
                            fxCanA("Und");
                            fxCanI("Com");
                        }

                        if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                        if (dCom != 0 && !plUComFija) {
                            dUnd = oArticulo.getUndCom() * dCom;

                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                    iUnd = (int) Redondear(dUnd, 0);

                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0) {
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        } else {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) {
                                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    }else {
                                        iUnd=0;
                                    }

                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                fxCanA("Und");

                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) dUnd = StringTofloat(etUnd.getText().toString().trim());
                                dCan = dUnd * oArticulo.getMult();

                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd == 0){
                                            fxCanA("Can");
                                        }else {
                                            fxCanI("Can");
                                        }
                                    }
                                }

                            }
                        }
                    } else {
                        dCom = oArticulo.getUndLog() * dLog;
                        if (lCalcula) etCom.setText(fFormataVer(dCom,0));
                        fxCanI("Com");

                        dUnd = oArticulo.getUndCom() * dCom;
                        if (plPeso) {
                            if (oArticulo.getGEsUnd().trim().equals("1") ) {
                                iUnd = (int) Redondear(dUnd, 0);

                                if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                if (oArticulo.getPesAprox()!=0) {
                                    dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                    if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                }
                            }
                        } else {
                            if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                            fxCanI("Und");

                            dCan = dUnd * oArticulo.getMult();
                            if (lCalcula) {
                                etCan.setText(fFormataVer(dCan, piDeciCan));

                                if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                    fxCanI("Can");
                                }
                            }
                        }
                    }
                } else {
                    // With Alm and Log both hidden, Com drives the calculation when it is
                    // non-zero. Otherwise the typed units are used.
                    if (etCom.getVisibility()==View.VISIBLE) {
                        if (MdShared.isNumerico(etCom.getText().toString().trim(),0)) dCom = StringTofloat(etCom.getText().toString().trim());

                        if (dCom == 0) {
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1") && oArticulo.getPesAprox() != 0) {
                                    if (MdShared.isNumerico((etUnd.getText().toString().trim()),0)) {
                                        iUnd = Integer.parseInt(etUnd.getText().toString().trim());
                                    } else {
                                        iUnd = 0;
                                    }

                                    if (oArticulo.getPesAprox() != 0) {
                                        dCan = MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            }else {
                                fxCanA("Und");

                                dUnd = 0;
                                if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) {
                                    dUnd = StringTofloat(etUnd.getText().toString().trim());
                                }
                                dCan = dUnd * oArticulo.getMult();

                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        if (dUnd != 0){
                                            fxCanI("Can");
                                        }else {
                                            fxCanA("Can");
                                        }
                                    }
                                }

                            }
                        }else {
                            // For example, Com 3 with UndCom 24 gives 72 units.
                            dUnd = oArticulo.getUndCom() * dCom;
                            if (plPeso) {
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    iUnd = (int) Redondear(dUnd, 0);
                                    if (lCalcula) etUnd.setText(fFormataVer(iUnd,0));
                                    if (oArticulo.getPesAprox()!=0) {
                                        dCan =  MdShared.Redondea(iUnd * oArticulo.getPesAprox(), piDeciCan);
                                        if (lCalcula) etCan.setText(fFormataVer(dCan,piDeciCan));
                                    }
                                }
                            } else {
                                if (lCalcula) etUnd.setText(fFormataVer(dUnd,piDeciCan));
                                fxCanI("Und");

                                dCan = dUnd * oArticulo.getMult();
                                if (lCalcula) {
                                    etCan.setText(fFormataVer(dCan, piDeciCan));

                                    if (oArticulo.getMult() != 1 && pcGenFun.substring(3, 4).equals("1")) {
                                        fxCanI("Can");
                                    }
                                }
                            }
                        }
                    } else {
                        // Only the units field remains, so Can is units times Mult. Weight
                        // articles never get Can written in this branch.
                        fxCanA("Und");

                        dUnd = 0;
                        if (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) {
                            // In this branch the units are read only when lCalcula is true.
                            // Without it dCan stays 0, so the quantity label below is left empty.
                            if (lCalcula) dUnd = StringTofloat(etUnd.getText().toString().trim());
                        }
                        dCan = dUnd * oArticulo.getMult();

                        if (lCalcula) {
                            if (!plPeso) etCan.setText(fFormataVer(dCan, piDeciCan));
                        }

                    }
                }
            }
            // The label shows dCan scaled by pdTamC, which is read after fxTamC has run with the
            // article's type, size sum, multiplier and consumption unit. For example, dCan 12 with
            // pdTamC 0.5 gives "6" followed by the measure text.
            fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(),oArticulo.getMult(), oArticulo.getUndCsm());
            // The label stays empty when the factor is exactly 1 or the quantity is zero.
            if (pdTamC !=1 && dCan!=0) {
                cTxt = fFormataVer(dCan * pdTamC,piDeciCan).trim() + " "  + fxLabCan(oArticulo.getMed().trim(), true);
            }
            lblCan.setText(cTxt);

            // From here dCan holds the value returned by fxDiCan(), not the quantity worked out
            // above. The reason spinner and the lot fields below both decide on its sign, while
            // the label above already used the computed one.
            dCan = fxDiCan();
            // A "D" document shows the reason spinner for zero or positive quantities, and a "V"
            // document only for negative ones.
            if ((pcTipoDocu.trim().equals("D") && dCan >=0) || ( pcTipoDocu.trim().equals("V") && dCan<0) ){
                // The defaults are applied only on the switch from GONE to VISIBLE. A reason the
                // user already picked is not overwritten on later recalculations while the spinner
                // stays shown.
                if (spmotivo.getVisibility() == View.GONE) {
                    spmotivo.setVisibility(View.VISIBLE);
                    // The price field can only be enabled here, never disabled. This needs
                    // pcUsuVAR to have at least 33 characters.
                    if (pcUsuVAR.substring(32,33).trim().equals("1"))  { // Modificar Precio en activo
                        etPrec.setFocusableInTouchMode(true);
                        etPrec.setFocusable(true);
                        etPrec.setEnabled(true);
                    }
                    // The third character of getVarios() picks the default reason. A letter other
                    // than R, C, D, O or S leaves the current selection as it is, and a null value
                    // falls back to "Recuperable".
                    if (oGeneral.getVarios()!=null) {
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("R")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("C")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Caducado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("D")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Deteriorado"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("O")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Otros Motivos"));
                        }
                        if (oGeneral.getVarios().substring(2, 3).trim().equals("S")) {
                            spmotivo.setSelection(MotivoAdapter.getPosition("Seleccionar"));
                        }
                    }else{
                        spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                    }
                }
            } else {
                // Hiding the spinner also resets it to "Recuperable", so a later show starts from
                // that value unless getVarios() overrides it. The lot fields are hidden only on
                // "Pedido" documents.
                spmotivo.setVisibility(View.GONE);
                spmotivo.setSelection(MotivoAdapter.getPosition("Recuperable"));
                if (pcDocDoc.trim().equals("Pedido")) {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            // Trazabilidad por lotes
            if (pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1") && pcDocDoc.trim().equals("Pedido")) {
                // Unlike the spinner test above, zero does not count for "D" here. A "D" line with
                // quantity 0 gets the reason spinner but no lot fields.
                if ((pcTipoDocu.trim().equals("D") &&  dCan > 0) || ( pcTipoDocu.trim().equals("V") && dCan<0)) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);
                    // The lot button is shown only when pcModi is "1". Otherwise it is both
                    // disabled and hidden, while the lot label and field stay visible.
                    if (!pcModi.trim().equals("1")){
                        btnTRZ.setEnabled(false);
                        btnTRZ.setVisibility(View.GONE);
                    }
                } else {
                    if ( pcDocDoc.trim().equals("Pedido")){
                        lblNomLote.setVisibility(View.GONE);
                        etLote.setVisibility(View.GONE);
                        btnTRZ.setVisibility(View.GONE);
                    }
                }
            }

            // These snapshots hold the field texts as they stand after this refresh. They are
            // written only when the method completes without an exception.
            pcYaAlm = etAlm.getText().toString();
            pcYaBas = etBas.getText().toString();
            pcYaLog = etLog.getText().toString();
            pcYaCom = etCom.getText().toString();
            pcYaUnd = etUnd.getText().toString();
            pcYaCan = etCan.getText().toString();

        } catch (Exception e){
            Toast.makeText(getActivity(), "fxCan() " + e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

}
