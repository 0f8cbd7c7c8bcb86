/*
 * Builds a listing of the preload (Precarga rows with a non-zero quantity or units, joined to
 * Articulos) and prints it on a paired Bluetooth printer through the Dravalor ESC/POS driver or
 * writes it as a PDF table. onCreate takes the order, valuation, grouping and column mask from the
 * extras, loads General and Agente, and CargaDatos fills Lista_lin and pdTotal once. Texto and
 * CreaPDF both format from that list, so both outputs show the same figures. Pressing one output
 * button hides the other, and with an agent and PDF mode off the Bluetooth button is pressed at
 * once.
 */
package welrozo.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Listado impreso de la precarga: por la impresora Bluetooth del agente (ESC/POS, driver Dravalor)
 * o en PDF ("Precarga-aaaa_MM_dd.pdf"), con el orden, la valoracion y las columnas (Camp: codigo,
 * descripcion, cantidad, agrupacion, resto, tarifa, importe, unidades) de FrmAcotaPrecarga.
 */
public class FrmImpriPrecarga extends Activity {

    /**
     * Matched with startsWith; the loop keeps overwriting, so the last matching bonded device is
     * used.
     */
    private static final String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "mobile printer",
            "Mobile Printer", "MOBILE PRINTER", "MOVILGES", "PANBT", "SW_", "K419_6688", "TM-P20"};
    /**
     * Titles and widths share the column index of each Lista_lin row.
     */
    private static final String[] pcTitulos = {"Articulo", "Descripcion", "Cantidad", "Agrup.", "Resto", "Tarifa", "Importe", "Unid."};
    private static final int[] piAnchos = {10, 18, 9, 6, 7, 8, 9, 6};

    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    /**
     * pcCampos holds one character per column, "1" showing it; characters 0 and 1 are not checked
     * because those columns always show.
     */
    private String pcOrd, pcVal, pcAgru, pcCampos;
    private final ArrayList<String[]> Lista_lin = new ArrayList<String[]>();
    /**
     * Sum of every line amount, added up in CargaDatos.
     */
    private float pdTotal;
    private ImageButton imgBT, imgPDF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri_recarga);
        Bundle bundle = getIntent().getExtras();
        pcOrd = bundle.getString("Ord");
        pcVal = bundle.getString("Val");
        pcAgru = bundle.getString("Agru");
        pcCampos = bundle.getString("Camp");
        ((TextView) findViewById(R.id.tvTitu)).setText("Precarga");
        findViewById(R.id.lyEmail).setVisibility(View.GONE);
        findViewById(R.id.imgExcell).setVisibility(View.GONE);
        findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        imgBT = (ImageButton) findViewById(R.id.imgBt);
        imgPDF = (ImageButton) findViewById(R.id.imgmail);
        imgBT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPDF.setVisibility(View.GONE);
                ImprimeBT();
            }
        });
        imgPDF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgBT.setVisibility(View.GONE);
                imgPDF.setEnabled(false);
                CreaPDF();
            }
        });
        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        oGeneral = new GestorGeneral(db).leeGeneral();
        // Without General there is nothing to format, so the screen closes.
        if (oGeneral == null) {
            Aviso("Error generales");
            finish();
            return;
        }
        oAgente = new GestorAgente(db).leeAgente(oGeneral.getAge());
        CargaDatos();
        // performClick runs the listener, so the PDF button is hidden as on a manual press.
        if (oAgente != null && !FrmStart.lshSiPDF) imgBT.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myBDAdapter.close();
    }

    /** Las lineas de la precarga ya formateadas, una fila por articulo con las 8 columnas. */
    private void CargaDatos() {
        int iDeciCan = oGeneral.getDeciCan();
        String cOrden = "A.fcArtCodigo, A.fiArtPrese";
        // "2" orders by description, "3" by family and subfamily, "4" by preload index, "5" by
        // group; any other value by code and presentation. Only these fixed texts reach the SQL.
        if (pcOrd.equals("2")) cOrden = "A.fcArtDes, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.equals("3")) cOrden = "A.fiArtFam, A.fiArtSubf, A.fcArtCodigo, A.fiArtPrese";
        else if (pcOrd.equals("4")) cOrden = "B.fiPre_Ind";
        else if (pcOrd.equals("5")) cOrden = "A.fiArtGru, A.fcArtCodigo, A.fiArtPrese";
        // "Tarifa-3" gives 3, which reads column 9 + 3 = 12, fdArtTar3; any other value or a
        // number outside 1 to 6 prices at 0, so the amounts and total are 0.
        int iTar = pcVal.trim().startsWith("Tarifa-") ? MdShared.StringToInteger(pcVal.trim().substring(7)) : 0;
        Cursor rdr = db.rawQuery("SELECT B.fcPreArti, B.fiPrePress, A.fcArtDes, A.fcArtTipArt, A.fdArtMult, A.fdArtUndCom,"
                + " A.fdArtUndLog, A.fdArtUndAlm, B.fdPreCan, B.fdPreUnd, A.fdArtTar1, A.fdArtTar2, A.fdArtTar3, A.fdArtTar4,"
                + " A.fdArtTar5, A.fdArtTar6 FROM Articulos AS A INNER JOIN Precarga AS B ON A.fcArtCodigo = B.fcPreArti"
                + " AND A.fiArtPrese = B.fiPrePress WHERE B.fdPreCan <> 0 OR B.fdPreUnd <> 0 ORDER BY " + cOrden, null);
        while (rdr.moveToNext()) {
            float dCan = rdr.getFloat(8);
            // A multiplier of 0 counts as 1.
            float dMulti = rdr.getFloat(4) == 0 ? 1 : rdr.getFloat(4);
            float dDivi = 0;
            // Articles of type "2", and unknown grouping names, keep a divisor of 0, so their
            // grouping and remainder show 0.
            if (!rdr.getString(3).trim().equals("2")) {
                if (pcAgru.equals("Consumo")) dDivi = dMulti;
                if (pcAgru.equals("Comercial")) dDivi = dMulti * rdr.getFloat(5);
                if (pcAgru.equals("Logistica")) dDivi = dMulti * rdr.getFloat(5) * rdr.getFloat(6);
                if (pcAgru.equals("Almacenaje")) dDivi = dMulti * rdr.getFloat(5) * rdr.getFloat(6) * rdr.getFloat(7);
            }
            // Example: quantity -17, "Comercial", multiplier 1, commercial units 6: 17 / 6
            // truncates to 2, signed -2; remainder 17 % 6 = 5, signed -5. Quantity 4 with divisor
            // 6 gives 0 groups and, because dAgru is 0, remainder 0.
            float dAgru = dDivi == 0 ? 0 : (int) (Math.abs(dCan) / dDivi) * Math.signum(dCan);
            float dResto = dAgru == 0 ? 0 : (Math.abs(dCan) % dDivi) * Math.signum(dCan);
            float dTari = iTar >= 1 && iTar <= 6 ? rdr.getFloat(9 + iTar) : 0;
            float dImp = MdShared.Redondea(dCan * dTari, 2);
            pdTotal += dImp;
            // The code is followed by the presentation in three digits, e.g. "A12/007"; the last
            // column is fdPreUnd with no decimals.
            Lista_lin.add(new String[]{rdr.getString(0).trim() + "/" + String.format(Locale.getDefault(), "%03d", rdr.getInt(1)),
                    rdr.getString(2).trim(), MdShared.fFormataVer(dCan, iDeciCan), MdShared.fFormataVer(dAgru, 0),
                    MdShared.fFormataVer(dResto, iDeciCan), MdShared.fFormataVer(dTari, oGeneral.getDeciPre()),
                    MdShared.fFormataVer(dImp, 2), MdShared.fFormataVer(rdr.getFloat(9), 0)});
        }
        rdr.close();
    }

    private boolean Columna(int i) {
        return i < 2 || pcCampos.substring(i, i + 1).equals("1");
    }

    private String Fila(String[] aCol) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aCol.length; i++) {
            if (!Columna(i)) continue;
            // The first two columns are padded on the right, numbers on the left; with every
            // column shown the widths add to 73 plus 8 separating spaces.
            sb.append(i < 2 ? MdShared.RPAD(aCol[i], piAnchos[i]) : MdShared.LPAD(aCol[i], piAnchos[i])).append(' ');
        }
        return sb.toString();
    }

    /** El texto del listado, linea a linea, tal como sale por la impresora. */
    private ArrayList<String> Texto() {
        ArrayList<String> aTexto = new ArrayList<String>();
        // Two heading lines, the title row, one row per article, the line count and the total only
        // when the amount column is shown; CreaPDF relies on these positions.
        aTexto.add("PRECARGA  " + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date()));
        aTexto.add("Agente: " + oGeneral.getAge() + (oAgente == null ? "" : " " + oAgente.getNom().trim()));
        aTexto.add(Fila(pcTitulos));
        for (String[] aLin : Lista_lin) aTexto.add(Fila(aLin));
        aTexto.add("Lineas: " + Lista_lin.size());
        if (Columna(6)) aTexto.add("Total precarga: " + MdShared.fFormataVer(pdTotal, 2));
        return aTexto;
    }

    private void ImprimeBT() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice impresora = null;
        if (adapter != null) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                for (String cTipo : pcTiposBT) {
                    if (d.getName() != null && d.getName().startsWith(cTipo)) impresora = d;
                }
            }
        }
        if (impresora == null) {
            Aviso("No se encuentra la impresora Bluetooth");
            return;
        }
        final BluetoothDevice device = impresora;
        final ArrayList<String> aTexto = Texto();
        // Printing runs on a worker thread; the result toast goes through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                String cError = null;
                BluetoothPort port = null;
                try {
                    port = BluetoothPort.getInstance();
                    port.connect(device);
                    // The request handler thread starts after the port connects and before any
                    // text is sent.
                    new Thread(new RequestHandler()).start();
                    ESCPOSPrinter printer = new ESCPOSPrinter();
                    for (String cLinea : aTexto) printer.printNormal(cLinea + "\n");
                    printer.lineFeed(4);
                    printer.cutPaper();
                } catch (Exception e) {
                    cError = "Error de impresion: " + e.getMessage();
                } finally {
                    // The port is disconnected even after a print error; errors while
                    // disconnecting are ignored.
                    if (port != null) {
                        try {
                            port.disconnect();
                        } catch (Exception e) {
                        }
                    }
                }
                final String cMensa = cError == null ? "Precarga impresa" : cError;
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FrmImpriPrecarga.this, cMensa, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    private void CreaPDF() {
        // One file per day: a second listing the same day overwrites it.
        File f = new File(MdShared.RutaBD(this), "Precarga-" + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".pdf");
        try {
            Document doc = new Document();
            PdfWriter.getInstance(doc, new FileOutputStream(f));
            doc.open();
            ArrayList<String> aTexto = Texto();
            doc.add(new Paragraph(aTexto.get(0)));
            doc.add(new Paragraph(aTexto.get(1)));
            int iCols = 0;
            // The table gets as many columns as are shown, so the title and line cells fill its
            // rows exactly.
            for (int i = 0; i < pcTitulos.length; i++) if (Columna(i)) iCols++;
            PdfPTable tabla = new PdfPTable(iCols);
            tabla.setWidthPercentage(100);
            for (int i = 0; i < pcTitulos.length; i++) if (Columna(i)) tabla.addCell(pcTitulos[i]);
            for (String[] aLin : Lista_lin) {
                for (int i = 0; i < aLin.length; i++) if (Columna(i)) tabla.addCell(aLin[i]);
            }
            doc.add(tabla);
            // Skips the two headings, the title row and the article rows, leaving only the footer
            // lines.
            for (int i = 3 + Lista_lin.size(); i < aTexto.size(); i++) doc.add(new Paragraph(aTexto.get(i)));
            doc.close();
        } catch (Exception e) {
            Aviso("ERROR: No puedo crear fichero. " + e.getMessage());
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(this, "welrozo.app.provider", f);
        i.setDataAndType(uri, "application/pdf");
        startActivity(i);
    }

    private void Aviso(String cMensaje) {
        Toast.makeText(this, cMensaje, Toast.LENGTH_LONG).show();
    }
}
