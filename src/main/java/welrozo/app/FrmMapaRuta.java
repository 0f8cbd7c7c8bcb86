package welrozo.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import welrozo.adapters.ComboAdapter;
import welrozo.beans.Combo;
import welrozo.zoom.PopupAdapterMapa;

/**
 * Map of the route's clients. Each client gets a numbered marker, the spinner moves the camera to
 * one client, and tapping a marker's info window can open Google Maps at its address.
 */
public class FrmMapaRuta extends FragmentActivity implements OnMapReadyCallback {

	/*
    Mapa del fragmento de este Activity. Se declara como variable global de clase
    con el fin de enlazarlo y mostrarlo en el método onMapReady.
  */
    GoogleMap mapa;
 
  /*
   * 
   Array para almacenar los puntos de la ruta.
   Se inicializa en el método onCreate para luego ser
   rellenada con Latitud y Longitud de cada uno de los Marcadores
   creados.
 */
    ArrayList<LatLng> markerPoints;	


    private double iLatIni=0; 
    private double iLongIni=0;
    /**
     * Number of clients. It is set in onMapReady before any marker is added, because NuevoMarcador
     * compares against it to pick the last marker's icon.
     */
    private int NumElem=0;

   private boolean plResul;
   private Dialog customDialog = null;
   private Handler handler = null;
   private ArrayList<String> CoordClientes;
   private ArrayList<String> NombresClientes;
   private ArrayList<String> gpsClientesLat;
   private ArrayList<String> gpsClientesLon;

   /**
    * Stays true until the spinner has been filled and its listener set. Selections that arrive
    * while it is true do not move the camera.
    */
   boolean plINI =true;
    
    private Combo oCombo;

    Spinner spDirecciones;

    
    
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
        	/*
        	  Cargar el fragmento que contiene el objeto SupportMapFragment
        	  en el dispositivo como una jerarquía de objetos Vista,
        	  vinculando la interfaz de usuario.
           */
        	this.setContentView(R.layout.pantalla_maparuta);


            Bundle bundle =  this.getIntent().getExtras();
            CoordClientes=bundle.getStringArrayList("LocGPS");
            NombresClientes=bundle.getStringArrayList("NomClien");
            gpsClientesLat=bundle.getStringArrayList("GPSLatitud");
            gpsClientesLon=bundle.getStringArrayList("GPSLongitud");

            spDirecciones=(Spinner)this.findViewById(R.id.spinner1);

              //Este bloque se encarga del estado anterior en caso de rotación de pantalla
              if (savedInstanceState!=null && savedInstanceState.containsKey("LocGPS"))
              {
                  // When state is restored, lists stored under the same keys replace the ones read
                  // from the intent extras.
                  CoordClientes=savedInstanceState.getStringArrayList("LocGPS");
                  NombresClientes=savedInstanceState.getStringArrayList("NomClien");
                  gpsClientesLat=savedInstanceState.getStringArrayList("GPSLatitud");
                  gpsClientesLon=savedInstanceState.getStringArrayList("GPSLongitud");

              }

           /*
             Puntos formados por pares de LatLng de los marcadores.
            */
            markerPoints = new ArrayList<LatLng>();

