/*
 * Fetches one customer's record from a SOAP service on a background thread and hands the parsed
 * values to a listener. The constructor stores the company, delegation, customer, date and
 * fiscal-year arguments and reorders the date. doInBackground sends them as the pWSEnvioCliente
 * request, reads a status text and a table from the response, and copies columns of the table's
 * first row into the instance fields by fixed position. onPostExecute then reads those fields and
 * the error flag and calls one AsyncResponse method, or none when respuestaWS is null. The fields
 * are the only channel between the two phases, since doInBackground returns null.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;

/**
 * Each instance serves one execute(), because AsyncTask refuses a second run; the constructor's
 * date rewrite and the LPAD call in doInBackground also overwrite their fields in place.
 */
public class WSEnvioCliente extends AsyncTask<String, Integer, Integer> {

    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Set by doInBackground on a fault reply, an unexpected body or any exception; onPostExecute
     * tests it first, so the not-found message and the data are only reported while it stays
     * false.
     */
    boolean plErrWS = false;
    /**
     * Text appended to the connection-error label passed to FinalErrorRecibeCli; it is only read
     * while plErrWS is true.
     */
    String pcErrWS = "";
    /**
     * Listener to notify; it must be assigned before the task finishes, because onPostExecute
     * skips every callback while it is null.
     */
    public AsyncResponse respuestaWS = null;
    /**
     * Stays empty unless the service's status text is CLIENTE NO EXISTE; any non-blank value makes
     * onPostExecute report the not-found error instead of the data.
     */
    String cTexto2="";
    String pcShURL;
    Activity activity;
    int piEmpresa;
    int piDelegacion;
    String pcCodCli;
    int piDECli;
    /**
     * After construction pcFecha holds the reordered year/month/day form, and cA, cM and cD keep
     * its three parts.
     */
    String pcFecha,cA,cM,cD;
    int piEjer;

    /**
     * Result fields filled in doInBackground from the response row and passed, in this order, to
     * FinalCorrectoRecibeCli; when the customer is not found or an error occurs, they keep their
     * defaults and are not sent.
     */
    String fcCliCod,fcCliNomFis,fcCliNomCom ;
    String fcCliPers,fcCliCif,fcCliSig,fcCliNum,fcCliDom;
    String fcCliCodPos,fcCliPob,fcCliProv,fcCliPed;
    int fiCliTar, fiCliZon, fiCliEstab, fiCliCan;
    int fiCliFide;
    String fcCliTplg;
    int fiCliTipo, fiCliFPag;
    float fdCliDto, fdCliDtoDOS;
    String fcCliTf1,fcCliTlf2;
    String fcCliVarSW;
    int fiCliTipFac,fiCliDPag1, fiCliDPag2,fiCliDPag3,fiCliDE;
    float fdCliFin, fdCliFinDOS;
    int fiCliRegimen, fiCliTabNego, fiCliAgencia;
    String fcCliRieCero;
    float fdCliRiesgo, fdCliRiesAcum;
    int fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS;
    float fdCliMaxImp;
    int fiRieDocAcum;
    String fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu;
    int fiCliTabSuge;
    String fcCliPromInt;
    float fdRieSal, fdRieAlb, fdRieRec;
    float fdRiePed, fdRieD, fdRieDAlb;
    float fdRieDPed, fdRiePCD;
    float fdGPSLatFis, fdGPSLonFis, fdGPSLatPos;
    float fdGPSLonPos, fdGPSLatEnt;
    float fdGPSLonEnt;
    String fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier;
    float fdCliDtoMer;
    /**
     * Raw texts of three row columns that, unlike the flag columns, are appended to fcCliVarSW
     * without going through MdShared.fxLOGSTR2.
     */
    String cGesEnvases,cProtDat,cProtTer;


