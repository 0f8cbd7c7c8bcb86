/*
 * Sends a set of temporary document records to a SOAP service on a background thread and reports
 * the result to a caller-supplied callback. The constructor captures the service URL, the company
 * and terminal identifiers, the document key and the record list. doInBackground sorts the records
 * by type code into four nested tables (DOC, TRZ, IVA, LEV), sends a single request and stores the
 * outcome in shared fields. It records a transport fault, the service's list of refusals, or
 * success. onPostExecute then runs on the UI thread, reads those fields, appends an audit line to
 * a file and calls one of the two callback methods when a delegate is set.
 */
package welrozo.WeService;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.MdShared;
import welrozo.beans.TmpRegistros;

public class WSRecibeDocu extends AsyncTask<String, Integer, Integer>{

    /**
     * Result fields written by doInBackground and read by onPostExecute; plPuede starts false and
     * piCodErr keeps only the code of the last error entry read.
     */
    String pcMenssErr;
    int piCodErr;
    boolean plPuede;

    String pcShURL; Activity activity;
    int piEmpresa, piDelegacion, piEjercicioTER, piTerminal;
    String pcRegGene, pcPedido, pcSer;
    int piEje, piCen, piTer; float pdNum ;

    /**
     * The ROW objects are rebuilt for every matching record, so after the loops each one refers
     * only to the last row added to its table.
     */
    SoapObject request = null;
    SoapObject requestDOC = null;SoapObject requestTRZ = null;SoapObject requestIVA=null;SoapObject requestLEV=null;
    SoapObject requestDOCROW= null;SoapObject requestTRZROW = null;SoapObject requestIVAROW=null;SoapObject requestLEVROW=null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * plErrWS covers transport failures, SOAP faults and unexpected body types; it is separate
     * from plPuede, which holds the service's own accept or refuse answer.
     */
    boolean plErrWS=false;
    String pcErrWS = "";

    /**
     * The constructor replaces this list with the caller's list, so this initial empty list is
     * never used.
     */
    ArrayList<TmpRegistros> Lista_Registros = new ArrayList<TmpRegistros>();

    // Callback definition.
    public WSRecibeDocu.AsyncResponse delegateWS=null;
    /**
     * plModifi selects whether the existing document key is sent; plPendiente is not used in the
     * request and is only passed back unchanged through processFinishWS.
     */
    boolean plModifi = false, plPendiente = false;

    /**
     * Both callback methods echo back the document key given to the constructor, so the caller can
     * tell which document finished.
     */
    public interface AsyncResponse {
        void processFinishWS( String pcPedido, String pcSer, int piEje, int piCen, int piTer, float pdNum, boolean plPendiente);
        void processFinishErrorWS(String pcMenssErr, String pcPedido, String pcSer, int piEje, int piCen, int piTer, float pdNum);
    }
    // Call Constructor

    public WSRecibeDocu (String pcShURL
                        , Activity activity
                        , int piEmpresa
                        , int piDelegacion
                        , int piEjercicioTER
                        , int piTerminal
                        , String pcRegGene
                        , ArrayList<TmpRegistros> Lista_Registros
                        , String pcPedido, String pcSer
                        , int piEje, int piCen, int piTer, float pdNum
                        , boolean plModifi, boolean plPendiente
                        ){
        this.pcShURL = pcShURL;
        this.activity=activity;
        this.piEmpresa=piEmpresa;
        this.piDelegacion=piDelegacion;
        this.piEjercicioTER=piEjercicioTER;
        this.piTerminal=piTerminal;
        this.pcRegGene=pcRegGene;
        // Only the reference is stored, so the caller's list is read later on the background
        // thread rather than at construction time.
        this.Lista_Registros=Lista_Registros;
        this.pcPedido=pcPedido;
        this.pcSer=pcSer;
        this.piEje=piEje;
        this.piCen=piCen;
        this.piTer=piTer;
        this.pdNum=pdNum;
        this.plModifi=plModifi;
        this.plPendiente=plPendiente;
    }

