package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrozo.beans.Clases;
import welrozo.beans.MdShared;

/**
 * The client classes of CLASES (type 'CLI') and their assignment to a client in VINCLASES.
 */
public class GestorClases {
    private SQLiteDatabase bd;

    public GestorClases(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** Every client class, by code. */
    public ArrayList<Clases> leerClases() throws SQLException {
        ArrayList<Clases> lista = new ArrayList<>();
        Cursor c = bd.rawQuery("SELECT fiClaInd, fcClaTipo, fcClaClase, fcClaNombre FROM CLASES"
                + " WHERE fcClaTipo = 'CLI' ORDER BY fcClaClase", null);
        if (c.moveToFirst()) {
            do {
                lista.add(new Clases(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /** The client class with this code (compared trimmed), or null. */
    public Clases leeClaseCli(String cClase) throws SQLException {
        Clases obj = null;
        Cursor c = bd.rawQuery("SELECT fiClaInd, fcClaTipo, fcClaClase, fcClaNombre FROM CLASES"
                + " WHERE fcClaTipo = 'CLI' AND TRIM(fcClaClase) = ?", new String[]{cClase.trim()});
        if (c.moveToFirst()) {
            obj = new Clases(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
        }
        c.close();
        return obj;
    }

    /** Gives the class to the client's DE; a class it already has there is not added twice. */
    public void AgregarClaseCliente(Clases oClase, String cCodigo, int iDE) throws SQLException {
        String cCli = MdShared.LPAD(cCodigo.trim(), 10);
        Cursor c = bd.rawQuery("SELECT fcVClaClase FROM VINCLASES WHERE fcVClaTipo = 'CLI' AND fcVClaCodigo = ?"
                + " AND fiVClaMas = ? AND TRIM(fcVClaClase) = ?",
                new String[]{cCli, String.valueOf(iDE), oClase.getcClaClase().trim()});
        boolean lYa = c.moveToFirst();
        c.close();
        if (!lYa) {
            bd.execSQL("INSERT INTO VINCLASES (fcVClaClase, fcVClaCodigo, fcVClaTipo, fiVClaMas) VALUES (?, ?, 'CLI', ?)",
                    new Object[]{oClase.getcClaClase(), cCli, iDE});
        }
    }
}
