/*
 * Calls the pWSNotificaciones SOAP operation on a background thread and reports the outcome to a
 * caller-supplied AsyncResponse on the UI thread. With option 1 it fetches the client's
 * notifications and splits the rows into three lists by type code OP, NT or DN, each list led by
 * one header entry. Any other option sends a single item's identifiers with option 2 and only
 * checks that a well-formed reply came back. doInBackground sets the error flag, message and
 * lists, and onPostExecute reads them. Every outcome is also appended as a timestamped line to the
 * file MdShared.ExisteFicheroPDA returns.
 */
package welrozo.WeService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.beans.EEOportunidades;
import welrozo.beans.MdShared;

/**
 * The Integer result type is unused, because doInBackground always returns null and hands
 * everything back through fields.
 */
public class WSNotificaciones extends AsyncTask<String, Integer, Integer> {

    /**
     * The request, envelope and transport are rebuilt on each doInBackground run; they are fields
     * only so both branches can share the names.
     */
    SoapObject request = null;
    SoapSerializationEnvelope envelope = null;
    HttpTransportSE androidHttpTransport = null;
    /**
     * Set in doInBackground and read in onPostExecute to choose between processFinish and
     * processFinishError; pcErrWS keeps the fault text or exception message, which goes only to
     * the audit file.
     */
    boolean plErrWS = false;
    String pcErrWS = "";

    /**
     * Filled only by option 1; with any other option all three stay empty and are passed to
     * processFinish that way.
     */
    private final ArrayList<EEOportunidades> Lista_OP= new ArrayList<>();
    private final ArrayList<EEOportunidades> Lista_NT= new ArrayList<>();
    private final ArrayList<EEOportunidades> Lista_DN= new ArrayList<>();
    private EEOportunidades oEEOpor;

    /**
     * Must be assigned before execute(); if it stays null, the results are dropped but the audit
     * line is still written.
     */
    public AsyncResponse delegate = null;
    /**
     * Running index shared by all three lists, so entries are numbered uniquely across OP, NT and
     * DN in the order rows arrive.
     */
    int iInd = 0;
    /**
     * One flag per type code (OP, NT, DN in that order) so each list receives its header entry
     * only once.
     */
    boolean lTipo9 = false;
    boolean lTipo10 = false;
    boolean lTipo11 = false;

    Activity activity;
    private int piOpcion;
    private int piEmpresa;
    private int piDelegacion;
    private int piEjercicio;
    private String pcCliente;
    private int piDE;
    private int piAge;

    private String pcTipo;
    private int piId;
    private String pcArticulo;
    private int piPres;
    private int piLoteProm;
    private String pcAgruProm;

    /**
     * Scratch holders for the row being parsed; each is overwritten on every loop pass.
     */
    String cOpTipo,cOpCliente,cOpArticulo,cOpAgru,cOpDesdeFecha,cOpHastaFecha,cOpPermiteAnu,cOpMatado,cOpMess,cOpManual;
    int iOpID,iOpDE,iOpPress,iOpLotProm;

    String pcShURL;

    /**
     * Used for the list query: the item fields stay null or 0 and are never read when RuOpcion is
     * 1.
     */
    public WSNotificaciones(String ShURL, Activity activityGlobal,String ffRuCLi,int RuEmp,int RuDel,int RuDe,int RuAge,int RuEjer, int RuOpcion) {
        activity = activityGlobal;

        pcShURL=ShURL;

        pcCliente = ffRuCLi;
        piEmpresa = RuEmp;
        piDelegacion = RuDel;
        piDE = RuDe;
        piAge = RuAge;
        piEjercicio = RuEjer;
        piOpcion = RuOpcion;
    }

