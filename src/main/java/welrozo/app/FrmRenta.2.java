package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.LinPedListAdapter;
import welrozo.bbdd.GestorRenta;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

public class FrmRenta extends Activity 
{
	private GestorRenta gestorRENTA;
	//Actividad
	private LinearLayout lyIni;
	private LinearLayout lyBarra;
	private Button btDocActu;
	private TextView tvTituPie;
	private ListView lvLinPed;
	//Variables shared
	private String pcShPedido;
	private String pcShSerie;
	private int piShCentro;
	private float pdShNumero;
	private int piShEjer;
	private String pcShEmisor;
	private float pdDtoPie;
	private String pcShTipoDoc;
	private int piCalculoRenta;
	private int piPrecioRenta;
	private float pdImpVen, pdImpCos;
	private String pcTipoTRZ;
	private String pcShLicencia;
	// Objetos
	private General oGeneral;
	private Agente oAgente;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private ArrayList<PedidosLin> Lista_pedlin = new ArrayList<PedidosLin>();
	private SQLiteDatabase db;
	//Columnas Informativas
	private int piAgAlm,piAgBas,piAgCom,piAgCsm,piAgLog;
	private int piDeciCan;
	private int piDeciDto,piDeciPV,piDeciPre;
	private int piPosition;
	private int piOffset;
	private void CalculaRenta()
	{
		Cursor  cr;
		String cQuery, cNomAlm, cNomBas, cNomLog, cNomCom, cNomCsm;
		String cArt;
		String cDes, cImagen;
		String cCoE,cPrE,cOfe,cTrz,cCoECla,cOfeCla,cPrCla,cClaLP,cClaAP,cArtVar,cProvision;
		String cDesInc="";
		String cTipArt,cRecu,cTeleventa,cTipoDto,cClaveLP,cDesc1,cOfeClaLin,cPrEClaLin;
		String cPedido,cSerie;
		int  iPre, iUnidades, iTerminal, iEjercicio,iCentro,iLinea,iSubLinea,iSublin;
		int iProm, iPromo;
		int iOfeTipo,iCoETipo,iPrETipo, iOfeTipoLin;
		int iArtFab;
		float dPreVen,dPreCos,dCan,dImpVen,dDtolin,dMaxRenta;
		float dPrecio,dDto,dNumero;
		float dImpCos;
		float dArtMult,dArtUndCsm,dArtUndCom,dArtUndLog,dArtUndAlm;
		boolean lVer;
		boolean lEntra;
		float dPorRen=0;

		try 
		{
			// Every cr.getX(n) below reads this select by position, so inserting or reordering a
			// column shifts all of them. The number is formatted with %f and any comma is turned
			// into a dot, so a locale with a decimal comma still yields a valid SQL literal. The
			// left join keeps lines whose article has no default image.
			cQuery = "SELECT B.fcPed,B.fiEje, B.fcSer,B.fiCen,B.fiTer,B.fdNum,B.fiLinea,B.fiSubLinea," +
					"B.fcArticulo,B.fiPress,B.fcDesc,B.fcTipArt,B.fcRecu,B.fdCanLog, B.fdCan," +
					"B.fiUnd,B.fdPrecio,B.fdDto,B.fcTDto,B.fcTeleventa, B.fcClaveLP, " +
					"B.fiProm, B.fiOfeTip, B.fiPrETipo, B.fiCoETip, B.fcInci,A.fdArtMult, A.fdArtUndCsm, " +
					"A.fdArtUndCom, A.fdArtUndLog, A.fdArtUndAlm,A.fiArtAgAlm, A.fiArtAgBas, " +
					"A.fiArtAgLog, A.fiArtAgCom, A.fiArtAgCsM, A.fcArtTrz, C.fcArtImgFich as Img, B.fcDesc1, B.fcOfeCla, B.fcPrECla, B.fcPrE, B.fcCoE, B.fcOfe, B.fcCoECla, B.fcClaveAP, A.fcArtVarios, B.fcProvision, A.fiArtFab " +
					" FROM (Articulos as A INNER JOIN PedidosLin as B On A.fcArtCodigo = B.fcArticulo AND A.fiArtPrese = B.fiPress) " +
					"LEFT OUTER JOIN ARTIMG AS C ON B.fcArticulo = C.fcArtImgCod AND B.fiPress = C.fiArtImgPrese AND C.fcArtImgPredet=1 " +
					"WHERE B.fcPed = ? AND B.fiEje = " + String.format(Locale.getDefault(),"%04d",this.piShEjer) + "  AND B.fcSer = ? AND B.fiCen = " + String.format(Locale.getDefault(),"%d",this.piShCentro) + "  AND B.fiTer = " + this.StringToInteger(this.pcShEmisor) + "  AND B.fdNum = " + String.format(Locale.getDefault(),"%f",this.pdShNumero).replace(",", ".") + " ORDER BY B.fiLinea ";
			cr = db.rawQuery(cQuery, new String[]{String.valueOf(this.pcShPedido), String.valueOf(this.pcShSerie)});
			
			Lista_pedlin.clear();
			if (cr.moveToFirst()) 
			{
				do 
				{
					lVer= true;
					if (lVer== true) 
					{
						cNomAlm = this.NombreAgru(cr.getInt(31), this.piAgAlm,"Und.Alm");
						cNomBas = this.NombreAgru(cr.getInt(32), this.piAgBas,"Und.Bas");
						cNomLog = this.NombreAgru(cr.getInt(33), this.piAgLog,"Und.Log");
						cNomCom = this.NombreAgru(cr.getInt(34), this.piAgCom,"Und.Com");
						cNomCsm = this.NombreAgru(cr.getInt(35), this.piAgCsm,"Und.Csm");
						
						cArt = cr.getString(8);
						iPre = cr.getInt(9);
						cDes = cr.getString(10);
						dPreVen =cr.getFloat(16);
						dPreCos = 0;
						dCan = cr.getFloat(14);
						dDtolin = cr.getFloat(17);
						cPrE=cr.getString(41);
						iProm=cr.getInt(21);
						cOfe=cr.getString(43);
						cCoE=cr.getString(42);
						iSublin=cr.getInt(7);
						cCoECla=cr.getString(44);
						cOfeCla=cr.getString(39);
						iOfeTipo=cr.getInt(22);
						cPrCla=cr.getString(40);
						cClaLP=cr.getString(20);
						cClaAP=cr.getString(45);
						cArtVar=cr.getString(46);
						cProvision=cr.getString(47);
						iArtFab=cr.getInt(48);
						lEntra = true;

						// Under licence "CHC" a line is kept unless a rule below excludes it. With
						// any other licence it is kept only when it has no CoE, Ofe or PrE flag
						// and its promotion is not 2, 3 or 4.
						if(this.pcShLicencia.trim().equals("CHC")){
							// This excludes lines whose quantity sign contradicts the document
							// type: positive in "D", negative in "V".
							if ((this.oPedidosCab.getTipoDoc().trim().equals("D") && dCan > 0) || (this.oPedidosCab.getTipoDoc().trim().equals("V") && dCan < 0)) {
								lEntra = false;
							}
							if (iSublin == 0 && iProm > 1) {
								lEntra = false;
							}
							if (iSublin == 0 && cCoE.trim().equals("1") && !cCoECla.trim().equals("")) {
								lEntra = false;
							}
							if (iSublin == 0 && cOfe.trim().equals("1") && !cOfeCla.trim().equals("") && (iOfeTipo!=3 && iOfeTipo!=7)) {
								lEntra = false;
							}
							if (iSublin > 0 && (!cOfeCla.trim().equals("") || !cPrCla.trim().equals("")) || !cClaLP.trim().equals("")) {
								lEntra = false;
							}

							if (!cClaAP.trim().equals("")) {
								lEntra = false;
							}

							if (iArtFab == 999) {
								lEntra = false;
							}
						}
						else{
							lEntra = false;
							if(!cCoE.trim().equals("1") && !cOfe.trim().equals("1") && (!cPrE.trim().equals("1") && iProm!=2 && iProm!=3 && iProm!=4) ){
								lEntra = true;
							}
						}

						// Televenta, provision and the Varios flag exclude a line under every
						// licence.
						if (cr.getString(19).trim().equals("1")) {
							lEntra = false;
						}
						// Only character 9 of fcArtVarios is checked. A value shorter than ten
						// characters throws here, and the outer catch then abandons the whole
						// list.
						if(cArtVar.substring(9, 10).trim().equals("N")){
							lEntra = false;
						}

						if(!cProvision.trim().equals("")){
							lEntra = false;
						}

						if (lEntra) 
						{
							cQuery = "SELECT fdDATPreU, fdDATPreC, fdDATPreP FROM ARTIDAT WHERE ARTIDAT.fcDATCod = ? AND ARTIDAT.fiDATPres = " + String.format(Locale.getDefault(),"%03d",iPre);
							Cursor rdr1 = db.rawQuery(cQuery, new String[]{String.valueOf(cArt)});
							if (rdr1.moveToFirst()) 
							{
								do 
								{
									// Cargamos Precio
									dPreCos = rdr1.getFloat(1);
									if (piPrecioRenta == 1)
										dPreCos = rdr1.getFloat(2);
									if (piPrecioRenta==2 )
										dPreCos = rdr1.getFloat(0);
								}
								while (rdr1.moveToNext());
							}
							rdr1.close();
					
							// Rentabilidad
							dImpVen = MdShared.Redondea(dCan * dPreVen,this.StringToInteger(oGeneral.getVarios().substring(30,31)));

							if (dDtolin != 0) 
							{
								dImpVen = dImpVen - MdShared.Redondea((dImpVen * dDtolin) / 100,this.StringToInteger(oGeneral.getVarios().substring(30,31)));
							}
							
							//protecionar  dto. pie
							if(this.oGeneral.getDtoMenVta().trim().equals("1")){
								//Si se aplican de pie de documento.
								dImpVen= dImpVen + MdShared.Redondea((this.pdDtoPie*dImpVen)/100, this.StringToInteger(oGeneral.getVarios().substring(30, 31)));
							}
							
							dImpCos = dCan * dPreCos;
							// These running totals are fields. This method only adds to them, so a
							// second call adds on top unless they are reset beforehand.
							pdImpVen = pdImpVen + dImpVen;
							pdImpCos = pdImpCos + dImpCos;
							// The threshold is the general rent percentage, or, when the rent
							// table exists, the value looked up for this line's sale amount.
							dMaxRenta = this.oGeneral.getRenta();
							if (this.gestorRENTA.HayTabla())
									dMaxRenta = this.CalMaxRenta(dImpVen);
							
							// Calculo del porcentaje de rentabilidad
							if (dImpCos == 0)
							{
								if (dPreVen==0){
									dPorRen = dMaxRenta;
								} 
								else{
									dPorRen = 100;
								}
							}
							else if(this.piCalculoRenta==0){
								if (dImpCos != 0){
									dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpCos), 2);
								}
							}
							else{
								if (dImpVen != 0)
									dPorRen = MdShared.Redondea(((dImpVen - dImpCos) * 100 / dImpVen), 2);
							}
							// Indicacion del color del videoobjetos
							cImagen = "";
							// The comparisons are exact float equality. A line below the threshold
							// still shows green when RentaUnoUno returns false.
							if (dPorRen > dMaxRenta)
								cImagen = "Verde";
							if (dPorRen == dMaxRenta)
								cImagen = "Amarillo";
							if (dPorRen < dMaxRenta) 
							{
								if (!RentaUnoUno(cArt, iPre, dMaxRenta, dImpVen, dImpCos))
									cImagen = "Verde";
								else
									cImagen = "Rojo";
							}
							
							// Comprobar TRZ
							cTrz = "0";
							// "1" means the article is traced but no lot was found. Exactly one
							// lot shows LOTE(x), and more than one shows MAS.
							if (!pcTipoTRZ.trim().equals("0")) 
							{
								if (cr.getString(36).trim().equals("1")) 
								{
									cTrz = "1";
									String cLote = "";
									int iNumLotes = 0;
									cQuery = "SELECT fcTRZLote " + 
											"  FROM PedLinTRZ " + 
											"  WHERE PedLinTRZ.fcTRZPedido = ? " +
											"AND PedLinTRZ.fiTRZEje = " + String.format(Locale.getDefault(), "%04d", (cr.getInt(1))) + " " +
											" AND PedLinTRZ.fcTRZSerie = ? " +
											"AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(), "%d",(cr.getInt(3))) + " " +
											" AND PedLinTRZ.fiTRZTermi = " + String.format(Locale.getDefault(), "%02d",(cr.getInt(4))) + " " +
											" AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(), "%f",(cr.getFloat(5))).replace(",", ".") + " " +
											" AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",(cr.getInt(6))) + " " +
											" AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(), "%d",(cr.getInt(7)));
									// The lot lookup uses the key of the current order line.
									Cursor rdr = db.rawQuery(cQuery, new String[]{String.valueOf(cr.getString(0)), String.valueOf(cr.getString(2))});

									if (rdr.moveToFirst()) 
									{
										do 
										{
											cLote = rdr.getString(0);
											iNumLotes = iNumLotes + 1;
										}
										while (rdr.moveToNext());
									}

									rdr.close();
									if (iNumLotes == 1) 
									{
										cTrz = "LOTE("+cLote.trim()+")";
									}
									else if (iNumLotes != 0) 
									{
										cTrz = "MAS";
									}
								}
							}
							// Comprobamos si el importe es + o -
							boolean lRojo=false;
							// Only "D" and "V" document types are checked. Any other type never
							// marks the line.
							if (pcShTipoDoc.trim().equals("D")) 
							{
								if (cr.getFloat(14) > 0)
									lRojo = true;
							}
							else 
							{
								if (pcShTipoDoc.trim().equals("V")) 
								{
									if (cr.getFloat(14) < 0)
										lRojo = true;
								}
							}
							// Comprueba si es valido el precio de costo o
							// pone valor negativo para indicar al adaptador
							// de las vistas que no se visualice el costo
							if (!oAgente.getVAR().substring(13,14).trim().equals("1")) 
							{
								dPreCos = (float)-1.0;
							}
							
							cPedido= cr.getString(0);
							iEjercicio = cr.getInt(1);
							cSerie = cr.getString(2);
							iCentro = cr.getInt(3);
							iTerminal = cr.getInt(4);
							dNumero = cr.getFloat(5);
							iLinea = cr.getInt(6);
							iSubLinea = cr.getInt(7);
							cTipArt = cr.getString(11);
							cRecu = cr.getString(12);
							iUnidades = cr.getInt(15);
							dPrecio = cr.getFloat(16);
							dDto = cr.getFloat(17);
							cTipoDto = cr.getString(18);
							// These locals shadow the fields with the same values.
							int piDeciCan = this.piDeciCan;
							int piDeciPre = this.piDeciPre;
							int piDeciDto = this.piDeciDto;
							int piDeciPV = this.piDeciPV;
							cTeleventa = cr.getString(19);
							cClaveLP = cr.getString(20);
							iPromo = cr.getInt(21);
							iOfeTipoLin = cr.getInt(22);
							iCoETipo = cr.getInt(24);
							iPrETipo = cr.getInt(23);
							dArtMult = cr.getFloat(26);
							dArtUndCsm = cr.getFloat(27);
							dArtUndCom = cr.getFloat(28);
							dArtUndLog = cr.getFloat(29);
							dArtUndAlm = cr.getFloat(30);
							cDesc1= cr.getString(38);
							cOfeClaLin=cr.getString(39);
							cPrEClaLin=cr.getString(40);

							oPedidosLin = new PedidosLin(cPedido,iEjercicio, cSerie, iCentro,
									iTerminal, dNumero, iLinea, iSubLinea, cArt, iPre, cDes, cTipArt, cRecu,
									dPorRen, dCan, iUnidades, dPrecio, dDto, cTipoDto, cImagen, piDeciCan,
									piDeciPre, piDeciDto, piDeciPV, cTeleventa, cClaveLP, iPromo, iOfeTipoLin, iCoETipo, iPrETipo, cDesInc, cTrz, dArtMult,
									dArtUndCsm, dArtUndCom, dArtUndLog, dArtUndAlm,cNomAlm, cNomBas, cNomLog, cNomCom,
									cNomCsm, lRojo, cDesc1,cOfeClaLin,cPrEClaLin,dPreCos);
							Lista_pedlin.add(oPedidosLin);
						}
					}
				}
				while (cr.moveToNext());
			}
			cr.close();
			// Calculo Barra Principal, se captura cabecera renta de la
			// configuracion
			dPorRen = 0;
			if (pdImpCos!=0 || pdImpVen!=0) 
			{
				if (pdImpCos == 0)//Si no hay coste pero si venta es porque esta regalando el articulo
					dPorRen = 100;
				else {

					if(this.piCalculoRenta==0) {
						dPorRen = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpCos), 2);
					}
					else{
						dPorRen = MdShared.Redondea(((pdImpVen - pdImpCos) * 100 / pdImpVen), 2);
					}
				}
			}
			dMaxRenta = this.oGeneral.getRenta();
			if (this.gestorRENTA.HayTabla())
				dMaxRenta = this.CalMaxRenta(pdImpVen);
			// Segun sea el porcentaje se indica el color del fondo
			if (dPorRen > dMaxRenta){
				this.btDocActu.setBackgroundResource(R.drawable.degradado_verde);
				this.lyIni.setBackgroundResource(R.drawable.degradado_verde);
				this.lyBarra.setBackgroundResource(R.drawable.degradado_verde);
			}


			if (dPorRen < dMaxRenta) {
				this.btDocActu.setBackgroundResource(R.drawable.degradado_rojo);
				this.lyIni.setBackgroundResource(R.drawable.degradado_rojo);
				this.lyBarra.setBackgroundResource(R.drawable.degradado_rojo);
			}

			if (dPorRen == dMaxRenta){
				this.btDocActu.setBackgroundResource(R.drawable.degradado_amarillo);
				this.lyIni.setBackgroundResource(R.drawable.degradado_amarillo);
				this.lyBarra.setBackgroundResource(R.drawable.degradado_amarillo);
			}


			// Indica la rentabilidad en la Label
			this.tvTituPie.setText("Rentabilidad : " + MdShared.fFormataVer(dPorRen, 2));
			// Asigna el objeto list al adaptador

			LinPedListAdapter adaptador = new LinPedListAdapter(this, Lista_pedlin, dPorRen,true);
			// Asocia el objeto ListViewCompras con el ListView del Layout
			lvLinPed.setAdapter(adaptador);
			// This restores the scroll position saved in piPosition and piOffset.
			lvLinPed.setSelectionFromTop(this.piPosition, this.piOffset);
			this.OcultaTeclado();
		} 
		catch (Exception ex) 
		{
			// Any exception stops the loop before the adapter and bar colour are set, so the
			// screen keeps its previous state and only the toast is shown.
			Toast.makeText(FrmRenta.this, "(CalculaRentaPed()) " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
