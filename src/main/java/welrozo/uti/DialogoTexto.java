/*
 * Shows a full-screen text-entry dialog, optionally prefilled, and hands the typed text to a
 * listener after replacing newlines, accented vowels, ç, ñ and apostrophes with plain characters.
 * The caller sets pcYaDesc1 and mListener before the dialog is created. OK sends "Y" with the
 * filtered text and Cancel sends "N" with an empty string, and each then dismisses the fragment.
 */
package welrozo.uti;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import welrozo.app.R;

public class DialogoTexto extends DialogFragment {

    private EditText etTexto;
    private Button btnOk;
    private Button btnCancelar;

    public DialogoTexto() {
        // Empty constructor required for DialogFragment
    }

    public interface onSubmitListener{
        void setOnTXTSubmitListener(String cRespuesta, String cTexto);
    }

    /**
     * Both button handlers call it directly, so the caller must assign it before the user can
     * press a button.
     */
    public onSubmitListener mListener;  //este mListener ,sera una instancia creada usando la interfaz onSubmitListener
    /**
     * Initial text; it must not be null because onCreateDialog trims it, and a blank value leaves
     * the field empty.
     */
    public String pcYaDesc1;

    public Dialog customDialog = null;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature is requested before setContentView, as the window requires.
        dialog.getWindow().requestFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialogo_texto);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        etTexto = (EditText) dialog.findViewById(R.id.etTexto);

        // Runs on every focus change, gaining or losing, and each time asks for the soft keyboard
        // on etTexto.
        etTexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etTexto, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        btnOk = (Button) dialog.findViewById(R.id.btnaceptar);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cNom1 = "";
                cNom1 = Filtro(etTexto.getText().toString());
                mListener.setOnTXTSubmitListener("Y", cNom1);
                // Cierro el dialogo
                dismiss();

            }
        });

        btnCancelar = (Button) dialog.findViewById(R.id.btncancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setOnTXTSubmitListener("N", "");
                // Cierro el dialogo
                dismiss();

            }
        });

        if (!pcYaDesc1.trim().equals("")){
            etTexto.setText(pcYaDesc1);
        }
        return dialog;

    }

    /**
     * Rebuilds the text one character at a time; "Año\nçé" becomes "ANo ce". Characters with no
     * rule, including '\r' and tabs, are kept as they are.
     */
    private String Filtro(String cDato){
        String cRes = "";
        String cLetra = "";
        String cNuevaLetra = "";
        boolean lENTER = false;

        for (int i=0; i<cDato.length(); i++){
            lENTER = false;
            cNuevaLetra = "";
            cLetra = cDato.substring(i, i+1);
            // A newline becomes a space; lENTER is needed because " " trims to "" and would
            // otherwise fall into the branch that copies the original '\n'.
            if (cDato.charAt(i) == '\n'){
                cLetra = " ";
                cNuevaLetra = " ";
                lENTER = true;
            }
            if (cLetra.trim().equals("ç") || cLetra.trim().equals("Ç")){
                cNuevaLetra = "c";
            }
            // Both the straight apostrophe and the acute accent mark become a dash.
            if (cLetra.trim().equals("'") || cLetra.trim().equals("´")){
                cNuevaLetra = "-";
            }
            // Ñ and ñ both map to upper-case N, while the vowels keep their case.
            if (cLetra.trim().equals("Ñ") || cLetra.trim().equals("ñ")){
                cNuevaLetra = "N";
            }
            if (cLetra.trim().equals("á") || cLetra.trim().equals("à")){
                cNuevaLetra = "a";
            }
            if (cLetra.trim().equals("é") || cLetra.trim().equals("è")){
                cNuevaLetra = "e";
            }
            if (cLetra.trim().equals("í") || cLetra.trim().equals("ì")){
                cNuevaLetra = "i";
            }
            if (cLetra.trim().equals("ó") || cLetra.trim().equals("ò")){
                cNuevaLetra = "o";
            }
            if (cLetra.trim().equals("ú") || cLetra.trim().equals("ù")){
                cNuevaLetra = "u";
            }
            if (cLetra.trim().equals("Á") || cLetra.trim().equals("À")){
                cNuevaLetra = "A";
            }
            if (cLetra.trim().equals("É") || cLetra.trim().equals("È")){
                cNuevaLetra = "E";
            }
            if (cLetra.trim().equals("Í") || cLetra.trim().equals("Ì")){
                cNuevaLetra = "I";
            }
            if (cLetra.trim().equals("Ó") || cLetra.trim().equals("Ò")){
                cNuevaLetra = "O";
            }
            if (cLetra.trim().equals("Ú") || cLetra.trim().equals("Ù")){
                cNuevaLetra = "U";
            }
            // An empty replacement means no rule matched, so the original character is kept.
            if (cNuevaLetra.trim().equals("") && !lENTER){
                cRes = cRes + cDato.substring(i, i+1);
            } else {
                cRes = cRes + cNuevaLetra;
            }
        }
        return cRes;
    }

    /**
     * Non-cancelable alert whose single button closes it.
     */
    public void Aviso(String cMensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teradroid (Empresa Ejemplo)");
        builder.setMessage(cMensaje);
        builder.setCancelable(false);
        builder.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
