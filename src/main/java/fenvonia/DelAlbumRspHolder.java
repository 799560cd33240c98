/*
 * Mutable box holding one stDelAlbumRsp reference in a public, reassignable field.
 */
package fenvonia;

public final class DelAlbumRspHolder {
	public DelAlbumRspHolder() {

	}

	public DelAlbumRspHolder(stDelAlbumRsp delAlbumRsp) {
		this.delAlbumRsp = delAlbumRsp;
	}

	public stDelAlbumRsp delAlbumRsp;
}
