package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import welrozo.beans.Agente;

public class FrmImpriRegula extends Activity {
    private boolean plPDF;

    private Agente oAgente;


    private ProgressDialog progress2;

    private int piRetardoBT;

    private Integer piERROR_CODE = 0;
    private String pcERROR_MENS = "";
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT = false;



    private class Hilo extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
            // progress2 must exist before execute(), and the dialog cannot be cancelled.
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);
            progress2.show();

		}

        @Override
        protected Integer doInBackground(String... arg0) {

            // If both flags are set, Bluetooth wins and no PDF is made.
            if (plBT) {

                plFind = findBT();

                if (plFind) {

                    // Printer type 3 skips openBT and is treated as already open.
                    if (oAgente.getImpresora() != 3) {
                        plOpen = openBT();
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

            } else if (plPDF) {

                CargaDatos();

            }

            // The result is unused; onPostExecute reads the error fields set here instead.
            return null;
        }


        @Override
        protected void onPostExecute(Integer bytes) {
			progress2.dismiss();
            String cMensa1 = "";
            Retardo(piRetardoBT);
            String cMensa = pcERROR_MENS ;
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

            // An error is detected by a non-blank message, not by the code, so any failure must
            // set pcERROR_MENS; the code only picks the context label.
            if ( !cMensa.trim().equals("") ) {
                AvisoSale("ERROR IMPRESION", cMensa1, cMensa);
            } else {

                // imprimir por Bluetooth o generar PDF
                if (plBT) {

                    ImpresionBT();

                } else if (plPDF) {

                    new CreandoPDF().execute();

                }

                // Flags are cleared only when no error occurs, so after a failure they stay set
                // for the next run.
                plPDF = false;
                plBT = false;

            }


		}
	}


}
