package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import welrozo.beans.Agente;

public class FrmImpriEntInv extends Activity {

    private Agente oAgente;
    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";

    private int piRetardoBT;

    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;
    private boolean plPDF = false;
    private boolean plExcell = false;

    private ProgressDialog progress2;

    /**
     * Loads the data off the UI thread behind a non-cancelable indeterminate dialog, then reports
     * an error or starts the chosen output. The returned Integer is always null and unused.
     */
    private class Hilo extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute(){
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress2.setIndeterminate(true);
            progress2.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (plBT) {
                plFind = findBT(); // Encuentra el dispositivo.
                if (plFind) {
                    // Printer type 3 skips openBT and counts as already open.
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT(); // Abrir conexión con el dispositivo.
                    } else {
                        plOpen = true;
                    }
                    if (plOpen) {
                        CargaDatos();
                    } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                    }
                } else {
                    piERROR_CODE = 4;
                    pcERROR_MENS = "No encuentra dispositivo";
                }
            } else if (plPDF||plExcell) {
                CargaDatos();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bytes) {
            progress2.dismiss();
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS;
            // Codes not listed here leave cMensa1 empty.
            switch (piERROR_CODE) {
                case 3:
                    cMensa1 = "(Error en la conexion bluetooth)";
                    break;
                case 4:
                    cMensa1 = "(Buscando dispositivo)";
                    break;
                case 5:
                case 6:
                    cMensa1 = "(Abriendo dispositivo)";
                    break;
                case 7:
                case 8:
                    cMensa1 = "(Imprimiendo en dispositivo)";
                    break;
                case 9:
                    cMensa1 = "(Cerrando dispositivo)";
                    break;
            }
            // Success is decided by an empty message, not by piERROR_CODE. Hilo never clears
            // either field, so an error from an earlier run still blocks output.
            if (!cMensa.trim().equals("")) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {
                if (plBT) {
                    ImpresionBT();
                } else if (plPDF) {
                    new CreandoPDF().execute();
                }
                else if(plExcell=true)
                {
                    try {
                        writeExcel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These flags are cleared only after output starts. On error they stay set.
                plPDF = false;
                plBT = false;
                plExcell = false;
            }
        }
    }

}
