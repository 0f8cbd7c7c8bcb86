/*
 * Activity that shows the totals screen for one sales document, identified by a composite key
 * passed in the launching intent. On creation it runs a chain of loading steps: open the database,
 * read parameters, load the managers, generals and agent, then the document header and its client
 * (plus the NE client when the header names a supplier). If every step succeeds, it fills the
 * totals and writes them on screen. Each failing step ends the chain with a message. All steps
 * share state through instance fields, which are filled by the loading chain and later read by
 * Pantalla and the button handlers.
 */
package welrozo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.itextpdf.text.Font;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorGesFac;
import welrozo.bbdd.GestorLogi;
import welrozo.bbdd.GestorNECli;
import welrozo.bbdd.GestorOfertas;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorPromExt;
import welrozo.bbdd.GestorResiduos;
import welrozo.bbdd.GestorSerie;
import welrozo.bbdd.GestorTmpCalOfe;
import welrozo.bbdd.GestorTmpCalProm;
import welrozo.bbdd.GestorTmpImp;
import welrozo.bbdd.GestorTmpIvas;
import welrozo.bbdd.GestorTmpNew;
import welrozo.bbdd.GestorTmpSel;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.NEClientes;
import welrozo.beans.Ofertas;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PromExt;
import welrozo.beans.Residuos;
import welrozo.beans.Series;
import welrozo.beans.TabGesFac;
import welrozo.beans.TabLogi;
import welrozo.beans.TmpCalOfe;
import welrozo.beans.TmpCalProm;
import welrozo.beans.TmpIvas;
import welrozo.beans.TmpNewArt;
import welrozo.beans.TmpSelAs;

public class FrmTotales extends Activity {
	
	/**
	 * Labels for the totals grid. Names ending in 1 to 4 (or 11 to 14, 21 to 24) are the four tax
	 * rows, which Pantalla fills from slots 0 to 3 of the arr* arrays below.
	 */
	private TextView tvTip,tvDoc,tvTip11,tvSub1,tvDto1,tvBas1,tvTip21,tvIva1,tvcIva1,tvReq1,tvcReq1,tvPV,tvTR
	,tvEFE, tvFinan1,tvTip12,tvSub2,tvDto2,tvBas2,tvTip22,tvIva2,tvcIva2,tvReq2,tvcReq2,tvGesFac
	,tvLog,tvTOT,tvPAG,lblPAG,lblEFE,tvTip13,tvSub3,tvDto3,tvBas3,tvTip23,tvIva3,tvcIva3,tvReq3,tvcReq3
	,tvTip14,tvSub4,tvDto4,tvBas4,tvTip24,tvIva4,tvcIva4,tvReq4,tvcReq4,tvIva,tvCuotaIva;
	private Button btnAtipicos,btnSalir,btninfo;
	private ImageButton imPDF;
	int counter;
	// =============================
	// PRIVATE VARIABLES
	// =============================
	private Agente oAgente;
	private General oGeneral;
	private Articulo oArticulo;
	private Cliente oCliente;
	private NEClientes oNECli;
	private Articulo oArtEnv;
	private Series oSerie;
	private TabLogi oTabLogi;
	private TabGesFac oTabGesFac;
	private PedidosCab oPedidosCab;
	private PedidosLin oPedidosLin;
	private TmpNewArt oTmpNewArt;
	private Residuos oResiduos;
	private TmpCalProm oTmpCalProm;
	private PromExt oPromExt;
	private TmpCalOfe oTmpCalOfe;
	private TmpIvas oTmpIvas;
	private Ofertas oOferta;
	private TmpSelAs oTmpSelAs;
	private Entrega oEntrega;
	private GestorBD myBDAdapter;
	private SQLiteDatabase db;
	private GestorArt gestorART;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorNECli gestorNECLI;
	private GestorGesFac gestorGESFAC;
	private GestorPedCAB gestorPEDCAB;
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	private GestorTmpNew gestorTmpNew;
	private GestorResiduos gestorTR;
	private GestorPromExt gestorPROMEXT;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorOfertas gestorOFERTA;
	private GestorTmpIvas gestorTMPIVAS;
	private GestorTmpImp gestorIMP;
	private GestorTmpSel gestorTmpSel;
	private GestorEntrega gestorENT;
	private GestorLogi gestorTABLOGI;
	private GestorSerie gestorSERIE;
	private GestorTmpCalProm gestorTMPROM;
	// =============================
	// Campos PEDCAB
	// =============================
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	private float pdShNumero;
	private String pcShDocDoc;
	private String pcDocReco;
	// =============================
	// MUSUARIOS
	// =============================
	private float pdCIVAFin ;
	private float pdCREQFin ;
	private int piPieLogTiva ;
	private int piPieGesTiva ;
	private float pdPieLogPes = 0;
	private float pdPieLogVol = 0;
	private float pdPieLogImp = 0;
	private float pdPieLogi ;
	private float pdPieGesFac ;
	private boolean plUSUDto ;
	private boolean plUSULotSub ;
	private boolean plUSUResum ;
	private boolean plUSUImpPress ;
	private String pcNomSerie;
	private String pcDos;
	private String pcCli;
	private int piDE;
	private String pcNEPed;
	private String pcNEAlb;
	private float pdPieEfe;
	private float pdPiePag;
	private int piLinYaImp;
	private String pcTipoTRZ ;

