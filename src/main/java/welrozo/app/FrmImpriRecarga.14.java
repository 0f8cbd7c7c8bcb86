package welrozo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import com.epson.epos2.printer.ReceiveListener;
import welrozo.beans.Agente;

public class FrmImpriRecarga extends Activity implements ReceiveListener{

    private Agente             oAgente;
    
    private int                piRetardoBT;    
    private ProgressDialog     progress2;

    private Integer piERROR_CODE = 0;
    private String  pcERROR_MENS = "";
    private boolean plFind = false;
    private boolean plOpen = false;
    private boolean plBT   = false;
    private boolean plPDF   = false;

    // Busca y abre la impresora (o prepara el PDF), carga los datos y al terminar imprime o avisa del error
    private class Hilo extends AsyncTask<String, Integer, Integer>
    {
        @Override
        protected void onPreExecute() {
            progress2.setTitle("leyendo información....");
            progress2.setMessage("Por favor espere.......");
            progress2.setCancelable(false);
            progress2.setIndeterminate(true);//false para hacer uno determinado
            progress2.show();
        }
            
        @Override
        protected Integer doInBackground(String... params) {
            if ( plBT ){
                 plFind = findBT();
                 if ( plFind ){
                     //Si el tipo de impresora no es 3, abre el dispositivo bluetooth
                     if (oAgente.getImpresora() != 3){
                         plOpen = openBT();
                     } else {
                         // Type 3 printers skip openBT and are treated as already open, so data
                         // loading goes ahead.
                         plOpen = Boolean.TRUE;
                     }
                     
                     if ( plOpen ){
                         CargaDatos();
                     } else {
                        piERROR_CODE = 3;
                        pcERROR_MENS = "No se ha podido establecer conexion";
                     }
                 } else {
                     piERROR_CODE = 4;
                     pcERROR_MENS = "No encuentra dispositivo";
                 }
            }else if ( plPDF ){
                CargaDatos();
            }
            // The result is unused. onPostExecute reads the error fields set here instead.
            return null;
        }
    
        @Override
        protected void onPostExecute(Integer bytes) {
            String  cMensa1 = "";
            progress2.dismiss();
            Retardo(piRetardoBT);

            String  cMensa = pcERROR_MENS;

            switch(piERROR_CODE)
            {
                case 3: cMensa1 = "(Error en la conexion bluetooth)"; break;
                case 4: cMensa1 = "(Buscando dispositivo)"; break;
                case 5: case 6: cMensa1 = "(Abriendo dispositivo)"; 	break;
                case 7: case 8: cMensa1 = "(Imprimiendo en dispositivo)"; break;
                case 9: cMensa1 = "(Cerrando dispositivo)"; break;    
            }            
            // An error is detected by a non-blank message, not by the code. The code only picks
            // the subtitle, and codes outside 3 to 9 leave it empty.
            if ( ! cMensa.trim().equals("") ){
                AvisoSale("ERROR IMPRESION",  cMensa1, cMensa);
            }else{
                if (plBT){
                    ImpresionBT();
                } else if ( plPDF ){
                    new CreandoPDF().execute();
                }
                // Both modes are cleared only after a run without errors. After an error both
                // flags keep their values.
                plPDF = false;
                plBT = false;
            }             
        }
    }        
}
