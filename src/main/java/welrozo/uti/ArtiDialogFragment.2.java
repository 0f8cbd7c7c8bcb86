package welrozo.uti;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import welrozo.adapters.CustomSeekBar;
import welrozo.app.FrmGaleria;
import welrozo.app.FrmInfoArt;
import welrozo.app.FrmRenta;
import welrozo.app.FrmStart;
import welrozo.app.R;
import welrozo.bbdd.GestorRenta;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.TmpONE;

/**
 * Dialog for entering or modifying one order line of oArticulo. It also receives results from the
 * TRZ, text, EAN and preview sub-dialogs. The public fields must be assigned before the dialog is
 * created, because onCreateDialog uses them directly. Only pcUsuVARSW and oCliente are
 * null-checked.
 */
public class ArtiDialogFragment  extends DialogFragment  implements
        DialogoTRZ.onSubmitListener,
        DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener,
        DialogoPrevi.onSubmitListener {

    private LinearLayout lyPulsa;

    private LinearLayout lyBorde;
    private LinearLayout lyBorde1;
    private LinearLayout lyPrecio;
    private TextView lblDes;
    private TextView lblFoco;
    private TextView lblRes;
    private LinearLayout lyPeso;
    private TextView lblAlm;
    private TextView lblBas;
    private TextView lblLog;
    private TextView lblCom;
    private TextView lblUnd;
    private TextView lblCan;
    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private EditText etUnd;
    private EditText etCan;
    private EditText etLote;
    private EditText etImporte;
    private EditText etDifeDto;
    private EditText etTara;
    private EditText etCanTot;
    private EditText etNeto;
    private Button btnOK;
    private Button btnCancelar;
    private Button btnPrecio;
    private Button btnDto;
    private Button btnImg;
    private Button btnResPes;
    private Button btnInfo;
    private TextView tvTipoDto;
    private Button btnPrE;
    private Button btnOfe;
    private Button btnCoe;
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    private CheckBox chkPre;
    private TextView lblTara;
    private TextView lblNeto;
    private TextView lblCanTot;
    private LinearLayout lyIni;
    private LinearLayout lyTRZ;
    private LinearLayout lyRenta;
    private LinearLayout lyImporte;
    private LinearLayout lyTeclado;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btncoma;
    private Button btnmenos;
    private Button btnretro;
    private Button btnsig;
    private CustomSeekBar seekbar;
    private EditText etPrec;
    private EditText etDto;
    public  float pdShNumero;
    Spinner spInci;
    Spinner spmotivo;
    private boolean lCate=false;

    /**
     * While true, the price button does nothing.
     */
    private boolean plYaPrecio=false;
   private boolean plPepsico=false;
    private String pcCoeDes="";
    private String pcOfDes="";
    private String pcPreDes="";


    private Button btnProm;
    private Button btnMenos;
    private Button btnEstad;
    private Button btnTexto;
    private Button btnPlus;
    private Button btnTRZ;
    /**
     * Set by the TRZ button and cleared when the gallery or statistics launch fails.
     */
    public boolean plYabtnTrz=false;
    public TmpONE oTmpONE;
    private ArrayAdapter<String> MotivoAdapter;

    public boolean plCatalogo = false;
    public boolean plLand = false;

    public boolean plSiReserva = false;
    public Articulo oReserva;

    /**
     * Quantity applied by cantidadCATA when plCatalogo is set.
     */
    public int piCanCata = 1;

    public onSubmitListener mListener;

    public General oGeneral;
    public PedidosCab oPedidosCab;
    public PedidosLin oPedidosLin;
    public Cliente oCliente;
    public String pcModi;

    public GestorRenta gestorRENTA;

    /**
     * May be null. Every use checks for that first.
     */
    public String  pcUsuVARSW;
    /**
     * pcUsuVAR is indexed without a length check. Characters 11 to 19 are read when the dialog is
     * created and character 39 when the renta panel is tapped, so a string shorter than 40
     * characters throws on that tap.
     */
    public String  pcUsuVAR;
    public int piDeciCan;
    public int piDeciPre;
    public boolean plSWFR;

    public Articulo oArticulo;
    public String pcCodArt;
    public int piPress;
    public String pcTipoTRZ;
    public String pcPromExt;
    ProgressDialog
            dialogAs;
    public boolean plValidadoBoton;
    /**
     * When true, the atypical check and renta are skipped, the amount panel is shown, and fields
     * are hidden.
     */
    public boolean plDtoMercancia = false;

    /**
     * Tab-separated fields. The first one is the number of provisions.
     */
    public String pcProvision;
    public String pcProvNota;


    private int piPantawidth;
    private int piPantaheight;
    private boolean plDispoGrande;

    public boolean plSiProvision = false;

    public String pcShEmisor;
    public String pcShLicencia;
    public int piShCentro;
    public int piShEjercicio;
    public String pcShSerie;
    public String pcShPedido;

    private boolean plAgePreU;
    private boolean plAgeExi;
    private boolean plAgePreC;
    private boolean plAgeTar1;
    private boolean plAgeTar2;
    private boolean plAgeTar3;
    private boolean plAgeTar4;
    private boolean plAgeTar5;
    private boolean plAgeTar6;

    private boolean plNuevaCan;

    private boolean plModCan;
    private boolean plTumbado;
    private boolean plPeso;
    private boolean plEnvase;
    private boolean plDeposito;
    /**
     * True only when pcUsuVARSW is present and its character 20 is "1".
     */
    private boolean plConsciente = false;
    /**
     * Character 43 of getcVar2 replaces this "0" at creation.
     */
    private String pcTarSegunCaja = "0";

    /**
     * Focus index. Index 8 marks quantity edits, and the modify path starts at 3.
     */
    private int piFoco;
    private TextView lblNomLote;
    private TextView lblExi;


    private float pdAutoProm;
    private int piAutoProm;
    private float pdFianza;
    private TextView lblNomAlm;
    private TextView lblNomBas;
    private TextView lblNomLog;
    private TextView lblNomCom;
    private TextView lblNomUnd;
    private TextView lblNomCan;

    // Es A partir de una ficha
    public boolean plFicha;


    /**
     * This launcher is registered as a field initializer, because registerForActivityResult must
     * be called before the fragment is started. Reabre runs on every return from the gallery,
     * whatever the result code.
     */
    ActivityResultLauncher<Intent> ReturnGaleria = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
               Reabre();
            }
        });

     @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean lExit=false;
        final Dialog dialog = new Dialog(getActivity());
        // This call has to come before setContentView below, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // These values are in pixels, despite the "dp" names. 1080x1920 counts as large, 720x1280
        // does not, and 800x1280 is excluded in either orientation.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpHeight = displayMetrics.heightPixels;
        float dpWidth = displayMetrics.widthPixels;

        piPantawidth = (int) dpWidth;
        piPantaheight = (int) dpHeight;

        // Dispositivo grande: al menos 1000x1000, salvo 800x1280
        if (piPantawidth>=1000 && piPantaheight>=1000) {
            plDispoGrande = true;
        } else {
            plDispoGrande = false;
        }

        if ((piPantawidth==800 && piPantaheight==1280) || (piPantawidth ==1280 && piPantaheight ==800)) {
            plDispoGrande = false;
        }


        dialogAs = new ProgressDialog(getActivity());


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        leeParametros();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialogo_detallelineas);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Portrait releases the activity's orientation lock. Landscape locks it to landscape and
        // records plLand.
        if (this.getResources().getConfiguration().orientation ==
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            plLand = true;


        }


        // Only these three flags are reset before the characters are read.
        plAgePreU = false;
        plAgeExi = false;
        plAgePreC = false;


        // A character counts as set only when it is "1" after trimming. The Tar flags are not
        // cleared beforehand, so they keep any earlier true value.
        if (pcUsuVAR.substring(11,12).trim().equals("1")) {
            plAgePreU = true;
        }

        if (pcUsuVAR.substring(12,13).trim().equals("1")) {
            plAgeExi = true;
        }

        if (pcUsuVAR.substring(13,14).trim().equals("1")) {
            plAgePreC = true;
        }


        if (pcUsuVAR.substring(14,15).trim().equals("1")) {
            plAgeTar1 = true;
        }

        if (pcUsuVAR.substring(15,16).trim().equals("1")) {
            plAgeTar2 = true;
        }

        if (pcUsuVAR.substring(16,17).trim().equals("1")) {
            plAgeTar3 = true;
        }

        if (pcUsuVAR.substring(17,18).trim().equals("1")) {
            plAgeTar4 = true;
        }

        if (pcUsuVAR.substring(18,19).trim().equals("1")) {
            plAgeTar5 = true;
        }
        if (pcUsuVAR.substring(19,20).trim().equals("1")) {
            plAgeTar6 = true;
        }



        dialog.show();



        lyIni =  (LinearLayout) dialog.findViewById(R.id.lyIni);
        lyTRZ =  (LinearLayout) dialog.findViewById(R.id.lyTRZ);
        lyRenta =  (LinearLayout) dialog.findViewById(R.id.lyRenta);
        // The renta panel starts hidden and is shown only by the check further down.
        lyRenta.setVisibility(View.GONE);
        lyImporte =  (LinearLayout) dialog.findViewById(R.id.lyImporte);

        lblExi = (TextView) dialog.findViewById(R.id.textView1);

        lblCanTot = (TextView) dialog.findViewById(R.id.textView3);
        lblTara = (TextView) dialog.findViewById(R.id.textView5);
        lblNeto = (TextView) dialog.findViewById(R.id.textView7);



        lblAlm = (TextView) dialog.findViewById(R.id.textView2);
        lblBas = (TextView) dialog.findViewById(R.id.textView4);
        lblLog = (TextView) dialog.findViewById(R.id.textView6);
        lblCom = (TextView) dialog.findViewById(R.id.textView10);
        lblUnd = (TextView) dialog.findViewById(R.id.textView11);
        lblCan = (TextView) dialog.findViewById(R.id.textView12);
        lyPeso = (LinearLayout) dialog.findViewById(R.id.lyPeso);
        lyPulsa = (LinearLayout) dialog.findViewById(R.id.lypulsa);
        lyBorde = (LinearLayout) dialog.findViewById(R.id.borde);
        lyBorde1 = (LinearLayout) dialog.findViewById(R.id.borde1);
        lyPrecio = (LinearLayout) dialog.findViewById(R.id.lyPrecio);
        lblDes = (TextView) dialog.findViewById(R.id.tvDescripcion);
        lblRes = (TextView) dialog.findViewById(R.id.tvRes);
        lblFoco = (TextView) dialog.findViewById(R.id.textView8);


        lblNomAlm = (TextView) dialog.findViewById(R.id.lblNomAlm);
        lblNomBas = (TextView) dialog.findViewById(R.id.lblNomBas);
        lblNomLog = (TextView) dialog.findViewById(R.id.lblNomLog);
        lblNomCom = (TextView) dialog.findViewById(R.id.lblNomCom);
        lblNomUnd = (TextView) dialog.findViewById(R.id.lblNomUnd);
        lblNomCan = (TextView) dialog.findViewById(R.id.lblNomCan);
        lblNomLote = (TextView) dialog.findViewById(R.id.lblNomLote);


        etAlm = (EditText) dialog.findViewById(R.id.editText1);
        etBas = (EditText) dialog.findViewById(R.id.editText2);
        etLog = (EditText) dialog.findViewById(R.id.editText3);
        etCom = (EditText) dialog.findViewById(R.id.editText4);
        etUnd = (EditText) dialog.findViewById(R.id.editText5);
        etCan = (EditText) dialog.findViewById(R.id.editText6);
        etCanTot = (EditText) dialog.findViewById(R.id.editText11);
        etTara = (EditText) dialog.findViewById(R.id.editText13);
        etNeto = (EditText) dialog.findViewById(R.id.editText12);

        etPrec = (EditText) dialog.findViewById(R.id.editText7);
        etDto = (EditText) dialog.findViewById(R.id.editText8);
        etLote = (EditText) dialog.findViewById(R.id.etLote);
        etImporte = (EditText) dialog.findViewById(R.id.etImporte);
        etDifeDto = (EditText) dialog.findViewById(R.id.etDife);


        btnOK = (Button) dialog.findViewById(R.id.btnaceptar);
        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnPrecio = (Button) dialog.findViewById(R.id.button5);
        btnDto = (Button) dialog.findViewById(R.id.button6);
        btnImg = (Button) dialog.findViewById(R.id.btnImage);
        btnResPes = (Button) dialog.findViewById(R.id.btResPes);
        btnInfo = (Button) dialog.findViewById(R.id.btnInfo);
        btnPrE = (Button) dialog.findViewById(R.id.btnPre);
        btnOfe = (Button) dialog.findViewById(R.id.btnOfe);
        btnCoe = (Button) dialog.findViewById(R.id.btnCoe);
        btnProm = (Button) dialog.findViewById(R.id.button7);
        btnMenos = (Button) dialog.findViewById(R.id.btnMenos);
        btnEstad = (Button) dialog.findViewById(R.id.btnEstad);
        btnTexto = (Button) dialog.findViewById(R.id.btnTexto);
        btnPlus = (Button) dialog.findViewById(R.id.btnPlus);
        btnTRZ = (Button) dialog.findViewById(R.id.btnTRZ);

        chkCoe = (CheckBox) dialog.findViewById(R.id.chkCoe);
        chkOfe = (CheckBox) dialog.findViewById(R.id.chkOfe);
        chkPre = (CheckBox) dialog.findViewById(R.id.chkPre);

        // All three boxes share one listener class, each with its own instance.
        chkCoe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkOfe.setOnCheckedChangeListener(new myCheckBoxChnageClicker());
        chkPre.setOnCheckedChangeListener(new myCheckBoxChnageClicker());


        seekbar = (CustomSeekBar) dialog.findViewById(R.id.seekBar0);
        spInci  = (Spinner)       dialog.findViewById(R.id.spInci);
        spmotivo  = (Spinner)       dialog.findViewById(R.id.spmotivo);

        lyTeclado = (LinearLayout)  dialog.findViewById(R.id.lyTeclado);
        btn0 = (Button)  dialog.findViewById(R.id.btn0);
        btn1 = (Button)  dialog.findViewById(R.id.btn1);
        btn2 = (Button)  dialog.findViewById(R.id.btn2);
        btn3 = (Button)  dialog.findViewById(R.id.btn3);
        btn4 = (Button)  dialog.findViewById(R.id.btn4);
        btn5 = (Button)  dialog.findViewById(R.id.btn5);
        btn6 = (Button)  dialog.findViewById(R.id.btn6);
        btn7 = (Button)  dialog.findViewById(R.id.btn7);
        btn8 = (Button)  dialog.findViewById(R.id.btn8);
        btn9 = (Button)  dialog.findViewById(R.id.btn9);

        btncoma = (Button)  dialog.findViewById(R.id.btncoma);
        btnmenos = (Button)  dialog.findViewById(R.id.btnmenos);
        btnretro = (Button)  dialog.findViewById(R.id.btnretro);
        btnsig = (Button)  dialog.findViewById(R.id.btnsig);
        tvTipoDto = (TextView)  dialog.findViewById(R.id.tvDto);

        // Digit keys pass their text to Pulsa. "RETRO" and "SIG" are control keys for Pulsa, and
        // minus goes to PulsaMenos.
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("0");
            }
        });


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("1");
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("2");
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("3");
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("4");
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("5");
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("6");
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("7");
            }
        });
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("8");
            }
        });
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("9");
            }
        });

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("0");
            }
        });

        btncoma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa(",");
            }
        });
        btnmenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaMenos();
            }
        });

        btnretro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("RETRO");
            }
        });
        btnsig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pulsa("SIG");
            }
        });

        // Value 1 is Configuration.ORIENTATION_PORTRAIT. Any other value, including undefined,
        // counts as tumbado.
        int display_mode = getResources().getConfiguration().orientation;

        if (display_mode == 1) {
            plTumbado = false;

        } else {
            plTumbado=true;
        }



        CargaGestores();


        pdAutoProm = 0;
        piAutoProm = 0;

        // The plus button is hidden when modifying a line or for document type "D", unless the
        // dialog was opened from a ficha.
        if ((pcModi.trim().equals("1") || oPedidosCab.getTipoDoc().trim().equals("D")) && !plFicha ) {
            btnPlus.setVisibility(View.GONE);
        }


        // Character 17 of the general function flags hides the plus button in every case.
        if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
            btnPlus.setVisibility(View.GONE);
        }

        ParametrosTumbado();
        PintaDOS();
        eventosEDIT();


        lyPulsa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The panel is disabled before the query so a second tap does not start
                    // another one. Any failure is shown with Aviso.
                    lyPulsa.setEnabled(false);
                    MdShared.DormirLinearLayout(lyPulsa);


                    try {
                        DialogoExistenciasWS();
                    } catch (Exception e) {
                        Aviso("Error consultando existencias WS");
                    }
                }
            }

         );

        btnTRZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The traceability dialog opens only once. If plModCan is set, the quantity is
                // processed first so the dialog sees it. The flag is set on every click.
                if (!plYabtnTrz) {
            	
            	if (plModCan) {
                    fxCan(true);
            	}       	

                    DialogoTRZ();

                }
                plYabtnTrz = true;

            }
        });


        btnOK.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field being edited is committed as if Enter were pressed, so that
                // ValidaLinea checks the current values.
                EmulaENTER();

                ValidaLinea();
            }

        });


        btnTexto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogoTexto();
            }

        });

        btnPlus.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestPlus();
            }

        });

        btnMenos.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulsaMenos();
            }

        });

        btnCancelar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns the current line with both flags false.
                mListener.setOnSubmitListener("Cancelar",oPedidosLin,false,false);
            }

        });

        btnResPes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total and quantity are set to a zero formatted with piDeciCan decimals, then
                // recalculated as on Enter.
                etCanTot.setText(fFormataVer(0,piDeciCan).trim());
                etCan.setText(fFormataVer(0,piDeciCan));
                PulsaENTERCan();

            }

        });

        btnImg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(v.getContext(), FrmGaleria.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("ARTICULOS", oArticulo.getCodigo());
                    bundle.putInt("Presentacion", oArticulo.getPrese());



                    i.putExtras(bundle);
                    ReturnGaleria.launch(i);


                } catch (Exception e) {
                    plYabtnTrz=false;
                    Toast.makeText(v.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });


        lyRenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users with character 39 set can open the renta screen. The screen gets the
                // header keys and a fixed "SWDocReco" of "0".
                if (pcUsuVAR.substring(39,40).trim().equals("1")) {

                    Intent tot = new Intent(v.getContext(), FrmRenta.class);
                    Bundle bundleT = new Bundle();
                    bundleT.putString("pedido", pcShPedido);
                    bundleT.putInt("ejercicio", piShEjercicio);
                    bundleT.putString("serie", pcShSerie);
                    bundleT.putInt("centro", piShCentro);
                    bundleT.putString("emisor", pcShEmisor);
                    bundleT.putFloat("numero", pdShNumero);
                    bundleT.putString("tipo",oPedidosCab.getTipoDoc());
                    bundleT.putString("SWDocReco", "0");

                    tot.putExtras(bundleT);
                    startActivity(tot);
                }
            }
        });



        btnEstad.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean lDos = false;
                String cVerDos = "0";
                try {

                    // A DocDoc of "1" sets both lDos and the string form cVerDos.
                    if (oPedidosCab.getDocDoc().trim().equals("1")) {
                        lDos = true;
                        cVerDos = "1";
                    }



                    // Statistics are not opened under plSWFR.
                    if (!plSWFR) {
                        Intent i = new Intent(v.getContext(), welrozo.app.FrmEstadisticas2.class);
                        i.putExtra("Cliente", oCliente.getCodigo());
                        i.putExtra("DE",oCliente.getDE());
                        i.putExtra("NomF",oCliente.getNomFis());
                        i.putExtra("Articulo", oArticulo.getCodigo());
                        i.putExtra("Press", oArticulo.getPrese());
                        i.putExtra("Descripcion",oArticulo.getDes());
                        i.putExtra("Resumida",oArticulo.getRes());
                        i.putExtra("DOS",lDos);
                        i.putExtra("VerDOS",cVerDos);
                        i.putExtra("Pegar", false);
                        i.putExtra("Prov", pcProvNota);
                        ReturnEstad2.launch(i);
                    }

                } catch (Exception e) {
                    plYabtnTrz=false;
                    Toast.makeText(v.getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {

                                           Intent intent = new Intent(getActivity(), FrmInfoArt.class);
                                           Bundle bundle = new Bundle();
                                           // Info uses pcCodArt and piPress, while the gallery
                                           // uses oArticulo.
                                           bundle.putString("ARTICULOS",pcCodArt);
                                           bundle.putInt("Presentacion",piPress);
                                           intent.putExtras(bundle);
                                           ReturnInfoArt.launch(intent);
                                       }
                                   }
        );




        btnCoe.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each condition button is disabled before its notice opens, so repeated taps do
                // not stack notices.
                btnCoe.setEnabled(false);
                AvisoCondicion("(TABLA DE CONDICIONES)",pcCoeDes);
            }
        });



        btnOfe.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOfe.setEnabled(false);
                AvisoCondicion("(ATIPICO)",pcOfDes);
            }
        });


        btnPrE.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrE.setEnabled(false);
                AvisoCondicion("(PROMOCION)",pcPreDes);
            }
        });

        btnDto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discount types are not available under licence "DSM".
                if (!pcShLicencia.trim().equals("DSM")) {
                    fxCan(true);
                    TipoDto();
                }
            }
        });

        // For licence "CML", promotions open only on a long press. Returning false leaves the
        // event unconsumed, so a click may follow, and the click handler below ignores "CML" so
        // the promotion is not opened twice.
        btnProm.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (pcShLicencia.trim().equals("CML")) {
                    fxCan(true);
                    Promocion();
                }
                return false;
            }
        });

        btnProm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!pcShLicencia.trim().equals("CML")) {
                    fxCan(true);
                    Promocion();
                }
            }
        });


        btnPrecio.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price list opens only once, because plYaPrecio is set before Precios runs.
                if (!plYaPrecio)  {

                    plYaPrecio=true;
                    fxCan(true);
                    Precios();
                }
            }
        });

        // Un '#' al final del texto se cambia por '.'
        etUnd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText here runs this watcher again. The second pass ends in '.', so it
                // stops there. For example, "12#" becomes "12." with the cursor at the end.
                if (etUnd.getText().toString().trim().length()>0) {
                    if (etUnd.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etUnd.setText(mm);
                        etUnd.setSelection(etUnd.length());

                    }
                }
            }
        });


        etCan.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While focus index 8 is active, every change to etCan sets plNuevaCan. This
                // includes text set in code and the '#' replacement.
                if (piFoco==8) plNuevaCan=true;

                if (etCan.getText().toString().trim().length()>0) {
                    if (etCan.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etCan.setText(mm);
                        etCan.setSelection(etCan.length());

                    }
                }

            }
        });

        etPrec.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (etPrec.getText().toString().trim().length()>0) {
                    if (etPrec.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etPrec.setText(mm);
                        etPrec.setSelection(etPrec.length());

                    }
                }

            }
        });

        etDto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etDto.getText().toString().trim().length()>0) {
                    if (etDto.getText().toString().charAt(s.length() - 1) == '#') {
                        String mm = s.toString().substring(0, s.length() - 1) + ".";
                        etDto.setText(mm);
                        etDto.setSelection(etDto.length());

                    }
                }
            }
        });



        // Atypical prices are checked only for normal lines. Goods discounts show the amount panel
        // instead.
        if (!plDtoMercancia) {
            TestAtipicos();
        }   else {
           lyImporte.setVisibility(View.VISIBLE);
        }

        // getcVar2 must have at least 44 characters, because character 43 is read.
        pcTarSegunCaja = oGeneral.getcVar2().substring(43,44);

        // Inicializo el spinner
        CargaSpInci();




        // With lshEan set, etCan takes free text instead of its layout input type.
        if (FrmStart.lshEan) {
            etCan.setInputType(InputType.TYPE_CLASS_TEXT);
        }


       // The statistics button is hidden for clients that have no statistics.
       if (!TieneEstad(oPedidosCab.getCliente(),oPedidosCab.getDE())) btnEstad.setVisibility(View.GONE);



       // The lot is editable only for articles with traceability "1" when pcTipoTRZ is not "0".
       if (!oArticulo.getTrz().trim().equals("1") || pcTipoTRZ.trim().equals("0")) {
           lyTRZ.setVisibility(View.GONE);
           etLote.setEnabled(false);
       } else {
           lyTRZ.setVisibility(View.VISIBLE);
           etLote.setEnabled(true);
       }

       if (oArticulo.getFab()==999) {
           if (pcShLicencia.trim().equals("CHC") || pcShLicencia.trim().equals("ABX")) {
               plPepsico=true;
           }
       }


        if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
        }

        // pcPromExt becomes "1" under plSWFR and "0" when client character 21 is not "1".
        // Otherwise it keeps the value given by the caller. This branch needs a non-null oCliente.
        if (!plSWFR) {
            if  (oCliente.getCliSW().substring(21,22).trim().equals("1")) {

            } else {
                pcPromExt="0";
            }
        } else {
            pcPromExt="1";
        }

        // No consciente si esta vacio...
        if  (pcUsuVARSW!=null) {
            if (pcUsuVARSW.substring(20,21).trim().equals("1")) {
                plConsciente = true;
            }
        }


        CargaSpMotivo();

       // The exclusion check runs only for licence "DIA". Otherwise lCate stays false.
       if (FrmStart.cshLicencia.equals("DIA")) {
            lCate = compruebaExclusion();
        }


        // Modify path: the existing line is painted, the lot is locked, and focus starts from
        // index 3.
        if (pcModi.trim().equals("1")) {

            PintaModi();


            if (plFicha && pcUsuVARSW!=null) {
                 // With SW character 19 set and the promotion box visible, the atypical box is
                 // unchecked, or, if that box is hidden, the conditions box. Unchecking fires
                 // myCheckBoxChnageClicker.
                 if (pcUsuVARSW.substring(19,20).trim().equals("1") && chkPre.getVisibility()==View.VISIBLE) {
                    if (chkOfe.getVisibility()==View.VISIBLE)  {
                        if (chkOfe.isChecked()) chkOfe.setChecked(false);
                    } else {
                        if (chkCoe.getVisibility()==View.VISIBLE)  if (chkCoe.isChecked()) chkCoe.setChecked(false);
                    }
                 }
            }

            etLote.setEnabled(false);

            piFoco=3;
            EnviaFocoNext();


        } else {
            oPedidosLin = new PedidosLin();


            if (lExit) {
                mListener.setOnSubmitListener("Cancelar",oPedidosLin,false,false);

            } else {

                PantaArticulo();


                fxAgru();
                fxCan(true);

                if (pcUsuVARSW!=null) {
                    if (pcUsuVARSW.substring(19,20).trim().equals("1") && chkPre.getVisibility()==View.VISIBLE) {
                        if (chkOfe.getVisibility()==View.VISIBLE)  {
                            if (chkOfe.isChecked()) chkOfe.setChecked(false);
                        } else {
                            if (chkCoe.getVisibility()==View.VISIBLE)  if (chkCoe.isChecked()) chkCoe.setChecked(false);
                        }
                    }
                }


                // For type "6" articles, oTmpONE only supplies the lot. The line is then validated
                // at once if SiFinLinea allows it, otherwise focus moves on.
                if (oArticulo.getTipArt().trim().equals("6")) {
                    if (oTmpONE!=null) {
                        // Any oTmpONE marks the line as validated by button.
                        plValidadoBoton = true;
                        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {
                            etLote.setText(oTmpONE.getLote());
                        }
                    }

                    if (SiFinLinea()) ValidaLinea();
                    else EnviaOjo();
                } else {

                    // For other articles, oTmpONE quantities are copied only when the article uses
                    // lot traceability. Weight articles then go through PulsaENTERCan instead of
                    // direct validation.
                    if (oTmpONE!=null) {
                        plValidadoBoton = true;


                        if (oArticulo.getTrz().trim().equals("1") && !pcTipoTRZ.trim().equals("0")) {

                            etLote.setText(oTmpONE.getLote());

                            etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
                            if (plPeso) {
                                // Units are copied only when the article is counted in units, and
                                // they are formatted with no decimals.
                                if (oArticulo.getGEsUnd().trim().equals("1")) {
                                    etUnd.setText(fFormataVer(oTmpONE.getUnd(),0));
                                }

                                PulsaENTERCan();
                            } else {
                                if (SiFinLinea()) ValidaLinea();
                                else EnviaOjo();
                            }


                        } else {
                            EnviaOjo();

                        }
                    } else
                    {
                       EnviaOjo();
                    }
                }



            }

        }

        if (!plDtoMercancia) {
            if(oCliente != null)
            {
                // The renta panel is shown only when a renta value or table exists, the client
                // flag at character 22 is "1", and the line is neither packaging nor deposit. With
                // a null oCliente, it stays hidden as set at creation.
                if ((oGeneral.getRenta() == 0 && !gestorRENTA.HayTabla())
                        || !oCliente.getCliSW().substring(22,23).trim().equals("1")) {

                        lyRenta.setVisibility(View.GONE);
                    } else {
                       if (!plEnvase && !plDeposito) {
                            lyRenta.setVisibility(View.VISIBLE);
                            CalculaRenta();
                        }
                    }
            }
        }

        spmotivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
                // The lot field and the TRZ button are visible only while "Recuperable" is
                // selected. If that item is not in the adapter, getPosition returns -1 and they
                // are always hidden.
                int iPosiRecu = MotivoAdapter.getPosition("Recuperable");
                if (posicion == iPosiRecu) {
                    lblNomLote.setVisibility(View.VISIBLE);
                    etLote.setVisibility(View.VISIBLE);
                    btnTRZ.setVisibility(View.VISIBLE);

                } else {
                    lblNomLote.setVisibility(View.GONE);
                    etLote.setVisibility(View.GONE);
                    btnTRZ.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The goods discount fields are hidden last, after every other step has set visibility.
        if (plDtoMercancia) {
            OcultaCampos();
        }

        // In catalogue mode, the quantity is set and OK is clicked in code. This runs EmulaENTER
        // and ValidaLinea before the dialog is even returned.
        if (plCatalogo) {
            cantidadCATA(piCanCata);
            btnOK.performClick();
        }


        // plSiReserva is cleared here and read straight after AvisoReserva returns, so the answer
        // only counts if AvisoReserva sets the flag before returning.
        plSiReserva=false;

        if (!plCatalogo) {


            MENSAJEART(oArticulo.getCodigo(),oArticulo.getPrese());


            if (oReserva!=null) {
                AvisoReserva("Reserva de mercancia",
                        "Tiene reservado para el dia " + oReserva.getcReservaFecha() + "   " +
                                oReserva.getdReservaCantidad() + " unidades",
                        "\u00ef\u00bf\u00bdDesea incorporar esta mercancia?", true);

                if (plSiReserva) {
                    // The reserved amount fills both quantity and units with piDeciCan decimals. A
                    // reserved price replaces the price only when it is above zero.
                    etCan.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    etUnd.setText(fFormataVer(oReserva.getdReservaCantidad(), piDeciCan));
                    if (oReserva.getdReservaPrecio()>0) {
                        etPrec.setText(fFormataVer(oReserva.getdReservaPrecio(), piDeciPre));
                    }
                } else {
                    // A declined reservation is dropped so later code does not apply it.
                    oReserva=null;
                }

            } else {

                // For a provision line being modified, the price is forced to zero and locked,
                // discounts and promotions are disabled, and the deposit is cleared.
                if (pcModi.trim().equals("1") && plSiProvision) {


                    etPrec.setText(fFormataVer(0, piDeciPre));
                    etPrec.setEnabled(false);
                    btnPrecio.setText("(Provision)");
                    etDto.setEnabled(false);
                    btnDto.setEnabled(false);
                    btnProm.setEnabled(false);
                    pdFianza=0;
                } else {

                    // plSiProvision is cleared here and read straight after AvisoProvision
                    // returns, so that call must set it before returning for the provision to be
                    // applied.
                    plSiProvision=false;
                    // pcProvision: campos separados por tabuladores; el primero indica el numero de provisiones
                    if (!pcProvision.trim().equals("")) {
                        // When the first field is 1, there must be at least seven fields, because
                        // the quantity is read from field 6. For example, "1\ta\tb\tc\td\te\t5"
                        // gives a quantity of 5. Any other count opens DialogoProvisiones instead.
                        String[] parts = pcProvision.split("\t");
                        String s1 = parts[0];
                        int iNum = StringToInteger(parts[0]);
                        if (iNum==1) {
                            plSiProvision=true;
                            float dCanProvision = StringTofloat(parts[6].trim());

                            AvisoProvision("Provisiones", "Tiene provision de " +
                                    fFormataVer(dCanProvision,piDeciCan), "\u00ef\u00bf\u00bdDesea utilizar esta provision?", true);
                            if (plSiProvision) {
                                AceraPorProvision();
                                etPrec.setText(fFormataVer(0, piDeciPre));
                                etPrec.setEnabled(false);
                                btnPrecio.setText("(Provision)");
                                etDto.setEnabled(false);
                                btnDto.setEnabled(false);
                                btnProm.setEnabled(false);
                                pdFianza=0;
                            }

                        } else {
                            DialogoProvisiones();
                        }

                    }


                }
            }

        }

        OcultaTeclado();


        return dialog;
    }



}