    /**
     * cFecha must have at least 10 characters in dd/MM/yyyy positions; a shorter string throws
     * StringIndexOutOfBoundsException here, on the caller's thread, before any request is made.
     */
    public WSEnvioCliente(String pcShURL, Activity cActivity,int cEmpresa,int iDelegacion,String cCliente,int iDE,String cFecha,int iEjercicio) {
        this.pcShURL = pcShURL;
        this.activity = cActivity;
        piEmpresa = cEmpresa;
        piDelegacion=iDelegacion;
        pcCodCli=cCliente;
        piDECli=iDE;
        pcFecha=cFecha;
        piEjer=iEjercicio;
        // dd/MM/yyyy -> yyyy/MM/dd
        cA=pcFecha.substring(6,10) ;
        // The month comes from indexes 3–4 and the day from 0–1; the slashes at 2 and 5 are
        // discarded and put back in the new order below.
        cM=pcFecha.substring(3,5) ;
        cD=pcFecha.substring(0,2) ;
        // The rewritten string replaces the constructor argument, so the value sent as pcFecha is
        // year/month/day with slash separators.
        pcFecha=cA + "/" + cM + "/" + cD;

    }

    /**
     * Runs off the UI thread: it builds the request, makes the blocking call and leaves everything
     * onPostExecute needs in fields. The strings argument is ignored and the return value is
     * always null.
     */
    @Override
    protected Integer doInBackground(String... strings) {
        request = new SoapObject(MdShared.NAMESPACE, "pWSEnvioCliente");
        // Blocks this background thread for one second before the request is sent, because
        // esperarXsegundos takes seconds, not milliseconds.
        esperarXsegundos(1);

        // The code is rewritten through MdShared.LPAD with 10 before sending, and the field keeps
        // the rewritten value.
        pcCodCli=MdShared.LPAD(pcCodCli,10);

        // Property names must match the parameters of the pWSEnvioCliente operation; the
        // delegation code piDECli goes out under the name pcDE.
        request.addProperty("piEmp",piEmpresa);
        request.addProperty("piDel",piDelegacion);
        request.addProperty("pcCliente",pcCodCli);
        request.addProperty("pcDE",piDECli);
        request.addProperty("pcFecha",pcFecha);
        request.addProperty("piPedEje",piEjer);

        // SOAP 1.1 envelope without .NET-specific conventions, carrying the request built above.
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        // call() replaces bodyIn with the parsed response body, and the checks below read that
        // value.
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);
        // A new transport is created on each run, targeting the URL given to the constructor.
        androidHttpTransport = new HttpTransportSE(pcShURL);
        // Forces a UTF-8 XML declaration at the top of the outgoing request.
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;
        try {
            // Blocking network call; the SOAPAction is MdShared.SOAP_ACTION followed by the
            // operation name.
            androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSEnvioCliente", envelope);

            // ksoap2 places a fault reply in bodyIn as a SoapFault instead of throwing here, so
            // this branch marks the run as failed with a fixed message; the fault text itself is
            // not kept.
            if (envelope.bodyIn instanceof SoapFault) {

                String str = ((SoapFault) envelope.bodyIn).faultstring;
                envelope.setAddAdornments(false);
                plErrWS = true;
                pcErrWS = "Error rutina pWSEnvioCliente";

            } else {
                // The cast comes before the class check, so a body that is not a SoapObject throws
                // ClassCastException and ends in the generic catch.
                SoapObject result = (SoapObject) envelope.bodyIn;

                // The comparison is on the exact class, so a SoapObject subclass is reported as
                // SoapEnvelope Error rather than parsed.
                if (result.getClass() == SoapObject.class) {
                    // Property 2 of the response is a status text, trimmed so that trailing
                    // padding does not prevent the match below.
                    String iTip=result.getProperty(2).toString().trim();

                    if (iTip.equals("CLIENTE NO EXISTE")) {
                        cTexto2 = "CLIENTE NO EXISTE";
                    } else {
                        // Property 1 holds the customer table, and only its element 0 is read, so
                        // any further rows are ignored.
                        SoapObject tmpCli = (SoapObject) result.getProperty(1);

                        //como solo nos viene una tabla,pues no podemos hacer un for.
                        SoapObject regTmpCli = (SoapObject) tmpCli.getProperty(0);
                        regTmpCli.getPropertyCount();

                        // Columns are read by fixed position in the row, not by name, so every
                        // index here must match the service's column order. An index past the
                        // row's end throws and is reported through the generic catch.
                        fcCliCod = regTmpCli.getProperty(14).toString();
                        // ksoap2 prints an empty or nil element as text containing anyType, so
                        // each text field maps such a value to an empty string.
                        if (fcCliCod.contains("anyType")) {
                            fcCliCod = "";
                        }

                        //Codigo Delegacion
                        fiCliDE = Integer.parseInt(regTmpCli.getProperty(95).toString());

                        // Nombre Fiscal
                        fcCliNomFis =  regTmpCli.getProperty(37).toString();
                        // Unlike the text columns, the delegation code above and every numeric
                        // column below are parsed without an anyType guard. An empty value makes
                        // parseInt or parseFloat throw, the run is flagged as an error, and
                        // onPostExecute sends the exception message instead of data.
                        if (fcCliNomFis.contains("anyType")) {
                            fcCliNomFis = "";
                        }
                        //Nombre Comercial
                        fcCliNomCom = regTmpCli.getProperty(36).toString();
                        if (fcCliNomCom.contains("anyType")) {
                            fcCliNomCom = "";
                        }
                        //Personalidad Juriodica
                        fcCliPers = regTmpCli.getProperty(45).toString();
                        if (fcCliPers.contains("anyType")) {
                            fcCliPers = "";
                        }
                        // CIF
                        fcCliCif = regTmpCli.getProperty(11).toString();
                        if (fcCliCif.contains("anyType")) {
                            fcCliCif = "";
                        }
                        //Siglas
                        fcCliSig = regTmpCli.getProperty(53).toString();
                        if (fcCliSig.contains("anyType")) {
                            fcCliSig = "";
                        }

                        //Numero
                        fcCliNum = regTmpCli.getProperty(38).toString();
                        if (fcCliNum.contains("anyType")) {
                            fcCliNum = "";
                        }
                        // Domicilio
                        fcCliDom =  regTmpCli.getProperty(28).toString();
                        if (fcCliDom.contains("anyType")) {
                            fcCliDom = "";
                        }

                        //Codigo Postal
                        fcCliCodPos =  regTmpCli.getProperty(18).toString();
                        if (fcCliCodPos.contains("anyType")) {
                            fcCliCodPos = "";
                        }
                        // Poblacion
                        fcCliPob = regTmpCli.getProperty(46).toString();
                        if (fcCliPob.contains("anyType")) {
                            fcCliPob = "";
                        }
                        // Provincia
                        fcCliProv = regTmpCli.getProperty(50).toString();
                        if (fcCliProv.contains("anyType")) {
                            fcCliProv = "";
                        }
                        // Pedido Min.
                        fcCliPed = regTmpCli.getProperty(42).toString();
                        // Text columns are stored as returned, untrimmed, except the three read
                        // from 168, 175 and 176 below.
                        if (fcCliPed.contains("anyType")) {
                            fcCliPed = "";
                        }
                        //Tarifa.
                        fiCliTar = Integer.parseInt(regTmpCli.getProperty(111).toString());;

                        // Zona.
                        fiCliZon = Integer.parseInt(regTmpCli.getProperty(182).toString());;

                        // Establecimiento
                        fiCliEstab =  Integer.parseInt(regTmpCli.getProperty(97).toString());;

                        // Canal
                        fiCliCan = Integer.parseInt(regTmpCli.getProperty(78).toString());;

                        // Cliente Fidelidad
                        fiCliFide = Integer.parseInt(regTmpCli.getProperty(98).toString());;

                        // Tipologia
                        fcCliTplg =  regTmpCli.getProperty(68).toString();
                        // Numeric columns rely on default Java number formats: Integer.parseInt
                        // rejects surrounding spaces and Float.parseFloat rejects a decimal comma,
                        // and either one fails the whole run.
                        if (fcCliTplg.contains("anyType")) {
                            fcCliTplg  = "";
                        }
                        // Tipo Cliente
                        fiCliTipo = Integer.parseInt(regTmpCli.getProperty(112).toString());;

                        // Forma de pago.
                        fiCliFPag = Integer.parseInt(regTmpCli.getProperty(99).toString());;

                        // Descuento 1
                        fdCliDto= Float.parseFloat(regTmpCli.getProperty(64).toString());;
                        // Descuento 2
                        fdCliDtoDOS=Float.parseFloat(regTmpCli.getProperty(64).toString());;

                        // Telefono Fijo
                        fcCliTf1 =  regTmpCli.getProperty(58).toString();
                        // Both phone columns keep their original spacing, because only the anyType
                        // placeholder is replaced.
                        if (fcCliTf1.contains("anyType")) {
                            fcCliTf1  = "";
                        }
                        // Telefono movil
                        fcCliTlf2 =  regTmpCli.getProperty(59).toString();
                        if (fcCliTlf2.contains("anyType")) {
                            fcCliTlf2  = "";
                        }

                        // gesitio de envases.
                        cGesEnvases =  regTmpCli.getProperty(168).toString().trim();
                        // These three are trimmed before the anyType check and are appended raw to
                        // fcCliVarSW below, so they must be assigned before that expression.
                        if (cGesEnvases.contains("anyType")) {
                            cGesEnvases  = "";
                        }
                        // Proteccion de Datos.
                        cProtDat =  regTmpCli.getProperty(175).toString().trim();
                        if (cProtDat.contains("anyType")) {
                            cProtDat  = "";
                        }
                        // Proteccion de Terceros.
                        cProtTer=  regTmpCli.getProperty(176).toString().trim();
                        if (cProtTer.contains("anyType")) {
                            cProtTer  = "";
                        }

                        // TipoFactura
                        fiCliTipFac = Integer.parseInt(regTmpCli.getProperty(113).toString());;
                        // Dia de Pago 1
                        fiCliDPag1 = Integer.parseInt(regTmpCli.getProperty(91).toString());;
                        // Dia de Pago 2
                        fiCliDPag2 = Integer.parseInt(regTmpCli.getProperty(92).toString());;
                        // Dia de Pago 3
                        fiCliDPag3 = Integer.parseInt(regTmpCli.getProperty(93).toString());;

                        // Builds one string from eighteen fxLOGSTR2 terms, the three raw texts
                        // read above and one final fxLOGSTR2 term, in this fixed order. Each part
                        // starts where the earlier parts end, so reordering, adding a term, or a
                        // raw text becoming empty after the anyType mapping shifts every later
                        // part.
                        fcCliVarSW= MdShared.fxLOGSTR2(regTmpCli.getProperty(135).toString().trim()) + // lFacEAN
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(125).toString().trim()) + // lEtiEAN
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(131).toString().trim())+ // lBloq
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(132).toString().trim())+ // lOkPed
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(127).toString().trim())+ // lMueBlq
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(138).toString().trim())+ // lNoFac
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(129).toString().trim())+ //lDtoVol
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(130).toString().trim())+ //  lRecEqv
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(120).toString().trim())+//  lEtiCli
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(121).toString().trim())+ // lMarFry
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(136).toString().trim())+// lFraApr
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(137).toString().trim())+// lLSalSW
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(138).toString().trim())+// lNoFac
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(139).toString().trim())+// lRFabEL
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(134).toString().trim())+// lVtaDir
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(133).toString().trim())+// lVtaAlb
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(164).toString().trim())+// lSFer
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(165).toString().trim())+// lGesEnv
                                cGesEnvases + cProtDat + cProtTer+
                                MdShared.fxLOGSTR2(regTmpCli.getProperty(178).toString().trim());// lNoGAcum


                        // Descuento Financiero
                        fdCliFin = Float.parseFloat(regTmpCli.getProperty(67).toString());;
                        //   Descuento Financiero 2
                        fdCliFinDOS  = Float.parseFloat(regTmpCli.getProperty(68).toString());;

                        // Regimen IVA.
                        fiCliRegimen =Integer.parseInt(regTmpCli.getProperty(108).toString());
                        //  Tabla de negocio
                        fiCliTabNego = Integer.parseInt(regTmpCli.getProperty(110).toString());
                        //  Agencia
                        fiCliAgencia =Integer.parseInt(regTmpCli.getProperty(76).toString());

                        //  RiesgoCero
                        fcCliRieCero =MdShared.fxLOGSTR2(regTmpCli.getProperty(124).toString());

                        //  riesgo
                        fdCliRiesgo =Float.parseFloat(regTmpCli.getProperty(183).toString());;

                        //  Accunmulado.
                        fdCliRiesAcum = Float.parseFloat(regTmpCli.getProperty(184).toString());;
                        // Maximo dias de Factura
                        fiCliMaxDias = Integer.parseInt(regTmpCli.getProperty(104).toString());;

                        // Maxima de documento 1
                        fiCliMaxDoc = Integer.parseInt(regTmpCli.getProperty(105).toString());;

                        //  Maxima Documento 2
                        fiCliMaxDocDOS = Integer.parseInt(regTmpCli.getProperty(105).toString());;


                        //  Maximo Importa.
                        fdCliMaxImp =Float.parseFloat(regTmpCli.getProperty(70).toString());

                        // DocAcumulados
                        fiRieDocAcum = Integer.parseInt(regTmpCli.getProperty(185).toString());;


                        //  Autorizar.
                        fcRieAutCla = regTmpCli.getProperty(186).toString();
                        // The risk text fields, including the date columns 187 and 188, are kept
                        // as received; unlike the request date, they are not reordered.
                        if (fcRieAutCla.contains("anyType")) {
                            fcRieAutCla= "";
                        }


                        // Fecha Desde
                        fcRieDeFec = regTmpCli.getProperty(187).toString();
                        if (fcRieDeFec.contains("anyType")) {
                            fcRieDeFec= "";
                        }

                        // Fecha Hasta
                        fcRieHaFec = regTmpCli.getProperty(188).toString();
                        if (fcRieHaFec.contains("anyType")) {
                            fcRieHaFec = "";
                        }

                        // Situacion.
                        fcCliSitu = regTmpCli.getProperty(109).toString();
                        if (fcCliSitu.contains("anyType")) {
                            fcCliSitu = "";
                        }
                        //Tabla de Sugerencia.
                        fiCliTabSuge =Integer.parseInt(regTmpCli.getProperty(146).toString());


                        //  Promgramador Internet
                        fcCliPromInt = regTmpCli.getProperty(147).toString();
                        if (fcCliPromInt.contains("anyType")) {
                            fcCliPromInt = "";
                        }


                        // Riesgo Saldo Actual
                        fdRieSal=Float.parseFloat(regTmpCli.getProperty(189).toString());


                        // Riesgo Saldo Albaranes
                        fdRieAlb=Float.parseFloat(regTmpCli.getProperty(190).toString());

                        // Riesgo Saldo Recibos.
                        fdRieRec=Float.parseFloat(regTmpCli.getProperty(191).toString());

                        // Riesgo Saldo Pedidos.
                        fdRiePed=Float.parseFloat(regTmpCli.getProperty(192).toString());

                        // Riesgo Saldo maximo día.
                        fdRieD=Float.parseFloat(regTmpCli.getProperty(193).toString());

                        // Riesgo Saldo Albaran maximo día
                        fdRieDAlb=Float.parseFloat(regTmpCli.getProperty(194).toString());

                        // Riesgo Saldo Pedido maximo día.
                        fdRieDPed=Float.parseFloat(regTmpCli.getProperty(195).toString());

                        // Column 196 follows the risk balances in 189–195 and is parsed the same
                        // way, so a nil value there also fails the run.
                        fdRiePCD=Float.parseFloat(regTmpCli.getProperty(196).toString());

                        //GPS
                        fdGPSLatFis=Float.parseFloat(regTmpCli.getProperty(157).toString());

                        // Coordinates are parsed into float; near 40 the gap between adjacent
                        // floats is about 0.0000038, so only about five decimal places survive.
                        fdGPSLonFis=Float.parseFloat(regTmpCli.getProperty(158).toString());

                        fdGPSLatPos=Float.parseFloat(regTmpCli.getProperty(159).toString());

                        fdGPSLonPos=Float.parseFloat(regTmpCli.getProperty(160).toString());

                        fdGPSLatEnt=Float.parseFloat(regTmpCli.getProperty(161).toString());

                        fdGPSLonEnt=Float.parseFloat(regTmpCli.getProperty(162).toString());


                        //Horario
                        fcCliMAper = regTmpCli.getProperty(35).toString();
                        // Opening and closing times for two periods; each closing column sits just
                        // before its opening column (34 before 35, 56 before 57).
                        if (fcCliMAper.contains("anyType")) {
                            fcCliMAper = "";
                        }
                        fcCliMCier = regTmpCli.getProperty(34).toString();
                        if (fcCliMCier.contains("anyType")) {
                            fcCliMCier = "";
                        }

                        fcCliTAper =regTmpCli.getProperty(57).toString();
                        if (fcCliTAper.contains("anyType")) {
                            fcCliTAper = "";
                        }

                        fcCliTCier = regTmpCli.getProperty(56).toString();
                        if (fcCliTCier.contains("anyType")) {
                            fcCliTCier = "";
                        }
                        // This is the last value read. Because any failed conversion above sets
                        // plErrWS, onPostExecute never sends a partly filled record through the
                        // success path.
                        fdCliDtoMer=Float.parseFloat(regTmpCli.getProperty(177).toString());
                    }
                } else {
                    // Reached when the body is a SoapObject subclass rather than a plain
                    // SoapObject.
                    plErrWS = true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }



        } catch (SoapFault e) {
            // Thrown faults and all other exceptions (network, parsing, conversion, index) are
            // reduced to their message. String.valueOf turns a null message into the text null, so
            // the listener can receive ERROR EN LA CONEXION null.
            plErrWS=true;
            pcErrWS=String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            plErrWS=true;
            pcErrWS=String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        // Runs after every outcome, since both catches fall through to here.
        androidHttpTransport.reset();
        // The AsyncTask result is unused; onPostExecute reads the fields instead.
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground and calls at most one listener method: the
     * connection error when the run failed, the not-found error when cTexto2 is non-blank, and the
     * data otherwise.
     */
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (plErrWS) {
            plErrWS=false;
            try {
                    if (respuestaWS != null) {
                        // The stored fault or exception text is prefixed with a fixed
                        // connection-error label.
                        respuestaWS.FinalErrorRecibeCli("ERROR EN LA CONEXION " + pcErrWS);
                     }
            } catch (Exception e) {
                // Exceptions thrown by the listener are printed here and not propagated to the UI
                // thread.
                e.printStackTrace();
            }
        } else {
            try {
                // cTexto2 is only set for the CLIENTE NO EXISTE status, so this branch reports the
                // not-found case with its own message.
                if (!cTexto2.trim().equals("")) {
                    if (respuestaWS != null) {
                        respuestaWS.FinalErrorRecibeCli("CLIENTE NO EXISTE EN TERAGEST");
                    }
                } else {
                    if (respuestaWS != null) {
                        // Arguments follow the order the interface declares. Many neighbouring
                        // parameters share a type, so a mismatch between this call and the
                        // declaration would still compile; both must change together.
                        respuestaWS.FinalCorrectoRecibeCli(
                            fcCliCod,fiCliDE, fcCliNomFis , fcCliNomCom ,fcCliPers , fcCliCif ,
                            fcCliSig , fcCliNum , fcCliDom , fcCliCodPos , fcCliPob , fcCliProv ,
                            fcCliPed ,
                            fiCliTar, fiCliZon, fiCliEstab, fiCliCan, fiCliFide, fcCliTplg,
                            fiCliTipo, fiCliFPag, fdCliDto,
                            fdCliDtoDOS,fcCliTf1,fcCliTlf2 ,
                            fiCliTipFac, fiCliDPag1, fiCliDPag2,fiCliDPag3,
                            fcCliVarSW,
                            fdCliFin, fdCliFinDOS, fiCliRegimen, fiCliTabNego, fiCliAgencia,
                            fcCliRieCero,
                            fdCliRiesgo, fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fdCliMaxImp,
                            fiRieDocAcum, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu,
                            fiCliTabSuge, fcCliPromInt,fdRieSal, fdRieAlb, fdRieRec,
                            fdRiePed, fdRieD, fdRieDAlb,
                            fdRieDPed, fdRiePCD,
                            fdGPSLatFis, fdGPSLonFis, fdGPSLatPos,
                            fdGPSLonPos, fdGPSLatEnt,
                            fdGPSLonEnt, fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier,fdCliDtoMer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sleeps the calling thread for the given number of seconds (argument times 1000 ms), so a
     * call with 1 waits 1000 ms.
     */
    private void esperarXsegundos(int msegundos) {
        try {
            msegundos=msegundos*1000;
            Thread.sleep(msegundos); //Duerme el hilo los segundos indicados
        } catch(InterruptedException e) {
            // Restores the interrupt flag so that later code on this thread can still see the
            // interruption.
            Thread.currentThread().interrupt();//Para poder interrumpir un thread, debe capturar la excepcion
        }
    }

    /**
     * Callbacks to the caller; when respuestaWS is set, one of them is invoked for each finished
     * run.
     */
    public interface AsyncResponse {
        /**
         * Receives the parsed customer in field order; text values never contain the anyType
         * placeholder but may be empty.
         */
        void FinalCorrectoRecibeCli(String fcCliCod,int fiCliDE,String fcCliNomFis,String fcCliNomCom,
                                    String fcCliPers , String fcCliCif ,
                                    String fcCliSig , String fcCliNum , String fcCliDom , String fcCliCodPos , String fcCliPob , String fcCliProv ,
                                    String fcCliPed ,
                                    int fiCliTar, int fiCliZon, int fiCliEstab, int fiCliCan, int fiCliFide, String fcCliTplg,
                                    int fiCliTipo, int fiCliFPag, float fdCliDto,
                                    float fdCliDtoDOS,String fcCliTf1,String fcCliTlf2 ,
                                    int fiCliTipFac, int fiCliDPag1, int fiCliDPag2,int fiCliDPag3,
                                    String fcCliVarSW,
                                    float fdCliFin, float fdCliFinDOS, int fiCliRegimen, int fiCliTabNego, int fiCliAgencia,
                                    String fcCliRieCero,
                                    float fdCliRiesgo, float fdCliRiesAcum, int fiCliMaxDias, int fiCliMaxDoc, int fiCliMaxDocDOS, float fdCliMaxImp,
                                    int fiRieDocAcum, String fcRieAutCla, String fcRieDeFec, String fcRieHaFec, String fcCliSitu,
                                    int fiCliTabSuge, String fcCliPromInt,float fdRieSal, float fdRieAlb, float fdRieRec,
                                    float fdRiePed, float fdRieD, float fdRieDAlb,
                                    float fdRieDPed, float fdRiePCD,
                                    float fdGPSLatFis, float fdGPSLonFis, float fdGPSLatPos,
                                    float fdGPSLonPos, float fdGPSLatEnt,
                                    float fdGPSLonEnt, String fcCliMAper, String fcCliMCier, String fcCliTAper, String fcCliTCier,float fdCliDtoMer);

        /**
         * Receives either the connection-error text or the not-found message.
         */
        void FinalErrorRecibeCli(String cError);
    }
}
