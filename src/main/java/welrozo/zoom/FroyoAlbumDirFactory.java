package welrozo.zoom;

import android.os.Environment;

import java.io.File;

/**
 * Álbum dentro de la carpeta pública de imágenes del dispositivo.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
