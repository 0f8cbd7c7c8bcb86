/*
 * Hosts three swipeable pages (route list, sale header and sale detail) in a ViewPager and passes
 * data between them. On creation it reads the General record to set the route mode, then opens on
 * the middle page. Each time the third page is selected, it reopens the database and reads the
 * General record, the agent, the user code and the selected client. It counts that client's EstCli
 * and Pcob rows, closes the database and either hands everything to FrmVentas2 or sends the pager
 * back to the middle page. The fragments call back through the implemented interfaces to move
 * between pages or relay values. The db and myBDAdapter fields are shared and are reopened and
 * closed around each use.
 */
package welrozo.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;

import welrozo.adapters.MyFragmentPagerAdapter;
import welrozo.bbdd.GestorAgente;
import welrozo.bbdd.GestorBD;
import welrozo.bbdd.GestorCliente;
import welrozo.bbdd.GestorEntrega;
import welrozo.bbdd.GestorGeneral;
import welrozo.beans.Agente;
import welrozo.beans.Cliente;
import welrozo.beans.Entrega;
import welrozo.beans.General;
import welrozo.beans.MdShared;

/**
 * Every adapter.getItem cast in this class depends on the page order set in onCreate: 0 is
 * FrmRutero, 1 is FrmVentas and 2 is FrmVentas2.
 */
