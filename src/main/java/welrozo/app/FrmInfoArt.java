/*
 * Loads one article by the code and presentation passed in the extras, builds every display text
 * into pcTextos through Carga while the database is open, then closes the database and copies each
 * text to the view whose id sits at the same index in VISTAS. The six tariff views stay visible
 * only where plAgeTar allows. The picture is decoded at reduced size when a default image file
 * exists. The print button sends the same texts keyed by NOMBRES, and the technical-sheet button
 * sends the article's code, division, family and subfamily. When no article is found, a message is
 * shown and the screen closes before any view is filled.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * The article's card ("ARTICULOS", "Presentacion"): picture, assignments, groupings, the tariffs
 * the agent may see (VAR characters 14-19), situation, VAT and type. It prints as a catalogue
 * sheet (FrmImpriFichaCata, which gets each text under its view's name, a tariff's without the
 * "Tarifa n: " it writes itself) and opens the article's
 * technical sheets (FrmListaArtTec).
 */
public class FrmInfoArt extends Activity {

	/**
	 * NOMBRES, VISTAS and pcTextos are parallel: index k names view VISTAS[k] and holds its text
	 * in pcTextos[k]. Indices 22 to 27 are the six tariffs, which onCreate and the print button
	 * address as 22 + k, so a new view has to go in at the same position in both arrays and in
	 * Carga.
	 */
	private static final String[] NOMBRES = {"tvCodPres", "tvDes", "tvDiv", "tvFam", "tvSubf", "tvGru", "tvSecc", "tvFab", "tvMar",
			"lblA1", "tvA1", "lblA11", "lblA2", "tvA2", "lblA22", "lblA3", "tvA3", "lblA33", "lblA4", "tvA4", "tvA4x", "tvA44",
			"tvTar1", "tvTar2", "tvTar3", "tvTar4", "tvTar5", "tvTar6", "tvSituacion", "tvIva", "tvTipoArt"};
	private static final int[] VISTAS = {R.id.tvCodPres, R.id.tvDes, R.id.tvDiv, R.id.tvFam, R.id.tvSubf, R.id.tvGru, R.id.tvSecc,
			R.id.tvFab, R.id.tvMar, R.id.lblA1, R.id.tvA1, R.id.lblA11, R.id.lblA2, R.id.tvA2, R.id.lblA22, R.id.lblA3, R.id.tvA3,
			R.id.lblA33, R.id.lblA4, R.id.tvA4, R.id.tvA4x, R.id.tvA44, R.id.tvTar1, R.id.tvTar2, R.id.tvTar3, R.id.tvTar4,
			R.id.tvTar5, R.id.tvTar6, R.id.tvSituacion, R.id.tvIva, R.id.tvTipoArt};

