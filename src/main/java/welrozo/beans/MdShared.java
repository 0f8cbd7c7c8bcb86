package welrozo.beans;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers and constants shared by every screen: padding of keys and print columns, number
 * conversions (text always with a decimal point for SQL), exact arithmetic on floats, and the
 * folders of the database, images and logos.
 */
public class MdShared {

    // Servicio web (back office)
    public static final String NAMESPACE = "urn:welrozo:wsa1";
    public static final String SOAP_ACTION = "urn:welrozo:wsa1#";
    // Clave de la API de geolocalizacion: se añade tal cual a la URL; sin clave propia queda vacía.
    public static final String API_GEOLOCALIZA = "";

    // Carpeta de la base de datos dentro de los ficheros externos de la aplicación
    public static final String DIR_BD = "/MiBaseDeDatos/";

    /**
     * Right-aligns cTexto in iLon characters (spaces on the left); a longer text first loses its
     * leading blanks (a code right-aligned in a wider field) and is then cut to iLon.
     */
    public static String LPAD(String cTexto, int iLon) {
        if (cTexto == null) cTexto = "";
        if (iLon <= 0) return "";
        if (cTexto.length() > iLon) cTexto = cTexto.replaceFirst("^ +", "");
        if (cTexto.length() >= iLon) return cTexto.substring(0, iLon);
        return Repite(" ", iLon - cTexto.length()) + cTexto;
    }

    /**
     * Left-aligns cTexto in iLon characters (spaces on the right); a whole number right-aligned in
     * that width (as String.format("%7d") gives it) loses its leading blanks, any other text keeps
     * them; a longer text is cut to iLon.
     */
    public static String RPAD(String cTexto, int iLon) {
        if (cTexto == null) cTexto = "";
        if (iLon <= 0) return "";
        if (cTexto.length() >= iLon && cTexto.matches(" +-?\\d+")) cTexto = cTexto.trim();
        if (cTexto.length() >= iLon) return cTexto.substring(0, iLon);
        return cTexto + Repite(" ", iLon - cTexto.length());
    }

