package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.bbdd.GestorAlmaWWTRZ;
import welrozo.bbdd.GestorAlmacenTRZ;
import welrozo.bbdd.GestorPedLinTRZ;
import welrozo.bbdd.GestorResiduos;
import welrozo.beans.Agente;
import welrozo.beans.Articulo;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.Residuos;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFicha  extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    private Articulo oArticulo;
    private Residuos oResiduos;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private General oGeneral;

    private PedidosLin oPedidosLin;

    private Articulo oArtEnv;

    private static String pcShPedido;
    private SQLiteDatabase db;
    private GestorAlmacenTRZ gestorALMATRZ;
    private GestorResiduos gestorTR;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorAlmaWWTRZ gestorALMAWWTRZ;
    private int piDeciPre, piDeciCan, piDeciDto;
    private String pcTipoTRZ;

    float pdCanAntes;
    int piUndAntes;
    String pcRecuAntes;

    private boolean RegrabaLinea(PedidosLin oPedidosLin) {
        int iGrupoTR=0, iTipoTR=0;
        float dImpTR=0;
        float ldzzEnvAlmTar = (float) 0.0 ;
        float ldzzEnvBasTar = (float) 0.0 ;
        float ldzzEnvLogTar = (float) 0.0 ;
        float ldzzEnvComTar = (float) 0.0 ;
        float ldzzEnvCsmTar = (float) 0.0 ;
        float ldzzEnvPesTar = (float) 0.0 ;

        String lczzEnvAlmTav = "0" ;
        String lczzEnvBasTav = "0" ;
        String lczzEnvLogTav = "0" ;
        String lczzEnvComTav = "0" ;
        String lczzEnvCsmTav = "0" ;
        String lczzEnvPesTav = "0" ;



        boolean lOK = true;
        boolean lOKFinal = lOK;

        String cCommand;
        String cComm1 = "";
        String cComm2 = "";
        String cComm3 = "";

        String cComm4 = "";
        String cComm5 = "";

        String cCommTmp;
        Cursor rdrTmp;


        try {
            if (oAgente.getCAM().substring(8,9).trim().equals("0") || (!oPedidosCab.getTipoTR().trim().equals("0") && !oPedidosCab.getTR().trim().equals("0"))) {
                //Grupos TR
                iGrupoTR = oPedidosLin.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);
                if (oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                } else {
                    iTipoTR=0;
                    dImpTR=0;
                }
            }


            if (!oPedidosCab.getDocDoc().trim().equals("Pedido") && !oGeneral.getEnvases().trim().equals("0"))
            {
                // DATOS DE ENVASES
                // Peso de Envase Almacén
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1")) {
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm()))) {
                        ldzzEnvAlmTar = oArtEnv.getTara();
                        lczzEnvAlmTav = oArtEnv.getVArTara();
                    }
                }

                // Peso de Envase Bases
                if (!oArticulo.getEBas().trim().equals("")) {
                    if (!oArticulo.getEBas().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas()))) {
                            ldzzEnvBasTar = oArtEnv.getTara();
                            lczzEnvBasTav = oArtEnv.getVArTara();
                        }
                    }
                }

                // Peso de Envase Logístico
                if (!oArticulo.getELog().trim().equals("")) {
                    if (!oArticulo.getELog().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog()))) {
                            ldzzEnvLogTar = oArtEnv.getTara();
                            lczzEnvLogTav = oArtEnv.getVArTara();
                        }
                    }
                }

                // Peso de Envase Comercial
                if (!oArticulo.getECom().trim().equals("")) {
                    if (!oArticulo.getECom().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom()))) {
                            ldzzEnvComTar = oArtEnv.getTara();
                            lczzEnvComTav = oArtEnv.getVArTara();
                        }
                    }
                }

                // Peso de Consumo
                if (!oArticulo.getECsm().trim().equals("")) {
                    if (!oArticulo.getECsm().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm()))) {
                            ldzzEnvCsmTar = oArtEnv.getTara();
                            lczzEnvCsmTav = oArtEnv.getVArTara();


                        }
                    }
                }

                // Peso de Envase EPes
                if (!oArticulo.getEPes().trim().equals("")) {
                    if (!oArticulo.getEPes().trim().equals("-1")) {
                        if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes()))) {
                            ldzzEnvPesTar = oArtEnv.getTara();
                            lczzEnvPesTav = oArtEnv.getVArTara();
                        }
                    }
                }


            }
            oPedidosLin.setEnvAlmTar(ldzzEnvAlmTar);
            oPedidosLin.setEnvBasTar(ldzzEnvBasTar);
            oPedidosLin.setEnvLogTar(ldzzEnvLogTar);
            oPedidosLin.setEnvComTar(ldzzEnvComTar);
            oPedidosLin.setEnvCsmTar(ldzzEnvCsmTar);
            oPedidosLin.setEnvPesTar(ldzzEnvPesTar);

            oPedidosLin.setEnvAlmTaV(lczzEnvAlmTav);
            oPedidosLin.setEnvBasTaV(lczzEnvBasTav);
            oPedidosLin.setEnvLogTaV(lczzEnvLogTav);
            oPedidosLin.setEnvComTaV(lczzEnvComTav);
            oPedidosLin.setEnvCsmTaV(lczzEnvCsmTav);
            oPedidosLin.setEnvPesTaV(lczzEnvPesTav);


            // Descuentos y Ofertas Comerciales
            //  CÓDIGOS PROMOCIONALES PARA ENTRADAS DE MERCANCIA AUTOMATICOS (CAMPO PROM=4)
            // Cogio el valor del de la cabecera....
            if (!oGeneral.getcVar2().substring(6,7).trim().equals("0") && oPedidosCab.getdDtoMer()!=0 && oPedidosCab.getDos().trim().equals("0")) {
                if (oPedidosLin.getOfeCla().trim().equals("") || oPedidosLin.getOfe().trim().equals("0")) {
                    if (oPedidosLin.getPrECla().trim().equals("") || oPedidosLin.getPrE().trim().equals("0")) {
                        if (oPedidosLin.getCoECla().trim().equals("") || oPedidosLin.getCoE().trim().equals("0")) {
                            if ((oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan()<0) || (!oPedidosCab.getTipoDoc().trim().equals("V") && oPedidosLin.getCan()>0)) {
                                if (oPedidosLin.getDto()==0 && oPedidosLin.getProm()==0 && oPedidosCab.getProveedor().trim().equals("")) {
                                    oPedidosLin.setTDto("%");
                                    oPedidosLin.setDto(oPedidosCab.getdDtoMer());
                                    oPedidosLin.setProm(0);
                                    if (oGeneral.getcVar2().substring(6, 7).trim().equals("2")) {
                                        oPedidosLin.setProm(4);
                                    }
                                }
                            }
                        }
                    }
                }
            }





