package welrozo.app;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAlmacen;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPrecarga;
import welrozo.bbdd.GestorTmpONE;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Precarga;
import welrozo.beans.TmpONE;
import welrozo.uti.DialogoBarras;
import welrozo.uti.DialogoClave;
import welrozo.uti.DialogoEAN;
import welrozo.uti.PrecaDialogFragment;

public class FrmPrecarga extends Fragment implements PrecaDialogFragment.onSubmitListener, DialogoEAN.onSubmitListener, DialogoClave.onSubmitListener, DialogoBarras.onSubmitListener {
	private boolean plYaArti, plHayImg, plTesteandoEAN, plBarras, plShCatalogo, plCalMaxUV, plResul;
	private String pcCodArt, pcPrese, pcAgruBarras;

	private TextView tvDescripcion, tvRes, tvTacto;
	private EditText etArticulo, etPrese;

	private int icodResp = 1, piFoco;

	DialogoEAN  EANDialogo;
	private SQLiteDatabase db;

	private GestorTmpONE gestorONE;
	private TmpONE oTmpONE;

	private GestorArt gestorART;
	private Articulo oArticulo;

	private GestorAlmacen gestorALMA;

	private General oGeneral;
	private Agente oAgente;

	private GestorPrecarga gestorPRE;
	private Precarga oPre;

	PintarListener mCallback;

	private boolean plPulsaOK = false;


