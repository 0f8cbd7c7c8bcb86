package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import welrozo.app.R;
import welrozo.beans.PedidosLin;

public class ArtiDialogFragment extends DialogFragment implements DialogoTRZ.onSubmitListener, DialogoTexto.onSubmitListener,
        DialogoEAN.onSubmitListener, DialogoPrevi.onSubmitListener {

    /**
     * Callback carrying a text argument, the order line and the reservation and provision answers.
     */
    public interface onSubmitListener{
        public void setOnSubmitListener(String arg, PedidosLin pedLin, boolean siReserva, boolean siProvision);
    }

    Button btAceptar;

    private Dialog    dialogReserva = null;	        // Dialogo de Reserva

    private Handler handler = null;

    public boolean plYabtnTrz = false;
    public boolean plSiReserva = false;           // Flag para el botón SI/NO del dialogo de reserva
    public boolean plSiProvision = false;         // Flag para el botón SI/NO del dialogo de provision.

    public void AvisoReserva(final String cTitu, String cMensaje, String cMensaje2, boolean lYesNo  ) {

        try {

            // El handler lanza una excepción para salir del bucle modal
            if (lYesNo) {
                // A no-arg Handler binds to the calling thread's Looper. Handling any message
                // throws, which unwinds the nested Looper.loop() below into its catch. Only the
                // SI/NO mode creates it, and btNo/btSi rely on it.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message mesg) {
                        throw new RuntimeException();
                    }
                };
            }

            AlertDialog.Builder dialogo1 = new AlertDialog.Builder( this.getActivity() );

            dialogReserva = new Dialog( this.getActivity(), R.style.Theme_Dialog_Translucent );
            dialogReserva.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Not cancelable, so the back key cannot end the modal wait without an answer.
            dialogReserva.setCancelable( false);
            dialogReserva.setContentView( R.layout.dialogo_comun );

            TextView tvTitu = (TextView) dialogReserva.findViewById( R.id.tvTitulo );
            tvTitu.setText( cTitu );

            TextView tvMensa = (TextView) dialogReserva.findViewById( R.id.tvMsj1 );
            tvMensa.setText( cMensaje );

            TextView tvMensa2 = (TextView) dialogReserva.findViewById(R.id.tvMsj2 );
            tvMensa2.setText( cMensaje2 );


            LinearLayout lybtYN = (LinearLayout) dialogReserva.findViewById( R.id.lyBtYN );
            LinearLayout lybtAcep = (LinearLayout) dialogReserva.findViewById( R.id.lyBtAcep );

            tvMensa.setText( cMensaje );
            if( !lYesNo ){
                lybtYN.setVisibility( View.GONE );
                lybtAcep.setVisibility( View.VISIBLE );
            } else{
                lybtYN.setVisibility( View.VISIBLE );
                lybtAcep.setVisibility( View.GONE );
            }

            Button btNo = (Button) dialogReserva.findViewById( R.id.btNo );
            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The title decides which flag the answer sets: "Provisiones" sets
                    // plSiProvision, and any other title sets plSiReserva.
                    if( cTitu.trim( ).equals( "Provisiones" ) )
                       plSiProvision = false;
                    else
                       plSiReserva = false;
                    // The message is handled only after this click returns, so the dismiss below
                    // still runs before the loop is broken.
                    handler.sendMessage(handler.obtainMessage());

                    dialogReserva.dismiss();
                }
            });


            Button btSi = (Button) dialogReserva.findViewById( R.id.btSi );
            btSi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if( cTitu.trim( ).equals( "Provisiones" ) )
                       plSiProvision = true;
                    else
                       plSiReserva = true;
                    handler.sendMessage(handler.obtainMessage());

                    dialogReserva.dismiss();
                }
            });

            Button btAceptar = (Button) dialogReserva.findViewById( R.id.btAceptar );
            btAceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialogReserva.dismiss();
                    PonerFoco( );
                }
            });

            // Bloqueo los otros botones no validos.
            btNo.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v,int keyCode, android.view.KeyEvent event) {
                    // Returning true consumes every key event, so SI/NO can only be chosen by
                    // touch.
                    return true;
                }
            });

            btSi.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v,int keyCode, android.view.KeyEvent event) {
                    return true;
                }
            });

            dialogReserva.show( );

            // Espera modal hasta que se pulse SI o NO
            if ( lYesNo ) {
                try {
                    // The nested loop keeps dispatching events on this thread and returns only
                    // through the handler's exception. The caller then reads flags that already
                    // hold the user's answer.
                    Looper.loop();
                } catch (RuntimeException e2) {
                    // Normal exit after SI or NO. Dismissing a second time is harmless.
                    plYabtnTrz = false;
                    dialogReserva.dismiss( );
                }
            }
        }catch(Exception e) {
           plYabtnTrz = false;
           dialogReserva.dismiss( );
        }
    }

    /**
     * Blocks until SI or NO is pressed, then returns plSiProvision. If setup throws, the flag
     * keeps and returns its previous value.
     */
    public boolean AvisoProvision(final String cTitu, String cMensaje, String cMensaje2, boolean lYesNo  ) {

        try {

            // El handler lanza una excepción para salir del bucle modal
            if (lYesNo) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message mesg) {
                        throw new RuntimeException();
                    }
                };
            }

           AlertDialog.Builder dialogo1 = new AlertDialog.Builder( this.getActivity() );
           dialogo1.setTitle( cTitu );
           dialogo1.setMessage( cMensaje +"\n" + cMensaje2 );
           // Without this, dismissing outside the buttons would never post the message that ends
           // the loop.
           dialogo1.setCancelable( false );

           dialogo1.setPositiveButton( "SI", new DialogInterface.OnClickListener() {
               public void onClick( DialogInterface dialogo1, int id ) {
                   plSiProvision = true;
                   handler.sendMessage(handler.obtainMessage());
               }
           });

           dialogo1.setNegativeButton( "NO", new DialogInterface.OnClickListener() {
               public void onClick( DialogInterface dialogo1, int id ) {
                   plSiProvision = false;
                   handler.sendMessage(handler.obtainMessage());
               }
           });

           AlertDialog alertDialog = dialogo1.create( );
           alertDialog.show( );

           // Espera modal hasta que se pulse SI o NO
           try{
              Looper.loop();
           }catch(RuntimeException e2) {
              ;
           }

        }catch(Exception e) {
           plYabtnTrz = false;
        }

        return plSiProvision;
   }
    
}
