/*
 * Mutable box holding one stListPhotoReq reference in a public, reassignable field.
 */
package fenvonia;

public final class ListPhotoReqHolder {
	public ListPhotoReqHolder() {

	}

	public ListPhotoReqHolder(stListPhotoReq listPhotoReq) {
		this.listPhotoReq = listPhotoReq;
	}

	public stListPhotoReq listPhotoReq;
}
