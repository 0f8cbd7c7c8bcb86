package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Toast;
import java.util.ArrayList;
import welrozo.adapters.SubfamiliaAdapter;
import welrozo.bbdd.GestorNEArt;
import welrozo.beans.Articulo;
import welrozo.beans.Subfamilia;

public class FrmSubFyArt extends Activity implements
		SearchView.OnQueryTextListener {

	public static Activity Articulo;
	private GridView gridV1,gridV2;
	private int iFamilia,iSubFamilia;
	private int iDivision;
	private String cQueryp,pcPedido;
	private SQLiteDatabase db;
	
	private final ArrayList<Subfamilia> lista_subfamilia = new ArrayList<Subfamilia>();  
	private final ArrayList<Articulo> lista_articulo = new ArrayList<Articulo>();  
	private Subfamilia oSubFam;
	private Articulo oArt;

	
	private int piTabNego,piLineas;
	private String pcProvNota;
	private GestorNEArt gestorNEART;
	private boolean plResul,plContinua;
	private String cQuery,cQuery1;
 
	ArticuloGVAdapter famAdap ;


	public void PrimeroArt(int iFamiliaArt) {
		if (iDivision ==0 && iFamilia==-2) {
			 // The LEFT OUTER JOIN keeps articles that have no default image (fcArtImgPredet=1).
			 // For those, fcArtImgFich comes back null.
			 cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich , ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 WHERE ARTICULOS.fcArtSiCata=1 order by ARTICULOS.fcArtCodigo ";
			 gridV1.setVisibility(View.GONE);
		}
		else {
			if (iDivision !=0 && iFamilia == -2) { 
				cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtDiv="
						+ iDivision + " AND ARTICULOS.fcArtSiCata=1  order by ARTICULOS.fcArtCodigo ";
				gridV1.setVisibility(View.GONE);
			} else {
				// Only a subfamily other than 0 and -2 adds the fiArtSubf filter. Both 0 and -2
				// fall through to the family-only query.
				if (iSubFamilia!=0 && iSubFamilia!=-2){ 
					cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="
						+ iFamiliaArt + " and ARTICULOS.fiArtSubf=" + iSubFamilia + " AND ARTICULOS.fcArtSiCata=1  order by ARTICULOS.fcArtCodigo " ;
				} else {
					cQueryp = "select ARTICULOS.fiArt_Ind,ARTICULOS.fcArtCodigo,ARTICULOS.fiArtPrese,ARTICULOS.fcArtDes,ARTICULOS.fcArtRes,ARTIMG.fcArtImgFich, ARTICULOS.fiArtSituacion FROM ARTICULOS LEFT OUTER JOIN ARTIMG ON ARTICULOS.fcArtCodigo= ARTIMG.fcArtImgCod and ARTICULOS.fiArtPrese=ARTIMG.fiArtImgPrese AND ARTIMG.fcArtImgPredet=1 where ARTICULOS.fiArtFam="
							+ iFamiliaArt + " AND ARTICULOS.fcArtSiCata=1  order by ARTICULOS.fcArtCodigo " ;
					
				}	
				
			}	
		}
		Cursor curArtp = db.rawQuery(cQueryp, null);
		lista_articulo.clear();   
		if(curArtp.moveToFirst()){
			do{
				String imagen= curArtp.getString(curArtp.getColumnIndex("fcArtImgFich"));

				// Columns 0 to 4 and 6 are read by position, so they must stay in the SELECT
				// order. Column 6 (fiArtSituacion) becomes the situacion value, and 0 there is
				// treated as inactive on click.
				oArt = new Articulo(curArtp.getInt(0), curArtp.getString(1),curArtp.getInt(2),curArtp.getString(3),curArtp.getString(4), 0, 0, 0, 0, 0, 0, 0, null, 0, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, null, null, null, null, null, null, 0f, 0f, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, null, null, null, null, 0f, null, null, 0,  0f, null, null, 0,  0f, null, null, 0,  0f, null, null, 0, 0f, null, null, 0, 0f, null, null, 0 , 0f, 0f, null, null, null, null, imagen,0f, null, 0f, null, 0f, null, 0f, null, 0f, null, 0f,null,curArtp.getInt(6),0,0,0,0,0,0,false);
				lista_articulo.add(oArt);                    
			} while(curArtp.moveToNext());
		}
		curArtp.close();
		famAdap = new ArticuloGVAdapter(this, lista_articulo);
		gridV2.setAdapter(famAdap);
		

		gridV2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i;

				try {
					// se captura el evento de articulos
					// Define the way to pass to another activity the indexes
					// and level we are seeing in the list.
					i = new Intent(getApplicationContext(), FrmCataArti.class);

					Bundle bundle = new Bundle();
					bundle.putInt("CODIGO", 1 );
					bundle.putInt("FAMILIA", iFamilia);
					bundle.putInt("divisiones", iDivision);
					bundle.putInt("Subfamilia", iSubFamilia);
					bundle.putInt("posicion", position);

					bundle.putInt("SubfVerTodo", -2);
					bundle.putString("Consulta", cQuery);

					
					// FamVerTodo and siVerTodo are only put when their condition holds. Otherwise
					// the key is absent from the bundle.
					if (iFamilia==-2){bundle.putInt("FamVerTodo", -2);}
					if (iDivision==0){bundle.putInt("siVerTodo", -2);}

					
					
					i.putExtras(bundle);
					startActivity(i);
				} catch (Exception e4) {
					Toast.makeText(
							getApplicationContext(),
							"onItemClick Art" + e4.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				// Returning true consumes the long press, so the plain click listener does not
				// also run.
				return true;
			}
		});


		gridV2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    Articulo oArt; 
					    Intent i;
					    
						// With piLineas 1 a tap toggles selection. Otherwise a tap opens
						// FrmCataArti, just like a long press.
						if (piLineas ==1) {
								ArticuloGVAdapter adapArt = (ArticuloGVAdapter) parent.getAdapter();
		
								oArt = adapArt.getItem(position);
								if (famAdap.selectedPositions.indexOf(position) > -1) {
									oArt.setlSeleccionado(false);
								} else {
									// Si ya estaba seleccionado.
									if (oArt.islSeleccionado()) {
										oArt.setlSeleccionado(false);
									} else {
										if (oArt.getSituacion()==0) {
											// plContinua is read as soon as AvisoYN returns, so it
											// must already hold the answer by then. If it is
											// false, the article keeps its previous unselected
											// state.
											AvisoYN(oArt.getDes(),"Articulo INACTIVO ¿Desea continuar?",view.getContext());
											if (plContinua==true) {
												if (ComprobarArt(pcPedido,oArt.getCodigo(),oArt.getPrese())==true) {
													DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\nya en documento ","¿Desea Seleccionar?",true);
													if (plResul==true) {
														oArt.setlSeleccionado(true);
													} else {
														oArt.setlSeleccionado(false);
													}	
												} else {
													oArt.setlSeleccionado(true);
												}	
												
											}												
										} else {
											// When pcProvNota is not blank, the article must be
											// linked to it (VinculadoProd not 0), and negotiated
											// too if piTabNego is not 0. This path never asks
											// whether the article is already in the document.
											if (!pcProvNota.trim().equals("")) {
												if (gestorNEART.VinculadoProd(pcProvNota,oArt.getCodigo(),String.valueOf(oArt.getPrese()))==0)  {
													DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\n(No vinculado) ","",false);
													oArt.setlSeleccionado(false);
												} else
												{
													if(piTabNego!=0) {													
														if(SiNegociado(oArt.getCodigo(),String.valueOf(oArt.getPrese()))==false) {
															DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\n(No Negociado) ","",false);														
															oArt.setlSeleccionado(false);
														} else {
														oArt.setlSeleccionado(true);}
													} else {
														oArt.setlSeleccionado(true);
													}	
												}
											} else {
												if(piTabNego!=0) {													
													if(SiNegociado(oArt.getCodigo(),String.valueOf(oArt.getPrese()))==false) {
														DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\n(No Negociado) ","",false);														
														oArt.setlSeleccionado(false);
													} else {
													oArt.setlSeleccionado(true);}
												} else {
													// Only with no provider note and no negotiation
													// table is an active article checked against
													// pcPedido. If it is already there, selection
													// depends on plResul.
													if (ComprobarArt(pcPedido,oArt.getCodigo(),oArt.getPrese())==true) {
														DialogoAvisoArt("Articulo ","Articulo "+oArt.getCodigo().trim()+"\n"+oArt.getDes()+"\nya en documento ","¿Desea Seleccionar?",true);
														if (plResul==true) {
															oArt.setlSeleccionado(true);
														} else {
															oArt.setlSeleccionado(false);
														}	
													} else {
														oArt.setlSeleccionado(true);
														
													}													
												}	
											}	
										}											
									}
		
									famAdap.notifyDataSetChanged();
								}

							 
						} else {  			

						i = new Intent(getApplicationContext(), FrmCataArti.class);

						Bundle bundle = new Bundle();
						bundle.putInt("CODIGO", 1 );
						bundle.putInt("FAMILIA", iFamilia);
						bundle.putInt("divisiones", iDivision);
						bundle.putInt("Subfamilia", iSubFamilia);
						bundle.putInt("posicion", position);

						bundle.putInt("SubfVerTodo", -2);
						bundle.putString("Consulta", cQuery);

						
						if (iFamilia==-2){bundle.putInt("FamVerTodo", -2);}
						if (iDivision==0){bundle.putInt("siVerTodo", -2);}

						
						
						i.putExtras(bundle);
						startActivity(i);
					}
				
		}});

		iSubFamilia = -2;
	}

	/**
	 * Opcion 1 is division, 2 is family and 3 is subfamily. Returns "" when the code is unset
	 * (division 0, family or subfamily not above 0) or no row matches. If several rows match,
	 * their names are concatenated.
	 */
	protected String getTituloCarousel(int Opcion) {
		//Opcion 1-> division
		//Opcion 2-> Familia
		//Opcion 3-> Subfamilia
		String cResultado="";
		String cConsulta="";
		switch (Opcion) {		
		  case 1:    		  
			  if (iDivision!=0) {
				  cConsulta="SELECT fcInlNom FROM DIVISIONES where fiDivCod="+iDivision; 
				  Cursor curBus = db.rawQuery(cConsulta, null);
				  if (curBus.moveToFirst()) {
		         	  do {  
		         	   cResultado=cResultado+curBus.getString(0);
		         	 } while (curBus.moveToNext());
				  }
				  curBus.close();
			  }
		      break; 
		  case 2:
			  if (iFamilia>0) {
				  cConsulta="SELECT fcFamNom FROM FAMILIAS where fiFamCod="+iFamilia; 
				  Cursor curBus = db.rawQuery(cConsulta, null);
				  if (curBus.moveToFirst()) {
		         	  do {  
		         	   cResultado=cResultado+curBus.getString(0);
		         	 } while (curBus.moveToNext());
				  }
				  curBus.close();
			  }
		      break;
		  case 3:
			  if (iSubFamilia>0) {
				  cConsulta="SELECT fcSFNom FROM SUBFAMILIAS where fiSSubfCod="+iSubFamilia+" and SUBFAMILIAS.fiSFamCod="+iFamilia; 
				  Cursor curBus = db.rawQuery(cConsulta, null); 
				  if (curBus.moveToFirst()) {
		         	  do {  
		         	   cResultado=cResultado+curBus.getString(0);
		         	 } while (curBus.moveToNext());
				  }
				  curBus.close();
			  }
			  
		      break;
		  default:
		      
		}
		return cResultado;	
		
	}

	public void ObtenerSubFam(int iCodFam) {
		String imagen = "";
		int cuenta = 0;

		String cQuerysf = "SELECT SUBFAMILIAS.fiSFamCod, SUBFAMILIAS.fiSSubfCod, SUBFAMILIAS.fcSFNom "
				+ "FROM SUBFAMILIAS where SUBFAMILIAS.fiSFamCod="
				+ iCodFam
				+ " ORDER BY SUBFAMILIAS.fiSSubfCod";

		Cursor curFam = db.rawQuery(cQuerysf, null);
		lista_subfamilia.clear();
		if (curFam.moveToFirst()) {
			do {
				// imagen is reset for each subfamily so an image does not carry over from the
				// previous row.
				imagen = "";
				// Saber si tiene articulos la subfamilia
				String cQueryImgsf = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = "
						+ curFam.getInt(0)
						+ " AND ARTICULOS.fiArtSubf = "
						+ curFam.getInt(1) + " AND ARTICULOS.fcArtSiCata=1";

				Cursor curImgsf = db.rawQuery(cQueryImgsf, null);

				// COUNT always returns one row, so cuenta is overwritten on every pass.
				if (curImgsf.moveToFirst()) {
					cuenta = curImgsf.getInt(0);
				}
				curImgsf.close();
				// Subfamilies with no catalog articles are left out of the grid. A listed one
				// shows the image of the first article code that has a non-blank image file, or ""
				// if none has.
				if (cuenta > 0) {
					// Si tiene articulos la subfamilia saca la imagen
					cQueryImgsf = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG "
							+ " INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = "
							+ curFam.getInt(0)
							+ " AND ARTIMG.fiArtImgSubf = "
							+ curFam.getInt(1)
							+ " AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";

					curImgsf = db.rawQuery(cQueryImgsf, null);
					if (curImgsf.moveToFirst()) {
						imagen = curImgsf.getString(0);
					}
					curImgsf.close();

					oSubFam = new Subfamilia(curFam.getInt(0), curFam.getInt(1),
							curFam.getString(2), imagen);
					lista_subfamilia.add(oSubFam);
				}
			} while (curFam.moveToNext());
		}
		
		curFam.close();
							
		
		//Comprobar si existen articulos sin subfamilia
		if (iDivision==0) {
			cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = "+iCodFam+" AND ARTICULOS.fiArtSubf = 0 AND ARTICULOS.fcArtSiCata=1";
		} else {			
			cQuery1 = "SELECT COUNT(ARTICULOS.fcArtCodigo) FROM ARTICULOS  WHERE ARTICULOS.fiArtFam = "+iCodFam+" AND ARTICULOS.fiArtDiv = "+iDivision+" AND ARTICULOS.fiArtSubf = 0 AND ARTICULOS.fcArtSiCata=1";
		}	
		Cursor curFam1 = db.rawQuery(cQuery1, null);
		
		
		if (curFam1.moveToFirst()) {
			cuenta =curFam1.getInt(0);
		}
		curFam1.close();
		
		// Articles with subfamily 0 get one extra "Sin Subfamilia" entry (code 0), placed after
		// the real subfamilies.
		if (cuenta > 0) {
			if(iDivision==0) {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG "
					+ " INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = "
					+ iCodFam
					+ " AND ARTIMG.fiArtImgSubf = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
			} else {
				cQuery1 = "SELECT ARTIMG.fcArtImgFich FROM ARTIMG "
					+ " INNER JOIN ARTICULOS ON ARTIMG.fcArtImgCod = ARTICULOS.fcArtCodigo and ARTIMG.fiArtImgPrese = ARTICULOS.fiArtPrese WHERE ARTIMG.fiArtImgFam = "
					+ iCodFam+ " AND ARTIMG.fiArtImgDiv = "+iDivision
					+ " AND ARTIMG.fiArtImgSubf = 0 AND trim(ARTIMG.fcArtImgFich) <> ''  AND ARTICULOS.fcArtSiCata=1 ORDER BY ARTIMG.fcArtImgCod LIMIT 1";
			}
			Cursor curFam2 = db.rawQuery(cQuery1, null);
			if (curFam2.moveToFirst()) {
				imagen = curFam2.getString(0);
			}
			curFam2.close();
			oSubFam = new Subfamilia(iFamilia, 0,"Sin Subfamilia", imagen);
			lista_subfamilia.add(oSubFam);
		}
		
		oSubFam = new Subfamilia(iFamilia, -2,"Ver Todo", "vertodo");
		lista_subfamilia.add(oSubFam);

		// This local famAdap shadows the ArticuloGVAdapter field of the same name, so the article
		// grid's adapter and its selectedPositions are left untouched.
		SubfamiliaAdapter famAdap = new SubfamiliaAdapter(this,lista_subfamilia);
		gridV1.setAdapter(famAdap);
		

		gridV1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
						SubfamiliaAdapter la = (SubfamiliaAdapter) parent.getAdapter();
						iSubFamilia = (int) la.getItemId(position);
						
		
						ObtenerArt(iFamilia, iSubFamilia,iDivision);

				}
		});

	}


	
}
