package welrozo.uti;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import java.util.Locale;
import welrozo.bbdd.GestorAuditoria;
import welrozo.bbdd.GestorAuditoriaGPS;
import welrozo.beans.Articulo;
import welrozo.beans.Cliente;
import welrozo.beans.Combo;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.PedidosLin;
import welrozo.beans.PlantillaProm;

/**
 * Dialog that builds or updates one PedidosLin for the current article and returns it through
 * mListener. It also receives the results of the TRZ, text, EAN and preview sub-dialogs.
 */
public class ArtiDialogFragment  extends DialogFragment
        implements  DialogoTRZ.onSubmitListener
        ,DialogoTexto.onSubmitListener
        ,DialogoEAN.onSubmitListener
        ,DialogoPrevi.onSubmitListener
{
    public int piDeciCan;  //  Picture Decimales enteros de Cantidad
    public int piDeciPre;  //  Picture Decimales enteros de Precio
    public int piDeciDto;  //  Picture Decimales enteros de Descuento
    Spinner spmotivo;
    Spinner spInci;

    public String pcShSerie;
    public int piShCentro;
    public String pcShEmisor;
    public float pdShNumero;
    public int piShEjercicio;
    public String pcShPedido;
    public String pcTipoDocu;
    public String pcPV;
    public String pcTipoPV;
    public String pcTR;
    public String pcTipoTRZ;
    public String pcTipoTR;
    public String pcDocDoc;
    public String pcUsuNomArt; // 1 primer nombre corto
    public String pcExclusivo;

    public Articulo oArticulo;
    private EditText etCan;
    private EditText etPrec;
    private EditText etCanTot;
    private EditText etNeto;
    private EditText etTara;
    private EditText etDto;
    private EditText etUnd;
    private EditText etAlm;
    private EditText etBas;
    private EditText etLog;
    private EditText etCom;
    private CheckBox chkCoe;
    private CheckBox chkOfe;
    private CheckBox chkPre;
    private Button btnDto;
    private Button btnPrecio;

    private boolean plPeso;

    private float pdCEVal;
    private int piCETip;
    private int piCEApl;
    private String pcCECla = "";
    public boolean plSWFR;
    private String pcPreKey = "";
    private int piPreKTip;

    //Control falla TRZ
    public boolean plYabtnTrz = false;

    public float pdCanAntes;
    public boolean plSRCDLin;
    public boolean plFicha;

    boolean plPlantillaFin;
    public String pcYaDesc1;
    private float pdPrePor;
    public boolean plYaGrabada;

    private String pcPreApliFra = "";

    // Promociones Automaticas
    private int piAutoProm;

    // Excepciones de precio , descuento
    private boolean plExceDto= false;
    private boolean plExcePre= false;

    private int piPreTip;

    // Auditoria
    public float pdPreAntes;
    public float pdDtoAntes;

    private float pdPreEPorc = 0;
    private String pcPreERefe = "";

    // Cliente actual
    public Cliente oCliente;
    private boolean plModDes;

    private String pcPreCla = "";
    private float pdPreVal;
    private String pcCoeTipRES = "";
    private float pdCoePreRES;
    private float pdCoeDesRES;
    private String pcOfTipRES = "";
    private float pdOfPreRES;
    private float pdOfDesRES;
    private float pdCoePreAJU;
    private int piOfApl;
    private int piOfTip;
    private float pdOfPor;
    private float pdOfVal;

    private String pcOfCla = "";
    private String pcPreMensa = "";
    private String pcCoeMensa = "";
    private String pcOfeMensa = "";

    private Combo oCombo;

    public PedidosCab oPedidosCab;


    public PedidosLin oPedidosLin;

    public boolean plSiProvision = false;

    private float  pdAutoProm;
    private float  pdTamU;
    private float  pdTamC;

    PlantillaProm ptrSel = null;

    public String pcProvision;
    public int    piLinea;
    public  String pcGenEnvases;

    public int  piProm = 0;

    public ServicioGPS ServGPS;
    public boolean plshServicioGPS = false;
    public boolean plSiReserva = false;

    public String pcTienePrese;

    public String pcShLicencia;

    // Lanzador de otros formularios
    public onSubmitListener mListener;


    /**
     * cAccion is "Grabar" for a new line and "ReGrabar" for an already saved one. The flags tell
     * whether a discount or price exception applies.
     */
    public interface onSubmitListener {
        void setOnSubmitListener(String cAccion,PedidosLin oPedidosLin,boolean plExceDto,boolean plExcePre);
    }

    public  GestorAuditoria gestorAUDI;
    public  GestorAuditoriaGPS gestorAUDIGPS;


    /**
     * Reads the edited fields into oPedidosLin, applies template promotions, audits changes on
     * saved lines and passes the line to mListener. It returns early when a return reason is still
     * unselected.
     */
    private void ValidalineaI()
    {

        float dPre = 0;
        float dDto = 0;
        String cDes = "";
        String cSiEnvase ="0";
        String cTipoDto ="";
        String cInci = "";
        String cLinTrz ="";
        int iUnd = 0;
        int iMedida = 0;
        float dImpPV= 0;
        int iGrupoTR = 0;

        try {
            // Leer datos de Entrada
            float dAlm = 0;
            float dBas = 0;
            float dLog = 0;
            float dCom = 0;
            float dCsm = 0;
            float dCan = 0;
            float dTara = 0;
            String cEsFianza ="0";

            // For weighed articles, the unit field is an integer count. For all other articles, it
            // is a consumption quantity with piDeciCan decimals. A hidden or non-numeric field
            // leaves the value at 0.
            if (plPeso) {
                if ( (etUnd.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etUnd.getText().toString().trim(),0)) )
                    iUnd = Integer.parseInt(etUnd.getText().toString().trim());

            } else  {
                if ( (etUnd.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etUnd.getText().toString().trim(),piDeciCan)) )
                    dCsm = StringTofloat(etUnd.getText().toString().trim());
            }

            if (oArticulo.getTipArt().trim().equals("4"))
                cSiEnvase="1";
            if ( (etAlm.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etAlm.getText().toString().trim(),0)) )
                dAlm = StringTofloat(etAlm.getText().toString().trim());

            if ( (etBas.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etBas.getText().toString().trim(),0)) )
                dBas = StringTofloat(etBas.getText().toString().trim());

            if ( (etLog.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etLog.getText().toString().trim(),0)) )
                dLog = StringTofloat(etLog.getText().toString().trim());

            if ( (etCom.getVisibility() == View.VISIBLE) && (MdShared.isNumerico(etCom.getText().toString().trim(),0)) )
               dCom = StringTofloat(etCom.getText().toString().trim());

            // For weight, etCan is read first. Outside orders it is then replaced by the total
            // when tara is hidden, or by the net weight plus tara when tara is shown. A
            // non-numeric field keeps the previous value.
            if (plPeso) {
                if (MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan))
                    dCan = StringTofloat(etCan.getText().toString().trim());

                if (!pcDocDoc.trim().equals("Pedido")) {

                    if (etTara.getVisibility() == View.GONE)  {
                        if ((MdShared.isNumerico(etCanTot.getText().toString().trim(), piDeciCan)))
                            dCan = StringTofloat(etCanTot.getText().toString().trim());
                    } else {

                        if ((MdShared.isNumerico(etNeto.getText().toString().trim(), piDeciCan)))
                            dCan = StringTofloat(etNeto.getText().toString().trim());


                        if ((MdShared.isNumerico(etTara.getText().toString().trim(), piDeciCan)))
                            dTara = StringTofloat(etTara.getText().toString().trim());
                    }
                }
            } else {
                if ((MdShared.isNumerico(etCan.getText().toString().trim(), piDeciCan)))
                    dCan = StringTofloat(etCan.getText().toString().trim());
                else
                    dCan = 0;
            }

            // PRECIO
            if ( (MdShared.isNumerico(etPrec.getText().toString().trim(), piDeciPre)) )
                dPre = StringTofloat(etPrec.getText().toString().trim());

            // TipoDescuento
            if ( (btnDto.getText().equals("Dto(%)")) || (btnDto.getText().equals("Prom.%")))
            {

                if ( (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciDto)) )
                    dDto = StringTofloat(etDto.getText().toString().trim());
                cTipoDto = "%";
            } else {

                if ( (MdShared.isNumerico(etDto.getText().toString().trim(), piDeciPre)) )
                    dDto = StringTofloat(etDto.getText().toString().trim());

                cTipoDto = "I";
            }

            // The PV amount and TR group are taken only when both parameters are not "0" and the
            // line is not a provision. Otherwise they stay 0.
            if ( (!(pcTipoPV.trim().equals("0")) ) &&  ( (!(pcPV.trim().equals("0")) ) &&  (!(plSiProvision) )))
                dImpPV = oArticulo.getPV();

            if ( (!(pcTipoTR.trim().equals("0")) ) &&  ( (!(pcTR.trim().equals("0")) ) &&  (!(plSiProvision) )))
                iGrupoTR = oArticulo.getTR();


            if ( (!(pcDocDoc.trim().equals("Pedido"))) && (!(pcGenEnvases.trim().equals("0"))) && ( (oArticulo.getEAlm().trim().equals("")) ||  (oArticulo.getEAlm().trim().equals("-1"))) ) {

            }

            // Cantidades de envases, como minimo 1
            float  ldzzEnvAlmCan = oArticulo.getCanEAlm();
            float  ldzzEnvBasCan = oArticulo.getCanEBas();
            float  ldzzEnvLogCan = oArticulo.getCanELog();
            float ldzzEnvComCan = oArticulo.getCanECom();
            float ldzzEnvCsmCan = oArticulo.getCanECSm();
            float ldzzEnvPesCan = oArticulo.getCanEPes();



            if (ldzzEnvAlmCan <= 0)
                ldzzEnvAlmCan = 1;

            if (ldzzEnvBasCan <= 0)
                ldzzEnvBasCan = 1;

            if (ldzzEnvLogCan <= 0)
                ldzzEnvLogCan = 1;

            if (ldzzEnvComCan <= 0)
                ldzzEnvComCan = 1;

            if (ldzzEnvCsmCan <= 0)
                ldzzEnvCsmCan = 1;

            if (ldzzEnvPesCan <= 0)
                ldzzEnvPesCan = 1;

            // The caption "Fianza" marks the line as a deposit.
            if (btnPrecio.getText().equals("Fianza")) {
                 cEsFianza = "1";
            }

            String cCoe ="0";
            String cCoeLabel = "";
            String cOfe ="0";
            String cOfeLabel = "";
            String cPrE ="0";


            // A coefficient counts only when the box is both checked and not GONE. Otherwise
            // AceraCE runs before the CoE fields are copied to the line, so what it leaves in
            // those fields is what the line stores.
            if (chkCoe.isChecked()&& (chkCoe.getVisibility()!= View.GONE) ) {
                cCoe ="1";
                // Padding and then cutting makes the stored label exactly 35 characters, and
                // longer messages are truncated.
                if ( pcCoeMensa.length()  <  35 )
                    pcCoeMensa = MdShared.RPAD(pcCoeMensa.trim(),35);
                cCoeLabel = pcCoeMensa.substring(0,35);
            } else {
                cCoe ="0";
                cCoeLabel = "";
                AceraCE ();
            }

            // Same rule as the coefficient: AceraOfertas runs before the offer fields are copied
            // to the line.
            if (chkOfe.isChecked()&& (chkOfe.getVisibility()!= View.GONE)) {
                cOfe ="1";
                if ( pcOfeMensa.length()  <  35 )
                    pcOfeMensa = MdShared.RPAD(pcOfeMensa.trim(),35);
                cOfeLabel = pcOfeMensa.substring(0,35);
            }else {
                cOfe ="0";
                cOfeLabel = "";
                AceraOfertas();

            }


            if (chkPre.isChecked()) {
                cPrE ="1";
                if ( pcPreMensa.length()  <  35 )
                    pcPreMensa = MdShared.RPAD(pcPreMensa.trim(),35);
            } else {
                if (pcShLicencia.trim().equals("MOR")) {
                    cPrE ="0";

                    AceraPrE();
                } else {
                    cPrE ="0";
                    AceraPrE();
                }

            }



            String cRecu="R";
            // The reason spinner counts only for returns: a "D" document with a quantity of zero
            // or more, or a "V" document with a negative quantity. Otherwise, and for any label
            // not listed, cRecu stays "R".
            if ( (spmotivo.getVisibility() == View.VISIBLE) &&  ( (pcTipoDocu.trim().equals("D") && dCan >= 0 )  ||  (pcTipoDocu.trim().equals("V")  &&  (dCan < 0) ) ) ) {
                String cMenRecu = spmotivo.getSelectedItem().toString();

                if (cMenRecu.trim().equals("Recuperable")) {
                    cRecu ="R";
                }

                if ( (cMenRecu.trim().equals("Caducado"))) {
                    cRecu ="C";
                }
                if (cMenRecu.trim().equals("Deteriorado")) {
                    cRecu  ="D";
                }

                if ( (cMenRecu.trim().equals("Otros Motivos"))) {
                    cRecu  ="O";
                }

                // Opcion erronea
                if (cMenRecu.trim().equals("Seleccionar")) {
                    cRecu ="S";
                }

            }
            // The "Seleccionar" choice aborts before anything is written to oPedidosLin or sent to
            // the listener.
            if (cRecu.trim().equals("S")) {
                AvisoChulo("Aviso","Debe Seleccionar un motivo","");
                return;
            }

            // spInci must hold Combo items, otherwise this cast throws into the catch below.
            oCombo = (Combo) spInci.getSelectedItem();
            cInci= oCombo.getCod();


            String cVacio  = "";
            String cPedido = "Pedido";
            // Graba Descripcion de articulo segun parametro
            if (plYaGrabada == false) {
                // When the description was modified, cDes stays empty here.
                if (plModDes == false) {
                    if (pcUsuNomArt.trim().equals("1"))
                        cDes = oArticulo.getRes();
                    else
                        cDes = oArticulo.getDes();

                    // An empty short name falls back to the full description.
                    if (cDes.trim().equals(""))
                        cDes = oArticulo.getDes();
                }

                // A non-numeric measure defaults to 6.
                if (MdShared.isNumerico(oArticulo.getMed().trim(),0))
                    iMedida = Integer.parseInt(oArticulo.getMed().trim());
                else
                    iMedida = 6;


                // Tamaños
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                cLinTrz ="0";
                if  (oArticulo.getTrz().trim().equals("1") && ( !(pcTipoTRZ.trim().equals("0") ) ) ) {
                    if (!pcDocDoc.trim().equals(cPedido))
                        cLinTrz ="1";
                    else {
                        // In orders, traceability is marked only for returns. Here a "D" document
                        // needs a strictly positive quantity, unlike the >= 0 test used for the
                        // reason spinner.
                        if ( (pcTipoDocu.trim().equals("D") && dCan > 0 )  ||  (pcTipoDocu.trim().equals("V")  &&  (dCan < 0) ) ) {
                            cLinTrz ="1";
                        }
                    }
                }

                // Promocion automatica de la plantilla: cantidad a regalar por cada tramo completo
                if (plPlantillaFin ) {

                    // When plPlantillaFin is true, ptrSel must be set and getdCan1() must be
                    // positive. The branch is taken only when at least one full block has been
                    // entered. Zeroing the per-unit quantities makes dCan and dCsm the only
                    // quantities on a line that carries the automatic promotion.
                    if ( (ptrSel.getiTip() == 2 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;

                        float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));
                        dCanProm = dCanProm * ptrSel.getdCan2();

                        // Each complete block of getdCan1() units yields getdCan2() charged units,
                        // and the rest of the block is taken off the line as a gift. Example with
                        // getdCan1()=3, getdCan2()=2 and dCan=7: floor(7/3)=2 blocks, dCanProm=4,
                        // dCanProm1=3*2-4=2, so the line keeps 5 and 2 go to the gift line.
                        float dCanProm1 = ptrSel.getdCan1() * (dCanProm / ptrSel.getdCan2()) - dCanProm;


                        dCan = dCan - dCanProm1;

                        // The gift is taken off the consumption quantity as well, scaled by the
                        // multiplier. Example: getMult()=12 and dCanProm1=2 take 24 off dCsm.
                        dCsm = dCsm - (oArticulo.getMult() * dCanProm1);

                        pdAutoProm = dCanProm1;
                        if (ptrSel.getcPE().equals("1"))
                            piAutoProm = 2;
                        else
                            piAutoProm = 1;

                        GrabaPlus();
                        // The reset stops the check just before "Grabar" from writing this
                        // promotion a second time. pdAutoProm keeps its value.
                        piAutoProm =0;
                    } else {
                        if ( (ptrSel.getiTip() == 7 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                            // Type 7 adds the gift on top of the line. Example with getdCan1()=3,
                            // getdCan2()=1 and dCan=7: 2 blocks give pdAutoProm=2, and dCan stays
                            // 7.
                            float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));

                            dCanProm = dCanProm * ptrSel.getdCan2();
                            pdAutoProm = dCanProm;
                            if (ptrSel.getcPE().equals("1"))
                                piAutoProm =2;
                            else
                                piAutoProm =1;

                            GrabaPlus();
                            piAutoProm =0;
                        }
                    }
                }

                oPedidosLin.setPed(pcShPedido);
                oPedidosLin.setEje(piShEjercicio);
                oPedidosLin.setSer(pcShSerie);
                oPedidosLin.setCen(piShCentro);
                // A non-numeric pcShEmisor throws here. The line is then not sent to the listener,
                // and only the toast appears.
                oPedidosLin.setTer(Integer.parseInt(pcShEmisor));
                oPedidosLin.setNum(pdShNumero);
                oPedidosLin.setArticulo(oArticulo.getCodigo());
                oPedidosLin.setPress(oArticulo.getPrese());
                oPedidosLin.setSiPress(pcTienePrese);
                oPedidosLin.setSiDOS(oArticulo.getDOS());
                oPedidosLin.setDesc(cDes);
                oPedidosLin.setTipArt(oArticulo.getTipArt());
                oPedidosLin.setSecc(oArticulo.getSecc());
                oPedidosLin.setDiv(oArticulo.getDiv());
                oPedidosLin.setFam(oArticulo.getfam());
                oPedidosLin.setSf(oArticulo.getSubf());
                oPedidosLin.setGru(oArticulo.getGru());
                oPedidosLin.setFab(oArticulo.getFab());
                oPedidosLin.setMar(oArticulo.getMar());
                oPedidosLin.setSiUnd(oArticulo.getGEsUnd());
                oPedidosLin.setMedi(iMedida);

                oPedidosLin.setMulti(oArticulo.getMult());
                oPedidosLin.setUCom(oArticulo.getUndCom());
                oPedidosLin.setULog(oArticulo.getUndLog());
                oPedidosLin.setULoB(oArticulo.getLogBase());
                oPedidosLin.setCalB(oArticulo.getAlmBase());
                oPedidosLin.setUAlm(oArticulo.getUndAlm());
                oPedidosLin.setUnd(iUnd);
                oPedidosLin.setCANAlm(dAlm);
                oPedidosLin.setCANBas(dBas);
                oPedidosLin.setCANLog(dLog);
                oPedidosLin.setCANCom(dCom);
                oPedidosLin.setCANCsm(dCsm);
                oPedidosLin.setCan(dCan);
                // Envases
                oPedidosLin.setEnvAlmCod(oArticulo.getEAlm());
                oPedidosLin.setEnvAlmPrs(oArticulo.getPreEAlm());
                oPedidosLin.setEnvAlmCan(ldzzEnvAlmCan);
                oPedidosLin.setEnvBasCod(oArticulo.getEBas());
                oPedidosLin.setEnvBasPrs(oArticulo.getPreEBas());
                oPedidosLin.setEnvBasCan(ldzzEnvBasCan);
                oPedidosLin.setEnvLogCod(oArticulo.getELog());
                oPedidosLin.setEnvLogPrs(oArticulo.getPreELog());
                oPedidosLin.setEnvLogCan(ldzzEnvLogCan);
                oPedidosLin.setEnvComCod(oArticulo.getECom());
                oPedidosLin.setEnvComPrs(oArticulo.getPreECom());
                oPedidosLin.setEnvComCan(ldzzEnvComCan);

                oPedidosLin.setEnvCsmCod(oArticulo.getECsm());
                oPedidosLin.setEnvCsmPrs(oArticulo.getPreECsm());
                oPedidosLin.setEnvCsmCan(ldzzEnvCsmCan);

                oPedidosLin.setEnvPesCod(oArticulo.getEPes());
                oPedidosLin.setEnvPesPrs(oArticulo.getPreEPes());
                oPedidosLin.setEnvPesCan(ldzzEnvPesCan);

                oPedidosLin.setTara(dTara);
                oPedidosLin.setPrecio(dPre);

                oPedidosLin.setTDto(cTipoDto);
                oPedidosLin.setDto(dDto);
                oPedidosLin.setDtoPP(oArticulo.getDtopp());
                oPedidosLin.setIPV(dImpPV);
                oPedidosLin.setGTR(iGrupoTR);
                oPedidosLin.setEsEnv(cSiEnvase);
                oPedidosLin.setDep(oArticulo.getSwD());

                oPedidosLin.setFia(cEsFianza);
                oPedidosLin.setFia(oArticulo.getFi());

                oPedidosLin.setPesAlm(oArticulo.getAlmPes());
                oPedidosLin.setPesLog(oArticulo.getLogPes());
                oPedidosLin.setPesCom(oArticulo.getComPes());

                oPedidosLin.setPesCsm(oArticulo.getSumPes());

                oPedidosLin.setVolAlm(oArticulo.getAlmVol());
                oPedidosLin.setVolLog(oArticulo.getLogVol());
                oPedidosLin.setVolCom(oArticulo.getComVol());
                oPedidosLin.setVolCsm(oArticulo.getSumVol());

                // Saber si es un automatico
                oPedidosLin.setProm(piProm);
                oPedidosLin.setRet("0");

                oPedidosLin.setCoE(cCoe);
                oPedidosLin.setCoECla(pcCECla);
                oPedidosLin.setCoETip(piCETip);
                oPedidosLin.setCoEVal(pdCEVal);
                oPedidosLin.setCoEApli(piCEApl);
                oPedidosLin.setCoEPreRES(pdCoePreRES);
                oPedidosLin.setCoETipRES(pcCoeTipRES);
                oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                oPedidosLin.setCoELab(cCoeLabel);

                oPedidosLin.setOfe(cOfe);
                oPedidosLin.setOfeCla(pcOfCla);
                oPedidosLin.setOfeTip(piOfTip);
                oPedidosLin.setOfeValor(pdOfVal);
                oPedidosLin.setOfeAdi(pdOfPor);
                oPedidosLin.setOfeApli(piOfApl);
                oPedidosLin.setOfePreRES(pdOfPreRES);
                oPedidosLin.setOfeTipRES(pcOfTipRES);
                oPedidosLin.setOfeDtoRES(pdOfDesRES);
                oPedidosLin.setOfeLabel(cOfeLabel);

                // Precio especial
                oPedidosLin.setPrE(cPrE);

                // Automatic promotion lines store the promotion key and type instead of the
                // special price key.
                if (piProm!= 0 ) {
                    oPedidosLin.setPrECla(pcPreKey);
                    oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    oPedidosLin.setPrECla(pcPreCla);
                    oPedidosLin.setPrETipo(piPreTip);
                }
                oPedidosLin.setcPrEApliFra(pcPreApliFra);


                oPedidosLin.setPrEVal(pdPreVal);
                oPedidosLin.setPrEAdi(pdPrePor);

                // Trazabilidad
                oPedidosLin.setTrz(cLinTrz);

                oPedidosLin.setRecu(cRecu);

                oPedidosLin.setForNum(cVacio);

                oPedidosLin.setPrTarifa(BuscaTarifa());

                oPedidosLin.setInci(cInci);
                oPedidosLin.setUltVta(cVacio);

                oPedidosLin.setUndCan(oArticulo.getPesAprox());
                oPedidosLin.setUndTol(oArticulo.getTol());

                oPedidosLin.setTamU(pdTamU);
                oPedidosLin.setTamC(pdTamC);

                oPedidosLin.setPrAju(BuscaTarifa());

                oPedidosLin.setTeleventa("0");

                oPedidosLin.setClaveLP(cVacio);
                oPedidosLin.setQuinL(cVacio);
                oPedidosLin.setHRL(cVacio);
                oPedidosLin.setFcClaveAP(cVacio);

                oPedidosLin.setdPrEExterna(pdPreEPorc);
                oPedidosLin.setcPrERefeEsta(pcPreERefe);

                // Reserva de la linea del articulo
                int recu =0;
                // The reservation is stored as 1 or 0.
                if (plSiReserva) recu=1;
                oPedidosLin.setiReserva(recu);
                oPedidosLin.setcExclusivo(pcExclusivo);

                if (plSiProvision && !pcProvision.trim().equals("")) {
                    String[] SuProv;
                    // pcProvision must hold at least six tab-separated fields, or the indexing
                    // throws and the catch below shows it as a toast. Field 0 is dropped. Example:
                    // "A\tB\tC\tD\tE\tF" is stored as "B\tC\tD\tE\tF".
                    SuProv = pcProvision.split("\t");

                    oPedidosLin.setcProvision(SuProv[1] +"\t"+SuProv[2]+"\t"+SuProv[3]+"\t"+SuProv[4]+"\t"+SuProv[5]);
                } else {
                    oPedidosLin.setcProvision(cVacio);
                }

            } else {

                // Audit entries are written only for a line that had a quantity before, that is
                // not an SRCD line, that was not opened from the ficha, and whose order has a key.
                if (pdCanAntes != 0) {
                    if (  (plSRCDLin == false ) && (plFicha == false) && (! (this.pcShPedido.trim().equals(cVacio)))) {
                        int piRuta ;
                        int piTipo=0;
                        String pcCodi="";

                        piRuta = oPedidosCab.getRutRepa();
                        // A new client has no code yet, so the audit uses the fixed text "NUEVO
                        // CLIE" with type 0.
                        if (plSWFR) {
                            pcCodi = "NUEVO CLIE";
                            piTipo = 0;
                        } else {
                            pcCodi =  oCliente.getCodigo();
                            piTipo = oCliente.getDE();
                        }
                        // A zero delivery route falls back to the movement route.
                        if (piRuta == 0)
                            piRuta = oPedidosCab.getRutMov();

                        String cComentario = "";

                        // The GPS service is created only when it is enabled. When it cannot give
                        // a location, the audit is written without coordinates.
                        if (this.ServGPS == null)
                        {
                            if (plshServicioGPS)
                                this.ServGPS = new ServicioGPS(getActivity());
                        }

                        if (pdCanAntes != dCan  ) {
                            // The text is padded and then cut to exactly 40 characters. Line and
                            // presentation numbers are zero-padded to 3 digits, so line 7 prints
                            // as "007".
                            cComentario = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d",piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" +String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +
                                    " Can:" + MdShared.fFormataVer(pdCanAntes,piDeciCan).trim() +  "/" + MdShared.fFormataVer(dCan,piDeciCan).trim(),40);
                            if (cComentario.length() > 40)
                                cComentario = cComentario.substring(0,40);

                            if ((this.ServGPS !=null) && (this.ServGPS.canGetLocation()) ) {
                                this.gestorAUDIGPS.Graba( 988, pcCodi, piTipo , piRuta,0,this.pcShPedido, this.pcShSerie, this.piShCentro, StringToInteger(this.pcShEmisor), this.pdShNumero,oPedidosCab.getAge(),0,cComentario,this.ServGPS.getLatitude(),this.ServGPS.getLongitude());
                            }else
                                this.gestorAUDI.Graba(988,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0, cComentario);
                        }

                        // Prices are compared after rounding to piDeciPre decimals, so differences
                        // below the shown precision write no audit entry. Quantity and discount
                        // are compared unrounded.
                        float fPreAnt = MdShared.Redondea(pdPreAntes,piDeciPre);
                        float fPreNue = MdShared.Redondea(dPre,piDeciPre);

                        if (fPreAnt != fPreNue) {
                            cComentario = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d",piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" +String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +
                                    " Pre:" + MdShared.fFormataVer(pdPreAntes,piDeciPre).trim() +  "/" + MdShared.fFormataVer(dPre,piDeciPre).trim(),40);

                            if (cComentario.length() > 40)
                                cComentario = cComentario.substring(0,40);

                            if ((this.ServGPS !=null) && (this.ServGPS.canGetLocation()) ) {
                                this.gestorAUDIGPS.Graba( 989, pcCodi, piTipo , piRuta,0,this.pcShPedido, this.pcShSerie, this.piShCentro, StringToInteger(this.pcShEmisor), this.pdShNumero,oPedidosCab.getAge(),0,cComentario,this.ServGPS.getLatitude(),this.ServGPS.getLongitude());
                            }else
                                gestorAUDI.Graba(989,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0,cComentario);

                        }

                        if (this.pdDtoAntes != dDto) {
                            cComentario = MdShared.RPAD("Lin:" + String.format(Locale.getDefault(), "%03d",piLinea) + " Art:" + oArticulo.getCodigo().trim() + "/" +String.format(Locale.getDefault(), "%03d",oArticulo.getPrese()) +
                                    " Pre:" + MdShared.fFormataVer(this.pdDtoAntes,piDeciDto).trim() +  "/" + MdShared.fFormataVer(dDto,piDeciDto).trim(),40);
                            if (cComentario.length() > 40)
                                cComentario = cComentario.substring(0,40);

                            if ((this.ServGPS !=null) && (this.ServGPS.canGetLocation()) )
                                this.gestorAUDIGPS.Graba(986,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0,cComentario,this.ServGPS.getLatitude(),this.ServGPS.getLongitude());
                            else
                                this.gestorAUDI.Graba(986,pcCodi,piTipo,piRuta,0,this.pcShPedido,this.pcShSerie,this.piShCentro,StringToInteger(this.pcShEmisor),this.pdShNumero,oPedidosCab.getAge(),0,cComentario);

                        }

                        // The GPS service is stopped after the last audit write of this edit.
                        if ( this.ServGPS != null )
                            this.ServGPS.stopUsingGPS();
                    }
                }

                // Tamaños
                fxTamC(oArticulo.getTipArt(), oArticulo.getSumTam(), oArticulo.getMult(), oArticulo.getUndCsm());

                cLinTrz ="0";
                if  (oArticulo.getTrz().trim().equals("1") && ( !(pcTipoTRZ.trim().equals("0") ) ) ) {
                    if (!pcDocDoc.trim().equals(cPedido))
                        cLinTrz ="1";
                    else {
                        if ( (pcTipoDocu.trim().equals("D") && dCan > 0 )  ||  (pcTipoDocu.trim().equals("V")  &&  (dCan < 0) ) ) {
                            cLinTrz ="1";
                        }
                    }
                }

                // Promocion automatica de la plantilla
                if (plPlantillaFin ) {

                    if ( (ptrSel.getiTip() == 2 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                        dAlm = 0;
                        dBas = 0;
                        dLog = 0;
                        dCom = 0;

                        // On an edited line, type 2 takes one unit off per complete block, and
                        // getdCan2() is not used. Example: dCan=7 with getdCan1()=3 gives
                        // dCanProm=2, so the line keeps 5. Here piAutoProm is always 2, whatever
                        // getcPE() holds.
                        float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));
                        dCan = dCan - dCanProm;
                        dCsm= dCsm  - (oArticulo.getMult() * dCanProm) ;

                        pdAutoProm = dCanProm;
                        piAutoProm = 2;

                        GrabaPlus();
                        piAutoProm =0;
                    } else {
                        if ( (ptrSel.getiTip() == 7 ) &&  (Float.valueOf(dCan /  ptrSel.getdCan1()) >= 1  ) ) {
                            // On an edited line, type 7 gifts one unit per complete block on top
                            // of the unchanged quantity. Example: dCan=7 with getdCan1()=3 gives
                            // 2.
                            float dCanProm = (float) Math.floor(Float.valueOf(dCan /  ptrSel.getdCan1()));

                            pdAutoProm = dCanProm;
                            piAutoProm =2;

                            GrabaPlus();
                            piAutoProm =0;
                        }
                    }
                }


                oPedidosLin.setUnd(iUnd);
                oPedidosLin.setCANAlm(dAlm);
                oPedidosLin.setCANBas(dBas);
                oPedidosLin.setCANLog(dLog);
                oPedidosLin.setCANCom(dCom);
                oPedidosLin.setCANCsm(dCsm);
                oPedidosLin.setCan(dCan);

                oPedidosLin.setEnvAlmCan(ldzzEnvAlmCan);

                oPedidosLin.setEnvBasCan(ldzzEnvBasCan);

                oPedidosLin.setEnvLogCan(ldzzEnvLogCan);
                oPedidosLin.setEnvComCan(ldzzEnvComCan);

                oPedidosLin.setEnvCsmCan(ldzzEnvCsmCan);

                oPedidosLin.setEnvPesCan(ldzzEnvPesCan);


                oPedidosLin.setTara(dTara);
                oPedidosLin.setPrecio(dPre);

                oPedidosLin.setTDto(cTipoDto);
                oPedidosLin.setDto(dDto);
                oPedidosLin.setIPV(dImpPV);
                oPedidosLin.setGTR(iGrupoTR);
                oPedidosLin.setEsEnv(cSiEnvase);
                oPedidosLin.setFia(cEsFianza);

                // Saber si es un automatico
                oPedidosLin.setProm(piProm);

                oPedidosLin.setRet("0");

                oPedidosLin.setCoE(cCoe);
                oPedidosLin.setCoECla(pcCECla);
                oPedidosLin.setCoETip(piCETip);
                oPedidosLin.setCoEVal(pdCEVal);
                oPedidosLin.setCoEApli(piCEApl);
                oPedidosLin.setCoEPreRES(pdCoePreRES);
                oPedidosLin.setCoETipRES(pcCoeTipRES);
                oPedidosLin.setCoEDtoRES(pdCoeDesRES);
                oPedidosLin.setCoEPreAJU(pdCoePreAJU);
                oPedidosLin.setCoELab(cCoeLabel);

                oPedidosLin.setOfe(cOfe);
                oPedidosLin.setOfeCla(pcOfCla);
                oPedidosLin.setOfeTip(piOfTip);
                oPedidosLin.setOfeValor(pdOfVal);
                oPedidosLin.setOfeAdi(pdOfPor);
                oPedidosLin.setOfeApli(piOfApl);
                oPedidosLin.setOfePreRES(pdOfPreRES);
                oPedidosLin.setOfeTipRES(pcOfTipRES);
                oPedidosLin.setOfeDtoRES(pdOfDesRES);
                oPedidosLin.setOfeLabel(cOfeLabel);

                // Precio especial
                oPedidosLin.setPrE(cPrE);

                if (piProm!= 0 ) {
                    oPedidosLin.setPrECla(pcPreKey);
                    oPedidosLin.setPrETipo(piPreKTip);
                } else {
                    oPedidosLin.setPrECla(pcPreCla);
                    oPedidosLin.setPrETipo(piPreTip);
                }
                oPedidosLin.setcPrEApliFra(pcPreApliFra);


                oPedidosLin.setPrEVal(pdPreVal);
                oPedidosLin.setPrEAdi(pdPrePor);

                // Trazabilidad
                oPedidosLin.setTrz(cLinTrz);

                oPedidosLin.setRecu(cRecu);

                oPedidosLin.setForNum(cVacio);

                oPedidosLin.setPrTarifa(BuscaTarifa());

                oPedidosLin.setInci(cInci);
                oPedidosLin.setUltVta(cVacio);

                oPedidosLin.setTamU(pdTamU);
                oPedidosLin.setTamC(pdTamC);

                oPedidosLin.setPrAju(BuscaTarifa());

                // Solo se mantiene la televenta fuera de pedidos
                if ( (pcDocDoc.trim().equals(cPedido) )  ||  !(oPedidosLin.getTeleventa().trim().equals("1") ) ) {
                    oPedidosLin.setTeleventa("0");
                }

                oPedidosLin.setClaveLP(cVacio);
                oPedidosLin.setQuinL(cVacio);
                oPedidosLin.setHRL(cVacio);
                oPedidosLin.setFcClaveAP(cVacio);

                oPedidosLin.setdPrEExterna(pdPreEPorc);
                oPedidosLin.setcPrERefeEsta(pcPreERefe);

                int recu =0;
                if (plSiReserva) recu=1;
                oPedidosLin.setiReserva(recu);
                oPedidosLin.setcExclusivo(pcExclusivo);

                if (plSiProvision && (!pcProvision.trim().equals(cVacio))) {
                    String[] SuProv;
                    SuProv = pcProvision.split("\t");

                    oPedidosLin.setcProvision(SuProv[1] +"\t"+SuProv[2]+"\t"+SuProv[3]+"\t"+SuProv[4]+"\t"+SuProv[5]);
                } else {
                    oPedidosLin.setcProvision(cVacio);
                }

                // Null becomes empty so the line never stores null in Desc1.
                if (pcYaDesc1==null) pcYaDesc1= cVacio;

                oPedidosLin.setDesc1(pcYaDesc1);

                // Grabar promocion automatica
                if  ( ((pdAutoProm != 0) && ((piAutoProm == 1 ) || (piAutoProm ==2 ) )  ) && (plFicha==true)   )  {
                    GrabaPlus();
                    mListener.setOnSubmitListener("ReGrabar", oPedidosLin, true, false);
                    return;
                }

                // The edited line returns here, so the common tail below, with "Grabar", runs only
                // for new lines.
                mListener.setOnSubmitListener("ReGrabar", oPedidosLin, false, false);
                return;


            }

            // Descripcion 1
            if (pcYaDesc1==null) pcYaDesc1= "";
            oPedidosLin.setDesc1(pcYaDesc1);

            // This covers promotion flags set outside the template blocks above, which reset
            // piAutoProm to 0 after writing.
            if  ( (pdAutoProm != 0) && ((piAutoProm == 1 ) || (piAutoProm ==2 ) )  )  {
                GrabaPlus();
            }

            mListener.setOnSubmitListener("Grabar", oPedidosLin, plExceDto, plExcePre);

        } catch (Exception ex) {
            // Any failure resets plYabtnTrz and shows the exception message in a toast. Nothing
            // reaches mListener.
            plYabtnTrz = false;
            Toast toast1 = Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();

        }
    }
}
