/*
 * Mutable wrapper holding one stAdaptUrlReq in a public field.
 */
package alvirel;

public final class AdaptUrlReqHolder {

	public stAdaptUrlReq value;

	public AdaptUrlReqHolder() {
	}

	public AdaptUrlReqHolder(stAdaptUrlReq value) {
		this.value = value;
	}
}
