/*
 * Mutable box for one stListAlbumRsp reference; the no-argument constructor leaves it null.
 */
package fenvonia;

public final class ListAlbumRspHolder {
	public ListAlbumRspHolder() {

	}

	public ListAlbumRspHolder(stListAlbumRsp listAlbumRsp) {
		this.listAlbumRsp = listAlbumRsp;
	}

	public stListAlbumRsp listAlbumRsp;

}
