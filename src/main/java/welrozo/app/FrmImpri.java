/*
 * Shows a print screen for the rows a caller left in TmpImp and sends them to a paired Bluetooth
 * printer or writes them to a PDF. onCreate reads the intent extras and the "parametros"
 * preferences, opens the database and loads General, Agente and, when a document key is given, its
 * PedidosCab. If that header exists and tieneWS is set, EnviarDocumento starts a web-service call
 * whose callbacks may chain a TicketBAI or stock request. Each branch of that chain ends in Listo,
 * which enables the buttons and prints at once for printer types 1 to 4 unless PDF mode is on.
 * Without sending, onCreate calls Listo directly.
 */
package welrozo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import com.epson.epos2.printer.Printer;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import welrozo.WeService.WSComprobarExiPed;
import welrozo.WeService.WSRecibeDocu;
import welrozo.WeService.WSTBAIGenCodigoTBAI;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorGeneral;
import welrozo.bbdd.GestorPedCAB;
import welrozo.bbdd.GestorPedIVA;
import welrozo.bbdd.GestorTmpImp;
import welrozo.beans.Agente;
import welrozo.beans.General;
import welrozo.beans.MdShared;
import welrozo.beans.PedidosCab;
import welrozo.beans.TmpRegistros;

/**
 * Prints the document the caller left in TmpImp (header C/D/F, body L/M, foot N and P to X) on
 * the agent's Bluetooth printer (types 1 and 2 raw ESC/POS on the socket, 3 through the Dravalor
 * driver, 4 and 1 under licence "HIE" through the Epson ePOS2 SDK), or makes a PDF of it.
 * lAlbCir: a circulation delivery note. With a sales document key
 * (pedido, ejercicio, serie, centro, emisor, numero) and the "tieneWS" setting, the closed document
 * is first sent to the back office (WSRecibeDocu; "Modifi": as the modification of one sent); then an order's lines are checked against the
 * warehouse stock (WSComprobarExiPed) and an invoice gets its TicketBAI code and QR
 * (WSTBAIGenCodigoTBAI), which go on the print.
 */
