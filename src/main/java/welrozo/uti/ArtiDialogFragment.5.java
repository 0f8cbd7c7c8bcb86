package welrozo.uti;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.PedidosLin;

/**
 * Dialog that edits one article line. It also receives submissions from the TRZ, text, EAN and
 * Previ dialogs it can open.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener {

    /**
     * Licence codes compared in this class are CHM, DIA and ETT. pcShEmpresa is parsed as an
     * integer for ETT.
     */
    public String pcShLicencia, pcShEmpresa;

    private TextView lblFoco;

    private EditText etAlm,etBas,etCan,etCom,etDto,etLog,etPrec,etUnd;
    private EditText etLote;

    public Articulo oArticulo;

    private boolean plPeso,plDedo;

    /**
     * When true, key and focus events on most fields recalculate the amount through CalcImporte.
     */
    public boolean plDtoMercancia = false;

    /**
     * Each plYaLEAVE flag is set when its field's input has already been handled by Enter, so the
     * focus loss that follows does not run the recalculation and ValidaLinea a second time.
     * Gaining focus clears the flag again.
     */
    private boolean plYaLEAVECan,plYaLEAVELog,plYaLEAVECom,plYaLEAVEAlm,plYaLEAVEBas,plYaLEAVEUnd,plModCan,plModPre,plModDto,plTumbado,plSwPri,plDispoGrande;
    private boolean plEntryCan;

    /**
     * Each pcYa value is a copy of a field's text taken when the field gains focus. On leaving, an
     * identical text skips the recalculation. The comparison is untrimmed, so added spaces count
     * as a change.
     */
    private String pcYaLog;
    private String pcYaCom;
    private String pcYaPre;
    private String pcYaAlm;
    private String pcYaUnd;
    private String pcYaBas;

    private int piFoco;

    /**
     * "0" disables tariff recalculation. Any other value makes key and focus events call
     * CalcTarifa.
     */
    private String pcTarSegunCaja="0";

    /**
     * Callback receiving the edited PedidosLin together with the two mode flags.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String userName, PedidosLin oLinea, boolean lModoPosicionPro, boolean lSinMasConsumoPalet);
    }

    /**
     * Wires Enter and focus handling for every input field. The EditTexts, lblFoco and oArticulo
     * must already be assigned, since the handlers dereference them.
     */
    public void eventosEDIT() {
        etAlm.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                // 66 is KeyEvent.KEYCODE_ENTER. Only the key-up half is treated as Enter, so the
                // key-down passes through to the recalculation below.
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    // Enter on a blank field is not consumed. It falls through, recalculates and
                    // returns false like any other key.
                    if (!etAlm.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                        if (plModCan) {
                            // fxCan runs before fxImpLin in every handler that recalculates on
                            // leaving a field. Keep that order.
                            fxCan(true);
                            fxImpLin();
                        }
                        // Field numbers used in piFoco: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8 Can,
                        // 9 Lote, 10 Prec, 11 Dto. Each is set before EnviaFocoNext and SiFinLinea
                        // are called.
                        piFoco=3;
                        plYaLEAVEAlm = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                // This runs for every key event not consumed above, both down and up, so a single
                // keystroke may recalculate twice.
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etAlm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etAlm.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEAlm) {
                            plModCan = true;
                            if (etAlm.getText().toString().equals(pcYaAlm)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=3;
                            plYaLEAVEAlm = true;
                            // When focus is lost without Enter, the next field is forced only once
                            // plDedo is set. Enter always calls EnviaFocoNext.
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        // Large devices, or devices where plTumbado is false, get a numeric keypad
                        // input type. Otherwise input type 0 (TYPE_NULL) is set, so the field asks
                        // for no text input class.
                        if (plDispoGrande || !plTumbado) {
                            etAlm.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etAlm.setInputType(0);
                        }
                        piFoco=3;
                        // Every field sets plSwPri on focus gain. No handler here clears it.
                        plSwPri=true;
                        plYaLEAVEAlm = false;
                        lblFoco.setText("(*)Unds. almacenaje");
                        // Gaining focus clears plModCan, so only an actual change of text marks
                        // the quantity as modified when the field is left.
                        plModCan = false;
                        pcYaAlm = etAlm.getText().toString();
                    }
                } else {
                    // A disabled field losing focus is what sets plDedo.
                    if (!hasFocus) plDedo = true;
                }
                // This runs on both focus gain and focus loss, whether or not the field is
                // enabled.
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etBas.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etBas.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco=4;
                        plYaLEAVEBas = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etBas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etBas.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEBas) {
                            plModCan = true;
                            if (etBas.getText().toString().equals(pcYaBas)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=4;
                            plYaLEAVEBas = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etBas.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etBas.setInputType(0);
                        }
                        piFoco=4;
                        plSwPri=true;
                        plYaLEAVEBas = false;
                        lblFoco.setText("(*)Bases/Capas");
                        plModCan = false;
                        pcYaBas = etBas.getText().toString();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etLog.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etLog.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco=5;
                        plYaLEAVELog = true;
                        EnviaFocoNext();
                        // From Log, Com, Und and Can, a line that is not yet finished recalculates
                        // the tariff right away. A finished line goes only to ValidaLinea. Alm and
                        // Bas do neither.
                        if (SiFinLinea()) ValidaLinea();
                        else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etLog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLog.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVELog) {
                            plModCan = true;
                            if (etLog.getText().toString().equals(pcYaLog)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=5;
                            plYaLEAVELog = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etLog.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etLog.setInputType(0);
                        }
                        piFoco=5;
                        plSwPri=true;
                        plYaLEAVELog = false;
                        lblFoco.setText("(*)Unidades logisticas");
                        plModCan = false;
                        pcYaLog = etLog.getText().toString();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etCom.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etCom.getText().toString().trim().equals("")) {
                        plModCan = true;
                        if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                        if (plModCan) {
                            fxCan(true);
                            fxImpLin();
                        }
                        piFoco=6;
                        plYaLEAVECom = true;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etCom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCom.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVECom) {
                            plModCan = true;
                            if (etCom.getText().toString().equals(pcYaCom)) plModCan = false;
                            if (plModCan) {
                                fxCan(true);
                                fxImpLin();
                            }
                            piFoco=6;
                            plYaLEAVECom = true;
                            if (plDedo) EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etCom.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etCom.setInputType(0);
                        }
                        piFoco=6;
                        plYaLEAVECom = false;
                        plSwPri=true;
                        lblFoco.setText("(*)Unidades comerciales");
                        plModCan = false;
                        pcYaCom = etCom.getText().toString();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
            }
        });

        etUnd.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etUnd.getText().toString().trim().equals("")) {
                        plModCan = true;
                        plEntryCan = false;
                        plYaLEAVEUnd = true;
                        if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                        // Units use PulsaENTERUnd instead of the fxCan/fxImpLin pair, and only
                        // when the text differs from the focus-time snapshot.
                        if (plModCan) PulsaENTERUnd();
                        piFoco=7;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                return false;
            }
        });
        etUnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etUnd.isEnabled()) {
                    if (!hasFocus) {
                        if (!plYaLEAVEUnd) {
                            plModCan = true;
                            plEntryCan = false;
                            plYaLEAVEUnd = true;
                            if (etUnd.getText().toString().equals(pcYaUnd)) plModCan = false;
                            if (plModCan) PulsaENTERUnd();
                            piFoco=7;
                            // Unlike the other fields, leaving etUnd by focus change never calls
                            // EnviaFocoNext.
                            if (SiFinLinea()) ValidaLinea();
                        }
                    } else {
                        plModCan = false;
                        plSwPri=true;
                        pcYaUnd = etUnd.getText().toString();
                        if (plPeso) lblFoco.setText("(*)Unidades");
                        else lblFoco.setText("(*)Unidades de consumo");
                        // The input type is set only when the field was not already left with
                        // Enter, so a refocus right after Enter keeps the current keyboard
                        // setting.
                        if (!plYaLEAVEUnd) {
                            if (plDispoGrande || !plTumbado) {
                                etUnd.setRawInputType(Configuration.KEYBOARD_12KEY);
                            } else {
                                etUnd.setInputType(0);
                            }
                            piFoco=7;
                        }
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etCan.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66
                        && !etCan.getText().toString().trim().equals("")) {
                    // plEntryCan is cleared just before PulsaENTERCan. If it is true afterwards,
                    // only that call can have set it, and focus is kept on etCan instead of moving
                    // on.
                    plEntryCan = false;
                    // A long weighed-article code with a lot already entered is handled as a scan
                    if (plPeso && oArticulo.getTrz().trim().equals("1")
                            && etCan.getText().toString().trim().length() > 15
                            && !etLote.getText().toString().trim().equals("")) {
                        // After a scan, focus is not moved and no line validation runs here.
                        LeidoScan(etCan.getText().toString().trim());
                        plYaLEAVECan = true;
                    } else {
                        PulsaENTERCan();
                        piFoco=8;
                        plYaLEAVECan = true;
                        if (plEntryCan) etCan.requestFocus();
                        else {
                            EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                            else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        }
                    }
                    return true;
                } else {
                    // Any key event not handled as Enter with text marks the quantity as modified,
                    // including the key-down of Enter.
                    plModCan = true;
                    if (plDtoMercancia) CalcImporte();
                    if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                    return false;
                }
            }
        });
        etCan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etCan.isEnabled()) {
                    if (!hasFocus) {
                        // For licences CHM and DIA, leaving the quantity field also skips fxCan
                        // while plEntryCan is set. Every other licence only checks plYaLEAVECan.
                        // pcShLicencia must be non-null before this field loses focus.
                        if (!pcShLicencia.trim().equals("CHM") && !pcShLicencia.trim().equals("DIA")) {
                            if (!plYaLEAVECan) fxCan(true);
                        } else {
                            if (!plYaLEAVECan && !plEntryCan) fxCan(true);
                        }
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etCan.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etCan.setInputType(0);
                        }
                        piFoco=8;
                        plModCan = false;
                        plSwPri=true;
                        // Entering the quantity field records the current units text in pcYaUnd,
                        // the same snapshot etUnd compares against when it is left.
                        pcYaUnd = etUnd.getText().toString();
                        plYaLEAVECan = false;
                        // Articles with type "2" label the field from their measure through
                        // fxLabCan. All others show "Cantidad".
                        if (oArticulo.getTipArt().trim().equals("2")) lblFoco.setText("(*)" + fxLabCan(oArticulo.getMed(),false));
                        else lblFoco.setText("(*)Cantidad");
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etLote.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66
                        && !etCan.getText().toString().trim().equals("")) {
                    // This is the same Enter flow as the quantity field. PulsaENTERCan may set
                    // plEntryCan to send focus back to etCan.
                    plEntryCan = false;
                        PulsaENTERCan();
                        piFoco=9;
                        if (plEntryCan) etCan.requestFocus();
                        else {
                            EnviaFocoNext();
                            if (SiFinLinea()) ValidaLinea();
                            else if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                        }
                    return true;
                } else {
                    plModCan = true;
                    if (plDtoMercancia) CalcImporte();
                    if (!pcTarSegunCaja.equals("0")) CalcTarifa();
                    return false;
                }
            }
        });
        etLote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etLote.isEnabled()) {
                    if (hasFocus) {
                        if (plDispoGrande || !plTumbado) {
                            etCan.setRawInputType(Configuration.KEYBOARD_QWERTY);
                        } else {
                            etCan.setInputType(0);
                        }
                        piFoco=9;
                        plSwPri=true;
                        // Lot, price and discount fields show no label in lblFoco.
                        lblFoco.setText("");
                        plModCan = false;
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etPrec.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyCode == 66) {
                    if (!etPrec.getText().toString().trim().equals("")) {
                        PulsaENTERPre();
                        piFoco=10;
                        EnviaFocoNext();
                        if (SiFinLinea()) ValidaLinea();
                        return true;
                    }
                }
                if (plDtoMercancia) CalcImporte();
                return false;
            }
        });
        etPrec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etPrec.isEnabled()) {
                    if (hasFocus) {
                        if (plDispoGrande || !plTumbado) {
                            etPrec.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etPrec.setInputType(0);
                        }
                        piFoco=10;
                        lblFoco.setText("");
                        pcYaPre = etPrec.getText().toString();
                        plModPre = false;
                        plSwPri=true;
                        // The && short-circuit means pcShEmpresa is parsed only for licence ETT.
                        // In that case it must hold an integer, or parseInt throws
                        // NumberFormatException.
                        if (pcShLicencia.trim().equals("ETT") && Integer.parseInt(pcShEmpresa)==1) Precios();
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
                if (plDtoMercancia) CalcImporte();
            }
        });

        etDto.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int KeyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == 66) {
                    etAlm.requestFocus();
                    // TestDto runs after etAlm is asked for focus.
                    TestDto();
                    piFoco=11;
                    EnviaFocoNext();
                    if (SiFinLinea()) ValidaLinea();
                    return true;
                } else {
                    // Every key event other than Enter key-up marks the discount as modified.
                    // Gaining focus resets the mark.
                    plModDto = true;
                    return false;
                }
            }
        });
        etDto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (etDto.isEnabled()) {
                    if (!hasFocus) {
                        // The discount is checked on every focus loss, with no guard flag, unlike
                        // the quantity fields.
                        TestDto();
                    } else {
                        if (plDispoGrande || !plTumbado) {
                            etDto.setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else {
                            etDto.setInputType(0);
                        }
                        piFoco=11;
                        lblFoco.setText("");
                        plModDto = false;
                        plSwPri=true;
                    }
                } else {
                    if (!hasFocus) plDedo = true;
                }
            }
        });

    }

}
