package welrozo.uti;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import welrozo.beans.Articulo;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener,
		DialogoTexto.onSubmitListener, DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

	public int piDeciCan;
	public String pcTipoTRZ,pcShLicencia,pcModi,pcGenFun,pcDocDoc;

	public Articulo oArticulo;



	private EditText etCan,etUnd,etNeto,etTara,etCom,etAlm,etBas,etLog,etCanTot,etLote;
	private TextView lblNomCan,lblNomUnd,lblNomCom,lblNomAlm,lblNomBas,lblNomLog,lblNomLote;
	private TextView lblCan,lblUnd,lblCom,lblAlm,lblBas,lblLog,lblCanTot,lblNeto,lblTara;


	private Button btnTRZ,btnResPes;
	private LinearLayout lyPeso,lyBorde,lyBorde1;
	private boolean plUComFija,plPeso;
	private float pdTamU,pdTamC;

	public interface onSubmitListener {
		void setOnSubmitListener(String pcLote,PedidosLin oPedidosLin,boolean plActualizarPrecioDescuento,
			boolean plActualizarFormulaLotes);
	}


	private void fxAgru() {
		// These are reset on each call so the layout can be rebuilt for another article.
		pdTamU=0;
		pdTamC=0;
		plPeso=false;
		// Any exception, such as a null oArticulo, a null field or a short pcGenFun, stops the
		// setup partway and is only shown as a toast.
		try {
			if (oArticulo.getTipArt().trim().equals("2")){
				plPeso=true;
			}
			etCan.setText(fFormataVer(0, piDeciCan));
			etUnd.setText(fFormataVer(0, piDeciCan));
			etAlm.setText(fFormataVer(0, 0));
			etBas.setText(fFormataVer(0, 0));
			etLog.setText(fFormataVer(0, 0));
			etCom.setText(fFormataVer(0, 0));
			if (oArticulo.getUndComF().trim().equals("1")){
				plUComFija=true;
			}else {
				plUComFija=false;
			}
			if (plPeso){
				// In weight mode, units are whole numbers, which overrides the piDeciCan format
				// set above.
				etUnd.setText(fFormataVer(0, 0));
				etUnd.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			etCanTot.setText(fFormataVer(0, piDeciCan));
			etTara.setText(fFormataVer(0, piDeciCan));
			etNeto.setText(fFormataVer(0, piDeciCan));
			etCan.setVisibility(View.VISIBLE);
			etUnd.setVisibility(View.VISIBLE);
			lblNomLote.setVisibility(View.GONE);
			etLote.setVisibility(View.GONE);
			btnTRZ.setVisibility(View.GONE);
			if (pcTipoTRZ.trim().equals("1") && oArticulo.getTrz().trim().equals("1") && !pcDocDoc.trim().equals("Pedido")) {
				lblNomLote.setVisibility(View.VISIBLE);
				etLote.setVisibility(View.VISIBLE);
				btnTRZ.setVisibility(View.VISIBLE);
				// Outside these cases the lot row stays visible, but the TRZ button is disabled
				// and hidden.
				if (pcModi.trim().equals("1") || pcShLicencia.trim().equals("CHM") || pcShLicencia.trim().equals("DIA")) {
				}else {
					btnTRZ.setEnabled(false);
					btnTRZ.setVisibility(View.GONE);
				}
			}
			if (plPeso){
				lyPeso.setVisibility(View.VISIBLE);
				lyBorde.setVisibility(View.VISIBLE);
				lyBorde1.setVisibility(View.VISIBLE);
				lblCanTot.setVisibility(View.VISIBLE);
				btnResPes.setVisibility(View.VISIBLE);
				etCanTot.setVisibility(View.VISIBLE);
				etCanTot.setFocusable(false);
				etCanTot.setEnabled(false);
				etCan.setFocusable(false);
				etCan.setEnabled(false);
				if (oArticulo.getGEsUnd().trim().equals("1")) {
					etUnd.setVisibility(View.VISIBLE);
					etUnd.setEnabled(true);
					etUnd.setFocusableInTouchMode(true);
					etUnd.setFocusable(true);
				} else {
					etUnd.setVisibility(View.GONE);
				}
				// For "Pedido" the weight panel, tare and net are hidden, and the total is shown
				// read-only.
				if (pcDocDoc.trim().equals("Pedido")) {
					lyPeso.setVisibility(View.GONE);
					lyBorde.setVisibility(View.VISIBLE);
					lyBorde1.setVisibility(View.VISIBLE);
					lblCanTot.setVisibility(View.VISIBLE);
					btnResPes.setVisibility(View.VISIBLE);
					etCanTot.setVisibility(View.VISIBLE);
					etTara.setVisibility(View.GONE);
					lblTara.setVisibility(View.GONE);
					etNeto.setVisibility(View.GONE);
					lblNeto.setVisibility(View.GONE);
					etCanTot.setEnabled(false);
				}else{
						// Tare and net are shown only when at least one E* field is non-empty and
						// none of them is "-1". Otherwise the total is labelled with the article's
						// measure.
						if (((oArticulo.getEAlm().trim().equals("") &&
						oArticulo.getEBas().trim().equals("") &&
						oArticulo.getELog().trim().equals("") &&
						oArticulo.getECom().trim().equals("") &&
						oArticulo.getECsm().trim().equals("") &&
						oArticulo.getEPes().trim().equals(""))) || oArticulo.getEAlm().trim().equals("-1") ||
								oArticulo.getEBas().trim().equals("-1") ||
								oArticulo.getELog().trim().equals("-1") ||
								oArticulo.getECom().trim().equals("-1") ||
								oArticulo.getECsm().trim().equals("-1") ||
								oArticulo.getEPes().trim().equals("-1")) {
						lblCanTot.setText(fxLabCan(oArticulo.getMed(), true));
						etTara.setVisibility(View.GONE);
						lblTara.setVisibility(View.GONE);
						etNeto.setVisibility(View.GONE);
						lblNeto.setVisibility(View.GONE);
						etTara.setFocusableInTouchMode(false);
						etTara.setFocusable(false);
						etTara.setEnabled(false);
					}else{
						lblCanTot.setText("BRUTO");
						etTara.setVisibility(View.VISIBLE);
						lblTara.setVisibility(View.VISIBLE);
						etNeto.setVisibility(View.VISIBLE);
						lblNeto.setVisibility(View.VISIBLE);
						// Tare is editable only if at least one Env*Tav flag is "1".
						if (oArticulo.getEnvAlmTav().trim().equals("1") ||
								oArticulo.getEnvBasTav().trim().equals("1") ||
								oArticulo.getEnvLogTav().trim().equals("1") ||
								oArticulo.getEnvComTav().trim().equals("1") ||
								oArticulo.getEnvCsmTav().trim().equals("1") ||
								oArticulo.getEnvPesTav().trim().equals("1")){
							etTara.setFocusableInTouchMode(true);
							etTara.setFocusable(true);
							etTara.setEnabled(true);
						}else{
							etTara.setFocusableInTouchMode(false);
							etTara.setFocusable(false);
							etTara.setEnabled(false);
						}
						}
					}
				}
			// pcGenFun needs at least four characters. Its fourth character "1" makes the quantity
			// field editable, but only when the multiplier is not 1.
			if (!(oArticulo.getMult() == 1) && pcGenFun.substring(3, 4).equals("1")){
				etCan.setFocusableInTouchMode(true);
				etCan.setFocusable(true);
				etCan.setEnabled(true);
			}else{
				etCan.setFocusable(false);
				etCan.setEnabled(false);
			}
			if (!(oArticulo.getMult() == 1)){
				// For example, Mult 6 shows "x 6" formatted with piDeciCan decimals.
				lblUnd.setText("x " + fFormataVer(oArticulo.getMult(), piDeciCan));
			}else{
				lblUnd.setText("");
			}
			if (!plPeso){
				etUnd.setVisibility(View.VISIBLE);
				etUnd.setEnabled(true);
				etUnd.setFocusableInTouchMode(true);
				etUnd.setFocusable(true);
				lblUnd.setVisibility(View.VISIBLE);
				lblNomUnd.setVisibility(View.VISIBLE);
				lblNomUnd.setText(NombreAgru(7));
			}
			// The packing levels are nested: Com, then Log, then Alm, then Bas. A zero at any
			// level hides that level and every deeper one.
			if (!(oArticulo.getUndCom() == 0)) {
				etCom.setVisibility(View.VISIBLE);
				etCom.setText("0");
				lblNomCom.setVisibility(View.VISIBLE);
				lblNomCom.setText(NombreAgru(6));
				// Unlike line 93, GEsUnd is compared without trim here.
				if (plPeso && oArticulo.getGEsUnd().equals("0")){
					lblCom.setVisibility(View.GONE);
				}else{
					lblCom.setVisibility(View.VISIBLE);
					lblCom.setText("x " + fFormataVer(oArticulo.getUndCom(), 0).trim());
				}
				if (!(oArticulo.getUndLog() == 0)) {
					etLog.setVisibility(View.VISIBLE);
					etLog.setText("0");
					lblLog.setVisibility(View.VISIBLE);
					lblLog.setText("x " + fFormataVer(oArticulo.getUndLog(), 0).trim());
					lblNomLog.setVisibility(View.VISIBLE);
					lblNomLog.setText(NombreAgru(5));
					if (!(oArticulo.getUndAlm() == 0)) {
						etAlm.setVisibility(View.VISIBLE);
						etAlm.setText("0");
						lblAlm.setVisibility(View.VISIBLE);
						lblAlm.setText("x " + fFormataVer(oArticulo.getUndAlm(), 0).trim());
						lblNomAlm.setVisibility(View.VISIBLE);
						lblNomAlm.setText(NombreAgru(3));
						// This checks LogBase, but it replaces the Alm multiplier label with
						// AlmBase.
						if (!(oArticulo.getLogBase() == 0)) {
							etBas.setVisibility(View.VISIBLE);
							etBas.setText("0");
							lblAlm.setVisibility(View.VISIBLE);
							lblAlm.setText("x " + fFormataVer(oArticulo.getAlmBase(), 0).trim());
							lblBas.setVisibility(View.VISIBLE);
							lblBas.setText("x " + fFormataVer(oArticulo.getLogBase(), 0).trim());
							lblNomBas.setVisibility(View.VISIBLE);
							lblNomBas.setText(NombreAgru(4));
						}
					}
				}
			}
			fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());
			// The measure label appears only when pdTamC equals 1 after fxTamC.
			if (pdTamC == 1) {
				lblCan.setVisibility(View.VISIBLE);
				lblCan.setText(fxLabCan(oArticulo.getMed(), true));
			} else {
				lblCan.setText("");
			}
			lblNomCan.setVisibility(View.VISIBLE);
			lblNomCan.setText(NombreAgru(8));
			// Hidden captions get fixed texts. Visible ones get their NombreAgru name: 3 Alm, 4
			// Bas, 5 Log, 6 Com, 7 units, 8 quantity.
			if (!(lblNomAlm.getVisibility() == View.VISIBLE)) {
				lblNomAlm.setText("Und.Alm");
			} else {
				lblNomAlm.setText(NombreAgru(3));
			}
			if (!(lblNomBas.getVisibility() == View.VISIBLE)) {
				lblNomBas.setText("Und.Bas");
			} else {
				lblNomBas.setText(NombreAgru(4));
			}
			if (!(lblNomLog.getVisibility() == View.VISIBLE)) {
				lblNomLog.setText("Und.Log");
			} else {
				lblNomLog.setText(NombreAgru(5));
			}
			if (!(lblNomCom.getVisibility() == View.VISIBLE)) {
				lblNomCom.setText("Und.Com");
			} else {
				lblNomCom.setText(NombreAgru(6));
			}

			// A visible units field always shows its caption, so the weight branch below only
			// changes the hidden-case text.
			if (etUnd.getVisibility()==View.VISIBLE) {
				lblNomUnd.setVisibility(View.VISIBLE);
			}
			if (!(lblNomUnd.getVisibility() == View.VISIBLE)) {
				lblNomUnd.setText("Und.Csm");
			} else {
				lblNomUnd.setText(NombreAgru(7));
			}
			if (plPeso) {
				if (!(lblNomUnd.getVisibility() == View.VISIBLE)) {
					lblNomUnd.setText("Unidades");
				} else {
					lblNomUnd.setText(NombreAgru(7));
				}
			}
			// This keeps two adjacent captions from both reading "Unidades".
			if (lblNomUnd.getText().toString().equals("Unidades") && lblNomCan.getText().toString().equals("Unidades")) {
				lblNomUnd.setText("Cantidad");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "fxAgru() "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	}
