package welrozo.bbdd;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import welrozo.beans.Articulo;
import welrozo.beans.MdShared;

/**
 * Article look-ups: ARTICULOS (read whole in the column order of the 123-argument Articulo
 * constructor), its images in ARTIMG, its classes in VINCLASES, and a client's PROVISIONES and
 * RESERVAS of it. Article codes are stored left-padded to 15; callers pass them bare, padded to
 * 10 or to 15, so every code is trimmed and padded to 15 here. Presentations may come as "007".
 */
public class GestorArt {
    private SQLiteDatabase bd;

    public GestorArt(SQLiteDatabase bd) {
        this.bd = bd;
    }

    private static String Codigo(String cCodigo) {
        return MdShared.LPAD(cCodigo == null ? "" : cCodigo.trim(), 15);
    }

    private static String Prese(String cPrese) {
        return String.valueOf(MdShared.StringToInteger(cPrese));
    }

    private static Articulo Fila(Cursor c) {
        return new Articulo(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getInt(5),
                c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11), c.getString(12),
                c.getInt(13), c.getFloat(14), c.getFloat(15), c.getFloat(16), c.getFloat(17), c.getFloat(18),
                c.getFloat(19), c.getString(20), c.getString(21), c.getString(22), c.getString(23),
                c.getString(24), c.getString(25), c.getString(26), c.getString(27), c.getString(28),
                c.getString(29), c.getFloat(30), c.getFloat(31), c.getInt(32), c.getFloat(33), c.getFloat(34),
                c.getFloat(35), c.getFloat(36), c.getFloat(37), c.getFloat(38), c.getFloat(39), c.getFloat(40),
                c.getFloat(41), c.getFloat(42), c.getFloat(43), c.getFloat(44), c.getFloat(45), c.getFloat(46),
                c.getFloat(47), c.getFloat(48), c.getFloat(49), c.getFloat(50), c.getFloat(51), c.getFloat(52),
                c.getFloat(53), c.getFloat(54), c.getFloat(55), c.getFloat(56), c.getFloat(57), c.getFloat(58),
                c.getFloat(59), c.getFloat(60), c.getFloat(61), c.getString(62), c.getString(63),
                c.getString(64), c.getString(65), c.getFloat(66), c.getString(67), c.getString(68), c.getInt(69),
                c.getFloat(70), c.getString(71), c.getString(72), c.getInt(73), c.getFloat(74), c.getString(75),
                c.getString(76), c.getInt(77), c.getFloat(78), c.getString(79), c.getString(80), c.getInt(81),
                c.getFloat(82), c.getString(83), c.getString(84), c.getInt(85), c.getFloat(86), c.getString(87),
                c.getString(88), c.getInt(89), c.getFloat(90), c.getFloat(91), c.getString(92), c.getString(93),
                c.getString(94), c.getString(95), c.getString(96), c.getFloat(97), c.getString(98),
                c.getFloat(99), c.getString(100), c.getFloat(101), c.getString(102), c.getFloat(103),
                c.getString(104), c.getFloat(105), c.getString(106), c.getFloat(107), c.getString(108),
                c.getInt(109), c.getInt(110), c.getInt(111), c.getInt(112), c.getInt(113), c.getInt(114),
                c.getInt(115), c.getInt(116), c.getString(117), c.getFloat(118), c.getString(119),
                c.getString(120), c.getFloat(121), c.getString(122));
    }

    private Articulo LeeFila(String cCodigo, String cPrese) throws SQLException {
        Articulo oArt = null;
        Cursor c = bd.rawQuery("SELECT * FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), cPrese});
        if (c.moveToFirst()) {
            oArt = Fila(c);
        }
        c.close();
        return oArt;
    }

    private boolean Hay(String cQuery, String[] aArgs) throws SQLException {
        Cursor c = bd.rawQuery(cQuery, aArgs);
        boolean lRes = c.moveToFirst();
        c.close();
        return lRes;
    }

    private String Texto(String cQuery, String[] aArgs) throws SQLException {
        String cRes = "";
        Cursor c = bd.rawQuery(cQuery, aArgs);
        if (c.moveToFirst() && !c.isNull(0)) {
            cRes = c.getString(0);
        }
        c.close();
        return cRes;
    }

    /**
     * The whole article, or null. Without lCalMaxUV the maximum sale units (cMaxUV) are left
     * blank.
     */
    public Articulo leeArt(String cCodigo, String cPrese, boolean lCalMaxUV) throws SQLException {
        Articulo oArt = LeeFila(cCodigo, Prese(cPrese));
        if (oArt != null && !lCalMaxUV) {
            oArt.setcMaxUV("");
        }
        return oArt;
    }

    public Articulo leeArti(String cCodigo, int iPrese) throws SQLException {
        return LeeFila(cCodigo, String.valueOf(iPrese));
    }

    /** Only code, presentation, tare and tare variation: what is read from a container article. */
    public Articulo leeArtEnva(String cCodigo, String cPrese) throws SQLException {
        Articulo oArt = null;
        Cursor c = bd.rawQuery("SELECT fcArtCodigo, fiArtPrese, fdArtTara, fcArtVarTara FROM ARTICULOS "
                + "WHERE fcArtCodigo = ? AND fiArtPrese = ?", new String[]{Codigo(cCodigo), Prese(cPrese)});
        if (c.moveToFirst()) {
            oArt = new Articulo(c.getString(0), c.getInt(1), c.getFloat(2), c.getString(3));
        }
        c.close();
        return oArt;
    }

    /**
     * An article of a list of sold or returned ones: the description and quantity given, with the
     * article's units and groupings. An article no longer in ARTICULOS keeps zeros there.
     */
    public Articulo leeArticulos(String cCodigo, String cPrese, String cDes, float dCan) throws SQLException {
        int iPrese = MdShared.StringToInteger(cPrese);
        Articulo oArt = new Articulo(cCodigo, iPrese, cDes, dCan, 0, 0, 0, 0, 0, "", 0f, 0f, 0f, 0f, 0f, 0f, "");
        Cursor c = bd.rawQuery("SELECT fiArtAgAlm, fiArtAgBas, fiArtAgLog, fiArtAgCom, fiArtAgCsM, fcArtTipArt, "
                + "fdArtSumTam, fdArtMult, fdArtUndCsm, fdArtUndAlm, fdArtUndCom, fdArtUndLog, fcArtMed "
                + "FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            oArt = new Articulo(cCodigo, iPrese, cDes, dCan, c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3),
                    c.getInt(4), c.getString(5), c.getFloat(6), c.getFloat(7), c.getFloat(8), c.getFloat(9),
                    c.getFloat(10), c.getFloat(11), c.getString(12));
        }
        c.close();
        return oArt;
    }

    /** The description, or "" when the article does not exist. */
    public String leeDescripcion(String cCodigo, int iPrese) throws SQLException {
        return Texto("SELECT fcArtDes FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
    }

    public boolean Existe(String cCodigo, String cPrese) throws SQLException {
        return Hay("SELECT fcArtCodigo FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), Prese(cPrese)});
    }

    /** True when the code exists with some presentation other than 000, so one must be chosen. */
    public boolean TienePrese(String cCodigo) throws SQLException {
        return Hay("SELECT fcArtCodigo FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese <> 0",
                new String[]{Codigo(cCodigo)});
    }

    /** True when the article is traced by lots (fcArtTrz "1"). */
    public boolean HayArtTRZ(String cCodigo, int iPrese) throws SQLException {
        return Hay("SELECT fcArtCodigo FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ? "
                + "AND trim(fcArtTrz) = '1'", new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
    }

    /**
     * True when stock is controlled for the article: the first character of fcArtVarios is "1",
     * and a blank fcArtVarios counts as "1", as in the line dialog's stock check.
     */
    public boolean TieneGestInventario(String cCodigo, int iPrese) throws SQLException {
        String cVarios = null;
        Cursor c = bd.rawQuery("SELECT fcArtVarios FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            cVarios = c.isNull(0) ? "" : c.getString(0);
        }
        c.close();
        if (cVarios == null) return false;
        return cVarios.trim().equals("") || cVarios.substring(0, 1).equals("1");
    }

    /** fiArtSituacion, 0 when the article does not exist. */
    public int SituacionArt(String cCodigo, int iPrese) throws SQLException {
        int iSitu = 0;
        Cursor c = bd.rawQuery("SELECT fiArtSituacion FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            iSitu = c.getInt(0);
        }
        c.close();
        return iSitu;
    }

    /** The profitability set on the article; 0 (none set, or no article) lets the caller use its own. */
    public float ArtRentabilidad(String cCodigo, int iPrese) throws SQLException {
        float dRenta = 0f;
        Cursor c = bd.rawQuery("SELECT fdArtRentabilidad FROM ARTICULOS WHERE fcArtCodigo = ? AND fiArtPrese = ?",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            dRenta = c.getFloat(0);
        }
        c.close();
        return dRenta;
    }

    /** The file of the default image (fcArtImgPredet 1), or "". */
    public String LeeIMGPredeterminada(String cCodigo, String cPrese) throws SQLException {
        return Texto("SELECT fcArtImgFich FROM ARTIMG WHERE fcArtImgCod = ? AND fiArtImgPrese = ? "
                + "AND fcArtImgPredet = 1", new String[]{Codigo(cCodigo), Prese(cPrese)});
    }

    /** True when the article has at least one image file. */
    public boolean TieneIMG(String cCodigo, String cPrese) throws SQLException {
        return Hay("SELECT fcArtImgFich FROM ARTIMG WHERE fcArtImgCod = ? AND fiArtImgPrese = ? "
                + "AND trim(fcArtImgFich) <> ''", new String[]{Codigo(cCodigo), Prese(cPrese)});
    }

    /** The article's classes (VINCLASES type ART, for its presentation or for all, 1000), trimmed. */
    public ArrayList<String> ClasesART(String cCodigo, int iPrese) throws SQLException {
        ArrayList<String> aClases = new ArrayList<String>();
        Cursor c = bd.rawQuery("SELECT fcVClaClase FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaCodigo = ? "
                + "AND (fiVClaMas = ? OR fiVClaMas = 1000) ORDER BY fcVClaClase",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            do {
                String cClase = c.isNull(0) ? "" : c.getString(0).trim();
                if (!cClase.equals("") && !aClases.contains(cClase)) aClases.add(cClase);
            } while (c.moveToNext());
        }
        c.close();
        return aClases;
    }

    /** The classes as stored on a sale line: each one right-padded to 8, the width of a class. */
    public String ClasesArtString(ArrayList<String> aClases) {
        StringBuilder sb = new StringBuilder();
        for (String cClase : aClases) sb.append(MdShared.RPAD(cClase, 8));
        return sb.toString();
    }

    /** The classes for a search: each followed by ";", so contains(clase + ";") finds one. */
    public String ClasesArtStringBuscar(ArrayList<String> aClases) {
        StringBuilder sb = new StringBuilder();
        for (String cClase : aClases) sb.append(cClase).append(";");
        return sb.toString();
    }

    public boolean TieneClase(String cCodigo, int iPrese, String cClase) throws SQLException {
        return Hay("SELECT fcVClaClase FROM VINCLASES WHERE fcVClaTipo = 'ART' AND fcVClaCodigo = ? "
                + "AND (fiVClaMas = ? OR fiVClaMas = 1000) AND trim(fcVClaClase) = ?",
                new String[]{Codigo(cCodigo), String.valueOf(iPrese), cClase.trim()});
    }

    /**
     * The client's provisions of the article, in fcPrvsDocum order (the order DialogoPrevi lists
     * them in): "" when there are none; otherwise their number and the fields of the first one,
     * tab-separated as DialogoPrevi builds a chosen one: count, year, series, centre, terminal,
     * number, quantity left (field 6) and units left.
     */
    public String Provision(String cCli, int iDE, String cCodigo, int iPrese) throws SQLException {
        String cRes = "";
        Cursor c = bd.rawQuery("SELECT fiPrvsEje, fcPrvsSer, fiPrvsCen, fiPrvsTer, fdPrvsNum, fdPrvsCan - fdPrvsCanS, "
                + "fiPrvsUnd - fiPrvsUndS FROM PROVISIONES WHERE trim(fcPrvsCli) = ? AND fiPrvsDE = ? "
                + "AND trim(fcPrvsArt) = ? AND fiPrvsPress = ? ORDER BY fcPrvsDocum",
                new String[]{cCli.trim(), String.valueOf(iDE), cCodigo.trim(), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            cRes = String.format(Locale.getDefault(), "%03d", c.getCount()) + "\t"
                    + String.format(Locale.getDefault(), "%04d", c.getInt(0)) + "\t"
                    + c.getString(1) + "\t"
                    + String.format(Locale.getDefault(), "%03d", c.getInt(2)) + "\t"
                    + String.format(Locale.getDefault(), "%02d", c.getInt(3)) + "\t"
                    + MdShared.DASENV(c.getFloat(4), 5) + "\t"
                    + MdShared.DASENV(c.getFloat(5), 5) + "\t"
                    + String.format(Locale.getDefault(), "%05d", c.getInt(6)) + "\t";
        }
        c.close();
        return cRes;
    }

    /** The client's first reservation (by date) of the article, or null. */
    public Articulo DatosReserva(String cCli, int iDE, String cCodigo, int iPrese) throws SQLException {
        Articulo oRes = null;
        Cursor c = bd.rawQuery("SELECT fiRes_Ind, fiResAlmacen, fcResCliente, fiResDirEnvio, fcResArticulo, "
                + "fiResPresentacion, fcResFecha, fiResUnidades, fdResCantidad, fdResPrecio FROM RESERVAS "
                + "WHERE trim(fcResCliente) = ? AND fiResDirEnvio = ? AND fcResArticulo = ? "
                + "AND fiResPresentacion = ? ORDER BY fcResFecha, fiRes_Ind",
                new String[]{cCli.trim(), String.valueOf(iDE), Codigo(cCodigo), String.valueOf(iPrese)});
        if (c.moveToFirst()) {
            oRes = new Articulo(c.getInt(0), c.getInt(1), c.getString(2), c.getInt(3), c.getString(4),
                    c.getInt(5), c.getString(6), c.getInt(7), c.getFloat(8), c.getFloat(9));
        }
        c.close();
        return oRes;
    }

    /** One line per reservation of the client: article/presentation, description, date and quantity. */
    public String TieneReservas(String cCli, int iDE) throws SQLException {
        StringBuilder sb = new StringBuilder();
        Cursor c = bd.rawQuery("SELECT R.fcResArticulo, R.fiResPresentacion, A.fcArtDes, R.fcResFecha, R.fdResCantidad "
                + "FROM RESERVAS AS R LEFT OUTER JOIN ARTICULOS AS A ON A.fcArtCodigo = R.fcResArticulo "
                + "AND A.fiArtPrese = R.fiResPresentacion WHERE trim(R.fcResCliente) = ? AND R.fiResDirEnvio = ? "
                + "ORDER BY R.fcResFecha, R.fcResArticulo, R.fiResPresentacion",
                new String[]{cCli.trim(), String.valueOf(iDE)});
        if (c.moveToFirst()) {
            do {
                sb.append(c.getString(0).trim()).append("/")
                        .append(String.format(Locale.getDefault(), "%03d", c.getInt(1))).append(" ")
                        .append(c.isNull(2) ? "" : c.getString(2).trim()).append("  ")
                        .append(c.getString(3)).append("  ")
                        .append(MdShared.fFormataVer(c.getFloat(4), 2)).append("\n");
            } while (c.moveToNext());
        }
        c.close();
        return sb.toString();
    }
}
