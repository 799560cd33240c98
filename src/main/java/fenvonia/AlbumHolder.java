/*
 * Mutable box for one stAlbum reference; the no-argument constructor leaves it null.
 */
package fenvonia;

public final class AlbumHolder {
	public AlbumHolder() {
	}

	public AlbumHolder(stAlbum album) {
		this.album = album;
	}

	public stAlbum album;
}