            /*
             Obtengo el SupportMapFragment del layout mediante el FragmentManager.
            */
            SupportMapFragment fm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);

            // Markers, the spinner and the camera are only set up once the map is delivered to
            // onMapReady.
            fm.getMapAsync(this);

        }
        catch(Exception e)
        {
            // Any setup failure, including a missing map fragment, ends up only as this message.
            Toast.makeText(getApplicationContext(), "DEBE ACTUALIZAR las aplicaciones externas de Google: Google Maps, Google Play, etc. " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

  
  
    private void Eventos()
    {
    	
     	spDirecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    	{

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
 
				// Spinner positions and markerPoints indices line up because both are built in the
				// same client order.
				if(plINI==false)
				{
					
					ComboAdapter adap = (ComboAdapter) parentView.getAdapter();
	                String cCod=adap.getCodigo(position);
	                if (!cCod.trim().equals(""))
	                {
	                	// The spinner codes are "1" to "n", so they are never blank and every
	                	// position reaches this lookup.
	                	LatLng point=markerPoints.get(position);
	                	Menu3D(point.latitude, point.longitude);
	                }
                
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
				
			}
       
    	});
     	

    }
    

    /*
          Crea un nuevo marcador de mapa en el objeto GoogleMap del fragmento.
    */
   private void NuevoMarcador(int Orden, double lat, double lng, String titulo, String desc)
   {	
       // Converts dp to pixels for the number's text size. At density 2.0, 10 becomes 20 px.
       float scale = getApplicationContext().getResources().getDisplayMetrics().density;  
        //Instancia de la clase LatLng
        LatLng Coordenadas = new LatLng(lat, lng); 
        String cTexto=String.valueOf(Orden);
 
       //Añadir la nueva posición al Array de puntos
       markerPoints.add(Coordenadas);
            
        MarkerOptions options = new MarkerOptions();        
        
        Bitmap bmp = null;
        // The first marker gets the origin icon and the one whose count equals NumElem gets the
        // destination icon. With a single client, the origin icon wins.
        if (markerPoints.size() == 1)
       	{
       		bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa_origen);
       	}   
        else 
        if (markerPoints.size() == NumElem)
       	{
       		bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa_destino);
       	}   
        else
        {
        	bmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marcador_mapa); 
        }        
        
  
        // The decoded resource is copied onto a new mutable bitmap so the order number can be
        // drawn on it. Some bitmap formats report a null config, so ARGB_8888 is used in that
        // case.
        Bitmap.Config conf = bmp.getConfig();      
        
        if(conf == null)
        {
          conf = Bitmap.Config.ARGB_8888;
         
        }
            
        Bitmap bmpMutable = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), conf);
        
        Canvas canvas = new Canvas(bmpMutable);
               
        canvas.drawBitmap(bmp, 0, 0, null);
        
        options.position(Coordenadas).title(titulo).snippet(desc).visible(true);       

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize((int) (10 * scale));        
        paint.setShadowLayer(10F, 10F, 10F, Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();                
        
        paint.getTextBounds(cTexto, 0, cTexto.length(), bounds);
        
        // Centres the text horizontally. The baseline is set at a third of (height + text height):
        // a 60 px icon with 15 px text gives y = 25.
        int x = (bmpMutable.getWidth() - bounds.width()) / 2;
        int y = (bmpMutable.getHeight()   + bounds.height()) / 3;
            
        canvas.drawText(cTexto, x, y, paint);           
        
        options.icon(BitmapDescriptorFactory.fromBitmap(bmpMutable));
        
 
        //Añadir nuevo marcador a la vista del mapa
        mapa.addMarker(options);



        
   }
     
    
    
    /**
     * Flies the camera close to the point and tilts it for a perspective view.
     */
    private void Menu3D(double lat, double lng)
    {
        //Instancia de la clase LatLng
        LatLng Coordenadas = new LatLng(lat, lng);       	
    	
		CameraPosition camPos = new CameraPosition.Builder().target(Coordenadas).zoom(19)
        .bearing(45)        // from 0-360
        .tilt(70)           // from 0-90  
        .build();   
		CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
		mapa.animateCamera(camUpd3);   	
    	
    }
    
     

