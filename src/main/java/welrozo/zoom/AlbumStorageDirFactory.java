/*
 * Abstract factory mapping an album name to its storage directory File.
 */
package welrozo.zoom;

import java.io.File;

public abstract class AlbumStorageDirFactory {
	public abstract File getAlbumStorageDir(String albumName);
}