	// Lecturas
	private float pdPV;
	private float pdTR;
	private float pdFinan1;
	private float pdEFE;
	private float pdPAG;
	private float pdLog;
	/**
	 * Per-slot bases; Pantalla shows tax row k only when the matching pdBas value is nonzero, so a
	 * slot left at 0 keeps whatever the layout shows.
	 */
	private float pdBas0 = 0;
	private float pdBas1 = 0;
	private float pdBas2 = 0;
	private float pdBas3 = 0;
	private float pdTOTALBases;
	private float pdGesFac;
	private float pdTOT;
	private float pdTOTAL;
	private float pdTOTALREGA = 0;

	private int piSigTramo = 0;
	private int piOkTramo = 0;
	private int piNumArtOkTramo = 0;
	private String pcClaTramo;
	private int piFactura = 1;
	private int piApl10 = 0;
	private float pdPre10 = 0;
	private float pdCan07 = 0;
	private float pdAdi07 = 0;
	private int piPolTip;
	private String pcPolCla;
	private float pdFia;
	private boolean plYesFin;
	private boolean plSD;
	private int piPress;
	private String pcCodArt;
	private float pdPieFianza = 0;
	private int piUSUTipAgru ;
	private int piXXPapel ;
	private boolean plPropios ;
	private boolean plRecEqu ;
	private boolean plSWFR ;
	private boolean plUSUSepCod ;
	private boolean plUSUSepTip ;
	private boolean plUSUSepCan ;
	private boolean plUSUSepPre ;
	private boolean plUSUSepDto ;
	private boolean plUSUSepLog ;
	private boolean plUSUSepLot ;
	private boolean plUSUSepDes ;
	private boolean plEntryCan;
	private boolean plCanceFin;
	private String pcClasesCLI;
	private String pcClasesART;
	private int piUSUCod;
	private int piUSUDes;
	private int piUSUTip;
	private int piUSUCan;
	private int piUSUPre;
	private int piUSUDto;
	private int piUSUImp;
	private int piUSULot;
	private int piUSUAgru;
	private String pcShLicencia ;
	private float pdFinan;
	/**
	 * Four entries each, one per tax slot, holding preformatted text that Pantalla copies straight
	 * into the labels; index k pairs with pdBas0..pdBas3.
	 */
	private String[] arrTip = new String[4];
	private String[] arrSub= new String[4];
	private String[] arrDto= new String[4];
	private String[] arrBas= new String[4];
	private String[] arrIva= new String[4];
	private String[] arrCIva= new String[4];
	private String[] arrReq= new String[4];
	private String[] arrCReq= new String[4];
	private float pdTamU;
	private float pdTamC;
	private int piDeciLin;
	private float pdPivaFin;
	private float pdPreqFin;
	private String pcTXTCAB1 = "", pcTXTCAB2 = "", pcTXTCAB3 = "", pcTXTCAB4 = "",pcTXTCAB5 = "", pcWTITU = "",
	pcTXTPIE1 = "", pcTXTPIE2 = "", pcTXTPIE3 = "", pcTXTPIE4 = "",pcTXTPIE5 = "", pcDocuCAB = "", pcTipoDoc = "";
	private int piXXCab ;
	private int piXXLin ;
	private int piXXPie ;
	private int piXXCorte ;
	private int piXXLibre ;

