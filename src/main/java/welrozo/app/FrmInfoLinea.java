/*
 * Shows a read-only detail screen for one order line, looked up by the key received in the
 * launching Intent. onCreate opens the database and builds every manager object on that one
 * connection. It then loads the general settings, the line, the line's article and the article's
 * division, family and subfamily, each step running only if the one before it succeeded. rellenaTV
 * then fills the views, works out the net amount and the IVA-inclusive prices, and counts the
 * line's traceability lots to show or hide the lot button. It finishes by calling
 * calculaPrecioUnd, which reparses the texts it has just set. Two buttons open the image gallery
 * and the lot list, each carrying the line's key.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorDivisiones;
import welrozo.bbdd.GestorFamilia;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorSubFam;
import welrozo.beans.Articulo;
import welrozo.beans.Divisiones;
import welrozo.beans.Familias;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosLin;
import welrozo.beans.Subfamilia;

public class FrmInfoLinea extends Activity {
    private General oGeneral;
    private Articulo oArticulo;
    private PedidosLin oPedLin;
    private Divisiones oDiv;
    private Familias oFam;
    private Subfamilia oSubf;
    /**
     * Values received from the launching Intent: pcDesc1 is split over two comment views, and a
     * pcTeleventa of "1" switches the header and footer background.
     */
    private String pcPedido,pcCodArt,pcDesc,pcDesc1,pcSer,pcTeleventa;
    /**
     * piDeciCan is only forwarded to the traceability screen; rellenaTV formats with the decimal
     * counts from oGeneral instead.
     */
    private int piPress,piEje,piCen,piTer,piLinea,piSublinea,piDeciCan;
    /**
     * pdPrecio and pdDescuento are scratch values that rellenaTV overwrites each time it computes
     * the discounted IVA price; pdNum is part of the order key.
     */
    private float pdNum,pdPrecio,pdDescuento;
    private TextView tvpedido,tvLinea,tvSublinea,tvCodigo,tvPress,tvDesc,
                     tvDiv,tvFam,tvSf,tvCodDiv,tvCodFam,tvCodSf,
                     tvCan,tvPrecio,tvImporte,tvCom1,tvCom2,tvDto,tvPreciound,
                     tvPrecioU,tvPrecioFraccion,tvPrecioF,tvPrecioFraccionDto,
                     tvPrecioFDto,tvImporteIVA,tvPrecioIVA,tvPrecioDtoIVA;
    private LinearLayout  lyIni,lyPie;
    private LinearLayout lyPrecioDto;
    private Button btnSalir,btnImg,btnTrz;
    private GestorBD myBDAdapter;
    /**
     * Opened in AbrirBD and shared by every manager and by the raw queries in rellenaTV and
     * IvaArticulo; it stays open until onDestroy.
     */
    private SQLiteDatabase db;
    private GestorPedLIN gestorPEDLIN;
    private GestorGeneral gestorGEN;
    private GestorArt gesArt;
    private GestorFamilia gesFam;
    private GestorSubFam gesSubf;
    private GestorDivisiones gesDiv;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_infolin);
        
        //RECIBO VARIABLES DE PEDIDOSLIN PARA APARTIR DE ELLAS HACER UNA BUSQUEDA
        Bundle bundle = getIntent().getExtras();  
	      	pcPedido=bundle.getString("pedido");
	      	piLinea=bundle.getInt("linea");
	      	piSublinea=bundle.getInt("sublinea");
	      	pcCodArt=bundle.getString("codigo");
	      	piPress=bundle.getInt("presentacion");
	      	pcDesc=bundle.getString("descripcion");
	      	pcDesc1=bundle.getString("descripcion1");
	      	piEje=bundle.getInt("ejercicio");
	      	pcSer=bundle.getString("serie");
	      	piCen=bundle.getInt("centro");
	      	piTer=bundle.getInt("terminal");
	      	pdNum=bundle.getFloat("numero");
	      	piDeciCan=bundle.getInt("DeciCan");
	      	pcTeleventa=bundle.getString("Televenta");
	           	
	    tvpedido=(TextView)findViewById(R.id.tvpedido);
	    tvLinea=(TextView)findViewById(R.id.tvlinea);
	    tvSublinea=(TextView)findViewById(R.id.tvsublinea);
	    tvCodigo=(TextView)findViewById(R.id.tvarticulo);
	    tvPress=(TextView)findViewById(R.id.tvpress);
	    tvDesc=(TextView)findViewById(R.id.tvdescripcion);
	    tvCodDiv=(TextView)findViewById(R.id.tvdivision);
	    tvCodFam=(TextView)findViewById(R.id.tvfamilia);
	    tvCodSf=(TextView)findViewById(R.id.tvsubfamilia);
	    tvDiv=(TextView)findViewById(R.id.tvdivision2);
	    tvFam=(TextView)findViewById(R.id.tvfamilia2);
	    tvSf=(TextView)findViewById(R.id.tvsubfamilia2);
	    tvCan=(TextView)findViewById(R.id.tvcantidad);
	    tvPrecio=(TextView)findViewById(R.id.tvprecio);
	    tvDto=(TextView)findViewById(R.id.tvDto); 
	    lyIni=(LinearLayout)findViewById(R.id.lyIni);
	    lyPie=(LinearLayout)findViewById(R.id.lyPie);
	    lyPrecioDto=(LinearLayout)findViewById(R.id.lyPrecioDto);
	    tvCom1=(TextView)findViewById(R.id.tvCom1);
	    tvCom2=(TextView)findViewById(R.id.tvCom2);
	    tvImporte=(TextView)findViewById(R.id.tvImporte);
	    tvPreciound=(TextView)findViewById(R.id.tvpreciound);
	    tvPrecioU=(TextView)findViewById(R.id.textView15);
	    tvPrecioFraccion=(TextView)findViewById(R.id.tvpreciofraccion);
	    tvPrecioF=(TextView)findViewById(R.id.textView16);
	    tvPrecioFraccionDto=(TextView)findViewById(R.id.tvpreciofracciondto);
	    tvPrecioFDto=(TextView)findViewById(R.id.textView17);
	    tvImporteIVA=(TextView) findViewById(R.id.tvImporteIVA);
	    tvPrecioIVA=(TextView) findViewById(R.id.tvPrecioIVA);
	    tvPrecioDtoIVA=(TextView) findViewById(R.id.tvPrecioDtoIVA);
	    
	    if(pcTeleventa.trim().equals("1")){
	    	pintacolorTV();
	    }
	    btnSalir=(Button)findViewById(R.id.btnSalir);
	    btnSalir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    
	    btnImg=(Button)findViewById(R.id.btnImage);
	    btnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					
					Intent intent = new Intent(v.getContext(), FrmGaleria.class);
                  	Bundle b = new Bundle();
                  		b.putString("ARTICULOS",pcCodArt);
                  		b.putInt("Presentacion",piPress);
                  		
                  	intent.putExtras(b);                               
                  	
                  	startActivity(intent);
				}catch(Exception e) {
					Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
					
			}
		});
	    
	    btnTrz=(Button)findViewById(R.id.btntrz);
	    btnTrz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LanzarTRZ();
				
			}
		});
	    
	    // A failed step skips all later loads; the article is read with the line's presentation
	    // padded to three digits, e.g. 7 becomes "007", and the hierarchy lookups' results are not
	    // checked because a null record only hides its name view.
	    if (AbrirBD()){
	    	CargaGestores();
	    	if(CargaGenerales()){
	    		if(leeLinea(pcPedido, piEje, pcSer, piCen, piTer, pdNum, piLinea, piSublinea)){
	    	    		if(leeArt(oPedLin.getArticulo(),String.format(Locale.getDefault(),"%03d",oPedLin.getPress()))){
		    		    leeDiv(oArticulo.getDiv());
	    	    		leeFam(oArticulo.getfam(), oArticulo.getDiv());
	    	    		leeSubFam(oArticulo.getSubf(), oArticulo.getfam());
	    	    		}
	    	    	}
	    	    	else{
	    	    		Aviso("Error en la linea");
	    	    	}
	    	}
	    	} else{
	    		 Aviso("No existe Base de Datos");
	    	}
	    // Runs on every path; if the line or article did not load, the null access inside
	    // rellenaTV is caught by its own handler and shown as a toast, leaving the remaining views
	    // unfilled.
	    rellenaTV();
	    
	    
    }
    private void pintacolorTV(){
    	   try{
	    	    lyIni.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
	    	    lyPie.setBackground(getResources().getDrawable(R.drawable.degradado_naranja));
    			   
	    	}catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				
			}
    }
    
    
    /**
     * Fills every view from oPedLin, oArticulo and oGeneral; the first exception stops the
     * remaining filling and is reported as a toast.
     */
    public void rellenaTV(){
    	try{
    	tvpedido.setText(oPedLin.getPed());
    	tvLinea.setText(String.format(Locale.getDefault(),"%d",(oPedLin.getLinea())));
    	tvSublinea.setText(String.format(Locale.getDefault(),"%d",(oPedLin.getSubLinea())));
    	tvCodigo.setText(oPedLin.getArticulo().trim());
    	tvPress.setText(String.format(Locale.getDefault(),"%03d", oPedLin.getPress()));
    	tvDesc.setText(oArticulo.getDes());
    	tvCodDiv.setText(String.format(Locale.getDefault(),"%d", oPedLin.getDiv()));
    	tvCodFam.setText(String.format(Locale.getDefault(),"%d", oPedLin.getFam()));
    	tvCodSf.setText(String.format(Locale.getDefault(),"%d",oPedLin.getSf()));
    	
    	// A missing hierarchy record hides only the name view; the numeric code still comes from
    	// the line itself.
    	if(oDiv!=null){tvDiv.setText(oDiv.getFcInlNom()); } else tvDiv.setVisibility(View.GONE);
    	if(oFam!=null){tvFam.setText(oFam.getFcFamNom());} else tvFam.setVisibility(View.GONE);
    	if(oSubf!=null){tvSf.setText(oSubf.getFcSFNom());} else tvSf.setVisibility(View.GONE);
    	// Text longer than 25 trimmed characters goes to tvCom1 up to position 25, and the rest,
    	// up to the trimmed length, goes to tvCom2; e.g. a 30-character text gives characters 0–24
    	// and 25–29.
    	if (pcDesc1.trim().length()>25){
    		tvCom1.setText(pcDesc1.substring(0,25));
    		tvCom2.setText(pcDesc1.substring(25,pcDesc1.trim().length()));
    	}else{
    		tvCom1.setText(pcDesc1.trim());
    	}
    	
    	tvCan.setText(MdShared.fFormataVer(oPedLin.getCan(), oGeneral.getDeciCan()));
    	tvPrecio.setText(MdShared.fFormataVer(oPedLin.getPrecio(), oGeneral.getDeciPre()));
    	
    	// Net amount = quantity × price minus the discount. A type-4 line with a non-zero value
    	// takes that value as a percentage. Otherwise a "%" discount is a percentage, and any
    	// other type is an amount per unit times quantity. E.g. 10 × 2.5 = 25; a "%" discount of
    	// 10 gives 22.5, and a per-unit 0.3 gives 25 − 3 = 22.
    	float dImporte= MdShared.bMultiplica(oPedLin.getCan(),oPedLin.getPrecio());
    	if (oPedLin.getPrETipo()==4 && oPedLin.getPrEVal()!=0){
            dImporte=MdShared.bResta(dImporte,MdShared.bDivision(MdShared.bMultiplica(dImporte,oPedLin.getPrEVal()),100));
	    }else{
	    	if(oPedLin.getTDto().trim().equals("%"))
	    		dImporte=MdShared.bResta(dImporte,MdShared.bDivision(MdShared.bMultiplica(dImporte,oPedLin.getDto()),100));
	    	else
	    		dImporte=MdShared.bResta(dImporte,MdShared.bMultiplica(oPedLin.getCan(),oPedLin.getDto()));
	    }
    	tvImporte.setText(MdShared.fFormataVer(dImporte, oGeneral.getDeciPre()));
    	// IvaArticulo queries the database on each call and its rate is added as a percentage,
    	// e.g. 22.5 at 21 gives 27.225 before formatting.
    	tvImporteIVA.setText(MdShared.fFormataVer(dImporte+(dImporte* IvaArticulo() / 100), oGeneral.getDeciPre()));
    	tvPrecioIVA.setText(MdShared.fFormataVer(oPedLin.getPrecio()+(oPedLin.getPrecio()* IvaArticulo() / 100), oGeneral.getDeciPre()));
    	// Type-4 lines always label their value as a percentage; the discounted IVA price and its
    	// label become visible only for a non-zero value, e.g. 2.5 at 10% gives 2.25, then 2.7225
    	// with 21% IVA.
    	if (oPedLin.getPrETipo()==4){
    		String cDto=MdShared.fFormataVer(oPedLin.getPrEVal(), oGeneral.getDeciDto());
            cDto=cDto+ " (%)";
            tvDto.setText(cDto);
            if (oPedLin.getPrEVal()!=0 ) {
            	 pdPrecio=oPedLin.getPrecio();
            	 pdDescuento=oPedLin.getPrEVal();
            	 findViewById(R.id.textView166).setVisibility(View.VISIBLE);
            	 tvPrecioDtoIVA.setVisibility(View.VISIBLE);
 				 
            	 pdPrecio = pdPrecio - (pdPrecio * pdDescuento / 100);
 				 tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio+(pdPrecio * IvaArticulo() / 100), oGeneral.getDeciPre()));
            }       
		    if (oPedLin.getPrEVal()!=0) {
	    	     pdPrecio=oPedLin.getPrecio();
	    	     pdDescuento=oPedLin.getPrEVal();
	    	     findViewById(R.id.textView166).setVisibility(View.VISIBLE);
	    	     tvPrecioDtoIVA.setVisibility(View.VISIBLE);
					 
				 pdPrecio = pdPrecio - (pdPrecio * pdDescuento / 100);
				 tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio+(pdPrecio * IvaArticulo() / 100) , oGeneral.getDeciPre()));
		    }
    	}else{
    		// Otherwise the line's own discount is shown, labelled "(I)" for an amount and "(%)"
    		// for any other type.
    		String cDto=MdShared.fFormataVer(oPedLin.getDto(), oGeneral.getDeciDto());
	    	if(oPedLin.getTDto().trim().equals("I"))
	    		cDto=cDto+" (I)";
	    	else
	    	    cDto=cDto+ " (%)";

			tvDto.setText(cDto);
			if (oPedLin.getDto()!=0) {
		    	pdPrecio=oPedLin.getPrecio();
		    	pdDescuento=oPedLin.getDto();
		    	findViewById(R.id.textView166).setVisibility(View.VISIBLE);
		    	tvPrecioDtoIVA.setVisibility(View.VISIBLE);

				// An "I" discount is subtracted per unit, e.g. 2.5 − 0.3 = 2.2; anything else is
				// taken as a percentage.
				if (oPedLin.getTDto().trim().equals("I")) {
					 pdPrecio = pdPrecio -  pdDescuento;
				}else{   // PORCENTAJE 
					 pdPrecio = pdPrecio - (pdPrecio * pdDescuento / 100);
				}
				tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio+(pdPrecio * IvaArticulo() / 100), oGeneral.getDeciPre()));
			}
			if (oPedLin.getDto()!=0) {
		    	 pdPrecio=oPedLin.getPrecio();
		    	 pdDescuento=oPedLin.getDto();
		    	 findViewById(R.id.textView166).setVisibility(View.VISIBLE);
		    	 tvPrecioDtoIVA.setVisibility(View.VISIBLE);

				if (oPedLin.getTDto().trim().equals("I")) {
					 pdPrecio = pdPrecio -  pdDescuento;
				}else{   // PORCENTAJES
					 pdPrecio = pdPrecio - (pdPrecio * pdDescuento / 100);
				}
				 tvPrecioDtoIVA.setText(MdShared.fFormataVer(pdPrecio+(pdPrecio * IvaArticulo() / 100), oGeneral.getDeciPre()));
			}
    	}
    	int iNumLotes=0;
    	
    	// The order and series are bound as arguments and the numeric keys are inlined. The year
    	// is padded to four digits and the terminal to two, which does not change the numeric
    	// value. The number is formatted with %f in the default locale, so a decimal comma is
    	// replaced to keep a valid SQL literal, e.g. "123,000000" becomes "123.000000".
    	String cQuery="SELECT fcTRZLote " +
				  	  "  FROM PedLinTRZ " +
				  	  "  WHERE PedLinTRZ.fcTRZPedido = ?" +
				  	  " AND PedLinTRZ.fiTRZEje = "+String.format(Locale.getDefault(),"%04d", piEje)+" "+
			  	  	  " AND PedLinTRZ.fcTRZSerie = ?" +
			  	  	  " AND PedLinTRZ.fiTRZCentro = "+String.format(Locale.getDefault(),"%d", piCen)+" "+
			  	  	  " AND PedLinTRZ.fiTRZTermi = "+String.format(Locale.getDefault(),"%02d", piTer)+" "+
			  	  	  " AND PedLinTRZ.fdTRZNumero = "+String.format(Locale.getDefault(),"%f", pdNum).replace(",",".")+" "+
			  	  	  " AND PedLinTRZ.fiTRZLin  = "+String.format(Locale.getDefault(),"%d", piLinea)+" "+
		  	  	  	  " AND PedLinTRZ.fiTRZSub = "+String.format(Locale.getDefault(),"%d", piSublinea);
		Cursor rdr=db.rawQuery(cQuery,new String[]{String.valueOf(pcPedido), String.valueOf(pcSer)});
		// Only the row count matters; the lot values themselves are not read.
		if (rdr.moveToFirst()){
		    do{
		           iNumLotes++;
		    } while(rdr.moveToNext());
        }
        rdr.close();
    	
    	
    	//SI iNumLotes=0 --> no hay trazabilidad en el pedidos
    	if (iNumLotes!=0){
    	    // The lot button is shown only when the line has at least one traceability row.
    	    btnTrz.setVisibility(View.VISIBLE);
	    }else{
    		btnTrz.setVisibility(View.GONE);
	    }
    	
    	// Must stay last, because it reads the quantity, price and amount texts set above.
    	calculaPrecioUnd();
    	}catch (Exception e){ Toast.makeText(this, ""+e.getMessage(),Toast.LENGTH_LONG).show();} 
    }
    
    /**
     * Returns the IVA rate in force today for the article's IVA code. Rows come ordered by date
     * ascending, and each row dated on or before today overwrites dIva, so the latest such row
     * wins. It returns 0 when no row qualifies or on any error. Column 3 is read as the date and
     * column 1 as the rate, so both depend on the table's column order.
     */
    private float IvaArticulo(){
    	float dIva=0;
		String cQuery,cFecha,cFeIva;
	 			
 		try{
 		    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    		cFecha=sdf.format(new Date());
    		
    	    // Reorders the formatted date into year-month-day, so plain string comparison is
    	    // chronological; the stored dates in column 3 must use the same form.
    	    cFecha=cFecha.substring(6, 10)+cFecha.substring(3, 5)+cFecha.substring(0, 2);
    	    
    	    cQuery="SELECT * FROM Ivas WHERE fiIvaCod = "+oArticulo.getTiva() +" ORDER BY Ivas.fcIvaFec ASC";
    	    Cursor rdr=db.rawQuery(cQuery,null);
  		    if (rdr.moveToFirst()){
  		      do{
  			
  		    		cFeIva=rdr.getString(3)	;
  		    		
  		    		if ((cFecha.compareTo(cFeIva)>0) || (cFecha.compareTo(cFeIva)==0)){
  		    			//SI LA FECHA ES MENOR GUARDA NUEVO IVA
  		       		    dIva=rdr.getFloat(1);
  		    	    }
  		         }while(rdr.moveToNext());
             }
          rdr.close();
 		}catch(Exception e){
 			// A failure counts as no tax, so every IVA-inclusive value then equals its net value.
 			dIva=0;
 		}  
    return dIva;
    }
    

    /**
     * Works from the displayed texts, so it must run after rellenaTV has filled them. Its
     * precision is limited to the decimals shown.
     */
    private void calculaPrecioUnd(){
    	float dDescuento,dCantidad,dPrecio,dPrecioFinal,dPrecioFrac,dPrecioFinalS;
    	dPrecioFrac=0;
    	dPrecio=StringToFloat(tvPrecio.getText().toString());
    	dCantidad=StringToFloat(tvCan.getText().toString());
    	// The promotion value is used only when the line is type 4 and it is non-zero; formatting
    	// and reparsing the discount rounds it to the displayed decimals.
    	boolean bTipo4=(oPedLin.getPrETipo()==4 && oPedLin.getPrEVal()!=0);
    	String cNumero=MdShared.fFormataVer(bTipo4 ? oPedLin.getPrEVal() : oPedLin.getDto(), oGeneral.getDeciDto());
    	dDescuento=StringToFloat(cNumero);
    	// With portions per unit, the portion price is unit price / portions rounded to three
    	// decimals, e.g. 12 / 8 = 1.5; with zero portions both portion views are hidden.
    	if (oArticulo.getdUndConPorciones()!=0 ) {

			dPrecioFrac = (dPrecio / oArticulo.getdUndConPorciones());
			dPrecioFrac= MdShared.Redondea(dPrecioFrac,3);
			tvPrecioFraccion.setText(MdShared.fFormataVer(dPrecioFrac, oGeneral.getDeciPre()));
			tvPrecioFraccion.setVisibility(View.VISIBLE);
			tvPrecioF.setVisibility(View.VISIBLE);
		}else{
				tvPrecioFraccion.setVisibility(View.GONE);
				tvPrecioF.setVisibility(View.GONE);
	 	}
    	// Continues only when price, quantity and discount are all non-zero and gross price ×
    	// quantity differs from the displayed net amount, i.e. the discount actually changed the
    	// amount.
    	if (dPrecio!=0 && dCantidad!=0 && dDescuento!=0){
		if ((dPrecio*dCantidad)!=StringToFloat(tvImporte.getText().toString())){

			// Type-4 discounts are always percentages, whatever getTDto holds.
			if (!bTipo4 && oPedLin.getTDto().trim().equals("I")) {
				dPrecioFinal=dPrecio-dDescuento;
			}else{  // PORCENTAJES
				dPrecioFinal=dPrecio*dDescuento/100;
				dPrecioFinal=dPrecio-dPrecioFinal;
			}
			dPrecioFinal= MdShared.Redondea(dPrecioFinal,3);
			tvPreciound.setText(MdShared.fFormataVer(dPrecioFinal, oGeneral.getDeciPre()));
			lyPrecioDto.setVisibility(View.VISIBLE);
			if(tvPrecioFraccion.getVisibility()==View.VISIBLE) {
				// un descuento en importe se reparte entre las porciones; si no, se aplica como porcentaje
				if (!bTipo4 && oPedLin.getTDto().trim().equals("I")) {
					// E.g. with 8 portions at 1.5, an "I" discount of 0.8 gives 1.5 − 0.1 = 1.4,
					// while 10 as a percentage gives 1.35.
					dPrecioFinalS = dPrecioFrac - (dDescuento / oArticulo.getdUndConPorciones());
				}else{
					dPrecioFinalS = dPrecioFrac * dDescuento / 100;
					dPrecioFinalS = dPrecioFrac - dPrecioFinalS;
				}
				dPrecioFinalS= MdShared.Redondea(dPrecioFinalS,3);
				tvPrecioFraccion.setText(MdShared.fFormataVer(dPrecioFinalS, oGeneral.getDeciPre()));
				// The undiscounted portion views are hidden and the same value is shown in the
				// discounted portion views instead.
				tvPrecioFraccion.setVisibility(View.GONE);
				tvPrecioF.setVisibility(View.GONE);
				tvPrecioFraccionDto.setText(MdShared.fFormataVer(dPrecioFinalS, oGeneral.getDeciPre()));
				tvPrecioFraccionDto.setVisibility(View.VISIBLE);
				tvPrecioFDto.setVisibility(View.VISIBLE);
			}
		}
    	}    	
    }
    
    /**
     * Parses displayed numbers in either notation. If the text has a comma, dots are taken as
     * thousands separators and removed, and the comma becomes the decimal point, so "1.234,50"
     * gives 1234.5. Without a comma, "12.5" is parsed unchanged. Only NumberFormatException is
     * caught, and it yields 0.
     */
    private float StringToFloat(String cValor){
    	float dRes=0;
    	   
    	try{
    	 if (cValor.indexOf(",")!=-1)
    		  cValor=cValor.replace(".","");
    	  cValor=cValor.trim().replace(",",".");
    	  dRes=Float.parseFloat(cValor);
    	 
        } catch(NumberFormatException nfe) {   
           dRes=0;
        }
    	         
    	return dRes;
    	     	
    }
    
    /**
     * Opens the lot list with the full line key plus the article data it displays.
     */
    private void LanzarTRZ(){
    	Intent intent = new Intent(this, FrmListaPedTRZ.class);
    	Bundle b = new Bundle();
    	b.putString("pedido", pcPedido);
    	b.putInt("ejercicio", piEje);
    	b.putString("serie", pcSer);
    	b.putInt("centro", piCen);
    	b.putInt("terminal", piTer);
    	b.putFloat("numero", pdNum);
    	b.putInt("linea", piLinea);
    	b.putInt("sublinea", piSublinea);
    	b.putString("codigo", pcCodArt);
    	b.putInt("presentacion", piPress);
    	b.putInt("decican", piDeciCan);
    	b.putString("descripcion",pcDesc);
    	
    	intent.putExtras(b);
    	startActivity(intent);
    }
    
    /**
     * Each lee* helper stores its record in a field and returns whether it was found; an exception
     * is shown as a toast and counts as not found.
     */
    private boolean leeLinea(String cPedido,int iEje,String cSer,int iCen,int iTer,float dNum,int iLinea,int iSublinea) {
		try {
			oPedLin = gestorPEDLIN.leePedidoLin(cPedido, iEje, cSer, iCen, iTer, dNum, iLinea, iSublinea);
			    if (oPedLin!=null)
				  return true;
			    else
			      return false;
    	}catch (Exception e) {
    		Toast.makeText(this, ""+e.getMessage(),Toast.LENGTH_LONG).show();
    		return false;
    	}
	}
    
    private boolean leeArt(String codigoart,String presen) {
		try {
			oArticulo = gesArt.leeArt(codigoart,presen,true);
			    if (oArticulo!=null)
				  return true;
			    else
			      return false;
	    }catch (Exception e) {
	    	Toast.makeText(this, ""+e.getMessage(),Toast.LENGTH_LONG).show();
	    	return false;
        }
	}
    
    /**
     * The result is ignored by onCreate; a null oDiv just hides its name view in rellenaTV.
     */
    private boolean leeDiv(int iCodigo){
    	try{
    		oDiv=gesDiv.leeDiv(iCodigo);
    		if(oDiv!=null)
    			return true;
    		else
    			return false;
    	}catch (Exception e) {
    		Toast.makeText(this, ""+e.getMessage(),Toast.LENGTH_LONG).show();
    		return false;
    	}
    }
    
    private boolean leeFam(int iCodigo, int iDivision){
    	try{
    		oFam=gesFam.leeFam(iCodigo, iDivision);
    		if (oFam!=null)
    			return true;
    		else 
    			return false;
    	}catch (Exception e) {
    		Toast.makeText(this, ""+e.getMessage(),Toast.LENGTH_LONG).show();
    		return false;
    	}
    }
    
    private boolean leeSubFam(int iCodigo, int iFamilia){
    	try{
    		oSubf=gesSubf.leeSubf(iCodigo, iFamilia);
    		if (oSubf!=null)
    			return true;
    		else
    			return false;
    	}catch (Exception e) {
    		Toast.makeText(this, ""+e.getMessage(),Toast.LENGTH_LONG).show();
    		return false;
    	}
    }
    
    /**
     * Creates the helper and opens the connection that every later query uses; any failure is
     * shown as a toast and returns false, so onCreate skips all loading.
     */
    public boolean AbrirBD(){	
		try{                                                                                
		     myBDAdapter = new GestorBD(this);
		     db=myBDAdapter.getWritableDatabase();
		     return true;
		}catch(Exception e){
          	Toast.makeText(this, e.getMessage() ,Toast.LENGTH_LONG).show();
          	return false;
        }        
    }
    
    /**
     * The settings record supplies the decimal counts for quantity, price and discount, so no line
     * data is read without it.
     */
    private boolean CargaGenerales()
	{
	    try
		{
           oGeneral = gestorGEN.leeGeneral();
           if (oGeneral!=null)
			  return true;
           else
        	  return false;
		}
	    catch (Exception e)
		{
		   Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		   return false;
		}
	}
    
    /**
     * If one constructor throws, the managers after it stay null, and the lookups that use them
     * fail inside their own try blocks and return false.
     */
    private void CargaGestores(){
    	try { 
			gestorPEDLIN = new GestorPedLIN(db);
        	gestorGEN = new GestorGeneral(db);
        	gesArt = new GestorArt(db);
        	gesFam = new GestorFamilia(db);
        	gesSubf = new GestorSubFam(db);
        	gesDiv = new GestorDivisiones(db);
    	
    	} catch (Exception e) {
    		Toast.makeText(getApplicationContext(), ""+e,Toast.LENGTH_SHORT).show();
    	}
    }
    
    
    @Override
    protected void onDestroy() {
    	// Closes the connection here rather than after loading, because the button handlers and
    	// rellenaTV's queries still use it.
    	if (db != null) db.close();
    	super.onDestroy();
    }
    
    /**
     * Shows a modal message that cannot be dismissed by back or outside taps, only by its single
     * button.
     */
    public void Aviso(String cMensaje){
 		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		 builder.setTitle("Teradroid (Empresa Ejemplo)")
 		       .setMessage(cMensaje)
 		           .setCancelable(false)
 		           .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
 		               public void onClick(DialogInterface dialog, int id) {
 		                    dialog.cancel();
 		                    dialog.dismiss();
 		               }
 		           });    	
 		           AlertDialog dialog = builder.create();
 		                dialog.show(); 	
 	}
}
