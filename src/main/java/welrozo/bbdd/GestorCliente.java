/*
 * Reads and stores CLIENTES rows and reads the client classes linked to a client in VINCLASES.
 * Each lookup pads the trimmed client code to 10 characters, so callers may pass the bare code.
 * Reads list the columns of COLUMNAS and map each one by its position into a Cliente, so the
 * column list, the cursor indexes and the insert values must keep one order. CrearCliente replaces
 * a client by deleting and then inserting it. ClasesCliente feeds both ClasesCliStringBuscar and
 * TieneClase.
 */
package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import welrozo.beans.Cliente;
import welrozo.beans.MdShared;
import welrozo.beans.VinClases;

/**
 * CLIENTES (one row per client code, padded to 10, and delivery number DE; fcCliSitu "1" active,
 * "0" inactive, "2" deregistered) and the client classes of VINCLASES (type 'CLI').
 */
public class GestorCliente {
    private SQLiteDatabase bd;

    /**
     * 69 columns, read by the index of their place here (0 to 68). Both reads and the insert
     * depend on this order.
     */
    private static final String COLUMNAS = "fiCli_Ind, fcCliCod, fiCliDE, fcCliNomFis, fcCliNomCom, fcCliPers, fcCliCif, "
            + "fcCliSig, fcCliNum, fcCliDom, fcCliCodPos, fcCliPob, fcCliProv, fcCliPed, "
            + "fiCliTar, fiCliZon, fiCliEstab, fiCliCan, fiCliFide, fcCliTplg, fiCliTipo, "
            + "fiCliFPag, fdCliDto, fdCliDtoDOS, fcCliTf1, fcCliTlf2, fiCliTipFac, fiCliDPag1, "
            + "fiCliDPag2, fiCliDPag3, fcCliVarSW, fdCliFin, fdCliFinDOS, fiCliRegimen, "
            + "fiCliTabNego, fiCliAgencia, fcCliRieCero, fdCliRiesgo, fdCliRiesAcum, "
            + "fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS, fdCliMaxImp, fiRieDocAcum, "
            + "fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu, fiCliTabSuge, fcCliPromInt, "
            + "fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD, fdRieDAlb, fdRieDPed, fdRiePCD, "
            + "fdGPSLatFis, fdGPSLonFis, fdGPSLatPos, fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt, "
            + "fcCliMAper, fcCliMCier, fcCliTAper, fcCliTCier, fdCliDtoMer";

    public GestorCliente(SQLiteDatabase bd) {
        this.bd = bd;
    }

    /** The client with this code and DE ("7" or "007"), unless it is deregistered; null if none. */
    public Cliente leeCliente(String cCodigo, String cDE) throws SQLException {
        // IFNULL keeps rows whose situation is NULL: a bare "fcCliSitu <> '2'" would be NULL for
        // them and drop the client.
        return lee(cCodigo, cDE, " AND IFNULL(TRIM(fcCliSitu), '') <> '2'");
    }

    /** The client with this code and DE whatever its situation, deregistered ones included. */
    public Cliente leeClienteBaja(String cCodigo, String cDE) throws SQLException {
        return lee(cCodigo, cDE, "");
    }

