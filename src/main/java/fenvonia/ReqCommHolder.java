/*
 * Wraps one fenvonia stReqComm in a public mutable field that stays null unless set.
 */
package fenvonia;

public final class ReqCommHolder {

    public ReqCommHolder() {
    }

    public ReqCommHolder(stReqComm value) {
        this.value = value;
    }

    public stReqComm value;
}