    public static String Repite(String cTexto, int iVeces) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iVeces; i++) sb.append(cTexto);
        return sb.toString();
    }

    /** A lot as stored in the tables: trimmed and right-aligned in iLon characters, as LPAD. */
    public static String LoteBD(String cLote, int iLon) {
        return LPAD(cLote == null ? "" : cLote.trim(), iLon);
    }

    private static BigDecimal bd(float dValor) {
        return new BigDecimal(Float.toString(dValor));
    }

    /** Rounds half up to iDeci decimals. */
    public static float Redondea(float dValor, int iDeci) {
        if (Float.isNaN(dValor) || Float.isInfinite(dValor)) return dValor;
        return bd(dValor).setScale(iDeci, RoundingMode.HALF_UP).floatValue();
    }

    /** The value with iDeci decimals and a decimal point, whatever the locale (for SQL text). */
    public static String FloatToString(float dValor, int iDeci) {
        if (Float.isNaN(dValor) || Float.isInfinite(dValor)) dValor = 0;
        return bd(dValor).setScale(Math.max(iDeci, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String floatToString(float dValor, int iDeci) {
        return FloatToString(dValor, iDeci);
    }

    /** Accepts a decimal comma or point; text that is not a number gives 0. */
    public static float StringToFloat(String cValor) {
        try {
            return Float.parseFloat(cValor.trim().replace(",", "."));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Text that is not a whole number gives 0. */
    public static int StringToInteger(String cValor) {
        try {
            return Integer.parseInt(cValor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when cValor (trimmed) is a number with an optional sign and at most iDeci decimals after
     * a comma or a point; with iDeci 0 only whole numbers pass, so Integer.parseInt can follow.
     */
    public static boolean isNumerico(String cValor, int iDeci) {
        if (cValor == null) return false;
        String c = cValor.trim();
        String cPatron = iDeci > 0 ? "[+-]?\\d+([.,]\\d{0," + iDeci + "})?|[+-]?[.,]\\d{1," + iDeci + "}" : "[+-]?\\d+";
        if (!c.matches(cPatron)) return false;
        if (iDeci == 0) {
            try {
                Integer.parseInt(c);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /** For the screen: iDeci decimals (0 to 6, otherwise 0), locale separators, no grouping. */
    public static String fFormataVer(float dNume, int iDeci) {
        if (iDeci < 0 || iDeci > 6) iDeci = 0;
        String cPatron = iDeci == 0 ? "#####0" : "#####0." + Repite("0", iDeci);
        DecimalFormat formatter = new DecimalFormat(cPatron);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(bd(dNume));
    }

    /** A quantity or document number with iDeci decimals and a point, as the lists send it. */
    public static String DASENV(float dValor, int iDeci) {
        return FloatToString(dValor, iDeci);
    }

    // Aritmética exacta (BigDecimal sobre la forma decimal del float)
    public static float bSuma(float d1, float d2) {
        return bd(d1).add(bd(d2)).floatValue();
    }

    public static float bResta(float d1, float d2) {
        return bd(d1).subtract(bd(d2)).floatValue();
    }

    public static float bMultiplica(float d1, float d2) {
        return bd(d1).multiply(bd(d2)).floatValue();
    }

    /** d1 / d2; a zero divisor gives 0. */
    public static float bDivision(float d1, float d2) {
        if (d2 == 0) return 0;
        return bd(d1).divide(bd(d2), 10, RoundingMode.HALF_UP).floatValue();
    }

    /** d1 / d2 rounded half up to iDeci decimals; a zero divisor gives 0. */
    public static float bDivisionD(float d1, float d2, int iDeci) {
        if (d2 == 0) return 0;
        return bd(d1).divide(bd(d2), iDeci, RoundingMode.HALF_UP).floatValue();
    }

    /** dPorcen per cent of dBase. */
    public static float bPorcen(float dBase, float dPorcen) {
        return bd(dBase).multiply(bd(dPorcen)).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP).floatValue();
    }

    /** A logical from the web service ("true"/"false") as the flag character "1" or "0". */
    public static String fxLOGSTR2(String cValor) {
        if (cValor == null) return "0";
        String c = cValor.trim().toLowerCase(Locale.ROOT);
        return (c.equals("true") || c.equals("yes") || c.equals("si") || c.equals("1")) ? "1" : "0";
    }

    public static String getFechaActual() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    }

    /** Folder of the database file (and of the PDFs, logos and exports). */
    public static String RutaBD(Context context) {
        File dir = new File(context.getExternalFilesDir(null) + DIR_BD);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Database file name for a licence, emitter, company and branch. */
    public static String FormaNombreBD(String cLicencia, String cEmisor, String cEmpresa, String cDelegacion) {
        return "TerAndroid_" + cLicencia.trim() + "_" + cEmisor.trim() + "_" + cEmpresa.trim() + "_" + cDelegacion.trim() + ".db";
    }

    /** Audit file of the web-service calls (one line per call, appended by the callers). */
    public static File ExisteFicheroPDA(Context context) {
        return new File(RutaBD(context), "AuditoriaWS.txt");
    }

    public static String FormaPathIMG(Context context) {
        return Carpeta(context, "Pictures/");
    }

    public static String FormaPathIMGLOT(Context context) {
        return Carpeta(context, "Pictures/Lotes/");
    }

    public static String FormaPathIMGAGR(Context context) {
        return Carpeta(context, "Pictures/Agrupaciones/");
    }

    /** Folder of logo.bmp / logo.jpg: the database folder. */
    public static String FormaPathLOGO(Context context) {
        return RutaBD(context);
    }

    private static String Carpeta(Context context, String cSub) {
        File dir = new File(RutaBD(context) + cSub);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** True when one ping to the Internet answers. */
    public static boolean isOnlineNet() {
        try {
            Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
            return p.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Enables the button again a second later (the caller disables it to stop double taps). */
    public static void DormirBoton(final Button btn) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> btn.setEnabled(true), 1000);
    }

    public static void DormirLinearLayout(final LinearLayout ly) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> ly.setEnabled(true), 1000);
    }

    /** Saves the QR of cTexto as QR&lt;cNum&gt;.png in the database folder, for printing the document. */
    public static void QRCodeButton(String cTexto, String cNum, Activity activity) {
        try {
            int iTam = 300;
            BitMatrix matriz = new QRCodeWriter().encode(cTexto, BarcodeFormat.QR_CODE, iTam, iTam);
            Bitmap bmp = Bitmap.createBitmap(iTam, iTam, Bitmap.Config.RGB_565);
            for (int x = 0; x < iTam; x++)
                for (int y = 0; y < iTam; y++)
                    bmp.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(new File(RutaBD(activity), "QR" + cNum.trim() + ".png"))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
