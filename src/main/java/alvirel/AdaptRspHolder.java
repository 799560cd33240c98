/*
 * Mutable wrapper holding one stAdaptRsp in a public field.
 */
package alvirel;

public final class AdaptRspHolder {

	public stAdaptRsp value;

	public AdaptRspHolder() {
	}

	public AdaptRspHolder(stAdaptRsp value) {
		this.value = value;
	}
}
