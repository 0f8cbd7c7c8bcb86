/*
 * Lists the technical sheets of an article and lets the user open each file. getView fills each
 * row from its ArtTec, showing null text as empty. The row's button passes the file name to
 * AbrirFicha, which builds the path, checks it and starts a viewer, showing a toast when it can't.
 */
package welrozo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import welrozo.app.R;
import welrozo.beans.ArtTec;
import welrozo.beans.MdShared;

/**
 * Fichas tecnicas de un articulo: division, familia, subfamilia y fichero. El boton "Ver" abre el
 * fichero de la carpeta de imagenes con el visor del sistema (PDF o imagen).
 */
public class ArtTecAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<ArtTec> items;

	public ArtTecAdapter(Activity activity, ArrayList<ArtTec> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's iInd, not its position.
		return items.get(position).getiInd();
	}

	private static String Texto(String cValor) {
		return cValor == null ? "" : cValor.trim();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_arttec, null);
		final ArtTec item = items.get(position);
		((TextView) vi.findViewById(R.id.tvCod)).setText(Texto(item.getcCod()) + "/" + String.format(Locale.getDefault(), "%03d", item.getiPrese()));
		((TextView) vi.findViewById(R.id.tvDes)).setText(Texto(item.getcDes()));
		((TextView) vi.findViewById(R.id.tvClasif)).setText(Texto(item.getcDivNom()) + " / " + Texto(item.getcFamNom()) + " / " + Texto(item.getcSubfNom()));
		((TextView) vi.findViewById(R.id.tvFich)).setText(Texto(item.getcFich()) + (Texto(item.getcPredet()).equals("1") ? "  (Predeterminada)" : ""));
		// The default marker is added only when cPredet, trimmed, is exactly "1".
		Button btnVer = (Button) vi.findViewById(R.id.btnVer);
		btnVer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AbrirFicha(Texto(item.getcFich()));
			}
		});
		return vi;
	}

	private void AbrirFicha(String cFich) {
		// Folder and name are joined by plain concatenation, with no separator added.
		File f = new File(MdShared.FormaPathIMG(activity) + cFich);
		// The empty check matters: with no name the path is the folder itself, which exists.
		if (cFich.equals("") || !f.exists()) {
			Toast.makeText(activity, "No existe la ficha " + cFich, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Lets the chosen viewer read the content Uri.
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match a FileProvider declared by the app. A file outside its
			// configured paths throws here and, like having no viewer at startActivity, ends in
			// the catch.
			Uri contentUri = FileProvider.getUriForFile(activity, "welrozo.app.provider", f);
			i.setDataAndType(contentUri, cFich.toLowerCase(Locale.getDefault()).endsWith(".pdf") ? "application/pdf" : "image/*");
			activity.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(activity, "No se puede abrir la ficha " + cFich, Toast.LENGTH_LONG).show();
		}
	}
}
