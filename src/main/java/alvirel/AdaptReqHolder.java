/*
 * Mutable wrapper holding one stAdaptReq in a public field.
 */
package alvirel;

public final class AdaptReqHolder {

	public stAdaptReq value;

	public AdaptReqHolder() {
	}

	public AdaptReqHolder(stAdaptReq value) {
		this.value = value;
	}
}
