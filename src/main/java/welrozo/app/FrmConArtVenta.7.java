package welrozo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import welrozo.adapters.ArtListAdapter;
import welrozo.beans.Articulo;

public class FrmConArtVenta extends Activity {
	private EditText etbusqueda;
	private Spinner spBusArt;
	private ListView lvArt;
	private String cQuery;
	private Articulo oArticulo;
	private SQLiteDatabase db;
	private Cursor crART;
	private ArtListAdapter adapter;
	private String pcOrden,pcClave,pcArtiPress,pcProvNE;private int piTipoPrE;
	private Boolean plEdittext = false;private boolean plShRecordar;
	private  ArrayList<Articulo> Lista_articuloPrime =new ArrayList<Articulo>();
	private  ArrayList<Articulo> Lista_articulo =new ArrayList<Articulo>();
	private boolean plLinOfe = false,plSimple,plSiFiltro = false,plExiAviso = false;
	private int piTabNego,piTabDestaNeg;
	private boolean plNegociados = false;private boolean plPrimera = true;private Spinner spEstadoCli;
	private boolean plModificado = false;
/**
 * Builds the article query from the search text, the column named by busqueda, the order spinner
 * and the state spinner, then fills the list; picking an item returns it as the activity result.
 */
public void consultaEmpieza(String text,String busqueda,String cNego) {
		String cFiltro = ""  ;
		String Orden = spBusArt.getSelectedItem().toString();
		String cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
		String cNE = "";
		String cTabNeg = "";
		String cEstadoArt = "";
		String cQClase="";
		try {
		// Texto de busqueda con las comillas simples escapadas para el literal SQL
		String cTextoSql = text.replace("'", "''");
		if (!plEdittext){ 
			Oculta(true);
		}
		// With no search text the state condition opens the WHERE clause; with text it is appended
		// with AND after the LIKE condition.
		if (text.equals("")){
			// Only on the first empty search of an offer line with filters is the state spinner
			// moved to position 1; plModificado keeps a later user choice from being overridden.
			if (this.plLinOfe  && !this.pcClave.trim().equals("") && this.plSiFiltro && !plModificado){
				spEstadoCli.setSelection(1);
				cEstadosp = spEstadoCli.getSelectedItem().toString().trim();
				plModificado = true;
			}
			if (cEstadosp.trim().equals("Todos")){
				cEstadoArt = "";
			} else if (cEstadosp.trim().equals("Activos")){
				cEstadoArt = " Where ARTICULOS.fiArtSituacion = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")){
				cEstadoArt = " Where ARTICULOS.fiArtSituacion = '0'";
			}
		} else {
			if (cEstadosp.trim().equals("Todos")){
				cEstadoArt = "";
			} else if (cEstadosp.trim().equals("Activos")){
				cEstadoArt = " And ARTICULOS.fiArtSituacion = '1'";
			} else if (cEstadosp.trim().equals("Inactivos")){
				cEstadoArt = " And ARTICULOS.fiArtSituacion = '0'";
			}
		}
		// pcClave must be at least 90 characters, since the offer filters are read from fixed
		// positions up to 90; a shorter key throws and ends in the catch below.
		if (this.plLinOfe  && !this.pcClave.trim().equals("") && this.plSiFiltro ){
		// Los filtros de la oferta van en posiciones fijas de pcClave
		cFiltro = "";
	    // Each field is numeric and 0 means no filter, e.g. positions 19 to 22 hold the division.
	    int iDiv = StringToInteger(pcClave.substring(19, 22));
		if (iDiv != 0){
			// Uses Where only when neither the search text nor the state condition has already
			// opened the WHERE clause.
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " Where ARTICULOS.fiArtDiv = " + iDiv;
			} else {
				cFiltro = " AND ARTICULOS.fiArtDiv = " + iDiv;
			}
	    }
		int iFam = StringToInteger(pcClave.substring(22, 26));
		if (iFam != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam;
				int iSubfam = StringToInteger(pcClave.substring(26, 29));
				if (iSubfam != 0){
					cFiltro = " WHERE ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
				}
			} else {
				cFiltro = " AND ARTICULOS.fiArtFam = " + iFam;
				int iSubfam = StringToInteger(pcClave.substring(26, 29));
				if (iSubfam != 0){
					cFiltro = " AND ARTICULOS.fiArtFam = " + iFam + " AND ARTICULOS.fiArtSubf = " + iSubfam;
				}
			}
		} 
		int iGru = StringToInteger(pcClave.substring(29, 32));
		if (iGru != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " Where ARTICULOS.fiArtGru = " + iGru;
			} else {
				cFiltro = " AND ARTICULOS.fiArtGru = " + iGru;
			}
		} 
		int iSecc = StringToInteger(pcClave.substring(32, 35));
		if (iSecc != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " where ARTICULOS.fiArtSecc = " + iSecc;
			} else {
				cFiltro = " AND ARTICULOS.fiArtSecc = " + iSecc;
			}
		} 
		int iFab = StringToInteger(pcClave.substring(35, 38));
		if (iFab != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " where ARTICULOS.fiArtFab = " + iFab;
			} else {
				cFiltro = " AND ARTICULOS.fiArtFab = " + iFab;
			}
		} 
		int iMar = StringToInteger(pcClave.substring(38, 41));
		if (iMar != 0){
			if (text.equals("") && cEstadoArt.trim().equals("")){
				cFiltro = " where ARTICULOS.fiArtMar = " + iMar;
			} else {
				cFiltro = " AND ARTICULOS.fiArtMar = " + iMar;
			}
		}
		// The class prefix comes from positions 85 to 90 and is joined only when piTipoPrE is
		// nonzero; a class row with fiVClaMas 1000 matches every presentation of the article.
		String cClaA = pcClave.substring(85,90).replace("'", "''");
		if (!cClaA.trim().equals("") && piTipoPrE != 0){
			cQClase = " INNER JOIN VINCLASES ON ARTICULOS.fcArtCodigo=VINCLASES.fcVClaCodigo  and " +
					   "(ARTICULOS.fiArtPrese=VINCLASES.fiVClaMas or VINCLASES.fiVClaMas=1000)  and " +
					   "(VINCLASES.fcVClaTipo = 'ART')  and " +
					   "( (LOWER(VINCLASES.fcVClaClase) like '" + cClaA.toLowerCase(Locale.getDefault()) + "%') or " +
					    "(UPPER(VINCLASES.fcVClaClase) like '" + cClaA.toUpperCase(Locale.getDefault()) + "%') )";
		}
		}
		// A non-empty provider limits the list to articles that have a NEArticulos row for it.
		if (!pcProvNE.trim().equals("")){
			cNE = "INNER JOIN NEArticulos ON ((ARTICULOS.fcArtCodigo=NEArticulos.fcNEArtCod AND " + 
			   	  "ARTICULOS.fiArtPrese=NEArticulos.fiNEArtPres AND NEArticulos.fcNEArtProv = '" + pcProvNE.replace("'", "''") + "')) ";
		}
		// cNego is spliced into the FROM part as given, before the state and offer conditions.
		if (piTabNego != 0 || piTabDestaNeg == 1){
			cTabNeg = cNego;
		}
		 if (Orden.equals("Descripcion")){
				pcOrden = "Descripcion";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
								   "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
								   " ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
							cNE + cTabNeg + cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes";
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
									   "ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
									   " ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
								"from ARTICULOS " + cQClase + " " +
								"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
								" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
								cNE + cTabNeg + " " +
								"where ( (LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') or " + 
								"(UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') )" +
								cEstadoArt + cFiltro + 
								" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtDes ASC";
				}
				crART = db.rawQuery(cQuery, null);
			} else if (Orden.equals("Codigo")) {
				pcOrden = "codigo";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
							"ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
							" ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
							cNE + cTabNeg + cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
				} else {
					cQuery = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese," +
							"ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt," +
							" ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " + 
							cNE + cTabNeg + " " +
							"where ( (LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') or " + 
							"(UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') )" +
							cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtCodigo ASC";
				}
				crART = db.rawQuery(cQuery, null);
			} else if (Orden.equals("Familia")) {
				pcOrden = "Familia";
				if (text.equals("")){
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
							"ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
							cNE + cTabNeg + cEstadoArt + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fcArtRes ASC";
				} else {
					cQuery = "select distinct ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes," +
							"ARTICULOS.fcArtRes,ARTICULOS.fcArtTipArt, ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion, fdArtTar1  " +
							"from ARTICULOS " + cQClase + " " +
							"LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod" +
							" and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 " +
							cNE + cTabNeg + " " +
							"where ( (LOWER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toLowerCase() + "%') or " + 
							"(UPPER(ARTICULOS." + busqueda + ") like '" + cTextoSql.toUpperCase() + "%') )" +
							cEstadoArt + cFiltro + 
							" group by ARTICULOS.fcArtCodigo, ARTICULOS.fiArtPrese order by ARTICULOS.fiArtFam, ARTICULOS.fiArtSubf ASC";
				}
				crART = db.rawQuery(cQuery, null);
			}
		// For negotiated articles, new rows are added to the existing list instead of replacing
		// it.
		if (!this.plNegociados){
			this.Lista_articulo.clear();
		}
		if (crART.moveToFirst()) {
			String Codigo;
			int Prese;
			String Des,Res;
			String imagen;
			int iSituacion;
			String tipoart;
			String cSituacion;
			float dTarifa;
			do {	
				boolean lOk = false;
				// When pcArtiPress is set, only rows whose trimmed code equals it are listed.
				if (!pcArtiPress.trim().equals("")){
					if (crART.getString(crART.getColumnIndex("fcArtCodigo")).trim().equals(pcArtiPress.trim())){
						lOk = true;
					}
				} else {
					lOk = true;
				}
				if (lOk){
					  Codigo =crART.getString(crART.getColumnIndex("fcArtCodigo")) ;
					    Prese = crART.getInt(crART.getColumnIndex("fiArtPrese"));
					    Des =crART.getString(crART.getColumnIndex("fcArtDes"));
					    Res = crART.getString(crART.getColumnIndex("fcArtRes"));
					    imagen = crART.getString(crART.getColumnIndex("fcArtImgFich"));
					    tipoart =crART.getString(crART.getColumnIndex("fcArtTipArt")) ;
					    iSituacion = crART.getInt(crART.getColumnIndex("fiArtSituacion"));
					    dTarifa = crART.getFloat(crART.getColumnIndex("fdArtTar1"));
					    cSituacion = "";
					    // The situation text is always passed empty here; the numeric iSituacion
					    // is passed alongside.
					    oArticulo = new Articulo (Codigo,Prese,Des,Res,imagen,tipoart, cSituacion, this.plSimple, this.pcOrden, iSituacion, dTarifa);
					    Lista_articulo.add(oArticulo);
					    // Lista_articuloPrime holds only the articles of the first load, since
					    // plPrimera is cleared after it.
					    if (plPrimera){
					    	Lista_articuloPrime.add(oArticulo);
					    }
				}	
			} while (crART.moveToNext());
		}
		crART.close();
		// Negotiated results are reordered with Articulo's natural ordering, replacing the SQL
		// order.
		if (piTabNego != 0 || piTabDestaNeg == 1){
		    Collections.sort(Lista_articulo);
		}
		adapter = new ArtListAdapter(this, Lista_articulo, this.plExiAviso);
		lvArt.setAdapter(adapter);
		lvArt.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				ArtListAdapter adapArt = (ArtListAdapter) parent.getAdapter();
				final String codigo = adapArt.getCodigo(position);
				String Descripcion = adapArt.getDescripcion(position);
				final int Presentacion = adapArt.getPress(position);
				final String Res = adapArt.getRes(position);
		        // The search text is remembered before the screen finishes.
		        if (plShRecordar){
		        	guardarRecordar(etbusqueda.getText().toString());
		        }
		        view.clearFocus();
		        if(view !=null){
		                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		         }
		        // Offer lines return the code under NewCod and no res; other callers get codigo
		        // and res, so each caller must read its own keys.
		        if (plLinOfe ){
					Intent data = new Intent(); 
			         data.putExtra("NewCod", codigo); 
			         data.putExtra("prese", Presentacion);
			         data.putExtra("descripcion", Descripcion);
			         setResult(RESULT_OK,data); 
						finish(); 
		        } else {
					Intent data = new Intent(); 
			         data.putExtra("codigo", codigo); 
			         data.putExtra("prese", Presentacion); 
			         data.putExtra("descripcion", Descripcion); 
			         data.putExtra("res", Res); 
			         setResult(RESULT_OK,data); 
						finish(); 
		        }
	        }
		});
		plPrimera = false;
		} catch (Exception e){
			Aviso("Error al cargar articulos");
			finish();
			plPrimera = false;
		}
	}
}
