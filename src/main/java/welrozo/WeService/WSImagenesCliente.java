/*
 * Fetches a customer's images from a SOAP service on a background thread. It writes them into an
 * album folder on the device and reports the saved file paths to a listener on the UI thread.
 * doInBackground sends the four constructor values, checks the result code and hands the image
 * string to procesarImagenes. That method decodes each entry and writes it to disk, turning PDFs
 * into one JPEG per page through pdfToBitmap. Every failure along that path only sets plErrWS and
 * pcErrWS, and onPostExecute reads those to pick the error or success callback; respuestaWS must
 * be set before execute() for any result to be delivered.
 */
package welrozo.WeService;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import welrozo.app.R;
import welrozo.beans.MdShared;
import welrozo.zoom.AlbumStorageDirFactory;
import welrozo.zoom.FroyoAlbumDirFactory;

/**
 * Runs once per instance as an AsyncTask; the String parameters and the Integer result are not
 * used, and doInBackground returns null.
 */
public class WSImagenesCliente  extends AsyncTask<String, Integer, Integer> {

        /**
         * Listener called from onPostExecute: one of the two methods is called per run, and
         * neither when respuestaWS is null.
         */
        public interface AsyncResponse {
            void FinalCorrectoImagenes(ArrayList<String> imagenes);
            void FinalErrorImagenes(String smessage);
        }

        SoapObject request = null;
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;

        /**
         * Error flag and message shared between the background step and onPostExecute; any stage
         * that fails sets both.
         */
        boolean plErrWS = false;
        String  pcErrWS = "";

        String pcShURL;
        Activity activity;
        int piEmpresa;
        int piDel;
        String pcCodCli;
        int piDirEnv;

        /**
         * Absolute paths of the files written in this run, in the order entries and PDF pages were
         * processed; on an error the list is not delivered, even if some files were already
         * written.
         */
        private ArrayList<String> pListaImagenes = new ArrayList<String>();

        public WSImagenesCliente.AsyncResponse respuestaWS = null;

        public WSImagenesCliente(String ipURL, Activity ac,  int iEmpre, int iDel, String cCodCli, int iDirEnv) {
            this.pcShURL = ipURL;
            this.activity = ac;
            this.piEmpresa = iEmpre;
            this.piDel = iDel;
            this.pcCodCli = cCodCli;
            this.piDirEnv = iDirEnv;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            // The parameter names must match those expected by the service operation
            // pWSImagenesCliente.
            request = new SoapObject(MdShared.NAMESPACE, "pWSImagenesCliente");

            request.addProperty("piEmpre",  this.piEmpresa);
            request.addProperty("piDeleg",  this.piDel);
            request.addProperty("pcCodCli", this.pcCodCli);
            request.addProperty("piDirEnv", this.piDirEnv);

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = false;
            envelope.bodyIn = true;
            envelope.setOutputSoapObject(request);

            androidHttpTransport = new HttpTransportSE(pcShURL);
            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            androidHttpTransport.debug = false; //activa para ver el XML
            try {
                androidHttpTransport.call(MdShared.SOAP_ACTION + "pWSImagenesCliente", envelope);
                // A SOAP fault returned as the body is reported through its faultstring instead of
                // being thrown.
                if (envelope.bodyIn instanceof SoapFault) {
                    plErrWS = true;
                    String str = ((SoapFault) envelope.bodyIn).faultstring;
                    pcErrWS = str;
                } else {
                    SoapObject objRet = (SoapObject) envelope.bodyIn;
                    // Only a plain SoapObject body is parsed; any other class is treated as an
                    // envelope error.
                    if (objRet.getClass() == SoapObject.class) {

                        // Writes every returned property to the debug log.
                        for (int i = 0; i < objRet.getPropertyCount(); i++) {
                            Log.d("WSIMG", "property(" + i + ") = " + objRet.getProperty(i));
                        }

                        // property(1) = código de resultado, property(2) = mensaje de error
                        int iResult = Integer.parseInt(objRet.getProperty(1).toString().trim());
                        // A result code of 0 means success, and property 3 then carries the images
                        // as entries of the form BASE64|FILENAME separated by '@'. Any other code
                        // takes its message from property 2. A non-numeric code throws
                        // NumberFormatException, which the generic catch below handles.
                        if (iResult == 0) {
                            // BASE64|ARCHIVO@
                            String cImagenes = objRet.getProperty(3).toString().trim();
                            // LLAMA AL PROCESO QUE NORMALIZA Y GRABA EN DISCO
                            procesarImagenes(cImagenes);
                        } else {
                            plErrWS = true;
                            pcErrWS = objRet.getProperty(2).toString().trim();
                        }

                    } else {
                        plErrWS = true;
                        pcErrWS = "SoapEnvelope Error";
                    }
                }
            } catch (SoapFault fault) {
                plErrWS = true;
                pcErrWS = fault.getMessage();
                fault.printStackTrace();
            } catch (Exception exception) {
                plErrWS = true;
                pcErrWS = exception.getMessage();
                exception.printStackTrace();
            }
            // Reached after success and after either caught error, since neither catch block
            // rethrows.
            androidHttpTransport.reset();
            return null;
        }

