/*
 * Tracks the device position through LocationManager. The constructor checks location permission,
 * registers this object for updates on each enabled provider and seeds the coordinates from the
 * last known fixes. onLocationChanged writes latitude and longitude, which the getters read, and
 * stopUsingGPS unregisters. Callers should check canGetLocation, since the coordinates stay 0 when
 * there is no permission or no enabled provider.
 */
package welrozo.uti;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

/**
 * Posición del dispositivo por el LocationManager (GPS o red). Al crearse toma la última posición
 * conocida y escucha las nuevas hasta stopUsingGPS. Sin permiso ni proveedor activo,
 * canGetLocation es false y las coordenadas quedan a 0.
 */
public class ServicioGPS extends Service implements LocationListener {

    /**
     * Both thresholds go to requestLocationUpdates: at most one update per 60000 ms, and only
     * after at least 10 m of movement.
     */
    private static final long MIN_TIEMPO = 1000 * 60;  // 1 minuto
    private static final float MIN_DISTANCIA = 10;     // 10 metros

    private final Activity mContext;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    private double latitude, longitude;

    public ServicioGPS(Activity contexto) {
        this.mContext = contexto;
        getLocation();
    }

    private void getLocation() {
        try {
            // Either fine or coarse permission is enough; with neither, nothing is registered and
            // canGetLocation stays false.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            // The network provider goes first, so when both providers have a last known fix, the
            // GPS one, applied second, is the one that stays.
            for (String proveedor : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!locationManager.isProviderEnabled(proveedor)) continue;
                canGetLocation = true;
                locationManager.requestLocationUpdates(proveedor, MIN_TIEMPO, MIN_DISTANCIA, this);
                Location location = locationManager.getLastKnownLocation(proveedor);
                if (location != null) onLocationChanged(location);
            }
        } catch (SecurityException e) {
            // A permission refused at call time ends here, with canGetLocation reported as false.
            canGetLocation = false;
        }
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            // Cleared so that a second call does nothing.
            locationManager = null;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called both for the seeded last fix and for each update; the fields keep the latest
        // values.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
