/*
 * Wraps one stGetPhotoRsp in a public mutable field, null unless set.
 */
package zentelix;

public final class GetPhotoRspHolder {

    public GetPhotoRspHolder() {
    }

    public GetPhotoRspHolder(stGetPhotoRsp value) {
        this.value = value;
    }

    public stGetPhotoRsp value;
}
