package welrozo.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorResiduos;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.Residuos;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

/**
 * <p>FrmFicha. </p>
 * Clase principal de muestra de ficha de pedido a cliente
 */

public class FrmFicha extends Fragment implements View.OnClickListener,ScrollViewListener,ArtiDialogFragment.onSubmitListener
{
	//region Variables

	private SQLiteDatabase db;
	private GestorPedLIN gestorPEDLIN;
	private GestorResiduos gestorTR;
	private GestorArt gestorART;
	private GestorNECli gestorNECli;
	private General oGeneral;
	private PedidosCab oPedidosCab;
	private Articulo oArtEnv;
	private Agente	oAgente;
	private Cliente oCliente;
	private Residuos oResiduos;
	/**
	 * These are the decimal places used to format prices, quantities and discounts in the insert.
	 * piTivCli -1 means the client has no forced tax type.
	 */
	private int piDeciPre, piDeciCan, piDeciDto, piTivCli;
	/**
	 * These fields are static, so every FrmFicha instance shares one order key (pedido, ejercicio,
	 * serie, centro, emisor, número).
	 */
	private static int piShEjer, piShCentro;
	private static String pcShPedido,pcShSerie,pcShEmisor;
	private String pcProvNota;
	/**
	 * pdTamU and pdTamC are written into every inserted line as fdTamU and fdTamC.
	 */
	private static float pdShNumero,pdTamU,pdTamC;
	private int piTabNego;

	//endregion

	//region utilidades de pedidos


