/*
 * Mutable box holding one stDelPhotoReq reference in a public, reassignable field.
 */
package fenvonia;

public final class DelPhotoReqHolder {
	
	
	public DelPhotoReqHolder() {

	}

	public DelPhotoReqHolder(stDelPhotoReq delPhotoReq) {
		this.delPhotoReq = delPhotoReq;
	}

	public stDelPhotoReq delPhotoReq;

}
