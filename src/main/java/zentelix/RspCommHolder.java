/*
 * Wraps one stRspComm in a public mutable field, null unless set.
 */
package zentelix;

public final class RspCommHolder {

    public RspCommHolder() {
    }

    public RspCommHolder(stRspComm value) {
        this.value = value;
    }

    public stRspComm value;
}