	/**
	 * Filled by Carga, one text per NOMBRES entry; it is read after the database is closed, by the
	 * view loop and by the print button.
	 */
	private final String[] pcTextos = new String[NOMBRES.length];
	/**
	 * One flag per tariff 1 to 6, true when the agent's VAR string has "1" at index 14 + tariff -
	 * 1.
	 */
	private final boolean[] plAgeTar = new boolean[6];
	/**
	 * Absolute path of the article's picture, or "" when no file was found; the print button
	 * passes it on as is.
	 */
	private String pcImagen = "";
	private Articulo oArt;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantalla_infoart);
		setTitle("Informacion del articulo");
		Bundle b = getIntent().getExtras();
		findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The database is open only for the reads: leeArti here and the queries in Carga, which
		// need db and so must run before the close below.
		GestorBD myBDAdapter = new GestorBD(this);
		db = myBDAdapter.getWritableDatabase();
		oArt = new GestorArt(db).leeArti(b.getString("ARTICULOS", ""), b.getInt("Presentacion"));
		if (oArt != null) {
			Carga();
		}
		// Closed before any view work; the click handlers later use only oArt, pcTextos, plAgeTar
		// and pcImagen, never db.
		db.close();
		myBDAdapter.close();
		// The not-found check comes after the close so the database is released in both cases.
		if (oArt == null) {
			Toast.makeText(this, "Artículo inexistente", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		for (int i = 0; i < NOMBRES.length; i++) ((TextView) findViewById(VISTAS[i])).setText(pcTextos[i]);
		// The tariff views are VISTAS[22] to VISTAS[27]; GONE also removes the space a hidden
		// tariff would take.
		for (int i = 0; i < 6; i++) findViewById(VISTAS[22 + i]).setVisibility(plAgeTar[i] ? View.VISIBLE : View.GONE);
		ImageView iv = (ImageView) findViewById(R.id.ImgArticulo);
		if (!pcImagen.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half the width and half the height, a quarter of the
			// pixels.
			options.inSampleSize = 2;
			iv.setImageBitmap(BitmapFactory.decodeFile(pcImagen, options));
		} else {
			iv.setImageResource(R.drawable.no);
		}
		findViewById(R.id.btnImprimir).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(FrmInfoArt.this, FrmImpriFichaCata.class);
				for (int k = 0; k < NOMBRES.length; k++) i.putExtra(NOMBRES[k], pcTextos[k]);
				// lTarifas turns true when at least one of the six tariffs is visible, and then
				// tells the print screen to show the tariff block.
				boolean lTarifas = false;
				for (int k = 0; k < 6; k++) {
					i.putExtra("plAgeTar" + (k + 1), plAgeTar[k]);
					// Puts the tariff keys a second time, replacing the value from the loop above
					// with the text minus its prefix; for tariff 2 the text "Tarifa 2: " followed
					// by the price becomes the price alone.
					i.putExtra(NOMBRES[22 + k], pcTextos[22 + k].replace("Tarifa " + (k + 1) + ": ", ""));
					lTarifas |= plAgeTar[k];
				}
				i.putExtra("VerAsignaciones", true);
				i.putExtra("VerAgrupaciones", true);
				// Layers are shown only when the logistic or the store base is nonzero.
				i.putExtra("VerCapas", oArt.getLogBase() != 0 || oArt.getAlmBase() != 0);
				i.putExtra("VerTarifas", lTarifas);
				i.putExtra("VerSituacion", true);
				i.putExtra("VerIVA", true);
				i.putExtra("VerTipoArticulo", true);
				i.putExtra("ImgArticulo", pcImagen);
				startActivity(i);
			}
		});
		findViewById(R.id.btnFichaTecnica).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(FrmInfoArt.this, FrmListaArtTec.class);
				i.putExtra("Art", oArt.getCodigo());
				i.putExtra("Div", oArt.getDiv());
				i.putExtra("Fam", oArt.getfam());
				i.putExtra("Subf", oArt.getSubf());
				startActivity(i);
			}
		});
	}

	/**
	 * Without a General row, prices use 3 decimals, quantities 2, and no agent is read, so VAR is
	 * empty and every tariff stays hidden.
	 */
	private void Carga() {
		General oGeneral = new GestorGeneral(db).leeGeneral();
		int iDeciPre = oGeneral == null ? 3 : oGeneral.getDeciPre();
		int iDeciCan = oGeneral == null ? 2 : oGeneral.getDeciCan();
		Agente oAgente = oGeneral == null ? null : new GestorAgente(db).leeAgente(oGeneral.getAge());
		String cVAR = oAgente == null || oAgente.getVAR() == null ? "" : oAgente.getVAR();
		// The length test guards substring: a VAR of 16 characters covers indices 14 and 15 only,
		// so just tariffs 1 and 2 can show.
		for (int i = 0; i < 6; i++) plAgeTar[i] = cVAR.length() > 14 + i && cVAR.substring(14 + i, 15 + i).equals("1");

		String[] t = pcTextos;
		// The presentation is padded to three digits: code "ABC " with presentation 5 gives "ABC /
		// 005".
		t[0] = oArt.getCodigo().trim() + " / " + String.format(Locale.getDefault(), "%03d", oArt.getPrese());
		t[1] = oArt.getDes() == null ? "" : oArt.getDes().trim();
		t[2] = Nombre("SELECT fcInlNom FROM DIVISIONES WHERE fiDivCod = ?", oArt.getDiv());
		t[3] = Nombre("SELECT fcFamNom FROM FAMILIAS WHERE fiFamCod = ?", oArt.getfam());
		// The subfamily is keyed by subfamily and family together, so it calls Texto with both
		// codes instead of Nombre, which binds one.
		t[4] = oArt.getSubf() == 0 ? "" : oArt.getSubf() + " - " + Texto("SELECT fcSFNom FROM SUBFAMILIAS WHERE fiSSubfCod = ? AND fiSFamCod = ?", oArt.getSubf(), oArt.getfam());
		t[5] = Nombre("SELECT fcGruNombre FROM GRUPOS WHERE fiGruCodigo = ?", oArt.getGru());
		t[6] = Nombre("SELECT fcSecDescripcion FROM SECCIONES WHERE fiSecCodigo = ?", oArt.getSecc());
		t[7] = Nombre("SELECT fcFabNombre FROM FABRICANTES WHERE fiFabCodigo = ?", oArt.getFab());
		t[8] = Nombre("SELECT fcMarDescripcion FROM MARCAS WHERE fiMarCodigo = ?", oArt.getMar());
		// Each grouping in consumer units; "XX" leaves out one the article has not.
		String cCsm = Agrupacion(oArt.getAgCsm(), oGeneral == null ? 0 : oGeneral.getAgCsm(), "Und.Csm");
		// Index 0 is the commercial level, 1 the logistic, 2 the store; each fills a label, a
		// quantity and the consumer-unit label, so i = 1 writes t[12], t[13] and t[14].
		float[] dUnd = {oArt.getUndCom(), oArt.getUndLog(), oArt.getUndAlm()};
		int[] iAgr = {oArt.getAgCom(), oArt.getAgLog(), oArt.getAgAlm()};
		int[] iAgrGen = oGeneral == null ? new int[3] : new int[]{oGeneral.getAgCom(), oGeneral.getAgLog(), oGeneral.getAgAlm()};
		String[] cDefecto = {"Und.Com", "Und.Log", "Und.Alm"};
		for (int i = 0; i < 3; i++) {
			t[9 + 3 * i] = Agrupacion(iAgr[i], iAgrGen[i], cDefecto[i]);
			// A zero quantity shows "XX" in place of a number.
			t[10 + 3 * i] = dUnd[i] == 0 ? "XX" : MdShared.fFormataVer(dUnd[i], iDeciCan);
			t[11 + 3 * i] = cCsm;
		}
		t[18] = "Base log.:";
		t[19] = MdShared.fFormataVer(oArt.getLogBase(), iDeciCan);
		t[20] = "Base alm.:";
		t[21] = MdShared.fFormataVer(oArt.getAlmBase(), iDeciCan);
		float[] dTar = {oArt.getTar1(), oArt.getTar2(), oArt.getTar3(), oArt.getTar4(), oArt.getTar5(), oArt.getTar6()};
		for (int i = 0; i < 6; i++) t[22 + i] = "Tarifa " + (i + 1) + ": " + MdShared.fFormataVer(dTar[i], iDeciPre);
		// Situation 1 shows "Activo", 0 "Inactivo", and any other value its number.
		t[28] = oArt.getSituacion() == 1 ? "Activo" : oArt.getSituacion() == 0 ? "Inactivo" : String.valueOf(oArt.getSituacion());
		// The newest rate of the VAT type comes first, and Texto keeps only the first row.
		String cIva = Texto("SELECT fdIvaIva FROM IVAS WHERE fiIvaCod = ? ORDER BY fcIvaFec DESC", oArt.getTiva());
		// The rate is appended with two decimals and " %" only when a row was found; otherwise
		// just "Tipo " and the type's code are shown.
		t[29] = "Tipo " + oArt.getTiva() + (cIva.equals("") ? "" : ": " + MdShared.fFormataVer(MdShared.StringToFloat(cIva), 2) + " %");
		t[30] = oArt.getTipArt() == null ? "" : oArt.getTipArt().trim();
		String cFich = new GestorArt(db).LeeIMGPredeterminada(oArt.getCodigo(), String.valueOf(oArt.getPrese())).trim();
		File f = new File(MdShared.FormaPathIMG(this), cFich);
		// pcImagen stays "" unless the default image name is non-blank and the file exists in the
		// image folder.
		if (!cFich.equals("") && f.exists()) pcImagen = f.getAbsolutePath();
	}

	/** "code - name" of a table's row, "" for code 0. */
	private String Nombre(String cQuery, int iCod) {
		return iCod == 0 ? "" : iCod + " - " + Texto(cQuery, iCod);
	}

	/**
	 * Binds each code as a string and returns the first column of the first row, trimmed, or ""
	 * when there is no row or the value is null.
	 */
	private String Texto(String cQuery, int... aCod) {
		String cRes = "";
		String[] aArgs = new String[aCod.length];
		for (int i = 0; i < aCod.length; i++) aArgs[i] = String.valueOf(aCod[i]);
		Cursor c = db.rawQuery(cQuery, aArgs);
		if (c.moveToFirst() && !c.isNull(0)) cRes = c.getString(0).trim();
		c.close();
		return cRes;
	}

	/** The grouping's name: the article's, else the general one, else cDefecto. */
	private String Agrupacion(int iAgr, int iAgrGen, String cDefecto) {
		// The article's own grouping wins; the general one applies only when the article's is 0.
		int iCod = iAgr != 0 ? iAgr : iAgrGen;
		if (iCod == 0) return cDefecto;
		String cNom = Texto("SELECT fcAgrNombre FROM AGRUPACIONES WHERE fiAgrCodigo = ?", iCod);
		return cNom.equals("") ? cDefecto : cNom;
	}
}