/// FIN NUEVOS DATOS A GRABAR...............
    // GRABAMOS LINEA.
            cComm1 = "SELECT fcArticulo FROM PedidosLin WHERE PedidosLin.fcPed = '" + oPedidosLin.getPed() + "'" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                    " AND PedidosLin.fcSer = '" + oPedidosLin.getSer() + "'" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",",".") +
                    " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                    " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());
            // Solo se regraba si la linea ya existe
            if (ExecuteScalar(cComm1) > 0) {
                cComm1 = "UPDATE PedidosLin SET " +
                        "fiUnd = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getUnd()) +
                        ", fdCANAlm = " + FloatToString(oPedidosLin.getCANAlm(), 2) +
                        ", fdCANBas = " + FloatToString(oPedidosLin.getCANBas(), 2) +
                        ", fdCANLog = " + FloatToString(oPedidosLin.getCANLog(), 2) +
                        ", fdCANCom = " + FloatToString(oPedidosLin.getCANCom(), 2) +
                        ", fdCANCsm = " + FloatToString(oPedidosLin.getCANCsm(), 2) +
                        ", fdCan = " + FloatToString(oPedidosLin.getCan(), piDeciCan);
                String cDtoLin;
                if (oPedidosLin.getTDto().trim().equals("I")) {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciPre);
                } else {
                    cDtoLin = FloatToString(oPedidosLin.getDto(), piDeciDto);
                }
                cComm2 = ", fdTara = " + FloatToString(oPedidosLin.getTara(), piDeciCan) +
                        ", fdPrecio = " + FloatToString(oPedidosLin.getPrecio(), piDeciCan) +
                        ", fcTDto = ?" +
                        ", fdDto = " + cDtoLin +
                        ", fcDtoPP = ?" +
                        ", fdIPV = " + FloatToString(oPedidosLin.getIPV(), 6) +
                        ", fiGTR = " + String.format(Locale.getDefault(), "%d", iGrupoTR)+
                        ", fiTR = " + String.format(Locale.getDefault(), "%d", iTipoTR)+
                        ", fdITR = " + FloatToString(dImpTR, 6)+
                        ", fcEsEnv = ?" +
                        ", fcDep = ?" +
                        ", fcFia = ?" +
                        ", fdFia = " + FloatToString(oPedidosLin.getFianza(), 2);


                cComm3 = ", fdPesAlm = " + FloatToString(oPedidosLin.getPesAlm(), 3) +
                        ", fdPesLog = " + FloatToString(oPedidosLin.getPesLog(), 3) +
                        ", fdPesCom = " + FloatToString(oPedidosLin.getPesCom(), 3) +
                        ", fdPesCsm = " + FloatToString(oPedidosLin.getPesCsm(), 3) +
                        ", fdVolAlm = " + FloatToString(oPedidosLin.getVolAlm(), 3) +
                        ", fdVolLog = " + FloatToString(oPedidosLin.getVolLog(), 3) +
                        ", fdVolCom = " + FloatToString(oPedidosLin.getVolCom(), 3) +
                        ", fdVolCsm = " + FloatToString(oPedidosLin.getVolCsm(), 3) +
                        ", fiProm = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getProm()) +
                        ", fcRet = ?" +
                        ", fcCoE = ?" +
                        ", fcCoECla = ?" +
                        ", fiCoETip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoETip());

                cComm4 = ", fdCoEVal = " + FloatToString(oPedidosLin.getCoEVal(), 3) +
                        ", fiCoEApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCoEApli()) +
                        ", fdCoEPreRES = " + FloatToString(oPedidosLin.getCoEPreRES(), 3) +
                        ", fcCoETipRES = ?" +
                        ", fdCoEDtoRES = " + FloatToString(oPedidosLin.getCoEDtoRES(), 3) +
                        ", fdCoEPreAJU = " + FloatToString(oPedidosLin.getCoEPreAJU(), piDeciPre) +
                        ", fcCoELab = ?" +
                        " , fcOfe = ?" +
                        ", fcOfeCla = ?" +
                        ", fiOfeTip = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeTip()) +
                        ", fdOfeValor = " + FloatToString(oPedidosLin.getOfeValor(), 3) +
                        ", fdOfeAdi = " + FloatToString(oPedidosLin.getOfeAdi(), 3) +
                        ", fiOfeApli = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getOfeApli()) +
                        ", fdOfePreRES = " + FloatToString(oPedidosLin.getOfePreRES(), 3) +
                        ", fcOfeTipRES = ?" +
                        ", fdOfeDtoRES = " + FloatToString(oPedidosLin.getOfeDtoRES(), 3) +
                        ", fcOfeLabel = ?" +
                        ", fcPrE = ?" +
                        ", fcPrECla = ?" +
                        ", fiPrETipo = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getPrETipo()) +
                        ", fdPrEVal = " + FloatToString(oPedidosLin.getPrEVal(), 3) +
                        ", fdPrEAdi = " + FloatToString(oPedidosLin.getPrEAdi(), 3) +
                        ", fcTrz = ?" +
                        ", fcRecu = ?" +
                        ", fcForNum = ?" +
                        ", fcInci = ?" +
                        ", fdUndCan = " + FloatToString(oPedidosLin.getUndCan(), 4) +
                        ", fdUndTol = " + FloatToString(oPedidosLin.getUndTol(), 4) +
                        ", fdTamU = " + FloatToString(oPedidosLin.getTamU(), 6) +
                        ", fdTamC = " + FloatToString(oPedidosLin.getTamC(), 6) +
                        ",fdPrAju = " + FloatToString(oPedidosLin.getPrAju(), piDeciPre) +
                        ", fcTeleventa = '" + "0" + "'" +
                        " , fcPrEApliFra = ?" +
                        ", fcDesc1 = ?" +
                        ", fcClasesART = ?" +
                        ",  fcClaveAP = ?" +
                        " , fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +

                        ", fdPrEExterna = " + MdShared.FloatToString(oPedidosLin.getdPrEExterna(), 5) +
                        ", fcPrERefeEsta = ?" +
                        ", fiReserva = " + oPedidosLin.getiReserva() +
                        ", fcProvision = ?" +
                        " , fcDepoExc = ?" + " ";

                cComm5 = " WHERE PedidosLin.fcPed = ?" +
                        " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) +
                        " AND PedidosLin.fcSer = ?" +
                        " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) +
                        " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                        " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",",".") +
                        " AND PedidosLin.fiLinea  = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getLinea()) +
                        " AND fiSubLinea = " + String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea());

                cCommand = cComm1 + cComm2 + cComm3 + cComm4 + cComm5;
                Object[] aArgs = new Object[] {
                        oPedidosLin.getTDto(), oPedidosLin.getDtoPP(), oPedidosLin.getEsEnv(), oPedidosLin.getDep(), oPedidosLin.getFia(),
                        oPedidosLin.getRet(), oPedidosLin.getCoE(), oPedidosLin.getCoECla(),
                        oPedidosLin.getCoETipRES(), oPedidosLin.getCoELab(), oPedidosLin.getOfe(), oPedidosLin.getOfeCla(),
                        oPedidosLin.getOfeTipRES(), oPedidosLin.getOfeLabel(), oPedidosLin.getPrE(), oPedidosLin.getPrECla(),
                        oPedidosLin.getTrz(), oPedidosLin.getRecu(), oPedidosLin.getForNum(), oPedidosLin.getInci(),
                        oPedidosLin.getcPrEApliFra(), oPedidosLin.getDesc1(), oPedidosLin.getFcClasesART(), oPedidosLin.getFcClaveAP(),
                        oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcPrERefeEsta(), oPedidosLin.getcProvision(), oPedidosLin.getcExclusivo(),
                        oPedidosLin.getPed(), oPedidosLin.getSer()
                };
                db.execSQL(cCommand, aArgs);
                lOKFinal=true;
            }


            if ((oArticulo.getTrz().trim().equals("1")) && !pcTipoTRZ.trim().equals("0") && (oPedidosLin.getTrz().trim().equals("1"))) {
                //LOTE EXISTENTE
                if (oPedidosCab.getDocDoc().trim().equals("Pedido") || oArticulo.getCodigo().trim().equals("***") ) {
                    //nada
                } else {
                    if (pcShPedido.trim().equals("")) {
                        gestorALMAWWTRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(),oGeneral.getDeciCan());
                    } else {
                        gestorALMATRZ.AnulaLineaLotes(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosCab.getTipoDoc(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea(),oGeneral.getDeciCan());
                    }
                }
                gestorPEDLINTRZ.AnulaLinea(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oPedidosLin.getLinea(), oPedidosLin.getSubLinea());

                cCommTmp ="SELECT * FROM TmpONE ORDER BY fiONE_ind";
                rdrTmp = db.rawQuery(cCommTmp, null);
                boolean cursorVacio=false;
                if (!rdrTmp.moveToFirst())	{
                    cursorVacio=true;
                }
                do {
                    if (!cursorVacio) {
                        cComm1 = "INSERT INTO PedLinTRZ(" +
                                "fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab) VALUES (";
                        cComm2 = String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.siguienteID()) + ",?," +
                                String.format(Locale.getDefault(), "%04d", oPedidosLin.getEje()) + ",?," +
                                String.format(Locale.getDefault(), "%d", oPedidosLin.getCen()) + "," +
                                String.format(Locale.getDefault(), "%d", oPedidosLin.getTer()) + "," +
                                String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",", ".") + "," +
                                String.format(Locale.getDefault(), "%03d", oPedidosLin.getLinea()) + "," +
                                String.format(Locale.getDefault(), "%d", oPedidosLin.getSubLinea()) + "," +
                                String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.LineaNEXT(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum())) + "," +
                                FloatToString(rdrTmp.getInt(12), 0) + "," + //UND
                                FloatToString(0, 4) + "," + //SIN
                                FloatToString(rdrTmp.getFloat(11), piDeciCan) + "," +//CANTIDAD
                                "?," +//LOTE
                                "?," +
                                "?," +
                                "?," +
                                "?)";
                        cCommand = cComm1 + cComm2;
                        db.execSQL(cCommand, new Object[] {
                                oPedidosLin.getPed(),
                                oPedidosLin.getSer(),
                                MdShared.LPAD(rdrTmp.getString(4).trim(),20),
                                rdrTmp.getString(5),
                                rdrTmp.getString(6),
                                rdrTmp.getString(7),
                                rdrTmp.getString(8)
                        });

                        if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {
                            GrabaOrdenImp(oPedidosLin.getPed(), oPedidosLin.getEje(), oPedidosLin.getSer(), oPedidosLin.getCen(), oPedidosLin.getTer(), oPedidosLin.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());


                            ActuExiUnLoteTRZ(oArticulo.getCodigo(),oArticulo.getPrese(),rdrTmp.getFloat(11),rdrTmp.getInt(12),oPedidosLin.getRecu(),0,0,"R", rdrTmp.getString(4), rdrTmp.getString(5), rdrTmp.getString(6), rdrTmp.getString(7), rdrTmp.getString(8));

                        }
                    }
                } while (rdrTmp.moveToNext());
                rdrTmp.close();
                db.delete("TmpONE",null,null);
            }

            if (!oPedidosCab.getDocDoc().trim().equals("Pedido")) {

                // Linea de televenta: sin cantidades anteriores
                if (oPedidosLin.getTeleventa().trim().equals("1")){
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(),0,0,"R");
                } else {
                        ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedidosLin.getCan(), oPedidosLin.getUnd(), oPedidosLin.getRecu(),pdCanAntes,piUndAntes,pcRecuAntes);
                }

            }

        } catch (Exception ex) {
            AvisoChulo("ERROR (RegrabaLinea)", ex.getMessage(), "");
            lOKFinal=false;
        }

        return lOKFinal;
    }



    private float SumaYaCan() {
        // Suma la cantidad de todas las lineas del documento

        Cursor rdr;
        float ldRes;

        ldRes = 0;

        try {
            String cQuery = "SELECT fdCan FROM PedidosLin WHERE PedidosLin.fcPed = ?" +
                    " AND PedidosLin.fiEje = " + String.format(Locale.getDefault(), "%04d",oPedidosLin.getEje()) +
                    " AND PedidosLin.fcSer = ?" +
                    " AND PedidosLin.fiCen = " + String.format(Locale.getDefault(), "%d",oPedidosLin.getCen()) +
                    " AND PedidosLin.fiTer = " + String.format(Locale.getDefault(), "%02d", oPedidosLin.getTer()) +
                    " AND PedidosLin.fdNum = " + String.format(Locale.getDefault(), "%f", oPedidosLin.getNum()).replace(",",".");
            rdr = db.rawQuery(cQuery, new String[] { String.valueOf(oPedidosLin.getPed()), String.valueOf(oPedidosLin.getSer()) });
            if (rdr.moveToFirst()) {
                do {
                    ldRes = ldRes + rdr.getFloat(0);

                } while (rdr.moveToNext());
            }
            rdr.close();

        } catch (Exception ex) {
            ldRes = 0;
            AvisoYN("ERROR (Ficha SUMAYACAN)", ex.getMessage(), getActivity());
        }
        return ldRes;

    }


}
