package welrozo.app;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import java.util.Locale;
import welrozo.beans.Agente;
import welrozo.beans.PedidosCab;
import welrozo.ficha.ObservableScrollView;
import welrozo.ficha.ScrollViewListener;
import welrozo.uti.ArtiDialogFragment;

public class FrmFichaGRE extends Fragment implements View.OnClickListener, ScrollViewListener, ArtiDialogFragment.onSubmitListener {
    private static String pcFichaCriterio;
    private static String pcShEmpresa;
    private static String pcShURL;
    private static String pcshDelegacion;
    private static int piShEjer;
    private SQLiteDatabase db;
    private Menu myMenu;
    private Agente oAgente;
    private PedidosCab oPedidosCab;
    private String pcCli;
    private String pcCliEnvio;
    private int piDE;
    private int piDeciCan;
    TableLayout tabLinFija;
    TableLayout tabLinScroll;
    private ObservableScrollView sc1 = null;
    private ObservableScrollView sc2 = null;
    private boolean plSumaAuto = false;
    private String pcArt;
    private String pcPress;
    private String pcFilaPulsada;
    private String pcFam;
    boolean plYapulsado = false;
    boolean plArtRepe = false;
    boolean plNoNego = false;
    boolean plFichaModifica;
    private boolean plNotaE = false;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Parameters must be read before pcFichaCriterio is tested; a criterion outside 0 to 5
        // leaves the title unchanged.
        leeParametros();
        if (pcFichaCriterio.trim().equals("0")) getActivity().setTitle("Ficha  (DIVISIONES)");
        if (pcFichaCriterio.trim().equals("1")) getActivity().setTitle("Ficha  (FAMILIAS)");
        if (pcFichaCriterio.trim().equals("2")) getActivity().setTitle("Ficha  (GRUPOS)");
        if (pcFichaCriterio.trim().equals("3")) getActivity().setTitle("Ficha  (SECCIONES)");
        if (pcFichaCriterio.trim().equals("4")) getActivity().setTitle("Ficha  (FABRICANTES)");
        if (pcFichaCriterio.trim().equals("5")) getActivity().setTitle("Ficha  (MARCAS)");
        getActivity().getMenuInflater().inflate(R.menu.ficha, menu);
        menu.add(0, 1, 0, "Estadisticas");
        // Index 0 is the first item in menu order; it is shown only when TieneNotifica() returns
        // true.
        menu.getItem(0).setVisible(false);
        if (TieneNotifica()) menu.getItem(0).setVisible(true);
        menu.add(0, 2, 0, "Condiciones");

        myMenu=menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                consultaEstadisticas();
                break;
            case 2:
                consultaCondiciones();
                break;
            case R.id.action_notificaciones:
                Intent iNoti = new Intent(getActivity(), FrmNotificaciones.class);
                iNoti.putExtra("pcShURL", pcShURL);
                iNoti.putExtra("pcPantalla", "FrmFicha");
                iNoti.putExtra("pcCliente", pcCli);
                // parseInt throws if the company or delegation text is not numeric.
                iNoti.putExtra("piEmpresa", Integer.parseInt(pcShEmpresa));
                iNoti.putExtra("piDelegacion", Integer.parseInt(pcshDelegacion));
                iNoti.putExtra("piEjercicio", piShEjer);
                iNoti.putExtra("piDE", piDE);
                iNoti.putExtra("piAge", oAgente.getCodigo());
                iNoti.putExtra("plAutomati", false);
                ReturnNoti.launch(iNoti);


