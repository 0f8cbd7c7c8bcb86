package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dravalor.port.android.BluetoothPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorInventaTRZ;
import welrozo.bbdd.GestorTmpImpInv;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmImpriEntInv extends Activity {
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;

	private GestorGeneral gestorGEN;
	private General oGeneral;
	private GestorAgente gestorAGE;
	private Agente oAgente;
	private GestorTmpImpInv gestorIMP;

	private static String pcIImp;

	private boolean plSD;
	private String pcShLicencia;

	private String pcWTITU = "";

	private int piXXPapel = 0;
	private int[] piLinporPag = new int[50];
	private int piXXLin = 0;
	private int piXXLibre = 0;
	private int piXXCab = 0;
	private int piXXPie = 0;
	private int piXXCorte = 0;
	private int piHuecoP = 0;
	private int piHuecoG = 0;
	private float pdTOTAL= (float) 0.0;

	private GestorInventaTRZ gestorINVENTATRZ;

	private Dialog customDialog=null;
	private Handler handler = null;

	private int piUSUCod;
	private boolean plUSUSepCod;
	private int piUSUDes;
	private int piUSUTip;
	private boolean plUSUSepTip;
	private int piUSUPre;
	private int piUSUDto;
	private boolean plUSUDto;
	private int piUSUImp;
	private int piUSULot;
	private int piUSUAgru;
	private int piUSUCan;

	private int piUSUTipAgru;
	private boolean plUSUImpPress;
	private String pcShEmisor;

	private boolean plUSUSepDes;
	private boolean plUSUSepLog;
	private boolean plUSUSepCan;
	private boolean plUSUSepDto;
	private boolean plUSUSepPre;
	private boolean plUSUSepImp;

	private String[] pcWL = new String[50];
	private int[] piWLIN = new int[50];

	OutputStream mmOutputStream;

	private BluetoothPort bluetoothPort;

	InputStream mmInputStream;

	BluetoothSocket mmSocket;

	private boolean CargaPIE2() {
		boolean lRes = true;
		String cDato;


		try {

			// A null pcIImp throws here, and the method returns false. The "T" row written below
			// counts as a footer line in TestOcupa.
			if (pcIImp.trim().equals("1")) {
				cDato = "TOTAL ENTRADA INVENTARIO: "+MdShared.fFormataVer(pdTOTAL, 2);
				gestorIMP.GrabaTmp("T", 1, "s", cDato, "", "", "", "", "", "", "", "", "", "", "", "",
						"", (float) 0.0, 0, 0, "");
			}
		} catch (Exception e) {
			lRes = false;
		}
		return lRes;
	}

	private void CargaParamUSU() {

		try{
			// Settings are read from fixed character positions. If a string is too short, the
			// substring throws, and every field after that point keeps its previous value.
			piUSUCod = StringToInteger(oAgente.getVAR().substring(37, 39).trim());

			if (oAgente.getLIN().substring(2, 3).equals("1"))
				plUSUSepCod = true;

			piUSUDes = StringToInteger(oAgente.getLIN().substring(3, 5));
			if (oAgente.getLIN().substring(5, 6).equals("1"));
			piUSUCan = StringToInteger(oAgente.getLIN().substring(6, 7));
			piUSUTip = StringToInteger(oAgente.getLIN().substring(7, 8));
			if (oAgente.getLIN().substring(8, 9).equals("1"))
				plUSUSepTip = true;

			piUSUPre = StringToInteger(oAgente.getLIN().substring(9, 10));
			piUSUDto = StringToInteger(oAgente.getLIN().substring(10, 11));
			// Unlike the other flags, the discount column is turned on by "0".
			if (oAgente.getLIN().substring(11, 12).equals("0")) {
				plUSUDto = true;
			}
			piUSUImp = StringToInteger(oAgente.getLIN().substring(12, 13));
			piUSULot = StringToInteger(oAgente.getLIN().substring(13, 14));

			piUSUAgru = StringToInteger(oAgente.getLIN().substring(14, 15));
			StringToInteger(oAgente.getLIN().substring(17, 19));

			if (oAgente.getLIN().substring(15, 16).equals("1"))
				plUSUSepDes = true;

			if (oAgente.getLIN().substring(16, 17).equals("1"))
				plUSUSepLog = true;

			if (oAgente.getLIN().substring(17, 18).equals("1"))
				plUSUSepCan = true;

			if (oAgente.getLIN().substring(18, 19).equals("1"))
				plUSUSepPre = true;

			if (oAgente.getLIN().substring(19, 20).equals("1"))
				plUSUSepDto = true;

			if (oAgente.getLIN().substring(20, 21).equals("1"))
				plUSUImpPress = true;

			piUSUTipAgru = StringToInteger(oAgente.getLIN().substring(22, 23));
			if (oAgente.getLIN().substring(23, 24).equals("1"));
		} catch (Exception e) {
			Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	private void CargaParamLIN() {

		try {
			// The header texts are padded with 50 spaces so they can be cut to any column width up
			// to about 50. pcWL[3] and pcWL[5] are not padded, so wider widths throw and the title
			// stops at that column.
			pcWL[0] = "ARTICULO" + MdShared.Repite(" ", 50);

			pcWL[1] = " ";

			pcWL[2] = MdShared.Repite(" ", 50);

			// Entries 11-16 are column separators. They stay empty unless the matching separator
			// flag is set below.
			pcWL[11] = "";

			pcWL[3] = "U.L";

			if (piUSUTipAgru == 3) {
				pcWL[3] = "U.C";
			}

			if (piUSUTipAgru == 1) {
				pcWL[3] = "U.S";
			}

			pcWL[12] = "";

			pcWL[4] = " Cantidad" + MdShared.Repite(" ", 50);

			pcWL[13] = "";

			pcWL[5] = "  ";

			pcWL[6] = " ";

			pcWL[7] = "      " + MdShared.Repite(" ", 50);

			pcWL[14] = "";

			pcWL[8] = "     " + MdShared.Repite(" ", 50);

			pcWL[15] = "";

			pcWL[9] = "       " + MdShared.Repite(" ", 50);

			pcWL[16] = "";

			pcWL[10] = "    " + MdShared.Repite(" ", 50);

			if (pcShLicencia.trim().equals("PJL")) {
				pcWL[3] = "Und";
				pcWL[4] = " Exis.   " + MdShared.Repite(" ", 50);
				;
			}



			piWLIN[0] = piUSUCod;

			// Adds 4 columns to the code width when plUSUImpPress is set.
			if (plUSUImpPress == true)
				piWLIN[0] = piUSUCod + 4;

			if (plUSUSepCod == true)
				piWLIN[1] = 1;

			piWLIN[2] = piUSUDes;

			piWLIN[3] = piUSUAgru;

			piWLIN[4] = piUSUCan;

			piWLIN[5] = piUSUTip;

			if (plUSUSepTip == true)
				piWLIN[6] = 1;

			piWLIN[7] = piUSUPre;

			piWLIN[8] = piUSUDto;

			piWLIN[9] = piUSUImp;

			piWLIN[10] = piUSULot;



			if (plUSUSepDes == true)
				pcWL[11] = " ";

			if (plUSUSepLog == true)
				pcWL[12] = " ";

			if (plUSUSepCan == true)
				pcWL[13] = " ";

			if (plUSUSepPre == true)
				pcWL[14] = " ";

			if (plUSUSepDto == true)
				pcWL[15] = " ";

			if (plUSUSepImp == true)
				pcWL[16] = " ";


			// The first column covers code, separator and description under one "ARTICULO"
			// heading.
			pcWTITU = pcWL[0].substring(0, (piWLIN[0] + piWLIN[1] + piWLIN[2]));

			pcWTITU += pcWL[11] + pcWL[3].substring(0, piWLIN[3]);

			// Width = digits + point + decimals + 1. With 5 digits and 2 decimals that is 9, which
			// is exactly " Cantidad".
			pcWTITU += pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);

			pcWTITU += pcWL[13] + pcWL[5].substring(0, piWLIN[5]);

			pcWTITU += pcWL[6]
					+ pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre())
					+ pcWL[14];

			if (plUSUDto == true)
				pcWTITU += pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];

			// Amount width = digits + point + 2 decimals + 1.
			pcWTITU += pcWL[9]
					.substring(0, piWLIN[9] + 1 + 2 + 1);

			pcWTITU += pcWL[16]
					+ pcWL[10].substring(0, piWLIN[10]);
		} catch (Exception e) {
			Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	private void TestOcupa() {
		String cTip;
		Cursor rdr1;
		int ill=0;

		try {

			String cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";

			rdr1 = db.rawQuery(cQuery, null);
			if (rdr1.moveToFirst()) {
				do {
					cTip = rdr1.getString(0);
					if (cTip.trim().equals("C") || (cTip.trim().equals("D")
							|| (cTip.trim().equals("F")))) {
						piXXCab = piXXCab + 1;
					}

					if (cTip.trim().equals("L")) {
						piXXLin = piXXLin + 1;
					}

					if ((cTip.trim().equals("N") || cTip.trim().equals("P")
							|| cTip.trim().equals("Q") || cTip.trim().equals("R")
							|| cTip.trim().equals("S") || cTip.trim().equals("T")
							|| cTip.trim().equals("U") || cTip.trim().equals("V") || cTip
								.trim().equals("X"))) {
						piXXPie = piXXPie + 1;
					}
				} while (rdr1.moveToNext());
			}
			rdr1.close();

			piXXCorte = 6;
			piXXLibre = 1;

			piHuecoP = (piXXPapel - piXXCab - piXXPie - piXXCorte);


			// Worked example: paper 60, header 5, footer 4, body 100 (+1 free) gives piHuecoP 45
			// and piHuecoG 46. Then iPagG = 101/46 = 2, pages 0 and 1 hold 46 lines, and the
			// remaining 9 (at most 45) go on page 2.
			if ((piXXPapel - piXXCab - piXXPie - piXXCorte) > (piXXLin + piXXLibre)) {
				piLinporPag[0] = piXXLin + piXXLibre;
			} else {
				// Full pages leave out the footer and keep 3 spare lines, so only the last page
				// has to leave room for the footer.
				piHuecoG = piXXPapel - piXXCab - piXXCorte
						- 3;

				// If piHuecoG is zero this division throws, and the empty catch leaves piLinporPag
				// as filled so far. piLinporPag has 50 slots.
				int iPagG = (piXXLin + piXXLibre) / piHuecoG;

				if (iPagG < 1) {
					piLinporPag[0] = piHuecoP;
					piLinporPag[1] = piXXLin + piXXLibre
							- piHuecoP;
				} else {
					for (int x = 0; x < iPagG; x++) {
						piLinporPag[x] = piHuecoG;
						ill++;
					}

					int iUltimaPag = (piXXLin + piXXLibre) % piHuecoG;

					if (iUltimaPag > piHuecoP) {
						piLinporPag[ill] = piHuecoP;
						piLinporPag[ill + 1] = iUltimaPag - piHuecoP;
					} else {
						piLinporPag[ill] = iUltimaPag;
					}
				}
			}
		} catch (Exception e) {

		}
	}

	private void CargaGestores() {

		try{
			// Each manager uses db, so AbrirBD must succeed first.
			gestorGEN = new GestorGeneral(db);
			gestorAGE = new GestorAgente(db);
			gestorIMP = new GestorTmpImpInv(db);
			gestorINVENTATRZ = new GestorInventaTRZ(db);

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_SHORT).show();
		}

	}

	public boolean AbrirBD(){
		try{

			myBDAdapter = new GestorBD(this);
			db = myBDAdapter.getWritableDatabase();
			return true;
		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	private boolean CargaGenerales() {

		try{
			oGeneral = gestorGEN.leeGeneral();
			if (oGeneral!=null) return true; else return false;
		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	private boolean CargaAgente() {
		try{
			oAgente = gestorAGE.leeAgente(oGeneral.getAge());
			if (oAgente!=null) {
				// Printable lines per page, read from the agent. TestOcupa uses this as the paper
				// length. This method needs oGeneral to be loaded first.
				piXXPapel = oAgente.getLinImp();
				return true;
			} else  return false;

		} catch (Exception e) {
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}

	}

	public void leeParametros() {
		SharedPreferences prefe = getSharedPreferences("parametros",Context.MODE_PRIVATE);
		pcShLicencia = prefe.getString("licencia", "");
		pcShEmisor = prefe.getString("emisor","");
		plSD = prefe.getBoolean("sdBD", false);
	}

	private void Salida() {
		try{
			// The port is disconnected and the output is flushed before the streams and socket are
			// closed. If any of these throws, the rest are skipped, but the database is still
			// closed below.
			if (bluetoothPort!=null) bluetoothPort.disconnect();

			if (mmOutputStream!=null) {
				mmOutputStream.flush();
				mmOutputStream.close();
			}

			if (mmInputStream!=null) mmInputStream.close();
			if (mmSocket!=null) mmSocket.close();

		}catch(Exception e){
			Toast.makeText(this,e.getMessage(), Toast.LENGTH_LONG).show();

		}

		if (db!=null) {
			db.close();
		}
		
		myBDAdapter.close();

		finish();

	}

	public void AvisoSale(String cTitu, String cMensaje, String cMensaje2) {

		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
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
		btAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				Salida();
			}
		});

		customDialog.show();

		// No handler is set here, so Aceptar only closes the dialog and ends the activity through
		// Salida; the loop ends only if a RuntimeException escapes it.
		try {
			Looper.loop();
		} catch (RuntimeException e) {
		}
	}

	private int StringToInteger(String cValor) {

		try {
			// Anything that is not a plain integer gives 0, and decimals in either notation also
			// give 0. A null value throws.
			int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
			return iRes;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {

		String cEntero, cDecimal, cResul;boolean lNeg=false;; 
		int iEntero;

		if (dValor< 0) {
			lNeg=true;
			dValor=0-dValor;
		}

		iEntero = dValor.intValue();
		// The integer is right-aligned in 7 columns, and only the first iDigEntero of them are
		// kept. Example with 7: 12.5 gives "     12".
		cEntero = MdShared.RPAD(String.format(Locale.getDefault(), "%7d", iEntero), 7).substring(0, iDigEntero).trim();
		cEntero = MdShared.LPAD(cEntero, iDigEntero);
		dValor = (dValor - iEntero);
		
		// The default-locale "%.5f" gives "0.50000" or "0,50000". Skipping two characters leaves
		// "50000", and the first iDigDecimal of those are kept, so 12.5 with 2 decimals becomes "
		// 12,50".
		cDecimal = String.format(Locale.getDefault(), "%.5f", dValor);
		cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5).substring(0, iDigDecimal);
		
		// For negative values the minus sign goes after the decimals, for example "50-".
		if (lNeg) cDecimal = cDecimal.trim() + "-";
		
		if (iDigDecimal == 0) {
			cResul = cEntero;
		} else {
			cResul = cEntero + "," + cDecimal;
		}
		
		return cResul;
	}

	public void Aviso(String cMensaje) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ERROR");
		builder.setMessage(cMensaje);
		builder.setCancelable(false);
		builder.setNeutralButton("Aceptar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public float Trunca(int numeroDecimales, float numero) {

		float truncado;
		int entero, iMulti=0, iPor=1, iDec=numeroDecimales;

		if (iDec == 0) {
			truncado = (int) numero;
		} else {

			while (iMulti<iDec) {
				iPor*=10;
				iMulti++;
			}

			// Truncates toward zero: 2 decimals turn 3.14159 into 3.14 and -3.149 into -3.14.
			entero = (int) (numero * iPor);
			truncado = (float) entero / iPor;

		}

		return truncado;
	}

	public static String getHoraActual() {
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return formateador.format(ahora);
	}

	public static String getFechaActual() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		String cFecha = sdf.format(new Date());
		return cFecha;
	}



	public void DialogoAviso(String cTitu, String cMensaje, String cMensaje2, boolean lYesNo, boolean lParada, final boolean lSalida) {

		if (lYesNo) {
			// The No button sends a message to this handler, and the exception thrown here ends
			// the nested Looper.loop() below. That is how a blocking DialogoAviso call returns.
			// The handler only exists when lYesNo is true, which is also the only case where No is
			// visible.
			handler = new Handler(new Handler.Callback() {


				@Override
				public boolean handleMessage(Message msg) {

					throw new RuntimeException();
				}
			});
		}

		customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setCancelable(false);
		customDialog.setContentView(R.layout.dialogo_comun);

		TextView tvTitu = (TextView) customDialog.findViewById(R.id.tvTitulo);
		tvTitu.setText(cTitu);
		TextView tvMensa = (TextView) customDialog.findViewById(R.id.tvMsj1);
		tvMensa.setText(cMensaje);
		TextView tvMensa2 = (TextView) customDialog.findViewById(R.id.tvMsj2);
		tvMensa2.setText(cMensaje2);

		LinearLayout lybtAcep = (LinearLayout) customDialog.findViewById(R.id.lyBtAcep);
		tvMensa.setText(cMensaje);
		lybtAcep.setVisibility(View.VISIBLE);

		Button btAceptar = (Button) customDialog.findViewById(R.id.btAceptar);
		Button btNo = (Button) customDialog.findViewById(R.id.btNo);
		Button btSi = (Button) customDialog.findViewById(R.id.btSi);

		if (!lYesNo) {
			btAceptar.setVisibility(View.VISIBLE);
			btNo.setVisibility(View.GONE);
			btSi.setVisibility(View.GONE);

		}else {
			btAceptar.setVisibility(View.GONE);
			btNo.setVisibility(View.VISIBLE);
			btSi.setVisibility(View.VISIBLE);
		}

		
		btNo.setBackgroundResource(R.drawable.degradado_verde);
		btSi.setBackgroundResource(R.drawable.degradado_verde);
		btAceptar.setBackgroundResource(R.drawable.degradado_verde);
		LinearLayout linearLayout2 = (LinearLayout) customDialog.findViewById(R.id.linearLayout2);
		linearLayout2.setBackgroundResource(R.drawable.degradado_verde);
		

		btNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				handler.sendMessage(handler.obtainMessage());
				customDialog.dismiss();

			}
		});

		btSi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				Salida();

			}
		});


		btAceptar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
				if (lSalida) Salida();

			}
		});

		customDialog.show();

		// Runs a nested message loop so the caller waits until a RuntimeException leaves the loop.
		// The catch turns that exception into a normal return.
		if (lParada) {
			try {
				Looper.loop();
			} catch (RuntimeException e) {
			}
		}

	}

}
