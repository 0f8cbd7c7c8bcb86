package welrozo.beans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The client's consumption history (EstCli: one row per article, presentation and sale date,
 * dates as yyyyMMdd text).
 */
public class EstCli {

	/**
	 * True when the client has bought some article whose last sale (its latest fcEstFecha) is
	 * more than iDias days before today, i.e. an article it has stopped consuming.
	 */
	public static boolean artSinConsum(SQLiteDatabase db, Context context, String cCli, int iDE, int iDias) {
		boolean lRes = false;
		try {
			String cQuery = "SELECT fcEstArt FROM EstCli WHERE fcEstCli = ? AND fiEstDE = ?"
					+ " GROUP BY fcEstArt, fiEstPre HAVING MAX(fcEstFecha) < ? LIMIT 1";
			Cursor c = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cCli.trim(), 10),
					String.valueOf(iDE), FechaLimite(iDias)});
			lRes = c.moveToFirst();
			c.close();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lRes;
	}

	/** Today less iDias days as yyyyMMdd, e.g. 20240310 less 30 days gives "20240209". */
	static String FechaLimite(int iDias) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -iDias);
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime());
	}
}
