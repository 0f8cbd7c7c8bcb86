package welrozo.beans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

/**
 * The client's consumption history of the providers' articles (NEstCli), kept like EstCli.
 */
public class NEstCli {

	/** As EstCli.artSinConsum, over the NEstCli rows of every provider. */
	public static boolean artSinConsum(SQLiteDatabase db, Context context, String cCli, int iDE, int iDias) {
		boolean lRes = false;
		try {
			String cQuery = "SELECT fcNEstArt FROM NEstCli WHERE fcNEstCli = ? AND fiNEstDE = ?"
					+ " GROUP BY fcNEstProv, fcNEstArt, fiNEstPre HAVING MAX(fcNEstFecha) < ? LIMIT 1";
			Cursor c = db.rawQuery(cQuery, new String[]{MdShared.LPAD(cCli.trim(), 10),
					String.valueOf(iDE), EstCli.FechaLimite(iDias)});
			lRes = c.moveToFirst();
			c.close();
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return lRes;
	}
}
