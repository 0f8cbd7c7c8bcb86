package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import backoffice.BackOffice;
import welrozo.bbdd.GestorBD;

/** The configuration screens: identification, parameters, deletion, companies and the backup. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * The same "parametros" file the screens read and write, fetched fresh on each call.
     */
    static SharedPreferences prefe() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("parametros", Context.MODE_PRIVATE);
    }

    /**
     * Sets an EditText's text directly. No key events are sent.
     */
    static void texto(Activity a, int id, String c) {
        ((EditText) a.findViewById(id)).setText(c);
    }

    /** Identifies the terminal through FrmVPConfigurar, as a user does. */
    static Activity identifica(String cEmpresa, String cPuerto) {
        // Fixed licence LIC1, emisor 7 and delegation 2. Only the company and the web-service port
        // vary per test, and the web service is switched on. The activity is returned without
        // asserting, so callers check whether it finished or refused.
        Activity a = Robolectric.buildActivity(FrmVPConfigurar.class).setup().get();
        texto(a, R.id.etLicencia, "LIC1");
        texto(a, R.id.etEmisor, "7");
        texto(a, R.id.etEmpresa, cEmpresa);
        texto(a, R.id.etDelegacion, "2");
        texto(a, R.id.etExterna, "127.0.0.1");
        texto(a, R.id.etPuertoWS, cPuerto);
        ((CheckBox) a.findViewById(R.id.chkTieneWS)).setChecked(true);
        a.findViewById(R.id.btnGrabar).performClick();
        return a;
    }

    static void confirma() {
        // Accepts the latest AlertDialog, then idles so the work behind the button finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void identificacionGrabaPreferencias() {
        Activity a = identifica("01", "8080");
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("LIC1", prefe().getString("licencia", ""));
        // The company typed as "01" is stored as "1".
        assertEquals("1", prefe().getString("empresa", ""));
        // The web-service name is built from the company number, giving "/wsa/wsa1" for company 1.
        assertEquals("/wsa/wsa1", prefe().getString("nombreWS", ""));
    }

    @Test
    public void sinLaBaseDeLaCentralElMenuSoloAbreConfiguracion() {
        Activity id = identifica("1", "8080");
        FrmStart s = Robolectric.buildActivity(FrmStart.class).setup().get();
        // Only the Configuración entry starts a screen. Each assert's message is the entry's
        // label, so a failure names the entry.
        for (int n = 0; n < s.opcion.length; n++) assertEquals(s.opcion[n], s.opcion[n].equals("Configuración"), pulsa(s, n) != null);
        assertEquals("Aún no se ha bajado la BD", ShadowToast.getTextOfLatestToast());
        // Opening the menu did not create the database file.
        assertFalse(new File(GestorBD.RutaFichero(id)).exists());
    }

    @Test
    public void identificacionRechazaEmpresaNoNumerica() {
        Activity a = identifica("UNO", "8080");
        // A non-numeric company keeps the screen open and saves nothing, not even the licence.
        assertFalse(a.isFinishing());
        assertEquals("", prefe().getString("licencia", ""));
    }

    @Test
    public void parametrosGrabaOpcionesYUnSoloOrden() {
        Activity a = Robolectric.buildActivity(FrmVPParam.class).setup().get();
        LinearLayout ly = a.findViewById(R.id.lyOpciones);
        ((CheckBox) ly.findViewWithTag("sdBD")).setChecked(true);
        ((CheckBox) ly.findViewWithTag("catalogo")).setChecked(false);
        // The radio button's parent group is checked by id, as a tap would do, so its siblings
        // such as "descripcion" are cleared.
        RadioButton rb = ly.findViewWithTag("codigo");
        ((RadioGroup) rb.getParent()).check(rb.getId());
        texto(a, R.id.etRetardoBT, "150");
        a.findViewById(R.id.btnGrabar).performClick();

        assertTrue(prefe().getBoolean("sdBD", false));
        assertFalse(prefe().getBoolean("catalogo", true));
        assertTrue(prefe().getBoolean("codigo", false));
        assertFalse(prefe().getBoolean("descripcion", true));
        assertEquals(150, prefe().getInt("retardobt", 0));
        assertEquals("BLUETOOTH", prefe().getString("DEVICE_TYPE", ""));

        // FrmStart loads its static flags from the saved preferences when it starts. Building it
        // is what the two asserts below check.
        Robolectric.buildActivity(FrmStart.class).setup();
        assertTrue(FrmStart.lshCodigo);
        assertFalse(FrmStart.lshCatalogo);
    }

    @Test
    public void borrarIdentificacionObligaAEmpezarDeNuevo() {
        identifica("1", "8080");
        // With identification ticked, deleting asks for confirmation first. confirma accepts it.
        Activity a = Robolectric.buildActivity(FrmInicializa.class).setup().get();
        ((CheckBox) a.findViewById(R.id.chkIdentifica)).setChecked(true);
        a.findViewById(R.id.btnBorrar).performClick();
        confirma();
        // Result 25 and an empty emisor. Per the menu test below, a result of 25 closes the
        // program.
        assertEquals(25, shadowOf(a).getResultCode());
        assertEquals("", prefe().getString("emisor", ""));
    }

    @Test
    public void borrarBaseDeDatosDejaLaIdentificacion() {
        Activity id = identifica("1", "8080");
        // The path is taken while the file exists, so its deletion can be checked afterwards.
        File bd = new File(GestorBD.RutaFichero(id));
        Activity a = Robolectric.buildActivity(FrmInicializa.class).setup().get();
        ((CheckBox) a.findViewById(R.id.chkBD)).setChecked(true);
        a.findViewById(R.id.btnBorrar).performClick();
        confirma();
        assertEquals(1, shadowOf(a).getResultCode());
        assertFalse(bd.exists());
        // Deleting only the database keeps the identification, so emisor stays "7".
        assertEquals("7", prefe().getString("emisor", ""));
    }

    @Test
    public void otraEmpresaCambiaLaIdentificacion() {
        Activity id = identifica("1", "8080");
        GestorBD g = new GestorBD(id);
        SQLiteDatabase db = g.getWritableDatabase();
        // Two companies. 1/2 matches the identification, so it is listed first with the "* " mark.
        db.execSQL("INSERT INTO Empresas (fiEmpEmpresa, fiEmpDelegacion, fcEmpNom) VALUES (1, 2, 'CENTRAL'), (3, 1, 'NORTE')");
        g.close();

        Activity a = Robolectric.buildActivity(FrmEmpresa.class).setup().get();
        android.widget.ListView list = a.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("* 1/2 CENTRAL"));
        // Picking row 1 switches to company 3, delegation 1 and returns 25.
        list.performItemClick(null, 1, 1);
        assertEquals(25, shadowOf(a).getResultCode());
        assertEquals("3", prefe().getString("empresa", ""));
        assertEquals("1", prefe().getString("delegacion", ""));
    }

    @Test
    public void copiaDeSeguridadLlegaALaCentral() throws Exception {
        Path dir = Files.createTempDirectory("backoffice");
        HttpServer server = BackOffice.start(0, dir);
        try {
            Activity id = identifica("1", String.valueOf(server.getAddress().getPort()));
            GestorBD g = new GestorBD(id);
            // Inserting a row makes sure the database file exists on disk before the backup is
            // taken.
            g.getWritableDatabase().execSQL("INSERT INTO GENERAL (fiGenCod) VALUES (1)");
            g.close();
            String cNombre = new File(GestorBD.RutaFichero(id)).getName();

            Activity u = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
            u.findViewById(R.id.btnCopia).performClick();
            // peek leaves the Intent queued, so comunica still receives it through
            // getNextStartedActivity.
            assertEquals(cNombre, shadowOf(u).peekNextStartedActivity().getStringExtra("Fichero"));
            Activity c = comunica(u);
            assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
            // The central stores uploads under ficheros/ANDROIDCOPIAS and the licence.
            File[] copias = dir.resolve("ficheros/ANDROIDCOPIAS/LIC1").toFile().listFiles();
            assertEquals(1, copias.length);
            assertTrue(copias[0].getName().endsWith(cNombre));
            // The copy is byte-for-byte the same length as the local database.
            assertEquals(new File(GestorBD.RutaFichero(id)).length(), copias[0].length());
        } finally {
            BackOffice.stop(server);
        }
    }

    @Test
    public void estadoConexionesPreguntaLaHoraALaCentral() throws Exception {
        HttpServer server = BackOffice.start(0, Files.createTempDirectory("backoffice"));
        try {
            identifica("1", String.valueOf(server.getAddress().getPort()));
            Activity u = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
            u.findViewById(R.id.btnConexion).performClick();
            TextView tv = u.findViewById(R.id.tvEstado);
            // Polls up to 100 × 100 ms while the status still says it is checking, idling so the
            // answer posted to the main thread is shown.
            for (int n = 0; n < 100 && tv.getText().toString().startsWith("Comprobando"); n++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Conexión correcta. OK", tv.getText().toString());
        } finally {
            BackOffice.stop(server);
        }
    }

    @Test
    public void imagenPorEmail() throws Exception {
        // Writes a three-byte file as the image to send.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cli.jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        Activity a = Robolectric.buildActivity(FrmEnvioEmail.class, new Intent().putExtra("Imagen", f.getPath())).setup().get();
        a.findViewById(R.id.btnEnviar).performClick();
        // Without a recipient the button starts nothing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        texto(a, R.id.etReceptor, "cliente@example.com");
        a.findViewById(R.id.btnEnviar).performClick();
        // The started Intent is a chooser. The actual ACTION_SEND travels in its EXTRA_INTENT.
        Intent email = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("cliente@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("cli.jpg"));
    }

    /** Runs FrmComm until its upload ends, as started by the screen a. */
    static Activity comunica(Activity a) throws Exception {
        // Takes, and so removes, the next Intent a started, which must target FrmComm.
        Activity c = Robolectric.buildActivity(FrmComm.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Waits up to 100 × 100 ms = 10 s for the progress bar to hide, idling the main Looper
        // between checks so posted progress updates land.
        for (int n = 0; n < 100 && c.findViewById(R.id.pbEnvio).getVisibility() == android.view.View.VISIBLE; n++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return c;
    }

    @Test
    public void precargaEnviadaQuedaMarcada() throws Exception {
        Path dir = Files.createTempDirectory("backoffice");
        HttpServer server = BackOffice.start(0, dir);
        try {
            Activity id = identifica("1", String.valueOf(server.getAddress().getPort()));
            GestorBD g = new GestorBD(id);
            // Two lines: A001 with 6 units and 12 quantity, and A002 with 0 and 0.
            g.getWritableDatabase().execSQL("INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fdPreUnd, fdPreCan) "
                    + "VALUES (1, '           A001', 1, 6, 12), (2, '           A002', 1, 0, 0)");
            Activity p = Robolectric.buildActivity(FrmCommPre.class).setup().get();
            p.findViewById(R.id.btnEnviar).performClick();
            // peek leaves the Intent for comunica and keeps it for receiveResult below.
            Intent i = shadowOf(p).peekNextStartedActivity();
            Activity c = comunica(p);
            // Hands FrmComm's result back to FrmCommPre. That hand-back is where the lines are
            // marked as sent.
            shadowOf(p).receiveResult(i, shadowOf(c).getResultCode(), null);

            android.database.Cursor rdr = g.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM Precarga WHERE fcPreEnviada = '1'", null);
            rdr.moveToFirst();
            // Both rows are marked, including the zero line.
            assertEquals(2, rdr.getInt(0));
            rdr.close();
            g.close();
            File[] f = dir.resolve("ficheros/ANDROIDCOPIAS/LIC1").toFile().listFiles();
            assertTrue(f[0].getName().endsWith("Precarga7.txt"));
            // Only A001 is written to the file, as trimmed code|presentation|units|quantity:
            // "A001|1|6.0|12.0".
            assertEquals("A001|1|6.0|12.0\n", new String(Files.readAllBytes(f[0].toPath()), "UTF-8"));
        } finally {
            BackOffice.stop(server);
        }
    }

    @Test
    public void precargaSinLaCentralQuedaSinEnviar() throws Exception {
        HttpServer server = BackOffice.start(0, Files.createTempDirectory("backoffice"));
        // Starting and stopping the server gives a port that refuses connections.
        BackOffice.stop(server);
        Activity id = identifica("1", String.valueOf(server.getAddress().getPort()));
        GestorBD g = new GestorBD(id);
        g.getWritableDatabase().execSQL("INSERT INTO Precarga (fiPre_Ind, fcPreArti, fiPrePress, fdPreUnd, fdPreCan) VALUES (1, 'A001', 1, 6, 12)");
        Activity p = Robolectric.buildActivity(FrmCommPre.class).setup().get();
        p.findViewById(R.id.btnEnviar).performClick();
        Intent i = shadowOf(p).peekNextStartedActivity();
        Activity c = comunica(p);
        shadowOf(p).receiveResult(i, shadowOf(c).getResultCode(), null);
        // The error names the file Precarga7.txt, ending in emisor 7, followed by the cause.
        assertTrue(((TextView) c.findViewById(R.id.tvEstado)).getText().toString().startsWith("Error en el envío de Precarga7.txt: "));
        // A failed send leaves every line unmarked.
        assertEquals(0, android.database.DatabaseUtils.longForQuery(g.getWritableDatabase(), "SELECT COUNT(*) FROM Precarga WHERE fcPreEnviada = '1'", null));
        g.close();
    }

    @Test
    public void copiaRechazadaPorLaCentralNoTermina() throws Exception {
        HttpServer server = BackOffice.start(0, Files.createTempDirectory("backoffice"));
        try {
            Activity id = identifica("1", String.valueOf(server.getAddress().getPort()));
            File f = new File(GestorBD.RutaFichero(id));
            f.getParentFile().mkdirs();
            // An empty database file on disk, which the central refuses.
            f.createNewFile();
            Activity u = Robolectric.buildActivity(FrmUtilitarios.class).setup().get();
            u.findViewById(R.id.btnCopia).performClick();
            Activity c = comunica(u);
            // The refusal is RESULT_CANCELED with "Fichero vacio" in the status.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
            assertTrue(((TextView) c.findViewById(R.id.tvEstado)).getText().toString().contains("Fichero vacio"));
        } finally {
            BackOffice.stop(server);
        }
    }

    /** The enabled entries of a menu list, 1 or 0 each. */
    static String activos(Activity a) {
        android.widget.ListAdapter ad = ((android.widget.ListView) a.findViewById(R.id.listView1)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < ad.getCount(); n++) sb.append(ad.isEnabled(n) ? '1' : '0');
        return sb.toString();
    }

    /**
     * Clicks with a null view. Returns the Intent the tap started, or null when it started none.
     */
    static Intent pulsa(Activity a, int iPos) {
        ((android.widget.ListView) a.findViewById(R.id.listView1)).performItemClick(null, iPos, iPos);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void menuConfiguracionSigueIdentificacionYParametros() {
        Activity s = Robolectric.buildActivity(FrmStart.class).setup().get();
        Intent i = pulsa(s, java.util.Arrays.asList(((FrmStart) s).opcion).indexOf("Configuración"));
        assertEquals(FrmMenuConfig.class.getName(), i.getComponent().getClassName());
        Activity m = Robolectric.buildActivity(FrmMenuConfig.class, i).setup().get();
        // On a fresh terminal only entry 0, identification, is enabled.
        assertEquals("100000", activos(m));

        Intent id = pulsa(m, 0);
        assertEquals(FrmVPConfigurar.class.getName(), id.getComponent().getClassName());
        identifica("1", "8080");
        // Result 1 from identification is passed on, and the menu closes.
        shadowOf(m).receiveResult(id, 1, null);
        assertEquals(1, shadowOf(m).getResultCode());
        assertTrue(m.isFinishing());

        m = Robolectric.buildActivity(FrmMenuConfig.class).setup().get();
        // After identification two entries are enabled. Once the database file exists the set
        // changes to "011110".
        assertEquals("110000", activos(m));
        GestorBD g = new GestorBD(m);
        g.getWritableDatabase(); // the back office's sync places the database
        g.close();
        m = Robolectric.buildActivity(FrmMenuConfig.class).setup().get();
        assertEquals("011110", activos(m));
        // Entry 2 opens FrmVPParam.
        Intent par = pulsa(m, 2);
        assertEquals(FrmVPParam.class.getName(), par.getComponent().getClassName());
        // The helper reopens the database after close. With companies present, returning from
        // parameters enables entry 5.
        g.getWritableDatabase().execSQL("INSERT INTO Empresas (fiEmpEmpresa, fiEmpDelegacion) VALUES (1, 2), (3, 1)");
        g.close();
        shadowOf(m).receiveResult(par, 1, null);
        assertFalse(m.isFinishing());
        assertEquals("011111", activos(m));

        // A sub-screen's 25 closes the menu and then the program.
        Intent bo = pulsa(m, 1);
        shadowOf(m).receiveResult(bo, 25, null);
        assertEquals(25, shadowOf(m).getResultCode());
        // The 25 from the sub-menu reaches FrmStart, which finishes.
        shadowOf(s).receiveResult(i, 25, null);
        assertTrue(s.isFinishing());
    }

    @Test
    public void claveDelAgenteSoloSiLaTiene() {
        identifica("1", "8080");
        GestorBD g = new GestorBD(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = g.getWritableDatabase();
        // Agent 2 is the terminal's agent and agent 3 its seller (fiGenVen).
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenVen, fcGenFun) VALUES (1, 2, 3, '0000000000000000000')");
        // Only agent 2 has a key (K).
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeCat, fcAgeClave) VALUES (2, 'ANA', '2', 'K'), (3, 'LUIS', '3', ''), (4, 'EVA', '2', '')");
        g.close();

        Activity a = Robolectric.buildActivity(FrmAgentes.class).setup().get();
        android.widget.Spinner spVen = a.findViewById(R.id.spinner4);
        // The seller spinner lists two entries and starts on position 1.
        assertEquals(2, spVen.getCount());
        assertEquals(1, spVen.getSelectedItemPosition());
        // The agent's key field shows because agent 2 has a key. The seller field stays hidden
        // because agent 3 has none.
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.etpassA).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.etpassV).getVisibility());
        ((android.widget.Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
        // Selecting another agent runs the spinner listener after the idle. That agent has no key,
        // so the field hides.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, a.findViewById(R.id.etpassA).getVisibility());
    }
}
