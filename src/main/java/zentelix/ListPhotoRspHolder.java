/*
 * Wraps one stListPhotoRsp in a public mutable field, null unless set.
 */
package zentelix;

public final class ListPhotoRspHolder {
    public ListPhotoRspHolder() {
    }

    public ListPhotoRspHolder(stListPhotoRsp value) {
        this.value = value;
    }

    public stListPhotoRsp value;
}
