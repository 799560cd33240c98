/*
 * Mutable box holding one stListPhotoRsp reference in a public, reassignable field.
 */
package fenvonia;

public final class ListPhotoRspHolder {
	public ListPhotoRspHolder() {

	}

	public ListPhotoRspHolder(stListPhotoRsp listPhotoRsp) {
		this.listPhotoRsp = listPhotoRsp;
	}

	public stListPhotoRsp listPhotoRsp;
}
