/*
 * Wraps one stReply in a public mutable field, null until a constructor or caller sets it.
 */
package fenvonia;

public final class ReplyHolder {

    public ReplyHolder() {
    }

    public ReplyHolder(stReply value) {
        this.value = value;
    }

    public stReply value;
}
