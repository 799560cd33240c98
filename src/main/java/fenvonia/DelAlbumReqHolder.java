/*
 * Mutable box holding one stDelAlbumReq reference in a public, reassignable field.
 */
package fenvonia;

public final class DelAlbumReqHolder {
	public DelAlbumReqHolder() {

	}

	public DelAlbumReqHolder(stDelAlbumReq delAlbumReq) {
		this.delAlbumReq = delAlbumReq;
	}

	public stDelAlbumReq delAlbumReq;
}
