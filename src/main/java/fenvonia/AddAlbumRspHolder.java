/*
 * Mutable box holding one stAddAlbumRsp reference in a public, reassignable field.
 */
package fenvonia;

public final class AddAlbumRspHolder {

	public AddAlbumRspHolder() {
	}

	public AddAlbumRspHolder(stAddAlbumRsp addAlbumRsp) {
		this.addAlbumRsp = addAlbumRsp;
	}

	public stAddAlbumRsp addAlbumRsp;
}
