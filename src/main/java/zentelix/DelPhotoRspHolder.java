/*
 * Wraps one stDelPhotoRsp in a public mutable field, null unless set.
 */
package zentelix;

public final class DelPhotoRspHolder {
    public DelPhotoRspHolder() {
    }

    public DelPhotoRspHolder(stDelPhotoRsp value) {
        this.value = value;
    }

    public stDelPhotoRsp value;
}
