/*
 * Mutable wrapper holding one stAdaptComm in a public field.
 */
package alvirel;

public final class AdaptCommHolder {

	public stAdaptComm value;

	public AdaptCommHolder() {
	}

	public AdaptCommHolder(stAdaptComm value) {
		this.value = value;
	}
}
