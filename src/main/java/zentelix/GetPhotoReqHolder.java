/*
 * Wraps one stGetPhotoReq in a public mutable field, null unless set.
 */
package zentelix;

public final class GetPhotoReqHolder {

    public GetPhotoReqHolder() {
    }

    public GetPhotoReqHolder(stGetPhotoReq value) {
        this.value = value;
    }

    public stGetPhotoReq value;
}
