package welrozo.zoom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import welrozo.app.R;

/**
 * Ventana de información de los marcadores del mapa: el título (cliente) y la descripción
 * (dirección) en varias líneas, dentro del marco estándar.
 */
public class PopupAdapterMapa implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public PopupAdapterMapa(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View popup = inflater.inflate(R.layout.popup_mapa, null);
        ((TextView) popup.findViewById(R.id.tvTituloMapa)).setText(marker.getTitle());
        ((TextView) popup.findViewById(R.id.tvSnippetMapa)).setText(marker.getSnippet());
        return popup;
    }
}