	public boolean TestArticulo() {
		boolean  lsal = false;
		String cMensa = "";
		try {
			lsal = false ;
			plHayImg = false ;
			etArticulo.setText(pcCodArt);
			// The presentation is shown as given, for example "005".
			etPrese.setText(pcPrese);
			if (cMensa.trim().equals("")) {
				// plHayImg is reset on every call and only set when the article has an image.
				if (gestorART.TieneIMG(pcCodArt,pcPrese))
					plHayImg = true ;
				lsal = true ;
			} else {
				DialogoAviso("Articulo no gestionable",
				    cMensa,"",false);
				etArticulo.setText("");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}
		return lsal;
	}

	private void PintaArticulo() {
		tvDescripcion.setText(oArticulo.getDes());
		tvRes.setText(oArticulo.getRes());
		tvTacto.setText("");
		plYaArti = true;
	}

	 public void consultaArticulos() {
	 String cArtPress = "";
	 try {

	 // Presentations are only passed on when focus is on field 2, the article field is not empty
	 // and the article has presentations.
	 if (piFoco == 2 && !etArticulo.getText().toString().trim().equals("")) {
	 if (TienePrese(etArticulo.getText().toString())) {
	 cArtPress = etArticulo.getText().toString();
	 }
	 }

	 Intent i = new Intent(getActivity(), FrmConArtVenta.class);
	        i.putExtra("proveedor", "");
	        i.putExtra("agevar", oAgente.getVAR());
	        i.putExtra("tipo", "");
	        i.putExtra("decican",oGeneral.getDeciCan());
	        i.putExtra("presentaciones",cArtPress);
	 startActivityForResult(i, icodResp);

	 } catch (Exception e) {
	 Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
	 }
	 }
	 
	//Recoger el catalogo
	public void consultaCatalogo() {

		try {

			SharedPreferences prefe = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);
			// commit() writes synchronously, so both flags are cleared before the catalogue opens.
			prefe.edit().putBoolean("siCata", false).putBoolean("filtros", false).commit();

			Intent in = new Intent(getActivity(),
								   FrmGridViewCata.class);
			Bundle bundle = new Bundle();
			bundle.putInt("CODIGO", 1);
          	bundle.putInt("filtro", 1);
			in.putExtras(bundle);
			startActivityForResult(in, icodResp);

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The database is reopened first because every branch below may read from it.
		if (!db.isOpen()) {
			this.AbrirBD();
		}
		// Request 3 always repaints with code 111 and stops, whatever the result code.
		if (requestCode == 3) {
			mCallback.PintamosLinea(111, db);
			return;
		}

		// Result code 2 means nothing was chosen, so the form is left as it is.
		if (resultCode == 2) {
			return;
		}

		// This check must stay before the next one, because request 5 is also handled there when
		// the result is RESULT_OK (-1).
		if(requestCode == 5 && resultCode == 8) {

			pcCodArt = intent.getExtras().get("codigo").toString();

			// "FIN" ends the document and "CONTINUA" clears the form; any other code is ignored.
			if(pcCodArt.trim().equals("FIN")) {

				FinDOCU();

			}else if(pcCodArt.trim().equals("CONTINUA")){

			 	Limpia();

			}

		}else if((requestCode == 4 || requestCode == 5) && resultCode == -1){

		  	 pcCodArt = intent.getExtras().get("codigo").toString();
			 pcPrese  = intent.getExtras().get("prese").toString();

			 if (this.leeArt(pcCodArt,pcPrese)) {
				 if (this.TestArticulo()) {
					 this.PintaArticulo();
					 DialogoLin("", "", 0);
				 } else {
					 this.Limpia();
				 }
			 } else {
				 this.DialogoAviso("", "Artículo inexistente", "", false);
				 this.Limpia();
			 }

		}else if (requestCode == icodResp && resultCode == getActivity().RESULT_OK ) {

			 pcCodArt = intent.getExtras().get("codigo").toString();
			 pcPrese  = intent.getExtras().get("prese").toString();

			if (this.leeArt(pcCodArt,pcPrese)) {
				if (this.TestArticulo()) {
					this.PintaArticulo();
					DialogoLin("", "", 0);
				} else {
					this.Limpia();
				}
			} else {
				this.DialogoAviso("", "Artículo inexistente", "", false);
				this.Limpia();
			}

		}else{

			// When no other branch matches, the article comes from the values the catalogue left
			// in shared preferences.
			pulsadoCatalogo();

			 // The "catalogo" flag defaults to true, so a missing key still tries to load the
			 // article.
			 if ( plShCatalogo) {

				if (this.leeArt(pcCodArt,pcPrese)){
						 if (this.TestArticulo()) {
							 this.PintaArticulo();
							 DialogoLin("", "", 0);
						 } else {
							 this.Limpia();
						 }
				}else {
					this.Limpia();
				}

			}

		}

	}

	public void pulsadoCatalogo() {

		SharedPreferences prefe = getActivity().getSharedPreferences("parametros",Context.MODE_PRIVATE);

		pcCodArt      = prefe.getString("codigoArt","");
		pcPrese       = prefe.getString("presentacion","");
		plShCatalogo  = prefe.getBoolean("catalogo", true);

		// The keys are removed after reading so a later result cannot pick up the same article
		// again.
		prefe.edit().remove("codigoArt").remove("presentacion").commit();

	}

	public void Limpia() {
		gestorONE.Acerado();
		etArticulo.setText("");
		// "000" is the default presentation the form returns to.
		etPrese.setText("000");
		tvDescripcion.setText("");
		tvRes.setText("");
		getActivity().getWindow().setSoftInputMode(
  			  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etArticulo.requestFocus();
	}

	private boolean leeArt(String cCodigo, String cDE) {
		boolean lBoolen = false;

		try {
		    // A null article means it does not exist, and false is returned; on an exception a
		    // toast is shown and false is returned as well.
		    oArticulo = gestorART.leeArt(cCodigo,cDE,plCalMaxUV);

		    if ( oArticulo != null) {
		    	lBoolen = true;
		    }

		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();
		}
		return lBoolen;
	}

	private boolean TienePrese(String cCodigo) {
		String cPre = "";
		boolean lEstado = false;

		// The code is left-padded to 10 characters before the lookup.
		cPre = MdShared.LPAD(cCodigo,10);

		lEstado = gestorART.TienePrese(cPre);

		return lEstado;
	}

	/**
	 * Returns the number of rows, not a column value: 0 when there are no rows and -1 if the query
	 * throws.
	 */
	public int ExecuteScalar(String cQuery) {
		int iNum;
		Cursor cursor;
		iNum = 0;
		try {
			cursor = db.rawQuery(cQuery, null);
			if (cursor.moveToFirst()) {
				do {
					iNum++;
	       		} while (cursor.moveToNext());
	   		}
			cursor.close();
			return iNum;
		} catch (Exception e) {
		    return -1;
		}
	}

	private void PulsaOK() {
		if (this.leeArt(etArticulo.getText().toString(), etPrese.getText().toString())) {
			pcCodArt = etArticulo.getText().toString();
			pcPrese  = etPrese.getText().toString();
			// Marks that the article was confirmed with the button; this is passed to the line
			// dialog as plValidadoBoton.
			plPulsaOK = true;
			if (this.TestArticulo() ) {
				this.PintaArticulo();
				DialogoLin("","",0);
			} else {
				this.Limpia();
			}

		} else {

			//Si leemos desde scanner
			 if(etArticulo.getText().toString().trim().length() > 7 ) {

				this.LeidoScan(etArticulo.getText().toString().trim());

			 } else {

				this.DialogoAviso("", "Artículo inexistente", "", false);
				this.Limpia();

			 }

		}
	}

	@Override
	public void setOnSubmitListener(String arg, TmpONE oTmpONE, int iUltimoID) {
		plTesteandoEAN = false;
		if (arg.trim().equals("LeeBarras"))
		{
			pcCodArt      = oTmpONE.getCodArt();
			// The presentation is zero-padded to three digits, so 5 becomes "005".
			pcPrese       = String.format(Locale.getDefault(),"%03d", oTmpONE.getPress());
			pcAgruBarras  = oTmpONE.getAgru();
			// The line dialog then receives the barcode grouping.
			plBarras      = true;
			if (this.leeArt(pcCodArt, pcPrese)) {
				if (this.TestArticulo()) {
					this.PintaArticulo();
					DialogoLin("", "", 0);
				} else {
					this.Limpia();
				}
			} else {
				this.DialogoAviso("", "Artículo inexistente", "", false);
				this.Limpia();
			}     
		}
		else if (arg.trim().equals("Maximo"))
		{
			this.Limpia();
		}
		else if (arg.trim().equals("Cancelar"))
		{ 
			this.Limpia();
		}
		// The dialog is dismissed for every argument, including unknown ones.
		EANDialogo.dismiss(); 
	}

	private void DialogoEAN(String cLeido) {
		// Stays true until the EAN dialog reports back through the listener.
		plTesteandoEAN = true;
		EANDialogo = new DialogoEAN();
		EANDialogo.mListener = this;
		EANDialogo.setCancelable(false);
		EANDialogo.pcLeido = cLeido;
		EANDialogo.pcYaArticulo = "";
		EANDialogo.piYaPress = 0;
		EANDialogo.db = db;
		EANDialogo.pcGenTRZObli = oGeneral.getTrzObli();
		EANDialogo.piDeciCan = oGeneral.getDeciCan();
		EANDialogo.gestorONE = gestorONE;
		EANDialogo.oGeneral = oGeneral;
		EANDialogo.pcLoteAnt = "0";
		EANDialogo.show(getFragmentManager(), "");
	}

	@Override
	public void setOnSubmitListener(String arg, Precarga oPre) {
		String cComm1;
		if (arg.trim().equals("Grabar") || arg.trim().equals("ReGrabar")) {
			// Comillas escapadas para que el codigo no rompa la consulta
			cComm1 = "SELECT fcPreTipArt FROM Precarga "+
				     "WHERE Precarga.fcPreArti = '" + String.valueOf(oPre.getcArti()).replace("'", "''") + "' " +
					 "AND Precarga.fiPrePress  = " +
					 String.format(Locale.getDefault(),"%03d",oPre.getiPress());
			// No matching row means a new line is inserted (repaint 88); otherwise the existing
			// line is rewritten (repaint 999).
			if (this.ExecuteScalar(cComm1) == 0) {
				if (this.NuevaLinea(oPre)) {
					mCallback.PintamosLinea(88, db);
				} else {
					this.Aviso("", "Error grabando linea");
				}
			} else {
				if (this.RegrabaLinea(oPre)) {
					mCallback.PintamosLinea(999, db);
				} else {
					this.Aviso("", "Error grabando linea");
				}
			}
		}

		// Runs for every argument, whether or not anything was saved.
		this.Cancelar();

		// Only "ReGrabar" moves to SRCD; any other answer returns focus to the article field.
		if (arg.trim().equals("ReGrabar")) {		
			mCallback.MoveraSRCD();
		} else {
			etArticulo.requestFocus();
			getActivity().getWindow().setSoftInputMode(
		              WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	private void DialogoLin(String cSRCD, String cModi, int iLin) {
		boolean lContinua;
		String cQuery;
		PrecaDialogFragment PrecaDialogo;
		float dSumUnd, dSumCan;
		try {
			lContinua = true;
			dSumUnd = 0;
			dSumCan = 0;
			if (oArticulo.getSituacion() == 0) { 
				// Whether to continue depends on the value plResul holds after this question.
				this.AvisoYN(oArticulo.getDes(),"Articulo INACTIVO ¿Desea continuar?", getActivity());
				if (!plResul)
					lContinua = false;
			}
			// With licence "DRT", no lines can be added once the precarga has been sent or
			// generated.
			if (FrmStart.cshLicencia.equals("DRT") && (gestorPRE.PreEnviada() || gestorPRE.PreGenerado())) { 
				lContinua = false;
				this.DialogoAviso("", "Precarga ya enviada","debe actualizar la precarga y realizar una nueva",false);
			}

			if (lContinua) {
				cQuery = "SELECT fdPreUnd, fdPreCan FROM Precarga WHERE Precarga.fcPreArti = ? AND Precarga.fiPrePress = " + 
				 		 String.format(Locale.getDefault(),"%d",oArticulo.getPrese());
				Cursor c = db.rawQuery(cQuery, new String[] { String.valueOf(oArticulo.getCodigo()) });
				// Adds up units and quantity over all saved rows for this article and
				// presentation.
				if (c.moveToFirst()) {
					//Recorremos el cursor hasta que no haya más registros
					do {
						dSumUnd = dSumUnd + c.getFloat(0);
						dSumCan = dSumCan + c.getFloat(1);
       				} while(c.moveToNext());
				}
				c.close();
				PrecaDialogo = new PrecaDialogFragment();
				PrecaDialogo.mListener = this;
				PrecaDialogo.setCancelable(false);
				PrecaDialogo.db = db;
				PrecaDialogo.gestorPRE = gestorPRE;
				PrecaDialogo.gestorONE = gestorONE;
				PrecaDialogo.gestorALMA = gestorALMA;
				PrecaDialogo.oArticulo = oArticulo;
				PrecaDialogo.oGeneral = oGeneral;
				PrecaDialogo.oPre = oPre;
				oTmpONE = gestorONE.leeInd(1);
				PrecaDialogo.oTmpONE = oTmpONE;
				PrecaDialogo.pcAgruDef = oAgente.getAgruDef();
				PrecaDialogo.pcCodArt = oArticulo.getCodigo();
				PrecaDialogo.piPress = oArticulo.getPrese();
				PrecaDialogo.pcDes = tvDescripcion.getText().toString();
				PrecaDialogo.pcResum = tvRes.getText().toString();
				PrecaDialogo.plBarras = plBarras;
				PrecaDialogo.pcAgruBarras = pcAgruBarras;
				PrecaDialogo.piDeciCan = oGeneral.getDeciCan();
				PrecaDialogo.piDeciDto = oGeneral.getDeciDto();
				PrecaDialogo.piDeciPre = oGeneral.getDeciPre();
				PrecaDialogo.piDeciPV = oGeneral.getDeciPV();
				PrecaDialogo.pcGenFun = oGeneral.getFun();
				PrecaDialogo.pcUsuFUN = oAgente.getFUN();
				PrecaDialogo.pcUsuREC = oAgente.getREC();
				PrecaDialogo.pcUsuVAR = oAgente.getVAR();
				PrecaDialogo.pcUsuNomArt = oAgente.getNomArt();
				PrecaDialogo.pcDos = "0";
				PrecaDialogo.pcGenEnvases = oGeneral.getEnvases();
				PrecaDialogo.plHayImg = plHayImg;
				PrecaDialogo.pdSumCan = dSumCan;
				PrecaDialogo.pdSumUnd = dSumUnd;
				PrecaDialogo.plValidadoBoton = plPulsaOK;
				// In edit mode "1", the form shows the saved line's article and presentation.
				if (cModi.trim().equals("1")) {
					PrecaDialogo.pcModi = "1";
					PrecaDialogo.plYaGrabada = true;
					pcCodArt = oPre.getcArti();
					pcPrese  = String.format(Locale.getDefault(),"%03d",oPre.getiPress());
					etArticulo.setText(pcCodArt)	;
					etPrese.setText(pcPrese);
					if (cSRCD.trim().equals("1")) {
						PrecaDialogo.plSRCDLin = true;
					} else { 
						PrecaDialogo.plSRCDLin = false;
					}
					// The previous units and quantity are only taken when a saved line exists.
					if (oPre != null) {
						PrecaDialogo.oPre = oPre;
						PrecaDialogo.pdUndAntes = oPre.getdUnidades();
						PrecaDialogo.pdCanAntes = oPre.getdCantidad();
					}
				} else {
					PrecaDialogo.pcModi = "0";
					PrecaDialogo.plYaGrabada = false;
					PrecaDialogo.plSRCDLin = false;
					// A new line starts with no previous units or quantity.
					PrecaDialogo.pdUndAntes = 0;
					PrecaDialogo.pdCanAntes = 0;
				}
				PrecaDialogo.show(getFragmentManager(), "");
			} else {
				this.Cancelar();
			}
		} catch (Exception e) {
			this.AvisoYN("ERROR (Enlace dialogo)", e.getMessage(),getActivity());
		}
	}

}
