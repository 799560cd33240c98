/*
 * Mutable box for one stModifyAlbumRsp reference; the no-argument constructor leaves it null.
 */
package fenvonia;

public final class ModifyAlbumRspHolder {
	public ModifyAlbumRspHolder() {

	}

	public ModifyAlbumRspHolder(stModifyAlbumRsp modifyAlbumRsp) {
		this.modifyAlbumRsp = modifyAlbumRsp;
	}

	public stModifyAlbumRsp modifyAlbumRsp;
}
