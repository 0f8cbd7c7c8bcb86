package welrozo.uti;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import welrozo.adapters.ComboAdapter;
import welrozo.adapters.ListViewPromAdapter;
import welrozo.app.R;
import welrozo.beans.Articulo;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromoDirRefes;

/**
 * Dialog fragment that lets the user pick how a promotion applies to an article line: internal,
 * external, external by amount or external by percentage. The chosen option ends up in pcOpci, and
 * the external reference and its percentage in pcPreERefe and pdPreEPorc.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {
    public String pcShLicencia;
    private ScrollView svPromo;
    private ListView lvPromociones;
    private Button btnAceptar;
    public Articulo oArticulo;
    public General oGeneral;
    private Combo oComboRefe;
    private PromoDirRefes oPromRefe;
    private boolean plPepsico = false;
    public String pcProvNota;
    private String pcOpci;
    private float pdPreEPorc = 0;
    private String pcPreERefe = "";
    public String pcPromExt;
    public String pcUsuFUN;
    public String pcF10PromExt, pcF10PromInt;
    private RadioGroup rdgGrupo;
    private RadioButton rb1, rb2, rb3, rb4;
    Button btAceptar;
    private boolean plConsciente = false;
    private Dialog dialogoOpcionProm;
    /**
     * Selection state of the external promotion list. -1 means no row is chosen yet, -2 means the
     * list had nothing to choose so Accept may proceed without a row, and 0 or more is the clicked
     * row position.
     */
    private int piSeleccionado = -1;
    private View vAnterior;
    ListViewPromAdapter adapterprom;
    ComboAdapter adap;
    Spinner spReferen;

    /**
     * Callback that returns the article code and the edited order line to the caller, with flags
     * saying whether the line may be changed or a new one added.
     */
    public interface onSubmitListener { 
		public void setOnSubmitListener(String pcCodigo, PedidosLin pPedLinAux, boolean plPermiteCambiarLinea, boolean plPermiteNuevaLinea);
    }

    /**
     * Builds and shows the promotion option dialog. When plConsciente is true it uses a layout
     * with a clickable promotion list, otherwise one with a reference spinner. All exits (Accept
     * or Salir) dismiss the dialog and continue in PromocionII.
     */
    public void DialogoOpcion(String cTitu, String cMensaje) {
    	dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    	if (!(dialogoOpcionProm == null)) {dialogoOpcionProm.dismiss();}
    	
    	dialogoOpcionProm = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
    	dialogoOpcionProm.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogoOpcionProm.setCancelable(false);
    	if(plConsciente){
        	dialogoOpcionProm.setContentView(R.layout.dialogo_opcion_prom);
        	lvPromociones = (ListView) dialogoOpcionProm.findViewById(R.id.lvPromociones);
        	lvPromociones.setVisibility(View.GONE);
            svPromo = (ScrollView) dialogoOpcionProm.findViewById(R.id.svPromo);
            svPromo.setVisibility(View.GONE);
            btnAceptar = (Button) dialogoOpcionProm.findViewById(R.id.btnaceptar);
            btnAceptar.setVisibility(View.GONE);

            lvPromociones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The first click only highlights the row. Later clicks restore the previous
                    // row to the normal colour before highlighting the new one, so one row at most
                    // looks selected.
                    if (piSeleccionado == -1) {
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                        vAnterior = view;
                    } else{
                        vAnterior.setBackgroundColor(getResources().getColor(R.color.verdeclaro));
                        vAnterior = view;
                        view.setBackgroundColor(getResources().getColor(R.color.azulmenosclaro));
                    }
                    piSeleccionado = pos;
                    // Accept appears only once a row is picked.
                    btnAceptar.setVisibility(View.VISIBLE);
                }
            });
        }else {
            dialogoOpcionProm.setContentView(R.layout.dialogo_opcion);
            spReferen = (Spinner) dialogoOpcionProm.findViewById(R.id.spRefe);
            spReferen.setVisibility(View.GONE);
        }
        TextView tvTitu = (TextView) dialogoOpcionProm.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        rdgGrupo = (RadioGroup) dialogoOpcionProm.findViewById(R.id.radioGroup1);
        rdgGrupo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {


            }

        });

        // The four options are set up only when the trimmed title is "PROMOCION".
        if (cTitu.trim().equals("PROMOCION")) {
            rb1 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb1);
            rb2 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb2);
            rb3 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb3);
            rb4 = (RadioButton) dialogoOpcionProm.findViewById(R.id.rb4);

            rb1.setText("Promocion interna");
            rb2.setText("Promocion externa");
            rb3.setText("Promocion externa importe");
            rb4.setText("Promocion externa porcentaje");


            // Internal promotion needs the F10 internal flag and the fourth character of pcUsuFUN
            // set to "1". The fifth character is read below for external, so pcUsuFUN must be at
            // least 5 characters long or substring throws.
            if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1")) {
                rb1.setChecked(true);
                if (!(btnAceptar == null))
                    btnAceptar.setVisibility(View.VISIBLE);
            } else rb1.setEnabled(false);
            // All three external options are disabled unless the promotion, the F10 external flag
            // and the user's fifth flag character are all "1".
            if (!(pcPromExt.trim().equals("1")) || !(pcF10PromExt.trim().equals("1")) || !(pcUsuFUN.substring(4, 5).trim().equals("1"))) {
                rb2.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }

            // A default of "1" pre-selects external, but only if external is allowed.
            if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                if (plConsciente) {
                    // cargaLvRefe returning false means there is no row to pick, so the state
                    // becomes -2 and Accept is shown at once. Otherwise Accept stays hidden until
                    // a row is clicked.
                    if(!cargaLvRefe(lvPromociones)){
                        piSeleccionado = -2;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.VISIBLE);
                    }else{
                        piSeleccionado = -1;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else cargaSpRefe(spReferen);
            } else if (rb1.isEnabled()) {
                rb1.setChecked(true);
            } else {
                if (rb2.isEnabled()) rb2.setChecked(true);
                if (plConsciente) {
                    if(!cargaLvRefe(lvPromociones)){
                        piSeleccionado = -2;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.VISIBLE);
                    }else{
                        piSeleccionado = -1;
                        if (!(btnAceptar == null))
                            btnAceptar.setVisibility(View.GONE);
                    }
                } else cargaSpRefe(spReferen);
            }

            // With plPepsico and a non-empty provider note, internal is turned off and external is
            // forced.
            if (plPepsico && !pcProvNota.trim().equals("")) {
                rb1.setEnabled(false);
                rb2.setChecked(true);
            }

            // Under licence "DSM", only the plain external option is left among the external ones.
            if (pcShLicencia.trim().equals("DSM")) {
                rb3.setEnabled(false);
                rb4.setEnabled(false);
                rb3.setEnabled(false);
                rb4.setEnabled(false);
            }

            // Disabled options are greyed so they read as unavailable.
            if (!rb1.isEnabled())
                rb1.setTextColor(getResources().getColor(R.color.gray));
            if (!rb2.isEnabled())
                rb2.setTextColor(getResources().getColor(R.color.gray));
            if (!rb3.isEnabled())
                rb3.setTextColor(getResources().getColor(R.color.gray));
            if (!rb4.isEnabled())
                rb4.setTextColor(getResources().getColor(R.color.gray));
        }

        // The trimmed article flag string must have at least 3 characters. A "0" in the second
        // position hides every external option, and a "0" in the third hides internal and switches
        // to external.
        if (oArticulo.getcVarios().trim().substring(1, 2).equals("0")) {
            rb2.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
            rb4.setVisibility(View.GONE);
        }

        if (oArticulo.getcVarios().trim().substring(2, 3).equals("0")) {
            rb1.setVisibility(View.GONE);
            rb2.setChecked(true);
        }

        rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Internal needs no list row, so the selection is reset and Accept is shown
                // directly.
                if ((isChecked)) {
                    if (plConsciente) {
                    	piSeleccionado = -1;
                        svPromo.setVisibility(View.GONE);
                        lvPromociones.setVisibility(View.GONE);
                        btnAceptar.setVisibility(View.VISIBLE);
                    } else spReferen.setVisibility(View.GONE);
                }
            }
        });

        rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each external option reloads the list and resets the selection, so a row picked
                // under another option is never reused.
                if ((isChecked)) {
                    if (plConsciente) {
                    	if (cargaLvRefe(lvPromociones)) {
                    		piSeleccionado = -1;
                    		btnAceptar.setVisibility(View.GONE);
                    	} else {
                    		piSeleccionado = -2;
                    		btnAceptar.setVisibility(View.VISIBLE);
                    	}
                    } else cargaSpRefe(spReferen);
                }
            }
        });

        rb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ((isChecked)) {
                    if (plConsciente) {
                    	if (cargaLvRefe(lvPromociones)) {
                    		piSeleccionado = -1;
                    		btnAceptar.setVisibility(View.GONE);
                    	} else {
                    		piSeleccionado = -2;
                    		btnAceptar.setVisibility(View.VISIBLE);
                    	}
                    } else cargaSpRefe(spReferen);
                }
            }
        });

        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ((isChecked)) {
                    if (plConsciente) {
                    	if (cargaLvRefe(lvPromociones)) {
                    		piSeleccionado = -1;
                    		btnAceptar.setVisibility(View.GONE);                    		
                    	} else {
                    		piSeleccionado = -2;
                    		btnAceptar.setVisibility(View.VISIBLE);
                    	}
                    } else cargaSpRefe(spReferen);
                }
            }
        });

        LinearLayout lybtAcep = (LinearLayout) dialogoOpcionProm.findViewById(R.id.lyBtAcep);
        lybtAcep.setVisibility(View.VISIBLE);
        if (plConsciente) {
	        btnAceptar.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
                    // pcOpci codes: "0" none, "1" internal, "2" external, "3" external amount, "4"
                    // external percentage. Only an option that is both checked and enabled counts.
                    pcOpci = "0";
                    if (rb1.isChecked() && rb1.isEnabled()) {
	        			pcOpci = "1";
	        			pcPreERefe = "";
	        			pdPreEPorc = 0;
	        			dialogoOpcionProm.dismiss();
	        			PromocionII();
	        		} else {
	        			// External options need a chosen row, except in state -2 where the list
	        			// had nothing to offer.
	        			if (!(piSeleccionado == -1)) {
	        				if (rb2.isChecked() && rb2.isEnabled()) {
			        			pcOpci = "2";
			                    // The reference is looked up only when oComboRefe is set.
			                    // Otherwise the reference is cleared and the percentage set to 0.
			                    if (!(oComboRefe == null)) {
			                    	// The adapter code must be numeric, or Integer.parseInt throws
			                    	// NumberFormatException.
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
	        				}
	        				if (rb3.isChecked() && rb3.isEnabled()) {
			        			pcOpci = "3";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		    	        		}
	        				}
	        				if (rb4.isChecked() && rb4.isEnabled()) {
			        			pcOpci = "4";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adapterprom.getCodigo(piSeleccionado)));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
		        			}
	        				dialogoOpcionProm.dismiss();
	        				PromocionII();
	        			}else DialogoAviso("AVISO", "Debe de seleccionar primero que promoci\u00ef\u00bf\u00bdn externa se va a aplicar", "", false);
	        		}
	        	}
	        });
        } else {
	        Button btAcep = (Button) dialogoOpcionProm.findViewById(R.id.btAceptar);
	        btAcep.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        			pcOpci = "0";
	        			
			            // These checks are independent ifs, not else-ifs, so if more than one
			            // option were checked and enabled, the last one would decide pcOpci.
			            if (rb1.isChecked() && rb1.isEnabled()) {
			        			pcOpci = "1";
			        			pcPreERefe = "";
			        			pdPreEPorc = 0;
			                }
			            if (rb2.isChecked() && rb2.isEnabled()) {
			        			pcOpci = "2";
			                    if (!(oComboRefe == null)) {
			                    	// Here the reference comes from the spinner's current
			                    	// position. No separate row selection is checked.
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
			                }
	        			if (rb3.isChecked() && rb3.isEnabled()) {
			        			pcOpci = "3";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		    	        		}
	        				}
	        			if (rb4.isChecked() && rb4.isEnabled()) {
			        			pcOpci = "4";
			                    if (!(oComboRefe == null)) {
			                    	oPromRefe = ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));
			    					if (!(oPromRefe == null)){
			    						pcPreERefe = oPromRefe.getcReferencia();
			    						pdPreEPorc = oPromRefe.getdExterna();
			    					} else {
			    						pcPreERefe = "";
			    	        			pdPreEPorc = 0;
			    					}
		        				} else {
		        					pcPreERefe = "";
		    	        			pdPreEPorc = 0;
		                    	}
			                }
		        			dialogoOpcionProm.dismiss();
	        				PromocionII();
	        	}
	        });
        }
        Button btSalir = (Button) dialogoOpcionProm.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving still runs PromocionII, but with pcOpci "0" (no promotion).
                pcOpci = "0";
                dialogoOpcionProm.dismiss();
                PromocionII();
            }
        });

        dialogoOpcionProm.show();

        // Focus is requested after show() so it lands on the first enabled option.
        if (rb1.isEnabled())
            rb1.requestFocus();
    	else if (rb2.isEnabled())
            rb2.requestFocus();
    	else if (rb3.isEnabled())
            rb3.requestFocus();
    	else if (rb4.isEnabled())
            rb4.requestFocus();

    }    
}
