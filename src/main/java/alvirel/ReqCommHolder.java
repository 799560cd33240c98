/*
 * Mutable wrapper holding one stReqComm in a public field.
 */
package alvirel;

public final class ReqCommHolder {

	public stReqComm value;

	public ReqCommHolder() {
	}

	public ReqCommHolder(stReqComm value) {
		this.value = value;
	}
}
