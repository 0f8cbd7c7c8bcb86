/*
 * Shows a client's images, whose file paths arrive as an intent extra, in a swipeable pager and
 * keeps track of the page on screen. The email button sends the current page's path to
 * FrmEnvioEmail. When the screen is destroyed, files in the client history album folder whose
 * names contain "_WS_" are deleted.
 */
package welrozo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import welrozo.adapters.CliImgAdapter;
import welrozo.zoom.AlbumStorageDirFactory;
import welrozo.zoom.ExtendedViewPager;
import welrozo.zoom.FroyoAlbumDirFactory;

public class FrmGaleriaCli extends Activity {
    /**
     * Replaced by the list from the intent in obtenerImagenes; Pestania indexes into it.
     */
    private ArrayList<String>	Lista_cli   	= new ArrayList<String>();
    CliImgAdapter im							= null;
    /**
     * Index of the page shown. It starts at 0, so the email button works on the first image before
     * any swipe; the page listener updates it.
     */
    int	Pestania								= 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_galeriart);

		//obtiene las imagenes del cliente recibidas en el intent
        obtenerImagenes();

		// acceso al botón de Enviar Email
        Button btnEmail = (Button) findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EnviarEmail();
            }
        });
    }

    private void EnviarEmail() {
        // With an empty or null list, or an index out of range, the click does nothing.
        if (Pestania>=0 && Lista_cli != null && Pestania < Lista_cli.size()) {

            String cAux2 = Lista_cli.get(Pestania).toString().trim();
            Intent i = new Intent(this, FrmEnvioEmail.class);
            i.putExtra("Imagen", cAux2);
            startActivity(i);
        }
    }

	// obtiene los path de imagenes recibidos en el intent y los muestra en el visor
    public void obtenerImagenes() {
        // The key must match the one used by the activity that starts this screen.
        Lista_cli = getIntent().getExtras().getStringArrayList("ListaImagenesCliente");

        try {
            ExtendedViewPager mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
            im = new CliImgAdapter(this, Lista_cli);

            // Keeps one page on each side of the current one built.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(im);

            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                public void onPageSelected(int position) {
                    Pestania=position;
                }
            });
        } catch (Exception e) {
           // A failure while building the pager shows its message and leaves the screen open,
           // without images.
           Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }@Override
    protected void onDestroy() {
        super.onDestroy();
        borrarImagenesWS();
    }
    private void borrarImagenesWS(){
        try {
            AlbumStorageDirFactory mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
            File f = mAlbumStorageDirFactory.getAlbumStorageDir(getString(R.string.album_cli_hist));
            if (f == null) return;
            File[] ficheros = f.listFiles();
            if (ficheros == null) return;
            for (File fich : ficheros) {
                // Only matching names are deleted. The result of delete() is ignored, and any
                // exception is silently swallowed by the empty catch.
                if (fich.getName().contains("_WS_")) {
                    fich.delete();
                }
            }
        }catch (Exception e){}

    }
}
