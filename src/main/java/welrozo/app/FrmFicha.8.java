package welrozo.app;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import welrozo.bbdd.GestorArt;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.bbdd.GestorPedLIN;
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
import welrozo.uti.ServicioGPS;

/**
 * Fragment holding the order line entry; NuevaLinea writes one line of the current document
 * together with its lots, stock movements and audit records.
 */
public class FrmFicha extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {

    public ServicioGPS ServGPS;

    // SQLite
    private SQLiteDatabase db;
    private GestorArt gestorART;
    private GestorAuditoria gestorAUDI;

    private GestorAuditoriaGPS gestorAUDIGPS;

    private GestorPedLIN gestorPEDLIN;
    private GestorPedLinTRZ gestorPEDLINTRZ;
    private GestorResiduos gestorTR;

    // Objetos
    private PedidosCab oPedidosCab;
    private Articulo oArticulo;
    private Articulo oArtEnv;
    private Residuos oResiduos;
    private General oGeneral;
    private Agente oAgente;

    // Datos de la clave del pedido
    private static String pcShPedido;
    /**
     * These key fields are static, so every instance of this fragment shares them. NuevaLinea
     * takes the next line number and the audit key from them, but the inserted row takes its key
     * from the PedidosLin, so both must describe the same document.
     */
    private static int piShEjer;
    private static String pcShSerie;
    private static int piShCentro;
    private static String pcShEmisor;

    /**
     * The document number is a float and is passed as such to LineaNEXT and to the audit writers.
     */
    private static float pdShNumero;

    // Decimales de la línea
    private int piDeciCan;
    private int piDeciDto;
    private int piDeciPre;

    // Tipo de IVA forzado para el cliente (-1 = sin forzar)
    private int piTivCli;

    /**
     * When false, no ServicioGPS is created and audits are always written without coordinates.
     */
    private boolean plshServicioGPS = false;

    // Seguimiento x ultima ruta x orden y datos del cliente
    private int piXXRuta;
    /**
     * Route and order are only copied into the audit records written by NuevaLinea.
     */
    private int piXXOrden;

    // Peculiaridades del cliente
    private String pcTipoTRZ;

