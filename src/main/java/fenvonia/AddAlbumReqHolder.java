/*
 * Mutable box holding one stAddAlbumReq reference in a public, reassignable field.
 */
package fenvonia;

public final class AddAlbumReqHolder {
	public AddAlbumReqHolder() {
	}

	public AddAlbumReqHolder(stAddAlbumReq addAlbumReq) {
		this.addAlbumReq = addAlbumReq;
	}

	public stAddAlbumReq addAlbumReq;
}
