/*
 * Mutable box holding one stDelPhotoRsp reference in a public, reassignable field.
 */
package fenvonia;

public final class DelPhotoRspHolder {
	public DelPhotoRspHolder() {

	}

	public DelPhotoRspHolder(stDelPhotoRsp delPhotoRsp) {
		this.delPhotoRsp = delPhotoRsp;
	}

	public stDelPhotoRsp delPhotoRsp;
}