    @Override
    protected Integer doInBackground(String... strings) {

        // Top-level request for the operation; the four table containers are attached to it at the
        // end even when no rows were added, so empty tables are still sent.
        request = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu"); // AQUI SE INDICA EL METODO DEL WS
        // Waits one second on the background thread before building the rest of the request; an
        // interrupt ends the wait early and restores the interrupt flag.
        esperarXsegundos(1);

        requestDOC = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCParam");
        requestTRZ = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpTRZParam");
        requestIVA = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpIVAParam");
        requestLEV = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpLEVParam");

        // First pass fills the DOC table from type 1 header records and type 2 line records in
        // list order, so headers and lines keep their relative order.
        for (int i=0; i<Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);

            if (oTmpReg.getiTipo()==1) {            // DOC CABECERA
                requestDOCROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCRow");

                requestDOCROW.addProperty("tmpiDOCEje",oTmpReg.getiEjer());
                requestDOCROW.addProperty("tmpcDOCSer",oTmpReg.getcSer());
                requestDOCROW.addProperty("tmpiDOCCen",oTmpReg.getiCentro());
                requestDOCROW.addProperty("tmpiDOCTer",oTmpReg.getiTerminal());
                // The document number goes out as text through String.valueOf, not as a numeric
                // SOAP value.
                requestDOCROW.addProperty("tmpdDOCDoc",String.valueOf(oTmpReg.getdDoc()));
                requestDOCROW.addProperty("tmpcDOCCodigo",oTmpReg.getcCodigo());
                // Header rows always carry line and subline 0, whereas type 2 rows copy the
                // record's own line and subline.
                requestDOCROW.addProperty("tmpiDOCLinea",0);
                requestDOCROW.addProperty("tmpiDOCSubLinea",0);
                requestDOCROW.addProperty("tmpcDOCRegistro",oTmpReg.getcRegistro());

                requestDOC.addProperty("tmpDOCRow",requestDOCROW);
            }

            if (oTmpReg.getiTipo()==2) {            // DOC LINEA/SUBLINEA
                requestDOCROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpDOCRow");

                requestDOCROW.addProperty("tmpiDOCEje",oTmpReg.getiEjer());
                requestDOCROW.addProperty("tmpcDOCSer",oTmpReg.getcSer());
                requestDOCROW.addProperty("tmpiDOCCen",oTmpReg.getiCentro());
                requestDOCROW.addProperty("tmpiDOCTer",oTmpReg.getiTerminal());
                requestDOCROW.addProperty("tmpdDOCDoc",String.valueOf(oTmpReg.getdDoc()));
                requestDOCROW.addProperty("tmpcDOCCodigo",oTmpReg.getcCodigo());
                requestDOCROW.addProperty("tmpiDOCLinea",oTmpReg.getiLin());
                requestDOCROW.addProperty("tmpiDOCSubLinea",oTmpReg.getiSubLin());
                requestDOCROW.addProperty("tmpcDOCRegistro",oTmpReg.getcRegistro());

                requestDOC.addProperty("tmpDOCRow",requestDOCROW);
            }

        }

        // Each table gets its own pass over the list, and records whose type is not 1 to 5 are
        // never sent. For types [1,3,2,4], DOC gets records 0 and 2, TRZ gets record 1, IVA gets
        // record 3, and LEV stays empty.
        for (int i=0; i<Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            if (oTmpReg.getiTipo()==3) {            // TRZ
                requestTRZROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpTRZRow");

                requestTRZROW.addProperty("tmpiTRZEje",oTmpReg.getiEjer());
                requestTRZROW.addProperty("tmpcTRZSer",oTmpReg.getcSer());
                requestTRZROW.addProperty("tmpiTRZCen",oTmpReg.getiCentro());
                requestTRZROW.addProperty("tmpiTRZTer",oTmpReg.getiTerminal());
                requestTRZROW.addProperty("tmpdTRZDoc",String.valueOf(oTmpReg.getdDoc()));
                requestTRZROW.addProperty("tmpcTRZCodigo",oTmpReg.getcCodigo());
                requestTRZROW.addProperty("tmpiTRZLinea",oTmpReg.getiLin());
                requestTRZROW.addProperty("tmpiTRZSubLinea",oTmpReg.getiSubLin());
                requestTRZROW.addProperty("tmpcTRZRegistro",oTmpReg.getcRegistro());

                requestTRZ.addProperty("tmpTRZRow",requestTRZROW);
            }

        }

