package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.beans.Articulo;
import welrozo.beans.MdShared;

public class FrmConArtVenta extends Activity {
	
	private ArtListAdapter adapter;
	private Button btnVer;
	private Cursor crART;
	private SQLiteDatabase db;
	private EditText etbusqueda;
	private ListView lvArt;
	private LinearLayout lyBus;
	private Articulo oArticulo;
	private String pcArtiPress;
	private String pcClave;
	private String pcOrden;
	private String pcRecordar;
	private int piDeciCan;
	private int piTabDestaNeg;
	private int piTabNego;
	private int piTipoPrE;
	private boolean plExi;
	private boolean plShComienza;
	private boolean plShRecordar;
	private Spinner spBusArt;
	private Spinner spEstadoCli;
	private Boolean plEdittext = false;

	private ArrayList<Articulo> Lista_articuloPrime = new ArrayList<Articulo>();
	private ArrayList<Articulo> Lista_articulo = new ArrayList<Articulo>();
	
	private String cQuery;
	
	private boolean plSimple, plLinOfe = false, plSiFiltro = false, plExiAviso = false, plNegociados = false;
	private String pcProvNE;
	private boolean plPrimera = true;
	private boolean plModificado = false;

	
	/**
	 * Runs the article search and fills the list. text is matched as a prefix of the ARTICULOS
	 * column named by busqueda, and cNego is a join fragment that is used only when negotiated
	 * tables are active. When plNegociados is set, results are appended to the current list
	 * instead of replacing it.
	 */
	public void consultaPEmpieza(String text, String busqueda, String cNego){
		String Orden, cNE = "", cTabNeg = "", cEstadosp, cEstadoArt = "", cFiltro = "" , cClaA = "";
		String cQClase = "";
		String cExi1 = "";
		String cExi2 = "";
		int Prese;
		float dTarifa;
		Orden = spBusArt.getSelectedItem().toString();
		cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
		try{
			// While plEdittext is true, the search panel stays visible so typing is not
			// interrupted.
			if(!plEdittext){
				Oculta(true);
			}
			// Escape quotes in the search text before building the SQL
			text = text.replace("'", "''");
			//ESTO ES LA FORMA QUE EMPIEZA POR
			if (plExi)
			{
				// Type 12 inner-joins TmpSelAs, so only selected rows appear. Other types
				// left-join ARTIDAT, which keeps articles with no stock row. The stock column read
				// in the loop depends on this same test.
				if (piTipoPrE == 12)
				{
					cExi1 = ",TmpSelAs.fdSelCan ";
					cExi2 = "INNER JOIN TmpSelAs ON ((ARTICULOS.fcArtCodigo = TmpSelAs.fcSelArt AND ARTICULOS.fiArtPrese = TmpSelAs.fiSelPres)) ";
				}
				else
				{
					cExi1 = ",ARTIDAT.fdDATCan ";
					cExi2 = "LEFT OUTER JOIN ARTIDAT ON ARTICULOS.fcArtCodigo= ARTIDAT.fcDATCod AND ARTICULOS.fiArtPrese = ARTIDAT.fiDATPres ";
				}
			}
			//Condiciones para Articulos negociados
			if(text.equals("")){
				//Filtro Estado del cliente
				if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro && !plModificado){
					// Happens only once, on the first empty search in offer-line mode with a
					// filter. plModificado lets the user change the state spinner afterwards
					// without it being reset.
					spEstadoCli.setSelection(1);
					cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
					plModificado = true;
				}
				// With no search text nothing has opened a WHERE yet, so the state clause opens
				// it. Spinner values other than these three add no state filter.
				if(cEstadosp.trim().equals("Todos")){
					cEstadoArt = "";
				}else if(cEstadosp.trim().equals("Activos")){
					cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
				}else if(cEstadosp.trim().equals("Inactivos")){
					cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
				}	
			}else{
				//Filtro Estado del cliente
				if(cEstadosp.trim().equals("Todos")){
					cEstadoArt = "";
				}else if(cEstadosp.trim().equals("Activos")){
					cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
				}else if(cEstadosp.trim().equals("Inactivos")){
					cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
				}
			}
			int iDiv,iFam,iSubfam,iGru,iSecc,iFab,iMar;
			// pcClave is read as fixed-width fields: division 19-21, family 22-25, subfamily
			// 26-28, group 29-31, section 32-34, maker 35-37, brand 38-40, and class 85-89. It
			// must be at least 90 characters long, otherwise substring throws and the catch closes
			// the screen.
			if(plLinOfe && !pcClave.trim().equals("") && plSiFiltro){
				cFiltro = "";
				//Filtro de Division
				iDiv = StringToInteger(pcClave.substring(19, 22));
				if(iDiv != 0){
					// The filter opens the WHERE clause only when neither the search text nor the
					// state filter has done so already. Otherwise it is appended with AND.
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
					}else{
						cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
					}	
				}
				//Filtro Familia
				iFam = StringToInteger(pcClave.substring(22, 26));
				if(iFam != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
						//Filtro Subfamilia
						iSubfam = StringToInteger(pcClave.substring(26, 29));
						if(iSubfam != 0){
							cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;						
						}			
					}else{
						cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
						//Filtro Subfamilia
						iSubfam = StringToInteger(pcClave.substring(26, 29));
						if(iSubfam != 0){
							cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;						
						}
					}
				}
				//Filtro Grupo
				iGru = StringToInteger(pcClave.substring(29, 32));
				if(iGru != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
					}else{
						cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
					}
				}
				//Filtro Seccion
				iSecc = StringToInteger(pcClave.substring(32, 35));
				if(iSecc != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
					}else{
						cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
					}
				}
				//Filtro Fabricante
				iFab = StringToInteger(pcClave.substring(35, 38));
				if(iFab != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
					}else{
						cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
					}	
				}
				//Filtro Marca
				iMar = StringToInteger(pcClave.substring(38, 41));
				if(iMar != 0){
					if(text.equals("") && cEstadoArt.trim().equals("")){
						cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
					}else{
						cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
					}
				}
				//Filtro Caracteristica Principal (Formato)
				cClaA = pcClave.substring(85, 90);
				if (!cClaA.trim().equals("") && piTipoPrE != 0)
				{
					// Class match is a prefix test, compared in both lower and upper case. It is
					// added only when the class field is not blank and piTipoPrE is not 0.
					cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo  and (ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000)  and (VINCLASES.fcVClaTipo = 'ART')  and ( (LOWER(VINCLASES.fcVClaClase) like '"+cClaA.toLowerCase(Locale.getDefault())+"%') or (UPPER(VINCLASES.fcVClaClase) like '"+cClaA.toUpperCase(Locale.getDefault())+"%') )";
				}
			}
			//Fin Filtro Articulos Negociados

			if (!pcProvNE.trim().equals(""))
			{
				// pcProvNE must not be null. A blank value adds no supplier join.
				cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '"+pcProvNE+"')) ";
			}
			// The same condition decides the in-memory sort after the query.
			if (piTabNego != 0 || piTabDestaNeg == 1)
			{
				cTabNeg = cNego;
			}
			// The spinner text must be exactly Descripcion, Codigo or Familia, because the query
			// is built in these branches.
			if (Orden.equals("Descripcion"))
			{
				pcOrden = "Descripcion";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase +  " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
				}
				else
				{
					// Grouping by code and presentation gives one row per article even when the
					// joins match several rows.
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion, fdArtTar1 "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."+busqueda+") like '" + text.toLowerCase() + "%') or (UPPER(ARTICULOS."+busqueda+") like '" + text.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
				}					
				crART = db.rawQuery(cQuery, null);
			}
			else
			{
				if (Orden.equals("Codigo"))
				{
					pcOrden = "codigo";
					if (text.equals("")){
						cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					}
					else
					{
						cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."+busqueda+") like '" + text.toLowerCase() + "%') or (UPPER(ARTICULOS."+busqueda+") like '" + text.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
					}	
					crART = db.rawQuery(cQuery, null);
				}
				else
				{
					if (Orden.equals("Familia"))
					{
						pcOrden = "Familia";
						if (text.equals("")){
							cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
						}
						else
						{
							cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  "+ cExi1  + "from ARTICULOS " + cQClase+ " LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + cExi2 + cNE + cTabNeg + " where ( (LOWER(ARTICULOS."+busqueda+") like '" + text.toLowerCase() + "%') or (UPPER(ARTICULOS."+busqueda+") like '" + text.toUpperCase() + "%') )" + cEstadoArt + cFiltro + " group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
						}
						crART = db.rawQuery(cQuery, null);
					}
				}
			}
						
			if(!plNegociados){
				Lista_articulo.clear();
			}
			if (crART.moveToFirst()){
				do 
				{
					boolean lOk = false;
					// A non-blank pcArtiPress keeps only rows whose trimmed code equals it. All
					// presentations of that code are kept.
					if (!pcArtiPress.trim().equals(""))
					{
						if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim()))
						{
							lOk = true;
						}
					}
					else
					{
						lOk = true;
					}
					if (lOk)
					{
						String Codigo = crART.getString(crART.getColumnIndex("fcArtCodigo"));
						float dExi;
						String cExi = "";
						if (plExi)
						{
							if (piTipoPrE == 12)
							{
								dExi = crART.getFloat(crART.getColumnIndex("fdSelCan"));
								// Zero stock leaves cExi empty, so the row shows a blank instead
								// of 0.
								if (dExi != 0) 
								{
									cExi = MdShared.fFormataVer(dExi,piDeciCan);
								}
							}
							else
							{
								dExi = crART.getFloat(crART.getColumnIndex("fdDATCan"));
								if (dExi != 0) 
								{
									cExi = MdShared.fFormataVer(dExi,piDeciCan);
								}
							}
						}
						Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
						String Des = crART.getString(crART.getColumnIndex("fcArtDes"));
						String Res = crART.getString(crART.getColumnIndex("fcArtRes"));
						String imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
						String tipoart = crART.getString(crART.getColumnIndex("fcArtTipArt"));
						int iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
						dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
						oArticulo = new Articulo(Codigo, Prese, Des, Res, imagen,tipoart, cExi, plSimple, pcOrden, iSituacion, dTarifa);
						Lista_articulo.add(oArticulo);
						//Aqui crear una primera lista mientras sea la primera vez que se abre el formulario para que al limpiar el buscador
						//recupere la lista.
						if(plPrimera){
							Lista_articuloPrime.add(oArticulo);
						}
					}	 	     
				} while (crART.moveToNext());
			}
			crART.close();
			if (piTabNego != 0 || piTabDestaNeg == 1)
			{
				// Replaces the SQL order with Articulo's own ordering. Articulo must be
				// Comparable.
				Collections.sort(Lista_articulo);
			}			
			// A new adapter and click listener are attached on every search.
			adapter = new ArtListAdapter(this, Lista_articulo, plExiAviso);				// Adaptador, basicamente esto es solo enlazar la lista...
			lvArt.setAdapter(adapter);	
			
				//Listener que pulsaremos cuando esté el adapter.
				lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				 {
					//Metodo click sobre una opcion del listview.
				  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				  {
					  ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
					  	
					  	String codigo = adapArt.getCodigo(position);
						String Descripcion = adapArt.getDescripcion(position);
						int Presentacion = adapArt.getPress(position);
						String cCan = adapArt.getExiAlm(position);
						String Res = adapArt.getRes(position);
						// Stores the current search text so leerRecordar can restore it the next
						// time.
						if(plShRecordar){
							guardarRecordar(etbusqueda.getText().toString());
						}
						
				    view.clearFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					// Result keys depend on the mode. Offer-line mode returns NewCod and cantidad,
					// otherwise codigo and res are returned. The calling screen must read the
					// matching keys.
					if (plLinOfe) {

						Intent data = new Intent();
						data.putExtra("NewCod", codigo);
						data.putExtra("prese", Presentacion);
						data.putExtra("descripcion", Descripcion);
						data.putExtra("cantidad", cCan);
						setResult(RESULT_OK, data);
						finish();
					}else{
						Intent data = new Intent();
				        data.putExtra("codigo", codigo);
			            data.putExtra("prese", Presentacion);
				        data.putExtra("descripcion", Descripcion);
				        data.putExtra("res", Res);
						setResult(RESULT_OK, data);
						finish();
					}
				  }
				});
			plPrimera = false;
		}
		catch(Exception e)
		{
			// Any failure while building the query or reading the cursor shows a message and
			// closes the screen.
			Aviso("Error al cargar articulos");
			finish();
			plPrimera = false;
		}
	}

	

	//Para saber el recordar
	public void leerRecordar(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		pcRecordar = prefe.getString("ultinom", "");
	}
	public void leerShared(){
		SharedPreferences prefe=getSharedPreferences("parametros", Context.MODE_PRIVATE);
		plSimple = prefe.getBoolean("simple", false);
		plShComienza = prefe.getBoolean("comienza", false);
	}
	public void guardarRecordar(String cbusqueda){
		SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before the activity finishes.
		prefe.edit().putString("ultinom", cbusqueda).commit();
	}

	/**
	 * Back action. It leaves the screen when the search box is empty or the results are showing,
	 * and otherwise clears the text and the list first.
	 */
	private void Cancelar()
    {
       	if (etbusqueda.getText().toString().trim().equals("") || btnVer.getVisibility() == View.VISIBLE)
		{
   	   		Salida();
		}
    	else
    	{
    		etbusqueda.setText("");
    		Lista_articulo.clear();
    	}
    }
	/**
	 * true hides the search panel and keyboard and shows btnVer. false does the reverse.
	 */
	private void Oculta(boolean lEsconde){
		if (lEsconde) 
		{
			btnVer.setVisibility(View.VISIBLE);
			lyBus.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(etbusqueda.getWindowToken(), 0);
			}
		}
		else
		{
			lyBus.setVisibility(View.VISIBLE);
			btnVer.setVisibility(View.GONE);
		}
	}
}
