/*
 * Builds the printable body of one order as numbered text records. It reads the order's lines and
 * lays each one out in fixed-width columns held in pcWL, then passes them to gestorIMP.GrabaTmp as
 * "L" records. Kit components, lot details, a container (envase) section and a closing "M" totals
 * record follow. All queries share the order key from oPedidosCab. The db handle, the gestor
 * objects, oAgente, oGeneral and the piUSU/plUSU layout settings must all be set before
 * CargaCUERPO1 runs. piTOTBultos and pcWL carry state across the whole pass.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorPedLIN;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;

/**
 * Activity that holds the print-layout settings and order context read by CargaCUERPO1; none of
 * these fields are assigned inside that method except the work array, the line bean and the
 * package total.
 */
public class FrmTotales extends Activity {

    /**
     * Database handle used by every raw query in CargaCUERPO1: order lines, Propios, Articulos,
     * PedLinTRZ, KITS, EnvaseLin and PedidosIVA.
     */
    private SQLiteDatabase db;

    /**
     * When the trimmed value is "0", the price, discount and amount columns of each line are not
     * filled, and container amounts print as zero; any other value, including the default "1",
     * prints them.
     */
    private String pcFValorada="1";
    /**
     * Client code, bound as the first parameter of the Propios lookup.
     */
    private String pcCli;
    /**
     * Compared after trimming: "BRR" enables the (O)/(P) description prefix on sublines, and "GRE"
     * or "SDM" moves the lot column next to the description.
     */
    private String pcShLicencia;

    /**
     * Supplies article descriptions by code and presentation, for offer or special-price sublines
     * and for kit components.
     */
    private GestorArt gestorART;
    /**
     * Reads the full order line for each line/subline pair returned by the first query.
     */
    private GestorPedLIN gestorPEDLIN;
    /**
     * Receives every formatted record through GrabaTmp, with record type, sequence number, full
     * text, separate column values and a numeric amount.
     */
    private GestorTmpImp gestorIMP;

    /**
     * Matched against Propios.fiPropDE in the client-own-code lookup.
     */
    private int piDE=0;
    /**
     * Width for quantity columns: served quantity, lot quantities, kit quantities and the
     * container deposit and sale columns.
     */
    private int piUSUCan=0;
    private int piUSUPre=0;
    private int piUSUDto=0;
    /**
     * Width for line and container amounts; the container heading "Importe" is cut to this plus 3.
     */
    private int piUSUImp=0;
    /**
     * Description width; descriptions are padded to 50 before being cut to this, so it must not
     * exceed 50.
     */
    private int piUSUDes=0;
    /**
     * Decimals used to round a line or container amount before it is formatted.
     */
    private int piDeciLin=0;
    /**
     * Width for the requested-quantity column; after padding to 5 the column is cut to this plus
     * 1, so it must be at most 4.
     */
    private int piUSUAgru=0;
    /**
     * When true, the discount column pcWL[8] is built for valued lines.
     */
    private boolean plUSUDto=false;
    /**
     * Lot column width; 0 turns off the lot lookup, and a lot code is left-padded and then cut to
     * exactly this width.
     */
    private int piUSULot=0;
    /**
     * Code column width; with plUSUImpPress the column is 4 wider to hold "/" and a three-digit
     * presentation.
     */
    private int piUSUCod=0;
    private boolean plUSUImpPress=false;
    /**
     * Chooses the quantity shown as requested: 2 uses CANLog, 3 uses CANCom, and any other value
     * keeps CANCsm.
     */
    private int piUSUTipAgru;
    /**
     * Running package count, raised per line when the agent's IMP flag is on. CargaCUERPO1 never
     * resets it, so whatever value it already holds is carried into the totals.
     */
    private int piTOTBultos;
    /**
     * When true, the lot column on the main record is blanked and every lot of the line is written
     * as its own record.
     */
    private boolean plUSULotSub=false;

    /**
     * Each separator flag, when true, puts one space in a fixed pcWL slot between columns: Lot→16,
     * Dto→15, Pre→14, Cod→1, Tip→6, Log→12 and Des→11.
     */
    private boolean plUSUSepLot=false;
    private boolean plUSUSepDto=false;
    private boolean plUSUSepPre=false;
    private boolean plUSUSepDes=false;
    private boolean plUSUSepCod=false;
    private boolean plUSUSepTip=false;
    private boolean plUSUSepLog=false;
    /**
     * Combined with the agent's NomArt to pick where a main line's description comes from; see the
     * description branch in CargaCUERPO1.
     */
    private boolean plUSUResum=false;

    /**
     * Order header whose pedido, ejercicio, serie, centro, terminal and numero form the key of
     * every order query.
     */
    private PedidosCab oPedidosCab;
    /**
     * Provides the decimal counts for quantities (DeciCan), prices (DeciPre) and percentage
     * discounts (DeciDto).
     */
    private General oGeneral;
    /**
     * Overwritten with each order line as it is read; only the current line is ever held.
     */
    private PedidosLin oPedidosLin;
    /**
     * getIMP() character at index 7 switches package counting on when it is "1"; getNomArt() "2"
     * affects the description source.
     */
    private Agente oAgente;

    /**
     * Trace type; a trimmed value of "0" skips both lot lookups.
     */
    private    String pcTipoTRZ;
    /**
     * When true, each article line looks for a client-own code and name in Propios.
     */
    private boolean plPropios=false;

    /**
     * Column fragments for the record being built; slots 0–16 are used, and the container section
     * reuses slots 0–4 with different meanings.
     */
    private final String[] pcWL =new String[50];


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


}
