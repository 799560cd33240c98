/*
 * Wraps one stUppPhoto in a public mutable field, null unless set.
 */
package zentelix;

public final class UppPhotoHolder {
    public UppPhotoHolder() {
    }

    public UppPhotoHolder(stUppPhoto value) {
        this.value = value;
    }

    public stUppPhoto value;
}
