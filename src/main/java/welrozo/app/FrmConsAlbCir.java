/*
 * Builds one text per entry from the serialized list that "historico" selects. A tap returns that
 * entry's fields as result extras. The list position of a tap indexes the same list the texts came
 * from, so row and object stay aligned. Salir returns RESULT_CANCELED with no data.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.beans.AlbCirCab;
import welrozo.beans.AlbCirLin;
import welrozo.beans.MdShared;

/**
 * Consulta de albaranes de circulacion. Con "historico" lista las cabeceras (arraAlb) y devuelve la
 * elegida (Codigo, Ejercicio, Terminal, Numero, Abierta) para reimprimirla; si no, lista las lineas
 * del albaran abierto (arraAlbLin) y devuelve el articulo elegido (ARTI, PRES) para modificarlo.
 */
public class FrmConsAlbCir extends Activity {

    private ArrayList<AlbCirCab> Lista_AlbCab;
    private ArrayList<AlbCirLin> Lista_AlbLin;
    private boolean plHistorico;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_consalbcir);
        // Missing the extra means line mode, which needs "arraAlbLin". History mode needs
        // "arraAlb".
        plHistorico = getIntent().getBooleanExtra("historico", false);
        Lista_AlbCab = (ArrayList<AlbCirCab>) getIntent().getSerializableExtra("arraAlb");
        Lista_AlbLin = (ArrayList<AlbCirLin>) getIntent().getSerializableExtra("arraAlbLin");

        ArrayList<String> aTextos = new ArrayList<String>();
        if (plHistorico) {
            ((TextView) findViewById(R.id.tvTitulo)).setText("Historico albaranes de circulacion");
            for (AlbCirCab o : Lista_AlbCab) {
                // Each header shows its trimmed code and date, then "(ABIERTO)" when the open flag
                // is "1" and "(CERRADO)" otherwise.
                aTextos.add(o.getcCodigo().trim() + "  " + o.getcFecha() + (o.getcSWOpen().trim().equals("1") ? "  (ABIERTO)" : "  (CERRADO)"));
            }
        } else {
            ((TextView) findViewById(R.id.tvTitulo)).setText("Lineas albaran de circulacion");
            for (AlbCirLin o : Lista_AlbLin) {
                // The "\n" makes each item two lines: code/presentation and description, then the
                // load to two decimals.
                aTextos.add(o.getcArt().trim() + "/" + String.format(Locale.getDefault(), "%03d", o.getiPrese()) + "  "
                        + o.getcDesc().trim() + "\nCarga: " + MdShared.fFormataVer(o.getdCarga(), 2));
            }
        }
        ListView lv = (ListView) findViewById(R.id.listView1);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, aTextos));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                if (plHistorico) {
                    AlbCirCab o = Lista_AlbCab.get(position);
                    i.putExtra("Codigo", o.getcCodigo());
                    i.putExtra("Ejercicio", o.getiEje());
                    i.putExtra("Terminal", o.getiTer());
                    i.putExtra("Numero", o.getdNum());
                    i.putExtra("Abierta", o.getcSWOpen());
                } else {
                    AlbCirLin o = Lista_AlbLin.get(position);
                    i.putExtra("ARTI", o.getcArt());
                    // The presentation goes back zero-padded as text, so 7 becomes "007". The
                    // header fields are returned with their own types.
                    i.putExtra("PRES", String.format(Locale.getDefault(), "%03d", o.getiPrese()));
                }
                setResult(RESULT_OK, i);
                finish();
            }
        });
        findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED is set explicitly, so the caller can tell this exit from a pick.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