	private void CargaTeleventa(String cArti, String cPress)
	{
		int	iUnd,
			iLinea = 0,
			iGrupoTR,
			iTipoTR,
			iTipoIva,
			iMedida, iPress, iPressYa = 0;

		String	cQuery,
				cDes,
				cTienePrese,
				cSiEnvase,
				cConsuAge="",
				cConsuAB="",
				cLinTrz="0",
				cCommand, cComm1, cComm2, cComm3, cComm4,
				cFecU="",
				cFecU1="",
				cTipoPre="",
				cTipoIva="", cClaseART="", cClaveAG="";

		// This is used both as the VALUES separator and as the character replaced in the %f output
		// of pdShNumero.
		char  cSep= ',';

		float dTarifa=0,
				dPrec=0,
				dCan,
				dCanAlm,
				dCanAlm1,
				dCanBas,
				dCanLog,
				dCanCom,
				dCanCsm,
				dImpPV,
				dImpTR,
				ldzzEnvAlmTar=0,
				ldzzEnvBasTar=0,
				ldzzEnvLogTar=0,
				ldzzEnvComTar=0,
				ldzzEnvCsmTar=0,
				ldzzEnvPesTar=0,
				ldzzEnvAlmCan=0,
				ldzzEnvBasCan=0,
				ldzzEnvLogCan=0,
				ldzzEnvComCan=0,
				ldzzEnvCsmCan=0,
				ldzzEnvPesCan=0;

		String lczzEnvAlmTav="0",
				lczzEnvBasTav="0",
				lczzEnvLogTav="0",
				lczzEnvComTav="0",
				lczzEnvCsmTav="0",
				lczzEnvPesTav="0",
				cPreERefe="";

		float dPreEPorc = 0;

		String cArtiYa="", cArtiBase="";
		Cursor rdr;
		boolean lGraba=false, lYaleido=false;

		// The requested article code is used for negotiation, classes and the inserted fcArticulo.
		cArtiBase= cArti;

		try
		{
			iPress= StringToInteger(cPress);

			//================================================================
			// Si la tabla de precios es diferente a ninguna
			// debiéramos revisar en NECli su TabNego
			//================================================================
			if (pcProvNota.equals(""))
			{
				// With no provider, the client's own table applies.
				piTabNego = oCliente.getTabNego();
			}
			else
			{//si está vinculado
				// With a provider, piTabNego changes only when the client is linked in NECli.
				// Otherwise it keeps the value the field already held. DE is zero-padded to 3
				// digits, so 7 becomes "007".
				if (gestorNECli.VinculadoCli(oCliente.getCodigo(), String.format(Locale.getDefault(),"%03d", oCliente.getDE()))!=0 )
				{
					piTabNego = gestorNECli.TabNego(pcProvNota,oCliente.getCodigo(),String.format(Locale.getDefault(),"%03d",oCliente.getDE()));
				}
			}

			// Position 25 of getcVarWS selects the price source. "1" means the client's stored
			// price (column 2) is used, with the tariff as fallback when it is 0. Any other value
			// uses the tariff. The string must be at least 25 characters long.
			cTipoPre=oAgente.getcVarWS().substring(24,25);

			//===============================================
            //Consulta de articulos para localizar info de EstCli
			// o NECLi o NEEstCli
			//===============================================
			if (!pcProvNota.trim().equals(""))
            { //ESTADOS POR PROVEEDOR (NEEstcli)
               //Obtener campos del articulo
                   //MAESTRO

                if (oAgente.getVAR().substring(3,4).trim().equals("1"))
                    cConsuAge= " AND NEstCli.fiNEstAge = " +String.format(Locale.getDefault(),"%d", oGeneral.getAge());

                // Estado rows default to Dos '0'. Only a header with Dos "1" switches the filter
                // to '1'.
                cConsuAB=" AND NEstCli.fcNEstDos = '0' ";

                if (oPedidosCab.getDos().trim().equals("1"))
                    cConsuAB=" AND NEstCli.fcNEstDos = '1' ";


                cQuery= "SELECT NEstCli.fcNEstArt, NEstCli.fiNEstPre, NEstCli.fdNEstPrec, NEstCli.fcNEstFecha, NEstCli.fiNEstUni, NEstCli.fdNEstAlm, NEstCli.fdNEstBas, NEstCli.fdNEstLog, NEstCli.fdNEstCom, NEstCli.fdNEstCsm, NEstCli.fdNEstCan, "
                        + "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, "
                        + "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
                        + "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, "
                        + "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
                        + "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, "
                        + "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
                        + "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, "
                        + "Articulos.fdArtPV, Articulos.fiArtGruTR, "
                        + "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
                        + "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, "
                        + "Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "
                        + "Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, "
                        + "Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
                        + "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, "
                        + "Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "

                        + "FROM NEstcli, Articulos WHERE NEstCli.fcNEstCli = '"
                        + String.valueOf(oPedidosCab.getCliente()).replace("'", "''") + "' AND NEstCli.fiNEstDE = "
                        + String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE()) + " AND NEstCli.fcNEstProv = '"+pcProvNota.replace("'", "''")+"' "
                        + " AND NEstCli.fcNEstArt = Articulos.fcArtCodigo AND NEstCli.fiNEstPre = Articulos.fiArtPrese "
                        + " AND Articulos.fcArtCodigo = '" + String.valueOf(cArti).replace("'", "''") + "' AND Articulos.fiArtPrese = " + iPress +
                        " " + cConsuAge + cConsuAB ;

            }
            else
            {
				//LECTURA ESTCLI
				//ESTADOS SIN PROVEEDOR (EStCli)

				if (oAgente.getVAR().substring(3, 4).trim().equals("1"))
					cConsuAge = " AND EstCli.fiEstAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());

				// Same Dos rule as the provider branch.
				cConsuAB=" AND EstCli.fcEstDos = '0' ";

				if (oPedidosCab.getDos().trim().equals("1"))
					cConsuAB=" AND EstCli.fcEstDos = '1' ";


				cQuery = "SELECT EstCli.fcEstArt, EstCli.fiEstPre, EstCli.fdEstPrec, EstCli.fcEstFecha, EstCli.fiEstUni, EstCli.fdEstAlm, EstCli.fdEstBas, EstCli.fdEstLog, EstCli.fdEstCom, EstCli.fdEstCsm, EstCli.fdEstCan, "
						+ "Articulos.fcArtTipArt, Articulos.fdArtTar1, Articulos.fdArtTar2, Articulos.fdArtTar3,Articulos.fdArtTar4, Articulos.fdArtTar5, Articulos.fdArtTar6,Articulos.fcArtDes, Articulos.fcArtRes, Articulos.fcArtMed, "
						+ "Articulos.fcArtEAlm, Articulos.fiArtPreEAlm, Articulos.fdArtCanEAlm, "
						+ "Articulos.fcArtEBas, Articulos.fiArtPreEBas, Articulos.fdArtCanEBas, "
						+ "Articulos.fcArtELog, Articulos.fiArtPreELog, Articulos.fdArtCanELog, "
						+ "Articulos.fcArtECom, Articulos.fiArtPreECom, Articulos.fdArtCanECom, "
						+ "Articulos.fcArtECsm, Articulos.fiArtPreECsm, Articulos.fdArtCanECsm, "
						+ "Articulos.fcArtEPes, Articulos.fiArtPreEPes, Articulos.fdArtCanEPes, "
						+ "Articulos.fdArtPV, Articulos.fiArtGruTR, "
						+ "Articulos.fdArtSumTam, Articulos.fdArtMult, Articulos.fdArtUndCsm, "
						+ "Articulos.fcArtDOS, Articulos.fiArtTiva, Articulos.fiArtSecc, Articulos.fiArtDiv, Articulos.fiArtFam, Articulos.fiArtSubf, Articulos.fiArtGru, Articulos.fiArtFab, Articulos.fiArtMar, "
						+ "Articulos.fcArtGesUnd, Articulos.fdArtUndCom, Articulos.fdArtUndLog, Articulos.fdArtLogBase, Articulos.fdArtAlmBase, Articulos.fdArtUndAlm, "
						+ "Articulos.fcArtDtopp, Articulos.fcArtSwD, Articulos.fdArtFi, "
						+ "Articulos.fdArtAlmPes, Articulos.fdArtLogPes, Articulos.fdArtComPes, Articulos.fdArtSumPes, "
						+ "Articulos.fdArtAlmVol, Articulos.fdArtLogVol, Articulos.fdArtComVol, Articulos.fdArtSumVol, "
						+ "Articulos.fdArtPesAp, Articulos.fdArtTol, Articulos.fcArtTipoIva "

						+ "FROM Estcli, Articulos WHERE fcEstCli = '"
						+ String.valueOf(oPedidosCab.getCliente()).replace("'", "''") + "' AND EstCli.fiEstDE = "
						+ String.format(Locale.getDefault(), "%03d", oPedidosCab.getDE())
						+ " AND EstCli.fcEstArt = Articulos.fcArtCodigo AND Estcli.fiEstPre = Articulos.fiArtPrese "
						+ " AND Articulos.fcArtCodigo = '" + String.valueOf(cArti).replace("'", "''") + "' AND Articulos.fiArtPrese = " + iPress +
						" " + cConsuAge + cConsuAB ;
			}

			rdr = db.rawQuery(cQuery, null); //Select
			//Y lee el resto de campos
			if (rdr.moveToFirst())
			{
				// The loop also stops once the line number reaches 999, so an order never gets a
				// line numbered 999 or above.
				do {
					// Column indexes follow the SELECT list, which is the same in both queries:
					// 0-10 are the EstCli or NEstCli fields, 11 is fcArtTipArt, 12-17 are
					// fdArtTar1..6, 45 is fiArtTiva and 72 is fcArtTipoIva. Adding or moving a
					// column in either query shifts every getXxx index below.
					iTipoIva = rdr.getInt(45);
					cTipoIva = rdr.getString(72);

					lYaleido = false;
					// The query is limited to one article and one presentation, so every row has
					// the same key. Only the first row is processed, and later rows are skipped
					// here. Only the previous row's key is kept, so only consecutive repeats are
					// caught.
					if (cArtiYa.trim().equals(rdr.getString(0).trim()) ) {
						if (iPressYa == rdr.getInt(1)) lYaleido = true;
					}

					if (lYaleido) {
						//No pillo nada
					}else
					{
						cArtiYa = rdr.getString(0);
						iPressYa = rdr.getInt(1);

						lGraba=true;

						// With a negotiation table set, an article/presentation that is not
						// negotiated skips the price lookup below. dTarifa and dPrec then keep the
						// values they already hold, which is 0 on the first row.
						if (piTabNego != 0) {
							// The presentation is passed zero-padded to 3 digits, so 5 becomes
							// "005".
							if (!SiNegociado(cArtiBase, String.format(Locale.getDefault(), "%03d", iPress)))
								lGraba = false;
						}


						if (lGraba) {

							//============================================================================================
							// Si se trata de un envase extraemos en este caso los precios de los campos de tarifa
							// independientemente de a que tarifa este el cliente, el conocimiento de que un artículo
							// es tipo envase hara desestimar la tarifa del cliente y tomar la que tenga por defecto
							// si así lo eligió el cliente en el paréntesis de tener tarifa única
							//============================================================================================

							if  (rdr.getString(11).trim().equals("4"))
							{
								// For envase articles (type "4"), tariff 1 is taken only when SRCD
								// position 4 is not "1". Tariffs 2-6 always come from columns
								// 13-17. The client's stored price is never used for envases.
								if (!oAgente.getSRCD().substring(3,4).trim().equals("1"))
								{
									if (oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12);
								}

								if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13);
								if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14);
								if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15);
								if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16);
								if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17);
								dPrec = dTarifa;

							}
							else
							{
								//============================================================================================
								// No es un envase se selecciona la tarifa correspondiente
								//============================================================================================
								if (oPedidosCab.getTari() == 1) dTarifa = rdr.getFloat(12);
								if (oPedidosCab.getTari() == 2) dTarifa = rdr.getFloat(13);
								if (oPedidosCab.getTari() == 3) dTarifa = rdr.getFloat(14);
								if (oPedidosCab.getTari() == 4) dTarifa = rdr.getFloat(15);
								if (oPedidosCab.getTari() == 5) dTarifa = rdr.getFloat(16);
								if (oPedidosCab.getTari() == 6) dTarifa = rdr.getFloat(17);

								// Only non-envase articles can take the client's stored price.
								if (!cTipoPre.trim().equals("1"))
								{
									dPrec = dTarifa;
								}
								else
								{
									dPrec = rdr.getFloat(2);
									// A stored price of 0 falls back to the tariff.
									if (dPrec == 0) dPrec = dTarifa;
								}
							}

						}

						// TienePrese is checked on the requested article and writes "1" or "0"
						// into fcSiPress.
						cTienePrese = "0";
						//==================================================================================
						// Si encontró un objeto presentacional la combinación artículo presentación suponemos que
						// tendrá presentación (puede no tenerla)
						//==================================================================================

						if (TienePrese(cArti))
							cTienePrese = "1";

						// NomArt "1" takes fcArtRes (column 19) as the description. A blank result
						// falls back to fcArtDes (column 18).
						if (oAgente.getNomArt().trim().equals("1"))
							cDes = rdr.getString(19);
						else
							cDes = rdr.getString(18);

						if (cDes.trim().equals("")) cDes = rdr.getString(18);


						//==============================================================
						//Medida
						if (MdShared.isNumerico(rdr.getString(20), 0))
							iMedida = Integer.parseInt(rdr.getString(20).trim());
						else
							iMedida = 6;

						//============================================
						//Se devuelve el tamaño consumo
						//============================================

						fxTamC(rdr.getString(11), rdr.getFloat(41), rdr.getFloat(42), rdr.getFloat(43));

						//=======================================================================
						// Recuperamos los envases aunque no sean significativos para el TPV
						//=======================================================================

						if (oAgente.getSRCD().substring(3,4).trim().equals("1"))
						{
							// Envase taras are looked up only when the document is not "Pedido"
							// and Envases is not "0". An envase code that is empty or "-1" is not
							// read, so its tara stays 0 and its tav stays "0".
							if(!oPedidosCab.getDocDoc().trim().equals("Pedido")){
								if(oGeneral.getEnvases().trim().equals("0") == false){
									//ConteCod
									//fcArtEAlm
									if ((!rdr.getString(21).trim().equals("")) && (!rdr.getString(21).trim().equals("-1")) && (leeArtEnv(rdr.getString(21), String.format(Locale.getDefault(), "%03d", rdr.getInt(22)))))
									{ ldzzEnvAlmTar = oArtEnv.getTara();lczzEnvAlmTav=oArtEnv.getVArTara();}

									//ConteCod
									//fcArtEBas
									if ((!rdr.getString(24).trim().equals("")) && (!rdr.getString(24).trim().equals("-1")) && (leeArtEnv(rdr.getString(24), String.format(Locale.getDefault(), "%03d", rdr.getInt(25)))))
									{ ldzzEnvBasTar = oArtEnv.getTara();lczzEnvBasTav=oArtEnv.getVArTara();}

									//ConteCod
									//fcArtELog
									if ((!rdr.getString(27).trim().equals("")) && (!rdr.getString(27).trim().equals("-1")) && (leeArtEnv(rdr.getString(27), String.format(Locale.getDefault(), "%03d", rdr.getInt(28)))))
									{ ldzzEnvLogTar = oArtEnv.getTara();lczzEnvLogTav = oArtEnv.getVArTara();}

									//ConteCod
									//fcArtECom
									if ((!rdr.getString(30).trim().equals("")) && (!rdr.getString(30).trim().equals("-1")) && (leeArtEnv(rdr.getString(30), String.format(Locale.getDefault(), "%03d", rdr.getInt(31)))))
									{ ldzzEnvComTar = oArtEnv.getTara();lczzEnvComTav = oArtEnv.getVArTara();}

									//ConteCod
									//fcArtECsm
									if ((!rdr.getString(33).trim().equals("")) && (!rdr.getString(33).trim().equals("-1")) && (leeArtEnv(rdr.getString(33), String.format(Locale.getDefault(), "%03d", rdr.getInt(34)))))
									{ ldzzEnvCsmTar = oArtEnv.getTara();lczzEnvCsmTav = oArtEnv.getVArTara();}

									//ConteCod
									//fcArtEPes
									if ((!rdr.getString(36).trim().equals("")) && (!rdr.getString(36).trim().equals("-1")) && (leeArtEnv(rdr.getString(36), String.format(Locale.getDefault(), "%03d", rdr.getInt(37)))))
									{ldzzEnvPesTar = oArtEnv.getTara();lczzEnvPesTav = oArtEnv.getVArTara();
									}
								}
							}
							// Envase quantities are loaded only when SRCD position 4 is "1".
							// Otherwise they are written as 0.
							ldzzEnvAlmCan = rdr.getFloat(23);
							ldzzEnvBasCan = rdr.getFloat(26);
							ldzzEnvLogCan = rdr.getFloat(29);
							ldzzEnvComCan= rdr.getFloat(32);
							ldzzEnvCsmCan = rdr.getFloat(35);
							ldzzEnvPesCan = rdr.getFloat(38);

							// A quantity of zero or less is written as 1.
							if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
							if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
							if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
							if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
							if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
							if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;
						}

						//============================================================
						//Se obtienen datos de precio de venta.
						//============================================================
						if (oAgente.getCAM().substring(9, 10).trim().equals("0"))
							dImpPV = 0;
						else
							dImpPV = rdr.getFloat(39);

						//============================================================
						//Se obtienen tasas de residuos
						//============================================================

						if ((oAgente.getCAM().substring(8,9).trim().equals("0") == false) && ((oPedidosCab.getTipoTR().trim().equals("0")) || (oPedidosCab.getTR().trim().equals("0"))))
						{
							// Residue tax is zeroed when CAM position 9 is not "0" and the
							// header's TipoTR or TR is "0". In every other case the article's TR
							// group is read.
							iTipoTR = 0;
							dImpTR = 0;
							iGrupoTR = 0;
						}
						else
						{
							iGrupoTR = rdr.getInt(40);
							oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

							// An unknown TR group writes type 0 and amount 0.
							if (oResiduos != null) {
								iTipoTR = StringToInteger(oResiduos.getTipo());
								dImpTR = oResiduos.getImporte();
							} else
							{
								iTipoTR = 0;
								dImpTR = 0;
							}
						}

						// Articles of type "4" are flagged as envase in fcEsEnv.
						cSiEnvase = "0";

						if  (rdr.getString(11).trim().equals("4"))
							cSiEnvase = "1";

						//Se formatea la fecha
						cFecU= rdr.getString(3);
						// fcNEstFecha or fcEstFecha is read as yyyyMMdd and rewritten as
						// dd/MM/yyyy for fcUltVta. A value shorter than 8 characters throws here.
						// The catch then ends the method with a Toast, and nothing is inserted for
						// this row.
						cFecU1= cFecU.substring(6, 8) + "/" +	cFecU.substring(4, 6) + "/" + cFecU.substring(0, 4);

						//=========================================================
						//Si se usa unidad preferente, usamos su información adicional.
						//Si no, vaciamos los campos.
						//=========================================================

						if (oAgente.getSRCD().substring(2, 3).trim().equals("1"))
						{
							// With the preferred unit enabled, the unit and quantities are copied
							// from the estado row. Otherwise they are all written as 0.
							iUnd = rdr.getInt(4);
							dCanAlm = rdr.getFloat(5);
							dCanBas = rdr.getFloat(6);
							dCanLog = rdr.getFloat(7);
							dCanCom = rdr.getFloat(8);
							dCanCsm = rdr.getFloat(9);
							dCan = rdr.getFloat(10);

							// dCanAlm1 is the value written to fdCANAlm.
							dCanAlm1= dCanAlm;
						}
						else
						{
							iUnd = 0;
							dCanAlm = 0;
							dCanBas = 0;
							dCanLog = 0;
							dCanCom = 0;
							dCanCsm = 0;
							dCan = 0;

							dCanAlm1= dCanAlm;
						}

						// The next line number is read for each row from the order key held in the
						// static fields.
						iLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

						// If LineaNEXT returns 999 or more, the row is skipped and no insert is
						// made.
						if (iLinea < 999)
						{
							// -1 means the article's own tax type is kept. Any other value
							// overrides it with the client's type.
							if (piTivCli != -1)
							{
								iTipoIva = piTivCli;
								// The tax code is the two-digit type followed by "100000", so 3
								// gives "03100000", which is then padded to 40 characters.
								cTipoIva=String.format(Locale.getDefault(), "%02d", iTipoIva) + "100000";
								cTipoIva=MdShared.RPAD (cTipoIva,40);
							}

							// Article classes are resolved from the requested article and
							// presentation, not from the row's columns.
							cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(cArtiBase, iPress));
							cClaveAG = "";

							// One ID is taken for each inserted line.
							int id = gestorPEDLIN.siguienteID();

							// The order of this column list must match the value order built in
							// cComm2, cComm3 and cComm4. That is 143 columns against 143 values,
							// and there are no names on the value side to catch a shift.
							cComm1 = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , " +
									"fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
									"fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
									"fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog , " +
									" fdCANCom , fdCANCsm , fdCan ," +
									"fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ," +
									"fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ," +
									"fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ," +
									"fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ," +
									"fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ," +
									"fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ," +
									"fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ," +
									"fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ," +
									"fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ," +
									"fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ," +
									"fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ," +
									"fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ," +
									"fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , " +
									"fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , " +
									"fdUndCan , fdUndTol , fdTamU , fdTamC ," +
									"fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , " +
									"fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
									"fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision, fcDepoExc" +
									") VALUES (";


							// cSep is ',' too, so cSep and "," are interchangeable as value
							// separators here.
							cComm2 = "" +
									String.format(Locale.getDefault(), "%d", id) + "," +
									"'" + pcShPedido + "'," +
									String.format(Locale.getDefault(), "%04d", piShEjer) +  "," +
									"'" + pcShSerie + "'," +
									String.format(Locale.getDefault(), "%d", piShCentro) +  cSep +
									String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + cSep +
									String.format(Locale.getDefault(), "%f", pdShNumero).replace(cSep, '.')  + cSep +
									String.format(Locale.getDefault(), "%03d", iLinea) +  cSep +
									String.format(Locale.getDefault(), "%d", 0) +  "," +
									"'" + String.valueOf(cArtiBase).replace("'", "''") + "'," +
									iPress +  "," +
									"'" + cTienePrese + "'," +
									"'" + rdr.getString(44) + "'," +
									"'"	+ cDes.replace("'", "''") +  "'," +
									String.format(Locale.getDefault(), "%d", iTipoIva)  + "," +
									"'" + rdr.getString(11) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(46)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(47)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(48)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(49)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(50)) +  cSep +
									String.format(Locale.getDefault(), "%d", rdr.getInt(51)) +  "," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(52)) +  "," +
									"'" + rdr.getString(53) + "'," +
									String.format(Locale.getDefault(), "%d", iMedida) +  cSep +

									FloatToString(rdr.getFloat(42), 2) +  cSep +
									FloatToString(rdr.getFloat(54), 0) +  cSep +
									FloatToString(rdr.getFloat(55), 0) +  cSep +
									FloatToString(rdr.getFloat(56), 0) +  cSep +
									FloatToString(rdr.getFloat(57), 0) +  cSep +
									FloatToString(rdr.getFloat(58), 2) +  cSep +
									String.format(Locale.getDefault(), "%d", iUnd) +  cSep;


							cComm3 =
									FloatToString(dCanAlm1, 2) +  cSep +
									FloatToString(dCanBas, 2) +  cSep +
									FloatToString(dCanLog, 2) +  cSep +
									FloatToString(dCanCom, 2) +  cSep +
									FloatToString(dCanCsm, 2) +  cSep +
									FloatToString(dCan, piDeciCan) +  "," +
									"'" + rdr.getString(21) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(22)) +  cSep +
									FloatToString(ldzzEnvAlmTar, 2) +  "," +
									"'" + lczzEnvAlmTav + "'," +
									FloatToString(ldzzEnvAlmCan, piDeciCan) + "," +
									"'" + rdr.getString(24) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(25)) +  cSep +
									FloatToString(ldzzEnvBasTar, 2) +  "," +
									"'" + lczzEnvBasTav + "'," +
									FloatToString(ldzzEnvBasCan, piDeciCan) +  "," +
									"'";

							// cComm3 ends with an opening quote, and this string starts with the
							// fcEnvLogCod value. The quoted value is therefore split across the
							// two pieces, and the quote must move with it if either piece changes.
							cComm4 = rdr.getString(27) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(28)) +  cSep +
									FloatToString(ldzzEnvLogTar, 2) +  "," +
									"'" + lczzEnvLogTav + "'," +
									FloatToString(ldzzEnvLogCan, piDeciCan) +  "," +
									"'" + rdr.getString(30) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(31)) +  cSep +
									FloatToString(ldzzEnvComTar, 2) +  "," +
									"'" + lczzEnvComTav + "'," +
									FloatToString(ldzzEnvComCan, piDeciCan) + "," +
									"'" + rdr.getString(33) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(34)) +  cSep +
									FloatToString(ldzzEnvCsmTar , 2) +  "," +
									"'" + lczzEnvCsmTav + "'," +
									FloatToString(ldzzEnvCsmCan , piDeciCan) + "," +
									"'" + rdr.getString(36) + "'," +
									String.format(Locale.getDefault(), "%d", rdr.getInt(37)) +  cSep +
									FloatToString(ldzzEnvPesTar , 2) +  "," +
									"'" + lczzEnvPesTav + "'," +
									FloatToString(ldzzEnvPesCan , piDeciCan) +  cSep +
									FloatToString(0 , piDeciCan) +  cSep +
									FloatToString(dPrec, piDeciPre) +  ",'%'," +
									FloatToString(0, piDeciDto) +  "," +
									"'" + rdr.getString(59) + "'," +
									FloatToString(dImpPV , 6) +  cSep +
									String.format(Locale.getDefault(), "%d", iGrupoTR) + cSep +
									String.format(Locale.getDefault(), "%d", iTipoTR) + cSep +
									FloatToString(dImpTR , 6) +  "," +
									"'" + cSiEnvase + "'," +
									"'" + rdr.getString(60) + "'," +
									"'0'," +
									FloatToString(rdr.getFloat(61) , 2) +  cSep +
									FloatToString(rdr.getFloat(62), 3) +  cSep +
									FloatToString(rdr.getFloat(63), 3) +  cSep +
									FloatToString(rdr.getFloat(64), 3) +  cSep +
									FloatToString(rdr.getFloat(65), 3) +  cSep +
									FloatToString(rdr.getFloat(66), 3) +  cSep +
									FloatToString(rdr.getFloat(67), 3) +  cSep +
									FloatToString(rdr.getFloat(68), 3) +  cSep +
									FloatToString(rdr.getFloat(69), 3) +  cSep +
									String.format(Locale.getDefault(), "%d", 0) + "," +
									"'0'," +
									"'0'," +
									"''," +
									String.format(Locale.getDefault(), "%d", 0) +  cSep +
									FloatToString( 0, 3) +  cSep +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) +  cSep +
									"''," +
									FloatToString( 0, 3) +  cSep +
									FloatToString( 0 , 3) +  "," +
									"'','0',''," +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) +  cSep +
									FloatToString( 0 , 3) + cSep +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) + "," +
									"'0'," +
									FloatToString(0, 3) +  "," +
									"'','0',''," +
									String.format(Locale.getDefault(), "%d", 0) + cSep +
									FloatToString( 0, 3) +  cSep +
									FloatToString( 0 , 3) + "," +
									"'" + cLinTrz + "'," +
									"'R'" + "," +
									"'',"+
									FloatToString(dTarifa , piDeciPre) +  "," +
									"''," +
									"'" + cFecU1 + "'," +
									FloatToString(rdr.getFloat(70), 4) +  cSep +
									FloatToString(rdr.getFloat(71), 4) +  cSep +
									FloatToString(pdTamU , 6) +  cSep +
									FloatToString(pdTamC , 6) +  cSep +
									FloatToString(dTarifa , 2) + ","+
									"'1','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1','" + cTipoIva + "', '" +
									cClaseART + "', '" +
									cClaveAG + "', " + dPreEPorc + " , '" +
									cPreERefe + "',0,'','0')";

							cCommand = cComm1 + cComm2 + cComm3 + cComm4;
							db.execSQL(cCommand);
							// Each row asks LineaNEXT again, so this increment only feeds the 999
							// guard in the loop condition.
							iLinea = iLinea + 1;
						}
					}

				} while (rdr.moveToNext()  && (iLinea <999 ));

			}

			rdr.close();
		} //fin try
		catch (Exception err)
		{
			// Any exception, whether from the query, a substring, parsing or the insert, ends the
			// method here and shows its message as a Toast.
			Toast.makeText(getActivity(), err.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

}
