/*
 * Wraps one stListPhotoByIndexReq in a public mutable field that is null until something sets it.
 */
package zentelix;

public final class ListPhotoByIndexReqHolder {
    public ListPhotoByIndexReqHolder() {
    }

    public ListPhotoByIndexReqHolder(stListPhotoByIndexReq value) {
        this.value = value;
    }

    public stListPhotoByIndexReq value;
}