        for (int i=0; i<Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            // IVA and LEV rows, unlike DOC and TRZ rows, carry no line or subline fields.
            if (oTmpReg.getiTipo()==4) {            // IVA
                requestIVAROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpIVARow");

                requestIVAROW.addProperty("tmpiIVAEje",oTmpReg.getiEjer());
                requestIVAROW.addProperty("tmpcIVASer",oTmpReg.getcSer());
                requestIVAROW.addProperty("tmpiIVACen",oTmpReg.getiCentro());
                requestIVAROW.addProperty("tmpiIVATer",oTmpReg.getiTerminal());
                requestIVAROW.addProperty("tmpdIVADoc",String.valueOf(oTmpReg.getdDoc()));
                requestIVAROW.addProperty("tmpcIVACodigo",oTmpReg.getcCodigo());
                requestIVAROW.addProperty("tmpcIVARegistro",oTmpReg.getcRegistro());

                requestIVA.addProperty("tmpIVARow",requestIVAROW);
            }

        }

        for (int i=0; i<Lista_Registros.size(); i++) {
            TmpRegistros oTmpReg = Lista_Registros.get(i);
            if (oTmpReg.getiTipo()==5) {            // LEV
                requestLEVROW = new SoapObject(MdShared.NAMESPACE, "pWSRecibeDocu_tmpLEVRow");

                requestLEVROW.addProperty("tmpiLEVEje",oTmpReg.getiEjer());
                requestLEVROW.addProperty("tmpcLEVSer",oTmpReg.getcSer());
                requestLEVROW.addProperty("tmpiLEVCen",oTmpReg.getiCentro());
                requestLEVROW.addProperty("tmpiLEVTer",oTmpReg.getiTerminal());
                requestLEVROW.addProperty("tmpdLEVDoc",String.valueOf(oTmpReg.getdDoc()));
                requestLEVROW.addProperty("tmpcLEVCodigo",oTmpReg.getcCodigo());
                requestLEVROW.addProperty("tmpcLEVRegistro",oTmpReg.getcRegistro());

                requestLEV.addProperty("tmpLEVRow",requestLEVROW);
            }

        }

        // For a modification the series, centre and document number of the existing document are
        // sent. Otherwise an empty series, centre 0 and document 0 are sent. piEje and piTer are
        // not sent in either case.
        if (plModifi){
            request.addProperty("piEmp",piEmpresa);
            request.addProperty("piDel",piDelegacion);
            request.addProperty("piEjerTermi",piEjercicioTER);
            request.addProperty("piTerminal",piTerminal);
            request.addProperty("pcSer",pcSer);
            request.addProperty("piCen",piCen);
            request.addProperty("pdDoc",String.valueOf(pdNum));
            request.addProperty("pcRegGen",pcRegGene);

            request.addProperty("tmpDOC",requestDOC);
            request.addProperty("tmpTRZ",requestTRZ);
            request.addProperty("tmpIVA",requestIVA);
            request.addProperty("tmpLEV",requestLEV);

        }else{
            request.addProperty("piEmp",piEmpresa);
            request.addProperty("piDel",piDelegacion);
            request.addProperty("piEjerTermi",piEjercicioTER);
            request.addProperty("piTerminal",piTerminal);
            request.addProperty("pcSer","");
            request.addProperty("piCen",0);
            request.addProperty("pdDoc",0);
            request.addProperty("pcRegGen",pcRegGene);

            request.addProperty("tmpDOC",requestDOC);
            request.addProperty("tmpTRZ",requestTRZ);
            request.addProperty("tmpIVA",requestIVA);
            request.addProperty("tmpLEV",requestLEV);
        }

        // SOAP 1.1 envelope in non-.NET style; bodyIn is overwritten with the parsed response
        // during call, which the instanceof checks below depend on.
        envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = false;
        envelope.bodyIn = true;
        envelope.setOutputSoapObject(request);

        androidHttpTransport = new HttpTransportSE(pcShURL);
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.debug = false;