/*
  La dirección del marcador (marker.getSnippet) se envía a Google Maps
  vía Intent para ser cargada.
*/
public void lanzarGoogleMaps(String Destino)
{
    String lcDirMapa="";


    if (Destino !=null)
    {
        // Spaces are replaced by '+'. Other reserved characters are percent-encoded.
        lcDirMapa = Uri.encode(Destino.replace(" ", "+"), "+");

    }
    // A null or blank address shows a notice instead of opening the map.
    if (!lcDirMapa.trim().equals(""))
    {
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.es/maps/place/" + lcDirMapa));
        startActivity(viewIntent);
    }
    else
    {
        Toast.makeText(this, "El cliente no tiene dirección", Toast.LENGTH_LONG).show();
    }
}


    /**
     * A stored latitude of exactly 0 counts as "no GPS", and the address is geocoded instead. Both
     * strings must parse as numbers. If geocoding finds nothing or fails, the result is (0,0).
     */
    private LatLng ObtenerLatLng(String cDireccion, String cLati, String cLongi)
    {
        LatLng Coordenadas =new LatLng(0,0);
        float ldLatitud=Float.valueOf(cLati);
        float ldLongitud=Float.valueOf(cLongi);
        boolean lUsarGeocode=false;

        if (ldLatitud==0) {lUsarGeocode=true;}else{Coordenadas= new LatLng(ldLatitud,ldLongitud);}

            /*
              Obtengo las coordenadas de la Dirección mediante el Geocoder
              si no tengo guardadas las coordenadas GPS.
             */
            if (lUsarGeocode)
            {
                Geocoder geoCoder = new Geocoder(this, Locale.getDefault());

                try
                {
                    // Asks for a single match, and only the first result is used.
                    List<Address> addresses = geoCoder.getFromLocationName(cDireccion, 1);
                    if (addresses.size() > 0)
                    {
                        Coordenadas = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    }
                    else
                    {
                        Coordenadas = new LatLng(0, 0);
                    }

                } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return Coordenadas;
    }



    private void CargaSpin()
    {
        int iPosSpinner=0;

        try
        {
            ArrayList<Combo> arrPos = new ArrayList<Combo>();

            // Code i+1 matches the number drawn on the marker. NombresClientes must hold at least
            // NumElem names.
            for (int i=0; i<NumElem;i++)
            {
                String cCod=String.valueOf(i+1);
                String cNom=NombresClientes.get(i);

                oCombo = new Combo(cCod,cNom);
                if (oCombo != null)
                {
                    arrPos.add(oCombo);

                }
            }

            ComboAdapter adap = new ComboAdapter(this, arrPos);
            spDirecciones.setAdapter(adap);
            spDirecciones.setSelection(iPosSpinner);
        }
        catch(Exception e)
        {
            this.DialogoAviso("Cargar de direcciones GPS","Error cargando direcciones GPS",e.getMessage(),true);
        }

    }


    private int vista=0;
    private void alternarVista() {
        // Cycles through 0 to 3. Because vista starts at 0, the first call switches to hybrid.
        vista=(vista+1)%4;
        switch (vista) {
            case 0:
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2:
                mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                mapa.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
    }




    /**
     * With lYesNo true, this blocks the caller in a nested Looper.loop until Yes or No is pressed,
     * and the caller then reads the answer from plResul. With lYesNo false, it returns right after
     * show.
     */
    public void DialogoAviso(final String cTitu, final String cMensaje, final String cMensaje2, boolean lYesNo)
    {

        if (lYesNo)
        {
            handler = new Handler(new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    // La excepción hace salir del Looper.loop() una vez cerrado el diálogo
                    throw new RuntimeException();
                }
            });

        }

        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the two buttons can close it and end the wait.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialogo_comun);
        TextView tvTitu = (TextView)customDialog.findViewById(R.id.tvTitulo);
        tvTitu.setText(cTitu);
        TextView tvMensa = (TextView)customDialog.findViewById(R.id.tvMsj1);
        tvMensa.setText(cMensaje);
        TextView tvMensa2 = (TextView)customDialog.findViewById(R.id.tvMsj2);
        tvMensa2.setText(cMensaje2);
        LinearLayout lybtYN=(LinearLayout)customDialog.findViewById(R.id.lyBtYN);
        LinearLayout lybtAcep=(LinearLayout)customDialog.findViewById(R.id.lyBtAcep);
        tvMensa.setText(cMensaje);
        // The Yes/No button row is shown whatever lYesNo is.
        lybtYN.setVisibility(View.VISIBLE);
        lybtAcep.setVisibility(View.GONE);

        // Establecemos listener
        customDialog.findViewById(R.id.btNo).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                plResul=false;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();
            }

        });

        // Establecemos listener
        customDialog.findViewById(R.id.btSi).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                plResul=true;
                handler.sendMessage(handler.obtainMessage());
                customDialog.dismiss();

            }

        });

        customDialog.show();

        if (lYesNo)
        {
            try
            {
                // Keeps dispatching UI events while it waits. The RuntimeException thrown by the
                // handler is caught here and returns control to the caller.
                Looper.loop();
            }
            catch(RuntimeException e2)
            {

            }
        }


    }

    /*
     "Hinchar" este Activity/Fragment con el menú
     conformado por nuestro XML.
    */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.frm_mapa_google, menu);
        return true;
    }

    /*
      Este método se llama cuando se selecciona
      cualquier opción del menú de la Activity.
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {


            case R.id.action_alternarVista:
                alternarVista();
                break;
        }

        // Handled items still go to super, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        if (map != null)
        {
            mapa = map;

            /*
              Mover la cámara al lugar indicado al cargarse el mapa.
              Añadir marcadores al mapa mediante el método addMarker y pasando como parámetro un objeto MarkerOptions.
             */

            //Establezco la información que se mostrará en una ventana emergente sobre un Markers
            mapa.setMyLocationEnabled(true);
            mapa.setInfoWindowAdapter(new PopupAdapterMapa(getLayoutInflater()));

            // Establezco un evento para detectar cuando se hace clic en la ventana emergente de un Marker