    /**
     * Used for an action on a single item: the six trailing values are sent as request properties
     * when RuOpcion is not 1.
     */
    public WSNotificaciones(String ShURL, Activity activityGlobal,String ffRuCLi,int RuEmp,int RuDel,int RuDe,int RuAge,int RuEjer, int RuOpcion,
                            String wcTipo,int wiId,String wcArticulo, int wiPres,int wiLoteProm,String wcAgruProm) {
        activity = activityGlobal;

        pcShURL=ShURL;

        pcCliente = ffRuCLi;
        piEmpresa = RuEmp;
        piDelegacion = RuDel;
        piDE = RuDe;
        piAge = RuAge;
        piEjercicio = RuEjer;
        piOpcion = RuOpcion;

        pcTipo = wcTipo;
        piId = wiId;
        pcArticulo=wcArticulo;
        piPres=wiPres;
        piLoteProm=wiLoteProm;
        pcAgruProm=wcAgruProm;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * The varargs are ignored; all inputs come from the constructor.
     */
    @Override
    protected Integer doInBackground(String... cTexto) {

        String SOAP_ACTION_Inf="";


        // Option 1 reads rows into the lists; every other value takes the else branch and sends
        // piOpcion 2 regardless of the number passed in.
        if (piOpcion == 1) {

        String SOAP_METHOD_NAME = "";

        SOAP_ACTION_Inf = "pWSNotificaciones";
        SOAP_METHOD_NAME = "pWSNotificaciones";


        request = new SoapObject(MdShared.NAMESPACE, SOAP_METHOD_NAME);

            // Blocks this worker thread for one second before the request is built.
            esperarXsegundos(1);

            request.addProperty("piEmp", piEmpresa);
            request.addProperty("piDel", piDelegacion);
            request.addProperty("piEjercicio", piEjercicio);
            request.addProperty("pcCliente", MdShared.LPAD(pcCliente,10));
            // Zero-pads the DE code to three digits, so 7 is sent as "007".
            request.addProperty("pcDE", String.format(Locale.getDefault(), "%03d", piDE));
            request.addProperty("piAgente", piAge);
            request.addProperty("piOpcion", 1);

            // The list query still sends every item property, as empty strings and zeros.
            request.addProperty("pcTipo", "");
            request.addProperty("piID", 0);
            request.addProperty("pcArticulo", "");
            request.addProperty("piPres", 0);
            request.addProperty("piLotProm", 0);
            request.addProperty("pcAgruProm", "");


            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                // The SOAP action header is MdShared.SOAP_ACTION followed by the operation name.
                androidHttpTransport.call(MdShared.SOAP_ACTION + SOAP_ACTION_Inf, envelope);
                // A server fault may arrive as the parsed body or be thrown from call(); both
                // paths set the same error flag and text.
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                    pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                } else {
                    plErrWS = false;
                    SoapObject result = (SoapObject) envelope.bodyIn;

                    Lista_OP.clear();
                    Lista_NT.clear();
                    Lista_DN.clear();

                    // Exact class check: a subclass of SoapObject is also reported as
                    // "SoapEnvelope Error".
                    if (result.getClass() == SoapObject.class) {

                        // A third property whose text is a lone newline means no rows; the lists
                        // stay empty and the call still counts as success.
                        if (!result.getProperty(2).toString().equals("\n")) {

                            SoapObject tmpCli = (SoapObject) result.getProperty(2);
                            int iNumRow = tmpCli.getPropertyCount();

                            for (int i = 0; i < iNumRow; i++) {

                                // Each child is one row whose fields are read by position 2 to 15;
                                // positions 0 and 1 are not read.
                                SoapObject regTmpCli = (SoapObject) tmpCli.getProperty(i);

                                cOpTipo = regTmpCli.getProperty(2).toString();
                                // Any text field whose value contains "anyType" is treated as
                                // empty; the same rule is repeated for each string column below.
                                if (cOpTipo.contains("anyType")){cOpTipo = "";}
                                // The numeric columns go through Integer.parseInt, so a
                                // non-numeric or empty value throws NumberFormatException, which
                                // the generic catch turns into an error result.
                                iOpID = Integer.parseInt(regTmpCli.getProperty(3).toString());
                                cOpCliente = regTmpCli.getProperty(4).toString();
                                if (cOpCliente.contains("anyType")){cOpCliente = "";}
                                iOpDE = Integer.parseInt(regTmpCli.getProperty(5).toString());
                                cOpArticulo = regTmpCli.getProperty(6).toString();
                                if (cOpArticulo.contains("anyType")){cOpArticulo = "";}
                                iOpPress = Integer.parseInt(regTmpCli.getProperty(7).toString());
                                iOpLotProm = Integer.parseInt(regTmpCli.getProperty(8).toString());
                                cOpAgru = regTmpCli.getProperty(9).toString();
                                if (cOpAgru.contains("anyType")){cOpAgru = "";}
                                cOpDesdeFecha = regTmpCli.getProperty(10).toString();
                                if (cOpDesdeFecha.contains("anyType")){cOpDesdeFecha = "";}
                                cOpHastaFecha = regTmpCli.getProperty(11).toString();
                                if (cOpHastaFecha.contains("anyType")){cOpHastaFecha = "";}
                                cOpPermiteAnu = regTmpCli.getProperty(12).toString();
                                if (cOpPermiteAnu.contains("anyType")){cOpPermiteAnu = "";}
                                cOpMatado = regTmpCli.getProperty(13).toString();
                                if (cOpMatado.contains("anyType")){cOpMatado = "";}
                                cOpMess = regTmpCli.getProperty(14).toString();
                                if (cOpMess.contains("anyType")){cOpMess = "";}
                                cOpManual = regTmpCli.getProperty(15).toString();
                                if (cOpManual.contains("anyType")){cOpManual = "";}

                                // Each type's list starts with a single header row
                                if (cOpTipo.trim().equals("OP")) {
                                    if (!lTipo9) {
                                        lTipo9 = true;
                                        iInd=iInd+1;
                                        // A header entry carries zeros and blanks, the section
                                        // label in the message slot, level 1 and a final true. For
                                        // example, the first OP row yields the header at index 1
                                        // and the row at index 2, and a later first NT row yields
                                        // its header at 3 and its row at 4.
                                        EEOportunidades oNoti = new EEOportunidades(iInd,cOpTipo,0, "",0, "", 0,0,
                                                "", "", "","0","0","OPORTUNIDADES",1,true,true);
                                        Lista_OP.add(oNoti);
                                    }

                                    iInd=iInd+1;
                                    // Data rows carry level 2 and a final false, which is what
                                    // sets them apart from the header; cOpManual is read but not
                                    // passed on.
                                    oEEOpor = new EEOportunidades(iInd,cOpTipo, iOpID, cOpCliente, iOpDE, cOpArticulo,
                                            iOpPress, iOpLotProm,cOpAgru,cOpDesdeFecha,cOpHastaFecha,cOpPermiteAnu,cOpMatado,cOpMess,2,true,false);
                                    Lista_OP.add(oEEOpor);
                                }
                                 if (cOpTipo.trim().equals("NT")){
                                     if (!lTipo10){
                                         lTipo10=true;
                                         iInd=iInd+1;
                                         EEOportunidades oNoti = new EEOportunidades(iInd,cOpTipo,0, "",0, "", 0,0,
                                                 "", "", "","0","0","NOTAS/AVISOS",1,true,true);
                                         Lista_NT.add(oNoti);
                                     }

                                    iInd=iInd+1;
                                    oEEOpor = new EEOportunidades(iInd,cOpTipo, iOpID, cOpCliente, iOpDE, cOpArticulo,
                                            iOpPress, iOpLotProm, cOpAgru, cOpDesdeFecha, cOpHastaFecha, cOpPermiteAnu, cOpMatado, cOpMess,2,true,false);
                                    Lista_NT.add(oEEOpor);
                                }
                                if (cOpTipo.trim().equals("DN")) {
                                    if (!lTipo11) {
                                        lTipo11 = true;
                                        iInd=iInd+1;
                                        EEOportunidades oNoti = new EEOportunidades(iInd,cOpTipo, 0, "", 0, "", 0, 0,
                                                "", "", "","0","0","DN",1,true,true);
                                        Lista_DN.add(oNoti);
                                    }

                                    iInd=iInd+1;
                                    oEEOpor = new EEOportunidades(iInd,cOpTipo, iOpID, cOpCliente, iOpDE, cOpArticulo,
                                            iOpPress, iOpLotProm, cOpAgru, cOpDesdeFecha, cOpHastaFecha, cOpPermiteAnu, cOpMatado, cOpMess,2, true,false);
                                    Lista_DN.add(oEEOpor);
                                }
                            }
                        }
                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());

                e.printStackTrace();
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }
            // Runs after success or any caught failure, since both catches fall through to this
            // line.
            androidHttpTransport.reset();
        } else {
            String SOAP_METHOD_NAME = "";

            SOAP_ACTION_Inf = "pWSNotificaciones";
            SOAP_METHOD_NAME = "pWSNotificaciones";


            request = new SoapObject(MdShared.NAMESPACE, SOAP_METHOD_NAME);

            esperarXsegundos(1);

            request.addProperty("piEmp", piEmpresa);
            request.addProperty("piDel", piDelegacion);
            request.addProperty("piEjercicio", piEjercicio);
            request.addProperty("pcCliente", MdShared.LPAD(pcCliente, 10));
            request.addProperty("pcDE", String.format(Locale.getDefault(), "%03d", piDE));
            request.addProperty("piAgente", piAge);
            request.addProperty("piOpcion", 2);

            // Null strings from the short constructor are sent as empty strings, so every property
            // always has a value.
            request.addProperty("pcTipo", pcTipo != null ? pcTipo : "");
            request.addProperty("piID", piId);
            request.addProperty("pcArticulo", pcArticulo != null ? pcArticulo : "");
            request.addProperty("piPres", piPres);
            request.addProperty("piLotProm", piLoteProm);
            request.addProperty("pcAgruProm", pcAgruProm != null ? pcAgruProm : "");

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false;

            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + SOAP_ACTION_Inf, envelope);

                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                    pcErrWS = ((SoapFault) envelope.bodyIn).faultstring;
                } else {
                    plErrWS = false;
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // Option 2 reads no content from the reply; success only means a plain
                    // SoapObject came back.
                    if (result.getClass() != SoapObject.class) {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                plErrWS = true;
                pcErrWS = String.valueOf(e.getMessage());
                e.printStackTrace();
            }

            androidHttpTransport.reset();

        }