                // Only the notifications item returns true here; ids 1 and 2 fall through to the
                // super call after their screen is started.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void consultaCondiciones() {
        try {
            Intent intentC = new Intent(getActivity(), FrmAcotaCondiCli.class);
            Bundle bundleC = new Bundle();
            bundleC.putString("Cliente", pcCli);
            bundleC.putInt("DE", piDE);
            // Delivery type 2 sends the delivery route and any other type the movement route.
            if (pcCliEnvio.trim().equals("2")) {
                bundleC.putInt("Ruta", oPedidosCab.getRutRepa());
            } else {
                bundleC.putInt("Ruta", oPedidosCab.getRutMov());
            }

            intentC.putExtras(bundleC);
            startActivity(intentC);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }
    private void consultaSinConsumir() {
        try {
            Intent intent = new Intent(getActivity(), FrmArtSinConsumir.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            boolean lDos=false;
            // DOS is true only when the trimmed value is exactly 1.
            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }
    private void consultaEstadisticas() {
        try {
            Intent intent = new Intent(getActivity(), FrmEstadisticas.class);
            Bundle bundle = new Bundle();
            bundle.putString("Cliente", pcCli);
            bundle.putInt("DE", piDE);
            bundle.putString("NomF", oPedidosCab.getNomFis());
            bundle.putString("NomC", oPedidosCab.getNomCom());

            boolean lDos=false;
            if (oPedidosCab.getDos().trim().equals("1")) lDos=true;
            bundle.putBoolean("DOS", lDos);
            bundle.putString("Pegar", "0");
            bundle.putString("Prov", oPedidosCab.getProveedor());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onClick(View v) {
        // Keeps the row pressed before this click, because the loops below overwrite pcFilaPulsada
        // and going back a level must redraw with the earlier selection.
        String lcFilaPulsada = pcFilaPulsada;
        int iTipo=0;
        int iIDV=v.getId();
        String cTag="";
        // View ids 2 and 4 mark rows of the scroll table and any other id a row of the fixed
        // table; ids 3 and 4 also paint the pressed row as selected, and ids 1 and 2 go back a
        // level.
        if (iIDV==2 || iIDV==4){
            //Este recorrido es para el Scroll
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row == v) {
                    // Every row in both tables needs a tag, since getTag().toString() fails on a
                    // row without one; the tag is what pairs a scroll row with its fixed row.
                    cTag=row.getTag().toString();
                    pcFilaPulsada=cTag;
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        //Si es el articulo
                        if (iIDV==4) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (iIDV==4)
                        {
                            txtCell.setBackgroundResource(R.drawable.celda_familia);
                        }
                        else txtCell.setBackgroundResource(R.drawable.celda_articulo);
                    }
                }
            }
            //Ahora en el Fijo, tendremos que reconocer la fila y pintarla como con el Scroll
            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                if (row.getTag().toString().equals(cTag)) {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        // Column 0 of a fixed row holds the article and column 1 the press value,
                        // read for later loading or saving.
                        if (ic == 0) pcArt = txtCell.getText().toString();
                        if (ic == 1) pcPress = txtCell.getText().toString();
                        if (iIDV==4) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                }
                else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        // Column 3 always keeps the today background, so the current quantity
                        // stays marked whatever the selection.
                        if (ic==3)txtCell.setBackgroundResource(R.drawable.celda_hoy);
                        else
                        {
                            if (iIDV == 4) txtCell.setBackgroundResource(R.drawable.celda_familia);
                            else txtCell.setBackgroundResource(R.drawable.celda_articulo);
                        }
                    }

                }
            }
        }
        else {
            //Este recorrido es para el Fijo
            for (int i = 0; i < tabLinFija.getChildCount(); i++) {
                View row = tabLinFija.getChildAt(i);
                if (row == v) {
                    cTag=row.getTag().toString();
                    pcFilaPulsada=cTag;
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (ic == 0) pcArt = txtCell.getText().toString();
                        if (ic == 1) pcPress = txtCell.getText().toString();

                        if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                } else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));

                        if (ic==3) txtCell.setBackgroundResource(R.drawable.celda_hoy);
                        else
                        {
                            if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_articulo);
                            else txtCell.setBackgroundResource(R.drawable.celda_familia);
                        }
                    }

                }
            }
            //Ahora en el Scroll, tendremos que reconocer la fila y pintarla como con el fijo
            for (int i = 0; i < tabLinScroll.getChildCount(); i++) {
                View row = tabLinScroll.getChildAt(i);
                if (row.getTag().toString().equals(cTag)) {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_seleccionada);
                    }
                }
                else {
                    for (int ic = 0; ic < ((ViewGroup) row).getChildCount(); ic++) {
                        TextView txtCell = ((TextView) ((ViewGroup) row).getChildAt(ic));
                        if (iIDV==3) txtCell.setBackgroundResource(R.drawable.celda_articulo);
                        else txtCell.setBackgroundResource(R.drawable.celda_familia);
                    }
                }
            }
        }
        if (iIDV==1 || iIDV==2) { //Pasar al nivel anterior
            // An empty family means the first level, so there is nothing to redraw; otherwise the
            // previous family is redrawn with the earlier pressed row swapped in for that call
            // only.
            if (pcFam==null || pcFam.trim().equals("")) pcFam = "";
            else {
                String lcFilaPulsadaAux = pcFilaPulsada;
                pcFilaPulsada = lcFilaPulsada;
                PintarVista(pcFam, 0, 1);
                pcFilaPulsada = lcFilaPulsadaAux;
            }
            // The pressed article becomes the family to expand, so a non-empty pcFam after this
            // sends the click down the family branch.
            pcFam = pcArt;
        }
        else pcFam = "";
        if (!pcFam.trim().equals("")) {
            Cursor d;
            if (plNotaE){
                // The family is put into the SQL as a bare number, so pcFam must hold digits only;
                // DE is padded to three digits, for example 7 gives 007, which SQL still reads as
                // 7.
                d = db.rawQuery("SELECT fcChagNTip FROM FichaGREN " +
                        "WHERE fcChagNCli = ? AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagNFam = " + pcFam, new String[]{String.valueOf(pcCli)});
            }
            else {
                d = db.rawQuery("SELECT fcChagTip FROM FichaGRE " +
                        "WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE) + " AND fiChagFam = " + pcFam, new String[]{String.valueOf(pcCli)});
            }
            if (d.moveToFirst()) {
                iTipo = d.getInt(0);
            }
            d.close();
            // Toggles the mark: a stored type of 0 (or no row) becomes 2, any other value becomes
            // 0.
            if (iTipo == 0) iTipo=2;
            else iTipo=0;
            String cComm1 = "";
            //Primero Desmarcamos todas las famiilas como pulsadas a 0
            if (plNotaE){
                cComm1 = "UPDATE FichaGREN SET fcChagNTip = 0 " +
                        " WHERE fcChagNTip = 2 " +
                        " AND fcChagNCli = ? " +
                        " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE);

            }
            else{
                cComm1 = "UPDATE FichaGRE SET fcChagTip = 0 WHERE fcChagTip = 2 and fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE);
            }


            try {
                db.execSQL(cComm1, new Object[]{String.valueOf(pcCli)});
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

            }
            //Luego si correspondewmarcamos el típo que hemos seleccionado
            if (iTipo==2) {
                if (plNotaE){
                    cComm1 = "UPDATE FichaGREN SET fcChagNTip = 2 " +
                            " WHERE fcChagNCli = ? "  +
                            " AND fiChagNDE = " + String.format(Locale.getDefault(), "%03d", piDE) +
                            " AND fiChagNFam = " + pcFam;
                }
                else cComm1 = "UPDATE FichaGRE SET fcChagTip = 2 WHERE fcChagCli = ? AND fiChagDE = " + String.format(Locale.getDefault(), "%03d", piDE)
                        + " AND fiChagFam = " + pcFam;
                try {
                    db.execSQL(cComm1, new Object[]{String.valueOf(pcCli)});
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
            PintarVista(pcFam, iTipo, iIDV);
        }
        else {
            // An article loads only once per click sequence; plYapulsado blocks repeats until
            // plNoNego or plArtRepe is set, and each of these is cleared when used.
            if (!plYapulsado && !pcArt.trim().equals("")) {
                CargaDatosArticulo(pcArt, pcPress);
                pcArt="";
                pcPress="";
            }
            plYapulsado = true;
            if (plNoNego) {
                plYapulsado = false;
                plNoNego = false;
            }
            if (plArtRepe) {
                plYapulsado = false;
                plArtRepe = false;
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Si el scroll que se ha movido es el 1 entonces queremos sincronizar scroll2,
        // en caso contrario, sincronizamos el scroll1
        if (scrollView == sc1) {
            sc2.scrollTo(x, y);
        } else if (scrollView == sc2) {
            sc1.scrollTo(x, y);
        }
    }
    /**
     * Saves a quantity for the current article and press in TmpFicha and shows it in the pressed
     * row of the fixed table.
     */
    private void GrabaCantidad(float dCan){
        int s;
        String cQ = "";
        String cComm1="";
        boolean lExiste=false;
        int iUltimoID=0;
        TableRow row;
        float ldCantAnt = 0;
        Cursor c = db.rawQuery("SELECT fdTmpFCan " + "FROM TmpFicha WHERE tmpFicha.fcTmpFArt = ? AND tmpFicha.fiTmpFPress = " + pcPress, new String[]{String.valueOf(pcArt)});
        if (c.moveToFirst()) {
            lExiste=true;
            // In modify mode the earlier quantity is not read, so the new amount replaces it.
            if (!plFichaModifica) ldCantAnt=c.getFloat(0);
        }
        c.close();
        if (lExiste){
            //Si no se está modificando la ficha, se acumula la cantidad anterior
            if (!plFichaModifica) dCan += ldCantAnt;
            //Con la suma automática la cantidad se recalcula entera
            if (plSumaAuto) dCan = SumaYaCan();
            //Ahora grabamos el dato de la cantidad
            cQ = "UPDATE TmpFicha SET fdTmpFCan = " + FloatToString(dCan, piDeciCan) + " WHERE  fcTmpFArt = ? AND fiTmpFPress = " + pcPress;
            db.execSQL(cQ, new Object[]{String.valueOf(pcArt)});
        }
        else{
            Cursor d = db.rawQuery("SELECT MAX(fiTmpF_Ind) FROM TmpFicha",null);
            if (d.moveToFirst()) {
                iUltimoID=d.getInt(0);
                // An empty table or a maximum of 0 gives index 1.
                if (iUltimoID==0) iUltimoID=1;
            }
            d.close();
            //Alta de la línea del artículo con las cantidades a cero salvo la de hoy
            cComm1 = "INSERT INTO TmpFicha(fiTmpF_Ind, fcTmpFArt, fiTmpFPress, fdTmpFCANAlm, fdTmpFCANBas, fdTmpFCANLog, fdTmpFCANCom, fdTmpFCANCsm, fdTmpFCan) " +
                    "VALUES (" + String.format(Locale.getDefault(),"%d", iUltimoID) + ",?," + String.format(Locale.getDefault(),"%03d", StringToInteger(pcPress)) + "," +
                            FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(0, 2) + "," + FloatToString(dCan, piDeciCan) + ")";

            db.execSQL(cComm1, new Object[]{String.valueOf(pcArt)});
        }
        //También debemos actualizar la cantidad actual
        s = tabLinFija.getChildCount();
        for (int n = 0; n < s; n++) {

            // Tags are 1-based row positions, so tag 3 updates child 2.
            if (n == StringToInteger(pcFilaPulsada)-1) {
                row = (TableRow) tabLinFija.getChildAt(n);

                for (int j = 0; j < row.getChildCount(); j++) {
                    // Column 3 holds today's quantity; the loop stops once it is written.
                    if (j == 3) {
                        TextView txtHoy = (TextView) row.getChildAt(j);
                        txtHoy.setText(fFormataCan(dCan, 4, piDeciCan));
                        break;

                    }
                }
            }
        }

    }
}
