/*
 * Computes one agent's settlement totals from the local SQLite database, shows them on screen and
 * can send them to print. onCreate binds the views and buttons. It then opens the database, builds
 * the data managers, reads the general settings and the agent, and runs Liquida and Pantalla only
 * when every one of those steps succeeds. The pd fields are state shared by Liquida, Pantalla,
 * Imprimir and Limpia, and Liquida adds onto most of them, so Limpia must zero them before Liquida
 * runs again, as onActivityResult does. Imprimir copies what the screen shows into the TmpImp
 * print table and opens the print screen.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedIVA;
import welrozo.bbdd.GestorPenCobro;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

public class FrmLiquiTotalesCGM extends Activity {

    /**
     * Document totals added up by Liquida. The first letters give the document kind, the V letter
     * marks type V rows and the D letter all other types, and the A or B suffix splits rows with
     * fcDos "0" from any other fcDos. For example, pdTPVA sums Pedido rows of type V with fcDos
     * "0" and a blank fcProveedor.
     */
    private float pdTPVA;
    private float pdTPVB;
    private float pdTPDA;
    private float pdTPDB;
    /**
     * Pedido totals for rows whose fcProveedor is not blank, split only by type and not by fcDos.
     */
    private float pdTPNV;
    private float pdTPND;
    private float pdTFVA;
    private float pdTFVB;
    private float pdTFDA;
    private float pdTFDB;
    private float pdTAVA;
    private float pdTAVB;
    private float pdTADA;
    private float pdTADB;
    /**
     * Sum of fdPagado from Factura and Albaran rows with fcDos "0", added for type V and
     * subtracted for other types. pdPAGAB does the same for other fcDos values.
     */
    private float pdPAGA;
    private float pdPAGAB;
    /**
     * Sum of fdEfec, signed and split the same way as pdPAGA and pdPAGAB.
     */
    private float pdEFEC;
    private float pdEFECB;
    private float pdTNV;
    private float pdTND;
    /**
     * Sum of fdCobCobrado from Cobros, split by whether fcCobDos is "0". Every row counts,
     * including each row of a multiple collection.
     */
    private float pdCOBA;
    private float pdCOBB;
    /**
     * Cash from Cobros in which each run of rows with the same nonzero fiCobMultiple counts only
     * once.
     */
    private float pdCOBEFEC;
    /**
     * Net of the non-bank IncDay fdDayImp values, where entries with fcDaySig "2" are subtracted.
     * pdGASE nets fdDayEfe the same way.
     */
    private float pdGAS;
    private float pdGASE;
    /**
     * Minus the sum of the bank IncDay fdDayImp values. It is shown and printed as its absolute
     * value.
     */
    private float pdBAN;
    /**
     * Payment-method totals. Liquida assigns them from its locals at the end, so they are replaced
     * rather than added to, and Limpia does not need to reset them.
     */
    private float pdTar = 0;
    private float pdApp = 0;
    private float pdTal = 0;
    private float pdPag = 0;
    private float pdTran = 0;
    private float pdPic = 0;
    private float pdNEf = 0;
    /**
     * Pending-collection total as returned by gesPenCobr.TotalPendCob().
     */
    private float pdTotalPC;

    /**
     * Containers of the B column. Pantalla may hide them, and ImpB reads lyImp2 to decide whether
     * B amounts are printed.
     */
    private LinearLayout lyImp2;
    private LinearLayout lyCob2;
    private LinearLayout lyTot2;
    private LinearLayout lypenCob2;
    private TextView tvIPV;
    private TextView tvIPD;
    private TextView tvIPNV;
    private TextView tvIPND;
    private TextView tvIFV;
    private TextView tvIFD;
    private TextView tvIAV;
    private TextView tvIAD;
    private TextView tvINV;
    private TextView tvIND;
    private TextView tvIPV2;
    private TextView tvIPD2;
    private TextView tvIPNV2;
    private TextView tvIPND2;
    private TextView tvIFV2;
    private TextView tvIFD2;
    private TextView tvIAV2;
    private TextView tvIAD2;
    private TextView tvINV2;
    private TextView tvIND2;
    private TextView tvICV;
    private TextView tvICA;
    private TextView tvIGA;
    private TextView tvICV2;
    private TextView tvICA2;
    private TextView tvIGA2;
    private TextView tvPV, tvPD, tvPNV, tvPND, tvFV, tvFD, tvAV, tvAD, tvNV, tvND;
    private TextView tvITE, tvITNE, tvITOT, tvITE2, tvITNE2, tvITOT2, tvITIB, tvPendCob;
    private TextView tvITTar, tvITApp, tvITTal, tvITPag, tvITTran, tvITPic;

    private Button btnSalir;
    private Button btnInfo;
    private Button btnImprimir;

    private SQLiteDatabase db;
    private GestorBD myBDAdapter;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    private GestorPedIVA gesPedIVA;
    private GestorPenCobro gesPenCobr;
    private GestorTmpImp gestorIMP;
    /**
     * Count of body rows written by Fila during one Imprimir. It numbers the rows and sets the
     * label height.
     */
    private int piLin;
    private General oGeneral;
    private Agente oAgente;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change to the superclass. The activity keeps its fields and views as
        // they are.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_liquitotalescgm);
        this.lyImp2 = (LinearLayout) this.findViewById(R.id.lyImp2);
        this.lyCob2 = (LinearLayout) this.findViewById(R.id.lyCob2);
        this.lyTot2 = (LinearLayout) this.findViewById(R.id.lyTot2);
        this.lypenCob2 = (LinearLayout) this.findViewById(R.id.lypenCob2);
        this.tvPV = (TextView) this.findViewById(R.id.tvPV);
        this.tvPD = (TextView) this.findViewById(R.id.tvPD);
        this.tvPNV = (TextView) this.findViewById(R.id.tvPNV);
        this.tvPND = (TextView) this.findViewById(R.id.tvPND);
        this.tvFV = (TextView) this.findViewById(R.id.tvFV);
        this.tvFD = (TextView) this.findViewById(R.id.tvFD);
        this.tvAV = (TextView) this.findViewById(R.id.tvAV);
        this.tvAD = (TextView) this.findViewById(R.id.tvAD);
        this.tvNV = (TextView) this.findViewById(R.id.tvNV);
        this.tvND = (TextView) this.findViewById(R.id.tvND);

        this.tvIPV = (TextView) this.findViewById(R.id.tvIPV);
        this.tvIPD = (TextView) this.findViewById(R.id.tvIPD);
        this.tvIPNV = (TextView) this.findViewById(R.id.tvIPNV);
        this.tvIPND = (TextView) this.findViewById(R.id.tvIPND);
        this.tvIFV = (TextView) this.findViewById(R.id.tvIFV);
        this.tvIFD = (TextView) this.findViewById(R.id.tvIFD);
        this.tvIAV = (TextView) this.findViewById(R.id.tvIAV);
        this.tvIAD = (TextView) this.findViewById(R.id.tvIAD);
        this.tvINV = (TextView) this.findViewById(R.id.tvINV);
        this.tvIND = (TextView) this.findViewById(R.id.tvIND);

        this.tvIPV2 = (TextView) this.findViewById(R.id.tvIPV2);
        this.tvIPD2 = (TextView) this.findViewById(R.id.tvIPD2);
        this.tvIPNV2 = (TextView) this.findViewById(R.id.tvIPNV2);
        this.tvIPND2 = (TextView) this.findViewById(R.id.tvIPND2);
        this.tvIFV2 = (TextView) this.findViewById(R.id.tvIFV2);
        this.tvIFD2 = (TextView) this.findViewById(R.id.tvIFD2);
        this.tvIAV2 = (TextView) this.findViewById(R.id.tvIAV2);
        this.tvIAD2 = (TextView) this.findViewById(R.id.tvIAD2);
        this.tvINV2 = (TextView) this.findViewById(R.id.tvINV2);
        this.tvIND2 = (TextView) this.findViewById(R.id.tvIND2);
        this.tvICV = (TextView) this.findViewById(R.id.tvICV);
        this.tvICA = (TextView) this.findViewById(R.id.tvICA);
        this.tvIGA = (TextView) this.findViewById(R.id.tvIGA);
        this.tvICV2 = (TextView) this.findViewById(R.id.tvICV2);
        this.tvICA2 = (TextView) this.findViewById(R.id.tvICA2);
        this.tvIGA2 = (TextView) this.findViewById(R.id.tvIGA2);
        this.tvITE = (TextView) this.findViewById(R.id.tvITE);
        this.tvITNE = (TextView) this.findViewById(R.id.tvITNE);
        this.tvITOT = (TextView) this.findViewById(R.id.tvITOT);
        this.tvITE2 = (TextView) this.findViewById(R.id.tvITE2);
        this.tvITNE2 = (TextView) this.findViewById(R.id.tvITNE2);
        this.tvITOT2 = (TextView) this.findViewById(R.id.tvITOT2);
        this.tvITIB = (TextView) this.findViewById(R.id.tvITIB);
        this.tvPendCob = (TextView) this.findViewById(R.id.tvPendCob);
        this.tvITTar = (TextView) this.findViewById(R.id.tvITTAR);
        this.tvITApp = (TextView) this.findViewById(R.id.tvITAPP);
        this.tvITTal = (TextView) this.findViewById(R.id.tvITTAL);
        this.tvITPag = (TextView) this.findViewById(R.id.tvITPAG);
        this.tvITTran = (TextView) this.findViewById(R.id.tvITTRA);
        this.tvITPic = (TextView) this.findViewById(R.id.tvITPIC);
        this.btnSalir = (Button) this.findViewById(R.id.btnSalir);
        this.btnInfo = (Button) this.findViewById(R.id.btninfo);
        this.btnImprimir = (Button) this.findViewById(R.id.btnImprimir);

        btnSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Salida();
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LanzarGastos();
            }
        });
        btnImprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Imprimir();
            }
        });

        // Each loader depends on the one before it: the managers need db and the agent lookup
        // needs oGeneral.getAge(). The first failure shows its alert and skips Liquida and
        // Pantalla, and it leaves oAgente null, so onActivityResult also does nothing.
        if (AbrirBD()) {
            if (CargaGestores()) {
                if (CargaGenerales()) {
                    if (CargaAgente()) {
                        Liquida();
                        Pantalla();
                    } else {
                        Aviso("Error Cargando Agente");
                    }
                } else {
                    Aviso("Error Cargando Generales");
                }
            } else {
                Aviso("Error Cargando gestores");
            }
        } else {
            Aviso("Error apertura. No existe BD");
        }
    }

    /**
     * Walks three queries for the current agent: document headers, then collections, then the
     * IncDay entries (non-bank and bank). The results go into the pd fields, and local
     * payment-method sums are copied into them at the end.
     */
    private void Liquida() {
        float dTAR;
        float dEFEC;
        float dTOTAL;
        String cPedido;
        int iEjer;
        String cSer;
        int iCen;
        int iTer;
        float dNum = 0;
        float dFinImp;
        float dFinCiva;
        float dFinCreq;
        float dFinFia;
        String cDocDoc;
        String cTipDoc;
        String cProvNE;
        float dPAGA;
        float dApp;
        float dTal;
        float dPag;
        float dTran;
        float dPic;
        float dNEf;
        String cDOS;
        String cQuery;
        Cursor rdr1 = null, rdr = null, rdr2 = null;

        int iMult;
        int iMultO = -1;
        int iApu;
        String cQuery1;
        String cQuery2;
        String cQuery3;

        try {
            // The payment-method locals start at zero and keep adding across both the PedidosCab
            // loop and the Cobros loop, so each final value covers documents and collections
            // together.
            dTAR = dEFEC = dApp = dPag = dTal = dTran = dPic = dNEf = 0;
            cTipDoc = "";
            cDocDoc = "";
            // The agent is written as three digits, so agent 7 becomes 007. The 'Anulado   '
            // literal includes its trailing spaces, so only values stored with exactly that
            // padding are excluded.
            cQuery = "SELECT fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDos, fdFinImp, fdFinCiva, fdFinCreq,fdFianza, fcDocDoc, fcTipoDoc, fcProveedor, fdPagado, fdEfec, fdFacAppsMovil, fdFacTarjeta, fdFacTalon, fdFacPagare, fdFacTransferencia, fdFacPicos, fdFacOtros FROM PedidosCab WHERE PedidosCab.fcDocDoc <> 'Anulado   ' AND PedidosCab.fiAge = " + String.format(Locale.getDefault(), "%03d", this.oGeneral.getAge());
            rdr1 = db.rawQuery(cQuery, null);
            if (rdr1.moveToFirst()) {
                do {
                    cPedido = rdr1.getString(0);
                    iEjer = rdr1.getInt(1);
                    cSer = rdr1.getString(2);
                    iCen = rdr1.getInt(3);
                    iTer = rdr1.getInt(4);
                    dNum = rdr1.getFloat(5);
                    dFinImp = rdr1.getFloat(7);
                    dFinCiva = rdr1.getFloat(8);
                    dFinCreq = rdr1.getFloat(9);
                    dFinFia = rdr1.getFloat(10);
                    cDOS = rdr1.getString(6);
                    // fcDocDoc is trimmed once here so the later equals checks against "Pedido",
                    // "Factura" and the others match padded values. Type and fcDos are trimmed at
                    // each check instead. A null in any of these makes trim throw, which lands in
                    // the catch.
                    cDocDoc = rdr1.getString(11).trim();
                    cTipDoc = rdr1.getString(12);
                    cProvNE = rdr1.getString(13);
                    dPAGA = rdr1.getFloat(14);
                    dEFEC = rdr1.getFloat(15);
                    // These are added for every non-cancelled document of any kind. The indexes
                    // follow the SELECT order: 16 is fdFacAppsMovil and 17 is fdFacTarjeta.
                    dTAR = dTAR + rdr1.getFloat(17);
                    dApp = dApp + rdr1.getFloat(16);
                    dTal = dTal + rdr1.getFloat(18);
                    dPag = dPag + rdr1.getFloat(19);
                    dTran = dTran + rdr1.getFloat(20);
                    dPic = dPic + rdr1.getFloat(21);
                    dNEf = dNEf + rdr1.getFloat(22);

                    // The total returned for this header's key and its fdFin and fdFianza values
                    // is rounded to two decimals before it is added, so each document adds its
                    // rounded amount.
                    dTOTAL = this.gesPedIVA.TOTALIZA(cPedido, iEjer, cSer, iCen, iTer, dNum, dFinImp, dFinCiva, dFinCreq, dFinFia);
                    dTOTAL = MdShared.Redondea(dTOTAL, 2);

                    //PEDIDOS
                    if (cDocDoc.equals("Pedido")) {
                        // A Pedido with a blank provider goes into the A or B totals according to
                        // fcDos. One with a provider goes into the NE totals whatever its fcDos.
                        // For example, type D with fcDos "1" and a blank provider goes to pdTPDB.
                        if (cProvNE.trim().equals("")) {
                            if (cTipDoc.trim().equals("V")) {
                                if (cDOS.trim().equals("0")) {
                                    this.pdTPVA += dTOTAL;
                                } else {
                                    this.pdTPVB += dTOTAL;
                                }
                            } else {
                                if (cDOS.trim().equals("0")) {
                                    this.pdTPDA += dTOTAL;
                                } else {
                                    this.pdTPDB += dTOTAL;
                                }
                            }
                        } else {
                            if (cTipDoc.trim().equals("V")) {
                                this.pdTPNV += dTOTAL;
                            } else {
                                this.pdTPND += dTOTAL;
                            }
                        }
                    }

                    // Type V adds fdPagado and fdEfec and other types subtract them. For example,
                    // a V invoice paid 100 and a D invoice paid 30, both with fcDos "0", leave
                    // pdPAGA at 70.
                    if (cDocDoc.equals("Factura")) {
                        if (cTipDoc.trim().equals("V")) {
                            if (cDOS.trim().equals("0")) {
                                this.pdTFVA += dTOTAL;
                                this.pdPAGA += dPAGA;
                                this.pdEFEC += dEFEC;
                            } else {
                                this.pdTFVB += dTOTAL;
                                this.pdPAGAB += dPAGA;
                                this.pdEFECB += dEFEC;
                            }
                        } else {
                            if (cDOS.trim().equals("0")) {
                                this.pdTFDA += dTOTAL;
                                this.pdPAGA -= dPAGA;
                                this.pdEFEC -= dEFEC;
                            } else {
                                this.pdTFDB += dTOTAL;
                                this.pdPAGAB -= dPAGA;
                                this.pdEFECB -= dEFEC;
                            }
                        }
                    }

                    // Albaran rows follow exactly the same rules as Factura rows and feed the same
                    // paid and cash totals.
                    if (cDocDoc.equals("Albaran")) {
                        if (cTipDoc.trim().equals("V")) {
                            if (cDOS.trim().equals("0")) {
                                this.pdTAVA += dTOTAL;
                                this.pdPAGA += dPAGA;
                                this.pdEFEC += dEFEC;
                            } else {
                                this.pdTAVB += dTOTAL;
                                this.pdPAGAB += dPAGA;
                                this.pdEFECB += dEFEC;
                            }
                        } else {
                            if (cDOS.trim().equals("0")) {
                                this.pdTADA += dTOTAL;
                                this.pdPAGA -= dPAGA;
                                this.pdEFEC -= dEFEC;
                            } else {
                                this.pdTADB += dTOTAL;
                                this.pdPAGAB -= dPAGA;
                                this.pdEFECB -= dEFEC;
                            }
                        }
                    }

                    // Nota Entrega rows add only to the document totals. Their paid and cash
                    // amounts are not counted.
                    if (cDocDoc.equals("Nota Entrega")) {
                        if (cTipDoc.trim().equals("V")) {
                            this.pdTNV += dTOTAL;
                        } else {
                            this.pdTND += dTOTAL;
                        }
                    }
                } while (rdr1.moveToNext());
            }
            // Closed here on the normal path. The catch closes whichever cursor is still open if a
            // step throws.
            rdr1.close();

            //COBROS
            cQuery1 = "SELECT fcCobDos, fdCobCobrado, fdCobEfectivo, fdCobTarjeta, fdCobAppsMovil, fdCobTalon,  fdCobPagare, fdCobTransferencia, fdCobPicos, fdCobOtros, fiCobMultiple, fiCobApunte FROM Cobros WHERE fiCobAgente = " + String.format(Locale.getDefault(), "%03d", this.oGeneral.getAge());
            rdr = db.rawQuery(cQuery1, null);
            if (rdr.moveToFirst()) {
                do {
                    cDOS = rdr.getString(0);
                    // The collected amount always goes to A or B by fcCobDos, before the
                    // multiple-collection check.
                    if (cDOS.trim().equals("0")) {
                        this.pdCOBA += rdr.getFloat(1);
                    } else {
                        this.pdCOBB += rdr.getFloat(1);
                    }

                    iMult = rdr.getInt(10);
                    // fiCobMultiple 0 marks a standalone collection, whose cash always counts. If
                    // fiCobApunte is nonzero and all seven method columns are zero, the whole
                    // collected amount counts as pagare. For example, apunte 5 with 40 collected
                    // and no methods gives dPag += 40.
                    if (iMult == 0) {
                        this.pdCOBEFEC += rdr.getFloat(2);
                        iApu = rdr.getInt(11);

                        if (iApu != 0) {
                            if (rdr.getFloat(3) == 0 && rdr.getFloat(4) == 0 && rdr.getFloat(5) == 0 && rdr.getFloat(6) == 0 && rdr.getFloat(7) == 0 && rdr.getFloat(8) == 0 && rdr.getFloat(9) == 0) {
                                dPag = dPag + rdr.getFloat(1);
                            } else {
                                dTAR = dTAR + rdr.getFloat(3);
                                dApp = dApp + rdr.getFloat(4);
                                dTal = dTal + rdr.getFloat(5);
                                dPag = dPag + rdr.getFloat(6);
                                dTran = dTran + rdr.getFloat(7);
                                dPic = dPic + rdr.getFloat(8);
                                dNEf = dNEf + rdr.getFloat(9);
                            }
                        } else {
                            // With fiCobApunte 0, the method columns are added as stored, even
                            // when they are all zero.
                            dTAR = dTAR + rdr.getFloat(3);
                            dApp = dApp + rdr.getFloat(4);
                            dTal = dTal + rdr.getFloat(5);
                            dPag = dPag + rdr.getFloat(6);
                            dTran = dTran + rdr.getFloat(7);
                            dPic = dPic + rdr.getFloat(8);
                            dNEf = dNEf + rdr.getFloat(9);
                        }

                    } else {
                        // Multiple collections share one payment: count it only once per group
                        if (iMultO != iMult) {
                            this.pdCOBEFEC += rdr.getFloat(2);
                            iMultO = iMult;
                            dTAR = dTAR + rdr.getFloat(3);
                            dApp = dApp + rdr.getFloat(4);
                            dTal = dTal + rdr.getFloat(5);
                            dPag = dPag + rdr.getFloat(6);
                            dTran = dTran + rdr.getFloat(7);
                            dPic = dPic + rdr.getFloat(8);
                            dNEf = dNEf + rdr.getFloat(9);
                        }
                    }
                } while (rdr.moveToNext());
            }
            rdr.close();

            // Non-bank entries. For example, an entry of 20 with fcDaySig "1" and one of 5 with
            // fcDaySig "2" give pdGAS 15.
            cQuery2 = "SELECT fdDayImp, fdDayEfe, fcDaySig FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", this.oGeneral.getAge()) + " AND fcDayBanco = '0'";
            rdr2 = db.rawQuery(cQuery2, null);
            if (rdr2.moveToFirst()) {
                do {
                    if (rdr2.getString(2).trim().equals("2")) {
                        this.pdGAS = this.pdGAS - rdr2.getFloat(0);
                        this.pdGASE = this.pdGASE - rdr2.getFloat(1);
                    } else {
                        this.pdGAS += rdr2.getFloat(0);
                        this.pdGASE += rdr2.getFloat(1);
                    }
                } while (rdr2.moveToNext());
            }
            rdr2.close();

            // Bank entries subtract fdDayImp whatever fcDaySig holds, and fdDayEfe is not read.
            // Positive amounts therefore leave pdBAN negative or zero.
            cQuery3 = "SELECT fdDayImp, fdDayEfe, fcDaySig FROM IncDay WHERE fiDayAge = " + String.format(Locale.getDefault(), "%03d", this.oGeneral.getAge()) + " AND fcDayBanco = '1'";
            rdr2 = db.rawQuery(cQuery3, null);
            if (rdr2.moveToFirst()) {
                do {
                    this.pdBAN = this.pdBAN - rdr2.getFloat(0);
                } while (rdr2.moveToNext());
            }
            rdr2.close();

            // The payment-method fields are assigned only after all three queries succeed. After
            // an exception they keep their earlier values.
            this.pdTar = dTAR;
            this.pdApp = dApp;
            this.pdTal = dTal;
            this.pdPag = dPag;
            this.pdTran = dTran;
            this.pdPic = dPic;
            this.pdNEf = dNEf;

            pdTotalPC = gesPenCobr.TotalPendCob();

        } catch (Exception e) {
            // On any failure the open cursors are closed and an alert is shown. The pd fields keep
            // whatever was added before the failure, and Pantalla still runs after this in both
            // callers.
            if (rdr1 != null && !rdr1.isClosed()) rdr1.close();
            if (rdr != null && !rdr.isClosed()) rdr.close();
            if (rdr2 != null && !rdr2.isClosed()) rdr2.close();
            Aviso("Error generando liquidacion");
        }
    }

    /**
     * Writes each total with two decimals, then hides the B column and the rows the agent does not
     * use. Views that are hidden stay hidden on later calls, because nothing here sets them
     * visible again.
     */
    private void Pantalla() {
        float dEfecTotal;
        boolean lmostrar;

        this.tvIPV.setText(MdShared.fFormataVer(this.pdTPVA, 2));
        this.tvIPD.setText(MdShared.fFormataVer(this.pdTPDA, 2));
        this.tvIPNV.setText(MdShared.fFormataVer(this.pdTPNV, 2));
        this.tvIPND.setText(MdShared.fFormataVer(this.pdTPND, 2));

        this.tvIFV.setText(MdShared.fFormataVer(this.pdTFVA, 2));
        this.tvIFD.setText(MdShared.fFormataVer(this.pdTFDA, 2));
        this.tvIAV.setText(MdShared.fFormataVer(this.pdTAVA, 2));
        this.tvIAD.setText(MdShared.fFormataVer(this.pdTADA, 2));
        this.tvINV.setText(MdShared.fFormataVer(this.pdTNV, 2));
        this.tvIND.setText(MdShared.fFormataVer(this.pdTND, 2));

        this.tvIPV2.setText(MdShared.fFormataVer(this.pdTPVB, 2));
        this.tvIPD2.setText(MdShared.fFormataVer(this.pdTPDB, 2));
        // Supplier pedidos and delivery notes have no B split, so their B cells are blank.
        this.tvIPNV2.setText("");
        this.tvIPND2.setText("");

        this.tvIFV2.setText(MdShared.fFormataVer(this.pdTFVB, 2));
        this.tvIFD2.setText(MdShared.fFormataVer(this.pdTFDB, 2));
        this.tvIAV2.setText(MdShared.fFormataVer(this.pdTAVB, 2));
        this.tvIAD2.setText(MdShared.fFormataVer(this.pdTADB, 2));
        this.tvINV2.setText("");
        this.tvIND2.setText("");
        this.tvICV.setText(MdShared.fFormataVer(this.pdPAGA, 2));

        this.tvICA.setText(MdShared.fFormataVer(this.pdCOBA, 2));
        this.tvIGA.setText(MdShared.fFormataVer(this.pdGAS, 2));
        this.tvICV2.setText(MdShared.fFormataVer(this.pdPAGAB, 2));
        this.tvICA2.setText(MdShared.fFormataVer(this.pdCOBB, 2));
        // Cash = net document cash + collection cash + non-bank expense cash. For example, 120 +
        // 30 + 0 = 150. With a bank deposit of 100 (pdBAN = -100), the Total cell shows 50.
        dEfecTotal = this.pdEFEC + this.pdCOBEFEC + this.pdGASE;
        this.tvITE.setText(MdShared.fFormataVer(dEfecTotal, 2));
        this.tvITTar.setText(MdShared.fFormataVer(this.pdTar, 2));
        this.tvITApp.setText(MdShared.fFormataVer(this.pdApp, 2));
        this.tvITTal.setText(MdShared.fFormataVer(this.pdTal, 2));
        this.tvITPag.setText(MdShared.fFormataVer(this.pdPag, 2));
        this.tvITTran.setText(MdShared.fFormataVer(this.pdTran, 2));
        this.tvITPic.setText(MdShared.fFormataVer(this.pdPic, 2));

        this.tvITIB.setText(MdShared.fFormataVer(Math.abs(this.pdBAN), 2));
        this.tvITNE.setText(MdShared.fFormataVer(this.pdNEf, 2));
        this.tvITOT.setText(MdShared.fFormataVer(dEfecTotal - Math.abs(this.pdBAN), 2));
        this.tvITE2.setText("");
        this.tvITNE2.setText("");
        this.tvITOT2.setText("");
        this.tvPendCob.setText(MdShared.fFormataVer(this.pdTotalPC, 2));

        // The B column stays only if the first character of getGesDOS is "1" and at least one B
        // total, including pdCOBB and pdPAGAB, is nonzero. pdEFECB is not checked.
        lmostrar = true;

        if (!this.oGeneral.getGesDOS().substring(0, 1).trim().equals("1")) {
            lmostrar = false;
        }
        if (this.pdTPVB == 0 && this.pdTPDB == 0 && this.pdTFVB == 0 && this.pdTFDB == 0 && this.pdTAVB == 0 && this.pdTADB == 0 && this.pdPAGAB == 0 && this.pdCOBB == 0) {
            lmostrar = false;
        }

        if (!lmostrar) {
            this.lyImp2.setVisibility(View.GONE);
            this.lyCob2.setVisibility(View.GONE);
            this.lyTot2.setVisibility(View.GONE);
            this.lypenCob2.setVisibility(View.GONE);
        }


        // Agent flags: the first character of getPED at "0" hides every pedido row, and its sixth
        // character at "0" hides only the supplier pedido rows. The first character of getNE hides
        // the delivery notes, and the first character of getFAC hides both invoices and albaranes.
        // Fila skips hidden rows, so these flags also decide what is printed.
        if (this.oAgente.getPED().substring(0, 1).equals("0")) {
            this.tvPV.setVisibility(View.GONE);
            this.tvPD.setVisibility(View.GONE);
            this.tvPNV.setVisibility(View.GONE);
            this.tvPND.setVisibility(View.GONE);

            this.tvIPV.setVisibility(View.GONE);
            this.tvIPD.setVisibility(View.GONE);
            this.tvIPV2.setVisibility(View.GONE);
            this.tvIPD2.setVisibility(View.GONE);

            this.tvIPNV.setVisibility(View.GONE);
            this.tvIPND.setVisibility(View.GONE);
            this.tvIPNV2.setVisibility(View.GONE);
            this.tvIPND2.setVisibility(View.GONE);

        }
        // substring(5, 6) needs getPED to hold at least six characters.
        if (this.oAgente.getPED().substring(5, 6).equals("0")) {
            this.tvPNV.setVisibility(View.GONE);
            this.tvPND.setVisibility(View.GONE);
            this.tvIPNV.setVisibility(View.GONE);
            this.tvIPND.setVisibility(View.GONE);
            this.tvIPNV2.setVisibility(View.GONE);
            this.tvIPND2.setVisibility(View.GONE);
        }
        if (this.oAgente.getNE().substring(0, 1).equals("0")) {
            this.tvNV.setVisibility(View.GONE);
            this.tvND.setVisibility(View.GONE);
            this.tvINV.setVisibility(View.GONE);
            this.tvIND.setVisibility(View.GONE);
        }
        if (this.oAgente.getFAC().substring(0, 1).equals("0")) {
            this.tvFV.setVisibility(View.GONE);
            this.tvFD.setVisibility(View.GONE);
            this.tvAV.setVisibility(View.GONE);
            this.tvAD.setVisibility(View.GONE);

            this.tvIFV.setVisibility(View.GONE);
            this.tvIFD.setVisibility(View.GONE);
            this.tvIAV.setVisibility(View.GONE);
            this.tvIAD.setVisibility(View.GONE);

            this.tvIFV2.setVisibility(View.GONE);
            this.tvIFD2.setVisibility(View.GONE);
            this.tvIAV2.setVisibility(View.GONE);
            this.tvIAD2.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception while building the helper or getting the database returns false, and onCreate
     * then shows the no-database alert.
     */
    public boolean AbrirBD() {
        try {
            this.myBDAdapter = new GestorBD(this);
            this.db = this.myBDAdapter.getWritableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the database and its helper before finishing. onDestroy then finds the database
     * closed and skips the second close.
     */
    private void Salida() {
        if (this.db != null) {
            this.db.close();
            this.myBDAdapter.close();
        }
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The isOpen check keeps this from closing again after Salida has already closed the
        // database.
        if (this.db != null && this.db.isOpen()) {
            this.db.close();
            this.myBDAdapter.close();
        }
        super.onDestroy();
    }

    /**
     * Needs db from AbrirBD. gestorIMP is not built here but in each Imprimir call.
     */
    private boolean CargaGestores() {
        try {
            this.gestorGEN = new GestorGeneral(this.db);
            this.gestorAGE = new GestorAgente(this.db);
            this.gesPedIVA = new GestorPedIVA(this.db);
            this.gesPenCobr = new GestorPenCobro(this.db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaGenerales() {
        try {
            // A null result counts as failure, the same as an exception.
            this.oGeneral = this.gestorGEN.leeGeneral();
            if (this.oGeneral != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean CargaAgente() {
        try {
            // The agent is looked up by the code in the general settings, so CargaGenerales must
            // succeed first.
            this.oAgente = this.gestorAGE.leeAgente(this.oGeneral.getAge());
            return this.oAgente != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a non-cancelable alert that only its button closes. show() does not block, so the
     * caller carries on at once.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Teradroid (Acme)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the expenses screen with banco set to true. Whatever it returns, onActivityResult
     * recalculates and redraws the totals when the agent was loaded.
     */
    private void LanzarGastos() {
        Intent i = new Intent(this, FrmVPGastos.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("banco", true);
        i.putExtras(bundle);
        // Request code 1. onActivityResult does not check the request code or the result code.
        this.startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.oAgente == null) {
            return;
        }
        // Limpia must run before Liquida, because Liquida adds onto the fields. Without it, every
        // total would double each time the expenses screen returns.
        Limpia();
        Liquida();
        Pantalla();
    }

    /**
     * Zeroes every field that Liquida adds to. The payment-method fields are left alone because
     * Liquida assigns them.
     */
    private void Limpia() {
        this.pdTPVA = 0;
        this.pdTPVB = 0;
        this.pdTPDA = 0;
        this.pdTPDB = 0;
        this.pdTPNV = 0;
        this.pdTPND = 0;
        this.pdTFVA = 0;
        this.pdTFVB = 0;
        this.pdTFDA = 0;
        this.pdTFDB = 0;
        this.pdTAVA = 0;
        this.pdTAVB = 0;
        this.pdTotalPC = 0;
        this.pdTADA = 0;
        this.pdTADB = 0;
        this.pdPAGA = 0;
        this.pdEFEC = 0;
        this.pdPAGAB = 0;
        this.pdEFECB = 0;
        this.pdTNV = 0;
        this.pdTND = 0;
        this.pdCOBA = 0;
        this.pdCOBB = 0;
        this.pdCOBEFEC = 0;
        this.pdGAS = 0;
        this.pdGASE = 0;
        this.pdBAN = 0;
    }

    /**
     * Writes the totals on screen to TmpImp as FrmImpriLiquida reads it (C/D header, body rows L
     * documents, M collections and expenses, R summary, V footer) and starts FrmImpriLiquida.
     * Rows hidden on screen are left out; B amounts are printed only while the B column shows.
     */
    private void Imprimir() {
        // Same cash formula as in Pantalla, so the printed Efectivo matches the screen.
        float dEfecTotal = this.pdEFEC + this.pdCOBEFEC + this.pdGASE;
        try {
            // Built on the open db at each print. Acera runs before any row is written.
            gestorIMP = new GestorTmpImp(db);
            gestorIMP.Acera();
            // Reset so body rows are numbered from 1 on every print and the height counts only
            // this print's rows.
            piLin = 0;
            // The printers append the page number to the C row numbered 8.
            gestorIMP.GrabaTmp("C", 8, "s", MdShared.RPAD("Liquidacion " + FrmImpriLiquida.getFechaActual(), 34), "", "", "", "", "", "", "", "", "", 0);
            // The agent code fills a three-character field, so 7 is written as two spaces then 7.
            gestorIMP.GrabaTmp("D", 1, "", "Agente: " + String.format(Locale.getDefault(), "%3d", oAgente.getCodigo()) + " - " + oAgente.getNom().trim(), "", "", "", "", "", "", "", "", "", 0);
            // Title rows pass a null view, so they are always written. The B title appears only
            // while the B column shows.
            Fila("L", "s", null, 0, "Documento", "", "Importe", ImpB("Importe B"));
            Fila("L", "", tvIPV, pdTPVA, "Pedidos venta", "", Imp(pdTPVA), ImpB(Imp(pdTPVB)));
            Fila("L", "", tvIPD, pdTPDA, "Pedidos devolucion", "", Imp(pdTPDA), ImpB(Imp(pdTPDB)));
            // Supplier pedido and delivery-note rows pass no B value, so their printed lines end
            // after the A amount.
            Fila("L", "", tvIPNV, pdTPNV, "Pedidos NE venta", "", Imp(pdTPNV));
            Fila("L", "", tvIPND, pdTPND, "Pedidos NE devol.", "", Imp(pdTPND));
            Fila("L", "", tvIFV, pdTFVA, "Facturas venta", "", Imp(pdTFVA), ImpB(Imp(pdTFVB)));
            Fila("L", "", tvIFD, pdTFDA, "Facturas devolucion", "", Imp(pdTFDA), ImpB(Imp(pdTFDB)));
            Fila("L", "", tvIAV, pdTAVA, "Albaranes venta", "", Imp(pdTAVA), ImpB(Imp(pdTAVB)));
            Fila("L", "", tvIAD, pdTADA, "Albaranes devol.", "", Imp(pdTADA), ImpB(Imp(pdTADB)));
            Fila("L", "", tvINV, pdTNV, "Notas entrega venta", "", Imp(pdTNV));
            Fila("L", "", tvIND, pdTND, "Notas entrega devol.", "", Imp(pdTND));
            Fila("M", "s", null, 0, "Cobros y gastos", "Importe", ImpB("Importe B"));
            // M and R rows pass a null view, so they are always written. M rows put the amount in
            // the second value and L rows in the third. Empty values are skipped, so the printed
            // line looks the same, but the PDF columns differ.
            Fila("M", "", null, pdPAGA, "Cobrado documentos", Imp(pdPAGA), ImpB(Imp(pdPAGAB)));
            Fila("M", "", null, pdCOBA, "Cobros", Imp(pdCOBA), ImpB(Imp(pdCOBB)));
            Fila("M", "", null, pdGAS, "Gastos", Imp(pdGAS));
            Fila("R", "s", null, 0, "Resumen", "", "Importe");
            Fila("R", "", null, dEfecTotal, "Efectivo", "", Imp(dEfecTotal));
            Fila("R", "", null, pdTar, "Tarjeta", "", Imp(pdTar));
            Fila("R", "", null, pdApp, "Apps movil", "", Imp(pdApp));
            Fila("R", "", null, pdTal, "Talon", "", Imp(pdTal));
            Fila("R", "", null, pdPag, "Pagare", "", Imp(pdPag));
            Fila("R", "", null, pdTran, "Transferencia", "", Imp(pdTran));
            Fila("R", "", null, pdPic, "Picos", "", Imp(pdPic));
            Fila("R", "", null, pdNEf, "Otros", "", Imp(pdNEf));
            Fila("R", "", null, Math.abs(pdBAN), "Ingreso banco", "", Imp(Math.abs(pdBAN)));
            Fila("R", "", null, dEfecTotal - Math.abs(pdBAN), "Total", "", Imp(dEfecTotal - Math.abs(pdBAN)));
            Fila("R", "", null, pdTotalPC, "Pendiente cobro", "", Imp(pdTotalPC));
            // Footer of three rows: a signature caption indented by 20 spaces, then two blank
            // rows.
            gestorIMP.GrabaTmp("V", 1, "", MdShared.Repite(" ", 20) + "Conforme Vendedor", "", "", "", "", "", "", "", "", "", 0);
            gestorIMP.GrabaTmp("V", 2, "", "", "", "", "", "", "", "", "", "", "", 0);
            gestorIMP.GrabaTmp("V", 3, "", "", "", "", "", "", "", "", "", "", "", 0);
        } catch (Exception e) {
            // On failure the print screen is not opened. Rows already written are not removed
            // here.
            Aviso("Error generando impresion");
            return;
        }
        // ZPL label length: fields start at 50 dots and take 25 each; the header's two rows and
        // the three titles are underlined by one more field each, and the footer has three rows.
        Intent i = new Intent(this, FrmImpriLiquida.class);
        // For example, with every row visible, piLin is 11 L + 4 M + 12 R = 27, so the height is
        // 50 + 25 × 37 = 975.
        i.putExtra("altura", 50 + 25 * (2 + 2 + piLin + 3 + 3));
        startActivity(i);
    }

    /**
     * One body row, numbered 1, 2, ... in the order FrmImpriLiquida reads them (L, M, R):
     * fcImpTx is the printers' line (first column in 20 characters, the others in 10), fcImpT1
     * to fcImpT9 the PDF's columns, fdImpo the row's amount. Left out when tvVer is hidden.
     */
    private void Fila(String cTip, String cCond, TextView tvVer, float dImp, String... c) {
        if (tvVer != null && tvVer.getVisibility() != View.VISIBLE) return;
        // Nine slots for fcImpT1 to fcImpT9. Passing more than nine values would go past the
        // array, and Imprimir's catch would turn that into its error alert.
        String[] cT = {"", "", "", "", "", "", "", "", ""};
        // Every caller passes at least the row's concept in c[0].
        String cTx = MdShared.RPAD(c[0], 20);
        for (int x = 0; x < c.length; x++) {
            cT[x] = c[x];
            // Empty values add nothing to the printer line. For example, an L row becomes the
            // concept padded to 20 plus the amount padded to 10, so a blank B value adds no width.
            if (x > 0 && !c[x].equals("")) cTx += MdShared.LPAD(c[x], 10);
        }
        // piLin is incremented before the write, so the first body row is numbered 1.
        gestorIMP.GrabaTmp(cTip, ++piLin, cCond, cTx, cT[0], cT[1], cT[2], cT[3], cT[4], cT[5], cT[6], cT[7], cT[8], dImp);
    }

    private String Imp(float dImp) {
        // Same two-decimal format the screen uses, so printed amounts match the displayed ones.
        return MdShared.fFormataVer(dImp, 2);
    }

    private String ImpB(String c) {
        // Depends on Pantalla having already run. Once the B column is hidden, B titles and
        // amounts become empty and Fila leaves them out of the printed line.
        return this.lyImp2.getVisibility() == View.VISIBLE ? c : "";
    }
}
