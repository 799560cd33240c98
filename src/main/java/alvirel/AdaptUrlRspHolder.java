/*
 * Mutable wrapper holding one stAdaptUrlRsp in a public field.
 */
package alvirel;

public final class AdaptUrlRspHolder {

	public stAdaptUrlRsp value;

	public AdaptUrlRspHolder() {
	}

	public AdaptUrlRspHolder(stAdaptUrlRsp value) {
		this.value = value;
	}
}
