package welrozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import welrozo.bbdd.GestorBD;
import welrozo.beans.MdShared;

/** The van's stock and the day's settlement through the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AlmacenTest {
    private GestorBD helper;
    private SQLiteDatabase db;

    @Before
    public void datos() {
        Context ctx = RuntimeEnvironment.getApplication();
        helper = new GestorBD(ctx);
        db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO GENERAL (fiGenCod, fiGenAge, fiGenDeciCan, fcGenFun, fcGenPlus, fcGenEnvases, fcGenVar2, fcGenTrzObli, fcGenGesDOS)"
                + " VALUES (1, 7, 2, '0000000000000000000000', '1111111111', '0', '', '0', '0')");
        db.execSQL("INSERT INTO AGENTES (fiAgeCod, fcAgeNom, fcAgeREC, fcAgeVAR, fcAgeFUN, fcAgeExiControl, fcAgeNomArt, fiAgeAgruDef,"
                + " fcAgePED, fcAgeFAC, fcAgeNE) VALUES (7, 'ANA', '00000', ?, '0000000000', '0', '0', 0, '111111', '1', '1')",
                new Object[]{MdShared.Repite("1", 60)});
    }

    @After
    public void cierra() {
        helper.close();
    }

    /** Picks the entry of FrmStart's menu and builds the screen it starts. */
    private <T extends Activity> T abreDesdeMenu(String cOpcion, Class<T> clase) {
        FrmStart start = Robolectric.buildActivity(FrmStart.class).setup().get();
        ListView list = start.findViewById(R.id.listView1);
        int i = Arrays.asList(start.opcion).indexOf(cOpcion);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    @Test
    public void laLiquidacionSumaCadaFormaDePagoEnSuCasilla() {
        db.execSQL("INSERT INTO PEDIDOSCAB (fcPedido, fiEje, fcSerie, fiCentro, fiTermi, fdNumero, fcDocDoc, fcTipoDoc, fcDos, fiAge,"
                + " fcProveedor, fdPagado, fdEfec, fdFacAppsMovil, fdFacTarjeta, fdFacTalon, fdFacPagare, fdFacTransferencia, fdFacPicos,"
                + " fdFacOtros) VALUES ('A', 2024, 'A', 1, 10, 1, 'Albaran', 'V', '0', 7, '', 21, 10, 1, 5, 3, 2, 0, 0, 0)");
        FrmLiquiTotalesCGM a = abreDesdeMenu("Liquidación", FrmLiquiTotalesCGM.class);
        assertEquals(MdShared.fFormataVer(10, 2), ((TextView) a.findViewById(R.id.tvITE)).getText().toString());
        assertEquals(MdShared.fFormataVer(5, 2), ((TextView) a.findViewById(R.id.tvITTAR)).getText().toString());
        assertEquals(MdShared.fFormataVer(3, 2), ((TextView) a.findViewById(R.id.tvITTAL)).getText().toString());
        assertEquals(MdShared.fFormataVer(2, 2), ((TextView) a.findViewById(R.id.tvITPAG)).getText().toString());
    }
}
