package welrozo.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.bbdd.GestorArt;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.Objetivos;
import welrozo.beans.PedidosCab;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;
import welrozo.uti.DialogoAcotaFicha;

// Ficha de consumos
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener , ArtiDialogFragment.onSubmitListener {

	private final ArrayList<Articulo> lista_art = new ArrayList<>();

	private SQLiteDatabase db;
	private int piDE;
	private String pcCli;
	public TextView tvOrdena;
	
	private Agente oAgente;
	private Cliente oCliente;
	private General oGeneral;
	private Articulo oArticulo;
	private PedidosCab oPedidosCab;
	private GestorArt gestorART;

	private ArtListAdapter adapter;
	private static String pcShURL;
	private static String pcShEmpresa;
	private static String pcshDelegacion;
	private static int piShEjer=0;
	private Menu myMenu;
	private static int piSize =0;
	private LinearLayout lyPie;

	public DialogoAcotaFicha.Acotaciones myListener = null;


	// Variables para la personalizacón de la pantalla según el terminal
	private int piPantawidth;
	private int piPantaheight;
	private float pfPantaDensity;
	private int[] tabLinFijaWidths = {30, 7} ;
	private int[] scrollableColumnWidths = {30, 7};
	private int fixedRowHeight = 80 ;
	private int fixedHeaderHeight = 80;

	private final ArrayList<Objetivos> lista_objetivos = new ArrayList<>();

	// Rellena la lista de artículos con objetivos pendientes y muestra los avisos
	private void llenalist(){
	// Añade los resultados en la lista
		try {
			piSize = 0;
			lista_objetivos.clear();
			lista_art.clear();
			String cArt ="";
			String cQuery1, cTexto = "";
			int iLoteProm=  0;
			int iPres=  0;
			String cAGProm = "";

			// Solo se buscan los objetivos que no han caducado

			String cFechaWork = oGeneral.getFecWork();
			String cDia;
			if ( cFechaWork.equals("") && cFechaWork != null ){
				cFechaWork= "";
				cDia= cFechaWork;
			}  else {
				// The work date is expected as dd/mm/yyyy and is rewritten as yyyymmdd so that it
				// compares as text with fcObjFeFin. A shorter string makes substring throw, and
				// the catch at the end of the method turns that into a toast.
				cDia = cFechaWork.substring(0,2);
				String cMes= cFechaWork.substring(3,5);
				String cAno = cFechaWork.substring(6,10);
				cFechaWork = cAno + cMes + cDia;
				cDia = cFechaWork;
			}
			// The column order matters because the loop below reads by index: 1 article, 2
			// presentation, 3 description, 6 percentage, 7 and 8 start and end dates, 9 level, 10
			// brand, 11 family, 12 EAN flag, 13 lot, 14 grouping, 15 class.
			cQuery1 = "SELECT FCOBJTIP, FCOBJART, FIOBJPRE, FCOBJDES " +
					", FDOBJOBJETIVO, FDOBJACTUAL, FDOBJPOR, fcObjFeIni, fcObjFeFin, fiObjNivel, fiObjMar, fiObjFam, fcObjEAN, fiObjLP, fcObjAgr, fcObjClaA " +
					" FROM OBJETIVOS " +
					" WHERE  fcObjTip = '3' AND (fcObjAviso <> '0' or fcObjAviso is null) " +
					" AND fcObjFeFin >= '" + cDia + "'";

			Cursor crTmp = db.rawQuery(cQuery1, null);
            if (crTmp.moveToFirst()) {
            	// En el nivel 1 se reutiliza la última consulta ejecutada
            	String cQuery = cQuery1;
				do {
					iLoteProm = 0;
					// This flag is reset once per objective, not per article. For brand, family or
					// class levels, one matching article marks the whole objective as met.
					boolean plCumplido = false;
					int iNivel = crTmp.getInt(9);
					if (iNivel == 3) cQuery = " Select fcArtCodigo , fiArtPrese From ARTICULOS WHERE fiArtMar = " + crTmp.getInt(10);
					if (iNivel == 2) cQuery = " Select  fcArtCodigo , fiArtPrese  From ARTICULOS WHERE fiArtFam = " + crTmp.getInt(11);
					if (iNivel == 4) {
						iLoteProm = crTmp.getInt(13);
						cQuery = " Select  fcLPNom  From LOTESPROM WHERE fiLPNum = " + iLoteProm;
					}
					if (iNivel == 5) {
						cAGProm = crTmp.getString(14);
						cQuery = " Select  fcAgPAgrupacion  From AGPROMOS WHERE TRIM(fcAgPAgrupacion) = '" + cAGProm.trim() + "'";
					}
					if (iNivel == 6) {
						String cClaA = crTmp.getString(15);
						cQuery = " SELECT fcVClaCodigo , fiVClaMas FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaClase = '" + MdShared.RPAD(cClaA, 8) + "'";
					}
					Cursor c = db.rawQuery(cQuery, null);
					int iLin = 0;
					// Level 1 enters even when c is empty, because its article and presentation
					// come from crTmp and not from c.
					if ( c.moveToNext () || iNivel == 1 ){
						// This counts the articles of the group so the objective is only listed
						// after its last one has been checked.
						int iTotal = c.getCount();
						do {
							iLin = iLin + 1;
							int iFin = 0;
							String cQuery2;
							if (iNivel == 1) 	{
								cArt = crTmp.getString(1);
								iPres = crTmp.getInt(2);
								iFin = 1;
								iTotal = 1;
							} else if (iNivel != 4 && iNivel != 5){
								cArt = c.getString(0);
								iPres = c.getInt(1);
							}
							if (iNivel == 4){
								cQuery2 = "SELECT * FROM  LOTESCLIAP  WHERE fiLPPNum = " + iLoteProm + " AND fcLPPCli = '" + pcCli + "' " +
										"AND fiLPPDE = " + piDE+ " AND fdLPPAplicado > 0 ";
							}  else if (iNivel == 5){
								cQuery2 = "SELECT * FROM  AGPROMOSAPLI  WHERE TRIM(fcAgApAgrupacion) = '" + cAGProm.trim() + "' AND fcAgAPCli = '" + pcCli + "' " +
										"AND fiAgAPDE = " + piDE + " AND fdAgAPAplicado > 0 ";
							} else
								cQuery2 = "SELECT * FROM ESTCLI WHERE fcEstArt = '" + cArt + "' AND  fiEstPre = " + iPres +
										" AND fcEstFecha BETWEEN '" + crTmp.getString(7) + "' AND '" + crTmp.getString(8) +
										"' AND fcEstCli = '" + pcCli + "' AND fiEstDE = " + piDE + " And fdEstCan > 0 ";
							Cursor cEstCli = db.rawQuery(cQuery2, null);
							if ( cEstCli.moveToFirst() ) plCumplido = true;
							if ( plCumplido == false) {
								if ( cEstCli.moveToFirst() == false){
									// Objetivo aún sin cumplir
									if ( crTmp.getFloat(6) < 100 ){
										// Si el artículo no está en un pedido en curso añado a la lista
										if  ( iNivel == 4 ) {
											// The lot is padded to six digits to match characters
											// 3 to 8 of fcClaveLP, where SQLite substr is 1-based.
											// For example, lot 42 becomes "000042".
											cQuery2 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE substr(L.fcClaveLP,3,6) = '" + String.format(Locale.getDefault(), "%06d", iLoteProm) + "' " +
												"AND L.fcPed = C.fcPedido " +
												" AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0' " +
												" AND fcArticulo = '***' AND  substr(L.fcClaveLP,12,3) >'000' " +
												" AND C.fcTipoDoc = 'V' ";
										}
										else if  ( iNivel == 5 ) {
											cQuery2 = "SELECT L.fcClaveAP FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE  L.fcPed = C.fcPedido " +
												" AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0' " +
												" AND  L.fcClaveAP <> ''  AND C.fcTipoDoc = 'V' ";
										}
										else	cQuery2 = "SELECT L.fcArticulo FROM PEDIDOSLIN L, PEDIDOSCAB C  WHERE L.fcArticulo = '" + cArt + "' " +
											"AND L.fiPress = " + iPres + " AND L.fcPed = C.fcPedido " +
											" AND C.fcCliente = '" + pcCli + "' AND C.fiDE = " + piDE + " AND TRIM(L.fcTeleventa) = '0'  AND L.fdCan > 0 " +
											"AND C.fcTipoDoc = 'V' ";
										Cursor cPedLin = db.rawQuery(cQuery2, null );
										if ( cPedLin.moveToFirst() ) {
											if  ( iNivel == 5 ) {
												  do {
													String cDatos= cPedLin.getString(0);
													// Cogemos el  número de promo
													String cNumAP= cDatos.split("\\\t")[0];
													if ( cNumAP.trim().equals(cAGProm.trim())) plCumplido = true;
												} while (cPedLin.moveToNext());
											} else plCumplido = true;
										}
										if ( plCumplido == false &&  iNivel != 4 && iNivel != 5)
											plCumplido = EstaEnUnKit(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
										if ( crTmp.getString(12) != null) {
											// No se realiza para los niveles de lotes y agrupaciones de promociones
											if ( iNivel != 4 && iNivel != 5) {
												// Tiene ean para tenerlo en cuenta
												if (crTmp.getString(12).trim().equals("1") && plCumplido == false)
													plCumplido = MismoEAN(cArt, iPres, crTmp.getString(7), crTmp.getString(8), crTmp.getFloat(6));
											}
										}
										// Only the last article of the group can add the entry, so
										// each objective shows up at most once. What gets added is
										// the objective's own article (columns 1 and 2), not the
										// group article that was just checked.
										if  (plCumplido == false && iTotal == iLin) {
											// Any pending sales line returned by cQuery2 holds
											// back the entry, even at level 5 when that line
											// belongs to another promotion.
											if ( cPedLin.moveToFirst() == false) {
												// This is counted before the article lookup. At
												// level 1 an unknown article still raises piSize
												// without adding anything to the list.
												piSize = piSize + 1;
												oArticulo = gestorART.leeArti(crTmp.getString(1), crTmp.getInt(2));
												if (oArticulo != null) {
														oArticulo.setlSimple(true);
														lista_art.add(oArticulo);
												} else  {
													// When the article can't be read, a placeholder
													// built from the objective's description (column 3)
													// is listed, except at level 1.
													if ( iNivel != 1) {
														oArticulo = new Articulo(0, "NOINFO", 0, crTmp.getString(3), "", 0, 0, 0, 0,
																0, 0, 0, null, 0, 0, 0, 0, 0, 0, 0, null, null, null, null, null, null, null,
																null, null, null, 0, 0,	0, 0, 0, 0, 0,	0, 0, 0, 0, 0, 0, 0, 0,	0, 0, 0,	0, 0, 0,
																0,  0, 0, 0,  0, 0, 0, 0,  0, 0, 0,
																null, null, null, null,	0, null, null, 0, 0, null, null, 0, 0, null, null, 0, 0,
																null, null, 0, 0, null, null, 0, 0, null, null, 0, 0, 0, null, null, null, null,
																null, 0, null,	0, null, 0, null, 0, null, 0,	null, 0, null, 0, 0, 0, 0, 0, 0, 0);
														oArticulo.setlSimple(true);
														lista_art.add(oArticulo);
													}
												}
											}
										}
										cPedLin.close();
									}
								}
							}
							cEstCli.close();
							// For level 1, c is the objectives query run again, so it must not be
							// walked. One pass is enough.
							if (   iFin == 1) break;
						} while (c.moveToNext());
					}
					c.close();
				} while (crTmp.moveToNext());
			}
			crTmp.close();


			adapter = new ArtListAdapter(getActivity(), lista_art, oCliente);

			// Compruebo si hay alertas o comentarios y se los muestro al usuario
			String cFecha = oPedidosCab.getFecha(); String cFecha2;
			// The order date goes from dd/mm/yyyy to yyyymmdd to match fcAviFecha.
			cFecha2= cFecha.substring(6,10) + cFecha.substring(3,5) + cFecha.substring(0,2);
			String cQueryAvi;
			// This picks general notices (blank client) plus those for this client and DE.
			cQueryAvi = "SELECT fcAviTexto FROM AVISOS  WHERE " +
					"(TRIM(FCAVICLI) = ''  OR (FCAVICLI = '" + pcCli + "' and fiAviDE = " + piDE + ")) AND " +
					"fcSiAviso = '1' AND fcAviFecha = '" + cFecha2 + "'";
			Cursor cr = db.rawQuery(cQueryAvi, null);
			if (cr.moveToFirst()){
				do {
					cTexto= cTexto + "\n" + cr.getString(0).trim();
				} while(cr.moveToNext());
			}
			cr.close();

			// The dialog also opens with no notice text when there are pending objectives.
			if (!cTexto.equals("") || piSize > 0  )	dialogoAviso("Avisos" , cTexto , "", adapter);
		} catch (Exception e) {
			// An exception from any step leaves the list as filled so far, and no dialog is shown.
			Toast.makeText(getActivity(),"LLenalist() " + e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The second width grows with the quantity decimals. For example, getDeciCan() of 2 gives 11
	 * in the first branch. Row heights only change for density above 2 and otherwise keep their
	 * earlier values.
	 */
	private void AjustarCeldas(){
	// Ajusta las celdas de la grid scrollable en función de la resolución de la pantalla
		if ( piPantawidth > 1000) {
			// Resolución muy amplia
			if ( pfPantaDensity > 2 ){
				// When width is not greater than height, including a square screen, the portrait
				// widths are used.
				if (piPantawidth > piPantaheight) {
					tabLinFijaWidths = new int[]{40, oGeneral.getDeciCan() + 9};
					scrollableColumnWidths = new int[]{40, oGeneral.getDeciCan() + 9};
				} else {
					tabLinFijaWidths = new int[]{44, oGeneral.getDeciCan() + 9};
					scrollableColumnWidths = new int[]{44, oGeneral.getDeciCan() + 9};
				}
				fixedRowHeight = 100;
				fixedHeaderHeight = 100;
			}	// densidad 2
			else if ( pfPantaDensity == 2 ){
				if (piPantawidth > piPantaheight) {
					tabLinFijaWidths = new int[] {  40, oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[]{ 40, oGeneral.getDeciCan() + 9 };
				} else {
					tabLinFijaWidths = new int[] {  35, oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[] { 35, oGeneral.getDeciCan() + 9};
				}
			}	// densidad menor-igual a  1
			else if ( pfPantaDensity <= 1) {
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 40 , oGeneral.getDeciCan() + 5 };
					scrollableColumnWidths = new int[]{ 40 , oGeneral.getDeciCan() + 5 };
				} else {
					tabLinFijaWidths = new int[]{ 40 , oGeneral.getDeciCan() + 5 };
					scrollableColumnWidths = new int[]{ 40 , oGeneral.getDeciCan() + 4 };
				}
			}
			else {
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 30 , oGeneral.getDeciCan() + 7 };
					scrollableColumnWidths = new int[]{ 30 , oGeneral.getDeciCan() + 7 };
				} else {
					tabLinFijaWidths = new int[] {  30, oGeneral.getDeciCan() + 8 };
					scrollableColumnWidths = new int[]{ 30, oGeneral.getDeciCan() + 8 };
				}
			}
		} else {
			// Resolución normal

			if ( pfPantaDensity > 1){
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
				} else {
					tabLinFijaWidths = new int[] {  34, oGeneral.getDeciCan() + 11 };
					scrollableColumnWidths = new int[]{ 34, oGeneral.getDeciCan() + 11 };
				}
			}
			else {
				if ( piPantawidth > piPantaheight ){
					tabLinFijaWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
					scrollableColumnWidths = new int[]{ 46 , oGeneral.getDeciCan() + 9 };
				} else {
					tabLinFijaWidths = new int[] {  35, oGeneral.getDeciCan() + 11 };
					scrollableColumnWidths = new int[]{ 35, oGeneral.getDeciCan() + 11 };
				}
			}
		}
	}


	/**
	 * True shows the orange background with "Ordenando", and false shows the green one with
	 * "Ordena".
	 */
	private void pintacolorTV (boolean bAzul){
		try {
			if (bAzul ) {
				lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
				tvOrdena.setText("Ordenando");
			} else {
				lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_verde));
				tvOrdena.setText("Ordena");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage() ,Toast.LENGTH_LONG).show();
		}
	}

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 setHasOptionsMenu(true);
	 }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			leeParametros();
		    getActivity().setTitle("Ficha consumos");
		    getActivity().getMenuInflater().inflate(R.menu.ficha, menu);
			// Item 0 is taken from R.menu.ficha and stays hidden unless TieneNotifica() returns
			// true.
			menu.getItem(0).setVisible(false);

			if (TieneNotifica()) {
				// Si existen notificaciones
				menu.getItem(0).setVisible(true);
			}

			// Estadisticas
		    menu.add(0,1,0,"Estadisticas");
		    // These positions assume the inflated menu adds exactly one item, so that the added
		    // ids 1 to 3 sit at indexes 1 to 3.
		    menu.getItem(1).setEnabled(true);
		   // Filtrado
		    menu.add(0,2,0,"Filtrado");
		    menu.getItem(2).setEnabled(true);
		    // Condiciones
			menu.add(0,3,0,"Condiciones");
			menu.getItem(3).setEnabled(true);

			myMenu =menu;

		    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		 
			// Cases 1 to 3 match the ids passed to menu.add in onCreateOptionsMenu.
			case 1:
				consultaEstadisticas();
				break;
			case 2:
				consultaFiltrado();
				break;
			case 3:
				consultaCondiciones();
                break;
			case R.id.action_notificaciones:
				Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
				iNoti.putExtra("pcShURL",pcShURL);
				iNoti.putExtra("pcPantalla","FrmFicha");
				iNoti.putExtra("pcCliente",pcCli);
				// Company and delegation must hold integer text. Otherwise parseInt throws
				// NumberFormatException here, since this method has no catch.
				iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
				iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
				iNoti.putExtra("piEjercicio", piShEjer);
				iNoti.putExtra("piDE", piDE);
				iNoti.putExtra("piAge", oAgente.getCodigo());
				iNoti.putExtra("plAutomati", false);

				ReturnNoti.launch(iNoti);

				// Returning true consumes the selection. The other cases go on to super.
				return true;
			default:
				break;
		}
		 
		return super.onOptionsItemSelected(item);
	}

	private void	consultaFiltrado(){
		DialogoAcotaFicha cdd=new DialogoAcotaFicha(getActivity(),myListener);
		// Fondo transparente para el diálogo
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog uses this fragment's database handle.
		cdd.db=db;
		cdd.show();
	}
	private void consultaEstadisticas(){

		try{
			Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
			Bundle b = new Bundle();
			b.putString("Cliente", pcCli);
			b.putInt("DE", piDE);
			b.putString("NomF", oPedidosCab.getNomFis());
			b.putString("NomC", oPedidosCab.getNomCom());
			boolean lDos;
			lDos= false;
			// DOS is true only when the trimmed value is "1".
			if (oPedidosCab.getDos().trim().equals("1")) {
				lDos = true;
			}
			b.putBoolean("DOS", lDos);
			b.putString("Pegar","0");
			b.putString("Prov", oPedidosCab.getProveedor());
			intent.putExtras(b);
			startActivity(intent);
		}
		catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void consultaSinConsumir(){
		try{
			Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
			Bundle b = new Bundle();
			b.putString("Cliente", pcCli);
			b.putInt("DE", piDE);
			b.putString("NomF", oPedidosCab.getNomFis());
			b.putString("NomC", oPedidosCab.getNomCom());
			boolean lDos;
			lDos= false;
			if (oPedidosCab.getDos().trim().equals("1")) {
				lDos = true;
			}
			b.putBoolean("DOS", lDos);
			b.putString("Pegar","0");
			b.putString("Prov", oPedidosCab.getProveedor());
			intent.putExtras(b);
			startActivity(intent);

		}
		catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