        //Imagenes
        private void procesarImagenes(String cImagenes) {
            try {
                AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
                // The target folder name comes from the string resource album_cli_hist, resolved
                // through FroyoAlbumDirFactory.
                File storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(activity.getString(R.string.album_cli_hist));

                if (storageDir == null) {
                    plErrWS = true;
                    pcErrWS = "No se pudo acceder a la carpeta de imÃ¡genes";
                    return;
                }

                // Crear la carpeta si no existe
                if (!storageDir.exists()) {
                    // The mkdirs result is not checked; if the folder still doesn't exist, opening
                    // the first file throws and the catch below reports it.
                    storageDir.mkdirs();
                }

                // Prefijo común para todas las imágenes de este lote
                String cPrefijo = "NEWCLI" + this.pcCodCli.trim() + 
                                String.format(Locale.getDefault(), "%03d", this.piDirEnv);

                // Procesar la cadena de imágenes
                String[] aImagenes = cImagenes.split("@");

                // Every saved name starts with NEWCLI, the trimmed customer code and the address
                // number padded to three digits, e.g. code " C12 " and address 3 give
                // NEWCLIC12003. Empty pieces, such as the one after a trailing '@', are skipped.
                for (String entrada : aImagenes) {
                    if (entrada.trim().equals("")) {
                        continue;
                    }

                    // Separar BASE64 y nombre del archivo
                    int iSep = entrada.lastIndexOf("|");
                    // Everything after the last '|' is the file name; entries with no '|', or with
                    // an empty part on either side, are skipped.
                    if (iSep < 0) {
                        continue;
                    }

                    String cBase64   = entrada.substring(0, iSep);
                    String cNomFich  = entrada.substring(iSep + 1).trim();

                    if (cBase64.equals("") || cNomFich.equals("")) {
                        continue;
                    }

                    // Decodificar BASE64
                    byte[] aBytes = Base64.decode(cBase64, Base64.DEFAULT);


                    // Detectar extensión
                    String cExt = ".jpg";
                    // The extension is taken from the last '.' and lowercased, so ".PDF" also
                    // takes the PDF branch; it is only used for that choice, and names without a
                    // dot go to the image branch.
                    int iDot = cNomFich.lastIndexOf(".");
                    if (iDot >= 0) {
                        cExt = cNomFich.substring(iDot).toLowerCase(Locale.getDefault());
                    }

                    // **** PROCESAR PDF ****
                    if (cExt.equals(".pdf")) {
                        Log.d("WSIMG", "Procesando PDF: " + cNomFich);
                        // Guardar PDF temporalmente
                        File fPDFTemp = new File(activity.getCacheDir(), "temp_ws_pdf.pdf");
                        // The PDF passes through one fixed cache file because PdfRenderer reads
                        // from a file descriptor; each PDF entry overwrites that file, and it is
                        // deleted once its pages are saved.
                        FileOutputStream fosPDF = new FileOutputStream(fPDFTemp);
                        fosPDF.write(aBytes);
                        fosPDF.flush();
                        fosPDF.close();

                        // Convertir cada página a imagen
                        ArrayList<Bitmap> paginas = pdfToBitmap(fPDFTemp);

                        for (int iPag = 0; iPag < paginas.size(); iPag++) {
                            // Example: "Plano 1.pdf" under prefix NEWCLIC12003 gives
                            // NEWCLIC12003_WS_Plano_1_PAG001.jpg for page one. The dot is known to
                            // exist because only names ending in .pdf reach here. Characters other
                            // than letters, digits and '_' become '_'.
                            String cNomPagina = cPrefijo + "_WS_" +
                                                cNomFich.substring(0, cNomFich.lastIndexOf(".")).trim().replaceAll("[^a-zA-Z0-9_]", "_") +
                                                "_PAG" + String.format(Locale.getDefault(), "%03d", iPag + 1) + ".jpg";

                            File fPagina = new File(storageDir, cNomPagina);
                            FileOutputStream fosPag = new FileOutputStream(fPagina);
                            // Saved as JPEG at quality 90, and each bitmap is recycled right after
                            // writing to free its pixel memory.
                            paginas.get(iPag).compress(Bitmap.CompressFormat.JPEG, 90, fosPag);
                            fosPag.flush();
                            fosPag.close();
                            paginas.get(iPag).recycle();

                            pListaImagenes.add(fPagina.getAbsolutePath());
                        }

                        // If pdfToBitmap stopped part-way, only the pages rendered so far are
                        // saved and no error is flagged.
                        fPDFTemp.delete();

                    // **** PROCESAR IMAGEN NORMAL ****
                    } else {
                        // Nombre final único (ya incluye .jpg, .jpeg, .png, etc)
                        String cNombreLocal = cPrefijo + "_WS_" + cNomFich;

                        // Guardar imagen
                        File fDestino = new File(storageDir, cNombreLocal);
                        // An entry whose name resolves outside storageDir, for instance one
                        // containing "../", is skipped without an error.
                        if (!estaEnCarpeta(storageDir, fDestino)) {
                            continue;
                        }

                        // Non-PDF bytes are written exactly as decoded, under the server's file
                        // name behind the prefix.
                        FileOutputStream fos = new FileOutputStream(fDestino);
                        fos.write(aBytes);
                        fos.flush();
                        fos.close();
                        pListaImagenes.add(fDestino.getAbsolutePath());
                    }
                }

            } catch (Exception e) {
                // Bad Base64 throws IllegalArgumentException and ends up here; files written
                // before the failure stay on disk.
                plErrWS = true;
                pcErrWS = "Error al guardar imÃ¡genes: " + e.getMessage();
                e.printStackTrace();
            }
        }

