package welrozo.uti;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;

import welrozo.adapters.ComboAdapter;
import welrozo.adapters.ListViewPromAdapter;
import welrozo.app.R;
import welrozo.beans.ArtiDat;
import welrozo.beans.Articulo;
import welrozo.beans.Combo;
import welrozo.beans.General;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromoDirRefes;
import welrozo.beans.TmpONE;

/**
 * Article line entry dialog: chooses which quantity field gets focus, shows the price options and
 * the gift promotion prompt.
 */
public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener{

	private float pdAutoProm;
	private int piAutoProm;
	private boolean plConsciente = false;
	private Dialog customDialog = null;
	/**
	 * Row picked in the prices list; -1 means none picked yet, and the OK button stays hidden
	 * until a row is picked.
	 */
	private int piSeleccionado = -1;
	private ListViewPromAdapter adapterLV;
	private ListView lvPrecios;
	private PromoDirRefes oPromRefe;
	private Button btnOkDialogo;
	private View vAnterior;
	private EditText etCanPP;
	private RadioButton rb1;
	private RadioButton rb2;
	private Button btnAceptar;
	private CheckBox chkCoe;
	private CheckBox chkOfe;
	private CheckBox chkPre;
	private String pcOpci;
	private EditText etAlm;
	private EditText etBas;
	private EditText etLog;
	private EditText etCom;
	private EditText etUnd;
	private EditText etCan;
	private EditText etPrec;
	private EditText etDto;
	private EditText etLote;
	private TextView lblNomCan;
	/**
	 * Focus slot of the last field: 3 Alm, 4 Bas, 5 Log, 6 Com, 7 Und, 8 Can, 9 Lote, 10 Prec, 11
	 * Dto; any other value falls back to etCan in PonerFoco.
	 */
	private int piFoco;
	public boolean plBarras;
	public String pcAgruBarras;
	/**
	 * Read once and reset by EnviaFocoNext, so it only affects the next focus move.
	 */
	private boolean plDedo;
	private Button btnPrecio;
	private boolean plYaPrecio = false;
	public Articulo oArticulo;
	public ArtiDat oArtiDat;
	public General oGeneral;
	public String pcF10PromInt;
	public String pcF10PromExt;
	public int piDeciCan;
	public int piDeciPre;


	/**
	 * Set only when an external promotion is accepted; cleared to ""/0 when no reference applies.
	 */
	private String pcPreERefe = "";
	private float pdPreEPorc = 0.0F;
	

	Spinner spReferen;
	ComboAdapter adap;
	private Combo oComboRefe;


	public TmpONE oTmpONE;

	private boolean plAgeTar1;
	private boolean plAgeTar2;
	private boolean plAgeTar3;
	private boolean plAgeTar4;
	private boolean plAgeTar5;
	private boolean plAgeTar6;
	private boolean plPepsico = false;
	public String pcProvNota;
	public String pcAgeVar;
	private boolean plAgePreU;
	private boolean plAgePreC;
	public String pcUsuFUN;
	public String pcPromExt;
	public int piProm = 0;
	public String pcShLicencia;

	
	
	public interface onSubmitListener{
		void setOnSubmitListener(String lcCod,PedidosLin arg,boolean alGraba,boolean alDedo);
	}

	private void EnviaOjo() {

		boolean lYaFoco = false;
		int iFoco = 0;

		try {

			// Type "2" articles only prefill the quantity from oTmpONE when it is nonzero, so a
			// zero value never overwrites what is already typed.
			if (oArticulo.getTipArt().trim().equals("2")) {
				if (plBarras) {
					if (oTmpONE != null) {
						if (oTmpONE.getCan() != 0)
							etCan.setText(fFormataVer(oTmpONE.getCan(), piDeciCan));
					}
					etCan.requestFocus();
					lYaFoco = true;
				}
			} else {

				if (plBarras) {

					// The barcode grouping letter picks the one field that gets a quantity of 1;
					// units keep piDeciCan decimals and the grouped fields use 0 decimals.
					if (pcAgruBarras.trim().equals("U") && etUnd.getVisibility() == View.VISIBLE) {
						etUnd.setText(fFormataVer(1, piDeciCan));
						iFoco = 1;
					}
					if (pcAgruBarras.trim().equals("C") && etCom.getVisibility() == View.VISIBLE) {
						etCom.setText(fFormataVer(1, 0));
						iFoco = 2;
					}
					if (pcAgruBarras.trim().equals("B") && etLog.getVisibility() == View.VISIBLE) {
						etLog.setText(fFormataVer(1, 0));
						iFoco = 3;
					}
					if (pcAgruBarras.trim().equals("A") && etAlm.getVisibility() == View.VISIBLE) {
						etAlm.setText(fFormataVer(1, 0));
						iFoco = 4;
					}
					fxCan(true);
				}

			}

			if (iFoco != 0) {
				lYaFoco = true;
				if (iFoco == 1) etUnd.requestFocus();
				if (iFoco == 2) etCom.requestFocus();
				if (iFoco == 3) etLog.requestFocus();
				if (iFoco == 4) etAlm.requestFocus();
			}

			// With no barcode target, focus goes to the first visible, enabled field, from the
			// largest grouping down to etCan.
			if (!lYaFoco) {

				if (etAlm.getVisibility() == View.VISIBLE && etAlm.isEnabled())
					etAlm.requestFocus();
				else {
					if (etBas.getVisibility() == View.VISIBLE && etBas.isEnabled())
						etBas.requestFocus();
					else {
						if (etLog.getVisibility() == View.VISIBLE && etLog.isEnabled())
							etLog.requestFocus();
						else {
							if (etCom.getVisibility() == View.VISIBLE && etCom.isEnabled())
								etCom.requestFocus();
							else {
								if (etUnd.getVisibility() == View.VISIBLE && etUnd.isEnabled())
									etUnd.requestFocus();
								else {
									if (etCan.getVisibility() == View.VISIBLE && etCan.isEnabled())
										etCan.requestFocus();
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "EnviaOjo() " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	
	// Moves focus to the next visible and enabled field, cycling through focus slots 3..11
	private void EnviaFocoNext() {
		
		int iFoco;
		boolean lDedoPulsado;
		boolean lOk=false;
		
		try {
			
			iFoco=piFoco;
        	lDedoPulsado=plDedo;
        	// Cleared before the loop so a later call does not inherit the flag.
        	plDedo=false;
        	
        	// Runs only when the current slot is 3 or higher; slot 0 ends in the etCan fallback,
        	// and slots 1 and 2 leave focus unchanged.
        	while (iFoco>2 && !lOk) {
        		
        		iFoco++;
        		if (iFoco>11) iFoco=3;

        		
    			if (etAlm.getVisibility()==View.VISIBLE && etAlm.isEnabled() && iFoco==3) {
    				piFoco=3;
    				etAlm.requestFocus();
    				lOk=true;
    			} else {        				
    				if (etBas.getVisibility()==View.VISIBLE && etBas.isEnabled() && iFoco==4) {
        				piFoco=4;
        				etBas.requestFocus();
        				lOk=true;
        			} else {
        				if (etLog.getVisibility()==View.VISIBLE && etLog.isEnabled() && iFoco==5) {
        					piFoco=5;
        					etLog.requestFocus();
        					lOk=true;
        				} else {
        					if (etCom.getVisibility()==View.VISIBLE && etCom.isEnabled() && iFoco==6) {
            					piFoco=6;
            					etCom.requestFocus();
            					lOk=true;
            				} else {
            					if (etUnd.getVisibility()==View.VISIBLE && etUnd.isEnabled() && iFoco==7) {
            						piFoco=7;
            						etUnd.requestFocus();
            						lOk=true;
            					} else {
            						if (etCan.getVisibility()==View.VISIBLE && etCan.isEnabled() && iFoco==8) {
                    					piFoco=8;
                    					etCan.requestFocus();
                    					lOk=true;
                    				} else {
                    					// With the flag set, the price field wins over discount
                    					// and lot whatever slot was reached, as soon as slots 3..8
                    					// are not taken.
                    					if (lDedoPulsado) {
                            				if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled()) {
                            					piFoco=10;
                            					etPrec.requestFocus();
                            					lOk=true;
                            				} else {
                            					if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled()) {
                            						piFoco=11;
                            						etDto.requestFocus();
                            						lOk=true;
                            					} else {
                            						if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled()) {
                            							piFoco=9;
                            							etLote.requestFocus();
                            							lOk=true;
                            						}
                            					}
                            				}
                    					} else {
                							if (etLote.getVisibility()==View.VISIBLE && etLote.isEnabled() && iFoco==9) {
                    		            		piFoco=9;
                    		            		etLote.requestFocus();
                    		            		lOk=true;
                    						} else {
                    							if (etPrec.getVisibility()==View.VISIBLE && etPrec.isEnabled() && iFoco==10) {
                    		                		piFoco=10;
                    		                		etPrec.requestFocus();
                    		                		lOk=true;
                    		                	} else {
                    		                		if (etDto.getVisibility()==View.VISIBLE && etDto.isEnabled() && iFoco==11) {
                    			        				piFoco=11;
                    			        				etDto.requestFocus();
                    			        				lOk=true;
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
        		
        	}
        	
        	// Any nonzero slot counts as handled, so the etCan fallback only runs when the
        	// starting slot was 0.
        	if (iFoco!=0) {
        		lOk=true;
        		if (iFoco==7) etUnd.requestFocus();
        		if (iFoco==6) etCom.requestFocus();
        		if (iFoco==5) etLog.requestFocus();
        		if (iFoco==3) etAlm.requestFocus();
        	}
        	
        	if (!lOk) etCan.requestFocus();
			
		} catch (Exception e) {
			Toast.makeText(getActivity(), "EnviaFocoNext() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void PonerFoco() {
		
		try {
			switch (piFoco) {
				case 3:etAlm.requestFocus();break;
				case 4:etBas.requestFocus();break;
				case 5:etLog.requestFocus();break;
				case 6:etCom.requestFocus();break;
				case 7:etUnd.requestFocus();break;
				case 8:etCan.requestFocus();break;
				case 9:etLote.requestFocus();break;
				case 10:etPrec.requestFocus();break;
				case 11:etDto.requestFocus();break;
				default:etCan.requestFocus();break;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "PonerFoco() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
				
	}
	

	private void Precios() {
		
		try {

			// substring(17,18) throws when getFun() is shorter than 18 characters; the catch below
			// turns that into a toast.
			if (oGeneral.getFun().substring(17,18).trim().equals("1")) {
				DialogoII();
			} else {
				// The price list only opens while the button shows "Precio".
				if (btnPrecio.getText().toString().trim().equals("Precio")) {
					if (customDialog==null)
					{		
						if(plConsciente)
							DialogoPreciosListView("PRECIOS", "");
						else
							DialogoPrecios("PRECIOS", ""); 
					} else {
						customDialog=null;
						if(plConsciente)
							DialogoPreciosListView("PRECIOS", ""); 
						else
							DialogoPrecios("PRECIOS", "");  
					}
				}
			}

		} catch (Exception e) {
			Toast.makeText(getActivity(), "Precios() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}


	}

	public void DialogoPreciosListView(String cTitu,String cMensaje) {
		
		ArrayList<Combo> tarifas =new ArrayList<Combo>();

		Combo combo;      

		// Only one price dialog is kept at a time; the previous one is closed before it is
		// replaced.
		if(customDialog != null) {
			customDialog.dismiss();
		}
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_precios_listview);
		
	   	btnOkDialogo = (Button) customDialog.findViewById(R.id.btnAceptar);
    	btnOkDialogo.setVisibility(View.GONE);

		TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);



		// Each tariff row appears only when that tariff is enabled; the row code is the key
		// matched later on OK.
		if (plAgeTar1) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-1)");
			combo.setNom(fFormataVer(oArticulo.getTar1(), piDeciPre));
			tarifas.add(combo);
		}

		if (plAgeTar2) {  
			combo = new Combo("", "");
			combo.setCod("(Tarifa-2)");
			combo.setNom(fFormataVer(oArticulo.getTar2(), piDeciPre));
			tarifas.add(combo);

		}

		if (plAgeTar3) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-3)");
			combo.setNom(fFormataVer(oArticulo.getTar3(), piDeciPre));
			tarifas.add(combo);

		}
		
		if (plAgeTar4) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-4)");
			combo.setNom(fFormataVer(oArticulo.getTar4(), piDeciPre));
			tarifas.add(combo);

		}
		if (plAgeTar5) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-5)");
			combo.setNom(fFormataVer(oArticulo.getTar5(), piDeciPre));
			tarifas.add(combo);

		}
		if (plAgeTar6) {
			combo = new Combo("", "");
			combo.setCod("(Tarifa-6)");
			combo.setNom(fFormataVer(oArticulo.getTar6(), piDeciPre));
			tarifas.add(combo);
		}
		
		// Licence "ARH" gets no last-sale row; licence "CHC" also hides the cost row below.
		if (!pcShLicencia.trim().equals("ARH")) {
			combo = new Combo("", "");
			combo.setCod("(Ultima Venta)");
			combo.setNom(fFormataVer(PreUltimo(), piDeciPre));
			tarifas.add(combo);
		}
		
		
		if (plAgePreU && oArtiDat !=null) {
			combo = new Combo("", "");
			combo.setCod("(Ultima Compra)");
			combo.setNom(fFormataVer(oArtiDat.getdPreU(), piDeciPre));
			tarifas.add(combo);
		}

		if (plAgePreC && oArtiDat !=null) {
			if (!pcShLicencia.trim().equals("CHC")) {
				combo = new Combo("", "");
				combo.setCod("(Coste)");
				combo.setNom(fFormataVer(oArtiDat.getdPreC(), piDeciPre));
				tarifas.add(combo);
			}
		}


		// Character 42 of pcAgeVar enables the supplier price row; pcAgeVar must be at least 43
		// characters long.
		if (pcAgeVar.substring(42, 43).equals("1") && oArtiDat != null) {
			combo = new Combo("", "");
			combo.setCod("(Proveedor)");
			combo.setNom(fFormataVer(oArtiDat.getdPreP(), piDeciPre));
			tarifas.add(combo);
		}

		btnOkDialogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plYaPrecio = false;

				customDialog.dismiss();
				customDialog = null;

				// Only tariff and last-sale rows set pcOpci ("1".."7"); purchase, cost and
				// supplier rows cannot be picked, see the item click check.
				Combo cmbTarifa=(Combo) adapterLV.getItem(piSeleccionado);

				if(cmbTarifa.getCod().contains("(Tarifa-1)")) pcOpci="1";
				if(cmbTarifa.getCod().contains("(Tarifa-2)")) pcOpci="2";
				if(cmbTarifa.getCod().contains("(Tarifa-3)")) pcOpci="3";
				if(cmbTarifa.getCod().contains("(Tarifa-4)")) pcOpci="4";
				if(cmbTarifa.getCod().contains("(Tarifa-5)")) pcOpci="5";
				if(cmbTarifa.getCod().contains("(Tarifa-6)")) pcOpci="6";
				if(cmbTarifa.getCod().contains("(Ultima Venta)")) pcOpci="7";
				
				PreciosII();

			}
		});

		adapterLV = new ListViewPromAdapter(getActivity(),tarifas, true);
		lvPrecios = (ListView) customDialog.findViewById(R.id.lvPrecios);
		lvPrecios.setAdapter(adapterLV);

		// When the price field is locked, the list cannot be used and only Cancel is left.
		if(!etPrec.isEnabled())
		{
			lvPrecios.setEnabled(false); 
		}

		Button btnCancelar = (Button) customDialog.findViewById(R.id.btncancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" tells PreciosII that no price was chosen.
				pcOpci = "0";

				customDialog.dismiss();
				customDialog = null;
				PreciosII();
				plYaPrecio = false;
			}
		});

		lvPrecios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Combo combo=tarifas.get(position);
				String lcTex=combo.getCod();
				// Purchase, cost and supplier rows are for information only, and rows whose price
				// parses to 0 cannot be picked.
				if ((!lcTex.equalsIgnoreCase("(Proveedor)") && !lcTex.equalsIgnoreCase("(Coste)") && !lcTex.equalsIgnoreCase("(Proveedor)") && !lcTex.equalsIgnoreCase("(Ultima Compra)")) && StringTofloat(combo.getNom())!=0){
					if(piSeleccionado == -1){
						view.setBackgroundColor(getResources()
								.getColor(R.color.azulmenosclaro));
						vAnterior = view;

					}else {
						// The row picked before goes back to the normal colour before the new row
						// is highlighted.
						vAnterior.setBackgroundColor(getResources()
								.getColor(R.color.verdeclaro));
						vAnterior = view;
						view.setBackgroundColor(getResources()
								.getColor(R.color.azulmenosclaro));
					}
					piSeleccionado = position;

					btnOkDialogo.setVisibility(View.VISIBLE);


				}
			}
		});

		customDialog.show();

	}
	

	private void TestPlus() {
		
		boolean lOK=true;
		
		// A coefficient, offer or price check box that is checked or simply visible blocks the
		// gift promotion, as does an existing promotion.
		if (chkCoe.isChecked() || chkCoe.getVisibility()==View.VISIBLE) lOK=false;
		if (chkOfe.isChecked() || chkOfe.getVisibility()==View.VISIBLE) lOK=false;
		if (chkPre.isChecked() || chkPre.getVisibility()==View.VISIBLE) lOK=false;
		if (piProm!=0) lOK=false;

		if (lOK)
			DialogoPlus();
		else
			Aviso("Linea no puede generar promoci\u00ef\u00bf\u00bdn");
	}

	public void DialogoPlus() {
		customDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView( R.layout.dialogo_plus );

		TextView tvTitu=(TextView)customDialog.findViewById(R.id.tvTitu);
		TextView tvTitu2=(TextView)customDialog.findViewById(R.id.tvTitu2);

		lblNomCan.setText(NombreAgru(8));
		etCanPP = (EditText) customDialog.findViewById(R.id.editText1);
		etCanPP.setText(fFormataVer(0, piDeciCan));
		etCanPP.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int KeyCode, KeyEvent event) {

				// Enter on key-up is consumed when the quantity has text, so it does not move on;
				// an empty field lets the key pass.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (KeyCode==KeyEvent.KEYCODE_ENTER) {
						if (!etCanPP.getText().toString().trim().equals("")) {
							return true;
						}
					}
				}

				return false;
			}
		});

		tvTitu.setText("Promocion regalo");
		tvTitu2.setText("Cantidad");

		rb1 = (RadioButton) customDialog.findViewById(R.id.rb1);
		rb2 = (RadioButton) customDialog.findViewById(R.id.rb2);

		rb1.setText("Promocion interna"); rb2.setText("Promocion externa");
		

		// Internal promotion needs the F10 flag and character 3 of the user functions set to "1".
		if (pcF10PromInt.trim().equals("1") && pcUsuFUN.substring(3, 4).trim().equals("1"))
			rb1.setChecked(true); 
		else rb1.setEnabled(false);

		// External promotion needs all three flags, with character 4 of the user functions.
		if (pcPromExt.trim().equals("1") && pcF10PromExt.trim().equals("1") && pcUsuFUN.substring(4, 5).trim().equals("1")) {} else rb2.setEnabled(false);
		// PrDef "1" makes external the default when it is allowed; otherwise internal is
		// preferred, then external.
		if (oGeneral.getPrDef().trim().equals("1") && rb2.isEnabled()) {
			rb1.setChecked(false);
			rb2.setChecked(true);
		} else
			if (rb1.isEnabled())
				rb1.setChecked(true);
			else
				if (rb2.isEnabled())
						rb2.setChecked(true);
		
		// && binds before ||: the Pepsico and nonempty supplier note pair, or "S" at character 9
		// of cVarios, forces external whether or not rb2 is enabled.
		if (plPepsico && !pcProvNota.trim().equals("") || oArticulo.getcVarios().substring(9, 10).trim().equals("S")) {
			rb1.setEnabled(false);
			rb2.setChecked(true);
		}
		
		if (!rb1.isEnabled()) rb1.setTextColor(getResources().getColor(R.color.gray));
		if (!rb2.isEnabled()) rb2.setTextColor(getResources().getColor(R.color.gray));

		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining resets both values so no gift line is made.
				pdAutoProm=0; piAutoProm=0;
				customDialog.dismiss();
			}
		});

		Button btSi = (Button) customDialog.findViewById(R.id.btSi);
		btSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If neither option is checked, piAutoProm keeps its earlier value.
				pdAutoProm= StringTofloat(etCanPP.getText().toString());

				if (rb1.isChecked()) piAutoProm=1;
				if (rb2.isChecked()) {
					piAutoProm=2;

					if (oComboRefe!=null) {

						// The spinner's selected code must be numeric; parseInt throws otherwise.
						oPromRefe=ObtenerRefe(Integer.parseInt(adap.getCodigo(spReferen.getSelectedItemPosition())));

						if (oPromRefe!=null) {
							pcPreERefe=oPromRefe.getcReferencia();
							pdPreEPorc=oPromRefe.getdExterna();
						} else {
							pcPreERefe="";
							pdPreEPorc=0;
						}

					} else {
						pcPreERefe="";
						pdPreEPorc=0;
					}


				}

				customDialog.dismiss();
			}
		});

		etCanPP.requestFocus();

		customDialog.show();
		Window window = customDialog.getWindow();
		// The dialog's window may block the keyboard by default; clearing these flags lets etCanPP
		// get soft input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}
	


}