public class FrmVPVentas extends FragmentActivity implements FrmVentas.llamadasActivity,FrmVentas2.llamadasActivity,
FrmRutero.PasaParam{

    MyFragmentPagerAdapter adapter;
    ViewPager pagerr=null;
    /**
     * Replaced on every AbrirBD call, so each block that opens the database must close both db and
     * this helper before the next open.
     */
    private GestorBD myBDAdapter;
    private SQLiteDatabase db;
    private GestorEntrega gestorENT;
    private GestorCliente gestorCLI;
    private GestorGeneral gestorGEN;
    private GestorAgente gestorAGE;
    /**
     * These records are cached from the latest read; oGeneral is also used after the database is
     * closed to compute plSoloCobro and to pass getVarios.
     */
    private Entrega oEntrega;
    private Cliente oCliente;
    private Agente oAgente;
    private General oGeneral;

    /**
     * Set true in onCreate unless SelCli is "3"; it is not read anywhere in this class.
     */
    private boolean plRutero;
    private boolean plEncontrado;
    private boolean plTienePcob;
    /**
     * Written by MandaMarcaVentas2 and cleared by ClienteRutero or by a "NUEVO CLIE" client;
     * passed to both sale pages.
     */
    private boolean plDos;
    private boolean plTieneEstad;
    private boolean plDistribuidorGRE;
    private boolean plSoloCobro=false;
    /**
     * Holds the last fcUsuCod read for the agent; if the query returns no rows, the previous value
     * is kept.
     */
    private String pcUsu="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_vpventas);
        pagerr = (ViewPager) findViewById(R.id.pager);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // The order of these calls fixes the page indices used by the listener and the callbacks.
        adapter.addFragment(FrmRutero.newInstance());
        adapter.addFragment(FrmVentas.newInstance());
        adapter.addFragment(FrmVentas2.newInstance());


        pagerr.setAdapter(adapter);

        try{
            pagerr.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                private int prevPage = -1;
                private int oldPos = pagerr.getCurrentItem();

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            prevPage = pagerr.getCurrentItem();
                            break;
                    }
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }
                @Override
                public void onPageSelected(int position)
                {
                    // Entrada a la página de FrmVentas2: se carga el cliente seleccionado
                    if (position == 2){
                        // Flags are reset before the lookup, so any early exit leaves them false
                        // and the page falls back to page 1.
                        plEncontrado=false;
                        plTienePcob = false;
                        plTieneEstad = false;
                        if (AbrirBD())
                        {
                            gestorGEN = new GestorGeneral(db);
                            try
                            {
                                oGeneral = gestorGEN.leeGeneral();
                                // A missing General record loads nothing; plEncontrado stays false
                                // and the pager returns to page 1.
                                if (oGeneral!=null){

                                    gestorAGE = new GestorAgente(db);
                                    oAgente =gestorAGE.leeAgente(oGeneral.getAge());
                                    String cQuery;
                                    cQuery = " SELECT fcUsuCod FROM Usuarios "+
                                            " WHERE Usuarios.fiUsuAgente = " + oGeneral.getAge();
                                    Cursor rdr = db.rawQuery(cQuery, null);
                                    try{
                                        // If several users share the agent, the loop keeps the
                                        // value from the last row.
                                        if (rdr.moveToFirst())
                                        {
                                            do
                                            {
                                                pcUsu = rdr.getString(0);
                                            } while (rdr.moveToNext());
                                        }
                                        rdr.close();
                                    }catch (Exception e){
                                        rdr.close();
                                    }
                                    String cRutero = oGeneral.getRutero();

                                    String cManual = oGeneral.getManual();
                                    String cVisita = oGeneral.getVisita();
                                    String cCli = oGeneral.getYaCli();
                                    // Dependiendo del parametro de la BD, nos vamos al segundo TAB (nueva entrega), en el estado en el que estavamos anteriormente.
                                    plDistribuidorGRE = gestorGEN.DistribuidorGRE();

                                    // iDE is formatted two ways: plain for the EstCli filter and
                                    // padded to three digits for the client and delivery lookups,
                                    // so 7 becomes "7" and "007".
                                    int iDE = oGeneral.getYaDE();
                                    try {
                                        cQuery = "SELECT COUNT(fcEstDocum) FROM EstCli " +
                                                "WHERE EstCli.fcEstCli = '" + MdShared.LPAD(cCli,10) + "' AND " +
                                                "EstCli.fiEstDE = " + String.format(Locale.getDefault(), "%d", iDE);
                                        Cursor crTmp = db.rawQuery(cQuery, null);
                                        int piSize = 0;
                                        // COUNT yields a single row, so piSize ends up as that
                                        // count; any value above zero marks the client as having
                                        // statistics, and any exception counts as none.
                                        if (crTmp.moveToFirst()) {
                                            do {
                                                piSize = crTmp.getInt(0);
                                            } while (crTmp.moveToNext());
                                        }
                                        crTmp.close();
                                        if (piSize == 0) {
                                            plTieneEstad = false;
                                        } else {
                                            plTieneEstad = true;
                                        }
                                    }catch (Exception e){
                                        plTieneEstad = false;
                                    }

                                    // The client is loaded only when at least one of the route,
                                    // manual or visit flags is "1" after trimming; otherwise only
                                    // the "NUEVO CLIE" marker changes state.
                                    if ((cRutero.trim().equals("1")) || (cManual.trim().equals("1")) || (cVisita.trim().equals("1"))){
                                        // With an empty client code nothing is read and
                                        // plEncontrado stays false.
                                        if (!cCli.trim().equals("")) {
                                            gestorCLI    = new GestorCliente(db);
                                            gestorENT    = new GestorEntrega(db);
                                            oCliente = gestorCLI.leeCliente(cCli, String.format(Locale.getDefault(), "%03d",iDE));
                                            // plEncontrado depends only on the client; oEntrega is
                                            // stored as gestorENT.lee returns it, even when no
                                            // delivery exists.
                                            if (oCliente!=null) {
                                                oEntrega = gestorENT.lee(cCli, String.format(Locale.getDefault(), "%03d", iDE));
                                                plEncontrado = true;

                                            }else{
                                                oEntrega=null;
                                            }
                                            //Obtenemos el estado de los pcobros mediante una select count
                                            if (oAgente.getCOB().substring(0,1).equals("1")){
                                                if(oAgente.getCOB().substring(3,4).equals("1"))
                                                    cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = '" + MdShared.LPAD(cCli,10) + "' AND Pcob.fiPcoAge = " + String.format(Locale.getDefault(), "%d", oGeneral.getAge());
                                                else
                                                    cQuery = "SELECT COUNT(fcPcoDocum) FROM Pcob WHERE Pcob.fcPcoCod = '" + MdShared.LPAD(cCli,10) + "'";
                                                Cursor crTmp = db.rawQuery(cQuery, null);
                                                int piSize = 0;
                                                if (crTmp.moveToFirst()) {
                                                    do {
                                                        piSize = crTmp.getInt(0);
                                                    } while (crTmp.moveToNext());
                                                }
                                                crTmp.close();
                                                if (piSize==0) {
                                                    plTienePcob=false;
                                                }else{
                                                    plTienePcob=true;
                                                }
                                            }
                                        }
                                    }else{
                                        // A new client clears the cached records and marks;
                                        // plEncontrado is still false, so the pager goes back to
                                        // page 1.
                                        if (cCli.trim().equals("NUEVO CLIE")){
                                            oCliente = null;
                                            oEntrega = null;
                                            plTienePcob = false;
                                            plDos = false;
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // Any failure in the lookup counts as a client not found, so the
                                // code below returns to page 1 after the message is shown.
                                plEncontrado = false;
                                Toast.makeText(FrmVPVentas.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The connection is closed before the fragment work, so every entry to
                        // page 2 reads fresh data through a new AbrirBD.
                        if (db != null) {db.close();}
                        myBDAdapter.close();
                        // Plus must be at least 10 characters long. This check is outside the
                        // inner try, so a shorter value throws out of onPageSelected. plSoloCobro
                        // is recomputed on every entry to page 2.
                        plSoloCobro = oGeneral != null && oGeneral.getPlus().substring(9, 10).trim().equals("3");
                        //Solo carga FrmVentas2 si se ha encontrado el cliente
                        if ((plEncontrado && oCliente!=null)){
                            FrmVentas2 fragment = (FrmVentas2)adapter.getItem(2);
                            fragment.CargaInicial(oCliente, oEntrega,plTienePcob,plDos, plTieneEstad, pcUsu, oGeneral.getVarios(),plSoloCobro,plDistribuidorGRE);
                        }else {
                            // Switching pages without animation also fires onPageSelected(1),
                            // which repaints the mark on FrmVentas.
                            pagerr.setCurrentItem(1, false);
                        }

                        // Hides the soft keyboard from whichever view kept the focus after the
                        // switch.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    //Esta parte realiza la actualización del rutero.
                    if (position == 0) {
                        FrmRutero fragment = (FrmRutero) adapter.getItem(0);
                        // Rebuilds the route list each time page 0 is shown, so it reflects sales
                        // recorded on the other pages.
                        fragment.Regenerar();
                        fragment.OcultaTeclado();
                    }
                    if (position == 1) {
                        FrmVentas fragment = (FrmVentas) adapter.getItem(1);
                        // PintaDOS is called only while the fragment is attached; before that, the
                        // mark is left for the fragment to handle.
                        if  (fragment.isAdded()){
                            fragment.PintaDOS(plDos);
                        }

                    }
                }

            });

            plRutero = false;
            if (AbrirBD()) {
                gestorGEN = new GestorGeneral(db);
                try {
                    oGeneral = gestorGEN.leeGeneral();
                    if (oGeneral != null) {
                        // A SelCli value of "3" disables route mode; with no General record or a
                        // read error, plRutero stays false.
                        if (!oGeneral.getSelCli().trim().equals("3")) {
                            plRutero = true;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            if (db != null) {
                db.close();
            }
            myBDAdapter.close();
            // Starting on page 1 rather than 0 fires the listener's page-1 branch, since the
            // listener is already registered.
            pagerr.setCurrentItem(1);
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back presses are passed to FrmVentas' static handler instead of the default behaviour,
        // so this activity does not finish here by itself.
        FrmVentas.onBackPressed();
    }

    @Override
    public void MandaMarcaVentas2(boolean lDos) {
        try{
            plDos=lDos;
            FrmVentas2 fragment = (FrmVentas2)adapter.getItem(2);
            fragment.PintaDOS(plDos);
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void MandaRuta(int iRuta) {
        try{
            FrmVentas2 fragment = (FrmVentas2) adapter.getItem(2);
            fragment.RecibeRuta(iRuta);
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 9 triggers the same refresh as selecting page 0, so the route list is
        // rebuilt after the launched screen returns.
        if (requestCode == 9) {
            FrmRutero fragment = (FrmRutero) adapter.getItem(0);  //Si entramos en el mainrutero
            fragment.Regenerar();
            fragment.OcultaTeclado();
        }
    }

    @Override
    public void Volver() {
        pagerr.setCurrentItem(pagerr.getCurrentItem() - 1);
    }

    @Override
    public void Siguiente() {
        try{
            pagerr.setCurrentItem(0);
            pagerr.setCurrentItem(1);
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Abre la base de datos.
     *
     * @return false si no se ha podido abrir
     */
    public boolean AbrirBD() {
        boolean plAbierta = true;
        try {
            myBDAdapter = new GestorBD(this);
            db = myBDAdapter.getWritableDatabase();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            plAbierta = false;
        }
        return plAbierta;
    }

    @Override
    public void ClienteRutero(String cCli, int iDE, int iRuta, int iOrden) {
        plDos = false;
        FrmVentas frmventas = (FrmVentas) adapter.getItem(1);
        frmventas.RecibeRutero(cCli, iDE, iRuta, iOrden, true);
        pagerr.setCurrentItem(1, true);
    }

    /**
     * The result is the number of rows the query returns, not a column value; a query returning
     * three rows gives 3, no rows gives 0, and -1 means an exception during iteration. It expects
     * db to be open already.
     */
    public int ExecuteScalar(String cQuery) {
        Cursor cursor = db.rawQuery(cQuery, null);
        int iNum = 0;
        try {
            if (cursor.moveToFirst()) {
                do {
                    iNum = iNum + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            return iNum;
        } catch (Exception e) {
            cursor.close();
            return -1;
        }
    }
}