        /**
         * Compares canonical paths, so ".", ".." and symbolic links are resolved first. The
         * trailing separator keeps a sibling folder such as "album2" from matching "album".
         */
        private boolean estaEnCarpeta(File carpeta, File fichero) throws IOException {
            String cBase = carpeta.getCanonicalPath() + File.separator;
            return fichero.getCanonicalPath().startsWith(cBase);
        }

        /**
         * Renders every page of the PDF into its own ARGB_8888 bitmap. Any exception or
         * OutOfMemoryError only stops rendering, and the pages made so far are returned, possibly
         * none.
         */
        private ArrayList<Bitmap> pdfToBitmap(File pdfFile) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            ParcelFileDescriptor pfd = null;
            PdfRenderer renderer = null;
            PdfRenderer.Page page = null;

            try {
                pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(
                    pfd
                );

                int pageCount = renderer.getPageCount();

                for (int i = 0; i < pageCount; i++) {
                    page = renderer.openPage(i);

                    // PDF points are 1/72 inch, so the scale is densityDpi / 72 in integer
                    // division: 480 dpi gives 6, making a 612-point page 3672 pixels wide, while
                    // 420 dpi gives 5, not 5.83.
                    int width  = page.getWidth()  * (activity.getResources().getDisplayMetrics().densityDpi / 72);
                    int height = page.getHeight() * (activity.getResources().getDisplayMetrics().densityDpi / 72);

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    bitmaps.add(bitmap);

                    page.close();
                    // Clearing page, and renderer below, after closing keeps the finally block
                    // from closing them a second time.
                    page = null;
                }

                renderer.close();
                renderer = null;

            } catch (Exception | OutOfMemoryError ex) {
                ex.printStackTrace();
            } finally {
                if (page != null) {
                    page.close();
                }
                // Closing the renderer also closes the descriptor it took over, so pfd is closed
                // directly only when no renderer was created.
                if (renderer != null) {
                    renderer.close();
                } else if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return bitmaps;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Runs on the UI thread after doInBackground; the flag is cleared before calling back,
            // and the message is prefixed with "ERROR: ".
            if (plErrWS) {
                plErrWS = false;
                if (respuestaWS != null) {
                    respuestaWS.FinalErrorImagenes("ERROR: " + pcErrWS);
                }
            } else {
                if (respuestaWS != null) {
                    // The listener receives the task's own list object.
                    respuestaWS.FinalCorrectoImagenes(pListaImagenes);
                }
            }
        }

    }
