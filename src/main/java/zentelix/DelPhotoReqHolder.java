/*
 * Wraps one stDelPhotoReq in a public mutable field, null unless set.
 */
package zentelix;

public final class DelPhotoReqHolder {
    public DelPhotoReqHolder() {
    }

    public DelPhotoReqHolder(stDelPhotoReq value) {
        this.value = value;
    }

    public stDelPhotoReq value;
}