        try {
            // The SOAP action is the shared prefix from MdShared followed by the operation name.
            androidHttpTransport.call(MdShared.SOAP_ACTION +"pWSRecibeDocu",envelope);

            // Comprobar SI ERROR EN EL RETORNO DE WS !!
            if (envelope.bodyIn instanceof SoapFault) {
                plErrWS=true;
                pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
            }else{
                plErrWS=false;

                SoapObject result = (SoapObject)envelope.bodyIn;

                // Only a plain SoapObject body is accepted. Property 1 is the accept flag, and any
                // text other than "false" after trimming, including an empty string, counts as
                // accepted.
                if(result.getClass() == SoapObject.class) {
                    // Obtiene estructura del servicio establecida
                    String cPuede = result.getProperty(1).toString();
                    if(cPuede.trim().equals("false")) {
                        plPuede = false;
                    }else{
                        plPuede = true;
                    }

                    if(!plPuede) {
                        // NO SE HA PODIDO CONSULTAR -> Sacar mensaje devuelto
                        SoapObject icTmpERR = (SoapObject) result.getProperty(2);     // Lee ListaErrores
                       TmpRegistros[] listaTmpRegistros = new TmpRegistros[icTmpERR.getPropertyCount()];
                        pcMenssErr = pcErrWS;
                        for (int i = 0; i < listaTmpRegistros.length; i++) {
                            SoapObject ic2 = (SoapObject) icTmpERR.getProperty(i);
                            piCodErr = Integer.parseInt(ic2.getProperty(0).toString());
                            pcMenssErr = pcMenssErr + "\n" + ic2.getProperty(1).toString();
                        }

                    }else{
                        pcMenssErr = "";
                    }

                } else {
                    plErrWS=true;
                    pcErrWS = "SoapEnvelope Error";
                }
            }
            // reset is reached only when no exception was thrown; both catches below set plErrWS,
            // and String.valueOf turns a null message into the text "null".
            androidHttpTransport.reset();

        } catch (SoapFault e) {
            plErrWS=true;
            pcErrWS = String.valueOf(e.getMessage());
            e.printStackTrace();
        }catch (Exception e1) {
            // AQUI SE CAE SI INDICAMOS UNA URL INCORRECTA !!!
            plErrWS=true;
            pcErrWS = String.valueOf(e1.getMessage());
            e1.printStackTrace();
        }

        // Always returns null; the result travels through the fields instead of the return value.
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Propagar Error WS
        if(plErrWS) {
            // Alerta ERROR A USUARIO !!
            try {

                // The audit file gets the detailed error text while the callback gets only the
                // fixed connection message; an IOException escaping the audit write skips the
                // callback.
                GrabarAuditoriaWS("RecibeDocu ERROR  - " + pcErrWS);
                if (delegateWS != null)
                    delegateWS.processFinishErrorWS("ERROR EN LA CONEXION", pcPedido, pcSer, piEje, piCen, piTer, pdNum);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                if (delegateWS != null) {
                    // A refusal whose text contains the marker "TBAICORTADO" is reported through
                    // processFinishWS exactly like an accepted document.
                    if(plPuede) {
                        delegateWS.processFinishWS(pcPedido, pcSer, piEje, piCen, piTer, pdNum, plPendiente);
                    }else{
                       if (pcMenssErr.contains("TBAICORTADO")) {
                            // NO PASA NADA, SIGUE PROCESANDO -> NO COMUNICAR
                            delegateWS.processFinishWS(pcPedido, pcSer, piEje, piCen, piTer, pdNum, plPendiente);
                        } else {
                            // SI COMUNICAR
                            delegateWS.processFinishErrorWS(pcMenssErr, pcPedido, pcSer, piEje, piCen, piTer, pdNum);
                        }
                    }
                }

                // On this branch the audit line is written after the callback, and it is written
                // whether the service accepted or refused.
                GrabarAuditoriaWS("RecibeDocu CONECTADO  - ");

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Blocks the calling thread, so it is only called from doInBackground.
     */
    private void esperarXsegundos(int segundos) {
        try {
            Thread.sleep(segundos * 1000);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Appends one line of the form "dd/MM/yyyy - HH:mm:ss - message" to the file returned by
     * MdShared.ExisteFicheroPDA. FileWriter is opened in append mode, so earlier entries are kept.
     * An IOException during the write is printed, not thrown.
     */
    private void GrabarAuditoriaWS(String cMensaje) throws IOException {
        File fFichero =  null;
        String ffWNFecha;
        String ffWNHora;

        if (MdShared.ExisteFicheroPDA(activity)==null){
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            ffWNFecha = sdf.format(new Date());
            SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss",
                    Locale.getDefault());
            ffWNHora = sdfh.format(new Date());

            fFichero = MdShared.ExisteFicheroPDA(activity);

            PrintWriter out = new PrintWriter(new BufferedWriter(
                    new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + cMensaje);
            out.close();
        } catch (IOException e){
            System.out.println(e);
        }

    }

}
