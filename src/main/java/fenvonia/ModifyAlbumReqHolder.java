/*
 * Mutable box for one stModifyAlbumReq reference; the no-argument constructor leaves it null.
 */
package fenvonia;

public final class ModifyAlbumReqHolder {
	public ModifyAlbumReqHolder() {

	}

	public ModifyAlbumReqHolder(stModifyAlbumReq modifyAlbumReq) {
		this.modifyAlbumReq = modifyAlbumReq; 
	}

	public stModifyAlbumReq modifyAlbumReq;
}