public class FrmImpri extends Activity implements WSRecibeDocu.AsyncResponse,
        WSTBAIGenCodigoTBAI.interRespuesta, WSComprobarExiPed.AsyncResponse {

    /**
     * BuscaImpresora tests each bonded device's name against all of these with contains, so the
     * first matching device in the adapter's order is used, whichever tag it matches.
     */
    private static final String[] pcTiposBT = {"BT-PTR", "BT-200", "BT-100", "BT230", "BT220", "XXXXJ",
            "mobile printer", "Mobile Printer", "MOBILE PRINTER", "MOVILGES RV003141", "PANBT260-V2",
            "PANBT260", "PANBT", "TM-P20", "K419_6688", "SW_"};
    /**
     * Filas queries TmpImp one type at a time in this order, so a row type not listed here is
     * never printed; "X" is last, which is where RespuestaOk appends the TicketBAI line.
     */
    private static final String[] pcTipos = {"C", "D", "F", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "X"};

    private TextView tvEstado;
    private Button btnImprimir, btnPDF;
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private General oGeneral;
    private Agente oAgente;
    private PedidosCab oPedidosCab;

    /**
     * Set from the "lAlbCir" extra; when true the document key is ignored and nothing is sent.
     */
    private boolean plAlbCir;
    /**
     * The licence, company, branch and URL come from leeParametros; pcShPedido comes from the
     * "pedido" extra and null means there is no document key.
     */
    private String pcShPedido, pcShSerie, pcShEmisor, pcShLicencia, pcShURL, pcShEmpresa, pcShDelegacion;
    /**
     * The rest of the document key; read from the extras only when "pedido" is present and lAlbCir
     * is false.
     */
    private int piShEjer, piShCentro;
    private float pdShNumero;
    /**
     * plTieneWS decides in onCreate whether the document is sent; plModifi is passed unchanged to
     * WSRecibeDocu.
     */
    private boolean plTieneWS, plModifi;
    /**
     * Path of the last PDF written by CreaPDF, which AbrirPDF then opens.
     */
    private String pcRutaPDF = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_impri);
        tvEstado = findViewById(R.id.tvEstado);
        TextView tvTitu = findViewById(R.id.tvTitu);
        btnImprimir = findViewById(R.id.btnImprimir);
        btnPDF = findViewById(R.id.btnPDF);
        Button btnSalir = findViewById(R.id.btnSalir);
        btnImprimir.setOnClickListener(v -> Imprimir());
        btnPDF.setOnClickListener(v -> CreaPDF());
        btnSalir.setOnClickListener(v -> Salida());

        // Missing extras fall back to false or null, so the screen still opens as a plain
        // "Documento".
        Bundle b = getIntent().getExtras();
        plAlbCir = b != null && b.getBoolean("lAlbCir");
        pcShPedido = b == null ? null : b.getString("pedido");
        plModifi = b != null && b.getBoolean("Modifi");
        // Preferences are read before the branches below because plTieneWS decides whether
        // onCreate returns early to send.
        leeParametros();
        myBDAdapter = new GestorBD(this);
        db = myBDAdapter.getWritableDatabase();
        oGeneral = new GestorGeneral(db).leeGeneral();
        // Without General, oAgente stays null: Listo then never prints by itself and Imprimir uses
        // printer type 0, which takes the raw socket path.
        if (oGeneral != null) oAgente = new GestorAgente(db).leeAgente(oGeneral.getAge());

        // A circulation note wins over any document key in the same intent.
        if (plAlbCir) {
            tvTitu.setText("Albarán de circulación");
        } else if (pcShPedido != null) {
            piShEjer = b.getInt("ejercicio");
            pcShSerie = b.getString("serie", "");
            piShCentro = b.getInt("centro");
            pcShEmisor = b.getString("emisor", "0");
            pdShNumero = b.getFloat("numero");
            // The emisor extra is text, default "0", and is converted to an int for the lookup as
            // well as for every later query key.
            oPedidosCab = new GestorPedCAB(db).leePedido(pcShPedido, piShEjer, pcShSerie, piShCentro,
                    MdShared.StringToInteger(pcShEmisor), pdShNumero);
            tvTitu.setText(oPedidosCab == null ? "No existe el documento" : oPedidosCab.getDocDoc().trim() + " "
                    + pcShSerie.trim() + "/" + MdShared.fFormataVer(pdShNumero, 0));
            // Returning skips Listo: the buttons stay disabled until a send callback calls it, so
            // nothing prints before the TicketBAI line can be added.
            if (oPedidosCab != null && plTieneWS) {
                EnviarDocumento();
                return;
            }
        } else {
            tvTitu.setText("Documento");
        }
        Listo("");
    }

    private void leeParametros() {
        SharedPreferences prefe = getSharedPreferences("parametros", Context.MODE_PRIVATE);
        pcShLicencia = prefe.getString("licencia", "");
        pcShEmpresa = prefe.getString("empresa", "0");
        pcShDelegacion = prefe.getString("delegacion", "0");
        plTieneWS = prefe.getBoolean("tieneWS", false);
        pcShURL = "http://" + prefe.getString("externa", "") + ":" + prefe.getString("puertoWS", "") + prefe.getString("nombreWS", "/wsa/wsa1");
    }

    /** The sending chain is over (cMensaje: how it went): printing can start. */
    private void Listo(String cMensaje) {
        // Web-service callbacks can arrive after Salida or onDestroy closed the database; this
        // check stops them from enabling buttons or printing then.
        if (db == null || !db.isOpen()) return;
        btnImprimir.setEnabled(true);
        btnPDF.setEnabled(true);
        tvEstado.setText(cMensaje);
        // Only printer types 1 to 4 print without a button press, and only when FrmStart.lshSiPDF
        // is false.
        if (oAgente != null && !FrmStart.lshSiPDF && oAgente.getImpresora() >= 1 && oAgente.getImpresora() <= 4) Imprimir();
    }

    // ------------------------------------------------------------ sending to the back office

    private String[] Clave() {
        // The order matches the six placeholders of every query in CargaRegistros. The number uses
        // Locale.US "%f", so 125 becomes "125.000000" with a dot whatever the device locale.
        return new String[]{pcShPedido, String.valueOf(piShEjer), pcShSerie, String.valueOf(piShCentro),
                String.valueOf(MdShared.StringToInteger(pcShEmisor)), String.format(Locale.US, "%f", pdShNumero)};
    }

    private static String Num(float d, int iDeci) {
        return MdShared.FloatToString(d, iDeci);
    }

    /**
     * Null becomes "", so the '|' records never contain the word "null".
     */
    private static String Texto(String c) {
        return c == null ? "" : c.trim();
    }

    /**
     * The document as the rows WSRecibeDocu sends ('|'-separated records): 1 header
     * "C|DE|total|type|kind|date|delivery|payment|paid", 2 lines "L|pres|quantity|amount|price|
     * discount|discount type|description", 3 lots "T|lot|quantity|expiry", 4 VAT "I|type|VAT|
     * surcharge|base|VAT amount|surcharge amount", 5 containers "E|pres|delivered|returned|amount".
     */
    private ArrayList<TmpRegistros> CargaRegistros() {
        ArrayList<TmpRegistros> lista = new ArrayList<>();
        int iTer = MdShared.StringToInteger(pcShEmisor);
        String[] aKey = Clave();
        // Sum of the rounded line amounts; it is the header total only when the document has no
        // VAT rows.
        float dLineas = 0;
        Cursor c = db.rawQuery("SELECT fiLinea, fiSubLinea, fcArticulo, fiPress, fdCan, fdPrecio, fdDto, fcTDto, fcDesc"
                + " FROM PedidosLin WHERE fcPed = ? AND fiEje = ? AND fcSer = ? AND fiCen = ? AND fiTer = ? AND fdNum = ?"
                + " ORDER BY fiLinea, fiSubLinea", aKey);
        while (c.moveToNext()) {
            // The amount is quantity and price through bMultiplica; a non-zero discount of type
            // "%" subtracts bPorcen of that amount, any other type subtracts quantity and discount
            // through bMultiplica.
            float dImp = MdShared.bMultiplica(c.getFloat(4), c.getFloat(5));
            if (c.getFloat(6) != 0) {
                if (Texto(c.getString(7)).equals("%")) dImp = MdShared.bResta(dImp, MdShared.bPorcen(dImp, c.getFloat(6)));
                else dImp = MdShared.bResta(dImp, MdShared.bMultiplica(c.getFloat(4), c.getFloat(6)));
            }
            // Rounded to 2 places before being added, so the fallback total is the sum of the
            // amounts actually sent.
            dImp = MdShared.Redondea(dImp, 2);
            dLineas += dImp;
            // The first argument of TmpRegistros is the record kind 1 to 5, matching the letter
            // each text starts with.
            lista.add(new TmpRegistros(2, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, Texto(c.getString(2)), c.getInt(0), c.getInt(1),
                    "L|" + c.getInt(3) + "|" + Num(c.getFloat(4), 3) + "|" + Num(dImp, 2) + "|" + Num(c.getFloat(5), 4) + "|"
                            + Num(c.getFloat(6), 2) + "|" + Texto(c.getString(7)) + "|" + Texto(c.getString(8))));
        }
        c.close();
        // Every lot of the document is sent; each row carries the line and subline it belongs to.
        c = db.rawQuery("SELECT fiTRZLin, fiTRZSub, fcTRZLote, fdTRZCan, fcTRZFCad FROM PedLinTRZ WHERE fcTRZPedido = ? AND fiTRZEje = ?"
                + " AND fcTRZSerie = ? AND fiTRZCentro = ? AND fiTRZTermi = ? AND fdTRZNumero = ?", aKey);
        while (c.moveToNext())
            lista.add(new TmpRegistros(3, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, Texto(c.getString(2)), c.getInt(0), c.getInt(1),
                    "T|" + Texto(c.getString(2)) + "|" + Num(c.getFloat(3), 3) + "|" + Texto(c.getString(4))));
        c.close();
        // Counts VAT rows; zero means the total falls back to the sum of the lines.
        int iIvas = 0;
        c = db.rawQuery("SELECT fiIvTip, fdIvIva, fdIvReq, fdIvBas, fdIvCiva, fdIvCreq FROM PedidosIVA WHERE fcIvPed = ? AND fiIvEje = ?"
                + " AND fcIvSer = ? AND fiIvCen = ? AND fiIvTer = ? AND fdIvNum = ?", aKey);
        while (c.moveToNext()) {
            iIvas++;
            lista.add(new TmpRegistros(4, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, String.valueOf(c.getInt(0)), 0, 0,
                    "I|" + c.getInt(0) + "|" + Num(c.getFloat(1), 2) + "|" + Num(c.getFloat(2), 2) + "|" + Num(c.getFloat(3), 2)
                            + "|" + Num(c.getFloat(4), 2) + "|" + Num(c.getFloat(5), 2)));
        }
        c.close();
        c = db.rawQuery("SELECT fiLevLinea, fiLevSubLinea, fcLevArt, fiLevPres, fdLevEnt, fdLevCamb, fdLevImporte FROM EnvaseLin"
                + " WHERE fcLevPedido = ? AND fiLevEje = ? AND fcLevSerie = ? AND fiLevCentro = ? AND fiLevTermi = ? AND fdLevNumero = ?", aKey);
        while (c.moveToNext())
            lista.add(new TmpRegistros(5, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, Texto(c.getString(2)), c.getInt(0), c.getInt(1),
                    "E|" + c.getInt(3) + "|" + Num(c.getFloat(4), 3) + "|" + Num(c.getFloat(5), 3) + "|" + Num(c.getFloat(6), 2)));
        c.close();
        // With VAT rows the total comes from GestorPedIVA.TOTALIZA, fed with the header's final
        // amount, VAT, surcharge and deposit.
        float dTotal = iIvas == 0 ? MdShared.Redondea(dLineas, 2) : new GestorPedIVA(db).TOTALIZA(pcShPedido, piShEjer, pcShSerie,
                piShCentro, iTer, pdShNumero, oPedidosCab.getdFinImp(), oPedidosCab.getFinCiva(), oPedidosCab.getFinCreq(), oPedidosCab.getFianza());
        // The header is built last because it needs the total, and inserted at index 0 so it is
        // sent first.
        lista.add(0, new TmpRegistros(1, piShEjer, pcShSerie, piShCentro, iTer, pdShNumero, Texto(oPedidosCab.getCliente()), 0, 0,
                "C|" + oPedidosCab.getDE() + "|" + Num(dTotal, 2) + "|" + Texto(oPedidosCab.getDocDoc()) + "|" + Texto(oPedidosCab.getTipoDoc())
                        + "|" + Texto(oPedidosCab.getFecha()) + "|" + Texto(oPedidosCab.getFechaSum()) + "|" + oPedidosCab.getForPago()
                        + "|" + Num(oPedidosCab.getPagado(), 2)));
        return lista;
    }

    private void EnviarDocumento() {
        // Stay disabled until a callback reaches Listo.
        btnImprimir.setEnabled(false);
        btnPDF.setEnabled(false);
        tvEstado.setText("Enviando documento...");
        int iTer = MdShared.StringToInteger(pcShEmisor);
        // Emisor, agent and the local time as 14 digits yyyyMMddHHmmss, joined with '|'.
        String cRegGen = pcShEmisor.trim() + "|" + oGeneral.getAge() + "|" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        WSRecibeDocu ws = new WSRecibeDocu(pcShURL, this, MdShared.StringToInteger(pcShEmpresa), MdShared.StringToInteger(pcShDelegacion),
                oGeneral.getEje(), iTer, cRegGen, CargaRegistros(), pcShPedido, pcShSerie, piShEjer, piShCentro, iTer, pdShNumero,
                plModifi, false);
        // The delegate is set before execute so the results come back to processFinishWS or
        // processFinishErrorWS of this activity.
        ws.delegateWS = this;
        ws.execute();
    }

    @Override
    public void processFinishWS(String pcPedido, String pcSer, int piEje, int piCen, int piTer, float pdNum, boolean plPendiente) {
        // Exact, case-sensitive match after trimming: "Factura" asks for a TicketBAI code,
        // "Pedido" checks stock, any other type ends the chain here.
        String cDoc = Texto(oPedidosCab.getDocDoc());
        if (cDoc.equals("Factura")) {
            tvEstado.setText("Documento enviado. Pidiendo código TicketBAI...");
            WSTBAIGenCodigoTBAI ws = new WSTBAIGenCodigoTBAI(MdShared.StringToInteger(pcShEmpresa), MdShared.StringToInteger(pcShDelegacion),
                    piEje, pcSer, piCen, piTer, pdNum, pcShURL, this, plPendiente, NumDoc());
            ws.RespuestaTBAI = this;
            ws.execute();
        } else if (cDoc.equals("Pedido")) {
            tvEstado.setText("Documento enviado. Comprobando existencias...");
            WSComprobarExiPed ws = new WSComprobarExiPed(pcShURL, this, pcShLicencia, MdShared.StringToInteger(pcShEmpresa),
                    MdShared.StringToInteger(pcShDelegacion), piEje, oAgente == null ? 0 : oAgente.getCentro(), pcSer, piCen, piTer, pdNum);
            ws.resExisPed = this;
            ws.execute();
        } else {
            Listo("Documento enviado");
        }
    }

    @Override
    public void processFinishErrorWS(String pcMenssErr, String pcPedido, String pcSer, int piEje, int piCen, int piTer, float pdNum) {
        // A failed send still enables printing; the error only shows in the status text.
        Listo("Documento no enviado: " + pcMenssErr);
    }

    private String NumDoc() {
        // Series and number joined with no separator; the same text names the PDF and the QR
        // image.
        return pcShSerie.trim() + MdShared.fFormataVer(pdShNumero, 0);
    }

    @Override
    public void RespuestaOk(String cEstado, boolean lPendiente, String pcRes, String pcQR, String pcSer, int piEje, int piCen,
                            int piTer, float pdNum) {
        if (db == null || !db.isOpen()) return;
        GestorTmpImp gestorIMP = new GestorTmpImp(db);
        int iLin = 1;
        // The TicketBAI row goes after the highest existing "X" line; with no "X" rows MAX is
        // null, getInt reads 0 and the line is 1.
        Cursor c = db.rawQuery("SELECT MAX(fiImpLin) FROM TmpImp WHERE fcImpTip = 'X'", null);
        if (c.moveToFirst()) iLin = c.getInt(0) + 1;
        c.close();
        gestorIMP.GrabaTmp("X", iLin, "", "TBAI: " + pcRes.trim(), "", "", "", "", "", "", "", "", "", 0);
        Listo("Documento enviado. TicketBAI " + pcRes.trim());
    }

    @Override
    public void RespuestaError(String pcError) {
        Listo("Documento enviado. Sin código TicketBAI: " + pcError);
    }

    @Override
    public void FinalCorrecto(String pcMensaje) {
        // An empty message means no line is short of stock.
        if (pcMensaje.trim().equals("")) {
            Listo("Documento enviado. Hay existencias para todo el pedido");
        } else {
            Listo("Documento enviado. Faltan existencias:" + pcMensaje);
        }
    }

    @Override
    public void FinalError(String pcMensaje) {
        Listo("Documento enviado. No se pudieron comprobar las existencias: " + pcMensaje);
    }

    // ------------------------------------------------------------ printing

    /** The rows of TmpImp in print order: text and condition ("d" double, "s" underlined). */
    private ArrayList<String[]> Filas() {
        // Each type is read in its own query; within a type rows follow line then index. Text is
        // not trimmed, so leading spaces that align columns survive; only the condition is
        // trimmed.
        ArrayList<String[]> arr = new ArrayList<>();
        for (String cTip : pcTipos) {
            Cursor c = db.rawQuery("SELECT fcImpTx, fcImpCond FROM TmpImp WHERE fcImpTip = ? ORDER BY fiImpLin, fiImp_Ind", new String[]{cTip});
            while (c.moveToNext()) arr.add(new String[]{c.isNull(0) ? "" : c.getString(0), Texto(c.getString(1))});
            c.close();
        }
        return arr;
    }

    private void Imprimir() {
        final ArrayList<String[]> arrFilas = Filas();
        // With no rows nothing connects to the printer.
        if (arrFilas.isEmpty()) {
            Aviso("No hay nada que imprimir");
            return;
        }
        // No agent means type 0, which falls through to the raw socket branch.
        final int iTipo = oAgente == null ? 0 : oAgente.getImpresora();
        btnImprimir.setEnabled(false);
        tvEstado.setText("Imprimiendo...");
        // Bluetooth I/O runs on a worker thread; views are touched only in runOnUiThread at the
        // end.
        new Thread(() -> {
            String cError = "";
            try {
                BluetoothDevice device = BuscaImpresora();
                if (device == null) {
                    cError = "No se encuentra una impresora emparejada";
                } else if (iTipo == 4 || (iTipo == 1 && pcShLicencia.trim().equals("HIE"))) {
                    // Epson ePOS2: the rows as one text ("s" followed by a dashed line), cut, sent; it disconnects once printed.
                    Printer printer = new Printer(Printer.TM_T20, Printer.MODEL_ANK, this);
                    printer.setReceiveEventListener((p, iCod, status, cJob) -> {
                        try { p.disconnect(); } catch (Exception ignored) { }
                        p.clearCommandBuffer();
                    });
                    StringBuilder texto = new StringBuilder();
                    for (String[] f : arrFilas) {
                        texto.append(f[0]).append("\n");
                        if (f[1].equals("s")) texto.append(" ").append(MdShared.Repite("-", 38)).append(" \n");
                    }
                    printer.addText(texto.toString());
                    printer.addCut(Printer.CUT_FEED);
                    // The ePOS2 target is "BT:" followed by the paired device's address.
                    printer.connect("BT:" + device.getAddress(), Printer.PARAM_DEFAULT);
                    try {
                        printer.sendData(Printer.PARAM_DEFAULT);
                    } catch (Exception e) {
                        // On a send failure the printer is disconnected here and the error
                        // rethrown for the outer catch; on success the receive listener
                        // disconnects.
                        try { printer.disconnect(); } catch (Exception ignored) { }
                        throw e;
                    }
                } else if (iTipo == 3) {
                    // Shared port instance; the finally block disconnects it even when printing
                    // fails.
                    BluetoothPort.getInstance().connect(device);
                    try {
                    // The request handler thread starts after the port is connected and before any
                    // text is sent.
                    new Thread(new RequestHandler()).start();
                    ESCPOSPrinter printer = new ESCPOSPrinter();
                    for (String[] f : arrFilas) {
                        if (f[1].equals("d")) printer.printText(f[0] + "\n", 0, 0, 0x11);
                        else if (f[1].equals("s")) printer.printText(f[0] + "\n", 0, 128, 0);
                        else printer.printNormal(f[0] + "\n");
                    }
                    printer.lineFeed(4);
                    } finally {
                        BluetoothPort.getInstance().disconnect();
                    }
                } else {
                    // Types 2 and 0, and type 1 without licence "HIE", write bytes straight to an
                    // RFCOMM socket.
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                    try {
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    for (String[] f : arrFilas) {
                        // ISO-8859-1 gives accented letters one byte each; characters outside it
                        // become '?'.
                        byte[] texto = (f[0] + "\n").getBytes(StandardCharsets.ISO_8859_1);
                        // Each "d" or "s" row is wrapped in its own on and off commands, so the
                        // mode never carries over to the next row.
                        if (f[1].equals("d")) {
                            out.write(0x0E);
                            out.write(texto);
                            out.write(0x14);
                        } else if (f[1].equals("s")) {
                            out.write(new byte[]{0x1B, 0x2D, 0x01});
                            out.write(texto);
                            out.write(new byte[]{0x1B, 0x2D, 0x00});
                        } else {
                            out.write(texto);
                        }
                    }
                    // A closing command after the last row, then flush before the socket is
                    // closed.
                    out.write(new byte[]{0x1B, 0x64, 4});
                    out.flush();
                    } finally {
                        socket.close();
                    }
                }
            } catch (Exception e) {
                // A null exception message shows as "Imprimiendo: null".
                cError = "Imprimiendo: " + e.getMessage();
            }
            final String cRes = cError;
            runOnUiThread(() -> {
                btnImprimir.setEnabled(true);
                // The button is enabled again whether printing worked or not.
                tvEstado.setText(cRes.equals("") ? "Impresión terminada" : cRes);
            });
        }).start();
    }

    private BluetoothDevice BuscaImpresora() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter or Bluetooth turned off both end as "No se encuentra una impresora
        // emparejada".
        if (adapter == null || !adapter.isEnabled()) return null;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String cNom = device.getName();
            if (cNom == null) continue;
            for (String cTipo : pcTiposBT) if (cNom.contains(cTipo)) return device;
        }
        return null;
    }

    // ------------------------------------------------------------ PDF

    private void CreaPDF() {
        ArrayList<String[]> arrFilas = Filas();
        if (arrFilas.isEmpty()) {
            Aviso("No hay nada que imprimir");
            return;
        }
        // The name is "AlbCirculacion", the document type, '-' and NumDoc, or "Documento"; the
        // date is added below, so a same-day PDF of the same document overwrites the last one.
        String cNom = plAlbCir ? "AlbCirculacion" : oPedidosCab != null ? Texto(oPedidosCab.getDocDoc()) + "-" + NumDoc() : "Documento";
        // The RutaBD result is joined with no separator added here, while the QR file below uses
        // File(parent, child).
        pcRutaPDF = MdShared.RutaBD(this) + cNom + "-" + new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".pdf";
        Document document = new Document(PageSize.A4);
        try {
            PdfWriter.getInstance(document, new FileOutputStream(pcRutaPDF));
            document.open();
            Font fNormal = FontFactory.getFont(FontFactory.COURIER, 9);
            Font fDoble = FontFactory.getFont(FontFactory.COURIER_BOLD, 12);
            Font fSubra = FontFactory.getFont(FontFactory.COURIER, 9, Font.UNDERLINE);
            for (String[] f : arrFilas) {
                // An empty row becomes a space so it still takes a line; Courier keeps the columns
                // of the printed text aligned.
                Paragraph p = new Paragraph(f[0].equals("") ? " " : f[0], f[1].equals("d") ? fDoble : f[1].equals("s") ? fSubra : fNormal);
                p.setLeading(11);
                document.add(p);
            }
            // The QR image is looked for as "QR" plus NumDoc plus ".png"; it is added only for a
            // loaded document whose file exists, scaled to fit 100 by 100.
            File fQR = new File(MdShared.RutaBD(this), "QR" + (oPedidosCab == null ? "" : NumDoc()) + ".png");
            if (oPedidosCab != null && fQR.exists()) {
                Image qr = Image.getInstance(fQR.getAbsolutePath());
                qr.scaleToFit(100, 100);
                document.add(qr);
            }
            document.close();
            tvEstado.setText("PDF creado: " + new File(pcRutaPDF).getName());
            AbrirPDF();
        } catch (Exception e) {
            // Errors from closing are ignored so the dialog below still appears.
            try { if (document.isOpen()) document.close(); } catch (Exception ignored) { }
            Aviso("Error creando el PDF: " + e.getMessage());
        }
    }

    private void AbrirPDF() {
        Intent abre = new Intent(Intent.ACTION_VIEW);
        abre.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match a FileProvider declared for the app; the read grant lets the
        // viewer open the file.
        Uri uri = FileProvider.getUriForFile(this, "welrozo.app.provider", new File(pcRutaPDF));
        abre.setDataAndType(uri, "application/pdf");
        try {
            startActivity(abre);
        } catch (Exception e) {
            Aviso("No hay aplicación para abrir el PDF");
        }
    }

    private void Aviso(String cMensaje) {
        new AlertDialog.Builder(this).setTitle("Impresión").setMessage(cMensaje).setNeutralButton("Aceptar", null).show();
    }

    private void Salida() {
        // Leaving by this button always returns RESULT_OK.
        setResult(RESULT_OK);
        if (db != null) db.close();
        myBDAdapter.close();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Salida may already have closed the database, hence the isOpen check.
        if (db != null && db.isOpen()) db.close();
        if (myBDAdapter != null) myBDAdapter.close();
        super.onDestroy();
    }
}