/*
              Se establece aquí un objeto de la interfaz GoogleMap.OnInfoWindowClickListener,
              que se lanzará cuando el usuario haga click en la ventana de información de un marcador,
              y se invocará el método onInfoWindowClick el cual preguntará vía Dialog al usuario si
              quiere abrir la ruta en Google Maps.
            */
            mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker arg0)
                {
                        // Returns only after the dialog is closed, so plResul already holds the
                        // user's answer here.
                        FrmMapaRuta.this.DialogoAviso("Mapa de la Ruta", "Se dispone a abrir Google Maps para establecer la ruta al cliente seleccionado", "¿Desea abrir Google Maps?", true);
                        //Una vez cerrado el Dialog y tras recuperar su valor
                        if (plResul) {
                            // The snippet carries the client's address, set when the marker was
                            // created.
                            lanzarGoogleMaps(arg0.getSnippet());
                        }

                }

            });


                // CoordClientes, NombresClientes and both GPS lists are read by the same index, so
                // they must be at least this long.
                NumElem=CoordClientes.size();

                for (int i=0; i<NumElem;i++)
                {

                    LatLng point = ObtenerLatLng(CoordClientes.get(i),gpsClientesLat.get(i),gpsClientesLon.get(i));

                    // The first client's position becomes the camera's starting target.
                    if (i == 0)
                    {
                        iLatIni=point.latitude;
                        iLongIni=point.longitude;
                    }

                    Log.i("PUNTOS", "Punto: lat = " + String.valueOf(point.latitude) + " y: " + String.valueOf(point.longitude) + " " + CoordClientes.get(i));

                    // Pone marcadores en todos los clientes
                    NuevoMarcador(i+1,point.latitude, point.longitude,"("+String.valueOf(i+1)+") "+NombresClientes.get(i),CoordClientes.get(i));

                }



                // The spinner is filled only after all markers exist, so that its positions index
                // markerPoints.
                CargaSpin();

                Eventos();

                // Cleared last, once the spinner and its listener are ready.
                plINI=false;

                // La primera posición de clientes GPS pasa a ser la actual
                Menu3D(iLatIni,iLongIni);

        }
    }

}