    /**
     * Inserts one PedidosLin row for the current document. If the line has lots, it copies them
     * from TmpONE into PedLinTRZ. For documents other than "Pedido" it updates stock, and it
     * audits discount and price exceptions. Returns false when the document already has 999 lines
     * or when any step throws; the error is shown to the user rather than propagated.
     */
    private boolean NuevaLinea(PedidosLin oPedido, boolean lExceDto, boolean lExcePre)
    {
        StringBuilder cComando;
        StringBuilder cADN;

        float dImpTR = 0;
        int iTipoTR = 0;
        int iGrupoTR = 0;

        float dzzEnvAlmTar = 0;
        float dzzEnvBasTar = 0;
        float dzzEnvLogTar = 0;
        float dzzEnvComTar = 0;
        float dzzEnvCsmTar = 0;
        float dzzEnvPesTar = 0;

        String czzEnvAlmTaV = "0";
        String czzEnvBasTaV = "0";
        String czzEnvLogTaV = "0";
        String czzEnvComTaV = "0";
        String czzEnvCsmTaV = "0";
        String czzEnvPesTaV = "0";

        String cClaseART;

        try {

            // Deposito de Fianza
            if (oAgente.getCAM().substring(8,9).trim().equals("0")
                    || ((!oPedidosCab.getTipoTR().trim().equals("0")) && (!oPedidosCab.getTR().trim().equals("0"))))
            {
                // Reached when the agent's CAM flag at index 8 is "0", or when the header has both
                // TipoTR and TR set. A CAM shorter than 9 characters throws and ends in the catch.
                // If the group is not found, type and amount stay 0 while the group number is
                // still written.
                iGrupoTR = oPedido.getGTR();
                oResiduos = gestorTR.leeGrupoTR(iGrupoTR);

                if(oResiduos != null) {
                    iTipoTR = StringToInteger(oResiduos.getTipo());
                    dImpTR = oResiduos.getImporte();
                }
            }

            // Envase taras are only looked up for documents other than "Pedido", and only when the
            // general Envases setting is not "0".
            boolean lSinInflacion = oPedidosCab.getDocDoc().trim().equals("Pedido");

            // Deposito de Envases
            if ((!lSinInflacion) && (!oGeneral.getEnvases().trim().equals("0")))
            {
                // Envase en ALMACEN
                if (!oArticulo.getEAlm().trim().equals("") && !oArticulo.getEAlm().trim().equals("-1"))
                {
                    // The presentation is padded to three digits for the lookup, e.g. 5 becomes
                    // "005". Blank and "-1" codes mean the article has no envase at that level and
                    // are skipped.
                    if (leeArtEnv(oArticulo.getEAlm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEAlm())))
                    {
                        // This reads oArtEnv right after leeArtEnv returns true, so the tara is
                        // whatever that call left in oArtEnv.
                        dzzEnvAlmTar = oArtEnv.getTara();
                        czzEnvAlmTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase Base
                if (!oArticulo.getEBas().trim().equals("") && !oArticulo.getEBas().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getEBas(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEBas())))
                    {
                        dzzEnvBasTar = oArtEnv.getTara();
                        czzEnvBasTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase Logístico
                if (!oArticulo.getELog().trim().equals("") && !oArticulo.getELog().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getELog(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreELog())))
                    {
                        dzzEnvLogTar = oArtEnv.getTara();
                        czzEnvLogTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase Comercial
                if (!oArticulo.getECom().trim().equals("") && !oArticulo.getECom().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getECom(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECom())))
                    {
                        dzzEnvComTar = oArtEnv.getTara();
                        czzEnvComTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase de Consumo
                if (!oArticulo.getECsm().trim().equals("") && !oArticulo.getECsm().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getECsm(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreECsm())))
                    {
                        dzzEnvCsmTar = oArtEnv.getTara();
                        czzEnvCsmTaV = oArtEnv.getVArTara();
                    }
                }

                // Envase de Pesón
                if (!oArticulo.getEPes().trim().equals("") && !oArticulo.getEPes().trim().equals("-1"))
                {
                    if (leeArtEnv(oArticulo.getEPes(), String.format(Locale.getDefault(), "%03d", oArticulo.getPreEPes())))
                    {
                        dzzEnvPesTar = oArtEnv.getTara();
                        czzEnvPesTaV = oArtEnv.getVArTara();
                    }
                }
            }

            // All six taras are always written back to the line. Levels that were skipped, or
            // whose lookup failed, get 0 and "0", and these overwrite any value the line already
            // carried.
            oPedido.setEnvAlmTar(dzzEnvAlmTar);
            oPedido.setEnvBasTar(dzzEnvBasTar);
            oPedido.setEnvLogTar(dzzEnvLogTar);
            oPedido.setEnvComTar(dzzEnvComTar);
            oPedido.setEnvCsmTar(dzzEnvCsmTar);
            oPedido.setEnvPesTar(dzzEnvPesTar);

            oPedido.setEnvAlmTaV(czzEnvAlmTaV);
            oPedido.setEnvBasTaV(czzEnvBasTaV);
            oPedido.setEnvLogTaV(czzEnvLogTaV);
            oPedido.setEnvComTaV(czzEnvComTaV);
            oPedido.setEnvCsmTaV(czzEnvCsmTaV);
            oPedido.setEnvPesTaV(czzEnvPesTaV);

            // Almacenamos las clases del artículo
            cClaseART = gestorART.ClasesArtString(gestorART.ClasesART(oPedido.getArticulo(), oPedido.getPress()));

            // The AP key is captured before the discount step; it is inserted as fcClaveAP.
            String cClaveAG = oPedido.getFcClaveAP();

            // Miramos el siguiente nº de linea libre
            int iLinea = gestorPEDLIN.LineaNEXT(pcShPedido, piShEjer, pcShSerie, piShCentro, StringToInteger(pcShEmisor), pdShNumero);

            // The line number is written with three digits (%03d), so 999 is the highest a
            // document can hold.
            boolean lOk = true;
            if(iLinea > 999) {
                AvisoChulo("", "Máximo numero de lineas ya grabadas", "");
                lOk = false;
            }

            if (lOk)
            {
                // By default the IVA type and its 40-character text come from the article.
                int iTipIva = oArticulo.getTiva();
                String cTexTip = oArticulo.getcTipoIva();

                // Viene el IVA, retencion y recargo modificado, sino lo evaluamos
                if (piTivCli != -1)
                {
                    iTipIva = piTivCli;
                    // A forced customer IVA replaces both values. For example, type 3 gives
                    // "03100000" padded to 40 characters.
                    cTexTip = MdShared.RPAD(String.format(Locale.getDefault(), "%02d", iTipIva) + "100000", 40);
                }

                // Vemos si ponemos el descuento de mercancía
                boolean lVar2_6 = oGeneral.getcVar2().substring(6, 7).trim().equals("0");
                if(!lVar2_6)
                {
                    // This only applies when the header has a goods discount and its Dos flag is
                    // "0".
                    if ((oPedidosCab.getdDtoMer() != 0) && (oPedidosCab.getDos().trim().equals("0")))
                    {
                        // Solo a articulos sin ofertas ni precios especiales
                        if( (oPedido.getOfeCla().trim().equals("")   || oPedido.getOfe().trim().equals("0")) && (
                            (oPedido.getPrECla().trim().equals("")   || oPedido.getPrE().trim().equals("0")) &&
                            (oPedido.getCoECla().trim().equals("")   || oPedido.getCoE().trim().equals("0"))
                            ))
                        {
                            // La cantidad de la línea debe ir en el sentido del tipo de documento
                            boolean xLineaRec;

                            // For type "V" only negative quantities qualify; for any other type
                            // only positive ones do. For example, Can -2 on a "V" document gets
                            // the discount, but Can 2 does not.
                            if(oPedidosCab.getTipoDoc().trim().equals("V"))
                                xLineaRec = oPedido.getCan() < 0;
                            else
                                xLineaRec = oPedido.getCan() > 0;

                            // The existing discount and promotion must both be zero, so a discount
                            // already on the line is never overwritten.
                            if(xLineaRec)
                            {
                                // Comprobamos que no tenga ya asignado un descuento ni sea promocional
                                if ((oPedido.getDto() == 0) && (oPedido.getProm() == 0))
                                {
                                    // Only documents with a blank supplier receive the goods
                                    // discount.
                                    if ((oPedidosCab.getProveedor().trim().equals("")))
                                    {
                                        // The header discount is applied as a percentage. Prom is
                                        // reset to 0 first, so it ends up either 0 or 4.
                                        oPedido.setTDto("%");
                                        oPedido.setDto(oPedidosCab.getdDtoMer());
                                        oPedido.setProm(0);

                                        if (oGeneral.getcVar2().substring(6,7).trim().equals("2"))
                                            oPedido.setProm(4);
                                    }
                                }
                            }
                        }
                    }
                }

                // Montamos en comando
                cComando = new StringBuilder("INSERT INTO PedidosLin" +
                        "(" +
                        "fiPedLin_Ind, " +

                        "fcPed , " +
                        "fiEje , " +
                        "fcSer , " +
                        "fiCen , " +
                        "fiTer , " +
                        "fdNum , " +

                        "fiLinea , " +
                        "fiSubLinea , " +

                        "fcArticulo , " +
                        "fiPress , " +
                        "fcSiPress , " +

                        "fcSiDOS , " +
                        "fcDesc , " +
                        "fiTIVA , " +
                        "fcTipArt , " +
                        "fiSecc , " +
                        "fiDiv , " +
                        "fiFam , " +
                        "fiSf , " +
                        "fiGru , " +
                        "fiFab ," +
                        "fiMar , " +

                        "fcSiUnd , " +
                        "fiMedi , " +
                        "fdMulti , " +
                        "fdUCom , " +
                        "fdULog , " +
                        "fdULoB , " +
                        "fdCalB ," +
                        "fdUAlm , " +
                        "fiUnd , " +

                        "fdCANAlm , " +
                        "fdCANBas , " +
                        "fdCANLog , " +
                        "fdCANCom , " +
                        "fdCANCsm , " +
                        "fdCan ," +

                        // Envases
                        "fcEnvAlmCod , " +
                        "fiEnvAlmPrs , " +
                        "fdEnvAlmTar , " +
                        "fcEnvAlmTaV , " +
                        "fdEnvAlmCan ," +

                        "fcEnvBasCod , " +
                        "fiEnvBasPrs , " +
                        "fdEnvBasTar , " +
                        "fcEnvBasTaV , " +
                        "fdEnvBasCan ," +

                        "fcEnvLogCod , " +
                        "fiEnvLogPrs , " +
                        "fdEnvLogTar , " +
                        "fcEnvLogTaV , " +
                        "fdEnvLogCan ," +

                        "fcEnvComCod , " +
                        "fiEnvComPrs , " +
                        "fdEnvComTar , " +
                        "fcEnvComTaV , " +
                        "fdEnvComCan ," +

                        "fcEnvCsmCod , " +
                        "fiEnvCsmPrs , " +
                        "fdEnvCsmTar , " +
                        "fcEnvCsmTaV , " +
                        "fdEnvCsmCan ," +

                        "fcEnvPesCod , " +
                        "fiEnvPesPrs , " +
                        "fdEnvPesTar , " +
                        "fcEnvPesTaV , " +
                        "fdEnvPesCan ," +

                        "fdTara , " +

                        "fdPrecio , " +
                        "fcTDto , " +
                        "fdDto , " +
                        "fcDtoPP , " +

                        "fdIPV , " +
                        "fiGTR ," +
                        "fiTR , " +
                        "fdITR , " +

                        "fcEsEnv , " +
                        "fcDep , " +

                        "fcFia , " +
                        "fdFia , " +

                        "fdPesAlm ," +
                        "fdPesLog , " +
                        "fdPesCom , " +
                        "fdPesCsm , " +

                        "fdVolAlm , " +
                        "fdVolLog , " +
                        "fdVolCom , " +
                        "fdVolCsm ," +

                        "fiProm , " +
                        "fcRet , " +

                        // Campos de Ofertas
                        "fcCoE , " +
                        "fcCoECla , " +
                        "fiCoETip , " +
                        "fdCoEVal , " +
                        "fiCoEApli ," +
                        "fdCoEPreRES , " +
                        "fcCoETipRES , " +
                        "fdCoEDtoRES , " +
                        "fdCoEPreAJU , " +
                        "fcCoELab , " +

                        "fcOfe ," +
                        "fcOfeCla , " +
                        "fiOfeTip , " +
                        "fdOfeValor , " +
                        "fdOfeAdi , " +
                        "fiOfeApli , " +
                        "fdOfePreRES ," +
                        "fcOfeTipRES , " +
                        "fdOfeDtoRES , " +
                        "fcOfeLabel , " +

                        "fcPrE , " +
                        "fcPrECla , " +
                        "fiPrETipo , " +
                        "fdPrEVal , " +
                        "fdPrEAdi , " +
                        "fcTrz , " +
                        "fcRecu , " +
                        "fcForNum , " +
                        "fdPrTarifa , " +

                        "fcInci , " +
                        "fcUltVta , " +
                        "fdUndCan , " +
                        "fdUndTol , " +
                        "fdTamU , " +
                        "fdTamC ," +

                        "fdPrAju , " +
                        "fcTeleventa , " +
                        "fcClaveLP , " +

                        "fcQuinL, " +
                        "fcHRL, " +
                        "fcSubv , " +
                        "fcGesAC , " +

                        "fdImpu1 , " +
                        "fdImpu2 , " +
                        "fdImpu3 , " +
                        "fdImpu4 , " +
                        "fdImpu5 , " +
                        "fdImpu6" +

                        ", fcDesc1" +
                        ", fcPrEApliFra" +
                        ", fcPelTipoIva" +

                        ", fcClasesART" +
                        ", fcClaveAP" +
                        ", fdPrEExterna" +
                        ", fcPrERefeEsta" +
                        ", fiReserva" +
                        ", fcProvision" +
                        ", fcDepoExc" +

                        ") VALUES (");

                // Numeric values are inlined into the SQL text; string values go through "?"
                // placeholders. Each lArgs.add must follow the same order as its "?" in the
                // command, or the values shift into the wrong columns.
                List<Object> lArgs = new ArrayList<>();

                // The row ID is taken from siguienteID and written directly as the first column.
                cComando.append(String.format(Locale.getDefault(), "%d", gestorPEDLIN.siguienteID()));
                cComando.append(",");

                // Every string argument is passed through String.valueOf, so a null getter value
                // is bound as the text "null", not as SQL NULL.
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getPed()));
                cComando.append(String.format(Locale.getDefault(), "%04d" , oPedido.getEje())) .append(",?,");
                lArgs.add(String.valueOf(oPedido.getSer()));
                cComando.append(String.format(Locale.getDefault(), "%d" , oPedido.getCen())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d" , oPedido.getTer())).append(",");
                // %f uses the default locale, which may produce a decimal comma, e.g. "12,000000".
                // The comma is replaced because it would otherwise split the value into two SQL
                // values.
                cComando.append(String.format(Locale.getDefault(), "%f" , oPedido.getNum()).replace(",", ".")).append(",");

                // The line number is written padded, e.g. 7 becomes "007", and SQL reads it as the
                // number 7.
                cComando.append(String.format(Locale.getDefault(), "%03d" , iLinea))    .append(",");
                // New lines always have sublinea 0; the lots below use the same line and sublinea.
                cComando.append(String.format(Locale.getDefault(), "%d" , 0))           .append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getArticulo()));
                // The presentation is appended as-is, with no formatting.
                cComando.append(oPedido.getPress()).append(",?,?,?,");
                lArgs.add(String.valueOf(oPedido.getSiPress()));
                lArgs.add(String.valueOf(oPedido.getSiDOS()));
                lArgs.add(String.valueOf(oPedido.getDesc()));
                // This is the possibly forced IVA type, not necessarily the article's.
                cComando.append(String.format(Locale.getDefault(), "%d", iTipIva)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getTipArt()));

                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getSecc())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getDiv())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getFam())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getSf())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getGru())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getFab())).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getMar())).append(",?,");
                lArgs.add(String.valueOf(oPedido.getSiUnd()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getMedi())).append(",");
                cComando.append(FloatToString(oPedido.getMulti(), 2)).append(",");
                cComando.append(FloatToString(oPedido.getUCom(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getULog(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getULoB(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getCalB(), 0)).append(",");
                cComando.append(FloatToString(oPedido.getUAlm(), 2)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getUnd())).append(",");

                cComando.append(FloatToString(oPedido.getCANAlm(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANBas(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANLog(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANCom(), 2)).append(","); // DEC-2
                cComando.append(FloatToString(oPedido.getCANCsm(), 2)).append(","); // DEC-2
                // The line quantity uses the configured quantity decimals; the per-unit quantities
                // above use a fixed 2.
                cComando.append(FloatToString(oPedido.getCan(), piDeciCan)).append(",");

                // Envases
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvAlmCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvAlmPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvAlmTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvAlmTaV()));
                // The envase quantities also use the quantity decimals; the taras use a fixed 2.
                cComando.append(FloatToString(oPedido.getEnvAlmCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvBasCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvBasPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvBasTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvBasTaV()));
                cComando.append(FloatToString(oPedido.getEnvBasCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvLogCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvLogPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvLogTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvLogTaV()));
                cComando.append(FloatToString(oPedido.getEnvLogCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvComCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvComPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvComTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvComTaV()));
                cComando.append(FloatToString(oPedido.getEnvComCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvCsmCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvCsmPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvCsmTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvCsmTaV()));
                cComando.append(FloatToString(oPedido.getEnvCsmCan(), piDeciCan)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvPesCod()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getEnvPesPrs())).append(",");
                cComando.append(FloatToString(oPedido.getEnvPesTar(), 2)).append(","); // DEC-2
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getEnvPesTaV()));
                cComando.append(FloatToString(oPedido.getEnvPesCan(), piDeciCan)).append(",");

                // The line tara uses the quantity decimals, not the 2 used for the per-envase
                // taras.
                cComando.append(FloatToString(oPedido.getTara(), piDeciCan)).append(",");

                cComando.append(FloatToString(oPedido.getPrecio(), piDeciPre)).append(",");
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getTDto()));

                // A discount of type "I" is formatted with price decimals; any other type uses
                // discount decimals.
                if(oPedido.getTDto().trim().equals("I"))
                    cComando.append(FloatToString(oPedido.getDto(), piDeciPre)).append(",");
                else
                    cComando.append(FloatToString(oPedido.getDto(), piDeciDto)).append(",");

                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getDtoPP()));

                cComando.append(FloatToString(oPedido.getIPV(), 6)).append(","); // DEC-6
                // Group, type and amount of the deposit are 0 unless the deposit condition at the
                // top matched and its group was found.
                cComando.append(String.format(Locale.getDefault(), "%d", iGrupoTR)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", iTipoTR)).append(",");
                cComando.append(FloatToString(dImpTR, 6)).append(","); // DEC-6

                // These three placeholders map to fcEsEnv, fcDep and fcFia, in that order.
                cComando.append("?,?,?,");
                lArgs.add(String.valueOf(oPedido.getEsEnv()));
                lArgs.add(String.valueOf(oPedido.getDep()));
                lArgs.add(String.valueOf(oPedido.getFia()));
                // This value goes to fdFia.
                cComando.append(FloatToString(oPedido.getFianza(),  2)).append(","); // DEC-2

                cComando.append(FloatToString(oPedido.getPesAlm(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getPesLog(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getPesCom(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getPesCsm(),  3)).append(","); // DEC-3

                cComando.append(FloatToString(oPedido.getVolAlm(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getVolLog(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getVolCom(),  3)).append(","); // DEC-3
                cComando.append(FloatToString(oPedido.getVolCsm(),  3)).append(","); // DEC-3

                // The promotion may have been set to 0 or 4 by the goods discount step.
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getProm())).append(",");
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getRet()));

                // Campos de Ofertas
                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getCoE()));
                lArgs.add(String.valueOf(oPedido.getCoECla()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getCoETip())).append(",");
                cComando.append(FloatToString(oPedido.getCoEVal(), 3)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getCoEApli())).append(",");
                cComando.append(FloatToString(oPedido.getCoEPreRES(), 3)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getCoETipRES()));
                cComando.append(FloatToString(oPedido.getCoEDtoRES(), 3)).append(",");
                cComando.append(FloatToString(oPedido.getCoEPreAJU(), 3)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getCoELab()));

                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getOfe()));
                lArgs.add(String.valueOf(oPedido.getOfeCla()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getOfeTip())).append(",");
                cComando.append(FloatToString(oPedido.getOfeValor(), 3)).append(",");
                cComando.append(FloatToString(oPedido.getOfeAdi(), 3)).append(",");
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getOfeApli())).append(",");
                cComando.append(FloatToString(oPedido.getOfePreRES(), 3)).append(",?,");
                lArgs.add(String.valueOf(oPedido.getOfeTipRES()));
                cComando.append(FloatToString(oPedido.getOfeDtoRES(), 3)).append(",?,?,?,");
                lArgs.add(String.valueOf(oPedido.getOfeLabel()));
                lArgs.add(String.valueOf(oPedido.getPrE()));
                lArgs.add(String.valueOf(oPedido.getPrECla()));
                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getPrETipo())).append(",");
                cComando.append(FloatToString(oPedido.getPrEVal(), 3)).append(",");
                cComando.append(FloatToString(oPedido.getPrEAdi(), 3)).append(",?,?,?,");
                lArgs.add(String.valueOf(oPedido.getTrz()));
                lArgs.add(String.valueOf(oPedido.getRecu()));
                lArgs.add(String.valueOf(oPedido.getForNum()));
                cComando.append(FloatToString(oPedido.getPrTarifa(), piDeciPre)).append(",");

                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getInci()));
                lArgs.add(String.valueOf(oPedido.getUltVta()));
                cComando.append(FloatToString(oPedido.getUndCan(), 4)).append(","); // DEC-4
                cComando.append(FloatToString(oPedido.getUndTol(), 4)).append(","); // DEC-4
                cComando.append(FloatToString(oPedido.getTamU() , 6)).append(","); // DEC-6
                cComando.append(FloatToString(oPedido.getTamC() , 6)).append(","); // DEC-6

                cComando.append(FloatToString(oPedido.getPrAju(), piDeciPre)).append(",");
                cComando.append("?,?,");
                lArgs.add(String.valueOf(oPedido.getTeleventa()));
                lArgs.add(String.valueOf(oPedido.getClaveLP()));

                // These four literals fill fcQuinL, fcHRL, fcSubv and fcGesAC with empty text.
                cComando.append("'', ");
                cComando.append("'', ");
                cComando.append("'', ");
                cComando.append("'', ");
                // The six impuestos are always inserted as 0.0, and fcDesc1 is inserted as empty
                // text.
                cComando.append("0.0, 0.0, 0.0, 0.0, 0.0, 0.0,");
                cComando.append("'',");

                // From here to the end, the arguments must follow the column order fcPrEApliFra,
                // fcPelTipoIva, fcClasesART, fcClaveAP, fdPrEExterna (inlined), fcPrERefeEsta,
                // fiReserva, fcProvision, fcDepoExc.
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getcPrEApliFra()));
                // Asignación de tipo de iva en parámetro
                cComando.append("?, ");
                // This is the 40-character IVA text chosen above, either from the article or
                // forced by the customer.
                lArgs.add(String.valueOf(cTexTip));
                cComando.append("?,");
                lArgs.add(String.valueOf(cClaseART));
                cComando.append("?, ");
                lArgs.add(String.valueOf(cClaveAG));

                // The external special price is written with 5 decimals through
                // MdShared.floatToString, not FloatToString.
                cComando.append(MdShared.floatToString(oPedido.getdPrEExterna(), 5)).append(", ");
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getcPrERefeEsta()));
                cComando.append("?, ");
                lArgs.add(String.valueOf(oPedido.getiReserva()));
                cComando.append("?,");
                lArgs.add(String.valueOf(oPedido.getcProvision()));
                cComando.append("?)");
                lArgs.add(String.valueOf(oPedido.getcExclusivo()));

                // The line is inserted before any lots or stock changes, so those steps run only
                // after the insert has succeeded.
                db.execSQL(cComando.toString(), lArgs.toArray());

                // Aggregamos Trazabilidad como próxima linea
                if (oArticulo.getTrz().trim().equals("1"))
                {
                    // Lots are copied only when the article is traced, the customer's TRZ type is
                    // not "0", and the line itself is marked "1".
                    if ((!pcTipoTRZ.trim().equals("0")) && (oPedido.getTrz().trim().equals("1")))
                    {
                        // Recorremos los lotes guardados en TmpONE
                        cComando = new StringBuilder("SELECT * FROM TmpONE ORDER BY fiONE_ind");
                        // Columns are read by position from SELECT *: 4 is the lot, 5 to 8 are
                        // dates, 11 is the quantity and 12 is the units. Reordering the TmpONE
                        // columns breaks this mapping.
                        Cursor rdr = db.rawQuery(cComando.toString(), null);

                        // An empty TmpONE inserts no lots, but the table is still emptied
                        // afterwards.
                        if (rdr.moveToFirst())
                        {
                            // Runs once per TmpONE row, ordered by fiONE_ind.
                            while (true)
                            {
                                // Each lot row carries the document key plus the new line number,
                                // so it links to the line inserted above.
                                cComando = new StringBuilder("INSERT INTO PedLinTRZ(fiTRZ_Ind, fcTRZPedido, fiTRZEje, fcTRZSerie, fiTRZCentro, " +
                                        "fiTRZTermi, fdTRZNumero, fiTRZLin, fiTRZSub, fiTRZNum, fdTRZUnd, fdTRZSin, fdTRZCan, fcTRZLote, " +
                                        "fcTRZFCad, fcTRZFCon, fcTRZFEnv, fcTRZFFab" +
                                        ") VALUES (");

                                List<Object> lArgsTRZ = new ArrayList<>();

                                // Each lot takes its own ID from siguienteID before its insert.
                                cComando.append(String.format(Locale.getDefault(), "%d", gestorPEDLINTRZ.siguienteID()));
                                cComando.append(",");

                                // Siguiente número de lote libre de la línea
                                int iLineaTRZ = gestorPEDLINTRZ.LineaNEXT(oPedido.getPed(), oPedido.getEje(), oPedido.getSer(),
                                        oPedido.getCen(), oPedido.getTer(), oPedido.getNum());

                                cComando.append("?,");
                                lArgsTRZ.add(String.valueOf(oPedido.getPed()));
                                cComando.append(String.format(Locale.getDefault(), "%04d" , oPedido.getEje())).append(",?,");
                                lArgsTRZ.add(String.valueOf(oPedido.getSer()));
                                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getCen())).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%d", oPedido.getTer())).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%f", oPedido.getNum()).replace(",", ".")).append(",");

                                cComando.append(String.format(Locale.getDefault(), "%03d", iLinea)).append(",");
                                cComando.append(String.format(Locale.getDefault(), "%d", 0)).append(",");
                                // The lot number is fetched inside the loop after the previous
                                // lot's insert, so each lot gets the number current at that point.
                                cComando.append(String.format(Locale.getDefault(), "%d", iLineaTRZ)).append(",");

                                // Units are written with 0 decimals; fdTRZSin is always 0.
                                cComando.append(FloatToString(rdr.getInt(12), 0)).append(",");
                                cComando.append(FloatToString(0, 4)).append(",");
                                // The lot quantity uses the line's quantity decimals.
                                cComando.append(FloatToString(rdr.getFloat(11), piDeciCan)).append(",");

                                cComando.append("?,?,?,?,?)");
                                // The lot code is trimmed and passed through LoteBD with length 20
                                // before insertion. The dates are bound unchanged.
                                lArgsTRZ.add(String.valueOf(MdShared.LoteBD(rdr.getString(4).trim(), 20)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(5)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(6)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(7)));
                                lArgsTRZ.add(String.valueOf(rdr.getString(8)));

                                // Lot arguments must match the five placeholders in the order
                                // lote, FCad, FCon, FEnv, FFab.
                                db.execSQL(cComando.toString(), lArgsTRZ.toArray());

                                // Grabamos el Articulo en el fichero imprimir para el listado de Ordenes de preparación
                                // Solo si el documento no es un pedido
                                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                                {
                                    // For documents other than "Pedido", each lot is added to the
                                    // preparation-order print file and its stock is updated
                                    // individually with type "R".
                                    GrabaOrdenImp(oPedido.getPed(), oPedido.getEje(), oPedido.getSer(), oPedido.getCen(), oPedido.getTer(),
                                            oPedido.getNum(), oArticulo.getCodigo(), oArticulo.getPrese());

                                    ActuExiUnLoteTRZ(oArticulo.getCodigo(), oArticulo.getPrese(), rdr.getFloat(11), rdr.getInt(12), oPedido.getRecu(),
                                            0, 0, "R", rdr.getString(4) , rdr.getString(5), rdr.getString(6), rdr.getString(7), rdr.getString(8));
                                }

                                // Pasamos de linea
                                if (!rdr.moveToNext()) break;
                            }
                        }

                        // The cursor is closed before TmpONE is emptied, so the next line starts
                        // with no leftover lots.
                        rdr.close();

                        // Vaciamos los lotes guardados en TmpONE
                        db.delete("TmpONE", null ,null);
                    }
                }

                // Actualizamos existencias si el documento no es un pedido
                if (!oPedidosCab.getDocDoc().trim().equals("Pedido"))
                {
                    // Line-level stock movement of type "R", made only for documents other than
                    // "Pedido". This also runs for traced lines that already updated each lot
                    // above.
                    ActuExistencias(oArticulo.getCodigo(), oArticulo.getPrese(), oPedido.getCan(), oPedido.getUnd(), oPedido.getRecu(),0,0,"R");
                }

                // Audit code 979 records a line whose discount exceeds the allowed limit.
                if (lExceDto)
                    {
                        // Avisamos que el descuento ha sido superado
                        cADN = new StringBuilder("Lin:" + String.format(Locale.getDefault(), "%03d" , iLinea) +
                                " Art:" + oPedido.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedido.getPress()) +
                                " Can:" + MdShared.fFormataVer(oPedido.getCan(), piDeciCan).trim() +
                                " Pre:" + MdShared.fFormataVer(oPedido.getPrecio(),piDeciPre).trim() +
                                " Dto:" + MdShared.fFormataVer(oPedido.getDto(), piDeciDto).trim());

                        // The audit text is padded and then cut so it is exactly 40 characters.
                        // For example, "Lin:007 Art:A1/001 Can:2 Pre:1.50 Dto:10.00" loses its
                        // tail past character 40.
                        cADN = new StringBuilder(MdShared.RPAD(cADN.toString(),40));

                        if(cADN.length() > 40) cADN = new StringBuilder(cADN.substring(0,40));

                        // Reset so that a service left from an earlier call is not reused for this
                        // audit.
                        ServGPS = null;

                        // A GPS service is only created when GPS is enabled for this fragment.
                        if (plshServicioGPS)
                            ServGPS = new ServicioGPS(FrmFicha.this.getActivity());

                        // With a location available the audit is written with latitude and
                        // longitude; otherwise the version without coordinates is used.
                        if (ServGPS != null && ServGPS.canGetLocation())
                        {
                            gestorAUDIGPS.Graba( 979,
                                    oPedidosCab.getCliente(), oPedidosCab.getDE(),
                                    piXXRuta, piXXOrden,
                                    pcShPedido, pcShSerie, piShCentro,StringToInteger(pcShEmisor), pdShNumero,
                                    oPedidosCab.getAge(), 0, cADN.toString(), ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else
                        {
                            gestorAUDI.Graba(979, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden,pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(), 0, cADN.toString());
                        }

                        // The service is stopped after each audit, but the field keeps the
                        // reference.
                        if(ServGPS != null) ServGPS.stopUsingGPS();
                    }

                    // Audit code 978 records a price exception, using the same 40-character text
                    // format as code 979.
                    if (lExcePre)
                    {
                        // Auditamos la excepción de precio de la línea
                        cADN = new StringBuilder("Lin:" + String.format(Locale.getDefault(), "%03d" , iLinea) +
                                " Art:" + oPedido.getArticulo().trim() + "/" + String.format(Locale.getDefault(), "%03d", oPedido.getPress()) +
                                " Can:" + MdShared.fFormataVer(oPedido.getCan(), piDeciCan).trim() +
                                " Pre:" + MdShared.fFormataVer(oPedido.getPrecio(),piDeciPre).trim() +
                                " Dto:" + MdShared.fFormataVer(oPedido.getDto(), piDeciDto).trim());

                        cADN = new StringBuilder(MdShared.RPAD(cADN.toString(),40));

                        if(cADN.length() > 40) cADN = new StringBuilder(cADN.substring(0,40));

                        // Reuses the instance left by the discount audit if there is one;
                        // otherwise one is created only when GPS is enabled.
                        if(ServGPS == null)
                        {
                            if (plshServicioGPS)
                                ServGPS = new ServicioGPS(FrmFicha.this.getActivity());
                        }

                        if (ServGPS != null && ServGPS.canGetLocation())
                        {
                            gestorAUDIGPS.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(),
                                    piXXRuta, piXXOrden,
                                    pcShPedido, pcShSerie, piShCentro,StringToInteger(pcShEmisor), pdShNumero, oPedidosCab.getAge(),
                                    0, cADN.toString(), ServGPS.getLatitude(), ServGPS.getLongitude());
                        }
                        else
                        {
                            gestorAUDI.Graba(978, oPedidosCab.getCliente(), oPedidosCab.getDE(), piXXRuta, piXXOrden, pcShPedido,pcShSerie,piShCentro,StringToInteger(pcShEmisor),pdShNumero,oPedidosCab.getAge(), 0, cADN.toString());
                        }

                        if(ServGPS != null) ServGPS.stopUsingGPS();
                    }

            }
            else
                lOk = false;

            // False here only when the 999-line limit was reached.
            return lOk;
        }
        catch(Exception ex)
        {
            // Any exception shows its message and returns false. Steps already executed before the
            // exception, such as the insert, are not undone here.
            AvisoChulo("ERROR (NuevaLinea)", ex.getMessage(),"");
            return false;
        }
    }
}
