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
import welrozo.bbdd.GestorPedIVA;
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
import android.database.Cursor;
import java.util.Locale;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.widget.LinearLayout;
import androidx.core.content.FileProvider;
import android.os.AsyncTask;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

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
	/**
	 * Agent settings; fxCPrE reads the characters at positions 8 and 9 of its CAM string to decide
	 * whether residue charges and the PV amount are written on a new sub-line.
	 */
	/**
	 * getIMP() character at index 7 switches package counting on when it is "1"; getNomArt() "2"
	 * affects the description source.
	 */
	private Agente oAgente;
	/**
	 * Only getPlus() is read; when its character at index 6 is "1", both key branches re-pad the
	 * first 15 characters of the key.
	 */
	/**
	 * General settings: decimals for quantity, price and discount rounding, the packaging switch,
	 * and the sign rule at position 5 of getcVar2.
	 */
	/**
	 * Read only through getPlus(); PrEX goes ahead only when the character at index 7 is "1".
	 */
	/**
	 * Provides the decimal counts for quantities (DeciCan), prices (DeciPre) and percentage
	 * discounts (DeciDto).
	 */
	//------------------------------------------------------------------------------------------------
	private General oGeneral;
	/**
	 * Article of the sub-line being built; the INSERT reads many of its columns, so it must hold
	 * the article chosen for the current promotion.
	 */
	private Articulo oArticulo;
	/**
	 * Read only through getCliSW(); PrEX goes ahead only when the character at index 21 is "1".
	 */
	/**
	 * Customer whose data fills the D rows, unless plSWFR sends CargaCABE1 to the document's own
	 * fiscal data instead.
	 */
	private Cliente oCliente;
	/**
	 * Read only when the document's provider field is not blank; its origin code then replaces the
	 * customer code.
	 */
	private NEClientes oNECli;
	/**
	 * Packaging article filled by leeArtEnv; fxCPrE reads it only after that call returns true.
	 */
	/**
	 * Container article that LineaPREX reads the tare from after leeArtEnv returns true.
	 */
	private Articulo oArtEnv;
	private Series oSerie;
	private TabLogi oTabLogi;
	private TabGesFac oTabGesFac;
	/**
	 * Order header; its document type and its TipoTR and TR flags decide packaging and residue
	 * handling for the inserted sub-lines.
	 */
	/**
	 * Order header whose residue flags (getTipoTR, getTR) decide whether the line carries a
	 * residue charge.
	 */
	/**
	 * Order header whose pedido, ejercicio, serie, centro, terminal and numero form the key of
	 * every order query.
	 */
	/**
	 * The order header's supplier, document type, centre and series decide which texts and which
	 * series name are loaded.
	 */
	private PedidosCab oPedidosCab;
	/**
	 * Holds the anchor order line read back by number in the third pass; its article, description,
	 * price, discount and packaging values are the defaults copied into the new sub-line.
	 */
	/**
	 * Overwritten with each order line as it is read; only the current line is ever held.
	 */
	private PedidosLin oPedidosLin;
	private TmpNewArt oTmpNewArt;
	/**
	 * Residue group read through gestorTR for the article's group; its type and amount go into the
	 * fiTR and fdITR columns.
	 */
	private Residuos oResiduos;
	private TmpCalProm oTmpCalProm;
	/**
	 * Promotion definition for the current bucket; null when no definition matches the key.
	 */
	private PromExt oPromExt;
	private TmpCalOfe oTmpCalOfe;
	private TmpIvas oTmpIvas;
	private Ofertas oOferta;
	/**
	 * Last gift entry read by NuevaPrEX; it is replaced on every pass and is null when lee finds
	 * no entry for that number.
	 */
	private TmpSelAs oTmpSelAs;
	private Entrega oEntrega;
	private GestorBD myBDAdapter;
	/**
	 * Shared by every gestor and by the raw queries; it must be open before CargaDatos and is
	 * closed only in Salida.
	 */
	/**
	 * Both lookups query this database, and both dereference it without a null check.
	 */
	/**
	 * Open database that every query, delete and insert in fxCPrE goes through.
	 */
	/**
	 * All raw queries in this class run on this handle, so it must be open before fxPxE or
	 * NexTramo is called.
	 */
	/**
	 * Open database used for the PromExt query; the exclusion counts go through ExecuteScalar
	 * instead.
	 */
	/**
	 * Single writable database opened by AbrirBD and shared by every gestor built in
	 * CargaGestores.
	 */
	// BBDD y TABLAS
	// database
	/**
	 * Database handle used by every raw query in CargaCUERPO1: order lines, Propios, Articulos,
	 * PedLinTRZ, KITS, EnvaseLin and PedidosIVA.
	 */
	/**
	 * Open database that both methods query; it must be set before either method is called.
	 */
	private SQLiteDatabase db;
	/**
	 * Article access, used to read the anchor's article, a gift article and the article class
	 * string.
	 */
	/**
	 * Used by TienePrese and leeArtEnv for article lookups.
	 */
	// gestor de acceso a datos (tabla)
	/**
	 * Supplies article descriptions by code and presentation, for offer or special-price sublines
	 * and for kit components.
	 */
	private GestorArt gestorART;
	private GestorGeneral gestorGEN;
	private GestorAgente gestorAGE;
	private GestorCliente gestorCLI;
	private GestorNECli gestorNECLI;
	private GestorGesFac gestorGESFAC;
	private GestorPedCAB gestorPEDCAB;
	/**
	 * Order-line access: deleting a sub-line, reading a line, counting sub-lines, checking whether
	 * a line exists and issuing the next row id.
	 */
	/**
	 * Gives NuevaPrEX the last line number and the subline count of the pedido, computed again
	 * before every gift line.
	 */
	/**
	 * Reads the full order line for each line/subline pair returned by the first query.
	 */
	private GestorPedLIN gestorPEDLIN;
	private GestorPedLinTRZ gestorPEDLINTRZ;
	/**
	 * Access to TmpNewArt rows, which can name an alternative gift article for types 3 and 7.
	 */
	/**
	 * The result of lee12(12) decides which source NuevaPrEX turns into lines.
	 */
	private GestorTmpNew gestorTmpNew;
	private GestorResiduos gestorTR;
	/**
	 * Looks up the promotion definition from the fields packed into an accumulated promotion key.
	 */
	private GestorPromExt gestorPROMEXT;
	private GestorTmpCalOfe gestorTMPOF;
	private GestorOfertas gestorOFERTA;
	/**
	 * Temporary per-VAT-code store; fxOrdenaDiva reads a record by code and writes the new bases
	 * back with Acumula.
	 */
	private GestorTmpIvas gestorTMPIVAS;
	/**
	 * Destination of every GrabaTmp row. The first argument is "C" for header rows, "D" for
	 * customer rows and "F" for the foot row.
	 */
	/**
	 * Receives every formatted record through GrabaTmp, with record type, sequence number, full
	 * text, separate column values and a numeric amount.
	 */
	private GestorTmpImp gestorIMP;
	/**
	 * Gift list for one pass: fxPxE writes it with Graba using consecutive numbers from 1, and
	 * NuevaPrEX reads it back by number with lee.
	 */
	private GestorTmpSel gestorTmpSel;
	/**
	 * Read in TipoDocu with the client code and the delivery number to fill the shipping address
	 * box.
	 */
	/**
	 * Reads the delivery address for pcCli and the three-digit piDE suffix in CargaCABE1.
	 */
	private GestorEntrega gestorENT;
	private GestorLogi gestorTABLOGI;
	private GestorSerie gestorSERIE;
	/**
	 * Access to the TmpCalProm scratch table, whose rows are found by pcDos, promotion key and
	 * negative flag.
	 */
	private GestorTmpCalProm gestorTMPROM;
	// =============================
	// Campos PEDCAB
	// =============================
	/**
	 * These fields identify the order. They build the PedidosLin WHERE clause in fxOrdena and the
	 * BorraSubLineas calls in Salida. pcShEmisor must parse as an integer, or both paths throw.
	 */
	/**
	 * Key of the order being recalculated (order, year, series, centre, emitter, number), used in
	 * every PedidosLin read, delete and insert here.
	 */
	/**
	 * Together with the five fields below, identifies the order whose lines are read, deleted and
	 * inserted; the emitter is converted with StringToInteger in queries but written as text in
	 * the INSERT.
	 */
	/**
	 * These six fields together form the pedido key, passed unchanged to LineaLAST and
	 * NumSubLineas; pcShEmisor goes through StringToInteger on every call.
	 */
	/**
	 * Key of the current order (pcShPedido through pdShNumero), used only to filter PedidosLin in
	 * BaseTOTAL. pcShEmisor must parse as an integer, or the line query throws and is reported as
	 * BaseTOTAL(2).
	 */
	private String pcShPedido;
	private int piShEjer;
	private String pcShSerie;
	private int piShCentro;
	private String pcShEmisor;
	/**
	 * Keys of the order the new line belongs to. They are used both for the duplicate check and as
	 * the first columns of the INSERT.
	 */
	private float pdShNumero;
	private String pcShDocDoc;
	private String pcDocReco;
	// =============================
	// MUSUARIOS
	// =============================
	/**
	 * VAT and surcharge rates (pdPivaFin, pdPreqFin) and amounts (pdCIVAFin, pdCREQFin) on the
	 * financing, taken from the TmpIvas row of the order's FinIVA type.
	 */
	private float pdCIVAFin ;
	private float pdCREQFin ;
	private int piPieLogTiva ;
	private int piPieGesTiva ;
	/**
	 * Running order totals that CalcuLogi reads; CalcuLogi turns a negative weight positive in
	 * this field itself and leaves it that way.
	 */
	//PESO TOTAL PEDIDO
	/**
	 * Weight, volume and amount accumulated from lines for logistics when the order's FacLog is
	 * "1".
	 */
	private float pdPieLogPes = 0;
	//VOLUMEN TOTAL PEDIDO
	private float pdPieLogVol = 0;
	//IMPORTE TOTAL PEDIDO
	private float pdPieLogImp = 0;
	/**
	 * Logistics amount and the VAT type it is booked under in TmpIvas.
	 */
	private float pdPieLogi ;
	/**
	 * Management fee amount and its VAT type, only set for documents other than "Pedido".
	 */
	private float pdPieGesFac ;
	/**
	 * When true, the discount column pcWL[8] is built for valued lines.
	 */
	private boolean plUSUDto ;
	/**
	 * When true, the lot column on the main record is blanked and every lot of the line is written
	 * as its own record.
	 */
	private boolean plUSULotSub ;
	/**
	 * Combined with the agent's NomArt to pick where a main line's description comes from; see the
	 * description branch in CargaCUERPO1.
	 */
	private boolean plUSUResum ;
	private boolean plUSUImpPress ;
	private String pcNomSerie;
	/**
	 * pcDocReco "1" skips the optional pre-steps in CalcularPie and the subline deletion in
	 * Salida. pcTipoTRZ "0" skips the PedLinTRZ deletion. pcProvNota and pcDos are copied from the
	 * header in CargaDatos.
	 */
	/**
	 * Part of the TmpCalOfe lookup key together with the recovery flag and the offer key, so the
	 * scratch rows are grouped per pcDos value as well.
	 */
	/**
	 * First part of every TmpCalProm lookup, passed to lee, GrabaTmp and ReGrabaTmp.
	 */
	/**
	 * When "1", VAT types of lines, logistics and fee are forced to 0 if the matching character of
	 * oGeneral.getGesDOS() is "0".
	 */
	/**
	 * Compared as "1" and "0". "1" adds the code or "(Nueva Alta)" to the name. "0" also prints
	 * the address rows D2 to D4. Any other value prints only the name row.
	 */
	/**
	 * Layout switch compared with "0" and "1". "0" adds the VAT breakdown and "s"-flagged lines;
	 * "1" adds a blank line before the totals, drops the signature captions and the Factura
	 * payment name.
	 */
	//------------------------------------------------------------------------------------------------
	//PARAMETROS USUARIO/LINEA
	private String pcDos;
	/**
	 * Customer key passed with the piDE suffix to gestorENT.lee.
	 */
	/**
	 * Client code, bound as the first parameter of the Propios lookup.
	 */
	private String pcCli;
	// VARIABLES
	/**
	 * Formatted with "%03d", so 7 becomes "007". In the customer code it is appended only when
	 * non-zero, but the delivery lookup always uses it, 0 giving "000".
	 */
	/**
	 * Matched against Propios.fiPropDE in the client-own-code lookup.
	 */
	private int piDE;
	private String pcNEPed;
	private String pcNEAlb;
	private float pdPieEfe;
	private float pdPiePag;
	/**
	 * Next fiImpLin value to print. doInBackground resets it to 1, and rows whose number is below
	 * it are skipped, so each page's query resumes after the last printed line.
	 */
	private int piLinYaImp;
	/**
	 * Set in CargaGenerales from the character at index 12 of oGeneral.getFun().
	 */
	/**
	 * Trace type; a trimmed value of "0" skips both lot lookups.
	 */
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
	/**
	 * pdBas0..pdBas3 hold the rounded base written to the same slot as the arrays.
	 */
	private float pdBas0 = 0;
	private float pdBas1 = 0;
	private float pdBas2 = 0;
	private float pdBas3 = 0;
	/**
	 * These footer totals are set to 0 at the start of every fxPxE run, before any PrEX check, so
	 * they are zero even when PrEX is skipped.
	 */
	private float pdTOTALBases;
	private float pdGesFac;
	private float pdTOT;
	/**
	 * Grand total printed on the totals line.
	 */
	private float pdTOTAL;
	/**
	 * Every tier threshold is compared against this total; it starts at 0, and a value of 0 or
	 * less stops PrEX at the positive-total check.
	 */
	/**
	 * Grand total: financing plus bases, VAT, surcharge, fcFia amount and financing taxes, rounded
	 * to 2 decimals.
	 */
	private float pdTOTALREGA = 0;

	/**
	 * After a scan that wrote gifts, piOkTramo holds the reached tier (1 to 5), piNumArtOkTramo
	 * holds that tier's article count, which bounds the NuevaPrEX loop, and piSigTramo holds the
	 * next tier or 0; after a scan with no gifts, all three are reset as shown in fxPxE.
	 */
	private int piSigTramo = 0;
	private int piOkTramo = 0;
	private int piNumArtOkTramo = 0;
	/**
	 * Holds the exact query text used for the tier scan.
	 */
	private String pcClaTramo;
	/**
	 * Invoice mode compared with the winner's application flag: 1 drops conditions flagged "0", 2
	 * drops those flagged "1", and 0 keeps all of them.
	 */
	private int piFactura = 1;
	/**
	 * Shared values written by pLeeCanPreOfe10 and pLeeCanProOfe07: fxCOfe sets them to zero
	 * before each call and reads them right after, so a stale value from an earlier group never
	 * counts.
	 */
	/**
	 * This field and pdPre10 are written only by pLeeCanPreOfe10, and only for a nonzero quantity,
	 * so a zero quantity leaves the previous values in place.
	 */
	// Aplicacion de precio/descuento de oferta cantidad
	/**
	 * Out-values of pLeeCanPreOfe10 and pLeeCanProOfe07: how a table promotion applies and its
	 * value, and the step and extra quantity for type 7.
	 */
	private int piApl10 = 0;
	// Precio de oferta
	private float pdPre10 = 0;
	/**
	 * This field and pdAdi07 are overwritten on every call of pLeeCanProOfe07, including with 0
	 * when nothing qualifies.
	 */
	// Cantidad de Oferta
	private float pdCan07 = 0;
	// Numero de Oferta
	private float pdAdi07 = 0;
	/**
	 * Only the value 12 leads to the tier scan.
	 */
	/**
	 * Type and class that LineaPREX writes unchanged to fiPrETipo and fcPrECla.
	 */
	/**
	 * Output: the promotion type of the chosen condition, written only when its record is found.
	 */
	private int piPolTip;
	/**
	 * A blank value after trim stops PrEX; otherwise its first 85 characters are the key searched
	 * in PrxTabPolPro.
	 */
	/**
	 * Output key: the 101-character condition key plus a 15-character suffix; it is left unchanged
	 * when no condition is chosen or an error occurs.
	 */
	private String pcPolCla;
	private float pdFia;
	private boolean plYesFin;
	private boolean plSD;
	private int piPress;
	private String pcCodArt;
	/**
	 * Sum of net amounts of lines whose fcFia is "1"; added to the total in BaseTOTALT after the
	 * per-type loop.
	 */
	private float pdPieFianza = 0;
	/**
	 * Chooses the quantity shown as requested: 2 uses CANLog, 3 uses CANCom, and any other value
	 * keeps CANCsm.
	 */
	private int piUSUTipAgru ;
	private int piXXPapel ;
	/**
	 * When true, each article line looks for a client-own code and name in Propios.
	 */
	private boolean plPropios ;
	private boolean plRecEqu ;
	/**
	 * Set in CargaDatos when the client is "NUEVO CLIE". When true, CalcularPie skips fxCOfe,
	 * fxCPrE and fxPxE.
	 */
	/**
	 * Latch read and set in DatosCli; once true it stays true for this instance, so later pages
	 * keep the alternate customer block.
	 */
	/**
	 * Once true, it is never reset here. It makes CargaCABE1 print the document's fiscal data in
	 * place of oCliente's.
	 */
	/**
	 * When true, CargaCliente succeeds without reading the client or the delivery.
	 */
	private boolean plSWFR ;
	/**
	 * Decoded from the agent's line string by CargaParamUSU; the flags are only ever set to true
	 * there, so each keeps false when its character is not the expected one.
	 */
	private boolean plUSUSepCod ;
	private boolean plUSUSepTip ;
	private boolean plUSUSepCan ;
	private boolean plUSUSepPre ;
	private boolean plUSUSepDto ;
	private boolean plUSUSepLog ;
	/**
	 * Each separator flag, when true, puts one space in a fixed pcWL slot between columns: Lot→16,
	 * Dto→15, Pre→14, Cod→1, Tip→6, Log→12 and Des→11.
	 */
	private boolean plUSUSepLot ;
	private boolean plUSUSepDes ;
	private boolean plEntryCan;
	private boolean plCanceFin;
	/**
	 * Client classes as a string of codes, each followed by a semicolon; a condition's class C is
	 * accepted only when "code;" occurs in it, so "CD" passes against "AB;CD;".
	 */
	private String pcClasesCLI;
	private String pcClasesART;
	// VARIABLES USUARIO
	/**
	 * Code column width; with plUSUImpPress the column is 4 wider to hold "/" and a three-digit
	 * presentation.
	 */
	private int piUSUCod;
	/**
	 * Description width; descriptions are padded to 50 before being cut to this, so it must not
	 * exceed 50.
	 */
	private int piUSUDes;
	private int piUSUTip;
	/**
	 * Width for quantity columns: served quantity, lot quantities, kit quantities and the
	 * container deposit and sale columns.
	 */
	private int piUSUCan;
	private int piUSUPre;
	private int piUSUDto;
	/**
	 * Width for line and container amounts; the container heading "Importe" is cut to this plus 3.
	 */
	private int piUSUImp;
	/**
	 * Lot column width; 0 turns off the lot lookup, and a lot code is left-padded and then cut to
	 * exactly this width.
	 */
	private int piUSULot;
	/**
	 * Width for the requested-quantity column; after padding to 5 the column is cut to this plus
	 * 1, so it must be at most 4.
	 */
	private int piUSUAgru;
	/**
	 * Licence code read by leeParametros. It selects tax labels, extra blank header lines and the
	 * fiscal-data layout.
	 */
	/**
	 * Compared after trimming: "BRR" enables the (O)/(P) description prefix on sublines, and "GRE"
	 * or "SDM" moves the lot column next to the description.
	 */
	/**
	 * Compared with GRE, SDM and PJL to change column labels and the column order of the title; it
	 * must be non-null before CargaParamLIN runs, or the trim call throws and the title is left
	 * unbuilt.
	 */
	private String pcShLicencia ;
	/**
	 * Financing amount, assigned only when the order has a non-zero FinPorce, and clamped to zero
	 * when negative.
	 */
	private float pdFinan;
	/**
	 * Four entries each, one per tax slot, holding preformatted text that Pantalla copies straight
	 * into the labels; index k pairs with pdBas0..pdBas3.
	 */
	/**
	 * Display rows, one slot per nonzero tax type, filled in fxOrdenaT. The slot index is capped
	 * at 3, so a fifth or later tax type overwrites slot 3.
	 */
	private String[] arrTip = new String[4];
	private String[] arrSub= new String[4];
	private String[] arrDto= new String[4];
	private String[] arrBas= new String[4];
	private String[] arrIva= new String[4];
	private String[] arrCIva= new String[4];
	private String[] arrReq= new String[4];
	private String[] arrCReq= new String[4];
	/**
	 * Written only by fxTamC; never below 1 after that call.
	 */
	private float pdTamU;
	/**
	 * Sizes reset to zero before fxTamC is called for each subline and then written into fdTamC
	 * and fdTamU.
	 */
	/**
	 * Size values filled by fxTamC; both are zeroed before each call and written to fdTamU and
	 * fdTamC.
	 */
	/**
	 * Tare fields that LineaPREX resets to 0 before calling fxTamC and then writes to fdTamC and
	 * fdTamU.
	 */
	/**
	 * Written only by fxTamC; never below 1 after that call.
	 */
	private float pdTamC;
	/**
	 * Decimal places used by every Redondea call when accumulating bases and rounding charges.
	 */
	/**
	 * Decimal places used to round each line amount (quantity times price) before it is added to
	 * the scratch total and when the total is read back.
	 */
	/**
	 * Decimals used to round line amounts and per-unit PV, TR and quantity-based values.
	 */
	/**
	 * Decimals used to round a line or container amount before it is formatted.
	 */
	private int piDeciLin;
	/**
	 * pdPieFianza and the pdPieLog* sums are reset at the start of fxOrdena. pdPV and pdTR are
	 * only added to with bSuma in fxOrdenaT.
	 */
	private float pdPivaFin;
	private float pdPreqFin;
	/**
	 * Optional header text lines. A line is skipped unless it holds non-blank text, so the
	 * defaults of "" print nothing.
	 */
	/**
	 * Foot text. CargaCABE1 overwrites it with its 60-character form.
	 */
	/**
	 * Header and footer texts; they stay empty when no row matches.
	 */
	/**
	 * Column title line assembled from the label prefixes in CargaParamLIN.
	 */
	private String pcTXTCAB1 = "", pcTXTCAB2 = "", pcTXTCAB3 = "", pcTXTCAB4 = "",pcTXTCAB5 = "", pcWTITU = "",
	pcTXTPIE1 = "", pcTXTPIE2 = "", pcTXTPIE3 = "", pcTXTPIE4 = "",pcTXTPIE5 = "", pcDocuCAB = "", pcTipoDoc = "";
	/**
	 * Row counters that TestOcupa adds to from the print table, so they hold its result only when
	 * they start at zero.
	 */
	private int piXXCab ;
	/**
	 * Number of line rows to print; doInBackground divides it by 20 to get the page count and the
	 * remainder.
	 */
	private int piXXLin ;
	private int piXXPie ;
	private int piXXCorte ;
	private int piXXLibre ;

	/**
	 * Fixed capacity of 50 entries; because the array is final and sized here, any write past
	 * index 49 throws ArrayIndexOutOfBoundsException instead of growing.
	 */
	/**
	 * Column fragments for the record being built; slots 0–16 are used, and the container section
	 * reuses slots 0–4 with different meanings.
	 */
	/**
	 * Scratch buffer for a built footer line; only slot 0 is used here.
	 */
	//-----------------------------------------------------------------------------------------------
	private final String[] pcWL = new String[50];// atencion limitat nlinas
	/**
	 * Widths for pcWL slots 0 to 10; slots 1 and 6 are 1 or 0, meaning a separator present or
	 * absent.
	 */
	private final int[] piWLIN = new int[50];

	volatile boolean stopWorker;
    int readBufferPosition;
    byte[] readBuffer;
    private int iImpresora = 0;
    //------------------------------------------------------------------------------------------------
    private Dialog customDialog = null;
    /**
     * Running package count, raised per line when the agent's IMP flag is on. CargaCUERPO1 never
     * resets it, so whatever value it already holds is carried into the totals.
     */
    private int piTOTBultos;
    /**
     * VAT type returned by IniIVAS, or -1 when none was obtained; when not -1 it replaces the
     * configured logistics and fee VAT types.
     */
    private int piTivCli;
    /**
     * PrEX runs only when this is blank after trim.
     */
    private String pcProvNota;
    /**
     * Same fixed 50-entry limit as pcWL and piWLIN.
     */
    /**
     * Body lines per page, filled from slot 0 by TestOcupa; unused slots stay zero.
     */
    private final int[] piLinporPag = new int[50];// atencion limitat nlinas
	/**
	 * Decimal places used when quantities (fdCan and the envase quantities) are written into the
	 * inserted subline.
	 */
	/**
	 * Decimal places used when formatting quantities (piDeciCan), discounts (piDeciDto) and prices
	 * (piDeciPre) into the SQL text.
	 */
	private int piDeciCan;
	/**
	 * Decimal places used for the subline price, offer value and additional value, and for the
	 * tariff columns.
	 */
	private int piDeciPre;
	/**
	 * Decimals used to format discount values in the INSERT; piDeciCan, piDeciPre and piDeciLin do
	 * the same for quantities, prices and line amounts.
	 */
	private int piDeciDto;
	/**
	 * Each is 1 when the matching decimal count in oGeneral is non-zero, adding one character for
	 * the decimal comma to a column width, and 0 otherwise.
	 */
	private int piComaCan;
	private int piComaPre;
	private int piComaDto;

    // PDF
    /**
     * PDF output path and logo path, both filled by CargaPath.
     */
    //------------------------------------------------------------------------------------------------
    private String pcNomFac = "";
    private String pcNomLogo = "";
    /**
     * When the trimmed value is "0", the price, discount and amount columns of each line are not
     * filled, and container amounts print as zero; any other value, including the default "1",
     * prints them.
     */
    /**
     * "0" prints the document without amounts. CargaPIE1 then writes only reference and signature
     * lines, and TestOcupa reserves no spare body line.
     */
    /**
     * pcFValorada equal to 1 gives priced headings; any other value blanks the price, discount and
     * amount headings.
     */
    /**
     * Any value other than "0", after trimming, adds the TITUPIEPDF block before the total rows.
     */
    private String pcFValorada = "1";
	/**
	 * Body capacity of a page that also carries the footer (P) and of one that does not (G).
	 */
	private int piHuecoP=0;
	private int piHuecoG=0;

    private boolean plResul = false;

    // Fuentes PDF
    // FI VARIABLES USUARIO
    /**
     * arialSmall is used for the header labels, arial for the values, and arial15 only for the
     * total value.
     */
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

    /*
     * Computes the footer totals of an order document: per-tax-type bases, VAT and surcharge,
     * logistics and invoice-management charges, financing and the grand total. CargaDatos reads
     * decimal settings and loads the optional logistics and GesFac tables. CalcularPie then runs the
     * optional pre-steps, then fxOrdena and fxOrdenaT. fxOrdena resets TmpIvas and walks the order's
     * lines, summing deposit, logistics weight, volume and amount. fxOrdenaT reads TmpIvas back twice,
     * first to adjust bases and add charges, then to compute tax and fill the display arrays and pd*
     * totals. Salida deletes the 99999 sublines, closes db and finishes, so nothing may use db after
     * it.
     */
    private void Salida() {

        // Reception documents ("1") keep their sublines. Every other document deletes subline
        // 99999 of this order before leaving.
        if (!pcDocReco.trim().equals("1")) {
            gestorPEDLIN.BorraSubLineas(pcShPedido, piShEjer   , pcShSerie ,
                    piShCentro, StringToInteger(pcShEmisor), pdShNumero, 99999);
            // The PedLinTRZ sublines are removed only when pcTipoTRZ is not "0".
            if (!pcTipoTRZ.trim().equals("0")){
                gestorPEDLINTRZ.BorraSubLineas(pcShPedido, piShEjer   , pcShSerie ,
                        piShCentro , StringToInteger(pcShEmisor), pdShNumero , 99999);
            }
        }
        // db is closed after the deletions because the gestors use this same connection.
        if (db!= null) {
            db.close();
        }
        this.finish();
    }

    private void CargaDatos(){

        piDeciCan    = oGeneral.getDeciCan();
        piDeciDto    = oGeneral.getDeciDto();
        piDeciPre    = oGeneral.getDeciPre();
        // Takes the character at index 30 of getVarios(). The string must be at least 31
        // characters long, or substring throws.
        piDeciLin    = StringToInteger(oGeneral.getVarios().substring(30,31));
        // Line amounts are never rounded to fewer than two decimals, so a setting of 0 or 1
        // becomes 2.
        if (piDeciLin<2) piDeciLin=2;

        plSWFR = false;

        // oTabLogi stays null unless FacLog is "1". In that case fxOrdenaT adds no logistics
        // charge.
        if (oPedidosCab.getFacLog().trim().equals("1")) {
            gestorTABLOGI = new GestorLogi(db);
            oTabLogi      = gestorTABLOGI.leelogi();
        }

        // GesFac data is loaded only for documents other than "Pedido" with GesFac "1". fxOrdenaT
        // checks the same conditions plus a non-null oTabGesFac.
        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            if (oPedidosCab.getGesFac().trim().equals("1")) {
                gestorGESFAC = new GestorGesFac(db);
                oTabGesFac = gestorGESFAC.leeGesFac();
            }
        }

        if (oPedidosCab.getCliente().trim().equals("NUEVO CLIE")) plSWFR = true;

        pcProvNota = oPedidosCab.getProveedor();
        pcDos      = oPedidosCab.getDos();

    }

    private void CalcularPie() {

        // Reception documents skip the optional pre-steps but still have their totals recomputed
        // below.
        if (!pcDocReco.trim().equals("1")) {
            // The flag is the character at index 6 of getFun(). fxCOfe runs only when the order
            // has no supplier note and the client is not new.
            if (oGeneral.getFun().substring(6, 7).equals("1")) {
                if (pcProvNota.trim().equals("")) {
                    if (!plSWFR) fxCOfe();
                }
            }
            // The flag is the character at index 7 of getPlus().
            if (oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
                if (!plSWFR) {
                    fxCPrE();
                    fxPxE();
                }
            }
        }
        // fxOrdena must come first: it rebuilds TmpIvas and sets piTivCli and the logistics sums
        // that fxOrdenaT reads.
        fxOrdena();
        fxOrdenaT();
        // The breakdown is kept as the document's PedidosIVA, which the print and the document total read.
        if (!pcShPedido.trim().equals("") && !isFinishing()) new GestorPedIVA(db).GrabaTmpIvas(oPedidosCab.getPedido(),
                oPedidosCab.getEje(), oPedidosCab.getSerie(), oPedidosCab.getCentro(), oPedidosCab.getTermi(),
                oPedidosCab.getNumero());
    }

    private void fxOrdena() {

        pdPieFianza  = 0;
        pdPieLogPes  = 0;
        pdPieLogVol  = 0;
        pdPieLogImp  = 0;

        String cQuery;
        Cursor rdr2;

        try {
            // A failure here shows Aviso and continues. piTivCli then keeps its previous value,
            // and the override checks in fxOrdenaT compare it to -1.
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) {

            Aviso("ERROR (fxOrdena(1))");
        }

        try {

            // Selects this order's lines with fcTeleventa '0', in line and subline order. The year
            // is padded to 4 digits and the emitter to 2. The number is printed with %f and any
            // comma is swapped for a dot, because the default locale may use a comma decimal
            // separator that SQL would not read.
            cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, fdITR, fdPrTarifa, "
                    + "fcTipArt, fdPesCsm, fdVolCsm, "
                    + "fdCANAlm, fdPesAlm, fdVolAlm, "
                    + "fdCANLog, fdPesLog, fdVolLog, "
                    + "fdCANCom, fdPesCom, fdVolCom, "
                    + "fdCANCsm, "
                    + "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, "
                    + "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, "
                    + "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, "
                    + "fcEnvComCod, fiEnvComPrs, fdEnvComCan, "
                    + "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, "
                    + "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcPelTipoIva, "
                    + "fcArticulo "
                    + " FROM PedidosLin "
                    + " WHERE PedidosLin.fcPed = '" + pcShPedido + "'"
                    + " AND PedidosLin.fiEje = " +String.format(Locale.getDefault(),"%04d", piShEjer)
                    + " AND PedidosLin.fcSer = '" + pcShSerie + "'"
                    + " AND PedidosLin.fiCen = " +String.format(Locale.getDefault(),"%d", piShCentro)
                    + " AND PedidosLin.fiTer = " +String.format(Locale.getDefault(),"%02d", Integer.parseInt(pcShEmisor) )
                    + " AND PedidosLin.fdNum = " +String.format(Locale.getDefault(),"%f", pdShNumero).replace(",",".")
                    + " AND PedidosLin.fcTeleventa = '0'"
                    + " ORDER BY fiLinea, fiSublinea ";

            rdr2 = db.rawQuery(cQuery, null);

            if (rdr2.moveToFirst()) {
                do {
                    if (!rdr2.getString(0).trim().equals("0")) continue;
                    // Lines whose fcArticulo (column 47) is "***" add nothing to any total.
                    if (rdr2.getString(47).trim().equals("***")) continue;

                    float dCantidad = rdr2.getFloat(1);
                    // The line amount is quantity times fdPrecio. For example, 3 units at 10 gives
                    // 30 before any discount.
                    float dImp      = MdShared.bMultiplica(dCantidad, rdr2.getFloat(2));

                    // With fcTDto "%", fdDto is a percentage of the amount: 30 less bPorcen(30,
                    // 10). Otherwise fdDto is per unit, so a fdDto of 0.5 takes off 3 × 0.5 = 1.5,
                    // leaving 28.5.
                    if (rdr2.getFloat(3) != 0) {
                        if (rdr2.getString(4).trim().equals("%")) {
                            dImp = MdShared.bResta(dImp, MdShared.bPorcen(dImp, rdr2.getFloat(3)));
                        } else {
                            dImp = MdShared.bResta(dImp, MdShared.bMultiplica(dCantidad, rdr2.getFloat(3)));
                        }
                    }

                    // Rounding each line before it is summed means every footer total is a sum of
                    // rounded line amounts.
                    dImp = MdShared.Redondea(dImp, piDeciLin);

                    boolean lFianza = false;

                    // Any fcFia other than "0" marks a deposit line. Its amount goes into
                    // pdPieFianza and is passed on as lFianza.
                    if (rdr2.getString(8).trim().equals("0")) {
                    }else{
                        lFianza = true;
                        pdPieFianza = pdPieFianza + dImp;
                    }
                    // fxOrdenaDiva receives the rounded amount, the deposit flag, fcPelTipoIva and
                    // the line's PV, TR and tariff columns. fxOrdenaT later reads TmpIvas.
                    fxOrdenaDiva(lFianza, dImp, rdr2.getString(46), rdr2.getString(6),
                            dCantidad, rdr2.getFloat(7), rdr2.getString(6), rdr2.getString(8),
                            rdr2.getInt(9), rdr2.getFloat(10), rdr2.getFloat(2), rdr2.getFloat(11));
                    // Logistics sums are kept only when the order bills logistics.
                    if (oPedidosCab.getFacLog().trim().equals("1")) {
                        // Items of type "2" use the ordered quantity times the csm weight and
                        // volume.
                        if (rdr2.getString(12).trim().equals("2")) {
                            pdPieLogPes = pdPieLogPes + (dCantidad * rdr2.getFloat(13));
                            pdPieLogVol = pdPieLogVol + (dCantidad * rdr2.getFloat(14));
                            pdPieLogImp = pdPieLogImp + dImp;
                        } else {
                            // Other items use the first nonzero quantity among Alm, Log and Com,
                            // each with its own weight and volume. They fall back to fdCANCsm with
                            // the csm weight and volume. For example, Alm 0, Log 4 and PesLog 2.5
                            // add 10 to the weight.
                            if (rdr2.getFloat(15) != 0) {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(15) * rdr2.getFloat(16));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(15) * rdr2.getFloat(17));
                            } else if (rdr2.getFloat(18) != 0) {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(18) * rdr2.getFloat(19));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(18) * rdr2.getFloat(20));
                            } else if (rdr2.getFloat(21) != 0) {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(21) * rdr2.getFloat(22));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(21) * rdr2.getFloat(23));
                            } else {
                                pdPieLogPes = pdPieLogPes + (rdr2.getFloat(24) * rdr2.getFloat(13));
                                pdPieLogVol = pdPieLogVol + (rdr2.getFloat(24) * rdr2.getFloat(14));
                            }
                            pdPieLogImp = pdPieLogImp + dImp;
                        }
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();
        } catch (Exception e) {

            Aviso("ERROR (fxOrdena(2))");
        }
    }

    /**
     * Runs two passes over TmpIvas. The first adjusts each base and folds in the logistics and
     * GesFac charges. The second computes tax per type and sets the totals.
     */
    private void fxOrdenaT() {

        Cursor rdr1;
                    String cQuery;
                    float dDto;
                    float dBas;
                    float dPorIva;
                    float dCIVA  = 0;
                    float dCIVASc= 0;
                    float dCREQ  = 0;
                    float dCREQSc= 0;
                    float dPorReq = 0;
                    float dCIVAPV, dCIVATR;
                    float dCREQPV = 0;
                    float dCREQTR = 0;
                    float dTot = 0;

                    float dTotEnv = 0;
                    float dBas1   = 0;
                    int iPan     = 0;

        try {
                cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";

                rdr1 = db.rawQuery(cQuery, null);

                if (rdr1.moveToFirst()) {
                    do {
                        dDto = 0;
                        // Each base is rounded to 2 decimals. The header's DtoQto percentage of
                        // fdTmpBaD is added with bSuma, and the same dDto is stored back by
                        // AcumulaI.
                        dBas  = MdShared.Redondea(rdr1.getFloat(1), 2);
                        if (oPedidosCab.getDtoQto() != 0) {
                            dDto = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(2), oPedidosCab.getDtoQto()), 2);
                            dBas = MdShared.bSuma(dBas, dDto);
                        }
                        // PV bases join the taxable base only when Verde is "1" or "2". TR bases
                        // are always added.
                        if (oGeneral.getVerde().trim().equals("1") ||
                                oGeneral.getVerde().trim().equals("2")) {
                            dBas = MdShared.bSuma(dBas, rdr1.getFloat(3));
                        }
                        dBas = MdShared.bSuma(dBas, rdr1.getFloat(4));
                        // dBas1 is the running sum of all adjusted bases. It decides whether
                        // logistics applies and is the input to CalGes.
                        dBas1 = MdShared.bSuma(dBas1, dBas);
                        gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
                    } while (rdr1.moveToNext());
                }
                rdr1.close();
                if (oPedidosCab.getFacLog().trim().equals("1")) {
                    // With the character at index 3 of getPlus() equal to "0" and no base at all,
                    // the logistics charge is zeroed.
                    if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
                        pdPieLogi = 0;
                        piPieLogTiva = 0;
                    }else{
                        if (oTabLogi != null) {
                            pdPieLogi = CalcuLogi();
                            piPieLogTiva = oGeneral.getTivaLog();
                            // A client tax type from IniIVAS replaces the default unless it is -1.
                            // For a DOS order, a "0" at index 1 of getGesDOS() forces tax type 0.
                            if (piTivCli != -1) piPieLogTiva = piTivCli;
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0"))
                                piPieLogTiva = 0;
                            oTmpIvas    = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                            // The charge is added onto the existing base of its tax type, so it is
                            // taxed with that type in the second pass.
                            dBas        = MdShared.bSuma(oTmpIvas.getBas(), pdPieLogi);
                            gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
                            dBas1 = MdShared.bSuma(dBas1, pdPieLogi);
                        }
                    }
                }
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                    if (oPedidosCab.getGesFac().trim().equals("1")) {
                        if (oTabGesFac != null) {
                            // CalGes receives dBas1 after the logistics charge was added, so
                            // logistics must be folded in first.
                            pdPieGesFac  = CalGes(dBas1);
                            piPieGesTiva = oGeneral.getTivaGF();
                            if (piTivCli != -1) piPieGesTiva = piTivCli;
                            // The same overrides as for logistics apply, with the DOS flag read
                            // from index 2 of getGesDOS().
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2, 3).equals("0"))
                                piPieGesTiva=0;
                            oTmpIvas     = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                            dBas         = MdShared.bSuma(oTmpIvas.getBas(), pdPieGesFac);
                            gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
                            dBas1 = MdShared.bSuma(dBas1, pdPieGesFac);
                        }
                    }
                }

                pdTOTALBases = 0;

                cQuery = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq, fdTmpDto FROM TmpIvas ORDER BY fiTmpTip";

                rdr1 = db.rawQuery(cQuery, null);

                if (rdr1.moveToFirst()) {
                    do {
                        // Rows of tax type 0 get no tax computed and no display slot. They still
                        // count toward dTot and pdTOTALBases.
                        if (rdr1.getInt(0) != 0) {
                            dDto   = MdShared.Redondea(rdr1.getFloat(7), 2);
                            dBas   = MdShared.Redondea(rdr1.getFloat(1), 2);
                            float dBasProm = MdShared.Redondea(rdr1.getFloat(3), 2);
                            dCIVASc = 0;
                            dCREQSc = 0;
                            dPorIva = MdShared.Redondea(rdr1.getFloat(2), 2);

                            // For example, a base of 100.00 at rate 21 gives tax of bPorcen(100,
                            // 21), rounded to 2 decimals.
                            dCIVA   = MdShared.Redondea(MdShared.bPorcen(dBas, dPorIva), 2);

                            // A promotional base is taxed into dCIVA when TivaProm is 2. When
                            // TivaProm is 1 it goes into the separate dCIVASc instead.
                            if (dBasProm != 0) {
                                if (oGeneral.getTivaProm() == 2)
                                    dCIVA = MdShared.bSuma(dCIVA, MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2));
                                if (oGeneral.getTivaProm() == 1)
                                    dCIVASc = MdShared.Redondea(MdShared.bPorcen(dBasProm, dPorIva), 2);
                            }

                            // PV and TR bases are taxed at the row's rate but kept apart from
                            // dCIVA for AcumulaIVAS.
                            dCIVAPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(2)), 2);
                            dCIVATR = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(2)), 2);

                            pdPV = MdShared.bSuma(pdPV, rdr1.getFloat(4));
                            pdTR = MdShared.bSuma(pdTR, rdr1.getFloat(5));

                            // The equivalence surcharge is computed only when the header's
                            // RegFisReq is "1". Otherwise dCREQ and dPorReq keep their previous
                            // values.
                            if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                                dPorReq = rdr1.getFloat(6);
                                dCREQ = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(1), dPorReq), 2);
                                if (rdr1.getFloat(3) != 0) {
                                    if (oGeneral.getTivaProm() == 2)
                                        dCREQ = MdShared.bSuma(dCREQ, MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2));
                                    if (oGeneral.getTivaProm() == 1)
                                        dCREQSc = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(3), rdr1.getFloat(6)), 2);
                                }

                                dCREQPV = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(4), rdr1.getFloat(6)), 2);
                                dCREQTR = MdShared.Redondea(MdShared.bPorcen(rdr1.getFloat(5), rdr1.getFloat(6)), 2);
                            }
                            gestorTMPIVAS.AcumulaIVAS(rdr1.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);
                            // The subtotal shown is the base minus the discount, formatted to 2
                            // decimals.
                            arrSub [iPan] = MdShared.fFormataVer(dBas - dDto, 2);
                            arrDto [iPan] = MdShared.fFormataVer(dDto       , 2);
                            arrTip [iPan] = String.format(Locale.getDefault(), "%d", rdr1.getInt(0));
                            arrBas [iPan] = MdShared.fFormataVer(dBas       , 2);
                            arrIva [iPan] = MdShared.fFormataVer(dPorIva    , 2);
                            arrCIva[iPan] = MdShared.fFormataVer(dCIVA      , 2);
                            arrReq [iPan] = MdShared.fFormataVer(dPorReq    , 2);
                            arrCReq[iPan] = MdShared.fFormataVer(dCREQ      , 2);

                            if (iPan == 0) pdBas0 = dBas;
                            if (iPan == 1) pdBas1 = dBas;
                            if (iPan == 2) pdBas2 = dBas;
                            if (iPan == 3) pdBas3 = dBas;
                            iPan = iPan + 1;
                            if (iPan > 3) iPan = 3;
                        }
                        // dTot sums the unrounded stored base plus this row's tax and surcharge.
                        // It is the base for financing and for pdTOTAL.
                        dTot = dTot + rdr1.getFloat(1) + dCIVA + dCREQ;

                        pdTOTALBases = MdShared.bSuma(pdTOTALBases,rdr1.getFloat(1));

                    } while (   rdr1.moveToNext() );
                }
                rdr1.close();
                // Financing is a percentage of dTot rounded to 2 decimals. A negative result is
                // clamped to 0 just below.
                if (oPedidosCab.getFinPorce() != 0) {
                    pdFinan = MdShared.Redondea(MdShared.bPorcen(dTot, oPedidosCab.getFinPorce()), 2);
                }
                if (pdFinan < 0 ) pdFinan = 0;
                if (pdFinan != 0) {
                    // Financing is taxed only when the header names a FinIVA type. It then uses
                    // that TmpIvas row's rate, and its surcharge rate when RegFisReq is "1".
                    if (oPedidosCab.getFinIVA() != 0) {
                        oTmpIvas  = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());

                        pdPivaFin = oTmpIvas.getIVA();
                        pdCIVAFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getIVA()), 2);

                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            pdPreqFin = oTmpIvas.getREQ();
                            if (pdPreqFin != 0) {
                                pdCREQFin = MdShared.Redondea(MdShared.bPorcen(pdFinan, oTmpIvas.getREQ()), 2);
                            }
                        }
                    }
                }
                // The grand total adds financing, its tax and surcharge to dTot, rounded to 2
                // decimals.
                pdTOTAL = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin + dTotEnv, 2);

                pdTOTALBases = MdShared.bSuma(pdTOTALBases,pdFinan);
                pdFia = pdPieFianza;
                pdFinan1 = pdFinan;

                // With an empty order key, the charges just computed are shown. Otherwise the
                // amounts stored on the header are shown.
                if (pcShPedido.trim().equals("")) {
                    pdLog    = pdPieLogi;
                    pdGesFac = pdPieGesFac;
                }else{
                    pdLog    = oPedidosCab.getLogImporte();
                    pdGesFac = oPedidosCab.getGesFacImp();
                }
                pdTOT  = pdTOTAL;
                pdPAG  = oPedidosCab.getPagado();
                pdEFE  = oPedidosCab.getEfec();

            } catch (Exception e) {
            // An exception here leaves the totals partly computed and only shows Aviso.
            Aviso("ERROR (fxOrdenaT)");
        }

    }

	/*
	 * Builds order totals from three calculations. fxOrdenaDiva splits one line amount across up to
	 * five VAT slots held in a fixed-width string. For each VAT code it adds to the subtotal,
	 * discount, green-price, waste and promotion bases kept in gestorTMPIVAS. CalGes and CalcuLogi
	 * look up a management fee and a logistics charge in ten-tier tables. CalcuLogi measures the order
	 * by the pdPieLog accumulators. oGeneral, oPedidosCab, oTabGesFac, oTabLogi, pcDos and piDeciLin
	 * are read without null checks, so they must be loaded before any of these methods runs.
	 */
	/**
	 * cTiV holds 8-character slots: 2 digits of VAT code, then 6 digits of percentage in
	 * thousandths. For example "21100000" gives code 21 and 100000/1000 = 100.000, so that slot
	 * takes the whole amount.
	 */
	private void fxOrdenaDiva(boolean lFianza,float ldImp,String cTiV,String cDtoPie, 
			float dCantidad,float dValPV,String cDtopp,String cFianza,int iTipTR,float dValTR, float dPre, float dPRTar )
	{
		//***********************************************************************************************
		//DISTRIBUCION DEL IVA EN EL GESTOR TEMPORAL Y CALCULO DEL SUBTOTAL
		//***********************************************************************************************
		float ldD=0;//BASE DARTO
		int liI = 0;
		int liIF=0;     // Iva de la fianza
		int liTiVL = 0; // iva de la linea
		String cVal ="";
		float ldS = 0;

		//VARIABLES AUXILIARES
		float ldP = 0;
		float ldVal = 0;
		
		//VARIABLES (Para acumulado de las bases de iva) NECESARIAS PARA LA COLUMNA BASECOS EN PEDDIR
		float TmpSub=0;//BASE SUB
		float TmpBaD=0;//BASE BAD
		float TmpBasPV=0;
		float TmpBasTR=0;
		float TmpBasProm=0;

		try
		{
			if (lFianza) //Calculo el IVA de la fianza si corresponde si no respeto el que viene en la comanda.
			{
				// For deposit lines the VAT code comes from characters 48-50 of the general
				// settings. A non-negative code replaces cTiV with one 100% slot padded to 40,
				// e.g. 4 gives "04100000".
				liIF=StringToInteger(oGeneral.getVarios().substring(48,50));
				if (liIF >= 0)
				{
					cTiV =MdShared.RPAD(String.format(Locale.getDefault(), "%02d", liIF)+"100000",40);
				}
			}

			// Walks the five slots in order; each slot's share is added to that code's record in
			// the store separately.
			for (liI = 0; liI < 5; liI++)
			{
				// Calculo la Base imponible para cada iva introducido.
				cVal=cTiV.substring(liI*8,liI*8+2);             // Recupero el iva.
				liTiVL = StringToInteger(cVal);
				cVal=cTiV.substring(liI*8+2,liI*8+2+6);
				ldP=MdShared.bDivisionD(StringTofloat(cVal),1000,3);   //Recupero el porcentaje.
				//Calculo el importe sea cual sea el iva:
				ldD=MdShared.Redondea(MdShared.bPorcen(ldImp, ldP),piDeciLin);    //Porcentaje sobre la base imponible total.

				//Compruebo que es un iva válido.
				if (ldD != 0)  // Significa que tiene valor. Los acumulo para saber cuanto lleva a la base imponible.
				{
					// ldS keeps the sum of shares already given out, so the last slot in use can
					// absorb any rounding remainder.
					ldS = MdShared.bSuma(ldS, ldD);
				}
				else  //Sino sera otro iva adelante.
				{
					// A slot whose share rounds to zero (blank or 0%) is skipped without touching
					// the store.
					continue; //Voy al siguiente iva
				}

				// Compruebo siguiente iva;
				cVal = cTiV.substring((liI+1)*8,(liI+1)*8+8);
				// When the following slot is blank and the rounded shares do not add up to ldImp,
				// the difference goes to this slot, so the slots always sum back to the line
				// amount.
				if ((cVal.trim().equals("")) && (ldS != ldImp)) 
				{ //Si el siguiente esta vacio y la baseimponible no está cuadrada.	
					ldD= MdShared.bSuma(ldD,MdShared.bResta(ldImp, ldS));    //Actualizo su valor a la base imponible.
				}
				//Según la configuración, el iva de la línea pasa al código 0.
				if((pcDos.trim().equals("1")) && (oGeneral.getGesDOS().substring(1,2).trim().equals("0"))) 
				{
					liTiVL =0; 
				}


				// PROCESO DE ACTUALIZACION !!!!.
				oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL);
				// The values loaded here are what Acumula writes back for the bases that the
				// branches below leave untouched.
				if (oTmpIvas != null) 
				{
					TmpSub  = oTmpIvas.getSub();
					TmpBaD  = oTmpIvas.getBaD();
					TmpBasPV= oTmpIvas.getBasPV();
					TmpBasTR= oTmpIvas.getBasTR();
					TmpBasProm  = oTmpIvas.getBasProm();
				}
				else  //EN CASO DE QUE NO HAYA REGISTRO DEL %DE IVA. SE ASIGNA LA BASE EN EL CODIGO=0 (SIN IVA).
				{
					// A code with no stored record falls back to the code 0 record.
					liTiVL = 0;
					oTmpIvas = gestorTMPIVAS.LeeTmpIvas(liTiVL); //SUB=BASECOSTE=BASEDTO=0
				}

				TmpSub= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getSub(),ldD),piDeciLin);	
				// The discount base only grows when the line takes footer discount and is not a
				// deposit.
				if ((cDtoPie.trim().equals("1")) && (cFianza.trim().equals("0")))
				{
					TmpBaD= MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBaD(),ldD),piDeciLin);	
				}

				//Obtengo la base de precio verde si corresponde.
				//Nota: Ya revisa si es vendedor (2) o empresa(1). Para que no calcule (0)
				if (!((oGeneral.getVerde().trim().equals("0"))) && //Si es vendedor o empresa.
						(oPedidosCab.getPV().trim().equals("1")))
				{
					// Green-price base is quantity times unit value, rounded to 2 decimals, then
					// cut to this slot's percentage. With setting "2" it is also subtracted from
					// the subtotal, and from the discount base when cDtopp is "1".
					ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dValPV),2);

					//Hay que rebajarle el iva.
					ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);

					TmpBasPV = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasPV(), ldVal),piDeciLin);

					if ((oGeneral.getVerde().trim().equals("2"))) // Esta parametrizado para que lo reste al subtotal.
					{
						TmpSub = MdShared.Redondea(MdShared.bResta(TmpSub, ldVal),piDeciLin);

						if ((cDtopp.trim().equals("1")) && (cFianza.trim().equals("0")))
						{
							TmpBaD= MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
						}

					}
				}

				if ((!(oGeneral.getResiduos().trim().equals("0"))) && (iTipTR != 0))     //¿¿Residuos??
				{
					if ((oPedidosCab.getTR().trim().equals("1")))
					{
						if (iTipTR == 1) //es compuesto.
						{
							if ((oGeneral.getResiduos().trim().equals("1")) ) 
							{ //aplicamos el porcentaje sobre la base imponible.
								// Percentage waste charge: setting "1" applies dValTR% to the
								// amount.
								ldVal=MdShared.Redondea(MdShared.bPorcen(ldImp,dValTR),piDeciLin);
							}
							else //TR incorporado en el precio final, hay que calcularlo:
							{
								// Otherwise the charge is already inside the price and is
								// extracted. For example, ldImp 110 and dValTR 10 give 110 -
								// 110/1.10 = 10.
								ldVal=MdShared.bResta(ldImp,MdShared.bDivisionD(ldImp,MdShared.bDivisionD(MdShared.bSuma(100, dValTR),100,piDeciLin),piDeciLin));
							}
						}
						else  // Es euros/contenedor/unidad.
						{

							//MULTIPLICO POR LA CANTIDAD :
							ldVal=MdShared.Redondea(MdShared.bMultiplica(dCantidad,dValTR),piDeciLin);
							// A zero line amount is a gift, so no per-unit waste charge is booked.
							if (ldImp==0)//SI IMPORTE=0;regalo
							{
								ldVal=0;
							}
						}

						// APLICO PORCENTAJE DE IVA :
						ldVal=MdShared.Redondea(MdShared.bPorcen(ldVal,ldP),piDeciLin);

						//Actualizo la base residuos.
						TmpBasTR = MdShared.Redondea(MdShared.bSuma(oTmpIvas.getBasTR(), ldVal),piDeciLin);


						if ((oGeneral.getResiduos().trim().equals("2"))) // Esta parametrizado para que lo reste al subtotal.
						{
							// With waste setting "2" the charge is taken off the subtotal, and off
							// the discount base under the same cDtopp/deposit rule as green price.
							TmpSub= MdShared.Redondea(MdShared.bResta(TmpSub, ldVal),piDeciLin);
							if ((cDtopp.trim().equals("1")) && (cFianza.trim().equals("0")))
							{
								TmpBaD= MdShared.Redondea(MdShared.bResta(TmpBaD,ldVal),piDeciLin);
							}
						}
					}
				}



				//Base de promoción cuando el precio es 0.
				if ((oPedidosCab.getIvaProm() != 0) && (dPre ==0))
				{
					float ldValProm =MdShared.Redondea(MdShared.bMultiplica(dCantidad, dPRTar), piDeciLin);
					ldValProm=MdShared.Redondea(MdShared.bPorcen(ldValProm,ldP),piDeciLin);    

					TmpBasProm = MdShared.bSuma(oTmpIvas.getBasProm(), ldValProm);
				}



				// HACE LA ACTUALIZACION:
				gestorTMPIVAS.Acumula(liTiVL,TmpSub,TmpBaD,TmpBasPV,TmpBasTR,TmpBasProm);

			}
		}
		catch (Exception e)
		{
			// Any exception stops the remaining slots; slots already passed to Acumula keep their
			// updates, and the method still returns normally.
			Aviso("ERROR (fxOrdenaDiva)");
		}		
		return;
	}

	/**
	 * Picks the fee of the first tier whose upper limit is at least the absolute base, or whose
	 * limit is 0, which works as open-ended. If no tier matches, the fee is 0. For example, base
	 * -150 with Hasta1 100 and Hasta2 0 gives Valor2, negated to match the sign of the base.
	 */
	private float CalGes(float dBase)
	{
		float dImp = 0;
		boolean lInv=false; 
		if (dBase < 0)
		{
			lInv=true;
			dBase=0-dBase;	
		}

		//Pregunto a que tramo de base pertenece:
		if ( (dBase <= oTabGesFac.getHasta1()) || (oTabGesFac.getHasta1() == 0) )
		{
			dImp = oTabGesFac.getValor1();
		}
		else
			if ( (dBase <= oTabGesFac.getHasta2()) || (oTabGesFac.getHasta2() == 0) )
			{
				dImp = oTabGesFac.getValor2();
			}
			else
				if ( (dBase <= oTabGesFac.getHasta3()) || (oTabGesFac.getHasta3() == 0) )
				{
					dImp = oTabGesFac.getValor3();
				}
				else
					if ( (dBase <= oTabGesFac.getHasta4()) || (oTabGesFac.getHasta4() == 0) )
					{
						dImp = oTabGesFac.getValor4();
					}
					else
						if ( (dBase <= oTabGesFac.getHasta5()) || (oTabGesFac.getHasta5() == 0) )
						{
							dImp = oTabGesFac.getValor5();
						}
						else
							if ( (dBase <= oTabGesFac.getHasta6()) || (oTabGesFac.getHasta6() == 0) )
							{
								dImp = oTabGesFac.getValor6();
							}
							else
								if ( (dBase <= oTabGesFac.getHasta7()) || (oTabGesFac.getHasta7() == 0) )
								{
									dImp = oTabGesFac.getValor7();
								}
								else
									if ( (dBase <= oTabGesFac.getHasta8()) || (oTabGesFac.getHasta8() == 0) )
									{
										dImp = oTabGesFac.getValor8();
									}
									else
										if ( (dBase <= oTabGesFac.getHasta9()) || (oTabGesFac.getHasta9() == 0) )
										{
											dImp = oTabGesFac.getValor9();
										}
										else
											if ( (dBase <= oTabGesFac.getHasta10()) || (oTabGesFac.getHasta10() == 0) )
											{
												dImp = oTabGesFac.getValor10();
											}


		if (lInv)
		{
			dImp=0-dImp;
		}
		return dImp;

	}
	
	//CALCULAMOS EL IMPORTE DE LOGISTICA
	private float CalcuLogi()
	{
		// Chooses the measure by the table's Acum code: 1 weight, 2 volume, 3 amount. Any other
		// code leaves dCalculo at 0, which falls in the first tier. Only the weight's sign is
		// checked, and it decides the sign of the result.
		float dCalculo = 0;
		float dVal = 0;
		float dImp = 0;
		boolean lInv=false;
		String cTip ="";
		//CONVIERTO EN POSITIVO EL PESO TOTAL
		if (pdPieLogPes < 0)
		{
			lInv=true;
			pdPieLogPes=0-pdPieLogPes;
		}

		if (oTabLogi.getAcum().trim().equals("1")) //TOTALIZACION POR PESO  
		{
			dCalculo = pdPieLogPes;
		}	
		if (oTabLogi.getAcum().trim().equals("2")) //TOTALIZACION POR VOLUMEN
		{
			dCalculo = pdPieLogVol;
		}	
		if (oTabLogi.getAcum().trim().equals("3")) //TOTALIZACION POR IMPORTE
		{
			dCalculo = pdPieLogImp;
		}

		//APLICACION SEGUN TRAMOS    
		boolean lOk= true;
		//Si el pedido es de devolucion (tipoDoc=D) y en la tabla de Logistica tiene configurado que NO DEVOL. No aplica logistica.
		if ((oPedidosCab.getTipoDoc().trim().equals("D") && oTabLogi.getDevol().trim().equals("0")))
		{
			lOk = false;

		}

		if(lOk)
		{
			// Same tier rule as CalGes: first limit at or above the measure, or a 0 limit, wins.
			// Each tier supplies a type and a value.
			if ( (dCalculo <= oTabLogi.getHasta1()) || (oTabLogi.getHasta1() == 0) )
			{
				cTip = oTabLogi.getTipo1();
				dVal = oTabLogi.getValor1(); 
			}
			else
				if ( (dCalculo <= oTabLogi.getHasta2()) || (oTabLogi.getHasta2() == 0) )			
				{
					cTip = oTabLogi.getTipo2();
					dVal = oTabLogi.getValor2();
				}
				else
					if ( (dCalculo <= oTabLogi.getHasta3()) || (oTabLogi.getHasta3() == 0) )
					{
						cTip = oTabLogi.getTipo3();
						dVal = oTabLogi.getValor3();				
					}
					else
						if ( (dCalculo <= oTabLogi.getHasta4()) || (oTabLogi.getHasta4() == 0) )
						{
							cTip = oTabLogi.getTipo4();
							dVal = oTabLogi.getValor4();				
						}
						else						
							if ( (dCalculo <= oTabLogi.getHasta5()) || (oTabLogi.getHasta5() == 0) )
							{
								cTip = oTabLogi.getTipo5();
								dVal = oTabLogi.getValor5();				
							}
							else
								if ( (dCalculo <= oTabLogi.getHasta6()) || (oTabLogi.getHasta6() == 0) )
								{
									cTip = oTabLogi.getTipo6();
									dVal = oTabLogi.getValor6();				
								}
								else
									if ( (dCalculo <= oTabLogi.getHasta7()) || (oTabLogi.getHasta7() == 0) )
									{
										cTip = oTabLogi.getTipo7();
										dVal = oTabLogi.getValor7();				
									}			
									else
										if ( (dCalculo <= oTabLogi.getHasta8()) || (oTabLogi.getHasta8() == 0) )
										{
											cTip = oTabLogi.getTipo8();
											dVal = oTabLogi.getValor8();				
										}
										else
											if ( (dCalculo <= oTabLogi.getHasta9()) || (oTabLogi.getHasta9() == 0) )	
											{
												cTip = oTabLogi.getTipo9();
												dVal = oTabLogi.getValor9();
											}	
											else
												if ( (dCalculo <= oTabLogi.getHasta10()) || (oTabLogi.getHasta10() == 0) )	
												{
													cTip = oTabLogi.getTipo10();
													dVal = oTabLogi.getValor10();
												}

		}

		if (!(cTip.trim().equals("")))
		{
			//TIPO DE IMPORTE: Euros(E)/Porcentaje(P) 
			if (cTip.trim().equals("P")) 
			{
				// Type "P" multiplies the measure by the value directly, without dividing by 100.
				// For example, weight 200 and value 0.05 give 10. Any other non-blank type is a
				// fixed charge.
				dImp = dCalculo * dVal;
			}
			else
			{
				dImp = dVal;
			}	
		}			

		//Redondeo
		dImp=MdShared.Redondea(dImp,piDeciLin); 

		if (lInv)
		{
			dImp=0-dImp;
		}

		return dImp;    

	}

	/*
	 * Rebuilds the offer sublines of one order. A first pass reads the order's offer-bearing lines,
	 * deletes their existing sublines and adds up each main line's quantity and amount into the
	 * TmpCalOfe scratch table, one row per offer key. A second pass reads each of those rows, looks up
	 * the offer, works out a free quantity or a discount amount by offer type, and inserts one new
	 * PedidosLin subline under the last main line of that key. The order is identified by the pcSh*
	 * fields, which must be set before fxCOfe runs, and the gestor objects and db must already be
	 * open. Any exception ends the run and its message goes to AvisoSale.
	 */
	/*
	 * Activity that holds the order context, decimal settings and database helpers that fxCOfe reads
	 * and writes while it rebuilds offer lines.
	 */
	/**
	 * Runs in two passes. The first pass fills TmpCalOfe from the order lines. The second pass
	 * turns each scratch row into at most one inserted subline. A row is skipped when its computed
	 * amount is zero, when its last line is 0 or 999999, when that main line no longer exists, or
	 * when the target subline already exists.
	 */
	private void fxCOfe() {

		// Valores que se conservan de una linea de oferta a la siguiente
		String lczzTrz = "0";
		String lczzEnvAlmTav = "0";
		String lczzEnvBasTav = "0";
		String lczzEnvLogTav = "0";
		String lczzEnvComTav = "0";
		String lczzEnvCsmTav = "0";
		String lczzEnvPesTav = "";
		float ldzzSumTam = 0;
		float ldzzUndCsm = 0;
		// The envase tares and their flags are reset for each group and only overwritten when an
		// envase article is found.
		float ldzzEnvAlmTar = 0;
		float ldzzEnvBasTar = 0;
		float ldzzEnvLogTar = 0;
		float ldzzEnvComTar = 0;
		float ldzzEnvCsmTar = 0;
		float ldzzEnvPesTar = 0;
		float dVtaCan = 0;
		float dVtaPre = 0;
		float dVtaCsm = 0;
		float dVtaUCom = 0;
		float dVtaCom = 0;
		float dVtaULog = 0;
		float dVtaLog = 0;
		float dPreEPorc = 0;
		String cPreERefe = "";
		// Fifteen blanks, the width of the article slice of the offer key, used when that slice is
		// empty.
		String cArticulo = "               ";
		int iNum;
		String cComm1, cComm2, cComm3, cComm4, cCommand;

		try{

			// Empty the scratch table first so every total starts from zero on each run.
			db.execSQL("DELETE FROM TmpCalOfe");
			cComm1 = "SELECT fiLinea, fiSublinea, fdCan, fdPrecio, fcOfeCla, fiOfeTip, fcArticulo, fiPress, fiUnd, fcRecu ";
			cComm2 = "FROM PedidosLin WHERE PedidosLin.fcPed = ?";
			// Numeric key parts are written into the SQL text: the year is padded to four digits
			// and the emitter to two. The order number goes through %f, and any comma is replaced
			// with a dot because the default locale may use a comma as decimal separator. Order
			// and series are bound as parameters.
			cComm3 = " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer)
					+ " AND PedidosLin.fcSer = ?"
					+ " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro)
					+ " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor))
					+ " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".");
			// Only lines flagged as offer lines, with a non-empty offer key, not from televenta,
			// and of the offer types handled later (2, 3, 5, 7, 9, 11). Sorting by line number
			// means the scratch row ends up holding the highest line number of each key.
			cComm4 = " AND PedidosLin.fcOfe = '1' AND " +
					"PedidosLin.fcOfeCla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
					"(PedidosLin.fiOfeTip = 2 OR PedidosLin.fiOfeTip = 3 OR PedidosLin.fiOfeTip = 5 OR PedidosLin.fiOfeTip = 7 " +
					"OR PedidosLin.fiOfeTip = 9 OR PedidosLin.fiOfeTip = 11) " +
					"ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
			String Comm = cComm1 + cComm2 + cComm3 + cComm4;
			// fxArgs turns the two values into the String[] that rawQuery binds to the two ?
			// placeholders, in order.
			Cursor rdr = db.rawQuery(Comm, fxArgs(pcShPedido, pcShSerie));
			if (rdr.moveToFirst()) {
				do {
					int iLinea = rdr.getInt(0);
					int iSubLinea = rdr.getInt(1);
					// Borramos las ofertas existentes
					if (iSubLinea != 0) {
						// Offer type comes from column 5 of the query (fiOfeTip).
						if (rdr.getInt(5) == 3 || rdr.getInt(5) == 7) {
							oPedidosCab.getDocDoc().trim().equals("Pedido");
						}
						// An existing subline is deleted so the second pass can generate it again,
						// which keeps repeated runs from stacking offer lines.
						gestorPEDLIN.BorraUnaSubli(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iLinea, iSubLinea);
					} else {
						// Main line (subline 0): its quantity and amount are added to the scratch
						// row for its offer key.
						String cRecOfe = "0";
						String cRecu = "";
						// Character 5 of getcVar2 decides how negative quantities are split. With
						// "2" every negative line goes into a separate bucket (cRecOfe "1"). With
						// "1" only negative lines whose fcRecu is not "R" do. For example, with
						// "2" a line of -3 units totals apart from a line of +5 units of the same
						// offer.
						if ((oGeneral.getcVar2().substring(5, 6).trim()).equals("2") && (rdr.getFloat(2) < 0))
						{
							cRecOfe = "1";
						}
						if (oGeneral.getcVar2().substring(5, 6).trim().equals("1") && (rdr.getFloat(2) < 0) && (!rdr.getString(9).trim().equals("R"))) {
							cRecOfe = "1";
						}
						// Find the bucket. If it does not exist, create it with zero totals under
						// the next id and read it again, so oTmpCalOfe is never null when the
						// totals are added below.
						oTmpCalOfe = gestorTMPOF.lee(cRecOfe, pcDos, rdr.getString(4));
						if (oTmpCalOfe == null) {
							iNum = gestorTMPOF.siguienteID();
							gestorTMPOF.GrabaTmp(iNum, pcDos, rdr.getString(4), rdr.getInt(5), 0.0f, 0.0f, 0, 0.0f, cRecOfe, cRecu);
							oTmpCalOfe = gestorTMPOF.lee(cRecOfe, pcDos, rdr.getString(4));
						}

						// Running totals. For example, a bucket holding 6 units plus a line of 4
						// units at 2.50 becomes 10 units, and the amount grows by 10.00 rounded to
						// piDeciLin decimals.
						float dTmpCanti = oTmpCalOfe.getCantidad() + rdr.getFloat(2); // CANTIDAD
						float dTmpImpo = oTmpCalOfe.getImporte() + MdShared.Redondea((rdr.getFloat(2) * rdr.getFloat(3)), piDeciLin); //IMPORTE
						// Once one line of the bucket is "R" the bucket keeps "R", because later
						// non-R lines copy the stored value back.
						if (rdr.getString(9).trim().equals("R")) cRecu = "R";
						else cRecu = oTmpCalOfe.getcRecu();
						// Writes the new totals and stores this line number and this line's price.
						// Because the rows are sorted, the stored line is the last main line of
						// the key, and the subline is later attached under it.
						gestorTMPOF.ReGrabaTmp(pcDos, rdr.getString(4), rdr.getInt(5), dTmpCanti, dTmpImpo, iLinea, rdr.getFloat(3), cRecOfe, cRecu);
					}
				} while (rdr.moveToNext());
			}
			rdr.close();

			// Second pass: each scratch row (column 2 key, 4 quantity, 5 amount, 6 last line)
			// becomes at most one offer subline.
			String cQuery = "SELECT * FROM TmpCalOfe";
			rdr = db.rawQuery(cQuery,null);
			if (rdr.moveToFirst()) {
				do {
					float ldCalCanOfe = 0;
					dVtaCsm = 0; dVtaCom = 0; dVtaLog = 0;
					ldzzEnvAlmTar = 0; ldzzEnvBasTar = 0; ldzzEnvLogTar = 0; ldzzEnvComTar = 0; ldzzEnvCsmTar = 0; ldzzEnvPesTar = 0;
					lczzEnvAlmTav = "0"; lczzEnvBasTav = "0"; lczzEnvLogTav = "0"; lczzEnvComTav = "0"; lczzEnvCsmTav = "0"; lczzEnvPesTav = "";
					String lczzCla = rdr.getString(2);
					// The offer key has fixed-width fields: article 0-15, numbers 15-41, client
					// 41-51, numbers 51-76, a three-character field 76-79, numbers 79-91. A blank
					// text field becomes padded blanks. A text field starting with a non-blank is
					// trimmed, and one starting with a blank is kept as is. A key shorter than 91
					// characters makes substring throw, which ends the run.
					String lcxArt = lczzCla.substring(0, 15);
					if (lcxArt.trim().equals("")) lcxArt = cArticulo;
					else {
						if (!lcxArt.substring(0, 1).trim().equals(""))
							lcxArt = lcxArt.trim();
					}

					String lcxCli = lczzCla.substring(41, 51);
					if (lcxCli.trim().equals("")) lcxCli = "          ";
					else {
						if (!lcxCli.substring(0, 1).trim().equals(""))
							lcxCli = lcxCli.trim();
					}

					String lcxTig = lczzCla.substring(76, 79);
					if (lcxTig.trim().equals("")) lcxTig = "   ";
					else {
						if (!lcxTig.substring(0, 1).trim().equals(""))
							lcxTig = lcxTig.trim();
					}

					float ldVal = 0;
					float ldAdi = 0;
					int liApl = 0;
					int liTip = 0;
					String lcObsArt = "";
					int liObsPrs = 0;
					// The offer is looked up by the fields cut from the key, in the order
					// LeeOferta takes them, with the part at 85-91 passed first.
					oOferta = gestorOFERTA.LeeOferta(StringToInteger(lczzCla.substring(85, 91)), lcxArt,
							StringToInteger(lczzCla.substring(15, 19)), StringToInteger(lczzCla.substring(19, 22)),
							StringToInteger(lczzCla.substring(22, 26)), StringToInteger(lczzCla.substring(26, 29)),
							StringToInteger(lczzCla.substring(29, 32)), StringToInteger(lczzCla.substring(32, 35)),
							StringToInteger(lczzCla.substring(35, 38)), StringToInteger(lczzCla.substring(38, 41)),
							lcxCli, StringToInteger(lczzCla.substring(51, 55)),
							StringToInteger(lczzCla.substring(55, 58)), StringToInteger(lczzCla.substring(58, 61)),
							StringToInteger(lczzCla.substring(61, 64)), StringToInteger(lczzCla.substring(64, 67)),
							StringToInteger(lczzCla.substring(67, 70)), StringToInteger(lczzCla.substring(70, 73)),
							StringToInteger(lczzCla.substring(73, 76)), lcxTig,
							StringToInteger(lczzCla.substring(79, 82)), StringToInteger(lczzCla.substring(82, 85)));

					if (oOferta != null) {
						liTip = oOferta.getTipo();
						// Offer parameters by type: types 2, 3 and 5 take quantity and additional
						// value, and type 3 also takes the gift article and its presentation. Type
						// 9 takes only the tariff into ldAdi, type 11 takes discount 1 into ldVal,
						// and type 7 takes nothing from the offer.
						switch (liTip) {
							case 2:
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								break;
							case 3:
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								lcObsArt = oOferta.getObs();
								liObsPrs = oOferta.getObsPres();
								break;
							case 5:
								ldVal = oOferta.getCan();
								ldAdi = oOferta.getAdi();
								break;
							case 7:
								break;
							case 9:
								ldAdi = oOferta.getTari();
								break;
							case 11:
								ldVal = oOferta.getDto1();
								break;
						}
						liApl = oOferta.getApli();
					}

					// Aggregated totals for this key from the first pass.
					String cTmpClave = rdr.getString(2);
					float dTmpCanti = rdr.getFloat(4); // Cantidad
					float dTmpImpo = MdShared.Redondea(rdr.getFloat(5),piDeciLin); // Importe
					int iTmpUltiL = rdr.getInt(6);
					// If no offer was found liTip stays 0, no case matches, the result stays 0 and
					// the row is skipped just below, so the oOferta calls in the cases only run
					// when an offer exists.
					switch (liTip) {
						// Type 2: for every full ldVal units, ldVal - ldAdi units are free. For
						// example, 3x2 with 7 units gives (int)(7/3)=2 packs, times (3-2) = 2 free
						// units.
						case 2:
							ldVal = oOferta.getCan();
							ldAdi = oOferta.getAdi();
							if (ldVal != 0) {
								ldCalCanOfe = (int) (dTmpCanti / ldVal) * (ldVal - ldAdi);
								ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
							}
							break;
						// Type 3: ldAdi gift units for every full ldVal units, but only when the
						// offer names a gift article. For example, 10 units with 5+1 gives 2 gift
						// units.
						case 3:
							if (!lcObsArt.trim().equals("")) {
								ldCalCanOfe = (int) (dTmpCanti / ldVal) * ldAdi;
								ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
							}
							break;
						// Type 5: the column 7 value for the packed units, minus the offer value
						// for those packs. For example, 3 for 5.00 with a column 7 value of 2.00
						// and 7 units gives 2*2.00*3 = 12.00, minus 2*5.00, which is 2.00.
						case 5:
							if (ldVal != 0) {
								ldCalCanOfe = (int) (dTmpCanti / ldVal) * rdr.getFloat(7) * ldVal;
								if (ldCalCanOfe != 0) {
									ldCalCanOfe = ldCalCanOfe - (int) (dTmpCanti / ldVal) * ldAdi;
									ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciPre());
								}
							}
							break;
						// Type 7: pack size and gift quantity come from pLeeCanProOfe07 through
						// pdCan07 and pdAdi07. A zero in either means no gift.
						case 7:
							pdCan07 = 0;
							pdAdi07 = 0;
							pLeeCanProOfe07("O", lczzCla, dTmpCanti);
							if (pdCan07 != 0 && pdAdi07 != 0) {
								ldCalCanOfe = (int) (dTmpCanti / pdCan07) * pdAdi07;
								ldCalCanOfe = MdShared.Redondea(ldCalCanOfe, oGeneral.getDeciCan());
							}
							break;
						// Type 9: the tiered value comes from pLeeCanPreOfe10. Mode 1 is a
						// percentage of the amount (10 on 50.00 gives 5.00), mode 2 is an amount
						// per unit, and mode 3 is the amount minus a fixed unit price times the
						// quantity.
						case 9:
							piApl10 = 0;
							pdPre10 = 0;
							pLeeCanPreOfe10(ldAdi, dTmpCanti);
							if (pdPre10 != 0) {
								if (piApl10 == 1)  ldCalCanOfe = MdShared.Redondea(pdPre10 * dTmpImpo/100, oGeneral.getDeciPre());
								if (piApl10 == 2)  ldCalCanOfe = MdShared.Redondea(pdPre10 * dTmpCanti, oGeneral.getDeciPre());
								if (piApl10 == 3)  ldCalCanOfe = MdShared.Redondea(dTmpImpo - pdPre10 * dTmpCanti, oGeneral.getDeciPre());
							}
							break;

						// Type 11 works on pairs: 5 units give 2 pairs. With a column 7 value of
						// 3.00 the base is 6.00. Mode 1 takes ldVal percent of that base, mode 2
						// takes the base minus 2*ldVal, and mode 3 takes 2*ldVal.
						case 11:
							ldCalCanOfe = (int) (dTmpCanti / 2) * rdr.getFloat(7);
							if (ldCalCanOfe != 0) {
								if (liApl == 1)
									ldCalCanOfe = MdShared.Redondea(ldCalCanOfe * ldVal/100, oGeneral.getDeciPre());
								if (liApl == 2)
									ldCalCanOfe = MdShared.Redondea(ldCalCanOfe - (int) (dTmpCanti / 2) * ldVal, oGeneral.getDeciPre());
								if (liApl == 3)
									ldCalCanOfe = MdShared.Redondea((int) (dTmpCanti / 2) * ldVal, oGeneral.getDeciPre());
							}
							break;
					}
					// Nothing to grant, or no usable last line for the subline, so this key
					// produces no row.
					if (ldCalCanOfe == 0) continue;
					if (iTmpUltiL == 0) continue;
					if (iTmpUltiL == 999999) continue;

					// Leemos la linea original a la que afecta la oferta
					oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
					if (oPedidosLin == null) continue;
					String lczzArt = oPedidosLin.getArticulo();
					int lizzPrs = oPedidosLin.getPress();
					String lczzDes = oPedidosLin.getDesc();
					String lczzTip = oPedidosLin.getTipArt();
					float ldzzPre = oPedidosLin.getPrecio();
					int lizzTiV = oPedidosLin.getTIVA();
					String lczzTiV1 = oPedidosLin.getcTipoIVa();
					int lizzSec = oPedidosLin.getSecc();
					int lizzDiv = oPedidosLin.getDiv();
					int lizzFam = oPedidosLin.getFam();
					int lizzSuf = oPedidosLin.getSf();
					int lizzGru = oPedidosLin.getGru();
					int lizzFab = oPedidosLin.getFab();
					int lizzMar = oPedidosLin.getMar();
					float ldzzMul = oPedidosLin.getMulti();
					float ldzzUCom = oPedidosLin.getUCom();
					float ldzzULog = oPedidosLin.getULog();
					String lczzRecu = oPedidosLin.getRecu();
					// The group's recovery flag overrides the main line's own value.
					if (rdr.getString(9).trim().equals("R")) {
						lczzRecu = "R";
					}

					String lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
					int lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
					float ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();

					String lczzEnvBasCod = oPedidosLin.getEnvBasCod();
					int lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
					float ldzzEnvBasCan = oPedidosLin.getEnvBasCan();

					String lczzEnvLogCod = oPedidosLin.getEnvLogCod();
					int lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
					float ldzzEnvLogCan = oPedidosLin.getEnvLogCan();

					String lczzEnvComCod = oPedidosLin.getEnvComCod();
					int lizzEnvComPrs = oPedidosLin.getEnvComPrs();
					float ldzzEnvComCan = oPedidosLin.getEnvComCan();

					String lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
					int lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
					float ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();

					String lczzEnvPesCod = oPedidosLin.getEnvPesCod();
					int lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
					float ldzzEnvPesCan = oPedidosLin.getEnvPesCan();

					// Para leer el tamaño (peso Bruto) y las unidades de consumo
					oArticulo = gestorART.leeArt(lczzArt, String.format(Locale.getDefault(), "%03d", lizzPrs), true);
					if (oArticulo != null) {
						ldzzSumTam = oArticulo.getSumTam();
						ldzzUndCsm = oArticulo.getUndCsm();
						lczzTrz = oArticulo.getTrz();
						dVtaUCom = oArticulo.getUndCom();
						dVtaULog = oArticulo.getUndLog();
					}
					// Leemos el numero de sublineas máxima de la LP
					int iLiS = gestorPEDLIN.NumSubLineas(iTmpUltiL, pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;

					String cVtaDes = lczzDes;
					// Builds the description, quantity and price of the subline. Free units (type
					// 2) are a negative quantity at the line price. Gifts (3 and 7) are a positive
					// quantity at price 0. Amount discounts (5, 9, 11) are one unit whose sign
					// carries the discount.
					switch (liTip) {
						case 2:
							if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
								// Without an offer description a text is built from the offer
								// figures, such as 3 x 2.
								cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " x "
										+ MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim() + ")-";
							} else {
								cVtaDes = oOferta.getDesc();
							}
							// Negative quantity at the normal price, so 2 free units at 1.50 take
							// 3.00 off the order.
							dVtaCan = 0 - ldCalCanOfe;
							dVtaPre = ldzzPre;
							lczzTrz = "0";
							break;
						case 3:
						case 7:
							// For type 7 the gift is by default the ordered article itself. A
							// TmpNewArt row for this key replaces it for both types when it
							// exists.
							if (liTip == 7) {
								lcObsArt = lczzArt;
								liObsPrs = lizzPrs;
							}
							try {
								oTmpNewArt = gestorTmpNew.lee(liTip, "O", lczzCla);
								if (oTmpNewArt != null) {
									lcObsArt = oTmpNewArt.getcArt();
									liObsPrs = oTmpNewArt.getiPres();
								}
							} catch (Exception ignored) {
								// Si falla la lectura se sigue con el artículo de obsequio ya asignado
							}
							// Artículo de obsequio / promoción
							oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
							// When the gift article exists, all article, tax, classification and
							// envase data switch to it. Otherwise the subline keeps the main
							// line's data.
							if (oArticulo != null) {
								lczzArt = lcObsArt;
								lizzPrs = liObsPrs;
								lczzDes = oArticulo.getDes();
								lczzTip = oArticulo.getTipArt();
								lizzTiV = oArticulo.getTiva();
								lczzTiV1 = oArticulo.getcTipoIva();
								lizzSec = oArticulo.getSecc();
								lizzDiv = oArticulo.getDiv();
								lizzFam = oArticulo.getfam();
								lizzSuf = oArticulo.getSubf();
								lizzGru = oArticulo.getGru();
								lizzFab = oArticulo.getFab();
								lizzMar = oArticulo.getMar();
								ldzzMul = oArticulo.getMult();
								ldzzSumTam = oArticulo.getSumTam();
								ldzzUndCsm = oArticulo.getUndCsm();
								lczzTrz = oArticulo.getTrz();
								lczzEnvAlmCod = oArticulo.getEAlm();
								lizzEnvAlmPrs = oArticulo.getPreEAlm();
								ldzzEnvAlmCan = oArticulo.getCanEAlm();
								lczzEnvBasCod = oArticulo.getEBas();
								lizzEnvBasPrs = oArticulo.getPreEBas();
								ldzzEnvBasCan = oArticulo.getCanEBas();
								lczzEnvLogCod = oArticulo.getELog();
								lizzEnvLogPrs = oArticulo.getPreELog();
								ldzzEnvLogCan = oArticulo.getCanELog();
								lczzEnvComCod = oArticulo.getECom();
								lizzEnvComPrs = oArticulo.getPreECom();
								ldzzEnvComCan = oArticulo.getCanECom();
								lczzEnvCsmCod = oArticulo.getECsm();
								lizzEnvCsmPrs = oArticulo.getPreECsm();
								ldzzEnvCsmCan = oArticulo.getCanECSm();
								lczzEnvPesCod = oArticulo.getEPes();
								lizzEnvPesPrs = oArticulo.getPreEPes();
								ldzzEnvPesCan = oArticulo.getCanEPes();
								dVtaUCom = oArticulo.getUndCom();
								dVtaULog = oArticulo.getUndLog();
								if (liTip == 3) cVtaDes = "(A-OBSQ)" + lczzDes.trim();
								else cVtaDes = "(A-PROM)" + lczzDes.trim();
								// Pad short texts to 50 so the substring cannot throw, then cut
								// longer ones, so the description is always exactly 50 characters.
								if (cVtaDes.length() <= 50) cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
								cVtaDes = cVtaDes.substring(0, 50);
								dVtaCan = ldCalCanOfe;
								dVtaPre = 0;
								dVtaCsm = ldCalCanOfe;
								// Consumption quantity: type "2" keeps the quantity, and other
								// types divide it by the multiplier. For example, 12 with
								// multiplier 6 gives 2.
								if (lczzTip.trim().equals("2")) {
									dVtaCsm = ldCalCanOfe;
								} else if (ldzzMul != 1) {
									dVtaCsm = MdShared.Redondea(dVtaCan / ldzzMul, oGeneral.getDeciCan());
								}
								// Reparto en unidades de compra y logisticas si la cantidad es exacta
								if (ldzzUCom > 1) {
									if (dVtaCsm / ldzzUCom == MdShared.Redondea(dVtaCsm / ldzzUCom, 0)) {
										dVtaUCom = ldzzUCom;
										dVtaCom = dVtaCsm / ldzzUCom;
										if (ldzzULog > 1 && dVtaUCom / ldzzULog == MdShared.Redondea(dVtaUCom / ldzzULog, 0)) {
											dVtaULog = ldzzULog;
											dVtaLog = dVtaUCom / ldzzULog;
										}
									}
								} else if (ldzzULog > 1 && dVtaCsm / ldzzULog == MdShared.Redondea(dVtaCsm / ldzzULog, 0)) {
									dVtaUCom = ldzzUCom;
									dVtaULog = ldzzULog;
									dVtaCom = dVtaCsm;
									dVtaLog = dVtaCsm / ldzzULog;
								}
							}
							break;
						case 5:
							if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
								cVtaDes = "(-ATIPICO: " + MdShared.fFormataVer(ldVal, oGeneral.getDeciCan()).trim() + " a "
										+ MdShared.fFormataVer(ldAdi, oGeneral.getDeciPre()).trim();
							} else {
								cVtaDes = oOferta.getDesc();
							}
							// A positive discount becomes one unit of -1 at that price (2.00
							// becomes -1 x 2.00). A negative one becomes +1 at its absolute value.
							if (ldCalCanOfe > 0) {
								dVtaCan = -1;
								dVtaPre = ldCalCanOfe;
							} else {
								dVtaCan = 1;
								dVtaPre = 0 - ldCalCanOfe;
							}
							lczzTrz = "0";
							break;
						// Description depends on the mode returned by pLeeCanPreOfe10, with the
						// tariff number from ldAdi.
						case 9:
							if (piApl10 == 1) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " "
											+ MdShared.fFormataVer(pdPre10, 2) + " % DTO.)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (piApl10 == 2) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim() + " "
											+ MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + " IMP.DTO.)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (piApl10 == 3) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: TABLA " + MdShared.fFormataVer(ldAdi, 0).trim()
											+ " PVP a" + MdShared.fFormataVer(pdPre10, oGeneral.getDeciPre()) + ")-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (ldCalCanOfe > 0) {
								dVtaCan = -1;
								dVtaPre = ldCalCanOfe;
							} else {
								dVtaCan = 1;
								dVtaPre = 0 - ldCalCanOfe;
							}
							lczzTrz = "0";
							break;
						// Description depends on the offer's application mode, with ldVal shown as
						// a percentage, a price or an amount.
						case 11:
							if (liApl == 1) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, 2).trim() + " % DTO)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (liApl == 2) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: 2a.Und. a " + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + "-)";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (liApl == 3) {
								if (oOferta.getDesc() == null || oOferta.getDesc().trim().equals("")) {
									cVtaDes = "(-ATIPICO: 2a.Und." + MdShared.fFormataVer(ldVal, oGeneral.getDeciPre()).trim() + " IMP.DTO.)-";
								} else {
									cVtaDes = oOferta.getDesc();
								}
							}
							if (ldCalCanOfe > 0) {
								dVtaCan = -1;
								dVtaPre = ldCalCanOfe;
							} else {
								dVtaCan = 1;
								dVtaPre = 0 - ldCalCanOfe;
							}
							lczzTrz = "0";
							break;
						default:
							break;
					}

					// Taras de los envases del artículo de obsequio / promoción
					if ((liTip == 3 || liTip == 7) && !oPedidosCab.getDocDoc().trim().equals("Pedido")
							&& !oGeneral.getEnvases().trim().equals("0")) {
						if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
								ldzzEnvAlmTar = oArtEnv.getTara();
								lczzEnvAlmTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
								ldzzEnvBasTar = oArtEnv.getTara();
								lczzEnvBasTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
								ldzzEnvLogTar = oArtEnv.getTara();
								lczzEnvLogTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
								ldzzEnvComTar = oArtEnv.getTara();
								lczzEnvComTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
								ldzzEnvCsmTar = oArtEnv.getTara();
								lczzEnvCsmTav = oArtEnv.getVArTara();
							}
						}
						if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
							if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
								ldzzEnvPesTar = oArtEnv.getTara();
								lczzEnvPesTav = oArtEnv.getVArTara();
							}
						}
					}

					// A missing or non-positive units-per-envase count is stored as 1.
					if (ldzzEnvAlmCan <= 0) ldzzEnvAlmCan = 1;
					if (ldzzEnvBasCan <= 0) ldzzEnvBasCan = 1;
					if (ldzzEnvLogCan <= 0) ldzzEnvLogCan = 1;
					if (ldzzEnvComCan <= 0) ldzzEnvComCan = 1;
					if (ldzzEnvCsmCan <= 0) ldzzEnvCsmCan = 1;
					if (ldzzEnvPesCan <= 0) ldzzEnvPesCan = 1;

					// Offer columns of the new subline: it is marked as an offer line and carries
					// the scratch key, type, values and application mode.
					String cVtaOfe = "1";
					String cVtaOfeCla = cTmpClave;
					int iVtaOfeTip = liTip;
					float dVtaOfeVal = ldVal;
					float dVtaOfeAdi = ldAdi;
					int iVtaOfeApl = liApl;

					// Do not insert if the target subline already exists, so a rerun cannot
					// duplicate it.
					if (gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, iLiS)) continue;

					String cTienePress = "0";
					if (MdShared.isNumerico(oArticulo.getMed(), 0)) StringToInteger(oArticulo.getMed());
					// fcSiPress is "1" when TienePrese reports presentations for the article.
					if (TienePrese(lczzArt)) cTienePress = "1";

					float dImpPV;
					// Character 9 of the agent's CAM setting "0" means no PV amount on the
					// subline.
					if (oAgente.getCAM().substring(9, 10).trim().equals("0")) dImpPV = 0;
					else dImpPV = oArticulo.getPV();

					// Residuos
					int iVtaGTR;
					int iVtaTipoTR;
					float dVtaITR;
					// With CAM character 8 not "0" and the header's residue type or flag "0", no
					// residue is charged. Otherwise the article's residue group gives type and
					// amount, and a missing group gives zeros.
					if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
							&& (oPedidosCab.getTipoTR().trim().equals("0") || oPedidosCab.getTR().trim().equals("0"))) {
						iVtaGTR = 0;
						iVtaTipoTR = 0;
						dVtaITR = 0;
					} else {
						iVtaGTR = oArticulo.getTR();
						oResiduos = gestorTR.leeGrupoTR(iVtaGTR);
						if (oResiduos != null) {
							iVtaTipoTR = StringToInteger(oResiduos.getTipo());
							dVtaITR = oResiduos.getImporte();
						} else {
							iVtaTipoTR = 0;
							dVtaITR = 0;
						}
					}

					int iVtaMedi;
					// Non-numeric measure code falls back to 6.
					if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) iVtaMedi = Integer.parseInt(oArticulo.getMed().trim());
					else iVtaMedi = 6;

					pdTamC = 0;
					pdTamU = 0;
					fxTamC(lczzTip, ldzzSumTam, ldzzMul, ldzzUndCsm);
					String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
					String cClaveAG = "";

					// Grabamos la sublinea de oferta
					iNum = gestorPEDLIN.siguienteID();
					// The values mix literal numbers and 29 ? placeholders. The placeholders must
					// stay in the same order as the 29 values passed to fxArgs below (order,
					// series, article, ... cPreERefe). Adding or moving a column needs the same
					// change in both places.
					cComm1 = "INSERT INTO PedidosLin" +
							"(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea " +
							", fcArticulo , fiPress , fcSiPress , fcSiDOS " +
							", fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
							"fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
							"fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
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
							"fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
							"fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
							"fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
							"fdImpu6, fcDesc1, fcPelTipoIva, fcClasesART, fcClaveAP ,fdPrEExterna, fcPrERefeEsta,fiReserva, fcProvision) " +
							"VALUES (";
					// Numeric values are formatted straight into the SQL. The order number again
					// gets its comma replaced so a comma-decimal locale does not break the
					// statement.
					cComm2 = String.format(Locale.getDefault(), "%d", iNum) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%d", piShCentro) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", StringToInteger(pcShEmisor)) + ",";
					cComm2 += String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + ",";
					// Line number of the main line the offer belongs to, with the new subline
					// number after it.
					cComm2 += String.format(Locale.getDefault(), "%03d", iTmpUltiL) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", iLiS) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%03d", lizzPrs) + ",?,?,?,";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzTiV) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzSec) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzDiv) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzFam) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzSuf) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzGru) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzFab) + ",";
					cComm2 += String.format(Locale.getDefault(), "%d", lizzMar) + ",?,";
					cComm2 += String.format(Locale.getDefault(), "%d", iVtaMedi) + ",";
					cComm2 += MdShared.FloatToString(ldzzMul, 2) + ",";
					cComm2 += MdShared.FloatToString(dVtaUCom, 0) + ",";
					cComm2 += MdShared.FloatToString(dVtaULog, 0) + ",";
					cComm2 += MdShared.FloatToString(oArticulo.getLogBase(), 0) + ",";
					cComm2 += MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ",";
					cComm2 += MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ",";
					// Unit and storage quantities are fixed at zero. The offer quantity goes into
					// the logistic, purchase, consumption and sale columns that follow.
					cComm2 += String.format(Locale.getDefault(), "%d", 0) + ","; // fiUnd
					cComm3 = MdShared.FloatToString(0.0f, 2) + ","; // fdCANAlm
					cComm3 += MdShared.FloatToString(0.0f, 2) + ","; // fdCANBas
					cComm3 += MdShared.FloatToString(dVtaLog, 2) + ",";
					cComm3 += MdShared.FloatToString(dVtaCom, 2) + ",";
					cComm3 += MdShared.FloatToString(dVtaCsm, 2) + ",";
					cComm3 += MdShared.FloatToString(dVtaCan, piDeciCan) + ",";
					cComm3 += "?,"; // fcEnvAlmCod
					cComm3 += String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + ",";
					cComm3 += MdShared.FloatToString(ldzzEnvAlmTar, 2) + ",?,";
					cComm3 += MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",";
					cComm3 += "?,"; // fcEnvBasCod
					cComm3 += String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + ",";
					cComm3 += MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?,";
					cComm3 += MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";
					cComm4 = "?,"; // fcEnvLogCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvLogTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) + ",";
					cComm4 += "?,"; // fcEnvComCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvComTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvComCan, piDeciCan) + ",";
					cComm4 += "?,"; // fcEnvCsmCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvCsmTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",";
					cComm4 += "?,"; // fcEnvPesCod
					cComm4 += String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + ",";
					cComm4 += MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?,";
					cComm4 += MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + ",";
					cComm4 += MdShared.FloatToString(0.0f, piDeciCan) + ","; // fdTara
					// Offer price, followed by a literal '%' discount type.
					cComm4 += MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%',";
					cComm4 += MdShared.FloatToString(0.0f, piDeciDto) + ","; // fdDto
					cComm4 += "?,"; // fcDtoPP
					cComm4 += MdShared.FloatToString(dImpPV, 6) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaGTR) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaTipoTR) + ",";
					cComm4 += MdShared.FloatToString(dVtaITR, 6) + ",'0','0','0',";
					cComm4 += MdShared.FloatToString(0.0f, 2) + ","; // fdFia
					cComm4 += MdShared.FloatToString(oArticulo.getAlmPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getLogPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getComPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getSumPes(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getAlmVol(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getLogVol(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getComVol(), 3) + ",";
					cComm4 += MdShared.FloatToString(oArticulo.getSumVol(), 3) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", 0) + ",'0','0','', 0, 0, 0, 0, '', 0, 0, '',"; // fiProm
					cComm4 += "?,";
					cComm4 += "?,";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaOfeTip) + ",";
					cComm4 += MdShared.FloatToString(dVtaOfeVal, piDeciPre) + ",";
					cComm4 += MdShared.FloatToString(dVtaOfeAdi, piDeciPre) + ",";
					cComm4 += String.format(Locale.getDefault(), "%d", iVtaOfeApl) + ",0,'',0,'','','',0,0,0,";
					cComm4 += "?,"; //Trazabilidad
					cComm4 += "?,'',"; //Recuperación
					// BuscaTarifa is called twice, once for the tariff price and once for the
					// adjusted price.
					cComm4 += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'','',"; // fdPrTarifa
					cComm4 += MdShared.FloatToString(oArticulo.getPesAprox(), 4) + ","; // fdUndCan
					cComm4 += MdShared.FloatToString(oArticulo.getTol(), 4) + ",";
					cComm4 += MdShared.FloatToString(pdTamU, 6) + ","; //fdTamU
					cComm4 += MdShared.FloatToString(pdTamC, 6) + ","; //fdTamC
					cComm4 += MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ","; // fdPrAju
					cComm4 += "'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'',";
					cComm4 += "?,"; // fcPelTipoIva
					cComm4 += "?, "; // fcClasesART
					cComm4 += "?, "; // fcClaveAP
					cComm4 += MdShared.floatToString(dPreEPorc, 5) + ", ";
					cComm4 += "?,0,'0')";

					cCommand = cComm1 + cComm2 + cComm3 + cComm4;
					// Binds the 29 text values in placeholder order through fxArgs.
					db.execSQL(cCommand, fxArgs(pcShPedido, pcShSerie, lczzArt, cTienePress, oArticulo.getDOS(),
							cVtaDes, lczzTip, oArticulo.getGEsUnd(),
							lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
							lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
							lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
							oArticulo.getDtopp(), cVtaOfe, cVtaOfeCla, lczzTrz, lczzRecu,
							lczzTiV1, cClaseART, cClaveAG, cPreERefe));
				} while (rdr.moveToNext());
			}
			rdr.close();
		}catch(Exception e){
			// Any exception ends the loop for the remaining groups. Deletions and inserts already
			// done stay, since no transaction is opened here.
			this.AvisoSale("ERROR (fxCOfe)", e.getMessage(), "");
		}
	}

	/**
	 * Converts each value with String.valueOf, so numbers become their text form and a null value
	 * is bound as the text "null".
	 */
	private static String[] fxArgs(Object... aValores) {
		String[] aArgs = new String[aValores.length];
		for (int i = 0; i < aValores.length; i++) {
			aArgs[i] = String.valueOf(aValores[i]);
		}
		return aArgs;
	}
	
	
	/*
	 * Looks up tiered quantity offers in a SQLite database for an Activity. pLeeCanProOfe07 finds, for
	 * a key or product and a sale quantity, the highest offer quantity reached and its offer number.
	 * pLeeCanPreOfe10 finds, for a numbered offer, its application code and the tier price for the
	 * quantity. Neither method calls the other, and neither returns a value. Both use the absolute
	 * quantity, walk every row of their query so the last row decides, and publish results only in
	 * piApl10, pdPre10, pdCan07 and pdAdi07. db and oGeneral must be set before either method runs.
	 */
	/*
	 * Obtiene Precio de oferta en todas sus probabilidades cuando un producto va en oferta
	 * 
	 * @param [in] ldAdi   Numero de la oferta	
	 * @param [in] ldCan   Cantidad de venta en producto
	 * @param [out] piApl10  Aplicacion de la oferta
	 * @param [out] pdPre10 Precio de oferta del producto
	 */
	private void pLeeCanPreOfe10(float ldAdi,float ldCan) {
		// Both start at 0, so an offer number with no rows yields application 0 and price 0.
		int liApl10=0;
		float ldPre10=0;

		// A negative quantity is priced like its absolute value, e.g. -12 as 12.
		if ( ldCan < 0 ) ldCan = 0 - ldCan;

		if ( ldCan != 0 ) {
			// The offer number is truncated to int and zero-padded to three digits, so 7.9 is
			// looked up as 007.
			String cQuery ="SELECT * FROM OfertasTab WHERE OfertasTab.fiOfeBNum = "+String.format(Locale.getDefault(),"%03d", (int)ldAdi);
			Cursor rdr3 =  db.rawQuery(cQuery, null);
			if ( rdr3.moveToFirst() ) {
				// Columns 2 to 11 hold ten quantity thresholds and columns 12 to 21 the matching
				// prices, and a zero threshold ends the ladder. Example: with thresholds 1, 10 and
				// 0, quantity 5 reaches 1 but not 10 and takes column 13 (Precio 2). Quantity 12
				// passes 1 and 10, meets the zero, and takes column 14 (Precio 3).
				do {
					liApl10 = rdr3.getInt(1); // Aplicacion de la oferta
					// Se toma el precio del primer tramo cuya cantidad no se alcanza
					if (!(ldCan < rdr3.getFloat(2)) && rdr3.getFloat(2)!=0) { 
						if (!(ldCan < rdr3.getFloat(3)) && rdr3.getFloat(3)!=0) { 
							if (!(ldCan < rdr3.getFloat(4)) && rdr3.getFloat(4)!=0) { 
								if (!(ldCan < rdr3.getFloat(5)) && rdr3.getFloat(5)!=0) { 
									if (!(ldCan < rdr3.getFloat(6)) && rdr3.getFloat(6)!=0) { 
										if (!(ldCan < rdr3.getFloat(7)) && rdr3.getFloat(7)!=0) { 
											if (!(ldCan < rdr3.getFloat(8)) && rdr3.getFloat(8)!=0) { 
												if (!(ldCan < rdr3.getFloat(9)) && rdr3.getFloat(9)!=0) { 
													if (!(ldCan < rdr3.getFloat(10)) && rdr3.getFloat(10)!=0) { 
														// When the quantity reaches all ten nonzero
														// thresholds, no price is assigned here and ldPre10
														// keeps the previous row's value, or 0.
														if (ldCan < rdr3.getFloat(11) || rdr3.getFloat(11)==0) { 
															ldPre10 = rdr3.getFloat(21); // Precio 10
														}
													} else {
														ldPre10 = rdr3.getFloat(20); // Precio 9
													}
												} else {
													ldPre10 = rdr3.getFloat(19); // Precio 8
												}
											} else {
												ldPre10 = rdr3.getFloat(18); // Precio 7
											}
										} else {
											ldPre10 = rdr3.getFloat(17); // Precio 6
										}
									} else {
										ldPre10 = rdr3.getFloat(16); // Precio 5
									}
								} else {
									ldPre10 = rdr3.getFloat(15); // Precio 4
								}
							} else {
								ldPre10 = rdr3.getFloat(14); // Precio 3
							}
						} else {
							ldPre10 = rdr3.getFloat(13); // Precio 2
						}
					} else {
						ldPre10 = rdr3.getFloat(12); // Precio 1
					}
				} while(rdr3.moveToNext());
			}
			rdr3.close();
			// Both fields are assigned after the loop, so the last row read decides them.
			piApl10 = liApl10;
			pdPre10 = ldPre10;
		}
	}
	
	/*   
	 * Obtiene la cantidad de la oferta ya sea por clave o por producto en oferta
	 *  @param [in] cTipo 
	 *   O - Oferta por clave, P- Oferta por producto
	 *  @param [in] lcCla Clave total de la oferta
	 *  @param [in] ldCan cantidad del producto
	 *  @param [out] pdCan07 Cantidad de oferta
	 *  @param [out] pdAdi07 No de oferta
	 */
	private void pLeeCanProOfe07(String cTipo,String lcCla,float ldCan) {
		// Zero means no tier was reached. Both values are copied to the fields at the end
		// whichever branch ran.
		float ldCan07=0;	// Cantidad de Oferta
		float ldAdi07=0;	// Numero de la Oferta
		String lcArtAlf;

		if ( ldCan < 0 ) ldCan = 0 - ldCan;

		// Oferta por clave
		if ( cTipo.trim().equals("O") && ldCan != 0 ) {
			// The key is rebuilt from its first 15 characters passed through MdShared.RPAD to
			// width 15 plus the rest, so lcCla needs at least 15 characters and getPlus() at least
			// 7.
			if (oGeneral.getPlus().substring(6, 7).equals("1")) { 
				lcArtAlf = lcCla.substring(0,15);
				lcArtAlf = MdShared.RPAD(lcArtAlf,15); 
				lcCla = lcArtAlf + lcCla.substring(15,lcCla.length());
			}
			String cQuery ="SELECT * FROM OfeTabProCan WHERE OfeTabProCan.fcOfeTClave = ?";
			// The bound key is the first 85 characters followed by MdShared.Repite(" ", 35), so
			// lcCla must hold at least 85 characters or substring throws.
			Cursor rdr2 =  db.rawQuery(cQuery, new String[] { lcCla.substring(0, 85)+MdShared.Repite(" ", 35) });
			if ( rdr2.moveToFirst() ) {
				do {
					// Tier k is taken only if the quantity reaches threshold k and both that
					// threshold and its offer number are nonzero. The first failing tier stops the
					// climb, so the highest consecutive tier wins. Example: thresholds 6, 12 and
					// 24 with offers 3, 4 and 5 and quantity 15 give cantidad 12 and offer 4. A
					// row that misses tier 1 assigns nothing, so an earlier row's result stands.
					if (ldCan >= rdr2.getFloat(2) && rdr2.getFloat(2)!=0 && rdr2.getFloat(12)!=0) {
						ldCan07=rdr2.getFloat(2);	// Cantidad
						ldAdi07=rdr2.getFloat(12); // Oferta 1

						if (ldCan >= rdr2.getFloat(3) && rdr2.getFloat(3)!=0 && rdr2.getFloat(13)!=0) {
							ldCan07=rdr2.getFloat(3); // Cantidad
							ldAdi07=rdr2.getFloat(13); // Oferta 2

							if (ldCan >= rdr2.getFloat(4) && rdr2.getFloat(4)!=0 && rdr2.getFloat(14)!=0) {
								ldCan07=rdr2.getFloat(4); // Cantidad
								ldAdi07=rdr2.getFloat(14); // Oferta 3

								if (ldCan >= rdr2.getFloat(5) && rdr2.getFloat(5)!=0 && rdr2.getFloat(15)!=0) {
									ldCan07=rdr2.getFloat(5); // Cantidad
									ldAdi07=rdr2.getFloat(15); // Oferta 4

									if (ldCan >= rdr2.getFloat(6) && rdr2.getFloat(6)!=0 && rdr2.getFloat(16)!=0) {
										ldCan07=rdr2.getFloat(6); // Cantidad
										ldAdi07=rdr2.getFloat(16); // Oferta 5	

										if (ldCan >= rdr2.getFloat(7) && rdr2.getFloat(7)!=0 && rdr2.getFloat(17)!=0) {
											ldCan07=rdr2.getFloat(7); // Cantidad
											ldAdi07=rdr2.getFloat(17); // Oferta 6

											if (ldCan >= rdr2.getFloat(8) && rdr2.getFloat(8)!=0 && rdr2.getFloat(18)!=0) {
												ldCan07=rdr2.getFloat(8); // Cantidad
												ldAdi07=rdr2.getFloat(18); // Oferta 7

												if (ldCan >= rdr2.getFloat(9) && rdr2.getFloat(9)!=0 && rdr2.getFloat(19)!=0) {
													ldCan07=rdr2.getFloat(9); // Cantidad
													ldAdi07=rdr2.getFloat(19); // Oferta 8

													if (ldCan>= rdr2.getFloat(10) && rdr2.getFloat(10)!=0 && rdr2.getFloat(20)!=0) {
														ldCan07=rdr2.getFloat(10); // Cantidad
														ldAdi07=rdr2.getFloat(20); // Oferta 9

														if (ldCan >= rdr2.getFloat(11) && rdr2.getFloat(11)!=0 && rdr2.getFloat(21)!=0) {
															ldCan07=rdr2.getFloat(11); // Cantidad
															ldAdi07=rdr2.getFloat(21); // Oferta 10
														} // 10
													} // 9
												} // 8										
											} // 7									
										} // 6								
									} // 5								
								} // 4							
							} // 3						
						} // 2						
					} // 1
				} while(rdr2.moveToNext());
			}
			rdr2.close();
		}  // Oferta por clave
		
		// Oferta por producto
		if ( cTipo.trim().equals("P") && ldCan != 0 ) {
			// The product key keeps only its first 95 characters and is extended by
			// MdShared.Repite(" ", 120 - 95), a count of 25, so lcCla needs at least 95
			// characters.
			lcCla=lcCla.substring(0,95);							
			lcCla = lcCla + MdShared.Repite(" ", 120-lcCla.length());
			// This applies the same re-padding of the first 15 characters as the key branch, after
			// the extension.
			if (oGeneral.getPlus().substring(6, 7).equals("1")) {
				lcArtAlf = lcCla.substring(0,15);
				lcArtAlf = MdShared.RPAD(lcArtAlf,15);
				lcCla = lcArtAlf + lcCla.substring(15,lcCla.length());
			}
			String cQuery ="SELECT * FROM PrxTabProCan WHERE PrxTabProCan.fcPrxTClave = ?";
			Cursor rdr3 =  db.rawQuery(cQuery, new String[] { lcCla });
			if ( rdr3.moveToFirst() ) {
				do {
					// The tier climb is the same as in the key branch, over PrxTabProCan rows with
					// thresholds in columns 2 to 11 and offer numbers in 12 to 21.
					if (ldCan >= rdr3.getFloat(2) && (rdr3.getFloat(2)!=0 && rdr3.getFloat(12)!=0)) {
						ldCan07=rdr3.getFloat(2);	// Cantidad
						ldAdi07=rdr3.getFloat(12); // Oferta 1

						if (ldCan >= rdr3.getFloat(3) && (rdr3.getFloat(3)!=0 && rdr3.getFloat(13)!=0)) {
							ldCan07=rdr3.getFloat(3); // Cantidad
							ldAdi07=rdr3.getFloat(13); // Oferta 2

							if (ldCan >= rdr3.getFloat(4) && (rdr3.getFloat(4)!=0 && rdr3.getFloat(14)!=0)) {
								ldCan07=rdr3.getFloat(4); // Cantidad
								ldAdi07=rdr3.getFloat(14); // Oferta 3

								if (ldCan >= rdr3.getFloat(5) && (rdr3.getFloat(5)!=0 && rdr3.getFloat(15)!=0)) {
									ldCan07=rdr3.getFloat(5); // Cantidad
									ldAdi07=rdr3.getFloat(15); // Oferta 4

									if (ldCan >= rdr3.getFloat(6) && (rdr3.getFloat(6)!=0 && rdr3.getFloat(16)!=0)) {
										ldCan07=rdr3.getFloat(6); // Cantidad
										ldAdi07=rdr3.getFloat(16); // Oferta 5	

										if (ldCan >= rdr3.getFloat(7) && (rdr3.getFloat(7)!=0 && rdr3.getFloat(17)!=0)) {
											ldCan07=rdr3.getFloat(7); // Cantidad
											ldAdi07=rdr3.getFloat(17); // Oferta 6

											if (ldCan >= rdr3.getFloat(8) && (rdr3.getFloat(8)!=0 && rdr3.getFloat(18)!=0)) {
												ldCan07=rdr3.getFloat(8); // Cantidad
												ldAdi07=rdr3.getFloat(18); // Oferta 7

												if (ldCan >= rdr3.getFloat(9) && (rdr3.getFloat(9)!=0 && rdr3.getFloat(19)!=0)) {
													ldCan07=rdr3.getFloat(9); // Cantidad
													ldAdi07=rdr3.getFloat(19); // Oferta 8

													if (ldCan >= rdr3.getFloat(10) && (rdr3.getFloat(10)!=0 && rdr3.getFloat(20)!=0)) {
														ldCan07=rdr3.getFloat(10); // Cantidad
														ldAdi07=rdr3.getFloat(20); // Oferta 9

														if (ldCan >= rdr3.getFloat(11) && (rdr3.getFloat(11)!=0 && rdr3.getFloat(21)!=0)) {
															ldCan07=rdr3.getFloat(11); // Cantidad
															ldAdi07=rdr3.getFloat(21); // Oferta 10
														} // 10
													} // 9
												} // 8										
											} // 7									
										} // 6								
									} // 5								
								} // 4							
							} // 3						
						} // 2						
					} // 1
				} while(rdr3.moveToNext());
			}
			rdr3.close();
		} // Oferta por producto
		// This runs on every call, so a zero quantity, a type other than O or P, or no qualifying
		// row leaves both fields at 0. pLeeCanPreOfe10 instead leaves its fields untouched for a
		// zero quantity.
		pdCan07 = ldCan07;
		pdAdi07 = ldAdi07;
	}

    /*
     * Rebuilds the external-promotion sub-lines of one order held in the local SQLite database. fxCPrE
     * first empties the TmpCalProm scratch table. It then walks the order's promoted lines in two
     * passes (type 10 first, then every other type except 12), adding each main line's quantity and
     * amount into one TmpCalProm row per promotion key and sign, and deleting every sub-line it meets.
     * A third pass reads each accumulated row, looks the promotion up through GestorPromExt, computes
     * free units or a discount, and inserts one new sub-line under the last order line that fed that
     * row. Helper calls hand results back through fields such as pdCan07, pdAdi07, piApl10, pdPre10,
     * pdTamC and pdTamU, so each of these is reset before its call.
     */
    /*
     * Activity whose shown part works only through instance fields: the order key fields, the
     * data-access helpers, the settings objects and the decimal counts must all be set before fxCPrE
     * runs, because it reads them without checking.
     */
    /**
     * Each run empties TmpCalProm and deletes the sub-lines it meets, and the sub-lines it inserts
     * carry fcPrE '1', fcPrEApliFra '1' and fcTeleventa '0', the same flags the first two queries
     * filter on, so a later run deletes and rebuilds them instead of adding more. Any exception
     * ends the whole run and is shown through AvisoSale.
     */
    private void fxCPrE() {
        // Article values for fxTamC and the fcTrz column; packaging taras and the unit breakdown
        // are declared here too, once for the whole run.
        float dSumTam=0;
        float dUndCsm=0;
        String cEnvPesTaraTxt="", cEnvAlmTaraTxt="0", cEnvBasTaraTxt="0", cEnvComTaraTxt="0";
        String cEnvLogTaraTxt="0", cEnvCsmTaraTxt="0", cTrz="0";
        float dEnvAlmTara=0, dEnvBasTara=0, dEnvLogTara=0, dEnvComTara=0;
        float dEnvCsmTara=0, dEnvPesTara=0;
        float dVtaCan=0,dVtaPre=0,dVtaCsm=0,dUCom=0,dCom=0,dULog=0,dLog=0;
        float dPreEPorc=0;
        String cPreERefe="";
        try {
            String cComm, lcxSql;

            // The scratch table is emptied first so totals from an earlier run never get added to
            // this one.
            db.execSQL("DELETE FROM TmpCalProm");

            // 1. Acumula las lineas con promocion externa de tipo 10
            lcxSql = "SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, fiPrETipo, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcShPedido + "' AND PedidosLin.fiEje = " +
                    String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(), "%d", Integer.valueOf(piShCentro)) +
                    " AND PedidosLin.fiTer = " +
                    String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", Float.valueOf(pdShNumero)).replace(",", ".") +
                    " AND PedidosLin.fcPrE = '1' AND " +
                    "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
                    "PedidosLin.fiPrETipo = 10 AND PedidosLin.fcPrEApliFra = '1'" +
                    "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            // Pass 1 reads only promoted lines of type 10 with a non-empty key, fcTeleventa '0'
            // and fcPrEApliFra '1', ordered by line and sub-line; the order number goes through %f
            // with commas replaced by dots so SQLite receives a dot decimal whatever the device
            // locale.
            Cursor cResultSet = db.rawQuery(lcxSql, null);
            if (cResultSet.moveToFirst()) {
                do {
                    int liPedLin = cResultSet.getInt(0);
                    int liSul = cResultSet.getInt(1);
                    if (liSul==0) {
                        // cNeg keeps negative quantities in a separate bucket: with setting "2"
                        // every negative quantity goes there, with "1" only negative lines whose
                        // fcRecu is not "R"; any other setting keeps everything in bucket "0".
                        String cNeg = "0";
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2")) {
                            if (cResultSet.getFloat(2)<0) {
                                cNeg="1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1")) {
                            if (cResultSet.getFloat(2)<0) {
                                if (!cResultSet.getString(6).trim().equals("R")) {
                                    cNeg="1";
                                }
                            }
                        }
                        // Finds the bucket for this key and sign; when none exists, an empty row
                        // is written with the next id and read back, so the totals below always
                        // start from a stored row.
                        oTmpCalProm = gestorTMPROM.lee(pcDos,
                                cResultSet.getString(4), cNeg);
                        if (oTmpCalProm == null) {
                            int liNum = gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liNum, pcDos,
                                    cResultSet.getString(4), cResultSet.getInt(5),
                                    0F, 0F, 0, 0F, cNeg, "");
                            oTmpCalProm = gestorTMPROM.lee(pcDos,
                                    cResultSet.getString(4), cNeg);
                        }
                        // Running totals, e.g. a bucket with 6 units and 12.00 plus a line of 4 at
                        // 2.50 with piDeciLin 2 becomes 10 units and 22.00; each line amount is
                        // rounded before it is added.
                        float ldzzCan=oTmpCalProm.getCantidad()+cResultSet.getFloat(2);
                        float ldzzImp=oTmpCalProm.getImporte()+
                                MdShared.Redondea(cResultSet.getFloat(2)*cResultSet.getFloat(3), piDeciLin);
                        // Once any contributing line has fcRecu "R", the bucket keeps "R";
                        // otherwise its stored flag is left as it was.
                        String cTrrTrim = cResultSet.getString(6).trim();
                        String cTmpCRecu;
                        if (cTrrTrim.equals("R")) {
                            cTmpCRecu = "R";
                        } else {
                            cTmpCRecu = oTmpCalProm.getcRecu();
                        }

                        // Writes back the totals and records this line as the bucket's last line;
                        // rows arrive in line order, so the highest contributing line is the one
                        // kept, and pass 3 attaches the new sub-line there.
                        gestorTMPROM.ReGrabaTmp(pcDos, cResultSet.getString(4),
                                cResultSet.getInt(5), ldzzCan, ldzzImp,
                                liPedLin, cResultSet.getFloat(3), cNeg, cTmpCRecu);
                    } else {
                        // Old promotion sub-lines are removed here so pass 3 can number fresh ones
                        // after the line's remaining sub-lines.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,
                                pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,liPedLin,liSul);
                    }
                } while (cResultSet.moveToNext());
            }
            cResultSet.close();

            // 2. Acumula las lineas con el resto de tipos de promocion (salvo 10 y 12)
            lcxSql="SELECT fiLinea, fiSublinea, fdCan, fdPrTarifa, fcPrECla, " +
                    "fiPrETipo, fcArticulo, fiPress, fiUnd, fcRecu " +
                    "FROM PedidosLin WHERE PedidosLin.fcPed = '" + pcShPedido +
                    "' AND PedidosLin.fiEje = " +
                    String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = '" + pcShSerie + "' AND PedidosLin.fiCen = " +
                    String.format(Locale.getDefault(),"%d", piShCentro) +
                    " AND PedidosLin.fiTer = " +
                    String.format(Locale.getDefault(), "%02d", StringToInteger(pcShEmisor)) +
                    " AND PedidosLin.fdNum = " +
                    String.format(Locale.getDefault(), "%f", Float.valueOf(pdShNumero)).replace(",", ".") +
                    " AND PedidosLin.fcPrE = '1' AND " +
                    "PedidosLin.fcPrECla <> '' AND PedidosLin.fcTeleventa = '0' AND " +
                    "PedidosLin.fiPrETipo <> 10 AND PedidosLin.fiPrETipo <> 12 AND " +
                    "PedidosLin.fcPrEApliFra = '1'" +
                    "ORDER BY PedidosLin.fcPed, PedidosLin.fiLinea, PedidosLin.fiSubLinea";
            // Pass 2 repeats the accumulation for every promotion type except 10 and 12; the
            // select list also returns fcArticulo, fiPress and fiUnd, which moves fcRecu to column
            // 9.
            cResultSet=db.rawQuery(lcxSql, null);
            if (cResultSet.moveToFirst()) {
                do {
                    int liPedLin = cResultSet.getInt(0);
                    int liSul = cResultSet.getInt(1);
                    if (liSul==0) {
                        String cNeg = "0";
                        // Same sign rule as pass 1, reading fcRecu from column 9.
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("2")) {
                            if (cResultSet.getFloat(2)<0) {
                                cNeg="1";
                            }
                        }
                        if (oGeneral.getcVar2().substring(5, 6).trim().equals("1")) {
                            if (cResultSet.getFloat(2)<0) {
                                if (!cResultSet.getString(9).trim().equals("R")) {
                                    cNeg="1";
                                }
                            }
                        }
                        // Both passes share TmpCalProm, so a key and sign met in both passes land
                        // in one bucket.
                        oTmpCalProm = gestorTMPROM.lee(pcDos,
                                cResultSet.getString(4), cNeg);
                        if (oTmpCalProm==null) {
                            int liNum=gestorTMPROM.siguienteID();
                            gestorTMPROM.GrabaTmp(liNum, pcDos,
                                    cResultSet.getString(4), cResultSet.getInt(5),
                                    0F, 0F, 0, 0F, cNeg, "");
                            oTmpCalProm = gestorTMPROM.lee(pcDos,
                                    cResultSet.getString(4), cNeg);
                        }
                        float ldzzCan=oTmpCalProm.getCantidad()+cResultSet.getFloat(2);
                        float ldzzImp=oTmpCalProm.getImporte()+
                                MdShared.Redondea(cResultSet.getFloat(2)*cResultSet.getFloat(3), piDeciLin);
                        String cTrrTrim = cResultSet.getString(9).trim();
                        String cTmpCRecu;
                        if (cTrrTrim.equals("R")) {
                            cTmpCRecu = "R";
                        } else {
                            cTmpCRecu = oTmpCalProm.getcRecu();
                        }

                        gestorTMPROM.ReGrabaTmp(pcDos, cResultSet.getString(4),
                                cResultSet.getInt(5), ldzzCan, ldzzImp,
                                liPedLin, cResultSet.getFloat(3), cNeg, cTmpCRecu);
                    } else {
                        if (cResultSet.getInt(5) == 3 || (cResultSet.getInt(5) == 7 || cResultSet.getInt(5) == 12)) {
                            oPedidosCab.getDocDoc().trim().equals("Pedido");
                        }
                        // Every sub-line met in this pass is deleted, as in pass 1.
                        gestorPEDLIN.BorraUnaSubli(pcShPedido,piShEjer,
                                pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,liPedLin,liSul);
                    }
                } while (cResultSet.moveToNext());
            }
            cResultSet.close();

            // 3. Calcula cada promocion acumulada e inserta su sublinea
            lcxSql="SELECT * FROM TmpCalProm";
            // Pass 3 handles one bucket per row: column 2 is the promotion key, 3 the type stored
            // at accumulation, 4 the quantity, 5 the amount and 6 the last line.
            cResultSet=db.rawQuery(lcxSql, null);
            if (cResultSet.moveToFirst()) {
                do {
                    int liTip = 0;
                    float ldCal = 0F;
                    dVtaCsm=0; dUCom=0; dCom=0; dULog=0; dLog=0;
                    dEnvAlmTara=0; dEnvBasTara=0; dEnvLogTara=0; dEnvComTara=0; dEnvCsmTara=0; dEnvPesTara=0;
                    cEnvAlmTaraTxt="0"; cEnvBasTaraTxt="0"; cEnvLogTaraTxt="0"; cEnvComTaraTxt="0"; cEnvCsmTaraTxt="0"; cEnvPesTaraTxt="";
                    // The key is a fixed-width record of at least 95 characters; a shorter key
                    // makes substring throw, and the catch then ends the run.
                    String lcCla = cResultSet.getString(2);
                    // Article part, characters 0 to 15: a blank value becomes 15 spaces, a value
                    // starting with a non-blank is trimmed, and one starting with a space keeps
                    // its padding.
                    String lcxArt = lcCla.substring(0, 15);
                    if (lcxArt.trim().equals("")) {
                        lcxArt = "               ";
                    } else if (!lcxArt.substring(0, 1).equals(" ")) {
                        lcxArt = lcxArt.trim();
                    }
                    // Client part, characters 41 to 51, handled the same way with 10 spaces.
                    String lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals("")) {
                        lcxCli = "          ";
                    } else if (!lcxCli.substring(0, 1).equals(" ")) {
                        lcxCli = lcxCli.trim();
                    }
                    // Characters 76 to 79 are passed through MdShared.LPAD with width 3 before the
                    // lookup.
                    String lcxTig = MdShared.LPAD(lcCla.substring(76, 79), 3);
                    float ldVal = 0F, ldAdi = 0F;
                    String lcObsArt = "";
                    int liObsPrs = 0;
                    // The two 5-character parts at 85 and 90 go to the lookup as text; every other
                    // numeric part is converted with StringToInteger.
                    String lcClaA = lcCla.substring(85, 90);
                    String lcClaC = lcCla.substring(90, 95);
                    oPromExt = gestorPROMEXT.LeePromExt(lcxArt,
                            StringToInteger(lcCla.substring(15, 19)),
                            StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)),
                            StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)),
                            StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)),
                            StringToInteger(lcCla.substring(38, 41)),
                            lcxCli,
                            StringToInteger(lcCla.substring(51, 55)),
                            StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)),
                            StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)),
                            StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)),
                            StringToInteger(lcCla.substring(73, 76)),
                            lcxTig,
                            StringToInteger(lcCla.substring(79, 82)),
                            StringToInteger(lcCla.substring(82, 85)),
                            lcClaA,lcClaC,0);
                    // Without a definition liTip stays 0, ldCal stays 0, and no sub-line is
                    // written for this bucket.
                    if (oPromExt!=null) {
                        liTip=oPromExt.getTipo();
                        // Loads what each type needs: 2 and 3 take Can1 as the step and Can2 as
                        // the extra, 3 also takes the gift article and presentation, 4 a
                        // percentage rounded to discount decimals, 8 a per-unit amount, and 9 a
                        // table value in ldAdi.
                        switch (liTip) {
                            case 2: {
                                ldVal = oPromExt.getCan1();
                                ldAdi = oPromExt.getCan2();
                            } break;
                            case 3: {
                                ldVal = oPromExt.getCan1();
                                ldAdi = oPromExt.getCan2();
                                lcObsArt = oPromExt.getObs();
                                liObsPrs = oPromExt.getObsPres();
                            } break;
                            case 4: {
                                ldVal = MdShared.Redondea(oPromExt.getVal(),
                                        oGeneral.getDeciDto());
                            } break;
                            case 8: {
                                ldVal = oPromExt.getVal();
                            } break;
                            case 9: {
                                ldAdi = oPromExt.getVal();
                            } break;
                        }
                    }
                    // The full key is kept to be written into fcPrECla of the new sub-line.
                    String cTmpClave = cResultSet.getString(2);
                    int liTipO = cResultSet.getInt(3);
                    float ldCan = cResultSet.getFloat(4);
                    // The bucket amount is rounded again to line decimals before any percentage is
                    // taken from it.
                    float ldImp = MdShared.Redondea(cResultSet.getFloat(5), piDeciLin);
                    int iTmpUltiL = cResultSet.getInt(6);
                    // A type 9 definition on a bucket accumulated as type 10 is treated as 10;
                    // both run the same table code below, but fiPrETipo is then written as 10.
                    if (liTip==9 && liTipO==10) {
                        liTip=10;
                    }
                    switch (liTip) {
                        case 2: {
                            // Type 2, e.g. ldCan 10, ldVal 3, ldAdi 2: (int)(10/3) gives 3 whole
                            // steps, each worth 3-2=1, so ldCal is 3 units; a zero step leaves
                            // ldCal at 0.
                            if (ldVal!=0) {
                                ldCal = MdShared.Redondea((int) (ldCan / ldVal)*(ldVal - ldAdi),
                                        oGeneral.getDeciCan());
                            }
                        } break;
                        case 3: {
                            // Type 3 only when a gift article is set: ldCan 10, ldVal 4, ldAdi 1
                            // gives (int)(2.5)=2 whole steps, so 2 units.
                            if (!lcObsArt.trim().equals("")) {
                                ldCal =MdShared.Redondea((int) (ldCan / ldVal) * ldAdi,
                                        oGeneral.getDeciCan());
                            }
                        } break;
                        case 4: {
                            // Type 4 is a percentage of the bucket amount: 250.00 at 5 gives
                            // 12.50, rounded to price decimals.
                            ldCal = ldImp * ldVal / 100;
                            ldCal = MdShared.Redondea(ldCal, oGeneral.getDeciPre());
                        } break;
                        case 7: {
                            // Reset so values from an earlier bucket can't be used; with step 6
                            // and extra 1 from pLeeCanProOfe07, 14 units give TruncaENT(14/6)=2
                            // whole steps, so 2 units.
                            pdCan07 = 0;
                            pdAdi07 = 0;
                            pLeeCanProOfe07("P", lcCla, ldCan);
                            if (pdCan07!=0 && pdAdi07!=0) {
                                ldCal = TruncaENT(ldCan / pdCan07) * pdAdi07;
                                ldCal = MdShared.Redondea(ldCal, oGeneral.getDeciCan());
                            }
                        } break;
                        case 8: {
                            // Type 8 is an amount per unit: 10 units at 0.15 give 1.50.
                            ldCal = ldCan * ldVal;
                            ldCal = MdShared.Redondea(ldCal, oGeneral.getDeciPre());
                        } break;
                        case 9:
                        case 10: {
                            // pLeeCanPreOfe10 reports the application mode in piApl10 and its
                            // value in pdPre10; both are reset first, and a zero value leaves
                            // ldCal at 0.
                            piApl10 = 0;
                            pdPre10 = 0;
                            pLeeCanPreOfe10(ldAdi, ldCan);
                            if (pdPre10!=0) {
                                // Mode 1: pdPre10 is a percentage of the amount, e.g. 5 on 120.00
                                // gives 6.00.
                                if (piApl10 == 1) {
                                    ldCal = MdShared.Redondea((pdPre10*ldImp)/100,oGeneral.getDeciPre());
                                }
                                // Mode 2: pdPre10 is an amount per unit, e.g. 0.40 on 10 units
                                // gives 4.00.
                                if (piApl10==2) {
                                    ldCal = MdShared.Redondea(pdPre10*ldCan,oGeneral.getDeciPre());
                                }
                                // Mode 3: pdPre10 is the target unit price and ldCal the
                                // difference, e.g. 120.00 for 10 units at 11.00 gives 10.00; any
                                // other mode leaves ldCal at 0.
                                if (piApl10==3) {
                                    ldCal = MdShared.Redondea(ldImp-pdPre10*ldCan,oGeneral.getDeciPre());
                                }
                            }
                        } break;
                    }
                    // Only a nonzero result produces a sub-line.
                    if (ldCal!=0) {
                        if (iTmpUltiL!=0 && iTmpUltiL!=999999) {
                            oPedidosLin = gestorPEDLIN.leePedidoLin(pcShPedido, piShEjer, pcShSerie,
                                    piShCentro, StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, 0);
                            if (oPedidosLin!=null) {
                                String lczzArt = oPedidosLin.getArticulo();
                                int lizzPrs = oPedidosLin.getPress();
                                String lczzDes = oPedidosLin.getDesc();
                                String lczzTip = oPedidosLin.getTipArt();
                                String lczzRecu = oPedidosLin.getRecu();
                                // A bucket marked "R" in column 9 marks the new sub-line "R" even
                                // when the anchor line is not.
                                if (cResultSet.getString(9).trim().equals("R")) {
                                    lczzRecu = "R";
                                }
                                int lizzTiV = oPedidosLin.getTIVA();
                                String lczzTiV = oPedidosLin.getcTipoIVa();
                                int lizzSec = oPedidosLin.getSecc();
                                int lizzDiv = oPedidosLin.getDiv();
                                int lizzFam = oPedidosLin.getFam();
                                int lizzSuf = oPedidosLin.getSf();
                                int lizzGru = oPedidosLin.getGru();
                                int lizzFab = oPedidosLin.getFab();
                                int lizzMar = oPedidosLin.getMar();
                                float ldzzMul = oPedidosLin.getMulti();
                                float ldzzUCom = oPedidosLin.getUCom();
                                float ldzzULog = oPedidosLin.getULog();
                                String lczzEnvAlmCod = oPedidosLin.getEnvAlmCod();
                                int lizzEnvAlmPrs = oPedidosLin.getEnvAlmPrs();
                                float ldzzEnvAlmCan = oPedidosLin.getEnvAlmCan();
                                String lczzEnvBasCod = oPedidosLin.getEnvBasCod();
                                int lizzEnvBasPrs = oPedidosLin.getEnvBasPrs();
                                float ldzzEnvBasCan = oPedidosLin.getEnvBasCan();
                                String lczzEnvLogCod = oPedidosLin.getEnvLogCod();
                                int lizzEnvLogPrs = oPedidosLin.getEnvLogPrs();
                                float ldzzEnvLogCan = oPedidosLin.getEnvLogCan();
                                String lczzEnvComCod = oPedidosLin.getEnvComCod();
                                int lizzEnvComPrs = oPedidosLin.getEnvComPrs();
                                float ldzzEnvComCan = oPedidosLin.getEnvComCan();
                                String lczzEnvCsmCod = oPedidosLin.getEnvCsmCod();
                                int lizzEnvCsmPrs = oPedidosLin.getEnvCsmPrs();
                                float ldzzEnvCsmCan = oPedidosLin.getEnvCsmCan();
                                String lczzEnvPesCod = oPedidosLin.getEnvPesCod();
                                int lizzEnvPesPrs = oPedidosLin.getEnvPesPrs();
                                float ldzzEnvPesCan = oPedidosLin.getEnvPesCan();
                                // The anchor's article supplies size, consumption units and fcTrz
                                // for the sub-line.
                                oArticulo = gestorART.leeArt(lczzArt,
                                        String.format(Locale.getDefault(), "%03d", lizzPrs),
                                        true);
                                if (oArticulo!=null) {
                                    dSumTam=oArticulo.getSumTam();
                                    dUndCsm=oArticulo.getUndCsm();
                                    cTrz=oArticulo.getTrz();
                                }
                                // Next free sub-line number under the anchor, e.g. 2 remaining
                                // sub-lines give 3.
                                int liSul=gestorPEDLIN.NumSubLineas(iTmpUltiL,
                                        pcShPedido,piShEjer,pcShSerie,
                                        piShCentro, StringToInteger(pcShEmisor),pdShNumero)+1;
                                // The description defaults to the anchor line's; each type below
                                // may replace it.
                                String cVtaDes=lczzDes;
                                // Each type sets the description, quantity and price of the new
                                // line; type 3 and 7 lines are goods, the others are money lines.
                                switch (liTip) {
                                    case 2: {
                                        // The definition's own text is used when present;
                                        // otherwise a text is built from the step and the extra.
                                        if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                            cVtaDes = "(-PR.EXT.: AxB " + MdShared.fFormataVer(ldVal,
                                                    oGeneral.getDeciCan()).trim()+" x " +
                                                    MdShared.fFormataVer(ldAdi, oGeneral.getDeciCan()).trim()+" % )";
                                        } else {
                                            cVtaDes = oPromExt.getDesc();
                                        }
                                        // Free units are written as a negative quantity at the
                                        // anchor's net price, so they reduce the document.
                                        dVtaCan = -ldCal;
                                        // Net price: a percentage discount of 10 on 2.00 gives
                                        // 1.80; with TDto "I" the discount is subtracted as an
                                        // amount; a negative result becomes 0.
                                        float ldPrecio = oPedidosLin.getPrecio();
                                        if (oPedidosLin.getDto() != 0) {
                                            if (oPedidosLin.getTDto().trim().equals("I")) {
                                                ldPrecio = MdShared.Redondea(ldPrecio - oPedidosLin.getDto(), oGeneral.getDeciPre());
                                            } else {
                                                ldPrecio = MdShared.Redondea(ldPrecio - (oPedidosLin.getDto() * ldPrecio / 100), oGeneral.getDeciPre());
                                            }
                                        }
                                        if (ldPrecio < 0) {
                                            ldPrecio = 0F;
                                        }
                                        dVtaPre = ldPrecio;
                                        // fcTrz is written as "0" for this type.
                                        cTrz = "0";
                                    } break;
                                    case 3:
                                    case 7: {
                                        // Type 7 defaults the gift to the anchor's own article and
                                        // presentation; type 3 keeps the article from the
                                        // definition.
                                        if (liTip==7) {
                                            lcObsArt=lczzArt;
                                            liObsPrs=lizzPrs;
                                        }
                                        try {
                                            // A TmpNewArt row for this type and key overrides the
                                            // gift article; a lookup error is swallowed and the
                                            // earlier choice stays.
                                            oTmpNewArt = gestorTmpNew.lee(liTip, "P", lcCla);
                                            if (oTmpNewArt != null) {
                                                lcObsArt=oTmpNewArt.getcArt();
                                                liObsPrs=oTmpNewArt.getiPres();
                                            }
                                        } catch (Exception eTmpNew) {
                                            // sin articulo alternativo se sigue con el ya elegido
                                        }
                                        // When the gift article is not found, nothing in this
                                        // branch changes the values taken from the anchor line.
                                        oArticulo = gestorART.leeArt(lcObsArt,
                                                String.format(Locale.getDefault(), "%03d", liObsPrs), true);
                                        // When found, the gift article replaces the
                                        // classification, tax, multiplier and packaging values
                                        // copied from the anchor line.
                                        if (oArticulo!=null) {
                                            lczzArt = lcObsArt;
                                            lizzPrs = liObsPrs;
                                            String lcObsDes = oArticulo.getDes();
                                            lczzTip = oArticulo.getTipArt();
                                            lizzTiV = oArticulo.getTiva();
                                            lczzTiV = oArticulo.getcTipoIva();
                                            lizzSec = oArticulo.getSecc();
                                            lizzDiv = oArticulo.getDiv();
                                            lizzFam = oArticulo.getfam();
                                            lizzSuf = oArticulo.getSubf();
                                            lizzGru = oArticulo.getGru();
                                            lizzFab = oArticulo.getFab();
                                            lizzMar = oArticulo.getMar();
                                            ldzzMul = oArticulo.getMult();
                                            dSumTam=oArticulo.getSumTam();
                                            dUndCsm=oArticulo.getUndCsm();
                                            cTrz=oArticulo.getTrz();
                                            lczzEnvAlmCod = oArticulo.getEAlm();
                                            lizzEnvAlmPrs = oArticulo.getPreEAlm();
                                            ldzzEnvAlmCan = oArticulo.getCanEAlm();
                                            lczzEnvBasCod = oArticulo.getEBas();
                                            lizzEnvBasPrs = oArticulo.getPreEBas();
                                            ldzzEnvBasCan = oArticulo.getCanEBas();
                                            lczzEnvLogCod = oArticulo.getELog();
                                            lizzEnvLogPrs = oArticulo.getPreELog();
                                            ldzzEnvLogCan = oArticulo.getCanELog();
                                            lczzEnvComCod = oArticulo.getECom();
                                            lizzEnvComPrs = oArticulo.getPreECom();
                                            ldzzEnvComCan = oArticulo.getCanECom();
                                            lczzEnvCsmCod = oArticulo.getECsm();
                                            lizzEnvCsmPrs = oArticulo.getPreECsm();
                                            ldzzEnvCsmCan = oArticulo.getCanECSm();
                                            lczzEnvPesCod = oArticulo.getEPes();
                                            lizzEnvPesPrs = oArticulo.getPreEPes();
                                            ldzzEnvPesCan = oArticulo.getCanEPes();
                                            // Prefix by type, then the text is right-padded with
                                            // MdShared.RPAD when 50 characters or shorter, and cut
                                            // to exactly 50 in every case.
                                            if (liTip==3) {
                                                cVtaDes="(P-OBSQ)"+lcObsDes.trim();
                                            } else {
                                                cVtaDes="(P-PROM)"+lcObsDes.trim();
                                            }
                                            if (cVtaDes.length()<=50) {
                                                cVtaDes=MdShared.RPAD(cVtaDes.trim(),50);
                                            }
                                            cVtaDes=cVtaDes.substring(0, 50);
                                            // Gift goods are written at zero price with the
                                            // positive quantity ldCal.
                                            dVtaPre = 0F;
                                            dVtaCan=ldCal;
                                            dVtaCsm=ldCal;
                                            // For article type "2" the consumption quantity equals
                                            // the sold quantity; otherwise it is divided by the
                                            // multiplier, e.g. 6 with multiplier 2 gives 3.
                                            if (lczzTip.trim().equals("2")) {
                                                // tipo 2: el consumo es la propia cantidad
                                            } else {
                                                if (ldzzMul != 1) {
                                                    dVtaCsm=MdShared.Redondea(dVtaCan/ldzzMul,oGeneral.getDeciCan());
                                                }
                                            }
                                            // The pack breakdown is filled only on exact division:
                                            // consumption 12 with UCom 6 gives dCom 2, then ULog 3
                                            // gives dULog 3 and dLog 6/3=2; with UCom at most 1,
                                            // consumption 8 and ULog 4 give dCom 8 and dLog 2.
                                            if (ldzzUCom > 1) {
                                                if (dVtaCsm/ldzzUCom==MdShared.Redondea(dVtaCsm/ldzzUCom,0)) {
                                                    dUCom = ldzzUCom;
                                                    dCom = dVtaCsm/ldzzUCom;
                                                    if (ldzzULog > 1) {
                                                        if (dUCom/ldzzULog==MdShared.Redondea(dUCom/ldzzULog,0)) {
                                                            dULog = ldzzULog;
                                                            dLog = dUCom/ldzzULog;
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (ldzzULog > 1) {
                                                    if (dVtaCsm/ldzzULog==MdShared.Redondea(dVtaCsm/ldzzULog,0)) {
                                                        dUCom = ldzzUCom;
                                                        dULog = ldzzULog;
                                                        dCom = dVtaCsm;
                                                        dLog = dVtaCsm/ldzzULog;
                                                    }
                                                }
                                            }
                                        }
                                    } break;
                                    // Type 4 discount line: the definition's text when present,
                                    // else a text with the percentage.
                                    case 4: {
                                        if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                            cVtaDes = "(-PR.EXT.: DTO"+MdShared.fFormataVer(ldVal,oGeneral.getDeciDto()).trim()+" % )-";
                                        } else {
                                            cVtaDes = oPromExt.getDesc();
                                        }
                                        // Discount lines are one unit: a positive ldCal of 12.50
                                        // is written as quantity -1 at price 12.50, a negative one
                                        // as quantity 1 at its absolute value.
                                        if (ldCal>0) {
                                            dVtaCan = -1F;
                                            dVtaPre = ldCal;
                                        } else {
                                            dVtaCan = 1F;
                                            dVtaPre = -ldCal;
                                        }
                                    } break;
                                    // Type 8 uses the definition's text when it has one and a
                                    // percentage text otherwise, with the same sign handling as
                                    // type 4.
                                    case 8: {
                                        if (oPromExt.getDesc()==null) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: DTO"+MdShared.fFormataVer(ldVal,oGeneral.getDeciDto()).trim()+" % )-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        } else {
                                            cVtaDes = oPromExt.getDesc();
                                        }
                                        if (ldCal>0) {
                                            dVtaCan = -1F;
                                            dVtaPre = ldCal;
                                        } else {
                                            dVtaCan = 1F;
                                            dVtaPre = -ldCal;
                                        }
                                    } break;
                                    case 9:
                                    case 10: {
                                        // The description depends on the table mode (percentage,
                                        // per-unit amount or target price) unless the definition
                                        // has its own text; the sign handling is as for type 4.
                                        if (piApl10==1) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: TABLA "+MdShared.fFormataVer(ldAdi,0).trim()+
                                                        " " + MdShared.fFormataVer(pdPre10,2)+" % DTO.)-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        }
                                        if (piApl10==2) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: TABLA "+MdShared.fFormataVer(ldAdi,0).trim()+
                                                        " " + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre())+" IMP.DTO.)-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        }
                                        if (piApl10==3) {
                                            if (oPromExt.getDesc()==null || oPromExt.getDesc().trim().equals("")) {
                                                cVtaDes = "(-PR.EXT.: TABLA "+MdShared.fFormataVer(ldAdi,0).trim()+
                                                        " PVP a" + MdShared.fFormataVer(pdPre10,oGeneral.getDeciPre())+")-";
                                            } else {
                                                cVtaDes = oPromExt.getDesc();
                                            }
                                        }
                                        if (ldCal>0) {
                                            dVtaCan = -1F;
                                            dVtaPre = ldCal;
                                        } else {
                                            dVtaCan = 1F;
                                            dVtaPre = -ldCal;
                                        }
                                    } break;
                                }
                                // Packaging taras are read only for goods lines (types 3 and 7),
                                // only when the document type is not "Pedido" and the packaging
                                // setting is not "0"; blank codes and "-1" are skipped.
                                if (liTip==3 || liTip==7) {
                                    if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                                        if (!oGeneral.getEnvases().trim().equals("0")) {
                                            if (!lczzEnvAlmCod.trim().equals("") && !lczzEnvAlmCod.trim().equals("-1")) {
                                                // leeArtEnv fills oArtEnv, whose tara and tara text
                                                // are read only when it returns true.
                                                if (leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))) {
                                                    dEnvAlmTara = oArtEnv.getTara();
                                                    cEnvAlmTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvBasCod.trim().equals("") && !lczzEnvBasCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))) {
                                                    dEnvBasTara = oArtEnv.getTara();
                                                    cEnvBasTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvLogCod.trim().equals("") && !lczzEnvLogCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))) {
                                                    dEnvLogTara = oArtEnv.getTara();
                                                    cEnvLogTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvComCod.trim().equals("") && !lczzEnvComCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))) {
                                                    dEnvComTara = oArtEnv.getTara();
                                                    cEnvComTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvCsmCod.trim().equals("") && !lczzEnvCsmCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))) {
                                                    dEnvCsmTara = oArtEnv.getTara();
                                                    cEnvCsmTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                            if (!lczzEnvPesCod.trim().equals("") && !lczzEnvPesCod.trim().equals("-1")) {
                                                if (leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))) {
                                                    dEnvPesTara = oArtEnv.getTara();
                                                    cEnvPesTaraTxt = oArtEnv.getVArTara();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Pack quantities at or below zero are written as 1.
                                if (ldzzEnvAlmCan <= 0) { ldzzEnvAlmCan=1; }
                                if (ldzzEnvBasCan <= 0) { ldzzEnvBasCan=1; }
                                if (ldzzEnvLogCan <= 0) { ldzzEnvLogCan=1; }
                                if (ldzzEnvComCan <= 0) { ldzzEnvComCan=1; }
                                if (ldzzEnvCsmCan <= 0) { ldzzEnvCsmCan=1; }
                                if (ldzzEnvPesCan <= 0) { ldzzEnvPesCan=1; }
                                // Promotion columns of the new line: flag "1", the full bucket
                                // key, the type actually applied and the values from the
                                // definition.
                                String cVtaPrE = "1";
                                String cVtaPrECla = cTmpClave;
                                int iVtaPrETip = liTip;
                                float dVtaPrEVal = ldVal;
                                float dVtaPrEAdi = ldAdi;
                                // YaExisteLi stops a second insert at the same line and sub-line
                                // number.
                                if (!gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro,
                                        StringToInteger(pcShEmisor), pdShNumero, iTmpUltiL, liSul)) {
                                    String cTienePress = "0";
                                    if (MdShared.isNumerico(oArticulo.getMed(), 0)) {
                                        StringToInteger(oArticulo.getMed());
                                    }
                                    // fcSiPress becomes "1" when TienePrese reports presentations
                                    // for the article.
                                    if (TienePrese(lczzArt)) {
                                        cTienePress = "1";
                                    }
                                    float dImpPV;
                                    // A "0" at position 9 of the agent's CAM string means no PV
                                    // amount; otherwise the article's PV is written.
                                    if (oAgente.getCAM().substring(9, 10).trim().equals("0")) {
                                        dImpPV = 0F;
                                    } else {
                                        dImpPV = oArticulo.getPV();
                                    }
                                    int iGrupoTR;
                                    int iTipoTR;
                                    float dImpTR;
                                    // The residue charge is zero when CAM position 8 is not "0"
                                    // and the header has TipoTR or TR "0"; otherwise the article's
                                    // group is looked up, and an unknown group gives type 0 and
                                    // amount 0.
                                    if (!oAgente.getCAM().substring(8, 9).trim().equals("0")
                                            && (oPedidosCab.getTipoTR().trim().equals("0")
                                            || oPedidosCab.getTR().trim().equals("0"))) {
                                        iGrupoTR = 0;
                                        iTipoTR = 0;
                                        dImpTR = 0F;
                                    } else {
                                        iGrupoTR = oArticulo.getTR();
                                        oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                                        if (oResiduos == null) {
                                            iTipoTR = 0;
                                            dImpTR = 0F;
                                        } else {
                                            iTipoTR = StringToInteger(oResiduos.getTipo());
                                            dImpTR = oResiduos.getImporte();
                                        }
                                    }
                                    int iMedida;
                                    // The measure comes from the article when its text is numeric,
                                    // else it is 6.
                                    if (MdShared.isNumerico(oArticulo.getMed().trim(), 0)) {
                                        iMedida = Integer.parseInt(oArticulo.getMed().trim());
                                    } else {
                                        iMedida = 6;
                                    }
                                    // Zeroed so fxTamC starts clean; it fills them from the
                                    // article type, size, multiplier and consumption units.
                                    pdTamC = 0F;
                                    pdTamU = 0F;
                                    fxTamC(lczzTip, dSumTam, ldzzMul, dUndCsm);
                                    // Class string built from the classes of the sub-line's
                                    // article and presentation.
                                    String cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(lczzArt, lizzPrs));
                                    String cClaveAG = "";
                                    // Next row id, written to fiPedLin_Ind.
                                    int iNum = gestorPEDLIN.siguienteID();
                                    // Inserta la sublinea de la promocion en PedidosLin
                                    cComm = "INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ,fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ,fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ,fcEnvAlmCod , fiEnvAlmPrs , fdEnvAlmTar , fcEnvAlmTaV , fdEnvAlmCan ,fcEnvBasCod , fiEnvBasPrs , fdEnvBasTar , fcEnvBasTaV , fdEnvBasCan ,fcEnvLogCod , fiEnvLogPrs , fdEnvLogTar , fcEnvLogTaV , fdEnvLogCan ,fcEnvComCod , fiEnvComPrs , fdEnvComTar , fcEnvComTaV , fdEnvComCan ,fcEnvCsmCod , fiEnvCsmPrs , fdEnvCsmTar , fcEnvCsmTaV , fdEnvCsmCan ,fcEnvPesCod , fiEnvPesPrs , fdEnvPesTar , fcEnvPesTaV , fdEnvPesCan ,fdTara , fdPrecio , fcTDto , fdDto , fcDtoPP , fdIPV , fiGTR ,fiTR , fdITR , fcEsEnv , fcDep , fcFia , fdFia , fdPesAlm ,fdPesLog , fdPesCom , fdPesCsm , fdVolAlm , fdVolLog , fdVolCom , fdVolCsm ,fiProm , fcRet , fcCoE , fcCoECla , fiCoETip , fdCoEVal , fiCoEApli ,fdCoEPreRES , fcCoETipRES , fdCoEDtoRES , fdCoEPreAJU , fcCoELab , fcOfe ,fcOfeCla , fiOfeTip , fdOfeValor , fdOfeAdi , fiOfeApli , fdOfePreRES ,fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ,fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ,fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";
                                    // The values are built in three strings that must follow the
                                    // column list above in exactly the same order; adding or
                                    // moving a column means changing both. Only the description
                                    // has its quotes doubled; other text values go in as they are.
                                    String cComm2 = String.format(Locale.getDefault(), "%d", iNum) +
                                            ",'" + pcShPedido + "'," +
                                            String.format(Locale.getDefault(), "%04d", piShEjer) +
                                            ",'" + pcShSerie + "'," +
                                            String.format(Locale.getDefault(), "%d", piShCentro) +
                                            "," + pcShEmisor + "," +
                                            String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") + "," +
                                            String.format(Locale.getDefault(), "%03d", iTmpUltiL) + "," +
                                            String.format(Locale.getDefault(), "%d", liSul) +
                                            ",'" + lczzArt + "'," +
                                            String.format(Locale.getDefault(), "%03d", lizzPrs) +
                                            ",'" + cTienePress + "','" + oArticulo.getDOS() + "','" +
                                            cVtaDes.replace("'", "''") + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzTiV) +
                                            ",'" + lczzTip + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzSec) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzDiv) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzFam) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzSuf) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzGru) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzFab) + "," +
                                            String.format(Locale.getDefault(), "%d", lizzMar) +
                                            ",'" + oArticulo.getGEsUnd() + "'," +
                                            String.format(Locale.getDefault(), "%d", Integer.valueOf(iMedida)) + "," +
                                            MdShared.FloatToString(ldzzMul, 2) + "," +
                                            MdShared.FloatToString(dUCom, 0) + "," +
                                            MdShared.FloatToString(dULog, 0) + "," +
                                            MdShared.FloatToString(oArticulo.getLogBase(), 0) + "," +
                                            MdShared.FloatToString(oArticulo.getAlmBase(), 0) + "," +
                                            MdShared.FloatToString(oArticulo.getUndAlm(), 2) + "," +
                                            String.format(Locale.getDefault(), "%d", 0) + ",";
                                    // Starts at fdCANAlm: fdCANAlm and fdCANBas are 0, followed by
                                    // the pack breakdown, consumption and quantity, the quantity
                                    // with piDeciCan decimals.
                                    String cComm3 = MdShared.FloatToString(0.0F, 2) + "," +
                                            MdShared.FloatToString(0.0F, 2) + "," +
                                            MdShared.FloatToString(dLog, 2) + "," +
                                            MdShared.FloatToString(dCom, 2) + "," +
                                            MdShared.FloatToString(dVtaCsm, 2) + "," +
                                            MdShared.FloatToString(dVtaCan, piDeciCan) +
                                            ",'" + lczzEnvAlmCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + "," +
                                            MdShared.FloatToString(dEnvAlmTara, 2) +
                                            ",'" + cEnvAlmTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) +
                                            ",'" + lczzEnvBasCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + "," +
                                            MdShared.FloatToString(dEnvBasTara, 2) +
                                            ",'" + cEnvBasTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",'";
                                    // Runs from the logistics packaging through the price:
                                    // fdPrecio gets dVtaPre with discount type '%' and discount 0,
                                    // and BuscaTarifa fills both fdPrTarifa and fdPrAju.
                                    String cComm4 = lczzEnvLogCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvLogPrs) + "," +
                                            MdShared.FloatToString(dEnvLogTara, 2) +
                                            ",'" + cEnvLogTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvLogCan, piDeciCan) +
                                            ",'" + lczzEnvComCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvComPrs) + "," +
                                            MdShared.FloatToString(dEnvComTara, 2) +
                                            ",'" + cEnvComTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvComCan, piDeciCan) +
                                            ",'" + lczzEnvCsmCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs) + "," +
                                            MdShared.FloatToString(dEnvCsmTara, 2) +
                                            ",'" + cEnvCsmTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) +
                                            ",'" + lczzEnvPesCod + "'," +
                                            String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + "," +
                                            MdShared.FloatToString(dEnvPesTara, 2) +
                                            ",'" + cEnvPesTaraTxt + "'," +
                                            MdShared.FloatToString(ldzzEnvPesCan, piDeciCan) + "," +
                                            MdShared.FloatToString(0.0F, piDeciCan) + "," +
                                            MdShared.FloatToString(dVtaPre, piDeciPre) + ",'%'," +
                                            MdShared.FloatToString(0.0F, piDeciDto) +
                                            ",'" + oArticulo.getDtopp() + "'," +
                                            MdShared.FloatToString(dImpPV, 6) + "," +
                                            String.format(Locale.getDefault(), "%d", iGrupoTR) + "," +
                                            String.format(Locale.getDefault(), "%d", Integer.valueOf(iTipoTR)) + "," +
                                            MdShared.FloatToString(dImpTR, 6) + ",'0','0','0'," +
                                            MdShared.FloatToString(0.0F, 2) + "," +
                                            MdShared.FloatToString(oArticulo.getAlmPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getLogPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getComPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getSumPes(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getAlmVol(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getLogVol(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getComVol(), 3) + "," +
                                            MdShared.FloatToString(oArticulo.getSumVol(), 3) + "," +
                                            String.format(Locale.getDefault(), "%d", 0) +
                                            ",'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '','" +
                                            cVtaPrE + "','" + cVtaPrECla + "'," +
                                            String.format(Locale.getDefault(), "%d", iVtaPrETip) + "," +
                                            MdShared.FloatToString(dVtaPrEVal, piDeciPre) + "," +
                                            MdShared.FloatToString(dVtaPrEAdi, piDeciPre) +
                                            ",'" + cTrz + "','" + lczzRecu + "','',"+
                                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'',''," +
                                            MdShared.FloatToString(oArticulo.getPesAprox(), 4) + "," +
                                            MdShared.FloatToString(oArticulo.getTol(), 4) + "," +
                                            MdShared.FloatToString(pdTamU, 6) + "," +
                                            MdShared.FloatToString(pdTamC, 6) + "," +
                                            MdShared.FloatToString(BuscaTarifa(), piDeciPre) +
                                            ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,' ','1','" +
                                            lczzTiV + "','" + cClaseART + "', '" + cClaveAG + "', " +
                                            MdShared.FloatToString(dPreEPorc, 5) + ", '" + cPreERefe + "',0,'0')";
                                    // One execSQL runs the concatenated statement for this bucket.
                                    db.execSQL(cComm + cComm2 + cComm3 + cComm4);
                                }
                            }
                        }
                    }
                } while (cResultSet.moveToNext());
            }
            cResultSet.close();
        } catch (Exception e) {
            // Any failure, such as a short key or an SQL error, stops the run here and the message
            // is shown; sub-lines already inserted for earlier buckets remain.
            AvisoSale("ERROR (fxCPrE)",e.getMessage(),"");
        }
    }

    /*
     * Works out which PrEX gift tier a pedido reaches and adds that tier's gift articles to the pedido
     * as lines. fxPxE first checks four conditions: a flag character in the general settings, a blank
     * origin province, a positive total and a client flag character. It then reads the PrEX conditions
     * and, for policy type 12, scans the PrxTabPolPro rows whose key matches pcPolCla. The threshold
     * columns of each row pick a tier, and that tier's gift slots are written to gestorTmpSel,
     * numbered from 1, while the reached tier, its article count and the next tier are kept in fields.
     * NuevaPrEX then turns either those gestorTmpSel entries or the TmpNewArt rows into lines through
     * gestorPEDLIN and LineaPREX. The pedido key fields, db and the temp-table managers are used
     * without null checks, so they must be set before fxPxE runs.
     */
    /*
     * Realiza los cálculos de totales del pedido.
     */
    /**
     * Drops the fractional part toward zero by a narrowing cast: 3.7f gives 3.0f and -3.7f gives
     * -3.0f; NaN gives 0, and values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE
     * before being widened back to float.
     */
    public float TruncaENT(float d) {
        float dRes;
        int m;

        m = (int) d;
        dRes = m;

        return dRes;
    }

    // Procesa los Tramos de PrEX
    private void fxPxE() {
        // liTramo and liNumArt end up with the tier and article count of the last row that
        // qualifies; liO counts gifts written across all rows and is used as the next entry
        // number.
        int liNumArt;
        int liTramo;
        int liO;
        liTramo = 0;
        liNumArt = 0;
        liO = 0;

        // Totales por Grupos de Base, a Efecto IVA
        BaseTOTAL();
        // Both base-total routines run before pdTOTALREGA is copied into the local total, so the
        // threshold checks see whatever they leave there.
        BaseTOTALT();

        // Inicia Totales Pantalla
        pdPieLogi = 0;
        // Logistics and management footer values are cleared on every run, whether or not PrEX
        // applies.
        piPieLogTiva = 0;
        pdPieGesFac = 0;
        piPieGesTiva = 0;
        pdTOTALBases = 0;
        // Local copy taken once; every threshold comparison below uses this single value.
        float pdTOTAL = pdTOTALREGA;

        // Procesa Promociones Especiales PrEX
        if (oGeneral.getPlus().substring(7, 8).trim().equals("1")) {
            // NO PrEX si Provincia Origen es Terceros
            if (pcProvNota.trim().equals("")) {
                // NO PrEX si el Total no es positivo
                if (pdTOTAL > 0) {
                    // NO PrEX si Cliente NO permite PrEX
                    if (oCliente.getCliSW().substring(21, 22).trim().equals("1")) {
                        // Busca y Analiza PrEX
                        piPolTip = 0;
                        // Type and key are cleared before LeeCondicionesPREX, so if it reads
                        // nothing, the blank-key check below stops processing instead of reusing
                        // the previous pedido's key.
                        pcPolCla = "";
                        // Gift numbering restarts at 1 for each pass.
                        liO = 0;
                        // Runs before LeeCondicionesPREX and before any Graba of this pass.
                        gestorTmpSel.Acerado();
                        // Lee Condiciones de PrEX
                        LeeCondicionesPREX();
                        // When the key is blank, the method returns with piSigTramo, piOkTramo and
                        // piNumArtOkTramo still holding their values from an earlier run.
                        if (!pcPolCla.trim().equals("")) {
                            // Only policy type 12 has tiers to scan; any other type ends here
                            // without touching the tier fields.
                            if (piPolTip == 12) {
                                try {
                                    // The key matched is the first 85 characters of pcPolCla.
                                    String cQuery = "SELECT * FROM PrxTabPolPro" + " WHERE PrxTabPolPro.fcPrxTPPClave = '" + pcPolCla.substring(0, 85) + "'";

                                    Cursor rdr2 = db.rawQuery(cQuery, null);

                                    // Every matching row is scanned, not only the first, so gifts
                                    // from several rows add up in gestorTmpSel.
                                    if (rdr2.moveToFirst()) {
                                        do {
                                            // Condiciones
                                            if (rdr2.getFloat(2) != 0) { // <- Byte 2
                                                if (pdTOTAL >= rdr2.getFloat(2)) { // <- Byte 2
                                                    // Each further level moves up one tier only when its
                                                    // column is nonzero and not above the total; the
                                                    // first level that fails selects the tier below it.
                                                    // Example: thresholds 100, 200, 0, 0, 0 with a total
                                                    // of 250 pass columns 2 and 3 and fail column 4
                                                    // because it is 0, so tier 2 is chosen; a total of
                                                    // 150 gives tier 1, and 50 gives nothing.
                                                    if (rdr2.getFloat(3) != 0 && pdTOTAL >= rdr2.getFloat(3)) { // <- Byte 3
                                                        if (rdr2.getFloat(4) != 0 && pdTOTAL >= rdr2.getFloat(4)) { // <- Byte 4
                                                            if (rdr2.getFloat(5) != 0 && pdTOTAL >= rdr2.getFloat(5)) { // <- Byte 5
                                                                // Reaching column 6 and passing it selects tier 5,
                                                                // the highest; failing only this check selects tier
                                                                // 4.
                                                                if (rdr2.getFloat(6) != 0 && pdTOTAL >= rdr2.getFloat(6)) { // <- Byte 6
                                                                    // Nº de Artículos del 5º Tramo
                                                                    liTramo = 5;
                                                                    // Column layout by tier t: the article count is in
                                                                    // column 66+t (67 to 71), the four gift codes are in
                                                                    // columns 4t+3 to 4t+6, the presentations are 20
                                                                    // columns after their code and the quantities are 40
                                                                    // columns after it. Tier 5 therefore uses codes 23
                                                                    // to 26, presentations 43 to 46 and quantities 63 to
                                                                    // 66.
                                                                    liNumArt = rdr2.getInt(71); // <- Byte 71
                                                                    // Artículos del 5º Tramo
                                                                    if (!rdr2
                                                                            .getString(23)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(63) != 0) { // <- Byte 23&63
                                                                        // A slot is written only when its code is non-blank
                                                                        // and its quantity is nonzero, and liO goes up
                                                                        // first, so entries are numbered without gaps.
                                                                        // Example: if only the first and third slots are
                                                                        // filled, they become entries 1 and 2.
                                                                        liO++;
                                                                        // The arguments are entry number, code, presentation
                                                                        // and quantity, the same order that NuevaPrEX reads
                                                                        // back with getCod, getPres and getCan.
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(23),
                                                                                rdr2.getInt(43),
                                                                                rdr2.getFloat(63));
                                                                    }
                                                                    // Second slot of tier 5: code 24, presentation 44,
                                                                    // quantity 64.
                                                                    if (!rdr2
                                                                            .getString(24)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(64) != 0) { // <- Byte 24&64
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(24),
                                                                                rdr2.getInt(44),
                                                                                rdr2.getFloat(64));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(25)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(65) != 0) { // <- Byte 25&65
                                                                        // Third slot of tier 5: code 25, presentation 45,
                                                                        // quantity 65.
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(25),
                                                                                rdr2.getInt(45),
                                                                                rdr2.getFloat(65));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(26)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(66) != 0) { // <- Byte 26&66
                                                                        // Fourth slot of tier 5: code 26, presentation 46,
                                                                        // quantity 66.
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(26),
                                                                                rdr2.getInt(46),
                                                                                rdr2.getFloat(66));
                                                                    }
                                                                } else {
                                                                    // Nº de Artículos del 4º Tramo
                                                                    liTramo = 4;
                                                                    // Tier 4: the count is in column 70, and the slots
                                                                    // use codes 19 to 22 with presentations 39 to 42 and
                                                                    // quantities 59 to 62.
                                                                    liNumArt = rdr2.getInt(70); // <- Byte 70
                                                                    // Artículos del 4º Tramo
                                                                    if (!rdr2
                                                                            .getString(19)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(59) != 0) { // <- Byte 19&59
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(19),
                                                                                rdr2.getInt(39),
                                                                                rdr2.getFloat(59));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(20)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(60) != 0) { // <- Byte 20&60
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(20),
                                                                                rdr2.getInt(40),
                                                                                rdr2.getFloat(60));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(21)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(61) != 0) { // <- Byte 21&61
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(21),
                                                                                rdr2.getInt(41),
                                                                                rdr2.getFloat(61));
                                                                    }
                                                                    if (!rdr2
                                                                            .getString(22)
                                                                            .trim()
                                                                            .equals(
                                                                                    "")
                                                                            && rdr2.getFloat(62) != 0) { // <- Byte 22&62
                                                                        liO++;
                                                                        gestorTmpSel.Graba(
                                                                                liO,
                                                                                rdr2.getString(22),
                                                                                rdr2.getInt(42),
                                                                                rdr2.getFloat(62));
                                                                    }
                                                                }
                                                            } else {
                                                                // Nº de Artículos del 3º Tramo
                                                                liTramo = 3;
                                                                // Tier 3: the count is in column 69, and the slots
                                                                // use codes 15 to 18 with presentations 35 to 38 and
                                                                // quantities 55 to 58.
                                                                liNumArt = rdr2.getInt(69); // <- Byte 69
                                                                // Artículos del 3º Tramo
                                                                if (!rdr2
                                                                        .getString(15)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(55) != 0) { // <- Byte 15&55
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(15),
                                                                            rdr2.getInt(35),
                                                                            rdr2.getFloat(55));
                                                                }
                                                                if (!rdr2
                                                                        .getString(16)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(56) != 0) { // <- Byte 16&56
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(16),
                                                                            rdr2.getInt(36),
                                                                            rdr2.getFloat(56));
                                                                }
                                                                if (!rdr2
                                                                        .getString(17)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(57) != 0) { // <- Byte 17&57
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(17),
                                                                            rdr2.getInt(37),
                                                                            rdr2.getFloat(57));
                                                                }
                                                                if (!rdr2
                                                                        .getString(18)
                                                                        .trim()
                                                                        .equals("")
                                                                        && rdr2.getFloat(58) != 0) { // <- Byte 18&58
                                                                    liO++;
                                                                    gestorTmpSel.Graba(
                                                                            liO,
                                                                            rdr2.getString(18),
                                                                            rdr2.getInt(38),
                                                                            rdr2.getFloat(58));
                                                                }
                                                            }
                                                        } else {
                                                            // Nº de Artículos del 2º Tramo
                                                            liTramo = 2;
                                                            // Tier 2: the count is in column 68, and the slots
                                                            // use codes 11 to 14 with presentations 31 to 34 and
                                                            // quantities 51 to 54.
                                                            liNumArt = rdr2.getInt(68); // <- Byte 68
                                                            // Artículos del 2º Tramo
                                                            if (!rdr2.getString(11).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(51) != 0) { // <- Byte 11&51
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(11),
                                                                        rdr2.getInt(31),
                                                                        rdr2.getFloat(51));
                                                            }
                                                            if (!rdr2.getString(12).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(52) != 0) { // <- Byte 12&52
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(12),
                                                                        rdr2.getInt(32),
                                                                        rdr2.getFloat(52));
                                                            }
                                                            if (!rdr2.getString(13).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(53) != 0) { // <- Byte 13&53
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(13),
                                                                        rdr2.getInt(33),
                                                                        rdr2.getFloat(53));
                                                            }
                                                            if (!rdr2.getString(14).trim()
                                                                    .equals("")
                                                                    && rdr2.getFloat(54) != 0) { // <- Byte 14&54
                                                                liO++;
                                                                gestorTmpSel.Graba(liO,
                                                                        rdr2.getString(14),
                                                                        rdr2.getInt(34),
                                                                        rdr2.getFloat(54));
                                                            }
                                                        }
                                                    } else {
                                                        // Nº de Artículos del 1º Tramo
                                                        liTramo = 1;
                                                        // Tier 1: the count is in column 67, and the slots
                                                        // use codes 7 to 10 with presentations 27 to 30 and
                                                        // quantities 47 to 50.
                                                        liNumArt = rdr2.getInt(67); // <- Byte 67
                                                        // Artículos del 1º Tramo
                                                        if (!rdr2.getString(7).trim().equals("")
                                                                && rdr2.getFloat(47) != 0) { // <- Byte 7&47
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(7),
                                                                    rdr2.getInt(27),
                                                                    rdr2.getFloat(47));
                                                        }
                                                        if (!rdr2.getString(8).trim().equals("")
                                                                && rdr2.getFloat(48) != 0) { // <- Byte 8&48
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(8),
                                                                    rdr2.getInt(28),
                                                                    rdr2.getFloat(48));
                                                        }
                                                        if (!rdr2.getString(9).trim().equals("")
                                                                && rdr2.getFloat(49) != 0) { // <- Byte 9&49
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(9),
                                                                    rdr2.getInt(29),
                                                                    rdr2.getFloat(49));
                                                        }
                                                        if (!rdr2.getString(10).trim().equals("")
                                                                && rdr2.getFloat(50) != 0) { // <- Byte 10&50
                                                            liO++;
                                                            gestorTmpSel.Graba(liO,
                                                                    rdr2.getString(10),
                                                                    rdr2.getInt(30),
                                                                    rdr2.getFloat(50));
                                                        }
                                                    }
                                                }
                                            }
                                        } while (rdr2.moveToNext());
                                    }
                                    // The cursor is closed here, before NexTramo runs the same
                                    // query again.
                                    rdr2.close();
                                    // Compruebo si hay Artículos Regalo
                                    pcClaTramo = cQuery;
                                    // Dependiendo de los Artículos Regalo que haya, hace
                                    // una cosa o otra
                                    if (liO != 0) {
                                        // Tier and count must be stored before NuevaPrEX is
                                        // called, because its loop over gestorTmpSel stops at
                                        // piNumArtOkTramo.
                                        piOkTramo = liTramo;
                                        piNumArtOkTramo = liNumArt;
                                        // Devuelvo el siguiente Tramo
                                        piSigTramo = NexTramo(cQuery, pdTOTAL, piOkTramo);
                                        // Añado el/los Artículo/s
                                        NuevaPrEX();
                                    } else {
                                        // El siguiente Tramo será el tramo 1
                                        piSigTramo = 1;

                                        // No hay Artículos Regalo
                                        piNumArtOkTramo = 0;
                                        // When no gift was written, the next tier is 1 and the
                                        // reached tier and count are 0, even if a row met a
                                        // threshold but all its slots were blank or had zero
                                        // quantity.
                                        piOkTramo = 0;
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the query again, reads only its first row, and returns iTramo+1 when the threshold
     * column of the next tier (column iTramo+2) is nonzero; otherwise it returns 0. Example:
     * iTramo 2 with 300 in column 4 returns 3, and with 0 there returns 0. Tier 5, or any value
     * outside 1 to 4, always returns 0.
     */
    private int NexTramo(String cQuery, float pdTOTAL, int iTramo) {
        // Abro consulta
        int iRes = 0;
        try {
            Cursor rdr2 = db.rawQuery(cQuery, null);
            // No matching row leaves the result at 0.
            if (rdr2.moveToFirst()) {
                if (iTramo == 1) {
                    if (rdr2.getFloat(3) != 0) {
                        iRes = 2;
                    }
                }
                if (iTramo == 2) {
                    if (rdr2.getFloat(4) != 0) {
                        iRes = 3;
                    }
                }
                if (iTramo == 3) {
                    if (rdr2.getFloat(5) != 0) {
                        iRes = 4;
                    }
                }
                if (iTramo == 4) {
                    if (rdr2.getFloat(6) != 0) {
                        iRes = 5;
                    }
                }
            }
            rdr2.close();
        } catch (Exception e) {
            // A failed query returns 0, the same as when there is no next tier.
            iRes = 0;
        }
        return iRes;
    }

    /**
     * Adds one pedido line per gift through LineaPREX. Each line gets the pedido's last line
     * number and the next subline number, taken either from gestorTmpSel entries 1 to
     * piNumArtOkTramo or from every TmpNewArt row of type 12 'P'.
     */
    private void NuevaPrEX() {
        int liLin;
        int liSul;
        String lcObsArt;
        int liObsPrs;
        float ldCalCanPrE;
        int liNumArt;
        boolean lOK;
        // liNumArt is the gestorTmpSel entry number and goes up by one before every read, so the
        // first entry read is 1.
        liNumArt = 0;
        liObsPrs = 0;
        liLin = 0;
        liSul = 0;
        ldCalCanPrE = 0;
        lcObsArt = "";
        // Si lee12(12) devuelve 0 se recorren los Artículos Regalo grabados en gestorTmpSel;
        // si no, los de TmpNewArt de tipo 12
        if (gestorTmpNew.lee12(12) == 0) {
            // The do-while runs at least once and stops when liNumArt reaches piNumArtOkTramo. A
            // count of 3 reads entries 1, 2 and 3, and a count of 0 still reads entry 1 once.
            do {
                lOK = true;
                // Line and subline are looked up again on every pass instead of once before the
                // loop; liSul is the current subline count of that line plus one.
                liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro,
                        StringToInteger(pcShEmisor), pdShNumero);
                liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie,
                        piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;
                liNumArt++;
                try {
                    // An entry that is missing (null) or whose read throws is skipped, but the
                    // loop still moves on to the next number.
                    oTmpSelAs = gestorTmpSel.lee(liNumArt);
                    if (oTmpSelAs != null) {
                        lcObsArt = oTmpSelAs.getCod();
                        liObsPrs = oTmpSelAs.getPres();
                        ldCalCanPrE = oTmpSelAs.getCan();
                    } else {
                        lOK = false;
                    }
                } catch (Exception e) {
                    lOK = false;
                }
                // Only entries read without error reach LineaPREX, so values left from an earlier
                // entry are never reused.
                if (lOK) {
                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                }
            } while (!(liNumArt >= piNumArtOkTramo));
        } else {
            // In this branch every TmpNewArt row of type 12 'P' becomes a line; piNumArtOkTramo
            // and gestorTmpSel are not consulted.
            String cQuery = "SELECT * FROM TmpNewArt" +
                    " WHERE TmpNewArt.fiTmpTip = 12 " +
                    " AND TmpNewArt.fcTmpTip = 'P'";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    liLin = gestorPEDLIN.LineaLAST(pcShPedido, piShEjer, pcShSerie, piShCentro,
                            StringToInteger(pcShEmisor), pdShNumero);
                    // As in the other branch, the subline is the current count plus one, computed
                    // for each row.
                    liSul = gestorPEDLIN.NumSubLineas(liLin, pcShPedido, piShEjer, pcShSerie,
                            piShCentro, StringToInteger(pcShEmisor), pdShNumero) + 1;
                    // Columns 5, 6 and 9 give the code, presentation and quantity, passed in the
                    // same order as in the gestorTmpSel branch.
                    lcObsArt = rdr1.getString(5);
                    liObsPrs = rdr1.getInt(6);
                    ldCalCanPrE = rdr1.getFloat(9);
                    LineaPREX(liLin, liSul, lcObsArt, liObsPrs, ldCalCanPrE);
                } while (rdr1.moveToNext());
            }
            // If the query returns no rows, no line is added.
            rdr1.close();
        }
    }

    /*
     * Adds one order line for an article and a quantity to the PedidosLin table of the SQLite database
     * in db. LineaPREX reads the article through gestorART and works out the consumption quantity and
     * the unit split. It then looks up container tares, skips lines that already exist, picks the
     * residue charge and writes a single INSERT. The order keys (pcSh*, piSh*, pdShNumero), the
     * decimal counts, the managers, oGeneral, oAgente and oPedidosCab are shared fields, and all of
     * them must be set before LineaPREX is called. Any exception ends the method with a Toast, so no
     * row is written.
     */
    /*
     * Activity whose shown work is building order lines. The fields below carry the context that
     * LineaPREX reads, and they are not set anywhere in the code shown here.
     */
    /**
     * Builds and inserts one line (liLin, sub-line liSul) for article lcObsArt with presentation
     * liObsPrs and quantity ldCalCanPrE. If the article is unknown, or the line already exists for
     * this order, it returns quietly and writes nothing.
     */
    private void LineaPREX(int liLin,
                          int liSul,
                          String lcObsArt,
                          int liObsPrs,
                          float ldCalCanPrE) {
        String lczzDes;
        int lizzTiV;
        String lczzTiV;
        int lizzSec;
        int lizzDiv;
        int lizzFam;
        int lizzMar;
        int lizzFab;
        int lizzSuf;
        int lizzGru;
        float ldzzMul,ldzzSumTam,ldzzUndCsm;
        String lczzTrz, lcPreERef;
        float ldzzEnvAlmCan,ldzzEnvBasCan; 
		float ldzzEnvLogCan,ldzzEnvComCan,ldzzEnvCsmCan;
		float ldzzEnvAlmTar,ldzzEnvBasTar,ldzzEnvLogTar,ldzzEnvComTar,ldzzEnvCsmTar;
        int lizzEnvAlmPrs,lizzEnvBasPrs,lizzEnvLogPrs,lizzEnvComPrs,lizzEnvCsmPrs;
        String lczzEnvAlmCod,lczzEnvBasCod,lczzEnvLogCod,lczzEnvComCod,lczzEnvCsmCod;
        String lczzEnvAlmTav,lczzEnvBasTav,lczzEnvLogTav,lczzEnvComTav
             ,lczzEnvCsmTav,lczzEnvPesTav;
        float ldzzUCom, ldzzULog; 
        String lczzArt,lczzTip;
        int lizzPrs;
        float ldCalCanPr,ldCalCsm,dVtaPre;
        int lizzEnvPesPrs;
        String lczzEnvPesCod;
        float ldzzEnvPesCan,ldzzEnvPesTar;
        float dCom, dLog, dUCom, dULog;
        float dPreEPorc;
        String cVtaDes;

        try {
            // Defaults for containers that are absent or not found: tare 0 and tare text "0",
            // except that the weight container's tare text starts empty. The unit and
            // external-price values also start at 0 here.
            lczzEnvAlmTav="0"; lczzEnvBasTav="0"; lczzEnvLogTav="0"; lczzEnvComTav="0"; lczzEnvCsmTav="0"; lczzEnvPesTav="";
            ldzzEnvAlmTar=0; ldzzEnvBasTar=0; ldzzEnvLogTar=0; ldzzEnvComTar=0; ldzzEnvCsmTar=0; ldzzEnvPesTar=0;
            lcPreERef=""; ldzzUCom=0; ldzzULog=0; dPreEPorc=0;

            // The presentation is sent as three zero-padded digits, so 5 becomes "005".
            oArticulo = gestorART.leeArt(lcObsArt, String.format(Locale.getDefault(), "%03d", liObsPrs), true);
            // A missing article is not reported; the method simply adds nothing.
            if (oArticulo == null) {
                return;
            } else{

                lczzArt = lcObsArt;
                lizzPrs = liObsPrs;
                lczzDes = oArticulo.getDes();
                lczzTip = oArticulo.getTipArt();
                lizzTiV = oArticulo.getTiva();
                lczzTiV = oArticulo.getcTipoIva();
                lizzSec = oArticulo.getSecc();
                lizzDiv = oArticulo.getDiv();
                lizzFam = oArticulo.getfam();
                lizzSuf = oArticulo.getSubf();
                lizzGru = oArticulo.getGru();
                lizzFab = oArticulo.getFab();
                lizzMar = oArticulo.getMar();
                ldzzMul = oArticulo.getMult();
                ldzzUCom = oArticulo.getUndCom();
                ldzzULog = oArticulo.getUndLog();
                ldzzSumTam = oArticulo.getSumTam();
                ldzzUndCsm = oArticulo.getUndCsm();
                lczzTrz = oArticulo.getTrz();
                lczzEnvAlmCod = oArticulo.getEAlm();
                lizzEnvAlmPrs = oArticulo.getPreEAlm();
                ldzzEnvAlmCan = oArticulo.getCanEAlm();
                lczzEnvBasCod = oArticulo.getEBas();
                lizzEnvBasPrs = oArticulo.getPreEBas();
                ldzzEnvBasCan = oArticulo.getCanEBas();
                lczzEnvLogCod = oArticulo.getELog();
                lizzEnvLogPrs = oArticulo.getPreELog();
                ldzzEnvLogCan = oArticulo.getCanELog();
                lczzEnvComCod = oArticulo.getECom();
                lizzEnvComPrs = oArticulo.getPreECom();
                ldzzEnvComCan = oArticulo.getCanECom();
                lczzEnvCsmCod = oArticulo.getECsm();
                lizzEnvCsmPrs = oArticulo.getPreECsm();
                ldzzEnvCsmCan = oArticulo.getCanECSm();
                lczzEnvPesCod = oArticulo.getEPes();
                lizzEnvPesPrs = oArticulo.getPreEPes();
                ldzzEnvPesCan = oArticulo.getCanEPes();
            }

            // Descripcion de la linea con prefijo, ajustada a 50 caracteres
            cVtaDes = "(P-PPRM)" + lczzDes.trim();
            // Short descriptions are padded to 50 characters and longer ones are cut to 50, so the
            // stored text is always 50 characters. For example, "(P-PPRM)AGUA" has 12 characters
            // and gets 38 trailing spaces.
            if(cVtaDes.length()<=50){
                cVtaDes = MdShared.RPAD(cVtaDes.trim(), 50);
            }
            cVtaDes = cVtaDes.substring(0, 50);
          
            ldCalCanPr = ldCalCanPrE;
            dVtaPre = 0;

            // Type "2" articles use the quantity as given. Other types divide it by the
            // multiplier, rounded to oGeneral's quantity decimals: with 12 and multiplier 6,
            // ldCalCsm is 2.
            String sTipo = lczzTip.trim();
            if(sTipo.equals("2")){
                ldCalCsm = ldCalCanPrE;
            }else{
                if(ldzzMul != 1){
                    ldCalCsm = MdShared.Redondea(ldCalCanPr / ldzzMul, oGeneral.getDeciCan());
                }else{
                    ldCalCsm = ldCalCanPrE;
                }
            }

            dCom = 0.0f;
            dLog = 0.0f;
            dUCom = 0.0f;
            dULog = 0.0f;

            // The commercial and logistic units are only split out when the consumption divides
            // into them exactly. With 24 and a commercial unit of 6, dCom is 4; if the logistic
            // unit is 3, 6/3 gives dLog 2. Otherwise all four stay 0.
            if(ldzzUCom>1){
                if((ldCalCsm / ldzzUCom) == MdShared.Redondea((ldCalCsm / ldzzUCom),0)){
                    dUCom =ldzzUCom ;
                    dCom = ldCalCsm / ldzzUCom;
                    if((ldzzULog>1) && (dUCom / ldzzULog == MdShared.Redondea(dUCom / ldzzULog, 0))){
                        dULog = ldzzULog;
                        dLog= dUCom / ldzzULog;
                    }
                }
            }else{
                if ((ldzzULog>1) && (ldCalCsm/ldzzULog == MdShared.Redondea(ldCalCsm / ldzzULog, 0))){
                    dUCom =ldzzUCom;
                    dULog = ldzzULog;
                    dCom= ldCalCsm;
                    dLog = ldCalCsm / ldzzULog;
                }
            }

            // Taras de los envases, solo si se gestionan envases
            if(oGeneral.getEnvases().trim().equals("0") == false){
                if (lczzEnvAlmCod.trim().equals("") == false){
                    if(lczzEnvAlmCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvAlmCod, String.format(Locale.getDefault(), "%03d", lizzEnvAlmPrs))){
                            ldzzEnvAlmTar = oArtEnv.getTara();
                            lczzEnvAlmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvBasCod.trim().equals("")==false){
                    if(lczzEnvBasCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvBasCod, String.format(Locale.getDefault(), "%03d", lizzEnvBasPrs))){
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvLogCod.trim().equals("")==false){
                    if(lczzEnvLogCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvLogCod, String.format(Locale.getDefault(), "%03d", lizzEnvLogPrs))){
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvComCod.trim().equals("")==false){
                    if(lczzEnvComCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvComCod, String.format(Locale.getDefault(), "%03d", lizzEnvComPrs))){
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvCsmCod.trim().equals("")==false){
                    if(lczzEnvCsmCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvCsmCod, String.format(Locale.getDefault(), "%03d", lizzEnvCsmPrs))){
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();
                        }
                    }
                }
                if(lczzEnvPesCod.trim().equals("")==false){
                    if(lczzEnvPesCod.trim().equals("-1")==false){
                        if(leeArtEnv(lczzEnvPesCod, String.format(Locale.getDefault(), "%03d", lizzEnvPesPrs))){
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }
            }
            // Container quantities of zero or less are stored as 1, so no fdEnv*Can column is ever
            // written with zero or a negative value.
            if(ldzzEnvAlmCan<=0){ldzzEnvAlmCan=1;}
            if(ldzzEnvBasCan<=0){ldzzEnvBasCan=1;}
            if(ldzzEnvLogCan<=0){ldzzEnvLogCan=1;}
            if(ldzzEnvComCan<=0){ldzzEnvComCan=1;}
            if(ldzzEnvCsmCan<=0){ldzzEnvCsmCan=1;}
            if(ldzzEnvPesCan<=0){ldzzEnvPesCan=1;}

            // The line's price-type fields take the policy class and type from the fields. The
            // quantity itself goes into the value column fdPrEVal.
            String cVtaPrE = "1";
            String cVtaPrECla = pcPolCla;
            int iVtaPrETip = piPolTip;
            float dVtaPrEVal = ldCalCanPrE;
            float dVtaPrEAdi = 0;

            // The check uses the full order key plus line and sub-line, so calling this again for
            // the same line adds nothing. It runs after the article and tare reads, so those reads
            // still happen.
            if(gestorPEDLIN.YaExisteLi(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero, liLin,liSul)==true){
                return;
            }

            String cTienePress="0";

            if(MdShared.isNumerico(oArticulo.getMed(),0)){StringToInteger(oArticulo.getMed());}
                
            // The presentation flag becomes "1" only when TienePrese reports presentations for the
            // article.
            if(TienePrese(lczzArt)){cTienePress="1";}

            float dImpPV=oArticulo.getPV();
        
            int iGrupoTR=0;
            int iTipoTR=0;
            float dImpTR=0;
            // No residue is charged when the ninth character of the agent's CAM is set (not blank
            // or "0") and the header marks either TipoTR or TR as "0". In every other case the
            // article's residue group is looked up. A CAM shorter than nine characters throws here
            // and ends up in the catch.
            if((oAgente.getCAM().substring(8,9).trim().equals("0")==false)&&((oPedidosCab.getTipoTR().trim().equals("0")==true)||(oPedidosCab.getTR().trim().equals("0")==true))){
                iGrupoTR=0;
                iTipoTR=0;
                dImpTR=0;
            }else{
                iGrupoTR=oArticulo.getTR();
                oResiduos=gestorTR.leeGrupoTR(iGrupoTR);
                // When the residue group is not found, type and amount stay 0 while the group
                // number is still stored.
                if(oResiduos!=null) {
                    iTipoTR=StringToInteger(oResiduos.getTipo());
                    dImpTR=oResiduos.getImporte();
                }
            }
            int iMedida=0;
            // A non-numeric measure code falls back to measure 6.
            if(MdShared.isNumerico(oArticulo.getMed().trim(),0)){
                iMedida=Integer.parseInt(oArticulo.getMed().trim());
            }else{
                iMedida=6;
            }

            // The reset must come before fxTamC, and fxTamC must run before the SQL text is built,
            // because that text reads pdTamC and pdTamU as they stand at that moment.
            pdTamC = 0;
            pdTamU = 0;

            fxTamC(lczzTip,ldzzSumTam,ldzzMul,ldzzUndCsm);

            String cClaseART=gestorART.ClasesArtString(gestorART.ClasesART(lczzArt,lizzPrs));

            // The column list is positional. Every column added here needs a matching value in
            // cComm2, and a matching oArgs entry if that value is a "?".
            String cComm1="INSERT INTO PedidosLin(fiPedLin_Ind, fcPed , fiEje , fcSer , fiCen , fiTer , fdNum , " +
                    "fiLinea , fiSubLinea , fcArticulo , fiPress , fcSiPress , fcSiDOS , fcDesc , fiTIVA , " +
                    "fcTipArt , fiSecc , fiDiv , fiFam , fiSf , fiGru , fiFab ," +
                    "fiMar , fcSiUnd , fiMedi , fdMulti , fdUCom , fdULog , fdULoB , fdCalB ," +
                    "fdUAlm , fiUnd , fdCANAlm , fdCANBas , fdCANLog ,  fdCANCom , fdCANCsm , fdCan ," +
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
                    "fcOfeTipRES , fdOfeDtoRES , fcOfeLabel , fcPrE , fcPrECla , fiPrETipo , fdPrEVal , fdPrEAdi , " +
                    "fcTrz , fcRecu , fcForNum , fdPrTarifa , fcInci , fcUltVta , fdUndCan , fdUndTol , fdTamU , fdTamC ," +
                    "fdPrAju , fcTeleventa , fcClaveLP , fcQuinL, fcHRL, fcSubv , fcGesAC , fdImpu1 , fdImpu2 , fdImpu3 , fdImpu4 , fdImpu5 ," +
                    "fdImpu6, fcDesc1, fcPrEApliFra, fcPelTipoIva , fcClasesART, fcClaveAP,fdPrEExterna,fcPrERefeEsta,fiReserva, fcProvision) VALUES (";

            String cComm2="";

            String cClaveAG="";

            // Numbers are written straight into the SQL text, while text values are left as "?"
            // and bound from oArgs in order. The row id comes from siguienteID at the moment of
            // building. The order number is formatted with %f and has its commas replaced by dots,
            // because the default locale may use a comma as the decimal separator.
            cComm2 +=  String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()) + ",?,"
                    + String.format(Locale.getDefault(), "%04d", piShEjer) + ",?,"
                    + String.format(Locale.getDefault(), "%d", piShCentro)+ ",?,"
                    + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",",".")+ ","
                    + String.format(Locale.getDefault(), "%03d", liLin) + ","+String.format(Locale.getDefault(), "%d", liSul)+ ",?,"
                    + String.format(Locale.getDefault(), "%03d", lizzPrs)+ ",?,?,?,"
                    + String.format(Locale.getDefault(), "%d", lizzTiV)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzSec)+ ","
                    + String.format(Locale.getDefault(), "%d", lizzDiv)+ "," + String.format(Locale.getDefault(), "%d", lizzFam)+ ","
                    + String.format(Locale.getDefault(), "%d", lizzSuf)+ "," + String.format(Locale.getDefault(), "%d", lizzGru)+ ","
                    + String.format(Locale.getDefault(), "%d", lizzFab)+ ","+String.format(Locale.getDefault(), "%d", lizzMar)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", iMedida)+ ","
                    + MdShared.FloatToString(ldzzMul, 2) + ","+ MdShared.FloatToString(dUCom, 0) + ","
                    + MdShared.FloatToString(dULog, 0) + ","+ MdShared.FloatToString(oArticulo.getLogBase(), 0) + ","
                    + MdShared.FloatToString(oArticulo.getAlmBase(), 0) + ","+ MdShared.FloatToString(oArticulo.getUndAlm(), 2) + ","
                    + String.format(Locale.getDefault(), "%d", 0) + ","+MdShared.FloatToString(0f, 2) +","
                    + MdShared.FloatToString(0f, 2) + ","+ MdShared.FloatToString(dLog, 2) + ","
                    + MdShared.FloatToString(dCom, 2) + ","+ MdShared.FloatToString(ldCalCsm, 2) + ","
                    + MdShared.FloatToString(ldCalCanPr, piDeciCan)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvAlmPrs) + ","
                    + MdShared.FloatToString(ldzzEnvAlmTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvAlmCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvBasPrs) + ","
                    + MdShared.FloatToString(ldzzEnvBasTar, 2) + ",?,"
                    + MdShared.FloatToString(ldzzEnvBasCan, piDeciCan) + ",";

            // Price and discount are written as 0, with "%" as the discount type. BuscaTarifa is
            // called twice, once for fdPrTarifa and once for fdPrAju. The residue fields come from
            // the branch above, and the weights and volumes come straight from the article.
            cComm2 +=  "?,"+ String.format(Locale.getDefault(), "%d", lizzEnvLogPrs)+ ","
                    + MdShared.FloatToString(ldzzEnvLogTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvLogCan, piDeciCan)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvComPrs)+ ","
                    + MdShared.FloatToString(ldzzEnvComTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvComCan, piDeciCan)+ ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvCsmPrs)+ ","
                    + MdShared.FloatToString(ldzzEnvCsmTar, 2)+ ",?,"
                    + MdShared.FloatToString(ldzzEnvCsmCan, piDeciCan) + ",?,"
                    + String.format(Locale.getDefault(), "%d", lizzEnvPesPrs) + ","
                    + MdShared.FloatToString(ldzzEnvPesTar, 2) + ",?,"
                    + MdShared.FloatToString(ldzzEnvPesCan, piDeciCan)+ ","
                    + MdShared.FloatToString(0f, piDeciCan) + ","+ MdShared.FloatToString(dVtaPre, piDeciPre)
                    + ",'%'," + MdShared.FloatToString(0f, piDeciDto) + ",?,"
                    + MdShared.FloatToString(dImpPV, 6)+ ","
                    + String.format(Locale.getDefault(), "%d", iGrupoTR)+ "," + String.format(Locale.getDefault(), "%d", iTipoTR) + ","
                    + MdShared.FloatToString(dImpTR, 6) + ","+"'0','0','0',"
                    + MdShared.FloatToString(0f, 2) + ","+MdShared.FloatToString(oArticulo.getAlmPes(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getLogPes(), 3)+ ","+MdShared.FloatToString(oArticulo.getComPes(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getSumPes(), 3)+ ","+MdShared.FloatToString(oArticulo.getAlmVol(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getLogVol(), 3)+ ","+MdShared.FloatToString(oArticulo.getComVol(), 3)+ ","
                    + MdShared.FloatToString(oArticulo.getSumVol(), 3)+ ","+String.format(Locale.getDefault(), "%d", 0)+ ","
                    + "'0','0','', 0, 0, 0, 0, '', 0, 0, '','0','', 0, 0, 0, 0, 0, '', 0, '',?,?,"
                    + String.format(Locale.getDefault(), "%d", iVtaPrETip)+ ","
                    + MdShared.FloatToString(dVtaPrEVal, piDeciPre) + ","+ MdShared.FloatToString(dVtaPrEAdi, piDeciPre) + ",?,'R','',"
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre)+ ",'','',"
                    + MdShared.FloatToString(oArticulo.getPesAprox(), 4)+ ","+MdShared.FloatToString(oArticulo.getTol(), 4)+ ","
                    + MdShared.FloatToString(pdTamU, 6)+ ","+MdShared.FloatToString(pdTamC, 6)+ ","
                    + MdShared.FloatToString(BuscaTarifa(), piDeciPre) + ",'0','','', '', '', '', 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,'','1',?,?,?, "
                    +MdShared.FloatToString(dPreEPorc, 5)+ ", ?,0,'0')";

            // The order of these values must follow the "?" marks in cComm2 from left to right:
            // order code, series, emitter, article, flags, description, type, unit flag, six
            // container code/tare-text pairs, the early-payment discount, the price-type code and
            // class, traceability, VAT type text, article classes, the empty agent key and the
            // external-price reference.
            Object[] oArgs = new Object[]{
                    pcShPedido, pcShSerie, pcShEmisor, lczzArt,
                    cTienePress, String.valueOf(oArticulo.getDOS()), cVtaDes, lczzTip,
                    String.valueOf(oArticulo.getGEsUnd()),
                    lczzEnvAlmCod, lczzEnvAlmTav, lczzEnvBasCod, lczzEnvBasTav,
                    lczzEnvLogCod, lczzEnvLogTav, lczzEnvComCod, lczzEnvComTav,
                    lczzEnvCsmCod, lczzEnvCsmTav, lczzEnvPesCod, lczzEnvPesTav,
                    String.valueOf(oArticulo.getDtopp()),
                    cVtaPrE, cVtaPrECla, lczzTrz,
                    lczzTiV, cClaseART, cClaveAG, lcPreERef};

            String cComm  = cComm1 + cComm2;
            // The single execSQL call is the only write, so a failure at any earlier step leaves
            // the table untouched.
            db.execSQL(cComm, oArgs);
        }catch (Exception errPrimero) {
            // Every failure, including a missing manager or a short CAM, is shown only as a long
            // Toast with the exception message.
            Toast.makeText(this,errPrimero.getMessage(),Toast.LENGTH_LONG).show();
        }
    }


    /*
     * Picks one extended promotion condition for the current order and stores its key and type in
     * shared fields. The one shown method builds a SQL filter over PromExt from the order header, the
     * client, the date and general data, where zero or blank columns act as wildcards, and then walks
     * the matching rows. Each row must pass a client-class check and two lookups in PromocionesExc,
     * and the surviving row with the lowest level wins. The winner's fields are packed into a
     * fixed-width key and filtered by invoice application, then sliced back into fields to load the
     * full record through gestorPROMEXT, which sets piPolTip and pcPolCla.
     */
    /*
     * Activity whose fields oPedidosCab, oCliente, oGeneral, db, gestorPROMEXT and pcClasesCLI must be
     * set before LeeCondicionesPREX runs, because the method dereferences them directly.
     */
    // Busco Condiciones de Aplicacion para ver si es MUTUAMENTE EXCLUYENTE
    // E INICIALIZO pcPolCla con la Condicion de mayor Prioridad (menor Nivel)
    private void LeeCondicionesPREX ()
    {
        // Stays empty until a row survives every check; empty means no condition is applied.
        String lcCla = "";
        int liApliFra = 0;
        String lcApliFra = "";

        // Valores tomados del PEDIDO de CLIENTE
        String cCli = oPedidosCab.getCliente();

        int iDE = oPedidosCab.getDE();
        int iZon = oCliente.getZona();
        int iCan = oPedidosCab.getCanal();
        int iEstab = oPedidosCab.getEstab();
        int iRutaRep = oPedidosCab.getRutRepa();
        int iRutaMov = oPedidosCab.getRutMov();
        int iAgencia = oPedidosCab.getAgencia();
        int iVend = oPedidosCab.getVen();

        // Tipo Factura
        String cTipologia = MdShared.LPAD(oPedidosCab.getFacTipologia(),3);

        int iFide = oPedidosCab.getFide();

        String cFecha="";

        // Article and presentation are reset here, so both the query and the article exclusion
        // check run with an empty code and presentation zero.
        pcCodArt = "" ;

        piPress=0 ;

        // These hierarchy values are zero, so each related clause accepts only rows whose column
        // is also zero.
        int iDivi=0;
        Integer iFam=0;
        Integer iSubf=0;
        Integer iGru=0;
        Integer iMarca=0;
        Integer iFab=0;
        Integer iSecc=0;

        // Starts high so the first eligible row wins; later rows replace it only with a strictly
        // lower level, so a tie keeps the earlier row.
        int iNivel =999999;

        // Convierto el Formato de Fecha de Dia
        String cPedFecha = oPedidosCab.getFecha();
        // Reorders a DD/MM/YYYY value into YYYYMMDD so the text comparisons with the start and end
        // columns sort as dates; a shorter string throws and lands in the catch.
        cFecha = cPedFecha.substring(6,10) + cPedFecha.substring(3,5) + cPedFecha.substring(0,2);

        try {

            //Leo las Promociones Extendidas que cumplen las Condiciones del Pedido
            String cQuery = "SELECT * FROM PromExt WHERE ";

            // Rows with fcPromFecha '0' match on any date; rows with '1' need the order date
            // inside the inclusive start-to-end range.
            cQuery = cQuery + "(PromExt.fcPromFecha = '0' OR (PromExt.fcPromFecha = '1' AND PromExt.ffPromFechaIni <= '"
                    + cFecha + "'                        AND PromExt.ffPromFechaFin >= '" + cFecha + "')) AND ";
            // Accepts rows with a blank article, the article with presentation 1000, or the
            // article with the exact presentation padded to three digits.
            cQuery = cQuery + " (PromExt.fcPromArticulo = '               ' OR (PromExt.fcPromArticulo = '" + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = 1000 ) OR (PromExt.fcPromArticulo  = '"
                    + MdShared.LPAD(pcCodArt, 15) + "' AND PromExt.fiPromPrese = " + String.format(Locale.getDefault(), "%03d", piPress) + " ) )  AND ";  // Son OR primero y luego AND
            // Each clause below treats zero, or blanks for text columns, as matching any order
            // value; %3d pads with spaces, which SQL ignores around a number.
            cQuery = cQuery + "( PromExt.fiPromDiv = 0 OR PromExt.fiPromDiv = " + String.format(Locale.getDefault(), "%3d", iDivi) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromFam = 0 OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam)
                    + " AND PromExt.fiPromSubfa = 0 ) OR ( PromExt.fiPromFam = " + String.format(Locale.getDefault(), "%4d", iFam)
                    + " AND PromExt.fiPromSubfa = " + String.format(Locale.getDefault(), "%3d", iSubf) + ") ) AND ";
            cQuery = cQuery + "( PromExt.fiPromGru = 0 OR PromExt.fiPromGru = " + String.format(Locale.getDefault(), "%3d", iGru) + ")  AND ";
            cQuery = cQuery + "( PromExt.fiPromMarca = 0 OR PromExt.fiPromMarca = " + String.format(Locale.getDefault(), "%3d", iMarca) + ") AND ";
            // Client rows match when blank, for this client with delivery address 1000, or for
            // this client with the exact four-digit address.
            cQuery = cQuery + "( PromExt.fcPromCliente = '          ' OR ( PromExt.fcPromCliente = '" + cCli + "' AND PromExt.fiPromDirEnvio = 1000 ) OR ( PromExt.fcPromCliente = '"
                    + cCli + "' AND  PromExt.fiPromDirEnvio = " + String.format(Locale.getDefault(), "%04d", iDE) + " ) )  AND ";
            cQuery = cQuery + "( PromExt.fiPromZona = 0 OR PromExt.fiPromZona = " + String.format(Locale.getDefault(), "%3d", iZon) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromCanal = 0 OR PromExt.fiPromCanal = " + String.format(Locale.getDefault(), "%3d", iCan) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromEstab = 0 OR PromExt.fiPromEstab = " + String.format(Locale.getDefault(), "%3d", iEstab) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromRutRep = 0 OR PromExt.fiPromRutRep = " + String.format(Locale.getDefault(), "%3d", iRutaRep) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromAge = 0 OR PromExt.fiPromAge = " + String.format(Locale.getDefault(), "%3d", oGeneral.getAge()) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromRutMov = 0 OR PromExt.fiPromRutMov = " + String.format(Locale.getDefault(), "%3d", iRutaMov) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromAgencia = 0 OR PromExt.fiPromAgencia = " + String.format(Locale.getDefault(), "%3d", iAgencia) + ") AND ";
            cQuery = cQuery + "( PromExt.fcPromTipologia = '   ' OR PromExt.fcPromTipologia = '" + cTipologia + "') AND ";
            cQuery = cQuery + "( PromExt.fiPromFide = 0 OR PromExt.fiPromFide = " + String.format(Locale.getDefault(), "%3d", iFide) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromVendedor = 0 OR PromExt.fiPromVendedor = " + String.format(Locale.getDefault(), "%3d", iVend) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromSecc = 0 OR PromExt.fiPromSecc = " + String.format(Locale.getDefault(), "%03d", iSecc) + ") AND ";
            cQuery = cQuery + "( PromExt.fiPromFab = 0 OR PromExt.fiPromFab = " + String.format(Locale.getDefault(), "%03d", iFab) + ") AND ";
            // Only conditions of order 12 are read, the same value that is passed to LeePromExt
            // below.
            cQuery = cQuery + "(PromExt.fiPromOrden = 12)";


            Cursor rs = db.rawQuery(cQuery,null);

            if (rs.moveToFirst()) {


                do {

                    // Class A and class C codes of the row; only class C is checked against the
                    // client's classes.
                    String cClaA = rs.getString(35);
                    String cClaC = rs.getString(36);

                    boolean lOK = true;

                    if (lOK) {
                        if (!cClaC.trim().equals("") && pcClasesCLI.indexOf(cClaC.trim() + ";") == -1)
                            lOK = false;
                    }

                    if (lOK) {
                        //Compruebo si es EXCLUYENTE
                        String cCodArt = MdShared.LPAD(rs.getString(1), 15);
                        String cCliProm = MdShared.LPAD(rs.getString(10), 10);
                        String cTip = MdShared.LPAD(rs.getString(32), 3);
                        String cClaAx = MdShared.RPAD(cClaA.trim(), 5);
                        String cClaCx = MdShared.RPAD(cClaC.trim(), 5);

                        // Fixed-width key: article at 0-15, numeric columns at 15-41, client at
                        // 41-51, more numbers at 51-76, tipology at 76-79, two numbers at 79-85,
                        // class A at 85-90 and class C at 90-95. Columns 14 and 13 are taken in
                        // that order. The slicing below depends on these widths, so each number
                        // must fit its format width.
                        String lcClaEx = cCodArt + String.format(Locale.getDefault(), "%04d", rs.getInt(2))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(3))
                                + String.format(Locale.getDefault(), "%04d", rs.getInt(4))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(5))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(6))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(7))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(8))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(9))
                                + cCliProm + String.format(Locale.getDefault(), "%04d", rs.getInt(11))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(12))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(14))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(13))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(30))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(31))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(27))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(28))
                                + cTip
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(33))
                                + String.format(Locale.getDefault(), "%03d", rs.getInt(34))
                                + cClaAx + cClaCx;

                        // Client exclusion: the key prefixed with C must not be listed for this
                        // client and delivery address, and a count of zero means the row is not
                        // excluded.
                        cQuery = "SELECT * FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'C" + lcClaEx + "'"
                                + " AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(cCli, 15) + "'"
                                + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%3d", iDE);

                        int iNum = ExecuteScalar(cQuery);
                        if (iNum == 0) {
                            // Compruebo tambien la exclusion por Articulo
                            cQuery = "SELECT fcPromExcClave FROM PromocionesExc WHERE PromocionesExc.fcPromExcClave = 'A" + lcClaEx + "'"
                                    + " AND PromocionesExc.fcPromExcCodigo = '" + MdShared.LPAD(pcCodArt, 15) + "'"
                                    + " AND PromocionesExc.fiPromExcDirEnvio = " + String.format(Locale.getDefault(), "%03d", piPress);

                            int iNum1 = ExecuteScalar(cQuery);
                            // Me quedo con la Condicion de menor Nivel
                            if (iNum1 == 0 && rs.getInt(23) < iNivel) {
                                iNivel = rs.getInt(23);
                                // Six zero digits are appended, which makes the stored key 101
                                // characters long.
                                lcCla = lcClaEx + String.format(Locale.getDefault(), "%06d", 0);
                                lcApliFra = rs.getString(24);
                                liApliFra = rs.getInt(18);
                            }
                        }
                    }
                } while (rs.moveToNext());

                rs.close();
                // Application types 7 and 12, and invoice mode 0, skip this filter. Otherwise a
                // mismatching flag clears the winner, so no condition is applied instead of
                // falling back to the next best row.
                if (!lcCla.trim().equals("") && (piFactura != 0) && (liApliFra != 7) && (liApliFra != 12)) {
                    if ((piFactura == 1) && lcApliFra.trim().equals("0"))
                        lcCla = "";
                    if ((piFactura == 2) && lcApliFra.trim().equals("1"))
                        lcCla = "";
                }

                if (!lcCla.trim().equals("")) {

                    // Clave
                    String lcxArt = lcCla.substring(0, 15);
                    // A blank article becomes exactly 15 spaces; a code that starts with a
                    // non-blank is trimmed, while a left-padded code keeps its leading spaces.
                    if (lcxArt.trim().equals(""))
                        lcxArt = "               ";
                    else {
                        if (!lcxArt.substring(0, 1).trim().equals(""))
                            lcxArt = lcxArt.trim();
                    }

                    // The client and tipology fields follow the same blank, trimmed or padded rule
                    // as the article.
                    String lcxCli = lcCla.substring(41, 51);
                    if (lcxCli.trim().equals(""))
                        lcxCli = "          ";
                    else {
                        if (!lcxCli.substring(0, 1).trim().equals(""))
                            lcxCli = lcxCli.trim();
                    }

                    String lcxTig = MdShared.LPAD(lcCla.substring(76, 79),3);
                    if (lcxTig.trim().equals("")) lcxTig = "   ";
                    else {
                        if (!lcxTig.substring(0, 1).trim().equals(""))
                            lcxTig = lcxTig.trim();
                    }

                    // The class codes keep their right padding to five characters.
                    String cClaA = lcCla.substring(85, 90);
                    String cClaC = lcCla.substring(90, 95);

                    // Busco la Condicion Elegida
                    oPromExt = gestorPROMEXT.LeePromExt(
                            lcxArt,
                            StringToInteger(lcCla.substring(15, 19)),
                            StringToInteger(lcCla.substring(19, 22)),
                            StringToInteger(lcCla.substring(22, 26)),
                            StringToInteger(lcCla.substring(26, 29)),
                            StringToInteger(lcCla.substring(29, 32)),
                            StringToInteger(lcCla.substring(32, 35)),
                            StringToInteger(lcCla.substring(35, 38)),
                            StringToInteger(lcCla.substring(38, 41)),
                            lcxCli,
                            StringToInteger(lcCla.substring(51, 55)),
                            StringToInteger(lcCla.substring(55, 58)),
                            StringToInteger(lcCla.substring(58, 61)),
                            StringToInteger(lcCla.substring(61, 64)),
                            StringToInteger(lcCla.substring(64, 67)),
                            StringToInteger(lcCla.substring(67, 70)),
                            StringToInteger(lcCla.substring(70, 73)),
                            StringToInteger(lcCla.substring(73, 76)),
                            lcxTig,
                            StringToInteger(lcCla.substring(79, 82)),
                            StringToInteger(lcCla.substring(82, 85)),
                            cClaA,
                            cClaC,
                            12);
                    // When no record is returned, oPromExt becomes null and piPolTip and pcPolCla
                    // keep their earlier values.
                    if (oPromExt != null) {
                        piPolTip = oPromExt.getTipo();
                        pcPolCla = lcCla;
                        // Unico "1" ties the key to the article code; any other value appends 15
                        // spaces, so the suffix stays 15 characters either way.
                        if (oPromExt.getUnico().trim().equals("1"))
                            pcPolCla = pcPolCla + MdShared.LPAD(pcCodArt, 15);
                        else
                            pcPolCla = pcPolCla + "               ";
                    }
                }
            } else {
                rs.close();
            }
        } catch (Exception ex) {
            // Any failure, such as a short date or a query error, is passed to AvisoSale and
            // leaves the output fields as they were.
            AvisoSale("ERROR (LeeCondionesPRE)",ex.getMessage(),"");
        }

    }

    /*
     * Computes the totals of one order from its lines in the local SQLite database. BaseTOTAL walks
     * the order's lines and works out each line's net amount. It adds that amount, plus the PV, TR and
     * promotion bases, into the TmpIvas row for the line's VAT type through gestorTMPIVAS. Along the
     * way it also sums the weight, volume and amount used for logistics, and the fcFia amount.
     * BaseTOTALT then reads TmpIvas back and adds discount, logistics and fee bases. It computes VAT
     * and surcharge per type, then financing, and leaves the grand total in pdTOTALREGA. AbrirBD,
     * CargaGestores, CargaGenerales and leePedido must run first, and BaseTOTAL must run before
     * BaseTOTALT.
     */
    /*
     * Base and total calculations for an order: sums line amounts into the
     * temporary VAT table, computes logistics and management-fee amounts, and
     * builds the final total.
     */
    /**
     * First pass: reads every line of the current order and accumulates per-VAT-type amounts into
     * TmpIvas; the pie accumulators are reset first so repeated calls do not add onto earlier
     * results.
     */
    private void BaseTOTAL() {
        pdPieFianza = 0;
        pdPieLogPes = 0;
        pdPieLogVol = 0;
        pdPieLogImp = 0;
        // Stays -1 if the try block below throws before IniIVAS returns.
        piTivCli = -1;
        float dxCan;
        dxCan = 0;
        try {
            // Sets fdEnvEnt to zero in every TmpEnvase row with a non-blank code; dxCan is 0 here,
            // formatted with no decimals.
            String cQuery = "UPDATE TmpEnvase SET fdEnvEnt = " + MdShared.FloatToString(dxCan, 0)
                    + " WHERE TmpEnvase.fcEnvCod <> ''";
            db.execSQL(cQuery);
            gestorTMPIVAS.Acerado();
            piTivCli = gestorTMPIVAS.IniIVAS(oPedidosCab.getFecha(), oPedidosCab.getRegFis());
        } catch (Exception e) {
            AvisoSale("ERROR (BaseTOTAL(1))", e.getMessage(), "");
        }
        float TmpBaD = 0, TmpBasPV = 0, TmpBasTR = 0, TmpBasProm = 0;
        float dImp, dxImp;
        float TmpSub;
        Cursor rdr = null;
        try {
            int iTivL, iTivaAcum;
            dxCan = 0;
            // Column order matters: indices used below run from 0 (fcTeleventa) to 46 (fcArticulo)
            // and 47 (fiPress). The year is padded to 4 digits and the emitter to 2, and the
            // number's decimal comma is replaced by a point, so 12.5 in a comma locale becomes
            // "12.500000" and not "12,500000".
            String cQuery = "SELECT fcTeleventa, fdCan, fdPrecio, fdDto, fcTDto, fiTIVA, fcDtoPP, fdIPV, fcFia, fiTR, " +
                    "fdITR, fdPrTarifa, fcTipArt, fdPesCsm, fdVolCsm, fdCANAlm, fdPesAlm, fdVolAlm, " +
                    "fdCANLog, fdPesLog, fdVolLog, fdCANCom, fdPesCom, fdVolCom, fdCANCsm, " +
                    "fcEnvAlmCod, fiEnvAlmPrs, fdEnvAlmCan, " +
                    "fcEnvBasCod, fiEnvBasPrs, fdCANBas, fdEnvBasCan, " +
                    "fcEnvLogCod, fiEnvLogPrs, fdEnvLogCan, " +
                    "fcEnvComCod, fiEnvComPrs, fdEnvComCan, " +
                    "fcEnvCsmCod, fiEnvCsmPrs, fiUnd, fdEnvCsmCan, " +
                    "fcEnvPesCod, fiEnvPesPrs, fdEnvPesCan, fdEnvPesTar, fcArticulo , fiPress " +
                    " FROM PedidosLin " +
                    " WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", piShEjer) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", piShCentro) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", Integer.parseInt( pcShEmisor)) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", pdShNumero).replace(",", ".") +
                    " AND PedidosLin.fcTeleventa = '0' ORDER BY fiLinea, fiSublinea ";
            // Order code and series are bound as the two "?" parameters, in that order.
            rdr = db.rawQuery(cQuery, new String[]{String.valueOf(pcShPedido), String.valueOf(pcShSerie)});
            if (rdr.moveToFirst()) {
                do {
                    if (rdr.getString(0).trim().equals("0")) {
                        // The article code is left-padded to 15 characters; a line counts only
                        // when ExecuteScalar returns non-zero for an article with that code and
                        // presentation and fcArtGrefu '1'.
                        String cQuery1 = "SELECT fcArtGrefu FROM Articulos WHERE Articulos.fcArtCodigo = '" +
                                MdShared.LPAD(rdr.getString(46), 15) + "' AND Articulos.fiArtPrese = "
                                + rdr.getInt(47) + " AND Articulos.fcArtGrefu = '1'";
                        int iNum = ExecuteScalar(cQuery1);
                        if (iNum != 0) {
                            // Cleared per line so that, when the line's VAT type has no TmpIvas
                            // row, the base values start from zero and not from the previous line.
                            TmpBaD = 0;
                            TmpBasPV = 0;
                            TmpBasTR = 0;
                            TmpBasProm = 0;
                            dxCan = rdr.getFloat(1);
                            // Gross amount rounded, then discounted: with quantity 10, price 2.50
                            // and discount 10 marked "%", 25.00 becomes 22.50; with discount 0.30
                            // unmarked it is per unit, giving 25.00 - 3.00 = 22.00.
                            dImp = dxCan * rdr.getFloat(2);
                            dImp = MdShared.Redondea(dImp, piDeciLin);
                            if (rdr.getFloat(3) != 0) {
                                if (rdr.getString(4).trim().equals("%")) {
                                    dxImp = dImp - rdr.getFloat(3) * dImp / 100;
                                    dImp = dxImp;
                                } else {
                                    dxImp = dImp - rdr.getFloat(3) * dxCan;
                                    dImp = dxImp;
                                }
                            }
                            dImp = MdShared.Redondea(dImp, piDeciLin);
                            iTivL = rdr.getInt(5);
                            if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                                iTivL = 0;
                            }
                            iTivaAcum = iTivL;
                            // When no row exists for the line's type, the line is accumulated
                            // under type 0 using that row's current values.
                            oTmpIvas = gestorTMPIVAS.LeeTmpIvas(iTivL);
                            if (oTmpIvas != null) {
                                TmpSub = oTmpIvas.getSub();
                                TmpBaD = oTmpIvas.getBaD();
                                TmpBasPV = oTmpIvas.getBasPV();
                                TmpBasTR = oTmpIvas.getBasTR();
                                TmpBasProm = oTmpIvas.getBasProm();
                            } else {
                                iTivaAcum = 0;
                                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(0);
                            }
                            // Sub always gets the net amount; BaD only gets it when fcDtoPP is
                            // "1", and otherwise keeps the row's stored value.
                            TmpSub = oTmpIvas.getSub() + dImp;
                            if (rdr.getString(6).trim().equals("1")) {
                                dxImp = oTmpIvas.getBaD() + dImp;
                                TmpBaD = dxImp;
                            }

                            // PV applies when Verde is not "0" and the order's PV is "1": ldVal is
                            // fdIPV times quantity. With Verde "2" it is taken out of Sub and, for
                            // fcDtoPP "1" lines whose fcFia is "0", out of BaD. Example: net
                            // 22.00, IPV 0.10, quantity 10 gives BasPV +1.00 and Sub +21.00.
                            if (!oGeneral.getVerde().trim().equals("0") && oPedidosCab.getPV().trim().equals("1")) {
                                float ldVal = MdShared.Redondea(rdr.getFloat(7) * dxCan, piDeciLin);
                                dxImp = oTmpIvas.getBasPV() + ldVal;
                                TmpBasPV = dxImp;
                                if (oGeneral.getVerde().trim().equals("2")) {
                                    dxImp = TmpSub - ldVal;
                                    TmpSub = dxImp;
                                    if (rdr.getString(6).trim().equals("1") && rdr.getString(8).trim().equals("0")) {
                                        TmpBaD = TmpBaD - ldVal;
                                    }
                                }
                            }
                            // TR type 1 is a percentage of the net amount. With Residuos "1" it is
                            // added on top: 22.00 at 5 gives 1.10. Otherwise it is extracted as
                            // included: 22.00 - 22.00/1.05 = 1.05. Any other type is fdITR per
                            // unit. Residuos "2" then deducts it from Sub and BaD like PV.
                            if (!oGeneral.getResiduos().trim().equals("0") && rdr.getInt(9) != 0 && oPedidosCab.getTR().trim().equals("1")) {
                                float ldVal;
                                if (rdr.getInt(9) == 1) {
                                    if (oGeneral.getResiduos().trim().equals("1")) {
                                        ldVal = MdShared.Redondea(rdr.getFloat(10) * dImp / 100, 2);
                                    } else {
                                        ldVal = MdShared.Redondea(dImp - dImp / ((rdr.getFloat(10) + 100.0f) / 100.0f), 2);
                                    }
                                } else {
                                    ldVal = MdShared.Redondea(rdr.getFloat(10) * dxCan, piDeciLin);
                                }
                                dxImp = oTmpIvas.getBasTR() + ldVal;
                                TmpBasTR = dxImp;
                                if (oGeneral.getResiduos().trim().equals("2")) {
                                    dxImp = TmpSub - ldVal;
                                    TmpSub = dxImp;
                                    if (rdr.getString(6).trim().equals("1") && rdr.getString(8).trim().equals("0")) {
                                        TmpBaD = TmpBaD - ldVal;
                                    }
                                }
                            }
                            // Promotion base is only built for zero-price lines, as fdPrTarifa
                            // times quantity rounded to 2 decimals.
                            if (oPedidosCab.getIvaProm() != 0) {   //Si es 0 (no hay info) 1-> PVP 2-> Nosotros
                                if (rdr.getFloat(2) == 0) {
                                    dxImp = oTmpIvas.getBasProm() + MdShared.Redondea(rdr.getFloat(11) * dxCan, 2);
                                    TmpBasProm = dxImp;
                                }
                            }

                            // fcFia lines still enter Sub above; their amount is also kept apart
                            // in pdPieFianza.
                            if (rdr.getString(8).trim().equals("1")) {
                                pdPieFianza = pdPieFianza + dImp;
                            }

                            // For fcTipArt "2", weight and volume are the consumption figures
                            // times quantity. Otherwise the first non-zero quantity among
                            // warehouse, logistic and commercial units is used with that unit's
                            // weight and volume; for example logistic quantity 3 at 12 adds 36. If
                            // all are zero, it falls back to the consumption quantity.
                            if (oPedidosCab.getFacLog().trim().equals("1")) {
                                if (rdr.getString(12).trim().equals("2")) {  // Autometrisa
                                    pdPieLogPes = pdPieLogPes + rdr.getFloat(13) * dxCan;
                                    pdPieLogVol = pdPieLogVol + rdr.getFloat(14) * dxCan;
                                    pdPieLogImp = pdPieLogImp + dImp;
                                } else {
                                    if (rdr.getFloat(15) != 0) {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(15) * rdr.getFloat(16);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(15) * rdr.getFloat(17);
                                    } else if (rdr.getFloat(18) != 0) {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(18) * rdr.getFloat(19);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(18) * rdr.getFloat(20);
                                    } else if (rdr.getFloat(21) != 0) {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(21) * rdr.getFloat(22);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(21) * rdr.getFloat(23);
                                    } else {
                                        pdPieLogPes = pdPieLogPes + rdr.getFloat(24) * rdr.getFloat(13);
                                        pdPieLogVol = pdPieLogVol + rdr.getFloat(24) * rdr.getFloat(14);
                                    }
                                    pdPieLogImp = pdPieLogImp + dImp;
                                }
                            }

                            // Stores the line's updated values into the row for iTivaAcum, which
                            // is 0 when the line's type had no row.
                            gestorTMPIVAS.Acumula(iTivaAcum, TmpSub, TmpBaD, TmpBasPV, TmpBasTR, TmpBasProm);
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();
        } catch (Exception e) {
            AvisoSale("ERROR (BaseTOTAL(2))", e.getMessage(), "");
        }
    }

    /**
     * Second pass, which depends on TmpIvas, piTivCli and pdPieFianza as left by BaseTOTAL. It
     * builds each type's taxable base, adds logistics and fee bases, computes VAT and surcharge
     * per type, then financing and the grand total.
     */
    private void BaseTOTALT() { // En la primera Iva.Sub, Iva.BaD, Iva.BasPV-Libre, Iva.BasTr-libre, Iva.BasProm son distintos de 0
        float dBas1 = 0;
        float dBasProm = 0;
        float dCIVA = 0;
        float dCIVASc = 0;
        float dCIVAPV = 0;
        float dCIVATR = 0;
        float dCREQ = 0, dCREQPV, dCREQTR, dCREQSc;
        dCREQSc = 0;
        dCREQPV = 0;
        dCREQTR = 0;
        float dTot = 0;
        float dBas, dDto, dPorIva;

        try {
            String cQuery = "SELECT fiTmpTip, fdTmpSub, fdTmpBaD, fdTmpBasPV, fdTmpBasTR FROM TmpIvas ORDER BY fiTmpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    // Base equals Sub plus DtoQto percent of BaD, so BaD 200.00 with DtoQto 3
                    // gives dDto 6.00 added to Sub. PV base joins the taxable base only when Verde
                    // is "1" or "2"; TR base always does.
                    dDto = 0;
                    dBas = rdr1.getFloat(1);
                    if (oPedidosCab.getDtoQto() != 0) {
                        dDto = MdShared.Redondea(rdr1.getFloat(2) * oPedidosCab.getDtoQto() / 100, 2);
                        dBas = rdr1.getFloat(1) + dDto;
                    }
                    if (oGeneral.getVerde().trim().equals("1") || oGeneral.getVerde().trim().equals("2")) {
                        dBas += rdr1.getFloat(3);  // PVP no libre
                    }
                    dBas += rdr1.getFloat(4);  // TR no libre
                    // dBas1 is the running sum of all bases, later used to decide on logistics and
                    // passed to CalGes.
                    dBas1 += dBas;
                    gestorTMPIVAS.AcumulaI(rdr1.getInt(0), dDto, dBas);
                } while (rdr1.moveToNext());
            }
            rdr1.close();
            // With FacLog "1", logistics is zeroed when the fourth character of Plus is "0" and
            // all bases sum to zero. Otherwise, when oTabLogi is set, CalcuLogi's amount is added
            // to the base of its VAT type and to dBas1.
            if (oPedidosCab.getFacLog().trim().equals("1")) {
                if (oGeneral.getPlus().substring(3, 4).trim().equals("0") && dBas1 == 0) {
                    pdPieLogi = 0;
                    piPieLogTiva = 0;
                } else {
                    if (oTabLogi != null) {
                        pdPieLogi = CalcuLogi();
                        piPieLogTiva = oGeneral.getTivaLog();
                        if (piTivCli != -1)
                            piPieLogTiva = piTivCli;
                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(1, 2).trim().equals("0")) {
                            piPieLogTiva = 0;
                        }
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieLogTiva);
                        dBas = oTmpIvas.getBas() + pdPieLogi;
                        gestorTMPIVAS.AcumulaBas(piPieLogTiva, dBas);
                        dBas1 += pdPieLogi;
                    }
                }
            }

            // The fee applies only to non-"Pedido" documents with GesFac "1". It is computed after
            // logistics, so CalGes sees dBas1 including the logistics amount. It checks the third
            // GesDOS character, whereas logistics checks the second.
            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                if (oPedidosCab.getGesFac().trim().equals("1")) {
                    if (oTabGesFac != null) {
                        pdPieGesFac = CalGes(dBas1);
                        piPieGesTiva = oGeneral.getTivaGF();
                        if (piTivCli != -1)
                            piPieGesTiva = piTivCli;
                        if (pcDos.trim().equals("1") && oGeneral.getGesDOS().substring(2, 3).equals("0")) {
                            piPieGesTiva = 0;
                        }
                        oTmpIvas = gestorTMPIVAS.LeeTmpIvas(piPieGesTiva);
                        dBas = oTmpIvas.getBas() + pdPieGesFac;
                        gestorTMPIVAS.AcumulaBas(piPieGesTiva, dBas);
                        dBas1 = dBas1 + pdPieGesFac;
                    }
                }
            }
            // Third pass: for each non-zero type, VAT is base times rate rounded to 2 decimals, so
            // 100.00 at 21 gives 21.00. Promotion VAT joins dCIVA when TivaProm is 2, and goes to
            // dCIVASc when it is 1. PV and TR VAT are computed separately.
            pdTOTALBases = 0;
            String cQuery1 = "SELECT fiTmpTip, fdTmpBas, fdTmpIva, fdTmpBasProm, fdTmpBasPV, fdTmpBasTR, fdTmpReq FROM TmpIvas ORDER BY fiTmpTip";
            Cursor rdr11 = db.rawQuery(cQuery1, null);
            if (rdr11.moveToFirst()) {
                do {
                    if (rdr11.getInt(0) != 0) {
                        dBas = MdShared.Redondea(rdr11.getFloat(1), 2);
                        dBasProm = MdShared.Redondea(rdr11.getFloat(3), 2);
                        dCIVASc = 0;
                        dCREQSc = 0;
                        dPorIva = MdShared.Redondea(rdr11.getFloat(2), 2);
                        dCIVA = MdShared.Redondea(dBas * dPorIva / 100, 2);
                        if (dBasProm != 0 && oGeneral.getTivaProm() == 2) {
                            dCIVA += MdShared.Redondea(dBasProm * dPorIva / 100, 2);
                        }
                        if (dBasProm != 0 && oGeneral.getTivaProm() == 1) {
                            dCIVASc = MdShared.Redondea(dBasProm * dPorIva / 100, 2);
                        }
                        dCIVAPV = MdShared.Redondea(rdr11.getFloat(4) * rdr11.getFloat(2) / 100, 2);
                        dCIVATR = MdShared.Redondea(rdr11.getFloat(5) * rdr11.getFloat(2) / 100, 2);
                        // Surcharge is only computed when the order's RegFisReq is "1". It uses
                        // the unrounded fdTmpBas, so 100.00 at 5.2 gives 5.20, and it splits
                        // promotion, PV and TR surcharge the same way as VAT.
                        if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                            dCREQ = MdShared.Redondea(rdr11.getFloat(1) * rdr11.getFloat(6) / 100, 2);
                            if (rdr11.getFloat(3) != 0) {
                                if (oGeneral.getTivaProm() == 2) {
                                    dCREQ += MdShared.Redondea(rdr11.getFloat(3) * rdr11.getFloat(6) / 100, 2);
                                }
                                if (oGeneral.getTivaProm() == 1) {
                                    dCREQSc = MdShared.Redondea(rdr11.getFloat(3) * rdr11.getFloat(6) / 100, 2);
                                }
                            }
                            dCREQPV = MdShared.Redondea(rdr11.getFloat(4) * rdr11.getFloat(6) / 100, 2);
                            dCREQTR = MdShared.Redondea(rdr11.getFloat(5) * rdr11.getFloat(6) / 100, 2);
                        }
                        gestorTMPIVAS.AcumulaIVAS(rdr11.getInt(0), dCIVA, dCIVASc, dCIVAPV, dCIVATR, dCREQ, dCREQSc, dCREQPV, dCREQTR);
                    }
                    // Only dCIVA and dCREQ enter the total; the separate Sc, PV and TR amounts are
                    // only stored through AcumulaIVAS. pdTOTALBases sums the raw bases of every
                    // row, type 0 included.
                    dTot = dTot + rdr11.getFloat(1) + dCIVA + dCREQ;
                    pdTOTALBases += (rdr11.getFloat(1));
                } while (rdr11.moveToNext());
            }
            rdr11.close();
            dTot = dTot + pdPieFianza;
            // Financing is a percentage of the total including fcFia: 500.00 at 2 gives 10.00. Its
            // VAT and surcharge use the rates stored in the TmpIvas row of the order's FinIVA
            // type.
            if (oPedidosCab.getFinPorce() != 0) {
                pdFinan = MdShared.Redondea(oPedidosCab.getFinPorce() * dTot / 100, 2);
            }
            if (pdFinan < 0) pdFinan = 0;
            if (pdFinan != 0 && oPedidosCab.getFinIVA() != 0) {
                oTmpIvas = gestorTMPIVAS.LeeTmpIvas(oPedidosCab.getFinIVA());
                pdPivaFin = oTmpIvas.getIVA();
                pdCIVAFin = MdShared.Redondea(pdFinan * oTmpIvas.getIVA() / 100, 2);
                if (oPedidosCab.getRegFisReq().trim().equals("1")) {
                    pdPreqFin = oTmpIvas.getREQ();
                    if (pdPreqFin != 0) {
                        pdCREQFin = MdShared.Redondea(pdFinan * oTmpIvas.getREQ() / 100, 2);
                    }
                }
            }

            // Any exception above skips this step, so pdTOTALREGA keeps its earlier value.
            pdTOTALREGA = MdShared.Redondea(pdFinan + dTot + pdCIVAFin + pdCREQFin, 2);
        } catch (Exception Sys) {
            AvisoSale("ERROR (fxOrdenaT)", Sys.getMessage(), "");
        }
    }

    /**
     * Creates every gestor over the shared db, so it must follow a successful AbrirBD. On an
     * exception only a toast is shown, and the remaining gestors stay null.
     */
    private void CargaGestores() {
        try {
            gestorGEN = new GestorGeneral(db);
            gestorAGE = new GestorAgente(db);
            gestorPEDCAB = new GestorPedCAB(db);
            gestorPEDLIN = new GestorPedLIN(db);
            gestorART = new GestorArt(db);
            gestorOFERTA = new GestorOfertas(db);
            gestorTMPOF = new GestorTmpCalOfe(db);
            gestorTMPROM = new GestorTmpCalProm(db);
            gestorTR = new GestorResiduos(db);
            gestorPROMEXT = new GestorPromExt(db);
            gestorTMPIVAS = new GestorTmpIvas(db);
            gestorSERIE = new GestorSerie(db);
            gestorIMP = new GestorTmpImp(db);
            gestorCLI = new GestorCliente(db);
            gestorNECLI = new GestorNECli(db);
            gestorENT = new GestorEntrega(db);
            gestorTmpNew = new GestorTmpNew(db);
            gestorTmpSel = new GestorTmpSel(db);
            gestorPEDLINTRZ = new GestorPedLinTRZ(db);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the writable database through GestorBD; returns false and shows the message when
     * opening fails.
     */
    public boolean AbrirBD() {
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the general settings row and takes pcTipoTRZ from it. It returns false if the row is
     * missing or Fun is shorter than 13 characters, since either throws.
     */
    private boolean CargaGenerales() {
        try {
            oGeneral = gestorGEN.leeGeneral();
            pcTipoTRZ = oGeneral.getFun().substring(12, 13);
            return true;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Needs oGeneral from CargaGenerales to know which agent to read; returns false when no agent
     * is found.
     */
    private boolean CargaAgente() {
        try {
            oAgente = gestorAGE.leeAgente(oGeneral.getAge());
            return oAgente != null;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Loads the order header into oPedidosCab, which BaseTOTAL and BaseTOTALT read throughout. The
     * arguments are not copied into the pcSh fields, so these must name the same order for the
     * line query to match.
     */
    private boolean leePedido(String cpedido, int iejer, String cserie, int icentro, int iemisor, float dnumero) {
        try {
            oPedidosCab = gestorPEDCAB.leePedido(cpedido, iejer, cserie, icentro, iemisor, dnumero);
            return oPedidosCab != null;
        } catch (Exception e) {
            Toast.makeText(FrmTotales.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }


	/*
	 * Builds the pieces of a PDF order document with iText for an Android activity: a header with
	 * document type, delivery address, customer data and an agent/page line, then a column-title row,
	 * item lines and a footer title wrapper. The header titles and the item lines compute their column
	 * widths from the same piUSU* fields, so the columns line up across tables. The builders read
	 * shared state (oPedidosCab, oCliente, oAgente, pcCli, piDE, pcNomSerie, pcShLicencia and the
	 * three fonts), and all of it must be set before CABPDF runs. Small helpers count query rows,
	 * parse numbers leniently, pick a tariff price and work out unit and box sizes.
	 */
	// LOCALES
	public int ExecuteScalar(String cQuery) {
        int iNum=0;
        Cursor cursor = db.rawQuery(cQuery ,null);
        try {
            if (cursor.moveToFirst ()) {
                do {
                    iNum=iNum+1;
                } while(cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {  cursor.close();
            return -1;
        }
    }
    /**
     * Derives unit size pdTamU and box size pdTamC from the summed size and the multiplier.
     * Example with type "1", dSumTam 12 and dMulti 6: pdTamU 12, pdTamC 12/6 = 2. A size of 0 or
     * less becomes 1.
     */
    private void fxTamC(String cTipoArt, float dSumTam,float dMulti,float dCsm) {
        pdTamU=dSumTam;
        if (pdTamU<=0) pdTamU=1;
        float dMulT;
        // A zero multiplier or type "2" uses 1, which avoids dividing by zero in the lines below.
        if (dMulti==0 || cTipoArt.trim().equals("2")  ) { dMulT=1; } else { dMulT=dMulti; }
        float dCmoC= 	dCsm/dMulT;
        pdTamC=pdTamU/dMulT;
        if (pdTamC<=0) pdTamC=1;
        // Type "2" overrides the computed values and forces both sizes to 1.
        if (cTipoArt.trim().equals("2")) {
            pdTamU=1;
            pdTamC=1;
        }
    }
    /**
     * Picks the article price column matching the order's tariff number 1 to 6; any other tariff
     * value returns 0.
     */
    private float BuscaTarifa() {
        float dRes=0;
        switch (oPedidosCab.getTari()) {
            case 1:
                dRes=oArticulo.getTar1();
                break;
            case 2:
                dRes=oArticulo.getTar2();
                break;
            case 3:
                dRes=oArticulo.getTar3();
                break;
            case 4:
                dRes=oArticulo.getTar4();
                break;
            case 5:
                dRes=oArticulo.getTar5();
                break;
            case 6:
                dRes=oArticulo.getTar6();
                break;
        }
        return dRes;
    }
    private boolean TienePrese(String cCodigo) {
        // The code is passed through MdShared.LPAD to length 10 before the lookup.
        String c=MdShared.LPAD(cCodigo,10);
        boolean lRes=gestorART.TienePrese(c);
        return lRes;
    }
    /**
     * Stores the result in oArtEnv. Returns false both when the lookup throws, after showing the
     * message as a toast, and when no record is found.
     */
    private boolean leeArtEnv( String cCodigo,String cDE) {
        try {
            oArtEnv= gestorART.leeArtEnva(cCodigo,cDE);
        } catch (Exception e) { Toast.makeText(FrmTotales.this, e.getMessage(), Toast.LENGTH_LONG).show();
        return false;
        }
        if (oArtEnv==null) {  return false; } else { return true; }
    }
    private int StringToInteger(String cValor) {
        try {
            // The comma-to-dot swap makes "12,5" become "12.5", which parseInt rejects, so the
            // result is 0; "12" gives 12.
            int iRes = Integer.parseInt(cValor.trim().replace(",", "."));
            return iRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private float StringTofloat(String cValor) {
        try {
            // Accepts either decimal separator, e.g. "3,75" gives 3.75; text that is not numeric
            // gives 0.
            float dRes = Float.parseFloat(cValor.trim().replace(",", "."));
            return dRes;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    private String FloatToString(float dValor,int iDeci) {
        // %f always yields six decimals, and the replace forces a dot whatever the locale, e.g.
        // 2.5 gives "2.500000".
        String cRes= String.format(Locale.getDefault(), "%f",dValor);
        cRes=cRes.replace(",",".");
       return cRes;
    }
    // AVISO
    public void Aviso(final String cMensaje) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Aviso(cMensaje);
                }
            });
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Madinsa)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
 // PDF

    private Element CABPDF(int iPag) {
        PdfPTable table;
        PdfPTable wTable;
        Element element;
        PdfPCell cell;
        table = new PdfPTable(2 );
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth((float) 0.5);
        // Tipo documento
        element=TipoDocu();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        // Cliente
        element=DatosCli();
        cell = createCell(1, 1);
        cell.addElement(element);
        table.addCell(cell);
        // Agente
        element=Agente(iPag);
        cell = createCell(2, 1);
        cell.addElement(element);
        table.addCell(cell);
        // Linea Titulo
        wTable = (PdfPTable) TituLin();
        cell = new PdfPCell(wTable);
        cell.setColspan(2); cell.setBorderWidth((float) 0.3);
        table.addCell(cell);
        return table;
    }

    /**
     * The argument order differs from the column order. Cells are added as c1 code, c2
     * description, c7 lot, c8 grouping, c3 quantity, c4 price, c5 discount, c6 amount.
     */
    private Element LINEAPDF(String c1,String c2,String c3,String c8,String c4,String c5,String c6,String c7) {
        PdfPTable table;
        PdfPCell cell;
        float fCodigo,fDescr,fLote,fAgru,fCan,fTip,fPre,fDto,fImp;
        fCodigo = piUSUCod; if (piUSUCod  !=0) { fCodigo=fCodigo+4; }
        fDescr = piUSUDes; if (piUSUDes  !=0) { fDescr=fDescr+4; }
        fCan = piUSUCan; if (piUSUCan  !=0) { fCan=fCan+4; }
        fTip = piUSUTip; if (piUSUTip  !=0) { fTip=fTip+4; }
        fPre = piUSUPre; if (piUSUPre  !=0) { fPre=fPre+4; }
        fDto = piUSUDto; if (piUSUImp  !=0) { fDto=fDto+4; }
        fImp = piUSUImp; if (piUSUImp  !=0) { fImp=fImp+4; }
        fLote = piUSULot; if (piUSULot  !=0) { fLote=fLote+4; }
        fAgru = piUSUAgru; if (piUSUAgru !=0) { fAgru=fAgru+4; }
        // Eight widths for the eight cells added below; this array must stay in step with the one
        // in TituLin, or line columns drift from their titles.
        float[] widths = {  fCodigo,fDescr,fLote,fAgru,fCan,fPre,fDto,fImp };
        table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        // Columna Codigo
        cell = new PdfPCell(new Paragraph(c1, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        // Alignment 2 is iText's ALIGN_RIGHT, so code, grouping and quantity are right-aligned.
        cell.setHorizontalAlignment(2);
        table.addCell(cell);
        // Columna Descripcion
        cell = new PdfPCell(new Paragraph(c2, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        // Columna Lote
        cell = new PdfPCell(new Paragraph(c7, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        // Columna Agrupacion
        cell = new PdfPCell(new Paragraph(c8, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(2);
        table.addCell(cell);
        // Columna Cantidad
        cell = new PdfPCell(new Paragraph(c3, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(2);
        table.addCell(cell);
        // Columna Precio
        cell = new PdfPCell(new Paragraph(c4, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        // Columna Descuento
        cell = new PdfPCell(new Paragraph(c5, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        // Columna Importe
        cell = new PdfPCell(new Paragraph(c6, arial));
        cell.setBorderWidth(0); cell.setBorderWidthLeft(0); cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0); cell.setBorderWidthBottom(0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        table.addCell(cell);
        return table;
    }

    /**
     * Left header box with two grey caption rows, each followed by a content cell. The fixed
     * heights of 72 and 55 keep the box size constant whatever the text length.
     */
    private Element TipoDocu() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Tipo documento", arialSmall));
        cell.setPadding(2); cell.setGrayFill((float) 0.85); cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(72f);
        String c1 = oPedidosCab.getDocDoc();
        String c2 = "Serie:    " + pcNomSerie;
        String c3 = "Numero:   " + oPedidosCab.getPedido();
        String c4 = "Fecha:    " + oPedidosCab.getFecha();
        // Only a document whose type reads "Pedido" after trimming gets the supply date added to
        // the date line.
        if (oPedidosCab.getDocDoc().trim().equals("Pedido")) {
            c4 = c4 + "     Fecha suministro: " + oPedidosCab.getFechaSum();
        }
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n", arial20));
        p.add(new Phrase(c2 + "\n", arial));
        p.add(new Phrase(c3 + "\n", arial));
        p.add(new Phrase(c4 + "\n", arial));
        cell.addElement(p);
        table.addCell(cell);
        cell = new PdfPCell(new Paragraph("Direcci\u00c3\u00b3n de envio", arialSmall));
        cell.setPadding(2);
        cell.setGrayFill((float) 0.85);
        cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(55f);
        String c11 = "";
        String c21;
        String c31;
        // The lookup runs every time the header is built, so each page reads the delivery address
        // again.
        oEntrega  = gestorENT.lee(pcCli, (String.format(Locale.getDefault(), "%03d", piDE)));
        if (oEntrega!=null) {
                String cDato=oEntrega.getSigla().trim();
                // The prefix and the number are joined only when non-blank, e.g. prefix "C",
                // street "Mayor", number "5" gives "C/Mayor,5"; with no prefix the result is
                // "Mayor,5".
                if (!cDato.trim().equals("")) { c11=cDato+"/"; }
                c11=c11+oEntrega.getDomicilio().trim();
                cDato=oEntrega.getNumero();
                if (!cDato.trim().equals("")) { c11=c11+","+cDato;}
            c21=oEntrega.getCodPos().trim() + " " + oEntrega.getPobla().trim();
            c31=oEntrega.getProvincia().trim();
        } else {
            // With no delivery record the three lines are blank spaces, so the fixed-height cell
            // still renders.
            c11=" "; c21=" "; c31=" ";
        }
        Paragraph p1 = new Paragraph();
        p1.add(new Phrase(c11 + "\n", arial));
        p1.add(new Phrase(c21 + "\n", arial));
        p1.add(new Phrase(c31 + "\n", arial));
        cell.addElement(p1);
        table.addCell(cell);
        return table;
    }
    /**
     * Customer box with a fixed height of 137, so the header rows keep a constant height.
     */
    private Element DatosCli() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph("Datos cliente", arialSmall));
        cell.setPadding(2); cell.setGrayFill((float) 0.85);  cell.setBorderWidth(0.3f);
        table.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidth(0.3f);
        cell.setFixedHeight(137f);
        String c1;
        String c2;
        String c3;
        String c4;
        String c5;
        String c6;
        // The latch is set only when the customer type is 9 and the license code is "GRE"; it is
        // never cleared here.
        if (!plSWFR) {  if (oCliente.getTipoCli() == 9) { if (pcShLicencia.trim().equals("GRE")) { plSWFR=true; } } }
        if (!plSWFR) {
            c1 = oPedidosCab.getNomFis();
            c2 = oPedidosCab.getNomCom();
            c3 = oCliente.getSigla().trim() + " " + oCliente.getDomicilio().trim() + "," + oCliente.getNumero();
            c4 = oCliente.getCodPos() + " " + oCliente.getPoblacion()+ "   Tlf:" + oCliente.getTelefono1();
            c5 = oCliente.getProvincia();
            // Ends with the tax id, then the code and the DE number padded to three characters
            // with spaces, e.g. DE 7 gives "  7".
            c6 = oCliente.getCif() + "          " + oCliente.getCodigo().trim() + "/" + String.format(Locale.getDefault(), "%3d", oCliente.getDE()) ;
        } else {
            // For "GRE" the customer block collapses to a single cash-sale heading with empty
            // lines.
            if (pcShLicencia.trim().equals("GRE")) {
                c1 = "VENTAS CONTADO";
                c2 = "";
                c3 = "";
                c4 = "";
                c5 = "";
                c6 = "";
            }
            else {
                // Otherwise the name, address and tax id come from the fiscal fields stored on the
                // order header rather than from the customer record.
                c1 = oPedidosCab.getNomFis();
                c2 = oPedidosCab.getNomCom();
                c3 = oPedidosCab.getFSigla().trim() + " " + oPedidosCab.getFDom().trim() + "," + oPedidosCab.getFNum();
                c4 = oPedidosCab.getFCodPo().trim() + " " + oPedidosCab.getFPob() + "   Tlf:" + oPedidosCab.getPedidoNE();
                c5 = oPedidosCab.getFProv();
                // Inside this else the license is never "GRE", so this test is always false here
                // and c6 takes the NIF.
                if (pcShLicencia.trim().equals("GRE")) {
                    c6 = "";
                } else {
                    c6 = oPedidosCab.getNIF() + "          ";
                }
            }
        }
        Paragraph p = new Paragraph();
        p.add(new Phrase(c1 + "\n",arial20));
        p.add(new Phrase(c2 + "\n",arial));
        p.add(new Phrase(c3 + "\n",arial));
        p.add(new Phrase(c4 + "\n",arial));
        p.add(new Phrase(c5 + "\n",arial));
        p.add(new Phrase(c6 + "\n",arial));
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * A single borderless line with a fixed height of 16 and a leading of 9, so the paragraph fits
     * the short cell.
     */
    private Element Agente(int iPag) {
        PdfPTable table = new PdfPTable(1);
        float leading=9;
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setPadding(2);
        cell.setBorderWidth(0);
        cell.setFixedHeight(16f);
        String c1= String.format(Locale.getDefault(), "%3d",oAgente.getCodigo()) + " - " + oAgente.getNom();
        // Right-padding the agent text to 195 characters pushes the page label toward the right
        // edge of the line.
        c1=MdShared.RPAD(c1,195);
        String c2 = "P\u00c3\u00a1gina: "+String.format(Locale.getDefault(), "%3d",iPag) ;
        Paragraph p = new Paragraph(c1+c2,arial);
        p.setLeading(leading);
        cell.addElement(p);
        table.addCell(cell);
        return table;
    }
    /**
     * Grey title row using the same width formula as LINEAPDF, so each title sits over its data
     * column.
     */
    private Element TituLin() {
        PdfPTable table;
        PdfPCell celda;
        float fCodigo,fDescr,fLote,fAgru,fCan,fTip,fPre,fDto,fImp;
        fCodigo = piUSUCod; if (piUSUCod  !=0) { fCodigo=fCodigo+4; }
        fDescr = piUSUDes; if (piUSUDes  !=0) { fDescr=fDescr+4; }
        fCan = piUSUCan; if (piUSUCan  !=0) { fCan=fCan+4; }
        fTip = piUSUTip; if (piUSUTip  !=0) { fTip=fTip+4; }
        fPre = piUSUPre; if (piUSUPre  !=0) { fPre=fPre+4; }
        fDto = piUSUDto; if (piUSUImp  !=0) { fDto=fDto+4; }
        fImp = piUSUImp; if (piUSUImp  !=0) { fImp=fImp+4; }
        fLote = piUSULot; if (piUSULot  !=0) { fLote=fLote+4; }
        fAgru = piUSUAgru; if (piUSUAgru !=0) { fAgru=fAgru+4; }
        float[] widths = {  fCodigo,fDescr,fLote,fAgru,fCan,fPre,fDto,fImp };
        table = new PdfPTable(widths);
        table.setWidthPercentage(100);
        // Columna Codigo
        celda = new PdfPCell(new Paragraph(" Articulo", arialSmall)); celda.setPadding(2);
        // Vertical alignment 6 is iText's ALIGN_BOTTOM; horizontal 2 is right and 0 is left,
        // matching the alignment of the data cells.
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Descripcion
        celda = new PdfPCell(new Paragraph(" Descripci\u00c3\u00b3n", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(0);
        table.addCell(celda);
        // Columna Lote
        celda = new PdfPCell(new Paragraph(" Lote", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(0);
        table.addCell(celda);
        // Columna Agrupacion
        celda = new PdfPCell(new Paragraph(" Agrupacion", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Cantidad
        celda = new PdfPCell(new Paragraph(" Cantidad", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Precio
        celda = new PdfPCell(new Paragraph(" Precio", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Descuento
        celda = new PdfPCell(new Paragraph(" Dto.", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        // Columna Importe
        celda = new PdfPCell(new Paragraph(" Importe", arialSmall)); celda.setPadding(2);
        celda.setBorderWidth(0.3f); celda.setGrayFill((float) 0.85); celda.setVerticalAlignment(6);
        celda.setHorizontalAlignment(2);
        table.addCell(celda);
        return table;
    }
    /**
     * Wraps the footer title table in one cell spanning both columns of a two-column table,
     * mirroring how CABPDF wraps the line titles.
     */
    private Element TITUPIEPDF() {
        PdfPTable table;
        PdfPTable sTable;
        PdfPCell cell;
        table = new PdfPTable(2 );
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorderWidth((float) 0.5);
        // The cast needs TituPie to return a PdfPTable; anything else throws ClassCastException.
        sTable = (PdfPTable) TituPie();
        cell = new PdfPCell(sTable);
        cell.setColspan(2); cell.setBorderWidth((float) 0.3);
        table.addCell(cell);
        return table;
    }

    /*
     * Builds two iText tables for a totals area (a grey header row and a borderless value row) and
     * writes the header, customer and foot lines of a printed document into the temporary print store
     * through GestorTmpImp.GrabaTmp. leeParametros must run before TituPie or CargaCABE1, because both
     * call trim() on the licence string it loads, and that field starts out null. CargaCABE1 reads the
     * shared fields oPedidosCab, oCliente, oNECli, gestorENT, gestorIMP, pcCli, pcDos, piDE,
     * pcNomSerie and pcWTITU, which must be set before it is called. CargaPath fixes the PDF and logo
     * file paths in the app's external files folder.
     */
    /*
     * Builds the PDF table cells for the totals section, prepares the header and
     * customer print lines in the temporary print store, and loads the stored settings.
     */
    /**
     * Returns one grey header row of eight labelled cells. It uses the same relative widths as
     * PIEPDF, so each label sits over its value. The widths {9,7,9,6,9,6,9,14} sum to 69, so the
     * total column gets 14/69, about 20% of the full table width. The two tax labels read IGIC
     * when the licence is "GDT" and IVA otherwise, so the cell count stays eight and fills exactly
     * one row. The last label appends oPedidosCab.getDocDoc(), so oPedidosCab must be set.
     */
    private Element TituPie(){
        float[] valores = { 9, 7, 9, 6, 9,6,9,14};
        PdfPTable tableI = new PdfPTable(valores);
        tableI.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell(new Paragraph(" Subtotales",arialSmall));

        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);

        cell.setGrayFill((float) 0.85);


        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);


        cell = new PdfPCell(new Paragraph(" Dto./Qto.",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(" Bases",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        if (pcShLicencia.trim().equals("GDT") ) {

            cell = new PdfPCell(new Paragraph(" % IGIC",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableI.addCell(cell);
            cell = new PdfPCell(new Paragraph(" Imp.IGIC",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            tableI.addCell(cell);
        }
        else {
            cell = new PdfPCell(new Paragraph(" % IVA",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableI.addCell(cell);
            cell = new PdfPCell(new Paragraph(" Imp.IVA",arialSmall));
            cell.setPadding(2);
            cell.setBorderWidth((float) 0.3);
            cell.setGrayFill((float) 0.85);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            tableI.addCell(cell);
        }

        cell = new PdfPCell(new Paragraph(" % RE",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);
        cell = new PdfPCell(new Paragraph(" Impte.RE",arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float) 0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(" TOTAL "+oPedidosCab.getDocDoc(),arialSmall));
        cell.setPadding(2);
        cell.setBorderWidth((float) 0.3);
        cell.setGrayFill((float)0.85);
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        return tableI;
    }
    /**
     * Returns one borderless row holding the eight given strings in argument order, right-aligned
     * and placed under the matching TituPie labels. Only the last value, cTToT, uses the larger
     * arial15 font. Every border side is set to zero, so the values show no grid lines under the
     * grey header.
     */
    private Element PIEPDF(String cTDes,String cTUni,String cDp,String cTImp,String cDisP,String cAliq,String cImpDt,String cTToT) {

        float[] valores = {9, 7, 9, 6, 9, 6, 9, 14};
        PdfPTable tableI = new PdfPTable(valores);

        tableI.setWidthPercentage(100);

        PdfPCell cell = new PdfPCell(new Paragraph(cTDes, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cTUni, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);


        cell = new PdfPCell(new Paragraph(cDp, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);
        cell = new PdfPCell(new Paragraph(cTImp, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cDisP, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);
        cell = new PdfPCell(new Paragraph(cAliq, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cImpDt, arial));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableI.addCell(cell);

        cell = new PdfPCell(new Paragraph(cTToT, arial15));
        cell.setBorderWidth((float) 0.0);
        cell.setBorderWidthLeft((float) 0.0);
        cell.setBorderWidthRight((float) 0.0);
        cell.setBorderWidthTop((float) 0.0);
        cell.setBorderWidthBottom((float) 0.0);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tableI.addCell(cell);

        return tableI;
    }

    /**
     * Returns an empty cell with a 0.3 border and no padding, spanning width columns and height
     * rows. The caller adds the content.
     */
    private PdfPCell createCell(int width, int height) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(0) ;
        cell.setBorderWidth((float) 0.3);
        cell.setColspan(width);
        cell.setRowspan(height);
        return cell;
    }

    /**
     * Sets pcNomFac and pcNomLogo to fixed file names inside the MiBaseDeDatos folder of the app's
     * external files directory, creating the folder if it is missing. It returns true unless an
     * exception occurs, in which case the exception is swallowed and the paths keep their previous
     * values.
     */
    private boolean CargaPath() {
        File docsFolder;boolean lRes=false;
        try {

            docsFolder =  new File(getExternalFilesDir(null)+"/MiBaseDeDatos/");
            if(!docsFolder.exists()) {
                System.out.println("creando directorio: " + "MiBaseDeDatos");
                docsFolder.mkdirs();
            }
            pcNomFac=docsFolder.getAbsolutePath()+"/infoDocu.pdf";
            pcNomLogo=docsFolder.getAbsolutePath()+"/logo.jpg";
            lRes=true;
        } catch (Exception ignored) {
        }
        return lRes;
    }

    /**
     * Reads the private "parametros" preferences. A missing licence becomes "" and a missing sdBD
     * flag becomes false, so neither field is null after this call.
     */
    public void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        plSD = prefe.getBoolean("sdBD",false);
    }
    /**
     * Writes the print rows in a fixed order: C1 to C8 for the header, then D1 to D7 for the
     * customer, then F8 for the foot. It returns false if any step throws. Rows already written
     * before the failure are not removed here.
     */
    private boolean CargaCABE1(){
        String cDato,cDato1,cDato2,cDato3,cDato4,cDato5,cDato6,cDato7,cDato8;
        boolean lRes=true;
        String cNomComImp;

        try {
            if (!pcTXTCAB1.trim().equals("")){
                gestorIMP.GrabaTmp("C",1,"",pcTXTCAB1,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB2.trim().equals("")){
                gestorIMP.GrabaTmp("C",2,"",pcTXTCAB2,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB3.trim().equals("")){
                gestorIMP.GrabaTmp("C",3,"",pcTXTCAB3,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB4.trim().equals("")){
                gestorIMP.GrabaTmp("C",4,"",pcTXTCAB4,"","","",
                        "","","","","",
                        "",0f);
            }
            if (!pcTXTCAB5.trim().equals("")){
                gestorIMP.GrabaTmp("C",5,"",pcTXTCAB5,"","","",
                        "","","","","",
                        "",0f);
            }
            // These licences add one extra header line made of 60 spaces, still under line number
            // 5.
            if (pcShLicencia.trim().equals("CML") || pcShLicencia.trim().equals("CGM")
                    || pcShLicencia.trim().equals("BRR") ){
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
            }
            // These licences add three such blank 60-space lines.
            if (pcShLicencia.trim().equals("CDM") || pcShLicencia.trim().equals("ETT")){
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
                gestorIMP.GrabaTmp("C",5,"",MdShared.Repite(" ",60),"","","",
                        "","","","","",
                        "",0f);
            }
            //	Fecha del documento
            cDato = "Fecha :" + oPedidosCab.getFecha() + " " + oPedidosCab.getHoraMov();
            cDato1 = MdShared.LPAD(cDato,60);
            gestorIMP.GrabaTmp("C",6,"s",cDato1,"","","",
                    "","","","","",
                    "",0f);
            //	N§ de documento
            cDato2 = pcNomSerie+" "+oPedidosCab.getPedido().trim();
            // The number line goes through RPAD with width 60, where the date line above uses
            // LPAD.
            cDato2 = MdShared.RPAD(cDato2,60);
            gestorIMP.GrabaTmp("C",7,"s",Filtro(cDato2),
                    "","","","","",
                    "","","","",0f);
            //--------------------------------------------------------------
            //	Tabla para Datos del Cliente
            //--------------------------------------------------------------
            //		Linea de Titulo
            cDato3 = MdShared.Repite(" ",23)+ "C L I E N T E"+MdShared.Repite(" ",17);
            // The title is built from 23 spaces, the 13-character text "C L I E N T E" and 17
            // spaces. If Repite returns that many spaces, the line is 53 characters long.
            gestorIMP.GrabaTmp("C",8,"s",cDato3,
                    "","","","","",
                    "","","","",0f);
            // Para no imprimir datos de Alta de clientes -no creamos la tab. clientes- se deja el Fiscal
            if (!plSWFR) {
                // Customers of type 9 under licence "GRE" switch to the fiscal layout. The switch
                // stays set for later calls.
                if (oCliente.getTipoCli() == 9 && pcShLicencia.trim().equals("GRE")) {
                    plSWFR = true;
                }
            }
            if (!plSWFR){

                cDato4=Filtro(oCliente.getNomFis());
                if (pcDos.trim().equals("1")){
                    // Si Es Nueva Alta
                    cDato4= Filtro(oCliente.getNomFis())+"("+oCliente.getCodigo()+")";
                }
                gestorIMP.GrabaTmp("D",1,"",cDato4,"","","",
                        "","","","","","",0f);
                if (pcDos.trim().equals("0")) {
                    cDato5=oCliente.getSigla().trim()+" "+Filtro(oCliente.getDomicilio()).trim()+","+oCliente.getNumero();
                    gestorIMP.GrabaTmp("D",2,"",cDato5,"","","",
                            "","","","","","",0f);
                    cDato6=oCliente.getCodPos()+" "+Filtro(oCliente.getPoblacion())+"   Tlf:"+oCliente.getTelefono1();
                    gestorIMP.GrabaTmp("D",3,"",cDato6,"","","",
                            "","","","","","",0f);
                    cDato7="     "+oCliente.getCodigo();
                    // For example, code "1234" with piDE 7 gives "     1234/007", which cDato8
                    // trims to "1234/007". With piDE 0 the code stands alone.
                    if (piDE!=0){
                        cDato7=cDato7+"/"+ String.format(Locale.getDefault(),"%03d",piDE);
                    }
                    if (!(oPedidosCab.getProveedor().trim().equals(""))){
                        // A non-blank provider replaces the whole value, code and suffix included,
                        // with oNECli's origin code. oNECli must be set in that case.
                        cDato7=oNECli.getCodOrigen();
                    }
                    cDato8=Filtro(oCliente.getProvincia())+" Cod:"+cDato7.trim()+"  CIF:"+oCliente.getCif();
                    // Cod.Cliente CIF
                    gestorIMP.GrabaTmp("D",4,"",cDato8,"","","",
                            "","","","","","",0f);
                }
                // Obtenemos el nombre del cliente
                cNomComImp=MdShared.RPAD(Filtro(oCliente.getNomCom()),40);
                // The delivery address is looked up with the zero-padded suffix. A null result
                // prints only the trade-name row, the same as a matching address.
                oEntrega=gestorENT.lee(pcCli, String.format(Locale.getDefault(),"%03d",piDE));
                // Any difference in sigla, street, number, postcode or town marks the delivery
                // address as different. For example, the same street with postcode "28001" against
                // "28002" sets lMisma to false.
                if (oEntrega!=null) {
                    boolean lMisma=true;
                    if (!(oCliente.getSigla().trim().equals(oEntrega.getSigla().trim()))) {
                        lMisma=false;
                    }
                    if (!(oCliente.getDomicilio().trim().equals(oEntrega.getDomicilio().trim()))) {
                        lMisma=false;
                    }
                    if (!(oCliente.getNumero().trim().equals(oEntrega.getNumero().trim()))) {
                        lMisma=false;
                    }
                    if (!(oCliente.getCodPos().trim().equals(oEntrega.getCodPos().trim()))) {
                        lMisma=false;
                    }
                    if (!(Filtro(oCliente.getDomicilio().trim()).equals(Filtro(oEntrega.getDomicilio().trim())))) {
                        lMisma=false;
                    }
                    if (!(Filtro(oCliente.getPoblacion().trim()).equals(Filtro(oEntrega.getPobla().trim())))) {
                        lMisma=false;
                    }

                    // A different address prints a labelled trade-name row D5, plus D6 and D7 when
                    // they have text. The prefix "Entrega" and 13 spaces make 20 characters,
                    // matching the 20 spaces used in the other branches.
                    if (!lMisma){
                        cDato4="Entrega"+MdShared.Repite(" ",13)+cNomComImp;
                        cDato4=Filtro(cDato4);
                        if (cDato4.length()>60){
                            cDato4=cDato4.substring(0,60);
                        }
                        gestorIMP.GrabaTmp("D",5,"s",cDato4,"","","",
                                "","","","","","",0f);
                        //		Domicilio
                        cDato4=oEntrega.getSigla().trim()+" "+Filtro(oEntrega.getDomicilio().trim());
                        if (!cDato4.trim().equals("")){
                            cDato4=cDato4+",";
                        }
                        cDato4=cDato4+Filtro(oEntrega.getNumero());
                        {
                            if (!cDato4.trim().equals("")){
                                gestorIMP.GrabaTmp("D",6,"", cDato4, "",
                                        "","", "", "",
                                        "", "", "", "", 0f);
                            }
                        }
                        // pob.telef.
                        cDato4=oEntrega.getCodPos().trim()+" "+Filtro(oEntrega.getPobla().trim());
                        // The phone is appended only when present, so an empty phone leaves no
                        // dangling "Tlf:" label.
                        if (!oEntrega.getTlf1().trim().equals("")){
                            cDato4=cDato4+" Tlf:"+Filtro(oEntrega.getTlf1().trim());
                        }
                        if (!cDato4.trim().equals("")){
                            cDato5=MdShared.RPAD(cDato4,60);
                            gestorIMP.GrabaTmp("D",7,"s",cDato5,"","","",
                                    "","","","","","",0f);
                        }
                    } else {
                        cDato4=MdShared.Repite(" ",20)+cNomComImp;
                        gestorIMP.GrabaTmp("D",5,"s",cDato4,"",
                                "","",
                                "","","",
                                "","","",0f);
                    }
                } else {
                    cDato4=MdShared.Repite(" ",20)+cNomComImp;
                    gestorIMP.GrabaTmp("D",5,"s",cDato4,"",
                            "","",
                            "","","",
                            "","","",0f);
                }
            }
            else {
                // datos fiscales del documento
                cDato4=Filtro(oPedidosCab.getNomFis());
                if (pcDos.trim().equals("1")){
                    // Si Es Nueva Alta
                    cDato4=oPedidosCab.getNomFis()+"(Nueva Alta)";
                }
                // Licence "GRE" always prints the fixed name "VENTAS CONTADO" in this branch and,
                // further down, omits the CIF.
                if (pcShLicencia.trim().equals("GRE")) {
                    cDato4 = "VENTAS CONTADO";
                }
                gestorIMP.GrabaTmp("D",1,"",cDato4,"","","",
                        "","","","","","",0f);
                if (pcDos.trim().equals("0")) {
                    // A blank fiscal street still writes row D2, with empty text, so rows D3 and
                    // D4 keep their numbers.
                    if (oPedidosCab.getFDom().trim().equals("")) {
                        cDato4="";
                        if (cDato4.length()>60){
                            cDato4=cDato4.substring(0,60);
                        }
                    }
                    else {
                        cDato4=oPedidosCab.getFSigla().trim()+" "+oPedidosCab.getFDom().trim();
                        // The comma is added only when both the street part and the number are
                        // non-blank.
                        if (!cDato4.trim().equals("") && !oPedidosCab.getFNum().trim().equals("")){
                            cDato4=cDato4+",";
                        }
                        cDato4=cDato4+oPedidosCab.getFNum();
                        if (cDato4.length()>60){
                            cDato4=cDato4.substring(0,60);
                        }
                    }
                    gestorIMP.GrabaTmp("D",2,"",cDato4,"","","",
                            "","","","","","",0f);
                    cDato4=oPedidosCab.getFCodPo()+" "+oPedidosCab.getFPob();
                    // The getPedidoNE value is appended after the "   Tlf:" label only when it is
                    // not blank. The whole line is then cut to 60 characters.
                    if (!oPedidosCab.getPedidoNE().trim().equals("")){
                        cDato4=cDato4+"   Tlf:"+oPedidosCab.getPedidoNE();
                    }
                    if (cDato4.length()>60){
                        cDato4=cDato4.substring(0,60);
                    }
                    gestorIMP.GrabaTmp("D",3,"",cDato4,"","","",
                            "","","","","","",0f);
                    cDato4=Filtro(oPedidosCab.getFProv());
                    if (!pcShLicencia.trim().equals("GRE")) {
                        cDato4=cDato4+"  CIF:"+oPedidosCab.getNIF();
                    }
                    gestorIMP.GrabaTmp("D",4,"",cDato4,"","","",
                            "","","","","","",0f);
                }

                // Obtenemos el nombre del cliente
                cNomComImp=MdShared.RPAD(Filtro(oPedidosCab.getNomCom()),40);
                cDato4=MdShared.Repite(" ",20)+cNomComImp;
                gestorIMP.GrabaTmp("D",5,"s",cDato4,"","","",
                        "","","","","","",0f);
            }
            //  Parte del Pie
            if (pcWTITU.length()>60){
                pcWTITU=pcWTITU.substring(0,60);
            }
            else {
                pcWTITU=MdShared.RPAD(pcWTITU,60);
            }
            gestorIMP.GrabaTmp("F",8,"s",pcWTITU,"","","",
                    "","","","","","",0f);

        } catch (Exception ignored){
            lRes=false;
        }

        return lRes;
    }


    /*
     * Builds the printable body of one order as numbered text records. It reads the order's lines and
     * lays each one out in fixed-width columns held in pcWL, then passes them to gestorIMP.GrabaTmp as
     * "L" records. Kit components, lot details, a container (envase) section and a closing "M" totals
     * record follow. All queries share the order key from oPedidosCab. The db handle, the gestor
     * objects, oAgente, oGeneral and the piUSU/plUSU layout settings must all be set before
     * CargaCUERPO1 runs. piTOTBultos and pcWL carry state across the whole pass.
     */
    /*
     * Activity that holds the print-layout settings and order context read by CargaCUERPO1; none of
     * these fields are assigned inside that method except the work array, the line bean and the
     * package total.
     */
    /**
     * Writes every body record of the current order, numbering them with iInd in the order
     * written. The records come in three stages: one or more per order line, then the container
     * section, then an optional totals record. Returns true when it finishes, including the early
     * exit when there is nothing to total, and false if any exception is thrown.
     */
    private boolean CargaCUERPO1(){
        String cSql = "";
        String cDato ="";
        Cursor c;
        String cPropCod="";
        String cPropNom="";
        String cPropio="";
        String cResum="";
        String cLote="";
        Cursor cLotesKits;
        // Amount of the current line or container, passed as the numeric value of its record.
        float Impor = (float) 0;
        // Sum of served quantities over all printed lines, shown as "Unidades" in the totals
        // record.
        float fCanOrdenada = 0.0F;

        // Sequence number for records; it is raised before each GrabaTmp, so the first record gets
        // 1.
        int iInd = 0;
        boolean lRes = true;

        try {
            int i;
            //----------------------------------------------------------------------
            // LINEAS DE BILELLAS
            cSql = "SELECT fiLinea, fiSubLinea FROM PedidosLin WHERE PedidosLin.fcPed = ? AND PedidosLin.fiEje"
                    + " = " + String.format(Locale.getDefault(), "%04d", oPedidosCab.getEje()) + " AND PedidosLin.fcSer = ?"
                    + " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro())
                    + " AND PedidosLin.fiTer = " + oPedidosCab.getTermi()
                    + " AND PedidosLin.fdNum = " + (String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero())).replace(",",".")
                    + " ORDER BY fiLinea, fiSubLinea ";

            // Order and series are bound parameters, while the other key parts are formatted into
            // the SQL. The number is formatted with %f and any comma is replaced by a dot, so a
            // comma-decimal locale still produces a numeric literal (12,000000 becomes 12.000000).
            c = db.rawQuery(cSql,new String[]{String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});

            if (c.moveToFirst()){
                do{
                    int iLinea = c.getInt(0);
                    int iSublinea = c.getInt(1);

                    // Rereads the complete line through the gestor using the header key plus this
                    // line and subline; a null result skips the pair entirely.
                    oPedidosLin = gestorPEDLIN.leePedidoLin(oPedidosCab.getPedido(), oPedidosCab.getEje(), oPedidosCab.getSerie(), oPedidosCab.getCentro(), oPedidosCab.getTermi(),
                            oPedidosCab.getNumero(), iLinea, iSublinea);

                    if (oPedidosLin != null) { // Si se ha encontrado la línea de pedido

                        int iNumLote = 0;

                        // Called once for each found line, before any pcWL slot is written for it.
                        AceraWL();

                        // Valores propios de cada línea
                        cPropCod = "";
                        // Reset for each line: a leftover cPropio would replace this line's code
                        // and description in the final join, and a leftover cLote would repeat an
                        // earlier lot.
                        cPropNom = "";
                        cPropio = "";
                        cLote = "";

                        // ARTICUO LIN
                        if ((!oPedidosLin.getClaveLP().trim().equals("")) && iSublinea == 0) {
                            // PINTO WL-LIN
                            cDato = oPedidosLin.getClaveLP().substring(2, 8);

                            // A main line (subline 0) with a non-blank ClaveLP becomes a single
                            // heading record: characters 2 to 7 of ClaveLP padded to code width,
                            // followed by the description cut to piUSUDes, with no quantities or
                            // amounts.
                            pcWL[0]=MdShared.RPAD(cDato,piUSUCod);
                            cDato=oPedidosLin.getDesc();

                            if (cDato.length() > piUSUDes) {
                                cDato = cDato.substring(0, piUSUDes);
                            }

                            pcWL[1]=cDato;

                            // GRABA CABECERA DE LINEA

                            iInd = iInd + 1;

                            // Heading record: only the text field is filled and the amount is 0.
                            gestorIMP.GrabaTmp("L",iInd,"",pcWL[0]+pcWL[1],"","","","","","","","","",0);

                        } else {

                            // SI ES PROPIOS
                            if (plPropios) {

                                // Looks up the client's own code for this article and
                                // presentation; if several rows match, the loop keeps the last
                                // one.
                                cSql= "SELECT fcPropCod, fcPropNom"
                                        + " FROM Propios WHERE Propios.fcPropCli = ?"
                                        + " AND Propios.fiPropDE = " + String.format(Locale.getDefault(),"%d",piDE)
                                        + " AND Propios.fcProArt = ?"
                                        + " AND Propios.fiPropPres = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());

                                Cursor cPropios = db.rawQuery(cSql,new String[]{String.valueOf(pcCli), oPedidosLin.getArticulo()});

                                if (cPropios.moveToFirst()){
                                    do {
                                        cPropCod =cPropios.getString(0);
                                        cPropNom = cPropios.getString(1);
                                    } while(cPropios.moveToNext());
                                }

                                cPropios.close();
                            }

                            // A line with a blank article writes no record at all.
                            if (!oPedidosLin.getArticulo().trim().equals("")) {
                                int iMaxPro;

                                // With an own code, the code and description columns are blanked,
                                // and the own text is written in their place at the same total
                                // width.
                                if (!cPropCod.trim().equals("")) {
                                    // HAY PROPIO: código y descripción en blanco

                                    if(!plUSUImpPress) {
                                        pcWL[0] = MdShared.Repite(" ", piUSUCod);
                                    } else {
                                        pcWL[0] = MdShared.Repite(" ", piUSUCod + 4);
                                    }

                                    if (plUSUSepCod) {
                                        pcWL[1] = " ";
                                    }

                                    pcWL[2] = MdShared.Repite(" ", piUSUDes);

                                    if (plUSUSepDes) {
                                        pcWL[11] = " ";
                                    }

                                    // Total width of code, separator, description and separator;
                                    // for example 6 + 1 + 20 + 1 = 28, so the own text is cut or
                                    // padded to 28 and the later columns stay aligned.
                                    iMaxPro = pcWL[0].length()+ pcWL[1].length()+ pcWL[2].length()+ pcWL[11].length();

                                    cSql=MdShared.Repite(" ",iMaxPro);

                                    // Grabar propio
                                    cPropio = cPropCod.trim() + " " + cPropNom.trim();

                                    // The own text is "code name": longer text is truncated and
                                    // shorter text is right-padded to iMaxPro.
                                    if (cPropio.length() > iMaxPro) {
                                        cPropio = cPropio.substring(0, iMaxPro);
                                    } else {
                                        cPropio = MdShared.RPAD(cPropio,iMaxPro);
                                    }
                                } else {
                                    // NO HAY PROPIO

                                    if(!plUSUImpPress) {
                                        // The code is padded and then cut to exactly piUSUCod; for
                                        // example "12345678" with width 6 gives "123456".
                                        pcWL[0] = MdShared.RPAD(oPedidosLin.getArticulo().trim(), piUSUCod);
                                        pcWL[0] = pcWL[0].substring(0, piUSUCod);
                                    } else {
                                        // Article, "/" and a three-digit presentation, such as
                                        // "A12" with presentation 5 giving "A12/005", fitted to
                                        // piUSUCod + 4.
                                        pcWL[0]=MdShared.RPAD(oPedidosLin.getArticulo().trim() + "/" + String.format(Locale.getDefault(),"%03d",oPedidosLin.getPress()),piUSUCod + 4);
                                        pcWL[0]=pcWL[0].substring(0,piUSUCod+4);
                                    }

                                    if (plUSUSepCod) {
                                        pcWL[1] = " ";
                                    }

                                    // Sublines take the description of the line itself. Under
                                    // license "BRR", an offer or special-price line uses the
                                    // article description with an "(O)" or "(P)" prefix instead.
                                    if (iSublinea != 0) {

                                        if(pcShLicencia.trim().equals("BRR") && (oPedidosLin.getOfe().equals("1") || oPedidosLin.getPrE().equals("1") )){
                                            // SI ES OFERTA O PRECIO ESPECIAL
                                            cDato = gestorART.leeDescripcion(oPedidosLin.getArticulo(), oPedidosLin.getPress());

                                            // Offer is checked first, so a line flagged both as
                                            // offer and as special price gets "(O)".
                                            if (oPedidosLin.getOfe().equals("1")){

                                                cResum=("(O)" + cDato);
                                                cResum = Filtro(cResum);

                                                // Padding to 50 first guarantees enough characters
                                                // for the cut to piUSUDes when the text is short.
                                                cResum=MdShared.RPAD(cResum,50);
                                                pcWL[2] = cResum.substring(0, piUSUDes);

                                            } else{
                                                // Precio especial
                                                cResum=("(P)" + cDato);
                                                cResum = Filtro(cResum);

                                                cResum=MdShared.RPAD(cResum,50);
                                                pcWL[2] = cResum.substring(0, piUSUDes);
                                            }
                                        }else{
                                            cResum=(oPedidosLin.getDesc());
                                            cResum = Filtro(cResum);

                                            cResum=MdShared.RPAD(cResum,50);
                                            pcWL[2] = cResum.substring(0, piUSUDes);
                                        }

                                    }else {
                                        // For main lines, plUSUResum plus NomArt "2" reads
                                        // fcArtRes from Articulos. plUSUResum with any other
                                        // NomArt uses the line description. Without plUSUResum,
                                        // NomArt "2" uses the line description, and any other
                                        // NomArt reads fcArtDes.
                                        if (plUSUResum) {
                                            if (oAgente.getNomArt().trim().equals("2")) {
                                                cSql="SELECT fcArtRes FROM Articulos WHERE Articulos.fcArtCodigo = ?"
                                                        + " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());

                                                Cursor cResumen = db.rawQuery(cSql,new String[]{oPedidosLin.getArticulo()});

                                                if (cResumen.moveToFirst()){
                                                    do {
                                                        cResum =cResumen.getString(0);
                                                        cResum = Filtro(cResum);
                                                    } while(cResumen.moveToNext());
                                                }

                                                cResumen.close();

                                                cResum=MdShared.RPAD(cResum,50);
                                                pcWL[2] = cResum.substring(0, piUSUDes);
                                            } else {
                                                cResum=(oPedidosLin.getDesc());
                                                cResum = Filtro(cResum);

                                                cResum=MdShared.RPAD(cResum,50);
                                                pcWL[2] = cResum.substring(0, piUSUDes);
                                            }
                                        } else {
                                            if (oAgente.getNomArt().trim().equals("2")) {
                                                cResum=(oPedidosLin.getDesc());
                                                cResum = Filtro(cResum);

                                                cResum=MdShared.RPAD(cResum,50);
                                                pcWL[2] = cResum.substring(0, piUSUDes);
                                            } else {
                                                cSql="SELECT fcArtDes"
                                                        + " FROM Articulos WHERE Articulos.fcArtCodigo = ?"
                                                        + " AND Articulos.fiArtPrese = " + String.format(Locale.getDefault(),"%d",oPedidosLin.getPress());

                                                Cursor cDescripcion = db.rawQuery(cSql,new String[]{oPedidosLin.getArticulo()});

                                                if (cDescripcion.moveToFirst()){
                                                    do {
                                                        cResum=(cDescripcion.getString(0));
                                                        cResum = Filtro(cResum);

                                                    } while(cDescripcion.moveToNext());
                                                }

                                                cDescripcion.close();

                                                cResum=MdShared.RPAD(cResum,50);
                                                pcWL[2] = cResum.substring(0, piUSUDes);
                                            }
                                        }

                                    }

                                    if (plUSUSepDes) {
                                        pcWL[11] = " ";
                                    }
                                }

                                // solicitado
                                pcWL[3]=String.format(Locale.getDefault(),"%3.0f", oPedidosLin.getCANCsm());
                                pcWL[3]= fFormataImp(oPedidosLin.getCANCsm(),piUSUAgru,0);

                                // A zero requested quantity prints as five blanks instead of a
                                // formatted zero.
                                if (oPedidosLin.getCANCsm()==0)  pcWL[3]="     ";

                                // Quantity type 2 or 3 replaces the requested value with the
                                // logistic or commercial quantity, again blanking zeros.
                                if (piUSUTipAgru==2) {
                                    pcWL[3]=String.format(Locale.getDefault(),"%3.0f", oPedidosLin.getCANLog());
                                    pcWL[3]= fFormataImp(oPedidosLin.getCANLog(),piUSUAgru,0);

                                    if (oPedidosLin.getCANLog()==0)  pcWL[3]="     ";
                                }

                                if (piUSUTipAgru==3) {
                                    pcWL[3]=String.format(Locale.getDefault(),"%3.0f", oPedidosLin.getCANCom());
                                    pcWL[3]= fFormataImp(oPedidosLin.getCANCom(),piUSUAgru,0);

                                    if (oPedidosLin.getCANCom()==0)  pcWL[3]="     ";
                                }

                                // Padded to 5 and then cut to piUSUAgru + 1 characters; for
                                // example width 3 keeps 4 characters.
                                pcWL[3]= MdShared.RPAD(pcWL[3],5);
                                pcWL[3] = pcWL[3].substring(0,piUSUAgru + 1);

                                if (plUSUSepLog) {
                                    pcWL[12] = " ";
                                }

                                // bultos
                                if (oAgente.getIMP().substring(7,8).equals("1")){

                                    // With the agent's IMP flag on, the served quantity is turned
                                    // into packages by Agrupacion, using the line's multiple and
                                    // its commercial and logistic units, and the result is added
                                    // to the running total.
                                    float dCanResto= oPedidosLin.getCan();

                                    piTOTBultos=piTOTBultos+Agrupacion(dCanResto,oPedidosLin.getMulti(),oPedidosLin.getUCom(),oPedidosLin.getULog());

                                }

                                // servido
                                pcWL[4]=fFormataImp(oPedidosLin.getCan(),piUSUCan,oGeneral.getDeciCan());

                                // Every line that reaches this point adds its served quantity,
                                // whether or not it is valued.
                                fCanOrdenada = fCanOrdenada + oPedidosLin.getCan();

                                // Mark column: blank by default, or "N" when the trimmed Recu is
                                // "C", "D" or "O".
                                pcWL[5] = " ";

                                if (oPedidosLin.getRecu().trim().equals("C")) {
                                    pcWL[5] = "N";
                                }

                                if (oPedidosLin.getRecu().trim().equals("D")) {
                                    pcWL[5] = "N";
                                }

                                if (oPedidosLin.getRecu().trim().equals("O")) {
                                    pcWL[5] = "N";
                                }

                                if (plUSUSepTip) {
                                    pcWL[6] = " ";
                                }

                                // A zero price is first formatted to learn the column width.
                                // Promotion 1 then shows "P.INTERN" and promotions 2–4 show
                                // "P.EXTERN", cut and left-padded to that same width; with an
                                // 8-character width the label is exactly "P.INTERN".
                                if (oPedidosLin.getPrecio() == 0) {
                                    pcWL[7]=fFormataPre(oPedidosLin.getPrecio(),piUSUPre,oGeneral.getDeciPre());

                                    i = pcWL[7].length();

                                    if (oPedidosLin.getProm() == 1) {
                                        pcWL[7] = "P.INTERN           ";
                                    }

                                    if (oPedidosLin.getProm() == 2) {
                                        pcWL[7] = "P.EXTERN           ";
                                    }

                                    if (oPedidosLin.getProm() == 3) {
                                        pcWL[7] = "P.EXTERN           ";
                                    }

                                    if (oPedidosLin.getProm() == 4) {
                                        pcWL[7] = "P.EXTERN           ";
                                    }

                                    if (pcWL[7].length() > i) {
                                        pcWL[7] = pcWL[7].substring(0, i);
                                    }

                                    pcWL[7] = MdShared.LPAD(pcWL[7],i);
                                } else {
                                    // A non-zero price is only filled in when the document is
                                    // valued; otherwise pcWL[7] is not assigned for this line.
                                    if (!pcFValorada.trim().equals("0")) {
                                        pcWL[7] = fFormataPre(oPedidosLin.getPrecio(),piUSUPre,oGeneral.getDeciPre());
                                    }
                                }

                                // The discount, amount and their separators are only built for
                                // valued documents.
                                if (!pcFValorada.trim().equals("0")) {
                                    if (plUSUSepPre) {
                                        pcWL[14] = " ";
                                    }

                                    if (plUSUDto) {
                                        // A "%" discount uses the discount decimals, while any
                                        // other discount type uses price decimals. The type
                                        // character is appended, and a zero discount becomes
                                        // blanks of the same length.
                                        if (oPedidosLin.getTDto().trim().equals("%")) {
                                            pcWL[8] = fFormataImp(oPedidosLin.getDto(),piUSUDto,oGeneral.getDeciDto()) + oPedidosLin.getTDto();
                                        } else {
                                            pcWL[8]=fFormataImp(oPedidosLin.getDto(),piUSUDto, oGeneral.getDeciPre()) + oPedidosLin.getTDto();
                                        }

                                        if (oPedidosLin.getDto()==0) {
                                            pcWL[8] = MdShared.Repite(" ",pcWL[8].length());
                                        }
                                    }

                                    if (plUSUSepDto) {
                                        pcWL[15] = " ";
                                    }

                                    // Amount is quantity times price less the discount. For
                                    // example, 10 × 2.50 = 25 with a 10 "%" discount gives 22.5,
                                    // while a per-unit discount of 0.20 gives 25 − 10 × 0.20 = 23.
                                    // The result is then rounded to piDeciLin.
                                    Impor = oPedidosLin.getCan() * oPedidosLin.getPrecio();

                                    if (oPedidosLin.getTDto().trim().equals("%")){
                                        Impor = Impor - (Impor * oPedidosLin.getDto() / 100);
                                    }else{
                                        Impor = Impor - (oPedidosLin.getCan() * oPedidosLin.getDto());
                                    }

                                    Impor = MdShared.Redondea(Impor,piDeciLin);

                                    // Always formatted with 2 decimals, whatever piDeciLin is.
                                    pcWL[9] = fFormataImp(Impor, piUSUImp,2);

                                    if (plUSUSepLot) {
                                        pcWL[16] = " ";
                                    }
                                }

                                // SI IMPRIME LOTE

                                if (!pcTipoTRZ.trim().equals("0")) {
                                    // Reads this line's lot rows, keeping the first lot fitted to
                                    // piUSULot and counting all rows in iNumLote.
                                    if (piUSULot != 0) {

                                        // BUSCA SI LA LINEA TIENE MARRARGA, PARA LEER EL LOTE

                                        iNumLote = 0;

                                        cSql= "SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab "
                                                + "  FROM PedLinTRZ "
                                                + "  WHERE PedLinTRZ.fcTRZPedido = ?"
                                                + " AND PedLinTRZ.fiTRZEje = " +  String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje())
                                                + "  AND PedLinTRZ.fcTRZSerie = ?"
                                                + " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro())
                                                + "  AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi()
                                                + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",",".")
                                                + "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",iLinea)
                                                + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",iSublinea);

                                        Cursor cLotes = db.rawQuery(cSql,new String[]{String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});

                                        if (cLotes.moveToFirst()){
                                            do {
                                                if (iNumLote == 0) {
                                                    cLote = cLotes.getString(0);
                                                    cLote = MdShared.LPAD(cLote,piUSULot);
                                                    cLote = cLote.substring(0,piUSULot);
                                                }

                                                iNumLote = iNumLote + 1;

                                            } while(cLotes.moveToNext());
                                        }

                                        cLotes.close();

                                        // With more than one lot, no single lot is shown on the
                                        // line; the lots are listed as separate records below it.
                                        if (iNumLote > 1) cLote = "";

                                    }
                                }

                                // When no lot was read, cLote is empty and the column is all
                                // blanks of lot width.
                                pcWL[10] = MdShared.LPAD(cLote.trim(),piUSULot);
                                pcWL[10] = pcWL[10].substring(0,piUSULot);

                                if ((plUSULotSub) || (iNumLote > 1)) {
                                    pcWL[10] = MdShared.Repite(" ",piUSULot);
                                }


                                // A client-own text replaces the code, separator, description and
                                // separator fragments as one block.
                                if (cPropio.trim().equals("")){
                                    cDato = pcWL[0] + pcWL[1] + pcWL[2] + pcWL[11];
                                }else{
                                    cDato=cPropio;
                                }

                                iInd = iInd + 1;

                                // Licenses "GRE" and "SDM" place lot and lot separator right after
                                // the description. Every other license places them at the end,
                                // after the amount.
                                if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")){
                                    cDato = cDato + pcWL[10];
                                    cDato = cDato + pcWL[16];
                                    cDato = cDato + pcWL[3];
                                    cDato = cDato + pcWL[12];
                                    cDato = cDato + pcWL[4];
                                    cDato = cDato + pcWL[13];
                                    cDato = cDato + pcWL[5];
                                    cDato = cDato + pcWL[6];
                                    cDato = cDato + pcWL[7];
                                    cDato = cDato + pcWL[14];
                                    cDato = cDato + pcWL[8];
                                    cDato = cDato + pcWL[15];
                                    cDato = cDato + pcWL[9];

                                }else{
                                    cDato = cDato + pcWL[3];

                                    cDato = cDato + pcWL[12];

                                    cDato = cDato + pcWL[4];

                                    cDato = cDato + pcWL[13];

                                    cDato = cDato + pcWL[5];

                                    cDato = cDato + pcWL[6];

                                    cDato = cDato + pcWL[7];

                                    cDato = cDato + pcWL[14];

                                    cDato = cDato + pcWL[8];

                                    cDato = cDato + pcWL[15];

                                    cDato = cDato + pcWL[9];

                                    cDato = cDato + pcWL[16];

                                    cDato = cDato + pcWL[10];

                                }

                                // Main line record: the full text, plus code, description,
                                // requested, served, price, discount, amount and lot as separate
                                // fields, and the numeric amount.
                                gestorIMP.GrabaTmp("L",iInd,"",cDato,pcWL[0],pcWL[2],pcWL[3],pcWL[4],pcWL[7],pcWL[8],pcWL[9],pcWL[10],"",Impor);

                                // Writes one record per lot when plUSULotSub is set or the line
                                // has several lots, e.g. "     Lote: L1  Cantidad : 5", cut to 60
                                // characters.
                                if (!pcTipoTRZ.trim().equals("0")) {
                                    if ((plUSULotSub) || (iNumLote>1)) {

                                        cSql="SELECT fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab, fdTRZCan "
                                                + "  FROM PedLinTRZ "
                                                + "  WHERE PedLinTRZ.fcTRZPedido = ?"
                                                + " AND PedLinTRZ.fiTRZEje = " +  String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje())
                                                + "  AND PedLinTRZ.fcTRZSerie = ?"
                                                + " AND PedLinTRZ.fiTRZCentro = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro())
                                                + "  AND PedLinTRZ.fiTRZTermi = " + oPedidosCab.getTermi()
                                                + "  AND PedLinTRZ.fdTRZNumero = " + String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero()).replace(",",".")
                                                + "  AND PedLinTRZ.fiTRZLin  = " + String.format(Locale.getDefault(),"%d",iLinea)
                                                + "  AND PedLinTRZ.fiTRZSub = " + String.format(Locale.getDefault(),"%d",iSublinea)
                                                + " ORDER BY fiTRZLin, fiTRZSub";

                                        cLotesKits = db.rawQuery(cSql,new String[]{String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});

                                        if (cLotesKits.moveToFirst()){
                                            do {
                                                pcWL[10]=cLotesKits.getString(0).trim();
                                                cDato = "     Lote: " + pcWL[10].trim() + "  Cantidad : " + fFormataImp(cLotesKits.getFloat(5),piUSUCan,oGeneral.getDeciCan());
                                                iInd = iInd + 1;

                                                if (cDato.length() > 60) {
                                                    cDato = cDato.substring(0, 60);
                                                }

                                                gestorIMP.GrabaTmp("L",iInd,"",cDato,"",pcWL[10].trim(),"",fFormataImp(cLotesKits.getFloat(5),piUSUCan,oGeneral.getDeciCan()),"","","",pcWL[10].trim(),"",0);


                                            } while(cLotesKits.moveToNext());
                                        }
                                        cLotesKits.close();
                                    }
                                }

                                // Hay que mirar los componentes de los KITS

                                if (oPedidosLin.getTipArt().trim().equals("6")) {
                                    // Kit articles (TipArt "6") list their components from KITS.
                                    // Column 3 is the component code, 4 its presentation, 8 the
                                    // quantity per kit and 9 an optional text.
                                    cSql= "SELECT * FROM KITS  WHERE fcKtsArticulo = ?  AND fiKtsPresentacion = " + oPedidosLin.getPress();

                                    Cursor cKits = db.rawQuery(cSql,new String[]{oPedidosLin.getArticulo()});

                                    if (cKits.moveToFirst()){
                                        do{
                                            String cTexto = "";
                                            cSql = MdShared.RPAD(cKits.getString(3).trim(),piUSUCod);
                                            // "K " plus the code, fitted to exactly 8 characters;
                                            // with width 6 "ABC123" gives "K ABC123".
                                            cSql = "K " + cSql.substring(0,piUSUCod);

                                            if (cSql.length() > 8) {
                                                cSql = cSql.substring(0,8);
                                            }

                                            cSql = MdShared.RPAD(cSql,8);

                                            // Component description trimmed and fitted to 22
                                            // characters, followed by the optional text in
                                            // brackets, also fitted to 22.
                                            String cKitDescrip = gestorART.leeDescripcion(cKits.getString(3),cKits.getInt(4));

                                            cKitDescrip = cKitDescrip.trim();

                                            if (cKitDescrip.length() > 22) {
                                                cKitDescrip = cKitDescrip.substring(0, 22);
                                            }

                                            cKitDescrip = MdShared.RPAD(cKitDescrip,22);

                                            if ((cKits.getString(9) != null) && !cKits.getString(9).trim().equals("")){
                                                cTexto = "(" + cKits.getString(9) + ")";
                                            }

                                            if (cTexto.length() > 22) {
                                                cTexto = cTexto.substring(0,22);
                                            }

                                            cTexto = MdShared.RPAD(cTexto,22);
                                            cTexto = cKitDescrip+cTexto;

                                            // Component quantity is quantity per kit times served
                                            // quantity; for example 2 per kit with 5 served gives
                                            // 10.
                                            float fCantidad = cKits.getFloat(8) * oPedidosLin.getCan();
                                            String cCantidad = fFormataImp(fCantidad,piUSUCan,oGeneral.getDeciCan());

                                            if (cCantidad.length() > 6) {
                                                cCantidad = cCantidad.substring(0,6);
                                            }

                                            cCantidad = MdShared.LPAD(cCantidad,6);

                                            // The parts are 8 + 1 + 44 + 1 + 6 = 60 characters, so
                                            // the 60-character cap normally leaves the record
                                            // intact.
                                            cDato = cSql + " " + cTexto + " " + cCantidad;

                                            iInd = iInd + 1;

                                            if (cDato.length() > 60) {
                                                cDato = cDato.substring(0,60);
                                            }

                                            gestorIMP.GrabaTmp("L",iInd,"",cDato,cSql,cTexto,"",cCantidad,"","","","","",0);

                                        }while (cKits.moveToNext());
                                    }
                                }
                            }
                        }
                    }
                } while(c.moveToNext());
            }
            c.close();

            // ************ CALCULO DE ENVASES *****************

            Cursor cEnvase;

            // Containers use the same order key. If any row exists, a heading record with column
            // titles is written, followed by one record per row whose article (column 9) is not
            // blank.
            cSql= "SELECT * FROM EnvaseLin WHERE EnvaseLin.fcLevPedido = ?"
                    + " AND EnvaseLin.fiLevEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje())
                    +"  AND EnvaseLin.fcLevSerie = ?"
                    + " AND EnvaseLin.fiLevCentro = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro())
                    + "  AND EnvaseLin.fiLevTermi = " + oPedidosCab.getTermi()
                    + "  AND EnvaseLin.fdLevNumero = " + (String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero())).replace(",",".");

            cEnvase = db.rawQuery(cSql,new String[]{String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});

            if (cEnvase.moveToFirst()){
                iInd = iInd + 1;

                if (!plUSUImpPress){
                    pcWL[0]=MdShared.RPAD("Envase",piUSUCod);
                    pcWL[0]=pcWL[0].substring(0,piUSUCod);
                }else{
                    pcWL[0]=MdShared.RPAD("Envase",piUSUCod+4);
                    pcWL[0]=pcWL[0].substring(0,piUSUCod+4);
                }

                pcWL[1]=MdShared.RPAD("Descripcion",50);
                pcWL[1]=pcWL[1].substring(0,piUSUDes);
                pcWL[2]=MdShared.RPAD("Deposito",50);
                // Title widths use the same settings as the values below them: quantity width + 1
                // + quantity decimals, and amount width + 3.
                pcWL[2]=pcWL[2].substring(0,piUSUCan + 1 + oGeneral.getDeciCan());
                pcWL[3]=MdShared.RPAD("Venta",50);
                pcWL[3]=pcWL[3].substring(0,piUSUCan + 1 + oGeneral.getDeciCan());
                pcWL[4]=MdShared.RPAD("Importe",50);
                pcWL[4]=pcWL[4].substring(0,piUSUImp + 3);

                String cPagina = pcWL[0] + " " + pcWL[1] + " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];

                gestorIMP.GrabaTmp("L",iInd,"",cPagina,pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],"","","",Impor);

                do{
                    if (!cEnvase.getString(9).trim().equals("")) {

                        if (!plUSUImpPress){
                            pcWL[0]=MdShared.RPAD(cEnvase.getString(9).trim(),piUSUCod);
                            pcWL[0]=pcWL[0].substring(0,piUSUCod);
                        }else{
                            // With presentation printing, column 10 supplies the three-digit
                            // presentation after "/".
                            pcWL[0]=MdShared.RPAD(cEnvase.getString(9).trim() + "/" + String.format(Locale.getDefault(),"%03d",cEnvase.getInt(10)),piUSUCod+4);
                            pcWL[0]=pcWL[0].substring(0,piUSUCod+4);
                        }

                        pcWL[1]=cEnvase.getString(12);
                        pcWL[1]=MdShared.RPAD(pcWL[1],50);
                        pcWL[1]=pcWL[1].substring(0,piUSUDes);
                        // Columns 18 and 19 are the deposit and sale quantities, and column 24 is
                        // the amount when the document is valued.
                        pcWL[2]=fFormataImp(cEnvase.getFloat(18),piUSUCan,oGeneral.getDeciCan());
                        pcWL[3]=fFormataImp(cEnvase.getFloat(19),piUSUCan,oGeneral.getDeciCan());

                        if (!pcFValorada.trim().equals("0")) {
                            Impor = cEnvase.getFloat(24);
                            Impor = MdShared.Redondea(Impor,piDeciLin);
                            pcWL[4] = fFormataImp(Impor,piUSUImp,2);

                        }else{
                            pcWL[4] = fFormataImp((float) 0,piUSUImp,2);
                        }

                        iInd = iInd + 1;

                        cPagina = pcWL[0] + " " + pcWL[1]+ " " + pcWL[2] + " " + pcWL[3] + " " + pcWL[4];

                        gestorIMP.GrabaTmp("L",iInd,"",cPagina,pcWL[0],pcWL[1],pcWL[2],pcWL[3],"",pcWL[4],"","","",Impor);
                    }

                } while(cEnvase.moveToNext());
            }

            cEnvase.close();

            //********* CALCULO DEL IVA**************

            float fImpPVe=0;
            float fImpTRa=0;

            // Adds up the two tax base columns over all PedidosIVA rows for this order; the
            // terminal is zero-padded to two digits in this query only.
            cSql= "SELECT fdIvBasPV, fdIvBasTR"+
                    " FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ?" +
                    " AND PedidosIVA.fiIvEje = " + String.format(Locale.getDefault(),"%04d",oPedidosCab.getEje()) +
                    " AND PedidosIVA.fcIvSer = ?" +
                    " AND PedidosIVA.fiIvCen = " + String.format(Locale.getDefault(),"%d",oPedidosCab.getCentro()) +
                    " AND PedidosIVA.fiIvTer = " + String.format(Locale.getDefault(),"%02d",oPedidosCab.getTermi()) +
                    " AND PedidosIVA.fdIvNum = " + (String.format(Locale.getDefault(),"%f",oPedidosCab.getNumero())).replace(",",".");

            c = db.rawQuery(cSql,new String[]{String.valueOf(oPedidosCab.getPedido()), String.valueOf(oPedidosCab.getSerie())});

            if (c.moveToFirst()){
                do {
                    fImpPVe = fImpPVe + c.getFloat(0);
                    fImpTRa = fImpTRa + c.getFloat(1);
                } while(c.moveToNext());
            }

            c.close();


            // No totals record is written when both sums are zero and packages cannot be shown,
            // either because the IMP flag is off or because the package count is 0.
            if ((fImpTRa == 0) && (fImpPVe == 0) && (!oAgente.getIMP().substring(7,8).trim().equals("1") || (piTOTBultos == 0))){
                return lRes;
            }else {
                iInd = iInd + 1;

                cDato="";

                // Texts are joined with no gap; for example TR 12.5 and PV 3 give "T.R 12.50P.V
                // 3.00".
                if (fImpTRa!=0) {
                    cDato = "T.R " + String.format(Locale.getDefault(),"%.2f",fImpTRa);
                }

                if (fImpPVe != 0) {
                    cDato = cDato + "P.V " + String.format(Locale.getDefault(),"%.2f",fImpPVe);
                }

                // bultos

                if (oAgente.getIMP().substring(7,8).trim().equals("1") && (piTOTBultos != 0)){

                    // Appends the package count and the summed served quantity, the latter
                    // formatted at width 6, e.g. "(Bultos 4  Unidades 24)".
                    cDato = cDato + "(Bultos " + String.format(Locale.getDefault(),"%d",piTOTBultos) +
                            "  Unidades " + fFormataImp(fCanOrdenada,6,oGeneral.getDeciCan())+")";

                }

                // The totals record uses type "M" instead of "L" and carries only the text.
                gestorIMP.GrabaTmp("M",iInd,"",cDato,"","","","","","","","","",0);
                return lRes;
            }


        } catch (Exception e) {
            // Any exception during the pass, including one thrown by a query or by a string cut,
            // ends it with false and no other detail.
            return false;
        }
    }

    /*
     * Lays out the footer of a printed order or invoice and works out how its body lines split across
     * pages. CargaPIE1 writes each footer line into the temporary print table through GrabaTmp: a
     * charges line, an optional VAT breakdown, the totals and the payment text. Each line is tagged
     * with a type letter. TestOcupa then reads that table back and counts header, body and footer rows
     * by those letters, giving how many body lines fit on each page. Both methods use the open
     * database in db, so the print table must already hold the header and body rows before TestOcupa
     * runs.
     */
    /**
     * Returns false if any step throws; rows written before the failure stay in the print table.
     * Every line is cut or padded to 60 columns, and the totals values to 30.
     */
    private boolean CargaPIE1() {
        int iNumBases = 0;
        int iInd = 0;
        int iTipIVA;
        String cQuery;

        boolean lExto= false;
        boolean lFinIva = false;
        boolean lFinYaImp= false;

        float dIVSubEX = 0;
        float dIVDtoEX = 0;
        float dIVBasEX = 0;

        float dFinBas = 0;
        float dFinCiva = 0;
        float dFinCreq = 0;

        boolean lRes = true;
        try {
            // Unvalued print: the supplier reference line, signature captions and four blank
            // lines, then an early return that skips all totals.
            if ( pcFValorada.trim().equals("0") ) {
                String cTextoForpa = "";
                if ( !oPedidosCab.getProveedor().trim().equals("") ) {
                    if ( !oPedidosCab.getAlbaranNE().trim().equals("") ) {
                        // Pads each reference to 15 characters so the second label starts at a
                        // fixed column.
                        cTextoForpa = "Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim()+MdShared.Repite(" ", 15-oPedidosCab.getAlbaranNE().trim().length());
                    }
                    if ( !oPedidosCab.getPedidoNE().trim().equals("") ) {
                        cTextoForpa = cTextoForpa+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim()+MdShared.Repite(" ", 15-oPedidosCab.getPedidoNE().trim().length());
                    }
                }
                // Keeps the line exactly 60 wide: longer text is cut, shorter is right-padded.
                if (cTextoForpa.length()>60) {
                    cTextoForpa = cTextoForpa.substring(0,60);
                } else {
                    cTextoForpa = MdShared.RPAD(cTextoForpa, 60);
                }
                if (!cTextoForpa.trim().equals("")) {
                    iInd = iInd + 1;
                    gestorIMP.GrabaTmp("U",iInd,"s", cTextoForpa,"","","","","","","","","",0);
                } else {
                    iInd = iInd + 1;
                    gestorIMP.GrabaTmp("U",iInd,"s",cTextoForpa,"","","","","","","","","",0);
                }
                String cDato = MdShared.Repite(" ", 9) + "Conforme Cliente" + MdShared.Repite(" ", 9)+"Conforme Vendedor" + MdShared.Repite(" ", 9);
                iInd = iInd + 1;
                gestorIMP.GrabaTmp("U",iInd,"s",cDato,"","","","","","","","","",0);

                iInd = iInd + 1;
                gestorIMP.GrabaTmp("U",iInd,"", " ","","","","","","","","","",0);
                iInd = iInd + 1;
                gestorIMP.GrabaTmp("U",iInd,"", " ","","","","","","","","","",0);
                iInd = iInd + 1;
                gestorIMP.GrabaTmp("U",iInd,"", " ","","","","","","","","","",0);
                iInd = iInd + 1;
                gestorIMP.GrabaTmp("U",iInd,"", " ","","","","","","","","","",0);
                // Sin valorar no se cargan los totales
                return lRes;
            } else {
                String cPinta = "";

                // Characters 8 to 10 of the agent's IMP string enable the financing, logistics and
                // handling charges in that order. All three are skipped when the block is "000",
                // but the deposit is always shown when non-zero.
                if (!oAgente.getIMP().substring(8, 11).trim().equals("000")) {
                    if (oAgente.getIMP().substring(8, 9).trim().equals("1")) {
                        if ( oPedidosCab.getdFinImp() != 0 ) {
                            cPinta = cPinta + "(" + String.format(Locale.getDefault(), "%.2f",oPedidosCab.getdFinImp()) + " Fin.)";
                        }
                    }
                    if (oAgente.getIMP().substring(9, 10).trim().equals("1")) {
                        if ( oPedidosCab.getLogImporte() != 0 ) {
                            cPinta = cPinta + "("+String.format(Locale.getDefault(), "%.2f",oPedidosCab.getLogImporte())+" Log.)";
                        }
                    }
                    if (oAgente.getIMP().substring(10, 11).trim().equals("1")) {
                        if ( oPedidosCab.getGesFacImp() != 0 ) {
                            cPinta = cPinta + "(" + String.format(Locale.getDefault(), "%.2f",oPedidosCab.getGesFacImp()) + " Gest.)";
                        }
                    }
                }
                if ( oPedidosCab.getFianza() != 0 ) {
                    cPinta = cPinta + "(" + String.format(Locale.getDefault(), "%.2f",oPedidosCab.getFianza()) + " Fza.)";
                }
                // Pads short text to 60; longer text keeps its length, so the substring below
                // always has 60 characters to take.
                if ( cPinta.trim().length()<=60 ) {
                    cPinta = cPinta.trim() + MdShared.Repite(" ", 60-cPinta.trim().length());
                }
                String cPinta1 = cPinta.substring(0, 60);

                iInd = iInd + 1;
                if (pcDos.trim().equals("0")) {
                    gestorIMP.GrabaTmp("N", iInd,"s", cPinta1,"","","","","","","","","",0);
                } else {
                    gestorIMP.GrabaTmp("N", iInd,"", cPinta1,"","","","","","","","","",0);
                }

                if (pcDos.trim().equals("0")) {
                    // Aqui imprime PIE2
                    if ( oPedidosCab.getdFinImp() !=0 ) {
                        if ( oPedidosCab.getFinIVA() !=0 ) {
                            lFinIva = true;
                        }
                    }
                    String cDato = " Subtotal Dto/Qto   Bases   %IVA   Imp.IVA    %RE   Imp.RE  ";
                    iInd = iInd + 1;
                    gestorIMP.GrabaTmp("P",iInd,"s", cDato,"","","","","","","","","",0);

                    // Order and series are bound as parameters while the other keys are formatted
                    // in. The number uses %f with commas turned to dots, because the default
                    // locale may write a decimal comma that SQL would misread.
                    cQuery = "SELECT fcIvPed, fiIvEje, fcIvSer, fiIvCen, fiIvTer, fdIvNum, fiIvTip, fdIvIva, fdIvReq, fdIvSub, fdIvBaD, fdIvDto, fdIvBas, fdIvBasPV, fdIvBasTR, fdIvCiva, fdIvCivaPV, fdIvCivaTR, fdIvCreq, fdIvCreqPV, fdIvCreqTR, fdIvBasProm, fdIvCivaSC, fdIvCreqSC " +
                             " FROM PedidosIVA WHERE PedidosIVA.fcIvPed = ? AND PedidosIVA.fiIvEje = "+String.format(Locale.getDefault(), "%04d",oPedidosCab.getEje())+
                             " AND PedidosIVA.fcIvSer = ? AND PedidosIVA.fiIvCen = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getCentro())+
                             " AND PedidosIVA.fiIvTer = "+String.format(Locale.getDefault(), "%02d",oPedidosCab.getTermi())+" AND PedidosIVA.fdIvNum = "+String.format(Locale.getDefault(), "%f",oPedidosCab.getNumero()).replace(",",".")+
                             " AND ( PedidosIVA.fdIvBas <> 0 OR PedidosIVA.fdIvSub <> 0 OR PedidosIVA.fdIVCiva <> 0)  ORDER BY PedidosIVA.fiIvTip";

                    Cursor rdr1 = db.rawQuery(cQuery, new String[]{oPedidosCab.getPedido(), oPedidosCab.getSerie()});
                    if (rdr1.moveToFirst()) {
                        do {
                            String cIISub, cIIDto, cIIBas, cIIIVA, cIICUI, cIIREQ, cIICUR;
                            pcWL[0] = "";

                            // Type 0 is the exempt base, held apart for its own line. Rows are
                            // ordered by type, so it comes ahead of any higher type and lExto is
                            // already set when the row limit below is applied.
                            iTipIVA = rdr1.getInt(6);
                            if ( iTipIVA==0 ) {
                                lExto = true;
                                dIVSubEX = rdr1.getFloat(9);
                                dIVDtoEX = rdr1.getFloat(11);
                                dIVBasEX = rdr1.getFloat(12);
                            } else {
                                // Adds the financing base, VAT and surcharge to the row whose type
                                // matches the financing VAT type, and marks it printed so no
                                // separate line is made.
                                if ( iTipIVA == oPedidosCab.getFinIVA() && lFinIva ) {
                                    dFinBas = oPedidosCab.getdFinImp();
                                    dFinCiva = oPedidosCab.getFinCiva();
                                    dFinCreq = oPedidosCab.getFinCreq();
                                    lFinYaImp = true;
                                } else {
                                    dFinBas = 0;
                                    dFinCiva = 0;
                                    dFinCreq = 0;
                                }
                                cIISub = fFormataImp(rdr1.getFloat(9),6,2);
                                cIIDto = fFormataImp(rdr1.getFloat(11),4,oGeneral.getDeciDto());
                                cIIBas = fFormataImp((rdr1.getFloat(12)+dFinBas),5,2);
                                cIIIVA = fFormataAImp(rdr1.getFloat(7),2,2);
                                cIICUI = fFormataImp((rdr1.getFloat(15)+dFinCiva),5,2);
                                // Rows with no surcharge amount leave the surcharge rate and
                                // amount columns blank (5 and 8 spaces) to keep the columns
                                // aligned.
                                if ( rdr1.getFloat(18)==0 ) {
                                    cIIREQ = MdShared.Repite(" ",5);
                                    cIICUR = MdShared.Repite(" ",8);
                                } else {
                                    cIIREQ = fFormataAImp(rdr1.getFloat(8),2,2);
                                    cIICUR = fFormataImp((rdr1.getFloat(18)+dFinCreq),5,2);
                                }
                                pcWL[0] = cIISub+" "+cIIDto+" "+cIIBas+" "+cIIIVA+" "+cIICUI+" "+cIIREQ+" "+cIICUR;
                                if ( pcWL[0].length()>60 ) {
                                    pcWL[0] = pcWL[0].substring(0, 60);
                                }
                                // At most four VAT rows are written, or three when an exempt line
                                // will follow. For example, with an exempt row present, the fourth
                                // taxed row gives iNumBases 4 and is dropped.
                                iNumBases = iNumBases+1;
                                if ( !lExto ) {
                                    if ( iNumBases < 5 ) {
                                        gestorIMP.GrabaTmp("Q",iNumBases,"",pcWL[0],cIISub,cIIDto,cIIBas,cIIIVA,cIICUI,cIIREQ,cIICUR,"","",0 );
                                    }
                                } else {
                                    if (iNumBases < 4) {
                                        gestorIMP.GrabaTmp("Q",iNumBases,"",pcWL[0],cIISub,cIIDto,cIIBas,cIIIVA,cIICUI,cIIREQ,cIICUR,"","",0 );
                                    }
                                }
                            }

                        } while(rdr1.moveToNext());
                    }
                    rdr1.close();

                    // Financing whose VAT type matched no returned row gets its own row. It has
                    // blank subtotal and discount columns and counts toward the same row limit.
                    if ( lFinIva && !lFinYaImp ) {
                        String cIISub, cIIDto, cIIBas, cIIIVA, cIICUI, cIIREQ, cIICUR;
                        cIISub = MdShared.Repite(" ",9);
                        cIIDto = MdShared.Repite(" ",8);
                        cIIBas = fFormataImp(oPedidosCab.getdFinImp(),5,2);
                        cIIIVA = fFormataAImp(oPedidosCab.getFinPorIva(),2,2);
                        cIICUI = fFormataImp(oPedidosCab.getFinCiva(),5,2);
                        if ( oPedidosCab.getFinCreq() != 0 ) {
                            cIIREQ = fFormataAImp(oPedidosCab.getFinPorReq(),2,2);
                            cIICUR = fFormataImp(oPedidosCab.getFinCreq(),5,2);
                        } else {
                            cIIREQ = MdShared.Repite(" ",5);
                            cIICUR = MdShared.Repite(" ",8);
                        }
                        pcWL[0] = cIISub+" "+cIIDto+" "+cIIBas+" "+cIIIVA+" "+cIICUI+" "+cIIREQ+" "+cIICUR;
                        if ( pcWL[0].length()>60 ) {
                            pcWL[0] = pcWL[0].substring(0, 60);
                        }
                        iNumBases = iNumBases+1;
                        if ( !lExto ) {
                            if ( iNumBases < 5 ) {
                                gestorIMP.GrabaTmp("R", iNumBases,"", pcWL[0],"","","","","","","","","",0);
                            }
                        } else {
                            if (iNumBases < 4) {
                                gestorIMP.GrabaTmp("R", iNumBases,"", pcWL[0],"","","","","","","","","",0);
                            }
                        }
                    }
                    // The exempt summary has no VAT columns and is tagged S so it is printed after
                    // the taxed rows.
                    if ( lExto ) {
                        pcWL[0] = fFormataImp(dIVSubEX,6,2)+" "+fFormataImp(dIVDtoEX,4,oGeneral.getDeciDto())+" "+fFormataImp(dIVBasEX,5,2)+"  Exto.";
                        gestorIMP.GrabaTmp("S",0,"",pcWL[0],"","","","","","","","","",0);
                    }
                }

            }
            // Aqui empieza con los totales
            String cDato, cPagado;
            // Orders print a blank paid column. For other documents the label depends on pcDos
            // and, for returns under the SDM licence, reads as a return.
            if ( oPedidosCab.getDocDoc().trim().equals("Pedido") ) {
                cDato = "TOTAL "+pcDocuCAB+"   ";
                cPagado = MdShared.Repite(" ", 11);
            } else {
                if ( pcDos.trim().equals("1") ) {
                    cDato = "TOTAL           ENTREGADO";
                } else {
                    if (oPedidosCab.getTipoDoc().trim().equals("D") && pcShLicencia.trim().equals("SDM")) {
                        // Concesionario Devolucion
                        cDato = "   TOTAL DEVOL.      ENTREGADO";
                    } else {
                        cDato = "   TOTAL          PAGADO";
                    }
                }
                // The paid amount is rounded to two decimals before formatting.
                cPagado = fFormataImp(MdShared.Redondea(oPedidosCab.getPagado(),2),7,2);
            }

            if ( pcDos.trim().equals("1") ) {
                gestorIMP.GrabaTmp("T",0,"",MdShared.Repite(" ",60),"","","","","","","","","",0);
            }

            gestorIMP.GrabaTmp("T",0,"d",cDato,"","","","","","","","","",0);

            String cTot7 = fFormataImp(pdTOTAL,7,2);

            // Value line under the labels: the total, five spaces, the paid column and four
            // spaces, cut to 30 characters.
            cDato = " "+cTot7+MdShared.Repite(" ",5)+cPagado+MdShared.Repite(" ",4);

            if (cDato.length()>30) {
                cDato = cDato.substring(0, 30);
            }

            gestorIMP.GrabaTmp("T",1,"d",cDato,cTot7,cPagado,"","","","","","","",0);

            if ( !pcDos.trim().equals("1") ) {
                cDato = MdShared.Repite(" ", 9) + "Conforme Cliente" + MdShared.Repite(" ", 9)+"Conforme Vendedor" + MdShared.Repite(" ", 9);
                gestorIMP.GrabaTmp("U",0,"s",cDato,"","","","","","","","","",0);
            }
            cDato = MdShared.Repite(" ", 60);
            gestorIMP.GrabaTmp("V",0,"",cDato,"","","","","","","","","",0);
            cDato = MdShared.Repite(" ", 60);
            gestorIMP.GrabaTmp("V",0,"",cDato,"","","","","","","","","",0);

            String cTextoForpa = "";
            // With a supplier, the payment text is the supplier's receipt and order references.
            // Otherwise only an invoice, when pcDos is not "1", shows the payment method name.
            if ( !oPedidosCab.getProveedor().trim().equals("") ) {
                // SI EXISTE NUMERO DE PEDIDO PROVEEDOR SE LO METE
                if ( !oPedidosCab.getAlbaranNE().trim().equals("") ) {
                    cTextoForpa = "Alb.Entrada : "+oPedidosCab.getAlbaranNE().trim()+MdShared.Repite(" ", 15-oPedidosCab.getAlbaranNE().trim().length());
                }
                if ( !oPedidosCab.getPedidoNE().trim().equals("") ) {
                    cTextoForpa = cTextoForpa+"  Num.Pedido  : "+oPedidosCab.getPedidoNE().trim()+MdShared.Repite(" ", 15-oPedidosCab.getPedidoNE().trim().length());
                }
            } else {
                if ( oPedidosCab.getDocDoc().trim().equals("Factura")) {
                    if ( pcDos.trim().equals("1") ) {
                        cTextoForpa = "";
                    } else {
                        cQuery = "SELECT fcFopNombre FROM ForPago WHERE ForPago.fiFopCodigo = "+String.format(Locale.getDefault(), "%d",oPedidosCab.getForPago());

                        Cursor rdr1 = db.rawQuery(cQuery, null);
                        // If several rows come back, the last one read is kept; with none, the
                        // text stays empty and prints as 60 spaces.
                        if (rdr1.moveToFirst()) {
                            do {
                                cTextoForpa = rdr1.getString(0);
                            } while(rdr1.moveToNext());
                        }
                        rdr1.close();
                    }
                }
            }

            if (cTextoForpa.length()>60) {
                cTextoForpa = cTextoForpa.substring(0,60);
            } else {
                cTextoForpa = MdShared.RPAD(cTextoForpa, 60);
            }
            gestorIMP.GrabaTmp("X",0,"",cTextoForpa,"","","","","","","","","",0);
            // The extra footer text is written only when it is not blank, as a second X row.
            if ( !this.pcTXTPIE1.trim().equals("") ) {
                gestorIMP.GrabaTmp("X",0,"", this.pcTXTPIE1,"","","","","","","","","",0);
            }

        } catch (Exception e) {
            lRes = false;
        }

        return(lRes);
    }

    /**
     * Counts print-table rows by type letter into the header, body and footer counters, then fills
     * piLinporPag with how many body lines go on each page. Any exception, such as a zero G
     * capacity or a page index past 50, is ignored and leaves piLinporPag partly filled.
     */
    private void TestOcupa() {
        int ill = 0;
        int iPagG, iUltimaPag;
        try {
            String cQuery;
            cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fdImpo FROM TmpImp ORDER BY fcImpTip";
            Cursor rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    String cTip = rdr1.getString(0);
                    // C, D and F count as header, L and M as body, and N through X as footer;
                    // other letters are not counted.
                    if ( cTip.trim().equals("C") || cTip.trim().equals("D") || cTip.trim().equals("F") ) {
                        this.piXXCab = this.piXXCab+1;
                    }
                    if ( cTip.trim().equals("L") || cTip.trim().equals("M") ) {
                        this.piXXLin = this.piXXLin+1;
                    }
                    if ( cTip.trim().equals("N") || cTip.trim().equals("P") || cTip.trim().equals("Q") || cTip.trim().equals("R") || cTip.trim().equals("S") || cTip.trim().equals("T") || cTip.trim().equals("U") || cTip.trim().equals("V") || cTip.trim().equals("X") ) {
                        this.piXXPie = this.piXXPie+1;
                    }
                } while(rdr1.moveToNext());
            }
            rdr1.close();

            // ahora la parte vertical
            piXXCorte = 6;
            // Six lines are kept for the paper cut, and a valued print adds one spare body line.
            if ( this.pcFValorada.trim().equals("0") ) {
                piXXLibre = 0;
            } else {
                piXXLibre = 1;
            }

            // Example: paper 66, header 10, footer 12 and cut 6 give P = 38 body lines on the page
            // that carries the footer.
            this.piHuecoP = this.piXXPapel - this.piXXCab - this.piXXPie - this.piXXCorte;

            // Strictly greater: a body that would fill P exactly goes to the multi-page split.
            if ( this.piXXPapel - this.piXXCab - this.piXXPie - this.piXXCorte > this.piXXLin+this.piXXLibre ) {

                // Caben en una pag
                piLinporPag[0] = this.piXXLin+this.piXXLibre;

            } else {

                // No caben y hay que ver
                piHuecoG = piXXPapel - piXXCab - piXXCorte - 3;
                // G keeps three lines below the body instead of the whole footer. In the example,
                // G = 66-10-6-3 = 47; with 60 lines plus 1 spare, 61/47 gives one full page.
                iPagG = (piXXLin+piXXLibre)/piHuecoG;
                // Totals of exactly G or G+1 take the else branch. For example, 48 lines give 38
                // on the first page and 10 on the second, rather than 47 and 1.
                if ( iPagG >= 1 && piXXLin+piXXLibre!=piHuecoG && piXXLin+piXXLibre!=piHuecoG+1 ) {
                    for (int x=0; x< iPagG; x++) {
                        piLinporPag[x] = piHuecoG;
                        ill=ill+1;
                    }
                    // The remainder goes on the final page. In the example, 61 % 47 = 14, which
                    // fits within P = 38, giving pages of 47 and 14.
                    iUltimaPag = (piXXLin+piXXLibre)%piHuecoG;
                    // A remainder larger than P fills one more page up to P and moves the rest to
                    // the next page.
                    if ( iUltimaPag> piHuecoP ) {
                        piLinporPag[ill] = piHuecoP;
                        piLinporPag[ill+1] = iUltimaPag - piHuecoP;
                    } else {
                        piLinporPag[ill] = iUltimaPag;
                    }
                } else {

                    // With less than one full G page, the first page takes P lines and the second
                    // takes the rest.
                    piLinporPag[0] = piHuecoP;
                    piLinporPag[1] = piXXLin+piXXLibre - piHuecoP;

                }
            }
        } catch (Exception e) {
        }

    }
    /*
     * Prepares the print layout for an order document: it reads header and footer texts, decodes the
     * agent's fixed-position line settings into column widths and flags, and builds a column title
     * line cut to those widths. CargaParametros sets the order of the work: header texts first, then
     * the agent settings, then the column build, which reads the widths the settings step has just
     * stored. The label array pcWL and the width array piWLIN are shared state, filled by
     * CargaParamLIN and read back when the title is put together. Number formatters, a left-padding
     * helper, a bulk-count helper, a character filter, a PDF viewer launch and a blocking notice
     * dialog support the printing.
     */
    /*
     * All loaders below share this activity's fields; CargaParametros expects db, oGeneral, oAgente,
     * oPedidosCab, gestorSERIE, gestorIMP, pcDos and pcShLicencia to be set before it is called.
     */
    //-----------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------

    private void CargaParamCAB()   {
        Cursor rdr ;
        String cQuery;

        try {
            pcTipoDoc=oPedidosCab.getDocDoc();
            if (oPedidosCab.getProveedor().trim().equals(""))  {
                // The agent number is inserted zero padded to three digits, so agent 7 matches
                // fiTxtUsu 007; only pcDos is passed as a bound parameter.
                cQuery="SELECT * FROM TextosImp WHERE TextosImp.fiTxtUsu = "+String.format(Locale.getDefault(),"%03d",oGeneral.getAge())  +
                        " AND TextosImp.fcTxtDos = ?";
                rdr = db.rawQuery(cQuery,new String[]{String.valueOf(pcDos)});
                // Every matching row overwrites the texts, so with several rows the last one read
                // wins.
                if (rdr.moveToFirst()) { do  {
                        pcTXTCAB1=rdr.getString(2);
                        pcTXTCAB2=rdr.getString(3);
                        pcTXTCAB3=rdr.getString(4);
                        pcTXTCAB4=rdr.getString(5);
                        pcTXTCAB5=rdr.getString(6);
                        pcTXTPIE1=rdr.getString(7);
                    }   while (rdr.moveToNext());   }
                rdr.close();
            }
            else{
                // A non-blank supplier takes the texts from that supplier's row instead, from
                // columns 5 to 9.
                cQuery="SELECT * FROM Neproveedores WHERE fcNEProProv = ?";
                rdr = db.rawQuery(cQuery,new String[]{oPedidosCab.getProveedor()});
                if (rdr.moveToFirst()) { do  {
                    pcTXTCAB1=rdr.getString(5);
                    pcTXTCAB2=rdr.getString(6);
                    pcTXTCAB3=rdr.getString(7);
                    pcTXTCAB4=rdr.getString(8);
                    pcTXTCAB5=rdr.getString(9);
                    pcTXTPIE1=rdr.getString(7);
                }   while (rdr.moveToNext());   }
                rdr.close();
            }

        }
        catch (Exception e)  {
            Toast.makeText(this,"Error en cargar datos cabecera",Toast.LENGTH_LONG).show();
        }
    }
    private void CargaParamUSU()   {
        try {
            // getLIN is read by fixed positions: two digits of code width, a flag, two digits of
            // description width, then single characters up to position 23; a string shorter than
            // 24 makes a substring throw, and every field after that point keeps its previous
            // value.
            piUSUCod= StringToInteger(oAgente.getLIN().substring(0,2));                          //02 Caracteres
            if (oAgente.getLIN().substring(2,3).equals("1"))
            {plUSUSepCod=true;}                                                                     //01 Digito
            piUSUDes=StringToInteger(oAgente.getLIN().substring(3,5));                           //02 Caracteres
            if (oAgente.getLIN().substring(5,6).equals("1"))
            {plUSUResum=true;}                                                                      //01 Digito
            piUSUCan=StringToInteger(oAgente.getLIN().substring(6,7));                           //01 Caracter
            piUSUTip=StringToInteger(oAgente.getLIN().substring(7,8));                           //01 Caracter
            if (oAgente.getLIN().substring(8,9).equals("1"))
            {plUSUSepTip=true;}                                                                     //01 Digito
            piUSUPre=StringToInteger(oAgente.getLIN().substring(9,10));                          //01 Caracter
            piUSUDto=StringToInteger(oAgente.getLIN().substring(10,11));                         //01 Caracteres
            // This flag is the reverse of the others: a 0 at position 11 switches the discount
            // column on.
            if (oAgente.getLIN().substring(11,12).equals("0"))
            {plUSUDto=true;}                                                                        //01 Digito
            piUSUImp=StringToInteger(oAgente.getLIN().substring(12,13));                         //01 Caracteres
            piUSULot=StringToInteger(oAgente.getLIN().substring(13,14));                         //01 Caracter
            piUSUAgru=StringToInteger(oAgente.getLIN().substring(14,15));                        //01 Caracteres
            if (oAgente.getLIN().substring(15,16).equals("1"))
            {plUSUSepDes=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(16,17).equals("1"))
            {plUSUSepLog=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(17,18).equals("1"))
            {plUSUSepCan=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(18,19).equals("1"))
            {plUSUSepPre=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(19,20).equals("1"))
            {plUSUSepDto=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(20,21).equals("1"))
            {plUSUSepLot=true;}                                                                     //01 Digito
            if (oAgente.getLIN().substring(21,22).equals("1"))
            {plUSUImpPress=true;}                                                                   //01 Digito
            piUSUTipAgru=StringToInteger(oAgente.getLIN().substring(22,23));                     //01 Caracteres
            if (oAgente.getLIN().substring(23,24).equals("1"))
            {plUSULotSub=true;}                                                                     //01 Digito
        }
        catch (Exception e)  {
            Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //------------------------------------------------------------------------------------------------
    private void CargaParamLIN()   {
        try {
            // Slots 1 and 2 are filled here but the title line below never reads them.
            pcWL[0] = "ARTICULO"+ MdShared.Repite(" ", 50);
            pcWL[1] = " ";
            pcWL[2] = MdShared.Repite(" ", 50);
            pcWL[11] = "";                                          //  Separador descripcion

            // This label is only five characters long and is cut to piUSUAgru+1, so the grouping
            // width must be at most 4, or the substring throws and the title is left partly built.
            pcWL[3] = "Ag.  ";
            if (piUSUTipAgru == 3)pcWL[3] = "U.C  ";
            if (piUSUTipAgru == 1)pcWL[3] = "U.S  ";
            pcWL[12] = "";                                       //  Separador agrupacion

            pcWL[4] = " CANTIDAD"+ MdShared.Repite(" ", 50);
            pcWL[13] = "";                                      //  Separador cantidad

            // pcWL[5] is two characters and is cut to piUSUTip, so the type width must be at most
            // 2.
            pcWL[5] = "  ";
            pcWL[6] = " ";

            if(pcFValorada.trim().equals("1")) {
                pcWL[7] = "PRECIO"+ MdShared.Repite(" ", 50);
                pcWL[14] = "";                                   //  Separador precio

                pcWL[8] = "  DTO"+ MdShared.Repite(" ", 50);
                pcWL[15] = "";                                   //  Separador dto

                pcWL[9] = "  IMP. "+ MdShared.Repite(" ", 50);
            }
            else  {
                pcWL[7] = "      "+ MdShared.Repite(" ", 50);
                pcWL[14] = "";                                   //  Separador precio

                pcWL[8] = "     "+ MdShared.Repite(" ", 50);
                pcWL[15] = "";                                  //  Separador dto

                pcWL[9] = "       "+ MdShared.Repite(" ", 50);
            }
            pcWL[16] = "";                                      //  Separador lote

            // GRE and SDM get a shorter lot heading; PJL and GRE then overwrite the grouping and
            // quantity labels set above.
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM"))
            {pcWL[10] = "LT. "+ MdShared.Repite(" ", 50);}
            else {pcWL[10] = "LOTE"+ MdShared.Repite(" ", 50);}

            if (pcShLicencia.trim().equals("PJL")) {
                pcWL[3] = "Und  ";
                pcWL[4] = " Cant.   " + MdShared.Repite(" ", 50);
            }
            if (pcShLicencia.trim().equals("GRE")) {
                pcWL[4] = " CANTID. " + MdShared.Repite(" ", 50);
            }
            //-------------------------------------------------------------------------------------------
            piWLIN[0]= piUSUCod;                                    // ANCHO CODIGO
            // With plUSUImpPress set, the code column is four characters wider.
            if (plUSUImpPress) {piWLIN[0]= piUSUCod + 4;}           // ANCHO CODIGO
            if (plUSUSepCod) {piWLIN[1]= 1;}                           // SEPARA CODIGO
            piWLIN[2]= piUSUDes;                                    // DESCRIPCION
            piWLIN[3] = piUSUAgru;
            piWLIN[4]= piUSUCan;                                    // LONG CANTIDAD
            piWLIN[5]= piUSUTip;                                    // LONG TIPO DE ARTICULO
            if (plUSUSepTip) {piWLIN[6]= 1;}                           // SEPARACION TIPO DE ARTICULO
            piWLIN[7]= piUSUPre;                                    // LONG PRECIO
            piWLIN[8]= piUSUDto;                                    //---------------------------------------------
            piWLIN[9]= piUSUImp;                                    //---------------------------------------------
            piWLIN[10]= piUSULot;                                   //---------------------------------------------

            if (plUSUSepDes) {pcWL[11]= " ";}                        // 0 en la linea correspond. sin separador
            if (plUSUSepLog) {pcWL[12]= " ";}                        //---------------------------------------------
            if (plUSUSepCan) {pcWL[13]= " ";}                        //---------------------------------------------
            if (plUSUSepPre) {pcWL[14]= " ";}                        //---------------------------------------------
            if (plUSUSepDto) {pcWL[15]= " ";}                        //---------------------------------------------
            if (plUSUSepLot) {pcWL[16]= " ";}                        //---------------------------------------------

            //------------------------------------------------------------------------------------------
            piComaCan=0;
            piComaDto=0;
            piComaPre=0;
            // One extra character is counted for the decimal comma only when that value has
            // decimals.
            if  (oGeneral.getDeciCan() != 0) piComaCan=1;    // Posición de coma separador de decimales
            if  (oGeneral.getDeciDto() != 0) piComaDto=1;    // Posición de coma separador de decimales
            if  (oGeneral.getDeciPre() != 0) piComaPre=1;    // Posición de coma separador de decimales

            // GRE and SDM put the lot column right after the description and always count one
            // comma character, while the other layout puts lot last and uses piComaCan and
            // piComaPre.
            if (pcShLicencia.trim().equals("GRE") || pcShLicencia.trim().equals("SDM")) {
                pcWTITU = pcWL[0].substring(0, piWLIN[0] + piWLIN[1] + piWLIN[2]);
                pcWTITU = pcWTITU + pcWL[11] + pcWL[10].substring(0, piWLIN[10]);
                pcWTITU = pcWTITU + pcWL[16] + pcWL[3].substring(0, piWLIN[3] + 1);
                pcWTITU = pcWTITU + pcWL[12] + pcWL[4].substring(0, piWLIN[4] + 1 + oGeneral.getDeciCan() + 1);//cantidad
                pcWTITU = pcWTITU + pcWL[13] + pcWL[5].substring(0, piWLIN[5]);//tipo
                pcWTITU = pcWTITU + pcWL[6];//separador cantidad/precio
                pcWTITU = pcWTITU + pcWL[7].substring(0, piWLIN[7] + 1 + oGeneral.getDeciPre()) + pcWL[14];//precio

                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + 1 + oGeneral.getDeciDto() + 1) + pcWL[15];//dto
                }
                pcWTITU = pcWTITU + pcWL[9].substring(0, piWLIN[9] + 1 + 2 + 1);//importe
            }
            else
            {
                // Example: code 6, separator 1 and description 30 take the first 37 characters of
                // the ARTICULO label; with a quantity width of 5 and two quantity decimals the
                // quantity heading takes 5+1+2+1 = 9 characters, exactly " CANTIDAD".
                pcWTITU = pcWL[0].substring(0, piWLIN[0]+piWLIN[1]+piWLIN[2]);  // codigo + separador + descripcion
                pcWTITU =  pcWTITU + pcWL[11] + pcWL[3].substring(0,piWLIN[3]+1); //pcWL[11] Sí/No separador, agrupacion total/unidades/unidades completas
                pcWTITU =  pcWTITU + pcWL[12] + pcWL[4].substring(0,piWLIN[4]+piComaCan+oGeneral.getDeciCan()+1);//pcWL[12] Sí/No separador, cantidad
                pcWTITU =  pcWTITU + pcWL[13] + pcWL[5].substring(0,piWLIN[5]);//pcWL[13] Sí/No separador, tipo
                pcWTITU =  pcWTITU + pcWL[6];//separador cantidad/precio
                pcWTITU = pcWTITU + pcWL[7].substring(0,piWLIN[7]+piComaPre+oGeneral.getDeciPre())+pcWL[14];//precio
                // The discount heading, with its separator, is added only when plUSUDto was set
                // from a 0 at position 11.
                if (plUSUDto) {
                    pcWTITU = pcWTITU + pcWL[8].substring(0, piWLIN[8] + piComaDto + oGeneral.getDeciDto() + 1) + pcWL[15];//dto
                }
                // The amount heading is the amount width plus 1+2+1 characters, whatever the
                // decimal settings are.
                pcWTITU = pcWTITU + pcWL[9].substring(0,piWLIN[9]+1+2+1);//importe
                pcWTITU = pcWTITU + pcWL[16] + pcWL[10].substring(0,piWLIN[10]);//lote
            }
            // The series name comes from the stored series for the order's centre and series.
            oSerie=gestorSERIE.LeeSerie(oPedidosCab.getCentro(),oPedidosCab.getSerie());
            if (oSerie!=null){
                if (pcDos.trim().equals("1"))  {pcNomSerie=oSerie.getNom2();}
                else {pcNomSerie=oSerie.getNom();}
            }
            else
            {
                // With no stored series, the name is the document code followed by VENTA or
                // DEVOLUCION; any other document type leaves pcNomSerie as it was.
                if (oPedidosCab.getTipoDoc().trim().equals("V")) {pcNomSerie=oPedidosCab.getDocDoc().trim()+" VENTA";}
                if (oPedidosCab.getTipoDoc().trim().equals("D")) {pcNomSerie=oPedidosCab.getDocDoc().trim()+" DEVOLUCION";}
            }
        }
        catch (Exception e)  {
            Toast.makeText(this,""+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //------------------------------------------------------------------------------------------------
    private void CargaParametros() {
        try {
            // CargaParamUSU must run before CargaParamLIN because the widths and separator flags
            // it stores are read there; each step catches its own errors, so a failure in one does
            // not stop the next.
            CargaParamCAB();
            CargaParamUSU();//Carga los parametros de linea del agente
            CargaParamLIN();//Monta anchos de columna y titulo de lineas
            gestorIMP.Acera();
        }
        catch (Exception e)  {
            // Reached only by exceptions the three loaders do not catch themselves, such as one
            // from gestorIMP.Acera.
            AvisoSale("Error cargando ParamCABUSULIN","","");
        }
    }

    private void AceraWL(){
        // Empties all 50 slots, including those above 16 that CargaParamLIN never writes.
        for (int x = 0; x<50; x++){
            pcWL[x]="";
        }
    }

    private void AbrirPDF() {

        Intent AbrePDF = new Intent(Intent.ACTION_VIEW);
        AbrePDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the viewing app open the content URI; getUriForFile throws when
        // pcNomFac lies outside the paths set up for this provider authority.
        AbrePDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File f = new File(pcNomFac);
        Uri contentUri = FileProvider.getUriForFile(this, "welrozo.app.provider",f);

        AbrePDF.setDataAndType(contentUri,"application/pdf");
        startActivity(AbrePDF);

    }

    private String Filtro(String cDato){
        String cRes="";
        int Li;
        // First pass: each character whose code is 165 or 209 becomes N, and every other character
        // is copied.
        for (Li=0;Li<cDato.length();Li++) {
            int c =(int)cDato.charAt(Li);
            if (c==165 || c==209) {
                cRes = cRes + "N";
            }
            else{cRes=cRes+cDato.substring(Li, Li + 1);}
        }
        cDato=cRes;
        cRes="";
        // Second pass: each single character is compared with the listed strings, and only a match
        // sets a replacement.
        for (Li=0;Li<cDato.length();Li++) {
            String cNuevaLetra="";
            String cLetra=cDato.substring(Li,Li+1);
            if (cLetra.trim().equals("\u00c3\u00a1") || cLetra.trim().equals("\u00c3\u00a0")) cNuevaLetra="a";
            if (cLetra.trim().equals("\u00c3\u00a9") || cLetra.trim().equals("\u00c3\u00a8")) cNuevaLetra="e";
            if (cLetra.trim().equals("\u00c3\u00ad") || cLetra.trim().equals("\u00c3\u00ac")) cNuevaLetra="i";
            if (cLetra.trim().equals("\u00c3\u00b3") || cLetra.trim().equals("\u00c3\u00b2")) cNuevaLetra="o";
            if (cLetra.trim().equals("\u00c3\u00ba") || cLetra.trim().equals("\u00c3\u00b9")) cNuevaLetra="u";
            if (cLetra.trim().equals("\u00c3\u0081") || cLetra.trim().equals("\u00c3\u0080")) cNuevaLetra="A";
            if (cLetra.trim().equals("\u00c3\u0089") || cLetra.trim().equals("\u00c3\u0088")) cNuevaLetra="E";
            if (cLetra.trim().equals("\u00c3\u008d") || cLetra.trim().equals("\u00c3\u008c")) cNuevaLetra="I";
            if (cLetra.trim().equals("\u00c3\u0093") || cLetra.trim().equals("\u00c3\u0092")) cNuevaLetra="O";
            if (cLetra.trim().equals("\u00c3\u009a") || cLetra.trim().equals("\u00c3\u0099")) cNuevaLetra="U";
            // An apostrophe becomes a period; a character with no replacement is copied unchanged.
            if (cLetra.trim().equals("'")) cNuevaLetra=".";

            if (!cNuevaLetra.trim().equals("")) {
                cRes = cRes + cNuevaLetra;
            }
            else {
                cRes=cRes+cDato.substring(Li,Li+1);
            }
        }
        return cRes;
    }

    public void AvisoSale(String cTitu, String cMensaje,String cMensaje2) {

        // Once an earlier notice has closed the screen, the failures that follow are not shown.
        if (isFinishing()) {
            return;
        }
        // Dismissing any earlier notice first keeps only one on screen.
        if (customDialog != null) {
            customDialog.dismiss();
        }
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the Back key does not close it; only the Aceptar button does, and
        // that button then calls Salida.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);

        TextView tvTitu  = customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);

        TextView tvMensa  = customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);

        TextView tvMensa2  = customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);

        LinearLayout lybtYN=customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep= customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);

        // The shared layout has a Yes/No row and an Accept row; this notice shows only Accept.
        lybtYN.setVisibility(View.GONE);
        lybtAcep.setVisibility(View.VISIBLE);

        Button btAcep= customDialog.findViewById(R.id.btAceptar);
        btAcep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                Salida();
                throw new RuntimeException();
            }
        });
        customDialog.show();
        //-----------------------------------------------------------------
        try {
            // Runs the thread's message loop inside this call, so AvisoSale does not return while
            // that loop runs; a RuntimeException that ends it is caught and ignored.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

    }

    private String fFormataAImp(Float dValor, int iDigEntero, int iDigDecimal)
    {
        // Splits the value into integer and fraction parts; iDigEntero must be at most 7 and
        // iDigDecimal at most 5, or a substring throws.
        String cEntero = "0";
        boolean lNeg = false;

        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }

        int iEntero = dValor.intValue();

        cEntero = String.format(Locale.getDefault(), "%7d", iEntero);

        cEntero = MdShared.RPAD(cEntero, 7);
        // Only the first iDigEntero characters of the 7-wide integer field are kept, then padded
        // again on the left to that width.
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = cEntero.trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);

        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;

        // The fraction is printed with five places in the device locale; dropping the first two
        // characters removes the leading 0 and the separator, whichever one the locale uses.
        // Example: 123.25 with 7 and 2 gives integer "    123", fraction "25" and result "
        // 123,25".
        String cDecimal = String.format(Locale.getDefault(),"%.5f",dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);

        // For a negative value the minus goes after the fraction, so -123.25 with 7 and 2 gives "
        // 123,25-".
        if (lNeg)  {
            cDecimal = cDecimal.trim();
            cDecimal = cDecimal + "-";
        }

        String cResul;

        if (iDigDecimal == 0) {
            cResul = cEntero;
        }
        else  {
            cResul = cEntero + "," + cDecimal;
        }

        return cResul;
    }

    private String fFormataImp(Float dValor, int iDigEntero, int iDigDecimal) {
        String cEntero = "0";
        boolean lNeg = false;

        if (dValor < 0) {
            lNeg = true;
            dValor = 0 - dValor;
        }

        int iEntero = dValor.intValue();

        cEntero = String.format(Locale.getDefault(),"%7d", iEntero);

        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = cEntero.trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);

        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;

        String cDecimal = String.format(Locale.getDefault(),"%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);

        String cResul;

        if (iDigDecimal == 0)  {
            cResul = cEntero;
        }
        else  {
            cResul = cEntero + "," + cDecimal;
        }

        // A trailing minus or space keeps every result the same width, iDigEntero+1+iDigDecimal+1
        // when decimals are shown; -123.25 with 7 and 2 gives "    123,25-", and 123.25 gives "
        // 123,25 ".
        if (lNeg)  {
            cResul = cResul + "-";
        }
        else  {
            cResul = cResul + " ";
        }

        return cResul;
    }

    private String fFormataPre(Float dValor, int iDigEntero, int iDigDecimal) {

        // Unlike the two formatters above, no sign is split off, so the value is formatted as
        // given.
        String cEntero = "0";
        int iEntero = dValor.intValue();
        cEntero = String.format(Locale.getDefault(),"%7d", iEntero);
        cEntero = MdShared.RPAD(cEntero, 7);
        cEntero = cEntero.substring(0, iDigEntero);
        cEntero = cEntero.trim();
        cEntero = MdShared.LPAD(cEntero, iDigEntero);

        float dEntero = iEntero;
        float dDecimal = dValor - dEntero;

        String cDecimal = String.format(Locale.getDefault(),"%.5f", dDecimal);

        cDecimal = MdShared.RPAD(cDecimal.substring(2, cDecimal.length()), 5);
        cDecimal = cDecimal.substring(0, iDigDecimal);

        String cResul;

        if (iDigDecimal == 0) {
            cResul = cEntero;
            cResul = cResul.substring(cResul.length() - iDigEntero, cResul.length());
        }
        else {
            cResul = cEntero + "," + cDecimal;
            // Keeps the last iDigEntero+1+iDigDecimal characters: the integer field, the comma and
            // the fraction.
            cResul = cResul.substring(cResul.length() - (iDigEntero+1+iDigDecimal), cResul.length());
        }

        return cResul;
    }

    //--------- Funcion para convertir el String que recibe a la longitud deseada rellenando con espacios a la izquierda------
    public static String Hacha(String cDato, int iEspacios){
        String cRes = "";

        try {
            String ceros = "";

            /* Espacios que faltan hasta llegar a la longitud pasada por parametro*/
            int cantidad = iEspacios - cDato.length();

            // Pads on the left with spaces up to iEspacios; a string that is already long enough
            // is left as it is here.
            if (cantidad >= 1) {
                for (int i = 0; i < cantidad; i++)
                    ceros = ceros + " ";

                cRes = ceros + cDato;
            } else {
                cRes = cDato;
            }

            int iLast,iBegin;

            // The final cut keeps the rightmost iEspacios characters, so Hacha("7",3) gives "  7"
            // and Hacha("ABCDE",3) gives "CDE".
            iLast = cRes.length();
            iBegin = iLast - iEspacios;
            cRes = cRes.substring(iBegin, iLast);
        }
        catch (Exception ignored) {}

        // A null cDato throws before cRes is assigned, so the result is then an empty string.
        return cRes;
    }

    private int Agrupacion(float dCan, float dMulti, float iUndCom, float iUndLo)
    {
        int iRes=0;
        boolean lNeg=false;
        // One bulk unit is dMulti*iUndCom*iUndLo; the absolute quantity is divided by it, rounded,
        // and given back its sign. Example: 25 with 1, 6 and 2 gives a unit of 12, and 25/12
        // rounds to 2; -30 gives 2.5, which Math.round makes 3, returned as -3.
        float dUnaLog = dMulti * iUndCom * iUndLo;
        if (dCan<0) {lNeg=true;dCan=0-dCan;}
        // A zero unit, or a quantity smaller than one unit, returns 0.
        if (dCan >= dUnaLog  && dUnaLog !=0)
        {
            float dBultos = dCan / dUnaLog;
            try {
                iRes=Math.round(dBultos);
            }
            catch (Exception e){
                Toast.makeText(this,"Error en Agrupacion",Toast.LENGTH_SHORT).show();
                return  iRes;
            }
        }
        float f=iRes * dUnaLog;
        f=dCan - f;
        if (lNeg==true) {iRes = 0-iRes;}
        return iRes;
    }
	
	/*
	 * Builds a paged PDF from the rows of the TmpImp table and loads the client data that goes with
	 * it. CargaCliente, CargaCliNE and CargaClasesCLI fill the client, delivery, provider-client and
	 * class fields from pcCli and piDE. The CreandoPDF task shows a blocking progress dialog and
	 * writes the document to pcNomFac on a background thread. Back on the UI thread it closes the
	 * database it opened and calls AbrirPDF. Pages hold twenty line rows, and piLinYaImp carries the
	 * next line number from one page loop to the next.
	 */
	/**
	 * Reads the client by pcCli and piDE, with piDE formatted as a plain decimal. The delivery is
	 * read only when a client was found. A missing client or any exception (shown as a toast)
	 * returns false.
	 */
	private boolean CargaCliente() {
		if (plSWFR == true) {
			return true;
		} else {
			try {
				oCliente = gestorCLI.leeCliente(pcCli, String.format(Locale.getDefault(),"%d", piDE));
				if (oCliente != null) {
					oEntrega = gestorENT.lee(pcCli, String.format(Locale.getDefault(),"%d", piDE));
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;			
			}
		}
	}
	
	/**
	 * A blank provider on oPedidosCab needs no lookup and counts as success. Otherwise the
	 * provider, client and piDE must match a record, or the method returns false.
	 */
	private boolean CargaCliNE() {
		if (oPedidosCab.getProveedor().trim().equals("")) {
			return true;
		} else {
			try {
				oNECli = gestorNECLI.LeeNECli(oPedidosCab.getProveedor(),pcCli, String.format(Locale.getDefault(),"%d", piDE));
				if (oNECli != null) {
					return true;		
				} else {
					return false;
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;			
			}
		}		
	}

	/**
	 * Passes the client's classes from ClasesCliente through ClasesCliStringBuscar and keeps the
	 * resulting string.
	 */
	private void CargaClasesCLI() {
		pcClasesCLI = gestorCLI.ClasesCliStringBuscar(gestorCLI.ClasesCliente(pcCli, piDE));
	}
	
    /**
     * Runs the PDF writing off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, and the progress field must already be set before execute is called.
     */
    private class CreandoPDF extends AsyncTask<String, Integer, Integer> {

    	private GestorBD		myBBDAdapter;
    	private SQLiteDatabase 	dbb;
        	
        @Override
        protected void onPreExecute() {
        	progress.setTitle("Generando pdf....");
            // Set progressdialog message.
        	progress.setMessage("Por favor espere.......");
            // Progressdialog is not cancelable.
        	progress.setCancelable(false);
            // Set it a indeterminate mode.
        	progress.setIndeterminate(true);
            // Display loading dialog.
        	progress.show();
      }

      @Override
      protected Integer doInBackground(String... params) {
    	  
	      	FileOutputStream 	ficheroPdf;
	      	//Lineas por pagina
	      	int iMaxLin = 20;	
	      	int iLin;
	      	int i1;
	      	int iPaginas;
	      	int iResto;
	      	int iPag = 0;
	      	String cQuery = "";
	      	Element CabeceraPDF;
	      	String c1;
	      	String c2;
	      	String c3;
	      	String c4;
	      	String c5;
	      	String c6;
	      	String c7;
	      	String c8;
			Element LineaPDF;
			Cursor rdr;
			Cursor rdr1;
			Cursor rdr2;
			String cTotal = "";
			int iLin1;
      	
			// Opened on the worker thread and closed only in onPostExecute, so dbb stays open
			// across both methods.
			myBBDAdapter = new GestorBD(getApplicationContext());
			dbb = myBBDAdapter.getWritableDatabase();
			
			try{
		        arial   = FontFactory.getFont("Arial", 8);
		        arial.setStyle(Font.BOLD);
		        arialSmall   = FontFactory.getFont("Arial", 6);
		        arialSmall.setStyle(Font.BOLD);
		        arial15 = FontFactory.getFont("Arial", 15);
		        arial15.setStyle(Font.BOLD);
		        arial20 = FontFactory.getFont("Arial", 20);
		        arial20.setStyle(Font.BOLD);
		        Document document = new Document(PageSize.LETTER);
		        document.setMargins(36, 36, 36, 36);
		        ficheroPdf = new FileOutputStream(pcNomFac);
		        PdfWriter.getInstance(document, ficheroPdf);
		        document.open();
		        document.newPage();
				try {
					// A missing logo file is ignored so the PDF is still written without it; other
					// image errors reach the outer handlers.
					Image img1 = Image.getInstance(pcNomLogo);
					img1.scaleAbsolute(540, 75);
					document.add(img1);
				} catch (FileNotFoundException e1) {
				}
				document.add(new Paragraph("     "));
		        // With piXXLin 45, iPaginas is 3 and iResto is 5: the loop writes two full pages
		        // and the remainder block writes 5 lines. With piXXLin 40, iPaginas is 3 and
		        // iResto is 0: two full pages are written, and the second also carries the footer.
		        iPaginas = piXXLin / iMaxLin + 1;
		        iResto   = piXXLin % iMaxLin; 
		        piLinYaImp = 1;
		        if (iPaginas > 1){
			        // Writes every full page. Each page ends with a page break, except the last
			        // full page when iResto is 0, which gets the footer instead.
			        for (i1 = 0; i1<(iPaginas-1); i1++) {
				        iPag = iPag + 1;
						CabeceraPDF = CABPDF(iPag);
						document.add(CabeceraPDF);
				        iLin = 0;
				        // The query reads all L and M rows again for every page; the fiImpLin
				        // check below skips the ones already printed.
				        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
				        rdr = dbb.rawQuery(cQuery, null);
				        if (rdr.moveToFirst()) {
				            do {
				                // Rows already printed on earlier pages are skipped without
				                // counting toward iLin. moveToNext is evaluated first, so the loop
				                // also ends when the rows run out.
				                if (rdr.getInt(1) >= piLinYaImp){
					                c1 = rdr.getString(4).trim();
					                c2 = rdr.getString(5).trim();
					                c8 = rdr.getString(6).trim();
					                c3 = rdr.getString(7).trim();
					                c4 = rdr.getString(8).trim();
					                c5 = rdr.getString(9).trim();
					                c6 = rdr.getString(10).trim();
					                c7 = rdr.getString(11).trim();
									// fcImpT4 is passed third and fcImpT3 fourth, because c3 and
									// c8 hold those columns in that order.
									LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5, c6, c7);
									document.add(LineaPDF);
									piLinYaImp = piLinYaImp + 1;
									iLin = iLin + 1; 
				                }
				            } while (rdr.moveToNext() && iLin < iMaxLin+1);
				        }
				        rdr.close();
				        // True only on the last full page when there is no remainder page, for
				        // example iPag 2 of iPaginas 3 with piXXLin 40.
				        if (iResto == 0 && iPag == iPaginas-1){
					        if (!pcFValorada.trim().equals("0")) {
						        document.add(new Paragraph(" "));
								CabeceraPDF = TITUPIEPDF();
								document.add(CabeceraPDF);	
					        }
				        	// Only the fcImpT1 of the last matching row is kept as cTotal.
				        	cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1";
							rdr = dbb.rawQuery(cQuery, null);
							if (rdr.moveToFirst()) {
							    do {
							        cTotal = rdr.getString(0).trim();
							    } while (rdr.moveToNext());
							}
							rdr.close();
	
						    // Each Q row becomes one footer row, and only the first one receives
						    // cTotal as its eighth value.
						    cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin";
						    iLin1 = 0;
						    rdr = dbb.rawQuery(cQuery, null);
						    if (rdr.moveToFirst()) {
						        do {
							        c1 = rdr.getString(1).trim();
							        c2 = rdr.getString(2).trim();
							        c3 = rdr.getString(3).trim();
							        c4 = rdr.getString(4).trim();
							        c5 = rdr.getString(5).trim();
							        c6 = rdr.getString(6).trim();
							        c7 = rdr.getString(7).trim();
							        if (iLin1 == 0){
								        //Primera linea con el total
										c8 = cTotal;
							        } else {
							        	c8 = "";
							        }
									LineaPDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
									document.add(LineaPDF);						            
									iLin1 = iLin1 + 1;
						        } while (rdr.moveToNext());
						    }		
						    rdr.close();
				        } else {
					        document.newPage();
				        }
			        }
		        }
		        // The remainder page holds the lines left after the full pages, then the footer.
		        if (iResto != 0){
			        iPag = iPag + 1;
			        CabeceraPDF = CABPDF(iPag);
					document.add(CabeceraPDF);
			        iLin = 0;
			        cQuery = "SELECT fcImpTip, fiImpLin, fcImpCond, fcImpTx, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9, fdImpo FROM TmpImp WHERE TmpImp.fcImpTip = 'L' OR TmpImp.fcImpTip = 'M' ORDER BY fcImpTip, fiImpLin";
			        rdr1 = dbb.rawQuery(cQuery, null);
			        if (rdr1.moveToFirst()) {
			            do {
			                if (rdr1.getInt(1) >= piLinYaImp){
				                c1 = rdr1.getString(4).trim();
				                c2 = rdr1.getString(5).trim();
				                c3 = rdr1.getString(7).trim();
				                c8 = rdr1.getString(6).trim();
				                c4 = rdr1.getString(8).trim();
				                c5 = rdr1.getString(9).trim();
				                c6 = rdr1.getString(10).trim();
				                c7 = rdr1.getString(11).trim();
								LineaPDF = LINEAPDF(c1, c2, c3, c8, c4, c5, c6, c7);
								document.add(LineaPDF);
								piLinYaImp = piLinYaImp + 1;
								iLin = iLin + 1; 
			                }
			            } while (rdr1.moveToNext() && iLin < iResto+1);
			        }
			        rdr1.close();
			        // Pads with blank paragraphs so the footer sits at the same height as on a
			        // full page; with iResto 5 that adds 15 lines.
			        for (i1 = 0; i1<iMaxLin-iResto; i1++) {
				        document.add(new Paragraph(" "));
			        }
			        if (!pcFValorada.trim().equals("0")) {
				        CabeceraPDF = TITUPIEPDF();
				        document.add(CabeceraPDF);	
			        }
			        cQuery = "SELECT fcImpT1, fcImpT2 FROM TmpImp WHERE TmpImp.fcImpTip = 'T' AND TmpImp.fiImpLin = 1";
					rdr2 = dbb.rawQuery(cQuery, null);
					if (rdr2.moveToFirst()) {
					    do {
					        cTotal = rdr2.getString(0).trim();
					    } while (rdr2.moveToNext());
					}
					rdr2.close();
					    // Same footer rows as on the full-page path, with cTotal placed only in
					    // the first Q row.
					    cQuery = "SELECT fcImpTip, fcImpT1, fcImpT2, fcImpT3, fcImpT4, fcImpT5, fcImpT6, fcImpT7, fcImpT8, fcImpT9 FROM TmpImp WHERE TmpImp.fcImpTip = 'Q'ORDER BY fcImpTip, fiImpLin";
					    iLin1 = 0;
					    rdr = dbb.rawQuery(cQuery, null);
					    if (rdr.moveToFirst()) {
					        do {
						        c1 = rdr.getString(1).trim();
						        c2 = rdr.getString(2).trim();
						        c3 = rdr.getString(3).trim();
						        c4 = rdr.getString(4).trim();
						        c5 = rdr.getString(5).trim();
						        c6 = rdr.getString(6).trim();
						        c7 = rdr.getString(7).trim();
						        if (iLin1 == 0){
							        //Primera linea con el total
									c8 = cTotal;
						        } else {
						        	c8 = "";
						        }
								Element PiePDF = PIEPDF(c1, c2, c3, c4, c5, c6, c7, c8);
								document.add(PiePDF);						            
								iLin1 = iLin1 + 1;
					        } while (rdr.moveToNext());
					    }		
					    rdr.close();
		        }
		        // Reached only when no exception occurs. Every failure is passed to Aviso with its
		        // message, and the task still finishes normally.
		        document.close();
			} catch (FileNotFoundException e) {
				Aviso(e.getMessage());
			} catch (DocumentException e) {
				Aviso(e.getMessage());
			} catch (Exception e){
				Aviso(e.getMessage());
			}
        // The result is always null; onPostExecute does not use it.
        return null;
      }


      @Override
      protected void onPostExecute(Integer bytes) {
          // Dismiss the progress dialog.
    	  progress.dismiss();
    	  // Closes the database that doInBackground opened. This runs even after a failure,
    	  // because exceptions are caught inside doInBackground.
    	  dbb.close();
    	  AbrirPDF();
      }

    }
}
