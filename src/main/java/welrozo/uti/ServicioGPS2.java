/*
 * Tracks the device position through the Google Play services fused location API and keeps the
 * latest latitude and longitude for callers. The constructor, given an Activity, checks both
 * location permissions (asking for them if missing), offers a settings dialog when GPS looks off,
 * then builds a GoogleApiClient and connects it. Once connected, onConnected creates a
 * high-accuracy request, registers this object for updates through LocationServ and seeds the
 * coordinates from the last known location. onLocationChanged then overwrites them with each fix.
 * stopUsingGPS or Desconectar disconnects the client.
 */
package welrozo.uti;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class ServicioGPS2 extends Service implements com.google.android.gms.location.LocationListener{
    /**
     * Activity used for permission checks and requests, system services, dialogs and toasts.
     */
    private final Activity mContext;

    private static final String TAG = ServicioGPS.class.getSimpleName();

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for GPS status
    boolean canGetLocation = false;

    Location location; // location
    /**
     * Both stay 0.0 until onConnected reads a last location or the first update arrives.
     */
    double latitude; // latitude
    double longitude; // longitude

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    Location mLastLocation;

    protected LocationManager locationManager;
    public static final String BROADCAST_ACTION = "terandroid.LOCATION_UPDATE";

    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_DENIED_APP_OP = -2;
    public static final int PERMISSION_GRANTED = 0;

    private String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Sent with every permission request here and matched in onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    /**
     * Reset by each permission check; true only when both coarse and fine location are granted.
     */
    private boolean plPermiso = true;

    public ServicioGPS2(Activity contexto){
        this.mContext = contexto;
        try {
            // Adquiere el estado del GPS
            boolean lOk = compruebaPermisos();
            // Comma-separated allowed providers from secure settings, such as "gps,network"; it
            // may be null.
            String provider = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Without both permissions the client is never built, so mGoogleApiClient stays null
            // and Conectar, Desconectar and stopUsingGPS must not be called.
            if (lOk){
                locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // The alert appears when GPS is off and the list is null or lacks either "gps" or
                // "network": GPS off with "network" alone shows it, and GPS off with "gps,network"
                // does not.
                if (!isGPSEnabled && (provider == null || !provider.contains("gps") || !provider.contains("network"))) {
                    showSettingsAlert();
                }
                mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnectionSuspended(int cause) {//Do nothing
                            }
                            @Override
                            public void onConnected(Bundle connectionHint) {

                                // The request must exist before LocationServ, which passes it to
                                // requestLocationUpdates.
                                mLocationRequest = LocationRequest.create();
                                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                mLocationRequest.setInterval(1 * 1000);//Update every second

                                LocationServ();
                                // Rechecks both permissions at connection time; if either is
                                // missing it asks again and skips reading the last location.
                                if (ActivityCompat.checkSelfPermission(mContext, permissions[0]) == PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission(mContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                                    plPermiso = true;
                                } else {
                                    plPermiso = false;
                                    ActivityCompat.requestPermissions(mContext, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
                                }
                                if (plPermiso) {
                                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    // getLastLocation can return null when no fix is cached, and
                                    // the coordinates then keep their earlier values.
                                    if(mLastLocation != null){
                                        latitude = mLastLocation.getLatitude();
                                        longitude = mLastLocation.getLongitude();
                                    }
                                }
                            }

                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {

                            }
                        })
                        .build();
                Conectar();
            }
        }catch (Exception e){
            // Any exception during setup only shows a short Toast with empty text, and the object
            // is still created.
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    public void Conectar(){
        // Connecting is asynchronous; the coordinates fill in only after onConnected runs.
        mGoogleApiClient.connect();
    }

    public void Desconectar() throws Throwable {
        mGoogleApiClient.disconnect();
        locationManager = null;
    }

    /**
     * Registers this object for fused updates with the priority and interval set in onConnected;
     * without both permissions it asks for them and registers nothing.
     */
    public void LocationServ() {
        if (ActivityCompat.checkSelfPermission(mContext, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            plPermiso = true;
        } else {
            plPermiso = false;
            ActivityCompat.requestPermissions(mContext, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
        }
        if (plPermiso) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Called on each fused update at the requested interval, replacing both coordinates.
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means no client can bind; the object is used through direct calls.
        return null;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        // return longitude
        return longitude;
    }

    /**
     * Function to stop the gps
     * */
    public void stopUsingGPS(){
        // Same effect as Desconectar: disconnects the client and drops locationManager.
        mGoogleApiClient.disconnect();
        locationManager = null;
        locationManager = null;
    }

    /**
     * Always reports that the location can be obtained
     * @return boolean
     * */
    public boolean canGetLocation() {
        this.canGetLocation = true;
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     * */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("Funcion GPS");

        // Setting Dialog Message
        alertDialog.setMessage("EL GPS no esta habilitado. ¿Desea abrir las opciones para habilitarlo?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Opciones", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Returns true only when both permissions are already granted; otherwise it starts an
     * asynchronous request and returns false, so the constructor skips setup even if the user then
     * grants them.
     */
    private boolean compruebaPermisos(){

        if (ActivityCompat.checkSelfPermission(mContext, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            plPermiso = true;
        } else {
            plPermiso = false;
            ActivityCompat.requestPermissions(mContext, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
        }
        return plPermiso;
    }

    /**
     * Service declares no such callback, so this runs only when something calls it with the
     * request's result. Success needs at least two results with the first two granted and does
     * nothing; any other outcome shows a long Toast.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(mContext," No tienes Permisor ubicacion",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
