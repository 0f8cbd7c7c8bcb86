/*
 * Lays out the footer of a printed order or invoice and works out how its body lines split across
 * pages. CargaPIE1 writes each footer line into the temporary print table through GrabaTmp: a
 * charges line, an optional VAT breakdown, the totals and the payment text. Each line is tagged
 * with a type letter. TestOcupa then reads that table back and counts header, body and footer rows
 * by those letters, giving how many body lines fit on each page. Both methods use the open
 * database in db, so the print table must already hold the header and body rows before TestOcupa
 * runs.
 */
package welrozo.app;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;

public class FrmTotales extends Activity {

    /**
     * Open database that both methods query; it must be set before either method is called.
     */
    private SQLiteDatabase db;

    private PedidosCab oPedidosCab;
    private General oGeneral;
    private Agente oAgente;

    /**
     * "0" prints the document without amounts. CargaPIE1 then writes only reference and signature
     * lines, and TestOcupa reserves no spare body line.
     */
    private String pcFValorada = "1";
    private String pcDocuCAB = "";
    private String pcTXTPIE1 = "";
    /**
     * Layout switch compared with "0" and "1". "0" adds the VAT breakdown and "s"-flagged lines;
     * "1" adds a blank line before the totals, drops the signature captions and the Factura
     * payment name.
     */
    private String pcDos;
    private String pcShLicencia;
    /**
     * Row counters that TestOcupa adds to from the print table, so they hold its result only when
     * they start at zero.
     */
    private int piXXCab;
    private int piXXPie;
    private int piXXCorte;
    private int piXXPapel;
    private int piXXLibre;
    private int piXXLin;

    /**
     * Grand total printed on the totals line.
     */
    private float pdTOTAL;

    private GestorTmpImp gestorIMP;

    /**
     * Scratch buffer for a built footer line; only slot 0 is used here.
     */
    private final String[] pcWL = new String[50];
    /**
     * Body lines per page, filled from slot 0 by TestOcupa; unused slots stay zero.
     */
    private final int[] piLinporPag = new int[50];
    /**
     * Body capacity of a page that also carries the footer (P) and of one that does not (G).
     */
    private int piHuecoP = 0;
    private int piHuecoG = 0;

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
}