        // Results are passed through fields, so the return value carries nothing.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... texto) {
    }

    @Override
    protected void onPostExecute(Integer texto) {
        // On error the audit line is written before the delegate is told, and the delegate gets a
        // fixed message rather than pcErrWS.
        if (plErrWS) {
            try {
                GrabarAuditoriaWS("Notificaciones ERROR  - " + pcErrWS);
                if (delegate != null) {
                    delegate.processFinishError("ERROR EN LA CONEXION");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                if (delegate != null) {

                    // Passes the original piOpcion, not the value 1 or 2 that was sent, so the
                    // caller can tell which request finished.
                    delegate.processFinish( Lista_OP, Lista_NT, Lista_DN,piOpcion);

                }

                GrabarAuditoriaWS("Notificaciones CONECTADO  - ");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        }


    /**
     * Sleeps t whole seconds; if interrupted it returns early and sets the interrupt flag again so
     * callers can still see it.
     */
    private void esperarXsegundos(int t) {
        try {
            Thread.sleep(t * 1000);
        } catch (InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds and shows a modal dialog, so it must run on the UI thread; a blank or whitespace-only
     * title falls back to the default one.
     */
    public void Aviso(String cTitu, String cMensaje) {
        AlertDialog.Builder Ventana = new AlertDialog.Builder(activity);
        if (cTitu.trim().equals("")) {
            Ventana.setTitle("Teradroid (Softcorp)");
        } else {
            Ventana.setTitle(cTitu);
        }
        Ventana.setMessage(cMensaje);
        Ventana.setCancelable(false); // Con este False, no se sale si el usuario toca fuera de la ventana de aviso, ha de darle a Aceptar
        Ventana.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog mostrarDialogo = Ventana.create();
        mostrarDialogo.show();
    }

    /**
     * Appends one line of the form date - time - text, using dd/MM/yyyy and HH:mm:ss in the device
     * locale.
     */
    private void GrabarAuditoriaWS(String WScTexto) throws IOException {

        /*** Creando el archivo si no existe ***********************************************************/
        File ffWNFichero = MdShared.ExisteFicheroPDA(activity);

        // The file is looked up again here rather than reusing ffWNFichero.
        if (ffWNFichero == null) {
            MdShared.ExisteFicheroPDA(activity).createNewFile();
        }
        try {
            SimpleDateFormat wSF1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String ffWNFecha = wSF1.format(new Date());
            SimpleDateFormat wSF2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String ffWNHora = wSF2.format(new Date());

            //***** Añade datos a fichero ***************************************************************/
            File fFichero = MdShared.ExisteFicheroPDA(activity);
            // FileWriter opens in append mode, so earlier audit lines are kept.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fFichero, true)));
            out.println(ffWNFecha + " - " + ffWNHora + " - " + WScTexto);

            out.close();
            //**** Fin añadir datos a fichero **********************************************************/

        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Implemented by the caller: processFinish gets the three lists and the active option on
     * success, and processFinishError gets the fixed connection message on failure.
     */
    public interface AsyncResponse {
        void processFinish(ArrayList<EEOportunidades> Lista_OP, ArrayList<EEOportunidades> Lista_NT, ArrayList<EEOportunidades> Lista_DN, int OpcActiva);
        void processFinishError(String Error);
    }

}