    /**
     * cSitu is pasted into the SQL as it stands, so it must be a fixed SQL fragment, as the two
     * callers pass. The first matching row wins.
     */
    private Cliente lee(String cCodigo, String cDE, String cSitu) throws SQLException {
        Cliente obj = null;
        // The DE goes through StringToInteger before binding, so "007" and "7" both match fiCliDE
        // 7.
        Cursor c = bd.rawQuery("SELECT " + COLUMNAS + " FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = ?" + cSitu,
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(MdShared.StringToInteger(cDE))});
        if (c.moveToFirst()) {
            // The constructor takes columns 0 to 63. Each getter's type must match the column at
            // that index in COLUMNAS, or the field gets the wrong value.
            obj = new Cliente(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                    c.getString(10), c.getString(11), c.getString(12), c.getString(13),
                    c.getInt(14), c.getInt(15), c.getInt(16), c.getInt(17), c.getInt(18),
                    c.getString(19), c.getInt(20), c.getInt(21), c.getFloat(22), c.getFloat(23),
                    c.getString(24), c.getString(25), c.getInt(26), c.getInt(27), c.getInt(28),
                    c.getInt(29), c.getString(30), c.getFloat(31), c.getFloat(32), c.getInt(33),
                    c.getInt(34), c.getInt(35), c.getString(36), c.getFloat(37), c.getFloat(38),
                    c.getInt(39), c.getInt(40), c.getInt(41), c.getFloat(42), c.getInt(43),
                    c.getString(44), c.getString(45), c.getString(46), c.getString(47),
                    c.getInt(48), c.getString(49), c.getFloat(50), c.getFloat(51), c.getFloat(52),
                    c.getFloat(53), c.getFloat(54), c.getFloat(55), c.getFloat(56), c.getFloat(57),
                    c.getFloat(58), c.getFloat(59), c.getFloat(60), c.getFloat(61), c.getFloat(62),
                    c.getFloat(63));
            // Columns 64 to 68 are not constructor arguments, so they are set afterwards in the
            // same column order.
            obj.setcMAper(c.getString(64));
            obj.setcMCier(c.getString(65));
            obj.setcTAper(c.getString(66));
            obj.setcTCier(c.getString(67));
            obj.setdCliDtoMer(c.getFloat(68));
        }
        c.close();
        return obj;
    }

    /**
     * Stores a client received from the back office (WSEnvioCliente) with the next fiCli_Ind,
     * replacing the row of the same code and DE if there was one.
     */
    public void CrearCliente(String fcCliCod, int fiCliDE, String fcCliNomFis, String fcCliNomCom,
                             String fcCliPers, String fcCliCif, String fcCliSig, String fcCliNum,
                             String fcCliDom, String fcCliCodPos, String fcCliPob, String fcCliProv,
                             String fcCliPed, int fiCliTar, int fiCliZon, int fiCliEstab,
                             int fiCliCan, int fiCliFide, String fcCliTplg, int fiCliTipo,
                             int fiCliFPag, float fdCliDto, float fdCliDtoDOS, String fcCliTf1,
                             String fcCliTlf2, int fiCliTipFac, int fiCliDPag1, int fiCliDPag2,
                             int fiCliDPag3, String fcCliVarSW, float fdCliFin, float fdCliFinDOS,
                             int fiCliRegimen, int fiCliTabNego, int fiCliAgencia,
                             String fcCliRieCero, float fdCliRiesgo, float fdCliRiesAcum,
                             int fiCliMaxDias, int fiCliMaxDoc, int fiCliMaxDocDOS,
                             float fdCliMaxImp, int fiRieDocAcum, String fcRieAutCla,
                             String fcRieDeFec, String fcRieHaFec, String fcCliSitu,
                             int fiCliTabSuge, String fcCliPromInt, float fdRieSal, float fdRieAlb,
                             float fdRieRec, float fdRiePed, float fdRieD, float fdRieDAlb,
                             float fdRieDPed, float fdRiePCD, float fdGPSLatFis, float fdGPSLonFis,
                             float fdGPSLatPos, float fdGPSLonPos, float fdGPSLatEnt,
                             float fdGPSLonEnt, String fcCliMAper, String fcCliMCier,
                             String fcCliTAper, String fcCliTCier, float fdCliDtoMer) throws SQLException {
        // Deleting first means a resent client ends up as one row, not two rows with the same code
        // and DE.
        bd.execSQL("DELETE FROM CLIENTES WHERE fcCliCod = ? AND fiCliDE = ?",
                new Object[]{MdShared.LPAD(fcCliCod.trim(), 10), fiCliDE});
        // An aggregate query always returns one row, so this default is overwritten. On an empty
        // table MAX is NULL and getInt reads it as 0, giving index 1.
        int iInd = 1;
        // MAX is taken after the delete. Example: with indexes 1 to 5, replacing the client at 5
        // leaves a maximum of 4, so it gets 5 again.
        Cursor c = bd.rawQuery("SELECT MAX(fiCli_Ind) FROM CLIENTES", null);
        if (c.moveToFirst()) {
            iInd = c.getInt(0) + 1;
        }
        c.close();
        // Besides COLUMNAS, three more columns are filled: fiCliKpi and fiCliTabDesta get 0 and
        // fcCliTabDestNego gets "". That makes 72 columns, and the placeholders and the 72 values
        // below must match them in count and order.
        bd.execSQL("INSERT INTO CLIENTES (" + COLUMNAS + ", fiCliKpi, fiCliTabDesta, fcCliTabDestNego) VALUES ("
                        + MdShared.Repite("?, ", 71) + "?)",
                new Object[]{iInd, MdShared.LPAD(fcCliCod.trim(), 10), fiCliDE, fcCliNomFis, fcCliNomCom,
                        fcCliPers, fcCliCif, fcCliSig, fcCliNum, fcCliDom, fcCliCodPos, fcCliPob,
                        fcCliProv, fcCliPed, fiCliTar, fiCliZon, fiCliEstab, fiCliCan, fiCliFide,
                        fcCliTplg, fiCliTipo, fiCliFPag, fdCliDto, fdCliDtoDOS, fcCliTf1, fcCliTlf2,
                        fiCliTipFac, fiCliDPag1, fiCliDPag2, fiCliDPag3, fcCliVarSW, fdCliFin,
                        fdCliFinDOS, fiCliRegimen, fiCliTabNego, fiCliAgencia, fcCliRieCero,
                        fdCliRiesgo, fdCliRiesAcum, fiCliMaxDias, fiCliMaxDoc, fiCliMaxDocDOS,
                        fdCliMaxImp, fiRieDocAcum, fcRieAutCla, fcRieDeFec, fcRieHaFec, fcCliSitu,
                        fiCliTabSuge, fcCliPromInt, fdRieSal, fdRieAlb, fdRieRec, fdRiePed, fdRieD,
                        fdRieDAlb, fdRieDPed, fdRiePCD, fdGPSLatFis, fdGPSLonFis, fdGPSLatPos,
                        fdGPSLonPos, fdGPSLatEnt, fdGPSLonEnt, fcCliMAper, fcCliMCier, fcCliTAper,
                        fcCliTCier, fdCliDtoMer, 0, 0, ""});
    }

    /** The classes given to the client: its own DE and those given to every DE (1000), by class. */
    public ArrayList<VinClases> ClasesCliente(String cCodigo, int iDE) throws SQLException {
        ArrayList<VinClases> lista = new ArrayList<>();
        // Example: for DE 2, rows with fiVClaMas 2 or 1000 are returned and rows for DE 3 are not.
        // There is no DISTINCT, so a class stored under both 2 and 1000 appears twice.
        Cursor c = bd.rawQuery("SELECT fcVClaTipo, fcVClaClase, fcVClaCodigo, fiVClaMas FROM VINCLASES"
                        + " WHERE fcVClaTipo = 'CLI' AND fcVClaCodigo = ? AND (fiVClaMas = ? OR fiVClaMas = 1000)"
                        + " ORDER BY fcVClaClase",
                new String[]{MdShared.LPAD(cCodigo.trim(), 10), String.valueOf(iDE)});
        if (c.moveToFirst()) {
            do {
                // Fields are read by position from the SELECT above: tipo, clase, codigo, mas.
                lista.add(new VinClases(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /** The classes as one string, each trimmed and followed by ";", e.g. "A;B12;"; "" for none. */
    public String ClasesCliStringBuscar(ArrayList<VinClases> lista) {
        StringBuilder sb = new StringBuilder();
        for (VinClases oVC : lista) {
            // Example: classes "A " and "B12" give "A;B12;". Duplicates from ClasesCliente are
            // repeated in the string.
            sb.append(oVC.getcVClaClase().trim()).append(";");
        }
        return sb.toString();
    }

    /**
     * True when any class of the client's DE, or of the shared DE 1000, equals cClase once both
     * sides are trimmed. The comparison is case-sensitive, and VINCLASES is queried again on every
     * call.
     */
    public boolean TieneClase(String cCodigo, int iDE, String cClase) throws SQLException {
        for (VinClases oVC : ClasesCliente(cCodigo, iDE)) {
            // Trimming both sides lets "A" match a stored "A  " padded class code.
            if (oVC.getcVClaClase().trim().equals(cClase.trim())) {
                return true;
            }
        }
        return false;
    }
}
