/*
 * Mutable box holding one stListAlbumReq reference in a public, reassignable field.
 */
package fenvonia;

public final class ListAlbumReqHolder {
	public ListAlbumReqHolder() {

	}

	public ListAlbumReqHolder(stListAlbumReq listAlbumReq) {
		this.listAlbumReq = listAlbumReq;
	}

	public stListAlbumReq listAlbumReq;
}
