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

public class FrmFicha extends Fragment implements
		View.OnClickListener,
		ScrollViewListener,
		ArtiDialogFragment.onSubmitListener{

	private Dialog customDialog = null;
	private Dialog customDialog3 = null;
	private static int piSize=0;
	private SQLiteDatabase db;
	private GestorBD myBDAdapter;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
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
	private General oGeneral;
	private Agente oAgente;
	private Cliente oCliente;
	private Articulo oArticulo;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private ArtiDat oArtiDat;
	/**
	 * Static: the order, company and branch values are shared by every instance of this screen.
	 */
	private static String pcShPedido;
	private static String pcShEmpresa;
	private static String pcshDelegacion;
	private boolean plshServicioGPS=false;
	private String pcClasesCLI;
	private boolean plYaAviso=false;
	private boolean plArtRepe=false;
	private boolean plNoNego=false;
	private boolean plFichaModifica;
	private boolean plTieneWS;
	private static String pcShURL;
	private static String pcShLicencia;
	private int piDE;
	private String pcCli;
	private int piDeciCan;
	private int piDeciDto;
	private int piDeciPre;
	private int piTabNego;
	private TabRenta oTabRenta;

    /**
     * Sets the window to keep the keyboard hidden. It also hides an already open keyboard when a
     * view has focus.
     */
    public void OcultaTeclado(){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View cur_focus = getActivity().getCurrentFocus();
		if (cur_focus!=null)
		    imm.hideSoftInputFromWindow(cur_focus.getWindowToken(), 0);
    }

	public boolean AbrirBD() {
        try{
			myBDAdapter = new GestorBD(getActivity());
	        db = myBDAdapter.getWritableDatabase();
	        return true;
        }catch (Exception e){
        	Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        	return false;
        }
	}

	/**
	 * Needs db from AbrirBD. Any constructor failure is only toasted, so later handlers may still
	 * be null.
	 */
	private void CargaGestores(){
		try{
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
			gestorTR=new GestorResiduos(db);
			gestorAUDI=new GestorAuditoria(db);
			gestorAUDIGPS=new GestorAuditoriaGPS(db);
			gestorORDRUT=new GestorOrdRutas(db);
			gestorALMA = new GestorAlmacen(db);
			gestorALMATRZ = new GestorAlmacenTRZ(db);
			gestorALMAWW = new GestorAlmaWW(db);
			gestorALMAWWTRZ = new GestorAlmaWWTRZ(db);
			gestorONE = new GestorTmpONE(db);
			gestorARTDAT = new GestorArtiDat(db);
			gestorRENTA = new GestorRenta(db);
		}catch(Exception e){
			Toast.makeText(getActivity(), ""+e, Toast.LENGTH_SHORT).show();
		}
	}

	public void leeParametros() {
		// ---- leemos las sharedpreferences ---- //
		SharedPreferences prefe=getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcShEmpresa=prefe.getString("empresa", "");
		// Branch defaults to "0" when not stored, unlike the other strings, which default to
		// empty.
		pcshDelegacion=prefe.getString("delegacion", "0");
		plshServicioGPS=prefe.getBoolean("sdGPS", false);
		pcShLicencia=prefe.getString("licencia", "");
		plYaAviso=prefe.getBoolean("avisoficha", false);
		plFichaModifica=prefe.getBoolean("ModFicha", false);
		pcShURL="http://"+prefe.getString("externa", "")+":"+prefe.getString("puertoWS","")+prefe.getString("nombreWS", "/wsa/wsa1");
		plTieneWS=prefe.getBoolean("tieneWS", false);
	}
	
	private boolean CargaGenerales(){
		try{
			oGeneral=gestorGEN.leeGeneral();
			piDeciCan=oGeneral.getDeciCan();
			piDeciDto=oGeneral.getDeciDto();
			piDeciPre=oGeneral.getDeciPre();
			return true;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean CargaAgente(){
		try {
			// Needs oGeneral from CargaGenerales. If it is missing, the resulting exception is
			// caught and this returns false.
			oAgente=gestorAGE.leeAgente(oGeneral.getAge());
			return oAgente!=null;
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private void CargaTabRenta(){
		try {
			// oTabRenta stays unchanged when the table is missing.
			if (gestorRENTA.HayTabla()){
				oTabRenta=gestorRENTA.leeTabRenta();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "CargaRenta() " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean CargaCliente(){
		try{
			// piDE is passed as its decimal text.
			oCliente=gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d",piDE));
			return oCliente!=null;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private void CargaClasesCLI(){
		pcClasesCLI=gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
	}
	
	private boolean leePedido(String cpedido, int iejer,String cserie, int icentro, int iemisor, float dnumero){
		try {
			oPedidosCab= gestorPEDCAB.leePedido(cpedido, iejer, cserie,
			icentro, iemisor, dnumero);
			return oPedidosCab!=null;
	} catch (Exception e) {
			Toast.makeText(getActivity(), "" + e.getMessage(),
			Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	private boolean leeArt(String cCodigo, String cDE){
		try{
			oArticulo=gestorART.leeArt(cCodigo, cDE, true);
			return oArticulo!=null;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Returns the number of rows the query yields, not a value from a column. Returns -1 if
	 * stepping the cursor fails. An exception from rawQuery itself is not caught here.
	 */
	public int ExecuteScalar(String cQuery){
		int iNum=0;
		Cursor cursor = db.rawQuery(cQuery, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					iNum++;
				} while (cursor.moveToNext());
			}
			cursor.close();
			return iNum;
		}catch (Exception e){
			cursor.close();
			return -1;
		}
	}

	/**
	 * Closes the database before its helper, then ends the activity with RESULT_OK.
	 */
	private void Salida(){
		if(db!=null){
        	db.close();
        }
        myBDAdapter.close();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
	}
	
	private boolean TienePrese(String cCodigo){
		// Codes are left-padded to 10 characters before the presentation lookup.
		String pcCodi=MdShared.LPAD(cCodigo, 10);
		return gestorART.TienePrese(pcCodi);
		
	}

	/**
	 * Formats the magnitude and re-adds the sign afterwards. The substring calls assume the padded
	 * widths, so iDigEntero must not exceed 7 and iDigDecimal must not exceed 5.
	 */
	private String fFormataCan(Float dValor, int iDigEntero, int iDigDecimal){
		float dEntero=0;
		float dDecimal=0;
		String cEntero="";
		String cDecimal="";
		String cDecimal1="";
		String cResul="";
		boolean lNeg=false;

		if (dValor<0){
			lNeg=true;
			dValor=0-dValor;
		}
		int iEntero=dValor.intValue();
		cEntero= MdShared.LPAD(MdShared.RPAD(
				String.format(Locale.getDefault(),"%7d", iEntero),
				7).substring(0, iDigEntero).trim(), iDigEntero);
		dEntero=iEntero;
		dDecimal=dValor-dEntero;
		// Five fixed decimals, so the fraction always looks like "0" + separator + 5 digits,
		// whatever separator the locale uses.
		cDecimal=String.format(Locale.getDefault(),"%.5f", dDecimal);
		// substring(2) skips "0" and the separator, then keeps iDigDecimal digits. For example,
		// 2.25 with 2 decimals gives 0.25, then "0.25000", then "25000", then "25".
		cDecimal1=MdShared.RPAD(cDecimal.substring(2, cDecimal.length()),5).substring(0,iDigDecimal);
		if (iDigDecimal==0){
			cResul=cEntero;
		}else{
			cResul=cEntero +"," + cDecimal1;
		}
		// Sign goes in front of the trimmed text, so "-" never sits before the integer padding.
		if (lNeg){
			cResul="-"+cResul.trim();
		}
		return cResul;
	}
	
	/**
	 * Swapping "," for "." makes any decimal input, such as "1,5", fail parseInt and return 0. A
	 * null argument throws instead of returning 0.
	 */
	private int StringToInteger(String cValor){
		try{
			int iRes=Integer.parseInt(cValor.trim().replace(",","."));
			return iRes;
		}catch (NumberFormatException e){
			return 0;
		}
	}

	/**
	 * Accepts either "1,5" or "1.5" as 1.5. Text that does not parse returns 0.
	 */
	private float StringToFloat(String cValor){
		try{
			float iRes=Float.parseFloat(cValor.trim().replace(",","."));
			return iRes;
		}catch (NumberFormatException e){
			return 0;
			}
		}

	/**
	 * "%f" always gives six decimals. The comma swap makes the separator a dot whatever the
	 * locale: 1.5 gives "1.500000".
	 */
	private String FloatToString(float dValor, int iDeci) {
		String rc=String.format(Locale.getDefault(),"%f",dValor);
		return rc.replace(",", ".");
	}

	public void AvisoChulo(String cTitu, String cMensaje, String cMensaje2){
		customDialog = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Can only be closed with the accept button.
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


	public void dialogoAviso(String cTitu, String cMensaje, String cMensaje2, ArtListAdapter adap) {

		customDialog3 = new Dialog(getActivity(),R.style.Theme_Dialog_Translucent);
		customDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable: only the accept button closes it, and that button persists the warning
		// flag.
		customDialog3.setCancelable(false);
		customDialog3.setContentView(R.layout.dialgo_avisofi);

		TextView tvTitu = (TextView) customDialog3.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);

		TextView tvMensa = (TextView) customDialog3.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);

		TextView tvMensa2 = (TextView) customDialog3.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		ListView lvobje= (ListView)


				customDialog3.findViewById(R.id.listView1);
		lvobje.setAdapter(adap);

       TextView tvSize= (TextView)customDialog3.findViewById(R.id.textView2);
			tvSize.setText("("+piSize+")");
        LinearLayout lyreferencias=(LinearLayout)customDialog3.findViewById(R.id.lyreferencias);
         // With no references counted, the references block is hidden entirely.
         if(piSize==0){
			lyreferencias.setVisibility(View.GONE);
		}
        LinearLayout lybtAcep = (LinearLayout) customDialog3.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtAcep.setVisibility(View.VISIBLE);

		// A row is only acted on when both the code and the presentation are non-blank and record
		// editing is off.
		lvobje.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
			{
				boolean lValido=true;
				ArtListAdapter artlis= (ArtListAdapter)parent.getAdapter();
				String cArt=artlis.getCodigo(position);

				String cPress = String.valueOf(artlis.getPress(position));
				if (!cArt.trim().equals("") && !cPress.trim().equals("")){

					if(!plFichaModifica) {

						if (gestorART.Existe(cArt, cPress)) {
							// The negotiated-article check only applies when a negotiation table
							// is set (piTabNego not 0).
							if (piTabNego != 0) {
								lValido = SiNegociado(cArt, cPress);
							}
							if (lValido) {
								// plArtRepe is read right after this call, so the call must stay
								// before the check.
								ComprobarArt(pcShPedido);
								if (!plArtRepe) {
                                    // The presentation came from String.valueOf, so parseInt sees
                                    // its numeric text.
                                    DialogoLin2("", "", 0, 0, cArt, Integer.parseInt(cPress));
								} else {
									NoRepeArt();
								}
							} else {
								AvisoChulo("Comprobando articulo", "Articulo no negociado", "");
								// Remembers the rejection for later checks on this screen.
								plNoNego = true;
							}
						} else {
							AvisoChulo("", "Articulo no existe", "");
						}
					}
					}

			}


		});

		Button btAceptar = (Button) customDialog3.findViewById(R.id.btAceptar);
		btAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the flag in preferences so leeParametros restores plYaAviso as true on
				// the next load. It is also set in memory for the current screen.
				siAvisoShared(true);
				plYaAviso=true;
				customDialog3.dismiss();
			}
		});
		customDialog3.show();

	}

	private void siAvisoShared(boolean lSiAviso){
		SharedPreferences prefe = getActivity().getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is stored before the dialog closes.
		prefe.edit().putBoolean("avisoficha", lSiAviso).commit();
	}

	private boolean leeArtDat(String cCodigo, String cDE){
		try{
			oArtiDat=gestorARTDAT.leer(cCodigo, cDE);
			return oArtiDat!=null;
		}catch(Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private void AnulaLineaTeleventa(int iLin, int iSub){
		try{
			// Only lines flagged "1" as televenta are removed.
			if(oPedidosLin.getTeleventa().trim().equals("1")){
				gestorPEDLIN.QuitaLin(pcShPedido,iLin, iSub, oPedidosLin.getEje(), oPedidosLin.getSer(),
						oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum());
				// Renumbering must follow the removal so the remaining lines of the same order are
				// numbered again.
				gestorPEDLIN.Renumera(pcShPedido, oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(),
						oPedidosLin.getTer(), oPedidosLin.getNum());

			}
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
}
