/*
 * Wraps one stPhotoSepcInfo in a public mutable field that stays null unless set.
 */
package fenvonia;

public final class PhotoSpecInfoHolder {
    public PhotoSpecInfoHolder() {
    }

    public PhotoSpecInfoHolder(stPhotoSepcInfo value) {
        this.value = value;
    }

    public stPhotoSepcInfo value;
}