	/**
	 * Fixed capacity of 50 entries; because the array is final and sized here, any write past
	 * index 49 throws ArrayIndexOutOfBoundsException instead of growing.
	 */
	private final String[] pcWL = new String[50];// atencion limitat nlinas
	private final int[] piWLIN = new int[50];

	volatile boolean stopWorker;
    int readBufferPosition;
    byte[] readBuffer;
    private int iImpresora = 0;
    private Dialog customDialog = null;
    private int piTOTBultos;
    private int piTivCli;
    private String pcProvNota;
    /**
     * Same fixed 50-entry limit as pcWL and piWLIN.
     */
    private final int[] piLinporPag = new int[50];// atencion limitat nlinas
	private int piDeciCan;
	private int piDeciPre;
	private int piDeciDto;
	private int piComaCan;
	private int piComaPre;
	private int piComaDto;

    // PDF
    private String pcNomFac = "";
    private String pcNomLogo = "";
    private String pcFValorada = "1";
	private int piHuecoP=0;
	private int piHuecoG=0;

    private boolean plResul = false;

    // Fuentes PDF
    private Font arial;
    private Font arial15;
    private Font arial20;
	private Font arialSmall;

    private ProgressDialog progress;
	
	/**
	 * Only delegates to the superclass, so nothing on this screen is reloaded or recomputed here
	 * when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pantalla_totales);
		setTitle("Total documento");
	    //inicializamos instancias
        Bundle bundle = this.getIntent().getExtras();
		pcShPedido = bundle.getString("pedido");
        piShEjer = bundle.getInt("ejercicio");
		pcShSerie = bundle.getString("serie");
		piShCentro = bundle.getInt("centro");
		pcShEmisor = bundle.getString("emisor");
		pdShNumero = bundle.getFloat("numero");
		pcShDocDoc = bundle.getString("tipo");
		pcDocReco= bundle.getString("SWDocReco");
        progress = new ProgressDialog(this);
		btnAtipicos = (Button) findViewById(R.id.btnAtipicos);
		
		// Passes the document key together with the client, DE and supplier fields plus
		// TOTALES=true. Those fields are read when the button is clicked, so they reflect whatever
		// the loading chain left in them.
		btnAtipicos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent i = new Intent(v.getContext(), FrmLinOfe.class);

            	i.putExtra("Pedido", pcShPedido);
                i.putExtra("Ejercicio", piShEjer);
            	i.putExtra("Serie", pcShSerie);
            	i.putExtra("Centro", piShCentro);
                i.putExtra("Terminal", pcShEmisor);
                i.putExtra("Numero", pdShNumero);
                i.putExtra("TipoDocu", pcShDocDoc);
                i.putExtra("Cliente", pcCli);
                i.putExtra("DE", piDE);
                i.putExtra("proveedor", pcProvNota);
                i.putExtra("TOTALES",true);
                startActivity(i);
                
            }
		});
		
		// Leaving goes through Salida rather than finishing directly, so any exit handling stays
		// in one place.
		btnSalir = (Button) findViewById(R.id.btnSalir);
		btnSalir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Salida();
				
			}
		});
		
		// The layout ids do not follow the row order by name, so each label's row is fixed only by
		// this mapping; for example, the Tip label of row 1 is textView6 and that of row 2 is
		// textView11.
		tvTip 				= (TextView) findViewById(R.id.tvTip);
		tvDoc 				= (TextView) findViewById(R.id.tvDoc);
		tvTip11 				= (TextView) findViewById(R.id.textView6);
		tvTip12 				= (TextView) findViewById(R.id.textView11);
		tvTip13 				= (TextView) findViewById(R.id.textView16);
		tvTip14 				= (TextView) findViewById(R.id.textView21);
		tvSub1 				= (TextView) findViewById(R.id.textView7);
		tvSub2 				= (TextView) findViewById(R.id.textView12);
		tvSub3 				= (TextView) findViewById(R.id.textView17);
		tvSub4 				= (TextView) findViewById(R.id.textView22);
		tvDto1 				= (TextView) findViewById(R.id.textView8);
		tvDto2 				= (TextView) findViewById(R.id.textView13);
		tvDto3 				= (TextView) findViewById(R.id.textView18);
		tvDto4 				= (TextView) findViewById(R.id.textView23);
		tvBas1 				= (TextView) findViewById(R.id.textView9);
		tvBas2 				= (TextView) findViewById(R.id.textView14);
		tvBas3 				= (TextView) findViewById(R.id.textView19);
		tvBas4 				= (TextView) findViewById(R.id.textView24);
		tvTip21 				= (TextView) findViewById(R.id.textView32);
		tvTip22 				= (TextView) findViewById(R.id.textView37);
		tvTip23 				= (TextView) findViewById(R.id.textView42);
		tvTip24 				= (TextView) findViewById(R.id.textView47);
		tvIva1 				= (TextView) findViewById(R.id.textView33);
		tvIva2 				= (TextView) findViewById(R.id.textView38);
		tvIva3 				= (TextView) findViewById(R.id.textView43);
		tvIva4 				= (TextView) findViewById(R.id.textView48);
		tvcIva1 				= (TextView) findViewById(R.id.textView34);
		tvcIva2 				= (TextView) findViewById(R.id.textView39);
		tvcIva3 				= (TextView) findViewById(R.id.textView44);
		tvcIva4 				= (TextView) findViewById(R.id.textView49);
		tvReq1 				= (TextView) findViewById(R.id.textView35);
		tvReq2 				= (TextView) findViewById(R.id.textView40);
		tvReq3 				= (TextView) findViewById(R.id.textView45);
		tvReq4 				= (TextView) findViewById(R.id.textView50);
		tvcReq1 				= (TextView) findViewById(R.id.textView36);
		tvcReq2 				= (TextView) findViewById(R.id.textView41);
		tvcReq3 				= (TextView) findViewById(R.id.textView46);
		tvcReq4 				= (TextView) findViewById(R.id.textView51);
		tvPV 				= (TextView) findViewById(R.id.textView10);
		tvTR 				= (TextView) findViewById(R.id.textView56);
		tvFinan1 				= (TextView) findViewById(R.id.textView60);
		tvGesFac 			= (TextView) findViewById(R.id.textView20);
		tvLog 				= (TextView) findViewById(R.id.textView58);
		tvTOT 				= (TextView) findViewById(R.id.textView62);
		tvPAG 				= (TextView) findViewById(R.id.textView64);
		tvEFE 				= (TextView) findViewById(R.id.textView66);
		lblPAG 				= (TextView) findViewById(R.id.textView63);
		lblEFE 				= (TextView) findViewById(R.id.textView65);		
		btninfo = (Button) findViewById(R.id.btninfo);
		imPDF = (ImageButton) findViewById(R.id.impdf);
		tvIva		 		= (TextView) findViewById(R.id.textView28);
		tvCuotaIva	 		= (TextView) findViewById(R.id.textView29);
		
		
		// Each step runs only if the previous one returned true. The first failure shows its own
		// message and skips everything after it, so later fields such as oPedidosCab or oAgente
		// stay unset on those paths.
		if (AbrirBD()){
			leeParametros();
			CargaGestores();
			if (CargaGenerales()){
				if (CargaAgente()){
		        	//si pedido no existe dar error y salir sin abrir
					if (leePedido(pcShPedido,piShEjer,pcShSerie,piShCentro,Integer.parseInt(pcShEmisor),pdShNumero)){	
						//valores iniciales antes de cargar cliente
						if(pcShPedido.trim().equals("")){
							imPDF.setVisibility(View.GONE);
						}
						// Client code and DE are taken from the header before the client is
						// loaded, because CargaCliente and the FrmLinOfe handler both depend on
						// these fields.
						pcCli=oPedidosCab.getCliente();
						piDE=oPedidosCab.getDE();
						// The exact client code "NUEVO CLIE" (after trimming) sets plSWFR; any
						// other code leaves it at its default of false.
						if(pcCli.trim().equals("NUEVO CLIE")){
							plSWFR=true;
						}
						if(CargaCliente()){
                            CargaClasesCLI();
                            // A header with a non-blank supplier also needs its NE client record;
                            // when that record is missing the chain stops with a message.
                            // Otherwise both branches run the same sequence: load data, compute
                            // the footer, show the screen, then build the header, body and footer
                            // blocks in that order.
                            if(!oPedidosCab.getProveedor().trim().equals("")){
                                if(!CargaCliNE()){
							    	AvisoSale("No existe Cliente NE", "","");
							    }else{
							    	// Pantalla only reads the totals fields and arrays, so it has
							    	// to come after CargaDatos and CalcularPie; called earlier, it
							    	// would show the defaults instead.
							    	CargaDatos();
				                    CalcularPie();
							    	Pantalla();
							    	CargaParametros();
								    // Each block depends on the one before it; TestOcupa runs only
								    // when all three loaded, and the first block that fails names
								    // itself in the exit message.
								    if(CargaCABE1())	{
								    	if(CargaCUERPO1())	{
									    	if(CargaPIE1()){
									    		TestOcupa();
									    	}else{
									    		AvisoSale("Error cargando Pie", "","");
									    	}
									    }else{
									    	AvisoSale("Error cargando Cuerpo", "","");
									    }
								    }else{
								    	AvisoSale("Error cargando Cabecera", "","");
								    }
							    }

							}else{
								CargaDatos();
			                    CalcularPie();
						    	Pantalla();
						    	CargaParametros();
							    if(CargaCABE1())	{
							    	if(CargaCUERPO1())	{
								    	if(CargaPIE1()){
								    		TestOcupa();
								    	}else{
								    		AvisoSale("Error cargando Pie", "","");
								    	}
								    }else{
								    	AvisoSale("Error cargando Cuerpo", "","");
								    }
							    }else{
							    	AvisoSale("Error cargando Cabecera", "","");
							    }
							}
						}else{
							AvisoSale("No existe Cliente", "","");
						}
					}else{
						Aviso("No existe Documento");
					}
				}else{
					Aviso("Agente err\u00c3\u00b3neo");
				}	
			}else{
				Aviso("Error leyendo generales");
			}
		}else{
			Aviso("No existe Base de Datos");
		}
		// This listener and the PDF listener are attached after the loading chain on every path,
		// including the ones that stopped early.
		btninfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the document key using the same lower-case keys this activity reads, plus
				// the agent's COB and CAM values and tota=1; it therefore needs oAgente to be
				// loaded.
				Intent intent = new Intent(arg0.getContext(),
						FrmDocActual.class);
				Bundle bundle = new Bundle();

				bundle.putString("pedido", pcShPedido);
				bundle.putInt("ejercicio", piShEjer);
				bundle.putString("serie", pcShSerie);
				bundle.putInt("centro", piShCentro);
				bundle.putString("emisor", pcShEmisor);
				bundle.putFloat("numero", pdShNumero);

				bundle.putString("ageCOB", oAgente.getCOB());
				bundle.putString("AgeCAM", oAgente.getCAM());
				bundle.putInt("tota", 1);

				intent.putExtras(bundle);

				startActivity(intent);

			}
		});

		imPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// CargaPath runs before CreandoPDF is started, so the PDF task sees the path
				// fields already set on this click.
				CargaPath();
                new CreandoPDF().execute();
			}
		});
		// With licence code "GDT" the two tax-column headers are relabelled to IGIC. This runs
		// last, so it overrides the layout text after all the data has been shown.
		if (pcShLicencia.trim().equals("GDT")){
			tvIva.setText("%IGIC");
			tvCuotaIva.setText("Cuotas IGIC ");
		}


	}

	/**
	 * Writes the computed totals into the labels. Tax rows are all-or-nothing per slot: with
	 * pdBas0=120 and pdBas1=0, only row 1 is filled and row 2 keeps its layout text. Both Tip
	 * labels of a row receive the same arrTip entry.
	 */
	private void Pantalla() {
		tvTip.setText(pcShDocDoc);
		tvDoc.setText(pcShPedido);
		if(pdBas0!=0){
			tvTip11.setText(arrTip[0]);
			tvSub1.setText(arrSub[0]);
			tvDto1.setText(arrDto[0]);
			tvBas1.setText(arrBas[0]);
			tvTip21.setText(arrTip[0]);
			tvIva1.setText(arrIva[0]);
			tvcIva1.setText(arrCIva[0]);
			tvReq1.setText(arrReq[0]);
			tvcReq1.setText(arrCReq[0]);
		}
		if(pdBas1!=0){
			tvTip12.setText(arrTip[1]);
			tvSub2.setText(arrSub[1]);
			tvDto2.setText(arrDto[1]);
			tvBas2.setText(arrBas[1]);
			tvTip22.setText(arrTip[1]);
			tvIva2.setText(arrIva[1]);
			tvcIva2.setText(arrCIva[1]);
			tvReq2.setText(arrReq[1]);
			tvcReq2.setText(arrCReq[1]);
		}
		if(pdBas2!=0){
			tvTip13.setText(arrTip[2]);
			tvSub3.setText(arrSub[2]);
			tvDto3.setText(arrDto[2]);
			tvBas3.setText(arrBas[2]);
			tvTip23.setText(arrTip[2]);
			tvIva3.setText(arrIva[2]);
			tvcIva3.setText(arrCIva[2]);
			tvReq3.setText(arrReq[2]);
			tvcReq3.setText(arrCReq[2]);
		}
		if(pdBas3!=0){
			tvTip14.setText(arrTip[3]);
			tvSub4.setText(arrSub[3]);
			tvDto4.setText(arrDto[3]);
			tvBas4.setText(arrBas[3]);
			tvTip24.setText(arrTip[3]);
			tvIva4.setText(arrIva[3]);
			tvcIva4.setText(arrCIva[3]);
			tvReq4.setText(arrReq[3]);
			tvcReq4.setText(arrCReq[3]);
		}		
		// Optional amounts are written only when nonzero and are formatted to 2 decimals with
		// MdShared.fFormataVer; a zero amount keeps the layout's text rather than showing 0.
		if(pdPV!=0)tvPV.setText(MdShared.fFormataVer(pdPV, 2));
		if(pdTR!=0)tvTR.setText(MdShared.fFormataVer(pdTR, 2));
		if(pdFinan1!=0)tvFinan1.setText(MdShared.fFormataVer(pdFinan1, 2));
		if(pdGesFac!=0)tvGesFac.setText(MdShared.fFormataVer(pdGesFac, 2));
		if(pdLog!=0)tvLog.setText(MdShared.fFormataVer(pdLog, 2));
		// The document total is written unconditionally, so it is shown even when it is zero.
		tvTOT.setText(MdShared.fFormataVer(pdTOT, 2));
		// The exact trimmed type "Pedido" (case-sensitive) hides the payment and cash rows with
		// GONE, so they take no space. Every other document type shows both amounts, zero
		// included.
		if(oPedidosCab.getDocDoc().trim().equals("Pedido")){
			tvPAG.setVisibility(View.GONE);
			tvEFE.setVisibility(View.GONE);
			lblPAG.setVisibility(View.GONE);
			lblEFE.setVisibility(View.GONE);
		}else{
			tvPAG.setText(MdShared.fFormataVer(pdPAG, 2));
			tvEFE.setText(MdShared.fFormataVer(pdEFE, 2));
		}
	}
}
